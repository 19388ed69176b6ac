/*
 * Records which armor categories each character is proficient with, as link rows whose armor id
 * refers to armorCategoriesView. Names for display come from that view's category column through
 * characterArmorProfsView. update replaces a character's whole set by deleting every row for the
 * character and then inserting the given list, so an empty list clears the set. Lookups work in
 * both directions, characters by armor and armor by character, through Util.getListNames.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterArmorProfsTable {

    /**
     * Set by the constructor to the newest instance; getContext creates one if it is still null.
     */
    private static CharacterArmorProfsTable context;
    public static final String CREATE_TABLE =
            "CREATE TABLE characterArmorProfs (" +
            "characterId integer not null, " +
            "armorId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("armorId", "armorCategoriesView", "id", false) +
            ");";
    /**
     * The armor name shown here is the category column of armorCategoriesView.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW characterArmorProfsView AS " +
            "SELECT characterArmorProfs.characterId, characters.name AS characterName, " +
            "characterArmorProfs.armorId, armorCategoriesView.category AS armorName FROM " +
            Util.join("characters", "id", "characterArmorProfs", "characterId") +
            Util.continueJoin("characterArmorProfs", "armorId", "armorCategoriesView", "id") +
            ";";

    public static CharacterArmorProfsTable getContext() {
        if (context == null) {
            new CharacterArmorProfsTable();
        }
        return context;
    }

    public CharacterArmorProfsTable() {
        context = this;
    }

    /**
     * There is no duplicate check, so inserting the same pair twice stores two rows.
     */
    public static void insert(SQLiteDatabase database, int characterId, int armorId) {
        database.execSQL(
                "INSERT INTO characterArmorProfs (characterId, armorId) " +
                "VALUES (" + characterId + ", " + armorId + ");"
        );
    }

    /**
     * Only getId of each ListObject is used, so any name it carries is ignored here.
     */
    public static void insert(SQLiteDatabase database, int characterId, List<ListObject> armors) {
        for (int i = 0; i < armors.size(); i++) {
            insert(database, characterId, armors.get(i).getId());
        }
    }

    /**
     * The delete must come first; if it ran after the insert, the new rows would be removed as
     * well. The two steps are separate statements.
     */
    public static void update(SQLiteDatabase database, int characterId, List<ListObject> armors) {
        deleteCharacter(characterId, database);
        insert(database, characterId, armors);
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS characterArmorProfs");
        database.execSQL("DROP VIEW IF EXISTS characterArmorProfsView");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM characterArmorProfs WHERE characterId=" + characterId + ";");
    }

    /**
     * Removes the proficiency from every character that has it.
     */
    public static void deleteArmor(int armorId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM characterArmorProfs WHERE armorId=" + armorId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase database) {
        return false;
    }

    /**
     * Matches rows on armorId and returns the character id and name columns.
     */
    public static List<ListObject> getCharactersByArmorId(int armorId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterArmorProfsView",
                "characterId, characterName", "armorId", armorId);
    }

    public static List<ListObject> getArmorsByCharacterId(int characterId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterArmorProfsView",
                "armorId, armorName", "characterId", characterId);
    }

}
