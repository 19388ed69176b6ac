/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper. Callers share
 * one helper obtained from getInstance. The framework calls onCreate when the database file is
 * absent, and onUpgrade when the stored version is below DATABASE_VERSION. onCreate builds the
 * base tables with initializeTables and then replays every migration from version 1, so new and
 * upgraded databases reach the same schema by the same steps. Each upgradeN method hands work to
 * static methods on the table classes, and upgradeDatabase chains those methods by switch
 * fall-through so that every step after the stored version runs in order.
 */
package com.elvelia.ddnext.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.AbilityPointCostsTable;
import com.elvelia.ddnext.db.tables.ConditionsTable;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.SkillsTable;
import com.elvelia.ddnext.db.tables.UserSettingsTable;
import com.elvelia.ddnext.db.tables.ammos.AllAmmosView;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.db.tables.armors.AllArmorsView;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundToolCategoriesToChooseTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundTraitsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundArmorProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundArmorTypeProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundLanguageProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundSkillProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundToolProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundWeaponProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.bosses.BossesTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossActionsTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossFeaturesTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossItemsTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossQuickAttacksTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossSpellsTable;
import com.elvelia.ddnext.db.tables.bosses.profs.BossLanguageProfsTable;
import com.elvelia.ddnext.db.tables.character.CharacterClassesTable;
import com.elvelia.ddnext.db.tables.character.CharacterHealthGainResultsTable;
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
import com.elvelia.ddnext.db.tables.classes.ClassSkillsTable;
import com.elvelia.ddnext.db.tables.classes.ClassToolCategoriesToChooseTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassArmorProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassArmorTypesProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassLanguageProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassSkillProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassToolProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassWeaponProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.items.ItemTypesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.monsters.MonActionsTable;
import com.elvelia.ddnext.db.tables.monsters.MonsterTypesTable;
import com.elvelia.ddnext.db.tables.monsters.MonstersTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterActionsTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterFeaturesTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterItemsTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterQuickAttacksTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterSpellsTable;
import com.elvelia.ddnext.db.tables.monsters.profs.MonsterLanguageProfsTable;
import com.elvelia.ddnext.db.tables.mounts.AllMountsView;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickAttackDamagesTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickFeatureAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickSpellAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickWeaponAttacksTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceArmorProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceArmorTypesProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceLanguageProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceSkillProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceToolProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceWeaponProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSchoolsTable;
import com.elvelia.ddnext.db.tables.spells.SpellSlotsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.AllWeaponsView;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertiesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertyTypesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponTypesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;

