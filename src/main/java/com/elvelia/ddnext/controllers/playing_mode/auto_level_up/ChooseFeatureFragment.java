/*
 * Shows one level-up page that lists the features matching one set of filters, and lets the user
 * tick which ones the character gains. setFilters must run before onCreateView. It stores the
 * filters and asks FeaturesTable for the matching IDs, passing the character's current feature IDs
 * and the search term. onCreateView then loads each ID's feature and inflates one FeatureItemRow
 * per feature. Selection lives only in those rows: tapping a row opens AddFeatureToCartPopup,
 * which calls back through the ChooseFeaturePage methods. save writes the selected IDs for the
 * character and then refreshes the character and the activity's feature list.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.features.AddFeatureToCartPopup;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureFilters;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureItemRow;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class ChooseFeatureFragment extends LevelUpPage implements ChooseFeaturePage {

    private View view;
    private TextView label;
    private LinearLayout featuresLayout;
    private Button selectAll, deselectAll;
    /**
     * Filter values at fixed positions, read by getLabel: index 0 holds the filter type name, 1
     * the class, 2 the subclass, 3 the race and 5 the level.
     */
    private List<ListObject> filters;
    private LayoutInflater inflater;
    /**
     * This fragment, kept so the row click listener can hand it to the popup as the
     * ChooseFeaturePage to call back.
     */
    private ChooseFeatureFragment context;
    /**
     * Feature IDs found by setFilters; null until that call, so onCreateView depends on setFilters
     * having run first.
     */
    private List<Integer> filteredIds;
    /**
     * One entry per displayed feature, in list order; this is the only record of which features
     * are selected.
     */
    private List<FeatureItemRow> rows;
    private PlayerCharacter playerCharacter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defining global variables
        context = this;
        this.inflater = inflater;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();

        // Inflating the view
        view = inflater.inflate(R.layout.choose_feature_fragment, container, false);

        // The rest of initialization
        label = (TextView) view.findViewById(R.id.tvLabel);
        featuresLayout = (LinearLayout) view.findViewById(R.id.llFeatures);
        selectAll = (Button) view.findViewById(R.id.btnSelectAll);
        deselectAll = (Button) view.findViewById(R.id.btnDeselectAll);
        label.setText(getLabel());

        // Setting listeners for select and deselect all
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selecting all
                setAllSelected(true);
            }
        });
        deselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deselecting all
                setAllSelected(false);
            }
        });

        // Retrieving the features to display
        rows = new ArrayList<FeatureItemRow>();
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        // Each ID is looked up separately, so the rows keep the order in which getFilteredIds
        // returned the IDs.
        for (int i = 0; i < filteredIds.size(); i++) {
            Feature feature = FeaturesTable.getFeature(filteredIds.get(i), db);
            addRow(featuresLayout, feature);
        }

        // Returning the view
        return view;
    }

    /**
     * Changes only the rows' selected state; nothing reaches the database until save.
     */
    private void setAllSelected(boolean selected) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setSelected(selected);
        }
    }

    /**
     * Builds the page heading from the filter positions. With a class filter whose class is named
     * A, whose subclass has a non-null ID and the name B, and whose level entry has ID 3 and name
     * 3, the result is "A (B) - Level 3". A race filter uses the name at index 3 instead. Any
     * other type returns "Feat" with no level suffix.
     */
    private String getLabel() {

        // Variables
        String label = "";
        String filterName = filters.get(0).getName();
        if (filterName.equals("Class")) {
            ListObject classs = filters.get(1);
            ListObject subclass = filters.get(2);
            label = classs.getName();
            if (subclass.getId() != null) {
                label += " (" + subclass.getName() + ")";
            }
        } else if (filterName.equals("Race")) {
            label = filters.get(3).getName();
        } else {
            return "Feat";
        }
        ListObject level = filters.get(5);
        int levelNumber = level.getId();
        // A level ID of 0 or less leaves the " - Level" suffix off.
        if (levelNumber > 0) {
            label += " - Level " + level.getName();
        }

        // Returning the label
        return label;
    }

    /**
     * Inflates one feature row and registers its FeatureItemRow in rows, so bulk selection and
     * saving can reach it. The source line shows the race, class or background the feature belongs
     * to. Other categories get an empty source, and feats hide the source line.
     */
    private void addRow(final LinearLayout layout, Feature feature) {

        // The view
        View view = inflater.inflate(R.layout.single_feature_row, layout, false);
        final FeatureItemRow itemRow = new FeatureItemRow(view, false, PlayingActivity.getContext(), true, feature);
        rows.add(itemRow);

        // The text
        String name = feature.getName();
        FeatureCategory category = feature.getCategory();
        String source = "";
        if (category == FeatureCategory.RACE) {
            source = feature.getRace().getName();
        }
        else if (category == FeatureCategory.CLASS) {
            source = feature.getCharacterClass().getName();
        }
        else if (category == FeatureCategory.BACKGROUND) {
            source = feature.getBackground().getName();
        }

        // Setting the text of this view
        TextView nameText = (TextView) view.findViewById(R.id.tvFeatureName);
        nameText.setText(name);
        TextView sourceText = (TextView) view.findViewById(R.id.tvFeatureCategory);
        sourceText.setText(source);
        if (category == FeatureCategory.FEAT) {
            sourceText.setVisibility(View.GONE);
        }

        // Setting the listener
        view.setOnClickListener(new View.OnClickListener() {
            // The popup gets this fragment as its ChooseFeaturePage, so choosing or removing the
            // feature returns through addToCart or removeFromCart.
            @Override
            public void onClick(View view) {

                // Choosing the feature
                AddFeatureToCartPopup addFeatureToCartPopup = new AddFeatureToCartPopup(layout, inflater, playerCharacter, itemRow, context, false);
            }
        });

        // Adding the view
        layout.addView(view);
    }

    /**
     * Adding to the cart only marks the row selected; it is written later by save along with every
     * other selected row.
     */
    @Override
    public void addToCart(FeatureItemRow row) {

        // Setting it selected
        row.setSelected(true);
    }

    /**
     * The null check covers getFeatureItemRow finding no row for a feature.
     */
    @Override
    public void removeFromCart(FeatureItemRow row) {

        // Setting it deselected
        if (row != null) {
            row.setSelected(false);
        }
    }

    /**
     * Finds the displayed row by feature ID; a feature not shown on this page is quietly ignored.
     */
    @Override
    public void removeFromCart(Feature feature) {

        // Finding the row
        FeatureItemRow row = getFeatureItemRow(feature);

        // Setting it deselected
        removeFromCart(row);
    }

    // Getting the feature item row object that contains the feature
    private FeatureItemRow getFeatureItemRow(Feature feature) {

        // Getting the matching row
        for (int i = 0; i < rows.size(); i++) {
            // Returns the first row whose feature has the same ID as the given one.
            if (rows.get(i).getFeature().getId() == feature.getId()) {
                return rows.get(i);
            }
        }

        // Nothing found
        return null;
    }

    /**
     * Collects the features of selected rows in display order; the result is empty when nothing is
     * ticked.
     */
    public List<Feature> getSelectedFeatures() {

        // Variables
        List<Feature> features = new ArrayList<Feature>();

        // Adding all the selected features
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isSelected()) {
                features.add(rows.get(i).getFeature());
            }
        }

        // Returning the features
        return features;
    }

    /**
     * Must be called before the view is created, because onCreateView builds its rows from the IDs
     * found here.
     */
    public void setFilters(List<ListObject> filters, String searchTerm) {

        // Setting up the filtered features and the filters
        PlayerCharacter playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        this.filters = filters;
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        filteredIds = FeaturesTable.getFilteredIds(db, "", new FeatureFilters(filters),
                CharacterFeaturesTable.getFeatureIdsByCharacterId(playerCharacter.getId(), db), searchTerm);
    }

    /**
     * An empty selection produces one warning naming this page's label; any non-empty selection
     * produces none.
     */
    public List<String> getWarningItems() {

        // Returning if enough features were selected
        List<String> warningItems = new ArrayList<String>();
        if (getSelectedFeatures().size() == 0) {
            warningItems.add("no features were selected for " + getLabel());
        }
        return warningItems;
    }

    /**
     * The selected features are inserted first. Then the character's features are updated with the
     * same database, and only after that is the activity's feature list refreshed.
     */
    public void save() {

        // Adding the character features to the database
        List<Feature> features = getSelectedFeatures();
        List<Integer> featureIds = new ArrayList<Integer>();
        for (int i = 0; i < features.size(); i++) {
            featureIds.add(features.get(i).getId());
        }
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        CharacterFeaturesTable.insert(db, playerCharacter.getId(), featureIds);

        // Updating the features of the player character
        playerCharacter.updateFeatures(db);

        // Updating the feature list
        PlayingActivity.getContext().updateFeatureList();
    }
}
