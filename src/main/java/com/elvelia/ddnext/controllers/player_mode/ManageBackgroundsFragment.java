/*
 * Adapts ManageFragment to character backgrounds. It lists them from BackgroundsTable, filters
 * them by search text, builds one checkbox row per background, and loads full Background records
 * for export. onCreateView first builds the base view, then hides the filter-by option and points
 * the add button at the add/edit background activity. Backgrounds have no filter-by options, so
 * showFilterByPopup and updateFilters are left empty. A static field holds the latest instance for
 * getCtx.
 */
package com.elvelia.ddnext.controllers.player_mode;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.Popups.BackgroundPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ManageBackgroundsFragment extends ManageFragment {
    private static ManageBackgroundsFragment context;

    public ManageBackgroundsFragment() {
        ManageBackgroundsFragment.context = this;
    }

    public static ManageBackgroundsFragment getCtx() {
        if (ManageBackgroundsFragment.context == null) {
            new ManageBackgroundsFragment();
        }

        return context;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first because the base view creates filterByOptionLayout and addItem.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filterByOptionLayout.setVisibility(View.GONE);
        addItem.setText("Add Background");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adding a background goes to a separate activity through a custom intent action
                // rather than a popup.
                Intent i = new Intent("com.elvelia.ddnext.ADDEDITBACKGROUND");
                startActivity(i);
            }
        });

        return view;
    }

    @Override
    protected List<ListObject> getItems() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        // The false argument is passed through to BackgroundsTable unchanged.
        return BackgroundsTable.getBackgrounds(db, false);
    }

    @Override
    protected List<Integer> getFilteredIds(List<ListObject> list, String query) {
        List<Integer> filteredIds;
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (query != null && !query.equals("")) {
            filteredIds = BackgroundsTable.getFilteredIds(db, query);
        } else {
            filteredIds = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                filteredIds.add(items.get(i).getId());
            }
        }

        return filteredIds;
    }

    @Override
    protected void showFilterByPopup(LinearLayout layout, LayoutInflater inflater, List<Integer> filterBy) {

    }

    @Override
    protected void updateFilters() {

    }

    @Override
    protected ManagementRow addRow(final ListObject item, final LinearLayout layout) {
        // Uses the caster_type_highlight layout, so that layout must hold cbExport and tvName. The
        // row is inflated without attaching it.
        View v = inflater.inflate(R.layout.caster_type_highlight, layout, false);

        final CheckBox export = (CheckBox) v.findViewById(R.id.cbExport);
        TextView name = (TextView) v.findViewById(R.id.tvName);

        name.setText(item.getName());

        // Reads the background by id when tapped, so the popup reflects the stored record.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                Background bg = BackgroundsTable.getBackground(item.getId(), db);
                BackgroundPopup bp = new BackgroundPopup(layout, inflater, bg);
            }
        });

        // Pairs the row view, its export checkbox and the list entry.
        return new ManagementRow(v, export, item);
    }

    @Override
    protected List<DDNextDriveImport> getExportItems(List<ListObject> itemIds) {
        List<DDNextDriveImport> exportItems = new ArrayList<>();
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for (int i = 0; i < itemIds.size(); i++) {
            exportItems.add(BackgroundsTable.getBackground(itemIds.get(i).getId(), db));
        }
        return exportItems;
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }

    @Override
    protected String getExportFileTitle() {
        // Title used for the exported file of backgrounds.
        return "SquireBackgrounds";
    }
}
