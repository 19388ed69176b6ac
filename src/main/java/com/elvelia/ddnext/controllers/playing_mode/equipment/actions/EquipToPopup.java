/*
 * Shows a dialog for placing an item into an equipment slot. It lists the slots that fit the
 * item's slot type and previews what already sits in the chosen slot and, for a paired slot, in
 * its partner. Selecting a slot or toggling the two-hands box calls setCurrentlyEquipped, which
 * fills currentlyEquipped, otherHandEquipped and otherEquipmentSlot and decides which warning,
 * previews and move-to controls appear. The dialog's button, labelled Mount or Equip, reads that
 * shared state: it unequips the displaced items, equips the new one, refreshes the equipment
 * screen and closes the parent EquipmentPopup. Because currentlyEquipped is assigned only in
 * setCurrentlyEquipped, the button depends on a slot selection having been handled first.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.EquipmentSlotAdapter;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.ItemHighlight;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.EquipmentPopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.ArmorObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.InUseItem;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class EquipToPopup {
	private LayoutInflater inflater;
	private PlayingActivity playingActivityContext;
	private PlayerCharacter playerCharacter;
	
	private Spinner slots;
	
	private EquipmentSlot equipmentSlot;
	private EquipmentSlot otherEquipmentSlot;
	
	private EquipmentObject itemToBeEquipped;
	private EquipmentObject currentlyEquipped;
	private EquipmentObject otherHandEquipped;
	
	private LinearLayout newlyEquippedLayout;
	private LinearLayout currentlyEquippedLayout;
	
	private List<EquipmentSlot> slotsSource;
	
	private CheckBox useTwoHands;
	
	private TextView warning;
	private TextView shieldWarning;
	
	private LinearLayout moveToLayout;
	private LinearLayout moveInfoLayout;
	private MoveInfo moveInfo;
    /**
     * Counted once when the dialog opens. updateShieldMessage reads it on every slot change.
     */
    private int numShieldsEquipped;

	/**
	 * Set from the weapon helpers for both weapon types and false for anything else. These flags
	 * steer the warnings, the checkbox and which partner items get unequipped.
	 */
	private boolean isTwoHanded;
	private boolean isVersatile;
	
	public EquipToPopup(
			LinearLayout newlyEquippedPopupLayout,
			final LayoutInflater inflater,
			final EquipmentObject equipmentObject,
			final EquipmentPopup equipmentPopup, EquipmentFrom from) {
		View view = inflater.inflate(
				R.layout.equipment_equip_to,
				newlyEquippedPopupLayout, false);

		this.inflater = inflater;
		itemToBeEquipped = equipmentObject;

		playingActivityContext = PlayingActivity.getContext();
		playerCharacter = playingActivityContext.getPlayerCharacter();
		
		slots = (Spinner) view.findViewById(R.id.spSlot);
		
		newlyEquippedLayout = (LinearLayout) view.findViewById(R.id.llNewlyEquippedHighlight);
		currentlyEquippedLayout = (LinearLayout) view.findViewById(R.id.llCurrentlyEquippedHighlight);
		
		useTwoHands = (CheckBox) view.findViewById(R.id.cbUseTwoHands);
		warning = (TextView) view.findViewById(R.id.tvUnequipWarning);
        shieldWarning = (TextView) view.findViewById(R.id.tvShieldWarning);

		moveToLayout = (LinearLayout) view.findViewById(R.id.llMoveTo);
		moveInfoLayout = (LinearLayout) view.findViewById(R.id.llMoveInfo);

        moveInfo = new MoveInfo(moveInfoLayout, inflater, playerCharacter,
                false, null, false, false, false, null);
        moveInfoLayout.addView(moveInfo.getView());

		// Starts hidden and is shown only by setCurrentlyEquipped, when an item will be displaced.
		moveToLayout.setVisibility(View.GONE);

		newlyEquippedLayout.addView(ItemHighlight.getHighlight(equipmentObject, inflater,
				playerCharacter, false));

		if (equipmentObject.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			BasicWeapon weapon = (BasicWeapon)equipmentObject;

			isTwoHanded = Util.isTwoHanded(weapon);
			isVersatile = Util.isVersatile(weapon);
		} else if (equipmentObject.getEquipmentType() == EquipmentType.WEAPON) {
			Weapon weapon = (Weapon)equipmentObject;

			isTwoHanded = Util.isTwoHanded(weapon);
			isVersatile = Util.isVersatile(weapon);
		} else {
			isTwoHanded = false;
			isVersatile = false;
		}
		
		// A two-handed item shows its warning at once. For a versatile item only the text is set
		// here, and the checkbox listener shows or hides it as two-handed use is toggled.
		if (isTwoHanded) {
			warning.setVisibility(View.VISIBLE);
			warning.setText("This item requires two hands. Equipping this item will unequip the items in both hands.");
		} else if (isVersatile) {
			warning.setText("Equipping this item using two hands will unequip the items in both hands.");
		}

        numShieldsEquipped = playerCharacter.getEquippedShields().size();

		useTwoHands.setVisibility(isVersatile ? View.VISIBLE : View.GONE);

		useTwoHands.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The preview is rebuilt because setCurrentlyEquipped reads the checkbox state
				// when deciding the move-to section and the partner preview.
				equipmentSlot = slotsSource.get(slots.getSelectedItemPosition());
				setCurrentlyEquipped(equipmentSlot);

				warning.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		playingActivityContext.getDs();
		slotsSource = EquipSlotsTable.getAvailableSlotsByType(DS.getDB(), equipmentObject.getEquipmentSlotType().getId());
		
		final EquipmentSlotAdapter adapter = new EquipmentSlotAdapter(playingActivityContext,
				android.R.layout.simple_spinner_item, slotsSource);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      
        slots.setAdapter(adapter);
               
        slots.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
            	equipmentSlot = slotsSource.get(pos);
            	setCurrentlyEquipped(equipmentSlot);

				// Runs after setCurrentlyEquipped because it compares against the newly assigned
				// currentlyEquipped.
				updateShieldMessage();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            	// Do nothing.
            }
        });                       
        
        DialogInterface.OnClickListener equipListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				playingActivityContext.getDs();
				SQLiteDatabase db = DS.getDB();

                int containerIdToMoveTo = 0;

                // Displaced items go to container 0 unless the move-to section is visible. In that
                // case the container picked in MoveInfo is used.
                if (moveToLayout.getVisibility() == View.VISIBLE) {
                    containerIdToMoveTo = moveInfo.getSelectedContainerId();
                }

				// Unequip the item(s) and equip the new item.
				currentlyEquipped.unequip(containerIdToMoveTo, playerCharacter, db);
				
				// The partner slot's item is also removed when the new item takes both hands, or
				// when the partner item is itself two-handed.
				if ((isVersatile && useTwoHands.isChecked()) || isTwoHanded) {
					otherHandEquipped.unequip(containerIdToMoveTo, playerCharacter, db);
				} else if (Util.isTwoHanded(otherHandEquipped)) {
					otherHandEquipped.unequip(containerIdToMoveTo, playerCharacter, db);
				}
				
				equipmentObject.equip(equipmentSlot,playerCharacter, db);
				PlayingActivity.getContext().updateEquipment();
				equipmentPopup.dismiss();
			}
		};

        String dialogAction = from == EquipmentFrom.MOUNT
                || from == EquipmentFrom.MOUNT_STABLED ? "Mount" : "Equip";

		AlertDialog dialog = new AlertDialog.Builder(
				PlayingActivity.getContext(), R.style.ddnext_dialog)
			.setTitle(dialogAction + " " + equipmentObject.getName()).setView(view)
			.setNegativeButton(dialogAction, equipListener)
			.create();
		
		dialog.show();
        Util.setPopupFullScreen(dialog);
	}

    /**
     * The label starts hidden (flag true). It becomes visible only when a shield is already
     * equipped, the new item is a shield, and either the selected slot does not hold a shield or
     * more than one shield is equipped. Example: with one shield worn, choosing a second shield
     * for an empty slot shows the label, while swapping that single shield for another keeps it
     * hidden.
     */
    private void updateShieldMessage() {
        boolean showWarning = true;

        if (numShieldsEquipped > 0) {
            if (isShield(itemToBeEquipped)) {
                if (!isShield(currentlyEquipped) || numShieldsEquipped > 1) {
                    showWarning = false;
                }
            }
        }

        shieldWarning.setVisibility(showWarning ? View.GONE : View.VISIBLE);
    }

    /**
     * Only BASIC_ARMOR and ARMOR objects are cast to ArmorObject and asked. Every other type,
     * including an empty slot, counts as not a shield.
     */
    private boolean isShield(EquipmentObject currentlyEquipped) {
        EquipmentType type = currentlyEquipped.getEquipmentType();

        if (type != EquipmentType.BASIC_ARMOR && type != EquipmentType.ARMOR) {
            return false;
        }

        ArmorObject armor = (ArmorObject) currentlyEquipped;

        return armor.isShield();
    }

    private void setCurrentlyEquipped(EquipmentSlot equipmentSlot) {
		currentlyEquipped = playerCharacter.getEquippedItem(equipmentSlot);
		otherHandEquipped = null;
        otherEquipmentSlot = null;
		boolean isSecondHand = false;
		
		PlayingActivity.getContext().getDs();
		SQLiteDatabase db = DS.getDB();
		
		// Slots 2 and 3 are treated as a pair: choosing either one looks up the partner slot
		// record and the item in it. Any other slot leaves both partner fields null.
		if (equipmentSlot.getId() == 2) {
			otherEquipmentSlot = EquipSlotsTable.getEquipmentSlot(3, db);
			otherHandEquipped = playerCharacter.getEquippedItem(otherEquipmentSlot);
		} else if (equipmentSlot.getId() == 3) {
			otherEquipmentSlot = EquipSlotsTable.getEquipmentSlot(2, db);
			otherHandEquipped = playerCharacter.getEquippedItem(otherEquipmentSlot);
		}

		boolean otherHandEquippedEmptySlot = otherHandEquipped == null
				|| otherHandEquipped.getEquipmentType() == EquipmentType.EMPTY;

		boolean showMoveTo = false;

		// The move-to section stays hidden only when the selected slot is empty and the new item
		// will not clear an occupied partner slot, either by being two-handed or by having
		// two-handed use checked. Example: a two-handed item chosen for an empty slot whose
		// partner holds something shows the section.
		if (currentlyEquipped.getEquipmentType() == EquipmentType.EMPTY
				&& !(isTwoHanded & !otherHandEquippedEmptySlot)
				&& !(useTwoHands.isChecked() & !otherHandEquippedEmptySlot)) {
			showMoveTo = false;
		} else {
			showMoveTo = true;
		}

		// When an item already in the pair needs both hands but the new one will use only one, the
		// warning text is replaced. The move-to section is also forced on if the partner slot
		// holds something.
		if ((Util.isTwoHanded(currentlyEquipped) || Util.isTwoHanded(otherHandEquipped)) &&
				!isTwoHanded && !useTwoHands.isChecked()) {
			warning.setVisibility(View.VISIBLE);
			warning.setText("The currently equipped item requires two hands. " +
					"Equipping this item will unequip the currently equipped item.");

			if (!otherHandEquippedEmptySlot) {
				showMoveTo = true;
			}
		}

		moveToLayout.setVisibility(showMoveTo ? View.VISIBLE : View.GONE);

		currentlyEquippedLayout.removeAllViews();

		// When the partner item is two-handed, the selected slot's item is previewed wrapped in an
		// InUseItem with the selected slot. isSecondHand records this so that the partner is
		// previewed below as well.
		if (otherHandEquipped != null && Util.isTwoHanded(otherHandEquipped)) {
			View highlight = ItemHighlight.getHighlight(
					new InUseItem(equipmentSlot, currentlyEquipped), inflater, playerCharacter, false);

			currentlyEquippedLayout.addView(highlight);

			isSecondHand = true;
		} else {
			View highlight = ItemHighlight.getHighlight(currentlyEquipped, inflater, playerCharacter, false);

			currentlyEquippedLayout.addView(highlight);

			isSecondHand = false;
		}
		
		// The second preview shows the partner in any of these cases: the current item is
		// two-handed (the partner is then wrapped with its own slot), the new item is two-handed,
		// two-handed use is checked for a versatile item while a partner item is present, or the
		// first preview came from a two-handed partner.
		if (Util.isTwoHanded(currentlyEquipped)) {
			View highlight = ItemHighlight.getHighlight(
					new InUseItem(otherEquipmentSlot, otherHandEquipped), inflater, playerCharacter, false);

			currentlyEquippedLayout.addView(highlight);
		} else {
			if ((otherHandEquipped != null && (isVersatile && useTwoHands.isChecked()) || isTwoHanded)) {
				View highlight = ItemHighlight.getHighlight(otherHandEquipped, inflater, playerCharacter, false);

				currentlyEquippedLayout.addView(highlight);
			} else {
				if (isSecondHand) {
					View highlight = ItemHighlight.getHighlight(otherHandEquipped, inflater, playerCharacter, false);

					currentlyEquippedLayout.addView(highlight);
				}
			}
		}
	}
}
