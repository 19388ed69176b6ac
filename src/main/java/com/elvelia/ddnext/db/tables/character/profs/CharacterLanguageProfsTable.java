/*
 * Records which languages each character knows, as link rows between characters and languages,
 * with names read through characterLanguageProfsView. update swaps the character's full set by
 * deleting the old rows before inserting the new list, so an empty list removes all of them. Rows
 * can be removed by character or by language, and lookups go in both directions through
 * Util.getListNames.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterLanguageProfsTable {

    /**
     * Set to the newest instance by the constructor; getContext builds one when it is null.
     */
    private static CharacterLanguageProfsTable context;
    public static final String CREATE_TABLE =
            "CREATE TABLE characterLanguageProfs (" +
            "characterId integer not null, " +
            "languageId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("languageId", "languages", "id", false) +
            ");";
    public static final String CREATE_VIEW =
            "CREATE VIEW characterLanguageProfsView AS " +
            "SELECT characterLanguageProfs.characterId, characters.name AS characterName, " +
            "characterLanguageProfs.languageId, languages.name AS languageName FROM " +
            Util.join("characters", "id", "characterLanguageProfs", "characterId") +
            Util.continueJoin("characterLanguageProfs", "languageId", "languages", "id") +
            ";";

    public static CharacterLanguageProfsTable getContext() {
        if (context == null) {
            new CharacterLanguageProfsTable();
        }
        return context;
    }

    public CharacterLanguageProfsTable() {
        context = this;
    }

    /**
     * The pair is inserted as given, and repeating it stores a duplicate row.
     */
    public static void insert(SQLiteDatabase database, int characterId, int languageId) {
        database.execSQL(
                "INSERT INTO characterLanguageProfs (characterId, languageId) " +
                "VALUES (" + characterId + ", " + languageId + ");"
        );
    }

    /**
     * Writes only the id of each ListObject, and an empty list inserts nothing.
     */
    public static void insert(SQLiteDatabase database, int characterId, List<ListObject> languages) {
        for (int i = 0; i < languages.size(); i++) {
            insert(database, characterId, languages.get(i).getId());
        }
    }

    /**
     * The delete must come first, or the rows just inserted would be removed along with the old
     * ones.
     */
    public static void update(SQLiteDatabase database, int characterId, List<ListObject> languages) {
        deleteCharacter(characterId, database);
        insert(database, characterId, languages);
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS characterLanguageProfs");
        database.execSQL("DROP VIEW IF EXISTS characterLanguageProfsView");
    }

    /**
     * Takes the database first, unlike deleteCharacter, which takes the id first, so callers must
     * mind the argument order.
     */
    public static void deleteLanguage(SQLiteDatabase database, int languageId) {
        database.execSQL("DELETE FROM characterLanguageProfs WHERE languageId=" + languageId + ";");
    }

    /**
     * Removes all language rows for the character and leaves the languages table untouched.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM characterLanguageProfs WHERE characterId=" + characterId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase database) {
        return false;
    }

    /**
     * Filters on languageId and returns character id and name pairs from the view.
     */
    public static List<ListObject> getCharactersByLanguageId(int languageId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterLanguageProfsView",
                "characterId, characterName", "languageId", languageId);
    }

    public static List<ListObject> getLanguagesByCharacterId(int characterId, SQLiteDatabase database) {
        return Util.getListNames(database, "characterLanguageProfsView",
                "languageId, languageName", "characterId", characterId);
    }

}
