/*
 * Adapts the shared EquipmentPopup for armor. Its ArmorInfo detail panel is built with the current
 * player character, taken from PlayingActivity. The constructor hides or relabels action buttons
 * according to the armor's origin. Gain and use never apply to armor, and Edit hands the armor and
 * its origin to EditItemPopup before dismissing.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.ArmorInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;

public class ArmorPopup extends EquipmentPopup {

    public ArmorPopup(LinearLayout layoutToFill, LayoutInflater inflater, final Armor armor, final EquipmentFrom equipmentFrom,
                      EquipmentSlot equipmentSlot) {
        super(layoutToFill, inflater, armor, equipmentFrom, equipmentSlot, new ArmorInfo(layoutToFill, inflater, armor, equipmentFrom, PlayingActivity.getContext().getPlayerCharacter()));
        switch (equipmentFrom) {
            // Equipped armor turns the move button into "Unequip" and hides equip, pickup and
            // discard. Carried armor hides only pickup and discard, and dropped armor hides drop
            // and sell.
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
            case DROPPED:
                drop.setVisibility(View.GONE);
                sell.setVisibility(View.GONE);
                break;
        }
        // These two are hidden after the switch, so they stay hidden whichever origin applies.
        gain.setVisibility(View.GONE);
        use.setVisibility(View.GONE);
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditItemPopup(layoutToFill, inflater, armor, equipmentFrom);
                dismiss();
            }
        });
    }

}
