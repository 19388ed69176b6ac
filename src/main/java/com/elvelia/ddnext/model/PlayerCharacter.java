/*
 * Holds one player character in memory and links the character screens to the character tables.
 * The full constructor rebuilds one from stored values, the database constructor makes a blank
 * one, and import runs save, then setId, then saveAdditionalProperties. Most update methods that
 * take the database write their change at once, while ones such as updateSaveMod, addSkillProf and
 * resurrect change memory only. Scores, saves, AC, speed, hit points, encumbrance and spell slots
 * are recomputed on each call from race, classes, background, items, conditions and exhaustion,
 * and lists are reloaded after table changes through the single-argument update methods.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.SkillsTable;
import com.elvelia.ddnext.db.tables.character.CharacterClassesTable;
import com.elvelia.ddnext.db.tables.character.CharacterSpellSlotModifiersTable;
import com.elvelia.ddnext.db.tables.character.CharacterSpellSlotsAvailableTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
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
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSlotsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureAbility;
import com.elvelia.ddnext.model.HitDice.HitDice;
import com.elvelia.ddnext.model.Items.Ammo.AmmoObject;
import com.elvelia.ddnext.model.Items.Armor.ArmorObject;
import com.elvelia.ddnext.model.Items.Container.Container;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A player character: the stored values of one characters row and its child tables, and the
 * scores derived from them. Ability, save and condition ids run 1 to 6 (Str to Cha) and 1 to 15.
 */
public class PlayerCharacter implements DDNextDriveImport {

	/**
	 * 0 until the row is inserted; every table call below uses this value as the character's key.
	 */
	private int id;
	private String name;
	private Race race;
	/**
	 * Order matters: index 0 is the first class, which gives the primary proficiencies, counts its
	 * first level for hit points and supplies the default spellcasting ability.
	 */
	private List<ChosenClassSubclass> chosenClassSubclasses;
	private String height;
	private String eyes;
	private String hair;
	private String skin;
	private String alignment;
	private String deity;
	private String background;
	private String personality;
	private String ideals;
	private String bonds;
	private String flaws;
	private String gender;
	/**
	 * Stored in the row by save and updateRow; no calculation in this class reads it.
	 */
	private int hitDiceModifier;
	/**
	 * Passed with hpGainModifier to every class's getMaxHp, and also changed through
	 * updateRaceClass.
	 */
	private int hpAtFirstModifier;
	private int hpGainModifier;
	/**
	 * Added flat to the armor class in getAC, after the Dex cap is applied.
	 */
	private int acMod;
	/**
	 * Holds the flat and half-speed options for every movement type; getSpeed combines them with
	 * the race.
	 */
	private SpeedModifiers speedModifiers;
	private int age;
	private int weight;
	private int exp;
	/**
	 * Supplies the proficiency bonus used by getProfBonusScore; the no-argument constructor's
	 * default level gives a bonus of 2.
	 */
	private CharacterLevel level;
	/**
	 * When set, getAbilityScore caps each score at 20; the no-argument constructor turns it on.
	 */
	private boolean restrictToTwenty;
	/**
	 * Marks which abilities got the race's extra +1; the full constructor derives these flags and
	 * updateAbilityRaceModifiers applies them.
	 */
	private boolean strRaceModified;
	private boolean dexRaceModified;
	private boolean conRaceModified;
	private boolean intRaceModified;
	private boolean wisRaceModified;
	private boolean chaRaceModified;
	/**
	 * Coins by denomination; gainWealth and loseWealth change this object in place before writing
	 * it.
	 */
	private Wealth wealth;
	private boolean autoConvertCurrency;
	private boolean calculateCurrencyWeight;
	/**
	 * Written to the row by updateRow as it stands; the insert in save stores getMaxHPTotal
	 * instead, so a new character starts at full health.
	 */
	private int currentHP;
	private int tempHP;
	/**
	 * Added to the computed maximum in getMaxHPTotal and updateMaximumHitPoints; the sum is never
	 * allowed below 0.
	 */
	private int maxHpModifier;
	/**
	 * Added to the Dex modifier in getInitiativeModifierString.
	 */
	private int initMod;
	private int passivePerceptionMod;
	private int passiveInvestigationMod;
	/**
	 * Added to the level's bonus in getProfBonusScore, which clamps the sum at 0.
	 */
	private int profMod;
	/**
	 * Manual save adjustments per ability, read through getSaveMod by ability id and added in
	 * getSaveScore.
	 */
	private int strSaveMod;
	private int dexSaveMod;
	private int conSaveMod;
	private int intSaveMod;
	private int wisSaveMod;
	private int chaSaveMod;
	/**
	 * The character's own proficiency picks only; race, class and background grants are checked
	 * separately by the isTotal methods.
	 */
	private List<ListObject> armorProfs;
	private List<ListObject> armorTypeProfs;
	private List<ListObject> languageProfs;
	private List<ListObject> savingThrowProfs;
	/**
	 * Holds every skill with its proficiency flag and misc modifier, not only proficient ones;
	 * getSkill finds an entry by id.
	 */
	private List<Skill> skillProfs;
	private List<ListObject> toolProfs;
	private List<ListObject> weaponProfs;
	private List<ListObject> weaponTypeProfs;
	/**
	 * Every item the character owns, wherever it is; the inventory methods filter this one list by
	 * equipped, dropped, container, mount and vehicle state.
	 */
	private List<EquipmentObject> items;
	private List<Feature> features;
	/**
	 * Nine entries, one per slot level 1 to 9, at index slot level minus 1; added to the class
	 * slots in getTotalMaxSpellSlots.
	 */
	private List<Integer> spellSlotModifiers;
	/**
	 * Same nine-entry layout; useSpellSlot lowers an entry and validateSpellSlots clamps or
	 * refills them.
	 */
	private List<Integer> spellSlotsAvailable;
	private List<Spell> spells;
	/**
	 * The six Ability objects are also reached by id 1 to 6 through getAbility, which returns
	 * these same objects.
	 */
	private Ability str;
	private Ability dex;
	private Ability con;
	private Ability intelligence;
	private Ability wis;
	private Ability cha;
	/**
	 * Each entry's name holds the note text, as saveAdditionalProperties stores only getName.
	 */
	private List<ListObject> notes;
	/**
	 * Seven counts, for d4, d6, d8, d10, d12, d20 and d100.
	 */
	private List<Integer> hitDiceRemaining;
	/**
	 * Reset to 0 by resurrect together with the failures count.
	 */
	private int numDeathSaveThrowSuccesses;
	private int numDeathSaveThrowFailures;
	/**
	 * Compared with "Conscious" in isConditionEnabled; resurrect sets it back to that text.
	 */
	private String currentState;
	/**
	 * Subtracted from every save total and skill total.
	 */
	private int resurrectionPenalty;
	/**
	 * When off, getSpeedPenalty ignores encumbrance and keeps only the armor penalty.
	 */
	private boolean applyWeightPenalties;
	/**
	 * Added to the carried weight before the encumbrance checks; getTotalCarryingWeight never lets
	 * the sum go below 0.
	 */
	private double carryingWeightModifier;
	/**
	 * Save advantages and ability modifier modifiers, index 0 to 5 for Str to Cha.
	 */
	private List<Advantage> saveAdvantages;
	/**
	 * Six manual additions to the ability modifiers, read and written by ability id minus 1.
	 */
	private List<Integer> abilityModifierModifiers;
	/**
	 * Added to the spell save DC in getSpellSaveDC.
	 */
	private int spellSaveDCModifier;
	/**
	 * Added to the spell attack bonus in getSpellAttack.
	 */
	private int spellAttackModifier;
	private Advantage spellAttackAdvantage;
	/**
	 * -1 means the first class's spellcasting ability is used.
	 */
	private int customSpellCastingAbilityId;
	/**
	 * Uses of class and race features; the rest methods reset them according to each one's regain
	 * flags.
	 */
	private List<FeatureAbility> featureAbilities;
	/**
	 * Ids of the active conditions; isConditionActive tests membership, and getSpeed and
	 * isConditionEnabled read specific ids.
	 */
	private List<Integer> conditions;
	/**
	 * Compared with thresholds through isExhausted: 2 halves speed, 4 halves max hit points, 5
	 * stops movement, and 6 blocks toggling unconsciousness.
	 */
	private int exhaustionLevel;
	private boolean inspiration;
	private String bio;
	/**
	 * May be null; every method below checks for null before using it and treats null as granting
	 * nothing.
	 */
	private Background chosenBackground;
	/**
	 * The chosen indexes here and below are turned into text by the getChosen...Value methods
	 * through chosenBackground.
	 */
	private int chosenVariation;
	private int chosenPersonality;
	private int chosenPersonalityTwo;
	private int chosenIdeal;
	private int chosenBond;
	private int chosenFlaw;
	/**
	 * Only its advantage and disadvantage flags are read, by hasInitAdvantage and
	 * hasInitDisadvantage.
	 */
	private Advantage initAdvantage;
	/**
	 * Stored in the row with useMax; no calculation in this class reads either flag.
	 */
	private boolean useHalfMaxResult;
	private boolean useMax;
	private List<QuickAttack> quickAttacks;
	/**
	 * Written with carryMod through updatePushCarryMods; no calculation here reads them.
	 */
	private int pushMod;
	private int carryMod;
	// Not stored: set by the playing screen for the session only.
	private boolean showAutoLevelUpPopup;
	/**
	 * Only written, through setNewCharacter.
	 */
	private boolean newCharacter;

	/**
	 * Builds a character without the database: empty strings, empty lists, the default level,
	 * zeroed slot and hit-dice lists, six neutral save advantages and abilities with ids 1 to 6,
	 * so every index-based getter works before anything is loaded.
	 */
	public PlayerCharacter() {
		this.id = 0;
		this.name = "";
		this.race = new Race();
		this.chosenClassSubclasses = new ArrayList<>();
		this.height = "";
		this.eyes = "";
		this.hair = "";
		this.skin = "";
		this.alignment = "";
		this.deity = "";
		this.background = "";
		this.personality = "";
		this.ideals = "";
		this.bonds = "";
		this.flaws = "";
		this.gender = "";
		this.speedModifiers = new SpeedModifiers();
		this.level = new CharacterLevel();
		this.restrictToTwenty = true;
		this.wealth = new Wealth();
		this.armorProfs = new ArrayList<>();
		this.armorTypeProfs = new ArrayList<>();
		this.languageProfs = new ArrayList<>();
		this.savingThrowProfs = new ArrayList<>();
		this.skillProfs = new ArrayList<>();
		this.toolProfs = new ArrayList<>();
		this.weaponProfs = new ArrayList<>();
		this.weaponTypeProfs = new ArrayList<>();
		this.items = new ArrayList<>();
		this.features = new ArrayList<>();
		// Nine zeros, one per slot level, so getAvailableSlot(1) to getAvailableSlot(9) stay in
		// range.
		this.spellSlotModifiers = getZeros(9);
		this.spellSlotsAvailable = getZeros(9);
		this.spells = new ArrayList<>();
		this.str = new Ability(1, "Strength", "STR");
		this.dex = new Ability(2, "Dexterity", "DEX");
		this.con = new Ability(3, "Constitution", "CON");
		this.intelligence = new Ability(4, "Intelligence", "INT");
		this.wis = new Ability(5, "Wisdom", "WIS");
		this.cha = new Ability(6, "Charisma", "CHA");
		this.notes = new ArrayList<>();
		// Seven zeros, matching the die-size layout getMaxHitDice returns.
		this.hitDiceRemaining = getZeros(7);
		this.currentState = "Conscious";
		this.applyWeightPenalties = true;
		this.saveAdvantages = new ArrayList<>();
		// Exactly six entries, so getSaveAdvantage can index ability ids 1 to 6 by id minus 1.
		for (int i = 0; i < 6; i++) {
			this.saveAdvantages.add(new Advantage());
		}
		this.abilityModifierModifiers = getZeros(6);
		this.spellAttackAdvantage = new Advantage();
		// -1 means no custom choice; getSpellCastingAbility then falls back to the first class.
		this.customSpellCastingAbilityId = -1;
		this.featureAbilities = new ArrayList<>();
		this.conditions = new ArrayList<>();
		this.bio = "";
		this.chosenBackground = null;
		this.initAdvantage = new Advantage();
		this.quickAttacks = new ArrayList<>();
	}

	/**
	 * A blank new character (id 0) with the first race, class and level, the six abilities and
	 * every skill unproficient.
	 */
	public PlayerCharacter(SQLiteDatabase db) {
		// this() fills every list first, so the table lookups below only replace what they load.
		this();
		this.race = RacesTable.getFirstRace(db);
		// Level 1 of the first class, with subclass id 1, default health gain results and 0 as the
		// last argument.
		this.chosenClassSubclasses.add(new ChosenClassSubclass(ClassesTable.getFirstClass(db), 1,
				SubclassesTable.getItem(1, db), Util.getDefaultHeathGainResults(), 0));
		this.level = LevelsTable.getFirstLevel(db);
		this.str = AbilitiesTable.getItem(1, db);
		this.dex = AbilitiesTable.getItem(2, db);
		this.con = AbilitiesTable.getItem(3, db);
		this.intelligence = AbilitiesTable.getItem(4, db);
		this.wis = AbilitiesTable.getItem(5, db);
		this.cha = AbilitiesTable.getItem(6, db);
		// Loads the full skill list, then passes it back in; the result replaces the empty list
		// from this().
		this.skillProfs = SkillsTable.getSkills(db, SkillsTable.getSkills(db));
		// Must run after race and abilities are loaded, because it copies the race totals into
		// each ability; all six flags are still false here, so no extra +1 is added.
		updateAbilityRaceModifiers();
	}

