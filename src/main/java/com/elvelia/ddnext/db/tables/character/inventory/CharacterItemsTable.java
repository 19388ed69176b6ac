/*
 * Keeps each character's inventory in SQLite as rows, where one row is a stack of a single item
 * with its quantity, equipped slot, dropped flag, holding row (containerId) and poisoned, silvered
 * and full flags. Reads go through characterItemsView, and createEquipmentObject turns each view
 * row into a typed EquipmentObject. Most inventory actions pair moveFromSection, which takes
 * quantity off a matching stack, with moveToSection, which merges into or creates a stack. When a
 * container ends up with a new row id, updateContainerIds then re-points its contents at that id.
 * The upgrade methods rebuild the older one-row-per-item layout as one row per stack and break
 * container loops.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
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
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class holds no state and every method works on the SQLiteDatabase
 * passed in.
 */
public class CharacterItemsTable {

	/**
	 * The older layout has a composite primary key (characterId, itemId), so a character has
	 * exactly one row per item. Equipped copies are kept as a comma-separated slot id list in
	 * equippedSlots, and dropped copies as a count in quantityDropped.
	 */
	public static final String CREATE_TABLE =  "CREATE TABLE characterItems (characterId integer not null, " +
            "itemId integer not null, " +
            "quantity integer not null, " +
            "quantityDropped integer not null, " +
            "equippedSlots text not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("itemId", "items", "id", true) +
            " PRIMARY KEY (characterId, itemId));";

    /**
     * The columns match CREATE_TABLE in the same order, so insertAllIntoTemp can copy rows by
     * position during upgradeDBVersion17.
     */
    public static final String CREATE_TEMP_TABLE =  "CREATE TABLE characterItemsTemp (characterId integer not null, " +
            "itemId integer not null, " +
            "quantity integer not null, " +
            "quantityDropped integer not null, " +
            "equippedSlots text not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("itemId", "items", "id", true) +
            " PRIMARY KEY (characterId, itemId));";

    /**
     * Each row gets its own autoincrement id, so one character can hold many rows of the same
     * item, told apart by slot, dropped flag, container and treatment flags. containerId stores
     * another row's id, or a value Util.isInContainer rejects for items not inside a container.
     */
    public static final String CREATE_TABLE_VERSION_17 = "CREATE TABLE characterItems (id integer primary key autoincrement, " +
            "characterId integer not null, " +
            "itemId integer not null, " +
            "quantity integer not null, " +
            "equippedSlot integer not null, " +
            "dropped integer not null, " +
            "containerId integer not null, " +
            "poisoned integer not null, " +
            "silvered integer not null, " +
            "isFull integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("itemId", "items", "id", false) +
            ");";


    /**
     * This view reads the older table's columns and is dropped by deleteTable before the newer
     * view replaces it.
     */
    public static final String CREATE_VIEW =  "CREATE VIEW characterItemsView AS " +
            "SELECT characterItems.characterId, " +
            "characters.name AS characterName, " +
            "characterItems.itemId, " +
            "items.itemTypeId, " +
            "items.name, " +
            "characterItems.quantity, " +
            "characterItems.quantityDropped, " +
            "characterItems.equippedSlots FROM " +
            Util.join("items", "id", "characterItems", "itemId") +
            Util.continueJoin("characterItems", "characterId", "characters", "id") + ";";

    /**
     * The *_INDEX constants at the end of the class follow this SELECT order, and every SELECT *
     * query on the view relies on it, so columns may only be added at the end.
     */
    public static final String CREATE_VIEW_VERSION_17 =  "CREATE VIEW characterItemsView AS " +
            "SELECT " +
            "characterItems.id, " +
            "characterItems.characterId, " +
            "characters.name AS characterName, " +
            "characterItems.itemId, " +
            "items.itemTypeId, " +
            "items.name, " +
            "characterItems.quantity, " +
            "characterItems.equippedSlot, " +
            "characterItems.dropped, " +
            "characterItems.containerId, " +
            "characterItems.poisoned, " +
            "characterItems.silvered, " +
            "characterItems.isFull FROM " +
            Util.join("items", "id", "characterItems", "itemId") +
            Util.continueJoin("characterItems", "characterId", "characters", "id") + ";";

    public static int insert(SQLiteDatabase db, int characterId, EquipmentObject item) {
        // Zero is the value the queries read as unequipped (equippedSlot=0), so an item with no
        // slot is stored as unequipped.
        int equippedSlotId = 0;
        if (item.getEquippedSlot() != null) {
            equippedSlotId = item.getEquippedSlot().getId();
        }
        return insert(db, characterId, item.getId(), item.getQuantity(), equippedSlotId, item.isDropped(), item.getContainerId(), item.isPoisoned(), item.isSilvered(), item.isFull());
    }

