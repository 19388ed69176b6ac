/*
 * Stores and manipulates the items each boss holds, as rows in a bossItems SQLite table that is
 * read back through the bossItemsView join with items and bosses. Each row is one stack, keyed by
 * boss, item, container, equipped slot and the dropped, poisoned, silvered and full flags. The
 * public inventory operations (equip, move, drop, sell and so on) are built from two private
 * helpers: moveFromSection subtracts from the matching stack and moveToSection adds to one. When
 * the moved item is a container, updateContainerIds re-points the rows inside it. Reads go through
 * createEquipmentObject, which picks a per-type factory from the view's itemTypeId column.
 */
package com.elvelia.ddnext.db.tables.bosses.inventory;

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

public class BossItemsTable {

	/**
	 * Column positions of a SELECT * row from the view built by CREATE_VIEW_VERSION_17: id,
	 * bossId, bossName, itemId, itemTypeId, name, quantity, equippedSlot, dropped, containerId,
	 * poisoned, silvered, isFull. The view from CREATE_VIEW has different columns, so these
	 * indexes only fit the one from CREATE_VIEW_VERSION_17.
	 */
	private static final int ID_INDEX = 0;
	private static final int BOSS_ID_INDEX = 1;
	private static final int BOSS_NAME_INDEX = 2;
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

	/**
	 * Schema with the composite primary key (bossId, itemId), so a boss can hold each item in only
	 * one row, with the equipped slots kept as text.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE bossItems ("
			+ "bossId integer not null, "
			+ "itemId integer not null, "
			+ "quantity integer not null, "
			+ "quantityDropped integer not null, "
			+ "equippedSlots text not null, "
			+ Util.foreignKey("bossId", "bosses", "id", true)
			+ Util.foreignKey("itemId", "items", "id", true) + " PRIMARY KEY (bossId, itemId));";
	/**
	 * Schema with an autoincrement id, which lets the same item appear in several rows for one
	 * boss. The rows differ by container, slot or flags, and all flags are stored as 0/1 integers.
	 */
	public static final String CREATE_TABLE_VERSION_17 = "CREATE TABLE bossItems ("
			+ "id integer primary key autoincrement, "
			+ "bossId integer not null, "
			+ "itemId integer not null, "
			+ "quantity integer not null, "
			+ "equippedSlot integer not null, "
			+ "dropped integer not null, "
			+ "containerId integer not null, "
			+ "poisoned integer not null, "
			+ "silvered integer not null, "
			+ "isFull integer not null, "
			+ Util.foreignKey("bossId", "bosses", "id", true)
			+ Util.foreignKey("itemId", "items", "id", false) + ");";

	public static final String CREATE_VIEW = "CREATE VIEW bossItemsView AS SELECT "
			+ "bossItems.bossId, bosses.name AS bossName, "
			+ "bossItems.itemId, items.itemTypeId, items.name, "
			+ "bossItems.quantity, bossItems.quantityDropped, bossItems.equippedSlots FROM "
			+ Util.join("items", "id", "bossItems", "itemId")
			+ Util.continueJoin("bossItems", "bossId", "bosses", "id") + ";";
	/**
	 * The order of the selected columns is what the *_INDEX constants read, so reordering them
	 * here breaks createEquipmentObject.
	 */
	public static final String CREATE_VIEW_VERSION_17 = "CREATE VIEW bossItemsView AS SELECT "
			+ "bossItems.id, bossItems.bossId, bosses.name AS bossName, "
			+ "bossItems.itemId, items.itemTypeId, items.name, "
			+ "bossItems.quantity, bossItems.equippedSlot, bossItems.dropped, bossItems.containerId, "
			+ "bossItems.poisoned, bossItems.silvered, bossItems.isFull FROM "
			+ Util.join("items", "id", "bossItems", "itemId")
			+ Util.continueJoin("bossItems", "bossId", "bosses", "id") + ";";

