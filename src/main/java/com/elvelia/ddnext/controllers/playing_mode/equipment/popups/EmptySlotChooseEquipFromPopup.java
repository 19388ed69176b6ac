/*
 * When several items could fill an empty slot, this lets the user choose which one to equip. Each
 * candidate item is shown as a synthetic container entry in a MoveInfo picker. The constructor
 * must assign items and playerCharacter before getContainersSource runs, because it reads both.
 * Each entry's id carries its item's characterItemId, and getSelectedItem uses that to turn the
 * picked entry back into an item. The equip button passes that item to
 * EmptySlotPopup.continueEquip and then closes the dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.MoveInfo;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.Container;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class EmptySlotChooseEquipFromPopup {

    private AlertDialog dialog;
    private PlayerCharacter playerCharacter;
    private List<EquipmentObject> items;
    private LinearLayout moveInfoLayout;
    private MoveInfo moveInfo;
    private Button equip;
    /**
     * One synthetic entry per candidate item, not the character's real container list.
     */
    private List<ContainerObject> containersSource;

    public EmptySlotChooseEquipFromPopup(LinearLayout layoutToFill, LayoutInflater inflater, PlayerCharacter playerCharacter, List<EquipmentObject> items, EmptySlotPopup emptySlotPopup) {
        View view = inflater.inflate(R.layout.empty_slot_choose_equip_from_popup, layoutToFill, false);
        this.items = items;
        this.playerCharacter = playerCharacter;
        // This must come after the two assignments above, since building the list iterates items
        // and queries playerCharacter.
        this.containersSource = getContainersSource();

        moveInfoLayout = view.findViewById(R.id.llMoveInfo);
        // The synthetic entries are handed to MoveInfo as its container choices, so picking a
        // "container" there really picks an item.
        moveInfo = new MoveInfo(moveInfoLayout, inflater, playerCharacter, false, null, false, false, false , containersSource);
        moveInfoLayout.addView(moveInfo.getView());

        equip = (Button) view.findViewById(R.id.btnEquip);
        equip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItem can yield null when no item's characterItemId matches the
                // selected entry's id, and that null is passed on as-is.
                emptySlotPopup.continueEquip(getSelectedItem());
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Equip From")
                .setView(view)
                .create();
        dialog.show();

        // This is called only after show().
        Util.setPopupFullScreen(dialog);
    }

    private List<ContainerObject> getContainersSource() {
        List<ContainerObject> newContainersSource = new ArrayList<>();
        List<ContainerObject> containers = playerCharacter.getContainers();

        // There is one entry per item, so two items in the same backpack give two entries with the
        // same name that differ only in their ids.
        for (int i = 0; i < items.size(); i++) {
            EquipmentObject eo = items.get(i);
            ContainerObject container = getContainer(eo.getContainerId(), containers);
            // An item whose container is not found gets a placeholder entry named "None".
            if (container == null) {
                container = new Container();
                ((Container) container).getCategory().setName("None");
            }
            newContainersSource.add(getContainerForSource(container, eo.isDropped(playerCharacter, 0), eo.getCharacterItemId()));
        }
        // Sorting reorders the entries away from the item order, which is why selection is
        // resolved by id rather than by index.
        Util.sortContainersList(newContainersSource);

        return newContainersSource;
    }

    // The source entry's id holds the item's characterItemId so the selection can be mapped back to the item
    private ContainerObject getContainerForSource(ContainerObject container, boolean isDropped, int characterItemId) {
        Container con = new Container();
        String name = container.getName();

        // For example, a dropped item in a container named "Backpack" is listed as "Backpack
        // (Dropped)".
        if (isDropped) {
            name = name + " (Dropped)";
        }
        con.getCategory().setName(name);
        con.setId(characterItemId);
        // The real container's characterItemId is kept on the entry, alongside the item id stored
        // in its id.
        con.setCharacterItemId(container.getCharacterItemId());

        return con;
    }

    private ContainerObject getContainer(int containerId, List<ContainerObject> containers) {
        // Util.isInContainer decides whether a search is done at all. If it is false, or no
        // container has a matching characterItemId, the result is null.
        if (Util.isInContainer(containerId)) {
            for (int i = 0; i < containers.size(); i++) {
                if (containers.get(i).getCharacterItemId() == containerId) {
                    return containers.get(i);
                }
            }
        }

        return null;
    }

    private EquipmentObject getSelectedItem() {
        // This depends on MoveInfo having a selected container. The id read here is an item's
        // characterItemId, not a container's.
        int selectedContainerCharacterItemId = moveInfo.getSelectedContainer().getId();

        // The first match wins, so items sharing a characterItemId would resolve to the earlier
        // one in the list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCharacterItemId() == selectedContainerCharacterItemId) {
                return items.get(i);
            }
        }

        return null;
    }

}
