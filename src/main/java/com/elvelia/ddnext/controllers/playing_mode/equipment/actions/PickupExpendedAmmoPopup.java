/*
 * Dialog for recovering expended ammunition. The user chooses how many spent pieces to pick up,
 * with All and Half shortcuts, and picks a destination container from an embedded MoveInfo. On
 * confirmation the chosen count is picked up into that container and the remainder is discarded.
 * It then refreshes the equipment screen and closes both this dialog and the parent popup. Unlike
 * the MoveItem subclasses, it builds its own layout and keeps its own copies of the quantity
 * fields and helpers.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.EquipmentPopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;

public class PickupExpendedAmmoPopup {
    private AlertDialog dialog;
    /**
     * Set once from the object's quantity below; every cap in this dialog uses it.
     */
    private int quantityAvailableToMove;
    private int quantityToMove;
    private PlayerCharacter pc;
    private MoveInfo moveInfo;

    public PickupExpendedAmmoPopup(LinearLayout equipmentPopupLayout,
                                       LayoutInflater layoutInfater,
                                       final EquipmentObject equipmentObject,
                                       final EquipmentPopup equipmentPopup) {
        View view =  layoutInfater.inflate(R.layout.pickup_expended_ammo_popup,
                equipmentPopupLayout, false);
        TextView quantity = (TextView) view.findViewById(R.id.tvQuantity);
        final EditText amountToMove = (EditText) view.findViewById(R.id.etAmountToPickup);
        Button all = (Button) view.findViewById(R.id.btnAll);
        Button half = (Button) view.findViewById(R.id.btnHalf);
        Button pickup = (Button) view.findViewById(R.id.btnPickup);
        pc = PlayingActivity.getContext().getPlayerCharacter();
        LinearLayout moveInfoLayout = (LinearLayout) view.findViewById(R.id.llMoveInfo);
        // With mode false, an ammo stack that reports itself dropped counts as crossing into
        // carried state, which affects which container MoveInfo prunes.
        moveInfo = new MoveInfo(moveInfoLayout, layoutInfater, pc, false, equipmentObject,
                false, false, false, null);
        moveInfoLayout.addView(moveInfo.getView());
        quantityAvailableToMove = equipmentObject.getQuantity();
        quantity.setText("" + quantityAvailableToMove);
        // Parses and caps the typed amount, following the same 250 ms watcher pattern as MoveItem.
        amountToMove.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                quantityToMove = Util.getValue(amountToMove);
                if(quantityToMove > quantityAvailableToMove) // not allowed to move more then available
                    quantityToMove = quantityAvailableToMove;
            }
        }, (Activity) amountToMove.getContext()));

        all.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                amountToMove.setText("" + quantityAvailableToMove);
                quantityToMove = quantityAvailableToMove;
            }
        }));

        half.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Integer division rounds down, so 7 available gives 3. One available gives 0, but
                // the pickup handler ignores the field when only one piece exists.
                int half = (int) (quantityAvailableToMove / 2);
                amountToMove.setText("" + half);
                quantityToMove = half;
            }
        }));

        pickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the database from the activity's getDB, not from DS as the other dialogs
                // do.
                SQLiteDatabase db =  PlayingActivity.getContext().getDB();
                boolean performAction = true;
                // With exactly one piece, the field is skipped and one piece is picked up.
                int amountToPickup = quantityAvailableToMove != 1 ? Util.getValue(amountToMove) : 1;
                // Capped again here because the handler reads the text, not quantityToMove: typing
                // 10 with 7 available picks up 7.
                if(amountToPickup > quantityAvailableToMove) // not allowed to move more then available
                    amountToPickup = quantityAvailableToMove;

                // A zero amount shows a toast and keeps the dialog open, with nothing picked up or
                // discarded.
                if(amountToPickup == 0) {
                    performAction = false;
                    showErrorMessage("Please enter a quantity to pickup. ");
                } else {
                    equipmentObject.pickup(amountToPickup, getContainerId(), pc, db);
                    // Whatever is not picked up is discarded. With 7 available and 3 picked up, 4
                    // are discarded; picking up all 7 discards nothing.
                    int discardQuantity = (quantityAvailableToMove-amountToPickup);
                    if(discardQuantity > 0)
                        equipmentObject.discard(discardQuantity, pc, db);
                }

                if (performAction) {
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    // The dialog field is assigned before show(), so it is set when a click
                    // arrives.
                    dialog.dismiss();
                }
            }
        });

        this.dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Pickup " + equipmentObject.getName())
                .setView(view)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    private void showErrorMessage(String m) {
        Context context = PlayingActivity.getContext();
        Toast toast = Toast.makeText(context, m, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.show();
    }

    private int getContainerId() {
        return moveInfo.getSelectedContainerId();
    }
}
