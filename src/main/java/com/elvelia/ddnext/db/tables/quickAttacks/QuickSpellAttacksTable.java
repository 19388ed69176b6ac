/*
 * Stores spell-based quick attacks in a child table keyed by the quickAttacks row id, plus a view
 * that adds the attack's name so one SELECT * matches the column index constants. Writes go to
 * QuickAttacksTable first for the shared row (name and SPELL kind), then to this table. Reads
 * rebuild a QuickAttackSpell by resolving the spell, the ability ids and both damage lists through
 * their own tables. Deletion removes damages, then this row, then the shared row.
 * upgradeDBVersion21 adds save type and slot-level columns and rebuilds the view to expose them.
 */
package com.elvelia.ddnext.db.tables.quickAttacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;

public class QuickSpellAttacksTable {
	private static QuickSpellAttacksTable context;
	
	/**
	 * Returns the stored instance, creating one on the first call; the constructor stores it, so
	 * the result of new is not needed here.
	 */
	public static QuickSpellAttacksTable getContext() {
		if(context == null) {
			new QuickSpellAttacksTable();
		}
		return context;
	}
	/**
	 * Each construction overwrites the static instance, so the object built last is the one
	 * getContext returns.
	 */
	public QuickSpellAttacksTable() {
		context = this;
	}
	
	
	/**
	 * Positions of columns in a SELECT * from the view, in the view's select order; positions 7 to
	 * 9 exist only in the view built from CREATE_VIEW_VERSION_21.
	 */
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int SPELL_ID_INDEX = 2;
	private static final int SPELL_CASTING_ABILITY_ID_INDEX = 3;
	private static final int ATTACK_TYPE_INDEX = 4;
	private static final int ATTACK_MOD_INDEX = 5;
	private static final int HALF_ON_MISS_SAVE_INDEX = 6;
	private static final int SAVE_TYPE_ID_INDEX = 7;
	private static final int BASE_LEVEL_SLOT_INDEX = 8;
	private static final int NUM_LEVELS_ABOVE_BASE_INDEX = 9;
	
	/**
	 * quickAttackId is both the primary key and the reference to quickAttacks.id, so each quick
	 * attack has at most one spell row; saveTypeId, baseLevelSlot and numLevelsAboveBase are added
	 * by upgradeDBVersion21, not declared here.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE quickSpellAttacks (" +
			"quickAttackId integer primary key not null, " +
			"spellId integer not null, " +
			"spellCastingAbilityId integer not null, " +
			"attackType integer not null, " +
			"attackMod integer not null, " +
			"halfOnMissSave integer not null, " +
			Util.foreignKey("quickAttackId", "quickAttacks", "id", true) +
			Util.foreignKey("spellId", "spells", "id", false) +
			");";
	
	/**
	 * Lists its columns by name, so columns added to the table later stay hidden until the view is
	 * dropped and recreated.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW quickSpellAttacksView AS " +
			"SELECT quickSpellAttacks.quickAttackId, quickAttacks.name, quickSpellAttacks.spellId, quickSpellAttacks.spellCastingAbilityId, quickSpellAttacks.attackType, quickSpellAttacks.attackMod, quickSpellAttacks.halfOnMissSave " + 
			"FROM " +
			Util.join("quickAttacks", "id", "quickSpellAttacks", "quickAttackId") +
			Util.continueJoin("quickSpellAttacks", "spellId", "spells", "id");
	
	/**
	 * Same joins as CREATE_VIEW, with saveTypeId, baseLevelSlot and numLevelsAboveBase appended as
	 * columns 7, 8 and 9.
	 */
	public static final String CREATE_VIEW_VERSION_21 =	"CREATE VIEW quickSpellAttacksView AS " +
			"SELECT quickSpellAttacks.quickAttackId, quickAttacks.name, quickSpellAttacks.spellId, quickSpellAttacks.spellCastingAbilityId, quickSpellAttacks.attackType, quickSpellAttacks.attackMod, quickSpellAttacks.halfOnMissSave, quickSpellAttacks.saveTypeId, quickSpellAttacks.baseLevelSlot, quickSpellAttacks.numLevelsAboveBase " + 
			"FROM " +
			Util.join("quickAttacks", "id", "quickSpellAttacks", "quickAttackId") +
			Util.continueJoin("quickSpellAttacks", "spellId", "spells", "id");
	
	
	/**
	 * Inserts the shared quickAttacks row first, tagged as a spell attack, because its generated
	 * id becomes this row's primary key, and returns that id. Values are concatenated into the SQL
	 * as numbers, and halfOnMissSave is stored as 1 or 0 and read back with == 1.
	 */
	public static int insert(SQLiteDatabase db, String name, int spellId, int spellCastingAbilityId, int attackType, int attackMod, boolean halfOnMissSave,
								int saveTypeId, int baseLevelSlot, int numLevelsAboveBase) {
		int quickAttackId = QuickAttacksTable.insert(db, name, AttackWith.SPELL.getValue());
		
		db.execSQL("INSERT INTO quickSpellAttacks (quickAttackId, spellId, spellCastingAbilityId, attackType, attackMod, halfOnMissSave, " +
				"saveTypeId, baseLevelSlot, numLevelsAboveBase) " +
				"VALUES (" +
				quickAttackId + ", " +
				spellId + ", " +
				spellCastingAbilityId + ", " +
				attackType + ", " +
				attackMod + ", " +
				(halfOnMissSave ? 1 : 0) + ", " +
				saveTypeId + ", " +
				baseLevelSlot + ", " +
				numLevelsAboveBase +
				");"
				);
		return quickAttackId;
	}
	
