package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to armor types; duplicate pairs are not prevented by any key.
 */
public class RaceArmorTypesProfsTable {
    /**
     * Creates a relation between races and their armor type proficiencies
     */
    private static RaceArmorTypesProfsTable context;
    /**
     * The boolean passed to Util.foreignKey differs between the race column and the armor type
     * column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceArmorTypeProfs (" +
            "raceId integer not null, " +
            "armorTypeId integer not null, " +
            Util.foreignKey("raceId", "races",
                    "id", true) +
            Util.foreignKey("armorTypeId", "armorTypes",
                    "id", false) +
            ");";
    /**
     * Both joins must match, so rows pointing at a missing race or armor type do not show in the
     * view.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceArmorTypeProfsView" +
            " AS SELECT raceArmorTypeProfs.raceId, " +
            "races.name AS raceName, " +
            "raceArmorTypeProfs.armorTypeId, " +
            "armorTypes.name AS armorTypeName" +
            " FROM " + Util.join("races", "id",
            "raceArmorTypeProfs", "raceId") +
            Util.continueJoin("raceArmorTypeProfs", "armorTypeId",
                    "armorTypes", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor stores itself in the static field.
     */
    public static RaceArmorTypesProfsTable getContext() {
        if (context == null) {
            new RaceArmorTypesProfsTable();
        }
        return context;
    }

    /**
     * Any later construction replaces the instance getContext returns.
     */
    public RaceArmorTypesProfsTable() {
        context = this;
    }

    //insert race-armor type proficiency relations into the table

    /**
     * Insert a new proficiency armor type relation into the table
     *
     * @param db          the database
     * @param raceId      the id of the race
     * @param armorTypeId the id of the armor type
     */
    public static void insert(SQLiteDatabase db, int raceId, int armorTypeId) {
        // The int ids are written directly into the SQL string.
        db.execSQL("INSERT INTO raceArmorTypeProfs (" +
                "raceId, armorTypeId) " +
                "VALUES (" + raceId + ", " + armorTypeId + ");");
    }

    /**
     * Insert a race with a list of armor types
     *
     * @param db           the database
     * @param raceId       the id of the race
     * @param armorTypeIds a list of armor type ids to insert
     */
    public static void insert(SQLiteDatabase db, int raceId,
                              List<ListObject> armorTypeIds) {
        // An empty list inserts nothing.
        for(int i = 0; i < armorTypeIds.size(); ++i)
            insert(db, raceId, armorTypeIds.get(i).getId());
    }

    /**
     * Remove all existing relations between the race and its armor types and
     * insert an updated set
     *
     * @param db            the database
     * @param raceId        the id of the race
     * @param armorTypeIds the list of armor type ids to insert
     */
    public static void update(SQLiteDatabase db, int raceId,
                              List<ListObject> armorTypeIds) {
        // The old rows are removed first so the race ends up with exactly the given set, repeats
        // included.
        deleteRace(raceId, db);
        insert(db, raceId, armorTypeIds);
    }

    //delete race-armor type proficiency relations from the table

    //delete all of the armor types from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM raceArmorTypeProfs WHERE raceId=" +
                raceId + ";");
    }

    //create and delete the table

    public static void initializeTable(SQLiteDatabase db) {
        // The table has to exist before the view that selects from it.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);

        // Runs last so that the seed step sees both the table and the view.
        initializeData(db);
    }

    /**
     * Inserts no rows.
     */
    public static void initializeData(SQLiteDatabase db) {

    }

    public static void deleteTable(SQLiteDatabase db) {
        // Both drops succeed even if the object does not exist.
        db.execSQL("DROP TABLE IF EXISTS raceArmorTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS raceArmorTypeProfsView");
    }

    //retrieve race-armor type relations from the table

    //retrieve all of the armor type proficiencies of a race from the database

    public static List<ListObject> getArmorsByRaceId(int raceId, SQLiteDatabase db) {
        // Returns armor type id and name pairs for the race, read from the joined view.
        return Util.getListNames(db, "raceArmorTypeProfsView",
                "armorTypeId, armorTypeName",
                "raceId",
                raceId);
    }

    //retrieve all of the races from the table that have a specified armor type proficiency

    public static List<ListObject> getRacesByArmorTypeId(int armorTypeId, SQLiteDatabase db) {
        // Returns race id and name pairs for every race that lists this armor type.
        return Util.getListNames(db, "raceArmorTypeProfsView",
                "raceId, raceName",
                "armorTypeId",
                armorTypeId);
    }

    //check whether an armor type is in use by a race
    //always false

    public static boolean inUse(int id, SQLiteDatabase db) {
        // Ignores its arguments and never reads the table.
        return false;
    }

}
