package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to armor categories; rows carry no key of their own, so the same pair
 * can be stored more than once.
 */
public class RaceArmorProfsTable {
    /**
     * Creates a relation between races and their armor proficiencies, which are armor categories
     */
    private static RaceArmorProfsTable context;
    /**
     * The boolean passed to Util.foreignKey differs between the race column and the armor column;
     * this reference points at armorCategoriesView rather than a base table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceArmorProfs (" +
            "raceId integer not null, " +
            "armorId integer not null, " +
            Util.foreignKey("raceId", "races",
                    "id", true) +
            Util.foreignKey("armorId", "armorCategoriesView",
                    "id", false) +
            ");";
    /**
     * The view uses two joins, so a row appears only when both its race and its armor category
     * resolve to existing rows.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceArmorProfsView" +
            " AS SELECT raceArmorProfs.raceId, " +
            "races.name AS raceName, " +
            "raceArmorProfs.armorId, " +
            "armorCategoriesView.category AS armorName" +
            " FROM " + Util.join("races", "id",
            "raceArmorProfs", "raceId") +
            Util.continueJoin("raceArmorProfs", "armorId",
                    "armorCategoriesView", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor itself assigns the static field, so the
     * result of new is not kept here.
     */
    public static RaceArmorProfsTable getContext() {
        if (context == null) {
            new RaceArmorProfsTable();
        }
        return context;
    }

    /**
     * Each new instance replaces the shared one returned by getContext.
     */
    public RaceArmorProfsTable() {
        context = this;
    }

    //insert race-armor proficiency relations into the table

    /**
     * insert a new race-armor relation into the table
     *
     * @param db      the database
     * @param raceId  the id of the race
     * @param armorId the id of the armor category
     */
    public static void insert(SQLiteDatabase db, int raceId, int armorId) {
        // Ids are ints concatenated into the SQL text, so only numeric values reach the statement.
        db.execSQL("INSERT INTO raceArmorProfs (" +
                "raceId, armorId) " +
                "VALUES (" + raceId + ", " + armorId + ");");
    }

    /**
     * Insert a race with a list of armors
     *
     * @param db      the database
     * @param raceId  the id of the race
     * @param armorIds a list of armor ids to insert
     */
    public static void insert(SQLiteDatabase db, int raceId,
                              List<ListObject> armorIds) {
        // An empty list inserts nothing; each element contributes only its getId value.
        for(int i = 0; i < armorIds.size(); ++i)
            insert(db, raceId, armorIds.get(i).getId());
    }

    /**
     * Remove all existing relations between the race and its armor proficiencies and
     * insert an updated set
     *
     * @param db       the database
     * @param raceId   the id of the race
     * @param armorIds the list of armor ids to insert
     */
    public static void update(SQLiteDatabase db, int raceId,
                              List<ListObject> armorIds) {
        // Delete must run before insert, or the old rows would remain alongside the new set; an
        // empty list leaves the race with no armor rows.
        deleteRace(raceId, db);
        insert(db, raceId, armorIds);
    }

    //create and delete the table

    public static void initializeTable(SQLiteDatabase db) {
        // The view names this table, so the table is created first.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // The table is dropped before its view here; both drops tolerate a missing object.
        db.execSQL("DROP TABLE IF EXISTS raceArmorProfs");
        db.execSQL("DROP VIEW IF EXISTS raceArmorProfsView");
    }

    //delete all of the armors from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM raceArmorProfs WHERE raceId=" +
                raceId + ";");
    }

    //retrieve race-armor relations from the table

    //retrieve all armors from the table for a specified race

    public static List<ListObject> getArmorsByRaceId(int raceId, SQLiteDatabase db) {
        // Results come from the view, so rows whose category no longer resolves are left out.
        return Util.getListNames(db, "raceArmorProfsView",
                "armorId, armorName",
                "raceId",
                raceId);
    }

    //retrieve all races from the table for a specified armor

    public static List<ListObject> getRacesByArmorId(int armorId, SQLiteDatabase db) {
        return Util.getListNames(db, "raceArmorProfsView",
                "raceId, raceName",
                "armorId",
                armorId);
    }

    //check whether an armor category is in use by a race
    //always returns false

    public static boolean inUse(int categoryId, SQLiteDatabase db) {
        // Ignores both arguments and never queries the table.
        return false;
    }
}
