/*
 * Records which abilities a character has saving throw proficiency in, as link rows between
 * characters and abilities, with names read through characterSavingThrowProfsView. update replaces
 * the character's whole set: it deletes every row for the character, then inserts the given
 * abilities, so an empty list clears the proficiencies. Lookups go both ways, characters by
 * ability and abilities by character.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterSavingThrowProfsTable {

    /**
     * Set to the newest instance by the constructor; getContext constructs one if none exists.
     */
    private static CharacterSavingThrowProfsTable context;
    public static final String CREATE_TABLE =
            "CREATE TABLE characterSavingThrowProfs (" +
            "characterId integer not null, " +
            "abilityId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("abilityId", "abilities", "id", false) +
            ");";
    public static final String CREATE_VIEW =
            "CREATE VIEW characterSavingThrowProfsView AS " +
            "SELECT characterSavingThrowProfs.characterId, characters.name AS characterName, " +
            "characterSavingThrowProfs.abilityId, abilities.name AS abilityName FROM " +
            Util.join("characters", "id", "characterSavingThrowProfs", "characterId") +
            Util.continueJoin("characterSavingThrowProfs", "abilityId", "abilities", "id") +
            ";";

    public static CharacterSavingThrowProfsTable getContext() {
        if (context == null) {
            new CharacterSavingThrowProfsTable();
        }
        return context;
    }

    public CharacterSavingThrowProfsTable() {
        context = this;
    }

    /**
     * There is no uniqueness check, so inserting the same ability twice for a character stores two
     * rows.
     */
    public static void insert(SQLiteDatabase database, int characterId, int abilityId) {
        database.execSQL(
                "INSERT INTO characterSavingThrowProfs (characterId, abilityId) " +
                "VALUES (" + characterId + ", " + abilityId + ");"
        );
    }

    /**
     * Only each ListObject's id is written; its name is not used.
     */
    public static void insert(SQLiteDatabase database, int characterId, List<ListObject> abilities) {
        for (int i = 0; i < abilities.size(); i++) {
            insert(database, characterId, abilities.get(i).getId());
        }
    }

    /**
     * Runs the same DELETE as deleteCharacter inline. It must run before the insert, or the new
     * rows would be removed too.
     */
    public static void update(SQLiteDatabase database, int characterId, List<ListObject> abilities) {
        database.execSQL("DELETE FROM characterSavingThrowProfs WHERE characterId=" + characterId + ";");
        insert(database, characterId, abilities);
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS characterSavingThrowProfs");
        database.execSQL("DROP VIEW IF EXISTS characterSavingThrowProfsView");
    }

    /**
     * Clears every saving throw proficiency for the character.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM characterSavingThrowProfs WHERE characterId=" + characterId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase database) {
        return false;
    }

    /**
     * Filters on abilityId and returns character id and name pairs from the view.
     */
    public static List<ListObject> getCharactersByAbilityId(int abilityId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterSavingThrowProfsView",
                "characterId, characterName", "abilityId", abilityId);
    }

    /**
     * Returns ability id and name pairs for the character from the view.
     */
    public static List<ListObject> getAbilitiesByCharacterId(int characterId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterSavingThrowProfsView",
                "abilityId, abilityName", "characterId", characterId);
    }

}