	/**
	 * Booleans are written as 1 or 0. The id of the inserted row is read back with Util.getNewId,
	 * and moveToSection and moveToEquipped return that id so callers can re-point container
	 * contents.
	 */
	public static int insert(SQLiteDatabase db, int bossId, int itemId, int quantity, int equipped,
			boolean dropped, int containerId, boolean poisoned, boolean silvered, boolean isFull) {
		String q = "INSERT INTO bossItems (bossId, itemId, quantity, equippedSlot, dropped, containerId, poisoned, silvered, isFull) VALUES ("
				+ bossId
				+ ", "
				+ itemId
				+ ", "
				+ quantity
				+ ", "
				+ equipped
				+ ", "
				+ (dropped ? 1 : 0)
				+ ", "
				+ containerId
				+ ", "
				+ (poisoned ? 1 : 0)
				+ ", "
				+ (silvered ? 1 : 0) + ", " + (isFull ? 1 : 0) + ");";
		db.execSQL(q);
		return Util.getNewId(db, "bossItems");
	}

	/**
	 * characterItemId is the bossItems row id. Every column of that row is overwritten, including
	 * bossId and itemId.
	 */
	public static void update(SQLiteDatabase db, int characterItemId, int bossId, int itemId,
			int quantity, int equipped, boolean dropped, int containerId, boolean poisoned,
			boolean silvered, boolean isFull) {
		String q = "UPDATE bossItems SET bossId=" + bossId + ", itemId=" + itemId + ", quantity="
				+ quantity + ", equippedSlot=" + equipped + ", dropped=" + (dropped ? 1 : 0)
				+ ", containerId=" + containerId + ", poisoned=" + (poisoned ? 1 : 0) + ", silvered="
				+ (silvered ? 1 : 0) + ", isFull=" + (isFull ? 1 : 0) + " WHERE id="
				+ characterItemId + ";";
		db.execSQL(q);
	}

	/**
	 * Sets an absolute quantity, not a delta. Callers compute the new total first.
	 */
	public static void updateQuantity(SQLiteDatabase db, int characterItemId, int quantity) {
		String q = "UPDATE bossItems SET quantity=" + quantity + " WHERE id=" + characterItemId
				+ ";";
		db.execSQL(q);
	}

	/**
	 * Containers get one row per unit with quantity 1, so each has its own id that other rows can
	 * use as containerId. Other items merge into the plain stack (not dropped, equipped, poisoned,
	 * silvered or full) in the same container. Example: buying 3 of an item that already has a
	 * plain stack of 20 in containerId 0 updates that row to 23, while buying 2 containers inserts
	 * two rows.
	 */
	public static void purchaseItems(int bossId, SQLiteDatabase db,
			List<EquipmentObject> purchasedItems, int containerId) {
		for (int i = 0; i < purchasedItems.size(); i++) {
			EquipmentObject item = purchasedItems.get(i);

			if (item.isContainer()) {
				int quantity = item.getQuantity();
				for (int x = 0; x < quantity; x++) {
					insert(db, bossId, item.getId(), 1, 0, false, containerId, false, false, false);
				}
			} else {
				String q = "SELECT id, quantity FROM bossItems WHERE bossId=" + bossId
						+ " AND itemId = " + item.getId() + " AND containerId=" + containerId
						+ " AND dropped=0 AND poisoned=0 AND silvered=0 AND isFull=0 AND equippedSlot=0;";
				Cursor c = db.rawQuery(q, null);
				// Only the first matching row is used. If none exists, a new plain stack is
				// inserted instead.
				c.moveToFirst();
				if (!c.isAfterLast()) {
					int characterItemId = c.getInt(0);
					int quantity = c.getInt(1) + item.getQuantity();
					c.close();
					BossItemsTable.updateQuantity(db, characterItemId, quantity);
				} else {
					c.close();
					BossItemsTable.insert(db, bossId, item.getId(), item.getQuantity(), 0, false,
							containerId, false, false, false);
				}
			}
		}
	}

	/**
	 * Removes every item row of one boss.
	 */
	public static void deleteBoss(int bossId, SQLiteDatabase db) {
		String q = "DELETE FROM bossItems WHERE bossId=" + bossId + ";";
		db.execSQL(q);
	}

	/**
	 * Removes the given item from every boss.
	 */
	public static void deleteItem(int itemId, SQLiteDatabase db) {
		String q = "DELETE FROM bossItems WHERE itemId=" + itemId + ";";
		db.execSQL(q);
	}

	/**
	 * Deletes a single stack by its row id.
	 */
	public static void delete(SQLiteDatabase db, int id) {
		String q = "DELETE FROM bossItems WHERE id=" + id + "; ";
		db.execSQL(q);
	}

