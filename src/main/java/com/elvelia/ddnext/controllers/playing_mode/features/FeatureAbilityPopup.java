/*
 * Shows a dialog for one feature ability of a character, used to spend, regain or reset its
 * remaining uses or dice. The constructor copies the ability's maximum and remaining counts, wires
 * the Use, Gain and Reset buttons to updateQuantity, sets their enabled state through
 * setQuantityView, and shows a full-screen dialog whose title carries an Edit button.
 * updateQuantity clamps the new count, stores it in the character feature abilities table, reloads
 * the character's abilities, asks the playing activity to refresh, then closes the dialog. Every
 * button ends by dismissing this dialog, and Edit opens the editing popup first.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeatureAbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.FeatureAbility;
import com.elvelia.ddnext.model.PlayerCharacter;

public class FeatureAbilityPopup {

    private PlayerCharacter playerCharacter;
    private FeatureAbility featureAbility;
    private AlertDialog dialog;

    /**
     * Snapshots of the ability taken at construction; only quantityRemaining is changed here, and
     * only through updateQuantity.
     */
    private int maxQuantity;
    private int quantityRemaining;

    private TextView remaining;

    private EditText numDice;

    private Button use;
    private Button gain;
    private Button reset;

    /**
     * Popup to have selected ability be used or gained.
     */
    public FeatureAbilityPopup(final LinearLayout rootView, LayoutInflater inflater, PlayerCharacter playerCharacter,
                               FeatureAbility featureAbility)
    {
        // Inflated against rootView without attaching it, because the dialog takes the view
        // through setView.
        final View layout = inflater.inflate(R.layout.feature_ability_popup, rootView, false);

        this.playerCharacter = playerCharacter;
        this.featureAbility = featureAbility;
        this.maxQuantity = featureAbility.getMaxQuantity();
        this.quantityRemaining = featureAbility.getQuantityRemaining();

        remaining = layout.findViewById(R.id.tvRemaining);
        numDice = layout.findViewById(R.id.etNumDice);

        use = layout.findViewById(R.id.btnUse);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use passes the amount as a negative number, so an entry of 3 subtracts 3 and an
                // entry of 0 subtracts 1.
                updateQuantity(getQuantity() * -1);
            }
        });

        gain = layout.findViewById(R.id.btnGain);
        gain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuantity(getQuantity());
            }
        });

        reset = layout.findViewById(R.id.btnReset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding maxQuantity lands on the cap after clamping whenever the current count is
                // not negative, e.g. 1 + 5 with a maximum of 5 gives 6, clamped to 5.
                updateQuantity(maxQuantity);
            }
        });

        // Must run after use, gain and reset are found, because it sets their enabled state.
        setQuantityView();

        View titleView = inflater.inflate(R.layout.title_with_edit, null);
        ((TextView) titleView.findViewById(R.id.tvPopupTitle)).setText(featureAbility.getName());
        Button edit = titleView.findViewById(R.id.btnEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editing popup is built first, then this dialog is closed.
                new EditFeatureAbilityPopup(rootView, inflater, playerCharacter, featureAbility);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog);
        builder.setCustomTitle(titleView);
        builder.setView(layout);
        dialog = builder.create();
        dialog.show();

        Util.setPopupFullScreen(dialog);
    }

    /**
     * Get the number of dice or uses to update by
     */
    private int getQuantity() {
        // A value of 0 is turned into 1, so Use and Gain with a 0 in the field move the count by
        // one.
        int num = Util.getValue(numDice);
        if (num == 0)
            num = 1;
        return num;
    }

    /**
     * Update used/gained by the given amount
     */
    private void updateQuantity(int numToUpdate) {
        // Clamped to 0..maxQuantity: with 2 of 5 left, using 3 gives -1 and stops at 0; gaining 4
        // gives 6 and stops at 5.
        quantityRemaining += numToUpdate;
        if (quantityRemaining <= 0)
            quantityRemaining = 0;
        else if (quantityRemaining >= maxQuantity)
            quantityRemaining = maxQuantity;

        // The row is written first, then the character reloads its abilities from the database,
        // then the activity is asked to refresh.
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        CharacterFeatureAbilitiesTable.update(db, playerCharacter.getId(), featureAbility.getId(), quantityRemaining);
        playerCharacter.updateFeatureAbilities(db);
        PlayingActivity.getContext().updateFeatureAbilities();

        // The dialog closes after each change, so its counts and buttons are never redrawn after
        // construction.
        dismiss();
    }

    /**
     * Set the view for the quantity remaining
     */
    private void setQuantityView() {
        // Quantity abilities show "n / max", dice abilities "n/max dX", anything else shows no
        // text and has all three buttons off. Use is off at 0; Gain and Reset are off at the
        // maximum.
        if (featureAbility.isQuantity()) {
            remaining.setText(quantityRemaining + " / " + maxQuantity);
            use.setEnabled(quantityRemaining > 0);
            gain.setEnabled(quantityRemaining < maxQuantity);
            reset.setEnabled(quantityRemaining < maxQuantity);
        } else if (featureAbility.isDice()) {
            remaining.setText(quantityRemaining + "/" + maxQuantity + " d" + featureAbility.getDiceSize());
            use.setEnabled(quantityRemaining > 0);
            gain.setEnabled(quantityRemaining < maxQuantity);
            reset.setEnabled(quantityRemaining < maxQuantity);
        } else {
            remaining.setText("");
            use.setEnabled(false);
            gain.setEnabled(false);
            reset.setEnabled(false);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
