/*
 * Adapts ManageFragment to armor types. It supplies the list from ArmorTypesTable, matches search
 * text by id, builds one row per type with an export checkbox, and loads full ArmorType records
 * for export. onCreateView builds the base view first, then hides the filter-by option and makes
 * the add button open a popup for a new ArmorType. Armor types have no filter-by options, so
 * showFilterByPopup and updateFilters do nothing. A static field keeps the latest instance for
 * getCtx.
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
import com.elvelia.ddnext.controllers.player_mode.Popups.AddEditArmorTypePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ArmorTypePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ManageArmorTypesFragment extends ManageFragment {
    private static ManageArmorTypesFragment context;

    public ManageArmorTypesFragment() {
        ManageArmorTypesFragment.context = this;
    }

    public static ManageArmorTypesFragment getCtx() {
        if (ManageArmorTypesFragment.context == null) {
            new ManageArmorTypesFragment();
        }

        return context;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be built first because it creates filterByOptionLayout and addItem,
        // which are used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filterByOptionLayout.setVisibility(View.GONE);
        addItem.setText("Add Armor Type");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is handed a fresh, empty ArmorType to fill in.
                AddEditArmorTypePopup aeatp = new AddEditArmorTypePopup(filterByOptionLayout, inflater, new ArmorType());
            }
        });

        return view;
    }

    @Override
    protected List<ListObject> getItems() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        return ArmorTypesTable.getArmorTypes(db);
    }

    @Override
    protected List<Integer> getFilteredIds(List<ListObject> list, String query) {
        List<Integer> filteredIds;
        SQLiteDatabase db = MainActivity.getContext().getDB();

        if (query != null && !query.equals("")) {
            filteredIds = ArmorTypesTable.getFilteredIds(db, query);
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
        // Inflated without attaching it to the layout.
        View v = inflater.inflate(R.layout.armor_type_highlight, layout, false);

        final CheckBox export = (CheckBox) v.findViewById(R.id.cbExport);
        TextView name = (TextView) v.findViewById(R.id.tvName);

        name.setText(item.getName());

        // The record is loaded by id at click time, so the popup shows the current stored values.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                ArmorType armorType = ArmorTypesTable.getArmorType(item.getId(), db);
                ArmorTypePopup atp = new ArmorTypePopup(layout, inflater, armorType);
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
            exportItems.add(ArmorTypesTable.getArmorType(itemIds.get(i).getId(), db));
        }
        return exportItems;
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }

    @Override
    protected String getExportFileTitle() {
        // Title used for the exported file of armor types.
        return "SquireArmorTypes";
    }
}
