/*
 * Lists fifteen condition views and highlights the ones the character has. Tapping a view loads
 * that condition's row by a fixed id and opens ActivateConditionPopup, or ExhaustionPopup for id
 * 15. The constructor stores itself in a static field so ActivateConditionPopup can call back into
 * activateCondition or unactivateCondition. These write CharacterConditionsTable, reload the
 * character's conditions, ask PlayingActivity to refresh the affected displays, and then
 * re-highlight this list. Highlighting reads only the in-memory character, so each table write
 * must be followed by playerCharacter.updateConditions(db) before updateConditions runs.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.ConditionsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterConditionsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Condition;
import com.elvelia.ddnext.model.PlayerCharacter;

public class ConditionsPopup {
    private AlertDialog dialog;
    /**
     * In-memory character whose loaded condition set drives both the highlights and the duplicate
     * check in addAdditionalCondition; it is reloaded after every table write.
     */
    private PlayerCharacter playerCharacter;

    private TextView blinded;
    private TextView charmed;
    private TextView deafened;
    private TextView frightened;
    private TextView grappled;
    private TextView incapacitated;
    private TextView invisible;
    private TextView paralyzed;
    private TextView petrified;
    private TextView poisoned;
    private TextView prone;
    private TextView restrained;
    private TextView stunned;
    private TextView unconscious;
    private TextView exhaustion;

    /**
     * Holds the most recently constructed instance. ActivateConditionPopup looks it up at click
     * time, so callbacks always reach the newest conditions list.
     */
    private static ConditionsPopup context;

    public static ConditionsPopup getContext() {
        return context;
    }

    public ConditionsPopup(LinearLayout layout, final LayoutInflater inflater, PlayerCharacter playerCharacter) {
        // Set first, before any listener can fire or any child popup can be opened from this list.
        context = this;
        this.playerCharacter = playerCharacter;

        View popup = inflater.inflate(R.layout.conditions_popup, layout, false);
        blinded = popup.findViewById(R.id.tvBlinded);
        charmed = popup.findViewById(R.id.tvCharmed);
        deafened = popup.findViewById(R.id.tvDeafened);
        frightened = popup.findViewById(R.id.tvFrightened);
        grappled = popup.findViewById(R.id.tvGrappled);
        incapacitated = popup.findViewById(R.id.tvIncapacitated);
        invisible = popup.findViewById(R.id.tvInvisible);
        paralyzed = popup.findViewById(R.id.tvParalyzed);
        petrified = popup.findViewById(R.id.tvPetrified);
        poisoned = popup.findViewById(R.id.tvPoisoned);
        prone = popup.findViewById(R.id.tvProne);
        restrained = popup.findViewById(R.id.tvRestrained);
        stunned = popup.findViewById(R.id.tvStunned);
        unconscious = popup.findViewById(R.id.tvUnconscious);
        exhaustion = popup.findViewById(R.id.tvExhaustion);

        // Each listener reads the condition row when tapped, using a hard-coded id. That id must
        // match the one updateConditions uses for the same view; blinded uses 1 in both places,
        // for example.
        blinded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(1, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        charmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(2, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        deafened.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(3, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        frightened.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(4, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        grappled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(5, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        incapacitated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(6, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        invisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(7, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        paralyzed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(8, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        petrified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(9, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        poisoned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(10, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        prone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(11, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        restrained.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(12, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        stunned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(13, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });
        unconscious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(14, db);
                ActivateConditionPopup activateConditionPopup = new ActivateConditionPopup(layout, inflater, condition, playerCharacter);
            }
        });

        // Id 15 opens ExhaustionPopup rather than the on/off ActivateConditionPopup, and its
        // highlight comes from isExhausted instead of the condition set.
        exhaustion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                Condition condition = ConditionsTable.getItem(15, db);
                ExhaustionPopup exhaustionPopup = new ExhaustionPopup(layout, inflater, condition, playerCharacter);
            }
        });

        // Highlights are set before the dialog is shown, so the list opens already reflecting the
        // character's current conditions.
        updateConditions();

        // The Done button has a null listener, so it only closes the dialog and changes nothing.
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Conditions")
                .setView(popup)
                .setNegativeButton("Done", null)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Inserts only when the loaded set lacks the id, which avoids a duplicate row. The check is
     * only as fresh as the last playerCharacter.updateConditions, and both callers reload after
     * calling it.
     */
    private void addAdditionalCondition(Integer conditionId, SQLiteDatabase db){
        if (!playerCharacter.isConditionActive(conditionId)){
            CharacterConditionsTable.insert(db, playerCharacter.getId(), conditionId);
        }
    }

    /**
     * The level is used only to detect 6; this method does not write the exhaustion level itself.
     */
    public void updateExhaustion(int level){
        SQLiteDatabase db = PlayingActivity.getContext().getDB();

        //Update the current HP max and hp
        playerCharacter.updateMaximumHitPoints(db, playerCharacter.getMaxHP());
        PlayingActivity.getContext().updateExhaustionStatus();

        // Highlights are refreshed before the level-6 branch, which then closes this dialog.
        updateConditions();

        // level 6 exhaustion leaves the character unconscious and prone
        if (level == 6){
            // Ids 14 and 11 are the ones the unconscious and prone views use; either is skipped if
            // it is already active. The reload that follows makes them visible to the activity
            // refreshes after it.
            addAdditionalCondition(14, db);
            addAdditionalCondition(11, db);
            playerCharacter.updateConditions(db);
            PlayingActivity.getContext().becomeUnconscious();
            PlayingActivity.getContext().updateAutoSaveFailures();
            PlayingActivity.getContext().becomeIncapacitated();
            PlayingActivity.getContext().updateConditions();
            // After the level-6 effects the conditions list is closed.
            dialog.dismiss();
        }
    }

    /**
     * Inserts without a duplicate check; ActivateConditionPopup only calls this when the condition
     * was inactive at the time it opened. Example with id 14: it inserts 14, adds 11 unless 11 is
     * already active, and calls becomeUnconscious. After reloading it refreshes speed, automatic
     * save failures and the incapacitated state.
     */
    public void activateCondition(Condition newCondition){
        PlayingActivity context = PlayingActivity.getContext();
        SQLiteDatabase db = context.getDB();

        CharacterConditionsTable.insert(db, playerCharacter.getId(), newCondition.getId());
        int id = newCondition.getId();
        if (id == 14){
            addAdditionalCondition(11, db);
            context.becomeUnconscious();
        }
        // Reloaded before the activity refreshes below and before updateConditions, which reads
        // isConditionActive.
        playerCharacter.updateConditions(db);
        if (id == 10)
            context.updatePoisonedStatus();
        // Ids 5, 11, 12 and 14 (the grappled, prone, restrained and unconscious views) trigger a
        // speed refresh.
        if (id == 5 || id == 12 || id == 11 || id == 14)
            context.updateSpeed();
        if (id == 12)
            context.updateRestrainedStatus();
        // Ids 6, 8, 9, 13 and 14 (incapacitated, paralyzed, petrified, stunned and unconscious by
        // their views) refresh automatic save failures and then the incapacitated state.
        if (id == 8 || id == 9 || id == 13 || id == 14 || id == 6)
            context.updateAutoSaveFailures();
        if (id == 8 || id == 9 || id == 13 || id == 14 || id == 6)
            context.becomeIncapacitated();
        PlayingActivity.getContext().updateConditions();
        updateConditions();
    }

    /**
     * Removes only the given id's row. A prone condition added alongside unconscious stays until
     * it is removed on its own.
     */
    public void unactivateCondition(Condition condition){
        SQLiteDatabase db = PlayingActivity.getContext().getDB();

        CharacterConditionsTable.removeConditionFromCharacter(db, playerCharacter.getId(), condition.getId());
        // Reloaded before the id-based activity refreshes below, as in activateCondition.
        playerCharacter.updateConditions(db);
        PlayingActivity context = PlayingActivity.getContext();
        int id = condition.getId();
        if (id == 10)
            context.updatePoisonedStatus();
        if (id == 5 || id == 12 || id == 11 || id == 14)
            context.updateSpeed();
        if (id == 12)
            context.updateRestrainedStatus();
        if (id == 8 || id == 9 || id == 13 || id == 14)
            context.updateAutoSaveFailures();

        context.updateConditions();
        updateConditions();
    }

    /**
     * Maps each view to the same id its click listener loads, and highlights it when that id is in
     * the character's loaded set.
     */
    public void updateConditions(){
        changeHighlight(blinded, playerCharacter.isConditionActive(1));
        changeHighlight(charmed, playerCharacter.isConditionActive(2));
        changeHighlight(deafened, playerCharacter.isConditionActive(3));
        changeHighlight(frightened, playerCharacter.isConditionActive(4));
        changeHighlight(grappled, playerCharacter.isConditionActive(5));
        changeHighlight(incapacitated, playerCharacter.isConditionActive(6));
        changeHighlight(invisible, playerCharacter.isConditionActive(7));
        changeHighlight(paralyzed, playerCharacter.isConditionActive(8));
        changeHighlight(petrified, playerCharacter.isConditionActive(9));
        changeHighlight(poisoned, playerCharacter.isConditionActive(10));
        changeHighlight(prone, playerCharacter.isConditionActive(11));
        changeHighlight(restrained, playerCharacter.isConditionActive(12));
        changeHighlight(stunned, playerCharacter.isConditionActive(13));
        changeHighlight(unconscious, playerCharacter.isConditionActive(14));
        changeHighlight(exhaustion, playerCharacter.isExhausted(1));
    }

    /**
     * A true flag gives the selected_feature background and a false flag gives note_border.
     */
    private void changeHighlight(View toHighlight, boolean changeTo){
        if (changeTo)
            toHighlight.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.selected_feature));
        else
            toHighlight.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.note_border));
    }

}
