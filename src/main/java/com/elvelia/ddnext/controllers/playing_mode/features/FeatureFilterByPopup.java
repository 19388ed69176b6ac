/*
 * Builds a full-screen filter dialog with nine spinners (category, class, subclass, race,
 * background, minimum level, range, area of effect, area of effect type) loaded from database
 * tables and Util sources. The positions list holds the selected index of each spinner in that
 * fixed order. setSpinnerPositions restores those indexes when the dialog opens, and the Apply
 * button writes them back and passes them, together with the nine selected objects in the same
 * order, to FeatureManagement.applyFeatureFilters. Selection listeners show or hide dependent
 * rows: category decides the class, subclass, race and background rows, class reloads the subclass
 * list, range shows the area of effect row, and area of effect shows the type spinner. The
 * subclass index is restored by two flags, because the subclass list only exists once a class has
 * been selected.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

public class FeatureFilterByPopup {

    private LinearLayout classLayout;
    private LinearLayout subclassLayout;
    private LinearLayout raceLayout;
    private LinearLayout backgroundLayout;
    private LinearLayout areaOfEffectLayout;

    private Spinner categorySpinner;
    private Spinner classSpinner;
    private Spinner subclassSpinner;
    private Spinner raceSpinner;
    private Spinner backgroundSpinner;
    private Spinner minimumLevel;
    private Spinner range;
    private Spinner areaOfEffect;
    private Spinner areaOfEffectType;

    private DDNextContext ddNextContext;
    /**
     * Nine spinner indexes, ordered as above. It may arrive null, in which case
     * setSpinnerPositions builds a new list; a list passed in is updated in place by
     * updateFilterPositions.
     */
    private List<Integer> positions;

    private List<ListObject> categorySource;
    private List<ListObject> classSource;
    /**
     * Replaced each time a class is selected; Apply reads whichever list is current.
     */
    private List<ListObject> subclassSource;
    private List<RaceObject> raceSource;
    /**
     * Holds RaceObject entries, so the background spinner uses a RaceAdapter like the race
     * spinner.
     */
    private List<RaceObject> backgroundSource;
    private List<ListObject> minimumLevelSource;
    private List<ListObject> rangeSource;
    private List<ListObject> areaOfEffectSource;
    private List<ListObject> areaOfEffectTypeSource;

    /**
     * True until the first class selection event. That first event restores the stored subclass
     * index, and every later class change selects index 0.
     */
    private boolean initializingSubclass = true;
    /**
     * Set only when positions was null but filterObjects were given. The first class event then
     * looks up the stored subclass id in the newly loaded subclass list.
     */
    private boolean shouldInitializeSubclassPosition = false;

    /**
     * Select a subset of features to query from
     */
    public FeatureFilterByPopup(final LinearLayout rootView, LayoutInflater inflater, final List<Integer> positions,
                                final List<ListObject> filterObjects, DDNextContext ddNextContext, final FeatureManagement featureManagement) {
        final View layout = inflater.inflate(R.layout.choose_from_existing_features_filter_by, rootView, false);

        SQLiteDatabase db = ddNextContext.getDB();

        this.positions = positions;
        this.ddNextContext = ddNextContext;

        categorySpinner = layout.findViewById(R.id.spFeatureCategory);
        classSpinner = layout.findViewById(R.id.spFeatureClass);
        subclassSpinner = layout.findViewById(R.id.spFeatureSubclass);
        raceSpinner = layout.findViewById(R.id.spFeatureRace);
        backgroundSpinner = layout.findViewById(R.id.spFeatureBackground);
        minimumLevel = layout.findViewById(R.id.spMinimumLevel);
        range = layout.findViewById(R.id.spRange);
        areaOfEffect = layout.findViewById(R.id.spAreaOfEffect);
        areaOfEffectType = layout.findViewById(R.id.spAreaOfEffectType);

        classLayout = layout.findViewById(R.id.llFeatureClass);
        subclassLayout = layout.findViewById(R.id.llFeatureSubclass);
        raceLayout = layout.findViewById(R.id.llFeatureRace);
        backgroundLayout = layout.findViewById(R.id.llFeatureBackground);
        areaOfEffectLayout = layout.findViewById(R.id.llAreaOfEffect);

        categorySource = Util.getFeatureFilterBySource();
        classSource = ClassesTable.getClassFilters(db);
        // Preliminary list; the class listener replaces it and its adapter once a class is
        // selected.
        subclassSource = SubclassesTable.getSubclassFilters(db, 0);
        raceSource = RacesTable.getRaceFilters(db);
        backgroundSource = BackgroundsTable.getParentBackgroundsSource(db, false, true, false);
        minimumLevelSource = LevelsTable.getMinimumLevelsSource(db);
        rangeSource = Util.getYesNoSource();
        areaOfEffectSource = Util.getYesNoSource();
        areaOfEffectTypeSource = Util.getAreaOfEffectFilterBySource(db);

        // Race and background get RaceAdapter below instead of Util.setAdapter.
        Util.setAdapter(categorySource, categorySpinner, ddNextContext);
        Util.setAdapter(classSource, classSpinner, ddNextContext);
        Util.setAdapter(minimumLevelSource, minimumLevel, ddNextContext);
        Util.setAdapter(rangeSource, range, ddNextContext);
        Util.setAdapter(areaOfEffectSource, areaOfEffect, ddNextContext);
        Util.setAdapter(areaOfEffectTypeSource, areaOfEffectType, ddNextContext);

        RaceAdapter adapter = new RaceAdapter(ddNextContext, android.R.layout.simple_spinner_item, raceSource);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        raceSpinner.setAdapter(adapter);

        final RaceAdapter backgroundAdapter = new RaceAdapter(ddNextContext, android.R.layout.simple_spinner_item, backgroundSource);
        backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(backgroundAdapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The category name is mapped to an option number, then the option to row
                // visibility. Names other than the five listed give -1, which hides every row, as
                // All and Feat also do.
                String category = categorySource.get(position).getName();
                int option = -1;
                switch(category) {
                    case("All"):
                        option = 0;
                        break;
                    case("Feat"):
                        option = 1;
                        break;
                    case("Class"):
                        option = 2;
                        break;
                    case("Race"):
                        option = 3;
                        break;
                    case("Background"):
                        option = 4;
                        break;
                }

                switch(option) {
                    case(0):
                        setSpinnerVisibility(false, false, false);
                        break;
                    case(1):
                        setSpinnerVisibility(false, false, false);
                        break;
                    case(2):
                        setSpinnerVisibility(true, false, false);
                        break;
                    case(3):
                        setSpinnerVisibility(false, true, false);
                        break;
                    case(4):
                        setSpinnerVisibility(false, false, true);
                        break;
                    default:
                        setSpinnerVisibility(false, false, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each class change reloads the subclasses for that class id and rebinds the
                // subclass spinner.
                ListObject classObject = classSource.get(position);
                SQLiteDatabase classDb = ddNextContext.getDB();
                subclassSource = SubclassesTable.getSubclassFilters(classDb, classObject.getId());
                Util.setAdapter(subclassSource, subclassSpinner, ddNextContext);

                // For example, reopening with a stored subclass id found at index 3 of the new
                // list sets positions[2] to 3, and the spinner is then moved to 3.
                if (shouldInitializeSubclassPosition) {
                    FeatureFilterByPopup.this.positions.set(2, Util.getSelectionIndex(subclassSource, filterObjects.get(2).getId()));
                    shouldInitializeSubclassPosition = false;
                }

                int subclassPosition = (initializingSubclass) ? FeatureFilterByPopup.this.positions.get(2) : 0;
                subclassSpinner.setSelection(subclassPosition);
                initializingSubclass = false;

                // An entry with a null id, or a hidden class row, hides the subclass row. This runs
                // after setSpinnerVisibility from the category listener and overrides it.
                subclassLayout.setVisibility((classObject.getId() == null || classLayout.getVisibility() != View.VISIBLE) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only an id of 1 shows the area of effect row; a null id or any other value hides
                // it.
                Integer rangeValue = rangeSource.get(position).getId();
                areaOfEffectLayout.setVisibility(rangeValue != null && rangeValue == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        areaOfEffect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Integer areaOfEffectValue = areaOfEffectSource.get(position).getId();
                areaOfEffectType.setVisibility(areaOfEffectValue != null && areaOfEffectValue == 1 ? View.VISIBLE : View.GONE);
                // Moving the type back to index 0 means Apply sends the first area of effect type
                // entry whenever area of effect is not 1.
                if (areaOfEffectValue == null || areaOfEffectValue == 0) { // clear the selection if AoE not selected
                    areaOfEffectType.setSelection(0);
                }
                // The area of effect spinner is narrowed only when it is set to a value other than
                // 0 or null.
                updateWidth(areaOfEffectValue, areaOfEffect);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after every listener is attached, so the selections made here are the ones those
        // listeners react to.
        setSpinnerPositions(filterObjects);

        DialogInterface.OnClickListener applyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                List<ListObject> filterList = new ArrayList<>();

                // Entries are added in the same order as positions, and in the order
                // FeatureFilters expects.
                filterList.add(categorySource.get(categorySpinner.getSelectedItemPosition()));
                filterList.add(classSource.get(classSpinner.getSelectedItemPosition()));
                int subclassIndex = subclassSpinner.getSelectedItemPosition();
                // If the subclass spinner reports no selection (-1), the first subclass entry is
                // used.
                filterList.add(subclassSource.get((subclassIndex == -1) ? 0 : subclassIndex));
                // Race and background items are RaceObject, so each is turned into its ListObject.
                filterList.add(raceSource.get(raceSpinner.getSelectedItemPosition()).getListObject());
                filterList.add(backgroundSource.get(backgroundSpinner.getSelectedItemPosition()).getListObject());
                filterList.add(minimumLevelSource.get(minimumLevel.getSelectedItemPosition()));
                filterList.add(rangeSource.get(range.getSelectedItemPosition()));
                filterList.add(areaOfEffectSource.get(areaOfEffect.getSelectedItemPosition()));
                filterList.add(areaOfEffectTypeSource.get(areaOfEffectType.getSelectedItemPosition()));

                // The indexes are stored before the callback, so the caller receives the current
                // selections along with filterList.
                updateFilterPositions();
                featureManagement.applyFeatureFilters(FeatureFilterByPopup.this.positions, filterList);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog);
        builder.setTitle("Filter By");
        builder.setView(layout);
        // Apply is the dialog's only button; as an AlertDialog button it also closes the dialog.
        builder.setNegativeButton("Apply", applyListener);
        AlertDialog dialog = builder.create();
        dialog.show();

        Util.setPopupFullScreen(dialog);
    }

    /**
     * A value of 0 or null gives full width. Otherwise the width is a fixed 50dp turned into
     * pixels, e.g. 100 px on a display with density 2.0.
     */
    private void updateWidth(Integer areaOfEffectValue, Spinner areaOfEffect) {
        if (areaOfEffectValue == null || areaOfEffectValue == 0) {
            areaOfEffect.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ddNextContext.getResources().getDisplayMetrics());
            areaOfEffect.setLayoutParams(new LinearLayout.LayoutParams(widthInPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Set the visibility for the given spinner layouts
     */
    private void setSpinnerVisibility(boolean classSpinnerShowing, boolean raceSpinnerShowing, boolean backgroundSpinnerShowing) {
        classLayout.setVisibility((classSpinnerShowing) ? View.VISIBLE : View.GONE);
        // The subclass row follows the class row here, but the class listener can hide it again.
        subclassLayout.setVisibility((classSpinnerShowing) ? View.VISIBLE : View.GONE);
        raceLayout.setVisibility((raceSpinnerShowing) ? View.VISIBLE : View.GONE);
        backgroundLayout.setVisibility((backgroundSpinnerShowing) ? View.VISIBLE : View.GONE);
    }

    /**
     * positions is never null by now, because setSpinnerPositions has filled it in during
     * construction.
     */
    private void updateFilterPositions() {
        positions.set(0, categorySpinner.getSelectedItemPosition());
        positions.set(1, classSpinner.getSelectedItemPosition());
        positions.set(2, subclassSpinner.getSelectedItemPosition());
        positions.set(3, raceSpinner.getSelectedItemPosition());
        positions.set(4, backgroundSpinner.getSelectedItemPosition());
        positions.set(5, minimumLevel.getSelectedItemPosition());
        positions.set(6, range.getSelectedItemPosition());
        positions.set(7, areaOfEffect.getSelectedItemPosition());
        positions.set(8, areaOfEffectType.getSelectedItemPosition());
    }

    private void setSpinnerPositions(List<ListObject> filterObjects) {
        // There are three cases. With neither list given, every index is 0. With only
        // filterObjects given, each index is looked up in its source. With positions given, they
        // are used as they are.
        if (positions == null && filterObjects == null) {
            positions = new ArrayList<>();
            positions.add(0); // category
            positions.add(0); // class
            positions.add(0); // subclass
            positions.add(0); // race
            positions.add(0); // background
            positions.add(0); // minimum level
            positions.add(0); // range
            positions.add(0); // area of effect
            positions.add(0); // area of effect type
        } else if (positions == null) {
            positions = new ArrayList<>();
            // Category is matched by name and the rest by id. Race and background use
            // getSelectedRaceIndex because their sources hold RaceObject.
            positions.add(Util.getSelectionIndex(categorySource, filterObjects.get(0).getName())); // category
            positions.add(Util.getSelectionIndex(classSource, filterObjects.get(1).getId())); // class
            // This is only a placeholder, since the subclass list depends on the class. The class
            // listener fills in the real index through shouldInitializeSubclassPosition.
            positions.add(0); // subclass
            shouldInitializeSubclassPosition = true;
            positions.add(Util.getSelectedRaceIndex(raceSource, filterObjects.get(3).getId())); // race
            positions.add(Util.getSelectedRaceIndex(backgroundSource, filterObjects.get(4).getId())); // background
            positions.add(Util.getSelectionIndex(minimumLevelSource, filterObjects.get(5).getId())); // minimum level
            positions.add(Util.getSelectionIndex(rangeSource, filterObjects.get(6).getId())); // range
            positions.add(Util.getSelectionIndex(areaOfEffectSource, filterObjects.get(7).getId())); // area of effect
            positions.add(Util.getSelectionIndex(areaOfEffectTypeSource, filterObjects.get(8).getId())); // area of effect type
        }

        // Index 2 is skipped here; the subclass spinner is set by the class listener once its list
        // is loaded.
        categorySpinner.setSelection(positions.get(0));
        classSpinner.setSelection(positions.get(1));
        raceSpinner.setSelection(positions.get(3));
        backgroundSpinner.setSelection(positions.get(4));
        minimumLevel.setSelection(positions.get(5));
        range.setSelection(positions.get(6));
        areaOfEffect.setSelection(positions.get(7));
        areaOfEffectType.setSelection(positions.get(8));
    }
}
