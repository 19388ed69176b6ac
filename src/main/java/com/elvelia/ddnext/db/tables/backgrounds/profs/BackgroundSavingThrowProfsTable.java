/*
 * Links backgrounds to the abilities whose saving throws they grant, storing a background id and
 * an ability id in each row. Ability ids are read back with their names from a view over
 * backgrounds and abilities. The static methods share only the database passed in; the singleton
 * field plays no part in them.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundSavingThrowProfsTable {

    private static BackgroundSavingThrowProfsTable context;

    /**
     * The second column is abilityId, so stored values must be ids from abilities.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundSavingThrowProfs (" +
                    "backgroundId integer not null, " +
                    "abilityId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("abilityId", "abilities", "id", false) + ");";

    /**
     * Joins backgrounds to this table and then to abilities, exposing ability names as
     * abilityName.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundSavingThrowProfsView AS SELECT " +
                    "backgroundSavingThrowProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundSavingThrowProfs.abilityId" + ", " + "abilities.name AS abilityName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundSavingThrowProfs", "backgroundId") +
                    Util.continueJoin("backgroundSavingThrowProfs", "abilityId", "abilities", "id") + ";";


    /**
     * Returns the single cached instance and creates one on the first call.
     */
    public static BackgroundSavingThrowProfsTable getContext() {
        if (context == null) {
            context = new BackgroundSavingThrowProfsTable();
        }
        return context;
    }

    public BackgroundSavingThrowProfsTable() {
        context = this;
    }

    /**
     * Writes one row straight from the two ints: (2, 4) gives backgroundId 2 and abilityId 4.
     */
    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundSavingThrowProfs (backgroundId, abilityId) VALUES (" + bgId + ", " + profId + ");");
    }

    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    /**
     * The order matters, because inserting before deleting would wipe the new rows as well.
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

    public static void initializeData (SQLiteDatabase db) {
    }

    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundSavingThrowProfs WHERE backgroundId=" + bgId + ";");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundSavingThrowProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundSavingThrowProfsView");
    }

    /**
     * Returns ability id and name pairs for bgId, read from the view.
     */
    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundSavingThrowProfsView", "abilityId, abilityName", "backgroundId", bgId);
    }
}
