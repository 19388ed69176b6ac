/*
 * Manages the abilities table in SQLite. It creates the table and seeds it with six rows, inserts
 * and renames rows, checks whether other tables refer to an ability, and reads rows back as
 * Ability objects or as id/label lists for pickers. Every member apart from the constructor and
 * getContext is static and takes the database handle from the caller, so the class keeps no
 * per-instance data. Writes build SQL text directly, and each string passes through
 * Util.getSafeString before it is placed between quotes.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AbilitiesTable {
	private static AbilitiesTable context;
	
	/**
	 * Makes an instance lazily. The constructor, not this method, stores it in the shared field,
	 * so any later constructor call replaces the stored instance.
	 */
	public static AbilitiesTable getContext() {
		if (context == null)
			new AbilitiesTable();
		return context;
	}
	
	public AbilitiesTable() {
		context = this;
	}
	
	public final static String CREATE_TABLE = "CREATE TABLE abilities (" +
		      "id integer primary key autoincrement, " +
		      "name text not null, " +
			  "abbr text not null" +
		      ");";
	
	public static int insert(SQLiteDatabase db, String name, String abbr) {
		db.execSQL("INSERT INTO abilities (name, abbr) " +
				"VALUES ('" + Util.getSafeString(name) + "', " +
							 "'" + Util.getSafeString(abbr) + "');");
		// execSQL returns nothing, so the new row's id comes from Util.getNewId for this table.
		return Util.getNewId(db, "abilities");
	}
	
	public static void update(SQLiteDatabase db, int id, String name, String abbr) {
		db.execSQL("UPDATE abilities SET " +
				"name='" + Util.getSafeString(name) + "', " +
				"abbr='" + Util.getSafeString(abbr) + "' " + 
				"WHERE id=" + id + ";");
	}
	
	/**
	 * On a freshly created table, autoincrement hands out ids in insertion order, so Strength gets
	 * 1 and Charisma gets 6.
	 */
	public static void initializeData(SQLiteDatabase db) {
		insert(db, "Strength", "STR");
		insert(db, "Dexterity", "DEX");
		insert(db, "Constitution", "CON");
		insert(db, "Intelligence", "INT");
		insert(db, "Wisdom", "WIS");
		insert(db, "Charisma", "CHA");
	}
	
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		initializeData(db);
	}
	
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS abilities");
	}
	
	/**
	 * Checks nine referencing columns across seven tables. It stops at the first one that holds
	 * the id and returns true, and returns false only when none of them does.
	 */
	public static boolean inUse(int id, SQLiteDatabase db) {
		return Util.inUse(db, "characterSavingThrowProfs", "abilityId", id) ||
				Util.inUse(db, "classSavingThrowProfs", "abilityId", id) ||
				Util.inUse(db, "raceSavingThrowProfs", "abilityId", id) ||
				Util.inUse(db, "classes", "hpAtFirstModifierId", id) ||
				Util.inUse(db, "classes", "hpGainModifierId", id) ||
				Util.inUse(db, "classes", "spellCastingAbilityId", id) ||
				Util.inUse(db, "skills", "modifierId", id) ||
				Util.inUse(db, "spells", "savingThrowModifierId", id) ||
				Util.inUse(db, "characters", "spellCastingAbilityId", id);
	}
	
	/**
	 * Reads columns by position, so it depends on SELECT * returning id, name and abbr in the
	 * order CREATE_TABLE declares them. The three trailing zeros are fixed constructor arguments.
	 */
	private static Ability createAbility(Cursor c, SQLiteDatabase db) {
		int currCol = 0;
		return new Ability(c.getInt(currCol++),
				c.getString(currCol++),
				c.getString(currCol++), 0, 0, 0);
	}
	
	public static Ability getItem(int id, SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT * FROM abilities " +
				"WHERE id=" + id + ";", null);
		c.moveToFirst();
		Ability retval = new Ability();
		// When no row has the id, the caller gets the default-constructed Ability rather than
		// null.
		if (!c.isAfterLast()) {
			retval = createAbility(c, db);
		}
		c.close();
		return retval;
	}
	
	public static List<ListObject> getAbilities(SQLiteDatabase db) {
		List<ListObject> retval = new ArrayList<ListObject>();
		Cursor c = db.rawQuery("SELECT id, name FROM abilities;", null);
		c.moveToFirst();
		while(!c.isAfterLast()) {
			retval.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();
		return retval;
	}
	
	/**
	 * Puts a "None" entry with id 0 first so a picker can offer no ability. Autoincremented rows
	 * start at 1, so the 0 does not clash with a real row. For example, six stored abilities give
	 * a seven-entry list that begins with None.
	 */
	public static List<ListObject> getAbilitiesSource(SQLiteDatabase db) {
		List<ListObject> sourceList = getAbilities(db);
		List<ListObject> retval = new ArrayList<ListObject>();
		retval.add(new ListObject(0,"None"));
		for (int i = 0; i < sourceList.size(); i++) {
			retval.add(sourceList.get(i));
		}
		return retval;
	}
	
	/**
	 * Same shape as getAbilities, but labels each id with its abbreviation, such as "STR", instead
	 * of the full name.
	 */
	public static List<ListObject> getAbilityAbbr(SQLiteDatabase db) {
		List<ListObject> retval = new ArrayList<>();
		String query = "SELECT id, abbr FROM abilities;";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		while(!c.isAfterLast()) {
			retval.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();
		return retval;
	}
	
	/**
	 * Matches getAbilityAbbr with the id-0 "None" entry first, and fills the list from its own
	 * query instead of copying another list.
	 */
	public static List<ListObject> getAbilitiesSourceAbbr(SQLiteDatabase db) {
		List<ListObject> retval = new ArrayList<>();
		retval.add(new ListObject(0, "None"));
		String query = "SELECT id, abbr FROM abilities;";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		while(!c.isAfterLast()) {
			retval.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();
		return retval;
	}
}
