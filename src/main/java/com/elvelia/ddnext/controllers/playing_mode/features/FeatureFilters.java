/*
 * Holds the nine feature filter selections as ListObjects, in the order the filter popup uses:
 * category, class, subclass, race, background, minimum level, range, area of effect, area of
 * effect type. The list constructor reads indexes 0 to 8 in that order, and getList writes them
 * back in the same order. A list from getList therefore rebuilds an object with the same
 * references, and a list built by the filter popup's Apply button maps onto the matching fields.
 * The remaining methods read or replace one selection at a time.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class FeatureFilters {
    /**
     * The field order matches the list indexes 0 to 8 used by the list constructor and getList.
     */
    private ListObject categoryObject;
    private ListObject classObject;
    private ListObject subclassObject;
    private ListObject raceObject;
    private ListObject backgroundObject;
    private ListObject minimumLevel;
    private ListObject range;
    private ListObject areaOfEffect;
    private ListObject areaOfEffectType;

    /**
     * Stores each argument as given, with no null checks.
     */
    public FeatureFilters(ListObject categoryObject, ListObject classObject, ListObject subclassObject,
                          ListObject raceObject, ListObject backgroundObject, ListObject minimumLevel,
                          ListObject range, ListObject areaOfEffect, ListObject areaOfEffectType) {
        this.categoryObject = categoryObject;
        this.classObject = classObject;
        this.subclassObject = subclassObject;
        this.raceObject = raceObject;
        this.backgroundObject = backgroundObject;
        this.minimumLevel = minimumLevel;
        this.range = range;
        this.areaOfEffect = areaOfEffect;
        this.areaOfEffectType = areaOfEffectType;
    }

    /**
     * Needs at least nine entries: a shorter list throws IndexOutOfBoundsException, and entries
     * after index 8 are ignored. For example, filters.get(5) becomes minimumLevel.
     */
    public FeatureFilters(List<ListObject> filters) {
        this.categoryObject = filters.get(0);
        this.classObject = filters.get(1);
        this.subclassObject = filters.get(2);
        this.raceObject = filters.get(3);
        this.backgroundObject = filters.get(4);
        this.minimumLevel = filters.get(5);
        this.range = filters.get(6);
        this.areaOfEffect = filters.get(7);
        this.areaOfEffectType = filters.get(8);
    }

    /**
     * A new list is built on every call, so adding or removing entries leaves this object
     * unchanged. The ListObject entries themselves are the same references the fields hold.
     */
    public List<ListObject> getList() {
        List<ListObject> objects = new ArrayList<>();
        objects.add(categoryObject);
        objects.add(classObject);
        objects.add(subclassObject);
        objects.add(raceObject);
        objects.add(backgroundObject);
        objects.add(minimumLevel);
        objects.add(range);
        objects.add(areaOfEffect);
        objects.add(areaOfEffectType);

        return objects;
    }

    /**
     * Each setter replaces one slot and leaves the other eight unchanged. The next getList call
     * reflects the change at that slot's index.
     */
    public ListObject getCategoryObject() {
        return categoryObject;
    }

    public void setCategoryObject(ListObject categoryObject) {
        this.categoryObject = categoryObject;
    }

    public ListObject getClassObject() {
        return classObject;
    }

    public void setClassObject(ListObject classObject) {
        this.classObject = classObject;
    }

    public ListObject getSubclassObject() {
        return subclassObject;
    }

    public void setSubclassObject(ListObject subclassObject) {
        this.subclassObject = subclassObject;
    }

    public ListObject getRaceObject() {
        return raceObject;
    }

    public void setRaceObject(ListObject raceObject) {
        this.raceObject = raceObject;
    }

    public ListObject getBackgroundObject() {
        return backgroundObject;
    }

    public void setBackgroundObject(ListObject backgroundObject) {
        this.backgroundObject = backgroundObject;
    }

    public ListObject getMinimumLevel() {
        return minimumLevel;
    }

    public void setMinimumLevel(ListObject minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    public ListObject getRange() {
        return range;
    }

    public void setRange(ListObject range) {
        this.range = range;
    }

    public ListObject getAreaOfEffect() {
        return areaOfEffect;
    }

    public void setAreaOfEffect(ListObject areaOfEffect) {
        this.areaOfEffect = areaOfEffect;
    }

    public ListObject getAreaOfEffectType() {
        return areaOfEffectType;
    }

    public void setAreaOfEffectType(ListObject areaOfEffectType) {
        this.areaOfEffectType = areaOfEffectType;
    }
}
