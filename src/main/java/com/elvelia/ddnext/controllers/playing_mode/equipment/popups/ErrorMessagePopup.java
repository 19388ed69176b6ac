/*
 * Shows a full-screen dialog titled "Error" with a heading and one bulleted row per message. The
 * OK button has a null listener, so it just closes the dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

import java.util.List;

public class ErrorMessagePopup {
  private LayoutInflater inflater;

  private LinearLayout errorItemsLayout;

  public ErrorMessagePopup(LinearLayout layout, LayoutInflater inflater, String errorTitle,
      List<String> errorItems, Context context) {
    this.inflater = inflater;

    final View view = inflater.inflate(R.layout.error_message, layout, false);

    TextView errorTitleTV = (TextView) view.findViewById(R.id.tvErrorTitle);
    errorTitleTV.setText(errorTitle);

    errorItemsLayout = (LinearLayout) view.findViewById(R.id.llErrorItems);

    // Rows keep the list's order; an empty list shows only the heading.
    for (int i = 0; i < errorItems.size(); i++) {
      addRow(errorItems.get(i));
    }

    AlertDialog dialog =
        new AlertDialog.Builder(context, R.style.ddnext_dialog).setTitle("Error")
            .setNegativeButton("OK", null)
            .setView(view).create();
    dialog.show();
    Util.setPopupFullScreen(dialog);
  }

  private void addRow(String errorItem) {
    // Each row is inflated without a parent and then added to the items layout.
    final View rowView = inflater.inflate(R.layout.error_item, null);

    TextView errorItemTV = (TextView) rowView.findViewById(R.id.tvErrorItem);
    errorItemTV.setText("\u2022 " + errorItem);

    errorItemsLayout.addView(rowView);
  }
}
