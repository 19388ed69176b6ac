/*
 * Stores and reads player characters in the SQLite characters table and its two views. Static
 * methods build each SQL statement as a string and run it through execSQL or rawQuery, one column
 * group at a time, keyed by the character id. insert writes a full row with fixed starting values,
 * then seeds the spell slot, list order and page order rows in companion tables. getItem reads the
 * row with SELECT * and combines it with lists loaded from the per-character child tables into a
 * PlayerCharacter. The upgradeDBVersion methods append columns in a set order, and the INDEX
 * constants depend on that order.
 */
package com.elvelia.ddnext.db.tables.character;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterConditionsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeatureAbilitiesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterNotesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterPageOrderTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterQuickAttacksTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterArmorProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterArmorTypeProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterLanguageProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterSkillProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterToolProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterWeaponProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterHighlight;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureAbility;
import com.elvelia.ddnext.model.HitDice.DiceSize;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.Skill;
import com.elvelia.ddnext.model.SpeedModifiers;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.Wealth;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every statement that touches the characters table. All members are static except
 * deleteItem, so callers reach an instance for it through getContext. Column positions are fixed
 * in the INDEX constants rather than looked up by name. A column appended by a later ALTER TABLE
 * therefore gets the next number after CARRY_MOD_INDEX, and earlier positions stay valid.
 */
public class CharactersTable {
	/**
	 * The single shared instance. The constructor assigns it, not getContext, and it stays null
	 * until the first construction.
	 */
	private static CharactersTable context;
		
	// Columns
	private static final int ID_INDEX = 0;
	/**
	 * Positions 0 to 81 follow the column order of CREATE_TABLE, from id through initAdvantage,
	 * because getItem reads with SELECT * and the cursor returns columns in table order. The
	 * autoincrement id is at 0, so name is at 1. Moving or removing a column in CREATE_TABLE would
	 * shift every later position.
	 */
	private static final int NAME_INDEX = 1;
	private static final int RACE_ID_INDEX = 2;
	private static final int CLASS_ID_INDEX = 3;
	/**
	 * Holds the text state column. insert starts it as Conscious, and updateDeathSavingThrows
	 * rewrites it together with the death save counts.
	 */
	private static final int HEIGHT_INDEX = 4;
	private static final int EYES_INDEX = 5;
	/**
	 * characterOrder is the sort key for the character list. updateOrder rewrites it, and
	 * createCharacter does not pass it into PlayerCharacter.
	 */
	private static final int HAIR_INDEX = 6;
	private static final int SKIN_INDEX = 7;
	private static final int ALIGNMENT_INDEX = 8;
	/**
	 * carryingWeightModifier is the one numeric column in CREATE_TABLE; all others are integer or
	 * text. createCharacter reads it with getDouble.
	 */
	private static final int DEITY_INDEX = 9;
	private static final int BACKGROUND_INDEX = 10;
	private static final int PERSONALITY_INDEX = 11;
	private static final int IDEALS_INDEX = 12;
	private static final int BONDS_INDEX = 13;
	private static final int FLAWS_INDEX = 14;
	private static final int GENDER_INDEX = 15;
	private static final int HIT_DICE_MODIFIER_INDEX = 16;
	private static final int HP_AT_FIRST_MODIFIER_INDEX = 17;
	private static final int HP_GAIN_MODIFIER_INDEX = 18;
	/**
	 * insert stores -1 here for a new character, and it stays -1 until
	 * updateCustomSpellCastingAbilityId or update sets another id.
	 */
	private static final int AC_MODIFIER_INDEX = 19;
	private static final int SPEED_MODIFIER_INDEX = 20;
	private static final int AGE_INDEX = 21;
	private static final int WEIGHT_INDEX = 22;
	private static final int EXP_INDEX = 23;
	/**
	 * restrictToTwenty is stored as 0 or 1. createCharacter treats only 1 as true, and both
	 * updateAbility overloads rewrite it along with the ability values.
	 */
	private static final int RESTRICT_TO_TWENTY_INDEX = 24;
	private static final int STR_ROLL_INDEX = 25;
	private static final int STR_RACE_INDEX = 26;
	private static final int STR_MISC_INDEX = 27;
	/**
	 * From here on, positions follow the columns the upgrade methods append with ALTER TABLE, in
	 * upgrade order: 82 from upgradeDBVersion4, 83 to 88 from version 8, 89 from version 9, 90 to
	 * 96 from version 11, 97 to 103 from version 12, 104 to 113 from version 14, 114 and 115 from
	 * version 15, 116 from version 19 and 117 to 124 from version 21. These positions hold only
	 * for a table that received the columns in exactly this order.
	 */
	private static final int DEX_ROLL_INDEX = 28;
	/**
	 * This is the backgroundId column. createCharacter passes its value to
	 * BackgroundsTable.getBackground and hands the resulting object to PlayerCharacter, not the
	 * raw id.
	 */
	private static final int DEX_RACE_INDEX = 29;
	private static final int DEX_MISC_INDEX = 30;
	private static final int CON_ROLL_INDEX = 31;
	private static final int CON_RACE_INDEX = 32;
	private static final int CON_MISC_INDEX = 33;
	private static final int INT_ROLL_INDEX = 34;
	/**
	 * chosenPersonalityTwo sits after chosenFlaw because upgradeDBVersion9 appended it after the
	 * version 8 columns. createCharacter still passes it right after chosenPersonality.
	 */
	private static final int INT_RACE_INDEX = 35;
	/**
	 * These are the seven per-size hit dice counts, d4 to d100. insert, update, updateHealth and
	 * createCharacter all treat them as list positions 0 to 6 in d4, d6, d8, d10, d12, d20, d100
	 * order.
	 */
	private static final int INT_MISC_INDEX = 36;
	private static final int WIS_ROLL_INDEX = 37;
	private static final int WIS_RACE_INDEX = 38;
	private static final int WIS_MISC_INDEX = 39;
	private static final int CHA_ROLL_INDEX = 40;
	private static final int CHA_RACE_INDEX = 41;
	private static final int CHA_MISC_INDEX = 42;
	/**
	 * upgradeDBVersion12 adds these coin counts. createCharacter passes them to Wealth in pp, gp,
	 * ep, sp, cp order, the same order the long-based updateWealth takes.
	 */
	private static final int WEALTH_INDEX = 43;
	private static final int CURRENT_HP_INDEX = 44;
	private static final int TEMP_HP_INDEX = 45;
	private static final int INIT_MOD_INDEX = 46;
	private static final int PASSIVE_PERCEPTION_MOD_INDEX = 47;
	private static final int PROF_MOD_INDEX = 48;
	private static final int STR_SAVE_MOD_INDEX = 49;
	/**
	 * These are the speed columns from upgradeDBVersion14. The swimming modifier itself is at 80
	 * because CREATE_TABLE already had it, so only the swimming use-half and round-up flags land
	 * here, ahead of the climbing, crawling and burrow columns.
	 */
	private static final int DEX_SAVE_MOD_INDEX = 50;
	private static final int CON_SAVE_MOD_INDEX = 51;
	private static final int INT_SAVE_MOD_INDEX = 52;
	private static final int WIS_SAVE_MOD_INDEX = 53;
	private static final int CHA_SAVE_MOD_INDEX = 54;
	private static final int HIT_DICE_REMAINING_INDEX = 55;
	private static final int NUM_DEATH_SAVE_THROW_SUCCESS_INDEX = 56;
	private static final int NUM_DEATH_SAVE_THROW_FAILURES_INDEX = 57;
	private static final int CURRENT_STATE_INDEX = 58;
	/**
	 * createCharacter does not read speedToDisplay. getChosenSpeedToDisplay reads it on its own,
	 * and updateSpeedToDisplay writes it.
	 */
	private static final int RESURRECTION_PENALTY_INDEX = 59;
	private static final int CHARACTER_ORDER_INDEX = 60;
	private static final int HIDE_EMPTY_SLOTS_INDEX = 61;
	/**
	 * Like hideEmptySlots and hideUnpreparedSpells, this flag goes through its own getter, which
	 * reads it as a boolean, and not through createCharacter.
	 */
	private static final int APPLY_WEIGHT_PENALTIES_INDEX = 62;
	/**
	 * These flat ability modifiers come from upgradeDBVersion21 and are separate from the
	 * strMisc-style adjustments at 27 to 42. updateAbilityModifier writes one of the first six,
	 * and updatePushCarryMods writes the last two.
	 */
	private static final int CARRYING_WEIGHT_MODIFIER_INDEX = 63;
	private static final int STR_SAVE_ADVANTAGE_INDEX = 64;
	private static final int DEX_SAVE_ADVANTAGE_INDEX = 65;
	private static final int CON_SAVE_ADVANTAGE_INDEX = 66;
	private static final int INT_SAVE_ADVANTAGE_INDEX = 67;
	private static final int WIS_SAVE_ADVANTAGE_INDEX = 68;
	private static final int CHA_SAVE_ADVANTAGE_INDEX = 69;
	private static final int SPELL_SAVE_DC_MODIFIER_INDEX = 70;
	private static final int SPELL_ATTACK_MODIFIER_INDEX = 71;
	private static final int SPELL_ATTACK_ADVANTAGE_INDEX = 72;
	private static final int CUSTOM_SPELL_CASTING_ABILITY_ID_INDEX = 73;
	private static final int HIDE_UNPREPARED_SPELLS_INDEX = 74;
	private static final int EXHAUSTION_LEVEL_INDEX = 75;
	private static final int MAX_HP_MODIFIER_INDEX = 76;
	private static final int INSPIRATION_INDEX = 77;
	private static final int BIO_INDEX = 78;
	private static final int FLYING_SPEED_MODIFIER_INDEX = 79;
	private static final int SWIMMING_SPEED_MODIFIER_INDEX = 80;
	private static final int INIT_ADVANTAGE_INDEX = 81;
	private static final int PASSIVE_INVESTIGATION_MOD_INDEX = 82;
	private static final int CHOSEN_BACKGROUND_INDEX = 83;
	private static final int CHOSEN_VARIATION_INDEX = 84;
	private static final int CHOSEN_PERSONALITY_INDEX = 85;
	private static final int CHOSEN_IDEAL_INDEX = 86;
	private static final int CHOSEN_BOND_INDEX = 87;
	private static final int CHOSEN_FLAW_INDEX = 88;
	private static final int CHOSEN_PERSONALITY_TWO_INDEX = 89;
	private static final int HIT_DICE_REMAINING_4_INDEX = 90;
	private static final int HIT_DICE_REMAINING_6_INDEX = 91;
	private static final int HIT_DICE_REMAINING_8_INDEX = 92;
	private static final int HIT_DICE_REMAINING_10_INDEX = 93;
	private static final int HIT_DICE_REMAINING_12_INDEX = 94;
	private static final int HIT_DICE_REMAINING_20_INDEX = 95;
	private static final int HIT_DICE_REMAINING_100_INDEX = 96;
	private static final int PP_INDEX = 97;
	private static final int GP_INDEX = 98;
	private static final int EP_INDEX = 99;
	private static final int SP_INDEX = 100;
	private static final int CP_INDEX = 101;
	private static final int AUTO_CONVERT_CURRENCY_INDEX = 102;
	private static final int CALCULATE_CURRENCY_WEIGHT_INDEX = 103;
	private static final int SWIMMING_USE_HALF_INDEX = 104;
	private static final int SWIMMING_ROUND_UP_INDEX = 105;
	private static final int CLIMBING_SPEED_MODIFIER_INDEX = 106;
	private static final int CLIMBING_USE_HALF_INDEX = 107;
	private static final int CLIMBING_ROUND_UP_INDEX = 108;
	private static final int CRAWLING_SPEED_MODIFIER_INDEX = 109;
	private static final int CRAWLING_USE_HALF_INDEX = 110;
	private static final int CRAWLING_ROUND_UP_INDEX = 111;
	private static final int BURROW_SPEED_MODIFIER_INDEX = 112;
	private static final int SPEED_TO_DISPLAY_INDEX = 113;
	private static final int USE_HALF_MAX_RESULT_INDEX = 114;
	private static final int USE_MAX_INDEX = 115;
	private static final int HIDE_UNPREPARED_SPELLS_QUICK_ATTACKS_INDEX = 116;
	private static final int STR_MOD_INDEX = 117;
	private static final int DEX_MOD_INDEX = 118;
	private static final int CON_MOD_INDEX = 119;
	private static final int INT_MOD_INDEX = 120;
	private static final int WIS_MOD_INDEX = 121;
	private static final int CHA_MOD_INDEX = 122;
	private static final int PUSH_MOD_INDEX = 123;
	private static final int CARRY_MOD_INDEX = 124;
	
