/*
 * Shows a full-screen dialog listing the character's items that fit one empty equipment slot, and
 * equips the one the user picks. The constructor does all the setup. If the slot is a hand, it
 * finds what the opposite hand holds, then adds one highlighted row per available item and wires
 * the button. Tapping a row records the choice through selectNewItem. The button then either opens
 * EmptySlotChooseEquipFromPopup, when the chosen item id has several character item records, or
 * calls continueEquip directly. The newest instance is kept in a static field, read through
 * getContext and passed to that follow-up popup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.ItemHighlight;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.MoveInfo;
import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class EmptySlotPopup {
  private LayoutInflater inflater;

  /**
   * Row view that currently has the selected border; it is null until the first row is tapped, so
   * selectNewItem must check it before clearing.
   */
  private View currentlySelectedHighlight;

  private LinearLayout availableItemsLayout;

  private Button equip;

  /**
   * Stays null until a row is tapped; the button handler refuses to equip while it is null, and
   * unequipOtherHand reads it to decide two-handedness.
   */
  private EquipmentObject currentlySelectedItem;

  private EquipmentSlot equipmentSlot;

  private PlayerCharacter playerCharacter;

  private TextView equipToMessage;

  private View view;

  private LinearLayout requiresTwoHandsLayout;

  private LinearLayout moveInfoLayout;

  /**
   * Container picker shown in the popup; its selected container id is where unequipOtherHand sends
   * the other hand's item.
   */
  private MoveInfo moveInfo;

  private LinearLayout otherHandLayout;

  /**
   * Stays null when the slot is not a hand or the other hand has nothing equipped.
   */
  private EquipmentObject otherHandObject;

  /**
   * Stays true in every case where nothing must be moved, so a two-handed choice only triggers an
   * unequip when it is false.
   */
  private boolean otherHandEmpty;

  /**
   * Set only when the slot id is 2 or 3; for any other slot it stays null.
   */
  private EquipmentSlot otherHandSlot;

  private AlertDialog dialog;

  /**
   * Static and overwritten by every new instance, so getContext returns the most recently opened
   * popup.
   */
  private static EmptySlotPopup context;

  public static EmptySlotPopup getContext() {
    return context;
  }

  public EmptySlotPopup(final LinearLayout layout, final LayoutInflater inflater,
      EquipmentSlot equipmentSlot) {
    this.inflater = inflater;
    // Assigned before the listeners are created, so the button handler hands this instance to the
    // follow-up popup.
    context = this;
    this.equipmentSlot = equipmentSlot;
    currentlySelectedItem = null;
    currentlySelectedHighlight = null;

    view = inflater.inflate(R.layout.equipment_equip_empty_slot, layout, false);

    equipToMessage = (TextView) view.findViewById(R.id.tvEquipToMessage);

    availableItemsLayout = (LinearLayout) view.findViewById(R.id.llAvailableItems);
    equip = (Button) view.findViewById(R.id.btnEquip);
    playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
    requiresTwoHandsLayout = (LinearLayout) view.findViewById(R.id.llRequiresTwoHands);

    moveInfoLayout = (LinearLayout) view.findViewById(R.id.llMoveInfo);
    otherHandLayout = (LinearLayout) view.findViewById(R.id.llOtherHand);

    moveInfo =
        new MoveInfo(
            moveInfoLayout,
            inflater,
            playerCharacter,
            false,
            null,
            false,
            false,
            false,
            null);
    moveInfoLayout.addView(moveInfo.getView());

    final SQLiteDatabase db = PlayingActivity.getContext().getDB();

    // Defaults for non-hand slots: no object and treated as empty, so two-hand checks never
    // unequip anything.
    otherHandObject = null;
    otherHandEmpty = true;
    // slots 2 and 3 are the two hands; look up whatever the other hand holds
    if (equipmentSlot.getId() == 2) {
      otherHandSlot = EquipSlotsTable.getEquipmentSlot(3, db);
      otherHandObject = playerCharacter.getEquippedItem(otherHandSlot);
    }
    else if (equipmentSlot.getId() == 3) {
      otherHandSlot = EquipSlotsTable.getEquipmentSlot(2, db);
      otherHandObject = playerCharacter.getEquippedItem(otherHandSlot);
    }
    if (otherHandObject != null) {
      View otherHandHighlight =
          ItemHighlight.getHighlight(otherHandObject, inflater, playerCharacter, false);
      otherHandLayout.addView(otherHandHighlight);
      // A held object whose type is EMPTY counts as a free hand, so choosing a two-handed item
      // leaves it in place.
      otherHandEmpty =
          otherHandObject.getEquipmentType() == EquipmentType.EMPTY ? true : false;
    }

    // Only items matching this slot's type are offered; the list is captured by the click listener
    // below.
    final List<EquipmentObject> availableItems =
        playerCharacter.getAvailableItems(equipmentSlot.getEquipmentSlotType());

    // With no candidates, the button turns into a plain OK that only closes the dialog.
    if (availableItems.size() > 0) {
      equipToMessage.setText("Choose an item to equip:");
      equip.setText("Equip");
    }
    else {
      equipToMessage.setText("You currently have no items which can be equipped to this slot.");
      equip.setText("OK");
    }

    equip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (availableItems.size() > 0) {
          if (currentlySelectedItem == null) {
            Toast toast =
                Toast.makeText(
                    PlayingActivity.getContext(),
                    "Please choose an item to equip.",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
          }
          else {
            // All character item records with the chosen item's id. More than one means the user
            // must pick which record to equip from; exactly one equips at once.
            final List<EquipmentObject> characterItems =
                CharacterItemsTable.getCharacterItems(
                    PlayingActivity.getContext().getDB(),
                    playerCharacter,
                    currentlySelectedItem.getId());
            if (characterItems.size() > 1) {
              new EmptySlotChooseEquipFromPopup(
                  layout,
                  inflater,
                  playerCharacter,
                  characterItems,
                  context);
            }
            else {
              continueEquip(currentlySelectedItem);
            }
          }
        }
        else {
          dialog.dismiss();
        }
      }
    });

    // One row per candidate, in list order; each row's click handler selects that item.
    for (int i = 0; i < availableItems.size(); i++) {
      addRow(availableItems.get(i));
    }

    // The dialog is created last, but before show, so dialog is set before any click can reach
    // dismiss.
    dialog =
        new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
            .setTitle("Equip to " + equipmentSlot.getName())
            .setView(view).create();
    dialog.show();
    Util.setPopupFullScreen(dialog);
  }

  /**
   * A null argument does nothing and leaves the dialog open. Otherwise the other hand is cleared
   * first, then the item goes into this slot, the equipment list refreshes and the dialog closes.
   */
  public void continueEquip(EquipmentObject equipmentObject) {
    if (equipmentObject != null) {
      final SQLiteDatabase db = PlayingActivity.getContext().getDB();

      unequipOtherHand(db);

      equipmentObject.equip(equipmentSlot, playerCharacter, db);
      PlayingActivity.getContext().updateEquipmentList();
      dialog.dismiss();
    }
  }

  /**
   * Acts only when the selected item is two-handed and the other hand holds a non-EMPTY object, so
   * a null otherHandObject is never dereferenced here. The held object is unequipped into the
   * container chosen in moveInfo.
   */
  private void unequipOtherHand(SQLiteDatabase db) {
    if (Util.isTwoHanded(currentlySelectedItem) && !otherHandEmpty) {
      int selectedContainerId = moveInfo.getSelectedContainerId();
      otherHandObject.unequip(selectedContainerId, playerCharacter, db);
    }
  }

  private void addRow(final EquipmentObject equipmentObject) {
    final View rowView =
        ItemHighlight.getHighlight(equipmentObject, inflater, playerCharacter, false);
    rowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectNewItem(equipmentObject, rowView);
      }
    });

    availableItemsLayout.addView(rowView);
  }

  /**
   * Moves the selected border from the old row to the tapped row and remembers the item. The
   * two-hand warning appears only for BASIC_WEAPON or WEAPON items that are two-handed while the
   * other hand is occupied. For example, a two-handed weapon with a shield in the other hand shows
   * it, and the same weapon with an EMPTY-type object there hides it.
   */
  private void selectNewItem(EquipmentObject equipmentObject, View rowView) {
    if (currentlySelectedHighlight != null) {
      changeHighlight(currentlySelectedHighlight, false);
    }
    changeHighlight(rowView, true);

    currentlySelectedHighlight = rowView;
    currentlySelectedItem = equipmentObject;

    if (equipmentObject.getEquipmentType() == EquipmentType.BASIC_WEAPON ||
        equipmentObject.getEquipmentType() == EquipmentType.WEAPON) {
      requiresTwoHandsLayout.setVisibility((Util.isTwoHanded(equipmentObject) && !otherHandEmpty) ? View.VISIBLE : View.GONE);
    }
    else {
      requiresTwoHandsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Marks a row by swapping the background of its llBorderLayout between the selected_feature and
   * note_border drawables.
   */
  private void changeHighlight(View rowView, boolean selected) {
    LinearLayout borderLayout = (LinearLayout) rowView.findViewById(R.id.llBorderLayout);
    if (selected) {
      borderLayout.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(
          R.drawable.selected_feature));
    }
    else {
      borderLayout.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(
          R.drawable.note_border));
    }
  }
}
