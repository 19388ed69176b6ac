/*
 * Shows a full-screen dialog with a spinner of every ability from the abilities table, preselected
 * to the character's current spellcasting ability. On Save the choice is stored as the character's
 * custom spellcasting ability on the model and in the characters table, and the activity then
 * refreshes its ability, save and attack display. A choice equal to the first chosen class's
 * default is stored as -1 instead of the ability id.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class EditSpellCastingAbilityPopup
{
    public EditSpellCastingAbilityPopup(LinearLayout parentView,
                                        LayoutInflater inflater,
                                        final PlayerCharacter playerCharacter)
    {
        final View content = inflater.inflate(R.layout.edit_spell_casting_ability_popup, parentView, false);
        final PlayingActivity context = PlayingActivity.getContext();
        SQLiteDatabase db = context.getDB();

        Ability spellCastingAbility = playerCharacter.getSpellCastingAbility();

        final Spinner ability = (Spinner) content.findViewById(R.id.spSpellCastingAbility);

        // This list both fills the spinner and later maps the selected position back to an id, so
        // the two keep the same order.
        final List<ListObject> abilitySource = AbilitiesTable.getAbilitiesSource(db);
        Util.setAdapter(abilitySource, ability, context);

        // Finds the spinner position whose item id matches the current ability id.
        int position = Util.getSelectionIndex(abilitySource, spellCastingAbility.getId());
        ability.setSelection(position);

        DialogInterface.OnClickListener saveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DS ds = context.getDs();
                SQLiteDatabase db = ds.getDB();

                // The default comes from the first entry of the chosen classes only, so this
                // assumes at least one class is chosen.
                int defaultSpellCastingAbilityId = ((ChosenClassSubclass) playerCharacter.getChosenClassSubclasses().get(0)).getCharacterClass().getSpellCastingAbilityId();

                // For example, if the class default is 4, picking ability 4 stores -1 and picking
                // 2 stores 2.
                int chosenAbilityId = abilitySource.get(ability.getSelectedItemPosition()).getId();
                // -1 stores "use the class default"
                chosenAbilityId = chosenAbilityId == defaultSpellCastingAbilityId ? -1 : chosenAbilityId;

                playerCharacter.setCustomSpellCastingAbilityId(chosenAbilityId);
                CharactersTable.updateCustomSpellCastingAbilityId(db, playerCharacter.getId(), chosenAbilityId);

                // Called after the model and table are updated so the refreshed values use the new
                // ability.
                PlayingActivity.getContext().updateAbilitySaveAttack();
            }
        };

        AlertDialog popup = new AlertDialog.Builder(context, R.style.ddnext_dialog)
                .setTitle("Spellcasting Ability")
                .setView(content)
                .setNegativeButton("Save", saveClick)
                .create();
        popup.show();
        // Applied after show so it works on the displayed dialog's window.
        Util.setPopupFullScreen(popup);
    }
}
