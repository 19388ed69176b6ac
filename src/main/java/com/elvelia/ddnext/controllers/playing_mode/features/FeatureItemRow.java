package com.elvelia.ddnext.controllers.playing_mode.features;

import android.view.View;

import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ItemRow;
import com.elvelia.ddnext.model.Feature.Feature;

/**
 * Item row that also carries the feature it displays.
 */
public class FeatureItemRow extends ItemRow {

    private Feature feature;

    public FeatureItemRow(View row, boolean selected, DDNextContext ddNextContext, boolean visible, Feature feature) {
        super(row, selected, ddNextContext, visible);
        this.feature = feature;
    }

    public Feature getFeature() {
        return feature;
    }
}
