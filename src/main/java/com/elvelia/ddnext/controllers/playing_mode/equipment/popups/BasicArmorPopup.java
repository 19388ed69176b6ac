/*
 * Configures the shared EquipmentPopup for basic armor. Details come from a BasicArmorInfo built
 * with the player character from PlayingActivity, so the activity must hold a character when this
 * popup is created. The origin switch hides or relabels actions. Gain and use are hidden for every
 * origin. Edit forwards the armor and origin to EditItemPopup and then dismisses.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicArmorInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;

public class BasicArmorPopup extends EquipmentPopup {

    public BasicArmorPopup(LinearLayout layoutToFill, LayoutInflater inflater, final BasicArmor basicArmor, final EquipmentFrom equipmentFrom,
                           EquipmentSlot equipmentSlot) {
        super(layoutToFill, inflater, basicArmor, equipmentFrom, equipmentSlot, new BasicArmorInfo(layoutToFill, inflater, basicArmor, equipmentFrom, PlayingActivity.getContext().getPlayerCharacter()));
        switch (equipmentFrom) {
            // For equipped armor the move button reads "Unequip", because moving it means taking
            // it off. Equip, pickup and discard are hidden here.
            case EQUIPPED:
                move.setText("Unequip");
                equip.setVisibility(View.GONE);
                pickup.setVisibility(View.GONE);
                discard.setVisibility(View.GONE);
                break;
            case CARRIED:
                pickup.setVisibility(View.GONE);
                discard.setVisibility(View.GONE);
                break;
            // Dropped armor cannot be dropped again or sold, but it can still be picked up.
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
                new EditItemPopup(layoutToFill, inflater, basicArmor, equipmentFrom);
                dismiss();
            }
        });
    }

}
