/*
 * Shows a full-screen confirmation dialog with a title, an optional bulleted list of items and an
 * optional trailing message, and runs the caller's listener only when the user presses "Yes". Rows
 * are added through addRow, which relies on the inflater and list container stored in fields
 * during construction.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

import java.util.List;

public class WarningMessagePopup {

    private LayoutInflater inflater;
    private LinearLayout warningItemsLayout;

    public WarningMessagePopup(LinearLayout layout, LayoutInflater inflater, String warningTitle, List<String> warningObjects, String warningMessage, Context context, DialogInterface.OnClickListener actionClick){
        this.inflater = inflater;
        View parentView = inflater.inflate(R.layout.error_message, layout, false);

        TextView tvWarningTitle = (TextView) parentView.findViewById(R.id.tvErrorTitle);
        tvWarningTitle.setText(warningTitle);

        warningItemsLayout = (LinearLayout) parentView.findViewById(R.id.llErrorItems);
        // A null list just shows no rows.
        if(warningObjects != null)
            for(int i=0; i < warningObjects.size(); i++)
                addRow(warningObjects.get(i));

        TextView tvPostListMessage = (TextView) parentView.findViewById(R.id.tvPostListMessage);
        // warningMessage must not be null; an empty string hides the trailing text view.
        tvPostListMessage.setVisibility(warningMessage.equals("") ? LinearLayout.GONE : LinearLayout.VISIBLE);
        tvPostListMessage.setText(warningMessage);

        // "Yes" sits on the negative button and carries the action, while "No" on the positive
        // button has no listener, so it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.ddnext_dialog)
                        .setTitle("Warning")
                        .setNegativeButton("Yes", actionClick)
                        .setPositiveButton("No", null)
                        .setView(parentView)
                        .create();
        dialog.show();

        Util.setPopupFullScreen(dialog);
    }

    private void addRow(String warningObject){
        // Each row is inflated without a parent, prefixed with a bullet character and appended to
        // the list container in the order given.
        View itemRowView = inflater.inflate(R.layout.error_item, null);
        TextView tvErrorItem = (TextView)itemRowView.findViewById(R.id.tvErrorItem);
        tvErrorItem.setText("\u2022 " + warningObject);
        warningItemsLayout.addView(itemRowView);
    }
}
