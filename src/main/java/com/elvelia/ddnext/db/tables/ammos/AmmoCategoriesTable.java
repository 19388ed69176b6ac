/*
 * Stores each ammo category as a row in the shared items table, created through ItemsTable with
 * type 7, plus an ammoCategories row with the same id that holds cost, cost units, weight and
 * notes. ammoCategoriesView joins the two so that reads get id and name together with the details.
 * Writes go through ItemsTable first so that the item id becomes the category's primary key, and
 * deletes remove the ammoCategories row before the item. Readers select * from the view, index its
 * columns by position and build AmmoCategory or BasicAmmo models; findPerfectMatch looks for a
 * stored row equal in every field.
 */
package com.elvelia.ddnext.db.tables.ammos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AmmoCategoriesTable
{
    public static final String AMMO_CATEGORIES_TABLE = "ammoCategories";
    public static final String AMMO_CATEGORIES_VIEW = "ammoCategoriesView";

    public static final String COL_ID = "itemId";
    public static final String COL_COST = "cost";
    public static final String COL_COST_UNITS = "costUnits";
    public static final String COL_WEIGHT = "weight";
    public static final String COL_NOTES = "notes";

    /**
     * The primary key is also a foreign key to items.id, so the items row must exist first.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + AMMO_CATEGORIES_TABLE + " ( " +
        COL_ID + " integer primary key not null, " +
        COL_COST + " integer not null, " +
        COL_COST_UNITS + " text not null, " +
        COL_WEIGHT + " numeric not null, " +
        COL_NOTES + " text not null, " +
        Util.foreignKey(COL_ID, "items", "id", false) +
        ");";

    /**
     * The column order here fixes the indexes 0 to 5 used by the create helpers, and the key is
     * exposed as id so that queries can filter on id.
     */
    public static final String CREATE_VIEW = "CREATE VIEW " + AMMO_CATEGORIES_VIEW + " AS " +
        "SELECT " +
        AMMO_CATEGORIES_TABLE + "." + COL_ID + " AS id, " +
        "items.name AS name, " +
        AMMO_CATEGORIES_TABLE + "." + COL_COST + ", " +
        AMMO_CATEGORIES_TABLE + "." + COL_COST_UNITS + ", " +
        AMMO_CATEGORIES_TABLE + "." + COL_WEIGHT + ", " +
        AMMO_CATEGORIES_TABLE + "." + COL_NOTES + " " +
        "FROM " + Util.join("items", "id", AmmoCategoriesTable.AMMO_CATEGORIES_TABLE, AmmoCategoriesTable.COL_ID) + ";";

    private static AmmoCategoriesTable context = null;

    public static AmmoCategoriesTable getContext()
    {
        if(context == null)
        {
            new AmmoCategoriesTable();
        }

        return context;
    }

    public AmmoCategoriesTable()
    {
        context = this;
    }

    public static int insert(SQLiteDatabase db, String name, int cost, String costUnits, double weight, String notes)
    {
        // The items row is inserted first and its returned id, narrowed from long to int, becomes
        // the ammoCategories key the foreign key requires.
        int id = (int)ItemsTable.insert(db, 7, name);
        db.execSQL("INSERT INTO " + AMMO_CATEGORIES_TABLE + " (" + COL_ID + ", " + COL_COST + ", " + COL_COST_UNITS + ", " + COL_WEIGHT + ", " + COL_NOTES + ") VALUES (" + id + ", " + cost + ", '" + Util.getSafeString(costUnits) + "', " + weight + ", '" + Util.getSafeString(notes) + "');");
        return id;
    }

    public static void update(SQLiteDatabase db, int id, String name, int cost, String costUnits, double weight, String notes)
    {
        // The name is stored in items, so it is updated there and the remaining fields here.
        ItemsTable.update(db, id, 7, name);
        db.execSQL("UPDATE " + AMMO_CATEGORIES_TABLE + " SET " + COL_COST + "=" + cost + ", " + COL_COST_UNITS + "='" + Util.getSafeString(costUnits) + "', " + COL_WEIGHT + "=" + weight + ", " + COL_NOTES + "='" + Util.getSafeString(notes) + "' WHERE " + COL_ID + "=" + id + ";");
    }

    public static void updateFromCustomAmmo(SQLiteDatabase db, int id, String name, int cost, String costUnits, double weight, String notes)
    {
        // Turns an entry stored as an ammo into a category with the same id: its ammos row is
        // removed, the shared items row is updated in place, and a new ammoCategories row is
        // inserted. No ammoCategories row may already exist for this id.
        db.execSQL("DELETE FROM ammos WHERE itemId=" + id + ";");
        ItemsTable.update(db, id, 7, name);
        db.execSQL("INSERT INTO " + AMMO_CATEGORIES_TABLE + " (" + COL_ID + ", " + COL_COST + ", " + COL_COST_UNITS + ", " + COL_WEIGHT + ", " + COL_NOTES + ") VALUES (" + id + ", " + cost + ", '" + Util.getSafeString(costUnits) + "', " + weight + ", '" + Util.getSafeString(notes) + "');");
    }

    public static void initializeData(SQLiteDatabase db)
    {
        // Seeds four categories priced in CP, with weights as decimals such as 0.05 for an arrow.
        insert(db, "Arrow", 5, "CP", 0.05, "");
        insert(db, "Blowgun Needle", 2, "CP", 0.02, "");
        insert(db, "Crossbow Bolt", 5, "CP", 0.075, "");
        insert(db, "Sling Bullet", 1, "CP", 0.075, "");
    }

    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE);
        // The view comes after the table because it selects from it.
        db.execSQL(CREATE_VIEW);

        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + AMMO_CATEGORIES_TABLE);
        db.execSQL("DROP VIEW IF EXISTS " + AMMO_CATEGORIES_VIEW);
    }

    public static void delete(SQLiteDatabase db, int id)
    {
        // The child row goes before the item row so the foreign key is never left pointing at a
        // missing item.
        db.execSQL("DELETE FROM " + AMMO_CATEGORIES_TABLE + " WHERE " + COL_ID + "=" + id + ";");
        ItemsTable.deleteItem(db, id, 7);
    }

    private static AmmoCategory createAmmoCategory(Cursor c, SQLiteDatabase db)
    {
        return new AmmoCategory(
            c.getInt(0),    /*< id */
            c.getString(1), /*< name */
            c.getInt(2),    /*< cost */
            c.getString(3), /*< costUnits */
            c.getDouble(4), /*< weight */
            c.getString(5));    /*< notes */
    }

    private static BasicAmmo createBasicAmmo(Cursor c, SQLiteDatabase db)
    {
        AmmoCategory category = new AmmoCategory(
            c.getInt(0),    /*< id */
            c.getString(1), /*< name */
            c.getInt(2),    /*< cost */
            c.getString(3), /*< costUnits */
            c.getDouble(4), /*< weight */
            c.getString(5));    /*< notes */

        return new BasicAmmo(category, 0, 0, 0, 0, false, false, false); // quantity and properties left at defaults
    }

    /**
     * The cursor must be positioned on an ammoCategoriesView row, because columns 0 to 5 are read
     * by position.
     */
    private static BasicAmmo createBasicAmmo(Cursor c, SQLiteDatabase db, int damage, int damageLarge, int magicBonus, boolean isMagic, boolean isSilver, boolean isAdamantine, int quantity)
    {
        AmmoCategory category = new AmmoCategory(
            c.getInt(0),    /*< id */
            c.getString(1), /*< name */
            c.getInt(2),    /*< cost */
            c.getString(3), /*< costUnits */
            c.getDouble(4), /*< weight */
            c.getString(5));    /*< notes */

        // BasicAmmo takes quantity second, before damage, which is a different order from this
        // method's parameters.
        return new BasicAmmo(category, quantity, damage, damageLarge, magicBonus, isMagic, isSilver, isAdamantine);
    }

    public static AmmoCategory getAmmo(int id, SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT * FROM " + AMMO_CATEGORIES_VIEW + " WHERE id=" + id + ";", null);
        c.moveToFirst();
        // A missing id returns an empty AmmoCategory, whereas both getBasicAmmo overloads return
        // null.
        AmmoCategory ret = new AmmoCategory();
        if(!c.isAfterLast())
            ret = createAmmoCategory(c, db);
        c.close();
        return ret;
    }

    public static BasicAmmo getBasicAmmo(int id, SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT * FROM " + AMMO_CATEGORIES_VIEW + " WHERE id=" + id + ";", null);
        c.moveToFirst();
        BasicAmmo ret = null;
        if(!c.isAfterLast())
            ret = createBasicAmmo(c, db);
        c.close();
        return ret;
    }

    /**
     * damage comes before id in this parameter list, so callers must pass them in this order.
     */
    public static BasicAmmo getBasicAmmo(SQLiteDatabase db, int damage, int id, int damageLarge, int magicBonus, boolean isMagic, boolean isSilver, boolean isAdamantine, int quantity)
    {
        Cursor c = db.rawQuery("SELECT * FROM " + AMMO_CATEGORIES_VIEW + " WHERE id=" + id + ";", null);
        c.moveToFirst();
        BasicAmmo ret = null;
        if(!c.isAfterLast())
            ret = createBasicAmmo(c, db, damage, damageLarge, magicBonus, isMagic, isSilver, isAdamantine, quantity);
        c.close();
        return ret;
    }

    public static List<ListObject> getAmmos(SQLiteDatabase db)
    {
        List<ListObject> ret = new ArrayList<ListObject>();
        Cursor c = db.rawQuery("SELECT id, name FROM " + AMMO_CATEGORIES_VIEW + " ORDER BY name COLLATE NOCASE;", null);
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            ret.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    public static List<ListObject> getAmmosSource(SQLiteDatabase db)
    {
        List<ListObject> ret = getAmmos(db);
        // An entry with id 0 named Other is added after sorting, so it is always last.
        ret.add(new ListObject(0, "Other"));
        return ret;
    }

    public static List<Integer> getFilteredIds(SQLiteDatabase db, String filter)
    {
        List<Integer> ret = new ArrayList<Integer>();
        // Same search as AllAmmosView.getFilteredIds, but limited to categories.
        Cursor c = db.rawQuery("SELECT id FROM " + AMMO_CATEGORIES_VIEW + (filter != null ? " WHERE name LIKE '%" + Util.getSafeString(filter) + "%'" : "") + " ORDER BY name COLLATE NOCASE;", null);
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            ret.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return ret;
    }

    public static AmmoCategory findPerfectMatch(SQLiteDatabase db, AmmoCategory category)
    {
        // A null category returns null without querying.
        if(category == null)
            return null;

        // Every field must be equal, with weight compared as a number, so a category that differs
        // only in notes or cost units is not a match.
        Cursor c = db.rawQuery("SELECT * FROM " + AMMO_CATEGORIES_VIEW +
            " WHERE " +
            "name='" + Util.getSafeString(category.getName()) + "'" +
            " AND " + COL_COST + "=" + category.getCost() +
            " AND " + AmmoCategoriesTable.COL_COST_UNITS + "='" + Util.getSafeString(category.getCostUnits()) + "'" +
            " AND " + COL_WEIGHT + "=" + category.getWeight() +
            " AND " + AmmoCategoriesTable.COL_NOTES + "='" + Util.getSafeString(category.getNotes()) + "';", null);
        c.moveToFirst();
        List<AmmoCategory> ret = new ArrayList<AmmoCategory>();
        while(!c.isAfterLast())
        {
            ret.add(createAmmoCategory(c, db));
            c.moveToNext();
        }
        c.close();
        // With no match the result is null; with several identical rows only the first in query
        // order is returned.
        if(ret.size() == 0)
        {
            return null;
        }
        return ret.get(0);
    }
}
