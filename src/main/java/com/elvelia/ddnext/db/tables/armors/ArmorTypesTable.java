/*
 * Keeps armor types, each a name plus don and doff durations with a text time unit, in the SQLite
 * table armorTypes. Every statement is built by string concatenation and run through execSQL or
 * rawQuery on the caller's database. initializeTable creates the table and then seeds five default
 * rows. Reads turn rows into ArmorType objects by column position through createArmorType, so
 * SELECT * depends on the column order in CREATE_TABLE. The list methods give id/name ListObject
 * pairs for pickers, and getArmorTypesSource is derived from getArmorWeightSource.
 */
package com.elvelia.ddnext.db.tables.armors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ArmorTypesTable {
	/**
	 * Holds the last instance built; the constructor sets it and getContext creates one lazily.
	 * The static methods below never read it.
	 */
	private static ArmorTypesTable				context;
	/**
	 * The column order here fixes the positions in the index constants further down. Adding or
	 * reordering a column means updating those constants, because SELECT * rows are read by
	 * position.
	 */
	public static final String					CREATE_TABLE	= "CREATE TABLE armorTypes (" + "id integer primary key autoincrement, "
																		+ "name text not null, " + "don integer not null, " + "doff integer not null, "
																		+ "donTimeUnit text not null," + "doffTimeUnit text not null" + ");";

	public static ArmorTypesTable getContext() {
		if (context == null) {
			// The new object is discarded; the field is filled by the constructor's own assignment
			// to context.
			new ArmorTypesTable();
		}

		return context;
	}

	public ArmorTypesTable() {
		context = this;
	}

	/**
	 * String values are quoted after passing through Util.getSafeString, while ints are
	 * concatenated as plain numbers. The returned id comes from Util.getNewId on the same
	 * database, read after the row has been written.
	 */
	public static int insert(SQLiteDatabase db, String name, int don, int doff, String donTimeUnit, String doffTimeUnit) {
		final String SQL_STATEMENT = "INSERT INTO armorTypes (" + "name, " + "don, " + "doff, " + "donTimeUnit, " + "doffTimeUnit" + ") " + "VALUES (" + "'"
				+ Util.getSafeString(name) + "', " + don + ", " + doff + ", " + "'" + Util.getSafeString(donTimeUnit) + "', " + "'" + Util.getSafeString(doffTimeUnit)
				+ "'" + ");";

		db.execSQL(SQL_STATEMENT);

		return Util.getNewId(db, "armorTypes");
	}

	/**
	 * Rewrites every column of the row with this id. An id that matches no row changes nothing,
	 * since an UPDATE with no matching WHERE affects zero rows.
	 */
	public static void update(SQLiteDatabase db, int id, String name, int don, int doff, String donTimeUnit, String doffTimeUnit) {
		final String SQL_STATEMENT = "UPDATE armorTypes SET " + "name='" + Util.getSafeString(name) + "', " + "don=" + don + ", " + "doff=" + doff + ", "
				+ "donTimeUnit='" + Util.getSafeString(donTimeUnit) + "', " + "doffTimeUnit='" + Util.getSafeString(doffTimeUnit) + "' " + "WHERE id=" + id + ";";

		db.execSQL(SQL_STATEMENT);
	}

	/**
	 * Seeds the rows in this order. On a freshly created autoincrement table they get ids 1 to 5,
	 * from Light up to Ring.
	 */
	public static void initializeData(SQLiteDatabase db) {
		insert(db, "Light", 1, 1, "minute(s)", "minute(s)");
		insert(db, "Medium", 5, 1, "minute(s)", "minute(s)");
		insert(db, "Heavy", 10, 5, "minute(s)", "minute(s)");
		insert(db, "Shield", 1, 1, "standard action(s)", "standard action(s)");
		insert(db, "Ring", 1, 1, "standard action(s)", "standard action(s)");
	}

	/**
	 * The table must exist before initializeData, because each insert targets it.
	 */
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);

		initializeData(db);
	}

	/**
	 * Deletes without checking references; inUse is the separate check.
	 */
	public static void deleteArmorType(SQLiteDatabase db, int id) {
		final String SQL_STATEMENT = "DELETE FROM armorTypes " + "WHERE id=" + id + ";";

		db.execSQL(SQL_STATEMENT);
	}

	public static void deleteTable(SQLiteDatabase db) {
		final String SQL_STATEMENT = "DROP TABLE IF EXISTS armorTypes";

		db.execSQL(SQL_STATEMENT);
	}

	/**
	 * Delegates to Util.inUse with the typeId column of armorCategoriesView, where armor
	 * categories refer to a type.
	 */
	public static boolean inUse(int id, SQLiteDatabase db) {
		return Util.inUse(db, "armorCategoriesView", "typeId", id);
	}

	/**
	 * Positions follow the column order of CREATE_TABLE, for rows fetched with SELECT *.
	 */
	private static final int	ID_INDEX			= 0;
	private static final int	NAME_INDEX			= 1;
	private static final int	DON_INDEX			= 2;
	private static final int	DOFF_INDEX			= 3;
	private static final int	DON_TIME_INDEX		= 4;
	private static final int	DOFF_TIME_INDEX		= 5;

	/**
	 * Reads whatever row the cursor is on, so the caller must position it first. It does not move
	 * or close the cursor.
	 */
	public static ArmorType createArmorType(Cursor cursor) {
		ArmorType type = new ArmorType(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX), cursor.getInt(DON_INDEX), cursor.getInt(DOFF_INDEX),
				cursor.getString(DON_TIME_INDEX), cursor.getString(DOFF_TIME_INDEX));

		return type;
	}

	/**
	 * Expects a row for id and maps the first one.
	 */
	public static ArmorType getArmorType(int id, SQLiteDatabase db) {
		final String SQL_STATEMENT = "SELECT * FROM armorTypes " + "WHERE id=" + id + ";";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		ArmorType type = createArmorType(cursor);

		cursor.close();

		return type;
	}

	/**
	 * Starts with an "All" entry whose id is null, then adds every type in table order, with no
	 * ORDER BY. A seeded database gives All, Light, Medium, Heavy, Shield, Ring.
	 */
	public static List<ListObject> getArmorWeightSource(SQLiteDatabase db) {
		List<ListObject> armorWeightSource = new ArrayList<ListObject>();

		armorWeightSource.add(new ListObject(null, "All"));

		final String SQL_STATEMENT = "SELECT id, name " + "FROM armorTypes;";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ListObject armorWeight = new ListObject(cursor.getInt(0), cursor.getString(1));
			armorWeightSource.add(armorWeight);

			cursor.moveToNext();
		}

		cursor.close();

		return armorWeightSource;
	}

	/**
	 * Reuses the weight list, appends (0, "Other") and drops index 0, which is "All". Since the
	 * append goes to the end, the order of these two steps doesn't change the result. A seeded
	 * database gives Light, Medium, Heavy, Shield, Ring, Other.
	 */
	public static List<ListObject> getArmorTypesSource(SQLiteDatabase db) {
		List<ListObject> armorTypesSource = getArmorWeightSource(db);

		armorTypesSource.add(new ListObject(0, "Other"));
		armorTypesSource.remove(0);

		return armorTypesSource;
	}

	/**
	 * Sorted case-insensitively by name. A seeded database gives Heavy, Light, Medium, Ring,
	 * Shield.
	 */
	public static List<ListObject> getArmorTypes(SQLiteDatabase db) {
		List<ListObject> armorTypes = new ArrayList<ListObject>();

		final String SQL_STATEMENT = "SELECT id, name " + "FROM armorTypes " + "ORDER BY name COLLATE NOCASE;";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ListObject armorType = new ListObject(cursor.getInt(0), cursor.getString(1));
			armorTypes.add(armorType);

			cursor.moveToNext();
		}

		cursor.close();

		return armorTypes;
	}

	/**
	 * Matches names containing filter anywhere, through LIKE with % on both sides. SQLite LIKE
	 * ignores ASCII case by default, so "light" finds "Light". Ids come back in name order.
	 */
	public static List<Integer> getFilteredIds(SQLiteDatabase db, String filter) {
		List<Integer> ids = new ArrayList<Integer>();

		final String SQL_STATEMENT = "SELECT id " + "FROM armorTypes " + "WHERE name LIKE '%" + Util.getSafeString(filter) + "%' "
				+ "ORDER BY name COLLATE NOCASE;";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ids.add(cursor.getInt(0));

			cursor.moveToNext();
		}

		cursor.close();

		return ids;
	}

	/**
	 * Exact name equality only. The ArmorType objects go straight into a DDNextDriveImport list,
	 * so ArmorType has to be a DDNextDriveImport for this to compile.
	 */
	public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name) {
		final String SQL_STATEMENT = "SELECT * FROM armorTypes " + "WHERE name='" + Util.getSafeString(name) + "';";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		List<DDNextDriveImport> imports = new ArrayList<DDNextDriveImport>();
		while (!cursor.isAfterLast()) {
			imports.add(createArmorType(cursor));

			cursor.moveToNext();
		}

		cursor.close();

		return imports;
	}

	/**
	 * Returns null for null input. Otherwise every column except id must be equal, and when
	 * several rows match, the first one read is returned.
	 */
	public static ArmorType findPerfectMatch(SQLiteDatabase db, ArmorType type) {
		if (type == null) {
			return null;
		}

		final String SQL_STATEMENT = "SELECT * FROM armorTypes " + "WHERE " + "name='" + Util.getSafeString(type.getName()) + "' AND " + "don=" + type.getDon()
				+ " AND " + "doff=" + type.getDoff() + " AND " + "donTimeUnit='" + Util.getSafeString(type.getDonTimeUnit()) + "' AND " + "doffTimeUnit='"
				+ Util.getSafeString(type.getDoffTimeUnit()) + "';";

		Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
		cursor.moveToFirst();

		List<ArmorType> perfectMatches = new ArrayList<ArmorType>();

		while (!cursor.isAfterLast()) {
			perfectMatches.add(createArmorType(cursor));

			cursor.moveToNext();
		}

		cursor.close();

		if (perfectMatches.size() == 0) {
			return null;
		}

		return perfectMatches.get(0);
	}
}
