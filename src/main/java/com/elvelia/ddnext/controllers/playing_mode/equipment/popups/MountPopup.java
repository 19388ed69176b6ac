/*
 * Detail popup for a mount. It reuses the shared item buttons with mount wording: equip becomes
 * Mount, drop becomes Stable and pickup becomes Unstable. Buttons are then hidden according to
 * where the mount comes from.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.MountInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Mount.Mount;

public class MountPopup extends EquipmentPopup {
  public MountPopup(final LinearLayout layout, final LayoutInflater inflater,
      final Mount mount, final EquipmentFrom equipmentFrom, final EquipmentSlot slot) {
    super(
        layout,
        inflater,
        mount,
        equipmentFrom,
        slot,
        new MountInfo(
            layout,
            inflater,
            mount,
            equipmentFrom,
            PlayingActivity.getContext().getPlayerCharacter()));

    equip.setText("Mount");
    drop.setText("Stable");
    pickup.setText("Unstable");

    switch (equipmentFrom) {
      case EQUIPPED:
        move.setText("Unmount");
        equip.setVisibility(View.GONE);
        pickup.setVisibility(View.GONE);
        discard.setVisibility(View.GONE);
        break;
      // An active mount can't be unstabled, a stabled mount can't be stabled again, and a dropped
      // mount can't be stabled or sold.
      case MOUNT:
        pickup.setVisibility(View.GONE);
        break;
      case MOUNT_STABLED:
        drop.setVisibility(View.GONE);
        break;
      case DROPPED:
        drop.setVisibility(View.GONE);
        sell.setVisibility(View.GONE);
        break;
    }

    // Mounts never offer gain or use, whatever their source.
    gain.setVisibility(View.GONE);
    use.setVisibility(View.GONE);

    // Opens the edit popup for this mount and closes the detail dialog.
    editItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new EditItemPopup(layout, inflater, mount, equipmentFrom);
        dismiss();
      }
    });
  }
}
