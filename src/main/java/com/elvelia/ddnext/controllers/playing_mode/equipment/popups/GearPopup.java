/*
 * Detail popup for a gear item: it supplies a GearInfo view to the shared base, then hides buttons
 * according to where the item comes from. Any other EquipmentFrom value keeps the base's
 * visibility choices.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.GearInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Gear.Gear;

public class GearPopup extends EquipmentPopup {
  public GearPopup(final LinearLayout layout, final LayoutInflater inflater,
      final Gear gear, final EquipmentFrom equipmentFrom,
      final EquipmentSlot equipmentSlot) {
    super(
        layout,
        inflater,
        gear,
        equipmentFrom,
        equipmentSlot,
        new GearInfo(layout, inflater, gear, equipmentFrom, PlayingActivity.getContext()
            .getPlayerCharacter()));

    // Equipped gear relabels move as Unequip; carried gear can't be picked up or discarded;
    // dropped gear can't be dropped, sold, gained or used. In every case, gain and use stay only
    // for useable gear, and equip only for equippable gear.
    switch (equipmentFrom) {
      case EQUIPPED:
        move.setText("Unequip");
        equip.setVisibility(View.GONE);
        pickup.setVisibility(View.GONE);
        discard.setVisibility(View.GONE);
        if (!gear.isUseable()) {
          gain.setVisibility(View.GONE);
          use.setVisibility(View.GONE);
        }
        break;
      case CARRIED:
        pickup.setVisibility(View.GONE);
        discard.setVisibility(View.GONE);
        if (!gear.isUseable()) {
          gain.setVisibility(View.GONE);
          use.setVisibility(View.GONE);
        }
        if (!gear.isEquippable()) {
          equip.setVisibility(View.GONE);
        }
        break;
      case DROPPED:
        drop.setVisibility(View.GONE);
        sell.setVisibility(View.GONE);
        gain.setVisibility(View.GONE);
        use.setVisibility(View.GONE);
        if (!gear.isEquippable()) {
          equip.setVisibility(View.GONE);
        }
        break;
    }

    // Opens the edit popup for this gear and closes the detail dialog.
    editItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new EditItemPopup(layout, inflater, gear, equipmentFrom);
        dismiss();
      }
    });
  }
}
