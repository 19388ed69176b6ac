/*
 * Stores weapon categories as an extension of the items table: each weaponCategories row shares
 * its id with an items row, and weaponCategoriesView joins the two so the item name appears as the
 * category column. Writes first go through ItemsTable for the name and then run SQL strings built
 * here. Reads select from the view, depend on its fixed column order through the index constants,
 * and build WeaponCategory or BasicWeapon objects by querying the property, slot, weapon type and
 * ammo tables for each linked record. initializeTable creates the table and view and seeds a fixed
 * weapon list. findPerfectMatch searches for a stored category whose values and linked records
 * equal a given object's.
 */
package com.elvelia.ddnext.db.tables.weapons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterWeaponProfsTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Items.Weapon.WeaponType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and take the database as a parameter, so the class holds no state; each
 * call runs against whichever SQLiteDatabase the caller passes.
 */
public class WeaponCategoriesTable {

    /**
     * Zero-based column positions in a SELECT * row from weaponCategoriesView, matching the view's
     * select list from id at 0 to notes at 16; reordering or adding view columns without updating
     * these shifts every read in the create helpers and findPerfectMatch.
     */
    private static final int ID_INDEX = 0;
    private static final int CATEGORY_INDEX = 1;
    private static final int WEAPON_TYPE_ID_INDEX = 2;
    private static final int EQUIP_SLOT_ID_INDEX = 3;
    private static final int MELEE_INDEX = 4;
    private static final int DAMAGE_DICE_INDEX = 5;
    private static final int DAMAGE_DICE_SIZE_INDEX = 6;
    private static final int DAMAGE_TYPE_INDEX = 7;
    private static final int AMMO_ID_INDEX = 8;
    private static final int RANGE_NORMAL_INDEX = 9;
    private static final int RANGE_LONG_INDEX = 10;
    private static final int VERSATILE_DAMAGE_DICE_INDEX = 11;
    private static final int VERSATILE_DAMAGE_DICE_SIZE_INDEX = 12;
    private static final int COST_INDEX = 13;
    private static final int COST_UNITS_INDEX = 14;
    private static final int WEIGHT_INDEX = 15;
    private static final int NOTES_INDEX = 16;

    /**
     * Only itemId lacks a not null constraint; its value always comes from ItemsTable, so a
     * category row and its items row share one id. Booleans such as melee are stored as integers,
     * and costs as an integer amount plus a text unit.
     */
    public static final String CREATE_TABLE = "CREATE TABLE weaponCategories (itemId integer , "
            + "weaponTypeId integer not null, equipSlotId integer not null, melee integer not null, "
            + "damageDice integer not null, damageDiceSize integer not null, damageType text not null, "
            + "ammoId integer not null, rangeNormal integer not null, rangeLong integer not null, "
            + "versatileDamageDice integer not null, versatileDamageDiceSize integer not null, cost integer not null, "
            + "costUnits text not null, weight numeric not null, notes text not null, "
            //Foreign Keys
            + Util.foreignKey("itemId", "items", "id", true)
            + Util.foreignKey("weaponTypeId", "weaponTypes", "id", true)
            + Util.foreignKey("equipSlotId", "equipSlotTypes", "id", true)
            + Util.foreignKey("ammoId", "ammoCategoriesView", "id", false)
            + ");";

    /**
     * Renames itemId to id and takes items.name as category, so readers see one combined record;
     * this column order defines the index constants above.
     */
    public static final String CREATE_VIEW = "CREATE VIEW weaponCategoriesView AS SELECT "
            + "weaponCategories.itemId AS id, items.name AS category, weaponCategories.weaponTypeId, "
            + "weaponCategories.equipSlotId, weaponCategories.melee, weaponCategories.damageDice, "
            + "weaponCategories.damageDiceSize, weaponCategories.damageType, "
            + "weaponCategories.ammoId, weaponCategories.rangeNormal, weaponCategories.rangeLong, "
            + "weaponCategories.versatileDamageDice, weaponCategories.versatileDamageDiceSize, "
            + "weaponCategories.cost, weaponCategories.costUnits, weaponCategories.weight, weaponCategories.notes "
            //join
            + "FROM " + Util.join("items", "id", "weaponCategories", "itemId")
            + ";";

