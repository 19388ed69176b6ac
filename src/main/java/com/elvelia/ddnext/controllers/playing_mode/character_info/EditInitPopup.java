/*
 * Shows a dialog for the character's initiative: a fixed base from an ability modifier, an
 * editable modifier and their total, plus a roll button with advantage and disadvantage
 * checkboxes. Level 1 exhaustion, or heavy encumbrance while weight penalties apply, forces
 * disadvantage, locks both checkboxes and shows a message listing the causes. The
 * originalAdvantage and originalDisadvantage fields hold the stored flags so that Save writes them
 * back unchanged while the boxes are locked. Save updates the modifier and advantage both on the
 * character and in the characters table, then asks the activity to refresh initiative.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class EditInitPopup {
    /**
     * Stored flags read in the constructor; the save listener falls back to them when the
     * checkboxes are disabled.
     */
    private boolean originalAdvantage;
    private boolean originalDisadvantage;

    public EditInitPopup(final LinearLayout layout, LayoutInflater inflater, final PlayerCharacter playerCharacter) {
        View view = inflater.inflate(R.layout.view_base_mod_total, layout, false);

        //base
        TextView baseTV = view.findViewById(R.id.tvBase);
        // Base is getAbilityModifier(2), fixed for the dialog's lifetime and final so the
        // listeners can capture it.
        final int base = playerCharacter.getAbilityModifier(2);
        baseTV.setText(base + "");

        //mod
        final EditText initModifier = view.findViewById(R.id.etMod);
        int mod = playerCharacter.getInitMod();
        Util.initializeMaxLength(initModifier, mod, 8);
        initModifier.setText(mod == 0 ? "" : mod + "");

        //total
        final TextView total = view.findViewById(R.id.tvTotal);
        // mod + base is added as ints before the empty string is appended; e.g. base 3 and
        // modifier -1 show "2", not "3-1".
        total.setText(mod + base + "");

        //Roll for me
        LinearLayout advantageLayout = view.findViewById(R.id.llAdvantage);
        advantageLayout.setVisibility(View.VISIBLE);
        final CheckBox advantageCheckbox = view.findViewById(R.id.cbAdvantage);
        final CheckBox disadvantageCheckbox = view.findViewById(R.id.cbDisadvantage);
        final TextView rollForMeResult = view.findViewById(R.id.tvResult);
        rollForMeResult.setVisibility(View.GONE);
        final TextView natural20 = view.findViewById(R.id.tvNatural20);
        final TextView natural1 = view.findViewById(R.id.tvNatural1);
        Button rollForMeButton = view.findViewById(R.id.btnRollForMe);
        TextView autoFailureTV = view.findViewById(R.id.tvAutoFailure);
        autoFailureTV.setVisibility(View.GONE);
        rollForMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roll uses the modifier as currently typed, so unsaved edits already count
                // toward the rolled total.
                int init = Util.getValue(initModifier) + base;
                String result = Util.rollForMe(advantageCheckbox.isChecked(), disadvantageCheckbox.isChecked(), 1, 20, init, natural20, natural1);
                rollForMeResult.setText(result);
                rollForMeResult.setVisibility(View.VISIBLE);
            }
        });
        Util.enableHapticFeedback(rollForMeButton);

        boolean isExhausted = playerCharacter.isExhausted(1);
        boolean applyWeightPenaltiesAndHeavilyEncumbered = playerCharacter.isHeavilyEncumbered() && playerCharacter.isApplyWeightPenalties();
        originalAdvantage = playerCharacter.hasInitAdvantage();
        originalDisadvantage = playerCharacter.hasInitDisadvantage();
        // Example: a stored advantage with exhaustion gives disadvantage checked and advantage
        // unchecked, because advantage is shown only when no disadvantage applies.
        boolean disadvantage = originalDisadvantage || isExhausted | applyWeightPenaltiesAndHeavilyEncumbered;
          advantageCheckbox.setChecked(originalAdvantage && !disadvantage);
        disadvantageCheckbox.setChecked(disadvantage);
        // Both boxes are locked together while a forced cause is present, so the user cannot clear
        // the forced disadvantage.
        disadvantageCheckbox.setEnabled(!isExhausted && !applyWeightPenaltiesAndHeavilyEncumbered);
        advantageCheckbox.setEnabled(!isExhausted && !applyWeightPenaltiesAndHeavilyEncumbered);

        TextView backEncumbranceMessage = view.findViewById(R.id.tvDisadvantageMessage);
        backEncumbranceMessage.setVisibility(applyWeightPenaltiesAndHeavilyEncumbered || isExhausted ? View.VISIBLE : View.GONE);
        // Both causes can apply at once, in which case both phrases go into the message.
        List<String> conditions=new ArrayList<>();
        if (applyWeightPenaltiesAndHeavilyEncumbered)
            conditions.add("you are heavily encumbered");
        if (isExhausted)
            conditions.add("you are exhausted (level 1)");
        backEncumbranceMessage.setText(Util.getDisadvantageMessage(conditions));

        // Checking one box unchecks the other; that uncheck fires the other listener with
        // isChecked false, which does nothing, so the pair cannot loop.
        advantageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    disadvantageCheckbox.setChecked(false);
            }
        });
        disadvantageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    advantageCheckbox.setChecked(false);
            }
        });

        // Typing recomputes the displayed total only; the modifier is persisted solely by Save.
        initModifier.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int init = Util.getValue(initModifier);
                total.setText(init + base + "");
            }
        }, (Activity) initModifier.getContext(), initModifier, 8));

        DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DS ds = PlayingActivity.getContext().getDs();
                SQLiteDatabase db = ds.getDB();
                int initModifierValue = Util.getValue(initModifier);
                playerCharacter.setInitMod(initModifierValue);
                CharactersTable.updateInitMod(db, playerCharacter.getId(), initModifierValue);

                // When the boxes are locked the stored flags are written back unchanged, so a
                // forced disadvantage is not saved as the player's own choice; when unlocked, the
                // checkbox states are saved.
                boolean advantage = originalAdvantage;
                if (advantageCheckbox.isEnabled())
                    advantage = advantageCheckbox.isChecked();
                boolean disadvantage = originalDisadvantage;
                if (disadvantageCheckbox.isEnabled())
                    disadvantage = disadvantageCheckbox.isChecked();
                Advantage initAdvantage = new Advantage(advantage, disadvantage);
                playerCharacter.updateInitAdvantage(initAdvantage);
                CharactersTable.updateInitAdvantage(db, playerCharacter.getId(), initAdvantage);
                PlayingActivity.getContext().updateInit();
            }
        };

        AlertDialog baseModTotalDialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Initiative Calculation")
                .setView(view)
                .setNegativeButton("Save", saveListener).create();

        baseModTotalDialog.show();
    }
}
