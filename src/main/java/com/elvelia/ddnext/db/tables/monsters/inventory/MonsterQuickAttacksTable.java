/*
 * Links monsters to quick attacks through the monsterQuickAttacks table and keeps each attack's
 * own record, held in the weapon, spell or feature quick-attack table, in step with those links.
 * Reads and deletions go through monsterQuickAttacksView, which adds the attack's name and
 * quickAttackType so the code can pick the matching table. A deletion must look up the type
 * through the view before removing the link row, because the view only yields attacks that still
 * have a link.
 */
package com.elvelia.ddnext.db.tables.monsters.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.quickAttacks.QuickFeatureAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickSpellAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickWeaponAttacksTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;

import java.util.ArrayList;
import java.util.List;

public class MonsterQuickAttacksTable {
	private static MonsterQuickAttacksTable context = null;

	public final static String CREATE_TABLE = "CREATE TABLE monsterQuickAttacks ("
			+ "monsterId integer not null, quickAttackId integer not null, "
			+ Util.foreignKey("monsterId", "monsters", "id", true) 
			+ Util.foreignKey("quickAttackId", "quickAttacks", "id", false) + ");";
	
	public final static String CREATE_VIEW = "CREATE VIEW monsterQuickAttacksView AS "
			+ "SELECT monsterQuickAttacks.monsterId, monsters.name AS monsterName, monsterQuickAttacks.quickAttackId, "
			+ "quickAttacks.name AS quickAttackName, quickAttacks.quickAttackType "
			+ "FROM " + Util.join(
					"monsters", "id", 
					"monsterQuickAttacks", "monsterId")
	        + Util.continueJoin(
	        		"monsterQuickAttacks", "quickAttackId",
	        		"quickAttacks", "id") + ";";
	
	/**
	 * Lazily creates the shared instance; the constructor itself assigns context, so the result of
	 * new is not kept.
	 */
	public static MonsterQuickAttacksTable getContext() {
		if (context == null) {
			new MonsterQuickAttacksTable();
		}
		return context;
	}
	
	public MonsterQuickAttacksTable() {
		context = this;
	}

	public static void insert(SQLiteDatabase db, int monsterId, int quickAttackId) {
		db.execSQL("INSERT INTO monsterQuickAttacks (monsterId, quickAttackId) "
				+ "VALUES (" + monsterId + ", " + quickAttackId + ");");
	}
	
