/*
 * Adapts ManageFragment to spell caster types. It supplies the entries from CasterTypesTable, text
 * filtering, a checkbox row per type, and full CasterType records for export. onCreateView lets
 * the base class build the view, then hides the filter-by option and makes the add button open an
 * edit popup on a new CasterType. There are no filter-by options, so showFilterByPopup and
 * updateFilters do nothing. A static field holds the latest instance for getCtx.
 */
package com.elvelia.ddnext.controllers.player_mode;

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
import com.elvelia.ddnext.controllers.player_mode.Popups.AddEditCasterTypePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.CasterTypePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;

import java.util.ArrayList;
import java.util.List;

public class ManageCasterTypesFragment extends ManageFragment {
    private static ManageCasterTypesFragment context;

    public ManageCasterTypesFragment() {
        ManageCasterTypesFragment.context = this;
    }

    public static ManageCasterTypesFragment getCtx() {
        if (ManageCasterTypesFragment.context == null) {
            new ManageCasterTypesFragment();
        }

        return context;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call must come first because it creates filterByOptionLayout and addItem.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filterByOptionLayout.setVisibility(View.GONE);
        addItem.setText("Add Caster Type");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup starts from an empty CasterType, which it fills in as a new record.
                AddEditCasterTypePopup aecstp = new AddEditCasterTypePopup(filterByOptionLayout, inflater, new CasterType());
            }
        });

        return view;
    }

    @Override
    protected List<ListObject> getItems() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        return CasterTypesTable.getCasterTypes(db);
    }

    @Override
    protected List<Integer> getFilteredIds(List<ListObject> list, String query) {
        List<Integer> filteredIds;
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (query != null && !query.equals("")) {
            filteredIds = CasterTypesTable.getFilteredIds(db, query);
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
        // The row is inflated without attaching it to the layout.
        View v = inflater.inflate(R.layout.caster_type_highlight, layout, false);

        final CheckBox export = (CheckBox) v.findViewById(R.id.cbExport);
        TextView name = (TextView) v.findViewById(R.id.tvName);

        name.setText(item.getName());

        // The caster type is loaded by id on each tap, so edits made elsewhere are picked up.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                CasterType casterType = CasterTypesTable.getCasterType(item.getId(), db);
                CasterTypePopup cstp = new CasterTypePopup(layout, inflater, casterType);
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
            exportItems.add(CasterTypesTable.getCasterType(itemIds.get(i).getId(), db));
        }
        return exportItems;
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }

    @Override
    protected String getExportFileTitle() {
        // Title used for the exported file of caster types.
        return "SquireCasterTypes";
    }
}
