/*
 * Starts adding a spell to a character. When the count of spells the character lacks is zero, the
 * choose-from-existing list would be empty, so it goes straight to EditSpellPopup on a blank
 * Spell. Otherwise it shows a small dialog offering to choose an existing spell or create a new
 * one. Each choice opens the next popup and then closes this dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

public class AddSpellPopup {

    public AddSpellPopup(final LinearLayout llContainer, final LayoutInflater inflater, final PlayerCharacter playerCharacter) {
        // Inflated up front but only shown on the branch where there are existing spells to choose
        // from.
        final View basePopup = inflater.inflate(R.layout.add_spell, llContainer, false);
        PlayingActivity.getContext().getDs();
        // ChooseFromExistingSpellsPopup fills its list with getMissingSpellsByCharacterId; a zero
        // count here skips that chooser and opens the editor instead.
        if (CharacterSpellsTable.getMissingSpellsByCharacterIdCount(DS.getDB(), playerCharacter.getId()) == 0) {
            EditSpellPopup esPopup = new EditSpellPopup(llContainer, inflater, playerCharacter, new Spell(), null);
        } else {
            final Button btnChooseFromExisting = (Button)basePopup.findViewById(R.id.btnChooseFromExisting);
            final Button btnCreateNewSpell = (Button)basePopup.findViewById(R.id.btnCreateNewSpell);

            AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                    .setTitle("Add Spell").setView(basePopup);
            // Held in a final local so both listeners below can close it after opening the next
            // popup.
            final AlertDialog dialog = builder.create();
            dialog.show();

            btnChooseFromExisting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChooseFromExistingSpellsPopup popup = new ChooseFromExistingSpellsPopup(llContainer, inflater, playerCharacter);
                    dialog.dismiss();
                }
            });

            btnCreateNewSpell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditSpellPopup esPopup = new EditSpellPopup(llContainer, inflater, playerCharacter, new Spell(), null);
                    dialog.dismiss();
                }
            });
        }

    }
}
