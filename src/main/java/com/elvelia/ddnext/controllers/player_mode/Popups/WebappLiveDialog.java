/*
 * Announces the web app once per install, in a dialog with a tappable link.
 * displayWebappLiveDialog checks a flag in user settings. If the flag is not set, it shows the
 * dialog, records the acknowledgement at once and returns whether it showed anything. Both
 * constructors build the same dialog. The one that takes a parent layout also calls
 * Util.displayNotifications when OK is pressed, while the inflater-only one just closes.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.UserSettingsTable;
import com.elvelia.ddnext.helpers.Util;

public class WebappLiveDialog {

    public WebappLiveDialog(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.webapp_live_dialog, null, false);

        TextView tvWebAppLink = view.findViewById(R.id.tvWebAppLink);
        // Html.fromHtml turns the anchor tag into a link span. The LinkMovementMethod set next is
        // what makes that span respond to taps.
        tvWebAppLink.setText(Html.fromHtml("<a href=\"https://www.webapp.example\">webapp.example</a>"));
        tvWebAppLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog alert = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Web App is Live!")
                .setView(view)
                .setPositiveButton("OK", null).create();

        alert.show();
        Util.setPopupFullScreen(alert);
    }

    public WebappLiveDialog(final LinearLayout parentLayout, final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.webapp_live_dialog, null, false);

        TextView tvWebAppLink = view.findViewById(R.id.tvWebAppLink);
        tvWebAppLink.setText(Html.fromHtml("<a href=\"https://www.webapp.example\">webapp.example</a>"));
        tvWebAppLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog alert = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Web App is Live!")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This runs only on the positive button. If the dialog is cancelled any
                        // other way, such as with the back key, the notifications that follow are
                        // not shown.
                        Util.displayNotifications(parentLayout, inflater);
                    }
                }).create();

        alert.show();
        Util.setPopupFullScreen(alert);
    }

    public static boolean displayWebappLiveDialog(LinearLayout parentLayout, LayoutInflater inflater) {
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (!UserSettingsTable.isWebappLiveAcknowledged(db)) {
            new WebappLiveDialog(parentLayout, inflater);
            // The acknowledgement is saved as soon as the dialog is shown, not when OK is pressed,
            // so the dialog never appears again even if it is cancelled.
            UserSettingsTable.acknowledgeWebappLive(db);

            // Returns true when the dialog is up and false when it was already acknowledged, so
            // the caller can decide what to show next.
            return true;
        }

        return false;
    }
}
