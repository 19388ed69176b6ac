/*
 * Keeps the weapon types each background grants as background-id/weapon-type-id rows and lists
 * them with their names through a view over backgrounds and weaponTypes. All methods are static,
 * and the schema must exist through initializeTable before rows are written or read. update relies
 * on deleteBackground and the list insert running in that order.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundWeaponTypeProfsTable {

    private static BackgroundWeaponTypeProfsTable context;

    /**
     * Both columns are required integers, and the table has no id of its own, so rows are found
     * and removed only by backgroundId.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundWeaponTypeProfs (" +
                    "backgroundId integer not null, " +
                    "weaponTypeId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("weaponTypeId", "weaponTypes", "id", false) + ");";

    /**
     * weaponTypeName is weaponTypes.name, reached by joining backgrounds, this table and
     * weaponTypes.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundWeaponTypeProfsView AS SELECT " +
                    "backgroundWeaponTypeProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundWeaponTypeProfs.weaponTypeId" + ", " + "weaponTypes.name AS weaponTypeName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundWeaponTypeProfs", "backgroundId") +
                    Util.continueJoin("backgroundWeaponTypeProfs", "weaponTypeId", "weaponTypes", "id") + ";";


    /**
     * Creates the shared instance on first use only.
     */
    public static BackgroundWeaponTypeProfsTable getContext() {
        if (context == null) {
            context = new BackgroundWeaponTypeProfsTable();
        }
        return context;
    }

    public BackgroundWeaponTypeProfsTable() {
        context = this;
    }

    /**
     * Builds the INSERT by concatenating the two ints into the SQL text.
     */
    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundWeaponTypeProfs (backgroundId, weaponTypeId) VALUES (" + bgId + ", " + profId + ");");
    }

    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    public static void update (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        deleteBackground(bgId, db);
        insert(db, bgId, profs);
    }

    /**
     * Creates the table first, then the view that selects from it, then runs initializeData, which
     * adds nothing here.
     */
    public static void initializeTable (SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    public static void initializeData (SQLiteDatabase db) {
    }

    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundWeaponTypeProfs WHERE backgroundId=" + bgId + ";");
    }

    /**
     * IF EXISTS keeps either drop from failing when the table or view is absent.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundWeaponTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundWeaponTypeProfsView");
    }

    /**
     * Fetches weaponTypeId and weaponTypeName for bgId from the view.
     */
    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundWeaponTypeProfsView", "weaponTypeId, weaponTypeName", "backgroundId", bgId);
    }
}
