/*
 * Shown after a new item has been added to a purchase list, and offers three paths: create another
 * item, buy everything collected so far, or stop. The same list object is passed to whichever path
 * is chosen, so items gathered over several rounds stay together.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ChooseFromExistingItemsPopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;

import java.util.List;

public class AddPurchaseDonePopup {

    /**
     * Assigned at the end of the constructor. The click listeners read it, which works because no
     * click can arrive before the dialog is shown.
     */
    private AlertDialog dialog;

    public AddPurchaseDonePopup(final LinearLayout layout, final LayoutInflater inflater, final List<EquipmentObject> newItems){
        View parentView = inflater.inflate(R.layout.add_purchase_done_popup, layout, false);

        Button btnAddAnotherItem = (Button) parentView.findViewById(R.id.btnAddAnotherItem);
        Button btnPurchaseNewItems = (Button) parentView.findViewById(R.id.btnPurchaseNewItems);
        Button btnDone = (Button) parentView.findViewById(R.id.btnDone);

        btnAddAnotherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null source makes AddNewItemPopup use PlayingActivity, and on save it appends
                // to this same list and opens a new AddPurchaseDonePopup.
                new AddNewItemPopup(layout, inflater, newItems, null);
                dialog.dismiss();
            }
        });

        btnPurchaseNewItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase step is a fragment that receives the collected items and is then
                // shown through PlayingActivity's support fragment manager with an empty tag.
                ChooseFromExistingItemsPopup chooseFromExistingItemsPopup = new ChooseFromExistingItemsPopup();
                chooseFromExistingItemsPopup.purchaseNewItems(newItems);
                chooseFromExistingItemsPopup.show(PlayingActivity.getContext().getSupportFragmentManager(), "");
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Item Saved Successfully").setView(parentView).create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
