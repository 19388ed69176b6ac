/*
 * Stores a point-buy cost for each ability score in a two-column table. The row for score 0 holds
 * the total budget of points to spend rather than a cost. Seeding, single-row updates and lookups
 * all rely on that shared layout, and getCosts hides the budget row from callers that only want
 * costs.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbilityPointCostsTable {

	/**
	 * Shared instance. It is set by the constructor and created on demand by getContext, and a new
	 * construction replaces it.
	 */
	private static AbilityPointCostsTable context;
	
	public static AbilityPointCostsTable getContext() {
		if (context == null)
			new AbilityPointCostsTable();
		return context;
	}
	
	public AbilityPointCostsTable() {
		context = this;
	}
	

	public final static String CREATE_TABLE = "CREATE TABLE abilityPointCosts (" +
		      "score integer not null, " +
		      "cost integer not null" +
		      ");";
	
	public static void insert(SQLiteDatabase db, int score, int cost) {
		db.execSQL("INSERT INTO abilityPointCosts (score, cost) " +
				"VALUES (" + score + ", " + cost + ");");
	}
	
	/**
	 * Writes the budget into the cost column of the score-0 row, the same row that
	 * getNumPointsToSpend reads.
	 */
	public static void updateNumPointsToSpend(SQLiteDatabase db, int numpoints) {
		db.execSQL("UPDATE abilityPointCosts SET " +
				"cost=" + numpoints + " " +
				"WHERE score=0;");
	}
	
	/**
	 * Changes nothing when no row has the given score, since no row is inserted.
	 */
	public static void updateCost(SQLiteDatabase db, int score, int cost) {
		db.execSQL("UPDATE abilityPointCosts SET " +
				"cost=" + cost + " " +
				"WHERE score=" + score + ";");
	}
	
	/**
	 * List position i maps to score i + 1. So costs.get(0) sets score 1, and a 20-item list covers
	 * scores 1 to 20 without touching the score-0 budget.
	 */
	public static void updateCosts(SQLiteDatabase db, List<Integer> costs) {
		for (int i = 0; i < costs.size(); i++) {
			updateCost(db, i + 1, costs.get(i));
		}
	}
	
	public static void initializeData(SQLiteDatabase db) {
		// Sets a budget of 27. Scores 1 to 8 are free, 9 to 13 cost 1 more each step, and 14 to 20
		// cost 2 more each. Buying a 15 therefore uses 9 of the 27 points.
		insert(db, 0, 27);
		insert(db, 1, 0);
		insert(db, 2, 0);
		insert(db, 3, 0);
		insert(db, 4, 0);
		insert(db, 5, 0);
		insert(db, 6, 0);
		insert(db, 7, 0);
		insert(db, 8, 0);
		insert(db, 9, 1);
		insert(db, 10, 2);
		insert(db, 11, 3);
		insert(db, 12, 4);
		insert(db, 13, 5);
		insert(db, 14, 7);
		insert(db, 15, 9);
		insert(db, 16, 11);
		insert(db, 17, 13);
		insert(db, 18, 15);
		insert(db, 19, 17);
		insert(db, 20, 19);
	}
	
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		initializeData(db);
	}
	
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS abilityPointCosts");
	}
	
	public static int getNumPointsToSpend(SQLiteDatabase db) {
		String query = "SELECT cost FROM abilityPointCosts WHERE score=0;";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int retval = 0;
		// A missing score-0 row yields a budget of 0.
		if (!c.isAfterLast())
			retval = c.getInt(0);
		c.close();
		return retval;
	}
	
	public static int getCost(int score, SQLiteDatabase db) {
		String query = "SELECT cost FROM abilityPointCosts WHERE score=" + score + ";";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int retval = 0;
		// Any score without a row reports a cost of 0.
		if (!c.isAfterLast())
			retval = c.getInt(0);
		c.close();
		return retval;
	}
	
	public static Map<Integer, Integer> getCosts(SQLiteDatabase db) {
		Map<Integer, Integer> retval = new HashMap<Integer, Integer>();
		// Leaves out the budget row, then reads score and cost by position from SELECT *,
		// following the column order in CREATE_TABLE.
		Cursor c = db.rawQuery("SELECT * FROM abilityPointCosts WHERE score > 0;", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			retval.put(c.getInt(0), c.getInt(1));
			c.moveToNext();
		}
		c.close();
		retval.put(0, 0); // add in the 0 score with no cost
		return retval;
	}
}
