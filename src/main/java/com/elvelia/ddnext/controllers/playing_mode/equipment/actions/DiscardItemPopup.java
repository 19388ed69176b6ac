/*
 * Shows a confirmation dialog that permanently removes some or all of an item from the character,
 * reusing the move-item layout inherited from MoveItem. The constructor sets how many units may be
 * discarded, relabels the inherited controls and picks a warning that mentions nested contents
 * when the item is a container. The Discard button reads the amount and empties any container's
 * contents depth first through discardItemsInsideContainer. It then calls discard on the item,
 * refreshes the equipment screen and closes both this dialog and the EquipmentPopup that opened
 * it.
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

import java.util.List;

public class DiscardItemPopup extends MoveItem {
	private AlertDialog dialog;

	public DiscardItemPopup(LinearLayout moveItemPopupLayout,
							final LayoutInflater inflater,
							final EquipmentObject equipmentObject,
							final EquipmentPopup equipmentPopup,
							final EquipmentFrom from) {
		super(moveItemPopupLayout, inflater, equipmentObject);

		final boolean isContainer = equipmentObject.isContainer();

		String messageText = "";

		quantityLabel.setText("Amount Available to Discard:");

		if (from == EquipmentFrom.CARRIED || from == EquipmentFrom.MOUNT) {
		    quantityAvailableToMove = equipmentObject.getQuantity();
		} else if (from == EquipmentFrom.EQUIPPED) {
            // An equipped item is offered one unit whatever its stored quantity. Carried, mount
            // and every other source offer the full quantity.
            quantityAvailableToMove = 1;
        } else {
            quantityAvailableToMove = equipmentObject.getQuantity();
        }

		quantityView.setText(quantityAvailableToMove + "");

		amountToMoveLabel.setText("Amount to Discard:");

		quantityToMove = 0;

        // Kind of container named in the warning message
        String containerName;
        if (equipmentObject.isVehicle()) {
            containerName = "vehicle";
        } else if (equipmentObject.isMount()) {
            containerName = "mount";
        } else {
            containerName = "container";
        }

		messageText = isContainer ?
                "Are you sure you want to discard this item? This action cannot be undone.\n" +
                        "Discarding this " + containerName + " will also discard all of" +
                        " the items inside it." :
                "Are you sure you want to discard this item? This action cannot be undone.";

		message.setText(messageText);

		amountToMove.addTextChangedListener(amountToMoveListener);

		// With a single unit there is nothing to choose, so both quantity rows are hidden and the
		// amount is preset to 1 instead of the 0 set above.
		if (quantityAvailableToMove == 1) {
			quantityLayout.setVisibility(View.GONE);
			amountToMoveLayout.setVisibility(View.GONE);
			quantityToMove = 1;
		}

		moveItem.setText("Discard");

		moveItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playingActivityContext.getDs();
                SQLiteDatabase db = DS.getDB();

                // The text field is read only when more than one unit exists. Otherwise the hidden
                // field is ignored and exactly one unit is discarded.
                if (quantityAvailableToMove > 1) {
                    quantityToMove = Util.getValue(amountToMove);
                } else {
                    quantityToMove = 1;
                }

                if (quantityToMove == 0) {
                    showErrorMessage("Please enter a quantity to discard.");
                } else {
                	if (isContainer) {
						discardItemsInsideContainer(equipmentObject, db);
					}

                	// An item on the mount is first dropped into container 0, and the record id
                	// returned by drop is stored on the object along with the dropped flag, so the
                	// discard call below receives the object in that state.
                	if (from == EquipmentFrom.MOUNT) {
                		int characterItemId = equipmentObject.drop(quantityToMove, 0, playerCharacter, db);
                		equipmentObject.setCharacterItemId(characterItemId);
                		equipmentObject.setDropped(true);
                	}

                    equipmentObject.discard(quantityToMove, playerCharacter, db);
                    PlayingActivity.getContext().updateEquipment();
                    equipmentPopup.dismiss();
                    dialog.dismiss();
                }
			}
		});

		dialog = new AlertDialog.Builder(
				PlayingActivity.getContext(), R.style.ddnext_dialog)
				.setTitle(
						"Discard " + equipmentObject.getName()).setView(view)
				.create();

		dialog.show();
        Util.setPopupFullScreen(dialog);
	}
	
	/**
	 * Fetches the items whose container is this item's character item id. For each one it recurses
	 * first if that item is itself a container, then discards its whole quantity. Example: a bag
	 * holding a pouch of 3 coins discards the coins, then the pouch; the bag itself is discarded
	 * afterwards by the click handler.
	 */
	private void discardItemsInsideContainer(EquipmentObject equipmentObject, SQLiteDatabase db) {
		List<EquipmentObject> itemsInContainer = playerCharacter.getItemsInContainer(equipmentObject.getCharacterItemId());

		for (int i = 0; i < itemsInContainer.size(); i++) {
			EquipmentObject item = itemsInContainer.get(i);

			// If this is a container, discard all of the inventory inside it, as well
			// by recursively calling this function
			if (item.isContainer()) {
				discardItemsInsideContainer(item,db);
			}

			item.discard(item.getQuantity(), playerCharacter, db);
		}
	}
}
