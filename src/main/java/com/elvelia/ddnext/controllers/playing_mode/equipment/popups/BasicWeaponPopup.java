/*
 * Tailors the shared EquipmentPopup to a basic weapon, showing its details through a
 * BasicWeaponInfo panel that, unlike the armor panels, is not given the player character. The
 * origin switch relabels move to "Unequip" for equipped weapons and hides actions that do not
 * apply. Gain and use are removed for all origins. Edit forwards the weapon and its origin to
 * EditItemPopup and then dismisses.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicWeaponInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;

public class BasicWeaponPopup extends EquipmentPopup {

    public BasicWeaponPopup(LinearLayout layoutToFill, LayoutInflater inflater, final BasicWeapon basicWeapon, final EquipmentFrom equipmentFrom,
                            EquipmentSlot equipmentSlot) {
        super(layoutToFill, inflater, basicWeapon, equipmentFrom, equipmentSlot, new BasicWeaponInfo(layoutToFill, inflater, basicWeapon, equipmentFrom));
        switch (equipmentFrom) {
            case EQUIPPED:
                move.setText("Unequip");
                equip.setVisibility(View.GONE);
                pickup.setVisibility(View.GONE);
                discard.setVisibility(View.GONE);
                break;
            // A carried weapon keeps equip, drop and sell but cannot be picked up or discarded.
            case CARRIED:
                pickup.setVisibility(View.GONE);
                discard.setVisibility(View.GONE);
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
                new EditItemPopup(layoutToFill, inflater, basicWeapon, equipmentFrom);
                dismiss();
            }
        });
    }

}
