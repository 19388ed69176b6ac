/*
 * Shows how the proficiency bonus is made up: the base from the character's level, an editable
 * modifier, and their total. The total is recomputed as the modifier is typed. Save stores only
 * the modifier, on the character and in the characters table, and then asks the playing screen to
 * refresh its value.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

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

public class EditProfPopup {

    public EditProfPopup(LinearLayout fullScreenLayout, LayoutInflater inflater, final PlayerCharacter playerCharacter){

        final View layout = inflater.inflate(R.layout.view_base_mod_total, fullScreenLayout, false);

        final TextView baseProf = (TextView) layout.findViewById(R.id.tvBase);
        baseProf.setText(""+playerCharacter.getLevel().getProfBonus());

        final EditText profMod = (EditText) layout.findViewById(R.id.etMod);
        final int profModValue = playerCharacter.getProfMod();
        Util.initializeMaxLength(profMod, profModValue, 4);
        // A modifier of zero is shown as an empty field rather than as 0.
        profMod.setText(profModValue==0?"":""+profModValue);

        final TextView totalProf = (TextView) layout.findViewById(R.id.tvTotal);
        // The opening total is the plain sum, using the base read back from the text set above.
        totalProf.setText("" + (profModValue + Integer.parseInt(baseProf.getText().toString())));

        final Runnable profModChanged = new Runnable() {
            @Override
            public void run() {
                int base = Integer.parseInt(baseProf.getText().toString());
                int mod = Util.getValue(profMod);
                int value = base + mod;
                // Only the recomputed total is floored at 0; for example, base 2 with modifier -3
                // shows 0, not -1.
                if(value < 0){
                    value = 0;
                }
                totalProf.setText(""+value);
            }
        };

        // NegativeTextWatcher receives the field and the same limit of 4 used for its maximum
        // length, and it runs profModChanged.
        profMod.addTextChangedListener(new NegativeTextWatcher(250L, profModChanged, (Activity)profMod.getContext(), profMod, 4));

        DialogInterface.OnClickListener saveProfBonus = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DS ds = PlayingActivity.getContext().getDs();
                SQLiteDatabase db = ds.getDB();
                int newProfMod = Util.getValue(profMod);
                playerCharacter.setProfMod(newProfMod);
                CharactersTable.updateProfMOd(db, playerCharacter.getId(), newProfMod);
                PlayingActivity.getContext().updateProfValue();
            }
        };

        AlertDialog.Builder profBonusBuilder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog);

        AlertDialog profBonusPopup = profBonusBuilder
                .setTitle("Proficiency Bonus Calculation")
                .setView(layout)
                .setNegativeButton("Save", saveProfBonus)
                .create();


        profBonusPopup.show();

    }

}
