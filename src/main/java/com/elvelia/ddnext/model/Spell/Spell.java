/*
 * Holds one spell's rules text and flags, plus per-character state (prepared, active,
 * concentrating) and the class names the spell belongs to. save() writes only the spell's own
 * fields through SpellsTable, inserting when the id is 0 and updating otherwise. The updateActive
 * and updateConcentrating methods change the per-character flags in memory and in
 * CharacterSpellsTable together. getComponentsString() and getVSM() build the display text for
 * components. getClassIds() resolves the class names to database ids.
 */
package com.elvelia.ddnext.model.Spell;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class Spell implements DDNextDriveImport {

    //**************************************************************************
    // Private Members
    //**************************************************************************

    private int id;
    private String name;
    private int level;
    private School school;
    private boolean ritual;
    private String range;
    /**
     * The three flags v, s and m each add one letter to getVSM(). The m flag also decides whether
     * the components text is shown.
     */
    private boolean v;
    private boolean s;
    private boolean m;
    private String components;
    private String duration;
    private String description;
    private String higherLevels;
    private boolean hasAreaOfEffect;
    private AreaOfEffect areaOfEffect;
    private int castingTime;
    private String castingTimeUnits;
    private boolean prepared;
    private boolean concentration;
    private boolean instantaneous;
    private String reactionTrigger;
    private boolean active;
    private boolean concentrating;
    /**
     * This field is not set by either constructor, so it is null until setClasses is called.
     * getClassIds() handles that case.
     */
    private List<ListObject> classes;

    //**************************************************************************
    // Constructor
    //**************************************************************************

    public Spell() {
        this.id = 0;
        this.name = "";
        this.level = 0;
        // Non-null defaults for school and areaOfEffect let save() call getId() on them without a
        // null check.
        this.school = new School();
        this.ritual = false;
        this.range = "";
        this.v = false;
        this.s = false;
        this.m = false;
        this.components = "";
        this.duration = "";
        this.description = "";
        this.higherLevels = "";
        this.hasAreaOfEffect = false;
        this.areaOfEffect = new AreaOfEffect();
        this.castingTime = 0;
        this.castingTimeUnits = "";
        this.prepared = false;
        this.concentration = false;
        this.instantaneous = false;
        this.reactionTrigger = "";
        this.active = false;
        this.concentrating = false;
    }

    /**
     * The parameter order differs from the field order, because concentration and instantaneous
     * come right after duration. Callers must follow this signature rather than the field list.
     */
    public Spell(int id,
                 String name,
                 int level,
                 School school,
                 boolean ritual,
                 String range,
                 boolean v,
                 boolean s,
                 boolean m,
                 String components,
                 String duration,
                 boolean concentration,
                 boolean instantaneous,
                 String description,
                 String higherLevels,
                 boolean hasAreaOfEffect,
                 AreaOfEffect areaOfEffect,
                 int castingTime,
                 String castingTimeUnits,
                 String reactionTrigger,
                 boolean prepared,
                 boolean active,
                 boolean concentrating) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.school = school;
        this.ritual = ritual;
        this.range = range;
        this.v = v;
        this.s = s;
        this.m = m;
        this.components = components;
        this.duration = duration;
        this.description = description;
        this.higherLevels = higherLevels;
        this.hasAreaOfEffect = hasAreaOfEffect;
        this.areaOfEffect = areaOfEffect;
        this.castingTime = castingTime;
        this.castingTimeUnits = castingTimeUnits;
        this.prepared = prepared;
        this.concentration = concentration;
        this.instantaneous = instantaneous;
        this.reactionTrigger = reactionTrigger;
        this.active = active;
        this.concentrating = concentrating;
    }

    @JsonIgnore
    public int save(SQLiteDatabase database) {
        // For an existing spell the current id is returned unchanged. For a new spell the id from
        // the insert is returned but not stored in the id field.
        int result = id;

        if (id == 0) {
            result = SpellsTable.insert(database,
                    name,
                    level,
                    school.getId(),
                    ritual,
                    range,
                    v,
                    s,
                    m,
                    components,
                    duration,
                    concentration,
                    instantaneous,
                    description,
                    higherLevels,
                    hasAreaOfEffect,
                    areaOfEffect.getId(),
                    castingTime,
                    castingTimeUnits,
                    reactionTrigger);
        }
        else {
            SpellsTable.update(database,
                    id,
                    name,
                    level,
                    school.getId(),
                    ritual,
                    range,
                    v,
                    s,
                    m,
                    components,
                    duration,
                    concentration,
                    instantaneous,
                    description,
                    higherLevels,
                    hasAreaOfEffect,
                    areaOfEffect.getId(),
                    castingTime,
                    castingTimeUnits,
                    reactionTrigger);
        }
        return result;
    }

    public void updateActive(SQLiteDatabase database, boolean active, int characterId) {
        // The in-memory flag is set before the row update, so the object reflects the new value
        // even if the database write fails. The row is keyed by the character id and this spell's
        // id, so the spell must already have a real id.
        setActive(active);
        CharacterSpellsTable.updateActive(database, characterId, id, active);
    }

    public void updateConcentrating(SQLiteDatabase database, boolean concentrating, int characterId) {
        setConcentrating(concentrating);
        CharacterSpellsTable.updateConcentrating(database, characterId, id, concentrating);
    }

    /**
     * Writes both flags in one table call instead of two separate updates.
     */
    public void updateActiveConcentrating(SQLiteDatabase database, boolean active, boolean concentrating, int characterId) {
        setActive(active);
        setConcentrating(concentrating);

        CharacterSpellsTable.updateActiveConcentrating(database, characterId, id, active, concentrating);
    }

    @JsonIgnore
    public String getComponentsString() {
        // Example: with v, s and m all true and components "a feather", the result is "V, S, M (a
        // feather)".
        String returnString = getVSM();
        if (isM()) {
            String mComponents = getComponents();
            // An empty components string adds no parentheses. Components text is dropped whenever
            // m is false, even if it is not empty.
            if (!mComponents.equals("")) {
                returnString += " (" + mComponents + ")";
            }
        }
        return returnString;
    }

    @JsonIgnore
    public String getVSM() {
        String returnString = "";
        if (isV()) {
            returnString = "V";
        }
        if (isS()) {
            // A separator is added only when an earlier letter exists, so S and M alone give "S,
            // M" and no flags give "".
            if (!returnString.equals("")) {
                returnString += ", ";
            }
            returnString += "S";
        }
        if (isM()) {
            if (!returnString.equals("")) {
                returnString += ", ";
            }
            returnString += "M";
        }
        return returnString;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public boolean isRitual() {
        return ritual;
    }

    public void setRitual(boolean ritual) {
        this.ritual = ritual;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public boolean isV() {
        return v;
    }

    public void setV(boolean v) {
        this.v = v;
    }

    public boolean isS() {
        return s;
    }

    public void setS(boolean s) {
        this.s = s;
    }

    public boolean isM() {
        return m;
    }

    public void setM(boolean m) {
        this.m = m;
    }

    public String getComponents() {
        return components;
    }

    public void setComponents(String components) {
        this.components = components;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHigherLevels() {
        return higherLevels;
    }

    public void setHigherLevels(String higherLevels) {
        this.higherLevels = higherLevels;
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

    public int getCastingTime() {
        return castingTime;
    }

    public void setCastingTime(int castingTime) {
        this.castingTime = castingTime;
    }

    public String getCastingTimeUnits() {
        return castingTimeUnits;
    }

    public void setCastingTimeUnits(String castingTimeUnits) {
        this.castingTimeUnits = castingTimeUnits;
    }

    @JsonIgnore
    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isConcentration() {
        return concentration;
    }

    public void setConcentration(boolean concentration) {
        this.concentration = concentration;
    }

    public boolean isInstantaneous() {
        return instantaneous;
    }

    public void setInstantaneous(boolean instantaneous) {
        this.instantaneous = instantaneous;
    }

    public String getReactionTrigger() {
        return reactionTrigger;
    }

    public void setReactionTrigger(String reactionTrigger) {
        this.reactionTrigger = reactionTrigger;
    }

    @JsonIgnore
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @JsonIgnore
    public boolean isConcentrating() {
        return concentrating;
    }

    public void setConcentrating(boolean concentrating) {
        this.concentrating = concentrating;
    }

    public List<ListObject> getClasses() {
        return classes;
    }

    public void setClasses(List<ListObject> classes) {
        this.classes = classes;
    }

    /**
     * Builds a quoted, comma-separated list of class names, for example classes Wizard and Cleric
     * give "'Wizard', 'Cleric'", and passes it to ClassesTable.getClassIds. Each name goes through
     * Util.getSafeString before it is wrapped in quotes.
     */
    @JsonIgnore
    public List<Integer> getClassIds(SQLiteDatabase database) {
        String classNames = "";
        if (classes != null && classes.size() != 0) {
            for (int i = 0; i < classes.size(); i++) {
                if (!classNames.equals("")) {
                    classNames += ", ";
                }
                classNames += "'" + Util.getSafeString(classes.get(i).getName()) + "'";
            }
            return ClassesTable.getClassIds(database, classNames);
        } else {
            // A null or empty class list returns an empty list without querying the database.
            return new ArrayList<>();
        }
    }

    public void setClassIds(List<Integer> classIds) {
    }

    /**
     * Import to database. Not supported for spells; always returns 0.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer list_id) {
        return 0;
    }
}
