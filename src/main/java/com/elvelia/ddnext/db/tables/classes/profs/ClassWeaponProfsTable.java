/*
 * Stores which weapon entries each class is proficient in, as classId and weaponId rows tied to
 * weaponCategoriesView. The class reads them through a view that takes the name from that view's
 * category column. Static methods build SQL from integer ids and run it on the given database.
 * initializeTable creates the flagless table and view and seeds fixed rows, and upgradeDBVersion11
 * adds the primaryProf flag, rebuilds the view and adds one secondary row. update rewrites a
 * class's rows from a primary and a secondary list, and the two per-class readers split rows on
 * the flag.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassWeaponProfsTable {
    /**
     * Assigned in the constructor, so it tracks the last instance constructed.
     */
    private static ClassWeaponProfsTable context;

    public static final String CREATE_TABLE = "CREATE TABLE classWeaponProfs (" +
            "classId integer not null, " +
            "weaponId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("weaponId", "weaponCategoriesView", "id", false) +
            ");";

    /**
     * weaponName is an alias for weaponCategoriesView.category, so readers get the category text
     * as the name.
     */
    public static final String CREATE_VIEW = "CREATE VIEW classWeaponProfsView AS SELECT " +
            "classWeaponProfs.classId, classes.name AS className, " +
            "classWeaponProfs.weaponId, weaponCategoriesView.category AS weaponName " +
            "FROM " + Util.join("classes", "id", "classWeaponProfs", "classId") +
            Util.continueJoin("classWeaponProfs", "weaponId", "weaponCategoriesView", "id") + ";";

    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classWeaponProfsView AS SELECT " +
            "classWeaponProfs.classId, classes.name AS className, " +
            "classWeaponProfs.weaponId, weaponCategoriesView.category AS weaponName, " +
            "classWeaponProfs.primaryProf " +
            "FROM " + Util.join("classes", "id", "classWeaponProfs", "classId") +
            Util.continueJoin("classWeaponProfs", "weaponId", "weaponCategoriesView", "id") + ";";


    /**
     * Constructs an instance on the first call only; the constructor stores it into context.
     */
    public static ClassWeaponProfsTable getContext() {
        if (context == null) {
            new ClassWeaponProfsTable();
        }
        return context;
    }

    public ClassWeaponProfsTable() {
        context = this;
    }

    /**
     * The column list leaves out primaryProf, so this insert works on the table from CREATE_TABLE
     * before that column exists. After the column is added, rows inserted here take its default of
     * 1.
     */
    private static void insert(SQLiteDatabase db, int classId, int weaponId) {
        db.execSQL("INSERT INTO classWeaponProfs (classId, weaponId) VALUES (" +
                classId + ", " + weaponId + ");");
    }

    /**
     * Writes the flag as 1 or 0 to match the readers' filters; the primaryProf column must already
     * exist.
     */
    public static void insert(SQLiteDatabase db, int classId, int weaponId, boolean primaryProf) {
        db.execSQL("INSERT INTO classWeaponProfs (classId, weaponId, primaryProf) VALUES (" +
                classId + ", " + weaponId + ", " + (primaryProf ? 1 : 0) + ");");
    }

    /**
     * Adds one row per entry using getId; an empty list adds nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> weaponIds, boolean primaryProf) {
        for (int i = 0; i < weaponIds.size(); i++) {
            insert(db, classId, weaponIds.get(i).getId(), primaryProf);
        }
    }

    /**
     * Delete comes first so the result matches the two lists exactly. With primaryIds [170] and
     * secondaryIds [] the class ends with the single row (classId, 170, 1).
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryIds, List<ListObject> secondaryIds) {
        deleteClass(classId, db);
        insert(db, classId, primaryIds, true);
        insert(db, classId, secondaryIds, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classWeaponProfs WHERE classId=" + classId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Seeds 29 rows for six class ids, grouped by classId, using the two-column insert because the
     * table has no primaryProf column at this point. Classes 2 and 9 receive the same four weapon
     * ids, and classes 10 and 12 the same five.
     */
    public static void initializeData(SQLiteDatabase db) {
        insert(db, 2, 204);
        insert(db, 2, 192);
        insert(db, 2, 196);
        insert(db, 2, 198);

        insert(db, 4, 170);
        insert(db, 4, 171);
        insert(db, 4, 182);
        insert(db, 4, 174);
        insert(db, 4, 176);
        insert(db, 4, 177);
        insert(db, 4, 197);
        insert(db, 4, 178);
        insert(db, 4, 184);
        insert(db, 4, 179);

        insert(db, 6, 198);

        insert(db, 9, 204);
        insert(db, 9, 192);
        insert(db, 9, 196);
        insert(db, 9, 198);

        insert(db, 10, 171);
        insert(db, 10, 182);
        insert(db, 10, 184);
        insert(db, 10, 177);
        insert(db, 10, 181);

        insert(db, 12, 171);
        insert(db, 12, 182);
        insert(db, 12, 184);
        insert(db, 12, 177);
        insert(db, 12, 181);
    }

    /**
     * ALTER comes first because the rebuilt view and the final insert both use primaryProf.
     * Example: the seeded (6, 198) row becomes primary through DEFAULT 1, and the last line adds
     * (6, 198, 0), so weaponId 198 appears in both of class 6's lists.
     */
    public static void upgradeDBVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE classWeaponProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classWeaponProfsView");
        db.execSQL(ClassWeaponProfsTable.CREATE_VIEW_VERSION_10);
        insert(db, 6, 198, false);
    }

    /**
     * Seeding runs last so that its inserts target the table just created.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    /**
     * IF EXISTS keeps either drop from failing when its object is absent.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classWeaponProfs");
        db.execSQL("DROP VIEW IF EXISTS classWeaponProfsView");
    }

    /**
     * Passes the view, the columns to return, and weaponId as the filter to Util.getListNames.
     */
    public static List<ListObject> getClassesByWeaponId(int weaponId, SQLiteDatabase db) {
        return Util.getListNames(db, "classWeaponProfsView", "classId, className", "weaponId", weaponId);
    }

    /**
     * The pieces join into classWeaponProfsView; rows with flag 1 are kept, and an empty result
     * skips the loop and returns an empty list.
     */
    public static List<ListObject> getWeaponProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> weapons = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT weaponId, weaponName FROM classWeaponProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=1;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is weaponId and column 1 is weaponName, following the SELECT order.
            weapons.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return weapons;
    }

    /**
     * Same as getWeaponProfsByClassId, but it keeps rows with flag 0.
     */
    public static List<ListObject> getWeaponSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> weapons = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT weaponId, weaponName FROM classWeaponProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=0;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            weapons.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return weapons;
    }
}
