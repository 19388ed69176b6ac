/*
 * Stores which tool categories a class may choose from, as class id and tool category id pairs in
 * classToolCategoriesToChoose, with a view that adds the category name. initializeTable creates
 * the table and the view and then seeds three default pairs. update clears a class's pairs and
 * rewrites them from a list of ListObject items. getClassProfs reads the pairs for one class back
 * through the view.
 */
package com.elvelia.ddnext.db.tables.classes;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class ClassToolCategoriesToChooseTable {
    public static final String CREATE_TABLE = "CREATE TABLE classToolCategoriesToChoose (" +
            "classId integer not null, " + "toolCategoryId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("toolCategoryId", "toolCategories", "id", false) +
            ");";

    public static final String CREATE_VIEW = "CREATE VIEW classToolCategoriesToChooseView AS " +
            "SELECT classToolCategoriesToChoose.classId, classes.name AS backgroundName, " +
            "classToolCategoriesToChoose.toolCategoryId, toolCategories.name AS toolCategoryName " +
            "FROM " + Util.join("classes", "id", "classToolCategoriesToChoose", "classId") +
            Util.continueJoin("classToolCategoriesToChoose", "toolCategoryId",
                    "toolCategories", "id") + ";";

    public static ClassToolCategoriesToChooseTable getContext() {
        if (context == null) {
            context = new ClassToolCategoriesToChooseTable();
        }
        return context;
    }

    private static ClassToolCategoriesToChooseTable context;

    public ClassToolCategoriesToChooseTable() {
        context = this;
    }

    /**
     * Writes one pair; both ids are ints, so they go into the statement unquoted.
     */
    public static void insert(SQLiteDatabase database, int classId, int toolCategoryId) {
        database.execSQL("INSERT INTO classToolCategoriesToChoose (classId, toolCategoryId) VALUES ("
                + classId + ", " + toolCategoryId + ");");
    }

    /**
     * Each item's id is an Integer unboxed with intValue, so every item must carry a non-null id.
     * Otherwise the loop throws before writing the remaining items.
     */
    public static void insert(SQLiteDatabase database, int classId, List<ListObject> toolCategories) {
        for (int i = 0; i < toolCategories.size(); i++) {
            insert(database, classId, toolCategories.get(i).getId().intValue());
        }
    }

    /**
     * Delete-then-insert: the class ends with exactly the categories in the list, and with none if
     * the list is empty.
     */
    public static void update(SQLiteDatabase database, int classId, List<ListObject> toolCategories) {
        deleteClass(classId, database);
        insert(database, classId, toolCategories);
    }

    /**
     * Seeds the default pairs by raw id: class 2 gets category 3, and class 6 gets categories 1
     * and 3.
     */
    private static void initializeData(SQLiteDatabase database) {
        insert(database, 2, 3);
        insert(database, 6, 1);
        insert(database, 6, 3);
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
        initializeData(database);
    }

    public static void deleteClass(int classId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM classToolCategoriesToChoose WHERE classId=" + classId + ";");
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS classToolCategoriesToChoose");
        database.execSQL("DROP VIEW IF EXISTS classToolCategoriesToChooseView");
    }

    /**
     * Returns toolCategoryId and toolCategoryName pairs for the class, filtered on the view's
     * classId column.
     */
    public static List<ListObject> getClassProfs(SQLiteDatabase database, int classId) {
        return Util.getListNames(database, "classToolCategoriesToChooseView",
                "toolCategoryId, toolCategoryName", "classId", classId);
    }
}
