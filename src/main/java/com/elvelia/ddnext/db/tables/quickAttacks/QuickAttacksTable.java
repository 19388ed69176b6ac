/*
 * Holds the shared quickAttacks rows, each a name and a type code, on which the weapon, spell and
 * feature quick attack tables hang their details. Those tables insert here first and use the
 * returned id as their own key. getItem reads the type code back and hands the lookup to the
 * matching table.
 */
package com.elvelia.ddnext.db.tables.quickAttacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;

public class QuickAttacksTable {
	/**
	 * quickAttackType holds an AttackWith value, which the type-specific tables write through
	 * insert and update.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE quickAttacks (" +
		"id integer primary key autoincrement, " + 
		"name text not null, " + 
		"quickAttackType integer not null " +
	");";

	/**
	 * The constructor stores each new instance here, so getContext creates one on its first call
	 * and then returns that instance.
	 */
	private static QuickAttacksTable context;
	public static QuickAttacksTable getContext() {
		if (context == null) {
			new QuickAttacksTable();
		}
		return context;
	}

	public QuickAttacksTable() {
		context = this;
	}

	/**
	 * Returns the new row's id from Util.getNewId so that callers can key their detail rows on it.
	 */
	public static int insert(SQLiteDatabase database, String name, int quickAttackType) {
		String sql = "INSERT INTO quickAttacks (name, quickAttackType) VALUES ('" + Util.getSafeString(name) + "', " + quickAttackType + ");";
		database.execSQL(sql);

		int itemId = Util.getNewId(database, "quickAttacks");
		return itemId;
	}

	public static void update(SQLiteDatabase database, int itemId, String name, int quickAttackType) {
		String sql = "UPDATE quickAttacks SET name='" + Util.getSafeString(name) + "', quickAttackType=" + quickAttackType + " WHERE id=" + itemId + ";";
		database.execSQL(sql);
	}

	public static void initializeTable(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);
	}

	public static void deleteTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS quickAttacks");
	}

    /**
     * Returns the AttackWith for the stored type code, or null when no row has that id.
     */
    private static AttackWith getQuickAttackType(SQLiteDatabase database, int itemId) {
        AttackWith attackWith = null;

        String sql = "SELECT quickAttackType FROM quickAttacks WHERE id=" + itemId + ";";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        if(!cursor.isAfterLast()) {
            attackWith = AttackWith.getQuickAttackType(cursor.getInt(0));
        }
        cursor.close();

        return attackWith;
    }

	/**
	 * OTHER and FEATURE both go to QuickFeatureAttacksTable, since its insert stores OTHER when
	 * featureId is 0 and FEATURE otherwise; any other type gives null.
	 */
	public static QuickAttack getItem(int itemId, SQLiteDatabase database) {
        AttackWith type = getQuickAttackType(database, itemId);

        switch(type) {
            case WEAPON:
                return QuickWeaponAttacksTable.getItem(database, itemId);
            case SPELL:
                return QuickSpellAttacksTable.getItem(database, itemId);
            case OTHER:
            case FEATURE:
                return QuickFeatureAttacksTable.getItem(database, itemId);
        }

		return null;
	}

	/**
	 * Returns the empty string when no row has that id.
	 */
	public static String getName(int itemId, SQLiteDatabase database) {
		String name = "";

		String sql = "SELECT name FROM quickAttacks WHERE id=" + itemId + ";";
		Cursor cursor = database.rawQuery(sql, null);

		cursor.moveToFirst();

		if(!cursor.isAfterLast()) {
			name = cursor.getString(0);
		}
		cursor.close();

		return name;
	}

	/**
	 * Deletes only this base row; the detail and damage rows are removed by the type-specific
	 * delete, as QuickFeatureAttacksTable.delete does.
	 */
	public static void delete(SQLiteDatabase database, int itemId) {
		String sql = "DELETE FROM quickAttacks WHERE id=" + itemId + ";";
		database.execSQL(sql);
	}
}
