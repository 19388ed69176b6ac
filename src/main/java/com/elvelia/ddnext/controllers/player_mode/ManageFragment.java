/*
 * Base screen for a searchable, filterable and exportable list of stored items, with subclasses
 * supplying the item-specific parts. onCreateView binds the shared layout, wires the search,
 * filter and export controls, draws the filter summary and then calls loadItems. loadItems builds
 * one ManagementRow per item on a background thread and posts each to the UI thread.
 * messageHandler counts the rows and, once all are in, applies filters and dismisses the loading
 * dialog. Filtering asks the subclass for matching ids and shows a row only when its id is among
 * them. Export mode shows checkboxes, and Continue passes the checked items to ExportNamePopup,
 * with continueExport writing the file to Google Drive on a worker thread.
 */
package com.elvelia.ddnext.controllers.player_mode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.player_mode.Popups.ExportNamePopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.OkDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ManageFragment extends Fragment implements Exporting {
    protected LayoutInflater inflater;
    protected EditText search;
    protected TextView noResults;
    protected LinearLayout filterByOptionLayout;
    protected LinearLayout filterByLayout;
    protected LinearLayout resultsLayout;
    protected LinearLayout buttonsLayout;
    protected Button addItem;
    protected Button export;
    protected LinearLayout exportActionsLayout;
    protected Button cancelExport;
    protected Button selectAll;
    protected Button continueExport;
    /**
     * Holds one ManagementRow per loaded item, in items order, and is replaced on each loadItems.
     * Filtering, select-all and export all walk it.
     */
    private List<ManagementRow> highlights;

    protected List<ListObject> items;
    /**
     * Counts rows already attached to resultsLayout. Once it equals items.size(), loading is
     * finished and the search box may apply filters.
     */
    private int numLoaded;

    /**
     * Filter state stays null until a filter popup reports choices. applyFilters only overwrites
     * these fields with non-null values.
     */
    protected List<Integer> currentFilterPositions;
    protected List<ListObject> filterObjects;

    private static ManageFragment context;
    private ProgressDialog progress;
    /**
     * The Handler is built without a Looper argument, so it uses the Looper of the thread that
     * creates the fragment. The UI runnables in loadItems send it one message per added row. For
     * example, with three items the third message brings numLoaded to 3, which reapplies the
     * stored filters and closes the dialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            numLoaded++;
            if (numLoaded == items.size()) {
                MainActivity.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nulls keep the stored filter state, so the final load reapplies whatever
                        // search text and filters are already active.
                        applyFilters(null, null);
                    }
                });
                dismissLoading();
            }
        }
    };
    /**
     * The export thread writes these, and exportHasFinished reads and then resets them.
     */
    private boolean exportSuccess;
    private String exportError;

    public ManageFragment() {
        super();
    }

    /**
     * Returns the fragment whose onCreateView ran most recently, or null before any has.
     */
    public static ManageFragment getCtx() {
        return ManageFragment.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        ManageFragment.context = ManageFragment.this;
        // Resetting here makes every newly created view start unfiltered.
        currentFilterPositions = null;
        filterObjects = null;
        View view = inflater.inflate(R.layout.manage_fragment, container, false);
        search = (EditText) view.findViewById(R.id.etSearch);
        filterByOptionLayout = (LinearLayout) view.findViewById(R.id.llFilterByOption);
        filterByLayout = (LinearLayout) view.findViewById(R.id.llFilterBy);
        noResults = (TextView) view.findViewById(R.id.tvNoResults);
        resultsLayout = (LinearLayout) view.findViewById(R.id.llResults);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.llButtons);
        addItem = (Button) view.findViewById(R.id.btnAddItem);
        export = (Button) view.findViewById(R.id.btnExport);
        exportActionsLayout = (LinearLayout) view.findViewById(R.id.llExportActions);
        cancelExport = (Button) view.findViewById(R.id.btnCancel);
        selectAll = (Button) view.findViewById(R.id.btnSelectAll);
        continueExport = (Button) view.findViewById(R.id.btnContinue);
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering export mode unchecks and shows every checkbox and swaps the normal
                // buttons for the export actions.
                updateExports(false, true);
                buttonsLayout.setVisibility(View.GONE);
                exportActionsLayout.setVisibility(View.VISIBLE);
            }
        });
        cancelExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearExport();
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows matching the current search and filters are checked, and rows already
                // checked stay checked. The walk advances through matchedIds only when the current
                // row's id equals the next expected id, so it relies on matchedIds following
                // highlights order. For example, row ids [4,7,9] with matches [7,9] check 7 and 9.
                String filterText = search.getText().toString();
                List<Integer> matchedIds = getFilteredIds(filterObjects, filterText);
                int count = 0;
                for (int i = 0; i < highlights.size(); i++) {
                    if (count < matchedIds.size()) {
                        if (highlights.get(i).getDriveImport().getId().equals(matchedIds.get(count))) {
                            count++;
                            highlights.get(i).getExport().setChecked(true);
                        }
                    }
                }
            }
        });
        continueExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ListObject> exportingItems = getExportingItems();
                // With nothing checked, a centred toast is shown and no popup opens.
                if (exportingItems.size() == 0) {
                    Toast toast = Toast.makeText(MainActivity.getContext(), "Please add at least one item to export.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,0);
                    toast.show();
                } else {
                    String exportFileTitle = getExportFileTitle();
                    // The popup receives this fragment as its Exporting target, together with the
                    // checked items.
                    new ExportNamePopup(ManageFragment.this.exportActionsLayout, inflater, exportFileTitle, ManageFragment.this, exportingItems);
                }
            }
        });

        // The runnable fires 250 ms after typing pauses. It does nothing until every row is
        // loaded, because applyFilters walks highlights. The last handler message then applies the
        // text anyway.
        search.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                if (numLoaded == items.size()) {
                    applyFilters(currentFilterPositions, filterObjects);
                }
            }
        }, (Activity)search.getContext()));

        filterByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterByPopup(filterByLayout, inflater, currentFilterPositions);
            }
        });
        // The summary is drawn before loading, so it is visible while the loading dialog is up.
        updateFilters();

        loadItems();

        return view;
    }

    /**
     * Unchecks and hides every checkbox and restores the normal button row.
     */
    private void clearExport() {
        updateExports(false, false);
        buttonsLayout.setVisibility(View.VISIBLE);
        exportActionsLayout.setVisibility(View.GONE);
    }

    protected abstract List<ListObject> getItems();

    protected abstract ManagementRow addRow(ListObject item, LinearLayout layout);

    protected abstract void showFilterByPopup(LinearLayout filterByLayout, LayoutInflater inflater, List<Integer> currentFilterPositions);

    protected abstract List<Integer> getFilteredIds(List<ListObject> filterListObjects, String filterText);

    protected abstract void updateFilters();

    protected abstract List<DDNextDriveImport> getExportItems(List<ListObject> listObjects);

    @Override
    public void continueExport(String title, final List<ListObject> items) {
        final Runnable exportHasFinished = new Runnable() {
            @Override
            public void run() {
                if (exportSuccess) {
                    clearExport();
                    new OkDialog(MainActivity.getContext(), "Export Successful", "Your exported file will be available on your GoogleDrive.");
                } else {
                    // A failure with no message, such as writeFile returning false, falls back to
                    // this generic text.
                    if (exportError.equals("")) {
                        exportError = "Unable to export the item.";
                    }
                    new OkDialog(MainActivity.getContext(), "Error", exportError);
                }
                // Both flags are reset here so the next export starts with no leftover result.
                exportSuccess = false;
                exportError = "";
            }
        };
        final Runnable connect = new Runnable() {
            @Override
            public void run() {
                MainActivity.getContext().showExporting(1, exportHasFinished);
                Thread exportThread = new Thread() {
                    public void run() {
                        exportError = "";
                        List<DDNextDriveImport> dispatches = getExportItems(items);
                        // An empty import list skips writing and records its own error.
                        if (dispatches.size() > 0) {
                            DDNextDriveFile file = new DDNextDriveFile(dispatches);
                            exportSuccess = file.writeFile(MainActivity.getContext().getDdNextDrive(), title);
                        } else {
                            exportError = "Unable to find the items to export.";
                            exportSuccess = false;
                        }
                        // Called on both outcomes, after exportSuccess and exportError are set.
                        MainActivity.getContext().itemExported();
                    }
                };
                exportThread.start();
            }
        };
        MainActivity.getContext().connectToGoogleDrive(connect);
    }

    /**
     * Returns checked rows in highlights order, or an empty list when rows were never built.
     */
    private List<ListObject> getExportingItems() {
        List<ListObject> exportItems = new ArrayList<ListObject>();
        if (highlights != null) {
            for (int i = 0; i < highlights.size(); i++) {
                ManagementRow managementRow = highlights.get(i);
                if (managementRow.getExport().isChecked()) {
                    exportItems.add(managementRow.getDriveImport());
                }
            }
        }
        return exportItems;
    }

    /**
     * Applies the same checked state and visibility to every row's checkbox.
     */
    private void updateExports(boolean isChecked, boolean isVisible) {
        if (highlights != null) {
            for (int i = 0; i < highlights.size(); i++) {
                CheckBox export = highlights.get(i).getExport();
                export.setChecked(isChecked);
                export.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }



    // Rows are inflated on a background thread and added on the ui thread; messageHandler
    // counts the added rows and dismisses the loading dialog once all of them are in.
    public void loadItems() {
        showLoading();
        resultsLayout.removeAllViews();
        numLoaded = 0;
        // items is replaced on each load, and getFilteredIds and messageHandler both read this
        // list.
        items = getItems();

        export.setEnabled(items.size() > 0);
        // With no items, the row loop adds nothing and no handler message ever arrives, so this is
        // the only place the dialog is dismissed in that case.
        if (items.size() == 0) {
            noResults.setVisibility(View.VISIBLE);
            dismissLoading();
        }
        Thread addRows = new Thread() {
            public void run() {
                // A new list is assigned at thread start, and rows are appended as they are built.
                highlights = new ArrayList<ManagementRow>();
                for (int i = 0; i < items.size(); i++) {
                    final ListObject item = items.get(i);
                    ManagementRow row = addRow(item, resultsLayout);

                    final View equipmentRow = row.getRow();
                    highlights.add(row);

                    // Each row is posted separately, and the message is sent after addView, so
                    // numLoaded only counts rows already attached.
                    MainActivity.getContext().runOnUiThread(new Runnable() {
                        public void run() {
                            resultsLayout.addView(equipmentRow);
                            messageHandler.sendEmptyMessage(0);
                        }
                    });
                }
            }
        };
        addRows.start();
    }

    private void showLoading() {
        // Each call creates a new non-cancelable dialog, and dismissLoading closes the one created
        // last.
        progress = new ProgressDialog(MainActivity.getContext(), R.style.ddnext_dialog);
        progress.setCancelable(false);
        progress.setMessage(getLoadingMessage());
        progress.show();
    }

    private void dismissLoading() {
        progress.dismiss();
    }

    protected void addFilterRow(String header, String description) {
        // The row is inflated without a parent and then appended to filterByLayout, which
        // updateFilters clears beforehand.
        View filterItem = inflater.inflate(R.layout.equipment_choose_from_existing_filter_selected, null);
        TextView headerView = (TextView) filterItem.findViewById(R.id.tvFilterCategory);
        TextView descriptionView = (TextView) filterItem.findViewById(R.id.tvFilterValue);

        headerView.setText(header);
        descriptionView.setText(description);

        // An empty description hides the value view, so a row such as "All" shows only its header.
        if (description.equals("")) {
            descriptionView.setVisibility(View.GONE);
        }

        filterByLayout.addView(filterItem);
    }

    protected abstract String getExportFileTitle();

    protected abstract String getLoadingMessage();

    protected void applyFilters(List<Integer> currentFilterPositions, List<ListObject> filterObjects) {
        if (currentFilterPositions != null) {
            this.currentFilterPositions = currentFilterPositions;
        }
        if (filterObjects != null) {
            this.filterObjects = filterObjects;
        }
        String filterText = search.getText().toString();

        // This list holds matching ids, not items; it shadows the field only inside this method.
        List<Integer> items = getFilteredIds(this.filterObjects, filterText);
        // Each row is checked against every id, so cost grows with rows times matches.
        for (int i = 0; i < highlights.size(); i++) {
            boolean show = shouldShow(highlights.get(i), items);
            highlights.get(i).setVisible(show);
        }

        // No Results depends on the count of matched ids, not on how many rows became visible.
        noResults.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        // The summary is redrawn last so it reflects the filter state stored above.
        this.updateFilters();
    }

    private boolean shouldShow(ManagementRow managementRow, List<Integer> ids) {
        for (int i = 0; i < ids.size(); i++) {
            // Ids are compared with equals, not ==, because both sides are Integer objects.
            if (ids.get(i).equals(managementRow.getDriveImport().getId())) {
                return true;
            }
        }
        return false;
    }
}
