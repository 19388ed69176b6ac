/*
 * Dialog that moves an item into another container, or unequips it when an equipment slot is
 * given. It passes the item's current dropped state as the mode and always shows the container
 * picker. On confirmation it writes the change to the database, refreshes the equipment screen,
 * and closes both itself and the parent equipment popup.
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
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.PlayerCharacter;

public class MoveItemPopup extends MoveItem {
    private AlertDialog dialog;

    public MoveItemPopup(LinearLayout equipLayout, LayoutInflater layoutInfater, final EquipmentObject object,
                         final EquipmentPopup equipmentPopup,
                         final EquipmentSlot equipmentSlot, final PlayerCharacter pc) {
        // Passing the item's own dropped state makes MoveInfo treat this as a move that stays on
        // the same side of dropped and carried.
        super(equipLayout, layoutInfater, object, object.isDropped(pc, 0), true);

        quantityLabel.setText("Amount Available to Move:");
        quantityAvailableToMove = object.getQuantity();
        quantityView.setText("" + quantityAvailableToMove);
        amountToMoveLabel.setText("Amount to Move:");
        message.setVisibility(View.GONE);
        amountToMove.addTextChangedListener(amountToMoveListener);
        // A single item needs no amount entry, so both quantity rows are hidden and the amount is
        // fixed at 1.
        if(quantityAvailableToMove == 1) {
            quantityLayout.setVisibility(View.GONE);
            amountToMoveLayout.setVisibility(View.GONE);
            quantityToMove = 1;
        }
        final String action = equipmentSlot != null ? "Unequip" : "Move";
        moveItem.setText(action);
        moveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is discarded; the database handle comes from the static
                // DS.getDB() on the next line.
                playingActivityContext.getDs();
                SQLiteDatabase db  = DS.getDB();
                boolean performAction = true;
                // Reads the field directly instead of quantityToMove, so the cap to the available
                // quantity is applied here; unequipping always uses 1.
                int quantity = quantityAvailableToMove != 1 && equipmentSlot == null ? Math.min(Util.getValue(amountToMove), quantityAvailableToMove) : 1;
                // A zero amount shows a toast and leaves the dialog open for another try, with
                // nothing written.
                if(quantity == 0) {
                    performAction = false;
                    showErrorMessage("Please enter a quantity to move.");
                } else {
                    if (equipmentSlot == null)
                        object.move(quantity, getContainerId(), pc, db);
                    else {
                        // Unequipping ignores the amount and only needs the target container.
                        int containerId = getContainerId();
                        PlayingActivity.getContext().getDs();
                        object.unequip(containerId, pc, DS.getDB());
                    }
                }

                if (performAction) {
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    // The dialog field is assigned in the constructor before show(), so it is set
                    // by the time a click can reach here.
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