/**
 * Maintains database schema & versions.
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stamps this version into the database file, and opening a file with a lower
     * stamp calls onUpgrade with that number. It must match the last step in upgradeDatabase.
     * Raising it to 35 needs an upgrade35 method and a case 34 that calls it, or existing
     * databases would be stamped 35 without running any new step.
     */
    public static final int DATABASE_VERSION = 34;
    /**
     * Name of the file SQLiteOpenHelper opens in the app's database directory, or creates when it
     * is absent.
     */
    protected static final String DATABASE_NAME = "dnd.db";

    /**
     * The single shared helper, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static DBHelper dbHelper;

    /**
     * Synchronized so that two threads arriving before the helper exists cannot each build one.
     * The context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            // The helper stores the application context instead of the caller's, so the long-lived
            // singleton does not keep an activity or other short-lived context reachable.
            dbHelper = new DBHelper(context.getApplicationContext());
        }

        return dbHelper;
    }

    /**
     * Private, so instances come only from getInstance. No file is opened here: SQLiteOpenHelper
     * opens it on the first getWritableDatabase or getReadableDatabase call, and runs onCreate or
     * onUpgrade at that point. The null factory selects the default cursor.
     */
    private DBHelper (Context context) {
        // call the super constructor to create the database if it does not exist.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Initializes the tables in the database.
     */
    public void initializeTables(SQLiteDatabase database) {
        // The calls run in this sequence on the given connection. Each group's type and category
        // tables come ahead of its main table and its combined view, and the character, monster
        // and boss tables come after the shared ones, so add new entries after whatever they
        // belong with. Tables introduced by later versions, such as backgrounds, subclasses, quick
        // attacks and user settings, are absent from this list because onCreate also replays every
        // upgrade step, and those steps create them.
        ItemTypesTable.initializeTable(database);
        ItemsTable.initializeTable(database);
        EquipSlotTypesTable.initializeTable(database);
        EquipSlotsTable.initializeTable(database);
        AbilitiesTable.initializeTable(database);
        ArmorTypesTable.initializeTable(database);
        ArmorCategoriesTable.initializeTable(database);
        ArmorsTable.initializeTable(database);
        // Placed after the armor type, category and armor tables; the ammo, mount and weapon views
        // below follow the same table-before-view pattern.
        AllArmorsView.initializeTable(database);
        AmmoCategoriesTable.initializeTable(database);
        AmmosTable.initializeTable(database);
        AllAmmosView.initializeTable(database);
        GearsTable.initializeTable(database);
        LanguagesTable.initializeTable(database);
        LevelsTable.initializeTable(database);
        MountCategoriesTable.initializeTable(database);
        MountsTable.initializeTable(database);
        AllMountsView.initializeTable(database);
        SkillsTable.initializeTable(database);
        SpellSchoolsTable.initializeTable(database);
        SpellAreaOfEffectsTable.initializeTable(database);
        SpellsTable.initializeTable(database);
        CasterTypesTable.initializeTable(database);
        SpellSlotsTable.initializeTable(database);
        ToolCategoriesTable.initializeTable(database);
        ToolsTable.initializeTable(database);
        WeaponTypesTable.initializeTable(database);
        WeaponCategoriesTable.initializeTable(database);
        WeaponsTable.initializeTable(database);
        WeaponPropertyTypesTable.initializeTable(database);
        WeaponPropertiesTable.initializeTable(database);
        AllWeaponsView.initializeTable(database);
        ConditionsTable.initializeTable(database);
        // The race block and the class block each set up the main table first, followed by its
        // eight proficiency tables.
        RacesTable.initializeTable(database);
        RaceArmorProfsTable.initializeTable(database);
        RaceArmorTypesProfsTable.initializeTable(database);
        RaceLanguageProfsTable.initializeTable(database);
        RaceSavingThrowProfsTable.initializeTable(database);
        RaceSkillProfsTable.initializeTable(database);
        RaceToolProfsTable.initializeTable(database);
        RaceWeaponProfsTable.initializeTable(database);
        RaceWeaponTypeProfsTable.initializeTable(database);
        ClassesTable.initializeTable(database);
        ClassArmorProfsTable.initializeTable(database);
        ClassArmorTypesProfsTable.initializeTable(database);
        ClassLanguageProfsTable.initializeTable(database);
        ClassSavingThrowProfsTable.initializeTable(database);
        ClassSkillProfsTable.initializeTable(database);
        ClassToolProfsTable.initializeTable(database);
        ClassWeaponProfsTable.initializeTable(database);
        ClassWeaponTypeProfsTable.initializeTable(database);
        FeaturesTable.initializeTable(database);
        // Characters come after the races, classes and features above, and every per-character
        // table follows CharactersTable.
        CharactersTable.initializeTable(database);
        CharacterSpellSlotModifiersTable.initializeTable(database);
        CharacterSpellSlotsAvailableTable.initializeTable(database);
        CharacterHealthGainResultsTable.initializeTable(database);
        CharacterArmorProfsTable.initializeTable(database);
        CharacterArmorTypeProfsTable.initializeTable(database);
        CharacterLanguageProfsTable.initializeTable(database);
        CharacterSavingThrowProfsTable.initializeTable(database);
        CharacterSkillProfsTable.initializeTable(database);
        CharacterToolProfsTable.initializeTable(database);
        CharacterWeaponProfsTable.initializeTable(database);
        CharacterWeaponTypeProfsTable.initializeTable(database);
        CharacterItemsTable.initializeTable(database);
        CharacterFeaturesTable.initializeTable(database);
        CharacterFeatureAbilitiesTable.initializeTable(database);
        CharacterNotesTable.initializeTable(database);
        CharacterSpellsTable.initializeTable(database);
        CharacterConditionsTable.initializeTable(database);
        // MonActionsTable and MonsterTypesTable are set up before MonstersTable. After that, the
        // monster rows and the boss rows mirror each other: main table, then actions, items,
        // features, spells and language proficiencies.
        MonActionsTable.initializeTable(database);
        MonsterTypesTable.initializeTable(database);
        MonstersTable.initializeTable(database);
        MonsterActionsTable.initializeTable(database);
        MonsterItemsTable.initializeTable(database);
        MonsterFeaturesTable.initializeTable(database);
        MonsterSpellsTable.initializeTable(database);
        MonsterLanguageProfsTable.initializeTable(database);
        BossesTable.initializeTable(database);
        BossActionsTable.initializeTable(database);
        BossItemsTable.initializeTable(database);
        BossFeaturesTable.initializeTable(database);
        BossSpellsTable.initializeTable(database);
        BossLanguageProfsTable.initializeTable(database);
    }

    /**
     * Runs only when the database file does not yet exist, inside a transaction that
     * SQLiteOpenHelper commits before recording DATABASE_VERSION. An exception from any step rolls
     * everything back and leaves the version at 0, so the next open calls onCreate again.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        initializeTables(database);
        // Starting at 1 makes upgradeDatabase enter at case 1 and fall through to upgrade34. A new
        // install therefore runs the same 33 steps as a version-1 database being upgraded, and
        // ends at the same schema.
        upgradeDatabase(database, 1);
    }

    /**
     * oldVersion picks the entry case, and because no case ends in break, control falls into every
     * later case. For example, oldVersion 30 runs upgrade31, upgrade32, upgrade33 and upgrade34 in
     * that order. A value of 34, or any value outside 1 to 33, matches no case and nothing runs.
     * Each new version goes at the bottom as one more case without a break; a break anywhere would
     * stop the chain and skip the steps after it.
     */
    private void upgradeDatabase(SQLiteDatabase database, int oldVersion) {

        switch(oldVersion) {

            case 1:
                upgrade2(database);
            case 2:
                upgrade3(database);
            case 3:
                upgrade4(database);
            case 4:
                upgrade5(database);
            case 5:
                upgrade6(database);
            case 6:
                upgrade7(database);
            case 7:
                upgrade8(database);
            case 8:
                upgrade9(database);
            case 9:
                upgrade10(database);
            case 10:
                upgrade11(database);
            case 11:
                upgrade12(database);
            case 12:
                upgrade13(database);
            case 13:
                upgrade14(database);
            case 14:
                upgrade15(database);
            case 15:
                upgrade16(database);
            case 16:
                upgrade17(database);
            case 17:
                upgrade18(database);
            case 18:
                upgrade19(database);
            case 19:
                upgrade20(database);
            case 20:
                upgrade21(database);
            case 21:
                upgrade22(database);
            case 22:
                upgrade23(database);
            case 23:
                upgrade24(database);
            case 24:
                upgrade25(database);
            case 25:
                upgrade26(database);
            case 26:
                upgrade27(database);
            case 27:
                upgrade28(database);
            case 28:
                upgrade29(database);
            case 29:
                upgrade30(database);
            case 30:
                upgrade31(database);
            case 31:
                upgrade32(database);
            case 32:
                upgrade33(database);
            case 33:
                upgrade34(database);
        }
    }


    /**
     * Each upgradeN method brings a database from version N-1 to N by calling the table classes'
     * version-N methods. The steps are cumulative, so each one runs only after every earlier step
     * has run, either in this call or when the older version was recorded.
     */
    private void upgrade2(SQLiteDatabase db) {
        ClassSavingThrowProfsTable.upgradeDBVersion2(db);
        ClassToolProfsTable.upgradeDBVersion2(db);
    }

    private void upgrade3(SQLiteDatabase db) {
        ArmorCategoriesTable.upgradeDBVersion3(db);
    }

    private void upgrade4(SQLiteDatabase db) {
        LanguagesTable.upgradeDBVersion4(db);
        ClassLanguageProfsTable.upgradeDBVersion4(db);
        CharactersTable.upgradeDBVersion4(db);
    }

    private void upgrade5(SQLiteDatabase db) {
        FeaturesTable.upgradeDBVersion5(db);
    }

    private void upgrade6(SQLiteDatabase db) {
        CharacterSkillProfsTable.upgradeDBVersion6(db);
    }

    private void upgrade7(SQLiteDatabase db) {
        RacesTable.upgradeDBVersion7(db);
    }

    /**
     * Version 8 creates the background table, its traits table and its eight proficiency tables,
     * then runs the version-8 steps on the features and characters tables.
     */
    private void upgrade8(SQLiteDatabase db) {
        BackgroundsTable.initializeTable(db);
        BackgroundTraitsTable.initializeTable(db);
        BackgroundArmorProfsTable.initializeTable(db);
        BackgroundArmorTypeProfsTable.initializeTable(db);
        BackgroundLanguageProfsTable.initializeTable(db);
        BackgroundSavingThrowProfsTable.initializeTable(db);
        BackgroundSkillProfsTable.initializeTable(db);
        BackgroundToolProfsTable.initializeTable(db);
        BackgroundWeaponProfsTable.initializeTable(db);
        BackgroundWeaponTypeProfsTable.initializeTable(db);
        FeaturesTable.upgradeDBVersion8(db);
        CharactersTable.upgradeDBVersion8(db);
    }

    private void upgrade9(SQLiteDatabase db) {
        SpellsTable.upgradeDBVersion9(db);
        SpellClassesTable.initializeTable(db);
        CharactersTable.upgradeDBVersion9(db);
        BackgroundTraitsTable.upgradeDBVersion9(db);
    }

    private void upgrade10(SQLiteDatabase db) {
        BackgroundSkillProfsTable.upgradeDBVersion10(db);
        EquipSlotsTable.upgradeDBVersion10(db);
    }

    /**
     * Version 11 creates the subclasses and character-classes tables. It also runs version-11
     * steps on classes, caster types, spell slots, characters, health-gain results and all eight
     * class proficiency tables. Each new table is created ahead of the steps listed after it in
     * this method.
     */
    private void upgrade11(SQLiteDatabase db) {
        SubclassesTable.initializeTable(db);
        ClassesTable.upgradeDBVersion11(db);
        CasterTypesTable.upgradeDBVersion11(db);
        SpellSlotsTable.upgradeDBVersion11(db);
        CharacterClassesTable.initializeTable(db);
        CharactersTable.upgradeDBVersion11(db);
        CharacterHealthGainResultsTable.upgradeDBVersion11(db);
        ClassArmorProfsTable.upgradeDBVersion11(db);
        ClassArmorTypesProfsTable.upgradeDBVersion11(db);
        ClassLanguageProfsTable.upgradeDBVersion11(db);
        ClassSavingThrowProfsTable.upgradeDBVersion11(db);
        ClassSkillProfsTable.upgradeDBVersion11(db);
        ClassToolProfsTable.upgradeDBVersion11(db);
        ClassWeaponProfsTable.upgradeDBVersion11(db);
        ClassWeaponTypeProfsTable.upgradeDBVersion11(db);
    }

    private void upgrade12(SQLiteDatabase db) {
        CharactersTable.upgradeDBVersion12(db);
    }

    private void upgrade13(SQLiteDatabase db) {
        BackgroundTraitsTable.upgradeDBVersion13(db);
        AmmosTable.upgradeDBVersion13(db);
        ArmorsTable.upgradeDBVersion13(db);
        MountsTable.upgradeDBVersion13(db);
        WeaponsTable.upgradeDBVersion13(db);
    }

    private void upgrade14(SQLiteDatabase db) {
        CharactersTable.upgradeDBVersion14(db);
        RacesTable.upgradeDBVersion14(db);
    }

    private void upgrade15(SQLiteDatabase db) {
        CharactersTable.upgradeDBVersion15(db);
    }

    /**
     * Version 16 only adds the ability point costs table, which neither initializeTables nor any
     * other step sets up.
     */
    private void upgrade16(SQLiteDatabase db) {
        AbilityPointCostsTable.initializeTable(db);
    }

    /**
     * ArmorsTable runs before AllArmorsView here, keeping the table-before-view order of
     * initializeTables. The item steps cover character, monster and boss inventories alike.
     */
    private void upgrade17(SQLiteDatabase db) {
        GearsTable.upgradeDBVersion17(db);
        ToolsTable.upgradeDBVersion17(db);
        ArmorCategoriesTable.upgradeDBVersion17(db);
        CharacterItemsTable.upgradeDBVersion17(db);
        MonsterItemsTable.upgradeDBVersion17(db);
        BossItemsTable.upgradeDBVersion17(db);
        SpellsTable.upgradeDBVersion17(db);
        FeaturesTable.upgradeDBVersion17(db);
        ConditionsTable.upgradeDBVersion17(db);
        ArmorsTable.upgradeDBVersion17(db);
        AllArmorsView.upgradeDBVersion17(db);
    }

    private void upgrade18(SQLiteDatabase db) {
        CharacterItemsTable.upgradeDBVersion18(db);
    }

    /**
     * Version 19 creates the quick-attack tables, between the characters step and the conditions
     * step. The order is the base table, then its weapon, spell and feature variants and its
     * damages, then the character, monster and boss quick-attack tables.
     */
    private void upgrade19(SQLiteDatabase db) {
        CharactersTable.upgradeDBVersion19(db);
        QuickAttacksTable.initializeTable(db);
        QuickWeaponAttacksTable.initializeTable(db);
        QuickSpellAttacksTable.initializeTable(db);
        QuickFeatureAttacksTable.initializeTable(db);
        QuickAttackDamagesTable.initializeTable(db);
        CharacterQuickAttacksTable.initializeTable(db);
        MonsterQuickAttacksTable.initializeTable(db);
        BossQuickAttacksTable.initializeTable(db);
        ConditionsTable.upgradeDBVersion19(db);
    }

    private void upgrade20(SQLiteDatabase db) {
        ClassesTable.upgradeDBVersion20(db);
        FeaturesTable.upgradeDBVersion20(db);
    }

    /**
     * Runs version-21 steps on three tables created by upgrade19, so it relies on that step having
     * run first, which the fall-through order ensures.
     */
    private void upgrade21(SQLiteDatabase db) {
        QuickSpellAttacksTable.upgradeDBVersion21(db);
        QuickFeatureAttacksTable.upgradeDBVersion21(db);
        QuickAttackDamagesTable.upgradeDBVersion21(db);
        CharactersTable.upgradeDBVersion21(db);
        SpellSlotsTable.upgradeDBVersion21(db);
    }

    private void upgrade22(SQLiteDatabase db) {
        CharacterPageOrderTable.initializeTable(db);
        CharactersTable.upgradeDBVersion22(db);
    }

    private void upgrade23(SQLiteDatabase db) {
        FeaturesTable.upgradeDBVersion23(db);
    }

    /**
     * UserSettingsTable is created at version 24; versions 26, 27 and 30 to 34 each run one more
     * step on it.
     */
    private void upgrade24(SQLiteDatabase db) {
        UserSettingsTable.initializeTable(db);
    }

    private void upgrade25(SQLiteDatabase db) {
        FeaturesTable.upgradeDBVersion25(db);
    }

    private void upgrade26(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion26(db);
    }

    private void upgrade27(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion27(db);
    }

    private void upgrade28(SQLiteDatabase db) {
        SpellClassesTable.upgradeDBVersion28(db);
    }

    /**
     * Version 29 adds the class skills table and the tool-categories-to-choose tables for
     * backgrounds and classes, alongside steps on the races, classes and backgrounds tables.
     */
    private void upgrade29(SQLiteDatabase db) {
        RacesTable.upgradeDBVersion29(db);
        ClassesTable.upgradeDBVersion29(db);
        ClassSkillsTable.initializeTable(db);
        BackgroundsTable.upgradeDBVersion29(db);
        BackgroundToolCategoriesToChooseTable.initializeTable(db);
        ClassToolCategoriesToChooseTable.initializeTable(db);
    }

    private void upgrade30(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion30(db);
    }

    private void upgrade31(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion31(db);
    }

    private void upgrade32(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion32(db);
    }

    private void upgrade33(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion33(db);
    }

    private void upgrade34(SQLiteDatabase db) {
        UserSettingsTable.upgradeDBVersion34(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION, inside a
     * transaction as with onCreate. A failing step therefore leaves the old version recorded, and
     * the whole run is retried on the next open. Downgrades go to onDowngrade, which this class
     * does not override.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // newVersion is not consulted: upgradeDatabase always runs from oldVersion through
        // upgrade34, the step that matches DATABASE_VERSION.
        upgradeDatabase(database, oldVersion);
    }
}
