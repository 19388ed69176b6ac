/*
 * Stores many-to-many links between monsters and spells in monsterSpells and reads them back, with
 * both names joined in, through monsterSpellsView. Lookups in either direction go through
 * Util.getListNames on the view, so initializeTable must have created both objects before they
 * run.
 */
package com.elvelia.ddnext.db.tables.monsters.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class MonsterSpellsTable {
	private static MonsterSpellsTable context = null;

	public final static String CREATE_TABLE = "CREATE TABLE monsterSpells ("
			+ "monsterId integer not null, spellId integer not null, "
			+ Util.foreignKey("monsterId", "monsters", "id", true) 
			+ Util.foreignKey("spellId", "spells", "id", false) + ");";
	
	public final static String CREATE_VIEW = "CREATE VIEW monsterSpellsView AS "
			+ "SELECT monsterSpells.monsterId, monsters.name AS monsterName, monsterSpells.spellId, spells.name AS spellName "
			+ "FROM " + Util.join(
					"monsters", "id", 
					"monsterSpells", "monsterId")
	        + Util.continueJoin(
	        		"monsterSpells", "spellId",
	        		"spells", "id") + ";";
	
	/**
	 * Lazy shared instance; the constructor is what assigns context.
	 */
	public static MonsterSpellsTable getContext() {
		if (context == null) {
			new MonsterSpellsTable();
		}
		return context;
	}
	
	public MonsterSpellsTable() {
		context = this;
	}

	public static void insert(SQLiteDatabase db, int monsterId, int spellId) {
		db.execSQL("INSERT INTO monsterSpells (monsterId, spellId) "
				+ "VALUES (" + monsterId + ", " + spellId + ");");
	}

	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
	}

	/**
	 * Removes every monster link to the spell; only monsterSpells is touched.
	 */
	public static void deleteSpell(SQLiteDatabase db, int spellId) {
		db.execSQL("DELETE FROM monsterSpells WHERE spellId=" + spellId + ";");
	}

	/**
	 * Both drops use IF EXISTS, so this also runs on a database where neither object exists.
	 */
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS monsterSpells");
		db.execSQL("DROP VIEW IF EXISTS monsterSpellsView");
	}

	/**
	 * Filters the view on spellId and returns monster id/name pairs; getSpellsByMonsterId does the
	 * reverse, filtering on monsterId and returning spell pairs.
	 */
	public static List<ListObject> getMonstersBySpellId(int spellId, SQLiteDatabase db) {
		return Util.getListNames(db, "monsterSpellsView", 
				"monsterId, monsterName", "spellId", spellId);
	}
	
	public static List<ListObject> getSpellsByMonsterId(int monsterId, SQLiteDatabase db) {
		return Util.getListNames(db, "monsterSpellsView", 
				"spellId, spellName", "monsterId", monsterId);
	}

	public static boolean inUse(int id, SQLiteDatabase db) {
		return false;
	}
}
