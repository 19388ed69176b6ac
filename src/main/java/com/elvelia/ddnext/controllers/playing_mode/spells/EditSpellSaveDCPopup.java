/*
 * Shows a dialog that breaks a character's spell save DC into a fixed base of 8, the proficiency
 * bonus, the spellcasting ability modifier and a user-entered extra modifier, and stores only that
 * extra modifier. The constructor copies the starting values from the PlayerCharacter into fields,
 * fills the views and shows the dialog. setTotal recomputes the displayed sum from those fields
 * whenever the modifier text changes. The Save button writes modifierValue to the character and
 * the characters table, then asks the playing activity to refresh its ability, save and attack
 * display.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;

public class EditSpellSaveDCPopup {

    private TextView prof;
    private TextView ability;
    private EditText modifier;
    private TextView total;
    private LinearLayout abilityLayout;
    /**
     * These are the inputs to the DC sum read by setTotal; after construction only modifierValue
     * changes, through the text watcher.
     */
    private int base;
    private int profBonus;
    private int abilityId;
    private int abilityModifier;
    private int modifierValue;

    public EditSpellSaveDCPopup(final LinearLayout layout, final LayoutInflater inflater, final PlayerCharacter playerCharacter) {
        View popupView = inflater.inflate(R.layout.edit_spell_save_dc_popup, layout, false);
        prof = (TextView) popupView.findViewById(R.id.tvProfBonus);
        ability = (TextView) popupView.findViewById(R.id.tvSpellCastingAbilityModifier);
        modifier = (EditText) popupView.findViewById(R.id.etModifier);
        total = (TextView) popupView.findViewById(R.id.tvTotal);
        abilityLayout = (LinearLayout) popupView.findViewById(R.id.llAbility);

        base = 8;
        profBonus = playerCharacter.getProfBonusScore();
        // An id of 0 means no spellcasting ability is set, which both setTotal and the row
        // visibility below test for.
        abilityId = playerCharacter.getSpellCastingAbility().getId();
        abilityModifier = playerCharacter.getAbilityModifier(abilityId);
        modifierValue = playerCharacter.getSpellSaveDCModifier();

        prof.setText("" + profBonus);
        ability.setText("" + abilityModifier);
        Util.initializeMaxLength(modifier, modifierValue, 8);
        // A zero modifier leaves the field empty instead of showing 0.
        modifier.setText(modifierValue != 0 ? "" + modifierValue : "");
        setTotal();

        // The ability row is hidden exactly when setTotal leaves the ability modifier out, so the
        // shown parts match the total.
        abilityLayout.setVisibility(abilityId != 0 ? View.VISIBLE : View.GONE);

        modifier.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                // The typed value is re-read into the field, so both the displayed total and a
                // later Save use it.
                modifierValue = Util.getValue(modifier);
                setTotal();
            }
        }, (Activity) modifier.getContext(), modifier, 8));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                // The in-memory character and the database row get the same value, keeping them in
                // step before the activity redraws.
                playerCharacter.setSpellSaveDCModifier(modifierValue);
                CharactersTable.updateSpellSaveDCModifier(db, playerCharacter.getId(), modifierValue);
                PlayingActivity.getContext().updateAbilitySaveAttack();
            }
        };

        AlertDialog d = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Spell Save DC Calculation")
                .setView(popupView)
                .setNegativeButton("Save", listener)
                .create();
        d.show();
        Util.setPopupFullScreen(d);
    }

    /**
     * Sums the parts into the total view, for example 8 + 3 proficiency + 4 ability + 1 modifier
     * gives 16.
     */
    private void setTotal() {
        int total = base + profBonus + modifierValue;
        // the ability modifier only counts when a spellcasting ability is set
        if (abilityId != 0) {
            total += abilityModifier;
        }
        // A large negative modifier can push the sum below zero, for example 8 + 2 - 15 = -5 with
        // no ability set, which is shown as 0.
        total = (total < 0) ? 0 : total;
        this.total.setText("" + total);
    }
}
