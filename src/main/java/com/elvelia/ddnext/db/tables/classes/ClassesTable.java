/*
 * Creates, seeds, migrates, queries and deletes rows of the SQLite classes table. It also builds
 * full CharacterClass objects from a class row plus the proficiency, skill, subclass, caster type
 * and spell lists that other table helpers return for the same class id. Apart from the
 * constructor, members are static and work on the SQLiteDatabase the caller passes in; the only
 * shared state is the instance held in context. Readers take columns by position from SELECT *, so
 * CREATE_TABLE must be followed by upgradeDBVersion20 and upgradeDBVersion29 before any path
 * touches abilityScoreIncreases, numSkills or numTools. The find*Match methods search stored
 * classes for one equivalent to incoming class data.
 */
package com.elvelia.ddnext.db.tables.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.SkillsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassArmorProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassArmorTypesProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassLanguageProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassSkillProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassToolProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassWeaponProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSlotsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Skill;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.ArrayList;
import java.util.List;

public class ClassesTable {
	
	/**
	 * Column order here fixes the positional indexes that createCharacterClass and
	 * CASTER_TYPE_ID_INDEX read: id 0, name 1 through requiresSpellPreparation 11. The upgrade
	 * methods append abilityScoreIncreases, numSkills and numTools as columns 12, 13 and 14,
	 * because SQLite's ALTER TABLE ADD COLUMN always adds at the end.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE classes (" + 
			"id integer primary key autoincrement, " +
			"name text not null, " +
			"hitDice integer not null, " +
			"hitDiceSize integer not null, " +
			"hpAtFirst integer not null, " +
			"hpAtFirstModifierId integer not null, " +
			"hpGainDice integer not null, " +
			"hpGainDiceSize integer not null, " +
			"hpGainModifierId integer not null, " +
			"spellCastingAbilityId integer not null, " +
			"casterTypeId integer not null, " +
			"requiresSpellPreparation integer not null, " +
			Util.foreignKey("hpAtFirstModifierId", "abilities", "id", true) +
			Util.foreignKey("hpGainModifierId", "abilities", "id", true) +
			Util.foreignKey("spellCastingAbilityId", "abilities", "id", true) +
			Util.foreignKey("casterTypeId", "casterTypes", "id", false) +
			");";
	
	/**
	 * Holds the most recently constructed instance; the constructor sets it and getContext reads
	 * it.
	 */
	private static ClassesTable context;
	/**
	 * Position of casterTypeId in a SELECT * row, counting from id at 0.
	 */
	private static final int CASTER_TYPE_ID_INDEX = 10;
	
	/**
	 * Creates an instance on first use; the constructor's side effect fills context, so the
	 * discarded new expression is enough.
	 */
	public static ClassesTable getContext()
	{
		if (context == null)
			new ClassesTable();
		
		return context;
	}
	
	public ClassesTable()
	{
		context = this;
	}
	
	/**
	 * Used only by initializeData, which runs right after CREATE_TABLE, so it writes just the
	 * original eleven columns that exist at that point.
	 */
	private static int insert(SQLiteDatabase db, String name, int hitDice, int hitDiceSize, int hpAtFirst, int hpAtFirstModifierId, int hpGainDice, int hpGainDiceSize,
			int hpGainModifierId, int spellCastingAbilityId, int casterTypeId, boolean requiresSpellPreparation)
	{
		// The boolean is stored as 1 or 0; the name goes through Util.getSafeString before it is
		// placed inside single quotes.
		db.execSQL(
				"INSERT INTO classes (name, hitDice, hitDiceSize, hpAtFirst, hpAtFirstModifierId, hpGainDice, hpGainDiceSize, hpGainModifierId" +
						", spellCastingAbilityId, casterTypeId, requiresSpellPreparation) VALUES " +
						"('" + Util.getSafeString(name) + "'" +
						", " + hitDice +
						", " + hitDiceSize +
						", " + hpAtFirst +
						", " + hpAtFirstModifierId +
						", " + hpGainDice +
						", " + hpGainDiceSize +
						", " + hpGainModifierId +
						", " + spellCastingAbilityId +
						", " + casterTypeId +
						", " + (requiresSpellPreparation ? 1 : 0) + ");");
		
		// The result is whatever Util.getNewId reports for the classes table after the insert.
		return Util.getNewId(db, "classes");
	}
	
	/**
	 * Writes all fourteen data columns, so it needs a table that has already been through
	 * upgradeDBVersion20 and upgradeDBVersion29.
	 */
	public static int insert(SQLiteDatabase db, String name, int hitDice, int hitDiceSize, int hpAtFirst, int hpAtFirstModifierId, int hpGainDice, int hpGainDiceSize,
			int hpGainModifierId, int spellCastingAbilityId, int casterTypeId, boolean requiresSpellPreparation, String abilityScoreIncreases, int numSkills,
			int numTools)
	{
		db.execSQL(
				"INSERT INTO classes (name, hitDice, hitDiceSize, hpAtFirst, hpAtFirstModifierId, hpGainDice, hpGainDiceSize, hpGainModifierId" +
						", spellCastingAbilityId, casterTypeId, requiresSpellPreparation, abilityScoreIncreases, numSkills, numTools) VALUES " +
						"('" + Util.getSafeString(name) + "'" +
						", " + hitDice +
						", " + hitDiceSize +
						", " + hpAtFirst +
						", " + hpAtFirstModifierId +
						", " + hpGainDice +
						", " + hpGainDiceSize +
						", " + hpGainModifierId +
						", " + spellCastingAbilityId +
						", " + casterTypeId +
						", " + (requiresSpellPreparation ? 1 : 0) +
						", '" + Util.getSafeString(abilityScoreIncreases) + "'" +
						", " + numSkills +
						", " + numTools + ");");
		
		return Util.getNewId(db, "classes");
	}
	
