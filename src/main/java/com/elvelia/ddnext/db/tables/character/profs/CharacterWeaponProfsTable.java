/*
 * Links characters to the weapon categories they are proficient with in characterWeaponProfs.
 * characterWeaponProfsView joins in the character's name and, as weaponName, the category column
 * of weaponCategoriesView. Rows hold just the two ids. update swaps a character's whole set by
 * deleting and then reinserting, and the lookups query the view by characterId or by weaponId
 * through Util.getListNames. The view is created straight after the table because it selects from
 * it.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterWeaponProfsTable {
    private static CharacterWeaponProfsTable context;

    /**
     * weaponId is tied to weaponCategoriesView by its id, the same source the view reads names
     * from.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE characterWeaponProfs (" +
                    "characterId integer not null, " +
                    "weaponId integer not null, " +
                    Util.foreignKey("characterId", "characters", "id", true) +
                    Util.foreignKey("weaponId", "weaponCategoriesView", "id", false) +
                    ");";

    /**
     * weaponName is taken from the category column, so lookups by character return category names
     * paired with weaponId.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW characterWeaponProfsView AS SELECT " +
                    "characterWeaponProfs.characterId, " +
                    "characters.name AS characterName, " +
                    "characterWeaponProfs.weaponId, " +
                    "weaponCategoriesView.category AS weaponName" +
                    " FROM " +
                    Util.join("characters", "id", "characterWeaponProfs", "characterId") +
                    Util.continueJoin("characterWeaponProfs", "weaponId", "weaponCategoriesView", "id") +
                    ";";

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS characterWeaponProfs");
        db.execSQL("DROP VIEW IF EXISTS characterWeaponProfsView");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterWeaponProfs WHERE characterId=" + characterId + ";");
    }

    /**
     * Clears one weapon id from every character, for use when that entry goes away.
     */
    public static void deleteWeapon(int weaponId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterWeaponProfs WHERE weaponId=" + weaponId + ";");
    }

    public static void insert(SQLiteDatabase db, int characterId, int weaponId) {
        final String INSERT_QUERY =
                "INSERT INTO characterWeaponProfs (" +
                        "characterId, " +
                        "weaponId) VALUES (" +
                        characterId + ", " + weaponId + ");";

        db.execSQL(INSERT_QUERY);
    }

    /**
     * Inserts one row per entry using only getId, in list order; an empty list adds nothing.
     */
    public static void insert(SQLiteDatabase db, int characterId, List<ListObject> weapons) {
        for (int i = 0; i < weapons.size(); i++) {
            insert(db, characterId, weapons.get(i).getId());
        }
    }

    /**
     * Deleting before inserting makes the list the character's complete set of weapon rows.
     */
    public static void update(SQLiteDatabase db, int characterId, List<ListObject> weapons) {
        deleteCharacter(characterId, db);

        insert(db, characterId, weapons);
    }

    /**
     * Gives weaponId and weaponName pairs for one character from the view.
     */
    public static List<ListObject> getWeaponsByCharacterId(int characterId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterWeaponProfsView",
                "weaponId, weaponName",
                "characterId", characterId);
    }

    /**
     * Lists the characters linked to a weapon id, as id and name pairs.
     */
    public static List<ListObject> getCharactersByWeaponId(int weaponId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterWeaponProfsView",
                "characterId, characterName",
                "weaponId", weaponId);
    }

    /**
     * Returns false for any id without querying the database.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Creates an instance on the first call; the constructor stores it in context, which is why
     * the result is not assigned here.
     */
    public static CharacterWeaponProfsTable getContext() {
        if(context == null) {
            new CharacterWeaponProfsTable();
        }
        return context;
    }

    public CharacterWeaponProfsTable() {
        context = this;
    }
}