    /**
     * Returns the new id. Values are spliced into the SQL text: the three text fields pass through
     * Util.getSafeString and are wrapped in single quotes, and melee is written as 1 or 0. For the
     * Club seed row, melee true becomes 1 and weight 2.0 is written as 2.0 by Java's
     * double-to-string conversion.
     */
    public static int insert(SQLiteDatabase db, String name, int weaponTypeId, int equipSlotId,
                             boolean melee, int damageDice, int damageDiceSize, String damageType,
                             int ammoId, int rangeNormal, int rangeLong, int versatileDamageDice,
                             int versatileDamageDiceSize, int cost, String costUnits, double weight, String notes) {
        // Table is subclass of items
        int id = ItemsTable.insert(db, 1, name);
        // The items row is created first because its returned id is the itemId written here.
        String query = "INSERT INTO weaponCategories (itemId, weaponTypeId, equipSlotId, melee, damageDice, "
                + "damageDiceSize, damageType, ammoId, rangeNormal, rangeLong, "
                + "versatileDamageDice, versatileDamageDiceSize, cost, costUnits, weight, notes) VALUES ("
                + id + ", "
                + weaponTypeId + ", " + equipSlotId + ", " + (melee ? 1 : 0) + ", "
                + damageDice + ", " + damageDiceSize + ", '" + Util.getSafeString(damageType) + "', "
                + ammoId + ", " + rangeNormal + ", " + rangeLong + ", " + versatileDamageDice + ", "
                + versatileDamageDiceSize + ", " + cost + ", '" + Util.getSafeString(costUnits) + "', "
                + weight + ", '" + Util.getSafeString(notes) + "');";
        db.execSQL(query);
        // The returned id is the items id, which is also this row's itemId and the view's id
        // column.
        return id;
    }

    /**
     * Renames the items row through ItemsTable.update and then overwrites every category column of
     * the row whose itemId matches; the id itself never changes, and an id with no row makes the
     * UPDATE change nothing.
     */
    public static void update(SQLiteDatabase db, int id, String name, int weaponTypeId, int equipSlotId,
                             boolean melee, int damageDice, int damageDiceSize, String damageType,
                             int ammoId, int rangeNormal, int rangeLong, int versatileDamageDice,
                             int versatileDamageDiceSize, int cost, String costUnits, double weight, String notes) {
        // Table is subclass of items
        ItemsTable.update(db, id, 1, name);
        String query = "UPDATE weaponCategories SET " + "weaponTypeId=" + weaponTypeId
                + ", equipSlotId=" + equipSlotId + ", melee=" + (melee ? 1 : 0)
                + ", damageDice=" + damageDice + ", damageDiceSize=" + damageDiceSize
                + ", damageType='" + Util.getSafeString(damageType) + "', ammoId=" + ammoId
                + ", rangeNormal=" + rangeNormal + ", rangeLong=" + rangeLong
                + ", versatileDamageDice=" + versatileDamageDice
                + ", versatileDamageDiceSize=" + versatileDamageDiceSize + ", cost=" + cost
                + ", costUnits='" + Util.getSafeString(costUnits) + "'"
                + ", weight=" + weight + ", notes='" + Util.getSafeString(notes) + "'"
                + " WHERE itemId=" + id + ";";
        db.execSQL(query);
    }

