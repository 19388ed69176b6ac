/*
 * Links characters to weapon types in characterWeaponTypeProfs, with characterWeaponTypeProfsView
 * adding the character's name and the type's name from weaponTypes. The table holds only id pairs.
 * update replaces a character's list by deleting its rows and reinserting, and the two lookups
 * read the view keyed by characterId or by weaponTypeId through Util.getListNames. initializeTable
 * must run CREATE_TABLE before CREATE_VIEW because the view selects from the new table.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterWeaponTypeProfsTable {
    private static CharacterWeaponTypeProfsTable context;

    /**
     * weaponTypeId references the id of the weaponTypes table, which the view also joins for the
     * type's name.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE characterWeaponTypeProfs (" +
            "characterId integer not null, " +
            "weaponTypeId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("weaponTypeId", "weaponTypes", "id", false) +
            ");";

    /**
     * Joins characters on characterId and then weaponTypes on weaponTypeId, so each row pairs both
     * ids with their names.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW characterWeaponTypeProfsView AS SELECT " +
            "characterWeaponTypeProfs.characterId, " +
            "characters.name AS characterName, " +
            "characterWeaponTypeProfs.weaponTypeId, " +
            "weaponTypes.name AS weaponTypeName" +
            " FROM " +
            Util.join("characters", "id", "characterWeaponTypeProfs", "characterId") +
            Util.continueJoin("characterWeaponTypeProfs", "weaponTypeId", "weaponTypes", "id") +
            ";";

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS characterWeaponTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS characterWeaponTypeProfsView");
    }

    /**
     * Deletes all of one character's weapon type rows; update relies on this before reinserting.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterWeaponTypeProfs WHERE characterId=" + characterId + ";");
    }

    public static void insert(SQLiteDatabase db, int characterId, int weaponTypeId) {
        final String INSERT_QUERY =
                "INSERT INTO characterWeaponTypeProfs (" +
                "characterId, " +
                "weaponTypeId) VALUES (" +
                characterId + ", " + weaponTypeId + ");";

        db.execSQL(INSERT_QUERY);
    }

    /**
     * Inserts one row per entry, taking only getId from each ListObject; nothing is written for an
     * empty list.
     */
    public static void insert(SQLiteDatabase db, int characterId, List<ListObject> weaponTypes) {
        for (int i = 0; i < weaponTypes.size(); i++) {
            insert(db, characterId, weaponTypes.get(i).getId());
        }
    }

    /**
     * Runs the delete first so the given list becomes the character's entire set of weapon types.
     */
    public static void update(SQLiteDatabase db, int characterId, List<ListObject> weaponTypes) {
        deleteCharacter(characterId, db);

        insert(db, characterId, weaponTypes);
    }

    /**
     * Gives weaponTypeId and weaponTypeName pairs for one character, read from the view.
     */
    public static List<ListObject> getWeaponTypesByCharacterId(int characterId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterWeaponTypeProfsView",
                                     "weaponTypeId, weaponTypeName",
                                     "characterId", characterId);
    }

    /**
     * The reverse lookup, listing the characters that have a given weapon type.
     */
    public static List<ListObject> getCharactersByWeaponTypeId(int weaponTypeId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterWeaponTypeProfsView",
                "characterId, characterName",
                "weaponTypeId", weaponTypeId);
    }

    /**
     * Returns false for any id; the database argument is not read.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Creates an instance on the first call; since the constructor sets context, the new object is
     * not assigned here.
     */
    public static CharacterWeaponTypeProfsTable getContext() {
        if(context == null) {
            new CharacterWeaponTypeProfsTable();
        }
        return context;
    }

    public CharacterWeaponTypeProfsTable() {
        context = this;
    }
}
