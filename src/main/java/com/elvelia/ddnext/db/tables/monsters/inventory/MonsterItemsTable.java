/*
 * Stores and moves a monster's inventory rows in SQLite: each row of monsterItems ties one item to
 * one monster with a quantity, an equipped slot, a container and several flags, and
 * monsterItemsView joins in the item and monster names for reading. The read methods walk view
 * rows through createEquipmentObject, which hands each row to the table class for its item type.
 * The movement methods work by pairing moveFromSection, which takes quantity off a matching stack,
 * with moveToSection or moveToEquipped, which add it to another stack or slot. When a container's
 * row id changes, updateContainerIds re-points its contents to the new id.
 */
package com.elvelia.ddnext.db.tables.monsters.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class MonsterItemsTable {

	/**
	 * Schema used by initializeTable; upgradeDBVersion17 replaces it with the version 17 layout,
	 * which the read and write methods below rely on.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE monsterItems (" +
			"monsterId integer not null, " +
			"itemId integer not null, " +
			"quantity integer not null, " +
			"quantityDropped integer not null, " +
			"equippedSlots text not null, " +
			Util.foreignKey("monsterId", "monsters", "id", true) +
			Util.foreignKey("itemId", "items", "id", true) +
			" PRIMARY KEY (monsterId, itemId));";

	/**
	 * Rows here are stacks: an item's quantity is split across rows that differ in slot, container
	 * or flag, and the autoincrement id is what containerId and characterItemId refer to.
	 */
	public static final String CREATE_TABLE_VERSION_17 = "CREATE TABLE monsterItems (" +
			"id integer primary key autoincrement, " +
			"monsterId integer not null, " +
			"itemId integer not null, " +
			"quantity integer not null, " +
			"equippedSlot integer not null, " +
			"dropped integer not null, " +
			"containerId integer not null, " +
			"poisoned integer not null, " +
			"silvered integer not null, " +
			"isFull integer not null, " +
			Util.foreignKey("monsterId", "monsters", "id", true) +
			Util.foreignKey("itemId", "items", "id", false) + ");";
	
	public static final String CREATE_VIEW = "CREATE VIEW monsterItemsView AS SELECT " +
			"monsterItems.monsterId, " +
			"monsters.name AS monsterName, " +
			"monsterItems.itemId, items.itemTypeId, items.name, monsterItems.quantity, " +
			"monsterItems.quantityDropped, monsterItems.equippedSlots FROM " +
			Util.join("items", "id", "monsterItems", "itemId") +
			Util.continueJoin("monsterItems", "monsterId", "monsters", "id") + ";";
	
	/**
	 * SELECT * on this view yields columns in exactly the order given by the index constants
	 * below, so reordering this column list means renumbering them.
	 */
	public static final String CREATE_VIEW_VERSION_17 = "CREATE VIEW monsterItemsView AS SELECT " +
			"monsterItems.id, " +
			"monsterItems.monsterId, " +
			"monsters.name AS monsterName, " +
			"monsterItems.itemId, items.itemTypeId, items.name, monsterItems.quantity, " +
			"monsterItems.equippedSlot, monsterItems.dropped, monsterItems.containerId," +
			" monsterItems.poisoned," +
			" monsterItems.silvered," +
			" monsterItems.isFull FROM " +
			Util.join("items", "id", "monsterItems", "itemId") +
			Util.continueJoin("monsterItems", "monsterId", "monsters", "id") + ";";


	/**
	 * Column positions in monsterItemsView version 17, read by createEquipmentObject.
	 */
	private static final int ID_INDEX = 0;
	private static final int MONSTER_ID_INDEX = 1;
	private static final int MONSTER_NAME_INDEX = 2;
	private static final int ITEM_ID_INDEX = 3;
	private static final int ITEM_TYPE_ID_INDEX = 4;
	private static final int ITEM_NAME_INDEX = 5;
	private static final int QUANTITY_INDEX = 6;
	private static final int EQUIPPED_SLOT_INDEX = 7;
	private static final int DROPPED_INDEX = 8;
	private static final int CONTAINER_ID_INDEX = 9;
	private static final int POISONED_INDEX = 10;
	private static final int SILVERED_INDEX = 11;
	private static final int IS_FULL_INDEX = 12;

	// Data

	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
		initializeData(db);
	}

	/**
	 * Drops the old table and view before creating the new ones, so any rows held in the old
	 * layout are lost rather than carried over.
	 */
	public static void upgradeDBVersion17(SQLiteDatabase db) {
		deleteTable(db);
		db.execSQL(CREATE_TABLE_VERSION_17);
		db.execSQL(CREATE_VIEW_VERSION_17);
	}

	public static void initializeData(SQLiteDatabase db) {}

	/**
	 * Uses IF EXISTS so it can run on a database that has neither object yet.
	 */
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS monsterItems");
		db.execSQL("DROP VIEW IF EXISTS monsterItemsView");
	}


	// Creators

	private static EquipmentObject createEquipmentObject(Cursor cursor, SQLiteDatabase db) {
		// Reads the current cursor row only; the caller positions the cursor and keeps it open.
		int characterItemId = cursor.getInt(ID_INDEX);
		int characterId = cursor.getInt(MONSTER_ID_INDEX);
		int itemId = cursor.getInt(ITEM_ID_INDEX);
		int quantity = cursor.getInt(QUANTITY_INDEX);
		// The slot id is turned into a full EquipmentSlot by a separate lookup on the same
		// database.
		EquipmentSlot equippedSlot = EquipSlotsTable.getEquipmentSlot(cursor.getInt(EQUIPPED_SLOT_INDEX), db);
		int containerId = cursor.getInt(CONTAINER_ID_INDEX);
		// Flags are stored as integers; only the value 1 counts as true, so any other stored value
		// reads as false.
		boolean isDropped = cursor.getInt(DROPPED_INDEX) == 1;
		boolean isPoisoned = cursor.getInt(POISONED_INDEX) == 1;
		boolean isSilvered = cursor.getInt(SILVERED_INDEX) == 1;
		boolean isFull = cursor.getInt(IS_FULL_INDEX) == 1;
		int itemTypeId = cursor.getInt(ITEM_TYPE_ID_INDEX);

		EquipmentObject newItem;
		// The item type picks the table that builds the object; ammo types get no slot, mount
		// types get no container or quantity, and only weapon and ammo types receive the poisoned
		// and silvered flags. An unknown type id yields an EmptySlotItem instead of failing.
		switch (itemTypeId) {
			case 1:
				newItem = WeaponCategoriesTable.getBasicWeapon(db, characterItemId, itemId, containerId, quantity, equippedSlot, isDropped, isPoisoned, isSilvered, characterId);
				break;
			case 2:
				newItem = WeaponsTable.getWeapon(db, characterItemId, itemId, containerId, quantity, equippedSlot, isDropped, isPoisoned, isSilvered, characterId);
				break;
			case 3:
				newItem = ArmorCategoriesTable.getBasicArmor(db, characterItemId, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
				break;
			case 4:
				newItem = ArmorsTable.getArmor(db, characterItemId, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
				break;
			case 5:
				newItem = GearsTable.getGear(db, characterItemId, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
				break;
			case 6:
				newItem = ToolsTable.getTool(db, characterItemId, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
				break;
			case 7:
				newItem = AmmoCategoriesTable.getBasicAmmo(db, characterItemId, itemId, containerId, quantity, isDropped, isPoisoned, isSilvered, characterId);
				break;
			case 8:
				newItem = AmmosTable.getAmmo(db, characterItemId, itemId, containerId, quantity, isDropped, isPoisoned, isSilvered, characterId);
				break;
			case 9:
				newItem = MountCategoriesTable.getBasicMount(db, characterItemId, itemId, equippedSlot, isDropped, characterId);
				break;
			case 10:
				newItem = MountsTable.getMount(db, characterItemId, itemId, equippedSlot, isDropped, characterId);
				break;
			default:
				newItem = new EmptySlotItem();
				break;
		}
		return newItem;
	}


	// Get

	public static List<EquipmentObject> getAllMonsterItems(SQLiteDatabase db, int monsterId) {
		// Items come back sorted by item name ignoring case; a monster with no rows gives an empty
		// list.
		List<EquipmentObject> monsterItems = new ArrayList<EquipmentObject>();
		Cursor cursor = db.rawQuery("SELECT * FROM monsterItemsView WHERE monsterId=" + monsterId + " ORDER BY name COLLATE NOCASE;", null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EquipmentObject item = createEquipmentObject(cursor, db);
			// Skips any null that a type table's builder returns, so the list may be shorter than
			// the row count.
			if (item != null) {
				monsterItems.add(item);
			}
			cursor.moveToNext();
		}

		cursor.close();

		return monsterItems;
	}

	public static List<EquipmentObject> getMonsterItemsByType(SQLiteDatabase db, int monsterId, List<Integer> itemTypeIds) {
		// Util.convertIdsToString builds the text placed inside IN (...); the overload below takes
		// that text ready-made.
		String typeIdString = Util.convertIdsToString(itemTypeIds);

		List<EquipmentObject> monsterItems = new ArrayList<EquipmentObject>();
		Cursor cursor = db.rawQuery("SELECT * FROM monsterItemsView WHERE monsterId=" + monsterId + " AND itemTypeId IN (" + typeIdString + ")" + " ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EquipmentObject item = createEquipmentObject(cursor, db);
			if (item != null) {
				monsterItems.add(item);
			}
			cursor.moveToNext();
		}

		cursor.close();

		return monsterItems;
	}

	public static List<EquipmentObject> getMonsterItemsByType(SQLiteDatabase db, int monsterId, String itemTypeIdString) {
		List<EquipmentObject> monsterItems = new ArrayList<EquipmentObject>();
		// The string is inserted into the SQL as given, so it must already be a comma-separated
		// list of ids.
		Cursor cursor = db.rawQuery("SELECT * FROM monsterItemsView WHERE monsterId=" + monsterId + " AND itemTypeId IN (" + itemTypeIdString + ")" + " ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			EquipmentObject item = createEquipmentObject(cursor, db);
			if (item != null) {
				monsterItems.add(item);
			}
			cursor.moveToNext();
		}

		cursor.close();

		return monsterItems;
	}

	/**
	 * Lists the monsters holding the given item; there is no DISTINCT, so a monster with the item
	 * in two rows (say one equipped and one carried) appears twice.
	 */
	public static List<ListObject> getDependantMonsters(SQLiteDatabase db, int itemId) {
		List<ListObject> characters = new ArrayList<ListObject>();
		Cursor cursor = db.rawQuery("SELECT monsterId, monsterName FROM monsterItemsView WHERE itemId=" + itemId + " ORDER BY monsterName COLLATE NOCASE;", null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Column 0 is monsterId and column 1 is monsterName, per the SELECT above.
			characters.add(new ListObject(cursor.getInt(0), cursor.getString(1)));

			cursor.moveToNext();
		}

		cursor.close();

		return characters;
	}


	// Insert

	public static int insert(SQLiteDatabase db, int monsterId, int itemId, int quantity, int equippedSlot, boolean isDropped, int containerId, boolean isPoisoned, boolean isSilvered, boolean isFull) {
		// Booleans are written as 1 or 0 to match how createEquipmentObject reads them back.
		db.execSQL("INSERT INTO monsterItems (monsterId, itemId, quantity, equippedSlot, dropped, containerId, poisoned, silvered, isFull) " +
				"VALUES (" + monsterId + ", " + itemId + ", " + quantity + ", " + equippedSlot + ", " +
				( isDropped ? 1 : 0 ) + ", " + containerId + ", " +
				( isPoisoned ? 1 : 0 ) + ", " +
				( isSilvered ? 1 : 0 ) + ", " +
				( isFull ? 1 : 0 ) + ");");
		// Returns the id Util.getNewId reports for monsterItems, which callers use as the new
		// row's id or as a container id for its contents.
		return Util.getNewId(db, "monsterItems");
	}


	// Update

	public static void update(SQLiteDatabase db, int id, int monsterId, int itemId, int quantity, int equippedSlot, boolean isDropped, int containerId, boolean isPoisoned, boolean isSilvered, boolean isFull) {
		// Overwrites every column of the row with the given id; there is no partial update here
		// except updateQuantity.
		db.execSQL("UPDATE monsterItems SET " +
				"monsterId=" + monsterId + ", " +
				"itemId=" + itemId + ", " +
				"quantity=" + quantity + ", " +
				"equippedSlot=" + equippedSlot + ", " +
				"dropped=" + ( isDropped ? 1 : 0 ) + ", " +
				"containerId=" + containerId + ", " +
				"poisoned=" + ( isPoisoned ? 1 : 0 ) + ", " +
				"silvered=" + ( isSilvered ? 1 : 0 ) + ", " +
				"isFull=" + ( isFull ? 1 : 0 ) +
				" WHERE id=" + id +";");
	}

	/**
	 * The id is a monsterItems row id, not an item id.
	 */
	public static void updateQuantity(SQLiteDatabase db, int characterItemId, int quantity) {
		db.execSQL("UPDATE monsterItems SET quantity=" + quantity + " WHERE id=" + characterItemId +";");
	}


	// Delete

	public static void deleteMonster(int monsterId, SQLiteDatabase db) {
		db.execSQL("DELETE FROM monsterItems WHERE monsterId=" + monsterId + ";");
	}

	public static void deleteItem(int itemId, SQLiteDatabase db) {
		db.execSQL("DELETE FROM monsterItems WHERE itemId=" + itemId + ";");
	}

	public static void delete(SQLiteDatabase db, int characterItemId) {
		db.execSQL("DELETE FROM monsterItems WHERE id=" + characterItemId + "; ");
	}


	// Item Movement

	public static void purchaseItems(int monsterId, SQLiteDatabase db, List<EquipmentObject> items, int containerId) {
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);

			// Each container unit gets its own row with quantity 1 so each can later be referenced
			// as a separate containerId; buying 3 sacks makes 3 rows.
			if (item.isContainer()) {
				int quantity = item.getQuantity();
				for (int j = 0; j < quantity; j++) {
					insert(db, monsterId, item.getId(), 1, 0, false, containerId, false, false, false);
				}
			} else {
				// Only a plain stack qualifies for merging: not dropped, poisoned, silvered, full
				// or equipped, and in the same container.
				Cursor cursor = db.rawQuery("SELECT id, quantity FROM monsterItems WHERE monsterId=" + monsterId + " AND itemId = " + item.getId() + " AND containerId=" + containerId + " AND dropped=0 AND poisoned=0 AND silvered=0 AND isFull=0 AND equippedSlot=0;", null);

				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					// Example: an existing stack of 20 plus 5 bought gives 25 in the same row;
					// with no such stack a new row of 5 is inserted.
					int newQuantity = cursor.getInt(1) + item.getQuantity();
					updateQuantity(db, cursor.getInt(0), newQuantity);
					cursor.close();
				} else {
					cursor.close();
					insert(db, monsterId, item.getId(), item.getQuantity(), 0, false, containerId, false, false, false);
				}
			}
		}
	}

	/**
	 * Builds the lookup for the stack matching this item's own poisoned, silvered and full flags
	 * plus the given container and dropped state; equipped matches any nonzero slot, unequipped
	 * matches slot 0.
	 */
	private static String getCurrentQuantityQuery(EquipmentObject item, int monsterId, int containerId, boolean isDropped, boolean equipped) {
		String query = "SELECT id, quantity FROM monsterItems WHERE itemId=" + item.getId() +
				" AND monsterId=" + monsterId + " AND containerId=" + containerId +
				" AND poisoned=" + ( item.isPoisoned() ? 1 : 0 ) +
				" AND silvered=" + ( item.isSilvered() ? 1 : 0 )  +
				" AND isFull=" + ( item.isFull() ? 1 : 0 ) +
				" AND dropped=" + ( isDropped ? 1 : 0 );
		if (equipped) {
			query += " AND equippedSlot!=0;";
		} else {
			query += " AND equippedSlot=0;";
		}

		return query;
	}

	/**
	 * Removes movedQuantity from the matching stack and returns true only when that removal
	 * deleted a row; if no stack matches, nothing changes and it returns false.
	 */
	private static boolean moveFromSection(SQLiteDatabase db, EquipmentObject item, int characterId, int movedQuantity, boolean isDropped, boolean isEquipped) {
		boolean deletedItem = false;
		// Always searches the item's current container, not a target container.
		Cursor cursor = db.rawQuery(getCurrentQuantityQuery(item, characterId, item.getContainerId(), isDropped, isEquipped), null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int existingId = cursor.getInt(0);
			int newQuantity = cursor.getInt(1) - movedQuantity;
			cursor.close();
			// Example: a stack of 5 minus 2 leaves 3 and is updated; a stack of 2 minus 2 leaves
			// 0, so the row is deleted instead of kept at zero.
			if (newQuantity > 0) {
				updateQuantity(db, existingId, newQuantity);
			} else {
				delete(db, item.getCharacterItemId());
				deletedItem = true;
			}
		} else {
			cursor.close();
		}

		return deletedItem;
	}

	/**
	 * Adds movedQuantity to the target section and returns an id: a container's new row id, a new
	 * row id when no stack matched, or the item's original characterItemId when it merged.
	 */
	private static int moveToSection(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity, int containerId, boolean isDropped, boolean isEquipped) {
		int id = item.getCharacterItemId();
		// Containers are never merged into an existing stack, since the new row must stay distinct
		// for its contents to point at it.
		if (item.isContainer()) {
			id = insert(db, monsterId, item.getId(), movedQuantity, 0, isDropped, containerId, item.isPoisoned(), item.isSilvered(), item.isFull());
		} else {
			Cursor cursor = db.rawQuery(getCurrentQuantityQuery(item, monsterId, containerId, isDropped, isEquipped), null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				int existingId = cursor.getInt(0);
				int newQuantity = movedQuantity + cursor.getInt(1);
				cursor.close();
				// Merging keeps the existing row id, so the returned id stays the item's own
				// characterItemId in this branch.
				updateQuantity(db, existingId, newQuantity);
			} else {
				cursor.close();
				// Inserted rows always get slot 0, whatever isEquipped is.
				id = insert(db, monsterId, item.getId(), movedQuantity, 0, isDropped, containerId, item.isPoisoned(), item.isSilvered(), item.isFull());
			}
		}

		return id;
	}

	/**
	 * Re-points every row inside the old container to the new one; it does nothing unless
	 * Util.isInContainer accepts the old id.
	 */
	private static void updateContainerIds(SQLiteDatabase db, int oldContainerId, int newContainerId) {
		if (Util.isInContainer(oldContainerId)) {
			db.execSQL("UPDATE monsterItems SET containerId=" + newContainerId + " WHERE containerId=" + oldContainerId + ";");
		}
	}

	/**
	 * Puts one unit of the item into a slot, first removing whatever row the monster already has
	 * in that slot.
	 */
	private static int moveToEquipped(SQLiteDatabase db, EquipmentObject item, int monsterId, int equippedSlot) {
		Cursor cursor = db.rawQuery("SELECT id FROM monsterItems WHERE equippedSlot=" + equippedSlot + " AND monsterId=" + monsterId + ";", null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int currentlyEquipped = cursor.getInt(0);
			cursor.close();
			// The replaced row is deleted outright rather than moved back into the inventory.
			delete(db, currentlyEquipped);
		} else {
			cursor.close();
		}

		// Equipped rows always hold quantity 1, container 0 and are not dropped.
		int newId = insert(db, monsterId, item.getId(), 1, equippedSlot, false, 0,
				item.isPoisoned(), item.isSilvered(), item.isFull());

		return newId;
	}


	// Equipment Movement

	public static void equip(SQLiteDatabase db, EquipmentObject item, int characterId) {
		moveFromSection(db, item, characterId, 1, item.isDropped(), false);
		int newContainerId = moveToEquipped(db, item, characterId, item.getEquippedSlot().getId());

		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newContainerId);
		}
	}

	/**
	 * Deletes the equipped row whole, then adds one unit to the target container's unequipped
	 * stack, keeping the item's dropped state.
	 */
	public static void unequip(SQLiteDatabase db, EquipmentObject item, int characterId, int containerId) {
		delete(db, item.getCharacterItemId());
		int newContainerId = moveToSection(db, item, characterId, 1, containerId, item.isDropped(), false);

		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newContainerId);
		}
	}


	// Item Movement

	public static void move(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity, int containerId) {
		moveFromSection(db, item, monsterId, movedQuantity, item.isDropped(), false);
		int newContainerId = moveToSection(db, item, monsterId, movedQuantity, containerId, item.isDropped(), false);

		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newContainerId);
		}
	}

	/**
	 * An equipped item's row is deleted whole, whatever movedQuantity is; otherwise the quantity
	 * is reduced.
	 */
	public static void sell(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity) {
		boolean deletedItem = false;
		if (item.isEquipped()) {
			delete(db, item.getCharacterItemId());
			deletedItem = true;
		} else {
			deletedItem = moveFromSection(db, item, monsterId, movedQuantity, item.isDropped(), item.isEquipped());
		}

		// Contents are moved to container 0 only when the container's row is actually gone, not
		// when units remain.
		if (item.isContainer() && deletedItem) {
			updateContainerIds(db, item.getCharacterItemId(), 0);
		}
	}

	/**
	 * Moves quantity from the carried section (or the equipped row) into the dropped section of
	 * the given container and returns the id from moveToSection.
	 */
	public static int drop(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity, int containerId, boolean isEquipped) {
		int newContainerId;
		if (isEquipped) {
			delete(db, item.getCharacterItemId());
		} else {
			// Passes false for dropped, so it takes from the carried stack rather than following
			// item.isDropped().
			moveFromSection(db, item, monsterId, movedQuantity, false, false);
		}

		newContainerId = moveToSection(db, item, monsterId, movedQuantity, containerId, true, false);
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newContainerId);
		}

		return newContainerId;
	}

	/**
	 * Takes from the stack matching the item's current dropped state and adds to the carried stack
	 * in the given container.
	 */
	public static void pickup(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity, int containerId) {
		moveFromSection(db, item, monsterId, movedQuantity, item.isDropped(), false);
		int newContainerId = moveToSection(db, item, monsterId, movedQuantity, containerId, false, false);

		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newContainerId);
		}
	}

	/**
	 * Reduces the stack matching the item's dropped and equipped state; a deleted container's
	 * contents go to container 0.
	 */
	public static void discard(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity) {
		boolean deletedItem = moveFromSection(db, item, monsterId, movedQuantity, item.isDropped(), item.isEquipped());
		if (item.isContainer() && deletedItem) {
			updateContainerIds(db, item.getCharacterItemId(), 0);
		}
	}

	/**
	 * Adds quantity to the item's own section without removing anything from elsewhere.
	 */
	public static void gain(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity) {
		moveToSection(db, item, monsterId, movedQuantity, item.getContainerId(), item.isDropped(), item.isEquipped());
	}

	/**
	 * Consumes quantity: an equipped row is deleted whole, otherwise movedQuantity is taken off
	 * the carried or dropped stack.
	 */
	public static void use(SQLiteDatabase db, EquipmentObject item, int monsterId, int movedQuantity) {
		if (item.isEquipped()) {
			delete(db, item.getCharacterItemId());
		} else {
			moveFromSection(db, item, monsterId, movedQuantity, item.isDropped(), false);
		}

		if (item.isContainer()) {
			// Contents are moved into the container the used item sat in, even when its row still
			// exists.
			updateContainerIds(db, item.getCharacterItemId(), item.getContainerId());
		}
	}


	// Equipment (Other)

	public static void unequipItemFromSlot(SQLiteDatabase db, int itemId, int equippedAs) {
		Cursor cursor = db.rawQuery("SELECT id, monsterId, equippedSlot FROM monsterItems WHERE itemId=" + itemId + ";", null);

		cursor.moveToFirst();
		// Slots are fetched once and reused for every row the cursor returns.
		List<EquipmentSlot> slots = EquipSlotsTable.getAvailableSlotsByType(db, equippedAs);
		while (!cursor.isAfterLast()) {

			if (isSlotType(slots, cursor.getInt(2))) {
				int monsterItemId = cursor.getInt(0);
				int characterId = cursor.getInt(1);
				// Reloads the full row so the move keeps the item's flags and quantity.
				EquipmentObject item = getItem(db, monsterItemId);
				delete(db, item.getCharacterItemId());
				int newContainerId = moveToSection(db, item, characterId, item.getQuantity(), 0, false, false);
				if (item.isContainer()) {
					updateContainerIds(db, item.getCharacterItemId(), newContainerId);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Linear search of the slot list by id; an empty list never matches.
	 */
	private static boolean isSlotType(List<EquipmentSlot> slots, int equippedSlot) {
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i).getId() == equippedSlot) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when no row has this id, so callers such as unequipItemFromSlot depend on the
	 * id coming from a live row.
	 */
	public static EquipmentObject getItem(SQLiteDatabase db, int id) {
		Cursor cursor = db.rawQuery("SELECT * FROM monsterItemsView WHERE id=" + id + ";", null);

		EquipmentObject item = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			item = createEquipmentObject(cursor, db);
		}

		cursor.close();

		return item;
	}

}
