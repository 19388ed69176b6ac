package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to weapon categories; duplicate pairs are not prevented.
 */
public class RaceWeaponProfsTable {
    /**
     * Creates a relation between races and their weapon proficiencies, which are weapon categories
     */
    private static RaceWeaponProfsTable context;
    /**
     * The weapon reference points at weaponCategoriesView, and its boolean argument differs from
     * the race column's.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceWeaponProfs (" +
            "raceId integer not null, " +
            "weaponId integer not null, " +
            Util.foreignKey("raceId", "races",
                    "id", true) +
            Util.foreignKey("weaponId", "weaponCategoriesView",
                    "id", false) +
            ");";
    /**
     * The view exposes the category column under the alias weaponName, and shows only rows whose
     * race and category both resolve.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceWeaponProfsView" +
            " AS SELECT raceWeaponProfs.raceId, " +
            "races.name AS raceName, " +
            "raceWeaponProfs.weaponId, " +
            "weaponCategoriesView.category" +
                " AS weaponName" +
            " FROM " + Util.join("races", "id",
            "raceWeaponProfs", "raceId") +
            Util.continueJoin("raceWeaponProfs", "weaponId",
                    "weaponCategoriesView", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor assigns the static field.
     */
    public static RaceWeaponProfsTable getContext() {
        if (context == null) {
            new RaceWeaponProfsTable();
        }
        return context;
    }

    /**
     * Any new instance overwrites the one getContext returns.
     */
    public RaceWeaponProfsTable() {
        context = this;
    }

    //insert race-weapon relations into the table

    /**
     * insert a new race-weapon relation into the table
     *
     * @param db        the database
     * @param raceId    the id of the race
     * @param weaponId the id of the weapon category
     */
    public static void insert(SQLiteDatabase db, int raceId, int weaponId) {
        // The ids are written into the SQL text as ints.
        db.execSQL("INSERT INTO raceWeaponProfs (" +
                "raceId, weaponId) " +
                "VALUES (" + raceId + ", " + weaponId + ");");
    }

    /**
     * Insert a race with a list of weapons
     *
     * @param db        the database
     * @param raceId    the id of the race
     * @param weaponIds a list of weapon categories to insert
     */
    public static void insert(SQLiteDatabase db, int raceId,
                              List<ListObject> weaponIds) {
        // An empty list inserts nothing.
        for(int i = 0; i < weaponIds.size(); ++i)
            insert(db, raceId, weaponIds.get(i).getId());
    }

    /**
     * Remove all existing relations between the race and its weapon proficiencies and
     * insert an updated set
     *
     * @param db          the database
     * @param raceId      the id of the race
     * @param weaponIds the list of weapons to insert
     */
    public static void update(SQLiteDatabase db, int raceId,
                              List<ListObject> weaponIds) {
        // Deleting first keeps old category rows from remaining alongside the new set.
        deleteRace(raceId, db);
        insert(db, raceId, weaponIds);
    }

    //delete race-weapon proficiency relations from the table

    //delete all of the weapons from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        // Deletes only the rows for the given race.
        db.execSQL("DELETE FROM raceWeaponProfs WHERE raceId=" +
                raceId + ";");
    }

    //create and delete the table

    private static void initializeData(SQLiteDatabase db) {
        // Seed rows for races 1 and 4 use fixed category ids, which must exist in
        // weaponCategoriesView for these links to show in the view.
        insert(db, 1, 185);
        insert(db, 1, 173);
        insert(db, 1, 201);

        insert(db, 4, 192);
        insert(db, 4, 198);
        insert(db, 4, 206);
        insert(db, 4, 183);

    }

    /**
     * The table and view are created first, then the seed rows.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);

        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // Neither drop fails if the object does not exist.
        db.execSQL("DROP TABLE IF EXISTS raceWeaponProfs");
        db.execSQL("DROP VIEW IF EXISTS raceWeaponProfsView");
    }

    //retrieve race-weapon relations from the table

    //retrieve all weapons from the table for a specified race

    public static List<ListObject> getWeaponsByRaceId(int raceId, SQLiteDatabase db) {
        // Returns weapon category id and name pairs for the race.
        return Util.getListNames(db, "raceWeaponProfsView",
                "weaponId, weaponName",
                "raceId",
                raceId);
    }

    //retrieve all races from the table for a specified weapon

    public static List<ListObject> getRacesByWeaponId(int weaponId, SQLiteDatabase db) {
        // Returns the races linked to the given weapon category.
        return Util.getListNames(db, "raceWeaponProfsView",
                "raceId, raceName",
                "weaponId",
                weaponId);
    }

    //check whether a weapon category is in use by a race
    //always returns false

    public static boolean inUse(int id, SQLiteDatabase db) {
        // Ignores both arguments and never queries the table.
        return false;
    }
}