	/**
	 * Rewrites every data column of the row with the given id; an id with no row changes nothing
	 * and raises no error.
	 */
	public static void update(SQLiteDatabase db, int classId, String name, int hitDice, int hitDiceSize, int hpAtFirst, int hpAtFirstModifierId, int hpGainDice,
			int hpGainDiceSize, int hpGainModifierId, int spellCastingAbilityId, int casterTypeId, boolean requiresSpellPreparation, String abilityScoreIncreases,
			int numSkills, int numTools)
	{
		db.execSQL(
				"UPDATE classes SET " +
		        "name='" + Util.getSafeString(name) + "', " +
		        "hitDice=" + hitDice + ", " +
		        "hitDiceSize='" + hitDiceSize + "', " +
		        "hpAtFirst=" + hpAtFirst + ", " +
		        "hpAtFirstModifierId=" + hpAtFirstModifierId + ", " +
		        "hpGainDice=" + hpGainDice + ", " +
		        "hpGainDiceSize=" + hpGainDiceSize + ", " +
		        "hpGainModifierId=" + hpGainModifierId + ", " +
		        "spellCastingAbilityId=" + spellCastingAbilityId + ", " +
		        "casterTypeId=" + casterTypeId + ", " +
		        "requiresSpellPreparation=" + (requiresSpellPreparation ? 1 : 0) + ", "  +
		        "abilityScoreIncreases='" + Util.getSafeString(abilityScoreIncreases) + "', " +
		        "numSkills=" + numSkills + ", " +
		        "numTools=" + numTools + " " +
				"WHERE id=" + classId + ";");
	}
	
	/**
	 * Sets only numSkills, leaving the other columns of that row as they are.
	 */
	public static void updateNumSkills(SQLiteDatabase db, int classId, int numSkills)
	{
		db.execSQL(
				"UPDATE classes SET " +
				"numSkills=" + numSkills + " " +
				"WHERE id=" + classId + ";");
	}
	
	/**
	 * Ids come from AUTOINCREMENT on the fresh table, so insertion order fixes them: Barbarian
	 * gets 1, Bard 2, and so on to Wizard at 12. The upgrade methods below address classes by
	 * these ids.
	 */
	public static void initializeData(SQLiteDatabase db)
	{
		// Argument order follows insert: hitDice 1, hitDiceSize 12, hpAtFirst 12,
		// hpAtFirstModifierId 3, hpGainDice 1, hpGainDiceSize 12, hpGainModifierId 3,
		// spellCastingAbilityId 0, casterTypeId 5, requiresSpellPreparation false.
		insert(db, "Barbarian", 1, 12, 12, 3, 1, 12, 3, 0, 5, false);
		insert(db, "Bard", 1, 8, 8, 3, 1, 8, 3, 6, 1, false);
		insert(db, "Cleric", 1, 8, 8, 3, 1, 8, 3, 5, 1, true);
		insert(db, "Druid", 1, 8, 8, 3, 1, 8, 3, 5, 1, true);
		insert(db, "Fighter", 1, 10, 10, 3, 1, 10, 3, 4, 3, false);
		insert(db, "Monk", 1, 8, 8, 3, 1, 8, 3, 0, 5, false);
		insert(db, "Paladin", 1, 10, 10, 3, 1, 10, 3, 6, 2, true);
		insert(db, "Ranger", 1, 10, 10, 3, 1, 10, 3, 5, 2, false);
		insert(db, "Rogue", 1, 8, 8, 3, 1, 8, 3, 4, 3, false);
		insert(db, "Sorcerer", 1, 6, 6, 3, 1, 6, 3, 6, 1, false);
		insert(db, "Warlock", 1, 8, 8, 3, 1, 8, 3, 6, 4, false);
		insert(db, "Wizard", 1, 6, 6, 3, 1, 6, 3, 4, 1, true);
	}
	
	/**
	 * Overloads the public update by argument count and changes only casterTypeId.
	 */
	private static void update(SQLiteDatabase db, int classId, int casterTypeId)
	{
		db.execSQL(
				"UPDATE classes SET " +
				"casterTypeId=" + casterTypeId + " " +
				"WHERE id=" + classId + ";");
	}
	
	/**
	 * With the seeding order above, ids 5 and 9 are Fighter and Rogue; both are moved from
	 * casterTypeId 3 to 5.
	 */
	public static void upgradeDBVersion11(SQLiteDatabase db)
	{
		update(db, 5, 5);
		update(db, 9, 5);
	}
	
