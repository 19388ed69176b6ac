/*
 * Declares one callback that receives integer damage modifiers and the selected list entries.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public interface FeatureManagement {
    public void applyFeatureFilters(List<Integer> damageModifiers, List<ListObject> selectedFeatures);
}