    public static int insert(SQLiteDatabase db, int characterId, int itemId, int quantity, int equippedSlotId, boolean isDropped, int containerId, boolean isPoisoned, boolean isSilvered, boolean isFull) {
        // Booleans are stored as 1 or 0, and all values are joined straight into the SQL text.
        db.execSQL("INSERT INTO characterItems (" +
                "characterId, " +
                "itemId, " +
                "quantity, " +
                "equippedSlot, " +
                "dropped, " +
                "containerId, " +
                "poisoned, " +
                "silvered, " +
                "isFull) VALUES (" +
                characterId + ", " +
                itemId + ", " +
                quantity + ", " +
                equippedSlotId + ", " +
                (isDropped ? 1 : 0) + ", " +
                containerId + ", " +
                (isPoisoned ? 1 : 0) + ", " +
                (isSilvered ? 1 : 0) + ", " +
                (isFull ? 1 : 0) + ");");
        // Callers treat this value as the id of the row just inserted and use it as a
        // characterItemId, for example to re-point container contents.
        return Util.getNewId(db, "characterItems");
    }

    public static void update(SQLiteDatabase db, int characterItemId, int characterId, int itemId, int quantity, int equippedSlotId, boolean isDropped, int containerId, boolean isPoisoned, boolean isSilvered, boolean isFull) {
        // Overwrites every column of one row, found by its own id rather than by character and
        // item.
        db.execSQL("UPDATE characterItems SET " +
                "characterId=" + characterId + ", " +
                "itemId=" + itemId + ", " +
                "quantity=" + quantity + ", " +
                "equippedSlot=" + equippedSlotId + ", " +
                "dropped=" + (isDropped ? 1 : 0) + ", " +
                "containerId=" + containerId + ", " +
                "poisoned=" + (isPoisoned ? 1 : 0) + ", " +
                "silvered=" + (isSilvered ? 1 : 0) + ", " +
                "isFull=" + (isFull ? 1 : 0) +
                " WHERE id=" + characterItemId + ";");
    }

    public static void updateQuantity(SQLiteDatabase db, int characterItemId, int quantity) {
        // Only the stack size changes; the row's slot, location and flags are left as they are.
        db.execSQL("UPDATE characterItems SET " +
                "quantity=" + quantity +
                " WHERE id=" + characterItemId + ";");
    }

    public static void updateContainerId(SQLiteDatabase db, int characterItemId, int containerId) {
        db.execSQL("UPDATE characterItems SET " +
                "containerId=" + containerId +
                " WHERE id=" + characterItemId + ";");
    }

    private static void updateDropped(SQLiteDatabase db, int characterItemId, boolean isDropped) {
        db.execSQL("UPDATE characterItems SET " +
                "dropped=" + (isDropped ? 1 : 0) +
                " WHERE id=" + characterItemId + ";");
    }



    /**
     * Containers get one row per unit of quantity, because contents point at a single row id.
     * Other items merge into an existing plain stack at locationId, meaning not dropped,
     * untreated, not full and unequipped. For example, buying 5 of an item with a matching stack
     * of 2 makes one stack of 7.
     */
    public static void purchaseItems(int characterId, SQLiteDatabase db, List<EquipmentObject> items, int locationId) {
        for (int i = 0; i < items.size(); i++) {
            EquipmentObject item = items.get(i);
            if (item.isContainer()) {
                int quantity = item.getQuantity();
                for (int j = 0; j < quantity; j++) {
                    insert(db, characterId, item.getId(), 1, 0, false, locationId, false, false, false);
                }
            } else {
                // Only the first matching row is read, and every flag is pinned to 0, so poisoned
                // or equipped stacks are never merged with purchases.
                Cursor cursor = db.rawQuery("SELECT id, quantity FROM characterItems" +
                        " WHERE characterId=" + characterId +
                        " AND itemId = " + item.getId() +
                        " AND containerId=" + locationId +
                        " AND dropped=0" +
                        " AND poisoned=0" +
                        " AND silvered=0" +
                        " AND isFull=0" +
                        " AND equippedSlot=0;", null);

                cursor.moveToFirst();
                // moveToFirst on an empty result leaves the cursor after the last row, which is
                // how the missing-stack case is detected here and elsewhere in the class.
                if (!cursor.isAfterLast()) {
                    updateQuantity(db, cursor.getInt(0), cursor.getInt(1) + item.getQuantity());
                    cursor.close();
                } else {
                    cursor.close();
                    insert(db, characterId, item.getId(), item.getQuantity(), 0, false, locationId, false, false, false);
                }
            }
        }
    }

    /**
     * Removes every row of the character, including rows inside containers and equipped ones.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterItems WHERE characterId=" + characterId + ";");
    }

    /**
     * Row ids are collected and the cursor closed before any row is deleted, so the loop below
     * never changes the table under an open cursor.
     */
    public static void deleteItem(int itemId, SQLiteDatabase db) {
	    Cursor cursor = db.rawQuery("SELECT id FROM characterItems" +
                " WHERE itemId=" + itemId + ";", null);

        cursor.moveToFirst();
        List<Integer> ids = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        for (int i = 0; i < ids.size(); i++) {
            int characterItemId = ids.get(i);
            CharacterItemsTable.delete(db, characterItemId);
            // Anything held in the deleted row is moved to containerId 0, so no row is left
            // pointing at a missing container.
            db.execSQL("UPDATE characterItems SET containerId=0" + " WHERE containerId=" + characterItemId + ";");
        }
    }

