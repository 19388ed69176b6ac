/*
 * Models a spellcasting progression: a list of spell slots, plus a weight and round-up flag that
 * turn a class level into a caster level. save() chooses between CasterTypesTable insert and
 * update depending on whether the id is still 0. delete() removes the row by id. compareTo()
 * checks whether two instances hold the same data, ignoring id. Jackson maps the getters and
 * setters, while methods marked @JsonIgnore stay out of the JSON form.
 */
package com.elvelia.ddnext.model.Spell;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

import java.util.ArrayList;
import java.util.List;

public class CasterType implements DDNextDriveImport {

    //**************************************************************************
    // Private Members
    //**************************************************************************

    private Integer id;
    private String name;
    private List<SpellSlots> spellSlots;
    private int multiClassWeight;
    private boolean roundUp;

    //**************************************************************************
    // Constructor
    //**************************************************************************

    public CasterType() {
        this.id = 0;
        this.name = "";
        this.spellSlots = new ArrayList<SpellSlots>();
        this.multiClassWeight = 0;
        this.roundUp = false;
    }

    public CasterType(Integer id, String name, List<SpellSlots> spellSlots, int multiClassWeight,
                      boolean roundUp) {
        this.id = id;
        this.name = name;
        this.spellSlots = spellSlots;
        this.multiClassWeight = multiClassWeight;
        this.roundUp = roundUp;
    }

    //**************************************************************************
    // Public Methods
    //**************************************************************************

    @JsonIgnore
    public int getCasterTypeLevel(int level) {

        // Stays 0 when the weight is 0, so a weightless caster type gives no caster levels and no
        // division by zero happens.
        int casterLevel = 0;

        if (multiClassWeight != 0) {
            // Integer division truncates, for example level 5 with weight 2 gives 2.
            casterLevel = level / multiClassWeight;
        }

        // If roundup and level is not evenly divisible by the weight, increase caster level by 1
        if (roundUp && multiClassWeight != 0 && (level % multiClassWeight) > 0) {
            // With round-up on, the remainder of 5 % 2 = 1 lifts the earlier result of 2 to 3,
            // while level 4 with weight 2 stays at 2.
            casterLevel++;
        }

        return casterLevel;
    }

    @JsonIgnore
    public int save(SQLiteDatabase database) {
        // id is an Integer, so a null id throws NullPointerException when it is unboxed for the
        // comparison below.
        int result = id;

        if (id == 0) {
            // The new row id is returned but not written back to the id field, so a second save()
            // on this object inserts again unless setId is called with the result.
            result = CasterTypesTable.insert(database, name, spellSlots, multiClassWeight, roundUp);
        }
        else {
            CasterTypesTable.update(database, id, name, spellSlots, multiClassWeight, roundUp);
        }

        return result;
    }

    public void delete(SQLiteDatabase database) { CasterTypesTable.deleteItem(database, id); }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SpellSlots> getSpellSlots() {
        return spellSlots;
    }

    public void setSpellSlots(List<SpellSlots> spellSlots) {
        this.spellSlots = spellSlots;
    }

    public int getMultiClassWeight() {
        return multiClassWeight;
    }

    public void setMultiClassWeight(int multiClassWeight) {
        this.multiClassWeight = multiClassWeight;
    }

    public boolean isRoundUp() {
        return roundUp;
    }

    public void setRoundUp(boolean roundUp) {
        this.roundUp = roundUp;
    }

    /**
     * Returns true only when name, spell slots (matched by CasterTypesTable.compareSpellSlots),
     * weight and round-up flag all match, and returns false for null. The id is not compared, so a
     * saved copy and an unsaved copy can be equal.
     */
    @JsonIgnore
    public boolean compareTo(CasterType compareClass) {
        if (compareClass == null)
            return false;

        // Compare each value to determine if they are the same or not
        if ( getName().equals(compareClass.getName()) &&
                CasterTypesTable.compareSpellSlots(getSpellSlots(), compareClass.getSpellSlots()) &&
                getMultiClassWeight() == compareClass.getMultiClassWeight() &&
                isRoundUp() == compareClass.isRoundUp() ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Import to database. Not supported for caster types; always returns 0.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer list_id) {
        return 0;
    }
}
