/*
 * Shows a death notice with two resurrection options. Resurrect clears the unconscious condition
 * and exhaustion, both in the database and in memory, then restores hit points, resets death saves
 * and stores any roll penalty. Cancelling the dialog closes the whole activity.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterConditionsTable;
import com.elvelia.ddnext.model.PlayerCharacter;

public class DeadPopup {

    public DeadPopup(LinearLayout layout, LayoutInflater inflater, final PlayerCharacter playerCharacter){

        View popup = inflater.inflate(R.layout.dead_popup, layout, false);
        TextView ripText = popup.findViewById(R.id.tvRIP);
        final CheckBox resurrectWithOneHp = popup.findViewById(R.id.cbResurrectWithOneHp);
        final CheckBox resurrectWithRollPenalties = popup.findViewById(R.id.cbResurrectWithRollPenalties);

        ripText.setText("R.I.P. " + playerCharacter.getName());

        DialogInterface.OnClickListener resurrectListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Called before the static DS.getDB(), whose handle is used for every write below.
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();

                // Checking the box gives a penalty of 4 and leaving it unchecked gives 0. The same
                // value goes to the in-memory resurrect and to the stored resurrection penalty.
                int penalties = resurrectWithRollPenalties.isChecked() ? 4 : 0;
                int playerId = playerCharacter.getId();

                // remove the unconscious condition and reset exhaustion
                CharacterConditionsTable.removeConditionFromCharacter(db, playerCharacter.getId(), 14);
                CharactersTable.updateExhaustionLevel(db, playerCharacter.getId(), 0);
                playerCharacter.setExhaustionLevel(0);
                // Reloaded after removing id 14 and zeroing exhaustion, so the character no longer
                // shows as unconscious.
                playerCharacter.updateConditions(db);

                // With a max HP total of 30, the checked box gives 1 HP and the unchecked box
                // gives 30.
                int hp = (resurrectWithOneHp.isChecked()) ? 1 : playerCharacter.getMaxHPTotal();
                playerCharacter.resurrect(hp, penalties);

                CharactersTable.updateCurrentHealth(db, playerId, hp);
                // Death save counts go back to 0 and 0, and the state is stored as "Conscious".
                CharactersTable.updateDeathSavingThrows(db, playerId, 0, 0, "Conscious");
                CharactersTable.updateResurrectionPenalty(db, playerId, penalties);

                PlayingActivity.getContext().resurrect();
                PlayingActivity.getContext().updateConditions();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Dead")
                .setView(popup)
                .setNegativeButton("Resurrect", resurrectListener)
                .create();
        dialog.show();

        // Only cancelling (back or tapping outside) closes the activity; the Resurrect button
        // dismisses the dialog without triggering onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PlayingActivity.getContext().closeActivity();
            }
        });

    }
}
