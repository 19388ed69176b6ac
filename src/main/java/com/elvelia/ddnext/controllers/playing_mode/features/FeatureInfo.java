/*
 * Builds one inflated view that shows a feature's details: its source (race, class with subclass,
 * or background), description, minimum level, range and area of effect. The constructor does all
 * the work. It inflates the layout without attaching it, fills the fields from the Feature, and
 * hides the source rows that don't apply. Callers then take the result from getView() and add it
 * to a container themselves. Tapping the area-of-effect label opens an AOEPopup that shares the
 * same layout, inflater and equipmentFrom.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.spells.AOEPopup;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;

public class FeatureInfo {
    /**
     * Detached root view; it stays unattached until a caller adds it through getView().
     */
    private View info;

    public FeatureInfo(final LinearLayout layout, LayoutInflater inflater, final Feature feature, final EquipmentFrom equipmentFrom) {
        // Passing false with the parent lets the parent's layout params apply without attaching
        // the view, so the caller can add it exactly once.
        info = inflater.inflate(R.layout.feature_info, layout, false);
        LinearLayout llFeatureClass = (LinearLayout) info.findViewById(R.id.llFeatureClass);
        LinearLayout llFeatureRace = (LinearLayout) info.findViewById(R.id.llFeatureRace);
        LinearLayout llFeatureBackground = (LinearLayout) info.findViewById(R.id.llFeatureBackground);
        TextView tvClass = (TextView) info.findViewById(R.id.tvClass);
        TextView tvRace = (TextView) info.findViewById(R.id.tvRace);
        TextView tvBackground = (TextView) info.findViewById(R.id.tvBackground);
        TextView tvDescription = (TextView) info.findViewById(R.id.tvDescription);
        LinearLayout llMinimumLevel = (LinearLayout) info.findViewById(R.id.llMinimumLevel);
        TextView tvMinimumLevel = (TextView) info.findViewById(R.id.tvMinimumLevel);
        LinearLayout llRange = (LinearLayout) info.findViewById(R.id.llRange);
        TextView tvRange = (TextView) info.findViewById(R.id.tvRange);
        TextView tvAoe = (TextView) info.findViewById(R.id.tvAoe);

        // Exactly one of the three source rows stays visible for RACE, CLASS and BACKGROUND; any
        // other category hides all three.
        if (feature.getCategory() == FeatureCategory.RACE) {
            tvRace.setText(feature.getRace().getName());
            llFeatureClass.setVisibility(View.GONE);
            llFeatureBackground.setVisibility(View.GONE);
        } else if (feature.getCategory() == FeatureCategory.CLASS) {
            String className = feature.getCharacterClass().getName();
            // A subclass whose id is not 1 adds its name, so class "A" with subclass "B" shows as
            // "A - B"; with id 1 only "A" is shown.
            if (feature.getSubclass().getId() != 1) className += " - " + feature.getSubclass().getName();
            tvClass.setText(className);
            llFeatureRace.setVisibility(View.GONE);
            llFeatureBackground.setVisibility(View.GONE);
        } else if (feature.getCategory() == FeatureCategory.BACKGROUND) {
            tvBackground.setText(feature.getBackground().getName());
            llFeatureClass.setVisibility(View.GONE);
            llFeatureRace.setVisibility(View.GONE);
        } else {
            llFeatureClass.setVisibility(View.GONE);
            llFeatureRace.setVisibility(View.GONE);
            llFeatureBackground.setVisibility(View.GONE);
        }
        tvDescription.setText(feature.getDescription());

        // Concatenating with an empty string turns the int level into text, because passing an int
        // to setText would be taken as a resource id.
        tvMinimumLevel.setText(feature.getMinimumLevel() + "");
        // The range row is hidden for non-ranged features, but tvRange is still filled either way.
        llRange.setVisibility(feature.isRanged() ? View.VISIBLE : View.GONE);
        tvRange.setText(feature.getRange());
        tvAoe.setText(feature.getAreaOfEffect().getName());
        // The area-of-effect label is hidden when the area's name is empty, which also leaves it
        // nothing visible to tap.
        tvAoe.setVisibility(feature.getAreaOfEffect().getName().equals("") ? View.GONE : View.VISIBLE);
        tvAoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // equipmentFrom is passed through unchanged; FeaturePopup supplies null here.
                new AOEPopup(layout, inflater, feature.getAreaOfEffect(), equipmentFrom);
            }
        });
    }

    /**
     * Returns the same detached view every time; adding it to two parents would throw.
     */
    public View getView() {
        return info;
    }
}
