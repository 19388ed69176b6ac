/*
 * Keeps the damage entries of quick attacks in characterQuickAttackDamages, one row per damage,
 * linked to a quick attack through quickAttackId. The isExtra flag splits them into normal and
 * extra damages. Writers take either raw values or an AttackDamage, whose dice size and ability
 * are reduced to numbers before storing. Readers select rows by quick attack and flag and rebuild
 * AttackDamage objects through createDamage, which looks up the ability in AbilitiesTable. The
 * isExtra column comes from upgradeDBVersion21, and insert, update and both list readers rely on
 * it.
 */
package com.elvelia.ddnext.db.tables.quickAttacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.HitDice.DiceSize;

import java.util.ArrayList;
import java.util.List;

public class QuickAttackDamagesTable {
	/**
	 * isExtra is not in this definition; upgradeDBVersion21 appends it, which makes it the ninth
	 * column.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE characterQuickAttackDamages (" +
			"id integer primary key autoincrement, " +
			"quickAttackId integer not null, " +
			"attackType integer not null, " +
            "damageType text not null, " +
            "numDice integer not null, " +
			"diceSize integer not null, " +
			"damageAbility integer not null, " +
            "damageMod integer not null" +
        ");";

	/**
	 * Positions of the columns in a SELECT * over the table; IS_EXTRA_INDEX assumes isExtra was
	 * appended as the ninth column.
	 */
	private static final int ID_INDEX = 0;
	private static final int QUICK_ATTACK_ID_INDEX = 1;
	private static final int ATTACK_TYPE_INDEX = 2;
	private static final int DAMAGE_TYPE_INDEX = 3;
	private static final int NUM_DICE_INDEX = 4;
	private static final int DICE_SIZE_INDEX = 5;
	private static final int DAMAGE_ABILITY_INDEX = 6;
	private static final int DAMAGE_MOD_INDEX = 7;
    private static final int IS_EXTRA_INDEX = 8;

	/**
	 * The constructor stores each new instance here, so getContext creates one on its first call
	 * and then returns that instance until another is constructed.
	 */
	private static QuickAttackDamagesTable context;
	public static QuickAttackDamagesTable getContext() {
		if (context == null) {
			new QuickAttackDamagesTable();
		}
		return context;
	}

	public QuickAttackDamagesTable() {
		context = this;
	}

	/**
	 * Inserts one damage row, storing isExtra as 1 or 0, and returns the id that Util.getNewId
	 * reports for this table.
	 */
	public static int insert(SQLiteDatabase database, int quickAttackId, int attackType, String damageType,
							 int numDice, int diceSize, int damageAbility, int damageMod, boolean isExtra) {
		String sql = "INSERT INTO characterQuickAttackDamages (" +
				"quickAttackId, " +
				"attackType, " +
                "damageType, " + 
                "numDice, " + 
                "diceSize, " + 
			    "damageAbility, " + 
			    "damageMod, " +
                "isExtra) VALUES (" + 
                quickAttackId + ", " + attackType + ", '" + Util.getSafeString(damageType) + "', " + 
                numDice + ", " + diceSize + ", " + damageAbility + ", " + damageMod + "," + (isExtra ? 1 : 0) + ");";
		database.execSQL(sql);

		int itemId = Util.getNewId(database, "characterQuickAttackDamages");
		return itemId;
	}

	/**
	 * Flattens an AttackDamage, turning the dice size into its numeric value and the damage
	 * ability into its id, then delegates to the raw insert.
	 */
	public static int insert(SQLiteDatabase database, int quickAttackId, AttackDamage attackDamage, boolean isExtra) {
		return insert(database, quickAttackId, attackDamage.getAttackType(), attackDamage.getDamageType(), attackDamage.getNumDice(), attackDamage.getDiceSize().getValue(), attackDamage.getDamageAbility().getId(), attackDamage.getDamageMod(), isExtra);
	}

	/**
	 * Rewrites every column of the row with the given id, including which quick attack it belongs
	 * to and its isExtra flag.
	 */
	public static void update(SQLiteDatabase database, int itemId, int quickAttackId, int attackType, String damageType,
			int numDice, int diceSize, int damageAbility, int damageMod, boolean isExtra) {
		String sql = "UPDATE characterQuickAttackDamages SET " + 
				"quickAttackId=" + quickAttackId + ", " + 
				"attackType=" + attackType + ", " + 
				"damageType='" + Util.getSafeString(damageType) + "', " + 
				"numDice=" + numDice + ", " + 
				"diceSize=" + diceSize + ", " + 
				"damageAbility=" + damageAbility + ", " + 
                "damageMod=" + damageMod + ", " +
                "isExtra=" + (isExtra ? 1 : 0) + 
                " WHERE id=" + itemId + ";";
		database.execSQL(sql);
	}

