/*
 * Records which abilities each class has saving throw proficiency in, as class id, ability id and,
 * after the version 11 upgrade, a primaryProf flag. initializeTable creates the table and a view
 * adding class and ability names, then seeds two abilities for each class id from 1 to 12 through
 * private helpers that set no flag. Those flagless helpers also serve upgradeDBVersion2. The
 * public flagged insert, the public update and the per-class lookups that filter on the flag need
 * upgradeDBVersion11 to have added the column and rebuilt the view.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassSavingThrowProfsTable {
    /**
     * The constructor stores each new instance here, so getContext creates one on the first call
     * and then returns it.
     */
    private static ClassSavingThrowProfsTable context;
    public static ClassSavingThrowProfsTable getContext() {
        if (context == null) {
            new ClassSavingThrowProfsTable();
        }
        return context;
    }
    public ClassSavingThrowProfsTable() {
        context = this;
    }

    public static final String CREATE_TABLE =
            "CREATE TABLE classSavingThrowProfs ("
            + "classId integer not null, "
            + "abilityId integer not null, "
            + Util.foreignKey("classId", "classes", "id", true)
            + Util.foreignKey("abilityId", "abilities", "id", false)
            + ");";

    public static final String CREATE_VIEW = "CREATE VIEW classSavingThrowProfsView AS "
            + "SELECT "
            + "classSavingThrowProfs.classId, "
            + "classes.name AS className, "
            + "classSavingThrowProfs.abilityId, "
            + "abilities.name AS abilityName FROM "
            + Util.join("classes", "id", "classSavingThrowProfs", "classId")
            + Util.continueJoin("classSavingThrowProfs", "abilityId", "abilities", "id")
            + ";";

    //DB VERSION 10
    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classSavingThrowProfsView AS "
            + "SELECT "
            + "classSavingThrowProfs.classId, "
            + "classes.name AS className, "
            + "classSavingThrowProfs.abilityId, "
            + "abilities.name AS abilityName, "
            + "classSavingThrowProfs.primaryProf FROM "
            + Util.join("classes", "id", "classSavingThrowProfs", "classId")
            + Util.continueJoin("classSavingThrowProfs", "abilityId", "abilities", "id")
            + ";";
    //END DB VERSION 10

    private static void insert(SQLiteDatabase db, int classId, int abilityId) {
        // Omits primaryProf, so it works on the table before the version 11 column exists; the
        // column default of 1 later makes these rows primary.
        db.execSQL("INSERT INTO classSavingThrowProfs (classId, abilityId) VALUES (" + classId + ", " + abilityId + ");");
    }

    public static void insert(SQLiteDatabase db, int classId, int abilityId, boolean primaryProf) {
        db.execSQL("INSERT INTO classSavingThrowProfs (classId, abilityId, primaryProf) VALUES (" + classId + ", " + abilityId + ", " + (primaryProf ? 1 : 0) + ");");
    }

    /**
     * Flagless list insert, one row per entry id; it is only reached through the private update.
     */
    private static void insert(SQLiteDatabase db, int classId, List<ListObject> savingThrowProfs) {
        for (int i = 0; i < savingThrowProfs.size(); i++) {
            insert(db, classId, savingThrowProfs.get(i).getId());
        }
    }
    /**
     * One row per entry with the given flag; an empty list writes nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> savingThrowProfs, boolean primaryProf) {
        for (int i = 0; i < savingThrowProfs.size(); i++) {
            insert(db, classId, savingThrowProfs.get(i).getId(), primaryProf);
        }
    }

    /**
     * Deletes all of the class's rows and writes the list without a flag, which suits
     * upgradeDBVersion2 running before the flag column exists.
     */
    private static void update(SQLiteDatabase db, int classId, List<ListObject> savingThrowProfs) {
        deleteClass(classId, db);
        insert(db, classId, savingThrowProfs);
    }
    /**
     * Clears the class, then writes the primary list with flag 1 and the secondary list with flag
     * 0. Empty lists leave no rows, and a failed insert keeps the deletion, since no transaction
     * is opened here.
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryThrowProfs, List<ListObject> secondaryThrowProfs) {
        deleteClass(classId, db);
        insert(db, classId, primaryThrowProfs, true);
        insert(db, classId, secondaryThrowProfs, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classSavingThrowProfs WHERE classId=" + classId + ";");
    }

    private static void initializeData(SQLiteDatabase db) {
        // Each class id from 1 to 12 gets exactly two ability ids here.
        insert(db, 1, 1);
        insert(db, 1, 3);

        insert(db, 2, 2);
        insert(db, 2, 6);

        insert(db, 3, 5);
        insert(db, 3, 6);


        insert(db, 4, 3);
        insert(db, 4, 5);

        insert(db, 5, 1);
        insert(db, 5, 3);

        insert(db, 6, 1);
        insert(db, 6, 2);

        insert(db, 7, 5);
        insert(db, 7, 6);

        insert(db, 8, 1);
        insert(db, 8, 2);

        insert(db, 9, 2);
        insert(db, 9, 4);

        insert(db, 10, 3);
        insert(db, 10, 6);

        insert(db, 11, 5);
        insert(db, 11, 6);

        insert(db, 12, 4);
        insert(db, 12, 5);
    }

    public static void upgradeDBVersion2(SQLiteDatabase db) {
        //Replaces the saving throw proficiencies of class 4 with abilities 4 and 5
        List<ListObject> savingThrows = new ArrayList<ListObject>();
        // The private insert stores only ids, so these blank names are never written.
        savingThrows.add(new ListObject(4, ""));
        savingThrows.add(new ListObject(5, ""));
        update(db, 4, savingThrows);
    }

    public static void upgradeDBVersion11(SQLiteDatabase db) {
        // Every existing row takes the default of 1, and unlike the other proficiency tables no
        // secondary rows are added. The secondary lookup therefore returns an empty list for each
        // class until update writes a secondary set. The column is added before the view that
        // selects it is recreated, and the old view is dropped first because its name is taken.
        db.execSQL("ALTER TABLE classSavingThrowProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classSavingThrowProfsView");
        db.execSQL(CREATE_VIEW_VERSION_10);
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classSavingThrowProfs");
        db.execSQL("DROP VIEW IF EXISTS classSavingThrowProfsView");
    }

    public static List<ListObject> getClassesByAbilityId(int abilityId, SQLiteDatabase db) {
        // No primaryProf filter is passed, so classes are found through rows of either set.
        return Util.getListNames(db, "classSavingThrowProfsView", "classId, className", "abilityId", abilityId);
    }

    public static List<ListObject> getSavingThrowProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> savingThrowProfs = new ArrayList<ListObject>();
        // Reads only rows flagged 1. For class 4, a database that went through upgradeDBVersion2
        // returns abilities 4 and 5, where the seeded rows give 3 and 5. An empty result skips the
        // loop and returns an empty list.
        Cursor c = db.rawQuery("SELECT abilityId, abilityName FROM classSavingThrowProfsView WHERE classId=" + classId + " AND primaryProf=1;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            savingThrowProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return savingThrowProfs;
    }

    public static List<ListObject> getSavingThrowSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> savingThrowProfs = new ArrayList<ListObject>();
        // Same walk as the primary lookup, filtered on primaryProf 0.
        Cursor c = db.rawQuery("SELECT abilityId, abilityName FROM classSavingThrowProfsView WHERE classId=" + classId + " AND primaryProf=0;", null);
        c.moveToFirst();
        while(!c.isAfterLast()) {
            savingThrowProfs.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return savingThrowProfs;
    }

    public static boolean inUse(int abilityId, SQLiteDatabase db) {
        return false;
    }
}
