/*
 * Stores weapon-based quick attacks in a child table keyed by the quickAttacks row id, with a view
 * that adds the name and joins items so SELECT * matches the column index constants. Writes update
 * the shared quickAttacks row (name and WEAPON kind) before this table. Reads rebuild a
 * QuickAttackWeapon by resolving the item, three ability ids and the damage list. When the view
 * has no row for an id, getItem reads the raw table and uses an empty slot item instead. Deletion
 * removes damages, this row, then the shared row, and deleteItem applies that to every attack
 * found for one item.
 */
package com.elvelia.ddnext.db.tables.quickAttacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;

public class QuickWeaponAttacksTable {
private static QuickWeaponAttacksTable context;
	
	/**
	 * Returns the stored instance, creating one on the first call; any later construction replaces
	 * it.
	 */
	public static QuickWeaponAttacksTable getContext() {
		if(context == null) {
			new QuickWeaponAttacksTable();
		}
		return context;
	}
	public QuickWeaponAttacksTable() {
		context = this;
	}
	
	/**
	 * Positions of columns in a SELECT * from the view, in the view's select order, with the name
	 * at position 1.
	 */
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int ITEM_ID_INDEX = 2;
	private static final int ATTACK_USE_PROF_INDEX = 3;
	private static final int ATTACK_MOD_INDEX = 4;
	private static final int MELEE_ABILITY_INDEX = 5;
	private static final int RANGED_ABILITY_INDEX = 6;
	private static final int THROWN_ABILITY_INDEX = 7;
	private static final int USE_TWO_HANDS_INDEX = 8;
	
	/**
	 * attackUseProf and useTwoHands hold 1 or 0, and the three ability columns hold ability ids
	 * that are resolved through AbilitiesTable on read.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE quickWeaponAttacks (" +
			"quickAttackId integer primary key not null, " +
			"itemId integer not null, " +
			"attackUseProf integer not null, " +
			"attackMod integer not null, " +
			"meleeAbility integer not null, " +
			"rangedAbility integer not null, " +
			"thrownAbility integer not null, " +
			"useTwoHands integer not null, " +
			Util.foreignKey("quickAttackId", "quickAttacks", "id", true) +
			Util.foreignKey("itemId", "items", "id", false) +
			");";
	
	/**
	 * Joins the shared row for the name and the items table on itemId; its column list fixes the
	 * order the index constants rely on.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW quickWeaponAttacksView AS " +
			"SELECT quickWeaponAttacks.quickAttackId, quickAttacks.name, quickWeaponAttacks.itemId, quickWeaponAttacks.attackUseProf, quickWeaponAttacks.attackMod, quickWeaponAttacks.meleeAbility, quickWeaponAttacks.rangedAbility, quickWeaponAttacks.thrownAbility, quickWeaponAttacks.useTwoHands " + 
			"FROM " +
			Util.join("quickAttacks", "id", "quickWeaponAttacks", "quickAttackId") +
			Util.continueJoin("quickWeaponAttacks", "itemId", "items", "id");
	
	/**
	 * Creates the shared row first, tagged as a weapon attack, because its generated id is this
	 * row's primary key; returns that id. Booleans are written as 1 or 0.
	 */
	public static int insert(SQLiteDatabase db, String name, int itemId, boolean attackUseProf, int attackMod, int meleeAbility, int rangedAbility, 
								int thrownAbility, boolean useTwoHands) {
		int quickAttackId = QuickAttacksTable.insert(db, name, AttackWith.WEAPON.getValue());
		
		db.execSQL("INSERT INTO quickWeaponAttacks (quickAttackId, itemId, attackUseProf, attackMod, meleeAbility, rangedAbility, thrownAbility, useTwoHands) " +
				"VALUES (" +
				quickAttackId + ", " +
				itemId + ", " +
				(attackUseProf ? 1 : 0) + ", " +
				attackMod + ", " +
				meleeAbility + ", " +
				rangedAbility + ", " +
				thrownAbility + ", " +
				(useTwoHands ? 1 : 0) +
				");"
				);
		return quickAttackId;
	}
	
	/**
	 * Updates the shared row's name and kind, then all weapon columns of the row with the same id.
	 */
	public static void update(SQLiteDatabase db, int quickAttackId, String name, int itemId, boolean attackUseProf, int attackMod, int meleeAbility, 
			int rangedAbility, int thrownAbility, boolean useTwoHands) {
		QuickAttacksTable.update(db, quickAttackId, name, AttackWith.WEAPON.getValue());
		
		db.execSQL("UPDATE quickWeaponAttacks " +
				"SET " +
				"itemId=" + itemId + ", " +
				"attackUseProf=" + (attackUseProf ? 1 : 0) + ", " +
				"attackMod=" + attackMod + ", " +
				"meleeAbility=" + meleeAbility + ", " +
				"rangedAbility=" + rangedAbility + ", " +
				"thrownAbility=" + thrownAbility + ", " +
				"useTwoHands=" + (useTwoHands ? 1 : 0) + 
				" WHERE quickAttackId=" + quickAttackId + ";"
				);
	}
	