	/**
	 * Each attack is saved with its id reset to 0, and the id that save returns is the one linked
	 * to the monster. An empty list inserts nothing.
	 */
	public static void insert(SQLiteDatabase db, int monsterId, List<QuickAttack> quickAttacks) {
		for (int i = 0; i < quickAttacks.size(); i++) {
			quickAttacks.get(i).setId(0);
			int id = quickAttacks.get(i).save(db);
			insert(db, monsterId, id);
		}
	}

	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
	}

	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS monsterQuickAttacks");
		db.execSQL("DROP VIEW IF EXISTS monsterQuickAttacksView");
	}
	
	/**
	 * The attack record is deleted first because deleteConnectingQuickAttack finds its type
	 * through the view, which needs this link row; swapping the two steps would leave the attack
	 * record behind.
	 */
	public static void removeQuickAttackFromMonster(SQLiteDatabase db, int monsterId, int quickAttackId) {
		deleteConnectingQuickAttack(db, quickAttackId);
		
		db.execSQL("DELETE FROM monsterQuickAttacks "
				+ "WHERE monsterId=" + monsterId + " AND quickAttackId=" + quickAttackId + ";");
	}
	
	/**
	 * Same order as removeQuickAttackFromMonster for the same reason, but removes the links from
	 * every monster.
	 */
	public static void deleteQuickAttack(SQLiteDatabase db, int quickAttackId) {
		deleteConnectingQuickAttack(db, quickAttackId);
		
		db.execSQL("DELETE FROM monsterQuickAttacks "
				+ "WHERE quickAttackId=" + quickAttackId + ";");
	}
	
	/**
	 * Ids are collected before anything is deleted, since they come from the view and disappear
	 * once the monster's link rows are gone.
	 */
	public static void deleteMonster(int monsterId, SQLiteDatabase db) {
		List<Integer> quickAttackIds = getQuickAttackIdsByMonsterId(monsterId, db);
		
		for (int i = 0; i < quickAttackIds.size(); i++) {
			deleteConnectingQuickAttack(db, quickAttackIds.get(i));
		}
		
		db.execSQL("DELETE FROM monsterQuickAttacks WHERE monsterId=" + monsterId + ";");
	}

	/**
	 * An id with no linked row deletes nothing. Any type other than WEAPON or SPELL, not only
	 * FEATURE, goes to the feature table. Only the first view row is read, even if several
	 * monsters link the attack.
	 */
	private static void deleteConnectingQuickAttack(SQLiteDatabase db, int quickAttackId) {
		Cursor attack = db.rawQuery("SELECT quickAttackType FROM monsterQuickAttacksView "
				+ "WHERE quickAttackId=" + quickAttackId + ";", null);
		attack.moveToFirst();
		
		if (!attack.isAfterLast()) {
			AttackWith attackType = AttackWith.getQuickAttackType(attack.getInt(0));
			
			if (attackType == AttackWith.WEAPON) {
				QuickWeaponAttacksTable.delete(quickAttackId, db);
			} else if (attackType == AttackWith.SPELL){
				QuickSpellAttacksTable.delete(quickAttackId, db);
			} else {
				QuickFeatureAttacksTable.delete(quickAttackId, db);
			}
		}
		
		attack.close();
	}

	/**
	 * FEATURE and OTHER share the feature table; any other value, null included, returns null.
	 */
	public static QuickAttack getItem(int quickAttackId, AttackWith attackType, SQLiteDatabase db) {
		
		if (attackType == AttackWith.WEAPON) {
			return QuickWeaponAttacksTable.getItem(db, quickAttackId);
		} else if (attackType == AttackWith.SPELL){
			return QuickSpellAttacksTable.getItem(db, quickAttackId);
		} else if ((attackType == AttackWith.FEATURE) || (attackType == AttackWith.OTHER)) {
			return QuickFeatureAttacksTable.getItem(db, quickAttackId);
		} else {
			return null;
		}
	}

	private static List<Integer> getQuickAttackIdsByMonsterId(int monsterId, SQLiteDatabase db) {
		List<Integer> ids = new ArrayList<Integer>();
		
		Cursor item = db.rawQuery("SELECT quickAttackId FROM monsterQuickAttacksView "
				+ "WHERE monsterId=" + monsterId 
				+ " ORDER BY quickAttackName COLLATE NOCASE;", null);
		item.moveToFirst();
		
		while (!item.isAfterLast()) {
			ids.add(item.getInt(0));
			
			item.moveToNext();
		}
		
		item.close();
		
		return ids;
	}
	
	/**
	 * Results are ordered by attack name ignoring case; an entry is null wherever getItem returns
	 * null, for example for a type it has no table for.
	 */
	public static List<QuickAttack> getQuickAttacksByMonsterId(int monsterId, SQLiteDatabase db) {
		List<QuickAttack> attacks = new ArrayList<QuickAttack>();
		
		Cursor item = db.rawQuery("SELECT quickAttackId, quickAttackType FROM monsterQuickAttacksView "
				+ "WHERE monsterId=" + monsterId 
				+ " ORDER BY quickAttackName COLLATE NOCASE;", null);
		item.moveToFirst();
		
		while (!item.isAfterLast()) {
			attacks.add(getItem(
					item.getInt(0), 
					AttackWith.getQuickAttackType(item.getInt(1)),
					db));
			
			item.moveToNext();
		}
		
		item.close();
		
		return attacks;
	}
}
