package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

/**
 * Join table linking races to languages; nothing prevents duplicate pairs.
 */
public class RaceLanguageProfsTable {
    /**
     * Creates a relation between races and the languages they speak
     */
    private static RaceLanguageProfsTable context;
    /**
     * The boolean passed to Util.foreignKey differs between the race column and the language
     * column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE raceLanguageProfs (" +
        "raceId integer not null, " +
        "languageId integer not null, " +
        Util.foreignKey("raceId", "races",
                "id", true) +
        Util.foreignKey("languageId", "languages",
                "id", false) +
        ");";
    /**
     * The view only shows links whose race and language both exist.
     */
    public static final String CREATE_VIEW = "CREATE VIEW raceLanguageProfsView" +
            " AS SELECT raceLanguageProfs.raceId, " +
            "races.name AS raceName, " +
            "raceLanguageProfs.languageId, " +
            "languages.name AS languageName" +
            " FROM " + Util.join("races", "id",
            "raceLanguageProfs", "raceId") +
            Util.continueJoin("raceLanguageProfs", "languageId",
                    "languages", "id") + ";";

    /**
     * Lazily creates the shared instance; the constructor assigns it to the static field.
     */
    public static RaceLanguageProfsTable getContext() {
        if (context == null) {
            new RaceLanguageProfsTable();
        }
        return context;
    }

    /**
     * Every new instance overwrites the shared one.
     */
    public RaceLanguageProfsTable() {
        context = this;
    }

    //insert race-language relations into the table

    /**
     * insert a language relation for a single race
     *
     * @param db          the database
     * @param raceId      the id of the race
     * @param languageId  the id of the language
     */
    public static void insert(SQLiteDatabase db, int raceId, int languageId) {
        // The ids are concatenated into the statement text as plain ints.
        db.execSQL("INSERT INTO raceLanguageProfs (" +
                "raceId, languageId) " +
                "VALUES (" + raceId + ", " + languageId + ");");
    }

    /**
     * insert multiple language relations for a single race
     *
     * @param db          the database
     * @param raceId      the id of the race
     * @param languageIds the language ids to insert into the table
     */
    public static void insert(SQLiteDatabase db, int raceId, List<ListObject> languageIds) {
        // An empty list inserts nothing.
        for(int i = 0; i < languageIds.size(); ++i) {
            insert(db, raceId, languageIds.get(i).getId());
        }
    }

    /**
     * delete all of the old relations for the race and then insert the new ones
     *
     * @param db          the database
     * @param raceId      the id of the race
     * @param languageIds the language ids to insert into the table
     */
    public static void update(SQLiteDatabase db, int raceId, List<ListObject> languageIds) {
        // Clearing the race first makes the given list its complete language set.
        deleteRace(raceId, db);
        insert(db, raceId, languageIds);
    }

    //delete race-language proficiency relations from the table

    //delete all of the languages from the table for a specified race

    public static void deleteRace(int raceId, SQLiteDatabase db) {
        // Removes every language row for the race; other races keep their rows.
        db.execSQL("DELETE FROM raceLanguageProfs WHERE raceId=" +
                raceId + ";");
    }

    //delete all of the races from the table for a specified language

    public static void deleteLanguage(SQLiteDatabase db, int languageId) {
        // Argument order here is (db, id), the reverse of deleteRace, so a caller swapping the two
        // will not compile.
        db.execSQL("DELETE FROM raceLanguageProfs WHERE languageId=" +
                languageId + ";");
    }

    //create and delete the table

    /**
     * insert the base race-language relations
     */
    public static void initializeData(SQLiteDatabase db) {
        // These seed rows use fixed numeric ids, so they depend on the races and languages tables
        // having been seeded with matching ids first. Language 1 is paired with every race listed
        // here.
        insert(db, 1, 1);
        insert(db, 1, 2);
        insert(db, 3, 1);
        insert(db, 3, 3);
        insert(db, 5, 1);
        insert(db, 5, 7);
        insert(db, 7, 1);
        insert(db, 8, 1);
        insert(db, 8, 11);
        insert(db, 9, 1);
        insert(db, 9, 5);
        insert(db, 11, 1);
        insert(db, 11, 3);
        insert(db, 12, 1);
        insert(db, 12, 8);
        insert(db, 13, 1);
        insert(db, 13, 13);
    }

    /**
     * The table is created first, then the view, then the seed rows.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);

        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // The drops do not fail if either object is already gone.
        db.execSQL("DROP TABLE IF EXISTS raceLanguageProfs");
        db.execSQL("DROP VIEW IF EXISTS raceLanguageProfsView");
    }

    //retrieve race-language relations from the table

    //retrieve all existing languages for a single race

    public static List<ListObject> getLanguagesByRaceId(int raceId, SQLiteDatabase db) {
        // Returns language id and name pairs for the race, read from the view.
        return Util.getListNames(db, "raceLanguageProfsView",
                "languageId, languageName",
                "raceId", raceId);
    }

    //retrieve all existing races by a single language

    public static List<ListObject> getRacesByLanguageId(int languageId, SQLiteDatabase db) {
        // Returns the races that list the given language.
        return Util.getListNames(db, "raceLanguageProfsView",
                "raceId, raceName",
                "languageId", languageId);
    }

    //check whether a language is connected to a race
    //always returns false

    public static boolean inUse(int languageId, SQLiteDatabase db) {
        // Ignores both arguments and never reads the table.
        return false;
    }
}