    /**
     * Deletes the weapons row that has this itemId, renames the items row, and then inserts a new
     * weaponCategories row keyed by the same id rather than updating an existing one.
     */
    public static void updateFromCustomWeapon(SQLiteDatabase db, int id, String name, int weaponTypeId, int equipSlotId,
                              boolean melee, int damageDice, int damageDiceSize, String damageType,
                              int ammoId, int rangeNormal, int rangeLong, int versatileDamageDice,
                              int versatileDamageDiceSize, int cost, String costUnits, double weight, String notes) {
        // clean up weapons first
        String query = "DELETE FROM weapons WHERE itemId=" + id + ";";
        // The weapons row is removed before the category row is written, so the id does not end up
        // in both tables.
        db.execSQL(query);
        ItemsTable.update(db, id, 1, name);
        query = "INSERT INTO weaponCategories (itemId, weaponTypeId, equipSlotId, melee, damageDice, "
                + "damageDiceSize, damageType, ammoId, rangeNormal, rangeLong, "
                + "versatileDamageDice, versatileDamageDiceSize, cost, costUnits, weight, notes) VALUES ("
                + id + ", "
                + weaponTypeId + ", " + equipSlotId + ", " + (melee ? 1 : 0) + ", "
                + damageDice + ", " + damageDiceSize + ", '" + Util.getSafeString(damageType) + "', "
                + ammoId + ", " + rangeNormal + ", " + rangeLong + ", " + versatileDamageDice + ", "
                + versatileDamageDiceSize + ", " + cost + ", '" + Util.getSafeString(costUnits) + "', "
                + weight + ", '" + Util.getSafeString(notes) + "');";
        db.execSQL(query);
    }

