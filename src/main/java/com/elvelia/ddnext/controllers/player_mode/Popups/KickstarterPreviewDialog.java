/*
 * Builds and shows the preview-phase crowdfunding dialog, which has a clickable link. Two
 * constructors are offered: one with a plain OK button, and one whose OK button hands control to
 * Util.displayNotifications. displayKickstarterPreviewDialog shows the preview at most once, gated
 * only by a flag in the user settings table. It does no date check, unlike KickstarterLiveDialog,
 * which calls the constructor directly inside its preview window.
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

public class KickstarterPreviewDialog {
    public KickstarterPreviewDialog(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.kickstarter_preview_dialog, null, false);

        //set magrid kickstarter link
        TextView tvMagridKickstarterLink = layout.findViewById(R.id.tvKickstarterPreviewLink);
        tvMagridKickstarterLink.setText(Html.fromHtml("<a href=\"https://crowdfunding.example/projects/tabletop-terrain\">Kickstarter Preview</a>"));
        tvMagridKickstarterLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("MaGrid Kickstarter")
                .setView(layout)
                .setPositiveButton("OK", null)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public KickstarterPreviewDialog(LinearLayout ll, LayoutInflater inflater) {
        // null is passed as the parent, so ll serves only the OK handler below and has no part in
        // the layout params.
        View layout = inflater.inflate(R.layout.kickstarter_preview_dialog, null, false);

        //set magrid kickstarter link
        TextView tvMagridKickstarterLink = layout.findViewById(R.id.tvKickstarterPreviewLink);
        tvMagridKickstarterLink.setText(Html.fromHtml("<a href=\"https://crowdfunding.example/projects/tabletop-terrain\">Kickstarter Preview</a>"));
        // Makes the anchor produced by Html.fromHtml respond to taps; without it the link text is
        // not clickable.
        tvMagridKickstarterLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("MaGrid Kickstarter")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.displayNotifications(ll, inflater);
                    }
                })
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Returns true only when the dialog was shown on this call. The flag is set as soon as show()
     * is called rather than when OK is tapped, so dismissing the dialog another way still counts
     * as seen.
     */
    public static boolean displayKickstarterPreviewDialog(LinearLayout ll, LayoutInflater inflater) {
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (!UserSettingsTable.isMagridKickstarterPreviewAcknowledged(db)) {
            new KickstarterPreviewDialog(ll, inflater);
            UserSettingsTable.acknowledgeMagridKickstarterPreview(db);
            return true;
        } else {
            return false;
        }
    }
}
