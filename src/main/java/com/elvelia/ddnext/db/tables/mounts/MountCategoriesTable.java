/*
 * Stores mount categories, each with cost, cost units, speed, carrying capacity and notes, in
 * mountCategories under the id of an item row made through ItemsTable, and reads them through
 * mountCategoriesView, which adds the item's name. Every write touches the item row and the
 * category row together; reads build MountCategory objects, or BasicMount objects wrapping one,
 * from the view's fixed column order. initializeTable creates the table, then the view, then seeds
 * eight categories.
 */
package com.elvelia.ddnext.db.tables.mounts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class MountCategoriesTable {
	
	/**
	 * itemId is both primary key and item id, so an item has at most one category row.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE mountCategories ( "
			+ "itemId integer primary key not null, cost integer not null, "
					+ "costUnits text not null, speed integer not null, "
					+ "carryingCapacity integer not null, notes text not null"
			+ ");";
	
	public final static String CREATE_VIEW = "CREATE VIEW mountCategoriesView AS SELECT mountCategories.itemId AS id, "
			+ "items.name AS name, mountCategories.cost, mountCategories.costUnits, mountCategories.speed, "
				+ "mountCategories.carryingCapacity, mountCategories.notes "
			+ "FROM " + Util.join(
					"items", "id", 
					"mountCategories", "itemId") + ";";
	
	/**
	 * The item row is created first because its generated id becomes this row's key; that id is
	 * returned.
	 */
	public static int insert(SQLiteDatabase db, String name, int cost, String costUnits, 
			int speed, int carryingCapacity, String notes) {
		int itemId = ItemsTable.insert(db, 9, name);
		
		db.execSQL("INSERT INTO mountCategories (itemId, cost, costUnits, speed, carryingCapacity, notes) "
				+ "VALUES (" + itemId + ", " 
					+ cost + ", '" 
					+ Util.getSafeString(costUnits) + "', " 
					+ speed + ", " 
					+ carryingCapacity + ", '"
					+ Util.getSafeString(notes) + "');");
		
		return itemId;
	}
	
	public static void update(SQLiteDatabase db, int itemId, String name, int cost, String costUnits, 
			int speed, int carryingCapacity, String notes) {
		ItemsTable.update(db, itemId, 9, name);
		
		db.execSQL("UPDATE mountCategories SET " 
				+ "cost=" + cost + ", " 
				+ "costUnits='" + Util.getSafeString(costUnits) + "', " 
				+ "speed=" + speed + ", " 
				+ "carryingCapacity=" + carryingCapacity + ", " 
				+ "notes='" + Util.getSafeString(notes) + "' " 
				+ "WHERE itemId=" + itemId + ";");
	}

	/**
	 * Turns a mounts row into a category under the same item id: delete the mounts row, rename the
	 * item, then insert. Since itemId is the primary key, the insert fails if that id already has
	 * a category row.
	 */
	public static void updateFromCustomMount(SQLiteDatabase db, int itemId, String name, int cost,
			String costUnits, int speed, int carryingCapacity, String notes) {
		db.execSQL("DELETE FROM mounts WHERE itemId=" + itemId + ";");
		ItemsTable.update(db, itemId, 9, name);
		
		db.execSQL("INSERT INTO mountCategories (itemId, cost, costUnits, speed, carryingCapacity, notes) "
					+ "VALUES (" + itemId + ", " 
					+ cost + ", '" 
					+ Util.getSafeString(costUnits) + "', " 
					+ speed + ", " 
					+ carryingCapacity + ", '"
					+ Util.getSafeString(notes) + "');");
	}

	/**
	 * Costs are all in GP and notes are empty; the mastiff's capacity 65*3 stores 195.
	 */
	public static void initializeData(SQLiteDatabase db) {
		insert(db, "Camel",
				50, "GP",
				50, 480, "");
		
		insert(db, "Donkey / Mule",
				8, "GP",
				40, 420, "");
		
		insert(db, "Elephant",
				200, "GP",
				40, 1320, "");
			
		insert(db, "Horse (draft)",
				50, "GP",
				40, 540, "");
		
		insert(db, "Horse (riding)",
				75, "GP",
				60, 480, "");
		
		insert(db, "Mastiff",
				25, "GP",
				40, 65*3, "");
		
		insert(db, "Pony",
				30, "GP",
				40, 225, "");
		
		insert(db, "Warhorse",
				400, "GP",
				60, 540, "");
		
	}

	/**
	 * Seeding comes last, so a failing CREATE stops before any data is written.
	 */
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
		
		initializeData(db);
	}

	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS mountCategories");
		db.execSQL("DROP VIEW IF EXISTS mountCategoriesView");
	}

	/**
	 * Removes the category row before its item row, the reverse of insert.
	 */
	public static void delete(SQLiteDatabase mDb, int itemId) {
		mDb.execSQL("DELETE FROM mountCategories WHERE itemId=" + itemId + ";");
		ItemsTable.deleteItem(mDb, itemId, 9);
	}
	
	/**
	 * SELECT * on mountCategoriesView yields id, name, cost, costUnits, speed, carryingCapacity,
	 * notes, matching indexes 0 to 6 below, so reordering the view's columns means changing those
	 * constants. Every category gets the slot type EquipSlotTypesTable returns for 11.
	 */
	private static MountCategory createMountCategory(Cursor cursor, SQLiteDatabase db) {
		return new MountCategory(
				cursor.getInt(ID_INDEX), 
				cursor.getString(NAME_INDEX), 
				
				cursor.getInt(COST_INDEX), 
				cursor.getString(COST_UNITS_INDEX), 
				cursor.getInt(SPEED_INDEX), 
				cursor.getInt(CARRYING_CAPACITY_INDEX), 
				cursor.getString(NOTES_INDEX), 
				
				EquipSlotTypesTable.getSlotType(11, db));
	}
	
	/**
	 * Wraps the category with quantity 0, item id 0, no slot and not equipped.
	 */
	private static BasicMount createBasicMount(Cursor cursor, SQLiteDatabase db) {
		MountCategory category = new MountCategory(
				cursor.getInt(ID_INDEX), 
				cursor.getString(NAME_INDEX), 
				
				cursor.getInt(COST_INDEX), 
				cursor.getString(COST_UNITS_INDEX), 
				cursor.getInt(SPEED_INDEX), 
				cursor.getInt(CARRYING_CAPACITY_INDEX), 
				cursor.getString(NOTES_INDEX), 
				
				EquipSlotTypesTable.getSlotType(11, db));
		
		return new BasicMount(category, 0, 0, null, false);
	}
	
	/**
	 * Same category build, but the mount keeps the caller's item id, slot, equipped flag and
	 * quantity.
	 */
	private static BasicMount createBasicMount(Cursor cursor, SQLiteDatabase db,
			int itemId, EquipmentSlot slot, boolean equipped, int quantity) {
		MountCategory category = new MountCategory(
				cursor.getInt(ID_INDEX), 
				cursor.getString(NAME_INDEX), 
				
				cursor.getInt(COST_INDEX), 
				cursor.getString(COST_UNITS_INDEX), 
				cursor.getInt(SPEED_INDEX), 
				cursor.getInt(CARRYING_CAPACITY_INDEX), 
				cursor.getString(NOTES_INDEX), 
				
				EquipSlotTypesTable.getSlotType(11, db));

		return new BasicMount(category, quantity, itemId, slot, equipped);
	}
	
	public static MountCategory getMountCategory(int itemId, SQLiteDatabase db) {
		MountCategory mountCategory = null;
		
		Cursor cursor = db.rawQuery("SELECT * FROM mountCategoriesView "
				+ "WHERE id=" + itemId + ";", null);
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			mountCategory = createMountCategory(cursor, db);
		}
		
		cursor.close();
		
		return mountCategory;
	}

	public static BasicMount getBasicMount(int itemId, SQLiteDatabase db) {
		BasicMount basicMount = null;
		
		Cursor cursor = db.rawQuery("SELECT * FROM mountCategoriesView "
				+ "WHERE id=" + itemId + ";", null);
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			basicMount = createBasicMount(cursor, db);
		}
		
		cursor.close();
		
		return basicMount;
	}
	
	/**
	 * categoryId selects the view row while itemId is only stored on the mount, so the two ids can
	 * differ; returns null when the category is missing.
	 */
	public static BasicMount getBasicMount(SQLiteDatabase mDb, int itemId, int categoryId, 
			EquipmentSlot slot, boolean equipped, int quantity) {
		BasicMount basicMount = null;
		
		Cursor cursor = mDb.rawQuery("SELECT * FROM mountCategoriesView "
				+ "WHERE id=" + categoryId + ";", null);
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			basicMount = createBasicMount(cursor, mDb, itemId, slot, equipped, quantity);
		}
		
		cursor.close();
		
		return basicMount;
	}
	
	public static List<ListObject> getMountCategories(SQLiteDatabase db) {
		List<ListObject> items = new ArrayList<ListObject>();
		
		Cursor cursor = db.rawQuery("SELECT id, name FROM mountCategoriesView "
				+ "ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			items.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
			
			cursor.moveToNext();
		}
		cursor.close();
		
		return items;
	}

	/**
	 * "Other" with id 0 is appended after the sorted query, so it is always last.
	 */
	public static List<ListObject> getMountCategoriesSource(SQLiteDatabase db) {
		List<ListObject> items = getMountCategories(db);
		items.add(new ListObject(0, "Other")); 
		
		return items;
	}
	
	/**
	 * Matches on every field but id, passing each text through Util.getSafeString as insert does.
	 * With several matches the first row wins, and with no ORDER BY SQLite decides which that is;
	 * null input or no match gives null.
	 */
	public static MountCategory findPerfectMatch(SQLiteDatabase db, MountCategory mountCategory) {
		if (mountCategory == null) {
			return null;
		}
		
		MountCategory perfectMatch = null;
		
		Cursor matches = db.rawQuery("SELECT * FROM mountCategoriesView "
				+ "WHERE name='" + Util.getSafeString(mountCategory.getName()) + "' "
				+ "AND cost=" + mountCategory.getCost() + " "
				+ "AND costUnits='" + Util.getSafeString(mountCategory.getCostUnits()) + "' "
				+ "AND speed=" + mountCategory.getSpeed() + " "
				+ "AND carryingCapacity=" + mountCategory.getCarryingCapacity() + " "
				+ "AND notes='" + Util.getSafeString(mountCategory.getNotes()) + "';"
				, null);
		matches.moveToFirst();
		
		List<MountCategory> potentialMatches = new ArrayList<MountCategory>();
		while (!matches.isAfterLast()) {
			MountCategory match = createMountCategory(matches, db);
			potentialMatches.add(match);
			
			matches.moveToNext();
		}
		matches.close();
		
		if (potentialMatches.size() != 0) {
			perfectMatch = potentialMatches.get(0);
		}
		
		return perfectMatch;
	}
	
	/** Column Indexes */
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int COST_INDEX = 2;
	private static final int COST_UNITS_INDEX = 3;
	private static final int SPEED_INDEX = 4;
	private static final int CARRYING_CAPACITY_INDEX = 5;
	private static final int NOTES_INDEX = 6;
}
