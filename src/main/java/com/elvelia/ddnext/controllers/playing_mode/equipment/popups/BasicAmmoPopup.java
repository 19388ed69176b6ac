/*
 * Gives basic ammo the same popup behaviour as full ammo, showing its details through a
 * BasicAmmoInfo panel. Once the superclass has created the buttons, the origin decides which ones
 * stay: carried ammo loses pickup and discard, while dropped or expended ammo loses gain, use,
 * drop and sell. Equip is always hidden. Edit opens EditItemPopup and closes this one.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicAmmoInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;

public class BasicAmmoPopup extends EquipmentPopup {

    public BasicAmmoPopup(LinearLayout layoutToFill, LayoutInflater inflater, final BasicAmmo basicAmmo, final EquipmentFrom equipmentFrom,
                          EquipmentSlot equipmentSlot) {
        super(layoutToFill, inflater, basicAmmo, equipmentFrom, equipmentSlot, new BasicAmmoInfo(layoutToFill, inflater, basicAmmo, equipmentFrom));
        // Origins not listed, such as EQUIPPED, fall through with every button but equip left as
        // the superclass made them.
        switch (equipmentFrom) {
            case CARRIED:
                pickup.setVisibility(View.GONE);
                discard.setVisibility(View.GONE);
                break;
            case DROPPED:
                gain.setVisibility(View.GONE);
                use.setVisibility(View.GONE);
                drop.setVisibility(View.GONE);
                sell.setVisibility(View.GONE);
                break;
            case EXPENDED_AMMO:
                gain.setVisibility(View.GONE);
                use.setVisibility(View.GONE);
                drop.setVisibility(View.GONE);
                sell.setVisibility(View.GONE);
                break;
        }
        // This runs after the switch, so no origin can bring back the equip button.
        equip.setVisibility(View.GONE);
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditItemPopup(layoutToFill, inflater, basicAmmo, equipmentFrom);
                dismiss();
            }
        });
    }

}
