/*
 * Stores which armor entries a background grants as rows that pair a background id with an armor
 * id, and reads them back as id/name pairs through a view over backgrounds and
 * armorCategoriesView. All data methods are static and take the open SQLiteDatabase.
 * initializeTable has to run before any insert or query, and deleteTable removes both the table
 * and the view again.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundArmorProfsTable {

    private static BackgroundArmorProfsTable context;

    /**
     * Two not-null integer columns with no key of their own; the foreign key on armorId points at
     * armorCategoriesView rather than a base table.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundArmorProfs (" +
                    "backgroundId integer not null, " +
                    "armorId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("armorId", "armorCategoriesView", "id", false) + ");";

    /**
     * Exposes armorCategoriesView.category as armorName, so the names that getBackgroundProfs
     * returns come from that column.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundArmorProfsView AS SELECT " +
                    "backgroundArmorProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundArmorProfs.armorId" + ", " + "armorCategoriesView.category AS armorName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundArmorProfs", "backgroundId") +
                    Util.continueJoin("backgroundArmorProfs", "armorId", "armorCategoriesView", "id") + ";";


    /**
     * Lazily creates the shared instance; the constructor also overwrites it, so the latest
     * constructed object is the one returned.
     */
    public static BackgroundArmorProfsTable getContext() {
        if (context == null) {
            context = new BackgroundArmorProfsTable();
        }
        return context;
    }

    public BackgroundArmorProfsTable() {
        context = this;
    }

    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundArmorProfs (backgroundId, armorId) VALUES (" + bgId + ", " + profId + ");");
    }

    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    public static void update (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        // Deletes first and then inserts the whole list, so an empty list leaves the background
        // with no rows. If an insert fails, the old rows are already gone unless the caller holds
        // a transaction.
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
        db.execSQL("DELETE FROM backgroundArmorProfs WHERE backgroundId=" + bgId + ";");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundArmorProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundArmorProfsView");
    }

    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundArmorProfsView", "armorId, armorName", "backgroundId", bgId);
    }
}