	/**
	 * Builds the composite-key table and its view, then calls the data seeding hook.
	 */
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);

		initializeData(db);
	}

	/**
	 * Drops the existing table and view before creating the autoincrement schema, so any boss item
	 * rows stored before this call are lost.
	 */
	public static void upgradeDBVersion17(SQLiteDatabase db) {
		deleteTable(db);
		db.execSQL(CREATE_TABLE_VERSION_17);
		db.execSQL(CREATE_VIEW_VERSION_17);
	}

	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS bossItems");
		db.execSQL("DROP VIEW IF EXISTS bossItemsView");
	}

	/**
	 * Converts the current cursor row into a typed item. The equipped slot id is resolved into an
	 * EquipmentSlot, and 0/1 columns become booleans. The factories receive different fields: the
	 * ammo factories get no equipped slot, and the mount factories get no container or quantity.
	 * An itemTypeId outside 1–10 yields an EmptySlotItem rather than failing.
	 */
	private static EquipmentObject createEquipmentObject(Cursor c, SQLiteDatabase db) {
		int id = c.getInt(ID_INDEX);
		int bossId = c.getInt(BOSS_ID_INDEX);
		int itemId = c.getInt(ITEM_ID_INDEX);
		int quantity = c.getInt(QUANTITY_INDEX);
		int equipped = c.getInt(EQUIPPED_SLOT_INDEX);
		// Runs one lookup per row, so reading a long list does one extra query per item.
		EquipmentSlot equippedSlot = EquipSlotsTable.getEquipmentSlot(equipped, db);
		int containerId = c.getInt(CONTAINER_ID_INDEX);
		// Only exactly 1 counts as true; any other stored value reads as false.
		boolean dropped = (c.getInt(DROPPED_INDEX) == 1) ? true : false;
		boolean poisoned = (c.getInt(POISONED_INDEX) == 1) ? true : false;
		boolean silvered = (c.getInt(SILVERED_INDEX) == 1) ? true : false;
		boolean isFull = (c.getInt(IS_FULL_INDEX) == 1) ? true : false;

		int itemTypeId = c.getInt(ITEM_TYPE_ID_INDEX);

		// item type ids: basic and specific weapon, armor, gear, tool, ammo and mount
		EquipmentObject e;
		switch (itemTypeId) {
			case 1:
				e = WeaponCategoriesTable.getBasicWeapon(db, id, itemId, containerId, quantity,
						equippedSlot, dropped, poisoned, silvered, bossId);
				break;
			case 2:
				e = WeaponsTable.getWeapon(db, id, itemId, containerId, quantity, equippedSlot,
						dropped, poisoned, silvered, bossId);
				break;
			case 3:
				e = ArmorCategoriesTable.getBasicArmor(db, id, itemId, containerId, quantity,
						equippedSlot, dropped, bossId);
				break;
			case 4:
				e = ArmorsTable.getArmor(db, id, itemId, containerId, quantity, equippedSlot,
						dropped, bossId);
				break;
			case 5:
				e = GearsTable.getGear(db, id, itemId, containerId, quantity, equippedSlot, dropped,
						bossId);
				break;
			case 6:
				e = ToolsTable.getTool(db, id, itemId, containerId, quantity, equippedSlot, dropped,
						bossId);
				break;
			case 7:
				e = AmmoCategoriesTable.getBasicAmmo(db, id, itemId, containerId, quantity, dropped,
						poisoned, silvered, bossId);
				break;
			case 8:
				e = AmmosTable.getAmmo(db, id, itemId, containerId, quantity, dropped, poisoned,
						silvered, bossId);
				break;
			case 9:
				e = MountCategoriesTable.getBasicMount(db, id, itemId, equippedSlot, dropped,
						bossId);
				break;
			case 10:
				e = MountsTable.getMount(db, id, itemId, equippedSlot, dropped, bossId);
				break;
			default:
				e = new EmptySlotItem();
				break;
		}

		return e;
	}

	/**
	 * Rows come back ordered by item name ignoring case. Callers keep the same order, skipping any
	 * null an item factory returns.
	 */
	public static List<EquipmentObject> getAllBossItems(SQLiteDatabase db, int bossId) {
		List<EquipmentObject> items = new ArrayList<EquipmentObject>();

		String q = "SELECT * FROM bossItemsView WHERE bossId=" + bossId
				+ " ORDER BY name COLLATE NOCASE;";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			EquipmentObject e = createEquipmentObject(c, db);
			if (e != null) {
				items.add(e);
			}
			c.moveToNext();
		}
		c.close();

		return items;
	}

	/**
	 * The ids are turned into the text of an SQL IN list by Util.convertIdsToString, and the
	 * method then reads the rows the same way as getAllBossItems.
	 */
	public static List<EquipmentObject> getBossItemsByType(SQLiteDatabase db, int bossId,
			List<Integer> typeIds) {
		String typeQuery = Util.convertIdsToString(typeIds);

		List<EquipmentObject> items = new ArrayList<EquipmentObject>();

		String q = "SELECT * FROM bossItemsView WHERE bossId=" + bossId + " AND itemTypeId IN ("
				+ typeQuery + ") ORDER BY name COLLATE NOCASE;";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			EquipmentObject e = createEquipmentObject(c, db);
			if (e != null) {
				items.add(e);
			}
			c.moveToNext();
		}
		c.close();

		return items;
	}

	/**
	 * typeQuery is inserted as is between the IN parentheses, so it must already be a
	 * comma-separated id list.
	 */
	public static List<EquipmentObject> getBossItemsByType(SQLiteDatabase db, int bossId,
			String typeQuery) {
		List<EquipmentObject> items = new ArrayList<EquipmentObject>();

		String q = "SELECT * FROM bossItemsView WHERE bossId=" + bossId + " AND itemTypeId IN ("
				+ typeQuery + ") ORDER BY name COLLATE NOCASE;";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			EquipmentObject e = createEquipmentObject(c, db);
			if (e != null) {
				items.add(e);
			}
			c.moveToNext();
		}
		c.close();

		return items;
	}

	/**
	 * Lists the bosses holding the given item, ordered by boss name. There is no DISTINCT, so a
	 * boss holding the item in several rows appears once per row.
	 */
	public static List<ListObject> getDependantBosss(SQLiteDatabase db, int itemId) {
		List<ListObject> bosss = new ArrayList<ListObject>();

		String q = "SELECT bossId, bossName FROM bossItemsView WHERE itemId=" + itemId
				+ " ORDER BY bossName COLLATE NOCASE;";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			bosss.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();

		return bosss;
	}

	/**
	 * Builds the lookup for the stack an item belongs to. It matches item, boss, container, the
	 * item's own poisoned, silvered and full flags, and the given dropped flag. equipped=true
	 * matches any row with a nonzero slot, while false matches only slot 0. Example: a poisoned
	 * item in container 4, not dropped or equipped, yields "... containerId=4 AND poisoned=1 AND
	 * silvered=0 AND isFull=0 AND dropped=0 AND equippedSlot=0;".
	 */
	private static String getCurrentQuantityQuery(EquipmentObject item, int bossId,
			int containerId, boolean dropped, boolean equipped) {
		String q = "SELECT id, quantity FROM bossItems WHERE " + "itemId=" + item.getId()
				+ " AND " + "bossId=" + bossId + " AND " + "containerId=" + containerId + " AND "
				+ "poisoned=" + (item.isPoisoned() ? 1 : 0) + " AND " + "silvered="
				+ (item.isSilvered() ? 1 : 0) + " AND " + "isFull=" + (item.isFull() ? 1 : 0)
				+ " AND " + "dropped=" + (dropped ? 1 : 0);
		q += (equipped ? " AND equippedSlot!=0;" : " AND equippedSlot=0;");

		return q;
	}

	/**
	 * Looks up the item's current stack in its own container and subtracts quantity. A positive
	 * remainder is written back. Otherwise the row with the item's own characterItemId is deleted
	 * and true is returned. With no matching stack nothing changes and false is returned.
	 */
	private static boolean moveFromSection(SQLiteDatabase db, EquipmentObject item, int bossId,
			int quantity, boolean dropped, boolean equipped) {
		String q = getCurrentQuantityQuery(item, bossId, item.getContainerId(), dropped, equipped);

		Cursor c = db.rawQuery(q, null);
		boolean deleted = false;
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int characterItemId = c.getInt(0);
			int newQuantity = c.getInt(1);
			c.close();
			newQuantity -= quantity;
			// Example: a stack of 5 minus 2 becomes 3 and is kept. Minus 5 or more it reaches 0 or
			// less and the row is deleted.
			if (newQuantity > 0) {
				BossItemsTable.updateQuantity(db, characterItemId, newQuantity);
			} else {
				BossItemsTable.delete(db, item.getCharacterItemId());
				deleted = true;
			}
		} else {
			c.close();
		}
		return deleted;
	}

	/**
	 * Containers always get a fresh row so they keep an identity of their own. Other items are
	 * added into the matching stack of the target container, or inserted as a new one. New rows
	 * are always unequipped (slot 0), so equipped only changes which stack is matched. When
	 * merging into an existing stack, the returned id is the item's own characterItemId, not the
	 * id of the stack it joined.
	 */
	private static int moveToSection(SQLiteDatabase db, EquipmentObject item, int bossId,
			int quantity, int containerId, boolean dropped, boolean equipped) {
		int newId = item.getCharacterItemId();

		if (item.isContainer()) {
			newId = BossItemsTable.insert(db, bossId, item.getId(), quantity, 0, dropped,
					containerId, item.isPoisoned(), item.isSilvered(), item.isFull());
		}
		else {
			String q = getCurrentQuantityQuery(item, bossId, containerId, dropped, equipped);

			Cursor c = db.rawQuery(q, null);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				int characterItemId = c.getInt(0);
				int newQuantity = c.getInt(1) + quantity;
				c.close();
				BossItemsTable.updateQuantity(db, characterItemId, newQuantity);
			} else {
				c.close();
				newId = BossItemsTable.insert(db, bossId, item.getId(), quantity, 0, dropped,
						containerId, item.isPoisoned(), item.isSilvered(), item.isFull());
			}
		}
		return newId;
	}

	/**
	 * Re-points every row stored inside the container from oldId to newId. It runs only when
	 * Util.isInContainer(oldId) returns true.
	 */
	private static void updateContainerIds(SQLiteDatabase db, int oldId, int newId) {
		if (Util.isInContainer(oldId)) {
			String q = "UPDATE bossItems SET containerId=" + newId + " WHERE containerId=" + oldId + ";";
			db.execSQL(q);
		}
	}

	/**
	 * Frees the slot by deleting the first row found in it for this boss; that item is not
	 * returned to the inventory. Then one unit is inserted in the slot at containerId 0, not
	 * dropped, keeping the item's poisoned, silvered and full flags.
	 */
	private static int moveToEquipped(SQLiteDatabase db, EquipmentObject item, int bossId,
			int equippedSlot) {
		String q = "SELECT id FROM bossItems WHERE bossId=" + bossId + " AND equippedSlot="
				+ equippedSlot + ";";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			int removedItemId = c.getInt(0);
			c.close();
			delete(db, removedItemId);
		} else {
			c.close();
		}

		return insert(db, bossId, item.getId(), 1, equippedSlot, false, 0,
				item.isPoisoned(), item.isSilvered(), item.isFull());
	}

	/**
	 * Takes one unit from the item's unequipped stack, places it in the item's slot, and moves a
	 * container's contents over to the new equipped row.
	 */
	public static void equip(SQLiteDatabase db, EquipmentObject item, int bossId) {
		moveFromSection(db, item, bossId, 1, item.isDropped(), false);
		int newId = moveToEquipped(db, item, bossId, item.getEquippedSlot().getId());
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newId);
		}
	}

	/**
	 * Deletes the equipped row first, then adds one unit to the unequipped stack of containerId.
	 * The dropped flag is carried over.
	 */
	public static void unequip(SQLiteDatabase db, EquipmentObject item, int bossId, int containerId) {
		delete(db, item.getCharacterItemId());
		int newId = moveToSection(db, item, bossId, 1, containerId, item.isDropped(), false);
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newId);
		}
	}

	/**
	 * Subtracts quantity from the current container and adds it to newContainerId, keeping the
	 * dropped flag.
	 */
	public static void move(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity,
			int newContainerId) {
		moveFromSection(db, item, bossId, quantity, item.isDropped(), false);
		int newId = moveToSection(db, item, bossId, quantity, newContainerId, item.isDropped(), false);
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newId);
		}
	}

	/**
	 * An equipped item's row is removed outright. Otherwise quantity is subtracted from its stack.
	 * A sold container's contents are moved to containerId 0, but only when its row was actually
	 * deleted.
	 */
	public static void sell(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity) {
		boolean deleted = false;
		if (item.isEquipped()) {
			delete(db, item.getCharacterItemId());
			deleted = true;
		} else {
			deleted = moveFromSection(db, item, bossId, quantity, item.isDropped(), item.isEquipped());
		}
		if (item.isContainer() && deleted) {
			updateContainerIds(db, item.getCharacterItemId(), 0);
		}
	}

	/**
	 * The source is the equipped row or the not-dropped stack; the item's own dropped flag is
	 * ignored here. The target is always a dropped, unequipped stack in containerId. Returns the
	 * id moveToSection yields, so the caller can track a dropped container.
	 */
	public static int drop(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity, int containerId,
			boolean equipped) {
		if (equipped) {
			delete(db, item.getCharacterItemId());
		} else {
			moveFromSection(db, item, bossId, quantity, false, false);
		}
		int newId = moveToSection(db, item, bossId, quantity, containerId, true, false);
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newId);
		}
		return newId;
	}

	/**
	 * Moves quantity from the item's current stack into the not-dropped, unequipped stack of
	 * containerId.
	 */
	public static void pickup(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity, int containerId) {
		moveFromSection(db, item, bossId, quantity, item.isDropped(), false);
		int newId = moveToSection(db, item, bossId, quantity, containerId, false, false);
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), newId);
		}
	}

	/**
	 * Passes the item's equipped state so that the equipped stack is the one reduced. Contents of
	 * a container that is fully discarded move to containerId 0.
	 */
	public static void discard(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity) {
		boolean deleted = moveFromSection(db, item, bossId, quantity, item.isDropped(), item.isEquipped());
		if (item.isContainer() && deleted) {
			updateContainerIds(db, item.getCharacterItemId(), 0);
		}
	}

	/**
	 * Only adds quantity to the item's current section; nothing is removed anywhere.
	 */
	public static void gain(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity) {
		moveToSection(db, item, bossId, quantity, item.getContainerId(), item.isDropped(), item.isEquipped());
	}

	/**
	 * An equipped item's row is deleted whole, whatever quantity is passed. Otherwise quantity is
	 * subtracted from the unequipped stack. For a container, its contents are re-pointed to the
	 * container that held it.
	 */
	public static void use(SQLiteDatabase db, EquipmentObject item, int bossId, int quantity) {
		if (item.isEquipped()) {
			delete(db, item.getCharacterItemId());
		} else {
			moveFromSection(db, item, bossId, quantity, item.isDropped(), false);
		}
		if (item.isContainer()) {
			updateContainerIds(db, item.getCharacterItemId(), item.getContainerId());
		}
	}

	/**
	 * For every boss row of itemId whose slot is among the slots available to itemTypeId, it
	 * deletes that row and returns its full quantity to the boss's unequipped stock at containerId
	 * 0. Container contents follow the new row.
	 */
	public static void unequipItemFromSlot(SQLiteDatabase db, int itemId, int itemTypeId) {
		String q = "SELECT id, bossId, equippedSlot FROM bossItems WHERE itemId=" + itemId + ";";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();

		// The slot list is fetched once before the loop and checked against each row's slot id.
		List<EquipmentSlot> slots = EquipSlotsTable.getAvailableSlotsByType(db, itemTypeId);

		while (!c.isAfterLast()) {
			if (isSlotType(slots, c.getInt(2))) {
				int characterItemId = c.getInt(0);
				int bossId = c.getInt(1);
				// Rebuilds the full item from the view so its flags and container status can be
				// used for the re-insert. This assumes the row still exists.
				EquipmentObject item = getItem(db, characterItemId);
				delete(db, item.getCharacterItemId());
				int newId = moveToSection(db, item, bossId, item.getQuantity(), 0, false, false);
				if (item.isContainer()) {
					updateContainerIds(db, item.getCharacterItemId(), newId);
				}
			}
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Linear search by slot id, matching the first slot whose id is equal.
	 */
	private static boolean isSlotType(List<EquipmentSlot> slots, int slotId) {
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i).getId() == slotId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no row has the given id; otherwise it returns the item built by
	 * createEquipmentObject.
	 */
	public static EquipmentObject getItem(SQLiteDatabase db, int characterItemId) {
		String q = "SELECT * FROM bossItemsView WHERE id=" + characterItemId + ";";
		Cursor c = db.rawQuery(q, null);
		c.moveToFirst();
		EquipmentObject item = null;
		if (!c.isAfterLast()) {
			item = createEquipmentObject(c, db);
		}
		c.close();

		return item;
	}

	public static void initializeData(SQLiteDatabase db) {}
}
