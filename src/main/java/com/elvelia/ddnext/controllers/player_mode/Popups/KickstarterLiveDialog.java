/*
 * Decides whether to show a crowdfunding notice based on three fixed calendar dates, then builds
 * the dialogs for the live phase. Before the preview date nothing is shown. From the preview date
 * until launch, the preview dialog from KickstarterPreviewDialog is shown. From launch until the
 * end date, this class's live dialog is shown. Each phase appears at most once, using
 * acknowledgement flags in the user settings table. The two-argument constructor's OK button
 * passes control on to Util.displayNotifications.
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

import java.util.Calendar;
import java.util.Date;

public class KickstarterLiveDialog {
    public KickstarterLiveDialog(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.kickstarter_live_dialog, null, false);

        //set magrid kickstarter link
        TextView tvMagridKickstarterLink = layout.findViewById(R.id.tvKickstarterLiveLink);
        tvMagridKickstarterLink.setText(Html.fromHtml("<a href=\"https://crowdfunding.example/projects/tabletop-terrain\">Kickstarter</a>"));
        tvMagridKickstarterLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("MaGrid Kickstarter is Live!")
                .setView(layout)
                .setPositiveButton("OK", null)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public KickstarterLiveDialog(LinearLayout ll, LayoutInflater inflater) {
        // Unlike the matching chat-link popup, null is passed as the parent here, so ll is used
        // only by the OK handler.
        View layout = inflater.inflate(R.layout.kickstarter_live_dialog, null, false);

        //set magrid kickstarter link
        TextView tvMagridKickstarterLink = layout.findViewById(R.id.tvKickstarterLiveLink);
        tvMagridKickstarterLink.setText(Html.fromHtml("<a href=\"https://crowdfunding.example/projects/tabletop-terrain\">Kickstarter</a>"));
        tvMagridKickstarterLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("MaGrid Kickstarter is Live!")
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
     * Calendar.getInstance() keeps the current time of day and the set calls change only the date,
     * so each boundary falls at the current clock time on that day.
     */
    private static Date getPreviewDate() {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.MONTH, Calendar.OCTOBER);
        cal.set(Calendar.DAY_OF_MONTH, 12);
        cal.set(Calendar.YEAR, 2022);

        return cal.getTime();
    }

    private static Date getLaunchDate() {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.MONTH, Calendar.NOVEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, 2022);

        return cal.getTime();
    }

    private static Date getEndDate() {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, 2022);

        return cal.getTime();
    }

    /**
     * The boundaries are built moments before new Date(), so currentDate is later by those
     * milliseconds. That normally makes the launch day count as active, while the end day already
     * counts as past. Example: on the end day, isAfterEndDate is true and this returns false.
     */
    private static boolean isActive() {
        Date launchDate = getLaunchDate();
        Date endDate = getEndDate();

        Date currentDate = new Date();
        boolean isAfterLaunchDate = currentDate.after(launchDate);
        boolean isAfterEndDate = currentDate.after(endDate);

        return isAfterLaunchDate && !isAfterEndDate;
    }

    /**
     * This window runs from the preview date up to launch and does not overlap isActive. On the
     * launch day, isAfterLaunchDate is true, so this returns false and isActive takes over.
     */
    private static boolean isPreview() {
        Date previewDate = getPreviewDate();
        Date launchDate = getLaunchDate();

        Date currentDate = new Date();
        boolean isAfterPreviewDate = currentDate.after(previewDate);
        boolean isAfterLaunchDate = currentDate.after(launchDate);

        return isAfterPreviewDate && !isAfterLaunchDate;
    }

    /**
     * The live phase is checked first, so if both windows matched, live would win. If a flag is
     * already set, control falls through and returns false.
     */
    public static boolean displayKickstarterLiveDialog(LinearLayout ll, LayoutInflater inflater) {
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (isActive()) {
            if (!UserSettingsTable.isMagridKickstarterLiveAcknowledged(db)) {
                new KickstarterLiveDialog(ll, inflater);
                UserSettingsTable.acknowledgeMagridKickstarterLive(db);
                // The preview flag is also set here, so
                // KickstarterPreviewDialog.displayKickstarterPreviewDialog will not show the
                // preview after the live notice was seen.
                UserSettingsTable.acknowledgeMagridKickstarterPreview(db);
                return true;
            }
        } else if (isPreview()) {
            if (!UserSettingsTable.isMagridKickstarterPreviewAcknowledged(db)) {
                new KickstarterPreviewDialog(ll, inflater);
                UserSettingsTable.acknowledgeMagridKickstarterPreview(db);
                return true;
            }
        }

        return false;
    }
}
