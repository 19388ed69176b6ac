/*
 * Records which armor types each character is proficient with, as link rows between characters and
 * armorTypes. Names for display come from armorTypes.name through characterArmorTypeProfsView.
 * update replaces the character's whole set by deleting every existing row and then inserting the
 * given list, so an empty list leaves the character with no armor type proficiencies. Lookups go
 * both ways, characters by armor type and armor types by character.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterArmorTypeProfsTable {

    /**
     * Set by the constructor to the newest instance; getContext constructs one if it is still
     * null.
     */
    private static CharacterArmorTypeProfsTable context;
    public static final String CREATE_TABLE =
            "CREATE TABLE characterArmorTypeProfs (" +
            "characterId integer not null, " +
            "armorTypeId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("armorTypeId", "armorTypes", "id", false) +
            ");";
    public static final String CREATE_VIEW =
            "CREATE VIEW characterArmorTypeProfsView AS " +
            "SELECT characterArmorTypeProfs.characterId, characters.name AS characterName, " +
            "characterArmorTypeProfs.armorTypeId, armorTypes.name AS armorTypeName FROM " +
            Util.join("characters", "id", "characterArmorTypeProfs", "characterId") +
            Util.continueJoin("characterArmorTypeProfs", "armorTypeId", "armorTypes", "id") +
            ";";

    public static CharacterArmorTypeProfsTable getContext() {
        if (context == null) {
            new CharacterArmorTypeProfsTable();
        }
        return context;
    }

    public CharacterArmorTypeProfsTable() {
        context = this;
    }

    /**
     * No duplicate check is made, so repeating a pair stores a second identical row.
     */
    public static void insert(SQLiteDatabase database, int characterId, int armorTypeId) {
        database.execSQL(
                "INSERT INTO characterArmorTypeProfs (characterId, armorTypeId) " +
                "VALUES (" + characterId + ", " + armorTypeId + ");"
        );
    }

    /**
     * Only each ListObject's id is written; the list holds armor types despite the parameter name.
     */
    public static void insert(SQLiteDatabase database, int characterId, List<ListObject> armors) {
        for (int i = 0; i < armors.size(); i++) {
            insert(database, characterId, armors.get(i).getId());
        }
    }

    /**
     * Deleting before inserting is needed; done the other way round, the new rows would be deleted
     * too.
     */
    public static void update(SQLiteDatabase database, int characterId, List<ListObject> armorTypes) {
        deleteCharacter(characterId, database);
        insert(database, characterId, armorTypes);
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS characterArmorTypeProfs");
        database.execSQL("DROP VIEW IF EXISTS characterArmorTypeProfsView");
    }

    /**
     * Removes every armor type proficiency for the character.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM characterArmorTypeProfs WHERE characterId=" + characterId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase database) {
        return false;
    }

    /**
     * Filters on armorTypeId and returns the character id and name columns from the view.
     */
    public static List<ListObject> getCharactersByArmorTypeId(int armorTypeId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterArmorTypeProfsView",
                "characterId, characterName", "armorTypeId", armorTypeId);
    }

    /**
     * Returns armor type id and name pairs, not armor categories, even though the name matches the
     * method in CharacterArmorProfsTable.
     */
    public static List<ListObject> getArmorsByCharacterId(int characterId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterArmorTypeProfsView",
                "armorTypeId, armorTypeName", "characterId", characterId);
    }

}
