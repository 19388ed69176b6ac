/*
 * Records which armor types each class is proficient with, split into primary and secondary sets
 * by a primaryProf flag. initializeTable creates the table and a view adding class and armor type
 * names, then seeds starting pairs through a private insert that sets no flag, since the table as
 * created has no flag column. upgradeDBVersion11 adds that column, rebuilds the view to expose it
 * and writes a secondary set beside the seeded one. The public inserts, update and the per-class
 * lookups all depend on that upgrade having run.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassArmorTypesProfsTable {
    /**
     * The constructor stores each new instance here, so getContext creates one on the first call
     * and returns it from then on.
     */
    private static ClassArmorTypesProfsTable context;
    public static ClassArmorTypesProfsTable getContext() {
        if (context == null) {
            new ClassArmorTypesProfsTable();
        }
        return context;
    }
    public ClassArmorTypesProfsTable() {
        context = this;
    }

    public static final String CREATE_TABLE =
            "CREATE TABLE classArmorTypeProfs ("
            + "classId integer not null, "
            + "armorTypeId integer not null, "
            + Util.foreignKey("classId", "classes", "id", true)
            + Util.foreignKey("armorTypeId", "armorTypes", "id", false)
            + ");";
    public static final String CREATE_VIEW = "CREATE VIEW classArmorTypeProfsView AS "
            + "SELECT "
            + "classArmorTypeProfs.classId, "
            + "classes.name AS className, "
            + "classArmorTypeProfs.armorTypeId, "
            + "armorTypes.name AS armorTypeName "
            + "FROM "
            + Util.join("classes", "id", "classArmorTypeProfs", "classId")
            + Util.continueJoin("classArmorTypeProfs", "armorTypeId", "armorTypes", "id")
            + ";";

    //DB VERSION 10
    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classArmorTypeProfsView AS "
            + "SELECT "
            + "classArmorTypeProfs.classId, "
            + "classes.name AS className, "
            + "classArmorTypeProfs.armorTypeId, "
            + "armorTypes.name AS armorTypeName, "
            + "classArmorTypeProfs.primaryProf "
            + "FROM "
            + Util.join("classes", "id", "classArmorTypeProfs", "classId")
            + Util.continueJoin("classArmorTypeProfs", "armorTypeId", "armorTypes", "id")
            + ";";
    //END DB VERSION 10

    private static void insert(SQLiteDatabase db, int classId, int armorTypeId) {
        // Leaves out primaryProf so it works on the table before the version 11 column exists;
        // rows written this way become primary once the column is added with its default of 1.
        db.execSQL("INSERT INTO classArmorTypeProfs (classId, armorTypeId) VALUES (" + classId + ", " + armorTypeId + ");");
    }
    public static void insert(SQLiteDatabase db, int classId, int armorTypeId, boolean primaryProf) {
        db.execSQL("INSERT INTO classArmorTypeProfs (classId, armorTypeId, primaryProf) VALUES (" + classId + ", " + armorTypeId + ", " + (primaryProf ? 1 : 0) + ");");
    }
    /**
     * One row per list entry, taking only its id; an empty list writes nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> armorTypeProfs, boolean primaryProf) {
        for (int i = 0; i < armorTypeProfs.size(); i++) {
            insert(db, classId, armorTypeProfs.get(i).getId(), primaryProf);
        }
    }

    /**
     * Deletes every row of the class before writing the primary list with flag 1 and the secondary
     * list with flag 0. Empty lists leave the class with no rows, and without a surrounding
     * transaction a failed insert keeps the deletion and any rows already written.
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryArmorTypeProfs, List<ListObject> secondaryArmorTypeProfs) {
        deleteClass(classId, db);
        insert(db, classId, primaryArmorTypeProfs, true);
        insert(db, classId, secondaryArmorTypeProfs, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classArmorTypeProfs WHERE classId=" + classId + ";");
    }

    /**
     * Seeds pairs of class id and armor type id with no flag; upgradeDBVersion11 later turns each
     * of them into a primary row through the column default.
     */
    private static void initializeData(SQLiteDatabase db) {
        insert(db, 1, 1);
        insert(db, 1, 2);
        insert(db, 1, 4);
        insert(db, 2, 1);
        insert(db, 3, 1);
        insert(db, 3, 2);
        insert(db, 3, 4);
        insert(db, 4, 1);
        insert(db, 4, 2);
        insert(db, 4, 4);
        insert(db, 5, 1);
        insert(db, 5, 2);
        insert(db, 5, 3);
        insert(db, 5, 4);
        insert(db, 7, 1);
        insert(db, 7, 2);
        insert(db, 7, 3);
        insert(db, 7, 4);
        insert(db, 8, 1);
        insert(db, 8, 2);
        insert(db, 8, 4);
        insert(db, 9, 1);
        insert(db, 11, 1);
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    public static void upgradeDBVersion11(SQLiteDatabase db) {
        // The default of 1 marks every seeded row primary. The column is added before the view is
        // rebuilt because the new view selects it, and the old view is dropped first because a
        // view of that name already exists.
        db.execSQL("ALTER TABLE classArmorTypeProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classArmorTypeProfsView");
        db.execSQL(CREATE_VIEW_VERSION_10);
        // These rows carry flag 0, so a pair can appear in both sets: class 1 ends with types 1, 2
        // and 4 as primary and type 4 as secondary, while class 2 has type 1 in each.
        insert(db, 1, 4, false);
        insert(db, 2, 1, false);
        insert(db, 3, 1, false);
        insert(db, 3, 2, false);
        insert(db, 3, 4, false);
        insert(db, 4, 1, false);
        insert(db, 4, 2, false);
        insert(db, 4, 4, false);
        insert(db, 5, 1, false);
        insert(db, 5, 2, false);
        insert(db, 5, 4, false);
        insert(db, 7, 1, false);
        insert(db, 7, 2, false);
        insert(db, 7, 4, false);
        insert(db, 8, 1, false);
        insert(db, 8, 2, false);
        insert(db, 8, 4, false);
        insert(db, 9, 1, false);
        insert(db, 11, 1, false);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classArmorTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS classArmorTypeProfsView");
    }

    public static List<ListObject> getClassesByArmorTypeId(int armorTypeId, SQLiteDatabase db) {
        // Passes no primaryProf filter, so classes are matched through primary and secondary rows
        // alike.
        return Util.getListNames(db, "classArmorTypeProfsView", "classId, className", "armorTypeId", armorTypeId);
    }

    public static List<ListObject> getArmorTypeProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> armorTypeProfs = new ArrayList<>();
        // Rows flagged 1 only. An empty cursor leaves isAfterLast true after moveToFirst, so the
        // loop is skipped and an empty list comes back.
        Cursor c = db.rawQuery("SELECT armorTypeId, armorTypeName FROM classArmorTypeProfsView WHERE classId=" + classId + " AND primaryProf=1;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            armorTypeProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return armorTypeProfs;
    }

    public static List<ListObject> getArmorTypeSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> armorTypeProfs = new ArrayList<>();
        // Same walk as the primary lookup, filtered on primaryProf 0.
        Cursor c = db.rawQuery("SELECT armorTypeId, armorTypeName FROM classArmorTypeProfsView WHERE classId=" + classId + " AND primaryProf=0;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            armorTypeProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return armorTypeProfs;
    }

    public static boolean inUse(int armorTypeId, SQLiteDatabase db) {
        return false;
    }
}