	/**
	 * Used by CharactersTable. strRace to chaRace are the stored race adjustments; an adjustment
	 * above the race's own total means the "+1 of your choice" was put on that ability.
	 */
	public PlayerCharacter(int id, String name, Race race, List<ChosenClassSubclass> chosenClassSubclasses,
						   String height, String eyes, String hair, String skin, String alignment, String deity,
						   String background, String personality, String ideals, String bonds, String flaws,
						   String gender, int hitDiceModifier, int hpAtFirstModifier, int hpGainModifier,
						   int acModifier, SpeedModifiers speedModifiers, int age, int weight, int exp,
						   CharacterLevel level, boolean restrictToTwenty, int strRace, int dexRace, int conRace,
						   int intRace, int wisRace, int chaRace, Wealth wealth, boolean autoConvertCurrency,
						   boolean calculateCurrencyWeight, int currentHP, int tempHP, int maxHpModifier,
						   int initMod, int passivePerceptionMod, int passiveInvestigationMod, int profMod,
						   int strSaveMod, int dexSaveMod, int conSaveMod, int intSaveMod, int wisSaveMod,
						   int chaSaveMod, List<ListObject> armorProfs, List<ListObject> armorTypeProfs,
						   List<ListObject> languageProfs, List<ListObject> savingThrowProfs, List<Skill> skillProfs,
						   List<ListObject> toolProfs, List<ListObject> weaponProfs, List<ListObject> weaponTypeProfs,
						   List<EquipmentObject> items, List<Feature> features, List<Integer> spellSlotModifiers,
						   List<Integer> spellSlotsAvailable, List<Spell> spells, Ability str, Ability dex,
						   Ability con, Ability _int, Ability wis, Ability cha, List<ListObject> notes,
						   List<Integer> hitDiceRemaining, int numDeathSaveThrowSuccesses,
						   int numDeathSaveThrowFailures, String currentState, int resurrectionPenalty,
						   boolean applyWeightPenalties, double carryingWeightModifier, Advantage strSaveAdv,
						   Advantage dexSaveAdv, Advantage conSaveAdv, Advantage intSaveAdv, Advantage wisSaveAdv,
						   Advantage chaSaveAdv, int spellSaveDCModifier, int spellAttackModifier,
						   Advantage spellAttackAdvantage, int customSpellCastingAbilityId,
						   List<FeatureAbility> featureAbilities, List<Integer> conditions, int exhaustionLevel,
						   boolean inspiration, String bio, Background chosenBackground, int chosenVariation,
						   int chosenPersonality, int chosenPersonalityTwo, int chosenIdeal, int chosenBond,
						   int chosenFlaw, Advantage initAdvantage, boolean useHalfMaxResult, boolean useMax,
						   List<QuickAttack> quickAttacks, int strMod, int dexMod, int conMod, int intMod,
						   int wisMod, int chaMod, int pushMod, int carryMod) {
		// Values are stored as given; only the race flags and the two packed lists below are
		// derived.
		this.id = id;
		this.name = name;
		this.race = race;
		this.chosenClassSubclasses = chosenClassSubclasses;
		this.height = height;
		this.eyes = eyes;
		this.hair = hair;
		this.skin = skin;
		this.alignment = alignment;
		this.deity = deity;
		this.background = background;
		this.personality = personality;
		this.ideals = ideals;
		this.bonds = bonds;
		this.flaws = flaws;
		this.gender = gender;
		this.hitDiceModifier = hitDiceModifier;
		this.hpAtFirstModifier = hpAtFirstModifier;
		this.hpGainModifier = hpGainModifier;
		this.acMod = acModifier;
		this.speedModifiers = speedModifiers;
		this.age = age;
		this.weight = weight;
		this.exp = exp;
		this.level = level;
		this.restrictToTwenty = restrictToTwenty;
		// Example: a race Str total of 2 with a stored adjustment of 3 sets the flag, while a
		// stored 2 leaves it false; updateAbilityRaceModifiers later rebuilds 3 or 2 from it.
		this.strRaceModified = strRace > race.getTotalStr();
		this.dexRaceModified = dexRace > race.getTotalDex();
		this.conRaceModified = conRace > race.getTotalCon();
		this.intRaceModified = intRace > race.getTotalInt();
		this.wisRaceModified = wisRace > race.getTotalWis();
		this.chaRaceModified = chaRace > race.getTotalCha();
		this.wealth = wealth;
		this.autoConvertCurrency = autoConvertCurrency;
		this.calculateCurrencyWeight = calculateCurrencyWeight;
		this.currentHP = currentHP;
		this.tempHP = tempHP;
		this.maxHpModifier = maxHpModifier;
		this.initMod = initMod;
		this.passivePerceptionMod = passivePerceptionMod;
		this.passiveInvestigationMod = passiveInvestigationMod;
		this.profMod = profMod;
		this.strSaveMod = strSaveMod;
		this.dexSaveMod = dexSaveMod;
		this.conSaveMod = conSaveMod;
		this.intSaveMod = intSaveMod;
		this.wisSaveMod = wisSaveMod;
		this.chaSaveMod = chaSaveMod;
		this.armorProfs = armorProfs;
		this.armorTypeProfs = armorTypeProfs;
		this.languageProfs = languageProfs;
		this.savingThrowProfs = savingThrowProfs;
		this.skillProfs = skillProfs;
		this.toolProfs = toolProfs;
		this.weaponProfs = weaponProfs;
		this.weaponTypeProfs = weaponTypeProfs;
		this.items = items;
		this.features = features;
		this.spellSlotModifiers = spellSlotModifiers;
		this.spellSlotsAvailable = spellSlotsAvailable;
		this.spells = spells;
		this.str = str;
		this.dex = dex;
		this.con = con;
		this.intelligence = _int;
		this.wis = wis;
		this.cha = cha;
		this.notes = notes;
		this.hitDiceRemaining = hitDiceRemaining;
		this.numDeathSaveThrowSuccesses = numDeathSaveThrowSuccesses;
		this.numDeathSaveThrowFailures = numDeathSaveThrowFailures;
		this.currentState = currentState;
		this.resurrectionPenalty = resurrectionPenalty;
		this.applyWeightPenalties = applyWeightPenalties;
		this.carryingWeightModifier = carryingWeightModifier;
		// The six separate save advantages are packed in Str to Cha order so getSaveAdvantage can
		// index by ability id minus 1.
		this.saveAdvantages = new ArrayList<>();
		this.saveAdvantages.add(strSaveAdv);
		this.saveAdvantages.add(dexSaveAdv);
		this.saveAdvantages.add(conSaveAdv);
		this.saveAdvantages.add(intSaveAdv);
		this.saveAdvantages.add(wisSaveAdv);
		this.saveAdvantages.add(chaSaveAdv);
		this.spellSaveDCModifier = spellSaveDCModifier;
		this.spellAttackModifier = spellAttackModifier;
		this.spellAttackAdvantage = spellAttackAdvantage;
		this.customSpellCastingAbilityId = customSpellCastingAbilityId;
		this.featureAbilities = featureAbilities;
		this.conditions = conditions;
		this.exhaustionLevel = exhaustionLevel;
		this.inspiration = inspiration;
		this.bio = bio;
		this.chosenBackground = chosenBackground;
		this.chosenVariation = chosenVariation;
		this.chosenPersonality = chosenPersonality;
		this.chosenPersonalityTwo = chosenPersonalityTwo;
		this.chosenIdeal = chosenIdeal;
		this.chosenBond = chosenBond;
		this.chosenFlaw = chosenFlaw;
		this.initAdvantage = initAdvantage;
		this.useHalfMaxResult = useHalfMaxResult;
		this.useMax = useMax;
		this.quickAttacks = quickAttacks;
		// The six modifiers are packed the same way, index 0 for Str through index 5 for Cha.
		this.abilityModifierModifiers = new ArrayList<>();
		this.abilityModifierModifiers.add(strMod);
		this.abilityModifierModifiers.add(dexMod);
		this.abilityModifierModifiers.add(conMod);
		this.abilityModifierModifiers.add(intMod);
		this.abilityModifierModifiers.add(wisMod);
		this.abilityModifierModifiers.add(chaMod);
		this.pushMod = pushMod;
		this.carryMod = carryMod;
	}

