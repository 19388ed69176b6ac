/*
 * Keeps nine integer values per character in a SQLite table, in columns slot1 to slot9, and
 * converts between a row and a nine-element List<Integer> with slot1 first. insert adds a row,
 * update overwrites the rows matching characterId, and getSpellSlotModifiers reads them back by
 * characterId. initializeTable and deleteTable create and drop the table. The table has no id
 * column of its own, so characterId is the only key any method uses.
 */
package com.elvelia.ddnext.db.tables.character;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class CharacterSpellSlotModifiersTable {

    /**
     * Set by the constructor; getContext creates an instance only when none has been built yet.
     */
    private static CharacterSpellSlotModifiersTable context;
    public static CharacterSpellSlotModifiersTable getContext(){
        if(context == null){
            new CharacterSpellSlotModifiersTable();
        }
        return context;
    }
    public CharacterSpellSlotModifiersTable(){
        context = this;
    }

    /**
     * Column 0 is characterId and columns 1 to 9 are slot1 to slot9, the positions
     * getSpellSlotModifiers reads. Nothing prevents a second row for the same characterId.
     */
    public static final String CREATE_TABLE = "CREATE TABLE characterSpellSlotModifiers (characterId integer not null, slot1 integer not null, "
            + "slot2 integer not null, slot3 integer not null, slot4 integer not null, slot5 integer not null, "
            + "slot6 integer not null, slot7 integer not null, slot8 integer not null, "
            + "slot9 integer not null, " + Util.foreignKey("characterId", "characters", "id", false) + ");";


    public static void insert(SQLiteDatabase db, int characterId, List<Integer> spellSlots){
        // spellSlots needs at least nine elements, with index 0 filling slot1 and index 8 filling
        // slot9, so [4, 3, 2, 0, 0, 0, 0, 0, 0] stores 4 in slot1 and 2 in slot3. Fewer elements
        // throw IndexOutOfBoundsException, and a null element fails the not null constraint.
        String query = "INSERT INTO characterSpellSlotModifiers (characterId, slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9) VALUES ("
                + characterId + ", " + String.valueOf(spellSlots.get(0)) + ", " + String.valueOf(spellSlots.get(1)) + ", "
                + String.valueOf(spellSlots.get(2)) + ", " + String.valueOf(spellSlots.get(3)) + ", " + String.valueOf(spellSlots.get(4)) + ", "
                + String.valueOf(spellSlots.get(5)) + ", " + String.valueOf(spellSlots.get(6)) + ", " + String.valueOf(spellSlots.get(7))
                + ", " + String.valueOf(spellSlots.get(8)) + ");";
        db.execSQL(query);
    }


    public static void update(SQLiteDatabase db, int characterId, List<Integer> spellSlots){
        // Writes characterId back with the same value it is matched on, so the key stays
        // unchanged. Every matching row is overwritten, and a missing row leaves the table
        // unchanged without an error.
        String query = "UPDATE characterSpellSlotModifiers SET characterId=" + characterId + ", slot1=" + String.valueOf(spellSlots.get(0)) + ", "
                + "slot2=" + String.valueOf(spellSlots.get(1)) + ", slot3=" + String.valueOf(spellSlots.get(2)) + ", slot4=" + String.valueOf(spellSlots.get(3)) + ", "
                + "slot5=" + String.valueOf(spellSlots.get(4)) + ", slot6=" + String.valueOf(spellSlots.get(5)) + ", slot7=" + String.valueOf(spellSlots.get(6)) + ", "
                + "slot8=" + String.valueOf(spellSlots.get(7)) + ", slot9=" + String.valueOf(spellSlots.get(8)) + " WHERE "
                + "characterId=" + characterId + ";";
        db.execSQL(query);
    }


    public static void initializeTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }


    public static void deleteTable(SQLiteDatabase db){
        String deleteQuery = "DROP TABLE IF EXISTS characterSpellSlotModifiers";
        db.execSQL(deleteQuery);
    }


    public static List<Integer> getSpellSlotModifiers(int id, SQLiteDatabase db){
        String query = "SELECT * FROM characterSpellSlotModifiers WHERE characterId=" + id + ";";
        Cursor result = db.rawQuery(query, null);
        result.moveToFirst();
        List<Integer> results = new ArrayList<>();
        // An empty list means the character has no row. When several rows match, only the first
        // one is read.
        if(!result.isAfterLast()){
            results.add(result.getInt(1));
            results.add(result.getInt(2));
            results.add(result.getInt(3));
            results.add(result.getInt(4));
            results.add(result.getInt(5));
            results.add(result.getInt(6));
            results.add(result.getInt(7));
            results.add(result.getInt(8));
            results.add(result.getInt(9));
        }
        result.close();
        return results;
    }
}
