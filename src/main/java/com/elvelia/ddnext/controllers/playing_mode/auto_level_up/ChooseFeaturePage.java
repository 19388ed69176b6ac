/*
 * Callbacks a feature-picking page provides, so a popup can select a row or deselect by row or
 * feature.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import com.elvelia.ddnext.controllers.playing_mode.features.FeatureItemRow;
import com.elvelia.ddnext.model.Feature.Feature;

public interface ChooseFeaturePage {

    public void addToCart(FeatureItemRow featureRow);

    public void removeFromCart(FeatureItemRow featureRow);

    public void removeFromCart(Feature feature);
}
