/*
 * Shows a dialog offering two ways to add equipment: picking from items that already exist, or
 * creating a new item. The constructor inflates the two-button layout, then builds and shows the
 * dialog right away against the context from PlayingActivity.getContext(), so that context must be
 * available at construction time. Each button's handler opens the follow-up popup first and then
 * dismisses this dialog, so only one add-item step is on screen at a time.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item.AddNewItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ChooseFromExistingItemsPopup;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;

public class AddItemPopup {

    private AlertDialog dialog;

    public AddItemPopup(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        View addItemButtonsView = inflater.inflate(R.layout.equipment_add_item, layout, false);
        Button btnCreateNewItem = addItemButtonsView.findViewById(R.id.btnCreateNewItem);
        Button btnChooseFromExistingItems = addItemButtonsView.findViewById(R.id.btnChooseFromExistingItems);

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Add Item")
                .setView(addItemButtonsView)
                .create();
        dialog.show();

        btnChooseFromExistingItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The existing-items chooser is a fragment shown through the activity's support
                // fragment manager with an empty tag.
                new ChooseFromExistingItemsPopup().show(PlayingActivity.getContext().getSupportFragmentManager(), "");
                dialog.dismiss();
            }
        });

        btnCreateNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh empty list goes to AddNewItemPopup together with null, and it reuses the
                // layout and inflater this popup received.
                ArrayList<EquipmentObject> items = new ArrayList<>();

                new AddNewItemPopup(layout, inflater, items, null);
                dialog.dismiss();
            }
        });
    }

}