    /**
     * Arguments follow insert's order: name, weaponTypeId, equipSlotId, melee, damage dice count
     * and size, damage type, ammoId, normal and long range, versatile dice count and size, cost,
     * cost units, weight, notes. Zero fills any value that does not apply.
     */
    public static void initializeData(SQLiteDatabase db) {
        // Club: one 4-sided die of bludgeoning damage, with no ranges, ammo or versatile dice,
        // costing 1 SP and weighing 2.0.
        insert(db, "Club", 1, 2, true, 1, 4, "bludgeoning", 0, 0, 0, 0, 0, 1, "SP", 2.0, "");
        // Dagger is melee yet stores ranges 20 and 60; findPerfectMatch compares these only when
        // the thrown property is present.
        insert(db, "Dagger", 1, 2, true, 1, 4, "piercing", 0, 20, 60, 0, 0, 2, "GP", 1.0, "");
        insert(db, "Greatclub", 1, 2, true, 1, 8, "bludgeoning", 0, 0, 0, 0, 0, 2, "SP", 10.0, "");
        insert(db, "Handaxe", 1, 2, true, 1, 6, "slashing", 0, 20, 60, 0, 0, 5, "GP", 2.0, "");
        insert(db, "Javelin", 1, 2, true, 1, 6, "piercing", 0, 30, 120, 0, 0, 5, "SP", 2.0, "");
        insert(db, "Light Hammer", 1, 2, true, 1, 4, "bludgeoning", 0, 20, 60, 0, 0, 2, "GP", 2.0, "");
        insert(db, "Mace", 1, 2, true, 1, 6, "bludgeoning", 0, 0, 0, 0, 0, 5, "GP", 4.0, "");
        // Quarterstaff deals 1d6 normally and 1d8 through the versatile dice columns (1, 8).
        insert(db, "Quarterstaff", 1, 2, true, 1, 6, "bludgeoning", 0, 0, 0, 1, 8, 2, "SP", 4.0, "");
        insert(db, "Sickle", 1, 2, true, 1, 4, "slashing", 0, 0, 0, 0, 0, 1, "GP", 2.0, "");
        insert(db, "Spear", 1, 2, true, 1, 6, "piercing", 0, 20, 60, 1, 8, 1, "GP", 3.0, "");
        // Unarmed uses a one-sided die, so its damage roll is always 1 before bonuses, and it
        // costs 0.
        insert(db, "Unarmed", 1, 2, true, 1, 1, "bludgeoning", 0, 0, 0, 0, 0, 0, "GP", 0.0, "");
        // Ammunition weapons like this one set a nonzero ammoId; rows without ammunition, melee or
        // not, use 0.
        insert(db, "Light Crossbow", 1, 2, false, 1, 8, "piercing", 17, 80, 320, 0, 0, 25, "GP", 5.0, "");
        insert(db, "Dart", 1, 2, false, 1, 4, "piercing", 0, 20, 60, 0, 0, 5, "CP", 0.25, "");
        insert(db, "Shortbow", 1, 2, false, 1, 6, "piercing", 15, 80, 320, 0, 0, 25, "GP", 2.0, "");
        insert(db, "Sling", 1, 2, false, 1, 4, "bludgeoning", 18, 30, 120, 0, 0, 1, "SP", 0.0, "");
        insert(db, "Battleaxe", 2, 2, true, 1, 8, "slashing", 0, 0, 0, 1, 10, 10, "GP", 4.0, "");
        insert(db, "Flail", 2, 2, true, 1, 8, "bludgeoning", 0, 0, 0, 0, 0, 10, "GP", 2.0, "");
        insert(db, "Glaive", 2, 2, true, 1, 10, "slashing", 0, 0, 0, 0, 0, 20, "GP", 6.0, "");
        insert(db, "Greateaxe", 2, 2, true, 1, 12, "slashing", 0, 0, 0, 0, 0, 30, "GP", 7.0, "");
        // Greatsword stores two dice of size 6, that is 2d6, rather than one larger die.
        insert(db, "Greatsword", 2, 2, true, 2, 6, "slashing", 0, 0, 0, 0, 0, 50, "GP", 6.0, "");
        insert(db, "Halberd", 2, 2, true, 1, 10, "slashing", 0, 0, 0, 0, 0, 20, "GP", 6.0, "");
        insert(db, "Lance", 2, 2, true, 1, 12, "piercing", 0, 0, 0, 0, 0, 10, "GP", 6.0, "You have disadvantage when you use a lance to attack a target within 5 feet of you. Also a lance requires two hands to wield when you aren't mounted.");
        insert(db, "Longsword", 2, 2, true, 1, 8, "slashing", 0, 0, 0, 1, 10, 15, "GP", 3.0, "");
        insert(db, "Maul", 2, 2, true, 2, 6, "bludgeoning", 0, 0, 0, 0, 0, 10, "GP", 10.0, "");
        insert(db, "Morningstar", 2, 2, true, 1, 8, "piercing", 0, 0, 0, 0, 0, 15, "GP", 4.0, "");
        insert(db, "Pike", 2, 2, true, 1, 10, "piercing", 0, 0, 0, 0, 0, 5, "GP", 18.0, "");
        insert(db, "Rapier", 2, 2, true, 1, 8, "piercing", 0, 0, 0, 0, 0, 25, "GP", 2.0, "");
        insert(db, "Scimitar", 2, 2, true, 1, 6, "slashing", 0, 0, 0, 0, 0, 25, "GP", 3.0, "");
        insert(db, "Shortsword", 2, 2, true, 1, 6, "piercing", 0, 0, 0, 0, 0, 10, "GP", 2.0, "");
        insert(db, "Trident", 2, 2, true, 1, 6, "piercing", 0, 20, 60, 1, 8, 5, "GP", 4.0, "");
        insert(db, "War Pick", 2, 2, true, 1, 8, "piercing", 0, 0, 0, 0, 0, 5, "GP", 2.0, "");
        insert(db, "Warhammer", 2, 2, true, 1, 8, "bludgeoning", 0, 0, 0, 1, 10, 15, "GP", 2.0, "");
        insert(db, "Whip", 2, 2, true, 1, 4, "slashing", 0, 0, 0, 0, 0, 2, "GP", 3.0, "");
        insert(db, "Blowgun", 2, 2, false, 1, 1, "piercing", 16, 25, 100, 0, 0, 10, "GP", 1.0, "");
        insert(db, "Hand Crossbow", 2, 2, false, 1, 6, "piercing", 17, 30, 120, 0, 0, 75, "GP", 3.0, "");
        insert(db, "Heavy Crossbow", 2, 2, false, 1, 10, "piercing", 17, 100, 400, 0, 0, 50, "GP", 18.0, "");
        insert(db, "Longbow", 2, 2, false, 1, 8, "piercing", 15, 150, 600, 0, 0, 50, "GP", 2.0, "");
        // Net has no damage: dice count and size are 0 and the damage type is empty, and its rules
        // are kept in notes.
        insert(db, "Net", 2, 2, false, 0, 0, "", 0, 5, 15, 0, 0, 1, "GP", 3.0, "A larger or smaller creature hit by a net is restrained until it is freed. A net has no effect on creatures that are formless, or that are Huge or larger. A creature can use its action to make a DC 10 Strength check, freeing itself or another creature within its reach on a success. Dealing 5 slashing damage to the net (AC 10) also frees the creature without harming it, ending the effect and destroying the net. When you use an action, bonus action, or reaction to attack with a net, you can make only one attack regardless of the number of attacks you can normally make.");
    }

