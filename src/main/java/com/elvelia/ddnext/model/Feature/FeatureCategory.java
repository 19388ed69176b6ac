package com.elvelia.ddnext.model.Feature;

/**
 * Lists the different categories that a feature can be in
 */
public enum FeatureCategory
{
    /**
     * save() in Feature maps each value to a separate flag column.
     */
    FEAT, CLASS, RACE, BACKGROUND
}