	/*==================================
    	CREATE TABLE QUERY STRING
	  ==================================*/
	public static final String CREATE_TABLE = "CREATE TABLE characters ("
    		+ "id integer primary key autoincrement, "
    		+ "name text not null, "
    		+ "raceId integer not null, "
			+ "classId integer not null, "
    		+ "height text not null, "
    		+ "eyes text not null, "
    		+ "hair text not null, "
    		+ "skin text not null, "
    		+ "alignment text not null, "
    		+ "deity text not null, "
    		+ "background text not null, "
    		+ "personality text not null, "
    		+ "ideals text not null, "
    		+ "bonds text not null, "
    		+ "flaws text not null, "
    		+ "gender text not null, "
    		+ "hitDiceModifier integer not null, "
    		+ "hpAtFirstModifier integer not null, "
    		+ "hpGainModifier integer not null, "
    		+ "acModifier integer not null, "
    		+ "speedModifier integer not null, "
			+ "age integer not null, "
    		+ "weight integer not null, "
    		+ "exp integer not null, "
    		+ "restrictToTwenty integer not null, "
    		+ "strRoll integer not null, "
    		+ "strRace integer not null, "
    		+ "strMisc integer not null, "
    		+ "dexRoll integer not null, "
    		+ "dexRace integer not null, "
    		+ "dexMisc integer not null, "
    		+ "conRoll integer not null, "
    		+ "conRace integer not null, "
    		+ "conMisc integer not null, "
    		+ "intRoll integer not null, "
    		+ "intRace integer not null, "
    		+ "intMisc integer not null, "
    		+ "wisRoll integer not null, "
    		+ "wisRace integer not null, "
    		+ "wisMisc integer not null, "
    		+ "chaRoll integer not null, "
    		+ "chaRace integer not null, "
    		+ "chaMisc integer not null, "
			+ "wealth integer not null, "
    		+ "currentHP integer not null, "
    		+ "tempHP integer not null, "
    		+ "initMod integer not null, "
    		+ "passivePerceptionMod integer not null, "
    		+ "profMod integer not null, "
    		+ "strSaveMod integer not null, "
    		+ "dexSaveMod integer not null, "
    		+ "conSaveMod integer not null, "
    		+ "intSaveMod integer not null, "
    		+ "wisSaveMod integer not null, "
    		+ "chaSaveMod integer not null, "
    		+ "hitDiceRemaining integer not null, "
    		+ "numDeathSaveThrowSuccesses integer not null, "
    		+ "numDeathSaveThrowFailures integer not null, "
    		+ "currentState text not null, "
    		+ "resurrectionPenalty integer not null, "
    		+ "characterOrder integer not null, "
    		+ "hideEmptySlots integer not null, "
    		+ "applyWeightPenalties integer not null, "
    		+ "carryingWeightModifier numeric not null, "
    		+ "strSaveAdvantage integer not null, "
    		+ "dexSaveAdvantage integer not null, "
    		+ "conSaveAdvantage integer not null, "
    		+ "intSaveAdvantage integer not null, "
    		+ "wisSaveAdvantage integer not null, "
    		+ "chaSaveAdvantage integer not null, "
    		+ "spellSaveDCModifier integer not null, "
    		+ "spellAttackModifier integer not null, "
    		+ "spellAttackAdvantage integer not null, "
    		+ "customSpellCastingAbilityId integer not null, "
    		+ "hideUnpreparedSpells integer not null, "
    		+ "exhaustionLevel integer not null, "
    		+ "maxHpModifier integer not null, "
    		+ "inspiration integer not null, "
    		+ "bio text not null, "
			+ "flyingSpeedModifier integer not null, "
    		+ "swimmingSpeedModifier integer not null, "
			+ "initAdvantage integer not null, "
			+ Util.foreignKey("raceId", "races", "id", true)
			+ Util.foreignKey("classId", "classes", "id", false)
    		+ ");";
	
	// creates a view to group together character, race and class info
	public static final String CREATE_VIEW = "CREATE VIEW charactersView AS SELECT characters.id, characters.name, characters.exp, characters.raceId, races.name AS raceName, characters.classId, classes.name AS className, characters.characterOrder FROM "
			+ Util.join("characters", "raceId", "races", "id")
			+ Util.continueJoin("characters", "classId", "classes", "id") + ";";

	/*==================================
		UPGRADE 10
	  ==================================*/
	// update to charactersView
	public static final String CREATE_VIEW_UPGRADE_10 = "CREATE VIEW charactersView AS SELECT characters.id, characters.name, characters.exp, characters.raceId, races.name AS raceName, characters.characterOrder FROM "
			+ Util.join("characters", "raceId", "races", "id") + ";";
	
	/*==================================
		UPGRADE 8
	  ==================================*/
	// create a view with all traits a character has selected
	public static final String CREATE_TRAITS_VIEW = "CREATE VIEW characterTraitsView AS SELECT characters.id, characters.name, characters.chosenVariation AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenPersonality AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenIdeal AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenBond AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenFlaw AS traitId FROM characters;";
	

	// upgrade to version 9 - added second personality trait
	public static final String CREATE_TRAITS_VIEW_VERSION_9 = "CREATE VIEW characterTraitsView AS SELECT characters.id, characters.name, characters.chosenVariation AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenPersonality AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenPersonalityTwo AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenIdeal AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenBond AS traitId FROM characters"
			+ " UNION ALL SELECT characters.id, characters.name, characters.chosenFlaw AS traitId FROM characters;";

	/*==================================
        CONSTRUCTOR
	  ==================================*/
    	public CharactersTable() {
    		// Storing this in the static field is what makes getContext work, since getContext
    		// discards the object it creates and returns the field.
    		context = this;
    	}
    	
    	/**
    	 * Creates the instance on the first call and returns the same one afterwards. deleteItem
    	 * is the one instance method, so this is how callers reach it.
    	 */
    	public static CharactersTable getContext() {
    		if (context == null) {
    			new CharactersTable();
    		}
    		return context;
    	}

	/*==================================
		INSERT AND UPDATE ROWS
	  ==================================*/
    public static int insert(SQLiteDatabase db, String name, int raceId, String height, String eyes, String hair,
							 String skin, String alignment, String deity, String background, String personality, String ideals,
							 String bonds, String flaws, String gender, int hitDiceModifier, int hpAtFirstModifier,
							 int hpGainModifier, int acModifier, int speedModifier, int flyingSpeedModifier, int climbingSpeedModifier, boolean climbingUseHalf,
							 boolean climbingRoundUp, int crawlingSpeedModifier, boolean crawlingUseHalf, boolean crawlingRoundUp, int swimmingSpeedModifier,
							 boolean swimmingUseHalf, boolean swimmingRoundUp, int burrowSpeedModifier, int age, int weight,
							 int xp, int restrictToTwenty, int strRoll, int strRace, int strMisc, int dexRoll,
							 int dexRace, int dexMisc, int conRoll, int conRace, int conMisc, int intRoll,
							 int intRace, int intMisc, int wisRoll, int wisRace, int wisMisc, int chaRoll,
							 int chaRace, int chaMisc, long pp, long gp, long ep, long sp, long cp,
						 	 boolean autoConvert, boolean calculateCurrencyWeight, int hp, int tempHp, int maxHpModifier,
						 	 int initMod, int passivePerceptionMod, int passiveInvestigationMod, int profMod,
						 	 int strSaveMod, int dexSaveMod, int conSaveMod, int intSaveMod, int wisSaveMod,
						 	 int chaSaveMod, List<Integer> hitDiceRemaining,
						 	 Advantage strSaveAdvantage, Advantage dexSaveAdvantage,
						 	 Advantage conSaveAdvantage, Advantage intSaveAdvantage, Advantage wisSaveAdvantage,
						 	 Advantage chaSaveAdvantage, int spellSaveDCModifier, int spellAttackModifier,
						 	 Advantage spellAttackAdvantage, int exhaustionLevel,
						 	 boolean inspiration, String bio, Advantage initAdvantage, int backgroundId,
						 	 int chosenVariation, int chosenPersonality, int chosenPersonalityTwo, int chosenIdeal,
						 	 int chosenBond, int chosenFlaw, List<Integer> spellSlots, boolean useHalfMaxResult,
							 boolean useMax, int strMod, int dexMod, int conMod, int intMod, int wisMod, int chaMod,
							 int pushMod, int carryMod) {
    	    	
    	// insert character
    	db.execSQL("INSERT INTO characters ("
    			
    			+ "name, "
    			+ "raceId, "
				+ "classId, "
    			+ "height, "
    			+ "eyes, "
    			+ "hair, " 
    			+ "skin, "
    			+ "alignment, "
    			+ "deity, "
    			+ "background, "
    			+ "personality, "
    			+ "ideals, "
    			+ "bonds, "
    			+ "flaws, "
    			+ "gender, "
    			+ "hitDiceModifier, "
    			+ "hpAtFirstModifier, "
    			+ "hpGainModifier, "
    			+ "acModifier, "
    			+ "speedModifier, "
				+ "flyingSpeedModifier, "
				+ "climbingSpeedModifier, "
    			+ "climbingUseHalf, "
    			+ "climbingRoundUp, "
				+ "crawlingSpeedModifier, "
				+ "crawlingUseHalf, "
				+ "crawlingRoundUp, "
    			+ "swimmingSpeedModifier, "
				+ "swimmingUseHalf, "
				+ "swimmingRoundUp, "
				+ "burrowSpeedModifier, "
				+ "age, "
    			+ "weight, " 
    			+ "exp, " 
    			+ "restrictToTwenty, "
    			+ "strRoll, "
    			+ "strRace, "
    			+ "strMisc, "
    			+ "dexRoll, "
    			+ "dexRace, "
    			+ "dexMisc, "
    			+ "conRoll, "
    			+ "conRace, "
    			+ "conMisc, "
    			+ "intRoll, "
    			+ "intRace, "
    			+ "intMisc, "
    			+ "wisRoll, "
    			+ "wisRace, "
    			+ "wisMisc, "
    			+ "chaRoll, "
    			+ "chaRace, "
    			+ "chaMisc, "    			
    			+ "wealth, "
    			+ "currentHP, "
    			+ "tempHP, "
				+ "maxHpModifier, "
    			+ "initMod, "
    			+ "passivePerceptionMod, "
				+ "passiveInvestigationMod, "
    			+ "profMod, "
    			+ "strSaveMod, "
    			+ "dexSaveMod, "
    			+ "conSaveMod, "
    			+ "intSaveMod, "
    			+ "wisSaveMod, "
    			+ "chaSaveMod, "
    			+ "hitDiceRemaining, "
    			+ "numDeathSaveThrowSuccesses, "
    			+ "numDeathSaveThrowFailures, "
    			+ "currentState, "
    			+ "resurrectionPenalty, "
    			+ "characterOrder, "
    			+ "hideEmptySlots, "
				+ "applyWeightPenalties, "
				+ "carryingWeightModifier, "
				+ "strSaveAdvantage, "
				+ "dexSaveAdvantage, "
				+ "conSaveAdvantage, "
				+ "intSaveAdvantage, "
				+ "wisSaveAdvantage, "
				+ "chaSaveAdvantage, "
				+ "spellSaveDCModifier, "
				+ "spellAttackModifier, "
				+ "spellAttackAdvantage, "
				+ "customSpellCastingAbilityId, "
				+ "hideUnpreparedSpells, "
				+ "hideUnpreparedSpellsQuickAttacks, "
				+ "exhaustionLevel, "
				+ "inspiration, "
				+ "bio, "
				+ "initAdvantage, "
				+ "backgroundId, "
				+ "chosenVariation, "
				+ "chosenPersonality, "
				+ "chosenPersonalityTwo, "
				+ "chosenIdeal, "
				+ "chosenBond, "
				+ "chosenFlaw, "
				+ "hitDiceRemaining4, "
				+ "hitDiceRemaining6, "
				+ "hitDiceRemaining8, "
				+ "hitDiceRemaining10, "
				+ "hitDiceRemaining12, "
				+ "hitDiceRemaining20, "
				+ "hitDiceRemaining100, "
				+ "pp, "
    			+ "gp, "
    			+ "ep, "
    			+ "sp, "
    			+ "cp, "
    			+ "autoConvertCurrency, "
    			+ "calculateCurrencyWeight, "
    			+ "useHalfMaxResult, "
    			+ "useMaxResult, "
    			+ "strMod, "
    			+ "dexMod, "
    			+ "conMod, "
    			+ "intMod, "
    			+ "wisMod, "
    			+ "chaMod, "
    			+ "pushMod, "
    			+ "carryMod)"
    			
    			+ " VALUES ('" 
    			+ Util.getSafeString(name) 
    			+ "', "
    			+ raceId
    			+ ", "
				+ 0
				+ ", '"
    			+ Util.getSafeString(height)
    			+ "', '"
    			+ Util.getSafeString(eyes)
    			+ "', '"
     			+ Util.getSafeString(hair)
    			+ "', '"
    			+ Util.getSafeString(skin)
    			+ "', '"
    			+ Util.getSafeString(alignment)
    			+ "', '"
    			+ Util.getSafeString(deity)
    			+ "', '"
    			+ Util.getSafeString(background)
    			+ "', '"
    			+ Util.getSafeString(personality)
    			+ "', '"
    			+ Util.getSafeString(ideals)
    			+ "', '"
    			+ Util.getSafeString(bonds)
    			+ "', '"
    			+ Util.getSafeString(flaws)
    			+ "', '"
    			+ Util.getSafeString(gender) 
    			+ "', "
    			+ hitDiceModifier
    			+ ", "
    			+ hpAtFirstModifier
    			+ ", "
    			+ hpGainModifier
    			+ ", "
    			+ acModifier
    			+ ", "
    			+ speedModifier
				+ ", "
				+ flyingSpeedModifier
				+ ", "
				+ climbingSpeedModifier
				+ ", "
				+ ((climbingUseHalf) ? "1" : "0")
    			+ ", "
				+ ((climbingRoundUp) ? "1" : "0")
				+ ", "
				+ crawlingSpeedModifier
				+ ", "
				+ ((crawlingUseHalf) ? "1" : "0")
				+ ", "
				+ ((crawlingRoundUp) ? "1" : "0")
				+ ", "
				+ swimmingSpeedModifier
				+ ", "
				+ ((swimmingUseHalf) ? "1" : "0")
				+ ", "
				+ ((swimmingRoundUp) ? "1" : "0")
				+ ", "
				+ burrowSpeedModifier
				+ ", "
				+ age
    			+ ", "
    			+ weight 
    			+ ", " 			
    			+ xp 
    			+ ", "
    			+ restrictToTwenty
    			+ ", "
    			+ strRoll
    			+ ", "
    			+ strRace
    			+ ", "
    			+ strMisc
    			+ ", "
    			+ dexRoll
    			+ ", "
    			+ dexRace
    			+ ", "
    			+ dexMisc
    			+ ", "
    			+ conRoll
    			+ ", "
    			+ conRace
    			+ ", "
    			+ conMisc
    			+ ", "
    			+ intRoll
    			+ ", "
    			+ intRace
    			+ ", "
    			+ intMisc
    			+ ", "
    			+ wisRoll
    			+ ", "
    			+ wisRace
    			+ ", "
    			+ wisMisc
    			+ ", "
    			+ chaRoll
    			+ ", "
    			+ chaRace
    			+ ", "
    			+ chaMisc 
    			+ ", "
				+ 0
				+ ", "
    			+ hp
    			+ ", " 
    			+ tempHp
				+ ", "
				+ maxHpModifier
    			+ ", " 
    			+ initMod
    			+ ", "
    			+ passivePerceptionMod
				+ ", "
				+ passiveInvestigationMod
    			+ ", "
    			+ profMod 
    			+ ", "
    			+ strSaveMod 
    			+ ", "
    			+ dexSaveMod 
    			+ ", "
    			+ conSaveMod 
    			+ ", "
    			+ intSaveMod 
    			+ ", "
    			+ wisSaveMod 
    			+ ", "
    			+ chaSaveMod
    			+ ", "
				+ 0
				+ ", "
    			+ 0 
    			+ ", "
    			+ 0 
    			+ ", "
    			+ "'" + Util.getSafeString("Conscious") + "'"
    			+ ", " 
    			+ 0 
    			+ ", "
    			+ 1
    			+ ", "
    			+ 1
    			+ ", "
    			+ 1
    			+ ", "
				+ 0
    			+ ", "
    			+ strSaveAdvantage.getValue()
    			+ ", "
    			+ dexSaveAdvantage.getValue()
    			+ ", "
    			+ conSaveAdvantage.getValue()
    			+ ", "
    			+ intSaveAdvantage.getValue()
    			+ ", "
    			+ wisSaveAdvantage.getValue()
    			+ ", "
    			+ chaSaveAdvantage.getValue()
    			+ ", "
    			+ spellSaveDCModifier
    			+ ", "
    			+ spellAttackModifier
    			+ ", "
    			+ spellAttackAdvantage.getValue()
				+ ", "
				+ -1 // default
				+ ", "
				+ 0
				+ ", "
				+ 0
				+ ", "
    			+ exhaustionLevel
    			+ ", "
    			+ ((inspiration) ? "1" : "0")
    			+ ", "
    			+ "'" + Util.getSafeString(bio) + "'"
				+ ","
				+ initAdvantage.getValue()
				+ ", "
				+ backgroundId
				+ ", "
				+ chosenVariation
				+ ", "
				+ chosenPersonality
				+ ", "
				+ chosenPersonalityTwo
				+ ", "
				+ chosenIdeal
				+ ", "
				+ chosenBond
				+ ", "
				+ chosenFlaw
				+ ", "
				+ hitDiceRemaining.get(0)
				+ ", "
				+ hitDiceRemaining.get(1)
				+ ", "
				+ hitDiceRemaining.get(2)
				+ ", "
				+ hitDiceRemaining.get(3)
				+ ", "
				+ hitDiceRemaining.get(4)
				+ ", "
				+ hitDiceRemaining.get(5)
				+ ", "
				+ hitDiceRemaining.get(6)
				+ ", "
    			+ pp
    			+ ", "
    			+ gp
    			+ ", "
    			+ ep
    			+ ", "
    			+ sp
    			+ ", "
    			+ cp
    			+ ", "
    			+ ((autoConvert) ? "1" : "0")
    			+ ", "
    			+ ((calculateCurrencyWeight) ? "1" : "0")
    			+ ", "
				+ ((useHalfMaxResult) ? "1" : "0")
				+ ", "
				+ ((useMax) ? "1" : "0")
				+ ", "
				+ strMod
				+ ", "
				+ dexMod
				+ ", "
				+ conMod
				+ ", "
				+ intMod
				+ ", "
				+ wisMod
				+ ", "
				+ chaMod
				+ ", "
				+ pushMod
				+ ", "
				+ carryMod
    			+ ");");
    	
    	// The row now holds the caller's values plus fixed starting values: classId 0, wealth 0,
    	// the old hitDiceRemaining 0, zero death saves, state Conscious, resurrection penalty 0,
    	// characterOrder 1, hideEmptySlots 1, applyWeightPenalties 1, carrying weight modifier 0,
    	// customSpellCastingAbilityId -1 and both hide-unprepared flags 0. The statement names
    	// columns that only the upgrade methods add, such as pp and strMod, so it needs a fully
    	// upgraded table. The hitDiceRemaining list must hold seven counts. The id read back here
    	// keys every companion row inserted below.
    	int characterId = Util.getNewId(db, "characters");

		// insert spell slots modifiers
		List<Integer> unusedSlotList = new ArrayList<>();
		for (int i = 0; i < 19; i++) {
			unusedSlotList.add(0);
		}
		// The new character starts with nine spell slot modifiers, all 0, stored through
		// CharacterSpellSlotModifiersTable so that getItem finds a modifier list for it.
		List<Integer> spellSlotModifiers = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			spellSlotModifiers.add(0);
		}
		// The available slot counts are stored as the caller passed them in spellSlots, alongside
		// the zero modifiers.
		CharacterSpellSlotModifiersTable.insert(db, characterId, spellSlotModifiers);

