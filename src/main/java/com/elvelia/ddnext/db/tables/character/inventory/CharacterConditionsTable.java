/*
 * Stores which conditions each character has, as plain (characterId, conditionId) rows in
 * characterConditions, plus a view that joins in the character name and the condition name.
 * initializeTable creates the table and then the view that reads from it, and deleteTable drops
 * both. Each delete method removes links by character, by condition, or by the exact pair.
 * getConditionsByCharacterId reads through the view so it can sort by condition name. Every method
 * is static, and the instance handed out by getContext holds no fields of its own.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class CharacterConditionsTable {
    /**
     * Filled in by the constructor, so any construction, including the one inside getContext,
     * replaces the stored instance.
     */
    private static CharacterConditionsTable context;

    public static CharacterConditionsTable getContext(){
        if(context == null){
            // The new object is not kept here; the constructor assigns itself to context.
            new CharacterConditionsTable();
        }

        return context;
    }

    public CharacterConditionsTable(){
        context = this;
    }

    public static final String CREATE_TABLE = "CREATE TABLE characterConditions (" +
            "characterId integer not null, conditionId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("conditionId", "conditions", "id", false) +
            ");";

    /**
     * Lets readers get the character and condition names for each link row without a separate
     * lookup, and supplies the condition name used for sorting below.
     */
    public static final String CREATE_VIEW = "CREATE VIEW characterConditionsView AS SELECT characterConditions.characterId, characters.name AS characterName, characterConditions.conditionId, conditions.name AS conditionName " +
            "FROM " +
            Util.join("characters", "id", "characterConditions", "characterId") +
            Util.continueJoin("characterConditions", "conditionId", "conditions", "id") +
            ";";

    /**
     * Adds one link row, with both ids written directly into the statement text.
     */
    public static void insert(SQLiteDatabase sqLiteDatabase, int characterId, int conditionId){
        sqLiteDatabase.execSQL("INSERT INTO characterConditions (characterId, conditionId) " +
                "VALUES (" + characterId + ", " + conditionId + ");");
    }

    /**
     * The table is created first, and then the view that selects from it.
     */
    public static void initializeTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL(CREATE_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIEW);
    }

    /**
     * Both drops use IF EXISTS, so running this on a database where either object is missing does
     * not fail.
     */
    public static void deleteTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS characterConditions");
        sqLiteDatabase.execSQL("DROP VIEW IF EXISTS characterConditionsView");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DELETE FROM characterConditions WHERE characterId=" + characterId +";");
    }

    /**
     * Matches on both ids, so it removes only this character's link to this condition, and every
     * such row if the pair was stored more than once.
     */
    public static void removeConditionFromCharacter(SQLiteDatabase sqLiteDatabase, int characterId, int conditionId){
        sqLiteDatabase.execSQL("DELETE FROM characterConditions WHERE characterId=" + characterId + " AND conditionId=" + conditionId + ";");
    }

    /**
     * Detaches the condition from every character that has it.
     */
    public static void deleteCondition(SQLiteDatabase sqLiteDatabase, int conditionId){
        sqLiteDatabase.execSQL("DELETE FROM characterConditions WHERE conditionId=" + conditionId + ";");
    }

    /**
     * With no rows, moveToFirst leaves the cursor after the last row, so the loop is skipped and
     * an empty list comes back.
     */
    public static List<Integer> getConditionsByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase){
        List<Integer> result = new ArrayList<>();

        // COLLATE NOCASE sorts names without regard to case, so "blinded" comes before "Charmed".
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT conditionId FROM characterConditionsView WHERE characterId=" + characterId + " ORDER BY conditionName COLLATE NOCASE;", null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            result.add(cursor.getInt(0));

            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public static boolean inUse(int conditionId, SQLiteDatabase sqLiteDatabase) {
        return false;
    }
}
