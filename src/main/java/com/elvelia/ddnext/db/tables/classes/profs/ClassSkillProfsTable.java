/*
 * Stores which skills each class is proficient in, as rows pairing a class id with a skill id, and
 * reads them back through a view that adds the class and skill names. Every method is static: it
 * builds SQL text from integer ids and runs it on the SQLiteDatabase passed in, so the class holds
 * no database state. initializeTable creates the table and the first view, and upgradeDBVersion11
 * adds the primaryProf flag and rebuilds the view to expose it. update replaces a class's rows
 * with a primary and a secondary list, and the two per-class readers split rows on that flag, so
 * they need the view built by upgradeDBVersion11.
 */
package com.elvelia.ddnext.db.tables.classes.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassSkillProfsTable {
    /**
     * Set by the constructor, so it holds whichever instance was constructed last.
     */
    private static ClassSkillProfsTable context;

    public static final String CREATE_TABLE = "CREATE TABLE classSkillProfs (" +
            "classId integer not null, " +
            "skillId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("skillId", "skills", "id", false) +
            ");";

    public static final String CREATE_VIEW = "CREATE VIEW classSkillProfsView AS SELECT " +
            "classSkillProfs.classId, classes.name AS className, " +
            "classSkillProfs.skillId, skills.name AS skillName " +
            "FROM " + Util.join("classes", "id", "classSkillProfs", "classId") +
            Util.continueJoin("classSkillProfs", "skillId", "skills", "id") + ";";

    public static final String CREATE_VIEW_VERSION_10 = "CREATE VIEW classSkillProfsView AS SELECT " +
            "classSkillProfs.classId, classes.name AS className, " +
            "classSkillProfs.skillId, skills.name AS skillName, " +
            "classSkillProfs.primaryProf " +
            "FROM " + Util.join("classes", "id", "classSkillProfs", "classId") +
            Util.continueJoin("classSkillProfs", "skillId", "skills", "id") + ";";


    /**
     * Creates an instance only on the first call; the constructor stores itself in context, so the
     * new expression needs no assignment here.
     */
    public static ClassSkillProfsTable getContext() {
        if (context == null) {
            new ClassSkillProfsTable();
        }
        return context;
    }

    public ClassSkillProfsTable() {
        context = this;
    }

    /**
     * The flag is written as 1 or 0 because SQLite has no boolean type, and the readers filter on
     * exactly those two values. The column list names primaryProf, so the column added by
     * upgradeDBVersion11 must exist.
     */
    public static void insert(SQLiteDatabase db, int classId, int skillId, boolean primaryProf) {
        db.execSQL("INSERT INTO classSkillProfs" +
                " (classId, skillId, primaryProf) VALUES (" +
                classId + ", " +
                skillId + ", " +
                (primaryProf ? 1 : 0) +
                ");");
    }

    /**
     * Inserts one row per list entry, reading only getId from each; an empty list inserts nothing.
     */
    public static void insert(SQLiteDatabase db, int classId, List<ListObject> skillIds, boolean primaryProf) {
        for (int i = 0; i < skillIds.size(); i++) {
            insert(db, classId, skillIds.get(i).getId(), primaryProf);
        }
    }

    /**
     * The delete runs first so the class ends up with exactly the rows in the two lists; running
     * it after the inserts would remove them. Example: primaryIds [3] and secondaryIds [5, 7]
     * leave the rows (classId, 3, 1), (classId, 5, 0) and (classId, 7, 0).
     */
    public static void update(SQLiteDatabase db, int classId, List<ListObject> primaryIds, List<ListObject> secondaryIds) {
        deleteClass(classId, db);
        insert(db, classId, primaryIds, true);
        insert(db, classId, secondaryIds, false);
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM classSkillProfs WHERE classId=" + classId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * ALTER must come before the view rebuild because CREATE_VIEW_VERSION_10 selects primaryProf,
     * and DEFAULT 1 marks every existing row as primary. The old view is dropped first because
     * CREATE VIEW fails on a name already in use, and a view's columns are fixed when it is
     * created.
     */
    public static void upgradeDBVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE classSkillProfs ADD COLUMN primaryProf integer DEFAULT 1;");
        db.execSQL("DROP VIEW IF EXISTS classSkillProfsView");
        db.execSQL(ClassSkillProfsTable.CREATE_VIEW_VERSION_10);
    }

    /**
     * Both statements use the forms without primaryProf.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    /**
     * IF EXISTS lets each drop succeed when that object is absent.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS classSkillProfs");
        db.execSQL("DROP VIEW IF EXISTS classSkillProfsView");
    }

    /**
     * Passes the view, the id and name columns to return, and the filter column with its value to
     * Util.getListNames.
     */
    public static List<ListObject> getClassesBySkillId(int skillId, SQLiteDatabase db) {
        return Util.getListNames(db, "classSkillProfsView", "classId, className", "skillId", skillId);
    }

    /**
     * The two string pieces join into classSkillProfsView; only rows whose flag is 1 are kept.
     */
    public static List<ListObject> getSkillProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> skills = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT skillId, skillName FROM classSkillProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=1;", null);
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column 0 is skillId and column 1 is skillName, following the SELECT order.
            skills.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return skills;
    }

    /**
     * Same steps as getSkillProfsByClassId, but it keeps rows whose flag is 0.
     */
    public static List<ListObject> getSkillSecondaryProfsByClassId(int classId, SQLiteDatabase db) {
        List<ListObject> skills = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT skillId, skillName FROM classSkillProfs" +
                "View WHERE classId=" + classId + " AND primaryProf=0;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            skills.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return skills;
    }
}
