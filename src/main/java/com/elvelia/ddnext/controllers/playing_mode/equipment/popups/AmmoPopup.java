/*
 * Adapts the shared EquipmentPopup for an ammo item. The superclass gets an AmmoInfo panel for the
 * item's details and owns the action buttons. This subclass then hides the buttons that do not fit
 * where the ammo currently is, and it wires Edit to open EditItemPopup and close this popup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.AmmoInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;

public class AmmoPopup extends EquipmentPopup {

    public AmmoPopup(LinearLayout layoutToFill, LayoutInflater inflater, final Ammo ammo, final EquipmentFrom equipmentFrom,
                     EquipmentSlot equipmentSlot) {
        super(layoutToFill, inflater, ammo, equipmentFrom, equipmentSlot, new AmmoInfo(layoutToFill, inflater, ammo, equipmentFrom));
        // For example, ammo coming from DROPPED or EXPENDED_AMMO keeps pickup and discard but
        // loses gain, use, drop and sell. An origin not listed here keeps every button except
        // equip.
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
        // Equip is hidden for every origin, so ammo is never equipped from this popup.
        equip.setVisibility(View.GONE);
        // Editing passes on the same origin, so the edit popup knows where the ammo sits.
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditItemPopup(layoutToFill, inflater, ammo, equipmentFrom);
                dismiss();
            }
        });
    }

}
