/*
 * Stores tool proficiencies per class as classId and toolId rows, and reads them through a view
 * that joins classes and toolsView to add both names. Static methods build SQL from integer ids
 * and run it on the given database. Schema changes come in steps: initializeTable makes the
 * flagless table and view, upgradeDBVersion2 seeds two rows, and upgradeDBVersion11 adds the
 * primaryProf flag, rebuilds the view and adds one secondary row. update and the two per-class
 * readers write and split rows on that flag.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassToolProfsTable {
    /**
     * Set by the constructor, so it refers to the most recently constructed instance.
     */
    private static ClassToolProfsTable context;

    public static final String CREATE_TABLE = "CREATE TABLE classToolProfs (" +
            "classId integer not null, " +
            "toolId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("toolId", "toolsView", "id", false) +
            ");";

    public static final String CREATE_VIEW = "CREATE VIEW classToolProfsView AS SELECT " +
            "classToolProfs.classId, classes.name AS className, " +
            "classToolProfs.toolId, toolsView.name AS toolName " +
            "FROM " +
            Util.join("classes", "id", "classToolProfs", "classId") +
            Util.continueJoin("classToolProfs", "toolId", "toolsView", "id") + ";";

    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classToolProfsView AS SELECT " +
            "classToolProfs.classId, classes.name AS className, " +
            "classToolProfs.toolId, toolsView.name AS toolName, " +
            "classToolProfs.primaryProf " +
            "FROM " +
            Util.join("classes", "id", "classToolProfs", "classId") +
            Util.continueJoin("classToolProfs", "toolId", "toolsView", "id") + ";";


    /**
     * Constructs an instance only when none exists yet; the constructor itself fills context.
     */
    public static ClassToolProfsTable getContext() {
        if (context == null) {
            new ClassToolProfsTable();
        }
        return context;
    }

    public ClassToolProfsTable() {
        context = this;
    }

    /**
     * primaryProf is left out of the column list, so this works on the table from CREATE_TABLE,
     * which has no such column. Once the column exists, rows inserted here take its default of 1.
     */
    private static void insert(SQLiteDatabase db, int classId, int toolId) {
        db.execSQL("INSERT INTO classToolProfs (classId, toolId) VALUES (" +
                classId + ", " + toolId + ");");
    }

    /**
     * Stores the flag as 1 or 0 to match the readers' filters, and needs the primaryProf column
     * from upgradeDBVersion11.
     */
    public static void insert(SQLiteDatabase db, int classId, int toolId, boolean primaryProf) {
        db.execSQL("INSERT INTO classToolProfs (classId, toolId, primaryProf) VALUES (" +
                classId + ", " + toolId + ", " + (primaryProf ? 1 : 0) + ");");
    }

    /**
     * One row per entry, using each entry's getId; an empty list adds nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> toolIds, boolean primaryProf) {
        for (int i = 0; i < toolIds.size(); i++) {
            insert(db, classId, toolIds.get(i).getId(), primaryProf);
        }
    }

    /**
     * Clearing the class first means the stored rows end up matching exactly the two lists;
     * reversing the order would delete the new rows.
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryIds, List<ListObject> secondaryIds) {
        deleteClass(classId, db);
        insert(db, classId, primaryIds, true);
        insert(db, classId, secondaryIds, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classToolProfs WHERE classId=" + classId + ";");
    }

    /**
     * Uses the two-column insert, so it runs whether or not the primaryProf column exists yet.
     */
    public static void upgradeDBVersion2(SQLiteDatabase db) {
        insert(db, 4, 145);
        insert(db, 9, 158);
    }

    /**
     * ALTER runs first because both the rebuilt view and the final insert name primaryProf.
     * Example: the (9, 158) row from upgradeDBVersion2 becomes primary through DEFAULT 1, and the
     * last line adds (9, 158, 0), so toolId 158 then appears in both of class 9's lists.
     */
    public static void upgradeDBVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE classToolProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classToolProfsView");
        db.execSQL(ClassToolProfsTable.CREATE_VIEW_VERSION_10);
        insert(db, 9, 158, false);
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    /**
     * IF EXISTS keeps each drop from failing when the object is absent.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classToolProfs");
        db.execSQL("DROP VIEW IF EXISTS classToolProfsView");
    }

    /**
     * Delegates to Util.getListNames with the view, the columns to return, and toolId as the
     * filter.
     */
    public static List<ListObject> getClassesByToolId(int toolId, SQLiteDatabase db) {
        return Util.getListNames(db, "classToolProfsView", "classId, className", "toolId", toolId);
    }

    /**
     * The string pieces join into classToolProfsView; only flag 1 rows are kept, and an empty
     * result skips the loop, giving an empty list.
     */
    public static List<ListObject> getToolProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> tools = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT toolId, toolName FROM classToolProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=1;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is toolId and column 1 is toolName, following the SELECT order.
            tools.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return tools;
    }

    /**
     * Same as getToolProfsByClassId, but it selects rows whose flag is 0.
     */
    public static List<ListObject> getToolSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> tools = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT toolId, toolName FROM classToolProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=0;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tools.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return tools;
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }
}
