/*
 * Reuses the equipment popup's buttons for a basic mount by renaming them in mount terms: equip
 * becomes "Mount", drop becomes "Stable" and pickup becomes "Unstable". The detail panel is a
 * BasicMountInfo built with the current player character. After the renaming, the origin decides
 * which buttons remain, with MOUNT and MOUNT_STABLED being mount-specific origins. Gain and use
 * are always hidden, and Edit opens EditItemPopup and closes this popup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicMountInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;

public class BasicMountPopup extends EquipmentPopup {

    public BasicMountPopup(LinearLayout layoutToFill, LayoutInflater inflater, final BasicMount basicMount, final EquipmentFrom equipmentFrom,
                           EquipmentSlot equipmentSlot) {
        super(layoutToFill, inflater, basicMount, equipmentFrom, equipmentSlot, new BasicMountInfo(layoutToFill, inflater, basicMount, equipmentFrom, PlayingActivity.getContext().getPlayerCharacter()));
        // The renaming happens before the switch, so every case below hides buttons by their
        // original field names even though they now show mount labels.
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
            // An active mount hides "Unstable" but keeps discard visible, unlike the EQUIPPED
            // case.
            case MOUNT:
                pickup.setVisibility(View.GONE);
                break;
            // A stabled mount hides "Stable", since it is already stabled, and keeps "Unstable" so
            // it can be taken back.
            case MOUNT_STABLED:
                drop.setVisibility(View.GONE);
                break;
            case DROPPED:
                drop.setVisibility(View.GONE);
                sell.setVisibility(View.GONE);
                break;
        }
        gain.setVisibility(View.GONE);
        use.setVisibility(View.GONE);
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditItemPopup(layoutToFill, inflater, basicMount, equipmentFrom);
                dismiss();
            }
        });
    }

}
