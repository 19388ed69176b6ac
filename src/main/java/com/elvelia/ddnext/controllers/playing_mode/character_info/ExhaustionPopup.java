/*
 * Lets the user set an exhaustion level from 0 to 6 with six checkboxes kept as a run that starts
 * at level 1. Checking a box also checks the one below it, and unchecking a box clears the one
 * above it. Because each setChecked fires the neighbour's listener, a change cascades along the
 * chain. The stored level is applied once the listeners exist. Save takes the highest checked box
 * and writes it to the table, the character and the conditions popup; Back closes without saving.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Condition;
import com.elvelia.ddnext.model.PlayerCharacter;

public class ExhaustionPopup{

    private CheckBox level1;
    private CheckBox level2;
    private CheckBox level3;
    private CheckBox level4;
    private CheckBox level5;
    private CheckBox level6;
    /**
     * Assigned after the button listeners are created but before show, so the Save and Back
     * handlers find it set when clicked.
     */
    private AlertDialog dialog;

    public ExhaustionPopup(LinearLayout fullScreenLayout, LayoutInflater inflater, Condition condition, final PlayerCharacter playerCharacter){
        View layout = inflater.inflate(R.layout.exhaustion_popup, fullScreenLayout, false);

        TextView conditionName = (TextView) layout.findViewById(R.id.tvConditionDescription);
        conditionName.setText(condition.getDescription());

        level1 = (CheckBox) layout.findViewById(R.id.cbLevel1);
        level2 = (CheckBox) layout.findViewById(R.id.cbLevel2);
        level3 = (CheckBox) layout.findViewById(R.id.cbLevel3);
        level4 = (CheckBox) layout.findViewById(R.id.cbLevel4);
        level5 = (CheckBox) layout.findViewById(R.id.cbLevel5);
        level6 = (CheckBox) layout.findViewById(R.id.cbLevel6);

        // Unchecking level 1 clears level 2, which in turn clears every higher level.
        level1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!isChecked){
                    level2.setChecked(false);
                }
            }
        });

        // Checking a level checks the one below it, and unchecking it clears the one above; levels
        // 3 to 5 follow the same rule. For example, checking level 4 checks 3, then 2, then 1, and
        // unchecking level 2 clears 3 through 6.
        level2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    level1.setChecked(true);
                }
                else{
                    level3.setChecked(false);
                }
            }
        });

        level3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    level2.setChecked(true);
                }
                else{
                    level4.setChecked(false);
                }
            }
        });

        level4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    level3.setChecked(true);
                }
                else{
                    level5.setChecked(false);
                }
            }
        });

        level5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    level4.setChecked(true);
                }
                else{
                    level6.setChecked(false);
                }
            }
        });

        // Level 6 has nothing above it, so only the checking direction applies.
        level6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    level5.setChecked(true);
                }
            }
        });

        // Applied after the listeners exist so that the chain fills in the lower boxes; for
        // example, a stored 3 leaves boxes 1 to 3 checked. A stored 0, or any value outside 1 to
        // 6, leaves every box unchecked.
        int exhaustionLevel = playerCharacter.getExhaustionLevel();

        switch (exhaustionLevel){
            case 1:
                level1.setChecked(true);
                break;
            case 2:
                level2.setChecked(true);
                break;
            case 3:
                level3.setChecked(true);
                break;
            case 4:
                level4.setChecked(true);
                break;
            case 5:
                level5.setChecked(true);
                break;
            case 6:
                level6.setChecked(true);
                break;
        }

        Button save = (Button) layout.findViewById(R.id.btnSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highest checked box wins, and if no box is checked the saved level is 0.
                int exhaustion = 0;
                if(level6.isChecked()){
                    exhaustion = 6;
                }
                else if(level5.isChecked()){
                    exhaustion = 5;
                }
                else if(level4.isChecked()){
                    exhaustion = 4;
                }
                else if(level3.isChecked()){
                    exhaustion = 3;
                }
                else if(level2.isChecked()){
                    exhaustion = 2;
                }
                else if(level1.isChecked()) {
                    exhaustion = 1;
                }

                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                CharactersTable.getContext();
                // Saved to the table first, then to the character, then to the conditions popup so
                // that its display matches.
                CharactersTable.updateExhaustionLevel(db, playerCharacter.getId(), exhaustion);
                playerCharacter.setExhaustionLevel(exhaustion);
                ConditionsPopup.getContext().updateExhaustion(exhaustion);
                dialog.dismiss();
            }
        });

        Button cancel = (Button) layout.findViewById(R.id.btnBack);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // No builder buttons are set; the layout's own Save and Back buttons are the only way the
        // dialog closes from its content.
        AlertDialog.Builder inspirationDetailsBuilder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog);

        dialog = inspirationDetailsBuilder
                .setTitle("Exhaustion")
                .setView(layout)
                .create();

        dialog.show();

        Util.setPopupFullScreen(dialog);

    }

}
