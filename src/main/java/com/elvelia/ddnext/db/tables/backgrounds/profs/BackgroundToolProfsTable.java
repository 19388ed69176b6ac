/*
 * Stores tool proficiencies per background as background-id/tool-id rows and exposes them with
 * names through a view over backgrounds and toolsView. Build the schema with initializeTable
 * before using insert, update or getBackgroundProfs, and remove it with deleteTable. Everything is
 * static and runs against the SQLiteDatabase it is given.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundToolProfsTable {

    private static BackgroundToolProfsTable context;

    /**
     * toolId is declared against toolsView, so its ids must match that view's id column.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundToolProfs (" +
                    "backgroundId integer not null, " +
                    "toolId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("toolId", "toolsView", "id", false) + ");";

    /**
     * toolName is toolsView.name, reached through backgrounds, this table and toolsView in that
     * order.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundToolProfsView AS SELECT " +
                    "backgroundToolProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundToolProfs.toolId" + ", " + "toolsView.name AS toolName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundToolProfs", "backgroundId") +
                    Util.continueJoin("backgroundToolProfs", "toolId", "toolsView", "id") + ";";


    /**
     * Lazy singleton accessor; the first call builds the instance.
     */
    public static BackgroundToolProfsTable getContext() {
        if (context == null) {
            context = new BackgroundToolProfsTable();
        }
        return context;
    }

    public BackgroundToolProfsTable() {
        context = this;
    }

    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundToolProfs (backgroundId, toolId) VALUES (" + bgId + ", " + profId + ");");
    }

    /**
     * Each ListObject contributes only its id. For ids 4 and 9 with bgId 2, this writes the rows
     * (2, 4) and (2, 9).
     */
    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    public static void update (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        deleteBackground(bgId, db);
        insert(db, bgId, profs);
    }

    public static void initializeTable (SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    public static void initializeData (SQLiteDatabase db) {
    }

    /**
     * Removes every row for bgId and leaves the view and other backgrounds untouched.
     */
    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundToolProfs WHERE backgroundId=" + bgId + ";");
    }

    /**
     * Both drops use IF EXISTS, so calling this when nothing exists does nothing.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundToolProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundToolProfsView");
    }

    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundToolProfsView", "toolId, toolName", "backgroundId", bgId);
    }
}