	/**
	 * Maps a row back to an AttackDamage. The constructor takes numDice and diceSize before
	 * damageType, unlike the column order, and isExtra is not read.
	 */
	private static AttackDamage createDamage(Cursor cursor, SQLiteDatabase database) {
        return new AttackDamage(cursor.getInt(ID_INDEX),
								cursor.getInt(QUICK_ATTACK_ID_INDEX),
								cursor.getInt(ATTACK_TYPE_INDEX),
								cursor.getInt(NUM_DICE_INDEX),
                                DiceSize.getHitDiceSize(cursor.getInt(DICE_SIZE_INDEX)),
								cursor.getString(DAMAGE_TYPE_INDEX),
                                AbilitiesTable.getItem(cursor.getInt(DAMAGE_ABILITY_INDEX), database),
                                cursor.getInt(DAMAGE_MOD_INDEX)
								);
    }

	/**
	 * Returns the damage with that id, or null when no row matches; only the first row is used.
	 */
	private static AttackDamage getItem(SQLiteDatabase database, int itemId) {
		AttackDamage attack = null;

		String sql = "SELECT * FROM characterQuickAttackDamages WHERE id=" + itemId + ";";
		Cursor cursor = database.rawQuery(sql, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			attack = createDamage(cursor, database);
			break;
		}
		cursor.close();

		return attack;
	}

	public static void initializeTable(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);
	}

	public static void deleteTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS characterQuickAttackDamages");
	}

    /**
     * Deletes the single row whose id column equals the argument, not every damage of a quick
     * attack; deleteQuickAttack does that.
     */
    public static void delete(int quickAttackId, SQLiteDatabase database) {
        String sql = "DELETE FROM characterQuickAttackDamages WHERE id=" + quickAttackId + ";";
        database.execSQL(sql);
    }

    /**
     * Removes every damage of a quick attack, normal and extra alike;
     * QuickFeatureAttacksTable.delete calls this before it removes the attack itself.
     */
    public static void deleteQuickAttack(int quickAttackId, SQLiteDatabase database) {
        String sql = "DELETE FROM characterQuickAttackDamages WHERE quickAttackId=" + quickAttackId + ";";
        database.execSQL(sql);
    }

	/**
	 * Selects only rows with isExtra=0, since extra damages come from
	 * getExtraDamagesByQuickAttackId. An attack with no such rows gives an empty list.
	 */
	public static List<AttackDamage> getDamagesByQuickAttackId(int quickAttackId, SQLiteDatabase database) {
        String sql = "SELECT * FROM characterQuickAttackDamages WHERE quickAttackId=" + quickAttackId + " AND isExtra=0;";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();

		List<AttackDamage> attacks = new ArrayList<AttackDamage>();

		while (!cursor.isAfterLast()) {
			AttackDamage attack = createDamage(cursor, database);
			attacks.add(attack);
			cursor.moveToNext();
		}
		cursor.close();

		return attacks;
	}

    /**
     * Mirror of getDamagesByQuickAttackId that keeps only the rows flagged isExtra=1.
     */
    public static List<AttackDamage> getExtraDamagesByQuickAttackId(int quickAttackId, SQLiteDatabase database) {
		String sql = "SELECT * FROM characterQuickAttackDamages WHERE quickAttackId=" + quickAttackId + " AND isExtra=1;";
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();

		List<AttackDamage> attacks = new ArrayList<AttackDamage>();

		while (!cursor.isAfterLast()) {
			AttackDamage attack = createDamage(cursor, database);
			attacks.add(attack);
			cursor.moveToNext();
		}
		cursor.close();

		return attacks;
    }

    /**
     * Existing rows take isExtra 0 from the DEFAULT, so all of them are read afterwards as normal
     * damages.
     */
    public static void upgradeDBVersion21(SQLiteDatabase database) {
        String sql = "ALTER TABLE characterQuickAttackDamages ADD COLUMN isExtra integer DEFAULT 0;";
        database.execSQL(sql);
    }
}