	/**
	 * Updates the shared row's name and kind, then every spell column of the row with the same id;
	 * if no such row exists, the second statement changes nothing.
	 */
	public static void update(SQLiteDatabase db, int quickAttackId, String name, int spellId, int spellCastingAbilityId, int attackType, int attackMod, 
			boolean halfOnMissSave, int saveTypeId, int baseLevelSlot, int numLevelsAboveBase) {
		QuickAttacksTable.update(db, quickAttackId, name, AttackWith.SPELL.getValue());
		
		db.execSQL("UPDATE quickSpellAttacks " +
				"SET " +
				"spellId=" + spellId + ", " +
				"spellCastingAbilityId=" + spellCastingAbilityId + ", " +
				"attackType=" + attackType + ", " +
				"attackMod=" + attackMod + ", " +
				"halfOnMissSave=" + (halfOnMissSave ? 1 : 0) + 
				", saveTypeId=" + saveTypeId +
				", baseLevelSlot=" + baseLevelSlot + 
				", numLevelsAboveBase=" + numLevelsAboveBase + 
				" WHERE quickAttackId=" + quickAttackId + ";"
				);
	}
	
	/**
	 * Builds the model from the cursor's current row, resolving the spell and ability ids through
	 * their tables and loading both damage lists by the attack id. The constructor takes the save
	 * type before the attack modifier, which differs from the column order.
	 */
	private static QuickAttackSpell createQuickAttack(Cursor cursor, SQLiteDatabase db) {
    	return new QuickAttackSpell(
    			cursor.getInt(ID_INDEX),
    			cursor.getString(NAME_INDEX),
    			SpellsTable.getSpell(cursor.getInt(SPELL_ID_INDEX), db),
    			AbilitiesTable.getItem(cursor.getInt(SPELL_CASTING_ABILITY_ID_INDEX), db),
    			AttackType.getAttackType(cursor.getInt(ATTACK_TYPE_INDEX)),
    			AbilitiesTable.getItem(cursor.getInt(SAVE_TYPE_ID_INDEX), db),
    			cursor.getInt(ATTACK_MOD_INDEX),
    			cursor.getInt(HALF_ON_MISS_SAVE_INDEX) == 1,
    			QuickAttackDamagesTable.getDamagesByQuickAttackId(cursor.getInt(ID_INDEX), db),
    			cursor.getInt(BASE_LEVEL_SLOT_INDEX),
    			cursor.getInt(NUM_LEVELS_ABOVE_BASE_INDEX),
    			QuickAttackDamagesTable.getExtraDamagesByQuickAttackId(cursor.getInt(ID_INDEX), db));
    }
	
	/**
	 * Returns null when the view yields no row for the id; otherwise it maps the first row.
	 */
	public static QuickAttackSpell getItem(SQLiteDatabase db, int id) {
		QuickAttackSpell attack = null;
    	Cursor cursor = db.rawQuery("SELECT * FROM quickSpellAttacksView WHERE quickAttackId=" + id + ";", null);
    	cursor.moveToFirst();
    	if(!cursor.isAfterLast()) {
    		attack = createQuickAttack(cursor, db);
    	}
    	cursor.close();
    	return attack;
	}
	
	/**
	 * The table is created before the view that selects from it.
	 */
	public static void initializeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
	}
	
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS quickSpellAttacks");
		db.execSQL("DROP VIEW IF EXISTS quickSpellAttacksView");
	}
	
	/**
	 * Removes damages first, then this row, then the shared quickAttacks row it references, so no
	 * child row is left pointing at a removed parent.
	 */
	public static void delete(int quickAttackId, SQLiteDatabase db) {
		QuickAttackDamagesTable.deleteQuickAttack(quickAttackId, db);
		
		db.execSQL("DELETE FROM quickSpellAttacks WHERE quickAttackId=" + quickAttackId + ";");
		
		QuickAttacksTable.delete(db, quickAttackId);
	}
	
	/**
	 * Collects every quick attack whose spellId matches through the view and deletes each one with
	 * delete, so its damages and shared row go too. For example, two quick attacks using spell 5
	 * lead to two delete calls.
	 */
	public static void deleteSpell(int spellId, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT quickAttackId FROM quickSpellAttacksView WHERE spellId=" + spellId + ";", null);
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		QuickSpellAttacksTable.delete(cursor.getInt(0), db);
    		cursor.moveToNext();
    	}
    	cursor.close();
	}
	
	/**
	 * Adds three columns with default 0, so rows written before the upgrade read 0 for the save
	 * type and both slot fields. The view is rebuilt because its explicit column list would not
	 * expose the new columns.
	 */
	public static void upgradeDBVersion21(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE quickSpellAttacks ADD COLUMN saveTypeId integer DEFAULT 0;");
		db.execSQL("ALTER TABLE quickSpellAttacks ADD COLUMN baseLevelSlot integer DEFAULT 0;");
		db.execSQL("ALTER TABLE quickSpellAttacks ADD COLUMN numLevelsAboveBase integer DEFAULT 0;");
		
		db.execSQL("DROP VIEW IF EXISTS quickSpellAttacksView");
		db.execSQL(CREATE_VIEW_VERSION_21);
	}
}
