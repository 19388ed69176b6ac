/*
 * Holds the kinds of equipment slot in SQLite as id/name rows, seeded with eleven names. Besides
 * creating, seeding, renaming and dropping the table, it looks slots up by id, lists slots for a
 * picker without the "None" and "Mount" rows, and finds the stored slot whose name equals that of
 * a given EquipmentSlotType. Unlike the other table classes here, it keeps no shared instance, and
 * every member is static.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EquipSlotTypesTable {
	public final static String CREATE_TABLE = "CREATE TABLE equipSlotTypes ( " +
			"id integer primary key autoincrement, " + 
			"name text not null);";
	
	/**
	 * The name passes through Util.getSafeString before quoting. The id returned is whatever
	 * Util.getNewId reports for equipSlotTypes.
	 */
	public static int insert(SQLiteDatabase db, String name) {
		db.execSQL("INSERT INTO equipSlotTypes (name) " +
				"VALUES ('" + Util.getSafeString(name) + "');");
		return Util.getNewId(db, "equipSlotTypes");
	}
	
	public static void update(SQLiteDatabase db, int id, String name) {
		db.execSQL("UPDATE equipSlotTypes SET " +
				"name='" + Util.getSafeString(name) + "' " +
				"WHERE id=" + id + ";");
	}
	
	/**
	 * On a fresh table None gets id 1, Hand 2, and so on up to Mount at 11, following insertion
	 * order.
	 */
	public static void initializeData(SQLiteDatabase db) {
		insert(db, "None");
		insert(db, "Hand");
		insert(db, "Body");
		insert(db, "Back");
		insert(db, "Neck");
		insert(db, "Gloves");
		insert(db, "Finger");
		insert(db, "Head");
		insert(db, "Waist");
		insert(db, "Feet");
		insert(db, "Mount");
	}
	
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		initializeData(db);
	}
	
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS equipSlotTypes");
	}
	
	/**
	 * Reads id then name by position, relying on SELECT * following the column order in
	 * CREATE_TABLE.
	 */
	private static EquipmentSlotType createEquipmentSlotType(Cursor c, SQLiteDatabase db) {
		int currCol = 0;
		return new EquipmentSlotType(c.getInt(currCol++),
				c.getString(currCol++));
	}

	/**
	 * Returns null when no row has the id, so callers must handle a missing slot type.
	 */
	public static EquipmentSlotType getSlotType(int slotTypeId, SQLiteDatabase db) {
		String query = "SELECT * FROM equipSlotTypes " +
				"WHERE id=" + slotTypeId + ";";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		EquipmentSlotType retval = null;
		if (!c.isAfterLast()) {
			retval = createEquipmentSlotType(c, db);
		}
		c.close();
		return retval;
	}
	
	public static String getSlotTypeName(int slotTypeId, SQLiteDatabase db) {
		String query = "SELECT name FROM equipSlotTypes " +
				"WHERE id=" + slotTypeId + ";";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		String retval = c.getString(0);
		c.close();
		return retval;
	}
	
	public static List<ListObject> getEquipSlotsSource(SQLiteDatabase db) {
		List<ListObject> retval = new ArrayList<>();
		String query = "SELECT id, name FROM equipSlotTypes " +
				"WHERE name != 'None' AND name != 'Mount';";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		while(!c.isAfterLast()) {
			retval.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();
		return retval;
	}
	
	public static boolean inUse(int slotTypeId, SQLiteDatabase db) {
		return false;
	}
	
	/**
	 * Matches on name alone and ignores the given object's id. If several rows share the name, the
	 * first one the cursor returns wins. Null input or no match returns null. For example, a slot
	 * named "Head" maps to the stored Head row, which has id 8 on a seeded table.
	 */
	public static EquipmentSlotType findPerfectMatch(SQLiteDatabase db, EquipmentSlotType slotType) {
		if (slotType == null)
			return null;
		String query = "SELECT * FROM equipSlotTypes " +
				"WHERE name='" + Util.getSafeString(slotType.getName()) + "';";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		List<EquipmentSlotType> retvals = new ArrayList<EquipmentSlotType>();
		while(!c.isAfterLast()) {
			retvals.add(createEquipmentSlotType(c, db));
			c.moveToNext();
		}
		c.close();
		if (retvals.size() == 0) {
			return null;
		}
		return retvals.get(0);
	}
}