    /**
     * Removes every stack of this item for the character, whatever its slot, location or flags.
     */
    public static void delete(SQLiteDatabase db, int characterId, int itemId) {
        db.execSQL("DELETE FROM characterItems WHERE itemId=" + itemId + " AND characterId=" + characterId + "; ");
    }

    public static void delete(SQLiteDatabase db, int characterItemId) {
        db.execSQL("DELETE FROM characterItems WHERE id=" + characterItemId + "; ");
    }

    /**
     * Builds the older composite-key layout and its view. initializeData has an empty body, so no
     * rows are seeded.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    private static void insertIntoTemp(SQLiteDatabase db, Cursor cursor) {
        // Columns are read by position in CREATE_TABLE order: characterId, itemId, quantity,
        // quantityDropped, equippedSlots. The slot list is passed through Util.getSafeString
        // before being quoted.
        db.execSQL("INSERT INTO characterItemsTemp (" +
                "characterId, " +
                "itemId, " +
                "quantity, " +
                "quantityDropped, " +
                "equippedSlots) VALUES (" +
                cursor.getInt(0) + ", " +
                cursor.getInt(1) + ", " +
                cursor.getInt(2) + ", " +
                cursor.getInt(3) + ", " +
                "'" + Util.getSafeString(cursor.getString(4)) + "');");
    }

    private static void insertAllIntoTemp(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM characterItems;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            insertIntoTemp(db, cursor);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Splits one old row into new stacks. For example, quantity 3, quantityDropped 1 and
     * equippedSlots "4,7" give 3 - 2 = 1 plain copy, 1 dropped copy, and one copy each in slot 4
     * and slot 7.
     */
    private static void convertOldToNew(SQLiteDatabase db, Cursor cursor) {
        int characterId = cursor.getInt(0);
        int itemId = cursor.getInt(1);
        int quantity = cursor.getInt(2);
        int quantityDropped = cursor.getInt(3);
        String equippedSlotIds = cursor.getString(4);

        // Splitting an empty string still yields one element, so the empty case is checked
        // separately instead of trusting equippedSlots.length.
        String[] equippedSlots = equippedSlotIds.split(",");
        int quantityNotEquipped = 0;
        if (!equippedSlotIds.equals("")) {
            quantityNotEquipped = quantity - equippedSlots.length;
        } else {
            quantityNotEquipped = quantity;
        }

        // When more slots are listed than quantity allows, the difference is zero or negative and
        // no plain stack is written.
        if (quantityNotEquipped > 0) {
            insert(db, characterId, itemId, quantityNotEquipped, 0, false, 0, false, false, false);
        }

        if (quantityDropped > 0) {
            insert(db, characterId, itemId, quantityDropped, 0, true, 0, false, false, false);
        }

        if (!equippedSlotIds.equals("")) {
            for (int i = 0; i < equippedSlots.length; i++) {
                int equippedSlot = Integer.parseInt(equippedSlots[i]);
                // Slot entries of 0 are skipped, so they produce no equipped row.
                if (equippedSlot != 0) {
                    insert(db, characterId, itemId, 1, equippedSlot, false, 0, false, false, false);
                }
            }
        }
    }

