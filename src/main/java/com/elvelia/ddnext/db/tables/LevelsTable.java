/*
 * Static helpers for the levels table, which maps each character level to the minimum experience
 * needed to reach it and a proficiency bonus. initializeTable creates the table and seeds levels 1
 * to 20. Lookups build CharacterLevel objects by id or by experience total, or list id and level
 * pairs for selection lists, one of them with an extra "Any" entry. inUse checks whether the
 * characters table references a level id.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class LevelsTable {

    public static final String CREATE_TABLE =
        "CREATE TABLE levels (" +
            "id integer primary key autoincrement, " +
            "level integer not null, " +
            "minExp integer not null, " +
            "profBonus integer not null" +
        ");";

    /**
     * Shared instance from getContext. Each constructor call replaces it, and all methods are
     * static.
     */
    private static LevelsTable context;

    public static LevelsTable getContext() {
        if (context == null)
            context = new LevelsTable();

        return context;
    }

    public LevelsTable() {
        context = this;
    }

    public static int insert(SQLiteDatabase db, int level, int minExp, int profBonus)
    {
        db.execSQL("INSERT INTO levels (level, minExp, profBonus) " +
        "VALUES (" + level + ", " + minExp + ", " + profBonus + ");");

        return Util.getNewId(db, "levels");
    }

    public static void update(SQLiteDatabase db, int id, int level, int minExp, int profBonus)
    {
        db.execSQL("UPDATE levels "+
        "SET level=" + level + ", minExp=" + minExp + ", profBonus=" + profBonus + " " +
        "WHERE id=" + id + ";");
    }

    /**
     * Level 1 is seeded with minExp 0, so getLevelByExp finds a row for any experience total from
     * 0 upward.
     */
    public static void initializeData(SQLiteDatabase db)
    {
        insert(db, 1, 0, 2);
        insert(db, 2, 300, 2);
        insert(db, 3, 900, 2);
        insert(db, 4, 2700, 2);
        insert(db, 5, 6500, 3);
        insert(db, 6, 14000, 3);
        insert(db, 7, 23000, 3);
        insert(db, 8, 34000, 3);
        insert(db, 9, 48000, 4);
        insert(db, 10, 64000, 4);
        insert(db, 11, 85000, 4);
        insert(db, 12, 100000, 4);
        insert(db, 13, 120000, 5);
        insert(db, 14, 140000, 5);
        insert(db, 15, 165000, 5);
        insert(db, 16, 195000, 5);
        insert(db, 17, 225000, 6);
        insert(db, 18, 265000, 6);
        insert(db, 19, 305000, 6);
        insert(db, 20, 355000, 6);
    }

    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(LevelsTable.CREATE_TABLE);
        LevelsTable.initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS levels");
    }


    /**
     * True when any row in characters stores this id in levelId.
     */
    public static boolean inUse(int levelId, SQLiteDatabase db)
    {
        return Util.inUse(db, "characters", "levelId", levelId);
    }


    /**
     * Reads columns by position: id, level, minExp, profBonus.
     */
    private static CharacterLevel createLevel(Cursor cur, SQLiteDatabase db)
    {
        return new CharacterLevel(cur.getInt(0), cur.getInt(1), cur.getInt(2), cur.getInt(3));
    }

    public static CharacterLevel getLevel(int levelId, SQLiteDatabase db)
    {
        Cursor cur = db.rawQuery("SELECT * FROM levels WHERE id=" + levelId + ";", null);
        cur.moveToFirst();

        CharacterLevel level = createLevel(cur, db);
        cur.close();

        return level;
    }


    /**
     * Keeps every level whose threshold has been reached and takes the highest one. For example,
     * 1000 experience matches minExp 900, 300 and 0 in that order, so the first row is level 3.
     * Exactly 300 gives level 2, because the comparison is <=.
     */
    public static CharacterLevel getLevelByExp(int expPoints, SQLiteDatabase db)
    {
        Cursor cur = db.rawQuery("SELECT * FROM levels WHERE minExp<=" + expPoints
                                + " ORDER BY minExp DESC;", null);
        cur.moveToFirst();

        CharacterLevel level = createLevel(cur, db);
        cur.close();

        return level;
    }


    public static List<ListObject> getLevels(SQLiteDatabase db)
    {
        List<ListObject> result = new ArrayList<ListObject>();
        Cursor cur = db.rawQuery("SELECT id, level FROM levels;", null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            // The level number becomes the label text, for example "5", while the row id stays as
            // the list id.
            ListObject level = new ListObject(cur.getInt(0), "" + cur.getInt(1));
            result.add(level);

            cur.moveToNext();
        }

        cur.close();
        return result;
    }


    public static List<ListObject> getMinimumLevelsSource(SQLiteDatabase db)
    {
        List<ListObject> result = new ArrayList<ListObject>();

        // Autoincrement ids start at 1, so id 0 cannot collide with a real level row.
        ListObject defaultObject = new ListObject(0, "Any");
        result.add(defaultObject);

        Cursor cur = db.rawQuery("SELECT id, level FROM levels;", null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            ListObject level = new ListObject(cur.getInt(0), "" + cur.getInt(1));
            result.add(level);

            cur.moveToNext();
        }

        cur.close();
        return result;
    }


    /**
     * Relies on the seeded level-1 row being the first inserted and so holding id 1.
     */
    public static CharacterLevel getFirstLevel(SQLiteDatabase db)
    {
        return getLevel(1, db);
    }
}
