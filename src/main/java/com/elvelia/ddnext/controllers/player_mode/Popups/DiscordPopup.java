/*
 * Builds and shows dialogs pointing the user to a chat invite link. The one-argument constructor
 * shows only the link, with an OK button that just closes the dialog. The two-argument constructor
 * also fills in a longer message, and its OK button hands control to Util.displayNotifications
 * with the same layout and inflater. displayWebAppMessage shows that message version at most once,
 * using a flag stored in the user settings table to remember it was seen.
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

public class DiscordPopup {
    public DiscordPopup(LayoutInflater inflater) {
        // A null parent means the inflated root gets no layout params from a container; the dialog
        // view supplies the sizing instead.
        View layout = inflater.inflate(R.layout.discord_popup, null, false);

        //set discord link
        TextView tvDiscordLink = layout.findViewById(R.id.tvDiscordLink);
        // Html.fromHtml turns the anchor into a Spanned string carrying a URL span, so the word
        // shown is the label and not the raw address.
        tvDiscordLink.setText(Html.fromHtml("<a href=\"https://chat.example/invite\">Discord</a>"));
        // Without LinkMovementMethod the URL span is drawn as a link but taps on it do nothing.
        tvDiscordLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Discord")
                .setView(layout)
                .setPositiveButton("OK", null)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public DiscordPopup(LinearLayout ll, LayoutInflater inflater) {
        // ll is passed only so the root gets layout params suited to it; with attachToRoot false
        // the view is not added to ll.
        View layout = inflater.inflate(R.layout.discord_popup, ll, false);

        //set web app messages
        TextView tvWebAppMessage = layout.findViewById(R.id.tvDiscordMessage);
        tvWebAppMessage.setText(Html.fromHtml("There have been many requests made to add a web app for Squire and that is now underway." +
                " Since I am a solo developer working on this on my spare time, feature work on the Android app has been put on hold" +
                " as I will be devoting all of my time to getting the web app up and running. To view the progress of the web app and" +
                " to get help on the Android app, please visit our discord using the link below. As always, I am still supporting this app." +
                " If you find any bugs, please be sure to let me know and I'll get those issues resolved as fast as I can. Thank you for" +
                " your continued support."));

        //set discord link
        TextView tvDiscordLink = layout.findViewById(R.id.tvDiscordLink);
        tvDiscordLink.setText(Html.fromHtml("<a href=\"https://chat.example/invite\">Discord</a>"));
        tvDiscordLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Web App in Progress")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when OK is tapped; closing the dialog another way skips this
                        // chained call.
                        Util.displayNotifications(ll, inflater);
                    }
                })
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Returns true only when the message was shown on this call, so the caller can tell whether a
     * dialog is now on screen.
     */
    public static boolean displayWebAppMessage(LinearLayout ll, LayoutInflater inflater) {
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (!UserSettingsTable.isWebAppAcknowledged(db)) {
            new DiscordPopup(ll, inflater);
            // The flag is written right after show() rather than in the OK handler, so the message
            // counts as seen even if the user never taps OK.
            UserSettingsTable.acknowledgeWebApp(db);
            return true;
        } else {
            return false;
        }
    }
}