	/**
	 * Returns a new mutable list on each call, so callers may set entries without affecting
	 * another character's list.
	 */
	private static List<Integer> getZeros(int count) {
		List<Integer> zeros = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			zeros.add(0);
		}
		return zeros;
	}

	/*==================================
		DATABASE
	  ==================================*/
	/**
	 * Inserts the character when its id is 0, otherwise updates its row, then writes its
	 * proficiencies, skills and classes. Returns the row id; this object's id is not changed. A new
	 * character starts rested: full hit points, hit dice and spell slots.
	 */
	@JsonIgnore
	public int save(SQLiteDatabase db) {
		// Starts as the current id, so the update branch returns it unchanged.
		int characterId = id;
		if (id == 0) {
			// The insert takes computed values where updateRow takes stored ones: getMaxHPTotal as
			// current hit points, getMaxHitDice as hit dice left and getTotalMaxSpellSlots as
			// available slots. Fields not in this call, such as death saves, state and the custom
			// spellcasting ability, reach the row only through updateRow, which
			// saveAdditionalProperties calls.
			characterId = CharactersTable.insert(db, name, race.getId(), height, eyes, hair, skin, alignment,
					deity, background, personality, ideals, bonds, flaws, gender, hitDiceModifier,
					hpAtFirstModifier, hpGainModifier, acMod, speedModifiers.getSpeedModifier(),
					speedModifiers.getFlyingSpeedModifier(), speedModifiers.getClimbingSpeedModifier(),
					speedModifiers.isClimbingUseHalf(), speedModifiers.isClimbingRoundUp(),
					speedModifiers.getCrawlingSpeedModifier(), speedModifiers.isCrawlingUseHalf(),
					speedModifiers.isCrawlingRoundUp(), speedModifiers.getSwimmingSpeedModifier(),
					speedModifiers.isSwimmingUseHalf(), speedModifiers.isSwimmingRoundUp(),
					speedModifiers.getBurrowSpeedModifier(), age, weight, exp, restrictToTwenty ? 1 : 0,
					str.getRoll(), str.getRaceModifier(), str.getMiscModifier(), dex.getRoll(),
					dex.getRaceModifier(), dex.getMiscModifier(), con.getRoll(), con.getRaceModifier(),
					con.getMiscModifier(), intelligence.getRoll(), intelligence.getRaceModifier(),
					intelligence.getMiscModifier(), wis.getRoll(), wis.getRaceModifier(), wis.getMiscModifier(),
					cha.getRoll(), cha.getRaceModifier(), cha.getMiscModifier(), wealth.getPp(), wealth.getGp(),
					wealth.getEp(), wealth.getSp(), wealth.getCp(), autoConvertCurrency, calculateCurrencyWeight,
					getMaxHPTotal(), tempHP, maxHpModifier, initMod, passivePerceptionMod,
					passiveInvestigationMod, profMod, strSaveMod, dexSaveMod, conSaveMod, intSaveMod, wisSaveMod,
					chaSaveMod, getMaxHitDice(), getSaveAdvantage(1), getSaveAdvantage(2), getSaveAdvantage(3),
					getSaveAdvantage(4), getSaveAdvantage(5), getSaveAdvantage(6), spellSaveDCModifier,
					spellAttackModifier, spellAttackAdvantage, exhaustionLevel, inspiration, bio, initAdvantage,
					getChosenBackgroundId(), chosenVariation, chosenPersonality, chosenPersonalityTwo,
					chosenIdeal, chosenBond, chosenFlaw, getTotalMaxSpellSlots(db), useHalfMaxResult, useMax,
					getAbilityModifierModifier(1), getAbilityModifierModifier(2), getAbilityModifierModifier(3),
					getAbilityModifierModifier(4), getAbilityModifierModifier(5), getAbilityModifierModifier(6),
					pushMod, carryMod);
		} else {
			// An existing row is rewritten with every stored value, including current health and
			// remaining hit dice as they are.
			updateRow(db, id);
		}
		// Child tables are keyed by characterId, which covers both the new and the existing row;
		// each call passes the whole list for this character.
		CharacterArmorProfsTable.update(db, characterId, armorProfs);
		CharacterArmorTypeProfsTable.update(db, characterId, armorTypeProfs);
		CharacterLanguageProfsTable.update(db, characterId, languageProfs);
		CharacterSavingThrowProfsTable.update(db, characterId, savingThrowProfs);
		CharacterSkillProfsTable.update(db, characterId, skillProfs);
		CharacterToolProfsTable.update(db, characterId, toolProfs);
		CharacterWeaponProfsTable.update(db, characterId, weaponProfs);
		CharacterWeaponTypeProfsTable.update(db, characterId, weaponTypeProfs);
		// Classes are written last, after the character row exists, so a new character's class
		// rows refer to its new id.
		CharacterClassesTable.update(db, characterId, chosenClassSubclasses);
		return characterId;
	}

	private void updateRow(SQLiteDatabase db, int characterId) {
		// Writes every stored column from the current fields; unlike the insert it keeps currentHP
		// and hitDiceRemaining as they are and includes death saves, state, resurrection penalty
		// and carrying settings.
		CharactersTable.update(db, characterId, name, race.getId(), height, eyes, hair, skin, alignment, deity,
				background, personality, ideals, bonds, flaws, gender, hitDiceModifier, hpAtFirstModifier,
				hpGainModifier, acMod, speedModifiers.getSpeedModifier(), speedModifiers.getFlyingSpeedModifier(),
				speedModifiers.getClimbingSpeedModifier(), speedModifiers.isClimbingUseHalf(),
				speedModifiers.isClimbingRoundUp(), speedModifiers.getCrawlingSpeedModifier(),
				speedModifiers.isCrawlingUseHalf(), speedModifiers.isCrawlingRoundUp(),
				speedModifiers.getSwimmingSpeedModifier(), speedModifiers.isSwimmingUseHalf(),
				speedModifiers.isSwimmingRoundUp(), speedModifiers.getBurrowSpeedModifier(), age, weight, exp,
				restrictToTwenty ? 1 : 0, str.getRoll(), str.getRaceModifier(), str.getMiscModifier(),
				dex.getRoll(), dex.getRaceModifier(), dex.getMiscModifier(), con.getRoll(), con.getRaceModifier(),
				con.getMiscModifier(), intelligence.getRoll(), intelligence.getRaceModifier(),
				intelligence.getMiscModifier(), wis.getRoll(), wis.getRaceModifier(), wis.getMiscModifier(),
				cha.getRoll(), cha.getRaceModifier(), cha.getMiscModifier(), wealth.getPp(), wealth.getGp(),
				wealth.getEp(), wealth.getSp(), wealth.getCp(), autoConvertCurrency, calculateCurrencyWeight,
				currentHP, tempHP, maxHpModifier, initMod, passivePerceptionMod, passiveInvestigationMod, profMod,
				strSaveMod, dexSaveMod, conSaveMod, intSaveMod, wisSaveMod, chaSaveMod, hitDiceRemaining,
				numDeathSaveThrowSuccesses, numDeathSaveThrowFailures, currentState, resurrectionPenalty,
				applyWeightPenalties ? 1 : 0, carryingWeightModifier, getSaveAdvantage(1), getSaveAdvantage(2),
				getSaveAdvantage(3), getSaveAdvantage(4), getSaveAdvantage(5), getSaveAdvantage(6),
				spellSaveDCModifier, spellAttackModifier, spellAttackAdvantage, customSpellCastingAbilityId,
				exhaustionLevel, inspiration, bio, initAdvantage, getChosenBackgroundId(), chosenVariation,
				chosenPersonality, chosenPersonalityTwo, chosenIdeal, chosenBond, chosenFlaw, useHalfMaxResult,
				useMax, getAbilityModifierModifier(1), getAbilityModifierModifier(2), getAbilityModifierModifier(3),
				getAbilityModifierModifier(4), getAbilityModifierModifier(5), getAbilityModifierModifier(6),
				pushMod, carryMod);
	}

	/**
	 * Import only, after save and setId: writes the values and child rows that save does not, such
	 * as health, spell slots, items, spells, features, quick attacks, notes and conditions. Item
	 * container ids are moved from the file's item ids to the new row ids.
	 */
	@JsonIgnore
	public void saveAdditionalProperties(SQLiteDatabase db) {
		// Rewrites the row so the values the insert does not take are stored; id must already hold
		// the new row id or the wrong row is written.
		updateRow(db, id);
		CharacterSpellSlotModifiersTable.update(db, id, spellSlotModifiers);
		CharacterSpellSlotsAvailableTable.update(db, id, spellSlotsAvailable);
		// Maps each item's id from the file to its newly inserted character item id.
		Map<Integer, Integer> newItemIds = new HashMap<>();
		// All items are inserted before any container id is set, because a container can come
		// after its contents in the list.
		for (int i = 0; i < items.size(); i++) {
			newItemIds.put(items.get(i).getCharacterItemId(), CharacterItemsTable.insert(db, id, items.get(i)));
		}
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			// Second pass: contents are pointed at their container's new id. For example, file
			// item 7 inside file container 3, inserted as 40 and 35, is updated to container 35; a
			// container id not found in the map becomes 0.
			if (Util.isInContainer(item.getContainerId())) {
				Integer containerId = newItemIds.get(item.getContainerId());
				CharacterItemsTable.updateContainerId(db, newItemIds.get(item.getCharacterItemId()),
						containerId == null ? 0 : containerId);
			}
		}
		// Each spell keeps its prepared, active and concentrating flags, written as 1 or 0.
		for (int i = 0; i < spells.size(); i++) {
			Spell spell = spells.get(i);
			CharacterSpellsTable.insert(db, id, spell.getId(), spell.isPrepared() ? 1 : 0, spell.isActive() ? 1 : 0,
					spell.isConcentrating() ? 1 : 0);
		}
		// Only the feature id is stored per feature.
		for (int i = 0; i < features.size(); i++) {
			CharacterFeaturesTable.insert(db, id, features.get(i).getId());
		}
		// Quick attacks go in one call with the whole list.
		CharacterQuickAttacksTable.insert(db, id, quickAttacks);
		for (int i = 0; i < featureAbilities.size(); i++) {
			// Each feature ability saves itself under the new character id.
			featureAbilities.get(i).save(db, id);
		}
		for (int i = 0; i < notes.size(); i++) {
			// Only the note text is written; the note's id from the file is not used.
			CharacterNotesTable.insert(db, id, notes.get(i).getName());
		}
		for (int i = 0; i < conditions.size(); i++) {
			// Condition ids are inserted as they are, one row each.
			CharacterConditionsTable.insert(db, id, conditions.get(i));
		}
	}

	/**
	 * Removes the row and everything stored for the character.
	 */
	public void deleteCharacter(SQLiteDatabase db) {
		// Deletes the character row, then its condition, feature ability and page order rows. The
		// object keeps its fields and id afterwards.
		CharactersTable.getContext().deleteItem(id, db);
		CharacterConditionsTable.deleteCharacter(id, db);
		CharacterFeatureAbilitiesTable.deleteCharacter(id, db);
		CharacterPageOrderTable.deleteCharacter(id, db);
	}

	// The update methods below that take only the database reload a list after its table changed.
	public void updateArmorProfs(SQLiteDatabase db) {
		// Each of these reload methods replaces the list object, so a reference taken before the
		// call keeps the old contents.
		armorProfs = CharacterArmorProfsTable.getArmorsByCharacterId(id, db);
	}

	public void updateArmorTypeProfs(SQLiteDatabase db) {
		armorTypeProfs = CharacterArmorTypeProfsTable.getArmorsByCharacterId(id, db);
	}

	public void updateLanguageProfs(SQLiteDatabase db) {
		languageProfs = CharacterLanguageProfsTable.getLanguagesByCharacterId(id, db);
	}

	public void updateToolProfs(SQLiteDatabase db) {
		toolProfs = CharacterToolProfsTable.getToolsByCharacterId(id, db);
	}

	public void updateWeaponProfs(SQLiteDatabase db) {
		weaponProfs = CharacterWeaponProfsTable.getWeaponsByCharacterId(id, db);
	}

	public void updateWeaponTypeProfs(SQLiteDatabase db) {
		weaponTypeProfs = CharacterWeaponTypeProfsTable.getWeaponTypesByCharacterId(id, db);
	}

	public void updateEquipment(SQLiteDatabase db) {
		items = CharacterItemsTable.getAllCharacterItems(db, id);
	}

	public void updateSpells(SQLiteDatabase db) {
		spells = CharacterSpellsTable.getSpellsByCharacterId(id, db);
	}

	public void updateFeatures(SQLiteDatabase db) {
		features = CharacterFeaturesTable.getFeaturesByCharacterId(id, db);
	}

	public void updateFeatureAbilities(SQLiteDatabase db) {
		featureAbilities = CharacterFeatureAbilitiesTable.getFeatureAbilities(db, id);
	}

	public void updateQuickAttacks(SQLiteDatabase db) {
		quickAttacks = CharacterQuickAttacksTable.getQuickAttacksByCharacterId(id, db);
	}

	public void updateConditions(SQLiteDatabase db) {
		conditions = CharacterConditionsTable.getConditionsByCharacterId(id, db);
	}

	// The update methods below set a value and write it to the database.
	public void updateCharacteristics(SQLiteDatabase db, String height, int weight, int age, String eyes,
									  String hair, String skin, String gender, String alignment, String deity) {
		// Memory is set first, then one table call writes the same values, so the object and the
		// row agree.
		this.height = height;
		this.weight = weight;
		this.age = age;
		this.eyes = eyes;
		this.hair = hair;
		this.skin = skin;
		this.gender = gender;
		this.alignment = alignment;
		this.deity = deity;
		CharactersTable.updateCharacteristics(db, id, height, weight, age, eyes, hair, skin, gender, alignment,
				deity);
	}

	public void updateBackgroundInfo(SQLiteDatabase db) {
		// Writes the background fields already on the object; set them with the setters before
		// calling, as this method takes no values.
		CharactersTable.updateBackgroundInfo(db, id, background, personality, ideals, bonds, flaws,
				getChosenBackgroundId(), chosenVariation, chosenPersonality, chosenPersonalityTwo, chosenIdeal,
				chosenBond, chosenFlaw, bio);
	}

	/**
	 * The race adjustments stored per ability are kept, as CharactersTable.updateRace does.
	 */
	public void updateRaceClass(SQLiteDatabase db, List<ChosenClassSubclass> chosenClassSubclasses, int raceId,
								int hpAtFirstModifier) {
		// The class list is taken as given; its order decides which class counts as first.
		this.chosenClassSubclasses = chosenClassSubclasses;
		// The race is reloaded from its id, but the ability race adjustments are not recomputed
		// here; callers that need the new totals call updateAbilityRaceModifiers.
		this.race = RacesTable.getItem(raceId, db);
		this.hpAtFirstModifier = hpAtFirstModifier;
		CharactersTable.updateRace(db, id, raceId);
		// The new class list is written for this character.
		CharacterClassesTable.update(db, id, chosenClassSubclasses);
		CharactersTable.updateHpAtFirstModifier(db, id, hpAtFirstModifier);
	}

	public void updateSpeedModifiers(SQLiteDatabase db, SpeedModifiers speedModifiers) {
		this.speedModifiers = speedModifiers;
		// The whole SpeedModifiers object is replaced and written in one call.
		CharactersTable.updateSpeed(db, id, speedModifiers);
	}

	public void updateCarryingWeight(SQLiteDatabase db, boolean applyWeightPenalties, double carryingWeightModifier) {
		// Both values take effect on the next speed and encumbrance calculation.
		this.applyWeightPenalties = applyWeightPenalties;
		this.carryingWeightModifier = carryingWeightModifier;
		CharactersTable.updateCarrying(db, id, applyWeightPenalties, carryingWeightModifier);
	}

	public void updatePushCarryMods(SQLiteDatabase db, int carryMod, int pushMod) {
		this.carryMod = carryMod;
		this.pushMod = pushMod;
		// Note the argument order: carryMod comes before pushMod.
		CharactersTable.updatePushCarryMods(db, id, carryMod, pushMod);
	}

	public void updatePassivePerceptionMod(SQLiteDatabase db, int passivePerceptionMod) {
		this.passivePerceptionMod = passivePerceptionMod;
		CharactersTable.updatePassivePerceptionMod(db, id, passivePerceptionMod);
	}

	public void updatePassiveInvestigationMod(SQLiteDatabase db, int passiveInvestigationMod) {
		this.passiveInvestigationMod = passiveInvestigationMod;
		CharactersTable.updatePassiveInvestigationMod(db, id, passiveInvestigationMod);
	}

	public void updateInspiration(SQLiteDatabase db, boolean inspiration) {
		this.inspiration = inspiration;
		CharactersTable.updateInspiration(db, id, inspiration);
	}

	public void updateWealth(Wealth wealth, boolean autoConvertCurrency, boolean calculateCurrencyWeight,
							 SQLiteDatabase db) {
		// The two flags are set first, because the other overload writes them together with the
		// wealth.
		this.autoConvertCurrency = autoConvertCurrency;
		this.calculateCurrencyWeight = calculateCurrencyWeight;
		updateWealth(wealth, db);
	}

	public void updateWealth(Wealth wealth, SQLiteDatabase db) {
		this.wealth = wealth;
		// Also writes the current currency flags, so the row always matches the object.
		CharactersTable.updateWealth(db, id, wealth, autoConvertCurrency, calculateCurrencyWeight);
	}

	public void gainWealth(Wealth gained, SQLiteDatabase db) {
		// Changes the current Wealth in place, passing autoConvertCurrency and false for a gain,
		// then writes it.
		wealth.adjust(gained, autoConvertCurrency, false);
		updateWealth(wealth, db);
	}

	public void loseWealth(Wealth lost, SQLiteDatabase db) {
		// The same in-place adjustment with true for a loss.
		wealth.adjust(lost, autoConvertCurrency, true);
		updateWealth(wealth, db);
	}

	/**
	 * Adds the condition unless it is already active; callers reload with updateConditions.
	 */
	public void activateCondition(int conditionId, SQLiteDatabase db) {
		// The check reads the in-memory list, which this method does not change.
		if (!isConditionActive(conditionId)) {
			CharacterConditionsTable.insert(db, id, conditionId);
		}
	}

	public void useSpellSlot(SQLiteDatabase db, int slotLevel, int count) {
		// Never below 0: 1 slot left and a count of 2 gives 0. slotLevel is 1 to 9.
		int available = Math.max(0, getAvailableSlot(slotLevel) - count);
		// List index is slotLevel minus 1; memory and the single slot in the table are both
		// updated.
		spellSlotsAvailable.set(slotLevel - 1, available);
		CharacterSpellSlotsAvailableTable.updateSlot(db, id, slotLevel, available);
	}

	/**
	 * Clamps the available slots to the maximum, or refills them when levels were added.
	 */
	public void validateSpellSlots(SQLiteDatabase db, boolean newLevels) {
		// The maximum includes the manual modifiers. For example, a maximum of 3 with 4 available
		// becomes 3; with newLevels, 1 available becomes 3.
		List<Integer> max = getTotalMaxSpellSlots(db);
		for (int i = 0; i < max.size(); i++) {
			if (newLevels || spellSlotsAvailable.get(i) > max.get(i)) {
				spellSlotsAvailable.set(i, max.get(i));
			}
		}
		// The whole list is written back even when nothing changed.
		CharacterSpellSlotsAvailableTable.update(db, id, spellSlotsAvailable);
	}

	/**
	 * Clamps hit points and hit dice to their maximums after a level or class change, or restores
	 * them fully when levels were added.
	 */
	public void validateCurrentHealth(SQLiteDatabase db, boolean newLevels) {
		// Example: a maximum of 30 with 35 current gives 30; with newLevels, 12 current also
		// becomes 30.
		int maxHP = getMaxHPTotal();
		if (newLevels || currentHP > maxHP) {
			currentHP = maxHP;
		}
		// The same clamp or refill applies to each die-size count in the seven-entry lists.
		List<Integer> maxHitDice = getMaxHitDice();
		for (int i = 0; i < maxHitDice.size(); i++) {
			if (newLevels || hitDiceRemaining.get(i) > maxHitDice.get(i)) {
				hitDiceRemaining.set(i, maxHitDice.get(i));
			}
		}
		// tempHP and maxHpModifier are written unchanged alongside the new values.
		CharactersTable.updateHealth(db, id, currentHP, tempHP, hitDiceRemaining, maxHpModifier);
	}

	/**
	 * Lowers current hit points to a new maximum (plus the modifier), for example after
	 * exhaustion halves it.
	 */
	public void updateMaximumHitPoints(SQLiteDatabase db, int maxHP) {
		// Example: maxHP 15 with modifier 2 gives 17, so current 20 drops to 17 while 12 stays;
		// only a drop is written.
		int total = Math.max(0, maxHP + maxHpModifier);
		if (currentHP > total) {
			currentHP = total;
			CharactersTable.updateCurrentHealth(db, id, currentHP);
		}
	}

	public void updateFeatureAbilitiesShortRest(SQLiteDatabase db) {
		for (int i = 0; i < featureAbilities.size(); i++) {
			// Only abilities flagged to regain on a short rest are reset.
			if (featureAbilities.get(i).isRegainOnShortRest()) {
				featureAbilities.get(i).resetQuantities(db, id);
			}
		}
	}

	/**
	 * A long rest also restores what a short rest does.
	 */
	public void updateFeatureAbilitiesLongRest(SQLiteDatabase db) {
		for (int i = 0; i < featureAbilities.size(); i++) {
			FeatureAbility featureAbility = featureAbilities.get(i);
			// A feature ability with either flag is reset, so a long rest covers everything a
			// short rest does.
			if (featureAbility.isRegainOnLongRest() || featureAbility.isRegainOnShortRest()) {
				featureAbility.resetQuantities(db, id);
			}
		}
	}

	/**
	 * Drops every item held in a hand, as when falling unconscious.
	 */
	public void dropHeldItems(SQLiteDatabase db) {
		// Each held item passes its full quantity to drop, so the whole stack leaves the hand;
		// this character and the database go along.
		List<EquipmentObject> current = items;
		for (int i = 0; i < current.size(); i++) {
			if (current.get(i).isHeld()) {
				current.get(i).drop(current.get(i).getQuantity(), 0, this, db);
			}
		}
	}

	/**
	 * Ends the spell being concentrated on; callers reload the spells afterwards.
	 */
	public void becomeIncapacitated(SQLiteDatabase db) {
		// Only the first concentrating spell in list order is found.
		Spell spell = getCurrentlyConcentratingSpell();
		if (spell != null) {
			// Both the active and concentrating flags are set false for this character's spell.
			spell.updateActiveConcentrating(db, false, false, id);
		}
	}

	/**
	 * Comes back to life with the given hit points and penalty; the caller writes the database.
	 */
	public void resurrect(int hp, int penalty) {
		// Death save counts are cleared and the state returns to "Conscious", which re-enables the
		// unconscious condition in isConditionEnabled.
		currentHP = hp;
		resurrectionPenalty = penalty;
		numDeathSaveThrowSuccesses = 0;
		numDeathSaveThrowFailures = 0;
		currentState = "Conscious";
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase database, Integer toOldId) {
		// Characters are imported through the character import wizard, not as a single item.
		return 0;
	}

	/*==================================
		ABILITIES AND SAVES
	  ==================================*/
	/**
	 * The live Ability for ids 1 to 6; any other id gives an empty Ability with id 0.
	 */
	@JsonIgnore
	public Ability getAbility(int abilityId) {
		// Returns the stored objects, so changes to a returned Ability change this character.
		switch (abilityId) {
			case 1:
				return str;
			case 2:
				return dex;
			case 3:
				return con;
			case 4:
				return intelligence;
			case 5:
				return wis;
			case 6:
				return cha;
			default:
				// A new empty Ability each time; changes made to it are lost.
				return new Ability();
		}
	}

	/**
	 * Roll plus race and misc adjustments, never below 0, and capped at 20 when restrictToTwenty.
	 */
	@JsonIgnore
	public int getAbilityScore(int abilityId) {
		// Example: roll 16, race +2 and misc +3 give 21, which becomes 20 when restrictToTwenty is
		// set; a negative total gives 0.
		int score = Math.max(0, getAbility(abilityId).getScore());
		return (restrictToTwenty && score > 20) ? 20 : score;
	}

	/**
	 * Strength score shortcut, read by the encumbrance checks and getArmorSpeedPenalty.
	 */
	@JsonIgnore
	public int getStrScore() {
		return getAbilityScore(1);
	}

	/**
	 * 0 for any id outside 1 to 6, such as a class with no spellcasting or hit point ability.
	 */
	@JsonIgnore
	public int getAbilityModifier(int abilityId) {
		// Guards the range first, because getAbilityModifierModifier indexes a six-entry list.
		if (abilityId < 1 || abilityId > 6) {
			return 0;
		}
		// Util turns the capped score into a modifier, then the manual modifier for that ability
		// is added.
		return Util.getAbilityModifier(getAbilityScore(abilityId)) + getAbilityModifierModifier(abilityId);
	}

	/**
	 * Index 0 to 5 for Str to Cha; this is the list each class's getMaxHp receives.
	 */
	private List<Integer> getAbilityModifiers() {
		List<Integer> modifiers = new ArrayList<>();
		for (int i = 1; i <= 6; i++) {
			modifiers.add(getAbilityModifier(i));
		}
		return modifiers;
	}

	@JsonIgnore
	public int getAbilityModifierModifier(int abilityId) {
		// Only ids 1 to 6 fit the six-entry list.
		return abilityModifierModifiers.get(abilityId - 1);
	}

	public void setAbilityModifierModifier(int abilityId, int modifier) {
		// Memory only; save and updateRow store all six values.
		abilityModifierModifiers.set(abilityId - 1, modifier);
	}

	/**
	 * Sets each ability's race adjustment to the race's total for it, plus 1 where the player put
	 * one of the race's free increases.
	 */
	public void updateAbilityRaceModifiers() {
		// Example: a race Str total of 1 with strRaceModified set gives a race adjustment of 2.
		// Call after changing race or a flag; the abilities are changed in place.
		str.setRaceModifier(race.getTotalStr() + (strRaceModified ? 1 : 0));
		dex.setRaceModifier(race.getTotalDex() + (dexRaceModified ? 1 : 0));
		con.setRaceModifier(race.getTotalCon() + (conRaceModified ? 1 : 0));
		intelligence.setRaceModifier(race.getTotalInt() + (intRaceModified ? 1 : 0));
		wis.setRaceModifier(race.getTotalWis() + (wisRaceModified ? 1 : 0));
		cha.setRaceModifier(race.getTotalCha() + (chaRaceModified ? 1 : 0));
	}

	@JsonIgnore
	public int getSaveMod(int abilityId) {
		// Ids outside 1 to 6 give 0, so they add nothing to a save.
		switch (abilityId) {
			case 1:
				return strSaveMod;
			case 2:
				return dexSaveMod;
			case 3:
				return conSaveMod;
			case 4:
				return intSaveMod;
			case 5:
				return wisSaveMod;
			case 6:
				return chaSaveMod;
			default:
				return 0;
		}
	}

	/**
	 * In memory only; the caller writes the database.
	 */
	public void updateSaveMod(int abilityId, int saveMod) {
		// Ids outside 1 to 6 are ignored.
		switch (abilityId) {
			case 1:
				strSaveMod = saveMod;
				break;
			case 2:
				dexSaveMod = saveMod;
				break;
			case 3:
				conSaveMod = saveMod;
				break;
			case 4:
				intSaveMod = saveMod;
				break;
			case 5:
				wisSaveMod = saveMod;
				break;
			case 6:
				chaSaveMod = saveMod;
				break;
			default:
				break;
		}
	}

	/**
	 * Ability modifier plus misc and gear modifiers, less the resurrection penalty, plus the
	 * proficiency bonus when proficient.
	 */
	@JsonIgnore
	public int getSaveScore(int abilityId) {
		// Example: modifier +2, save mod 1, gear 1 and no penalty give 4; proficient with a bonus
		// of 3 gives 7.
		int score = getAbilityModifier(abilityId) + getSaveMod(abilityId) + getGearSaveMod() - resurrectionPenalty;
		return isTotalSavingThrowProficient(abilityId) ? score + getProfBonusScore() : score;
	}

	/**
	 * The saving throw modifiers of all equipped armor.
	 */
	@JsonIgnore
	public int getGearSaveMod() {
		// Summed over every equipped armor piece, shields included; no armor gives 0.
		int mod = 0;
		List<ArmorObject> armors = getEquippedArmor();
		for (int i = 0; i < armors.size(); i++) {
			mod += armors.get(i).getTotalSavingThrow();
		}
		return mod;
	}

	private Advantage getSaveAdvantage(int abilityId) {
		// Index is ability id minus 1; only ids 1 to 6 fit.
		return saveAdvantages.get(abilityId - 1);
	}

	public boolean hasSaveAdvantage(int abilityId) {
		// Reads the Advantage in the six-entry list, so ids 1 to 6 only.
		return getSaveAdvantage(abilityId).hasAdvantage();
	}

	public boolean hasSaveDisadvantage(int abilityId) {
		return getSaveAdvantage(abilityId).hasDisadvantage();
	}

	/**
	 * Sets the whole save advantage, in memory only.
	 */
	public void updateSaveDisadvantage(int abilityId, Advantage advantage) {
		// The whole Advantage object is replaced in memory.
		saveAdvantages.set(abilityId - 1, advantage);
	}

	public boolean hasInitAdvantage() {
		return initAdvantage.hasAdvantage();
	}

	public boolean hasInitDisadvantage() {
		return initAdvantage.hasDisadvantage();
	}

	public void updateInitAdvantage(Advantage initAdvantage) {
		// Memory only; save and updateRow store it.
		this.initAdvantage = initAdvantage;
	}

	@JsonIgnore
	public String getInitiativeModifierString() {
		// Dex modifier (ability id 2) plus the manual initiative modifier, formatted by Util.
		return Util.convertScoreToString(getAbilityModifier(2) + initMod);
	}

	/**
	 * The level's proficiency bonus plus the manual modifier, never below 0.
	 */
	@JsonIgnore
	public int getProfBonusScore() {
		// Example: a level bonus of 2 with profMod -3 gives 0, not -1.
		return Math.max(0, level.getProfBonus() + profMod);
	}

	@JsonIgnore
	public String getProfBonus() {
		// The same clamped value as a display string.
		return Util.convertScoreToString(getProfBonusScore());
	}

	/*==================================
		SKILLS
	  ==================================*/
	private Skill getSkill(int skillId) {
		// Linear search by skill id; null when no entry has that id.
		for (int i = 0; i < skillProfs.size(); i++) {
			if (skillProfs.get(i).getId() == skillId) {
				return skillProfs.get(i);
			}
		}
		return null;
	}

	public void addSkillProf(int skillId) {
		// Changes the Skill in memory only; save writes skillProfs later.
		getSkill(skillId).setProf(true);
	}

	public void removeSkillProf(int skillId) {
		getSkill(skillId).setProf(false);
	}

	public void updateSkillMisc(int skillId, int miscModifier) {
		// Memory only; the misc modifier is added by getSkillScoreTotalString.
		getSkill(skillId).setMiscModifier(miscModifier);
	}

	/**
	 * The ability modifier only; misc and proficiency are added by the caller.
	 */
	@JsonIgnore
	public int getSkillScore(Skill skill) {
		// Uses the skill's linked ability id, so it follows any change to that ability's modifier.
		return getAbilityModifier(skill.getAbilityModifier().getId());
	}

	@JsonIgnore
	public String getSkillScoreTotalString(Skill skill) {
		// The proficiency part comes from the skill's getProfValue with the current bonus and
		// whether any source grants the skill.
		int total = getSkillScore(skill) + skill.getMiscModifier() - resurrectionPenalty
				+ skill.getProfValue(getProfBonusScore(), isTotalSkillProficient(skill.getId()));
		return Util.convertScoreToString(total);
	}

	/*==================================
		PROFICIENCIES
	  ==================================*/
	// isX: the character's own choice. isClassesX: the first class's primary proficiencies or a
	// later class's secondary ones. isTotalX: own, race, classes or background.
	private static boolean hasId(List<ListObject> list, int id) {
		// Linear scan by id; an empty list gives false.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				return true;
			}
		}
		return false;
	}

	public boolean isSavingThrowProficient(int abilityId) {
		return hasId(savingThrowProfs, abilityId);
	}

	public void addSavingThrowProf(ListObject ability) {
		// Skips duplicates by id, so adding the same ability twice keeps one entry.
		if (!isSavingThrowProficient(ability.getId())) {
			savingThrowProfs.add(ability);
		}
	}

	public void removeSavingThrowProf(ListObject ability) {
		// Walks backwards so removing an entry does not skip the next one, and removes every entry
		// with that id.
		for (int i = savingThrowProfs.size() - 1; i >= 0; i--) {
			if (savingThrowProfs.get(i).getId().equals(ability.getId())) {
				savingThrowProfs.remove(i);
			}
		}
	}

	@JsonIgnore
	public boolean isClassesSavingThrowProficient(int abilityId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			// Index 0 checks the class's primary proficiencies, every later class its secondary
			// ones; the same pattern runs through the isClasses methods below.
			if (i == 0 ? c.isSavingThrowProficient(abilityId) : c.isSavingThrowSecondaryProficient(abilityId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when race, classes or background give the save, so the player's own box can change.
	 */
	@JsonIgnore
	public boolean isSavingThrowProfEnabled(int abilityId) {
		// A null background grants nothing.
		return !(race.isTotalSavingThrowProficient(abilityId) || isClassesSavingThrowProficient(abilityId)
				|| (chosenBackground != null && chosenBackground.isTotalSavingThrowProficient(abilityId)));
	}

	@JsonIgnore
	public boolean isTotalSavingThrowProficient(int abilityId) {
		// True when the player chose it, or when another source grants it and the box is therefore
		// disabled.
		return isSavingThrowProficient(abilityId) || !isSavingThrowProfEnabled(abilityId);
	}

	public boolean isSkillProficient(int skillId) {
		Skill skill = getSkill(skillId);
		// An unknown skill id counts as not proficient.
		return skill != null && skill.isProf();
	}

	@JsonIgnore
	public boolean isClassesSkillProficient(int skillId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isSkillProficient(skillId) : c.isSkillSecondaryProficient(skillId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isSkillProfEnabled(int skillId) {
		return !(race.isTotalSkillProficient(skillId) || isClassesSkillProficient(skillId)
				|| (chosenBackground != null && chosenBackground.isTotalSkillProficient(skillId)));
	}

	@JsonIgnore
	public boolean isTotalSkillProficient(int skillId) {
		// As with saves, a disabled box means another source grants the skill.
		return isSkillProficient(skillId) || !isSkillProfEnabled(skillId);
	}

	public boolean isArmorProficient(int armorId) {
		return hasId(armorProfs, armorId);
	}

	@JsonIgnore
	public boolean isClassesArmorProficient(int armorId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isArmorProficient(armorId) : c.isArmorSecondaryProficient(armorId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isTotalArmorProficient(int armorId) {
		// Any one source is enough; evaluation stops at the first true.
		return isArmorProficient(armorId) || race.isTotalArmorProficient(armorId) || isClassesArmorProficient(armorId)
				|| (chosenBackground != null && chosenBackground.isTotalArmorProficient(armorId));
	}

	public boolean isArmorTypeProficient(int armorTypeId) {
		return hasId(armorTypeProfs, armorTypeId);
	}

	@JsonIgnore
	public boolean isClassesArmorTypeProficient(int armorTypeId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isArmorTypeProficient(armorTypeId) : c.isArmorTypeSecondaryProficient(armorTypeId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isTotalArmorTypeProficient(int armorTypeId) {
		return isArmorTypeProficient(armorTypeId) || race.isTotalArmorTypeProficient(armorTypeId)
				|| isClassesArmorTypeProficient(armorTypeId)
				|| (chosenBackground != null && chosenBackground.isTotalArmorTypeProficient(armorTypeId));
	}

	public boolean isWeaponProficient(int weaponId) {
		return hasId(weaponProfs, weaponId);
	}

	@JsonIgnore
	public boolean isClassesWeaponProficient(int weaponId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isWeaponProficient(weaponId) : c.isWeaponSecondaryProficient(weaponId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isTotalWeaponProficient(int weaponId) {
		return isWeaponProficient(weaponId) || race.isTotalWeaponProficient(weaponId)
				|| isClassesWeaponProficient(weaponId)
				|| (chosenBackground != null && chosenBackground.isTotalWeaponProficient(weaponId));
	}

	public boolean isWeaponTypeProficient(int weaponTypeId) {
		return hasId(weaponTypeProfs, weaponTypeId);
	}

	@JsonIgnore
	public boolean isClassesWeaponTypeProficient(int weaponTypeId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isWeaponTypeProficient(weaponTypeId) : c.isWeaponTypeSecondaryProficient(weaponTypeId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isTotalWeaponTypeProficient(int weaponTypeId) {
		return isWeaponTypeProficient(weaponTypeId) || race.isTotalWeaponTypeProficient(weaponTypeId)
				|| isClassesWeaponTypeProficient(weaponTypeId)
				|| (chosenBackground != null && chosenBackground.isTotalWeaponTypeProficient(weaponTypeId));
	}

	public boolean isLanguageProficient(int languageId) {
		return hasId(languageProfs, languageId);
	}

	@JsonIgnore
	public boolean isClassesLanguageProficient(int languageId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isLanguageProficient(languageId) : c.isLanguageSecondaryProficient(languageId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isTotalLanguageProficient(int languageId) {
		return isLanguageProficient(languageId) || race.isTotalLanguageProficient(languageId)
				|| isClassesLanguageProficient(languageId)
				|| (chosenBackground != null && chosenBackground.isTotalLanguageProficient(languageId));
	}

	@JsonIgnore
	public int getTotalNumLanguagesToChoose() {
		// Classes add no languages here; a null background adds 0.
		return race.getTotalNumLanguages() + (chosenBackground != null ? chosenBackground.getTotalNumLanguages() : 0);
	}

	public boolean isToolProficient(int toolId) {
		return hasId(toolProfs, toolId);
	}

	@JsonIgnore
	public boolean isClassesToolProficient(int toolId) {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			if (i == 0 ? c.isToolProficient(toolId) : c.isToolSecondaryProficient(toolId)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public boolean isTotalToolProficient(int toolId) {
		return isToolProficient(toolId) || race.isTotalToolProficient(toolId) || isClassesToolProficient(toolId)
				|| (chosenBackground != null && chosenBackground.isTotalToolProficient(toolId));
	}

	/*==================================
		CLASSES AND HEALTH
	  ==================================*/
	@JsonIgnore
	public int getTotalClassesLevel() {
		// Sum of class levels, for example Rogue 3 and Fighter 2 give 5; the level field is
		// separate from this sum.
		int total = 0;
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			total += chosenClassSubclasses.get(i).getClassLevel();
		}
		return total;
	}

	/**
	 * One line per class, such as "Lvl 3 Rogue (Thief)".
	 */
	@JsonIgnore
	public String getClassNames() {
		String names = "";
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			// A newline goes before every class after the first, so there is no trailing line
			// break; no classes give an empty string.
			names += (i == 0 ? "" : "\n") + "Lvl " + c.getClassLevel() + " " + c.getName();
		}
		return names;
	}

	public boolean requiresSpellPreparation() {
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			// True when any class prepares spells.
			if (chosenClassSubclasses.get(i).getCharacterClass().isRequiresSpellPreparation()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The hit points every class gives, the first class counting its first level; halved from
	 * exhaustion level 4.
	 */
	@JsonIgnore
	public int getMaxHP() {
		// Modifiers are computed once and passed to every class.
		List<Integer> modifiers = getAbilityModifiers();
		int maxHP = 0;
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			// The last argument is true only for index 0, marking the first class.
			maxHP += chosenClassSubclasses.get(i).getMaxHp(modifiers, hpAtFirstModifier, hpGainModifier, i == 0);
		}
		// Integer division: 31 at exhaustion 4 or more gives 15.
		return isExhausted(4) ? maxHP / 2 : maxHP;
	}

	@JsonIgnore
	public int getMaxHPTotal() {
		// The manual modifier is added after the exhaustion halving.
		return Math.max(0, getMaxHP() + maxHpModifier);
	}

	/**
	 * Seven counts in the order of hitDiceRemaining; other die sizes are not counted.
	 */
	@JsonIgnore
	public List<Integer> getMaxHitDice() {
		List<Integer> maxHitDice = getZeros(7);
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			HitDice hitDice = chosenClassSubclasses.get(i).getHitDice();
			int index = -1;
			// Example: Fighter 3 with a d10 and Wizard 2 with a d6 give 0, 2, 0, 3, 0, 0, 0.
			switch (hitDice.getDieSize().getValue()) {
				case 4:
					index = 0;
					break;
				case 6:
					index = 1;
					break;
				case 8:
					index = 2;
					break;
				case 10:
					index = 3;
					break;
				case 12:
					index = 4;
					break;
				case 20:
					index = 5;
					break;
				case 100:
					index = 6;
					break;
				default:
					break;
			}
			// Die sizes with no index, such as 0 or 2, add nothing.
			if (index != -1) {
				maxHitDice.set(index, maxHitDice.get(index) + hitDice.getNumDice());
			}
		}
		return maxHitDice;
	}

	public boolean isExhausted(int exhaustion) {
		// A threshold counts from that level upward, so exhaustion 5 also satisfies
		// isExhausted(2).
		return exhaustionLevel >= exhaustion;
	}

	public boolean isConditionActive(int conditionId) {
		// contains compares boxed Integers by value, so the int id matches a stored id.
		return conditions.contains(conditionId);
	}

	/**
	 * Unconsciousness follows the hit points, so it can not be toggled while the character is
	 * dying, stable or dead, or exhausted to level 6.
	 */
	public boolean isConditionEnabled(int conditionId) {
		// Every other condition id is always enabled.
		return conditionId != 14 || (currentState.equals("Conscious") && !isExhausted(6));
	}

	/*==================================
		ARMOR CLASS, SPEED AND CARRYING
	  ==================================*/
	private List<ArmorObject> getEquippedArmor() {
		List<ArmorObject> armors = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// Only equipped ArmorObject items, in list order.
			if (items.get(i).isEquipped() && items.get(i) instanceof ArmorObject) {
				armors.add((ArmorObject) items.get(i));
			}
		}
		return armors;
	}

	@JsonIgnore
	public List<ArmorObject> getEquippedStandardArmorItems() {
		List<ArmorObject> armors = getEquippedArmor();
		// Walks backwards so removals do not shift the entries still to check.
		for (int i = armors.size() - 1; i >= 0; i--) {
			if (!armors.get(i).isStandard()) {
				armors.remove(i);
			}
		}
		return armors;
	}

	@JsonIgnore
	public List<ArmorObject> getEquippedShields() {
		List<ArmorObject> armors = getEquippedArmor();
		for (int i = armors.size() - 1; i >= 0; i--) {
			if (!armors.get(i).isShield()) {
				armors.remove(i);
			}
		}
		return armors;
	}

	@JsonIgnore
	public List<ArmorObject> getEquippedNonShields() {
		List<ArmorObject> armors = getEquippedArmor();
		// The shield list holds the same objects from items, so removeAll drops them from this new
		// list.
		armors.removeAll(getEquippedShields());
		return armors;
	}

	@JsonIgnore
	public int getShieldBonus() {
		int bonus = 0;
		List<ArmorObject> shields = getEquippedShields();
		for (int i = 0; i < shields.size(); i++) {
			// Sums the plain getAc of each equipped shield, without the Dex argument used for
			// other pieces.
			bonus += shields.get(i).getAc();
		}
		return bonus;
	}

	/**
	 * 10, or the first equipped body armor's AC, plus the Dex modifier (limited by that armor's
	 * cap, where a cap of 0 allows none), the AC modifier, shields and other worn armor; at least
	 * 0.
	 */
	@JsonIgnore
	public int getAC() {
		// Only the first standard armor in list order sets the base.
		List<ArmorObject> standardArmor = getEquippedStandardArmorItems();
		int dexMod = getAbilityModifier(2);
		int ac = 10;
		if (standardArmor.size() > 0) {
			ArmorObject armor = standardArmor.get(0);
			// Example: armor AC 14 with cap 2 and Dex +3 gives 14 + 2; with cap 0 it gives 14 + 0;
			// a lower Dex such as -1 passes through unchanged.
			if (armor.getMaxDexMod() == 0) {
				dexMod = 0;
			} else if (dexMod > armor.getMaxDexMod()) {
				dexMod = armor.getMaxDexMod();
			}
			ac = armor.getAc();
		}
		// The capped Dex is also passed to each non-standard worn piece below.
		ac += dexMod + acMod + getShieldBonus();
		List<ArmorObject> nonShields = getEquippedNonShields();
		for (int i = 0; i < nonShields.size(); i++) {
			if (!nonShields.get(i).isStandard()) {
				// Standard armor was already counted as the base, so only other non-shield pieces
				// add here.
				ac += nonShields.get(i).getAc(dexMod);
			}
		}
		return Math.max(0, ac);
	}

	@JsonIgnore
	public int getSpeed() {
		return getSpeed(0);
	}

	/**
	 * type 0 walking, 1 climbing, 2 crawling, 3 flying, 4 swimming, 5 burrow. Climbing, crawling
	 * and swimming come from the walking speed when the race has none. The speed penalty applies
	 * once; grappled, restrained, unconscious or exhaustion 5 stop all movement, prone all but
	 * crawling, and exhaustion 2 halves it.
	 */
	@JsonIgnore
	public int getSpeed(int type) {
		int penalty = getSpeedPenalty();
		// The penalty is taken once from walking, and walking is clamped at 0 before it seeds the
		// derived speeds.
		int walking = Math.max(0, speedModifiers.getTotalSpeed(race) - penalty);
		int speed;
		switch (type) {
			case 1:
				// Example: race walking 30 with a penalty of 10 gives 20, which Util.getBaseSpeed
				// turns into the climbing base before the modifier is added. A race climbing speed
				// uses its own total minus the penalty instead.
				speed = race.getTotalClimbingSpeed() == 0 ? Util.getBaseSpeed(walking, speedModifiers.isClimbingUseHalf(),
						speedModifiers.isClimbingRoundUp()) + speedModifiers.getClimbingSpeedModifier()
						: speedModifiers.getTotalClimbingSpeed(race) - penalty;
				break;
			case 2:
				speed = race.getTotalCrawlingSpeed() == 0 ? Util.getBaseSpeed(walking, speedModifiers.isCrawlingUseHalf(),
						speedModifiers.isCrawlingRoundUp()) + speedModifiers.getCrawlingSpeedModifier()
						: speedModifiers.getTotalCrawlingSpeed(race) - penalty;
				break;
			case 3:
				// Flying has no walking-based fallback; no race flying speed leaves just the
				// modifiers minus the penalty.
				speed = speedModifiers.getTotalFlyingSpeed(race) - penalty;
				break;
			case 4:
				speed = race.getTotalSwimmingSpeed() == 0 ? Util.getBaseSpeed(walking, speedModifiers.isSwimmingUseHalf(),
						speedModifiers.isSwimmingRoundUp()) + speedModifiers.getSwimmingSpeedModifier()
						: speedModifiers.getTotalSwimmingSpeed(race) - penalty;
				break;
			case 5:
				// Burrowing works the same way as flying.
				speed = speedModifiers.getTotalBurrowSpeed(race) - penalty;
				break;
			default:
				speed = walking;
				break;
		}
		// Conditions are checked after the type's speed is computed and override it with 0.
		if (isConditionActive(5) || isConditionActive(12) || isConditionActive(14) || isExhausted(5)
				|| (isConditionActive(11) && type != 2)) {
			return 0;
		}
		// A negative result such as 10 - 20 becomes 0.
		speed = Math.max(0, speed);
		// Integer halving: 25 at exhaustion 2 or more gives 12.
		return isExhausted(2) ? speed / 2 : speed;
	}

	/**
	 * 20 when heavily encumbered or 10 when encumbered (with weight penalties on), plus the armor
	 * penalty.
	 */
	@JsonIgnore
	public int getSpeedPenalty() {
		int penalty = getArmorSpeedPenalty();
		if (applyWeightPenalties) {
			// Heavy encumbrance replaces the 10 rather than adding to it: a heavily encumbered
			// character with the armor penalty gets 30.
			penalty += isHeavilyEncumbered() ? 20 : (isEncumbered() ? 10 : 0);
		}
		return penalty;
	}

	/**
	 * 10 when some equipped armor needs more Strength than the character has.
	 */
	@JsonIgnore
	public int getArmorSpeedPenalty() {
		List<ArmorObject> armors = getEquippedArmor();
		for (int i = 0; i < armors.size(); i++) {
			// One piece is enough; several still give 10.
			if (armors.get(i).hasSpeedPenalty(getStrScore())) {
				return 10;
			}
		}
		return 0;
	}

	/**
	 * Wearing armor the character is not proficient with.
	 */
	public boolean shouldApplyArmorDisadvantage() {
		List<ArmorObject> armors = getEquippedArmor();
		for (int i = 0; i < armors.size(); i++) {
			ArmorObject armor = armors.get(i);
			// Proficiency with either the armor itself or its armor type is enough.
			if (!isTotalArmorProficient(armor.getId()) && !isTotalArmorTypeProficient(armor.getArmorTypeId())) {
				return true;
			}
		}
		return false;
	}

	public boolean shouldApplyArmorStealthDisadvantage() {
		List<ArmorObject> armors = getEquippedArmor();
		for (int i = 0; i < armors.size(); i++) {
			// Any one equipped piece with stealth disadvantage is enough.
			if (armors.get(i).hasStealthDisadvantage()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The weight of equipped and carried items, with container contents, plus the coins when
	 * calculateCurrencyWeight is set. Mounts, vehicles and dropped items are not carried.
	 */
	@JsonIgnore
	public double getCarryingWeight() {
		// Only top-level items are passed to Util.getWeight, which also gets this character.
		double carried = calculateCurrencyWeight ? wealth.getCoinWeight() : 0;
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			if (!Util.isInContainer(item.getContainerId()) && !item.isDropped() && !item.isMount() && !item.isVehicle()) {
				carried += Util.getWeight(item, this);
			}
		}
		return carried;
	}

	@JsonIgnore
	public double getTotalCarryingWeight() {
		// The modifier may be negative, but the total stays at least 0.
		return Math.max(0, getCarryingWeight() + carryingWeightModifier);
	}

	@JsonIgnore
	public boolean isEncumbered() {
		// Example: Str 10 is encumbered above 50 and heavily encumbered above 100; exactly 50 is
		// not encumbered.
		return getTotalCarryingWeight() > 5 * getStrScore();
	}

	@JsonIgnore
	public boolean isHeavilyEncumbered() {
		return getTotalCarryingWeight() > 10 * getStrScore();
	}

	/*==================================
		INVENTORY
	  ==================================*/
	// Lists of the items not inside a container; container contents come from getItemsInContainer.
	@JsonIgnore
	public Map<Integer, EquipmentObject> getEquippedItems() {
		Map<Integer, EquipmentObject> equipped = new HashMap<>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isEquipped()) {
				// Keyed by slot id, one item per slot; for a repeated slot id the later item in
				// the list is kept.
				equipped.put(items.get(i).getEquippedSlot().getId(), items.get(i));
			}
		}
		return equipped;
	}

	@JsonIgnore
	public EquipmentObject getEquippedItem(EquipmentSlot slot) {
		// An empty slot gives a placeholder, as the equipment list shows it.
		EquipmentObject item = getEquippedItems().get(slot.getId());
		// A new placeholder is made on each call for an empty slot.
		return item != null ? item : new EmptySlotItem(slot, Util.isHeld(slot) ? "Unarmed" : "Empty");
	}

	@JsonIgnore
	public List<EquipmentObject> getCarriedItems() {
		List<EquipmentObject> carried = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			// The getCarryingWeight filter plus not equipped, so equipped items are listed
			// elsewhere.
			if (!Util.isInContainer(item.getContainerId()) && !item.isEquipped() && !item.isDropped()
					&& !item.isMount() && !item.isVehicle()) {
				carried.add(item);
			}
		}
		return carried;
	}

	@JsonIgnore
	public List<EquipmentObject> getUnstabledMounts() {
		return getMounts(false);
	}

	/**
	 * A stabled mount is a dropped one.
	 */
	@JsonIgnore
	public List<EquipmentObject> getStabledMounts() {
		return getMounts(true);
	}

	private List<EquipmentObject> getMounts(boolean stabled) {
		List<EquipmentObject> mounts = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			// Mounts are never listed while equipped; the dropped flag decides stabled or not.
			if (!Util.isInContainer(item.getContainerId()) && item.isMount() && !item.isEquipped() && item.isDropped() == stabled) {
				mounts.add(item);
			}
		}
		return mounts;
	}

	@JsonIgnore
	public List<EquipmentObject> getVehicles() {
		List<EquipmentObject> vehicles = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			// Vehicles are not filtered by equipped state, unlike mounts.
			if (!Util.isInContainer(item.getContainerId()) && item.isVehicle() && !item.isDropped()) {
				vehicles.add(item);
			}
		}
		return vehicles;
	}

	/**
	 * Dropped items other than mounts and ammunition.
	 */
	@JsonIgnore
	public List<EquipmentObject> getDroppedItems() {
		return getDropped(false);
	}

	/**
	 * Ammunition lying where it was shot or dropped.
	 */
	@JsonIgnore
	public List<EquipmentObject> getExpendedAmmo() {
		return getDropped(true);
	}

	private List<EquipmentObject> getDropped(boolean ammo) {
		List<EquipmentObject> dropped = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			// Mounts are excluded in both cases; ammunition is told apart by its class, so ammo
			// true returns only AmmoObject items.
			if (!Util.isInContainer(item.getContainerId()) && item.isDropped() && !item.isMount()
					&& (item instanceof AmmoObject) == ammo) {
				dropped.add(item);
			}
		}
		return dropped;
	}

	@JsonIgnore
	public List<ContainerObject> getContainers() {
		List<ContainerObject> containers = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// Every container in the list, nested and dropped ones included.
			if (items.get(i).isContainer()) {
				containers.add(items.get(i).getContainer());
			}
		}
		return containers;
	}

	/**
	 * The entry with character item id 0 that stands for "not in a container".
	 */
	private ContainerObject getNoContainer(boolean dropped) {
		// A new Container each call, with only its category name set.
		Container none = new Container();
		none.getCategory().setName(dropped ? "Ground" : "Backpack");
		return none;
	}

	/**
	 * The places an item (or, with item null, a purchase) can go: no container first, then the
	 * containers in the same dropped state, sorted by name. A container can not go into itself or
	 * into what it holds, containers nest at most 3 deep, and mounts and vehicles go in none.
	 */
	@JsonIgnore
	public List<ContainerObject> getContainersSource(boolean dropped, EquipmentObject item, boolean isContainer,
													 boolean isMount, boolean isVehicle) {
		List<ContainerObject> source = new ArrayList<>();
		// The flags describe a purchase and the item describes an owned one; either marks a mount
		// or vehicle.
		if (isMount || isVehicle || (item != null && (item.isMount() || item.isVehicle()))) {
			source.add(getNoContainer(dropped));
			return source;
		}
		// height is how many levels the moved thing takes up: 0 for a plain item, 1 for a new
		// container, or its generations of descendants plus 1 for an owned container.
		int height = isContainer ? 1 : 0;
		if (item != null && item.isContainer()) {
			height = item.getContainer().getNumGenerationDescendents() + 1;
		}
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject container = items.get(i);
			if (!container.isContainer() || container.isDropped(this, 0) != dropped) {
				continue;
			}
			// Skips the item itself and any container already inside it, which would make a loop.
			if (item != null && (container.getCharacterItemId() == item.getCharacterItemId()
					|| container.isInsideContainer(item.getCharacterItemId(), this))) {
				continue;
			}
			// Example: a container with 1 ancestor takes a new container (1 + 1 + 1 = 3) but not
			// an owned container holding one level (1 + 1 + 2 = 4); a plain item fits anywhere.
			if (height == 0 || container.getContainer().getNumGenerationAncestors() + 1 + height <= 3) {
				source.add(container.getContainer());
			}
		}
		// Sorted before the no-container entry is inserted at index 0, so that entry stays first.
		Util.sortContainersList(source);
		source.add(0, getNoContainer(dropped));
		return source;
	}

	/**
	 * The places holding an unequipped, not dropped copy of the item or ammo, no container
	 * included.
	 */
	@JsonIgnore
	public List<ContainerObject> getAttackItemSource(int itemId) {
		List<ContainerObject> source = new ArrayList<>();
		List<ContainerObject> containers = getContainers();
		List<Integer> added = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			int containerId = item.getContainerId();
			// added holds container ids already listed, so each place appears once even with
			// several stacks there.
			if (item.getId() != itemId || item.isEquipped() || item.isDropped(this, 0) || added.contains(containerId)) {
				continue;
			}
			ContainerObject container = getNoContainer(false);
			for (int j = 0; j < containers.size(); j++) {
				// When no container in the list matches, the no-container entry is kept.
				if (Util.isInContainer(containerId) && containers.get(j).getCharacterItemId() == containerId) {
					container = containers.get(j);
				}
			}
			added.add(containerId);
			source.add(container);
		}
		return source;
	}

	/**
	 * The character's ammunition that is not dropped.
	 */
	@JsonIgnore
	public List<EquipmentObject> getAmmos() {
		List<EquipmentObject> ammos = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// Each stack is listed, including several of the same ammunition.
			if (items.get(i) instanceof AmmoObject && !items.get(i).isDropped(this, 0)) {
				ammos.add(items.get(i));
			}
		}
		return ammos;
	}

	@JsonIgnore
	public AmmoObject getAmmo(int ammoId, int containerId, boolean dropped) {
		// Searches unequipped stacks only; a match that is not ammunition gives null.
		EquipmentObject ammo = getItem(ammoId, containerId, dropped, false);
		return ammo instanceof AmmoObject ? (AmmoObject) ammo : null;
	}

	/**
	 * The item with this character item id, or null.
	 */
	@JsonIgnore
	public EquipmentObject getItem(int characterItemId) {
		for (int i = 0; i < items.size(); i++) {
			// The first match in list order wins.
			if (items.get(i).getCharacterItemId() == characterItemId) {
				return items.get(i);
			}
		}
		return null;
	}

	/**
	 * The stack of this catalog item in the given container (0 for none) with the given dropped
	 * and equipped state, or null.
	 */
	@JsonIgnore
	public EquipmentObject getItem(int itemId, int containerId, boolean dropped, boolean equipped) {
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			// All four must match; the first match in list order is returned.
			if (item.getId() == itemId && item.getContainerId() == containerId && item.isDropped() == dropped
					&& item.isEquipped() == equipped) {
				return item;
			}
		}
		return null;
	}

	@JsonIgnore
	public List<EquipmentObject> getItemsInContainer(int characterItemId) {
		List<EquipmentObject> contents = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// Direct contents only; passing 0 returns the items whose container id is 0.
			if (items.get(i).getContainerId() == characterItemId) {
				contents.add(items.get(i));
			}
		}
		return contents;
	}

	/**
	 * Everything inside the container, each nested container followed by its own contents.
	 */
	@JsonIgnore
	public List<EquipmentObject> getAllItemsInContainer(int characterItemId) {
		List<EquipmentObject> contents = new ArrayList<>();
		List<EquipmentObject> direct = getItemsInContainer(characterItemId);
		for (int i = 0; i < direct.size(); i++) {
			contents.add(direct.get(i));
			if (direct.get(i).isContainer()) {
				// Depth-first: each nested container is followed at once by its whole contents.
				contents.addAll(getAllItemsInContainer(direct.get(i).getCharacterItemId()));
			}
		}
		return contents;
	}

	/**
	 * The unequipped items that fit the slot type, one per catalog item.
	 */
	@JsonIgnore
	public List<EquipmentObject> getAvailableItems(EquipmentSlotType slotType) {
		List<EquipmentObject> available = new ArrayList<>();
		List<Integer> added = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			EquipmentObject item = items.get(i);
			EquipmentSlotType itemSlotType = item.getEquipmentSlotType();
			// Items with no slot type are skipped, and added keeps only the first stack of each
			// catalog id.
			if (!item.isEquipped() && itemSlotType != null && itemSlotType.getId() == slotType.getId()
					&& !added.contains(item.getId())) {
				added.add(item.getId());
				available.add(item);
			}
		}
		return available;
	}

	/**
	 * The weapon choices: what each hand holds (id 0 "Unarmed" when a hand is empty), then, unless
	 * onlyEquipped, the other weapons not dropped, then an improvised weapon (id -1). Ids are
	 * character item ids; for quick attacks the quantity holds the catalog item id.
	 */
	@JsonIgnore
	public List<ListObject> getAttackWithSource(SQLiteDatabase db, boolean onlyEquipped, boolean forQuickAttack) {
		List<ListObject> source = new ArrayList<>();
		Map<Integer, EquipmentObject> equipped = getEquippedItems();
		// Slot ids 2 and 3 are the two hands; the Unarmed entry is added once, so two empty hands
		// still give one.
		for (int slotId = 2; slotId <= 3; slotId++) {
			EquipmentObject held = equipped.get(slotId);
			if (held != null) {
				source.add(getAttackWithEntry(held.getCharacterItemId(), held.getName(), held.getId(), forQuickAttack));
			} else if (Util.getIndex(source, 0) == -1) {
				source.add(getAttackWithEntry(0, "Unarmed", 0, forQuickAttack));
			}
		}
		if (!onlyEquipped) {
			for (int i = 0; i < items.size(); i++) {
				EquipmentObject item = items.get(i);
				// Only unequipped weapons that are not dropped, so held weapons are not listed
				// twice.
				if (Util.isWeapon(item) && !item.isEquipped() && !item.isDropped(this, 0)) {
					source.add(getAttackWithEntry(item.getCharacterItemId(), item.getName(), item.getId(), forQuickAttack));
				}
			}
		}
		// The improvised entry always comes last.
		source.add(getAttackWithEntry(-1, "Improvised Weapon", -1, forQuickAttack));
		return source;
	}

	private ListObject getAttackWithEntry(int id, String name, int itemId, boolean forQuickAttack) {
		// With forQuickAttack the third ListObject value carries the catalog item id.
		return forQuickAttack ? new ListObject(id, name, itemId) : new ListObject(id, name);
	}

	/*==================================
		SPELLS AND FEATURES
	  ==================================*/
	@JsonIgnore
	public Spell getSpell(int spellId) {
		// Linear search by spell id; null when the character does not know it.
		for (int i = 0; i < spells.size(); i++) {
			if (spells.get(i).getId() == spellId) {
				return spells.get(i);
			}
		}
		return null;
	}

	@JsonIgnore
	public List<Spell> getActiveSpells() {
		List<Spell> active = new ArrayList<>();
		for (int i = 0; i < spells.size(); i++) {
			if (spells.get(i).isActive()) {
				active.add(spells.get(i));
			}
		}
		return active;
	}

	@JsonIgnore
	public Spell getCurrentlyConcentratingSpell() {
		// The first concentrating spell in list order; null when there is none.
		for (int i = 0; i < spells.size(); i++) {
			if (spells.get(i).isConcentrating()) {
				return spells.get(i);
			}
		}
		return null;
	}

	@JsonIgnore
	public int getNumberSpellsKnown() {
		return spells.size();
	}

	/**
	 * Cantrips count as prepared.
	 */
	@JsonIgnore
	public int getNumberSpellsPrepared() {
		int prepared = 0;
		for (int i = 0; i < spells.size(); i++) {
			// A level 0 spell counts whether or not it is marked prepared.
			if (spells.get(i).isPrepared() || spells.get(i).getLevel() == 0) {
				prepared++;
			}
		}
		return prepared;
	}

	/**
	 * preparedOnly keeps prepared spells and cantrips, and only for a character who prepares spells.
	 */
	@JsonIgnore
	public List<ListObject> getAttackWithSpellSource(boolean preparedOnly) {
		List<ListObject> source = new ArrayList<>();
		boolean prepares = requiresSpellPreparation();
		for (int i = 0; i < spells.size(); i++) {
			Spell spell = spells.get(i);
			// For a character who does not prepare spells, preparedOnly has no effect.
			if (!preparedOnly || !prepares || spell.isPrepared() || spell.getLevel() == 0) {
				source.add(new ListObject(spell.getId(), spell.getName()));
			}
		}
		return source;
	}

	/**
	 * The custom ability, or the first class's spellcasting ability; id 0 when there is none.
	 */
	@JsonIgnore
	public Ability getSpellCastingAbility() {
		int abilityId = customSpellCastingAbilityId;
		if (abilityId == -1) {
			// An empty class list gives id 0, which getAbility turns into an empty Ability.
			abilityId = chosenClassSubclasses.size() == 0 ? 0
					: chosenClassSubclasses.get(0).getCharacterClass().getSpellCastingAbilityId();
		}
		return getAbility(abilityId);
	}

	@JsonIgnore
	public int getSpellSaveDC() {
		return getSpellSaveDC(getSpellCastingAbility().getId());
	}

	/**
	 * 8 plus the proficiency bonus, the modifier and the ability's modifier; at least 0.
	 */
	@JsonIgnore
	public int getSpellSaveDC(int abilityId) {
		// Example: bonus 3, modifier 0 and a Wis modifier of +2 give 13.
		return Math.max(0, 8 + getProfBonusScore() + spellSaveDCModifier + getAbilityModifier(abilityId));
	}

	@JsonIgnore
	public int getSpellAttack() {
		return getSpellAttack(getSpellCastingAbility().getId());
	}

	@JsonIgnore
	public int getSpellAttack(int abilityId) {
		// Unlike the DC, this is not clamped, so it can be negative.
		return getProfBonusScore() + spellAttackModifier + getAbilityModifier(abilityId);
	}

	@JsonIgnore
	public int getAvailableSlot(int slotLevel) {
		// slotLevel 1 to 9, read at index slotLevel minus 1.
		return spellSlotsAvailable.get(slotLevel - 1);
	}

	@JsonIgnore
	public int getAvailableSlot1() {
		return getAvailableSlot(1);
	}

	@JsonIgnore
	public int getAvailableSlot2() {
		return getAvailableSlot(2);
	}

	@JsonIgnore
	public int getAvailableSlot3() {
		return getAvailableSlot(3);
	}

	@JsonIgnore
	public int getAvailableSlot4() {
		return getAvailableSlot(4);
	}

	@JsonIgnore
	public int getAvailableSlot5() {
		return getAvailableSlot(5);
	}

	@JsonIgnore
	public int getAvailableSlot6() {
		return getAvailableSlot(6);
	}

	@JsonIgnore
	public int getAvailableSlot7() {
		return getAvailableSlot(7);
	}

	@JsonIgnore
	public int getAvailableSlot8() {
		return getAvailableSlot(8);
	}

	@JsonIgnore
	public int getAvailableSlot9() {
		return getAvailableSlot(9);
	}

	private static int getSlot(SpellSlots slots, int slotLevel) {
		// A class with no slot table adds 0.
		return slots == null ? 0 : slots.getSlot(slotLevel);
	}

	/**
	 * The class using warlock (caster type 4) slots, or null.
	 */
	private ChosenClassSubclass getWarlockClass() {
		// Only the first class with that caster type is used.
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			if (chosenClassSubclasses.get(i).getCasterType().getId() == 4) {
				return chosenClassSubclasses.get(i);
			}
		}
		return null;
	}

	@JsonIgnore
	public boolean isWarlock() {
		return getWarlockClass() != null;
	}

	/**
	 * The warlock slots at the warlock class's level, or null without one.
	 */
	@JsonIgnore
	public SpellSlots getWarlockSpellSlots() {
		// A character without such a class gets null, which getSlot later counts as 0.
		return isWarlock() ? getWarlockClass().getCurrentSpellSlots() : null;
	}

	/**
	 * Slots per level 1 to 9 from the classes, without modifiers. With more than one class that
	 * counts toward multiclass casting, the combined caster level's row is used; otherwise each
	 * class's own table. Warlock slots are added on top.
	 */
	@JsonIgnore
	public List<Integer> getMaxSpellSlotsWithWarlock(SQLiteDatabase db) {
		List<SpellSlots> classSlots = new ArrayList<>();
		int casterLevel = 0;
		int numCasters = 0;
		for (int i = 0; i < chosenClassSubclasses.size(); i++) {
			ChosenClassSubclass c = chosenClassSubclasses.get(i);
			// The warlock class stays out of both the per-class slots and the caster level.
			if (c.getCasterType().getId() != 4) {
				classSlots.add(c.getCurrentSpellSlots());
				// Only classes with a nonzero multiclass weight count toward the combined caster
				// level.
				if (c.getCasterType().getMultiClassWeight() != 0) {
					numCasters++;
					casterLevel += c.getCasterType().getCasterTypeLevel(c.getClassLevel());
				}
			}
		}
		// Example: two casters whose levels convert to 3 and 2 use the single multiclass row for
		// 5; one caster beside a class of weight 0 keeps its own table.
		if (numCasters > 1) {
			classSlots.clear();
			// A combined caster level of 0 adds no row, so only the warlock slots remain.
			if (casterLevel > 0) {
				classSlots.add(SpellSlotsTable.getMultiClassSpellSlots(db, casterLevel));
			}
		}
		// May add null; getSlot counts null as 0.
		classSlots.add(getWarlockSpellSlots());
		List<Integer> maxSlots = new ArrayList<>();
		for (int slotLevel = 1; slotLevel <= 9; slotLevel++) {
			int total = 0;
			for (int i = 0; i < classSlots.size(); i++) {
				total += getSlot(classSlots.get(i), slotLevel);
			}
			maxSlots.add(total);
		}
		return maxSlots;
	}

	/**
	 * Class slots plus the manual modifiers, at least 0 per level; what a long rest refills.
	 */
	@JsonIgnore
	public List<Integer> getTotalMaxSpellSlots(SQLiteDatabase db) {
		List<Integer> maxSlots = getMaxSpellSlotsWithWarlock(db);
		for (int i = 0; i < maxSlots.size(); i++) {
			// Example: 2 class slots with a modifier of -3 give 0.
			maxSlots.set(i, Math.max(0, maxSlots.get(i) + spellSlotModifiers.get(i)));
		}
		return maxSlots;
	}

	@JsonIgnore
	public Feature getFeature(int featureId) {
		// Linear search by feature id; null when the character lacks it.
		for (int i = 0; i < features.size(); i++) {
			if (features.get(i).getId() == featureId) {
				return features.get(i);
			}
		}
		return null;
	}

	@JsonIgnore
	public List<ListObject> getAttackWithFeatureSource() {
		List<ListObject> source = new ArrayList<>();
		for (int i = 0; i < features.size(); i++) {
			// Every feature is listed, with no filter.
			source.add(new ListObject(features.get(i).getId(), features.get(i).getName()));
		}
		return source;
	}

	/*==================================
		QUICK ATTACKS
	  ==================================*/
	private List<QuickAttack> getQuickAttacks(AttackWith attackWith) {
		List<QuickAttack> attacks = new ArrayList<>();
		for (int i = 0; i < quickAttacks.size(); i++) {
			// Enum constants are compared by identity.
			if (quickAttacks.get(i).getQuickAttackType() == attackWith) {
				attacks.add(quickAttacks.get(i));
			}
		}
		return attacks;
	}

	@JsonIgnore
	public List<QuickAttack> getWeaponQuickAttacks() {
		return getQuickAttacks(AttackWith.WEAPON);
	}

	@JsonIgnore
	public List<QuickAttack> getSpellQuickAttacks() {
		return getQuickAttacks(AttackWith.SPELL);
	}

	@JsonIgnore
	public List<QuickAttack> getFeatureQuickAttacks() {
		return getQuickAttacks(AttackWith.FEATURE);
	}

	@JsonIgnore
	public List<QuickAttack> getOtherQuickAttacks() {
		return getQuickAttacks(AttackWith.OTHER);
	}

	/**
	 * A quick attack is disabled when the weapon (other than unarmed or improvised), spell or
	 * feature it uses is no longer the character's.
	 */
	public boolean isQuickAttackDisabled(QuickAttack quickAttack) {
		int boundId = quickAttack.getBoundId();
		switch (quickAttack.getQuickAttackType()) {
			case WEAPON:
				// Any item with the bound catalog id that is not dropped keeps a weapon attack
				// enabled.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getId() == boundId && !items.get(i).isDropped(this, 0)) {
						return false;
					}
				}
				// No such item: disabled only for a positive id, so 0 (unarmed) and -1
				// (improvised) stay enabled.
				return boundId > 0;
			case SPELL:
				// A spell attack is disabled whenever the spell is not in the list.
				return getSpell(boundId) == null;
			case FEATURE:
				// Feature id 0 stays enabled.
				return boundId != 0 && getFeature(boundId) == null;
			default:
				// Other attacks are never disabled.
				return false;
		}
	}

	/*==================================
		BACKGROUND
	  ==================================*/
	private int getChosenBackgroundId() {
		// 0 stands for no background in the stored row.
		return chosenBackground == null ? 0 : chosenBackground.getId();
	}

	@JsonIgnore
	public String getChosenVariationValue() {
		// Each of these returns an empty string when no background is chosen.
		return chosenBackground == null ? "" : chosenBackground.getVariation(chosenVariation);
	}

	@JsonIgnore
	public String getChosenPersonalityValue() {
		return chosenBackground == null ? "" : chosenBackground.getPersonality(chosenPersonality, chosenPersonalityTwo);
	}

	@JsonIgnore
	public String getChosenIdealValue() {
		return chosenBackground == null ? "" : chosenBackground.getIdeal(chosenIdeal);
	}

	@JsonIgnore
	public String getChosenBondValue() {
		return chosenBackground == null ? "" : chosenBackground.getBond(chosenBond);
	}

	@JsonIgnore
	public String getChosenFlawValue() {
		return chosenBackground == null ? "" : chosenBackground.getFlaw(chosenFlaw);
	}

	/*==================================
		GETTERS AND SETTERS
	  ==================================*/
	/**
	 * 0 for a character not yet saved. Left out of JSON, as an import is always stored as new.
	 */
	@JsonIgnore
	public int getId() {
		return id;
	}

	/**
	 * Import calls this with the id save returns, before saveAdditionalProperties.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Race getRace() {
		return race;
	}

	public void setRace(Race race) {
		// Does not touch the ability race adjustments; call updateAbilityRaceModifiers afterwards.
		this.race = race;
	}

	public List<ChosenClassSubclass> getChosenClassSubclasses() {
		return chosenClassSubclasses;
	}

	public void setChosenClassSubclasses(List<ChosenClassSubclass> chosenClassSubclasses) {
		// Changes max hit points, hit dice, proficiencies and spell slots on the next call that
		// computes them.
		this.chosenClassSubclasses = chosenClassSubclasses;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getEyes() {
		return eyes;
	}

	public void setEyes(String eyes) {
		this.eyes = eyes;
	}

	public String getHair() {
		return hair;
	}

	public void setHair(String hair) {
		this.hair = hair;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getDeity() {
		return deity;
	}

	public void setDeity(String deity) {
		this.deity = deity;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getPersonality() {
		return personality;
	}

	public void setPersonality(String personality) {
		this.personality = personality;
	}

	public String getIdeals() {
		return ideals;
	}

	public void setIdeals(String ideals) {
		this.ideals = ideals;
	}

	public String getBonds() {
		return bonds;
	}

	public void setBonds(String bonds) {
		this.bonds = bonds;
	}

	public String getFlaws() {
		return flaws;
	}

	public void setFlaws(String flaws) {
		this.flaws = flaws;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getHpAtFirstModifier() {
		return hpAtFirstModifier;
	}

	public void setHpAtFirstModifier(int hpAtFirstModifier) {
		// Memory only; updateRaceClass also writes it to the row.
		this.hpAtFirstModifier = hpAtFirstModifier;
	}

	public int getHpGainModifier() {
		return hpGainModifier;
	}

	public void setHpGainModifier(int hpGainModifier) {
		this.hpGainModifier = hpGainModifier;
	}

	public int getAcMod() {
		return acMod;
	}

	public void setAcMod(int acMod) {
		this.acMod = acMod;
	}

	public SpeedModifiers getSpeedModifiers() {
		return speedModifiers;
	}

	public void setSpeedModifiers(SpeedModifiers speedModifiers) {
		this.speedModifiers = speedModifiers;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public CharacterLevel getLevel() {
		return level;
	}

	public void setLevel(CharacterLevel level) {
		// Changes the proficiency bonus used by saves, skills and spell values.
		this.level = level;
	}

	public boolean isRestrictToTwenty() {
		return restrictToTwenty;
	}

	public void setRestrictToTwenty(boolean restrictToTwenty) {
		// Affects every ability score on the next call to getAbilityScore.
		this.restrictToTwenty = restrictToTwenty;
	}

	public boolean isStrRaceModified() {
		return strRaceModified;
	}

	public void setStrRaceModified(boolean strRaceModified) {
		// Like the other five flag setters, takes effect on the ability only after
		// updateAbilityRaceModifiers.
		this.strRaceModified = strRaceModified;
	}

	public boolean isDexRaceModified() {
		return dexRaceModified;
	}

	public void setDexRaceModified(boolean dexRaceModified) {
		this.dexRaceModified = dexRaceModified;
	}

	public boolean isConRaceModified() {
		return conRaceModified;
	}

	public void setConRaceModified(boolean conRaceModified) {
		this.conRaceModified = conRaceModified;
	}

	public boolean isIntRaceModified() {
		return intRaceModified;
	}

	public void setIntRaceModified(boolean intRaceModified) {
		this.intRaceModified = intRaceModified;
	}

	public boolean isWisRaceModified() {
		return wisRaceModified;
	}

	public void setWisRaceModified(boolean wisRaceModified) {
		this.wisRaceModified = wisRaceModified;
	}

	public boolean isChaRaceModified() {
		return chaRaceModified;
	}

	public void setChaRaceModified(boolean chaRaceModified) {
		this.chaRaceModified = chaRaceModified;
	}

	public Ability getStr() {
		return str;
	}

	public void setStr(Ability str) {
		this.str = str;
	}

	public Ability getDex() {
		return dex;
	}

	public void setDex(Ability dex) {
		this.dex = dex;
	}

	public Ability getCon() {
		return con;
	}

	public void setCon(Ability con) {
		this.con = con;
	}

	public Ability getIntelligence() {
		return intelligence;
	}

	public void setIntelligence(Ability intelligence) {
		this.intelligence = intelligence;
	}

	public Ability getWis() {
		return wis;
	}

	public void setWis(Ability wis) {
		this.wis = wis;
	}

	public Ability getCha() {
		return cha;
	}

	public void setCha(Ability cha) {
		this.cha = cha;
	}

	public Wealth getWealth() {
		return wealth;
	}

	public void setWealth(Wealth wealth) {
		this.wealth = wealth;
	}

	public boolean isAutoConvertCurrency() {
		return autoConvertCurrency;
	}

	public void setAutoConvertCurrency(boolean autoConvertCurrency) {
		this.autoConvertCurrency = autoConvertCurrency;
	}

	public boolean isCalculateCurrencyWeight() {
		return calculateCurrencyWeight;
	}

	public void setCalculateCurrencyWeight(boolean calculateCurrencyWeight) {
		this.calculateCurrencyWeight = calculateCurrencyWeight;
	}

	public int getCurrentHP() {
		return currentHP;
	}

	public void setCurrentHP(int currentHP) {
		// No clamp here; validateCurrentHealth and updateMaximumHitPoints keep it within the
		// maximum.
		this.currentHP = currentHP;
	}

	public int getTempHP() {
		return tempHP;
	}

	public void setTempHP(int tempHP) {
		this.tempHP = tempHP;
	}

	public int getMaxHpModifier() {
		return maxHpModifier;
	}

	public void setMaxHpModifier(int maxHpModifier) {
		this.maxHpModifier = maxHpModifier;
	}

	public int getInitMod() {
		return initMod;
	}

	public void setInitMod(int initMod) {
		this.initMod = initMod;
	}

	public int getPassivePerceptionMod() {
		return passivePerceptionMod;
	}

	public void setPassivePerceptionMod(int passivePerceptionMod) {
		this.passivePerceptionMod = passivePerceptionMod;
	}

	public int getPassiveInvestigationMod() {
		return passiveInvestigationMod;
	}

	public void setPassiveInvestigationMod(int passiveInvestigationMod) {
		this.passiveInvestigationMod = passiveInvestigationMod;
	}

	public int getProfMod() {
		return profMod;
	}

	public void setProfMod(int profMod) {
		// Can lower the proficiency bonus, which getProfBonusScore keeps at 0 or more.
		this.profMod = profMod;
	}

	public int getStrSaveMod() {
		return strSaveMod;
	}

	public void setStrSaveMod(int strSaveMod) {
		this.strSaveMod = strSaveMod;
	}

	public int getDexSaveMod() {
		return dexSaveMod;
	}

	public void setDexSaveMod(int dexSaveMod) {
		this.dexSaveMod = dexSaveMod;
	}

	public int getConSaveMod() {
		return conSaveMod;
	}

	public void setConSaveMod(int conSaveMod) {
		this.conSaveMod = conSaveMod;
	}

	public int getIntSaveMod() {
		return intSaveMod;
	}

	public void setIntSaveMod(int intSaveMod) {
		this.intSaveMod = intSaveMod;
	}

	public int getWisSaveMod() {
		return wisSaveMod;
	}

	public void setWisSaveMod(int wisSaveMod) {
		this.wisSaveMod = wisSaveMod;
	}

	public int getChaSaveMod() {
		return chaSaveMod;
	}

	public void setChaSaveMod(int chaSaveMod) {
		this.chaSaveMod = chaSaveMod;
	}

	public List<ListObject> getArmorProfs() {
		return armorProfs;
	}

	public void setArmorProfs(List<ListObject> armorProfs) {
		this.armorProfs = armorProfs;
	}

	public List<ListObject> getArmorTypeProfs() {
		return armorTypeProfs;
	}

	public void setArmorTypeProfs(List<ListObject> armorTypeProfs) {
		this.armorTypeProfs = armorTypeProfs;
	}

	public List<ListObject> getLanguageProfs() {
		return languageProfs;
	}

	public void setLanguageProfs(List<ListObject> languageProfs) {
		this.languageProfs = languageProfs;
	}

	public List<ListObject> getSavingThrowProfs() {
		return savingThrowProfs;
	}

	public void setSavingThrowProfs(List<ListObject> savingThrowProfs) {
		this.savingThrowProfs = savingThrowProfs;
	}

	public List<Skill> getSkillProfs() {
		return skillProfs;
	}

	public void setSkillProfs(List<Skill> skillProfs) {
		this.skillProfs = skillProfs;
	}

	public List<ListObject> getToolProfs() {
		return toolProfs;
	}

	public void setToolProfs(List<ListObject> toolProfs) {
		this.toolProfs = toolProfs;
	}

	public List<ListObject> getWeaponProfs() {
		return weaponProfs;
	}

	public void setWeaponProfs(List<ListObject> weaponProfs) {
		this.weaponProfs = weaponProfs;
	}

	public List<ListObject> getWeaponTypeProfs() {
		return weaponTypeProfs;
	}

	public void setWeaponTypeProfs(List<ListObject> weaponTypeProfs) {
		this.weaponTypeProfs = weaponTypeProfs;
	}

	public List<EquipmentObject> getItems() {
		return items;
	}

	public void setItems(List<EquipmentObject> items) {
		this.items = items;
	}

	public List<Feature> getFeatures() {
		return features;
	}

	public void setFeatures(List<Feature> features) {
		this.features = features;
	}

	public List<Integer> getSpellSlotModifiers() {
		return spellSlotModifiers;
	}

	public void setSpellSlotModifiers(List<Integer> spellSlotModifiers) {
		// Must hold nine entries, as getTotalMaxSpellSlots reads one per slot level.
		this.spellSlotModifiers = spellSlotModifiers;
	}

	public List<Integer> getSpellSlotsAvailable() {
		return spellSlotsAvailable;
	}

	public void setSpellSlotsAvailable(List<Integer> spellSlotsAvailable) {
		// Must hold nine entries, as getAvailableSlot and validateSpellSlots index by slot level.
		this.spellSlotsAvailable = spellSlotsAvailable;
	}

	public List<Spell> getSpells() {
		return spells;
	}

	public void setSpells(List<Spell> spells) {
		this.spells = spells;
	}

	public List<ListObject> getNotes() {
		return notes;
	}

	public void setNotes(List<ListObject> notes) {
		this.notes = notes;
	}

	public List<Integer> getHitDiceRemaining() {
		return hitDiceRemaining;
	}

	public void setHitDiceRemaining(List<Integer> hitDiceRemaining) {
		// Must hold seven entries in the die-size order of getMaxHitDice.
		this.hitDiceRemaining = hitDiceRemaining;
	}

	public int getNumDeathSaveThrowSuccesses() {
		return numDeathSaveThrowSuccesses;
	}

	public void setNumDeathSaveThrowSuccesses(int numDeathSaveThrowSuccesses) {
		this.numDeathSaveThrowSuccesses = numDeathSaveThrowSuccesses;
	}

	public int getNumDeathSaveThrowFailures() {
		return numDeathSaveThrowFailures;
	}

	public void setNumDeathSaveThrowFailures(int numDeathSaveThrowFailures) {
		this.numDeathSaveThrowFailures = numDeathSaveThrowFailures;
	}

	public String getCurrentState() {
		return currentState;
	}

	public void setCurrentState(String currentState) {
		// Compared with "Conscious" by isConditionEnabled.
		this.currentState = currentState;
	}

	public int getResurrectionPenalty() {
		return resurrectionPenalty;
	}

	public void setResurrectionPenalty(int resurrectionPenalty) {
		this.resurrectionPenalty = resurrectionPenalty;
	}

	public boolean isApplyWeightPenalties() {
		return applyWeightPenalties;
	}

	public void setApplyWeightPenalties(boolean applyWeightPenalties) {
		this.applyWeightPenalties = applyWeightPenalties;
	}

	public double getCarryingWeightModifier() {
		return carryingWeightModifier;
	}

	public void setCarryingWeightModifier(double carryingWeightModifier) {
		this.carryingWeightModifier = carryingWeightModifier;
	}

	public List<Advantage> getSaveAdvantages() {
		return saveAdvantages;
	}

	public void setSaveAdvantages(List<Advantage> saveAdvantages) {
		// Must hold six entries, Str to Cha, for getSaveAdvantage.
		this.saveAdvantages = saveAdvantages;
	}

	public List<Integer> getAbilityModifierModifiers() {
		return abilityModifierModifiers;
	}

	public void setAbilityModifierModifiers(List<Integer> abilityModifierModifiers) {
		// Must hold six entries, Str to Cha, for getAbilityModifierModifier.
		this.abilityModifierModifiers = abilityModifierModifiers;
	}

	public int getSpellSaveDCModifier() {
		return spellSaveDCModifier;
	}

	public void setSpellSaveDCModifier(int spellSaveDCModifier) {
		this.spellSaveDCModifier = spellSaveDCModifier;
	}

	public int getSpellAttackModifier() {
		return spellAttackModifier;
	}

	public void setSpellAttackModifier(int spellAttackModifier) {
		this.spellAttackModifier = spellAttackModifier;
	}

	public Advantage getSpellAttackAdvantage() {
		return spellAttackAdvantage;
	}

	public void setSpellAttackAdvantage(Advantage spellAttackAdvantage) {
		this.spellAttackAdvantage = spellAttackAdvantage;
	}

	public int getCustomSpellCastingAbilityId() {
		return customSpellCastingAbilityId;
	}

	public void setCustomSpellCastingAbilityId(int customSpellCastingAbilityId) {
		// -1 falls back to the first class's spellcasting ability.
		this.customSpellCastingAbilityId = customSpellCastingAbilityId;
	}

	public List<FeatureAbility> getFeatureAbilities() {
		return featureAbilities;
	}

	public void setFeatureAbilities(List<FeatureAbility> featureAbilities) {
		this.featureAbilities = featureAbilities;
	}

	public List<Integer> getConditions() {
		return conditions;
	}

	public void setConditions(List<Integer> conditions) {
		// Replaces the list that isConditionActive and getSpeed read.
		this.conditions = conditions;
	}

	public int getExhaustionLevel() {
		return exhaustionLevel;
	}

	public void setExhaustionLevel(int exhaustionLevel) {
		// Changes speed and max hit points on their next call, as both are computed each time.
		this.exhaustionLevel = exhaustionLevel;
	}

	public boolean isInspiration() {
		return inspiration;
	}

	public void setInspiration(boolean inspiration) {
		this.inspiration = inspiration;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public Background getChosenBackground() {
		return chosenBackground;
	}

	public void setChosenBackground(Background chosenBackground) {
		// Null is allowed and means no background.
		this.chosenBackground = chosenBackground;
	}

	public int getChosenVariation() {
		return chosenVariation;
	}

	public void setChosenVariation(int chosenVariation) {
		this.chosenVariation = chosenVariation;
	}

	public int getChosenPersonality() {
		return chosenPersonality;
	}

	public void setChosenPersonality(int chosenPersonality) {
		this.chosenPersonality = chosenPersonality;
	}

	public int getChosenPersonalityTwo() {
		return chosenPersonalityTwo;
	}

	public void setChosenPersonalityTwo(int chosenPersonalityTwo) {
		this.chosenPersonalityTwo = chosenPersonalityTwo;
	}

	public int getChosenIdeal() {
		return chosenIdeal;
	}

	public void setChosenIdeal(int chosenIdeal) {
		this.chosenIdeal = chosenIdeal;
	}

	public int getChosenBond() {
		return chosenBond;
	}

	public void setChosenBond(int chosenBond) {
		this.chosenBond = chosenBond;
	}

	public int getChosenFlaw() {
		return chosenFlaw;
	}

	public void setChosenFlaw(int chosenFlaw) {
		this.chosenFlaw = chosenFlaw;
	}

	public Advantage getInitAdvantage() {
		return initAdvantage;
	}

	public void setInitAdvantage(Advantage initAdvantage) {
		this.initAdvantage = initAdvantage;
	}

	public boolean isUseHalfMaxResult() {
		return useHalfMaxResult;
	}

	public void setUseHalfMaxResult(boolean useHalfMaxResult) {
		this.useHalfMaxResult = useHalfMaxResult;
	}

	public boolean isUseMax() {
		return useMax;
	}

	public void setUseMax(boolean useMax) {
		this.useMax = useMax;
	}

	public List<QuickAttack> getQuickAttacks() {
		return quickAttacks;
	}

	public void setQuickAttacks(List<QuickAttack> quickAttacks) {
		this.quickAttacks = quickAttacks;
	}

	public int getPushMod() {
		return pushMod;
	}

	public void setPushMod(int pushMod) {
		this.pushMod = pushMod;
	}

	public int getCarryMod() {
		return carryMod;
	}

	public void setCarryMod(int carryMod) {
		this.carryMod = carryMod;
	}

	@JsonIgnore
	public boolean isShowAutoLevelUpPopup() {
		return showAutoLevelUpPopup;
	}

	public void setShowAutoLevelUpPopup(boolean showAutoLevelUpPopup) {
		this.showAutoLevelUpPopup = showAutoLevelUpPopup;
	}

	@JsonIgnore
	public void setNewCharacter(boolean newCharacter) {
		this.newCharacter = newCharacter;
	}
}
