package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to abilities used as saving throw proficiencies; duplicate pairs are
 * not prevented.
 */
public class RaceSavingThrowProfsTable {
    /**
     * Creates a relation between a race and its saving throw proficiencies
     */
    private static RaceSavingThrowProfsTable context;
    /**
     * The boolean passed to Util.foreignKey differs between the race column and the ability
     * column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceSavingThrowProfs (" +
            "raceId integer not null, " +
            "abilityId integer not null, " +
            Util.foreignKey("raceId", "races",
                    "id", true) +
            Util.foreignKey("abilityId", "abilities",
                    "id", false) +
            ");";
    /**
     * The view shows only rows whose race and ability both resolve.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceSavingThrowProfsView" +
            " AS SELECT raceSavingThrowProfs.raceId, " +
            "races.name AS raceName, " +
            "raceSavingThrowProfs.abilityId, " +
            "abilities.name AS abilityName" +
            " FROM " + Util.join("races", "id",
            "raceSavingThrowProfs", "raceId") +
            Util.continueJoin("raceSavingThrowProfs", "abilityId",
                    "abilities", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor assigns it to the static field.
     */
    public static RaceSavingThrowProfsTable getContext() {
        if (context == null) {
            new RaceSavingThrowProfsTable();
        }
        return context;
    }

    /**
     * Each new instance replaces the shared one.
     */
    public RaceSavingThrowProfsTable() {
        context = this;
    }

    //insert race-saving throw relations into the table

    /**
     * Insert a new race-saving throw relation into the table
     *
     * @param db        the databse
     * @param raceId    the id of the race
     * @param abilityId the id of the ability
     */
    public static void insert(SQLiteDatabase db, int raceId, int abilityId) {
        // The ids are written into the SQL text as ints.
        db.execSQL("INSERT INTO raceSavingThrowProfs " +
                "(raceId, abilityId) " +
                "VALUES (" + raceId + ", " + abilityId + ");");
    }

    /**
     * Insert multiple saving throw relations for a single race
     *
     * @param db         the database
     * @param raceId     the id of the race
     * @param abilityIds the list of ability ids to insert into the table
     */
    public static void insert(SQLiteDatabase db, int raceId,
                              List<ListObject> abilityIds) {
        // An empty list inserts nothing.
        for(int i = 0; i < abilityIds.size(); ++i)
            insert(db, raceId, abilityIds.get(i).getId());
    }

    /**
     * Delete the old relations between the race and abilities and
     * insert the new ones
     *
     * @param db         the database
     * @param raceId     the id of the race to update
     * @param abilityIds the list of ability IDs to insert into the table
     */
    public static void update(SQLiteDatabase db, int raceId,
                              List<ListObject> abilityIds) {
        // Removing old rows first keeps this from accumulating stale entries.
        deleteRace(raceId, db);
        insert(db, raceId, abilityIds);
    }

    //delete race-saving throw relations from the table

    //delete all saving throw relations from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        // Deletes only the rows for this race.
        db.execSQL("DELETE FROM raceSavingThrowProfs WHERE raceId=" +
                raceId + ";");
    }

    //create and delete the table

    public static void initializeTable(SQLiteDatabase db) {
        // Creates no seed data, unlike several sibling tables.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // Both drops succeed even if the objects are missing.
        db.execSQL("DROP TABLE IF EXISTS raceSavingThrowProfs");
        db.execSQL("DROP VIEW IF EXISTS raceSavingThrowProfsView");
    }

    //retrieve saving throw relations from the table

    //retrieve and return all of the abilities for a specified race

    public static List<ListObject> getAbilitiesByRaceId(int raceId, SQLiteDatabase db) {
        // Returns ability id and name pairs for the race.
        return Util.getListNames(db, "raceSavingThrowProfsView",
                "abilityId, abilityName",
                "raceId", raceId);
    }

    //retrieve all saving throw relations for a specified ability

    public static List<ListObject> getRacesByAbilityId(int abilityId, SQLiteDatabase db) {
        // Returns race id and name pairs for the given ability.
        return Util.getListNames(db, "raceSavingThrowProfsView",
                "raceId, raceName",
                "abilityId", abilityId);
    }

    //return whether an ability is in use by the races

    //always returns false

    public static boolean inUse(int id, SQLiteDatabase db) {
        // Ignores both arguments and never queries the table.
        return false;
    }
}
