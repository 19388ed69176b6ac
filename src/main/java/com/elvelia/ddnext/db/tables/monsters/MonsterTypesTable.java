/*
 * Keeps the list of monster types in the monsterTypes table, one id and name per row. When the
 * table is created it is seeded with fourteen standard types. Statements are built as strings and
 * run on the passed database, with the same lazily created singleton as the other table classes.
 * Monsters point at these rows through monsters.monsterTypeId.
 */
package com.elvelia.ddnext.db.tables.monsters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Monster.MonsterType;

import java.util.ArrayList;
import java.util.List;

public class MonsterTypesTable {
    private static MonsterTypesTable context;

    public static final String CREATE_TABLE = "CREATE TABLE monsterTypes (" +
            "id integer primary key autoincrement, " +
            "name text not null);";

    public static MonsterTypesTable getContext() {
        if (context == null) new MonsterTypesTable();
        return context;
    }

    public MonsterTypesTable() {
        context = this;
    }

    public static int insert(SQLiteDatabase db, String name) {
        db.execSQL("INSERT INTO monsterTypes (name) VALUES ('" +
                Util.getSafeString(name) + "');");
        return Util.getNewId(db, "monsterTypes");
    }

    public static void update(SQLiteDatabase db, int id, String name) {
        db.execSQL("UPDATE monsterTypes SET name='" +
                Util.getSafeString(name) + "' WHERE id=" + id + ";");
    }

    /**
     * The inserts run in this order, so in a newly created table Aberration gets id 1 and Undead
     * gets id 14.
     */
    public static void initializeData(SQLiteDatabase db) {
        insert(db, "Aberration");
        insert(db, "Beast");
        insert(db, "Celestial");
        insert(db, "Construct");
        insert(db, "Dragon");
        insert(db, "Elemental");
        insert(db, "Fey");
        insert(db, "Fiend");
        insert(db, "Giant");
        insert(db, "Humanoid");
        insert(db, "Monstrosity");
        insert(db, "Ooze");
        insert(db, "Plant");
        insert(db, "Undead");
    }

    /**
     * Seeding has to come after creation. Calling this on a database that already has the table
     * fails at CREATE TABLE, before any rows are added.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS monsterTypes");
    }

    /**
     * Only the monsters table is checked, so a type counts as in use only while at least one
     * monster row refers to it.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
        // Return true if this type is used in any monsters
        return Util.inUse(db, "monsters", "monsterTypeId", id);
    }

    private static MonsterType createMonsterType(Cursor c, SQLiteDatabase db) {
        // Column 0 is the id and column 1 is the name, in CREATE_TABLE order.
        return new MonsterType(c.getInt(0), c.getString(1));
    }

    public static MonsterType getMonsterType(int id, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM monsterTypes WHERE id=" + id + ";", null);
        c.moveToFirst();
        MonsterType a = createMonsterType(c, db);
        c.close();
        return a;
    }

    public static List<ListObject> getMonsterTypes(SQLiteDatabase db) {
        List<ListObject> monsterTypes = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name FROM monsterTypes;", null);
        c.moveToFirst();
        // An empty table yields an empty list, and with no ORDER BY the rows arrive in SQLite's
        // own order.
        while (!c.isAfterLast()) {
            monsterTypes.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return monsterTypes;
    }
}
