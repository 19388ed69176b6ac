/*
 * Shows a dialog where the user types how many more units of an item the character receives,
 * reusing the MoveItem layout with the available-quantity row, the message and the move-all
 * control hidden. A delayed text watcher keeps quantityToMove in step with the field. The Gain
 * button reads the field itself, calls gain with that count, refreshes the equipment screen and
 * closes both this dialog and the parent EquipmentPopup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.EquipmentPopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;

/**
 * Popup for adding more of an item to the character.
 */
public class GainItemPopup extends MoveItem {
    private AlertDialog dialog;

    public GainItemPopup(LinearLayout moveItemPopupLayout,
                         LayoutInflater inflater,
                         final EquipmentObject equipmentObject,
                         final EquipmentPopup equipmentPopup) {
        super(moveItemPopupLayout, inflater, equipmentObject);

        quantityLayout.setVisibility(View.GONE);

        quantityView.setText(quantityAvailableToMove + "");

        amountToMoveLabel.setText("Amount to Gain:");

        message.setVisibility(View.GONE);
        moveAll.setVisibility(View.GONE);

        // Given a 250 ms delay and the field's activity, the runnable stores the parsed value,
        // with negatives raised to 0.
        amountToMove.addTextChangedListener(new DelayedTextWatcher(
                250L,
                new Runnable() {
                    @Override
                    public void run() {
                        quantityToMove = Util.getValue(amountToMove);

                        if (quantityToMove < 0) {
                            quantityToMove = 0;
                        }
                    }
                },
                (Activity) amountToMove.getContext()));

        moveItem.setText("Gain");

        moveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingActivityContext.getDs();
                SQLiteDatabase db = DS.getDB();

                // The field is read again on click and negative values are clamped to zero, as
                // above.
                int quantityToGain = Math.max(0, Util.getValue(amountToMove));

                // A blank, zero or negative entry ends here, since negatives were clamped to 0,
                // and the dialog stays open for a new amount.
                if (quantityToGain == 0) {
                    showErrorMessage("Please enter an amount to gain.");
                } else {
                    equipmentObject.gain(quantityToGain, playerCharacter, db);
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    dialog.dismiss();
                }
            }
        });

        dialog = new AlertDialog.Builder(
                PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Gain " + equipmentObject.getName()).setView(view)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
