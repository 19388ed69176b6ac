/*
 * Dialog that picks up a dropped item, or takes one out of a mount's stable when the source is
 * MOUNT_STABLED, into a container chosen in the embedded MoveInfo. The source only changes the
 * labels, button text and error wording. Both cases call pickup on the object, then refresh the
 * equipment screen and close this dialog and the parent popup.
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
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;

public class PickupItemPopup extends MoveItem {
    private AlertDialog dialog;

    public PickupItemPopup(LinearLayout equipLayout, LayoutInflater layoutInfater, final EquipmentObject object,
                           final EquipmentPopup equipmentPopup, final EquipmentFrom equipmentFrom) {
        // Mode false with the picker shown, so an item that reports itself dropped counts as
        // crossing into carried state.
        super(equipLayout, layoutInfater, object, false, true);

        if (equipmentFrom == EquipmentFrom.MOUNT_STABLED)
            quantityLabel.setText("Amount Available to Unstable:");
        else
            quantityLabel.setText("Amount Available to Pickup:");

        quantityAvailableToMove = object.getQuantity();
        quantityView.setText("" + quantityAvailableToMove);
        amountToMoveLabel.setText("Amount to Pickup:");
        message.setVisibility(View.GONE);
        amountToMove.addTextChangedListener(amountToMoveListener);
        // A single item needs no amount entry, so the quantity rows are hidden and the amount is
        // fixed at 1.
        if(quantityAvailableToMove == 1) {
            quantityLayout.setVisibility(View.GONE);
            amountToMoveLayout.setVisibility(View.GONE);
            quantityToMove = 1;
        }
        final String action = equipmentFrom == EquipmentFrom.MOUNT_STABLED ? "Unstable"  : "Pickup";
        moveItem.setText(action);

        moveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is discarded; the handle comes from the static DS.getDB() on
                // the next line.
                playingActivityContext.getDs();
                SQLiteDatabase db  = DS.getDB();
                boolean performAction = true;
                // Reads the text directly, capped to the available quantity.
                int amountToPickup =
                        quantityAvailableToMove != 1 ? Math.min(Util.getValue(amountToMove), quantityAvailableToMove) : 1;

                // A zero amount keeps the dialog open and shows a toast whose final word follows
                // the source, for example "unstable." for a stabled mount.
                if(amountToPickup == 0) {
                    performAction = false;
                    String op = equipmentFrom == EquipmentFrom.MOUNT_STABLED ? "unstable." : "pickup.";

                    showErrorMessage("Please enter a quantity to " + op);
                } else {
                    // Uses the base class's playerCharacter, which is fetched from the running
                    // activity, not passed in.
                    object.pickup(amountToPickup, getContainerId(), playerCharacter, db);
                }

                if (performAction) {
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    dialog.dismiss();
                }
            }
        });

        this.dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(action + " " + object.getName())
                .setView(view)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
