package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.view.View;

import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ItemRow;
import com.elvelia.ddnext.model.Spell.Spell;

/**
 * Item row that also carries the spell it displays.
 */
public class SpellItemRow extends ItemRow {

    private Spell spell;

    public SpellItemRow(View row, boolean selected, DDNextContext ddNextContext, boolean visible, Spell spell) {
        super(row, selected, ddNextContext, visible);
        this.spell = spell;
    }

    public Spell getSpell() {
        return spell;
    }
}
