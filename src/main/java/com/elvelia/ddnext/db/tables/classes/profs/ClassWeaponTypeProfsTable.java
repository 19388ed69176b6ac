/*
 * Stores weapon type proficiencies per class as classId and weaponTypeId rows, and reads them
 * through a view that joins classes and weaponTypes to add names. Static methods turn integer ids
 * into SQL and run it on the given database. initializeTable creates the flagless table and view
 * and seeds thirteen rows, and upgradeDBVersion11 adds the primaryProf flag, rebuilds the view and
 * inserts ten secondary rows. update rewrites a class's rows from a primary and a secondary list,
 * and the two readers split rows by the flag value.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassWeaponTypeProfsTable {
    /**
     * Filled by the constructor, so it points at the latest instance constructed.
     */
    private static ClassWeaponTypeProfsTable context;

    public static final String CREATE_TABLE = "CREATE TABLE classWeaponTypeProfs (" +
            "classId integer not null, " +
            "weaponTypeId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("weaponTypeId", "weaponTypes", "id", false) +
            ");";

    public static final String CREATE_VIEW = "CREATE VIEW classWeaponTypeProfsView AS SELECT " +
            "classWeaponTypeProfs.classId, classes.name AS className, " +
            "classWeaponTypeProfs.weaponTypeId, weaponTypes.name AS weaponTypeName " +
            "FROM " +
            Util.join("classes", "id", "classWeaponTypeProfs", "classId") +
            Util.continueJoin("classWeaponTypeProfs", "weaponTypeId", "weaponTypes", "id") + ";";

    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classWeaponTypeProfsView AS SELECT " +
            "classWeaponTypeProfs.classId, classes.name AS className, " +
            "classWeaponTypeProfs.weaponTypeId, weaponTypes.name AS weaponTypeName, " +
            "classWeaponTypeProfs.primaryProf " +
            "FROM " +
            Util.join("classes", "id", "classWeaponTypeProfs", "classId") +
            Util.continueJoin("classWeaponTypeProfs", "weaponTypeId", "weaponTypes", "id") + ";";


    /**
     * Creates an instance only when context is still null; the constructor does the assignment.
     */
    public static ClassWeaponTypeProfsTable getContext() {
        if (context == null) {
            new ClassWeaponTypeProfsTable();
        }
        return context;
    }

    public ClassWeaponTypeProfsTable() {
        context = this;
    }

    /**
     * primaryProf is omitted, so this works on the table from CREATE_TABLE, which lacks that
     * column, and once the column exists these rows take its default of 1.
     */
    private static void insert(SQLiteDatabase db, int classId, int weaponTypeId) {
        db.execSQL("INSERT INTO classWeaponTypeProfs (classId, weaponTypeId) VALUES (" +
                classId + ", " + weaponTypeId + ");");
    }

    /**
     * The flag becomes 1 or 0 to match the readers' filters; this needs the column from
     * upgradeDBVersion11.
     */
    public static void insert(SQLiteDatabase db, int classId, int weaponTypeId, boolean primaryProf) {
        db.execSQL("INSERT INTO classWeaponTypeProfs (classId, weaponTypeId, primaryProf) VALUES (" +
                classId + ", " + weaponTypeId + ", " + (primaryProf ? 1 : 0) + ");");
    }

    /**
     * One insert per entry using getId; an empty list adds nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> weaponTypeIds, boolean primaryProf) {
        for (int i = 0; i < weaponTypeIds.size(); i++) {
            insert(db, classId, weaponTypeIds.get(i).getId(), primaryProf);
        }
    }

    /**
     * Removing the class's rows first leaves exactly the two lists stored; swapping the order
     * would delete what was just inserted.
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryIds, List<ListObject> secondaryIds) {
        deleteClass(classId, db);
        insert(db, classId, primaryIds, true);
        insert(db, classId, secondaryIds, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classWeaponTypeProfs WHERE classId=" + classId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Seeds 13 rows for nine class ids, using weaponTypeId 1 or 2. The two-column insert is used
     * because the freshly created table has no primaryProf column.
     */
    public static void initializeData(SQLiteDatabase db) {
        insert(db, 1, 1);
        insert(db, 1, 2);
        insert(db, 2, 1);
        insert(db, 3, 1);
        insert(db, 5, 1);
        insert(db, 5, 2);
        insert(db, 6, 1);
        insert(db, 7, 1);
        insert(db, 7, 2);
        insert(db, 8, 1);
        insert(db, 8, 2);
        insert(db, 9, 1);
        insert(db, 11, 1);
    }

    /**
     * ALTER runs first because the rebuilt view and every insert below name primaryProf. DEFAULT 1
     * turns all 13 seeded rows into primary rows, and the inserts then copy the seeded pairs of
     * classes 1, 5, 6, 7, 8 and 11 as secondary rows. Classes 2, 3 and 9 get no copy, so for class
     * 2 the secondary reader returns an empty list while the primary reader returns weaponTypeId
     * 1.
     */
    public static void upgradeDBVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE classWeaponTypeProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classWeaponTypeProfsView");
        db.execSQL(ClassWeaponTypeProfsTable.CREATE_VIEW_VERSION_10);
        insert(db, 1, 1, false);
        insert(db, 1, 2, false);
        insert(db, 5, 1, false);
        insert(db, 5, 2, false);
        insert(db, 6, 1, false);
        insert(db, 7, 1, false);
        insert(db, 7, 2, false);
        insert(db, 8, 1, false);
        insert(db, 8, 2, false);
        insert(db, 11, 1, false);
    }

    /**
     * Seeding comes after CREATE_TABLE so its inserts have a table to write to.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    /**
     * IF EXISTS keeps each drop from failing when the object is absent.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classWeaponTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS classWeaponTypeProfsView");
    }

    /**
     * Delegates to Util.getListNames with the view, the columns to return, and weaponTypeId as the
     * filter.
     */
    public static List<ListObject> getClassesByWeaponTypeId(int weaponTypeId, SQLiteDatabase db) {
        return Util.getListNames(db, "classWeaponTypeProfsView", "classId, className", "weaponTypeId", weaponTypeId);
    }

    /**
     * The pieces join into classWeaponTypeProfsView; flag 1 rows are kept, and an empty result
     * gives an empty list.
     */
    public static List<ListObject> getWeaponTypeProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> weaponTypes = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT weaponTypeId, weaponTypeName FROM classWeaponTypeProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=1;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is weaponTypeId and column 1 is weaponTypeName, following the SELECT order.
            weaponTypes.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return weaponTypes;
    }

    /**
     * Same as getWeaponTypeProfsByClassId, but it filters on flag 0.
     */
    public static List<ListObject> getWeaponTypeSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> weaponTypes = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT weaponTypeId, weaponTypeName FROM classWeaponTypeProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=0;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            weaponTypes.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return weaponTypes;
    }
}
