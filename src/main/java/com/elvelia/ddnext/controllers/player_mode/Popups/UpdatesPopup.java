/*
 * Shows a dialog of change notes for every version after the one saved in user settings.
 * displayUpgradeMessages reads the saved version and always overwrites it with the hard-coded
 * latest value. Only when the saved value was lower does it build a popup. The constructor walks
 * each version from the saved one plus one up to the latest, inflating one bullet row per note. It
 * creates and shows the dialog only if at least one row was added. Notes exist for only four
 * versions, so an upgrade that skips past all of them shows nothing.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.UserSettingsTable;
import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class UpdatesPopup {
    private AlertDialog dialog;
    private LinearLayout updatesLayout;
    private LayoutInflater inflater;

    /**
     * Set by addItemsForVersion when a row is inflated; the constructor reads it after populating
     * to decide whether to build the dialog at all.
     */
    private boolean updateAdded = false;

    public UpdatesPopup(LinearLayout parentLayout, LayoutInflater inflater, int version) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.updates_popup, parentLayout, false);

        updatesLayout = view.findViewById(R.id.llUpdates);

        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog field is assigned further down in the constructor. The button can
                // only be tapped once the dialog is shown, so the field is set by then.
                dialog.dismiss();
            }
        });

        // Rows are added into updatesLayout before the dialog exists, so the view is complete when
        // it is handed to the builder.
        populateUpdateItems(version);

        // Returning here leaves the dialog field null and shows nothing. For example, a saved
        // version of 72 checks versions 73 to 100, none of which have notes.
        if (!updateAdded)
            return;

        // The dialog is built with the context from MainActivity.getContext() and the app's dialog
        // style, not with the inflater's context.
        dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                        .setTitle("Squire has been updated")
                        .setView(view).create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public static void displayUpgradeMessages(LinearLayout parentLayout, LayoutInflater inflater) {
        SQLiteDatabase db = MainActivity.getContext().getDB();

        int currentVersion = UserSettingsTable.getAppVersion(db);
        // This value is repeated in populateUpdateItems; both copies must stay equal or the saved
        // version and the listed range will disagree.
        int latestVersion = 100;

        // The new version is written before the comparison, so the notes appear once per upgrade.
        // The next call reads 100 and shows no popup.
        UserSettingsTable.updateAppVersion(db, latestVersion);

        if (currentVersion < latestVersion) {
            // The saved version, not the latest, is passed, so the constructor can skip notes the
            // user has already seen.
            new UpdatesPopup(parentLayout, inflater, currentVersion);
        }
    }

    private void populateUpdateItems(int version) {
        // With a saved version of 67, the loop covers 68 to 100 and picks up the notes for 70 and
        // 72 only.
        int startingVersion = version + 1;
        int latestVersion = 100;
        for (int i = startingVersion; i <= latestVersion; i++) {
            addItemsForVersion(i);
        }
    }

    private List<String> getItemsForVersion(int version) {
        List<String> items = null;

        // Any version without a case leaves items null, which addItemsForVersion treats as having
        // no notes.
        switch (version) {
            case 52:
                items = version52();
                break;
            case 67:
                items = version67();
                break;
            case 70:
                items = version70();
                break;
            case 72:
                items = version72();
                break;
        }
        return items;
    }

    private void addItemsForVersion(int version) {
        List<String> items = getItemsForVersion(version);
        if (items == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            // Set inside the loop, so only a list with at least one entry counts as an update.
            updateAdded = true;
            addRow(updatesLayout, items.get(i));
        }
    }

    private void addRow(LinearLayout parentLayout, String value) {
        View view = inflater.inflate(R.layout.single_update_item, parentLayout, false);
        TextView tvUpdateItem = view.findViewById(R.id.tvUpdateItem);
        // Each note is shown with a bullet character and a space in front of it.
        tvUpdateItem.setText("\u2022 " + value);
        parentLayout.addView(view);
    }

    private List<String> version52() {
        List<String> updates = new ArrayList<>();
        updates.add("Import/Export");
        return updates;
    }

    private List<String> version67() {
        List<String> updates = new ArrayList<>();
        updates.add("Updated an import file bug caused by importing classes. This bug caused all spells to lose" +
                " their bindings to the appropriate classes. I've fixed these binding for you, but" +
                " if you import the file again, these bindings will be broken. IF YOU CREATED AN" +
                " IMPORT FILE BEFORE VERSION 4.1.9 - PLEASE MAKE SURE TO DELETE YOUR OLD FILES AND" +
                " CREATE NEW ONES.");
        return updates;
    }

    private List<String> version70() {
        List<String> updates = new ArrayList<>();
        updates.add("Added \"Select All\" for exporting");
        updates.add("Added filters to some of the management screens");
        return updates;
    }

    private List<String> version72() {
        List<String> updates = new ArrayList<>();
        updates.add("Squire Pro now has GM Tools. This includes an initiative tracker, monster stats, health" +
                " and condition management, prepared encounters, and an experience calculator. If" +
                " you've been holding off on purchasing Squire Pro, now's the time to purchase!");
        return updates;
    }
}
