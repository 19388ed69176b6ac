/*
 * Combines mount categories and individual mounts into one id/name view, allMountsView, so both
 * kinds can be searched and listed together. It reads mountCategoriesView and mountsView, which
 * must exist whenever it is queried.
 */
package com.elvelia.ddnext.db.tables.mounts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class AllMountsView {
	private static AllMountsView context = null;
	
	public final static String CREATE_VIEW = "CREATE VIEW allMountsView AS "
			+ "SELECT mountCategoriesView.id, mountCategoriesView.name "
				+ "FROM mountCategoriesView "
			+ "UNION ALL SELECT mountsView.id, mountsView.name "
				+ "FROM mountsView;";

	public static AllMountsView getContext() {
		if (context == null) {
			new AllMountsView();
		}
		return context;
	}
	
	public AllMountsView() {
		context = this;
	}

	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_VIEW);
	}

	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP VIEW IF EXISTS allMountsView");
	}

	/**
	 * A null filter lists every row; otherwise the escaped filter must appear somewhere in the
	 * name, so "ors" matches "Horse (riding)". Only ids are returned, ordered by name ignoring
	 * case.
	 */
	public static List<Integer> getFilteredIds(SQLiteDatabase db, String filter) {
		List<Integer> ids = new ArrayList<Integer>();
		
		Cursor cursor = db.rawQuery("SELECT id FROM allMountsView" 
				+ ((filter != null) ? " WHERE name LIKE '%" + Util.getSafeString(filter) + "%'" : "") 
				+ " ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			ids.add(cursor.getInt(0));
			
			cursor.moveToNext();
		}
		cursor.close();
		
		return ids;
	}
}
