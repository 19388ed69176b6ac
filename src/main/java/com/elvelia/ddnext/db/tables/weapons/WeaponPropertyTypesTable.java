/*
 * Creates and seeds a lookup table of weapon properties and reads its rows back as WeaponProperty
 * objects. initializeTable creates the table and then seeds it, and the seed order decides each
 * row's id. Both readers select id, name and description in that order, so createWeaponProperty
 * can read them by position.
 */
package com.elvelia.ddnext.db.tables.weapons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup table of weapon properties with their rules text. The seed order fixes the ids 1 to 11
 * that WeaponPropertiesTable's seed rows and Util's isFinesse, isHeavy and isReach rely on.
 */
public class WeaponPropertyTypesTable
{
	public static final String CREATE_TABLE = "CREATE TABLE " +
											 "weaponPropertyTypes" +
											 " (id integer primary key autoincrement, " +
											 "name text not null, " +
											 "description text not null" +
											 ");";

	/**
	 * No id is given, so autoincrement numbers the rows in the order insert is called.
	 */
	private static void insert(SQLiteDatabase dbase, String name, String description)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("description", description);
		dbase.insert("weaponPropertyTypes", null, values);
	}

	/**
	 * On an empty table these eleven calls give Ammunition id 1 through Versatile id 11.
	 * Reordering them changes those ids. Running this again on a table that has rows adds
	 * duplicates with ids above 11.
	 */
	public static void initializeData(SQLiteDatabase dbase)
	{
		insert(dbase, "Ammunition", "The weapon can make a ranged attack only if you have ammunition for it, and each attack uses up one piece. Drawing the ammunition is part of the attack. After a fight you can spend a minute looking for your spent ammunition and recover half of it.");
		insert(dbase, "Finesse", "When you attack with this weapon, you choose whether to use your Strength or your Dexterity modifier for the attack and damage rolls. You must use the same one for both.");
		insert(dbase, "Heavy", "Small creatures have disadvantage on attack rolls with this weapon, because its size and weight make it too unwieldy for them.");
		insert(dbase, "Light", "The weapon is small and easy to handle, which makes it a good choice for fighting with a weapon in each hand.");
		insert(dbase, "Loading", "The weapon takes time to load, so you fire only one piece of ammunition with it when you use an action, bonus action or reaction to attack, however many attacks you could otherwise make.");
		insert(dbase, "Range", "A weapon usable for ranged attacks lists two ranges. Beyond the first (normal) range you have disadvantage on the attack roll, and you cannot attack a target beyond the second (long) range.");
		insert(dbase, "Reach", "The weapon adds 5 feet to your reach when you attack with it, and also when you work out your reach for opportunity attacks.");
		insert(dbase, "Special", "The weapon has unusual rules of its own, which are given in its description.");
		insert(dbase, "Thrown", "You can throw the weapon to make a ranged attack. For a melee weapon, the attack and damage rolls use the same ability modifier as a melee attack with it would.");
		insert(dbase, "Two-Handed", "You need both hands to attack with this weapon.");
		insert(dbase, "Versatile", "You can wield the weapon in one or two hands. The damage in parentheses is the damage when you attack with it in two hands.");
	}

	/**
	 * The table must exist before initializeData inserts into it, so the execSQL call comes first.
	 */
	public static void initializeTable(SQLiteDatabase dbase)
	{
		dbase.execSQL(CREATE_TABLE);
		initializeData(dbase);
	}

	private static WeaponProperty createWeaponProperty(Cursor cursor)
	{
		// Positions 0, 1 and 2 follow the id, name, description column order used by both queries.
		return new WeaponProperty(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
	}

	public static List<WeaponProperty> getWeaponProperties(SQLiteDatabase dbase)
	{
		List<WeaponProperty> properties = new ArrayList<WeaponProperty>();
		// ORDER BY id returns the properties in seed order, Ammunition first.
		Cursor cursor = dbase.rawQuery("SELECT id, name, description FROM weaponPropertyTypes ORDER BY id;", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			properties.add(createWeaponProperty(cursor));
		}
		cursor.close();

		return properties;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static WeaponProperty getWeaponPropertyType(int id, SQLiteDatabase dbase)
	{
		// id is the primary key, so moveToFirst finds at most one row.
		Cursor cursor = dbase.rawQuery("SELECT id, name, description FROM weaponPropertyTypes WHERE id=?;",
				new String[]{String.valueOf(id)});
		WeaponProperty property = null;
		if (cursor.moveToFirst())
		{
			property = createWeaponProperty(cursor);
		}
		cursor.close();

		return property;
	}
}
