/*
 * Builds the action popup for a tool. The EquipmentPopup base receives a ToolInfo view and
 * supplies the buttons; the constructor then hides or relabels those buttons according to where
 * the tool is held and whether it can be used or equipped, and wires the edit button. ToolInfo
 * reads the player character from PlayingActivity's context, so this popup needs that activity to
 * be running.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.ToolInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Tool.Tool;

public class ToolPopup extends EquipmentPopup {

    public ToolPopup(final LinearLayout layout, final LayoutInflater inflater, final Tool tool, final EquipmentFrom equipmentFrom, final EquipmentSlot equipmentSlot){
        super(layout, inflater, tool, equipmentFrom, equipmentSlot,
                new ToolInfo(layout, inflater, tool, equipmentFrom, PlayingActivity.getContext().getPlayerCharacter()));

        // Each source hides a different set of buttons, and any source without a case here keeps
        // every button the base popup shows. Example: a carried tool that is equippable but not
        // useable shows equip and hides pickup, discard, gain and use.
        switch (equipmentFrom) {
            case EQUIPPED:
                move.setText("Unequip");
                equip.setVisibility(LinearLayout.GONE);
                pickup.setVisibility(LinearLayout.GONE);
                discard.setVisibility(LinearLayout.GONE);
                // Gain and use are offered only for tools that report themselves useable.
                if (!tool.isUseable()) {
                    gain.setVisibility(LinearLayout.GONE);
                    use.setVisibility(LinearLayout.GONE);
                }
                break;
            case CARRIED:
                pickup.setVisibility(LinearLayout.GONE);
                discard.setVisibility(LinearLayout.GONE);
                if (!tool.isUseable()) {
                    gain.setVisibility(LinearLayout.GONE);
                    use.setVisibility(LinearLayout.GONE);
                }
                if (!tool.isEquippable()) {
                    equip.setVisibility(LinearLayout.GONE);
                }
                break;
            case DROPPED:
                drop.setVisibility(LinearLayout.GONE);
                sell.setVisibility(LinearLayout.GONE);
                gain.setVisibility(LinearLayout.GONE);
                use.setVisibility(LinearLayout.GONE);
                if (!tool.isEquippable()) {
                    equip.setVisibility(LinearLayout.GONE);
                }
                break;
            // For vehicles, gain and use are hidden whatever the tool's flags say, while move,
            // sell and discard stay visible.
            case VEHICLES:
                equip.setVisibility(LinearLayout.GONE);
                drop.setVisibility(LinearLayout.GONE);
                pickup.setVisibility(LinearLayout.GONE);
                gain.setVisibility(LinearLayout.GONE);
                use.setVisibility(LinearLayout.GONE);
                break;
        }

        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit popup is opened before this one is dismissed, using the same layout and
                // source so it can build its own view.
                new EditItemPopup(layout, inflater, tool, equipmentFrom);
                ToolPopup.this.dismiss();
            }
        });
    }

}
