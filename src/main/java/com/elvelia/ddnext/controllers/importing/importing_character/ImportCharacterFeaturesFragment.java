/*
 * Lists an imported character's features, replacing each one that has an exact database match and
 * highlighting the rest so the user can open a popup to resolve them. A background thread fills
 * the list. It posts each row to the UI thread and reports it to the instruction page, whose
 * loading dialog counts the rows as they arrive. After the popup, importCallback swaps in the
 * chosen feature and rebuilds the list. When the character is saved, every feature still unmatched
 * is matched or imported as new, and the result becomes the character's feature list. Each method
 * that reads items first waits for the population thread to finish.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.FeatureImportingMatch;
import com.elvelia.ddnext.controllers.importing.ImportingPopup;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class ImportCharacterFeaturesFragment extends ImportCharacterPage {
    /**
     * Set in onCreateView so that other code can reach the current page through getCtx.
     */
    private static ImportCharacterFeaturesFragment context;
    private LayoutInflater inflater;
    private View view;
    private LinearLayout featuresLayout;
    private TextView noFeatures;
    private PlayerCharacter playerCharacter;
    /**
     * Built by the population thread, one entry for each row in the same order as the character's
     * features; replaced on each rebuild.
     */
    private List<ImportFeatureItem> items;
    /**
     * Only one population runs at a time, because every rebuild first joins the previous thread.
     */
    private Thread populateThread;

    public static ImportCharacterFeaturesFragment getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = this;
        view = inflater.inflate(R.layout.playing_mode_features, container, false);

        TextView header = (TextView)view.findViewById(R.id.tvHeader);
        featuresLayout = (LinearLayout)view.findViewById(R.id.llFeatures);
        LinearLayout abilities = (LinearLayout)view.findViewById(R.id.llFeatureAbilitiesContainer);
        noFeatures = (TextView)view.findViewById(R.id.tvNoFeatures);
        TextView featuresHeader = (TextView)view.findViewById(R.id.tvFeaturesHeader);
        Button btnAddFeature = (Button)view.findViewById(R.id.btnAddFeature);

        header.setVisibility(View.VISIBLE);
        abilities.setVisibility(View.GONE);
        featuresHeader.setVisibility(View.GONE);
        btnAddFeature.setVisibility(View.GONE);

        updateFeaturesList();

        return view;
    }

    public void updateFeaturesList() {
        // Waits for any earlier population, so two threads never fill the layout and items at
        // once.
        Util.join(populateThread);
        // The dialog stays open until one message has arrived for each feature, and addRow sends
        // those messages.
        ImportCharacterInstructionPage.getCtx().loadMoreItems(playerCharacter.getFeatures().size());
        populateThread = new Thread() {
            @Override
            public void run() {
                MainActivity.getContext().runOnUiThread(new Runnable() {
                    public void run() {
                        featuresLayout.removeAllViews();
                    }
                });
                // The list is swapped for a new one before any rows are added, so it only ever
                // holds rows from this rebuild.
                items = new ArrayList<>();
                SQLiteDatabase db = MainActivity.getContext().getDB();
                final List<Feature> features = playerCharacter.getFeatures();
                MainActivity.getContext().runOnUiThread(new Runnable() {
                    public void run() {
                        noFeatures.setVisibility(features.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
                for (int i=0; i<features.size(); i++) {
                    // Ids are reset to negative list positions, e.g. -2 for the second feature,
                    // which importCallback gets as the old id; they never equal the database id
                    // kept by a matched feature that replaces its entry.
                    features.get(i).setId(-(i + 1));
                    // A perfect match is written back into the character's own list, so later
                    // rebuilds, and the save, see the database feature.
                    Feature cf = FeaturesTable.findPerfectMatch(db, features.get(i));
                    if (cf != null) {
                        features.set(i, cf);
                    }
                    // Runs on the worker thread: inflating and styling happen here, and only the
                    // addView is posted to the UI thread.
                    addRow(featuresLayout, features.get(i), cf != null);
                }
            }
        };
        populateThread.start();
    }

    private void addRow(final LinearLayout layout, final Feature feature, final boolean hasPerfectMatch) {
        final View row = inflater.inflate(R.layout.single_feature_row, layout, false);

        String featureName = feature.getName();
        FeatureCategory category = feature.getCategory();
        // Only race, class and background features get a parent name; for any other category the
        // label stays empty.
        String parent = "";
        if (category == FeatureCategory.RACE) {
            parent = feature.getRace().getName();
        }
        else if (category == FeatureCategory.CLASS) {
            parent = feature.getCharacterClass().getName();
        }
        else if (category == FeatureCategory.BACKGROUND) {
            parent = feature.getBackground().getName();
        }

        LinearLayout featureRowLayout = (LinearLayout)row.findViewById(R.id.llBorderLayout);
        TextView tvFeatureName = (TextView)row.findViewById(R.id.tvFeatureName);
        tvFeatureName.setText(featureName);
        TextView tvFeatureCategory = (TextView)row.findViewById(R.id.tvFeatureCategory);
        tvFeatureCategory.setText(parent);

        if (category == FeatureCategory.FEAT) {
            tvFeatureCategory.setVisibility(View.GONE);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that already have a perfect match do nothing on click; otherwise a popup
                // opens for a file holding only this feature, with this fragment as the context
                // that receives importCallback.
                if (!hasPerfectMatch) {
                    List<DDNextDriveImport> features = new ArrayList<>();
                    features.add(feature);
                    DDNextDriveFile file = new DDNextDriveFile(features);
                    ImportingPopup importingPopup = new ImportingPopup(layout, inflater,
                            file, context);
                }
            }
        });

        // The flag records the state at the time of this build and never changes afterwards; a
        // later rebuild is what makes a feature resolved by the popup count as matched.
        items.add(new ImportFeatureItem(feature, hasPerfectMatch));
        if (!hasPerfectMatch) {
            tvFeatureName.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
            tvFeatureCategory.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
            featureRowLayout.setBackgroundDrawable(MainActivity.getContext().getResources()
                    .getDrawable(R.drawable.skill_with_disadvantage));
        }
        else {
            tvFeatureName.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
            tvFeatureCategory.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
            featureRowLayout.setBackgroundDrawable(MainActivity.getContext().getResources()
                    .getDrawable(R.drawable.note_border));
        }

        MainActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.addView(row);
                // The message goes out only after the row is added, so the dialog closes once
                // every row is visible.
                ImportCharacterInstructionPage.getCtx().getMessageHandler().sendEmptyMessage(0);
            }
        });
    }

    /**
     * Called after the user picks or creates a feature in the popup. A feature the popup inserted
     * or replaced has already taken another id, so updateFeature does not find it and the rebuild
     * swaps it for its perfect match. The list is then rebuilt and quick attacks are refreshed, if
     * that page exists, since they may refer to features.
     */
    @Override
    public void importCallback(int newFeatureId, int oldFeatureId) {
        // Waits until the ids have been reset, so the old id from the popup can be found in the
        // list.
        Util.join(populateThread);
        updateFeature(newFeatureId, oldFeatureId);
        updateFeaturesList();
        ImportCharacterQuickAttacksFragment f = ImportCharacterQuickAttacksFragment.getCtx();
        if (f != null) {
            f.updateQuickAttacks();
        }
    }

    /**
     * Finds the entry by its temporary negative id and puts the database feature in its place; if
     * the id is not found, or the database returns null, the list stays as it is.
     */
    private void updateFeature(int newFeatureId, int oldFeatureId) {
        List<Feature> features = playerCharacter.getFeatures();
        int i = getFeatureIndex(features, oldFeatureId);
        if (i > -1) {
            Feature f = FeaturesTable.getFeature(newFeatureId, MainActivity.getContext().getDB());
            if (f != null) {
                features.set(i, f);
            }
        }
    }

    /**
     * Returns the first index whose id equals the given one, or -1 when there is none.
     */
    private int getFeatureIndex(List<Feature> features, int id) {
        for (int i=0; i<features.size(); i++) {
            if (features.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void setPlayerCharacter(PlayerCharacter playerCharacter) {
        this.playerCharacter = playerCharacter;
    }

    @Override
    public void updateCharacter(SQLiteDatabase db) {
        // items must be complete before anything is resolved; otherwise rows would be missing from
        // the saved list.
        Util.join(populateThread);
        resolveRemainingItems(db);
        // Only items whose feature is not null are saved.
        playerCharacter.setFeatures(getFeatures());
    }

    /**
     * Resolves each feature that was unmatched when the rows were built. It tries a perfect match
     * first. If there is none, and the feature has no class or its class id is 0, or its subclass
     * id is 1 or 0, it is imported as new. Otherwise the lookup is tried again with subclass id 1.
     * For example, subclass 5 with no match becomes 1; if a feature matches then, that one is
     * used, and if not, 5 is put back and the feature is imported as new.
     */
    private void resolveRemainingItems(SQLiteDatabase db) {
        for (int i=0; i<items.size(); i++) {
            if (!items.get(i).hasPerfectMatch()) {
                Feature f = items.get(i).getFeature();
                Feature cf = FeaturesTable.findPerfectMatch(db, f);
                if (cf == null) {
                    if (f.getCharacterClass() == null || f.getCharacterClass().getId() == 0) {
                        cf = FeatureImportingMatch.importAsNew(db, f);
                        items.get(i).setFeature(cf);
                        continue;
                    }
                    int subclass = f.getSubclass().getId();
                    if (subclass == 1 || subclass == 0) {
                        cf = FeatureImportingMatch.importAsNew(db, f);
                        items.get(i).setFeature(cf);
                        continue;
                    }
                    f.getSubclass().setId(1);
                    cf = FeaturesTable.findPerfectMatch(db, f);
                    if (cf == null) {
                        f.getSubclass().setId(subclass);
                        cf = FeatureImportingMatch.importAsNew(db, f);
                        items.get(i).setFeature(cf);
                    }
                    else {
                        items.get(i).setFeature(cf);
                    }
                }
                else {
                    items.get(i).setFeature(cf);
                }
            }
        }
    }

    private List<Feature> getFeatures() {
        List<Feature> features = new ArrayList<>();
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getFeature() != null) {
                features.add(items.get(i).getFeature());
            }
        }
        return features;
    }

    @Override
    public boolean hasNotFoundItems() {
        Util.join(populateThread);
        // Any row built without a perfect match counts, even one the popup has resolved since,
        // until the list is rebuilt.
        for (int i=0; i<items.size(); i++) {
            if (!items.get(i).hasPerfectMatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the feature to save for one row and whether it matched when the row was built;
     * setFeature does not change the flag.
     */
    private class ImportFeatureItem {
        private Feature feature;
        private boolean hasPerfectMatch;

        public ImportFeatureItem(Feature feature, boolean hasPerfectMatch) {
            this.feature = feature;
            this.hasPerfectMatch = hasPerfectMatch;
        }

        public Feature getFeature() {
            return feature;
        }
        public void setFeature(Feature feature) {
            this.feature = feature;
        }
        public boolean hasPerfectMatch() {
            return this.hasPerfectMatch;
        }
    }
}
