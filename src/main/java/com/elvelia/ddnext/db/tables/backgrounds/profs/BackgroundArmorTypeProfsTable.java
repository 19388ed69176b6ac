/*
 * Keeps the armor types each background grants, one row per background id and armor type id, and
 * returns them as id/name pairs read from a view built over backgrounds and armorTypes. Every
 * operation is a static call that takes an open SQLiteDatabase. The table and view are created by
 * initializeTable and removed by deleteTable.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundArmorTypeProfsTable {

    private static BackgroundArmorTypeProfsTable context;

    /**
     * These column definitions add no uniqueness themselves, and the list insert writes one row
     * per element, repeats included.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundArmorTypeProfs (" +
                    "backgroundId integer not null, " +
                    "armorTypeId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("armorTypeId", "armorTypes", "id", false) + ");";

    /**
     * The view also carries backgroundName, though getBackgroundProfs reads only armorTypeId and
     * armorTypeName.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundArmorTypeProfsView AS SELECT " +
                    "backgroundArmorTypeProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundArmorTypeProfs.armorTypeId" + ", " + "armorTypes.name AS armorTypeName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundArmorTypeProfs", "backgroundId") +
                    Util.continueJoin("backgroundArmorTypeProfs", "armorTypeId", "armorTypes", "id") + ";";


    public static BackgroundArmorTypeProfsTable getContext() {
        if (context == null) {
            context = new BackgroundArmorTypeProfsTable();
        }
        return context;
    }

    /**
     * Sets the static instance on every construction, so a later new call replaces the one
     * getContext returns.
     */
    public BackgroundArmorTypeProfsTable() {
        context = this;
    }

    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundArmorTypeProfs (backgroundId, armorTypeId) VALUES (" + bgId + ", " + profId + ");");
    }

    /**
     * Runs one INSERT per element and uses only getId of each ListObject; an empty list writes
     * nothing.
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
        // Creates the table before the view that selects from it, and runs seed data last; this
        // table has none.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    public static void initializeData (SQLiteDatabase db) {
    }

    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundArmorTypeProfs WHERE backgroundId=" + bgId + ";");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundArmorTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundArmorTypeProfsView");
    }

    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundArmorTypeProfsView", "armorTypeId, armorTypeName", "backgroundId", bgId);
    }
}
