/*
 * Creates and seeds the itemTypes lookup table, whose rows name the kinds of equipment an item can
 * be, and offers insert, rename and drop helpers.
 */
package com.elvelia.ddnext.db.tables.items;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

public class ItemTypesTable
{
    public static final String CREATE_TABLE = "CREATE TABLE itemTypes (id integer primary key autoincrement, type text not null);";

    /**
     * Returns the id that Util.getNewId reports for itemTypes after the insert, so the caller gets
     * the row just added.
     */
    public static int insert(SQLiteDatabase db, String type)
    {
        String sql = "INSERT INTO itemTypes (type) VALUES ('" + Util.getSafeString(type) + "');";
        db.execSQL(sql);
        return Util.getNewId(db, "itemTypes");
    }

    public static void update(SQLiteDatabase db, int id, String category)
    {
        String sql = "UPDATE itemTypes SET type='" + Util.getSafeString(category) + "' WHERE id=" + id + ";";
        db.execSQL(sql);
    }

    /**
     * On a freshly created table, autoincrement numbers these rows 1 to 10 in call order, so Basic
     * Weapon is 1 and Mount is 10; ItemsTable hard-codes these ids.
     */
    public static void initializeData(SQLiteDatabase db)
    {
        insert(db, "Basic Weapon");
        insert(db, "Weapon");
        insert(db, "Basic Armor");
        insert(db, "Armor");
        insert(db, "Gear");
        insert(db, "Tool");
        insert(db, "Basic Ammo");
        insert(db, "Ammo");
        insert(db, "Basic Mount");
        insert(db, "Mount");
    }

    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        String sql = "DROP TABLE IF EXISTS itemTypes";
        db.execSQL(sql);
    }

    public static boolean inUse(int id, SQLiteDatabase db)
    {
        return true;
    }
}
