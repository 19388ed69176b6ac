/*
 * Stores which armor categories each class is proficient with, as rows of class id and armor id
 * plus, once upgradeDBVersion11 has run, a primaryProf flag of 1 or 0. initializeTable creates the
 * table and a view that adds class and category names, but it seeds no rows. The flagged insert,
 * update and both per-class lookups need the column and view from upgradeDBVersion11, because
 * CREATE_TABLE and CREATE_VIEW have no primaryProf. update rewrites one class's rows, and the
 * lookups read the view split on the flag.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassArmorProfsTable {
    /**
     * Holds the last constructed instance: the constructor writes it, so getContext builds one on
     * the first call and returns that same one afterwards.
     */
    private static ClassArmorProfsTable context;
    public static ClassArmorProfsTable getContext() {
        if (context == null) {
            new ClassArmorProfsTable();
        }
        return context;
    }
    public ClassArmorProfsTable() {
        context = this;
    }

    public static final String CREATE_TABLE =
            "CREATE TABLE classArmorProfs ("
            + "classId integer not null, "
            + "armorId integer not null, "
            + Util.foreignKey("classId", "classes", "id", true)
            + Util.foreignKey("armorId", "armorCategoriesView", "id", false)
            + ");";
    public static final String CREATE_VIEW = "CREATE VIEW classArmorProfsView AS "
            + "SELECT "
            + "classArmorProfs.classId, "
            + "classes.name AS className, "
            + "classArmorProfs.armorId, "
            + "armorCategoriesView.category AS armorName "
            + "FROM "
            + Util.join("classes", "id", "classArmorProfs", "classId")
            + Util.continueJoin("classArmorProfs", "armorId", "armorCategoriesView", "id")
            + ";";

    //DB VERSION 10
    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classArmorProfsView AS "
            + "SELECT "
            + "classArmorProfs.classId, "
            + "classes.name AS className, "
            + "classArmorProfs.armorId, "
            + "armorCategoriesView.category AS armorName, "
            + "classArmorProfs.primaryProf "
            + "FROM "
            + Util.join("classes", "id", "classArmorProfs", "classId")
            + Util.continueJoin("classArmorProfs", "armorId", "armorCategoriesView", "id")
            + ";";
    //END DB VERSION 10

    public static void insert(SQLiteDatabase db, int classId, int armorId, boolean primaryProf) {
        db.execSQL("INSERT INTO classArmorProfs (classId, armorId, primaryProf) VALUES (" + classId + ", " + armorId + ", " + (primaryProf ? 1 : 0) + ");");
    }
    /**
     * Inserts one row per list entry using only each entry's id, so names are never stored; an
     * empty list inserts nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> armorProfs, boolean primaryProf) {
        for (int i = 0; i < armorProfs.size(); i++) {
            insert(db, classId, armorProfs.get(i).getId(), primaryProf);
        }
    }

    /**
     * Replaces the class's whole set: all its rows are deleted first, then the primary list is
     * written with flag 1 and the secondary list with flag 0, so two empty lists clear the class.
     * Nothing here opens a transaction, so a failing insert leaves only the rows written before
     * it.
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryArmorProfs, List<ListObject> secondaryArmorProfs) {
        deleteClass(classId, db);
        insert(db, classId, primaryArmorProfs, true);
        insert(db, classId, secondaryArmorProfs, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classArmorProfs WHERE classId=" + classId + ";");
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }
    public static void upgradeDBVersion11(SQLiteDatabase db) {
        // Existing rows take the default of 1, so everything stored before the upgrade counts as
        // primary. The column must exist before the view is rebuilt because the new view selects
        // it, and the old view is dropped first since CREATE VIEW fails on a name already in use.
        db.execSQL("ALTER TABLE classArmorProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classArmorProfsView");
        db.execSQL(CREATE_VIEW_VERSION_10);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classArmorProfs");
        db.execSQL("DROP VIEW IF EXISTS classArmorProfsView");
    }

    public static List<ListObject> getClassesByArmorId(int armorId, SQLiteDatabase db) {
        // No primaryProf filter is passed, so primary and secondary rows both count.
        return Util.getListNames(db, "classArmorProfsView", "classId, className", "armorId", armorId);
    }

    public static List<ListObject> getArmorProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> armorProfs = new ArrayList<>();
        // Only rows flagged 1 are read. For a class with none, moveToFirst on the empty cursor
        // leaves isAfterLast true, the loop never runs and an empty list is returned.
        Cursor c = db.rawQuery("SELECT armorId, armorName FROM classArmorProfsView WHERE classId=" + classId + " AND primaryProf=1;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            armorProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return armorProfs;
    }

    public static List<ListObject> getArmorSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> armorProfs = new ArrayList<>();
        // Same walk as the primary lookup, filtered on primaryProf 0.
        Cursor c = db.rawQuery("SELECT armorId, armorName FROM classArmorProfsView WHERE classId=" + classId + " AND primaryProf=0;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            armorProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return armorProfs;
    }

    public static boolean inUse(int armorId, SQLiteDatabase db) {
        return false;
    }
}
