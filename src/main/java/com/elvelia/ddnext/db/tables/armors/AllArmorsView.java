/*
 * Defines allArmorsView, which stacks armorsView rows and armorCategoriesView rows (category
 * renamed to name) into one id, name and typeId list, and filters it by id. initializeTable
 * creates the original shape; upgradeDBVersion17 replaces it with a version that also carries
 * isContainer, which getFilteredIds needs whenever its container filter is set.
 */
package com.elvelia.ddnext.db.tables.armors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class AllArmorsView {
	
	private static AllArmorsView context = null;
	
	public static AllArmorsView getContext() {
		if (context == null) {
			context = new AllArmorsView();
		}
		return context;
	}
	
	public AllArmorsView() {
		context = this;
	}
	
	// table init
	
	public static final String CREATE_VIEW	=
			"CREATE VIEW allArmorsView AS " +
					"SELECT armorsView.id, armorsView.name, armorsView.typeId " +
					"FROM armorsView " +
					"UNION ALL " +
					"SELECT armorCategoriesView.id, armorCategoriesView.category AS name, armorCategoriesView.typeId " +
					"FROM armorCategoriesView" +
					";";
	
	/**
	 * Adds isContainer to both halves of the union; UNION ALL needs the two SELECTs to have the
	 * same number of columns.
	 */
	public static final String CREATE_VIEW_VERSION_17	=
			"CREATE VIEW allArmorsView AS " +
					"SELECT armorsView.id, armorsView.name, armorsView.typeId, armorsView.isContainer " +
					"FROM armorsView " +
					"UNION ALL " +
					"SELECT armorCategoriesView.id, armorCategoriesView.category AS name, armorCategoriesView.typeId, armorCategoriesView.isContainer " +
					"FROM armorCategoriesView" +
					";";
	
	public static void initializeTable(SQLiteDatabase database) {
		database.execSQL(CREATE_VIEW);
	}
	
	// db upgrade
	
	public static void upgradeDBVersion17(SQLiteDatabase db) {
		// The old view is dropped first because CREATE VIEW fails when the name already exists.
		db.execSQL("DROP VIEW IF EXISTS allArmorsView");
		db.execSQL(CREATE_VIEW_VERSION_17);
	}
	
	public static void deleteTable(SQLiteDatabase database) {
		database.execSQL("DROP VIEW IF EXISTS allArmorsView");
	}
	
	/**
	 * Each non-null filter is joined with WHERE if it is the first and AND otherwise, e.g. typeId
	 * 2 and name "mail" give WHERE typeId=2 AND name LIKE '%mail%'. ids is read only when
	 * inArmoryInt is non-null.
	 */
	public static List<Integer> getFilteredIds(SQLiteDatabase database, Integer typeId, String name, Integer inArmoryInt, Integer isContainerBoolean, List<Integer> ids) {
		List<Integer> list = new ArrayList<Integer>();
		String queryAddons = "";
		
		if (typeId != null) {
			queryAddons += " WHERE typeId=" + typeId;
		}
		if (name != null) {
			if (queryAddons.equals("")) {
				queryAddons += " WHERE name LIKE '%" + Util.getSafeString(name) + "%'";
			} else {
				queryAddons += " AND name LIKE '%" + Util.getSafeString(name) + "%'";
			}
		}
		if (inArmoryInt != null) {
			String idString = Util.convertIdsToString(ids);
			String tempQql = "";
			if (queryAddons.equals("")) {
				tempQql += " WHERE ";
			} else {
				tempQql = queryAddons + " AND ";
			}
			// A value of 1 excludes the listed ids, and any other non-null value keeps only them.
			if (inArmoryInt == 1) { 
				// not in
				tempQql += "id NOT IN (" + idString + ")";
			} else {
				// in
				tempQql += "id IN (" + idString + ")";
			}
			queryAddons = tempQql;
		}
		if (isContainerBoolean != null) {
			String tempQql = "";
			if (queryAddons.equals("")) {
				tempQql += " WHERE isContainer=";
			} else {
				tempQql = queryAddons + " AND isContainer=";
			}
			// The value is appended as a number, so it is compared against the isContainer column
			// as 0 or 1.
			tempQql += isContainerBoolean;
			queryAddons = tempQql;
		}
		
		Cursor cursor = database.rawQuery("SELECT id FROM allArmorsView"
				+ queryAddons + " ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			list.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
}
