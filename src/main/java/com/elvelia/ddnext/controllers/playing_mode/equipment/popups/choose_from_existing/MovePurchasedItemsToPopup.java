/*
 * Shows a full-screen dialog in which the user picks a container for items just bought. The
 * constructor inflates the layout, embeds a MoveInfo picker, wires the Move button and shows the
 * dialog at once. A click reads the picked container id from MoveInfo, hands it with the price and
 * item list to ChooseFromExistingItemsPopup.moveItems, and dismisses the dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.actions.MoveInfo;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

import java.util.List;

public class MovePurchasedItemsToPopup {
    private AlertDialog dialog;
    private LinearLayout layout;
    private LayoutInflater inflater;

    // layout
    private LinearLayout moveInfoLayout;

    // dialog functions
    private Button move;

    // internal data
    private MoveInfo moveInfo;

    public MovePurchasedItemsToPopup(LinearLayout layout, LayoutInflater inflater, final ChooseFromExistingItemsPopup popup, final PlayerCharacter playerCharacter, final Wealth purchasePrice, final List<EquipmentObject> selectedItems, boolean showMoveItemsTab, boolean isShop, boolean itemDescriptions) {
        this.layout = layout;
        this.inflater = inflater;
        // Inflated against layout for its layout params but not attached to it, since the dialog
        // takes this view as its content.
        View moveLayout = inflater.inflate(R.layout.move_purchased_items_to_popup, this.layout, false);

        this.moveInfoLayout = (LinearLayout) moveLayout.findViewById(R.id.llMoveInfo);
        // The three boolean arguments are passed to MoveInfo unchanged; this class reads only
        // getSelectedContainerId back from it.
        moveInfo = new MoveInfo(moveInfoLayout, this.inflater, playerCharacter, false, null, showMoveItemsTab, isShop, itemDescriptions, null);
        moveInfoLayout.addView(moveInfo.getView());


        move = (Button) moveLayout.findViewById(R.id.btnMove);
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog field is assigned below, before show, so it is set by the time any
                // click can reach this listener.
                int selectedContainerId = moveInfo.getSelectedContainerId();
                popup.moveItems(playerCharacter, purchasePrice, selectedItems, selectedContainerId);
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog).setTitle("Move Purchased Items To...").setView(moveLayout).create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
