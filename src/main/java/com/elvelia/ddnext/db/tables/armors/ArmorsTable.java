/*
 * Stores armors in the armors table, keyed by itemId, and pairs each with a row in items made
 * through ItemsTable using kind 4, so both share one id. Writes go to ItemsTable first to get or
 * rename the shared id, then to armors. Reads go through the view armorsView, which joins items,
 * armors and armorCategoriesView, and map the columns by position. Each row's category is then
 * loaded with a separate ArmorCategoriesTable.getArmorCategory query. The version upgrades drop
 * armor rows by a rule on their ids (version 13) and rebuild the view with an isContainer column
 * (version 17).
 */
package com.elvelia.ddnext.db.tables.armors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ArmorsTable {
	/**
	 * Same lazy-instance pattern as the other table classes; the static methods never read it.
	 */
	private static ArmorsTable context;

	public static final String CREATE_TABLE;
	public static final String CREATE_VIEW;
	public static final String CREATE_VIEW_VERSION_17;

	static {
		// categoryId is declared as a foreign key to the id of armorCategoriesView through
		// Util.foreignKey.
		CREATE_TABLE = "CREATE TABLE armors (" + "itemId integer primary key not null, " + "categoryId integer not null, " + "acMod integer not null, "
				+ "savingThrowMod integer not null, " + "cost integer not null, " + "costUnits text not null, " + "weight numeric not null, " + "notes text not null, "
				+ Util.foreignKey("categoryId", "armorCategoriesView", "id", false) + ");";

		// The view exposes armors.itemId as id and takes name from items. Its column order is what
		// the index constants below rely on.
		CREATE_VIEW = "CREATE VIEW armorsView AS "
				+ "SELECT "
				+ "armors.itemId AS id, items.name AS name, armors.categoryId, "
				+ "armorCategoriesView.category, armorCategoriesView.typeId, armorCategoriesView.equipSlotId, "
				+ "armors.cost, armors.costUnits, "
				+ "armorCategoriesView.ac, armors.acMod, "
				+ "armors.savingThrowMod, armorCategoriesView.maxDexMod, "
				+ "armorCategoriesView.minStr, armorCategoriesView.stealthDisadvantage, "
				+ "armors.weight, "
				+ "armorCategoriesView.notes AS categoryNotes, armors.notes "
				+"FROM "
				+Util.join("items","id","armors","itemId")
				+Util.continueJoin("armors","categoryId","armorCategoriesView","id")+";";
		
		// Same as CREATE_VIEW but with isContainer added at the end, at position 17. Because it is
		// last, positions 0 to 16 mean the same in both views.
		CREATE_VIEW_VERSION_17 = "CREATE VIEW armorsView AS "
				+ "SELECT "
				+ "armors.itemId AS id, items.name AS name, armors.categoryId, "
				+ "armorCategoriesView.category, armorCategoriesView.typeId, armorCategoriesView.equipSlotId, "
				+ "armors.cost, armors.costUnits, "
				+ "armorCategoriesView.ac, armors.acMod, "
				+ "armors.savingThrowMod, armorCategoriesView.maxDexMod, "
				+ "armorCategoriesView.minStr, armorCategoriesView.stealthDisadvantage, "
				+ "armors.weight, "
				+ "armorCategoriesView.notes AS categoryNotes, armors.notes, "
				+ "armorCategoriesView.isContainer "
				+"FROM "
				+Util.join("items","id","armors","itemId")
				+Util.continueJoin("armors","categoryId","armorCategoriesView","id")+";";
	}

	public static ArmorsTable getContext() {
		if (context == null) {
			new ArmorsTable();
		}

		return context;
	}

	public ArmorsTable() {
		context = this;
	}

	/**
	 * ItemsTable.insert with kind 4 runs first and supplies the id, which the armors row then
	 * reuses as itemId. weight is concatenated with Java's double formatting, so 12.5 becomes 12.5
	 * and 20 becomes 20.0.
	 */
	public static int insert(SQLiteDatabase db, String name, int categoryId, int acMod, int savingThrowMod, int cost, String costUnits, double weight, String notes) {
		int id = ItemsTable.insert(db, 4, name);

		final String SQL_STATEMENT = "INSERT INTO armors (" + "itemId, " 
				+ "categoryId, " 
				+  "acMod, " 
				+ "savingThrowMod, " 
				+ "cost, " 
				+ "costUnits, " 
				+ "weight, " 
				+ "notes" 
				+ ") " + "VALUES (" 
				+ id + ", " 
				+ categoryId + ", " 
				+ acMod + ", " 
				+ savingThrowMod + ", "
				+ cost + ", " 
				+ "'" + Util.getSafeString(costUnits) + "', " 
				+ weight + ", " 
				+ "'"+ Util.getSafeString(notes)+ "'" + ");";

		db.execSQL(SQL_STATEMENT);

		return id;
	}	

	/**
	 * Renames the items row, then rewrites the armors columns for the same id.
	 */
	public static void update(SQLiteDatabase db, int id, String name, int categoryId, int acMod, int savingThrowMod, int cost, String costUnits, double weight, String notes) {
		ItemsTable.update(db, id, 4, name);

		final String SQL_STATEMENT = "UPDATE armors SET " 
				+ "categoryId=" + categoryId + ", " 
				+ "acMod=" + acMod + ", " 
				+ "savingThrowMod=" + savingThrowMod + ", " 
				+ "cost=" + cost + ", " 
				+ "costUnits='" + Util.getSafeString(costUnits) + "', " 
				+ "weight=" + weight + ", " 
				+ "notes='" + Util.getSafeString(notes) + "' " 
				+ "WHERE itemId=" + id + ";";

		db.execSQL(SQL_STATEMENT);
	}

	/**
	 * Removes the armorCategories row stored under this item id, renames the item, and inserts an
	 * armors row under that same id, so the item keeps its id.
	 */
	public static void updateFromBasicArmor(SQLiteDatabase db, int id, String name, int categoryId, int acMod, int savingThrowMod, int cost, String costUnits, double weight, String notes) {
		final String DELETE_ITEM = "DELETE FROM armorCategories WHERE itemId="+id+";";
		db.execSQL(DELETE_ITEM);

		ItemsTable.update(db, id, 4, name);

		final String SQL_STATEMENT = "INSERT INTO armors (" 
				+ "itemId, " 
				+ "categoryId, " 
				+  "acMod, " 
				+ "savingThrowMod, " 
				+ "cost, " 
				+ "costUnits, " 
				+ "weight, " 
				+ "notes" 
				+ ") " 
				+ "VALUES (" 
				+ id + ", " 
				+ categoryId + ", " 
				+ acMod + ", " 
				+ savingThrowMod + ", "
				+ cost + ", " 
				+ "'" + Util.getSafeString(costUnits) + "', " 
				+ weight + ", " 
				+ "'"+ Util.getSafeString(notes)+ "'" + ");";

		db.execSQL(SQL_STATEMENT);
	}

	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
	}

	/**
	 * Deletes each armor whose categoryId is 0 or equals its own itemId. For example, (itemId 7,
	 * categoryId 7) is removed but (7, 3) is kept. Deletion goes through delete(), so the items
	 * row is removed as well.
	 */
	public static void upgradeDBVersion13(SQLiteDatabase db) {
		final String QUERY = "SELECT itemId, categoryId FROM armors;";

		Cursor cursor = db.rawQuery(QUERY, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			int itemId = cursor.getInt(0);
			int categoryId = cursor.getInt(1);
			
			if (itemId == categoryId || categoryId == 0) {
				delete(db, itemId);
			}
			
			cursor.moveToNext();
		}

		cursor.close();
	}
	
	/**
	 * The drop has to come first, because a CREATE VIEW without IF NOT EXISTS fails if armorsView
	 * already exists.
	 */
	public static void upgradeDBVersion17(SQLiteDatabase db) {
		final String DROP = "DROP VIEW IF EXISTS armorsView";
		db.execSQL(DROP);
		
		db.execSQL(CREATE_VIEW_VERSION_17);
	}

	public static void deleteTable(SQLiteDatabase db) {
		final String SQL_STATEMENT = "DROP TABLE IF EXISTS armors";
		db.execSQL(SQL_STATEMENT);

		final String SQL_STATEMENT_VIEW = "DROP VIEW IF EXISTS armorsView";
		db.execSQL(SQL_STATEMENT_VIEW);
	}

	/**
	 * Removes the armors row first, then the matching items row of kind 4.
	 */
	public static void delete(SQLiteDatabase db, int id) {
		final String QUERY = "DELETE FROM armors WHERE itemId=" + id + ";";
		db.execSQL(QUERY);

		ItemsTable.deleteItem(db, id, 4);
	}

	/**
	 * Checks all three owner tables, each before the || is evaluated. The armor counts as used if
	 * any of them refers to it by armorId.
	 */
	public static boolean inUse(int id, SQLiteDatabase db) {
		boolean characterUse = Util.inUse(db, "characterArmors", "armorId", id);
		boolean monsterUse = Util.inUse(db, "monsterArmors", "armorId", id);
		boolean bossUse = Util.inUse(db, "bossArmors", "armorId", id);

		return characterUse || monsterUse || bossUse;
	}

	/**
	 * Positions of the armorsView columns read with SELECT *. IS_CONTAINER_INDEX exists only in
	 * the version 17 view.
	 */
	private static final int	ID_INDEX					= 0;
	private static final int	NAME_INDEX					= 1;
	private static final int	CATEGORY_ID_INDEX			= 2;
	private static final int	CATEGORY_INDEX				= 3;
	@SuppressWarnings("unused")
	private static final int	TYPE_ID_INDEX				= 4;
	@SuppressWarnings("unused")
	private static final int	EQUIP_SLOT_ID_INDEX			= 5;
	private static final int	COST_INDEX					= 6;
	private static final int	COST_UNITS_INDEX			= 7;
	@SuppressWarnings("unused")
	private static final int	AC_INDEX					= 8;
	private static final int	AC_MOD_INDEX				= 9;
	private static final int	SAVING_THROW_MOD_INDEX		= 10;
	@SuppressWarnings("unused")
	private static final int	MAX_DEX_MOD_INDEX			= 11;
	@SuppressWarnings("unused")
	private static final int	MIN_STR_INDEX				= 12;
	@SuppressWarnings("unused")
	private static final int	STEALTH_DISADVANTAGE_INDEX	= 13;
	private static final int	WEIGHT_INDEX				= 14;
	@SuppressWarnings("unused")
	private static final int	CATEGORY_NOTES_INDEX		= 15;
	private static final int	NOTES_INDEX					= 16;
	@SuppressWarnings("unused")
	private static final int	IS_CONTAINER_INDEX			= 17;

	/**
	 * Builds an armor without owner data. The trailing arguments fill the same constructor slots
	 * that the overload below fills with plusBonus, id, don, doff, slot and equipped.
	 */
	private static Armor createArmor(Cursor cursor, SQLiteDatabase db) {
		Armor armor = new Armor(cursor.getInt(ID_INDEX),
				cursor.getString(NAME_INDEX),
				ArmorCategoriesTable.getArmorCategory(cursor.getInt(CATEGORY_ID_INDEX), db),
				cursor.getInt(AC_MOD_INDEX),
				cursor.getInt(SAVING_THROW_MOD_INDEX),
				cursor.getInt(COST_INDEX),
				cursor.getString(COST_UNITS_INDEX),
				cursor.getDouble(WEIGHT_INDEX),
				cursor.getString(NOTES_INDEX),
				0, 0, 0, 0, null, false);

		return armor;
	}

	/**
	 * Same row mapping, but the owner-side values are passed in. The constructor takes plusBonus
	 * before id, so these arguments are reordered relative to this method's parameters.
	 */
	private static Armor createArmor(Cursor cursor, SQLiteDatabase db, int id, int don, int doff, EquipmentSlot armorSlot, boolean equipped, int plusBonus) {
		Armor armor = new Armor(cursor.getInt(ID_INDEX),
				cursor.getString(NAME_INDEX),
				ArmorCategoriesTable.getArmorCategory(cursor.getInt(CATEGORY_ID_INDEX), db),
				cursor.getInt(AC_MOD_INDEX),
				cursor.getInt(SAVING_THROW_MOD_INDEX),
				cursor.getInt(COST_INDEX),
				cursor.getString(COST_UNITS_INDEX),
				cursor.getDouble(WEIGHT_INDEX),
				cursor.getString(NOTES_INDEX),
				plusBonus, id, don, doff, armorSlot, equipped);

		return armor;
	}

	/**
	 * Returns null when no view row has this id.
	 */
	public static Armor getArmor(int id, SQLiteDatabase db) {
		final String SQL_STATEMENT = "SELECT * FROM armorsView "
				+"WHERE id="+id+";";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		Armor armor = null;
		if (!cursor.isAfterLast()) { //We should only get one row...
			armor = createArmor(cursor, db);
		}

		cursor.close();

		return armor;
	}

	/**
	 * itemId selects the view row; id and the remaining arguments go into the Armor as given.
	 * Returns null when the row is missing.
	 */
	public static Armor getArmor(SQLiteDatabase db, int id, int itemId, int don, int doff, EquipmentSlot armorSlot, boolean equipped, int plusBonus) {
		final String ITEM_QUERY = "SELECT * FROM armorsView "
				+"WHERE id="+itemId+";";

		Cursor cursor = db.rawQuery(ITEM_QUERY, null);
		cursor.moveToFirst();

		Armor armor = null;
		if (!cursor.isAfterLast()) {
			armor = createArmor(cursor, db, id, don, doff, armorSlot, equipped, plusBonus);
		}

		cursor.close();

		return armor;
	}

	/**
	 * Every armor in view order, with no sorting.
	 */
	public static List<ListObject> getArmors(SQLiteDatabase db) {
		List<ListObject> armors = new ArrayList<ListObject>();

		final String SQL_STATEMENT = "SELECT id, name FROM armorsView;";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);

			armors.add(new ListObject(id, name));

			cursor.moveToNext();
		}

		cursor.close();

		return armors;
	}

	/**
	 * Armors of one category only, sorted case-insensitively by name.
	 */
	public static List<ListObject> getArmorsByCategoryId(SQLiteDatabase db, int categoryId) {
		List<ListObject> armors = new ArrayList<ListObject>();

		final String SQL_STATEMENT = "SELECT id, name FROM armorsView "
				+ "WHERE categoryId="+categoryId+" "
				+ "ORDER BY name COLLATE NOCASE;";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);

			armors.add(new ListObject(id, name));

			cursor.moveToNext();
		}

		cursor.close();

		return armors;
	}

	/**
	 * Compares the view columns, then keeps only rows whose categoryId is the id of the perfect
	 * match for toMatch's category. weight is a double written as a decimal literal, so the match
	 * needs exact equality.
	 */
	public static Armor findPerfectMatch(SQLiteDatabase db, Armor toMatch) {
		if (toMatch == null) {
			return null;
		}

		// id and categoryId are not part of the WHERE clause, so an armor stored under any id can
		// match. A weight of 15 is written as weight=15.0.
		final String SQL_STATEMENT = "SELECT * FROM armorsView "
				+"WHERE "
				+"name='" + Util.getSafeString(toMatch.getName()) + "' AND "
				+"acMod="+toMatch.getAcMod()+" AND "
				+"savingThrowMod="+toMatch.getSavingThrowMod()+" AND "
				+"cost="+toMatch.getCost()+" AND "
				+"costUnits='"+Util.getSafeString(toMatch.getCostUnits())+"' AND "
				+"weight="+toMatch.getWeight()+" AND "
				+"notes='"+Util.getSafeString(toMatch.getNotes())+"';";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		List<Armor> perfectMatches = new ArrayList<Armor>();

		while (!cursor.isAfterLast()) {
			// If toMatch's category has no perfect match, every row is rejected and the method
			// returns null. The category lookup runs again for each candidate row.
			if (ArmorCategoriesTable.findPerfectMatch(db, toMatch.getCategory()) != null
					&& ArmorCategoriesTable.findPerfectMatch(db, toMatch.getCategory()).getId() == cursor.getInt(CATEGORY_ID_INDEX)) {
				perfectMatches.add(createArmor(cursor, db));
			}

			cursor.moveToNext();
		}

		cursor.close();

		// An empty result gives null; otherwise the first matching row read is returned.
		if (perfectMatches.size() == 0) {
			return null;
		}

		return perfectMatches.get(0);
	}
}
