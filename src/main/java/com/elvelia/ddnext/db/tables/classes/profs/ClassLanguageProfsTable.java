/*
 * Records which languages each class is proficient with, as class id, language id and, after the
 * version 11 upgrade, a primaryProf flag. initializeTable creates the table and a view that adds
 * class and language names, but it seeds no rows. upgradeDBVersion4 and upgradeDBVersion11 add
 * fixed pairs instead. The per-class lookups read the view split on the flag, so they and the
 * public inserts need the column and view from the version 11 upgrade. update rewrites one class,
 * and deleteLanguage clears one language from every class.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassLanguageProfsTable {
    /**
     * Set by the constructor, so getContext creates an instance once and keeps returning it.
     */
    private static ClassLanguageProfsTable context;
    public static ClassLanguageProfsTable getContext() {
        if (context == null) {
            new ClassLanguageProfsTable();
        }
        return context;
    }
    public ClassLanguageProfsTable() {
        context = this;
    }

    public static final String CREATE_TABLE =
            "CREATE TABLE classLanguageProfs ("
            + "classId integer not null, "
            + "languageId integer not null, "
            + Util.foreignKey("classId", "classes", "id", true)
            + Util.foreignKey("languageId", "languages", "id", false)
            + ");";
    public static final String CREATE_VIEW = "CREATE VIEW classLanguageProfsView AS "
            + "SELECT "
            + "classLanguageProfs.classId, "
            + "classes.name AS className, "
            + "classLanguageProfs.languageId, "
            + "languages.name AS languageName "
            + "FROM "
            + Util.join("classes", "id", "classLanguageProfs", "classId")
            + Util.continueJoin("classLanguageProfs", "languageId", "languages", "id")
            + ";";

    //DB VERSION 10
    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classLanguageProfsView AS "
            + "SELECT "
            + "classLanguageProfs.classId, "
            + "classes.name AS className, "
            + "classLanguageProfs.languageId, "
            + "languages.name AS languageName, "
            + "classLanguageProfs.primaryProf "
            + "FROM "
            + Util.join("classes", "id", "classLanguageProfs", "classId")
            + Util.continueJoin("classLanguageProfs", "languageId", "languages", "id")
            + ";";
    //END DB VERSION 10

    private static void insert(SQLiteDatabase db, int classId, int languageId) {
        // Writes no flag, so it works before the version 11 column exists; its rows turn primary
        // when that column is added with default 1.
        db.execSQL("INSERT INTO classLanguageProfs (classId, languageId) VALUES (" + classId + ", " + languageId + ");");
    }
    public static void insert(SQLiteDatabase db, int classId, int languageId, boolean primaryProf) {
        db.execSQL("INSERT INTO classLanguageProfs (classId, languageId, primaryProf) VALUES (" + classId + ", " + languageId + ", " + (primaryProf ? 1 : 0) + ");");
    }
    /**
     * Inserts one row per entry from its id alone; an empty list inserts nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> languageProfs, boolean primaryProf) {
        for (int i = 0; i < languageProfs.size(); i++) {
            insert(db, classId, languageProfs.get(i).getId(), primaryProf);
        }
    }

    /**
     * All of the class's rows are deleted before the primary list (flag 1) and secondary list
     * (flag 0) are written. Empty lists leave the class with nothing, and no transaction is opened
     * here, so a failed insert keeps the earlier deletion.
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryLanguageProfs, List<ListObject> secondaryLanguageProfs) {
        deleteClass(classId, db);
        insert(db, classId, primaryLanguageProfs, true);
        insert(db, classId, secondaryLanguageProfs, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classLanguageProfs WHERE classId=" + classId + ";");
    }

    public static void upgradeDBVersion4(SQLiteDatabase db) {
        // Runs before the flag column exists, through the flagless insert.
        insert(db, 4, 17);
        insert(db, 9, 18);
    }

    public static void upgradeDBVersion11(SQLiteDatabase db) {
        // The default of 1 makes every existing row primary. The column must exist before the view
        // that selects it is recreated, and the old view is dropped first because its name is
        // taken.
        db.execSQL("ALTER TABLE classLanguageProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classLanguageProfsView");
        db.execSQL(CREATE_VIEW_VERSION_10);
        // The same two pairs are added again with flag 0. On a database that ran both upgrades,
        // class 4 therefore shows language 17 in both its primary and secondary lookups, and class
        // 9 shows language 18 in both.
        insert(db, 4, 17, false);
        insert(db, 9, 18, false);
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classLanguageProfs");
        db.execSQL("DROP VIEW IF EXISTS classLanguageProfsView");
    }

    public static void deleteLanguage(SQLiteDatabase db, int languageId) {
        // Removes the language from every class in both sets; an id with no rows deletes nothing.
        db.execSQL("DELETE FROM classLanguageProfs WHERE languageId=" + languageId + ";");
    }

    public static List<ListObject> getClassesByLanguageId(int languageId, SQLiteDatabase db) {
        // No primaryProf filter is passed, so both sets count when finding classes.
        return Util.getListNames(db, "classLanguageProfsView", "classId, className", "languageId", languageId);
    }

    public static List<ListObject> getLanguageProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> languageProfs = new ArrayList<>();
        // Reads rows flagged 1 only. With no match, moveToFirst leaves the cursor after the last
        // row, the loop is skipped and the list is empty.
        Cursor c = db.rawQuery("SELECT languageId, languageName FROM classLanguageProfsView WHERE classId=" + classId + " AND primaryProf=1;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            languageProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return languageProfs;
    }

    public static List<ListObject> getLanguageSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> languageProfs = new ArrayList<>();
        // Same walk as the primary lookup, filtered on primaryProf 0.
        Cursor c = db.rawQuery("SELECT languageId, languageName FROM classLanguageProfsView WHERE classId=" + classId + " AND primaryProf=0;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            languageProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return languageProfs;
    }

    public static boolean inUse(int languageId, SQLiteDatabase db) {
        return false;
    }
}