		// insert spell slots available
		CharacterSpellSlotsAvailableTable.insert(db, characterId, spellSlots);

		// update order
		updateOrder(db, characterId);

    	// insert page order
		CharacterPageOrderTable.insertDefaultPageOrder(db, characterId);
    			
		// Returns the id of the new row, which callers pass to every later setter. By now
		// updateOrder has made this character first in list order and a default page order exists
		// for it.
		return characterId;
    }
    
    /**
     * Rewrites most of a character's columns in one UPDATE. It leaves classId, wealth, the old
     * hitDiceRemaining column, characterOrder, hideEmptySlots, hideUnpreparedSpells,
     * hideUnpreparedSpellsQuickAttacks and speedToDisplay as they were, so those change only
     * through their own setters. Text goes through Util.getSafeString inside single quotes,
     * booleans become 1 or 0, and each Advantage is stored as its getValue() result. The hit dice
     * list is read at positions 0 to 6; a shorter list throws while the string is built, before
     * execSQL runs.
     */
    public static void update(SQLiteDatabase db, int id, String name, int raceId, String height, String eyes,
							  String hair, String skin, String alignment, String deity, String background, String personality,
							  String ideals, String bonds, String flaws, String gender, int hitDiceModifier,
							  int hpAtFirstModifier, int hpGainModifier, int acModifier, int speedModifier,
							  int flyingSpeedModifier, int climbingSpeedModifier, boolean climbingUseHalf, boolean climbingRoundUp,
							  int crawlingSpeedModifier, boolean crawlingUseHalf, boolean crawlingRoundUp, int swimmingSpeedModifier,
							  boolean swimmingUseHalf, boolean swimmingRoundUp, int burrowSpeedModifier, int age, int weight, int xp,
							  int restrictToTwenty, int strRoll, int strRace, int strMisc, int dexRoll,
							  int dexRace, int dexMisc, int conRoll, int conRace, int conMisc, int intRoll,
							  int intRace, int intMisc, int wisRoll, int wisRace, int wisMisc, int chaRoll,
							  int chaRace, int chaMisc, long pp, long gp, long ep, long sp, long cp,
							  boolean autoConvertCurrency, boolean calculateCurrencyWeight,
							  int hp, int tempHp, int maxHpModifier, int initMod, int passivePerceptionMod,
							  int passiveInvestigationMod, int profMod, int strSaveMod, int dexSaveMod,
							  int conSaveMod, int intSaveMod, int wisSaveMod, int chaSaveMod,
							  List<Integer> hitDiceRemaining, int numDeathSaveThrowSuccesses,
							  int numDeathSaveThrowFailures, String currentState, int resurrectionPenalty,
							  int applyWeightPenalties,
							  double carryingWeightModifier, Advantage strSaveAdvantage,
							  Advantage dexSaveAdvantage, Advantage conSaveAdvantage, Advantage intSaveAdvantage,
							  Advantage wisSaveAdvantage, Advantage chaSaveAdvantage, int spellSaveDCModifier,
							  int spellAttackModifier, Advantage spellAttackAdvantage,
							  int customSpellCastingAbilityId, int exhaustionLevel, boolean inspiration,
							  String bio, Advantage initAdvantage, int backgroundId, int chosenVariation,
							  int chosenPersonality, int chosenPersonalityTwo, int chosenIdeal, int chosenBond,
							  int chosenFlaw, boolean useHalfMaxResult, boolean useMax, int strMod,
							  int dexMod, int conMod, int intMod, int wisMod, int chaMod,
							  int pushMod, int carryMod) {
    	// The ability columns appear here in str, dex, con, int, cha, wis order. Order within SET
    	// does not matter, only which value is paired with which name.
    	db.execSQL("UPDATE characters SET "
    			+ "name='" + Util.getSafeString(name) + "', "
    			+ "raceId=" + raceId + ", "
    			+ "height='" + Util.getSafeString(height) + "', "
    			+ "eyes='" + Util.getSafeString(eyes) + "', "
    			+ "hair='" + Util.getSafeString(hair) + "', " 
    			+ "skin='" + Util.getSafeString(skin) + "', "
    			+ "alignment='" + Util.getSafeString(alignment) + "', "
    			+ "deity='" + Util.getSafeString(deity) + "', "
    			+ "background='" + Util.getSafeString(background) + "', "
    			+ "personality='" + Util.getSafeString(personality) + "', "
    			+ "ideals='" + Util.getSafeString(ideals) + "', "
    			+ "bonds='" + Util.getSafeString(bonds) + "', "
    			+ "flaws='" + Util.getSafeString(flaws) + "', "
    			+ "gender='" + Util.getSafeString(gender) + "', "
    			+ "hitDiceModifier=" + hitDiceModifier + ", "
    			+ "hpAtFirstModifier=" + hpAtFirstModifier + ", "
    			+ "hpGainModifier=" + hpGainModifier + ", "
    			+ "acModifier=" + acModifier + ", "
    			+ "speedModifier=" + speedModifier + ", "
				+ "flyingSpeedModifier=" + flyingSpeedModifier + ", "
				+ "climbingSpeedModifier=" + climbingSpeedModifier + ", "
    			+ "climbingUseHalf=" + ((climbingUseHalf) ? "1" : "0") + ", "
    			+ "climbingRoundUp=" + ((climbingRoundUp) ? "1" : "0") + ", "
				+ "crawlingSpeedModifier=" + crawlingSpeedModifier + ", "
				+ "crawlingUseHalf=" + ((crawlingUseHalf) ? "1" : "0") + ", "
				+ "crawlingRoundUp=" + ((crawlingRoundUp) ? "1" : "0") + ", "
    			+ "swimmingSpeedModifier=" + swimmingSpeedModifier + ", "
				+ "swimmingUseHalf=" + ((swimmingUseHalf) ? "1" : "0") + ", "
				+ "swimmingRoundUp=" + ((swimmingRoundUp) ? "1" : "0") + ", "
				+ "burrowSpeedModifier=" + burrowSpeedModifier + ", "
				+ "age=" + age + ", "
    			+ "weight=" + weight + ", " 
    			+ "exp=" + xp + ", "
    			+ "restrictToTwenty=" + restrictToTwenty + ", "
    			+ "strRoll=" + strRoll + ", "
    			+ "strRace=" + strRace + ", "
    			+ "strMisc=" + strMisc + ", "
    			+ "dexRoll=" + dexRoll + ", "
    			+ "dexRace=" + dexRace + ", "
    			+ "dexMisc=" + dexMisc + ", "
    			+ "conRoll=" + conRoll + ", "
    			+ "conRace=" + conRace + ", "
    			+ "conMisc=" + conMisc + ", "
    			+ "intRoll=" + intRoll + ", "
    			+ "intRace=" + intRace + ", "
    			+ "intMisc=" + intMisc + ", "
    			+ "chaRoll=" + chaRoll + ", "
    			+ "chaRace=" + chaRace + ", "
    			+ "chaMisc=" + chaMisc + ", "
    			+ "wisRoll=" + wisRoll + ", "
    			+ "wisRace=" + wisRace + ", "
    			+ "wisMisc=" + wisMisc + ", "
    			+ "pp=" + pp + ", "
    			+ "gp=" + gp + ", "
    			+ "ep=" + ep + ", "
    			+ "sp=" + sp + ", "
    			+ "cp=" + cp + ", "
    			+ "autoConvertCurrency=" + ((autoConvertCurrency) ? "1" : "0") + ", "
    			+ "calculateCurrencyWeight=" + ((calculateCurrencyWeight) ? "1" : "0") + ", "
    			+ "currentHP=" + hp + ", "
    			+ "tempHP=" + tempHp + ", "
				+ "maxHpModifier=" + maxHpModifier + ", "
    			+ "initMod=" + initMod + ", "
    			+ "passivePerceptionMod=" + passivePerceptionMod + ", "
				+ "passiveInvestigationMod=" + passiveInvestigationMod + ", "
    			+ "profMod=" + profMod + ", "
    			+ "strSaveMod=" + strSaveMod + ", "
    			+ "dexSaveMod=" + dexSaveMod + ", "
    			+ "conSaveMod=" + conSaveMod + ", "
    			+ "intSaveMod=" + intSaveMod + ", "
    			+ "wisSaveMod=" + wisSaveMod + ", "
    			+ "chaSaveMod=" + chaSaveMod + ", "
				+ "numDeathSaveThrowSuccesses=" + numDeathSaveThrowSuccesses + ", "
				+ "numDeathSaveThrowFailures=" + numDeathSaveThrowFailures + ", "
    			+ "currentState=" + "'" + Util.getSafeString(currentState) + "'" + ", "
    			+ "resurrectionPenalty=" + resurrectionPenalty + ", "
    			+ "applyWeightPenalties=" + applyWeightPenalties + ", "
				+ "carryingWeightModifier=" + carryingWeightModifier + ", "
				+ "strSaveAdvantage=" + strSaveAdvantage.getValue() + ", "
				+ "dexSaveAdvantage=" + dexSaveAdvantage.getValue() + ", "
				+ "conSaveAdvantage=" + conSaveAdvantage.getValue() + ", "
				+ "intSaveAdvantage=" + intSaveAdvantage.getValue() + ", "
				+ "wisSaveAdvantage=" + wisSaveAdvantage.getValue() + ", "
				+ "chaSaveAdvantage=" + chaSaveAdvantage.getValue() + ", "
				+ "spellSaveDCModifier=" + spellSaveDCModifier + ", "
				+ "spellAttackModifier=" + spellAttackModifier + ", "
				+ "spellAttackAdvantage=" + spellAttackAdvantage.getValue() + ", "
				+ "customSpellCastingAbilityId=" + customSpellCastingAbilityId + ", "
				+ "exhaustionLevel=" + exhaustionLevel + ", "
				+ "inspiration=" + ((inspiration) ? "1" : "0") + ", "
				+ "bio=" + "'" + Util.getSafeString(bio) + "'" + ", "
				+ "initAdvantage=" + initAdvantage.getValue() + ", "
				+ "backgroundId=" + backgroundId + ", "
				+ "chosenVariation=" + chosenVariation + ", "
				+ "chosenPersonality=" + chosenPersonality + ", "
				+ "chosenPersonalityTwo=" + chosenPersonalityTwo + ", "
				+ "chosenIdeal=" + chosenIdeal + ", "
				+ "chosenBond=" + chosenBond + ", "
				+ "chosenFlaw=" + chosenFlaw + ", "
				+ "hitDiceRemaining4=" + hitDiceRemaining.get(0) + ", "
				+ "hitDiceRemaining6=" + hitDiceRemaining.get(1) + ", "
				+ "hitDiceRemaining8=" + hitDiceRemaining.get(2) + ", "
				+ "hitDiceRemaining10=" + hitDiceRemaining.get(3) + ", "
				+ "hitDiceRemaining12=" + hitDiceRemaining.get(4) + ", "
				+ "hitDiceRemaining20=" + hitDiceRemaining.get(5) + ", "
				+ "hitDiceRemaining100=" + hitDiceRemaining.get(6) + ", "
				+ "useHalfMaxResult=" + ((useHalfMaxResult) ? "1" : "0") + ", "
				+ "useMaxResult=" + ((useMax) ? "1" : "0") + ", "
				+ "strMod=" + strMod + ", "
				+ "dexMod=" + dexMod + ", "
				+ "conMod=" + conMod + ", "
				+ "intMod=" + intMod + ", "
				+ "wisMod=" + wisMod + ", "
				+ "chaMod=" + chaMod + ", "
				+ "pushMod=" + pushMod + ", "
				+ "carryMod=" + carryMod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

	/**
	 * Changes only raceId. charactersView joins races on raceId, so the race name that
	 * getCharacterHighlights shows follows this value on the next read.
	 */
	public static void updateRace(SQLiteDatabase db, int id, int raceId) {
		db.execSQL("UPDATE characters SET "
				+ "raceId=" + raceId
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Writes the physical description and outlook together. The seven text fields are quoted after
	 * Util.getSafeString, while age and weight go in unquoted as integers.
	 */
	public static void updateCharacteristics(SQLiteDatabase db, int id, String height, int weight, int age,
											 String eyes, String hair, String skin, String gender, String alignment,
											 String deity) {
    	db.execSQL("UPDATE characters SET "
				+ "height=" + "'" + Util.getSafeString(height) + "', "
				+ "eyes=" + "'" + Util.getSafeString(eyes) + "', "
				+ "hair=" + "'" + Util.getSafeString(hair) + "', "
				+ "skin=" + "'" + Util.getSafeString(skin) + "', "
				+ "alignment=" + "'" + Util.getSafeString(alignment) + "', "
				+ "deity=" + "'" + Util.getSafeString(deity) + "', "
				+ "gender=" + "'" + Util.getSafeString(gender) + "', "
				+ "age=" + age + ", "
				+ "weight=" + weight
				+ " WHERE "
				+ "id=" + id 
				+ ";");
    }

	/**
	 * Saves the free-text background fields together with the chosen background and trait ids. The
	 * trait ids feed characterTraitsView, so getCharactersDependentOnBackgroundTrait sees the new
	 * choices after this call.
	 */
	public static void updateBackgroundInfo(SQLiteDatabase db, int id, String background, String personality,
											String ideals, String bonds, String flaws, int backgroundId,
											int chosenVariation, int chosenPersonality, int chosenPersonalityTwo,
											int chosenIdeal, int chosenBond, int chosenFlaw, String bio) {
		db.execSQL("UPDATE characters SET "
				+ "background=" + "'" + Util.getSafeString(background) + "', "
				+ "personality=" + "'" + Util.getSafeString(personality) + "', "
				+ "ideals=" + "'" + Util.getSafeString(ideals) + "', "
				+ "bonds=" + "'" + Util.getSafeString(bonds) + "', "
				+ "flaws=" + "'" + Util.getSafeString(flaws) + "', "
				+ "backgroundId=" + backgroundId + ", "
				+ "chosenVariation=" + chosenVariation + ", "
				+ "chosenPersonality=" + chosenPersonality + ", "
				+ "chosenPersonalityTwo=" + chosenPersonalityTwo + ", "
				+ "chosenIdeal=" + chosenIdeal + ", "
				+ "chosenBond=" + chosenBond + ", "
				+ "chosenFlaw=" + chosenFlaw + ", "
				+ "bio=" + "'" + Util.getSafeString(bio) + "'"
				+ " WHERE "
				+ "id=" + id 
				+ ";");
	}
	
	/**
	 * This setter and the four after it each change one text column of the row with the matching
	 * id. They leave the chosen trait ids that updateBackgroundInfo writes as they were.
	 */
	public static void updateBackground(SQLiteDatabase db, int id, String background) {
		db.execSQL("UPDATE characters SET " 
				+ "background=" + "'" + Util.getSafeString(background) + "'" 
				+ " WHERE "
				+ "id=" + id 
				+ ";");
	}
	
	public static void updatePersonality(SQLiteDatabase db, int id, String personality) {
		db.execSQL("UPDATE characters SET " 
				+ "personality=" + "'" + Util.getSafeString(personality) + "'" 
				+ " WHERE "
				+ "id=" + id 
				+ ";");
	}
	
	public static void updateIdeals(SQLiteDatabase db, int id, String ideals) {
		db.execSQL("UPDATE characters SET " 
				+ "ideals=" + "'" + Util.getSafeString(ideals) + "'" 
				+ " WHERE "
				+ "id=" + id 
				+ ";");
	}
	
	public static void updateBonds(SQLiteDatabase db, int id, String bonds) {
		db.execSQL("UPDATE characters SET " 
				+ "bonds=" + "'" + Util.getSafeString(bonds) + "'" 
				+ " WHERE "
				+ "id=" + id 
				+ ";");
	}
	
	public static void updateFlaws(SQLiteDatabase db, int id, String flaws) {
		db.execSQL("UPDATE characters SET " 
				+ "flaws=" + "'" + Util.getSafeString(flaws) + "'" 
				+ " WHERE "
				+ "id=" + id 
				+ ";");
	}

	/**
	 * Stores the biography on its own. updateBackgroundInfo and update also write this column as
	 * part of larger statements.
	 */
	public static void updateBio(SQLiteDatabase db, int id, String bio) {
		db.execSQL("UPDATE characters SET "
				+ "bio=" + "'" + Util.getSafeString(bio) + "'"
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Unpacks a SpeedModifiers object into the flat overload below, so both paths run the same
	 * UPDATE.
	 */
	public static void updateSpeed(SQLiteDatabase db, int id, SpeedModifiers speedModifiers) {
		updateSpeed(db, id, speedModifiers.getSpeedModifier(), speedModifiers.getFlyingSpeedModifier(),
				speedModifiers.getClimbingSpeedModifier(), speedModifiers.isClimbingUseHalf(),
				speedModifiers.isClimbingRoundUp(), speedModifiers.getCrawlingSpeedModifier(),
				speedModifiers.isCrawlingUseHalf(), speedModifiers.isCrawlingRoundUp(),
				speedModifiers.getSwimmingSpeedModifier(), speedModifiers.isSwimmingUseHalf(),
				speedModifiers.isSwimmingRoundUp(), speedModifiers.getBurrowSpeedModifier());
	}

	/**
	 * Writes the base modifier, the flying, climbing, crawling, swimming and burrow modifiers, and
	 * the use-half and round-up flags for climbing, crawling and swimming, each flag as 1 or 0.
	 * speedToDisplay is separate and goes through updateSpeedToDisplay.
	 */
	public static void updateSpeed(SQLiteDatabase db, int id, int speedModifier, int flyingSpeedModifier,
								   int climbingSpeedModifier, boolean climbingUseHalf, boolean climbingRoundUp,
								   int crawlingSpeedModifier, boolean crawlingUseHalf, boolean crawlingRoundUp,
								   int swimmingSpeedModifier, boolean swimmingUseHalf, boolean swimmingRoundUp,
								   int burrowSpeedModifier) {
		db.execSQL("UPDATE characters SET "
				+ "speedModifier=" + speedModifier + ", "
				+ "flyingSpeedModifier=" + flyingSpeedModifier + ", "
				+ "climbingSpeedModifier=" + climbingSpeedModifier + ", "
				+ "climbingUseHalf=" + ((climbingUseHalf) ? "1" : "0") + ", "
				+ "climbingRoundUp=" + ((climbingRoundUp) ? "1" : "0") + ", "
				+ "crawlingSpeedModifier=" + crawlingSpeedModifier + ", "
				+ "crawlingUseHalf=" + ((crawlingUseHalf) ? "1" : "0") + ", "
				+ "crawlingRoundUp=" + ((crawlingRoundUp) ? "1" : "0") + ", "
				+ "swimmingSpeedModifier=" + swimmingSpeedModifier + ", "
				+ "swimmingUseHalf=" + ((swimmingUseHalf) ? "1" : "0") + ", "
				+ "swimmingRoundUp=" + ((swimmingRoundUp) ? "1" : "0") + ", "
				+ "burrowSpeedModifier=" + burrowSpeedModifier
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Stores which speed the character shows. getChosenSpeedToDisplay reads it back and returns 0
	 * when no row has the id.
	 */
	public static void updateSpeedToDisplay(SQLiteDatabase db, int id, int speedToDisplay) {
		db.execSQL("UPDATE characters SET "
				+ "speedToDisplay=" + speedToDisplay
				+ " WHERE "
				+ "id=" + id
				+ ";");
    }
	
	/**
	 * Overwrites the proficiency modifier column profMod for one character, leaving every other
	 * column as it was.
	 */
	public static void updateProfMOd(SQLiteDatabase db, int id, int profMod) {
    	db.execSQL("UPDATE characters SET " 
    			+ "profMod=" + profMod 
    			+ " WHERE "
    			+ "id=" + id 
    			+ ";");
    }
	
	/**
	 * Overwrites only the initiative modifier. Initiative advantage has its own column, written by
	 * updateInitAdvantage.
	 */
	public static void updateInitMod(SQLiteDatabase db, int id, int initMod) {
    	db.execSQL("UPDATE characters SET " 
    			+ "initMod=" + initMod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }
	
	/**
	 * Saves current and temporary HP, the seven per-size hit dice counts and the max HP modifier
	 * in one statement. hitDiceRemaining must list at least seven counts in d4, d6, d8, d10, d12,
	 * d20, d100 order. For example, [0, 0, 2, 1, 0, 0, 0] stores two d8 and one d10.
	 */
	public static void updateHealth(SQLiteDatabase db, int id, int hp, int tempHp, List<Integer> hitDiceRemaining,
									int maxHpModifier) {
    	db.execSQL("UPDATE characters SET "
    			+ "currentHP=" + hp
    			+ ", " + "tempHP=" + tempHp
				+ ", " + "hitDiceRemaining4=" + String.valueOf(hitDiceRemaining.get(0))
				+ ", " + "hitDiceRemaining6=" + String.valueOf(hitDiceRemaining.get(1))
				+ ", " + "hitDiceRemaining8=" + String.valueOf(hitDiceRemaining.get(2))
				+ ", " + "hitDiceRemaining10=" + String.valueOf(hitDiceRemaining.get(3))
				+ ", " + "hitDiceRemaining12=" + String.valueOf(hitDiceRemaining.get(4))
				+ ", " + "hitDiceRemaining20=" + String.valueOf(hitDiceRemaining.get(5))
				+ ", " + "hitDiceRemaining100=" + String.valueOf(hitDiceRemaining.get(6))
				+ ", " + "maxHpModifier=" + maxHpModifier
				+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

	/**
	 * Writes only hpAtFirstModifier. hpGainModifier has no setter of its own and changes only
	 * through update.
	 */
	public static void updateHpAtFirstModifier(SQLiteDatabase db, int id, int hpAtFirstModifier) {
		db.execSQL("UPDATE characters SET "
				+ "hpAtFirstModifier=" + hpAtFirstModifier
				+ " WHERE "
				+ "id=" + id
				+ ";");
    }
    
    /**
     * Writes the armor class modifier column acModifier for one character.
     */
    public static void updateAcMod(SQLiteDatabase db, int id, int acMod) {
    	db.execSQL("UPDATE characters SET "
    			+ "acModifier=" + acMod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    } 
    
    /**
     * Changes currentHP alone, leaving temporary HP, hit dice and the max HP modifier as they are,
     * unlike updateHealth.
     */
    public static void updateCurrentHealth(SQLiteDatabase db, int id, int hp) {
    	db.execSQL("UPDATE characters SET "
    			+ "currentHP=" + hp
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }
    
    /**
     * Writes the two death save counts and the quoted state text in a single statement, so a
     * reader never sees new counts paired with the old state.
     */
    public static void updateDeathSavingThrows(SQLiteDatabase db, int id, int successes, int failures, String currentState) {
    	db.execSQL("UPDATE characters SET "
    			+ "numDeathSaveThrowSuccesses=" + successes
    			+ ", " + "numDeathSaveThrowFailures=" + failures
    			+ ", " + "currentState=" + "'" + Util.getSafeString(currentState) + "'"
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }
    
    /**
     * Stores the resurrection penalty, which insert starts at 0.
     */
    public static void updateResurrectionPenalty(SQLiteDatabase db, int id, int resurrectionPenalty) {
    	db.execSQL("UPDATE characters SET "
    			+ "resurrectionPenalty=" + resurrectionPenalty
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }
    
    /**
     * Writes exp only. Level is not stored: createCharacter and getCharacterHighlights derive it
     * from exp through LevelsTable.getLevelByExp on every read.
     */
    public static void updateLevelExp(SQLiteDatabase db, int id, int exp) {
    	db.execSQL("UPDATE characters SET "
    			+ "exp=" + exp
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

	/**
	 * Makes this character first in list order. The first statement increments characterOrder on
	 * every row, this one included, and the second sets this row to 1. For example, A 1, B 2, C 3
	 * and a call for C gives A 2, B 3, C 1. Orders are never renumbered, so the values can skip
	 * numbers yet still sort correctly in getCharacters and getCharacterHighlights.
	 */
	public static void updateOrder(SQLiteDatabase db, int id) {
    	// shift every character down one place
		db.execSQL("UPDATE characters SET characterOrder = characterOrder + 1;");
    	// move this character to the top
    	StringBuilder sb = new StringBuilder();
    	sb.append("UPDATE characters SET characterOrder = 1");
		sb.append(" WHERE ").append("id").append("=").append(id).append(";");
		// Must run after the shift above. In the other order, the shift would move this row from 1
		// to 2 as well.
		db.execSQL(sb.toString());
	}

	/**
	 * Stores hideEmptySlots as 1 when the argument is true, else 0. getHideEmptySlots reads it
	 * back.
	 */
	public static void updateHideEmptySlots(SQLiteDatabase db, int id, boolean disabled) {		
    	db.execSQL("UPDATE characters SET "
				+ "hideEmptySlots=" + ((disabled) ? "1" : "0")
    			+ " WHERE "
				+ "id=" + id
				+ ";");
    }

	/**
	 * Stores the hideUnpreparedSpells flag as 1 or 0. getHideUnpreparedSpells reads it back as a
	 * boolean.
	 */
	public static void updateHideUnpreparedSpells(SQLiteDatabase db, int id, boolean disabled) {
		db.execSQL("UPDATE characters SET "
				+ "hideUnpreparedSpells=" + ((disabled) ? "1" : "0")
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Stores the quick attacks variant of the hide flag in its own column, which is independent of
	 * hideUnpreparedSpells.
	 */
	public static void updateHideUnpreparedSpellsQuickAttacks(SQLiteDatabase db, int id, boolean disabled) {
		db.execSQL("UPDATE characters SET "
				+ "hideUnpreparedSpellsQuickAttacks=" + ((disabled) ? "1" : "0")
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Sets the spell casting ability id, replacing the -1 that insert writes for a new character.
	 */
	public static void updateCustomSpellCastingAbilityId(SQLiteDatabase db, int id, int customSpellCastingAbilityId) {
		db.execSQL("UPDATE characters SET "
				+ "customSpellCastingAbilityId=" + customSpellCastingAbilityId
				+ " WHERE "
				+ "id=" + id
				+ ";");
    }
    
    /**
     * Overwrites the spell save DC modifier for one character.
     */
    public static void updateSpellSaveDCModifier(SQLiteDatabase db, int id, int spellSaveDCModifier) {
    	db.execSQL("UPDATE characters SET "
    			+ "spellSaveDCModifier=" + spellSaveDCModifier
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

	/**
	 * Overwrites the spell attack modifier. Spell attack advantage is written separately by
	 * updateSpellAttackAdvantage.
	 */
	public static void updateSpellAttackModifier(SQLiteDatabase db, int id, int spellAttackModifier) {
		db.execSQL("UPDATE characters SET "
				+ "spellAttackModifier=" + spellAttackModifier
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Saves whether weight penalties apply, as 1 or 0, and the decimal carrying weight modifier,
	 * which goes into the table's one numeric column.
	 */
	public static void updateCarrying(SQLiteDatabase db, int id, boolean applyWeightPenalties, double carryingWeightModifier) {
        db.execSQL("UPDATE characters SET "
				+ "applyWeightPenalties=" + ((applyWeightPenalties) ? "1" : "0")
				+ ", " + "carryingWeightModifier=" + carryingWeightModifier
                + " WHERE "
                + "id=" + id
                + ";");
    }

	/**
	 * The arguments come carryMod first, then pushMod, the reverse of the pushMod, carryMod order
	 * in insert and update.
	 */
	public static void updatePushCarryMods(SQLiteDatabase db, int id, int carryMod, int pushMod) {
		db.execSQL("UPDATE characters SET "
				+ "carryMod=" + carryMod
				+ ", " + "pushMod=" + pushMod
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}
	
	/**
	 * Overwrites the passive perception modifier for one character.
	 */
	public static void updatePassivePerceptionMod(SQLiteDatabase db, int id, int passivePerceptionMod) {
    	db.execSQL("UPDATE characters SET "
    			+ "passivePerceptionMod=" + passivePerceptionMod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

	/**
	 * Overwrites the passive investigation modifier, the column upgradeDBVersion4 added.
	 */
	public static void updatePassiveInvestigationMod(SQLiteDatabase db, int id, int passiveInvestigationMod) {
		db.execSQL("UPDATE characters SET "
				+ "passiveInvestigationMod=" + passiveInvestigationMod
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

    /**
     * Stores the exhaustion level as given, with no range applied here.
     */
    public static void updateExhaustionLevel(SQLiteDatabase db, int id, int exhaustionLevel) {
    	db.execSQL("UPDATE characters SET "
    			+ "exhaustionLevel=" + exhaustionLevel
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

    /**
     * Reads hideEmptySlots for one character. A missing row yields false, since isDisabled returns
     * false on an empty result.
     */
    public static boolean getHideEmptySlots(SQLiteDatabase db, int id) {
    	String query = "SELECT hideEmptySlots" + 
				" FROM characters" +
    			" WHERE id=" + id + 
    			";";
    	return isDisabled(db.rawQuery(query, null));
    }

	/**
	 * Reads the hideUnpreparedSpells flag through isDisabled, which also closes the cursor.
	 */
	public static boolean getHideUnpreparedSpells(SQLiteDatabase db, int id) {
		String query = "SELECT hideUnpreparedSpells" +
				" FROM characters" +
				" WHERE id=" + id +
				";";
		return isDisabled(db.rawQuery(query, null));
	}

	/**
	 * Reads the quick attacks hide flag the same way as the two getters above.
	 */
	public static boolean getHideUnpreparedSpellsQuickAttacks(SQLiteDatabase db, int id) {
		String query = "SELECT hideUnpreparedSpellsQuickAttacks" +
				" FROM characters" +
				" WHERE id=" + id +
				";";
		return isDisabled(db.rawQuery(query, null));
	}

	/**
	 * Reads column 0 of the first row and closes the cursor. The result is true only for the value
	 * 1; 0, any other number or an empty result give false. The three getters above depend on this
	 * method to close the cursor they open.
	 */
	private static boolean isDisabled(Cursor c) {
		c.moveToFirst();
		int value = 0;
		if (!c.isAfterLast()) {
			value = c.getInt(0);
		}
    	c.close();
		return value == 1;
	}
    
    /**
     * Sets the roll, race and misc values for one ability, plus the character-wide
     * restrictToTwenty flag. Ability ids 1 to 6 select the prefixes str, dex, con, int, wis and
     * cha, and the prefix is joined with Roll, Race and Misc. For example, ability 4 writes
     * intRoll, intRace and intMisc.
     */
    public static void updateAbility(SQLiteDatabase db, int id, int ability, int newRoll, int newRaceAdj, int newMiscAdj, boolean restrictToTwenty) { 		
		String column = "";
    	
    	switch(ability) {
    		case 1:
    			column = "str";
    			break;
    		case 2:
    			column = "dex";
    			break;
    		case 3:
    			column = "con";
    			break;
    		case 4:
    			column = "int";
    			break;
    		case 5:
    			column = "wis";
    			break;
    		case 6:
    			column = "cha";
    			break;
    		default:
    			break;
    	}

    	db.execSQL("UPDATE characters SET " 
    			+ column + "Roll=" + newRoll + ", "
    			+ column + "Race=" + newRaceAdj + ", "
    			+ column + "Misc=" + newMiscAdj + ", "
    			+ "restrictToTwenty=" + ((restrictToTwenty) ? "1" : "0") 
    			+ " WHERE "
    			+ "id=" + id 
    			+ ";");
    }
	
	/**
	 * Same as the overload above, but it leaves the race adjustment column untouched, so for
	 * ability 2 dexRace keeps its stored value.
	 */
	public static void updateAbility(SQLiteDatabase db, int id, int ability, int newRoll, int newMiscAdj, boolean restrictTo20) {
		String column = "";
    	
    	switch(ability) {
    		case 1:
    			column = "str";
    			break;
    		case 2:
    			column = "dex";
    			break;
    		case 3:
    			column = "con";
    			break;
    		case 4:
    			column = "int";
    			break;
    		case 5:
    			column = "wis";
    			break;
    		case 6:
    			column = "cha";
    			break;
    		default:
    			break;
    	}

    	db.execSQL("UPDATE characters SET " 
    			+ column + "Roll=" + newRoll + ", "
    			+ column + "Misc=" + newMiscAdj + ", "
    			+ "restrictToTwenty=" + ((restrictTo20) ? "1" : "0")
    			+ " WHERE "
    			+ "id=" + id 
    			+ ";");
	}

    /**
     * Writes one of the flat strMod to chaMod columns. The switch yields the column name with its
     * equals sign, and mod is appended after it. For example, ability 3 with mod 2 gives SET
     * conMod=2.
     */
    public static void updateAbilityModifier(SQLiteDatabase db, int id, int ability, int mod) {
		String column = "";
    	
    	switch(ability) {
    		case 1:
    			column = "strMod=";
    			break;
    		case 2:
    			column = "dexMod=";
    			break;
    		case 3:
    			column = "conMod=";
    			break;
    		case 4:
    			column = "intMod=";
    			break;
    		case 5:
    			column = "wisMod=";
    			break;
    		case 6:
    			column = "chaMod=";
    			break;
    		default:
    			break;
    	}

    	db.execSQL("UPDATE characters SET "
    			+ column + mod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
	}
    
    /**
     * Overwrites all six saving throw modifiers at once. updateSavingThrowModifier below changes
     * one of them.
     */
    public static void updateSavingThrowModifiers(SQLiteDatabase db, int id, int strSaveMod,
												  int dexSaveMod, int conSaveMod, int intSaveMod, int wisSaveMod,
												  int chaSaveMod) {
    	db.execSQL("UPDATE characters SET "
    			+ "strSaveMod=" + strSaveMod
    			+ ", " + "dexSaveMod=" + dexSaveMod
    			+ ", " + "conSaveMod=" + conSaveMod
    			+ ", " + "intSaveMod=" + intSaveMod
    			+ ", " + "wisSaveMod=" + wisSaveMod
    			+ ", " + "chaSaveMod=" + chaSaveMod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }

	/**
	 * Picks the save modifier column from ability ids 1 to 6, in the same str to cha order that
	 * updateAbility uses.
	 */
	public static void updateSavingThrowModifier(SQLiteDatabase db, int id, int ability, int mod) {
		String column = "";
    	
    	switch(ability) {
    		case 1:
    			column = "strSaveMod=";
    			break;
    		case 2:
    			column = "dexSaveMod=";
    			break;
    		case 3:
    			column = "conSaveMod=";
    			break;
    		case 4:
    			column = "intSaveMod=";
    			break;
    		case 5:
    			column = "wisSaveMod=";
    			break;
    		case 6:
    			column = "chaSaveMod=";
    			break;
    		default:
    			break;
    	}

    	db.execSQL("UPDATE characters SET "
    			+ column + mod
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
	}

	/**
	 * Stores one saving throw's Advantage as its getValue() integer. createCharacter turns the
	 * integer back with new Advantage(int).
	 */
	public static void updateSavingThrowAdvantage(SQLiteDatabase db, int id, int ability, Advantage advantage) {
		String column = "";

		switch (ability) {
			case 1:
				column = "strSaveAdvantage=";
				break;
			case 2:
				column = "dexSaveAdvantage=";
				break;
			case 3:
				column = "conSaveAdvantage=";
				break;
			case 4:
				column = "intSaveAdvantage=";
				break;
			case 5:
				column = "wisSaveAdvantage=";
				break;
			case 6:
				column = "chaSaveAdvantage=";
				break;
			default:
				break;
		}

		db.execSQL("UPDATE characters SET "
				+ column + advantage.getValue()
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Stores initiative advantage as an integer, the same way the saving throw advantages are
	 * stored.
	 */
	public static void updateInitAdvantage(SQLiteDatabase db, int id, Advantage advantage) {
		db.execSQL("UPDATE characters SET "
				+ "initAdvantage=" + advantage.getValue()
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}

	/**
	 * Stores spell attack advantage as an integer through Advantage.getValue().
	 */
	public static void updateSpellAttackAdvantage(SQLiteDatabase db, int id, Advantage advantage) {
		db.execSQL("UPDATE characters SET "
				+ "spellAttackAdvantage=" + advantage.getValue()
				+ " WHERE "
				+ "id=" + id
				+ ";");
	}
    
    /**
     * Stores inspiration as 1 or 0, and createCharacter treats 1 as true.
     */
    public static void updateInspiration(SQLiteDatabase db, int id, boolean inspiration) {
    	db.execSQL("UPDATE characters SET "
    			+ "inspiration=" + ((inspiration) ? "1" : "0")
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }
   
    /**
     * Unpacks a Wealth object into the long-based overload below.
     */
    public static void updateWealth(SQLiteDatabase db, int id, Wealth wealth, boolean autoConvertCurrency, boolean calculateCurrencyWeight) {
    	updateWealth(db, id, wealth.getPp(), wealth.getGp(), wealth.getEp(), wealth.getSp(), wealth.getCp(),
				autoConvertCurrency, calculateCurrencyWeight);
    }    
    
    /**
     * Writes all five coin counts and both currency flags. upgradeDBVersion12 also calls this
     * while converting old wealth totals.
     */
    public static void updateWealth(SQLiteDatabase db, int id, long pp, long gp, long ep, long sp, long cp,
									boolean autoConvertCurrency, boolean calculateCurrencyWeight) {
    	db.execSQL("UPDATE characters SET "
    			+ "pp=" + pp
    			+ ", " + "gp=" + gp
    			+ ", " + "ep=" + ep
    			+ ", " + "sp=" + sp
    			+ ", " + "cp=" + cp
    			+ ", " + "autoConvertCurrency=" + ((autoConvertCurrency) ? "1" : "0")
    			+ ", " + "calculateCurrencyWeight=" + ((calculateCurrencyWeight) ? "1" : "0")
    			+ " WHERE "
    			+ "id=" + id
    			+ ";");
    }
    
    /*==================================
    	PULL DEPENDENT CHARACTERS
  	  ==================================*/  
		public static List<ListObject> getCharactersDependentOnClass(SQLiteDatabase db, int classId) {
			// Lists the id and name of characters that use the class. It finds them through the
			// characterClasses link table, not through the classId column on characters.
			List<ListObject> characters = new ArrayList<>();
			// DISTINCT keeps one entry per character even when several of its characterClasses
			// rows match the class.
			String query = "SELECT DISTINCT id, name" +
					" FROM characters INNER JOIN characterClasses ON id=characterId" +
					" WHERE characterClasses.classId=" + classId +
					";";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				characters.add( new ListObject(c.getInt(0), c.getString(1)));
				c.moveToNext();
			}
			c.close();
			return characters;
		}

		/**
		 * Same lookup keyed by subclassId, except that the id is passed as a bound selection
		 * argument instead of being concatenated into the SQL.
		 */
		public static List<ListObject> getCharactersDependentOnSubclass(SQLiteDatabase db, int subclassId) {
			List<ListObject> characters = new ArrayList<>();
			String query = "SELECT DISTINCT id, name" +
					" FROM characters INNER JOIN characterClasses ON id=characterId" +
					" WHERE characterClasses.subclassId=?;";
			Cursor c = db.rawQuery(query, new String[]{String.valueOf(subclassId)});
			c.moveToFirst();
			while (!c.isAfterLast()) {
				characters.add( new ListObject(c.getInt(0), c.getString(1)));
				c.moveToNext();
			}
			c.close();
			return characters;
		}

		/**
		 * Reads raceId straight from characters. Each row has one raceId, so each matching
		 * character appears once without DISTINCT.
		 */
		public static List<ListObject> getCharactersDependentOnRace(SQLiteDatabase db, int raceId) {
			List<ListObject> characters = new ArrayList<>();
			String query = "SELECT id, name" +
					" FROM characters" +
					" WHERE raceId=" + raceId +
					";";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				characters.add( new ListObject(c.getInt(0), c.getString(1)));
				c.moveToNext();
			}
			c.close();
			return characters;
		}

		/**
		 * Matches on backgroundId, the column upgradeDBVersion8 added. Characters still at its
		 * default of 0 are returned only for a call with 0.
		 */
		public static List<ListObject> getCharactersDependentOnBackground(SQLiteDatabase db, int backgroundId) {
			List<ListObject> characters = new ArrayList<>();
			String query = "SELECT id, name" +
					" FROM characters" +
					" WHERE backgroundId=" + backgroundId +
					";";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				characters.add( new ListObject(c.getInt(0), c.getString(1)));
				c.moveToNext();
			}
			c.close();
			return characters;
		}

		/**
		 * Finds characters that chose a given trait in any slot, through characterTraitsView,
		 * which has one row per character per trait column.
		 */
		public static List<ListObject> getCharactersDependentOnBackgroundTrait(SQLiteDatabase db, int traitId) {
			List<ListObject> characters = new ArrayList<>();
			// The view uses UNION ALL and this query has no DISTINCT, so a character whose trait
			// id fills two slots, such as both personality slots, is listed once per slot.
			String query = "SELECT id, name" +
					" FROM characterTraitsView" +
					" WHERE traitId=" + traitId +
					";";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				characters.add( new ListObject(c.getInt(0), c.getString(1)));
				c.moveToNext();
			}
			c.close();
			return characters;
		}
    
	/*==================================
		DATABASE UPGRADES
	  ==================================*/
    public static void upgradeDBVersion4(SQLiteDatabase db) {
    	// Appends passiveInvestigationMod, which becomes column 82, and gives existing rows 0.
    	db.execSQL("ALTER TABLE characters ADD COLUMN passiveInvestigationMod integer DEFAULT 0;");
    }

    // upgrade to version 8 - chosen background and traits
    public static void upgradeDBVersion8(SQLiteDatabase db) {
    	
    	// add fields to characters table
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN backgroundId integer DEFAULT 0;");
    	// Each ALTER TABLE appends one column with default 0, so existing characters start with no
    	// background and no chosen traits. The traits view reads these columns, so it is created
    	// only after all of them exist.
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN chosenVariation integer DEFAULT 0;");
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN chosenPersonality integer DEFAULT 0;");
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN chosenIdeal integer DEFAULT 0;");
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN chosenBond integer DEFAULT 0;");
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN chosenFlaw integer DEFAULT 0;");
    	
    	// add view for traits
    	db.execSQL(CREATE_TRAITS_VIEW);
    	
    }

	// upgrade to version 9 - allow for multiple personality traits
	public static void upgradeDBVersion9(SQLiteDatabase db) {

		// add fields to characters table
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN chosenPersonalityTwo integer DEFAULT 0;");
		// SQLite cannot alter a view in place, so the old traits view is dropped before the
		// six-column version is created.
		db.execSQL("DROP VIEW IF EXISTS characterTraitsView");
		// The recreated view has six UNION ALL branches instead of five, adding
		// chosenPersonalityTwo after chosenPersonality.
		db.execSQL(CREATE_TRAITS_VIEW_VERSION_9);
	}

	// upgrade version 11 - multiple classes
	public static void upgradeDBVersion11(SQLiteDatabase db) {
		// add fields to characters table
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining4 integer DEFAULT 0;");
		// The seven per-size count columns are appended in d4 to d100 order to match positions 90
		// to 96. Existing rows start at 0 until the loop below fills one column per character.
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining6 integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining8 integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining10 integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining12 integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining20 integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hitDiceRemaining100 integer DEFAULT 0;");

		// temp values for each character row
		int characterId;
		int classId;
		int level;
		int hitDiceModifier;
		int hitDiceRemaining;
		DiceSize hitDiceSize;
		String column;

		// get selected levels for each character and calculate level of classId
		String query = "SELECT id, classId, exp, hitDiceModifier, hitDiceRemaining" +
				" FROM characters" +
				";";
		// Reads the columns from before multiple classes: the single classId, exp for the level,
		// hitDiceModifier and the old single hit dice count.
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			characterId = c.getInt(0);
			classId = c.getInt(1);
			// The level comes from total exp, so the one class entry created below carries the
			// character's whole level.
			level = LevelsTable.getLevelByExp(c.getInt(2), db).getLevel();
			hitDiceModifier = c.getInt(3);
			hitDiceRemaining = c.getInt(4);
			// Loads the stored health gain results for the character. A 0 is then inserted at
			// position 0 for level one, shifting the rest up, so [6, 4] becomes [0, 6, 4].
			List<Integer> healthResults = CharacterHealthGainResultsTable.getHealthResults(characterId, db);
			// add 0 result for level one
			healthResults.add(0, 0);

			// create for each character a entry for class in classesTable
			CharacterClassesTable.insert(db, characterId, classId, level, 1, healthResults, hitDiceModifier);

			// move hit dice remaining into the column for the class's dice size
			hitDiceSize = DiceSize.getHitDiceSize(ClassesTable.getHitDiceSizeByClassId(db, classId));
			// Dice sizes that have no hitDiceRemaining<size> column keep the count in the old
			// hitDiceRemaining column. Only 4, 6, 8, 10, 12, 20 and 100 were added above.
			column = "hitDiceRemaining";
			// Example: a class whose hit dice size maps to TEN with an old count of 3 produces
			// hitDiceRemaining10=3, while ONE, TWO and THREE write the count back to the old
			// column.
			switch (hitDiceSize) {
				case ONE:
					column = "hitDiceRemaining";
					break;
				case TWO:
					column = "hitDiceRemaining";
					break;
				case THREE:
					column = "hitDiceRemaining";
					break;
				case FOUR:
					column = "hitDiceRemaining" + "4";
					break;
				case SIX:
					column = "hitDiceRemaining" + "6";
					break;
				case EIGHT:
					column = "hitDiceRemaining" + "8";
					break;
				case TEN:
					column = "hitDiceRemaining" + "10";
					break;
				case TWELVE:
					column = "hitDiceRemaining" + "12";
					break;
				case TWENTY:
					column = "hitDiceRemaining" + "20";
					break;
				case ONE_HUNDRED:
					column = "hitDiceRemaining" + "100";
					break;
				default:
					break;
			}

			// Issues one UPDATE per character while the cursor over characters is still open. It
			// changes only hit dice columns.
			db.execSQL("UPDATE characters SET "
					+ column + "=" + hitDiceRemaining
					+ " WHERE "
					+ "id=" + characterId
					+ ";");

			c.moveToNext();
		}
		c.close();
		// charactersView is rebuilt without the classes join or className. getCharacterHighlights
		// now gets class names from CharacterClassesTable.getClassNamesByCharacterId instead.
		db.execSQL("DROP VIEW IF EXISTS charactersView");
		db.execSQL(CREATE_VIEW_UPGRADE_10);
	}

	// upgrade version 12 - change wealth to different currencies
	public static void upgradeDBVersion12(SQLiteDatabase db) {
		// add fields
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN pp integer DEFAULT 0;");
		// Appends the five coin columns, pp through cp, in that order to match positions 97 to
		// 101. The two flag columns added after them default to 1.
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN gp integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN ep integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN sp integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN cp integer DEFAULT 0;");

		// Auto convert currencies
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN autoConvertCurrency integer DEFAULT 1;");

		// Calculate weight from currencies
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN calculateCurrencyWeight integer DEFAULT 1;");

		// convert old wealth to new wealth totals
		String query = "SELECT id, wealth" +
				" FROM characters" +
				";";
		// Converts each character's old single wealth total into separate coin counts.
		Cursor c = db.rawQuery(query, null);
		int id;
		long totalWealth;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			id = c.getInt(0);
			// The old wealth is read as an int, and a negative total is treated as 0 before
			// splitting.
			totalWealth = c.getInt(1);
			if (totalWealth < 0) {
				totalWealth = 0;
			}
			// get proper breakdown
			List<Long> wealthValues = Util.getWealth(totalWealth);
			// Util.getWealth returns the breakdown smallest coin first (cp, sp, ep, gp, pp), so
			// the list positions are reversed when passed to updateWealth.
			long cp = wealthValues.get(0);
			long sp = wealthValues.get(1);
			long ep = wealthValues.get(2);
			long gp = wealthValues.get(3);
			long pp = wealthValues.get(4);
			// Converted characters get autoConvertCurrency on and calculateCurrencyWeight off,
			// overriding the column default of 1 for the weight flag.
			updateWealth(db, id, pp, gp, ep, sp, cp, true, false);
			c.moveToNext();
		}
		c.close();
	}

	// upgrade version 14 - swimming and other speeds
	public static void upgradeDBVersion14(SQLiteDatabase db) {
		// swimmingSpeedModifier already exists from CREATE_TABLE, so only its two flags are added
		// here. Existing rows get 1 for the use-half flags and 0 for the round-up flags, and the
		// order of these statements fixes positions 104 to 113.
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN swimmingUseHalf"
				+ " integer DEFAULT 1;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN swimmingRoundUp"
				+ " integer DEFAULT 0;");

		// add columns climbing
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN climbingSpeedModifier"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN climbingUseHalf"
				+ " integer DEFAULT 1;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN climbingRoundUp"
				+ " integer DEFAULT 0;");

		// add columns crawling
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN crawlingSpeedModifier"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN crawlingUseHalf"
				+ " integer DEFAULT 1;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN crawlingRoundUp"
				+ " integer DEFAULT 0;");

		// add columns burrowing
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN burrowSpeedModifier"
				+ " integer DEFAULT 0;");

		// add column for displaying speed
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN speedToDisplay"
				+ " integer DEFAULT 0;");
	}

	// upgrade version 15 - use max result and half max result
	public static void upgradeDBVersion15(SQLiteDatabase db) {
		// Both hit point roll options start off (0) for existing characters, as columns 114 and
		// 115.
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN useHalfMaxResult"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN useMaxResult"
				+ " integer DEFAULT 0;");
	}

	/**
	 * Adds hideUnpreparedSpellsQuickAttacks as position 116, off by default, matching the 0 that
	 * insert writes.
	 */
	public static void upgradeDBVersion19(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN hideUnpreparedSpellsQuickAttacks"
				+ " integer DEFAULT 0;");
	}

	/**
	 * Appends eight flat modifier columns, strMod through carryMod, as positions 117 to 124, with
	 * 0 for existing rows.
	 */
	public static void upgradeDBVersion21(SQLiteDatabase db) {
    	db.execSQL("ALTER TABLE characters"
		+ " ADD COLUMN strMod"
		+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN dexMod"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN conMod"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN intMod"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN wisMod"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN chaMod"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN pushMod"
				+ " integer DEFAULT 0;");
		db.execSQL("ALTER TABLE characters"
				+ " ADD COLUMN carryMod"
				+ " integer DEFAULT 0;");
	}

	/**
	 * Gives a default page order to each character that existed before this upgrade. Characters
	 * created later get theirs inside insert.
	 */
	public static void upgradeDBVersion22(SQLiteDatabase db) {
		// insert a default page order for every character
		String query = "SELECT id" +
				" FROM characters" +
				";";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int id;
		while (!c.isAfterLast()) {
			id = c.getInt(0);
			CharacterPageOrderTable.insertDefaultPageOrder(db, id);
			c.moveToNext();
		}
		c.close();
	}
    
	/*==================================
		INITIALIZE TABLE
	  ==================================*/
    public static void initializeTable(SQLiteDatabase db) {
    	// Creates the base table, with columns 0 to 81 only, and the first charactersView, which
    	// joins races and classes. Columns from 82 on come from the upgradeDBVersion methods.
    	db.execSQL(CREATE_TABLE);
    	db.execSQL(CREATE_VIEW);
    }
    
    /*==================================
		DELETE TABLE
	  ==================================*/
    public static void deleteTable(SQLiteDatabase db) {
    	// Drops the table and both views. IF EXISTS lets each statement succeed when its object is
    	// absent.
    	db.execSQL("DROP TABLE IF EXISTS characters");
    	db.execSQL("DROP VIEW IF EXISTS charactersView");
    	db.execSQL("DROP VIEW IF EXISTS characterTraitsView");
    }
    
    /*==================================
		DELETE CHARACTER
	  ==================================*/
    public void deleteItem(int id, SQLiteDatabase db) {
    	// delete associated objects
    	CharacterFeaturesTable.deleteCharacter(id, db);
    	// Clears the character's rows from the features, spells, eight proficiency tables,
    	// classes, notes, items and quick attacks tables, then deletes the characters row last.
    	CharacterSpellsTable.deleteCharacter(id, db);
    	CharacterArmorProfsTable.deleteCharacter(id, db);
    	CharacterArmorTypeProfsTable.deleteCharacter(id, db);
    	CharacterLanguageProfsTable.deleteCharacter(id, db);
    	CharacterSavingThrowProfsTable.deleteCharacter(id, db);
    	CharacterSkillProfsTable.deleteCharacter(id, db);
    	CharacterToolProfsTable.deleteCharacter(id, db);
    	CharacterWeaponProfsTable.deleteCharacter(id, db);
    	CharacterWeaponTypeProfsTable.deleteCharacter(id, db);
    	CharacterClassesTable.deleteCharacter(id, db);
    	CharacterNotesTable.deleteCharacter(id, db);
    	CharacterItemsTable.deleteCharacter(id, db);
    	CharacterQuickAttacksTable.deleteCharacter(id, db);

		// delete characters entry
		db.execSQL("DELETE FROM characters WHERE id=" + id + ";");
    	
    }
    
    /**
     * Returns true as soon as one of fourteen child tables reports a row with characterId equal to
     * id. The || chain stops at the first table that matches.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
    	return (Util.inUse(db, "characterFeatures", "characterId", id) ||
    			Util.inUse(db, "characterArmorProfs", "characterId", id) ||
    			Util.inUse(db, "characterArmorTypeProfs", "characterId", id) ||
    			Util.inUse(db, "characterLanguageProfs", "characterId", id) ||
    			Util.inUse(db, "characterSavingThrowProfs", "characterId", id) ||
    			Util.inUse(db, "characterSkillProfs", "characterId", id) ||
    			Util.inUse(db, "characterToolProfs", "characterId", id) ||
    			Util.inUse(db, "characterWeaponProfs", "characterId", id) ||
    			Util.inUse(db, "characterWeaponTypeProfs", "characterId", id) ||
    			Util.inUse(db, "characterSpellSlots", "characterId", id) ||
    			Util.inUse(db, "characterSpells", "characterId", id) ||
    			Util.inUse(db, "characterHealthGainResults", "characterId", id) ||
    			Util.inUse(db, "characterNotes", "characterId", id) ||
    			Util.inUse(db, "characterItems", "characterId", id));
    }
    
    /*==================================
    	PULL CHARACTER
  	  ==================================*/    
	private static PlayerCharacter createCharacter(Cursor cursor, List<ListObject> armorProfs,
												   List<ListObject> armorTypeProfs, List<ListObject> languageProfs,
												   List<ListObject> savingThrowProfs, List<Skill> skillProfs,
												   List<ListObject> toolProfs, List<ListObject> weaponProfs,
												   List<ListObject> weaponTypeProfs, List<EquipmentObject> items,
												   List<Feature> features, List<Integer> spellSlotModifiers,
												   List<Integer> spellSlotsAvailable, List<Spell> spells,
												   Ability str, Ability dex, Ability con, Ability _int,
												   Ability wis, Ability cha, List<ListObject> notes,
												   List<FeatureAbility> featureAbilities, List<Integer> conditions,
												   List<QuickAttack> quickAttacks, SQLiteDatabase db) {
		// Reads from the cursor's current row, which the caller must already have positioned. The
		// race is loaded as a full object from RacesTable by raceId.
		Race race = RacesTable.getItem(cursor.getInt(RACE_ID_INDEX), db);
		// Builds the hit dice counts in d4 to d100 order, the same positions that update and
		// updateHealth read from their lists.
		List<Integer> hitDiceRemaining = new ArrayList<>();
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_4_INDEX));
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_6_INDEX));
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_8_INDEX));
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_10_INDEX));
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_12_INDEX));
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_20_INDEX));
		hitDiceRemaining.add(cursor.getInt(HIT_DICE_REMAINING_100_INDEX));
		// Classes come from CharacterClassesTable keyed by the character id, not from the classId
		// column, which insert sets to 0.
		List<ChosenClassSubclass> chosenClasses = CharacterClassesTable.getClassesByCharacterId(cursor.getInt(ID_INDEX), db);
		// The Wealth arguments follow pp, gp, ep, sp, cp order.
		Wealth wealth = new Wealth(cursor.getInt(PP_INDEX), cursor.getInt(GP_INDEX),
				cursor.getInt(EP_INDEX), cursor.getInt(SP_INDEX), cursor.getInt(CP_INDEX));
		// SpeedModifiers takes the six modifiers in base, flying, climbing, crawling, swimming,
		// burrow order, but the flag pairs in climbing, swimming, crawling order. Each stored flag
		// becomes true only when it equals 1.
		SpeedModifiers speedModifiers = new SpeedModifiers(cursor.getInt(SPEED_MODIFIER_INDEX),
				cursor.getInt(FLYING_SPEED_MODIFIER_INDEX), cursor.getInt(CLIMBING_SPEED_MODIFIER_INDEX),
				cursor.getInt(CRAWLING_SPEED_MODIFIER_INDEX), cursor.getInt(SWIMMING_SPEED_MODIFIER_INDEX),
				cursor.getInt(BURROW_SPEED_MODIFIER_INDEX), cursor.getInt(CLIMBING_USE_HALF_INDEX) == 1,
				cursor.getInt(CLIMBING_ROUND_UP_INDEX) == 1, cursor.getInt(SWIMMING_USE_HALF_INDEX) == 1,
				cursor.getInt(SWIMMING_ROUND_UP_INDEX) == 1, cursor.getInt(CRAWLING_USE_HALF_INDEX) == 1,
				cursor.getInt(CRAWLING_ROUND_UP_INDEX) == 1);
		// The level is derived from exp here, and the background is loaded as an object from
		// BackgroundsTable using the backgroundId column. Stored advantages are wrapped with new
		// Advantage(int), the inverse of the getValue() used when writing. Each == 1 test treats
		// any value other than 1 as false.
		return new PlayerCharacter(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX), race, chosenClasses,
				cursor.getString(HEIGHT_INDEX), cursor.getString(EYES_INDEX), cursor.getString(HAIR_INDEX),
				cursor.getString(SKIN_INDEX), cursor.getString(ALIGNMENT_INDEX), cursor.getString(DEITY_INDEX),
				cursor.getString(BACKGROUND_INDEX), cursor.getString(PERSONALITY_INDEX), cursor.getString(IDEALS_INDEX),
				cursor.getString(BONDS_INDEX), cursor.getString(FLAWS_INDEX), cursor.getString(GENDER_INDEX),
				cursor.getInt(HIT_DICE_MODIFIER_INDEX), cursor.getInt(HP_AT_FIRST_MODIFIER_INDEX),
				cursor.getInt(HP_GAIN_MODIFIER_INDEX), cursor.getInt(AC_MODIFIER_INDEX), speedModifiers,
				cursor.getInt(AGE_INDEX), cursor.getInt(WEIGHT_INDEX), cursor.getInt(EXP_INDEX),
				LevelsTable.getLevelByExp(cursor.getInt(EXP_INDEX), db), cursor.getInt(RESTRICT_TO_TWENTY_INDEX) == 1,
				cursor.getInt(STR_RACE_INDEX), cursor.getInt(DEX_RACE_INDEX), cursor.getInt(CON_RACE_INDEX),
				cursor.getInt(INT_RACE_INDEX), cursor.getInt(WIS_RACE_INDEX), cursor.getInt(CHA_RACE_INDEX),
				wealth, cursor.getInt(AUTO_CONVERT_CURRENCY_INDEX) == 1,
				cursor.getInt(CALCULATE_CURRENCY_WEIGHT_INDEX) == 1, cursor.getInt(CURRENT_HP_INDEX),
				cursor.getInt(TEMP_HP_INDEX), cursor.getInt(MAX_HP_MODIFIER_INDEX), cursor.getInt(INIT_MOD_INDEX),
				cursor.getInt(PASSIVE_PERCEPTION_MOD_INDEX), cursor.getInt(PASSIVE_INVESTIGATION_MOD_INDEX),
				cursor.getInt(PROF_MOD_INDEX), cursor.getInt(STR_SAVE_MOD_INDEX), cursor.getInt(DEX_SAVE_MOD_INDEX),
				cursor.getInt(CON_SAVE_MOD_INDEX), cursor.getInt(INT_SAVE_MOD_INDEX), cursor.getInt(WIS_SAVE_MOD_INDEX),
				cursor.getInt(CHA_SAVE_MOD_INDEX), armorProfs, armorTypeProfs, languageProfs, savingThrowProfs,
				skillProfs, toolProfs, weaponProfs, weaponTypeProfs, items, features, spellSlotModifiers,
				spellSlotsAvailable, spells, str, dex, con, _int, wis, cha, notes, hitDiceRemaining,
				cursor.getInt(NUM_DEATH_SAVE_THROW_SUCCESS_INDEX), cursor.getInt(NUM_DEATH_SAVE_THROW_FAILURES_INDEX),
				cursor.getString(CURRENT_STATE_INDEX), cursor.getInt(RESURRECTION_PENALTY_INDEX),
				cursor.getInt(APPLY_WEIGHT_PENALTIES_INDEX) == 1, cursor.getDouble(CARRYING_WEIGHT_MODIFIER_INDEX),
				new Advantage(cursor.getInt(STR_SAVE_ADVANTAGE_INDEX)),
				new Advantage(cursor.getInt(DEX_SAVE_ADVANTAGE_INDEX)),
				new Advantage(cursor.getInt(CON_SAVE_ADVANTAGE_INDEX)),
				new Advantage(cursor.getInt(INT_SAVE_ADVANTAGE_INDEX)),
				new Advantage(cursor.getInt(WIS_SAVE_ADVANTAGE_INDEX)),
				new Advantage(cursor.getInt(CHA_SAVE_ADVANTAGE_INDEX)),
				cursor.getInt(SPELL_SAVE_DC_MODIFIER_INDEX), cursor.getInt(SPELL_ATTACK_MODIFIER_INDEX),
				new Advantage(cursor.getInt(SPELL_ATTACK_ADVANTAGE_INDEX)),
				cursor.getInt(CUSTOM_SPELL_CASTING_ABILITY_ID_INDEX),
				featureAbilities, conditions, cursor.getInt(EXHAUSTION_LEVEL_INDEX),
				cursor.getInt(INSPIRATION_INDEX) == 1, cursor.getString(BIO_INDEX),
				BackgroundsTable.getBackground(cursor.getInt(CHOSEN_BACKGROUND_INDEX), db),
				cursor.getInt(CHOSEN_VARIATION_INDEX), cursor.getInt(CHOSEN_PERSONALITY_INDEX),
				cursor.getInt(CHOSEN_PERSONALITY_TWO_INDEX), cursor.getInt(CHOSEN_IDEAL_INDEX),
				cursor.getInt(CHOSEN_BOND_INDEX), cursor.getInt(CHOSEN_FLAW_INDEX),
				new Advantage(cursor.getInt(INIT_ADVANTAGE_INDEX)), cursor.getInt(USE_HALF_MAX_RESULT_INDEX) == 1,
				cursor.getInt(USE_MAX_INDEX) == 1, quickAttacks, cursor.getInt(STR_MOD_INDEX),
				cursor.getInt(DEX_MOD_INDEX), cursor.getInt(CON_MOD_INDEX), cursor.getInt(INT_MOD_INDEX),
				cursor.getInt(WIS_MOD_INDEX), cursor.getInt(CHA_MOD_INDEX), cursor.getInt(PUSH_MOD_INDEX),
				cursor.getInt(CARRY_MOD_INDEX));
    }
    
    /**
     * Loads the ability definition from AbilitiesTable and overlays this character's roll, race
     * and misc values from the cursor row. Ids 1 to 6 map to str, dex, con, int, wis and cha; any
     * other id returns the definition without them.
     */
    private static Ability getAbility(int abilityId, SQLiteDatabase db, Cursor c) {
    	Ability ability = AbilitiesTable.getItem(abilityId, db);
    	switch(abilityId) {
			case 1:
				ability.setRoll(c.getInt(STR_ROLL_INDEX));
				ability.setRaceModifier(c.getInt(STR_RACE_INDEX));
				ability.setMiscModifier(c.getInt(STR_MISC_INDEX));
				break;
			case 2:
				ability.setRoll(c.getInt(DEX_ROLL_INDEX));
				ability.setRaceModifier(c.getInt(DEX_RACE_INDEX));
				ability.setMiscModifier(c.getInt(DEX_MISC_INDEX));
				break;
			case 3:
				ability.setRoll(c.getInt(CON_ROLL_INDEX));
				ability.setRaceModifier(c.getInt(CON_RACE_INDEX));
				ability.setMiscModifier(c.getInt(CON_MISC_INDEX));
				break;
			case 4:
				ability.setRoll(c.getInt(INT_ROLL_INDEX));
				ability.setRaceModifier(c.getInt(INT_RACE_INDEX));
				ability.setMiscModifier(c.getInt(INT_MISC_INDEX));
				break;
			case 5:
				ability.setRoll(c.getInt(WIS_ROLL_INDEX));
				ability.setRaceModifier(c.getInt(WIS_RACE_INDEX));
				ability.setMiscModifier(c.getInt(WIS_MISC_INDEX));
				break;
			case 6:
				ability.setRoll(c.getInt(CHA_ROLL_INDEX));
				ability.setRaceModifier(c.getInt(CHA_RACE_INDEX));
				ability.setMiscModifier(c.getInt(CHA_MISC_INDEX));
				break;
			default:
				break;
    	}
		return ability;
	}

	/**
	 * Builds a full PlayerCharacter: one SELECT * for the row, one lookup per child table, then
	 * createCharacter. Callers must pass an existing id, because the cursor is read directly at
	 * its first row.
	 */
	public static PlayerCharacter getItem(int id, SQLiteDatabase db) {
		// SELECT * returns columns in table order, which is the order the INDEX constants assume.
		String query = "SELECT * FROM characters WHERE id=" + id + ";";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		// The child lists are loaded by id while the cursor stays open, and none of them depends
		// on values in the row.
		List<ListObject> armorProfs = CharacterArmorProfsTable.getArmorsByCharacterId(id, db);
		List<ListObject> armorTypeProfs = CharacterArmorTypeProfsTable.getArmorsByCharacterId(id, db);
		List<ListObject> languageProfs = CharacterLanguageProfsTable.getLanguagesByCharacterId(id, db);
		List<ListObject> savingThrowProfs = CharacterSavingThrowProfsTable.getAbilitiesByCharacterId(id, db);
		List<Skill> skillProfs = CharacterSkillProfsTable.getSkillsByCharacterId(id, db);
		List<ListObject> toolProfs = CharacterToolProfsTable.getToolsByCharacterId(id, db);
		List<ListObject> weaponProfs = CharacterWeaponProfsTable.getWeaponsByCharacterId(id, db);
		List<ListObject> weaponTypeProfs = CharacterWeaponTypeProfsTable.getWeaponTypesByCharacterId(id, db);
		List<Feature> features = CharacterFeaturesTable.getFeaturesByCharacterId(id, db);
		List<Integer> spellSlotModifiers = CharacterSpellSlotModifiersTable.getSpellSlotModifiers(id, db);
		List<Integer> spellSlotsAvailable = CharacterSpellSlotsAvailableTable.getSpellSlotsAvailable(id, db);
		List<Spell> spells = CharacterSpellsTable.getSpellsByCharacterId(id, db);
		List<ListObject> notes = CharacterNotesTable.getNotesByCharacterId(id, db);
		List<EquipmentObject> items = CharacterItemsTable.getAllCharacterItems(db, id);
		List<FeatureAbility> featureAbilities = CharacterFeatureAbilitiesTable.getFeatureAbilities(db, id);
		List<Integer> conditions = CharacterConditionsTable.getConditionsByCharacterId(id, db);
		List<QuickAttack> quickAttacks = CharacterQuickAttacksTable.getQuickAttacksByCharacterId(id, db);

		// The six getAbility calls run as arguments before createCharacter starts, all reading the
		// same open cursor. The cursor is closed only after createCharacter returns.
		PlayerCharacter character = createCharacter(c, armorProfs, armorTypeProfs, languageProfs,
				savingThrowProfs, skillProfs, toolProfs, weaponProfs, weaponTypeProfs, items, features,
				spellSlotModifiers, spellSlotsAvailable, spells, getAbility(1, db, c),
				getAbility(2, db, c), getAbility(3, db, c), getAbility(4, db, c),
				getAbility(5, db, c), getAbility(6, db, c), notes, featureAbilities, conditions,
				quickAttacks, db);
		c.close();
		return character;
    }
	
	/**
	 * Returns the id and name of every character in ascending characterOrder. The character most
	 * recently passed to updateOrder, which holds order 1, comes first.
	 */
	public static List<ListObject> getCharacters(SQLiteDatabase db) {
		List<ListObject> characters = new ArrayList<>();
		String query = "SELECT id, name" +
    			" FROM characters" +
				" ORDER BY characterOrder ASC;";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			characters.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();
		return characters;
	}

	/**
	 * Reads summary rows from charactersView in list order. For each row it makes two more
	 * lookups, one for the level and one for the joined class names.
	 */
	public static List<CharacterHighlight> getCharacterHighlights(SQLiteDatabase db) {
		List<CharacterHighlight> characterHighlights = new ArrayList<>();
		String query = "SELECT id, name, exp, raceName" +
				" FROM charactersView ORDER BY characterOrder ASC;";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		CharacterLevel level;
		String className;
		while (!c.isAfterLast()) {
			// The highlight keeps only the numeric level from the CharacterLevel that exp maps to.
			level = LevelsTable.getLevelByExp(c.getInt(2), db);
			className = CharacterClassesTable.getClassNamesByCharacterId(c.getInt(0), db);
			characterHighlights.add(new CharacterHighlight(c.getInt(0), c.getString(1), level.getLevel(), c.getString(3), className));
			c.moveToNext();
		}
		c.close();
		return characterHighlights;
	}

	/**
	 * Returns the ids of characters whose name contains input anywhere, sorted by name without
	 * regard to case. The text sits between % signs in a LIKE pattern, so an empty input gives
	 * '%%', which matches every name. SQLite's LIKE ignores ASCII case by default, so input ar
	 * also matches names containing Ar or AR.
	 */
	public static List<Integer> getFilteredIds(SQLiteDatabase db, String input) {
		List<Integer> characterIds = new ArrayList<>();
		String query = "SELECT id FROM characters"
				+ " WHERE name LIKE " + "'%" + Util.getSafeString(input) + "%'"
				+ " ORDER BY name COLLATE NOCASE;";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			characterIds.add(c.getInt(0));
			c.moveToNext();
		}
		c.close();

		return characterIds;
	}

	/**
	 * Returns the stored speedToDisplay, or 0 when no row has the id.
	 */
	public static int getChosenSpeedToDisplay(SQLiteDatabase db, int id) {
		int speed = 0;
		String query = "SELECT speedToDisplay FROM characters"
				+ " WHERE id=" + id + ";";
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			speed = c.getInt(0);
			c.moveToNext();
		}
		c.close();
		return speed;
	}
}
