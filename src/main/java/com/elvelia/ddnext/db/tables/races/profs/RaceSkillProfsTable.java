package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to skills; nothing prevents the same pair from being stored twice.
 */
public class RaceSkillProfsTable {
    /**
     * Creates a relation between races and their available skill proficiencies
     */
    private static RaceSkillProfsTable context;
    /**
     * The boolean passed to Util.foreignKey differs between the race column and the skill column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceSkillProfs (" +
            "raceId integer not null, " +
            "skillId integer not null, " +
            Util.foreignKey("raceId", "races",
                    "id", true) +
            Util.foreignKey("skillId", "skills",
                    "id", false) +
            ");";

    /**
     * The inner joins hide rows whose race or skill is missing.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceSkillProfsView" +
            " AS SELECT raceSkillProfs.raceId, " +
            "races.name AS raceName, " +
            "raceSkillProfs.skillId, " +
            "skills.name AS skillName" +
            " FROM " + Util.join("races", "id",
            "raceSkillProfs", "raceId") +
            Util.continueJoin("raceSkillProfs", "skillId",
                    "skills", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor sets the static field.
     */
    public static RaceSkillProfsTable getContext() {
        if (context == null) {
            new RaceSkillProfsTable();
        }
        return context;
    }

    /**
     * Later construction overwrites the shared instance.
     */
    public RaceSkillProfsTable() {
        context = this;
    }

    //insert race-skill relations into the table

    /**
     * Insert a skill relation for a single race
     *
     * @param db      the database
     * @param raceId  the id of the race
     * @param skillId the skill id of the skill to insert
     */
    public static void insert(SQLiteDatabase db, int raceId, int skillId) {
        // The int ids are concatenated into the statement.
        db.execSQL("INSERT INTO raceSkillProfs (" +
                "raceId, skillId) " +
                "VALUES (" + raceId + ", " + skillId + ");");
    }

    /**
     * Insert a race with a list of skills
     *
     * @param db       the database
     * @param raceId   the id of the race
     * @param skillIds the list of skills to insert
     */
    public static void insert(SQLiteDatabase db, int raceId, List<ListObject>
            skillIds) {
        // An empty list inserts nothing.
        for (int i = 0; i < skillIds.size(); ++i)
            insert(db, raceId, skillIds.get(i).getId());
    }

    /**
     * Remove all existing relations between the race and its skills and
     * insert an updated set
     *
     * @param db       the database
     * @param raceId   the id of the race
     * @param skillIds the list of skill ids to insert
     */
    public static void update(SQLiteDatabase db, int raceId,
                              List<ListObject> skillIds) {
        // Old rows are deleted before the new set is inserted, so the list becomes the complete
        // set.
        deleteRace(raceId, db);
        insert(db, raceId, skillIds);
    }


    //delete race-skill proficiency relations from the table

    //delete all of the skills from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM raceSkillProfs WHERE raceId=" +
                raceId + ";");
    }

    //insert certain skill relations with the races
    public static void initializeData(SQLiteDatabase db) {
        // These fixed race and skill ids must already exist in the races and skills tables when
        // this runs.
        insert(db, 3, 12);
        insert(db, 12, 8);
    }

    //create and delete the table
    public static void initializeTable(SQLiteDatabase db) {
        // Seed rows are inserted only after both the table and the view exist.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);

        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // Missing objects do not cause an error.
        db.execSQL("DROP TABLE IF EXISTS raceSkillProfs");
        db.execSQL("DROP VIEW IF EXISTS raceSkillProfsView");
    }

    //retrieve race-skill relations from the table

    //retrieve all existing skills for a single race

    public static List<ListObject> getSkillsByRaceId(int raceId, SQLiteDatabase db) {
        // Returns skill id and name pairs for the race.
        return Util.getListNames(db, "raceSkillProfsView",
                "skillId, skillName",
                "raceId", raceId);
    }

    //retrieve all existing races by a single skill

    public static List<ListObject> getRacesBySkillId(int skillId, SQLiteDatabase db) {
        // Returns the races linked to the given skill.
        return Util.getListNames(db, "raceSkillProfsView",
                "raceId, raceName",
                "skillId", skillId);
    }

    //check whether a skill is connected to a race

    //always returns false

    public static boolean inUse(int skillId, SQLiteDatabase db) {
        // Ignores its arguments and never reads the table.
        return false;
    }
}
