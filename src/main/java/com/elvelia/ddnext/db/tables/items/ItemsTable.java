/*
 * Stores each piece of equipment as an items row that holds only its type id and name, and builds
 * full model objects by passing that same id to the table that owns the type's details. An item's
 * type id picks its loader in createEquipmentObject, and getItemTypeId derives the type id back
 * from a model; both use the 1 to 10 numbering that ItemTypesTable's seed order produces. The
 * getters return whole objects, list rows read through the itemsView join, or plain id lists for
 * filtering, while findPossibleMatches and findPerfectMatch look up stored counterparts of an
 * incoming item.
 */
package com.elvelia.ddnext.db.tables.items;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossItemsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterItemsTable;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickWeaponAttacksTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ItemsTable
{
    /**
     * Only the shared columns live here; createEquipmentObject hands this row's id to the per-type
     * table to load the rest.
     */
    public static final String CREATE_TABLE = "CREATE TABLE items " +
            "(id integer primary key autoincrement, " +
            "itemTypeId integer not null, " +
            "name text not null" +
            ");";

    /**
     * These are column positions for SELECT * on items and follow the column order in
     * CREATE_TABLE, so adding or reordering columns there means updating them.
     */
    private static final int ID_INDEX = 0;
    private static final int ITEM_TYPE_ID_INDEX = 1;
    private static final int NAME_INDEX = 2;

    /**
     * Exposes the type text from itemTypes as itemType, which getItems reads alongside id and
     * name.
     */
    public static final String CREATE_VIEW = "CREATE VIEW itemsView AS SELECT items.id, items.itemTypeId, " +
            "itemTypes.type AS itemType, items.name " +
            "FROM " + Util.join("items", "itemTypeId", "itemTypes", "id") +
            ";";

    /**
     * The name passes through Util.getSafeString before it is placed inside the quoted literal,
     * and the returned id is what Util.getNewId reports for items.
     */
    public static int insert(SQLiteDatabase db, int itemTypeId, String name)
    {
        String sql = "INSERT INTO items (itemTypeId, name) "
                + "VALUES (" + itemTypeId + ", '"
                + Util.getSafeString(name) + "');";
        db.execSQL(sql);
        return Util.getNewId(db, "items");
    }

    /**
     * Changes type and name in place without touching any per-type detail rows, so changing
     * itemTypeId alone makes createEquipmentObject look the id up in a different table.
     */
    public static void update(SQLiteDatabase db, int id, int itemTypeId, String name)
    {
        //perform the update
        String sql = "UPDATE items "
                + "SET itemTypeId=" + itemTypeId
                + ", name='" + Util.getSafeString(name) + "' "
                + "WHERE id=" + id + ";";
        db.execSQL(sql);
    }

    /**
     * The view is created after the table because it selects from items.
     */
    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    private static void updateItemType(SQLiteDatabase db, int id, int newItemTypeId)
    {
        String sql = "UPDATE items SET itemTypeId=" + newItemTypeId + " " +
                "WHERE id=" + id +
                ";";
        db.execSQL(sql);
    }

    /**
     * IF EXISTS lets this run when the table or the view is already absent.
     */
    public static void deleteTable(SQLiteDatabase db)
    {
        String sql = "DROP TABLE IF EXISTS items";
        db.execSQL(sql);

        sql = "DROP VIEW IF EXISTS itemsView";
        db.execSQL(sql);
    }

    //region specific getters

    private static EquipmentObject createEquipmentObject(Cursor cursor, SQLiteDatabase db)
    {
        int id = cursor.getInt(ID_INDEX);
        int itemTypeId = cursor.getInt(ITEM_TYPE_ID_INDEX);

        EquipmentObject item;
        // The cases follow the ids ItemTypesTable.initializeData assigns, from 1 for Basic Weapon
        // to 10 for Mount; a row with itemTypeId 4 and id 12, for example, is loaded by
        // ArmorsTable.getArmor(12, db). Any other type id yields an EmptySlotItem instead of a
        // looked-up model.
        switch (itemTypeId)
        {
            case 1: //Basic Weapon
                item = WeaponCategoriesTable.getBasicWeapon(id, db);
                break;
            case 2: //Weapon
                item = WeaponsTable.getWeapon(id, db);
                break;
            case 3: //Basic Armor
                item = ArmorCategoriesTable.getBasicArmor(id, db);
                break;
            case 4: //Armor
                item = ArmorsTable.getArmor(id, db);
                break;
            case 5: //Gear
                item = GearsTable.getGear(id, db);
                break;
            case 6: //Tool
                item = ToolsTable.getTool(id, db);
                break;
            case 7: //Basic Ammo
                item = AmmoCategoriesTable.getBasicAmmo(id, db);
                break;
            case 8: //Ammo
                item = AmmosTable.getAmmo(id, db);
                break;
            case 9: //Basic Mount
                item = MountCategoriesTable.getBasicMount(id, db);
                break;
            case 10: //Mount
                item = MountsTable.getMount(id, db);
                break;
            default:
                item = new EmptySlotItem();
                break;
        }

        return item;
    }

    //endregion

    public static void deleteItem(SQLiteDatabase db, int id, int itemTypeId)
    {
        //remove from quick weapon attacks
        QuickWeaponAttacksTable.deleteItem(id, db);

        //remove from character inventories
        CharacterItemsTable.deleteItem(id, db);

        //remove from monster inventories
        MonsterItemsTable.deleteItem(id, db);

        //remove from boss inventories
        BossItemsTable.deleteItem(id, db);

        // References in quick weapon attacks and in character, monster and boss inventories are
        // cleared first, by id alone. The items row is removed only when itemTypeId also matches,
        // so a wrong type id still clears those references but leaves the row in place.
        String sql = "DELETE FROM items " +
                "WHERE id=" + id + " " +
                "AND itemTypeId=" + itemTypeId +
                ";";
        db.execSQL(sql);
    }

    //region item getters

    public static List<EquipmentObject> getAllItems(SQLiteDatabase db)
    {
        // Loads every item as its full model, ordered by name ignoring case; createEquipmentObject
        // queries the type's own table once per row, and null results are left out of the list.
        List<EquipmentObject> items = new ArrayList<>();

        String sql = "SELECT * FROM items ORDER BY name COLLATE NOCASE;";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            EquipmentObject item = createEquipmentObject(cursor, db);
            if(item != null)
                items.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        return items;
    }

    public static List<ListObject> getItems(SQLiteDatabase db)
    {
        List<ListObject> items = new ArrayList<>();

        String sql = "SELECT id, itemType, name FROM itemsView ORDER BY name COLLATE NOCASE;";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            // The select lists id, itemType, name, so index 2 is the name and index 1 is the type
            // text passed to ListObject.
            ListObject listItem = new ListObject(cursor.getInt(0), cursor.getString(2), cursor.getString(1));
            items.add(listItem);
            cursor.moveToNext();
        }
        cursor.close();

        return items;
    }

    /**
     * Returns null when no row has this id; otherwise it returns the model built for the row's
     * type, or an EmptySlotItem for an unknown type id.
     */
    public static EquipmentObject getItem(SQLiteDatabase db, int id)
    {
        String sql = "SELECT * FROM items "
                + "WHERE id = " + id
                + ";";

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        EquipmentObject item = null;
        if(!cursor.isAfterLast())
            item = createEquipmentObject(cursor, db);
        cursor.close();

        return item;
    }

    //filtered by item type
    public static List<Integer> getFilteredItems(SQLiteDatabase db, List<Integer> itemTypeIds)
    {
        // Joins the type ids with commas, adding a separator only once the string is non-empty;
        // for example [2, 4] becomes 2,4, and the query then keeps only Weapon and Armor rows.
        String ids = "";
        for(int i = 0; i < itemTypeIds.size(); i++)
        {
            if(!ids.equals(""))
                ids += ",";
            ids += String.valueOf(itemTypeIds.get(i));
        }

        List<Integer> itemIds = new ArrayList<>();
        String sql = "SELECT id "
                + "FROM items "
                + "WHERE itemTypeId IN (" + ids + ") "
                + "ORDER BY name COLLATE NOCASE;";

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            itemIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        return itemIds;
    }

    /**
     * The WHERE clause is built through Util.continueWhere from optional parts. A LIKE substring
     * test on name applies when filteredName is given. An id-list test applies only when both mode
     * and ids are non-null: the listed ids are excluded when mode is 1 and required for any other
     * mode. A fixed id condition is always appended, so the clause is never empty.
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, String filteredName, Integer mode, List<Integer> ids)
    {
        List<Integer> itemIds = new ArrayList<>();
        String where = "";
        //Filtered name
        if(filteredName != null)
        {
            where = Util.continueWhere(where);
            where += "name LIKE '%" + Util.getSafeString(filteredName) + "%'";
        }

        //Filtered Ids
        if(mode != null && ids != null)
        {
            String idString = Util.convertIdsToString(ids);
            where += Util.continueWhere(where);

            where += mode == 1 ? "id NOT IN (" : "id IN (";
            where += idString + ")";
        }

        where += Util.continueWhere(where);
        where += "id != 180";

        String sql = "SELECT id "
                + "FROM itemsView"
                + where
                + " ORDER BY name COLLATE NOCASE;";

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast())
        {
            itemIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        return itemIds;
    }

    //endregion

    private static int getItemTypeId(EquipmentObject item)
    {
        // Reverses the switch in createEquipmentObject, so AMMO gives 8; any other equipment type
        // returns -1, which matches no seeded type id.
        switch (item.getEquipmentType())
        {
            case BASIC_WEAPON:
                return 1;
            case WEAPON:
                return 2;
            case BASIC_ARMOR:
                return 3;
            case ARMOR:
                return 4;
            case GEAR:
                return 5;
            case TOOL:
                return 6;
            case BASIC_AMMO:
                return 7;
            case AMMO:
                return 8;
            case BASIC_MOUNT:
                return 9;
            case MOUNT:
                return 10;
            default:
                return -1;
        }
    }

    /**
     * Finds stored items with exactly this name and the type id derived from the incoming item.
     * With onlyGetFirst the loop stops after adding the first row, so the list holds at most one
     * entry. The matches are models read from the database, not the passed item.
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, EquipmentObject item, boolean onlyGetFirst)
    {
        String name = item.getName();
        int itemTypeId = getItemTypeId(item);

        String sql = "SELECT * FROM items " +
                "WHERE name='" + Util.getSafeString(name) + "' " +
                "AND itemTypeId=" + itemTypeId + ";";

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        List<DDNextDriveImport> items = new ArrayList<>();
        while(!cursor.isAfterLast())
        {
            EquipmentObject match = createEquipmentObject(cursor, db);
            items.add(match);

            cursor.moveToNext();

            if(onlyGetFirst)
                break;
        }
        cursor.close();

        return items;
    }

    /**
     * Basic kinds are matched through their category: the stored category found by the category
     * table replaces the one on the incoming object, and that same object is returned, so the
     * caller's item is changed; null comes back when no category matches. Full kinds are passed
     * whole to their own table's findPerfectMatch, and unlisted types give null.
     */
    public static EquipmentObject findPerfectMatch(SQLiteDatabase db, EquipmentObject item)
    {
        switch (item.getEquipmentType())
        {
            case BASIC_WEAPON:
                BasicWeapon basicWeapon = (BasicWeapon)item;
                WeaponCategory weaponCategory = WeaponCategoriesTable.findPerfectMatch(db, basicWeapon.getCategory());
                if(weaponCategory == null)
                    return null;

                basicWeapon.setCategory(weaponCategory);
                return basicWeapon;
            case WEAPON:
                Weapon weapon = (Weapon)item;
                return WeaponsTable.findPerfectMatch(db, weapon);

            case BASIC_ARMOR:
                BasicArmor basicArmor = (BasicArmor)item;
                ArmorCategory armorCategory = ArmorCategoriesTable.findPerfectMatch(db, basicArmor.getCategory());
                if(armorCategory == null)
                    return null;

                basicArmor.setCategory(armorCategory);
                return basicArmor;
            case ARMOR:
                Armor armor = (Armor)item;
                return ArmorsTable.findPerfectMatch(db, armor);

            case GEAR:
                Gear gear = (Gear)item;
                return GearsTable.findPerfectMatch(db, gear);
            case TOOL:
                Tool tool = (Tool)item;
                return ToolsTable.findPerfectMatch(db, tool);

            case BASIC_AMMO:
                BasicAmmo basicAmmo = (BasicAmmo) item;
                AmmoCategory ammoCategory = AmmoCategoriesTable.findPerfectMatch(db, basicAmmo.getCategory());
                if(ammoCategory == null)
                    return null;

                basicAmmo.setCategory(ammoCategory);
                return basicAmmo;
            case AMMO:
                Ammo ammo = (Ammo) item;
                return AmmosTable.findPerfectMatch(db, ammo);

            case BASIC_MOUNT:
                BasicMount basicMount = (BasicMount) item;
                MountCategory mountCategory = MountCategoriesTable.findPerfectMatch(db, basicMount.getCategory());
                if(mountCategory == null)
                    return null;

                basicMount.setCategory(mountCategory);
                return basicMount;
            case MOUNT:
                Mount mount = (Mount) item;
                return MountsTable.findPerfectMatch(db, mount);
            default:
                return null;
        }
    }
}
