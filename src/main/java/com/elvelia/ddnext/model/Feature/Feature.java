/*
 * Holds one feature's data and writes it to the features table through save, which inserts when id
 * is 0 and updates the row otherwise. Before writing, save turns the category into a set of flags
 * and takes link ids from only the references that category uses: race, class with subclass, or
 * background. Jackson annotations keep save, getId and importItem out of the JSON form. importItem
 * returns 0 without touching the database.
 */
package com.elvelia.ddnext.model.Feature;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;

public class Feature implements DDNextDriveImport
{
    /**
     * An id of 0 marks a feature with no stored row yet, and save uses that to choose between
     * insert and update.
     */
    private int id;
    private String name;
    /**
     * The category decides which of race, characterClass, subclass and background save reads; the
     * others are not written.
     */
    private FeatureCategory category;
    private RaceObject race;
    private ListObject characterClass;
    private ListObject subclass;
    private ListObject background;
    private String description;
    private int minimumLevel;
    private boolean isRanged;
    private String range;
    private boolean hasAreaOfEffect;
    private AreaOfEffect areaOfEffect;

    public Feature()
    {
        // Set defaults for new objects
        this.id = 0;
        this.name = "";
        this.category = FeatureCategory.CLASS;
        this.race = null;
        this.characterClass = null;
        this.subclass = null;
        this.background = null;
        this.description = "";
        this.minimumLevel = 1;
        this.isRanged = false;
        this.range = "";
        this.hasAreaOfEffect = false;
        // This is built rather than left null because save always calls areaOfEffect.getId(), even
        // when hasAreaOfEffect is false.
        this.areaOfEffect = new AreaOfEffect();
    }

    /**
     * The arguments are stored as given, with no check that the reference the category needs is
     * non-null.
     */
    public Feature(int id, String name, FeatureCategory category, RaceObject race, ListObject cclass, ListObject subclass, ListObject background, String description, int minimumLevel, boolean isRanged, String range, boolean hasAreaOfEffect, AreaOfEffect areaOfEffect)
    {
        this.id = id;
        this.name = name;
        this.category = category;
        this.race = race;
        this.characterClass = cclass;
        this.subclass = subclass;
        this.background = background;
        this.description = description;
        this.minimumLevel = minimumLevel;
        this.isRanged = isRanged;
        this.range = range;
        this.hasAreaOfEffect = hasAreaOfEffect;
        this.areaOfEffect = areaOfEffect;
    }

    @JsonIgnore
    public int save(SQLiteDatabase db)
    {
        // For an existing row the current id is returned unchanged; only the insert branch
        // replaces it, with the value from FeaturesTable.insert.
        int result = id;
        boolean isFeat = false;
        boolean isRace = false;
        // These ids are boxed so that the ones for unused categories reach the table as null
        // rather than 0.
        Integer raceId = null;
        boolean isClass = false;
        Integer csId = null;
        Integer cId = null;
        boolean isBackground = false;
        Integer bId = null;
        if (category == FeatureCategory.FEAT)
        {
            isFeat = true;
        }
        else if (category == FeatureCategory.RACE)
        {
            // A RACE feature needs a non-null race here, or the call throws a
            // NullPointerException.
            raceId = race.getId();
            isRace = true;
        }
        else if  (category == FeatureCategory.CLASS)
        {
            // A CLASS feature needs both subclass and characterClass set. The no-arg constructor
            // gives category CLASS with both null, so they must be set before save.
            csId = subclass.getId();
            cId = characterClass.getId();
            isClass = true;
        }
        else if (category == FeatureCategory.BACKGROUND)
        {
            bId = background.getId();
            isBackground = true;
        }
        if (id == 0)
        {
            // Example: a new FEAT with id 0 sets isFeat true, leaves every link id null and
            // returns the inserted id. save does not store that id in this object, so the caller
            // must call setId to keep it.
            result = FeaturesTable.insert(db, name, isFeat, isRace, raceId, isClass, cId, csId, isBackground, bId, description, minimumLevel, isRanged, range, hasAreaOfEffect, areaOfEffect.getId());
        }
        else
        {
            FeaturesTable.update(db, id, name, isFeat, isRace, raceId, isClass, cId, csId, isBackground, bId, description, minimumLevel, isRanged, range, hasAreaOfEffect, areaOfEffect.getId());
        }
        return result;
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FeatureCategory getCategory() {
        return category;
    }

    public void setCategory(FeatureCategory category) {
        this.category = category;
    }

    public RaceObject getRace() {
        return race;
    }

    public void setRace(RaceObject race) {
        this.race = race;
    }

    public ListObject getCharacterClass() {
        return characterClass;
    }

    public void setCharacterClass(ListObject cclass) {
        this.characterClass = cclass;
    }

    public ListObject getSubclass() {
        return subclass;
    }

    public void setSubclass(ListObject subclass) {
        this.subclass = subclass;
    }

    public ListObject getBackground() {
        return background;
    }

    public void setBackground(ListObject background) {
        this.background = background;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMinimumLevel() {
        return minimumLevel;
    }

    public void setMinimumLevel(int minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    public boolean isRanged() {
        return isRanged;
    }

    public void setRanged(boolean ranged) {
        isRanged = ranged;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public boolean isHasAreaOfEffect() {
        return hasAreaOfEffect;
    }

    public void setHasAreaOfEffect(boolean hasAreaOfEffect) {
        this.hasAreaOfEffect = hasAreaOfEffect;
    }

    public AreaOfEffect getAreaOfEffect() {
        return areaOfEffect;
    }

    public void setAreaOfEffect(AreaOfEffect areaOfEffect) {
        this.areaOfEffect = areaOfEffect;
    }

    /**
     * Returns 0 and ignores both db and cId.
     */
    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db,  Integer cId)
    {
        return 0;
    }
}
