/*
 * Static helpers that create, seed, rename and read the equipSlots table, where each slot row
 * holds a name and the id of a slot type. Callers create the table with initializeTable, which
 * runs CREATE_TABLE and then inserts the seeded rows, and later version upgrades rename rows by
 * id. The read methods open a raw cursor, turn rows into EquipmentSlot objects, and fetch each
 * slot's type through EquipSlotTypesTable.getSlotType. getEquippedSlots takes a comma-separated id
 * string and looks up each id in turn.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;

import java.util.ArrayList;
import java.util.List;

public class EquipSlotsTable {

    public static final String CREATE_TABLE =
        "CREATE TABLE equipSlots ( "
            + "id integer primary key autoincrement, "
            + "name text not null, "
            + "equipSlotTypeId integer not null"
        + ");";

    /**
     * Adds one row and returns whatever Util.getNewId reports for equipSlots.
     */
    public static int insert(SQLiteDatabase db, String name, int equipSlotTypeId)
    {
        db.execSQL("INSERT INTO equipSlots " +
            "(name, equipSlotTypeId) " +
        "VALUES " +
            "('" + Util.getSafeString(name) + "', " + equipSlotTypeId + ");");

        return Util.getNewId(db, "equipSlots");
    }

    public static void update(SQLiteDatabase db, int id, String name, int equipSlotTypeId)
    {
        db.execSQL("UPDATE equipSlots " +
        "SET " +
            "name='" + Util.getSafeString(name) + "', " +
            "equipSlotTypeId=" + equipSlotTypeId + " " +
        "WHERE id=" + id + ";");
    }

    /**
     * Changes only the name column of the row with this id, leaving its type unchanged.
     */
    private static void updateName(SQLiteDatabase db, int id, String name)
    {
        db.execSQL("UPDATE equipSlots " +
        "SET " +
            "name='" + Util.getSafeString(name) + "' " +
        "WHERE id=" + id + ";");
    }

    /**
     * On a fresh table, autoincrement numbers these rows 1 to 13 in insert order, so "None" gets
     * id 1. getAvailableSlots and upgradeDBVersion10 depend on those ids.
     */
    public static void initializeData(SQLiteDatabase db)
    {
        insert(db, "None", 1);
        insert(db, "Left Hand", 2);
        insert(db, "Right Hand", 2);
        insert(db, "Body", 3);
        insert(db, "Back", 4);
        insert(db, "Neck", 5);
        insert(db, "Gloves", 6);
        insert(db, "Left Finger", 7);
        insert(db, "Right Finger", 7);
        insert(db, "Head", 8);
        insert(db, "Waist", 9);
        insert(db, "Feet", 10);
        insert(db, "Mount", 11);
    }

    /**
     * Relies on the seeding order, where ids 2 and 3 were inserted as "Left Hand" and "Right
     * Hand".
     */
    public static void upgradeDBVersion10(SQLiteDatabase db)
    {
        updateName(db, 2, "Main Hand");
        updateName(db, 3, "Off Hand");
    }

    /**
     * The table must exist before initializeData inserts into it, so this order is required.
     */
    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(EquipSlotsTable.CREATE_TABLE);
        EquipSlotsTable.initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS equipSlots");
    }


    /**
     * Throws if no row has this id, because getString runs on a cursor with no row; the cursor is
     * closed either way.
     */
    public static String getSlotName(int equipSlotId, SQLiteDatabase db)
    {
        String cmd = "SELECT name FROM equipSlots WHERE id=" + equipSlotId + ";";
        Cursor cur = db.rawQuery(cmd, null);
        try {
            cur.moveToFirst();

            return cur.getString(0);
        } finally {
            cur.close();
        }
    }


    /**
     * Expects the cursor's columns in table order (id, name, equipSlotTypeId). It runs one more
     * query per row to load the slot type.
     */
    private static EquipmentSlot createEquipmentSlot(Cursor cur, SQLiteDatabase db)
    {
        return new EquipmentSlot(cur.getInt(0),
                                cur.getString(1),
                                EquipSlotTypesTable.getSlotType(cur.getInt(2),db));
    }

    /**
     * Returns null when no row has this id, because the cursor is then already past the last row.
     */
    public static EquipmentSlot getEquipmentSlot(int slotId, SQLiteDatabase db)
    {
        Cursor cur = db.rawQuery("SELECT * FROM equipSlots WHERE id=" + slotId + ";", null);
        cur.moveToFirst();

        EquipmentSlot result = null;
        if (!cur.isAfterLast())
            result = EquipSlotsTable.createEquipmentSlot(cur, db);

        cur.close();
        return result;
    }


    /**
     * When showNone is false, the row with id 1 ("None" in the seeded data) is skipped and every
     * other row is kept.
     */
    public static List<EquipmentSlot> getAvailableSlots(SQLiteDatabase db, boolean showNone)
    {
        List<EquipmentSlot> result = new ArrayList<EquipmentSlot>();
        Cursor cur = db.rawQuery("SELECT * FROM equipSlots;", null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            if (showNone || cur.getInt(0) != 1)
                result.add(EquipSlotsTable.createEquipmentSlot(cur, db));

            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    /**
     * Returns an empty list when no slot has this type id.
     */
    public static List<EquipmentSlot> getAvailableSlotsByType(SQLiteDatabase db, int equipSlotTypeId)
    {
        List<EquipmentSlot> result = new ArrayList<EquipmentSlot>();
        String cmd = "SELECT * FROM equipSlots WHERE equipSlotTypeId=" + equipSlotTypeId + ";";
        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            result.add(EquipSlotsTable.createEquipmentSlot(cur, db));
            cur.moveToNext();
        }

        cur.close();
        return result;
    }


    /**
     * Unlike getEquipmentSlot, a missing id gives a new, default EquipmentSlotType instead of
     * null.
     */
    public static EquipmentSlotType getEquipmentSlotType(SQLiteDatabase db, int slotId)
    {
        String cmd = "SELECT equipSlotTypeId FROM equipSlots WHERE id=" + slotId + ";";
        Cursor cur = db.rawQuery(cmd, null);
        cur.moveToFirst();


        EquipmentSlotType result = new EquipmentSlotType();
        if (!cur.isAfterLast())
            result = EquipSlotTypesTable.getSlotType(cur.getInt(0), db);

        cur.close();
        return result;
    }


    /**
     * For example, "2,3" yields two lookups in that order. An id with no row adds a null entry,
     * and text that is not a plain integer, such as " 3", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static List<EquipmentSlot> getEquippedSlots(String slots, SQLiteDatabase db)
    {
        List<EquipmentSlot> result = new ArrayList<EquipmentSlot>();
        String[] strIds = slots.split(",");

        // Splitting "" on commas gives one empty string, so an empty input returns an empty list
        // here instead of reaching parseInt.
        if ((strIds.length == 1) && (strIds[0].equals("")))
            return result;

        for (int i=0; i<strIds.length; i++) {
            int slotId = Integer.parseInt(strIds[i]);
            result.add(EquipSlotsTable.getEquipmentSlot(slotId, db));
        }

        return result;
    }


    public static boolean inUse(int equipSlotId, SQLiteDatabase db)
    {
        return false;
    }
}
