/*
 * Stores named weapon types in an autoincrement table seeded with two names, and reads them back
 * as WeaponType objects or as id/name pairs. Names are passed through Util.getSafeString before
 * being placed in SQL text. insert returns the id of the new row through Util.getNewId.
 * findPerfectMatch finds an existing row by exact name, so callers can reuse a stored type instead
 * of adding a duplicate.
 */
package com.elvelia.ddnext.db.tables.weapons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Weapon.WeaponType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class WeaponTypesTable
{
	public static final String CREATE_TABLE = "CREATE TABLE " +
			 								 "weaponTypes" +
			 								 " (id integer primary key autoincrement, " +
			 								 "name text not null " +
			 								 ");";
	
	private static WeaponTypesTable context = null;
	
	/**
	 * The constructor stores itself in context, so the result of the new expression does not need
	 * to be kept; the first call creates the instance and later calls return it.
	 */
	public static WeaponTypesTable getContext()
	{
		if (context == null)
		{
			new WeaponTypesTable();
		}
		return context;
	}
	
	public WeaponTypesTable()
	{
		context = this;
	}
	
	/**
	 * Util.getNewId is queried right after the insert on the same connection, so another insert
	 * into weaponTypes between the two calls would change which id comes back.
	 */
	public static int insert(SQLiteDatabase dbase, String name)
	{
		dbase.execSQL("INSERT INTO weaponTypes " + 
				 	  "(name) " +
				 	  "VALUES ('" + Util.getSafeString(name) + "');");
		return Util.getNewId(dbase, "weaponTypes");
	}
	
	public static void update(SQLiteDatabase dbase, int id, String name)
	{
		// Targets a single row by its primary key; an id with no row changes nothing.
		dbase.execSQL("UPDATE weaponTypes" + 
					  " SET name='" + Util.getSafeString(name) + "'" +
					  " WHERE id=" + id + ";");
	}

	public static void initializeData(SQLiteDatabase dbase)
	{
		// In a freshly created autoincrement table these two inserts receive ids 1 and 2, in this
		// order.
		insert(dbase, "Simple");
		insert(dbase, "Martial");
	}
	
	public static void initializeTable(SQLiteDatabase dbase)
	{
		// Builds the same schema as CREATE_TABLE, so a column change must be made in both places,
		// and then seeds it.
		dbase.execSQL("CREATE TABLE " +
		 		   	  "weaponTypes" +
				 	  " (id integer primary key autoincrement, " +
				 	  "name text not null " +
				 	  ");");
		initializeData(dbase);
	}
	
	public static void deleteTable(SQLiteDatabase dbase)
	{
		dbase.execSQL("DROP TABLE IF EXISTS weaponTypes");
	}
	
	private static WeaponType createWeaponType(Cursor cursor)
	{
		// Relies on the column order of SELECT * on weaponTypes: id at index 0, name at index 1.
		return new WeaponType(cursor.getInt(0),
				   			  cursor.getString(1));
	}
	
	public static WeaponType getWeaponType(int id, SQLiteDatabase dbase)
	{
		Cursor cursor = dbase.rawQuery("SELECT * FROM weaponTypes" +
									   " WHERE id=" + id + ";", null);
		// Reads the first row without checking for one, so the id must exist in weaponTypes.
		cursor.moveToFirst();
		WeaponType weaponType = createWeaponType(cursor);
		cursor.close();
		
		return weaponType;
	}

	public static List<ListObject> getWeaponTypesSource(SQLiteDatabase dbase)
    {
		List<ListObject> objects = new ArrayList<ListObject>();
		Cursor cursor = dbase.rawQuery("SELECT id, name " +
				   					   "FROM weaponTypes;", null);
		// Walks every row in the order SQLite returns them, since the query has no ORDER BY; an
		// empty table yields an empty list.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			objects.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		
		return objects;
    }

	public static WeaponType findPerfectMatch(SQLiteDatabase dbase, WeaponType weaponType)
    {
		if (weaponType == null)
		{
			return null;
		}
		
	    // Compares with plain '=', so matching is exact and case-sensitive; a null argument
	    // returns null before any query runs.
	    Cursor cursor = dbase.rawQuery("SELECT * FROM weaponTypes" +
				   					   " WHERE " + 
				   					   "name='" + Util.getSafeString(weaponType.getName()) + "'" + 
				   					   ";", null);
		cursor.moveToFirst();
		
		List<WeaponType> weaponTypes = new ArrayList<WeaponType>();
		while (!cursor.isAfterLast())
		{			
			weaponTypes.add(createWeaponType(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		
		if (weaponTypes.size() == 0)
		{
			return null;
		}
		// When several rows share the name, the first row returned wins; when none does, the
		// result is null.
		return weaponTypes.get(0);
    }

	public static boolean inUse(int id, SQLiteDatabase dbase)
    {
	    return false;
    }
}