    private static void convertAllOldToNew(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsTemp;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            convertOldToNew(db, cursor);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Finds rows in slot 13 whose item type is neither 9 nor 10, the two types
     * createEquipmentObject builds through the mount tables. Each one is unequipped to location 0,
     * then given the slot type EquipSlotTypesTable returns for 2, and saved through the object.
     */
    private static void unequipItemsEquippedToMountSlot(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                        " WHERE equippedSlot=13" +
                        " AND itemTypeId NOT IN (9, 10);",
                null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // createEquipmentObject reads the newer view's column positions, so this can only run
            // after CREATE_VIEW_VERSION_17 exists.
            EquipmentObject equipmentObject = createEquipmentObject(cursor, db);
            unequip(db, equipmentObject, equipmentObject.getCharacterId(), 0);
            equipmentObject.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(2, db));
            equipmentObject.save(db);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private static void unequipVehicles(SQLiteDatabase db) {
        // Every row of each vehicle id from ToolsTable goes through unequip with location 0.
        // unequip deletes the row and adds a single unit back at top level.
        List<Integer> vehicleIds = ToolsTable.getVehicleIds(db);
        for (int i = 0; i < vehicleIds.size(); i++) {
            Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                            " WHERE itemId=" + vehicleIds.get(i) + ";",
                    null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                EquipmentObject equipmentObject = createEquipmentObject(cursor, db);
                unequip(db, equipmentObject, equipmentObject.getCharacterId(), 0);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Order matters. Rows are copied to the temp table before the old table is dropped. The old
     * view is dropped with the table because it names the old columns. Rows are converted only
     * after the new table exists. The two fixups run last because they read the new view.
     */
    public static void upgradeDBVersion17(SQLiteDatabase db) {
        db.execSQL(CREATE_TEMP_TABLE);
        insertAllIntoTemp(db);
        deleteTable(db);
        db.execSQL(CREATE_TABLE_VERSION_17);
        db.execSQL(CREATE_VIEW_VERSION_17);
        convertAllOldToNew(db);
        db.execSQL("DROP TABLE IF EXISTS characterItemsTemp");
        unequipItemsEquippedToMountSlot(db);
        unequipVehicles(db);
    }

    /**
     * Breaks container loops. When a row's container chain leads back to the row itself, the row
     * is taken out of its container (containerId 0). For example, if A holds B and B holds A,
     * checking A follows B's containerId back to A and moves A out.
     */
    public static void upgradeDBVersion18(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT id, containerId FROM characterItems;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int characterItemId = cursor.getInt(0);
            int containerId = cursor.getInt(1);
            // Rows not inside a container are skipped, so only real container chains are walked.
            if (Util.isInContainer(containerId)) {
                if (isInsideContainer(getItem(db, containerId), characterItemId, db)) {
                    updateContainerId(db, characterItemId, 0);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Follows the containerId chain upward from parentContainer until it reaches characterItemId
     * (true), a value Util.isInContainer rejects or a missing row (false). The recursion depends on the chain
     * ending; a loop that does not pass through characterItemId would not end.
     */
    private static boolean isInsideContainer(EquipmentObject parentContainer, int characterItemId, SQLiteDatabase db) {
        if (parentContainer == null) {
            return false;
        }
        // Each call climbs one level by loading the parent row through getItem and reading its
        // containerId.
        int containerId = parentContainer.getContainerId();
        if (Util.isInContainer(containerId)) {
            if (containerId == characterItemId) {
                return true;
            } else {
                return isInsideContainer(getItem(db, containerId), characterItemId, db);
            }
        }
        return false;
    }

    /**
     * The view depends on the table's columns, so both are dropped together and recreated
     * together.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS characterItems");
        db.execSQL("DROP VIEW IF EXISTS characterItemsView");
    }

    /**
     * Maps one characterItemsView row to the right EquipmentObject subtype, using item type ids 1
     * to 10 to choose the table that builds it.
     */
    private static EquipmentObject createEquipmentObject(Cursor cursor, SQLiteDatabase db) {
        EquipmentObject equipmentObject = null;

        int id = cursor.getInt(ID_INDEX);
        int characterId = cursor.getInt(CHARACTER_ID_INDEX);
        int itemId = cursor.getInt(ITEM_ID_INDEX);
        int quantity = cursor.getInt(QUANTITY_INDEX);
        EquipmentSlot equippedSlot = EquipSlotsTable.getEquipmentSlot(cursor.getInt(EQUIPPED_SLOT_INDEX), db);
        int containerId = cursor.getInt(CONTAINER_ID_INDEX);
        boolean isDropped = cursor.getInt(DROPPED_INDEX) == 1;
        boolean isPoisoned = cursor.getInt(POISONED_INDEX) == 1;
        boolean isSilvered =  cursor.getInt(SILVERED_INDEX) == 1;
        boolean isFull =  cursor.getInt(IS_FULL_INDEX) == 1;

        // Builders get different subsets of the row. Ammo (7, 8) gets no slot. Mounts (9, 10) get
        // no container, quantity or poisoned and silvered flags. Armor, gear and tools get no
        // poisoned or silvered flags.
        switch (cursor.getInt(ITEM_TYPE_ID_INDEX)) {
            case 1:
                equipmentObject = WeaponCategoriesTable.getBasicWeapon(db, id, itemId, containerId, quantity, equippedSlot, isDropped, isPoisoned, isSilvered, characterId);
                break;
            case 2:
                equipmentObject = WeaponsTable.getWeapon(db, id, itemId, containerId, quantity, equippedSlot, isDropped, isPoisoned, isSilvered, characterId);
                break;
            case 3:
                equipmentObject = ArmorCategoriesTable.getBasicArmor(db, id, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
                break;
            case 4:
                equipmentObject = ArmorsTable.getArmor(db, id, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
                break;
            case 5:
                equipmentObject = GearsTable.getGear(db, id, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
                break;
            case 6:
                equipmentObject = ToolsTable.getTool(db, id, itemId, containerId, quantity, equippedSlot, isDropped, characterId);
                break;
            case 7:
                equipmentObject = AmmoCategoriesTable.getBasicAmmo(db, id, itemId, containerId, quantity, isDropped, isPoisoned, isSilvered, characterId);
                break;
            case 8:
                equipmentObject = AmmosTable.getAmmo(db, id, itemId, containerId, quantity, isDropped, isPoisoned, isSilvered, characterId);
                break;
            case 9:
                equipmentObject = MountCategoriesTable.getBasicMount(db, id, itemId, equippedSlot, isDropped, characterId);
                break;
            case 10:
                equipmentObject = MountsTable.getMount(db, id, itemId, equippedSlot, isDropped, characterId);
                break;
            default :
                // An unknown type id yields an EmptySlotItem rather than null.
                equipmentObject = new EmptySlotItem();
                break;
        }

        return equipmentObject;
    }

    /**
     * Results are sorted by item name ignoring case, and a null result from createEquipmentObject
     * is skipped.
     */
    public static List<EquipmentObject> getAllCharacterItems(SQLiteDatabase db, int characterId) {
        List<EquipmentObject> items = new ArrayList<>();

	    Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                " WHERE characterId=" + characterId +
                " ORDER BY name COLLATE NOCASE;", null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	        EquipmentObject item = createEquipmentObject(cursor, db);
	        if (item != null) {
                items.add(item);
            }
	        cursor.moveToNext();
        }
	    cursor.close();
	    return items;
    }

    public static List<EquipmentObject> getCharacterItemsByType(SQLiteDatabase db, int characterId, List<Integer> itemTypeIds) {
        // The list is turned into the text that goes into the IN (...) clause of the overload
        // below.
        String idString = Util.convertIdsToString(itemTypeIds);
        return getCharacterItemsByType(db, characterId, idString);
    }

    /**
     * idString is placed into IN (...) as is, so it must already be a comma-separated list of type
     * ids.
     */
    public static List<EquipmentObject> getCharacterItemsByType(SQLiteDatabase db, int characterId, String idString) {
        List<EquipmentObject> items = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                " WHERE characterId=" + characterId +
                " AND itemTypeId IN (" + idString + ") " +
                "ORDER BY name COLLATE NOCASE;", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EquipmentObject item = createEquipmentObject(cursor, db);
            if (item != null) {
                items.add(item);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Returns null when no row has this id. isInsideContainer relies on that null to stop
     * climbing.
     */
    public static EquipmentObject getItem(SQLiteDatabase db, int characterItemId) {
        EquipmentObject item = null;

        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                        " WHERE id=" + characterItemId + ";",
                null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = createEquipmentObject(cursor, db);
        }

        cursor.close();
        return item;
    }

    /**
     * Returns the stacks of this item for every character, unsorted, with no null filtering.
     */
    public static List<EquipmentObject> getItemsById(SQLiteDatabase db, int itemId) {
        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                " WHERE itemId=" + itemId + ";", null);

        cursor.moveToFirst();
        List<EquipmentObject> items = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            items.add(createEquipmentObject(cursor, db));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Returns one entry per matching row, so a character with several stacks of the item appears
     * more than once.
     */
    public static List<ListObject> getDependantCharacters(SQLiteDatabase db, int itemId) {
        List<ListObject> characters = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT characterId, characterName FROM characterItemsView" +
                " WHERE itemId=" + itemId +
                " ORDER BY characterName COLLATE NOCASE;", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            characters.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return characters;
    }

    private static String getCurrentQuantityQuery(EquipmentObject item, int characterId, int containerId, boolean isDropped, boolean isEquipped) {
	    // The query matches the item's own treatment flags but takes the container, dropped state
	    // and equipped state from the arguments. This lets callers look up the source stack or the
	    // target stack. isEquipped only chooses between equippedSlot!=0 and equippedSlot=0, not a
	    // particular slot.
	    return "SELECT " +
                "id, quantity" +
                " FROM characterItems" +
                " WHERE itemId=" + item.getId() +
                " AND characterId=" +  characterId +
                " AND containerId=" +  containerId +
                " AND poisoned=" +  (item.isPoisoned() ? 1 : 0) +
                " AND silvered=" +  (item.isSilvered() ? 1 : 0) +
                " AND isFull=" +  (item.isFull() ? 1 : 0) +
                " AND dropped=" + (isDropped ? 1 : 0) +
                (isEquipped ? " AND equippedSlot!=0;" : " AND equippedSlot=0;");
    }

    /**
     * Takes quantity off the first stack matching the item's current container and the given
     * dropped and equipped state. It returns true only when the stack was used up and a row
     * deleted, and callers use that to decide whether contents need re-homing. If no stack
     * matches, nothing changes and it returns false.
     */
    private static boolean moveFromSection(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity, boolean isDropped, boolean isEquipped) {
        boolean hasBeenRemoved = false;
        Cursor cursor = db.rawQuery(getCurrentQuantityQuery(item, characterId, item.getContainerId(), isDropped, isEquipped), null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int characterItemId = cursor.getInt(0);
            int currentQuantity = cursor.getInt(1);
            cursor.close();
            // For example, 5 on hand minus 2 leaves 3 in place, while minus 5 (or more) gives 0 or
            // less and removes the row.
            int newQuantity = currentQuantity - quantity;
            if (newQuantity > 0) {
                updateQuantity(db, characterItemId, newQuantity);
            } else {
                // The row deleted is the one at item.getCharacterItemId(), not the characterItemId
                // read from the query.
                delete(db, item.getCharacterItemId());
                hasBeenRemoved = true;
            }
        } else {
            cursor.close();
        }
        return hasBeenRemoved;
    }

    /**
     * Adds quantity to the target location and returns the row id that container contents should
     * point at afterwards.
     */
    private static int moveToSection(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity, int containerId, boolean isDropped, boolean isEquipped) {
        int characterItemId = item.getCharacterItemId();
        // Containers never merge, so every container placed here gets a fresh row.
        if (item.isContainer()) {
            characterItemId = insert(db, characterId, item.getId(), quantity, 0, isDropped, containerId, item.isPoisoned(), item.isSilvered(), item.isFull());
        } else {
            Cursor cursor = db.rawQuery(getCurrentQuantityQuery(item, characterId, containerId, isDropped, isEquipped), null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                int dbCharacterItemId = cursor.getInt(0);
                int currentQuantity = cursor.getInt(1);
                cursor.close();
                int newQuantity = currentQuantity + quantity;
                // When merging into an existing stack, the returned id stays the item's own
                // characterItemId rather than the stack it merged into.
                updateQuantity(db, dbCharacterItemId, newQuantity);
            } else {
                cursor.close();
                // A new stack is always inserted with equippedSlot 0, whatever isEquipped was.
                characterItemId = insert(db, characterId, item.getId(), quantity, 0, isDropped, containerId, item.isPoisoned(), item.isSilvered(), item.isFull());
            }
        }
        return characterItemId;
    }

    /**
     * Re-points every row inside oldContainerId at newContainerId. It does nothing when
     * Util.isInContainer rejects the old id, so a non-container id never drags unrelated rows
     * along.
     */
    private static void updateContainerIds(SQLiteDatabase db, int oldContainerId, int newContainerId) {
        if (Util.isInContainer(oldContainerId)) {
            db.execSQL("UPDATE characterItems SET containerId=" + newContainerId + " " +
                    "WHERE containerId=" + oldContainerId + ";");
       }
    }

    /**
     * Only one row per character may sit in a given slot. The current occupant's row is deleted,
     * not moved back to the inventory, and then a single unit is inserted in the slot, at top
     * level and not dropped.
     */
    private static int moveToEquipped(SQLiteDatabase db, EquipmentObject item, int characterId, int equippedSlotId) {
        Cursor cursor = db.rawQuery("SELECT id FROM characterItems" +
                " WHERE equippedSlot=" + equippedSlotId +
                " AND characterId=" + characterId + ";", null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int characterItemId = cursor.getInt(0);
            cursor.close();
            delete(db, characterItemId);
        } else {
            cursor.close();
        }
        return insert(db, characterId, item.getId(), 1, equippedSlotId, false, 0, item.isPoisoned(), item.isSilvered(), item.isFull());
    }

    /**
     * Takes one unit from the unequipped stack that matches the item's dropped state, places it in
     * the item's slot, and moves container contents to the new slot row. item.getEquippedSlot()
     * must not be null here.
     */
    public static void equip(SQLiteDatabase db, EquipmentObject item, int characterId) {
        moveFromSection(db, item, characterId, 1, item.isDropped(), false);
        int characterItemId = moveToEquipped(db, item, characterId, item.getEquippedSlot().getId());
        if (item.isContainer()) {
            updateContainerIds(db, item.getCharacterItemId(), characterItemId);
        }
    }

    /**
     * The whole equipped row is deleted, and then a single unit is added back unequipped at
     * locationId with the item's dropped state.
     */
    public static void unequip(SQLiteDatabase db, EquipmentObject item, int characterId, int locationId) {
        delete(db, item.getCharacterItemId());
        int characterItemId = moveToSection(db, item, characterId, 1, locationId, item.isDropped(), false);
        if (item.isContainer()) {
            updateContainerIds(db, item.getCharacterItemId(), characterItemId);
        }
    }

    /**
     * Moves quantity between locations while keeping the dropped state. Only unequipped stacks are
     * taken from.
     */
    public static void move(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity, int locationId) {
        moveFromSection(db, item, characterId, quantity, item.isDropped(), false);
        int characterItemId = moveToSection(db, item, characterId, quantity, locationId, item.isDropped(), false);
        if (item.isContainer()) {
            updateContainerIds(db, item.getCharacterItemId(), characterItemId);
        }
    }

    /**
     * An equipped item loses its whole row, whatever quantity is passed. Otherwise quantity is
     * taken off the matching stack. Contents are released to containerId 0 only when the
     * container's row is actually gone.
     */
    public static void sell(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity) {
        boolean hasBeenRemoved;
	    if (item.isEquipped()) {
            delete(db, item.getCharacterItemId());
            hasBeenRemoved = true;
        } else {
            hasBeenRemoved = moveFromSection(db, item, characterId, quantity, item.isDropped(), item.isEquipped());
        }
        if (item.isContainer() && hasBeenRemoved) {
            updateContainerIds(db, item.getCharacterItemId(), 0);
        }
    }

    /**
     * Always lands in a dropped stack at locationId. When removeFromEquipped is false, quantity is
     * taken from the not-dropped, unequipped stack. The returned id is where any container
     * contents now point.
     */
    public static int drop(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity, int locationId, boolean removeFromEquipped) {
        if (removeFromEquipped) {
            delete(db, item.getCharacterItemId());
        } else {
            moveFromSection(db, item, characterId, quantity, false, false);
        }
        int characterItemId = moveToSection(db, item, characterId, quantity, locationId, true, false);
        if (item.isContainer()) {
            updateContainerIds(db, item.getCharacterItemId(), characterItemId);
        }
        return characterItemId;
    }

    /**
     * The reverse of drop: takes from the stack in the item's current dropped state and lands in a
     * not-dropped stack at locationId.
     */
    public static void pickup(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity, int locationId) {
        moveFromSection(db, item, characterId, quantity, item.isDropped(), false);
        int characterItemId = moveToSection(db, item, characterId, quantity, locationId, false, false);
        if (item.isContainer()) {
            updateContainerIds(db, item.getCharacterItemId(), characterItemId);
        }
    }

    /**
     * Unlike sell, an equipped item here is found by the equippedSlot!=0 query and loses only
     * quantity, instead of its whole row being deleted.
     */
    public static void discard(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity) {
        boolean hasBeenRemoved = moveFromSection(db, item, characterId, quantity, item.isDropped(), item.isEquipped());
	    if (item.isContainer() && hasBeenRemoved) {
            updateContainerIds(db, item.getCharacterItemId(), 0);
        }
    }

    /**
     * Adds quantity at the item's current container and dropped state, merging into a matching
     * stack when one exists.
     */
    public static void gain(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity) {
        moveToSection(db, item, characterId, quantity, item.getContainerId(), item.isDropped(), item.isEquipped());
    }

    /**
     * An equipped item loses its whole row. Otherwise quantity is taken from the unequipped stack.
     */
    public static void use(SQLiteDatabase db, EquipmentObject item, int characterId, int quantity) {
	    if (item.isEquipped()) {
            delete(db, item.getCharacterItemId());
        } else {
	        moveFromSection(db, item, characterId, quantity, item.isDropped(), false);
        }

        if (item.isContainer()) {
            // The container's contents move up one level to the container's own parent, so they
            // end up where the container was.
            int characterItemId = item.getContainerId();
            updateContainerIds(db, item.getCharacterItemId(), characterItemId);
        }
    }

    /**
     * For every character, the rows of this item whose slot is in the list EquipSlotsTable returns
     * for equippedSlotId are unequipped. Each whole stack goes to top level (containerId 0) and is
     * marked not dropped.
     */
    public static void unequipItemFromSlot(SQLiteDatabase db, int itemId, int equippedSlotId) {
        Cursor cursor = db.rawQuery("SELECT id, characterId, equippedSlot" +
                " FROM characterItems" +
                " WHERE itemId=" + itemId + ";", null);
        cursor.moveToFirst();

        // The slot list is fetched once, before the loop, and each row is checked against it with
        // isSlotType.
        List<EquipmentSlot> slotTypes = EquipSlotsTable.getAvailableSlotsByType(db, equippedSlotId);

        while (!cursor.isAfterLast()) {
            if (isSlotType(slotTypes, cursor.getInt(2))) {
                int characterItemId = cursor.getInt(0);
                int characterId = cursor.getInt(1);
                EquipmentObject item = getItem(db, characterItemId);
                delete(db, item.getCharacterItemId());
                // The full stack quantity is moved, unlike unequip, which adds back a single unit.
                int newCharacterItemId = moveToSection(db, item, characterId, item.getQuantity(), 0, false, false);
                if (item.isContainer()) {
                    updateContainerIds(db, item.getCharacterItemId(), newCharacterItemId);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * A linear search by slot id, returning false for an empty list.
     */
    private static boolean isSlotType(List<EquipmentSlot> slots, int equippedSlotId) {
	    boolean found = false;
	    for (int i = 0; i < slots.size(); i++) {
	        if (slots.get(i).getId() == equippedSlotId) {
	            found = true;
	            break;
            }
        }
	    return found;
    }

    /**
     * Unlike getAllCharacterItems, the result is unsorted and null objects are not filtered out.
     */
    public static List<EquipmentObject> getCharacterItems(SQLiteDatabase db, PlayerCharacter playerCharacter, int itemId) {
        List<EquipmentObject> items = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                        " WHERE characterId=" + playerCharacter.getId() +
                        " AND itemId=" + itemId + ";",
                null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(createEquipmentObject(cursor, db));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    public static void updateContainerStatus(SQLiteDatabase db, int itemId, boolean isContainer) {
        if (isContainer) {
            convertToContainer(db, itemId);
        } else {
            convertFromContainer(db, itemId);
        }
    }

    /**
     * Splits each stack of the item into single-unit rows, since containers never share a row. For
     * example, a stack of 3 gets two new rows of 1, and then the original is set to 1. Stacks of 0
     * or 1 are left alone.
     */
    private static void convertToContainer(SQLiteDatabase db, int itemId) {
        List<EquipmentObject> items = getItemsById(db, itemId);
        for (int i = 0; i < items.size(); i++) {
            EquipmentObject item = items.get(i);
            int quantity = item.getQuantity();
            if (quantity > 1) {
                for (int j = 1; j < quantity; j++) {
                    // The copies keep the original stack's character, dropped state, container and
                    // flags, but are inserted unequipped.
                    insert(db, item.getCharacterId(), item.getId(), 1, 0, item.isDropped(), item.getContainerId(), item.isPoisoned(), item.isSilvered(), item.isFull());
                }
                updateQuantity(db, item.getCharacterItemId(), 1);
            }
        }
    }

    /**
     * Returns the rows held directly by this row; rows nested deeper are not included.
     */
    private static List<EquipmentObject> getItemsInsideContainer(SQLiteDatabase db, int characterItemId) {
        Cursor cursor = db.rawQuery("SELECT * FROM characterItemsView" +
                " WHERE containerId=" + characterItemId + ";", null);
        cursor.moveToFirst();
        List<EquipmentObject> items = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            items.add(createEquipmentObject(cursor, db));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * First empties every former container of the item. Each content stack is moved into the
     * container's own parent, with the container's dropped state. Then the item's stacks, which
     * may now share all attributes, are merged back together.
     */
    private static void convertFromContainer(SQLiteDatabase db, int itemId) {
	    List<EquipmentObject> items = getItemsById(db, itemId);
	    for (int i = 0; i < items.size(); i++) {
	        EquipmentObject currentContainer = items.get(i);
	        List<EquipmentObject> itemsToAdd = getItemsInsideContainer(db, currentContainer.getCharacterItemId());
	        for (int j = 0; j < itemsToAdd.size(); j++) {
	            EquipmentObject itemToMove = itemsToAdd.get(j);
	            moveFromSection(db, itemToMove, itemToMove.getCharacterId(), itemToMove.getQuantity(), itemToMove.isDropped(), false);
	            // The target is currentContainer.getContainerId() and
	            // currentContainer.isDropped(), so contents land exactly where the container
	            // itself was.
	            int characterItemId = moveToSection(db, itemToMove, itemToMove.getCharacterId(), itemToMove.getQuantity(), currentContainer.getContainerId(), currentContainer.isDropped(), false);
	            if (itemToMove.isContainer()) {
                    updateContainerIds(db, itemToMove.getCharacterItemId(), characterItemId);
                }
            }
        }

        // items was loaded before the moves above, so merging uses the in-memory quantities and
        // attributes from that earlier read.
        List<EquipmentObject> converted = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            EquipmentObject currentItem = items.get(i);
            EquipmentObject matchedItem = isAlreadyInList(currentItem, converted);
            if (matchedItem == null) {
                converted.add(currentItem);
            } else {
                // The first matching stack in list order keeps its row. For example, three
                // matching single rows leave the first at quantity 3 and delete the other two. The
                // in-memory quantity is updated so later matches keep adding to it.
                matchedItem.setQuantity(matchedItem.getQuantity() + currentItem.getQuantity());
                delete(db, currentItem.getCharacterItemId());
                updateQuantity(db, matchedItem.getCharacterItemId(), matchedItem.getQuantity());
            }
        }
    }

	/**
	 * Two stacks match when item, character, container, treatment flags and dropped state are all
	 * equal. Equipped slot is not compared. Returns null when nothing in the list matches.
	 */
	private static EquipmentObject isAlreadyInList(EquipmentObject currentItem, List<EquipmentObject> list) {
        EquipmentObject matchedItem = null;
	    for (int i = 0; i < list.size(); i++) {
	        EquipmentObject item = list.get(i);
	        if (item.getId() == currentItem.getId() &&
                    item.getCharacterId() == currentItem.getCharacterId() &&
                    item.getContainerId() == currentItem.getContainerId() &&
                    item.isPoisoned() == currentItem.isPoisoned() &&
                    item.isSilvered() == currentItem.isSilvered() &&
                    item.isFull() == currentItem.isFull() &&
                    item.isDropped() == currentItem.isDropped()) {
	            matchedItem = item;
	            break;
            }
        }
        return matchedItem;
    }

    /**
     * Has an empty body, so initializeTable seeds no rows.
     */
    public static void initializeData(SQLiteDatabase db) {}

    /**
     * Positions of columns in CREATE_VIEW_VERSION_17's SELECT list. These must change together
     * with that view.
     */
    private static final int ID_INDEX = 0;
    private static final int CHARACTER_ID_INDEX = 1;
    private static final int CHARACTER_NAME_INDEX = 2;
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

}
