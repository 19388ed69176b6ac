/*
 * Records the languages each background grants as background-id/language-id rows and lists them
 * back through a view that adds the background and language names. Callers create the schema with
 * initializeTable, change one background's rows with insert or update, read them with
 * getBackgroundProfs, and remove the schema with deleteTable. All of these are static and work on
 * the SQLiteDatabase passed in.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundLanguageProfsTable {

    private static BackgroundLanguageProfsTable context;

    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundLanguageProfs (" +
                    "backgroundId integer not null, " +
                    "languageId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("languageId", "languages", "id", false) + ");";

    /**
     * Built with Util.join and Util.continueJoin over backgrounds, this table and languages, with
     * languages.name renamed to languageName.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundLanguageProfsView AS SELECT " +
                    "backgroundLanguageProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundLanguageProfs.languageId" + ", " + "languages.name AS languageName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundLanguageProfs", "backgroundId") +
                    Util.continueJoin("backgroundLanguageProfs", "languageId", "languages", "id") + ";";


    public static BackgroundLanguageProfsTable getContext() {
        if (context == null) {
            context = new BackgroundLanguageProfsTable();
        }
        return context;
    }

    public BackgroundLanguageProfsTable() {
        context = this;
    }

    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundLanguageProfs (backgroundId, languageId) VALUES (" + bgId + ", " + profId + ");");
    }

    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    /**
     * Replaces every stored language for bgId with the ids in the list. For example, existing rows
     * 3 and 5 and a list of 5 and 8 end up as rows 5 and 8.
     */
    public static void update (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        deleteBackground(bgId, db);
        insert(db, bgId, profs);
    }

    public static void initializeTable (SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    /**
     * Empty, so a freshly built table starts with no rows.
     */
    public static void initializeData (SQLiteDatabase db) {
    }

    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundLanguageProfs WHERE backgroundId=" + bgId + ";");
    }

    /**
     * IF EXISTS lets both drops run even when the table or view was never created.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundLanguageProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundLanguageProfsView");
    }

    /**
     * Passes the view, its id and name columns, and the backgroundId filter with bgId to
     * Util.getListNames.
     */
    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundLanguageProfsView", "languageId, languageName", "backgroundId", bgId);
    }
}
