/*
 * Shows stored features in the shared management list, built on ManageFragment. It supplies the
 * feature rows, the ids that match the search text and the filter choices, and the rows that
 * summarise the active filters. Tapping a row reads the full Feature by id and opens FeaturePopup,
 * and "Add Feature" opens EditFeaturePopup with a new Feature. FeatureFilterByPopup returns the
 * chosen filters through applyFeatureFilters into the base applyFilters, which calls
 * getFilteredIds and then updateFilters. For export, each checked row's id is turned back into a
 * full Feature on the base class's export thread.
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
import com.elvelia.ddnext.controllers.player_mode.Popups.FeaturePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.controllers.playing_mode.features.EditFeaturePopup;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureFilterByPopup;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureManagement;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ManageFeaturesFragment extends ManageFragment implements FeatureManagement {

    /**
     * Holds the most recently constructed instance, returned by getCtx.
     */
    private static ManageFeaturesFragment context;
    /**
     * Each construction overwrites the static context, so getCtx returns whichever instance was
     * built last.
     */
    public ManageFeaturesFragment() {
        super();
        context = this;
    }

    /**
     * If no instance exists yet, the constructor assigns context as a side effect, so the result
     * is never null. An instance created here has no view until onCreateView runs on it.
     */
    public static ManageFeaturesFragment getCtx() {
        if (ManageFeaturesFragment.context == null) {
            new ManageFeaturesFragment();
        }
        return ManageFeaturesFragment.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This must follow the super call, because the base onCreateView is what finds addItem in
        // the inflated layout.
        addItem.setText("Add Feature");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EquipmentFrom equipmentFrom = EquipmentFrom.MANAGE_MODE;
                Feature newFeature = new Feature();
                // The popup is anchored on filterByLayout and reuses the inflater captured from
                // onCreateView.
                new EditFeaturePopup(filterByLayout, inflater, null, newFeature, equipmentFrom);
            }
        });


        return view;
    }

    /**
     * The popup gets the current positions and filterObjects so it can open on the choices already
     * active.
     */
    @Override
    protected void showFilterByPopup(LinearLayout filterByLayout, LayoutInflater inflater, List<Integer> currentFilterPositions) {
        // This instance receives applyFeatureFilters, so the shown list is the one filtered.
        new FeatureFilterByPopup(filterByLayout, inflater, currentFilterPositions, filterObjects, MainActivity.getContext(), this);
    }

    @Override
    protected List<ListObject> getItems() {
        // The base loadItems calls this on the calling thread before it starts the row-building
        // thread.
        SQLiteDatabase db = MainActivity.getContext().getDB();
        List<ListObject> items = FeaturesTable.getFeaturesList(db);
        return items;
    }

    @Override
    protected List<Integer> getFilteredIds(List<ListObject> filterListObjects, String filterText) {
        SQLiteDatabase db = MainActivity.getContext().getDB();

        List<Integer> itemIds;
        // There are three cases: no filter objects and empty or null text returns the ids of the
        // loaded items in list order without a query; text alone queries with every filter
        // argument null; otherwise all nine filter objects are read.
        if (filterListObjects == null) {
            if (filterText == null || filterText.equals("")) {
                // No Filters at all?  Just include all then.
                itemIds = new ArrayList<Integer>();
                for (int i = 0; i < items.size(); i++) {
                    itemIds.add(items.get(i).getId());
                }
            } else {
                itemIds = FeaturesTable.getFilteredIds(db, filterText, null, null, null, null, null, null, null, null, null, null);
            }
        } else {
            // filterListObjects must hold at least nine entries in this fixed order (category,
            // class, subclass, race, background, level, range, AoE shape, AoE size). Category is
            // passed as the object itself and the rest as their ids.
            ListObject category = filterListObjects.get(0);
            ListObject managedCharacterClass = filterListObjects.get(1);
            ListObject subclass = filterListObjects.get(2);
            ListObject race = filterListObjects.get(3);
            ListObject background = filterListObjects.get(4);
            ListObject level = filterListObjects.get(5);
            ListObject range = filterListObjects.get(6);
            ListObject aoeShape = filterListObjects.get(7);
            ListObject aoeSize = filterListObjects.get(8);
            List<ListObject> exclusionList = null;


            itemIds = FeaturesTable.getFilteredIds(db, filterText, category, managedCharacterClass.getId(), subclass.getId(), race.getId(), background.getId(), level.getId(), range.getId(), aoeShape.getId(), aoeSize.getId(), exclusionList);
        }
        return itemIds;
    }

    @Override
    protected void updateFilters() {
        // The summary is rebuilt from scratch on every call, so clearing first keeps rows from
        // piling up across repeated applyFilters calls.
        filterByLayout.removeAllViews();
        if (filterObjects == null) {
            addFilterRow("All", "");
        } else {
            boolean setAsFiltered = false;


            ListObject category = filterObjects.get(0);
            ListObject managedCharacterClass = filterObjects.get(1);
            ListObject subclass = filterObjects.get(2);
            ListObject race = filterObjects.get(3);
            ListObject background = filterObjects.get(4);

            // Only the row for the chosen category is added. For example, category "Class" with a
            // null subclass id adds only the Class row. A category name other than these four adds
            // nothing and leaves setAsFiltered false.
            switch (category.getName()) {
                case "Feat": addFilterRow("Category:", category.getName()); setAsFiltered = true; break;
                case "Class":
                    addFilterRow("Class:", managedCharacterClass.getName());
                    if (subclass.getId() != null) {
                        addFilterRow("Subclass:", subclass.getName());
                    }
                    setAsFiltered = true;
                    break;
                case "Race": addFilterRow("Race:", race.getName()); setAsFiltered = true; break;
                case "Background": addFilterRow("Background:", background.getName()); setAsFiltered = true; break;
            }

            ListObject characterLevel = filterObjects.get(5);
            ListObject range = filterObjects.get(6);
            ListObject aoeShape = filterObjects.get(7);
            ListObject aoeSize = filterObjects.get(8);

            // A level id above zero counts as a filter. Zero or less adds no row.
            if (characterLevel.getId() > 0) {
                addFilterRow("Minimum Level:", characterLevel.getName());
                setAsFiltered = true;
            }
            if (range.getId() != null) {
                addFilterRow("Range:", range.getName());
                setAsFiltered = true;
                // The AoE row appears only when the range id is 1 and a shape is chosen. Shape id
                // 1 shows the size's name, and any other shape id shows the shape's own name.
                if (range.getId() == 1 && aoeShape.getId() != null) {
                    if (aoeShape.getId() == 1) {
                        addFilterRow("Area of Effect:", aoeSize.getName());
                    } else {
                        addFilterRow("Area of Effect:", aoeShape.getName());
                    }
                }
            }

            // If no filter produced a row, "All" is shown so the summary is never empty.
            if (!setAsFiltered) {
                addFilterRow("All", "");
            }
        }
    }

    @Override
    protected ManagementRow addRow(final ListObject item, final LinearLayout layout) {
        // The base loadItems calls this from its background thread. The row is only inflated and
        // wired here (attachToRoot false), and the base class attaches it on the UI thread.
        View view = this.inflater.inflate(R.layout.single_feature_row, layout, false);
        CheckBox export = (CheckBox) view.findViewById(R.id.cbExport);
        TextView tvName = (TextView) view.findViewById(R.id.tvFeatureName);
        tvName.setText(item.getName());
        TextView tvDescription = (TextView) view.findViewById(R.id.tvFeatureCategory);
        tvDescription.setText(item.getDescription());
        // An empty description hides its line, so the name row takes no extra height.
        if (item.getDescription().equals("")) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                // Each tap reads the full Feature by id from the database at that moment, rather
                // than using the ListObject.
                Feature feature = FeaturesTable.getFeature(item.getId(), db);

                new FeaturePopup(layout, inflater, feature);
            }
        });
        ManagementRow managementRow = new ManagementRow(view, export, item);
        return managementRow;
    }

    @Override
    protected List<DDNextDriveImport> getExportItems(List<ListObject> listObjects) {
        List<DDNextDriveImport> drivelists = new ArrayList<DDNextDriveImport>();
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for (int i = 0; i < listObjects.size(); i++) {
            // The base continueExport calls this on its export thread. Output order matches the
            // checked rows' order in listObjects.
            Feature feature = FeaturesTable.getFeature((int)listObjects.get(i).getId(), db);
            drivelists.add(feature);
        }
        return drivelists;
    }

    @Override
    public void applyFeatureFilters(List<Integer> currentFilterPositions, List<ListObject> filterObjects) {
        applyFilters(currentFilterPositions, filterObjects);
    }

    @Override
    protected String getExportFileTitle() {
        // ExportNamePopup receives this as the starting title for the exported file.
        return "SquireFeatures";
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }
}