    /**
     * The view is created after the table it selects from, and the seed rows go in last; insert
     * also writes to items, so that table must already exist.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    /**
     * Drops the table and then the view that reads it; IF EXISTS lets this run when either one is
     * absent.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS weaponCategories");
        db.execSQL("DROP VIEW IF EXISTS weaponCategoriesView");
    }

    /**
     * Removes rows in a set order: proficiency rows, property rows, the category row and finally
     * the items row, so the shared id is deleted from items only after the rows that use it.
     */
    public static void delete(SQLiteDatabase db, int id) {
        // profs
        CharacterWeaponProfsTable.deleteWeapon(id, db);
        // properties
        String query = "DELETE FROM weaponProperties WHERE itemId=" + id + ";";
        db.execSQL(query);
        // category
        query = "DELETE FROM weaponCategories WHERE itemId=" + id + ";";
        db.execSQL(query);
        // base table
        ItemsTable.deleteItem(db, id, 1);
    }

    /**
     * Decodes the row the cursor currently points at, so the caller must have positioned it on a
     * valid row of a SELECT * from the view. Besides reading columns, it runs four more lookups on
     * db, for properties, slot type, weapon type and ammo; melee is true only for a stored 1.
     */
    private static WeaponCategory createWeaponCategory(Cursor cursor, SQLiteDatabase db) {
        List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(ID_INDEX), db);
        EquipmentSlotType slot = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
        WeaponCategory category = new WeaponCategory(cursor.getInt(ID_INDEX), cursor.getString(CATEGORY_INDEX),
                WeaponTypesTable.getWeaponType(cursor.getInt(WEAPON_TYPE_ID_INDEX), db), slot,
                cursor.getInt(MELEE_INDEX) == 1, cursor.getInt(DAMAGE_DICE_INDEX), cursor.getInt(DAMAGE_DICE_SIZE_INDEX),
                cursor.getString(DAMAGE_TYPE_INDEX), properties, AmmoCategoriesTable.getAmmo(cursor.getInt(AMMO_ID_INDEX), db),
                cursor.getInt(RANGE_NORMAL_INDEX), cursor.getInt(RANGE_LONG_INDEX), cursor.getInt(VERSATILE_DAMAGE_DICE_INDEX),
                cursor.getInt(VERSATILE_DAMAGE_DICE_SIZE_INDEX), cursor.getInt(COST_INDEX), cursor.getString(COST_UNITS_INDEX),
                cursor.getDouble(WEIGHT_INDEX), cursor.getString(NOTES_INDEX));
        return category;
    }

    /**
     * Decodes the row the same way as createWeaponCategory, then wraps it in a BasicWeapon with
     * quantity and enchantment, attack and damage bonuses of 0, a null equipped slot, and
     * equipped, attuned and identified all false.
     */
    private static BasicWeapon createBasicWeapon(Cursor cursor, SQLiteDatabase db) {
        List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(ID_INDEX), db);
        EquipmentSlotType slot = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
        WeaponCategory category = new WeaponCategory(cursor.getInt(ID_INDEX), cursor.getString(CATEGORY_INDEX),
                WeaponTypesTable.getWeaponType(cursor.getInt(WEAPON_TYPE_ID_INDEX), db), slot,
                cursor.getInt(MELEE_INDEX) == 1, cursor.getInt(DAMAGE_DICE_INDEX), cursor.getInt(DAMAGE_DICE_SIZE_INDEX),
                cursor.getString(DAMAGE_TYPE_INDEX), properties, AmmoCategoriesTable.getAmmo(cursor.getInt(AMMO_ID_INDEX), db),
                cursor.getInt(RANGE_NORMAL_INDEX), cursor.getInt(RANGE_LONG_INDEX), cursor.getInt(VERSATILE_DAMAGE_DICE_INDEX),
                cursor.getInt(VERSATILE_DAMAGE_DICE_SIZE_INDEX), cursor.getInt(COST_INDEX), cursor.getString(COST_UNITS_INDEX),
                cursor.getDouble(WEIGHT_INDEX), cursor.getString(NOTES_INDEX));
        return new BasicWeapon(category, 0, 0, 0, 0, null, false, false, false);
    }

    /**
     * Carries per-instance state from the caller; the parameter order here differs from the
     * BasicWeapon constructor, where quantity comes straight after the category.
     */
    private static BasicWeapon createBasicWeapon(Cursor cursor, SQLiteDatabase db,
                                                 int enchantmentBonus, int attackBonus, int damageBonus,
                                                 EquipmentSlot equippedSlot, boolean isEquipped, boolean isAttuned, boolean isIdentified,
                                                 int quantity) {
        List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(ID_INDEX), db);
        EquipmentSlotType slot = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
        WeaponCategory category = new WeaponCategory(cursor.getInt(ID_INDEX), cursor.getString(CATEGORY_INDEX),
                WeaponTypesTable.getWeaponType(cursor.getInt(WEAPON_TYPE_ID_INDEX), db), slot,
                cursor.getInt(MELEE_INDEX) == 1, cursor.getInt(DAMAGE_DICE_INDEX), cursor.getInt(DAMAGE_DICE_SIZE_INDEX),
                cursor.getString(DAMAGE_TYPE_INDEX), properties, AmmoCategoriesTable.getAmmo(cursor.getInt(AMMO_ID_INDEX), db),
                cursor.getInt(RANGE_NORMAL_INDEX), cursor.getInt(RANGE_LONG_INDEX), cursor.getInt(VERSATILE_DAMAGE_DICE_INDEX),
                cursor.getInt(VERSATILE_DAMAGE_DICE_SIZE_INDEX), cursor.getInt(COST_INDEX), cursor.getString(COST_UNITS_INDEX),
                cursor.getDouble(WEIGHT_INDEX), cursor.getString(NOTES_INDEX));
        return new BasicWeapon(category, quantity, enchantmentBonus, attackBonus, damageBonus, equippedSlot, isEquipped, isAttuned, isIdentified);
    }

    /**
     * Returns null when no row has this id and always closes the cursor before returning.
     */
    public static WeaponCategory getWeaponCategory(int id, SQLiteDatabase db) {
        String query = "SELECT * FROM weaponCategoriesView WHERE id=" + id + ";";
        Cursor cursor = db.rawQuery(query, null);
        // On an empty result moveToFirst leaves the cursor after the last row, which the
        // isAfterLast check catches.
        cursor.moveToFirst();
        WeaponCategory category = null;
        if (!cursor.isAfterLast()) {
            category = createWeaponCategory(cursor, db);
        }
        cursor.close();
        return category;
    }

    /**
     * Get all basic info on a weapon
     *
     * @param id - Integer - ID of the weapon category
     * @param db - database to read from
     * @return BasicWeapon - weapon of given ID, or null if there is none
     */
    public static BasicWeapon getBasicWeapon(int id, SQLiteDatabase db) {
        // Runs the same lookup as getWeaponCategory but decodes with createBasicWeapon, giving a
        // weapon with zero quantity and default flags.
        String query = "SELECT * FROM weaponCategoriesView WHERE id=" + id + ";";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        BasicWeapon weapon = null;
        if (!cursor.isAfterLast()) {
            weapon = createBasicWeapon(cursor, db);
        }
        cursor.close();
        return weapon;
    }

    /**
     * The id is the third parameter, between other ints, so callers must keep enchantmentBonus and
     * id in order; the remaining values pass through unchanged to the BasicWeapon.
     */
    public static BasicWeapon getBasicWeapon(SQLiteDatabase db, int enchantmentBonus, int id,
                                             int attackBonus, int damageBonus,
                                             EquipmentSlot equippedSlot, boolean isEquipped, boolean isAttuned, boolean isIdentified,
                                             int quantity) {
        String query = "SELECT * FROM weaponCategoriesView WHERE id=" + id + ";";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        BasicWeapon weapon = null;
        if (!cursor.isAfterLast()) {
            weapon = createBasicWeapon(cursor, db, enchantmentBonus, attackBonus, damageBonus, equippedSlot, isEquipped, isAttuned, isIdentified, quantity);
        }
        cursor.close();
        return weapon;
    }

    /**
     * Columns 0 and 1 refer to this two-column projection, not the index constants. No ORDER BY is
     * given, so row order is whatever SQLite returns, and an unknown type id gives an empty list.
     */
    public static List<ListObject> getWeaponCategoriesByTypeId(SQLiteDatabase db, int weaponTypeId) {
        List<ListObject> weapons = new ArrayList<>();
        String query = "SELECT id, category FROM weaponCategoriesView WHERE weaponTypeId=" + weaponTypeId + ";";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            weapons.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return weapons;
    }

    /**
     * Sorts categories by name case-insensitively and leaves out the row with id 180. When
     * allowOther is set, an entry named Other with id 0 is appended after sorting, so it always
     * comes last.
     */
    public static List<ListObject> getWeaponCategoriesSource(SQLiteDatabase db, boolean allowOther) {
        List<ListObject> list = new ArrayList<>();
        String query = "SELECT id, category FROM weaponCategoriesView"
                + " WHERE id != 180"
                + " ORDER BY category COLLATE NOCASE;";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        if (allowOther) {
            list.add(new ListObject(0, "Other"));
        }
        return list;
    }

    /**
     * Items that depend on a category are the weapons built from it, as listed by WeaponsTable.
     */
    public static List<ListObject> getDependantItems(SQLiteDatabase db, int id) {
        return WeaponsTable.getWeaponsByCategoryId(db, id);
    }
    // Characters never depend directly on a weapon category
    public static List<ListObject> getDependantCharacters(SQLiteDatabase db) {
        // Returns a new empty list on each call, so callers can handle it like any other result.
        List<ListObject> dependantCharacters = new ArrayList<>();
        return dependantCharacters;
    }

    /**
     * Scans the category's property list linearly by id and stops at the first hit; an empty list
     * gives false.
     */
    private static boolean hasProperty(WeaponCategory category, int propertyId) {
        boolean found = false;
        for (int i = 0; i < category.getProperties().size(); i++) {
            ListObject property = category.getProperties().get(i);
            if (property.getId() == propertyId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Matches by content rather than by id, and returns null when target is null or nothing
     * matches. Scalar columns are filtered in SQL, and then each candidate row is checked in Java
     * against the linked weapon type, slot, ammo and property list.
     */
    public static WeaponCategory findPerfectMatch(SQLiteDatabase db, WeaponCategory target) {
        if (target == null) {
            return null;
        }
        // property ids: 11 = versatile, 1 = ammunition, 9 = thrown
        boolean hasVersatile = hasProperty(target, 11);
        // isAmmo decides whether the ammo link is checked at all; hasVersatile and hasRanges
        // decide whether those columns join the WHERE clause.
        boolean isAmmo = hasProperty(target, 1);
        // A melee target without property 9 gets false, so its stored ranges are ignored. A melee
        // target with property 9, or any non-melee one, gets true, so ranges such as 80 and 320
        // must equal the row's exactly.
        boolean hasRanges = target.isMelee() && !hasProperty(target, 9) ? false : true; // If it's melee but not thrown, then it doesn't have ranges
        // Name, melee flag, damage dice and damage type are always compared; text goes through
        // Util.getSafeString, as in insert, so it is compared against values written the same way.
        String query = "SELECT * FROM weaponCategoriesView WHERE "
                + "category='" + Util.getSafeString(target.getName()) + "' AND "
                + "melee=" + (target.isMelee() ? 1 : 0) + " AND "
                + "damageDice=" + target.getDamageDice() + " AND "
                + "damageDiceSize=" + target.getDamageDiceSize() + " AND "
                + "damageType='" + Util.getSafeString(target.getDamageType()) + "'";
        if (hasRanges) {
            query += " AND rangeNormal=" + target.getRangeNormal()
                    + " AND rangeLong=" + target.getRangeLong();
        }
        // Versatile dice are compared only when target has property 11, so a non-versatile target
        // matches rows whatever those columns hold.
        if (hasVersatile) {
            query += " AND versatileDamageDice=" + target.getVersatileDamageDice()
                    + " AND versatileDamageDiceSize=" + target.getVersatileDamageDiceSize();
        }
        // Cost, units, weight and notes must always match; weight is a double in Java's decimal
        // form, so 0.25 becomes weight=0.25.
        query += " AND cost=" + target.getCost()
                + " AND costUnits='" + Util.getSafeString(target.getCostUnits()) + "'"
                + " AND weight=" + target.getWeight()
                + " AND notes='" + Util.getSafeString(target.getNotes()) + "';";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<WeaponCategory> perfectMatches = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            // Properties are loaded for each candidate row so the whole list can be compared with
            // Util.isPerfectMatch.
            List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(ID_INDEX), db);
            // Linked records are resolved to local ones through their own findPerfectMatch; these
            // results do not depend on the row, so every row is compared against the same ammo,
            // weaponType and equipSlotType.
            AmmoCategory ammo = isAmmo ? AmmoCategoriesTable.findPerfectMatch(db, target.getAmmo()) : null;
            WeaponType weaponType = WeaponTypesTable.findPerfectMatch(db, target.getWeaponType());
            EquipmentSlotType equipSlotType = EquipSlotTypesTable.findPerfectMatch(db, target.getEquipmentSlotType());
            // The ammo test passes when target is not an ammunition weapon, has no ammo, has ammo
            // id 0, or when the resolved local ammo's id equals the row's ammoId; weapon type and
            // slot must both resolve and equal the row's columns.
            if ((!isAmmo || target.getAmmo() == null || target.getAmmo().getId() == 0
                    || (ammo != null && ammo.getId() == cursor.getInt(AMMO_ID_INDEX)))
                    && weaponType != null && weaponType.getId() == cursor.getInt(WEAPON_TYPE_ID_INDEX)
                    && equipSlotType != null && equipSlotType.getId() == cursor.getInt(EQUIP_SLOT_ID_INDEX)
                    && Util.isPerfectMatch(properties, target.getProperties())) {
                // A row is decoded only after it passes, which runs its own lookups for properties
                // and linked records.
                perfectMatches.add(createWeaponCategory(cursor, db));
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (perfectMatches.size() == 0) {
            return null;
        }
        // When several rows pass, the first in cursor order is returned and the rest are dropped.
        return perfectMatches.get(0);
    }

}