	private static void updateAbilityScoreIncreases(SQLiteDatabase db, int classId, String abilityScoreIncreases)
	{
		db.execSQL(
				"UPDATE classes SET " +
				"abilityScoreIncreases='" + Util.getSafeString(abilityScoreIncreases) + "' " +
				"WHERE id=" + classId + ";");
	}
	
	/**
	 * Existing rows receive the column default, then ids 5 (Fighter) and 9 (Rogue) are given their
	 * own longer comma-separated lists, which Util.splitIds later turns into a list.
	 */
	public static void upgradeDBVersion20(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE classes " +
				"ADD COLUMN abilityScoreIncreases text DEFAULT '4,8,12,16,19';");
		
		updateAbilityScoreIncreases(db, 5, "4,6,8,12,14,16,19");
		updateAbilityScoreIncreases(db, 9, "4,8,10,12,16,19");
	}
	
	/**
	 * Adds numSkills and numTools with default 0, then fills in per-class counts by seeded id, for
	 * example id 2 (Bard) gets 3 skills and id 9 (Rogue) gets 4.
	 */
	public static void upgradeDBVersion29(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE classes " +
				"ADD COLUMN numSkills text DEFAULT 0;");
		
		db.execSQL("ALTER TABLE classes " +
				"ADD COLUMN numTools text DEFAULT 0;");
		
		updateNumSkills(db, 1, 2);
		updateNumSkills(db, 2, 3);
		updateNumSkills(db, 3, 2);
		updateNumSkills(db, 4, 2);
		updateNumSkills(db, 5, 2);
		updateNumSkills(db, 6, 2);
		updateNumSkills(db, 7, 2);
		updateNumSkills(db, 8, 3);
		updateNumSkills(db, 9, 4);
		updateNumSkills(db, 10, 2);
		updateNumSkills(db, 11, 2);
		updateNumSkills(db, 12, 2);
		
		// Only ids 2 (Bard) and 6 (Monk) get a nonzero tool count; every other row keeps the
		// default 0.
		db.execSQL("UPDATE classes SET " +
				"numTools=3 " +
				"WHERE id=2;");
		
		db.execSQL("UPDATE classes SET " +
				"numTools=1 " +
				"WHERE id=6;");
	}
	
	/**
	 * Creates the table in its original eleven-column form and seeds the twelve classes; the later
	 * upgrade methods add the remaining columns.
	 */
	public static void initializeTable(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
		
		initializeData(db);
	}
	
	/**
	 * Rows in the related feature, subclass, spell, skill, proficiency and tool-category tables
	 * are deleted before the class row itself, so no row is left keyed by a class id that is gone.
	 * FeaturesTable and SubclassesTable take (db, id), while the others take (id, db).
	 */
	public static void deleteItem(SQLiteDatabase db, int id)
	{
		FeaturesTable.deleteClass(db, id);
		
		SubclassesTable.deleteClass(db, id);
		
		SpellClassesTable.deleteClass(id, db);
		
		ClassSkillsTable.deleteClass(id, db);
		
		ClassArmorProfsTable.deleteClass(id, db);
		
		ClassArmorTypesProfsTable.deleteClass(id, db);
		
		ClassLanguageProfsTable.deleteClass(id, db);
		
		ClassSavingThrowProfsTable.deleteClass(id, db);
		
		ClassSkillProfsTable.deleteClass(id, db);
		
		ClassToolProfsTable.deleteClass(id, db);
		
		ClassWeaponProfsTable.deleteClass(id, db);
		
		ClassWeaponTypeProfsTable.deleteClass(id, db);
		
		ClassToolCategoriesToChooseTable.deleteClass(id, db);
		
		db.execSQL("DELETE FROM classes WHERE id=" + id + ";");
	}
	
	public static void deleteTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS classes");
	}
	
	/**
	 * Evaluation stops at the first table where Util.inUse reports the id in its classId column,
	 * characters included; a class with no references in any listed table returns false.
	 */
	public static boolean inUse(int id, SQLiteDatabase db)
	{
		return Util.inUse(db, "classFeatures", "classId", id) ||
				Util.inUse(db, "classTraits", "classId", id) ||
				Util.inUse(db, "classArmorProfs", "classId", id) ||
				Util.inUse(db, "classArmorTypeProfs", "classId", id) ||
				Util.inUse(db, "classLanguageProfs", "classId", id) ||
				Util.inUse(db, "classSavingThrowProfs", "classId", id) ||
				Util.inUse(db, "classSkillProfs", "classId", id) ||
				Util.inUse(db, "classToolProfs", "classId", id) ||
				Util.inUse(db, "classWeaponProfs", "classId", id) ||
				Util.inUse(db, "classWeaponTypeProfs", "classId", id) ||
				Util.inUse(db, "characters", "classId", id);
	}
	
	/**
	 * Expects c positioned on a SELECT * row of classes with all fifteen columns. Callers fetch
	 * the related lists themselves so findPerfectMatch can compare them before building the
	 * object. Class skills and tool-category choices are looked up here by the row's id.
	 */
	private static CharacterClass createCharacterClass(Cursor c, List<ListObject> armorProfs, List<ListObject> armorSecondaryProfs, List<ListObject> armorTypeProfs,
			List<ListObject> armorTypeSecondaryProfs, List<ListObject> languageProfs, List<ListObject> languageSecondaryProfs, List<ListObject> savingThrowProfs,
			List<ListObject> savingThrowSecondaryProfs, List<ListObject> skillProfs, List<ListObject> skillSecondaryProfs, List<ListObject> toolProfs,
			List<ListObject> toolSecondaryProfs, List<ListObject> weaponProfs, List<ListObject> weaponSecondaryProfs, List<ListObject> weaponTypeProfs,
			List<ListObject> weaponTypeSecondaryProfs, CasterType casterType, List<Subclass> subclasses, List<ListObject> classSpells,
			SQLiteDatabase db)
	{
		List<Skill> skills = SkillsTable.getSkills(db, ClassSkillsTable.getSkillsByClassId(c.getInt(0), db));
		List<ListObject> classProfs = ClassToolCategoriesToChooseTable.getClassProfs(db, c.getInt(0));
		
		// Columns 1–9 map to the numeric constructor parameters in schema order. Column 11 becomes
		// a boolean by comparing to 1, column 12 is split into ids, and columns 13 and 14 supply
		// numSkills and numTools.
		CharacterClass cc = new CharacterClass(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7),
				c.getInt(8), c.getInt(9), armorProfs, armorSecondaryProfs, armorTypeProfs, armorTypeSecondaryProfs, languageProfs, languageSecondaryProfs,
				savingThrowProfs, savingThrowSecondaryProfs, skillProfs, skillSecondaryProfs, toolProfs, toolSecondaryProfs, weaponProfs, weaponSecondaryProfs,
				weaponTypeProfs, weaponTypeSecondaryProfs, casterType, c.getInt(11) == 1, subclasses, Util.splitIds(c.getString(12)), c.getInt(13), skills,
				c.getInt(14), classProfs);
		
		cc.setClassSpells(classSpells);
		
		return cc;
	}
	
	/**
	 * Always returns a ListObject; when no row has this id, it comes back without id or name set
	 * rather than as null.
	 */
	public static ListObject getClassName(int id, SQLiteDatabase db)
	{
		ListObject characterClass = null;
		
		Cursor c = db.rawQuery("SELECT id, name FROM classes WHERE id=" + id + ";", null);
		
		c.moveToFirst();
		
		characterClass = new ListObject();
		
		if (!c.isAfterLast())
		{
			characterClass.setId(c.getInt(0));
			characterClass.setName(c.getString(1));
		}
		
		c.close();
		
		return characterClass;
	}
	
	/**
	 * Returns null when no class has the given id; otherwise gathers every related list for that
	 * id and builds the full object.
	 */
	public static CharacterClass getItem(int id, SQLiteDatabase db)
	{
		CharacterClass cc = null;
		
		Cursor c = db.rawQuery("SELECT * FROM classes WHERE id=" + id + ";", null);
		
		c.moveToFirst();
		
		if (!c.isAfterLast())
		{
			cc = createCharacterClass(c, ClassArmorProfsTable.getArmorProfsByClassId(id, db), ClassArmorProfsTable.getArmorSecondaryProfsByClassId(id, db),
					ClassArmorTypesProfsTable.getArmorTypeProfsByClassId(id, db), ClassArmorTypesProfsTable.getArmorTypeSecondaryProfsByClassId(id, db),
					ClassLanguageProfsTable.getLanguageProfsByClassId(id, db), ClassLanguageProfsTable.getLanguageSecondaryProfsByClassId(id, db),
					ClassSavingThrowProfsTable.getSavingThrowProfsByClassId(id, db), ClassSavingThrowProfsTable.getSavingThrowSecondaryProfsByClassId(id, db),
					ClassSkillProfsTable.getSkillProfsByClassId(id, db), ClassSkillProfsTable.getSkillSecondaryProfsByClassId(id, db),
					ClassToolProfsTable.getToolProfsByClassId(id, db), ClassToolProfsTable.getToolSecondaryProfsByClassId(id, db),
					ClassWeaponProfsTable.getWeaponProfsByClassId(id, db), ClassWeaponProfsTable.getWeaponSecondaryProfsByClassId(id, db),
					ClassWeaponTypeProfsTable.getWeaponTypeProfsByClassId(id, db), ClassWeaponTypeProfsTable.getWeaponTypeSecondaryProfsByClassId(id, db),
					CasterTypesTable.getCasterType(c.getInt(CASTER_TYPE_ID_INDEX), db), SubclassesTable.getSubclasses(id, db),
					SpellClassesTable.getAllSpellsByClassFlat(db, id), db);
		}
		
		c.close();
		
		return cc;
	}
	
	/**
	 * Names come back in the order SQLite returns the rows, since there is no ORDER BY.
	 */
	public static List<String> getClassNames(SQLiteDatabase db)
	{
		List<String> names = new ArrayList<String>();
		
		Cursor c = db.rawQuery("SELECT name FROM classes;", null);
		
		c.moveToFirst();
		
		while (!c.isAfterLast())
		{
			names.add(c.getString(0));
			c.moveToNext();
		}
		
		c.close();
		
		return names;
	}
	
	/**
	 * Sorted by name, ignoring case; the optional "Other" entry has a null id and is added after
	 * sorting, so it is always last.
	 */
	public static List<ListObject> getClasses(SQLiteDatabase db, boolean includeOther)
	{
		List<ListObject> classes = new ArrayList<ListObject>();
		
		Cursor c = db.rawQuery("SELECT id, name FROM classes ORDER BY name COLLATE NOCASE;", null);
		
		c.moveToFirst();
		
		while (!c.isAfterLast())
		{
			classes.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		
		c.close();
		
		if (includeOther)
			classes.add(new ListObject(null, "Other"));
		
		return classes;
	}
	
	/**
	 * Matches names that contain the filter anywhere; an empty filter becomes '%%' and returns
	 * every id, sorted by name.
	 */
	public static List<Integer> getFilteredClasses(SQLiteDatabase db, String filter)
	{
		List<Integer> classes = new ArrayList<Integer>();
		
		Cursor c = db.rawQuery("SELECT id FROM classes WHERE name LIKE '%" + Util.getSafeString(filter) + "%' ORDER BY name COLLATE NOCASE;", null);
		
		c.moveToFirst();
		
		while (!c.isAfterLast())
		{
			classes.add(c.getInt(0));
			c.moveToNext();
		}
		
		c.close();
		
		return classes;
	}
	
	/**
	 * Puts an "All" entry with a null id first, followed by the classes in case-insensitive name
	 * order, without "Other".
	 */
	public static List<ListObject> getClassFilters(SQLiteDatabase db)
	{
		List<ListObject> classFilters = new ArrayList<ListObject>();
		
		classFilters.add(new ListObject(null, "All"));
		
		List<ListObject> classes = getClasses(db, false);
		
		for (int i = 0; i < classes.size(); i++)
		{
			classFilters.add(classes.get(i));
		}
		
		return classFilters;
	}
	
	/**
	 * Picks the alphabetically first class id and loads it through getItem, which needs at least
	 * one row in the table for the cursor to be readable.
	 */
	public static CharacterClass getFirstClass(SQLiteDatabase db)
	{
		Cursor firstClassCursor = db.rawQuery("SELECT id FROM classes ORDER BY name COLLATE NOCASE LIMIT 1", null);
		
		firstClassCursor.moveToFirst();
		
		CharacterClass cc = ClassesTable.getItem(firstClassCursor.getInt(0), db);

		firstClassCursor.close();
		
		return cc;
	}
	
	/**
	 * Returns 0 when no class has the id.
	 */
	public static int getHitDiceSizeByClassId(SQLiteDatabase db, int classId)
	{
		int hitDiceSize = 0;
		
		Cursor c = db.rawQuery("SELECT hitDiceSize FROM classes WHERE id=" + classId + ";", null);
		
		c.moveToFirst();
		
		if (!c.isAfterLast())
			hitDiceSize = c.getInt(0);
		
		c.close();
		
		return hitDiceSize;
	}
	
	/**
	 * When the class id is not found, casterTypeId stays 5, so the slot lookup still runs with
	 * that caster type for the given level.
	 */
	public static SpellSlots getSpellSlots(SQLiteDatabase db, int classId, int level)
	{
		int casterTypeId = 5;
		
		Cursor c = db.rawQuery("SELECT casterTypeId from classes WHERE id=" + classId + ";", null);
		
		c.moveToFirst();
		
		if (!c.isAfterLast())
			casterTypeId = c.getInt(0);
		
		c.close();
		
		return SpellSlotsTable.getSpellSlots(db, casterTypeId, level);
	}
	
	/**
	 * Lists every class whose casterTypeId equals the argument, in the order SQLite returns them.
	 */
	public static List<ListObject> getClassesDependentOnCasterType(SQLiteDatabase db, int casterTypeId)
	{
		List<ListObject> classes = new ArrayList<ListObject>();
		
		Cursor c = db.rawQuery("SELECT id, name FROM classes WHERE casterTypeId=" + casterTypeId + ";", null);
		
		c.moveToFirst();
		
		while (!c.isAfterLast())
		{
			classes.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		
		c.close();
		
		return classes;
	}
	
	/**
	 * Matches the name exactly and builds a full CharacterClass for each row. Adding it to a
	 * List<DDNextDriveImport> works because CharacterClass is assignable to that type.
	 */
	public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name, boolean returnOnFirstHit)
	{
		Cursor c = db.rawQuery("SELECT * FROM classes WHERE name='" + Util.getSafeString(name) + "';", null);
		
		c.moveToFirst();
		
		int classId;
		List<DDNextDriveImport> characterClasses = new ArrayList<DDNextDriveImport>();
		
		while (!c.isAfterLast())
		{
			classId = c.getInt(0);
			
			characterClasses.add(createCharacterClass(c, ClassArmorProfsTable.getArmorProfsByClassId(classId, db),
					ClassArmorProfsTable.getArmorSecondaryProfsByClassId(classId, db), ClassArmorTypesProfsTable.getArmorTypeProfsByClassId(classId, db),
					ClassArmorTypesProfsTable.getArmorTypeSecondaryProfsByClassId(classId, db), ClassLanguageProfsTable.getLanguageProfsByClassId(classId, db),
					ClassLanguageProfsTable.getLanguageSecondaryProfsByClassId(classId, db), ClassSavingThrowProfsTable.getSavingThrowProfsByClassId(classId, db),
					ClassSavingThrowProfsTable.getSavingThrowSecondaryProfsByClassId(classId, db), ClassSkillProfsTable.getSkillProfsByClassId(classId, db),
					ClassSkillProfsTable.getSkillSecondaryProfsByClassId(classId, db), ClassToolProfsTable.getToolProfsByClassId(classId, db),
					ClassToolProfsTable.getToolSecondaryProfsByClassId(classId, db), ClassWeaponProfsTable.getWeaponProfsByClassId(classId, db),
					ClassWeaponProfsTable.getWeaponSecondaryProfsByClassId(classId, db), ClassWeaponTypeProfsTable.getWeaponTypeProfsByClassId(classId, db),
					ClassWeaponTypeProfsTable.getWeaponTypeSecondaryProfsByClassId(classId, db), CasterTypesTable.getCasterType(Integer.valueOf(c.getInt(CASTER_TYPE_ID_INDEX)), db),
					SubclassesTable.getSubclasses(classId, db), SpellClassesTable.getAllSpellsByClassFlat(db, classId), db));
			
			c.moveToNext();
			
			// The check follows the add, so with returnOnFirstHit the list holds at most one
			// class.
			if (returnOnFirstHit)
				break;
		}
		
		c.close();
		
		return characterClasses;
	}
	
	/**
	 * Returns the first class with the same name, or null when none matches; no other field is
	 * compared.
	 */
	public static CharacterClass findPerfectMatch(SQLiteDatabase db, ListObject classObject)
	{
		List<DDNextDriveImport> possibleMatches = findPossibleMatches(db, classObject.getName(), false);
		
		if (possibleMatches.size() == 0)
			return null;
		
		return (CharacterClass)possibleMatches.get(0);
	}
	
	/**
	 * Returns null rather than an empty list when no class has the name.
	 */
	public static List<DDNextDriveImport> findPerfectMatches(SQLiteDatabase db, ListObject classObject)
	{
		List<DDNextDriveImport> possibleMatches = findPossibleMatches(db, classObject.getName(), false);
		
		if (possibleMatches.size() == 0)
			return null;
		
		return possibleMatches;
	}
	
	/**
	 * Tries each class with the same name in turn and returns the first one that has a subclass
	 * matching subclassObject; null when no class and subclass pair matches.
	 */
	public static ChosenClassSubclass findPerfectMatch(SQLiteDatabase db, ListObject classObject, ListObject subclassObject)
	{
		List<DDNextDriveImport> possibleMatches = findPossibleMatches(db, classObject.getName(), false);
		Subclass perfectMatchSubclass;
		CharacterClass characterClass;
		
		for (int i = 0; i < possibleMatches.size(); i++)
		{
			characterClass = (CharacterClass)possibleMatches.get(i);
			
			perfectMatchSubclass = SubclassesTable.findPerfectMatch(db, subclassObject, characterClass.getId());
			
			if (perfectMatchSubclass != null)
				return new ChosenClassSubclass(characterClass, 0, perfectMatchSubclass, null, 0);
		}
		
		return null;
	}
	
	/**
	 * Returns the first stored class that agrees with the argument on the scalar columns named in
	 * the query, every proficiency list, the class skills and the subclasses; null on no match or
	 * a null argument.
	 */
	public static CharacterClass findPerfectMatch(SQLiteDatabase db, CharacterClass characterClass)
	{
		if (characterClass == null)
			return null;
		
		Cursor c;
		int classId;
		List<ListObject> armorProfs, armorSecondaryProfs, armorTypeProfs, armorTypeSecondaryProfs, languageProfs, languageSecondaryProfs;
		List<ListObject> savingThrowProfs, savingThrowSecondaryProfs, skillProfs, skillSecondaryProfs, toolProfs, toolSecondaryProfs;
		List<ListObject> weaponProfs, weaponSecondaryProfs, weaponTypeProfs, weaponTypeSecondaryProfs, classSpells;
		List<Skill> skills;
		boolean casterTypeIdFound;
		CasterType casterType;
		List<Subclass> subclasses;

		// abilityScoreIncreases is compared as text, so the list is joined with Util.joinIds to
		// the same form the column stores.
		c = db.rawQuery("SELECT * FROM classes WHERE name='" + Util.getSafeString(characterClass.getName()) + "' AND hitDice=" + characterClass.getHitDice() +
				" AND hitDiceSize=" + characterClass.getHitDiceSize() + " AND hpAtFirst=" + characterClass.getHpAtFirst() + " AND hpAtFirstModifierId=" +
				characterClass.getHpAtFirstModifierId() + " AND hpGainDice=" + characterClass.getHpGainDice() + " AND hpGainDiceSize=" +
				characterClass.getHpGainDiceSize() + " AND hpGainModifierId=" + characterClass.getHpGainModifierId() + " AND spellCastingAbilityId=" +
				characterClass.getSpellCastingAbilityId() + " AND requiresSpellPreparation=" + (characterClass.isRequiresSpellPreparation() ? 1 : 0) + 
				" AND abilityScoreIncreases='" + Util.getSafeString(Util.joinIds(characterClass.getAbilityScoreIncreases())) + 
				"' AND numSkills=" + characterClass.getNumSkills() + ";", null);
		
		c.moveToFirst();
		
		List<DDNextDriveImport> possibleMatches = new ArrayList<DDNextDriveImport>();
		
		while (!c.isAfterLast())
		{
			// With no caster type on the incoming class, the caster-type condition passes;
			// otherwise CasterTypesTable.findPerfectMatch must find a matching caster type.
			casterTypeIdFound = true;
			
			classId = c.getInt(0);
			
			casterType = characterClass.getCasterType();
			
			if (casterType != null)
			{
				casterTypeIdFound = CasterTypesTable.findPerfectMatch(db, characterClass.getCasterType()) != null;
			}
			
			// All related lists are loaded for every candidate row, because they are needed both
			// for the comparison and to build the result without querying again.
			armorProfs = ClassArmorProfsTable.getArmorProfsByClassId(classId, db);
			armorSecondaryProfs = ClassArmorProfsTable.getArmorSecondaryProfsByClassId(classId, db);
			armorTypeProfs = ClassArmorTypesProfsTable.getArmorTypeProfsByClassId(classId, db);
			armorTypeSecondaryProfs = ClassArmorTypesProfsTable.getArmorTypeSecondaryProfsByClassId(classId, db);
			languageProfs = ClassLanguageProfsTable.getLanguageProfsByClassId(classId, db);
			languageSecondaryProfs = ClassLanguageProfsTable.getLanguageSecondaryProfsByClassId(classId, db);
			savingThrowProfs = ClassSavingThrowProfsTable.getSavingThrowProfsByClassId(classId, db);
			savingThrowSecondaryProfs = ClassSavingThrowProfsTable.getSavingThrowSecondaryProfsByClassId(classId, db);
			skillProfs = ClassSkillProfsTable.getSkillProfsByClassId(classId, db);
			skillSecondaryProfs = ClassSkillProfsTable.getSkillSecondaryProfsByClassId(classId, db);
			toolProfs = ClassToolProfsTable.getToolProfsByClassId(classId, db);
			toolSecondaryProfs = ClassToolProfsTable.getToolSecondaryProfsByClassId(classId, db);
			weaponProfs = ClassWeaponProfsTable.getWeaponProfsByClassId(classId, db);
			weaponSecondaryProfs = ClassWeaponProfsTable.getWeaponSecondaryProfsByClassId(classId, db);
			weaponTypeProfs = ClassWeaponTypeProfsTable.getWeaponTypeProfsByClassId(classId, db);
			weaponTypeSecondaryProfs = ClassWeaponTypeProfsTable.getWeaponTypeSecondaryProfsByClassId(classId, db);
			
			casterType = CasterTypesTable.getCasterType(c.getInt(CASTER_TYPE_ID_INDEX), db);
			
			subclasses = SubclassesTable.getSubclasses(classId, db);
			
			classSpells = SpellClassesTable.getAllSpellsByClassFlat(db, classId);
			
			skills = SkillsTable.getSkills(db, ClassSkillsTable.getSkillsByClassId(classId, db));
			
			// Each list pair goes through Util.isPerfectMatch, while skills and subclasses use the
			// position-by-position helpers below. A single failed test skips the row.
			if (casterTypeIdFound && Util.isPerfectMatch(armorProfs, characterClass.getArmorProfs()) &&
					Util.isPerfectMatch(armorSecondaryProfs, characterClass.getArmorSecondaryProfs()) &&
					Util.isPerfectMatch(armorTypeProfs, characterClass.getArmorTypeProfs()) &&
					Util.isPerfectMatch(armorTypeSecondaryProfs, characterClass.getArmorTypeSecondaryProfs()) &&
					Util.isPerfectMatch(languageProfs, characterClass.getLanguageProfs()) &&
					Util.isPerfectMatch(languageSecondaryProfs, characterClass.getLanguageSecondaryProfs()) &&
					Util.isPerfectMatch(savingThrowProfs, characterClass.getSavingThrowProfs()) &&
					Util.isPerfectMatch(savingThrowSecondaryProfs, characterClass.getSavingThrowSecondaryProfs()) &&
					Util.isPerfectMatch(skillProfs, characterClass.getSkillProfs()) &&
					Util.isPerfectMatch(skillSecondaryProfs, characterClass.getSkillSecondaryProfs()) &&
					Util.isPerfectMatch(toolProfs, characterClass.getToolProfs()) &&
					Util.isPerfectMatch(toolSecondaryProfs, characterClass.getToolSecondaryProfs()) &&
					Util.isPerfectMatch(weaponProfs, characterClass.getWeaponProfs()) &&
					Util.isPerfectMatch(weaponSecondaryProfs, characterClass.getWeaponSecondaryProfs()) &&
					Util.isPerfectMatch(weaponTypeProfs, characterClass.getWeaponTypeProfs()) &&
					Util.isPerfectMatch(weaponTypeSecondaryProfs, characterClass.getWeaponTypeSecondaryProfs()) &&
					compareSkills(skills, characterClass.getClassSkills()) &&
					compareSubclasses(subclasses, characterClass.getSubclasses()))
				possibleMatches.add(createCharacterClass(c, armorProfs, armorSecondaryProfs, armorTypeProfs, armorTypeSecondaryProfs, languageProfs,
						languageSecondaryProfs, savingThrowProfs, savingThrowSecondaryProfs, skillProfs, skillSecondaryProfs, toolProfs, toolSecondaryProfs,
						weaponProfs, weaponSecondaryProfs, weaponTypeProfs, weaponTypeSecondaryProfs, casterType, subclasses, classSpells, db));
			
			c.moveToNext();
		}
		
		c.close();
		
		if (possibleMatches.size() == 0)
			return null;
		
		// Matches are collected in cursor order and only the first is returned.
		return (CharacterClass)possibleMatches.get(0);
	}
	
	/**
	 * Order matters: lists with the same subclasses in a different order fail. Equal sizes are
	 * checked first so the loop never indexes past the shorter list.
	 */
	private static boolean compareSubclasses(List<Subclass> leftSubclasses, List<Subclass> rightSubclasses)
	{
		if (leftSubclasses.size() != rightSubclasses.size())
			return false;
		
		for (int i = 0; i < leftSubclasses.size(); i++)
		{
			if (!leftSubclasses.get(i).compareTo(rightSubclasses.get(i)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Same order-sensitive rule as compareSubclasses, applied to Skill.compareTo.
	 */
	private static boolean compareSkills(List<Skill> leftSkills, List<Skill> rightSkills)
	{
		if (leftSkills.size() != rightSkills.size())
			return false;
		
		for (int i = 0; i < leftSkills.size(); i++)
		{
			if (!leftSkills.get(i).compareTo(rightSkills.get(i)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns ids sorted by class name, not in input order. Names with no stored class are simply
	 * missing from the result, and a name listed twice still matches each row once because of IN.
	 */
	public static List<Integer> getClassIds(SQLiteDatabase db, String commaSeparatedClassNames)
	{
		List<Integer> classIds = new ArrayList<Integer>();
		
		List<String> classNames = splitClassNames(commaSeparatedClassNames);
		
		// Skips the query when parsing yields no names, since "IN ()" with no placeholders would
		// not be valid SQL.
		if (classNames.isEmpty())
			return classIds;
		
		// One ? per name, so the names are bound as arguments. For example, two names give "?, ?".
		StringBuilder placeholders = new StringBuilder();
		
		for (int i = 0; i < classNames.size(); i++)
			placeholders.append(i == 0 ? "?" : ", ?");
		
		Cursor classIdCursor = db.rawQuery("SELECT id FROM classes WHERE name IN (" + placeholders + ") ORDER BY name COLLATE NOCASE",
				classNames.toArray(new String[classNames.size()]));
		
		classIdCursor.moveToFirst();
		
		while (!classIdCursor.isAfterLast())
		{
			classIds.add(classIdCursor.getInt(0));
			
			classIdCursor.moveToNext();
		}
		
		classIdCursor.close();
		
		return classIds;
	}
	
	/**
	 * Splits on commas outside quotes. Whitespace outside quotes is dropped, even inside a word,
	 * while single- or double-quoted text keeps it. Trace for input Bard, "Blood Hunter", 'A''B':
	 * gives Bard, then Blood Hunter, then A'B. A null input gives an empty list.
	 */
	private static List<String> splitClassNames(String commaSeparatedClassNames)
	{
		List<String> names = new ArrayList<String>();
		
		if (commaSeparatedClassNames == null)
			return names;
		
		StringBuilder current = new StringBuilder();
		// Zero means outside a quoted section; otherwise it holds the quote character that opened
		// it.
		char quote = 0;
		boolean quoted = false;
		int length = commaSeparatedClassNames.length();
		
		for (int i = 0; i < length; i++)
		{
			char ch = commaSeparatedClassNames.charAt(i);
			
			// Inside quotes, a doubled quote character adds one literal quote and skips the
			// second; a single one closes the section. An unclosed quote keeps the rest of the
			// input in the current name.
			if (quote != 0)
			{
				if (ch != quote)
					current.append(ch);
				else if (i + 1 < length && commaSeparatedClassNames.charAt(i + 1) == quote)
					current.append(commaSeparatedClassNames.charAt(++i));
				else
					quote = 0;
			}
			else if (ch == '\'' || ch == '"')
			{
				// quoted records that this item had a quoted part, so an empty quoted item such as
				// '' still produces an empty name.
				quote = ch;
				quoted = true;
			}
			else if (ch == ',')
			{
				// Empty unquoted items, as in a trailing comma or ",,", are dropped.
				if (quoted || current.length() > 0)
					names.add(current.toString());
				
				current.setLength(0);
				quoted = false;
			}
			else if (!Character.isWhitespace(ch))
				current.append(ch);
		}
		
		// Adds the last item, since it has no closing comma, using the same empty-item rule as the
		// comma case.
		if (quoted || current.length() > 0)
			names.add(current.toString());
		
		return names;
	}
}
