/*
 * Backs the race management screen: it lists every race, narrows the list only by a search string,
 * shows a popup for a tapped race, starts a separate activity to add one, and exports the checked
 * races. As on the language screen, the filter-by option is hidden and both filter hooks are
 * empty, so only the search text affects the results. Export sorts the selection by id before each
 * race is loaded. A static field keeps the last constructed instance for getCtx.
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
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.controllers.player_mode.Popups.RacePopup;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

/** Displays a list of all races in the database. */
public class ManageRacesFragment extends ManageFragment {

    /**
     * Every constructor call overwrites this field; getCtx builds an instance only when none has
     * been created.
     */
    private static ManageRacesFragment context;

    public ManageRacesFragment(){
        context = this;
    }

    public static ManageRacesFragment getCtx(){
        if(context == null)
            ManageRacesFragment.context = new ManageRacesFragment();
        return context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        filterByOptionLayout.setVisibility(View.GONE);
        addItem.setText("Add Race");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a race uses an implicit intent action instead of a popup, so an activity
                // must be registered for this action or startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent("com.elvelia.ddnext.ADDEDITRACE");
                startActivity(intent);
            }
        });
        return result;
    }

    protected List<ListObject> getItems(){
        SQLiteDatabase db = MainActivity.getContext().getDB();
        return RacesTable.getRaces(db);
    }

    protected List<Integer> getFilteredIds(List<ListObject> filters, String filterByString){
        List<Integer> ids = null;
        SQLiteDatabase db = MainActivity.getContext().getDB();
        // A null or empty search skips the database and returns the ids of the already loaded
        // items list in list order; items must be non-null when this runs.
        if(filterByString == null || filterByString.equals(""))
        {
            ids = new ArrayList<>();
            for(int i = 0; i < items.size(); i++){
                ids.add(items.get(i).getId());
            }
        }
        else{
            // Any other text is matched through RacesTable.getFilteredRaces; the filters list
            // plays no part.
            ids = RacesTable.getFilteredRaces(db, filterByString);
        }

        return ids;
    }

    @Override
    protected void showFilterByPopup(LinearLayout parentLayout, LayoutInflater inflater, List<Integer> excludeFilters){}
    @Override
    protected void updateFilters(){}

    @Override
    protected ManagementRow addRow(ListObject item, LinearLayout layout){
        // The race_highlight layout must provide the cbExport and tvName views read below.
        View view = inflater.inflate(R.layout.race_highlight, layout, false);
        CheckBox cbExport = (CheckBox)view.findViewById(R.id.cbExport);

        TextView tvName = (TextView)view.findViewById(R.id.tvName);
        tvName.setText(item.getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                // Each tap reloads the race by id, and the popup is anchored on the layout that
                // holds the row.
                Race race = RacesTable.getItem(item.getId(), db);
                new RacePopup(layout, inflater, race);
            }
        });

        return new ManagementRow(view, cbExport, item);
    }

    protected List<DDNextDriveImport> getExportItems(List<ListObject> items){
        List<DDNextDriveImport> races = new ArrayList<>();
        // The return value is not used, so the sort acts on the caller's list itself; the races
        // are then loaded and exported in that id order, not in selection order.
        Util.sortListById(items);
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for(int i = 0; i < items.size(); i++){
            Race r = RacesTable.getItem(items.get(i).getId(), db);
            races.add(r);
        }

        return races;
    }

    @Override
     protected String getExportFileTitle() {
        // Title used for the races export file.
        return "SquireRaces";
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }
}
