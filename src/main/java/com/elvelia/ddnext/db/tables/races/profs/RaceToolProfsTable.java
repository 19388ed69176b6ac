package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to tools; duplicate pairs are allowed.
 */
public class RaceToolProfsTable {
    /**
     * Creates a relation between races and their tool proficiencies
     */
    private static RaceToolProfsTable context;
    /**
     * The tool reference points at toolsView rather than a base table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceToolProfs (" +
            "raceId integer not null, " +
            "toolId integer not null, " +
            Util.foreignKey("raceId", "races",
                    "id", true) +
            Util.foreignKey("toolId", "toolsView", "id",
                    false) +
            ");";

    /**
     * Tool names come from toolsView, so only tools present there appear in this view.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceToolProfsView" +
            " AS SELECT raceToolProfs.raceId, " +
            "races.name AS raceName, " +
            "raceToolProfs.toolId, " +
            "toolsView.name AS toolName" +
            " FROM " + Util.join("races", "id",
            "raceToolProfs", "raceId") +
            Util.continueJoin("raceToolProfs", "toolId",
                    "toolsView", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor assigns the static field.
     */
    public static RaceToolProfsTable getContext() {
        if (context == null) {
            new RaceToolProfsTable();
        }
        return context;
    }

    /**
     * Each new instance replaces the shared one.
     */
    public RaceToolProfsTable() {
        context = this;
    }

    //insert race-tool proficiency relations into the table

    /**
     * Insert a new proficiency tool relation into the table
     *
     * @param db     the database
     * @param raceId the id of the race
     * @param toolId the id of the tool
     */
    public static void insert(SQLiteDatabase db, int raceId, int toolId) {
        // The ids are concatenated as ints into the SQL.
        db.execSQL("INSERT INTO raceToolProfs (" +
                "raceId, toolId) " +
                "VALUES (" + raceId + ", " + toolId + ");");
    }

    /**
     * Insert a race with a list of tools
     *
     * @param db      the database
     * @param raceId  the id of the race
     * @param toolIds a list of tool ids to insert
     */
    public static void insert(SQLiteDatabase db, int raceId,
                              List<ListObject> toolIds) {
        // An empty list inserts nothing.
        for (int i = 0; i < toolIds.size(); ++i)
            insert(db, raceId, toolIds.get(i).getId());
    }

    /**
     * Remove all existing relations between the race and its tools and
     * insert an updated set
     *
     * @param db      the database
     * @param raceId  the id of the race
     * @param toolIds the list of tool ids to insert
     */
    public static void update(SQLiteDatabase db, int raceId,
                              List<ListObject> toolIds) {
        // Deleting first makes the list the race's complete tool set.
        deleteRace(raceId, db);
        insert(db, raceId, toolIds);
    }

    //delete race-tool proficiency relations from the table

    //delete all of the tools from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        // Deletes only the rows for the given race.
        db.execSQL("DELETE FROM raceToolProfs WHERE raceId=" +
                raceId + ";");
    }

    //insert the base tool proficiencies
    //and then create and delete the table

    public static void initializeData(SQLiteDatabase db) {
        // The fixed ids must match rows already present in races and in toolsView, or the link
        // will not appear in the view.
        insert(db, 10, 136);
    }

    public static void initializeTable(SQLiteDatabase db) {
        // The table and view are created before the seed row is inserted.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);

        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // Neither drop fails if the object is absent.
        db.execSQL("DROP TABLE IF EXISTS raceToolProfs");
        db.execSQL("DROP VIEW IF EXISTS raceToolProfsView");
    }

    //retrieve race-tool relations from the table

    //retrieve all of the tool proficiencies of a race from the database

    public static List<ListObject> getToolsByRaceId(int raceId, SQLiteDatabase db) {
        // Returns tool id and name pairs for the race.
        return Util.getListNames(db, "raceToolProfsView",
                "toolId, toolName",
                "raceId",
                raceId);
    }

    //retrieve all of the races from the table that have a specified tool proficiency

    public static List<ListObject> getRacesByToolId(int toolId, SQLiteDatabase db) {
        // Returns race id and name pairs for the given tool.
        return Util.getListNames(db, "raceToolProfsView",
                "raceId, raceName",
                "toolId",
                toolId);
    }

    //check whether a tool is in use by a race
    //always false

    public static boolean inUse(int id, SQLiteDatabase db) {
        // Ignores its arguments and never reads the table.
        return false;
    }

}
