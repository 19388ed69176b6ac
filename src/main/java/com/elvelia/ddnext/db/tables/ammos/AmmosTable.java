/*
 * Stores ammunition records in SQLite. Each ammo is first inserted as a row in the items table
 * with item type 8, and the id that insert returns becomes the primary key of an ammos row holding
 * the category, combat and cost fields. Reads go through ammosView, which joins items and
 * ammoCategoriesView so each row also carries the item name and the category name and notes. The
 * column index constants below follow that view's column order. Single lookups build Ammo objects
 * whose category comes from AmmoCategoriesTable, while list queries return id and name pairs. All
 * SQL is built by string concatenation, with text values passed through Util.getSafeString and
 * wrapped in single quotes.
 */
package com.elvelia.ddnext.db.tables.ammos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AmmosTable {
		
	/**
	 * Shared instance handed out by getContext; the constructor also overwrites it, so the most
	 * recently constructed instance is the one returned, while every other member here is static.
	 */
	private static AmmosTable context = null;
		
	public static AmmosTable getContext() {
		if (context == null) {
			context = new AmmosTable();
		}
		return context;
	}
	
	public AmmosTable() {
		context = this;
	}
	
	// table
	
	private static final int ID_INDEX				= 0;
	/**
	 * Positions in a SELECT * from ammosView: id 0, name 1, ammoCategoryId 2, ammoCategory 3,
	 * attackMod 4, damageMod 5, damageType 6, cost 7, costUnits 8, weight 9, ammoCategoryNotes 10,
	 * notes 11; any change to the view's column list must shift these.
	 */
	private static final int NAME_INDEX				= ID_INDEX + 1;
	private static final int AMMO_CATEGORY_ID_INDEX	= NAME_INDEX + 1;
	private static final int AMMO_CATEGORY_NAME_INDEX = AMMO_CATEGORY_ID_INDEX + 1;
	private static final int ATTACK_MOD_INDEX		= AMMO_CATEGORY_NAME_INDEX + 1;
	private static final int DAMAGE_MOD_INDEX		= ATTACK_MOD_INDEX + 1;
	private static final int DAMAGE_TYPE_INDEX		= DAMAGE_MOD_INDEX + 1;
	private static final int COST_INDEX				= DAMAGE_TYPE_INDEX + 1;
	private static final int COST_UNITS_INDEX		= COST_INDEX + 1;
	private static final int WEIGHT_INDEX			= COST_UNITS_INDEX + 1;
	private static final int AMMO_CATEGORY_NOTES_INDEX = WEIGHT_INDEX + 1;
	private static final int NOTES_INDEX			= AMMO_CATEGORY_NOTES_INDEX + 1;
	
	/**
	 * itemId is both the primary key and a foreign key to items.id, so an ammos row can only exist
	 * for an already inserted item; the last Util.foreignKey argument is true for the items key
	 * and false for the category key.
	 */
	public static final String CREATE_TABLE		=
			"CREATE TABLE ammos ( " +
					"itemId integer primary key" + " not null, " +
					"ammoCategoryId integer" + " not null, " +
					"attackMod integer" + " not null, " +
					"damageMod integer" + " not null, " +
					"damageType text" + " not null, " +
					"cost integer" + " not null, " +
					"costUnits text" + " not null, " +
					"weight numeric" + " not null, " +
					"notes text" + " not null, " +
					Util.foreignKey("itemId", "items", "id", true) +
					Util.foreignKey("ammoCategoryId", "ammoCategoriesView", "id", false) +
					");";
	
	public static final String CREATE_VIEW	=
			"CREATE VIEW ammosView AS " +
					"SELECT ammos.itemId AS id, items.name AS name, " +
					"ammos.ammoCategoryId, ammoCategoriesView.name AS ammoCategory, " +
					"ammos.attackMod, " +
					"ammos.damageMod, " +
					"ammos.damageType, " +
					"ammos.cost, " +
					"ammos.costUnits, " +
					"ammos.weight, " +
					"ammoCategoriesView.notes AS ammoCategoryNotes, " +
					"ammos.notes" +
					" FROM " +
					Util.join("items", "id", "ammos", "itemId") +
					Util.continueJoin("ammos", "ammoCategoryId", "ammoCategoriesView", "id") +
					";";
	
	/**
	 * The items row is created first because the id ItemsTable.insert returns is needed as itemId,
	 * and that id is returned to the caller. Numbers go in through Java string conversion, e.g.
	 * cost 3 becomes 3 and weight 0.5 becomes 0.5.
	 */
	public static int insert(SQLiteDatabase database, String name, int categoryId,
			int attackMod, int damageMod, String damageType,
			int cost, String costUnits, double weight, String notes) {
		// 8 is the ammo item type
		int id = ItemsTable.insert(database, 8, name);
		// Values are listed in the same order as the column list built below, and the two must
		// stay aligned.
		StringBuilder buffer = new StringBuilder();
		// values
		buffer
		.append(id + ", ")
		.append(categoryId + ", ")
		.append(attackMod + ", ")
		.append(damageMod + ", ")
		.append("'" + Util.getSafeString(damageType) + "', ")
		.append(cost + ", ")
		.append("'" + Util.getSafeString(costUnits) + "', ")
		.append(weight + ", ")
		.append("'" + Util.getSafeString(notes) + "'");
		
		StringBuilder query = new StringBuilder();
		// insert
		query
		.append("INSERT INTO ")
		.append("ammos" + " (")
		// columns
		.append("itemId" + ", ")
		.append("ammoCategoryId" + ", ")
		.append("attackMod" + ", ")
		.append("damageMod" + ", ")
		.append("damageType" + ", ")
		.append("cost" + ", ")
		.append("costUnits" + ", ")
		.append("weight" + ", ")
		.append("notes")
		.append(") VALUES (")
		.append(buffer)
		.append(");");
		database.execSQL(query.toString());
		return id;
	}
	
	/**
	 * Renames the items row through ItemsTable.update with type 8, then rewrites every ammos
	 * column except itemId for the row with that id; the category is changed by id only.
	 */
	public static void update(SQLiteDatabase database, int id, String name, int categoryId,
			int attackMod, int damageMod, String damageType,
			int cost, String costUnits, double weight, String notes) {
		ItemsTable.update(database, id, 8, name);
		StringBuilder query = new StringBuilder();
		// update
		query
		.append("UPDATE ").append("ammos")
		.append(" SET").append(" ")
		// set values
		.append("ammoCategoryId" + "=").append(categoryId).append(", ")
		.append("attackMod" + "=").append(attackMod).append(", ")
		.append("damageMod" + "=").append(damageMod).append(", ")
		.append("damageType" + "=").append("'" + Util.getSafeString(damageType) + "'").append(", ")
		.append("cost" + "=").append(cost).append(", ")
		.append("costUnits" + "=").append("'" + Util.getSafeString(costUnits) + "'").append(", ")
		.append("weight" + "=").append(weight).append(", ")
		.append("notes" + "=").append("'" + Util.getSafeString(notes) + "'")
		.append(" ")
		// where
		.append("WHERE ")
		.append("itemId" + "=" + id + ";");
		database.execSQL(query.toString());
	}
	
	/**
	 * Unlike update, this removes the ammoCategories row keyed by this itemId, renames the items
	 * row, then inserts a new ammos row under the same id instead of updating one, so an ammos row
	 * for id must not already exist or the primary key rejects the insert.
	 */
	public static void updateFromBasicAmmo(SQLiteDatabase database, int id, String name, int categoryId,
			int attackMod, int damageMod, String damageType,
			int cost, String costUnits, double weight, String notes) {
		database.execSQL(
				// delete from
				"DELETE FROM ammoCategories"
				// where
				+ " WHERE itemId=" + id + ";");
		
		ItemsTable.update(database, id, 8, name);
		StringBuilder buffer = new StringBuilder();
		// values
		buffer
		.append(id + ", ")
		.append(categoryId + ", ")
		.append(attackMod + ", ")
		.append(damageMod + ", ")
		.append("'" + Util.getSafeString(damageType) + "', ")
		.append(cost + ", ")
		.append("'" + Util.getSafeString(costUnits) + "', ")
		.append(weight + ", ")
		.append("'" + Util.getSafeString(notes) + "'");
		
		StringBuilder query = new StringBuilder();
		// insert
		query
		.append("INSERT INTO ")
		.append("ammos" + " (")
		// columns
		.append("itemId" + ", ")
		.append("ammoCategoryId" + ", ")
		.append("attackMod" + ", ")
		.append("damageMod" + ", ")
		.append("damageType" + ", ")
		.append("cost" + ", ")
		.append("costUnits" + ", ")
		.append("weight" + ", ")
		.append("notes")
		.append(") VALUES (")
		.append(buffer)
		.append(");");
		database.execSQL(query.toString());
	}
	
	// DB upgrades
	
	public static void upgradeDBVersion13(SQLiteDatabase db) {
		// Scans every ammos row and deletes those whose category id is 0 or equals their own item
		// id, e.g. (itemId 5, category 5) and (6, 0) are removed while (7, 3) stays; delete also
		// removes the matching items row.
		Cursor cursor = db.rawQuery(
				// select
				"SELECT itemId, ammoCategoryId"
				// from
				+ " FROM ammos"
				///// end query /////
				+ ";", null);
		// for each
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// get data
			final int id		= cursor.getInt(0);
			final int categoryId= cursor.getInt(1);
			// remove ammos that are their own category or have none
			if (id == categoryId || categoryId == 0) {
				delete(db, id);
			}

			cursor.moveToNext();
		}
		cursor.close();
	}
	
	// table init
	
	public static void initializeTable(SQLiteDatabase database) {
		// Dropping first lets this run on a database that already has the table or view; the view
		// is created after the table it reads.
		deleteTable(database);
		database.execSQL(CREATE_TABLE);
		database.execSQL(CREATE_VIEW);
		initializeData(database);
	}

	public static void initializeData(SQLiteDatabase database) {
	}
	
	public static void deleteTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS ammos");
		// delete view
		database.execSQL("DROP VIEW IF EXISTS ammosView");
	}
	
	// delete
	
	public static void delete(SQLiteDatabase database, int id) {
		// Removes the ammos row before the items row it references as a foreign key.
		database.execSQL(
				// delete from
				"DELETE FROM ammos"
				// where
				+ " WHERE itemId=" + id + ";");
		ItemsTable.deleteItem(database, id, 8);
	}
	
	// data
	
	private static Ammo createAmmo(Cursor cursor, SQLiteDatabase database) {
		// The category object is built from the row's category id through
		// AmmoCategoriesTable.getAmmo, one extra query per row; quantity and the three bonuses are
		// 0 and the three flags false.
		return new Ammo(
				AmmoCategoriesTable.getAmmo(cursor.getInt(AMMO_CATEGORY_ID_INDEX), database),
				cursor.getInt(ID_INDEX),						// id
				cursor.getString(NAME_INDEX),					// name
				cursor.getInt(ATTACK_MOD_INDEX),				// attackMod
				cursor.getInt(DAMAGE_MOD_INDEX),				// damageMod
				cursor.getString(DAMAGE_TYPE_INDEX),			// damageType
				cursor.getInt(COST_INDEX),						// cost
				cursor.getString(COST_UNITS_INDEX),				// costUnits
				cursor.getDouble(WEIGHT_INDEX),					// weight
				cursor.getString(NOTES_INDEX),					// notes
				0, 0, 0, 0, false, false, false										// no quantity, no bonuses
				);
	}
	
	/**
	 * Same row mapping as the plain overload, but quantity is passed ahead of the bonuses and
	 * flags, following the Ammo constructor's order rather than this method's parameter order.
	 */
	private static Ammo createAmmo(Cursor cursor, SQLiteDatabase database, int pointBlankBonus, int magicBonus, int manyShotBonus, boolean farShot, boolean powerShot, boolean shotOnTheRun, int quantity) {
		return new Ammo(
				AmmoCategoriesTable.getAmmo(cursor.getInt(AMMO_CATEGORY_ID_INDEX), database),
				cursor.getInt(ID_INDEX),						// id
				cursor.getString(NAME_INDEX),					// name
				cursor.getInt(ATTACK_MOD_INDEX),				// attackMod
				cursor.getInt(DAMAGE_MOD_INDEX),				// damageMod
				cursor.getString(DAMAGE_TYPE_INDEX),			// damageType
				cursor.getInt(COST_INDEX),						// cost
				cursor.getString(COST_UNITS_INDEX),				// costUnits
				cursor.getDouble(WEIGHT_INDEX),					// weight
				cursor.getString(NOTES_INDEX),					// notes
				quantity,
				pointBlankBonus, magicBonus, manyShotBonus, 
				farShot, powerShot, shotOnTheRun);
	}
	
	/**
	 * Returns null when no ammosView row has this id; the cursor is closed in both cases.
	 */
	public static Ammo getAmmo(int id, SQLiteDatabase database) {
		Cursor cursor = database.rawQuery(
				"SELECT * FROM ammosView" +
				" WHERE id=" + id + ";", null);
		cursor.moveToFirst();
		
		Ammo ammo = null;
		if (cursor.isAfterLast() == false) {
			ammo = createAmmo(cursor, database);
		}
		cursor.close();
		return ammo;
	}
	
	/**
	 * id is the third parameter, after pointBlankBonus; the extra values are passed into the Ammo
	 * unchanged, and null is returned when the id is not found.
	 */
	public static Ammo getAmmo(SQLiteDatabase database, int pointBlankBonus, int id, int magicBonus, int manyShotBonus, boolean farShot, boolean powerShot, boolean shotOnTheRun, int quantity) {
		Cursor cursor = database.rawQuery(
				"SELECT * FROM ammosView" +
				" WHERE id=" + id + ";", null);
		cursor.moveToFirst();
		
		Ammo ammo = null;
		if (cursor.isAfterLast() == false) {
			ammo = createAmmo(cursor, database, pointBlankBonus, magicBonus, manyShotBonus, farShot, powerShot, shotOnTheRun, quantity);
		}
		cursor.close();
		return ammo;
	}
	
	// lists
	
	public static List<ListObject> getAmmos(SQLiteDatabase database) {
		List<ListObject> ammos = new ArrayList<ListObject>();
		// Only id and name are selected, so ID_INDEX 0 and NAME_INDEX 1 line up with this narrower
		// result; rows are not sorted, unlike the lists below.
		Cursor cursor = database.rawQuery(
				// select
				"SELECT id, name"
				// from
				+ " FROM ammosView"
				///// end query /////
				+ ";", null);
		// for each
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// create object
			ListObject ammo = new ListObject(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX));
			// add
			ammos.add(ammo);
			cursor.moveToNext();
		}
		cursor.close();
		return ammos;
	}
	
	// filtered data
	
	public static List<Integer> getFilteredIds(SQLiteDatabase database, String name) {
		// A null name returns every ammo id; otherwise it is a substring match, e.g. name "arr"
		// adds WHERE name LIKE '%arr%'. Results are sorted by name ignoring case.
		List<Integer> list = new ArrayList<Integer>();
		String queryAddons = "";
		if (name != null) {
			queryAddons += " WHERE name LIKE '%" + Util.getSafeString(name) + "%'";
		}
		Cursor cursor = database.rawQuery("SELECT id FROM ammosView"
				+ queryAddons + " ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			list.add(cursor.getInt(ID_INDEX));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Lists the ammos of one category as id and name pairs sorted by name ignoring case; an
	 * unknown category id yields an empty list.
	 */
	public static List<ListObject> getAmmosByCategoryId(SQLiteDatabase database, int ammoCategoryId) {
		List<ListObject> list = new ArrayList<ListObject>();
		Cursor cursor = database.rawQuery("SELECT id, name FROM ammosView" +
				" WHERE ammoCategoryId=" + ammoCategoryId +
				" ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// create object
			ListObject listObject = new ListObject(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX));
			list.add(listObject);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Matches stored ammos on name, modifiers, damage type, cost, cost units, weight and notes,
	 * with weight written as Java's text form of the double. The category match is looked up again
	 * for every candidate row, so a category with no stored match leaves the result null.
	 */
	public static Ammo findPerfectMatch(SQLiteDatabase database, Ammo ammo) {
		if (ammo == null) return null;
		// query
		String query =
				// select * from
				"SELECT * FROM ammosView"
				// where name
				+ " WHERE name='" + Util.getSafeString(ammo.getName()) + "'"
				// and
				+ " AND attackMod=" + ammo.getAttackMod()
				// and
				+ " AND damageMod=" + ammo.getDamageMod()
				// and
				+ " AND damageType='" + Util.getSafeString(ammo.getDamageType()) + "'"
				// and
				+ " AND cost=" + ammo.getCost()
				// and
				+ " AND costUnits='" + Util.getSafeString(ammo.getCostUnits()) + "'"
				// and
				+ " AND weight=" + ammo.getWeight()
				// and
				+ " AND notes='" + Util.getSafeString(ammo.getNotes()) + "'"
				+ ";";
		Cursor cursor = database.rawQuery(query, null);
		
		// get data
		cursor.moveToFirst();
		List<Ammo> list = new ArrayList<Ammo>();
		while (cursor.isAfterLast() == false) {
			// Keeps the row only when its category is the stored match for the argument's category.
			if (AmmoCategoriesTable.findPerfectMatch(database, ammo.getCategory()) != null
					&& AmmoCategoriesTable.findPerfectMatch(database, ammo.getCategory()).getId()
							== cursor.getInt(AMMO_CATEGORY_ID_INDEX)) {
				list.add(createAmmo(cursor, database));
			}
			cursor.moveToNext();
		}
		// return perfect match
		cursor.close();
		// When several rows qualify, the first one in cursor order is returned.
		return (list.size() == 0 ? null : list.get(0));
	}
}
