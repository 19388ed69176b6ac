/*
 * Stores armor categories as rows of the armorCategories table, each keyed by the id of a row in
 * items, and reads them back through armorCategoriesView, which joins in the item name as the
 * category. Every write first creates or updates the items row through ItemsTable and then writes
 * the category row under that id; delete runs in the reverse order. Read methods query the view
 * and turn the current cursor row into an ArmorCategory, or into a BasicArmor that wraps one,
 * using the column index constants, which must follow the view's column order. Schema creation,
 * seed data and the version 3 and 17 upgrades are separate static steps.
 */
package com.elvelia.ddnext.db.tables.armors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterArmorProfsTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ArmorCategoriesTable {
	/**
	 * Column positions in armorCategoriesView rows, following the view's SELECT order, so
	 * reordering the view's columns means changing these too. IS_CONTAINER_INDEX and
	 * IGNORE_WEIGHT_INDEX address the two columns that only CREATE_VIEW_VERSION_17 selects.
	 */
	private static final int ID_INDEX = 0;
	private static final int CATEGORY_INDEX = 1;
	private static final int TYPE_ID_INDEX = 2;
	private static final int EQUIP_SLOT_ID_INDEX = 3;
	private static final int COST_INDEX = 4;
	private static final int COST_UNITS_INDEX = 5;
	private static final int AC_INDEX = 6;
	private static final int SAVING_THROW_MOD_INDEX = 7;
	private static final int MAX_DEX_MOD_INDEX = 8;
	private static final int MIN_STR_INDEX = 9;
	private static final int STEALTH_DISADVANTAGE_INDEX = 10;
	private static final int WEIGHT_INDEX = 11;
	private static final int NOTES_INDEX = 12;
	private static final int IS_CONTAINER_INDEX = 13;
	private static final int IGNORE_WEIGHT_INDEX = 14;
	
	/**
	 * Has no isContainer or ignoreWeight columns; upgradeDBVersion17 adds them later with a
	 * default of 0. itemId is both the primary key and the id of the matching row in items.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE armorCategories (" +
			"itemId integer primary key not null, " +
			"typeId integer not null, " +
			"equipSlotId integer not null, " +
			"cost integer not null, " +
			"costUnits text not null, " +
			"ac integer not null, " +
			"savingThrowMod integer not null, " +
			"maxDexMod integer not null, " +
			"minStr integer not null, " +
			"stealthDisadvantage integer not null, " +
			"weight numeric not null, " +
			"notes text not null, " +
			Util.foreignKey("typeId", "armorTypes", "id", true) +
			Util.foreignKey("equipSlotId", "equipSlotTypes", "id", false) +
			");";
	/**
	 * Exposes itemId as id and the joined items.name as category, so reads and filters by name go
	 * through the view rather than the table.
	 */
	public static final String CREATE_VIEW = 
			"CREATE VIEW armorCategoriesView AS " +
			"SELECT " + 
				"armorCategories.itemId AS id, " +
				"items.name AS category, " +
				
				"armorCategories.typeId, " +
				"armorCategories.equipSlotId, " +
				"armorCategories.cost, " +
				"armorCategories.costUnits, " + 
				"armorCategories.ac, " +
				"armorCategories.savingThrowMod, " + 
				"armorCategories.maxDexMod, " +
				"armorCategories.minStr, " +
				"armorCategories.stealthDisadvantage, " +
				"armorCategories.weight, " + 
				"armorCategories.notes " +
			"FROM " + Util.join("items", "id", "armorCategories", "itemId") +
			";";
	
	/**
	 * Same as CREATE_VIEW plus isContainer and ignoreWeight at the end, which places them at
	 * positions 13 and 14 for the index constants.
	 */
	public static final String CREATE_VIEW_VERSION_17 =
			"CREATE VIEW armorCategoriesView AS " +
			"SELECT " + 
				"armorCategories.itemId AS id, " +
				"items.name AS category, " +
				
				"armorCategories.typeId, " +
				"armorCategories.equipSlotId, " +
				"armorCategories.cost, " +
				"armorCategories.costUnits, " + 
				"armorCategories.ac, " +
				"armorCategories.savingThrowMod, " + 
				"armorCategories.maxDexMod, " +
				"armorCategories.minStr, " +
				"armorCategories.stealthDisadvantage, " +
				"armorCategories.weight, " + 
				"armorCategories.notes, " + 
				"armorCategories.isContainer, " +
				"armorCategories.ignoreWeight " + 
			"FROM " + Util.join("items", "id", "armorCategories", "itemId") +
			";";
	
	/**
	 * Seed-data insert without the two container columns, so it fits the table as CREATE_TABLE
	 * builds it. The items row is created first because its returned id becomes itemId. Text
	 * values are escaped with Util.getSafeString and quoted, numbers are concatenated as they are,
	 * and the boolean is stored as 1 or 0.
	 */
	private static int insert(SQLiteDatabase db, int typeId, String name, int equipSlotId, int cost, String costUnits, int ac, int savingThrowMod, int maxDexMod, 
			int minStr, boolean stealthDisadvantage, double weight, String notes) {
		int itemId = ItemsTable.insert(db, 3, name);
		
		String query = "INSERT INTO armorCategories (itemId, typeId, equipSlotId, cost, costUnits, ac, savingThrowMod, maxDexMod, minStr, " + 
				"stealthDisadvantage, weight, notes) VALUES (" + itemId + ", " + typeId + ", " + equipSlotId + ", " + cost + 
				", '" + Util.getSafeString(costUnits) + "', " + 
				ac + ", " + savingThrowMod + ", " + maxDexMod + ", " + minStr + ", " + (stealthDisadvantage ? 1 : 0) + ", " + weight + 
				", '" + Util.getSafeString(notes) + "'" +
				");";
		
		db.execSQL(query);
		
		return itemId;
	}
	
	/**
	 * Full insert for a table that already has isContainer and ignoreWeight; on a table built only
	 * by CREATE_TABLE the unknown columns make execSQL throw after the items row was already
	 * inserted. Returns the new id so the caller can refer to the category.
	 */
	public static int insert(SQLiteDatabase db, int typeId, String name, int equipSlotId, int cost, String costUnits, int ac, int savingThrowMod, int maxDexMod, 
			int minStr, boolean stealthDisadvantage, double weight, String notes, boolean isContainer, boolean ignoreWeightOfContents) {
		int itemId = ItemsTable.insert(db, 3, name);
		
		String query = "INSERT INTO armorCategories (itemId, typeId, equipSlotId, cost, costUnits, ac, savingThrowMod, maxDexMod, minStr, " + 
				"stealthDisadvantage, weight, notes, isContainer, ignoreWeight) VALUES (" + itemId + ", " + typeId + ", " + equipSlotId + ", " + cost + 
				", '" + Util.getSafeString(costUnits) + "', " + 
				ac + ", " + savingThrowMod + ", " + maxDexMod + ", " + minStr + ", " + (stealthDisadvantage ? 1 : 0) + ", " + weight + 
				", '" + Util.getSafeString(notes) + "', " + 
				(isContainer ? 1 : 0) + ", " + (ignoreWeightOfContents ? 1 : 0) +
				");";
		
		db.execSQL(query);
		
		return itemId;
	}
	
	/**
	 * Renames the items row, then rewrites every category column for itemId=id; if no category row
	 * has that id, the UPDATE changes nothing and raises no error.
	 */
	public static void update(SQLiteDatabase db, int id, int typeId, String name, int equipSlotId, int cost, String costUnits, int ac, int savingThrowMod, 
			int maxDexMod, int minStr, boolean stealthDisadvantage, double weight, String notes, boolean isContainer, boolean ignoreWeightOfContents) {
		ItemsTable.update(db, id, 3, name);
		
		String query = "UPDATE armorCategories SET " + "typeId=" + typeId + ", equipSlotId=" + equipSlotId + ", cost=" + cost + ", costUnits='" + 
				Util.getSafeString(costUnits) + "', ac=" + ac + ", savingThrowMod=" + savingThrowMod + ", maxDexMod=" + maxDexMod + ", minStr=" + minStr + 
				", stealthDisadvantage=" + (stealthDisadvantage ? 1 : 0) + ", weight=" + weight + ", notes='" + Util.getSafeString(notes) + "', " +
				"isContainer=" + (isContainer ? 1 : 0) + ", ignoreWeight=" + (ignoreWeightOfContents ? 1 : 0) +
				" WHERE itemId=" + id + ";";
		db.execSQL(query);
	}
	
	/**
	 * Moves an id from the armors table to this one while keeping it: the armors row is deleted,
	 * the items row is updated, and a new armorCategories row is inserted under the same id. If a
	 * category row with that id already exists, the insert breaks the primary key and execSQL
	 * throws after the first two statements have already run.
	 */
	public static void updateFromCustomArmor(SQLiteDatabase db, int id, int typeId, String name, int equipSlotId, int cost, String costUnits, int ac, int savingThrowMod, 
			int maxDexMod, int minStr, boolean stealthDisadvantage, double weight, String notes, boolean isContainer, boolean ignoreWeightOfContents) {
		String deleteArmorEntry = "DELETE FROM armors WHERE itemId=" + id + ";";
		db.execSQL(deleteArmorEntry);
		
		ItemsTable.update(db, id, 3, name);
		
		String query = "INSERT INTO armorCategories (itemId, typeId, equipSlotId, cost, costUnits, ac, savingThrowMod, maxDexMod, minStr, " + 
				"stealthDisadvantage, weight, notes, isContainer, ignoreWeight) VALUES (" + id + ", " + typeId + ", " + equipSlotId + ", " + cost + 
				", '" + Util.getSafeString(costUnits) + "', " + 
				ac + ", " + savingThrowMod + ", " + maxDexMod + ", " + minStr + ", " + (stealthDisadvantage ? 1 : 0) + ", " + weight + 
				", '" + Util.getSafeString(notes) + "', " + (isContainer ? 1 : 0) + ", " + (ignoreWeightOfContents ? 1 : 0) + 
				");";
		
		db.execSQL(query);
	}
	
	/**
	 * Seeds the standard categories through the private insert, so it can run right after
	 * CREATE_TABLE. Arguments follow insert's order: typeId, name, equipSlotId, cost, costUnits,
	 * ac, savingThrowMod, maxDexMod, minStr, stealthDisadvantage, weight, notes; for example,
	 * Shield gets typeId 4, equipSlotId 2, ac 2 and weight 6.
	 */
	public static void initializeData(SQLiteDatabase db) {
		insert(db, 1, "Padded", 3, 5, "GP", 11, 0, 99, 0, true, 8, 
				"Padded armor consists of quilted layers of cloth and batting.");
		insert(db, 1, "Leather", 3, 10, "GP", 11, 0, 99, 0, false, 10, 
				"The breastplate and shoulder protectors of this armor are made of leather that has been stiffened by being boiled in oil. The rest of the armor is made of softer and more flexible materials.");
		insert(db, 1, "Studded Leather", 3, 45, "GP", 12, 0, 99, 0, false, 13, 
				"Made from tough but flexible leather, studded leather is reinforced with close-set rivets or spikes.");
		insert(db, 2, "Hide", 3, 10, "GP", 12, 0, 2, 0, false, 12, 
				"This crude armor consists of thick furs and pelts. It is commonly worn by barbarian tribes, evil humanoids, and other folk who lack access to the tools and materials needed to create better armor.");
		insert(db, 2, "Chain Shirt", 3, 50, "GP", 13, 0, 2, 0, false, 20, 
				"Made of interlocking metal rings, a chain shirt is worn between layers of clothing or leather. This armor offers modest protection to the wearer's upper body and allows the sound of the rings rubbing against one another to be muffled by outer layers.");
		insert(db, 2, "Scale Mail", 3, 50, "GP", 14, 0, 2, 0, true, 45, 
				"This armor consists of a coat and leggings (and perhaps a separate skirt) of leather covered with overlapping pieces of metal, much like the scales of a fish. The suit includes gauntlets.");
		insert(db, 2, "Breastplate", 3, 400, "GP", 14, 0, 2, 0, false, 20, 
				"This armor consists of a fitted metal chest piece worn with supple leather. Although it leaves the legs and arms relatively unprotected," +
				" this armor provides good protection for the wearer's vital organs while leaving the wearer relatively unencumbered.");
		insert(db, 2, "Half Plate", 3, 750, "GP", 15, 0, 2, 0, true, 40, 
				"Half plate consists of shaped metal plates that cover most of the wearer's body. It does not include leg protection beyond simple greaves that are attached with leather straps.");
		insert(db, 3, "Ring Mail", 3, 30, "GP", 14, 0, 0, 0, true, 40, 
				"This armor is leather armor with heavy rings sewn into it. The rings help reinforce the armor against blows from swords and axes. Ring mail is inferior to chain mail, and it's usually worn only by those who can't afford better armor.");
		insert(db, 3, "Chain Mail", 3, 75, "GP", 16, 0, 0, 13, true, 55, 
				"Made of interlocking metal rings, chain mail includes a layer of quilted fabric worn underneath the mail to prevent chafing and to cushion the impact of blows. The suit includes gauntlets.");
		insert(db, 3, "Splint", 3, 200, "GP", 17, 0, 0, 15, true, 60, 
				"This armor is made of narrow vertical strips of meal riveted to a backing of leather that is worn over cloth padding. Flexible chain mail protects the joints.");
		insert(db, 3, "Plate", 3, 1500, "GP", 18, 0, 0, 15, true, 65, 
				"Plate consists of shaped, interlocking metal plates to cover the entire body. A suit of plate includes gauntlets, heavy leather boots, a visored helmet, and thick layers of padding underneath the armor. Buckles and straps distribute the weight over the body.");
		insert(db, 4, "Shield", 2, 10, "GP", 2, 0, 0, 0, false, 6, 
				"A shield is made from wood or metal and is carried in one hand. You can benefit from only one shield at a time.");
		insert(db, 5, "Ring of Protection", 7, 10, "GP", 1, 1, 0, 0, false, 0, "");
	}
	
	/**
	 * Changes only maxDexMod on the row with the given itemId; if no row matches, nothing changes.
	 */
	private static void updateMaxDexMod(SQLiteDatabase db, int itemId, int maxDexMod) {
		String query = "UPDATE armorCategories SET maxDexMod=" + maxDexMod + " WHERE itemId=" + itemId + ";";
		db.execSQL(query);
	}
	
	/**
	 * Sets maxDexMod to 100 for itemIds 1, 2 and 3 and leaves every other row as it is.
	 */
	public static void upgradeDBVersion3(SQLiteDatabase db) {
		updateMaxDexMod(db, 1, 100);
		updateMaxDexMod(db, 2, 100);
		updateMaxDexMod(db, 3, 100);
	}
	
	/**
	 * Existing rows get 0 in both new columns through DEFAULT 0, which the create methods read as
	 * false. The view names its columns, so it is dropped and recreated to expose the new ones;
	 * the ALTERs come first because the new view selects them.
	 */
	public static void upgradeDBVersion17(SQLiteDatabase db) {
		String alterTableQuery = "ALTER TABLE armorCategories ADD COLUMN isContainer integer DEFAULT 0;";
		db.execSQL(alterTableQuery);
		
		alterTableQuery = "ALTER TABLE armorCategories ADD COLUMN ignoreWeight integer DEFAULT 0;";
		db.execSQL(alterTableQuery);
		
		String dropViewQuery = "DROP VIEW IF EXISTS armorCategoriesView";
		db.execSQL(dropViewQuery);
		
		db.execSQL(CREATE_VIEW_VERSION_17);
	}
	
	/**
	 * The view joins armorCategories, so the table is created before it, and the seed rows are
	 * inserted last.
	 */
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
		
		initializeData(db);
	}
	
	/**
	 * IF EXISTS lets this run on a database where the table or the view is missing.
	 */
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS armorCategories");
		String dropQuery = "DROP VIEW IF EXISTS armorCategoriesView";
		db.execSQL(dropQuery);
	}
	
	/**
	 * Removes the proficiency rows that refer to the category first, then the category row, then
	 * its items row, so rows pointing at the id go before the rows they point at.
	 */
	public static void delete(SQLiteDatabase db, int categoryId) {
		CharacterArmorProfsTable.deleteArmor(categoryId, db);
		
		String query = "DELETE FROM armorCategories WHERE itemId=" + categoryId + ";";
		db.execSQL(query);
		
		ItemsTable.deleteItem(db, categoryId, 3);
	}
	
	/**
	 * Expects the cursor on a row of armorCategoriesView that has the version 17 columns, and
	 * reads by index, not by name. The armor type and slot type are resolved through
	 * ArmorTypesTable and EquipSlotTypesTable with db. The constructor takes maxDexMod, minStr,
	 * stealth, weight and slot type before savingThrowMod, which is not the column order, so check
	 * each position when changing it.
	 */
	public static ArmorCategory createArmorCategory(Cursor cursor, SQLiteDatabase db) {
		EquipmentSlotType equipSlotType = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
		ArmorCategory newArmorCategory = new ArmorCategory(
				cursor.getInt(ID_INDEX), 
				ArmorTypesTable.getArmorType(cursor.getInt(TYPE_ID_INDEX), db), 
				cursor.getString(CATEGORY_INDEX),
				cursor.getInt(COST_INDEX), 
				cursor.getString(COST_UNITS_INDEX), 
				cursor.getInt(AC_INDEX), 
				cursor.getInt(MAX_DEX_MOD_INDEX), 
				cursor.getInt(MIN_STR_INDEX), 
				(cursor.getInt(STEALTH_DISADVANTAGE_INDEX) == 1), 
				cursor.getDouble(WEIGHT_INDEX), 
				equipSlotType, 
				cursor.getInt(SAVING_THROW_MOD_INDEX),
				cursor.getString(NOTES_INDEX),
				(cursor.getInt(IS_CONTAINER_INDEX) == 1),
				(cursor.getInt(IGNORE_WEIGHT_INDEX) == 1)
				);
		
		return newArmorCategory;
	}
	
	/**
	 * Builds the same ArmorCategory as createArmorCategory and wraps it in a BasicArmor that is
	 * not placed anywhere: slot id, container, quantity and organizer are 0, there is no equipped
	 * slot, and it is not active.
	 */
	public static BasicArmor createBasicArmor(Cursor cursor, SQLiteDatabase db) {
		EquipmentSlotType equipSlotType = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
		ArmorCategory armorCategory = new ArmorCategory(
				cursor.getInt(ID_INDEX), 
				ArmorTypesTable.getArmorType(cursor.getInt(TYPE_ID_INDEX), db), 
				cursor.getString(CATEGORY_INDEX),
				cursor.getInt(COST_INDEX), 
				cursor.getString(COST_UNITS_INDEX), 
				cursor.getInt(AC_INDEX), 
				cursor.getInt(MAX_DEX_MOD_INDEX), 
				cursor.getInt(MIN_STR_INDEX), 
				(cursor.getInt(STEALTH_DISADVANTAGE_INDEX) == 1), 
				cursor.getDouble(WEIGHT_INDEX), 
				equipSlotType, 
				cursor.getInt(SAVING_THROW_MOD_INDEX),
				cursor.getString(NOTES_INDEX),
				(cursor.getInt(IS_CONTAINER_INDEX) == 1),
				(cursor.getInt(IGNORE_WEIGHT_INDEX) == 1)
				);
		
		return new BasicArmor(
				armorCategory, 
				0,
				0,
				0,
				0,
				null,
				false);
	}
	
	/**
	 * Reads the row the same way as the other overload, but the placement values come from the
	 * caller.
	 */
	public static BasicArmor createBasicArmor(Cursor cursor, SQLiteDatabase db, int containerId, int quantity, int organizerId, EquipmentSlot equippedSlot, boolean isActive, int equipmentSlotId) {
		EquipmentSlotType equipSlotType = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
		ArmorCategory armorCategory = new ArmorCategory(
				cursor.getInt(ID_INDEX), 
				ArmorTypesTable.getArmorType(cursor.getInt(TYPE_ID_INDEX), db), 
				cursor.getString(CATEGORY_INDEX),
				cursor.getInt(COST_INDEX), 
				cursor.getString(COST_UNITS_INDEX), 
				cursor.getInt(AC_INDEX), 
				cursor.getInt(MAX_DEX_MOD_INDEX), 
				cursor.getInt(MIN_STR_INDEX), 
				(cursor.getInt(STEALTH_DISADVANTAGE_INDEX) == 1), 
				cursor.getDouble(WEIGHT_INDEX), 
				equipSlotType, 
				cursor.getInt(SAVING_THROW_MOD_INDEX),
				cursor.getString(NOTES_INDEX),
				(cursor.getInt(IS_CONTAINER_INDEX) == 1),
				(cursor.getInt(IGNORE_WEIGHT_INDEX) == 1)
				);
		
		// BasicArmor takes equipmentSlotId first, then containerId, quantity, organizerId,
		// equippedSlot and isActive, which differs from this method's parameter order.
		return new BasicArmor(
				armorCategory, 
				equipmentSlotId,
				containerId,
				quantity,
				organizerId,
				equippedSlot,
				isActive);
	}
	
	/**
	 * Returns null when no view row has the id, because moveToFirst on an empty cursor leaves
	 * isAfterLast true. Only the first row is read, and the cursor is closed before returning.
	 */
	public static ArmorCategory getArmorCategory(int categoryId, SQLiteDatabase db) {
		ArmorCategory foundCategory = null;
		
		String query = "SELECT * FROM armorCategoriesView WHERE id=" + categoryId + ";";
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			foundCategory = createArmorCategory(cursor, db);
		}
		
		cursor.close();
		
		return foundCategory;
	}
	
	/**
	 * Same lookup as getArmorCategory, but returns the unplaced BasicArmor from createBasicArmor,
	 * or null.
	 */
	public static BasicArmor getBasicArmor(int categoryId, SQLiteDatabase db) {
		BasicArmor foundCategory = null;
		
		String query = "SELECT * FROM armorCategoriesView WHERE id=" + categoryId + ";";
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			foundCategory = createBasicArmor(cursor, db);
		}
		
		cursor.close();
		
		return foundCategory;
	}
	
	/**
	 * Takes db first and containerId before categoryId, unlike the other getBasicArmor; the other
	 * values pass straight through to createBasicArmor.
	 */
	public static BasicArmor getBasicArmor(SQLiteDatabase db, int containerId, int categoryId, int quantity, int organizerId, EquipmentSlot equippedSlot, boolean isActive, int equipmentSlotId) {
		BasicArmor foundCategory = null;
		
		String query = "SELECT * FROM armorCategoriesView WHERE id=" + categoryId + ";";
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		if (!cursor.isAfterLast()) {
			foundCategory = createBasicArmor(cursor, db, containerId, quantity, organizerId, equippedSlot, isActive, equipmentSlotId);
		}
		
		cursor.close();
		
		return foundCategory;
	}
	
	/**
	 * Returns id and name pairs sorted by name ignoring case, so "chain mail" and "Chain Shirt"
	 * sort as if both were lower case; an empty table gives an empty list.
	 */
	public static List<ListObject> getArmorCategories(SQLiteDatabase db) {
		List<ListObject> list = new ArrayList<ListObject>();
		
		String query = "SELECT id, category" + 
				" FROM armorCategoriesView ORDER BY category COLLATE NOCASE;";
		
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			list.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Appends a fixed "Other" entry with id 0 after the sorted categories, so it always comes
	 * last; getArmorCategories returns a new ArrayList, so adding to it is allowed.
	 */
	public static List<ListObject> getArmorCategoriesSource(SQLiteDatabase db) {
		List<ListObject> list = getArmorCategories(db);

		list.add(new ListObject(0, "Other"));
		
		return list;
	}
	
	/**
	 * There is no ORDER BY here, so rows come in whatever order SQLite returns them.
	 */
	public static List<ListObject> getArmorCategoriesByTypeId(SQLiteDatabase db, int typeId) {
		List<ListObject> list = new ArrayList<ListObject>();
		
		String query = "SELECT id, category" + 
				" FROM armorCategoriesView WHERE typeId=" + typeId + ";";
		
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			list.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Runs the same query as getArmorCategoriesByTypeId and returns the same pairs: the categories
	 * whose typeId is the given type.
	 */
	public static List<ListObject> getDependentItems(SQLiteDatabase db, int typeId) {
		List<ListObject> list = new ArrayList<ListObject>();

		String query = "SELECT id, category" + 
				" FROM armorCategoriesView WHERE typeId=" + typeId + ";";
		
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			list.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Looks for a stored category equal to armor in every field. The SQL matches name, cost,
	 * units, ac, modifiers, strength, stealth, weight, notes and both container flags, and the
	 * loop then checks type and slot. Returns null for null input or when nothing matches; with
	 * several matches, the first row the query returns wins.
	 */
	public static ArmorCategory findPerfectMatch(SQLiteDatabase db, ArmorCategory armor) {
		if (armor == null) {
			return null;
		}
		
		List<ArmorCategory> foundArmor = new ArrayList<ArmorCategory>();
		// Text fields are escaped with Util.getSafeString; weight is written the way Java prints a
		// double, such as 8.0.
		String query = "SELECT * FROM armorCategoriesView" + 
				" WHERE category='" + Util.getSafeString(armor.getName()) + "'" +
				" AND cost=" + armor.getCost() +
				" AND costUnits='" + Util.getSafeString(armor.getCostUnits()) + "'" +
				" AND ac=" + armor.getAc() +
				" AND savingThrowMod=" + armor.getSavingThrowMod() +
				" AND maxDexMod=" + armor.getMaxDexMod() + 
				" AND minStr=" + armor.getMinStr() + 
				" AND stealthDisadvantage=" + (armor.isStealthDisadvantage() ? 1 : 0) + 
				" AND weight=" + armor.getWeight() + 
				" AND notes='" + Util.getSafeString(armor.getNotes()) + "'" +
				" AND isContainer=" + (armor.isContainer() ? 1 : 0) +
				" AND ignoreWeight=" + (armor.isIgnoreWeightOfContents() ? 1 : 0) +
				";";
		
		Cursor cursor = db.rawQuery(query, null);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			// The row is kept only when its typeId and equipSlotId are the found type and slot.
			ArmorType newType = ArmorTypesTable.findPerfectMatch(db, armor.getArmorType());
			EquipmentSlotType newEquipSlotType = EquipSlotTypesTable.findPerfectMatch(db, armor.getEquipmentSlotType());
			
			// A null from either lookup means no row can be kept. For example, a row with typeId 4
			// and equipSlotId 2 is kept only when the found type's id is 4 and the found slot's id
			// is 2.
			if (newType != null && newType.getId() == cursor.getInt(TYPE_ID_INDEX)
					&& newEquipSlotType != null && newEquipSlotType.getId() == cursor.getInt(EQUIP_SLOT_ID_INDEX)) {
				ArmorCategory newCategory = createArmorCategory(cursor, db);
				foundArmor.add(newCategory);
			}
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		// The list is also empty when the SQL matched rows but the type or slot check rejected all
		// of them, and that too returns null.
		if (foundArmor.size() == 0) {
			return null;
		}
		
		return foundArmor.get(0);
	}
}
