/*
 * Keeps a link table that pairs item ids with weapon property type ids, and a view that joins each
 * pair to the item's name and the property's name. initializeTable builds the table, then the view
 * over it, then seeds fixed pairs. Writes go straight to the table. update replaces an item's
 * whole property set by deleting its rows and inserting the new list. Lookups read the view
 * through Util.getListNames, filtering by property to list weapons or by item to list properties.
 */
package com.elvelia.ddnext.db.tables.weapons;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class WeaponPropertiesTable
{
	/**
	 * The pair has no primary key or unique constraint, so inserting the same item/property pair
	 * twice stores two rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " +
											 "weaponProperties (" +
											 "itemId integer not null, " +
											 "propertyId integer not null, " +
											 Util.foreignKey("itemId", "items", "id", true) +
											 Util.foreignKey("propertyId", "weaponPropertyTypes", "id", false) +
											 ");";
	
	/**
	 * Column order is itemId, weaponName, propertyId, propertyName; the getters below select one
	 * id/name pair of these by column name.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW " +
			 								"weaponPropertiesView AS " +
			 								"SELECT " +
			 								"weaponProperties.itemId, " +
			 								"items.name AS weaponName, " +
			 								"weaponProperties.propertyId, " +
			 								"weaponPropertyTypes.name AS propertyName FROM " +
			 								Util.join("items", "id", "weaponProperties", "itemId") +
			 								Util.continueJoin("weaponProperties", "propertyId", "weaponPropertyTypes", "id") +
			 								";";
	
	public static void insert(SQLiteDatabase dbase, int itemId, int propertyId)
	{
		// Both ids are ints concatenated into the statement, so no quoting or escaping is
		// involved.
		dbase.execSQL("INSERT INTO weaponProperties " + 
					  "(itemId, propertyId) " +
					  "VALUES (" + itemId +
					  ", " + propertyId + ");");
	}
	
	/**
	 * Inserts one row per list entry in list order; an empty list inserts nothing, and each entry
	 * must have a non-null id or intValue() throws.
	 */
	public static void insert(SQLiteDatabase dbase, int itemId, List<ListObject> properties)
	{
		for (int i = 0; i < properties.size(); i++)
		{
			insert(dbase, itemId, properties.get(i).getId().intValue());
		}
	}
	
	public static void update(SQLiteDatabase dbase, int itemId, List<ListObject> properties)
	{
		// The delete runs first so the result is exactly the given list: an empty list leaves the
		// item with no property rows at all.
		dbase.execSQL("DELETE FROM weaponProperties WHERE itemId=" + itemId + ";");
		insert(dbase, itemId, properties);
	}
	
	public static void initializeData(SQLiteDatabase dbase)
	{
		// Fixed seed pairs, one row per item/property pair; an item with several properties
		// appears on several consecutive lines.
		insert(dbase, 170, 4);
		insert(dbase, 171, 2);
		insert(dbase, 171, 4);
		insert(dbase, 171, 9);
		insert(dbase, 172, 10);
		insert(dbase, 173, 4);
		insert(dbase, 173, 9);
		insert(dbase, 174, 9);
		insert(dbase, 175, 4);
		insert(dbase, 175, 9);
		insert(dbase, 177, 11);
		insert(dbase, 178, 4);
		insert(dbase, 179, 9);
		insert(dbase, 179, 11);
		insert(dbase, 181, 1);
		insert(dbase, 181, 5);
		insert(dbase, 181, 10);
		insert(dbase, 182, 2);
		insert(dbase, 182, 9);
		insert(dbase, 183, 1);
		insert(dbase, 183, 10);
		insert(dbase, 184, 1);
		insert(dbase, 185, 11);
		insert(dbase, 187, 3);
		insert(dbase, 187, 7);
		insert(dbase, 187, 10);
		insert(dbase, 188, 3);
		insert(dbase, 188, 10);
		insert(dbase, 189, 3);
		insert(dbase, 189, 10);
		insert(dbase, 190, 3);
		insert(dbase, 190, 7);
		insert(dbase, 190, 10);
		insert(dbase, 191, 7);
		insert(dbase, 191, 8);
		insert(dbase, 192, 11);
		insert(dbase, 193, 3);
		insert(dbase, 193, 10);
		insert(dbase, 195, 3);
		insert(dbase, 195, 7);
		insert(dbase, 195, 10);
		insert(dbase, 196, 2);
		insert(dbase, 197, 2);
		insert(dbase, 197, 4);
		insert(dbase, 198, 2);
		insert(dbase, 198, 4);
		insert(dbase, 199, 9);
		insert(dbase, 199, 11);
		insert(dbase, 201, 11);
		insert(dbase, 202, 2);
		insert(dbase, 202, 7);
		insert(dbase, 203, 1);
		insert(dbase, 203, 5);
		insert(dbase, 204, 1);
		insert(dbase, 204, 4);
		insert(dbase, 204, 5);
		insert(dbase, 205, 1);
		insert(dbase, 205, 3);
		insert(dbase, 205, 5);
		insert(dbase, 205, 10);
		insert(dbase, 206, 1);
		insert(dbase, 206, 3);
		insert(dbase, 206, 10);
		insert(dbase, 207, 8);
		insert(dbase, 207, 9);
	}
	
	public static void initializeTable(SQLiteDatabase dbase)
	{
		// Order matters: the view selects from weaponProperties, so the table must exist first,
		// and the seed inserts need the table too.
		dbase.execSQL(CREATE_TABLE);
		dbase.execSQL(CREATE_VIEW);
		initializeData(dbase);
	}
	
	public static void deleteTable(SQLiteDatabase dbase)
	{
		dbase.execSQL("DROP TABLE IF EXISTS weaponProperties");
		dbase.execSQL("DROP VIEW IF EXISTS weaponPropertiesView");
	}

	public static List<ListObject> getWeaponsByPropertyId(int propertyId, SQLiteDatabase dbase)
	{
		// Filters the view on propertyId and returns each matching itemId with its weaponName.
		return Util.getListNames(dbase, "weaponPropertiesView", "itemId, weaponName", "propertyId", propertyId);
	}

	public static List<ListObject> getPropertiesByItemId(int itemId, SQLiteDatabase dbase)
    {
		// Filters the view on itemId and returns each matching propertyId with its propertyName;
		// WeaponsTable uses this to fill a weapon's property list.
		return Util.getListNames(dbase, "weaponPropertiesView", "propertyId, propertyName", "itemId", itemId);
    }

	public static boolean inUse(int id, SQLiteDatabase dbase)
    {
	    return false;
    }
}
