/*
 * Adapts ManageFragment to character classes. It lists them from ClassesTable, filters them by
 * search text, builds one checkbox row per class, and exports each selected class with its spell
 * list attached. onCreateView builds the base view first, then hides the filter-by option and
 * sends the add button to the add/edit class activity. Classes have no filter-by options, so
 * showFilterByPopup and updateFilters are empty. A static field keeps the latest instance for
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
import com.elvelia.ddnext.controllers.player_mode.Popups.ClassPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ManageClassesFragment extends ManageFragment {
    private static ManageClassesFragment context;

    public ManageClassesFragment() {
        ManageClassesFragment.context = this;
    }

    public static ManageClassesFragment getCtx() {
        if (ManageClassesFragment.context == null) {
            new ManageClassesFragment();
        }

        return context;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first because the base view creates filterByOptionLayout and addItem.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        filterByOptionLayout.setVisibility(View.GONE);
        addItem.setText("Add Class");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adding a class opens a separate activity through a custom intent action.
                Intent i = new Intent("com.elvelia.ddnext.ADDEDITCLASS");
                startActivity(i);
            }
        });

        return view;
    }

    @Override
    protected List<ListObject> getItems() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        // The false argument is passed straight through to ClassesTable.
        return ClassesTable.getClasses(db, false);
    }

    @Override
    protected List<Integer> getFilteredIds(List<ListObject> list, String query) {
        List<Integer> ids;
        SQLiteDatabase db = MainActivity.getContext().getDB();
        if (query != null && !query.equals("")) {
            ids = ClassesTable.getFilteredClasses(db, query);
        } else {
            ids = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ids.add(items.get(i).getId());
            }
        }

        return ids;
    }

    @Override
    protected void showFilterByPopup(LinearLayout layout, LayoutInflater inflater, List<Integer> filterBy) {

    }

    @Override
    protected void updateFilters() {

    }

    @Override
    protected ManagementRow addRow(final ListObject item, final LinearLayout scrollLayout) {
        // Inflated without attaching it to the layout.
        View v = inflater.inflate(R.layout.class_highlight, scrollLayout, false);

        final CheckBox export = (CheckBox) v.findViewById(R.id.cbExport);
        TextView name = (TextView) v.findViewById(R.id.tvName);

        name.setText(item.getName());

        // Loads the class by id on each tap, so the popup shows the stored record.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                CharacterClass cc = ClassesTable.getItem(item.getId(), db);
                ClassPopup cp = new ClassPopup(scrollLayout, inflater, cc);
            }
        });

        // Pairs the row view, its export checkbox and the list entry.
        return new ManagementRow(v, export, item);
    }

    @Override
    protected List<DDNextDriveImport> getExportItems(List<ListObject> itemIds) {
        List<DDNextDriveImport> exportItems = new ArrayList<>();
        // Sorts the caller's list in place before the lookups, so the export follows
        // sortListById's order rather than the selection order.
        Util.sortListById(itemIds);
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for (int i = 0; i < itemIds.size(); i++) {
            CharacterClass cc = ClassesTable.getItem(itemIds.get(i).getId(), db);
                // Attaches the class's flat spell list, so the exported class carries its spells.
                cc.setClassSpells(SpellClassesTable.getAllSpellsByClassFlat(db, cc.getId()));
            exportItems.add(cc);
        }
        return exportItems;
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }

    @Override
    protected String getExportFileTitle() {
        // Title used for the exported file of classes.
        return "SquireClasses";
    }
}
