/*
 * Shared base for the item-moving dialogs. The constructor inflates a common layout, embeds a
 * MoveInfo container picker, looks up the quantity widgets, and wires an All button and a quantity
 * watcher. Subclasses then set the labels and quantityAvailableToMove, attach amountToMoveListener
 * to the text field, and give the move button its handler, which reads the chosen container
 * through getContainerId. The player character comes from the running PlayingActivity, not from a
 * parameter.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;

public abstract class MoveItem {
    /**
     * Fields are protected so that subclasses can relabel, hide and read the widgets after super()
     * returns.
     */
    protected PlayingActivity playingActivityContext;
    protected PlayerCharacter playerCharacter;
    protected View view;
    protected MoveInfo moveInfo;
    protected LinearLayout moveInfoLayout;
    protected LinearLayout quantityLayout;
    protected LinearLayout amountToMoveLayout;
    protected TextView quantityLabel;
    protected TextView quantityView;
    /**
     * Starts at 1 and is reset by subclasses once they know the item's quantity. Both the watcher
     * and the All button cap to it.
     */
    protected int quantityAvailableToMove;
    protected TextView amountToMoveLabel;
    protected EditText amountToMove;
    protected TextView message;
    protected Button moveItem;
    protected Button moveAll;
    protected int quantityToMove;
    protected DelayedTextWatcher amountToMoveListener;

    public MoveItem (LinearLayout equipLayout, LayoutInflater layoutInfater, EquipmentObject object) {
        // Defaults to carried mode, with the container picker hidden.
        this(equipLayout, layoutInfater, object, false, false);
    }

    public MoveItem (LinearLayout equipLayout, LayoutInflater layoutInfater, EquipmentObject object,
                     boolean dropMode, boolean showMoveInfo) {
        this.view =  layoutInfater.inflate(R.layout.equipment_pickup_gain_use_drop_discard,
                equipLayout, false);
        playingActivityContext = PlayingActivity.getContext();
        playerCharacter = playingActivityContext.getPlayerCharacter();
        moveInfoLayout = (LinearLayout) view.findViewById(R.id.llMoveInfo);
        // The three false flags and the null list make MoveInfo ask the character for its
        // container list.
        moveInfo = new MoveInfo(moveInfoLayout, layoutInfater, playerCharacter, dropMode, object,
                false, false, false, null);
        moveInfoLayout.addView(moveInfo.getView());
        moveInfoLayout.setVisibility(showMoveInfo ? View.VISIBLE : View.GONE);
        quantityLayout = (LinearLayout) view.findViewById(R.id.llQuantity);
        amountToMoveLayout = (LinearLayout) view.findViewById(R.id.llQuantityToMove);
        quantityLabel = (TextView) view.findViewById(R.id.tvQuantityLabel);
        quantityView = (TextView) view.findViewById(R.id.tvQuantity);
        amountToMoveLabel = (TextView) view.findViewById(R.id.tvQuantityToMoveLabel);
        amountToMove = (EditText) view.findViewById(R.id.etQuantityToMove);
        message = (TextView) view.findViewById(R.id.tvMessage);
        moveItem = (Button) view.findViewById(R.id.btnMove);
        quantityAvailableToMove = 1;
        quantityToMove = 0;
        // The watcher is only built here and has no effect until a subclass adds it to
        // amountToMove. Its Runnable parses the field and caps the result: with 4 available,
        // typing 9 leaves quantityToMove at 4.
        amountToMoveListener = new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                quantityToMove = Util.getValue(amountToMove);
                if(quantityToMove > quantityAvailableToMove) // not allowed
                    quantityToMove = quantityAvailableToMove;
            }
        }, (Activity) amountToMove.getContext());
        moveAll = (Button) view.findViewById(R.id.btnAll);
        moveAll.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Also writes the full amount into the field, so the move handlers, which read the
                // text, see it as well.
                amountToMove.setText("" + quantityAvailableToMove);
                quantityToMove = quantityAvailableToMove;
            }
        }));
    }

    /**
     * Shows a short toast centred on screen, using the activity context rather than this view's
     * context.
     */
    protected void showErrorMessage(String m) {
        Context context = PlayingActivity.getContext();
        Toast toast = Toast.makeText(context, m, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected int getContainerId() {
        return moveInfo.getSelectedContainerId();
    }
}
