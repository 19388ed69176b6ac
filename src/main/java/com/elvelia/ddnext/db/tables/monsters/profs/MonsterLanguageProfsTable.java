/*
 * Stores which languages each monster knows as monsterId/languageId pairs in monsterLanguageProfs,
 * and reads them back with names joined in through monsterLanguageProfsView. Both lookups pass the
 * view, an id/name column pair and a filter column to Util.getListNames, so the view must exist
 * before either runs.
 */
package com.elvelia.ddnext.db.tables.monsters.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class MonsterLanguageProfsTable {
	private static MonsterLanguageProfsTable context = null;

	public final static String CREATE_TABLE = "CREATE TABLE monsterLanguageProfs ("
			+ "monsterId integer not null, languageId integer not null, "
			+ Util.foreignKey("monsterId", "monsters", "id", true) 
			+ Util.foreignKey("languageId", "languages", "id", false) + ");";
	
	public final static String CREATE_VIEW = "CREATE VIEW monsterLanguageProfsView AS "
			+ "SELECT monsterLanguageProfs.monsterId, monsters.name AS monsterName, monsterLanguageProfs.languageId, languages.name AS languageName "
			+ "FROM " + Util.join(
					"monsters", "id", 
					"monsterLanguageProfs", "monsterId")
	        + Util.continueJoin(
	        		"monsterLanguageProfs", "languageId",
	        		"languages", "id") + ";";
	
	/**
	 * Lazy shared instance; the constructor is what assigns context.
	 */
	public static MonsterLanguageProfsTable getContext() {
		if (context == null) {
			new MonsterLanguageProfsTable();
		}
		return context;
	}
	
	public MonsterLanguageProfsTable() {
		context = this;
	}

	public static void insert(SQLiteDatabase db, int monsterId, int languageId) {
		db.execSQL("INSERT INTO monsterLanguageProfs (monsterId, languageId) "
				+ "VALUES (" + monsterId + ", " + languageId + ");");
	}

	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
	}

	/**
	 * IF EXISTS on both drops lets this run on a database that never had the table or view.
	 */
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS monsterLanguageProfs");
		db.execSQL("DROP VIEW IF EXISTS monsterLanguageProfsView");
	}

	/**
	 * Drops the language from every monster that knew it; monster rows stay as they are.
	 */
	public static void deleteLanguage(SQLiteDatabase db, int languageId) {
		db.execSQL("DELETE FROM monsterLanguageProfs WHERE languageId=" + languageId + ";");
	}

	/**
	 * Filters on languageId and returns monster id/name pairs.
	 */
	public static List<ListObject> getMonstersByLanguageId(int languageId, SQLiteDatabase db) {
		return Util.getListNames(db, "monsterLanguageProfsView", 
				"monsterId, monsterName", "languageId", languageId);
	}
	
	/**
	 * Filters on monsterId and returns language id/name pairs.
	 */
	public static List<ListObject> getLanguagesByMonsterId(int monsterId, SQLiteDatabase db) {
		return Util.getListNames(db, "monsterLanguageProfsView", 
				"languageId, languageName", "monsterId", monsterId);
	}

	public static boolean inUse(int id, SQLiteDatabase db) {
		return false;
	}
}
