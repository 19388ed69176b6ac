/*
 * Stores mount stats in a mounts table whose itemId is also the row's id in the items table, and
 * exposes them through mountsView, which joins items to add the name. Writes go through ItemsTable
 * first: insert creates the item and reuses its id, while update and delete touch both tables, so
 * the item row and the mount row share one id. Reads select from mountsView and turn each row into
 * a Mount through createMount, which looks up the category in MountCategoriesTable. The list
 * queries return only id and name pairs. initializeTable creates the table and the view that every
 * other method reads or writes.
 */
package com.elvelia.ddnext.db.tables.mounts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class MountsTable {
    /**
     * itemId is both the primary key and a foreign key to items.id, and Util.foreignKey gets true
     * for it but false for the category key, which points at mountCategoriesView. Readers never
     * use this column order, because they read mountsView.
     */
    public static final String CREATE_TABLE = "CREATE TABLE mounts ( " +
        "itemId integer primary key not null, " +
        "categoryId integer not null, " +
        "cost integer not null, " +
        "costUnits text not null, " +
        "speedMod integer not null, " +
        "carryingCapacityMod integer not null, " +
        "notes text not null, " +
        Util.foreignKey("itemId", "items", "id", true) +
        Util.foreignKey("categoryId", "mountCategoriesView", "id", false) +
    ");";

	/**
	 * Renames mounts.itemId to id and puts items.name second, so the view's columns run id, name,
	 * categoryId, cost, costUnits, speedMod, carryingCapacityMod, notes, which is the order the
	 * index constants below follow.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW mountsView AS SELECT " +
        "mounts.itemId AS id, " +
        "items.name AS name, " +
        "mounts.categoryId, " +
        "mounts.cost, " +
        "mounts.costUnits, " +
        "mounts.speedMod, " +
        "mounts.carryingCapacityMod, " +
        "mounts.notes FROM " +
        Util.join("items", "id", "mounts", "itemId") + ";";

    /**
     * Positions of the columns in a SELECT * over mountsView; a change to the view's column list
     * must be matched here.
     */
    private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int CATEGORY_ID_INDEX = 2;
    private static final int COST_INDEX = 3;
    private static final int COST_UNITS_INDEX = 4;
    private static final int SPEED_MOD_INDEX = 5;
    private static final int CARRYING_CAPACITY_MOD_INDEX = 6;
    private static final int NOTES_INDEX = 7;

    /**
     * Creates the item row first so that its returned id can be reused as the mount's itemId, then
     * inserts the mount row under that id and returns it.
     */
    public static int insert(SQLiteDatabase database, String name,
                             int categoryId, int cost, String costUnits,
                             int speedMod, int carryingCapacityMod,
                             String notes) {
        // 10 is the item type for mounts
        int itemId = ItemsTable.insert(database, 10, name);

        // Numbers are concatenated straight into the statement, while the two text values pass
        // through Util.getSafeString and are wrapped in single quotes.
        String sql = "INSERT INTO mounts (itemId, " +
            "categoryId, " +
            "cost, " + 
            "costUnits, " + 
            "speedMod, " + 
            "carryingCapacityMod, " + 
            "notes) VALUES (" + 
            itemId + ", " + categoryId + ", " + cost + ", '" + Util.getSafeString(costUnits) + "', " + 
            speedMod + ", " + carryingCapacityMod + ", '" + Util.getSafeString(notes) + "');";
        database.execSQL(sql);

        return itemId;
    }

    /**
     * Updates the shared item row with type 10 and the new name, then every mount column except
     * the key; the name lives only in items, so it is not written to mounts.
     */
    public static void update(SQLiteDatabase database, int itemId, String name,
                              int categoryId, int cost, String costUnits,
                              int speedMod, int carryingCapacityMod,
                              String notes) {
        ItemsTable.update(database, itemId, 10, name);

        String sql = "UPDATE mounts SET " + 
            "categoryId=" + categoryId + ", " + 
            "cost=" + cost + ", " + 
            "costUnits='" + Util.getSafeString(costUnits) + "', " + 
            "speedMod=" + speedMod + ", " + 
            "carryingCapacityMod=" + carryingCapacityMod + ", " + 
            "notes='" + Util.getSafeString(notes) + "' WHERE " + 
            "itemId=" + itemId + ";";
        database.execSQL(sql);
    }

    /**
     * Deletes the mountCategories rows whose itemId is mountId, renames the item, then inserts a
     * new mounts row keyed by mountId. Because itemId is the primary key of mounts, this insert
     * only succeeds when no mounts row with that id exists yet.
     */
    public static void updateFromBasicMount(SQLiteDatabase database, int mountId, String name, int categoryId, int cost, String costUnits, int speedMod, int carryingCapacityMod, String notes) {
        String sql = "DELETE FROM mountCategories WHERE itemId=" + mountId + ";";
        database.execSQL(sql);

        ItemsTable.update(database, mountId, 10, name);
        sql = "INSERT INTO mounts (itemId, categoryId, cost, costUnits, speedMod, carryingCapacityMod, notes) VALUES (" + mountId + ", " + categoryId + ", " + cost + ", '" + Util.getSafeString(costUnits) + "', " + speedMod + ", " + carryingCapacityMod + ", '" + Util.getSafeString(notes) + "');";
        database.execSQL(sql);
    }

    /**
     * Migration pass that removes each mount whose categoryId is 0 or equal to its own itemId,
     * dropping both its mounts row and its item through delete. For example, rows (itemId 7,
     * categoryId 7) and (7, 0) are removed, while (7, 3) stays.
     */
    public static void upgradeDBVersion13(SQLiteDatabase database) {
        String sql = "SELECT itemId, categoryId FROM mounts;";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int itemId = cursor.getInt(0);
            int categoryId = cursor.getInt(1);

            if(itemId == categoryId || categoryId == 0) {
                delete(database, itemId);
            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Creates the table and its view, then calls initializeData, whose body is empty, so a fresh
     * table starts with no mounts.
     */
    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
        initializeData(database);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS mounts");
        database.execSQL("DROP VIEW IF EXISTS mountsView");
    }

    public static void initializeData(SQLiteDatabase database) {
    }

    /**
     * Removes the mount row before its item row, passing ItemsTable.deleteItem the same item type
     * 10 that insert uses.
     */
    public static void delete(SQLiteDatabase database, int itemId) {
        String sql = "DELETE FROM mounts WHERE itemId=" + itemId + ";";
        database.execSQL(sql);
        ItemsTable.deleteItem(database, itemId, 10);
    }

    /**
     * Builds a Mount from the current mountsView row with no equipment slot: the last four
     * arguments are 0, 0, null and false. The constructor takes speedMod and carryingCapacityMod
     * before cost and costUnits, unlike the view's column order.
     */
    private static Mount createMount(Cursor cursor, SQLiteDatabase database) {
        Mount mount = new Mount(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX),
                            MountCategoriesTable.getMountCategory(cursor.getInt(CATEGORY_ID_INDEX), database),
                            cursor.getInt(SPEED_MOD_INDEX), cursor.getInt(CARRYING_CAPACITY_MOD_INDEX),
                            cursor.getInt(COST_INDEX), cursor.getString(COST_UNITS_INDEX),
                            cursor.getString(NOTES_INDEX),
                            0, 0, null, false);
        return mount;
    }

    /**
     * Same mapping as the other createMount, but passes the caller's slotNum, category, slot and
     * isPrimary in place of those defaults.
     */
    private static Mount createMount(Cursor cursor, SQLiteDatabase database, int category, EquipmentSlot slot, boolean isPrimary, int slotNum) {
        Mount mount = new Mount(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX),
                            MountCategoriesTable.getMountCategory(cursor.getInt(CATEGORY_ID_INDEX), database),
                            cursor.getInt(SPEED_MOD_INDEX), cursor.getInt(CARRYING_CAPACITY_MOD_INDEX),
                            cursor.getInt(COST_INDEX), cursor.getString(COST_UNITS_INDEX),
                            cursor.getString(NOTES_INDEX),
                            slotNum, category, slot, isPrimary);
        return mount;
    }

    /**
     * Returns the mount with the given id, or null when mountsView has no such row; the loop
     * breaks after the first row, so at most one Mount is built.
     */
    public static Mount getMount(int id, SQLiteDatabase database) {
        Mount mount = null;

        String sql = "SELECT * FROM mountsView WHERE id=" + id + ";";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            mount = createMount(cursor, database);
            break;
        }
        cursor.close();

        return mount;
    }

    /**
     * Same lookup as getMount(int, SQLiteDatabase), but the returned Mount carries the given
     * equipment slot details.
     */
    public static Mount getMount(SQLiteDatabase database, int category, int id, EquipmentSlot slot, boolean isPrimary, int slotNum) {
        Mount mount = null;

        String sql = "SELECT * FROM mountsView WHERE id=" + id + ";";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            mount = createMount(cursor, database, category, slot, isPrimary, slotNum);
            break;
        }
        cursor.close();

        return mount;
    }

    /**
     * Lists every mount as an id and name pair, in the order the view returns them, without any
     * category lookups.
     */
    public static List<ListObject> getMounts(SQLiteDatabase database) {
        List<ListObject> mounts = new ArrayList<ListObject>();

        String sql = "SELECT id, name FROM mountsView;";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            ListObject mount = new ListObject(cursor.getInt(0), cursor.getString(1));
            mounts.add(mount);
            cursor.moveToNext();
        }
        cursor.close();

        return mounts;
    }

    /**
     * Returns the id and name pairs of the mounts in one category, sorted by name without regard
     * to case; a category with no mounts gives an empty list.
     */
    public static List<ListObject> getMountsByCategoryId(SQLiteDatabase database, int categoryId) {
        List<ListObject> mounts = new ArrayList<ListObject>();

        String sql = "SELECT id, name FROM mountsView WHERE " + 
            "categoryId=" + categoryId + " ORDER BY name" 
            + " COLLATE NOCASE;";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            ListObject mount = new ListObject(cursor.getInt(0), cursor.getString(1));
            mounts.add(mount);
            cursor.moveToNext();
        }
        cursor.close();

        return mounts;
    }

    /**
     * Searches for stored mounts that equal the given one on name, cost, costUnits, speedMod,
     * carryingCapacityMod and notes, then keeps only those in the matching category. Returns the
     * first one kept, or null when the input is null or nothing matches.
     */
    public static Mount findPerfectMatch(SQLiteDatabase database, Mount mount) {
        if(mount == null)
            return null;

        String safeName = Util.getSafeString(mount.getName());
        String safeNotes = Util.getSafeString(mount.getNotes());
        String safeCostUnits = Util.getSafeString(mount.getCostUnits());

        String sql = "SELECT * FROM mountsView WHERE name='" + safeName + "' AND " + 
            "cost=" + mount.getCost() + " AND costUnits='" + safeCostUnits + "' AND " + 
            "speedMod=" + mount.getSpeedMod() + " AND carryingCapacityMod=" + mount.getCarryingCapacityMod() + " AND " + 
            "notes='" + safeNotes + "';";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        List<Mount> mounts = new ArrayList<Mount>();

        // When MountCategoriesTable.findPerfectMatch finds nothing for the mount's category, no
        // row is kept, so the method returns null even if every other field matches.
        while (!cursor.isAfterLast()) {
            // Keeps the row only when its category is the stored match for the mount's category.
            if(MountCategoriesTable.findPerfectMatch(database, mount.getCategory()) != null
                    && MountCategoriesTable.findPerfectMatch(database, mount.getCategory()).getId() == cursor.getInt(CATEGORY_ID_INDEX)) {
                mounts.add(createMount(cursor, database));
            }

            cursor.moveToNext();
        }

        cursor.close();

        if(mounts.size() == 0)
            return null;

        return mounts.get(0);
    }
}
