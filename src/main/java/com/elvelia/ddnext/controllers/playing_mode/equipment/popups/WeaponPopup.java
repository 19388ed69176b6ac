/*
 * Builds the action popup for a weapon on top of EquipmentPopup with a WeaponInfo view, hides
 * buttons according to where the weapon is held, and wires the edit button to open EditItemPopup.
 * Unlike tools, weapons never offer gain or use.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.WeaponInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;

public class WeaponPopup extends EquipmentPopup {

    public WeaponPopup(final LinearLayout layout, final LayoutInflater inflater, final Weapon weapon, final EquipmentFrom equipmentFrom, final EquipmentSlot equipmentSlot){
        super(layout, inflater, weapon, equipmentFrom, equipmentSlot,
                new WeaponInfo(layout, inflater, weapon, equipmentFrom));

        // Only the equipped, carried and dropped sources change buttons; any other source,
        // vehicles included, keeps the base set apart from gain and use.
        switch (equipmentFrom) {
            case EQUIPPED:
                move.setText("Unequip");
                equip.setVisibility(LinearLayout.GONE);
                pickup.setVisibility(LinearLayout.GONE);
                discard.setVisibility(LinearLayout.GONE);
                break;
            case CARRIED:
                pickup.setVisibility(LinearLayout.GONE);
                discard.setVisibility(LinearLayout.GONE);
                break;
            case DROPPED:
                drop.setVisibility(LinearLayout.GONE);
                sell.setVisibility(LinearLayout.GONE);
                break;
        }

        // These run after the switch, so gain and use are hidden for every source.
        gain.setVisibility(LinearLayout.GONE);
        use.setVisibility(LinearLayout.GONE);

        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit popup is created before this one is dismissed.
                new EditItemPopup(layout, inflater, weapon, equipmentFrom);
                WeaponPopup.this.dismiss();
            }
        });
    }

}
