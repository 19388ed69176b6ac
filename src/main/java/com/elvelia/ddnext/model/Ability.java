/*
 * Holds one character ability as a base roll plus race and miscellaneous adjustments, and derives
 * the total score and the modifier from them on each call rather than storing either. Only the
 * stored parts have getters and setters; the derived values are marked so Jackson leaves them out
 * of JSON.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class Ability implements DDNextDriveImport {

    private int id;
    private String name;
    private String abbr;
    private int roll;
    private int raceModifier;
    private int miscModifier;

    /**
     * The no-argument form yields a placeholder named "None" with a roll of 10, unlike the
     * three-argument form below, which starts the roll at 0.
     */
    public Ability() {
        this.id = 0;
        this.name = "None";
        this.abbr = "None";
        this.roll = 10;
        this.raceModifier = 0;
        this.miscModifier = 0;
    }

    public Ability(int id, String name, String abbr) {
        this.id = id;
        this.name = name;
        this.abbr = abbr;
        this.roll = 0;
        this.raceModifier = 0;
        this.miscModifier = 0;
    }

    public Ability(int id, String name, String abbr, int score, int raceModifier, int miscModifier) {
        this.id = id;
        this.name = name;
        this.abbr = abbr;
        this.roll = score;
        this.raceModifier = raceModifier;
        this.miscModifier = miscModifier;
    }

    /**
     * Sum of the three parts, recomputed on each call; for example a roll of 14, race modifier 2
     * and misc modifier -1 give 15.
     */
    @JsonIgnore
    public int getScore() {
        return this.roll + this.raceModifier + this.miscModifier;
    }

    /**
     * Passes the current total, not the raw roll, to Util.getAbilityModifier, so race and misc
     * changes also shift the modifier.
     */
    @JsonIgnore
    public int getModifier() {
        return Util.getAbilityModifier(getScore());
    }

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

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public int getRoll() {
        return roll;
    }

    public void setRoll(int roll) {
        this.roll = roll;
    }

    public int getRaceModifier() {
        return raceModifier;
    }

    public void setRaceModifier(int raceModifier) {
        this.raceModifier = raceModifier;
    }

    public int getMiscModifier() {
        return miscModifier;
    }

    public void setMiscModifier(int miscModifier) {
        this.miscModifier = miscModifier;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer toOldId) {
        return 0;
    }
}
