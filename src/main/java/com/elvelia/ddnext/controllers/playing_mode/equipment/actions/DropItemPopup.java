/*
 * Shows a dialog that moves a quantity of an item into a container picked in the inherited move
 * controls, labelled Stable instead of Drop when the item comes from the mount. The constructor
 * offers the item's full count and hides the message row. The button works out the amount, calls
 * drop with getContainerId(), then refreshes the equipment screen and closes this dialog and the
 * parent EquipmentPopup.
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
import com.elvelia.ddnext.model.Items.EquipmentSlot;

public class DropItemPopup extends MoveItem {
	private AlertDialog dialog;
	
	public DropItemPopup(LinearLayout moveItemPopupLayout,
	                     final LayoutInflater inflater,
	                     final EquipmentObject equipmentObject,
	                     final EquipmentPopup equipmentPopup,
	                     final EquipmentSlot equipmentSlot,
						 final EquipmentFrom from) {
		super(moveItemPopupLayout, inflater, equipmentObject, true, true);

		String dropLabel = from == EquipmentFrom.MOUNT ?
				"Stable" : "Drop";

		if (from == EquipmentFrom.MOUNT) {
			quantityLabel.setText("Amount Available to Stable:");
		} else {
			quantityLabel.setText("Amount Available to Drop:");
		}

		quantityAvailableToMove = equipmentObject.getQuantity();
		quantityView.setText(quantityAvailableToMove + "");

		amountToMoveLabel.setText("Amount to Drop:");

		message.setVisibility(View.GONE);

		amountToMove.addTextChangedListener(amountToMoveListener);

		if (quantityAvailableToMove == 1) {
			quantityLayout.setVisibility(View.GONE);
			amountToMoveLayout.setVisibility(View.GONE);
			quantityToMove = 1;
		}
		
		moveItem.setText(dropLabel);
				
		moveItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playingActivityContext.getDs();
				SQLiteDatabase db = DS.getDB();

                // Defaults to one unit. The typed amount is used only when more than one unit
                // exists and no equipment slot was passed, so an item dropped from a slot always
                // leaves one at a time.
                int quantityToDrop = 1;

                boolean isValid = true;

				if (quantityAvailableToMove != 1) {
                    if (equipmentSlot == null) {
                        // The typed value is capped at the available count: with 5 available,
                        // entering 9 drops 5.
                        quantityToDrop = Math.min(Util.getValue(amountToMove), quantityAvailableToMove);
                    }
				}

                if (quantityToDrop == 0) {
                    showErrorMessage("Please enter a quantity to " +
                            (from == EquipmentFrom.MOUNT ? "stable." : "drop."));
                    isValid = false;
                } else {
                    equipmentObject.drop(quantityToDrop, getContainerId(), playerCharacter, db);
                }

                // After the error both popups stay open so the amount can be corrected.
                if (isValid) {
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    dialog.dismiss();
                }
			}
		});

		dialog = new AlertDialog.Builder(
				PlayingActivity.getContext(), R.style.ddnext_dialog)
			.setTitle(
					dropLabel + " " + equipmentObject.getName()).setView(view)
			.create();
		
		dialog.show();
        Util.setPopupFullScreen(dialog);
	}
}
