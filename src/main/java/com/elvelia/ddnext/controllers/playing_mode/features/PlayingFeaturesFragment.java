/*
 * Fragment that lists the player character's features and feature abilities and opens popups to
 * add, view, edit or use them. onCreateView finds the two containers and builds the ability rows.
 * onResume reloads the features from the database on every resume and rebuilds their rows, then
 * asks the activity to refresh quick attacks. A static reference lets other code reach the live
 * fragment through getCtx(), and popups call the public update methods after they change data.
 * Ability rows use a FeatureAbility with id 0 as the trailing "Add Ability" entry.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureAbility;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class PlayingFeaturesFragment extends Fragment {
    /**
     * Set to the most recent instance in onCreateView; getCtx() returns null before the first view
     * is created, and it keeps pointing at the last fragment afterwards.
     */
    private static PlayingFeaturesFragment context;
    private LinearLayout featuresLayout;
    private LinearLayout featureAbilitiesLayout;
    private PlayerCharacter playerCharacter;
    private List<Feature> features;
    private TextView noFeatures;
    private LayoutInflater inflater;

    /**
     * Other code must only call the update methods after onCreateView has run, since those methods
     * use layouts and the inflater assigned there.
     */
    public static PlayingFeaturesFragment getCtx() {
        return context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        View v = inflater.inflate(R.layout.playing_mode_features, container, false);
        featuresLayout = (LinearLayout) v.findViewById(R.id.llFeatures);
        featureAbilitiesLayout = (LinearLayout) v.findViewById(R.id.llFeatureAbilities);
        noFeatures = (TextView) v.findViewById(R.id.tvNoFeatures);

        Button btnAddFeature = (Button) v.findViewById(R.id.btnAddFeature);
        btnAddFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeature();
            }
        });

        // Only the abilities are built here; the feature rows are filled by onResume through
        // updateFeatures, so they are reloaded on every return to the fragment.
        updateFeatureAbilities();

        return v;
    }

    /**
     * Adds one tappable feature row whose subtitle names its race, class or background. FEAT rows
     * hide the subtitle, and any other category gets an empty one.
     */
    private void addRow(final LinearLayout layout, final Feature feature) {
        View v = inflater.inflate(R.layout.single_feature_row, layout, false);
        com.elvelia.ddnext.model.Feature.FeatureCategory category = feature.getCategory();
        String featureName = feature.getName();
        String categoryName;
        if (category == FeatureCategory.RACE) {
            categoryName = feature.getRace().getName();
        } else if (category == FeatureCategory.CLASS) {
            categoryName = feature.getCharacterClass().getName();
        } else if (category == FeatureCategory.BACKGROUND) {
            categoryName = feature.getBackground().getName();
        } else {
            categoryName = "";
        }
        ((TextView)v.findViewById(R.id.tvFeatureName)).setText(featureName);
        TextView tvCategory = (TextView)v.findViewById(R.id.tvFeatureCategory);
        tvCategory.setText(categoryName);
        if (category == FeatureCategory.FEAT) {
            tvCategory.setVisibility(View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the row's parent layout, so FeaturePopup and its follow-up popups inflate
                // against featuresLayout.
                editFeature(layout, feature);
            }
        });

        layout.addView(v);
    }

    /**
     * Adds one ability row. An ability with id 0 is the add entry and opens the edit popup; any
     * other ability shows its remaining uses and opens the usage popup.
     */
    private void addAbility(final LinearLayout layout, final FeatureAbility featureAbility) {
        View v = inflater.inflate(R.layout.single_feature_ability, layout, false);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
        if (featureAbility.getId() == 0) {
            tvName.setText("Add Ability");
            tvValue.setText("+");
        } else {
            tvName.setText(featureAbility.getName());
            String value = "";
            if (featureAbility.isQuantity()) {
                value += featureAbility.getQuantityRemaining();
            } else if (featureAbility.isDice()) {
                // Dice abilities show count and die size, so 3 remaining with size 8 reads "3d8".
                // An ability that is neither quantity nor dice shows an empty value.
                value += featureAbility.getQuantityRemaining() + "d" + featureAbility.getDiceSize();
            }
            tvValue.setText(value);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (featureAbility.getId() == 0) {
                    new EditFeatureAbilityPopup(layout, inflater, playerCharacter, featureAbility);
                } else {
                    new FeatureAbilityPopup(layout, inflater, playerCharacter, featureAbility);
                }
            }
        });

        layout.addView(v);
    }

    private void addFeature() {
        new AddFeaturePopup(featuresLayout, inflater, playerCharacter);
    }

    /**
     * Although named as an edit, this opens the read-only FeaturePopup; editing is reached from
     * that popup's title button.
     */
    private void editFeature(final LinearLayout layout, final Feature feature) {
        new FeaturePopup(layout, inflater, playerCharacter, feature);
    }

    /**
     * Clears the rows, reloads the character's features from the database into the model, then
     * redraws. This keeps the model and the screen in step after adding or removing features.
     */
    public void updateFeatures() {
        featuresLayout.removeAllViews();
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        playerCharacter.setFeatures(CharacterFeaturesTable.getFeaturesByCharacterId(playerCharacter.getId(), db));
        features = playerCharacter.getFeatures();
        // The "no features" message shows only for an empty list; rows are still cleared in that
        // case.
        noFeatures.setVisibility(features.size() == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < features.size(); i++) {
            addRow(featuresLayout, features.get(i));
        }

        // Quick attacks are refreshed after the reload because they are derived from the
        // character's current features.
        PlayingActivity.getContext().updateQuickAttacks();
    }

    /**
     * Rebuilds from the abilities already held in the model without re-reading the database, so
     * callers must update the character first.
     */
    public void updateFeatureAbilities() {
        featureAbilitiesLayout.removeAllViews();
        List<FeatureAbility> featureAbilityList = playerCharacter.getFeatureAbilities();
        for (int i = 0; i < featureAbilityList.size(); i++) {
            addAbility(featureAbilitiesLayout, featureAbilityList.get(i));
        }
        // Always appended last so the add entry follows the real abilities, even when the list is
        // empty.
        addAbility(featureAbilitiesLayout, new FeatureAbility());
    }

    @Override
    public void onResume() {
        // Calling super first is required by the Fragment lifecycle; the feature list is then
        // rebuilt on every resume.
        super.onResume();
        updateFeatures();
    }
}