	/**
	 * Maps the current view row, resolving the item and the melee, ranged and thrown ability ids
	 * through their tables and loading damages by the attack id.
	 */
	private static QuickAttackWeapon createQuickAttack(Cursor cursor, SQLiteDatabase db) {
    	return new QuickAttackWeapon(
    			cursor.getInt(ID_INDEX),
    			cursor.getString(NAME_INDEX),
    			ItemsTable.getItem(db, cursor.getInt(ITEM_ID_INDEX)),
    			cursor.getInt(ATTACK_USE_PROF_INDEX) == 1,
    			cursor.getInt(ATTACK_MOD_INDEX),
    			AbilitiesTable.getItem(cursor.getInt(MELEE_ABILITY_INDEX), db),
    			AbilitiesTable.getItem(cursor.getInt(RANGED_ABILITY_INDEX), db),
    			AbilitiesTable.getItem(cursor.getInt(THROWN_ABILITY_INDEX), db),
    			QuickAttackDamagesTable.getDamagesByQuickAttackId(cursor.getInt(ID_INDEX), db),
    			cursor.getInt(USE_TWO_HANDS_INDEX) == 1);
    }
	
	/**
	 * Tries the view first. If it yields no row, the raw table is queried, and null is returned
	 * only when that has no row either.
	 */
	public static QuickAttackWeapon getItem(SQLiteDatabase db, int id) {
		QuickAttackWeapon attack = null;
    	Cursor cursor = db.rawQuery("SELECT * FROM quickWeaponAttacksView WHERE quickAttackId=" + id + ";", null);
    	cursor.moveToFirst();
    	if(!cursor.isAfterLast()) {
    		attack = createQuickAttack(cursor, db);
    	} else {
    		// The item is missing from the view, so read the raw table row (no name column) and use an empty slot item
    		Cursor c2 = db.rawQuery("SELECT * FROM quickWeaponAttacks WHERE quickAttackId=" + id + ";", null);
    		c2.moveToFirst();
    		if(!c2.isAfterLast()) {
    			// The raw table has no name column, so each index here is one lower than the view
    			// constants: 1 is itemId, 2 attackUseProf, 3 attackMod, 4 to 6 the melee, ranged
    			// and thrown abilities, and 7 useTwoHands.
    			int emptySlotId = c2.getInt(1);
				// The stored item id is set on the empty slot item so the attack still carries it.
				EquipmentObject item = new EmptySlotItem();
				item.setId(emptySlotId);
    			// The name is read through QuickAttacksTable because this table has no name
    			// column.
    			attack = new QuickAttackWeapon(
    					id,
    					QuickAttacksTable.getName(id, db),
    					item,
    					c2.getInt(2) == 1,
    					c2.getInt(3),
    					AbilitiesTable.getItem(c2.getInt(4), db),
    					AbilitiesTable.getItem(c2.getInt(5), db),
    					AbilitiesTable.getItem(c2.getInt(6), db),
    					QuickAttackDamagesTable.getDamagesByQuickAttackId(id, db),
    					c2.getInt(7) == 1);
    		}
    		c2.close();
    	}
    	// The view cursor is closed on both branches; c2 exists only in the fallback and is closed
    	// there.
    	cursor.close();
    	return attack;
	}
	
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
	}
	
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS quickWeaponAttacks");
		db.execSQL("DROP VIEW IF EXISTS quickWeaponAttacksView");
	}
	
	/**
	 * Deletes damages, then this row, then the shared quickAttacks row, so children go before the
	 * row they reference.
	 */
	public static void delete(int quickAttackId, SQLiteDatabase db) {
		QuickAttackDamagesTable.deleteQuickAttack(quickAttackId, db);
		
		db.execSQL("DELETE FROM quickWeaponAttacks WHERE quickAttackId=" + quickAttackId + ";");
		
		QuickAttacksTable.delete(db, quickAttackId);
	}
	
	/**
	 * Looks up ids through the view by itemId and deletes each attack found with delete, which
	 * also removes its damages and shared row.
	 */
	public static void deleteItem(int itemId, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT quickAttackId FROM quickWeaponAttacksView WHERE itemId=" + itemId + ";", null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		QuickWeaponAttacksTable.delete(cursor.getInt(0), db);
    		cursor.moveToNext();
    	}
    	cursor.close();
	}
}
