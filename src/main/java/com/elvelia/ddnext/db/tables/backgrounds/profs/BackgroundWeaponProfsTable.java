/*
 * Records which weapon categories a background grants, one row per background id and weapon id.
 * They are read back as id/name pairs through a view built from backgrounds and
 * weaponCategoriesView. insert and update write rows, getBackgroundProfs reads them, and
 * initializeTable and deleteTable create and drop the schema, all as static calls on the given
 * database.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundWeaponProfsTable {

    private static BackgroundWeaponProfsTable context;

    /**
     * The foreign key on weaponId targets weaponCategoriesView, not a base table.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundWeaponProfs (" +
                    "backgroundId integer not null, " +
                    "weaponId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("weaponId", "weaponCategoriesView", "id", false) + ");";

    /**
     * Names come from weaponCategoriesView.category and are exposed as weaponName.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundWeaponProfsView AS SELECT " +
                    "backgroundWeaponProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundWeaponProfs.weaponId" + ", " + "weaponCategoriesView.category AS weaponName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundWeaponProfs", "backgroundId") +
                    Util.continueJoin("backgroundWeaponProfs", "weaponId", "weaponCategoriesView", "id") + ";";


    public static BackgroundWeaponProfsTable getContext() {
        if (context == null) {
            context = new BackgroundWeaponProfsTable();
        }
        return context;
    }

    /**
     * Assigns the static field, so getContext returns whichever instance was built last.
     */
    public BackgroundWeaponProfsTable() {
        context = this;
    }

    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundWeaponProfs (backgroundId, weaponId) VALUES (" + bgId + ", " + profId + ");");
    }

    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    /**
     * Deletes and then inserts, so an empty list leaves the background with no weapon rows. If an
     * insert fails partway, only the rows written so far remain unless the caller wraps this in a
     * transaction.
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
     * This table gets no seed rows.
     */
    public static void initializeData (SQLiteDatabase db) {
    }

    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundWeaponProfs WHERE backgroundId=" + bgId + ";");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundWeaponProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundWeaponProfsView");
    }

    /**
     * Reads weaponId and weaponName for the given background from the view.
     */
    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundWeaponProfsView", "weaponId, weaponName", "backgroundId", bgId);
    }
}
