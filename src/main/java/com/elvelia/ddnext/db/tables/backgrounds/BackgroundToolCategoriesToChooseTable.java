/*
 * Records which tool categories each background offers as a choice, as a link table of background
 * id and tool category id pairs plus a view that joins in both names. initializeTable must create
 * the table before the view, and deleteTable drops both. update replaces a background's whole set
 * by deleting its rows and then inserting the new list, and getBackgroundProfs reads the id and
 * name pairs back from the view for one background.
 */
package com.elvelia.ddnext.db.tables.backgrounds;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BackgroundToolCategoriesToChooseTable {
    private static BackgroundToolCategoriesToChooseTable context;
    public static BackgroundToolCategoriesToChooseTable getContext() {
        if (context == null) {
            new BackgroundToolCategoriesToChooseTable();
        }
        return context;
    }
    public BackgroundToolCategoriesToChooseTable() {
        context = this;
    }
    public static final String CREATE_TABLE = "CREATE TABLE backgroundToolCategoriesToChoose (" + "backgroundId integer not null, " + "toolCategoryId integer not null, " + Util.foreignKey("backgroundId", "backgrounds", "id", true) + Util.foreignKey("toolCategoryId", "toolCategories", "id", false) + ");";
    /**
     * The view selects from backgrounds joined to the link table and then to toolCategories, so it
     * can only be created once the link table exists.
     */
    public static final String CREATE_VIEW = "CREATE VIEW backgroundToolCategoriesToChooseView AS " + "SELECT backgroundToolCategoriesToChoose.backgroundId, backgrounds.name AS backgroundName, backgroundToolCategoriesToChoose.toolCategoryId, toolCategories.name AS toolCategoryName FROM " + Util.join("backgrounds", "id", "backgroundToolCategoriesToChoose", "backgroundId") + Util.continueJoin("backgroundToolCategoriesToChoose", "toolCategoryId", "toolCategories", "id") + ";";

    public static void insert(SQLiteDatabase db, int backgroundId, int toolCategoryId) {
        db.execSQL("INSERT INTO backgroundToolCategoriesToChoose (" + "backgroundId, " + "toolCategoryId) VALUES (" + backgroundId + ", " + toolCategoryId + ");");
    }

    /**
     * Inserts one row per list entry, taking each entry's id as an int; an empty list inserts
     * nothing.
     */
    public static void insert(SQLiteDatabase db, int id, List<ListObject> listNames) {
        for (int i = 0; i < listNames.size(); i++)
            insert(db, id, listNames.get(i).getId().intValue());
    }

    /**
     * Deleting must come first: the reverse order would wipe out the rows just inserted. An empty
     * list therefore leaves the background with no tool category choices.
     */
    public static void update(SQLiteDatabase db, int backgroundId, List<ListObject> toolCategories) {
        deleteBackground(backgroundId, db);
        insert(db, backgroundId, toolCategories);
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteBackground(int id, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundToolCategoriesToChoose WHERE backgroundId=" + id + ";");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundToolCategoriesToChoose");
        db.execSQL("DROP VIEW IF EXISTS backgroundToolCategoriesToChooseView");
    }

    /**
     * Filters the view on backgroundId and reads the toolCategoryId and toolCategoryName columns,
     * so each result carries a category's id together with its name.
     */
    public static List<ListObject> getBackgroundProfs(SQLiteDatabase db, int id) {
        return Util.getListNames(db, "backgroundToolCategoriesToChooseView", "toolCategoryId, toolCategoryName", "backgroundId", id);
    }
}
