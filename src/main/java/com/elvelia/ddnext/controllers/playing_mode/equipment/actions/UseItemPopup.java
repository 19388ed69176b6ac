/*
 * Shows a full-screen dialog, built on the inherited MoveItem layout and fields, for using up some
 * amount of an item. The constructor relabels the shared views, decides whether the amount must be
 * typed or is fixed at one, and wires the Use button. That button calls the item's use with the
 * character's database, then refreshes equipment and closes both this dialog and the parent
 * EquipmentPopup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.EquipmentPopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;

public class UseItemPopup extends MoveItem {
    private AlertDialog dialog;

    public UseItemPopup(LinearLayout layout, LayoutInflater inflater, EquipmentObject equipmentObject, EquipmentPopup equipmentPopup, EquipmentSlot equipmentSlot) {
        super(layout, inflater, equipmentObject);

        quantityLabel.setText("Amount Available to Use:");
        // The label shows the stack's full quantity even when an equipment slot later forces the
        // amount to 1; in that case the label is hidden anyway.
        quantityAvailableToMove = equipmentObject.getQuantity();
        quantityView.setText("" + quantityAvailableToMove);

        amountToMoveLabel.setText("Amount to Use:");
        message.setText("Are you sure you want to use this item? This action cannot be undone.");
        amountToMove.addTextChangedListener(amountToMoveListener);

        if(equipmentSlot != null) {
            quantityAvailableToMove = 1;
        }

        // A lone unit, or an item used from a slot, needs no amount entry, so both amount rows are
        // hidden and quantityToMove is fixed at 1.
        if(quantityAvailableToMove == 1 || equipmentSlot != null) {
            quantityLayout.setVisibility(View.GONE);
            amountToMoveLayout.setVisibility(View.GONE);
            quantityToMove = 1;
        }

        moveItem.setText("Use");
        moveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = playingActivityContext.getDs().getDB();
                boolean proceed = true;
                int quantity;

                // The same condition as above decides whether the typed amount is read. The amount
                // is read from the field, not from quantityToMove.
                if (quantityAvailableToMove == 1 || equipmentSlot != null) {
                    quantity = 1;
                } else {
                    quantity = Util.getValue(amountToMove);
                }

                // An amount of zero shows an error and keeps every dialog open, since proceed
                // stays false and nothing is used.
                if(quantity == 0) {
                    proceed = false;
                    showErrorMessage("Please enter an amount to use.");
                } else {
                    equipmentObject.use(quantity, playerCharacter, db);
                }

                if(proceed) {
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    dialog.dismiss();
                }
            }
        });

        // The click listener dismisses the dialog through this field. The field is assigned here,
        // before the dialog is shown and can be clicked.
        this.dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Use " + equipmentObject.getName())
                .setView(view)
                .create();
        this.dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
