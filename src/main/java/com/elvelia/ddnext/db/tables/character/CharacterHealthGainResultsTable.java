/*
 * Stores 19 integers per character, one for each level from 2 to 20, in a SQLite table, and
 * converts between a row and a 19-element List<Integer>. Callers create the table with
 * initializeTable. They add a row with insert, which returns the new row id, and change it with
 * update, which matches on characterId. getHealthResults reads a row back by that returned row id
 * rather than by characterId. deleteCharacter removes one character's rows, and deleteTable or
 * upgradeDBVersion11 drop the whole table. Every statement is built by concatenating the int and
 * Integer values into the SQL text.
 */
package com.elvelia.ddnext.db.tables.character;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class CharacterHealthGainResultsTable {

    /**
     * Holds the most recently constructed instance. The constructor assigns it, so getContext
     * returns whichever instance was built last and creates one only when none exists yet.
     */
    private static CharacterHealthGainResultsTable context;
    public static CharacterHealthGainResultsTable getContext(){
        if(context == null){
            new CharacterHealthGainResultsTable();
        }
        return context;
    }
    public CharacterHealthGainResultsTable(){
        context = this;
    }


    /**
     * getHealthResults depends on this column order: index 0 is id, 1 is characterId, and 2
     * through 20 are level2 through level20. The foreign-key clause on characterId comes from
     * Util.foreignKey. characterId has no unique constraint, so one character can own several
     * rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE characterHealthGainResults (id integer primary key autoincrement, characterId integer not null, " +
            "level2 integer not null, level3 integer not null, level4 integer not null, level5 integer not null, level6 integer not null, level7 integer not null, " +
            "level8 integer not null, level9 integer not null, level10 integer not null, level11 integer not null, level12 integer not null, level13 integer not null, " +
            "level14 integer not null, level15 integer not null, level16 integer not null, level17 integer not null, level18 integer not null, level19 integer not null, " +
            "level20 integer not null, " + Util.foreignKey("characterId", "characters", "id", false) + ");";


    /**
     * Inserts a new character health result into the table.
     */
    public static int insert(SQLiteDatabase db, int characterId, List<Integer> healthResults){
        // healthResults must hold at least 19 values, with index 0 going to level2 and index 18 to
        // level20, so [5, 7, ...] stores 5 as level2 and 7 as level3. A shorter list throws
        // IndexOutOfBoundsException before any SQL runs, and extra elements are ignored. A null
        // element becomes the text null, which the not null columns reject when execSQL runs.
        String query = "INSERT INTO characterHealthGainResults (characterId, level2, level3, level4, level5, level6, level7, level8, level9, level10, " +
                "level11, level12, level13, level14, level15, level16, level17, level18, level19, level20) VALUES (" + characterId + ", " +
                String.valueOf(healthResults.get(0)) + ", " + String.valueOf(healthResults.get(1)) + ", " + String.valueOf(healthResults.get(2)) + ", " +
                String.valueOf(healthResults.get(3)) + ", " + String.valueOf(healthResults.get(4)) + ", " + String.valueOf(healthResults.get(5)) + ", " +
                String.valueOf(healthResults.get(6)) + ", " + String.valueOf(healthResults.get(7)) + ", " + String.valueOf(healthResults.get(8)) + ", " +
                String.valueOf(healthResults.get(9)) + ", " + String.valueOf(healthResults.get(10)) + ", " + String.valueOf(healthResults.get(11)) + ", " +
                String.valueOf(healthResults.get(12)) + ", " + String.valueOf(healthResults.get(13)) + ", " + String.valueOf(healthResults.get(14)) + ", " +
                String.valueOf(healthResults.get(15)) + ", " + String.valueOf(healthResults.get(16)) + ", " + String.valueOf(healthResults.get(17)) + ", " +
                String.valueOf(healthResults.get(18)) + ");";
        db.execSQL(query);
        // The returned id comes from Util.getNewId for this table, so it is the id of the row
        // inserted here.
        return Util.getNewId(db, "characterHealthGainResults");
    }


    /**
     * Updates an existing character health result.
     */
    public static void update(SQLiteDatabase db, int characterId, List<Integer> healthResults){
        // Uses the same index-to-level mapping as insert. The WHERE clause matches on characterId,
        // so every row of that character is overwritten. If the character has no row, nothing
        // changes and no error is raised.
        String query = "UPDATE characterHealthGainResults SET level2=" + String.valueOf(healthResults.get(0)) + ", level3=" +
                String.valueOf(healthResults.get(1)) + ", level4=" + String.valueOf(healthResults.get(2)) + ", level5=" +
                String.valueOf(healthResults.get(3)) + ", level6=" + String.valueOf(healthResults.get(4)) + ", level7=" +
                String.valueOf(healthResults.get(5)) + ", level8=" + String.valueOf(healthResults.get(6)) + ", level9=" +
                String.valueOf(healthResults.get(7)) + ", level10=" + String.valueOf(healthResults.get(8)) + ", level11=" +
                String.valueOf(healthResults.get(9)) + ", level12=" + String.valueOf(healthResults.get(10)) + ", level13=" +
                String.valueOf(healthResults.get(11)) + ", level14=" + String.valueOf(healthResults.get(12)) + ", level15=" +
                String.valueOf(healthResults.get(13)) + ", level16=" + String.valueOf(healthResults.get(14)) + ", level17=" +
                String.valueOf(healthResults.get(15)) + ", level18=" + String.valueOf(healthResults.get(16)) + ", level19=" +
                String.valueOf(healthResults.get(17)) + ", level20=" + String.valueOf(healthResults.get(18)) + " WHERE characterId=" + characterId + ";";
        db.execSQL(query);
    }


    public static void initializeTable(SQLiteDatabase db){
        // CREATE_TABLE has no IF NOT EXISTS, so this throws if the table is already present.
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }


    private static void initializeData(SQLiteDatabase db){

    }


    public static void upgradeDBVersion11(SQLiteDatabase db){
        // Only drops the table and does not recreate it, so insert and the queries fail until
        // initializeTable runs again.
        deleteTable(db);
    }


    public static void deleteTable(SQLiteDatabase db){
        // IF EXISTS turns the drop into a no-op when the table is already gone.
        String deleteQuery = "DROP TABLE IF EXISTS characterHealthGainResults";
        db.execSQL(deleteQuery);
    }


    public static void deleteCharacter(int id, SQLiteDatabase db){
        // Removes every row belonging to the character, whatever row id each one has.
        String deleteQuery = "DELETE FROM characterHealthGainResults WHERE characterId=" + id + ";";
        db.execSQL(deleteQuery);
    }


    public static List<Integer> getHealthResults(int id, SQLiteDatabase db){
        // Matches on the row's own id, the value insert returns, not on characterId, so passing a
        // character id here finds a different row or none.
        String query = "SELECT * FROM characterHealthGainResults WHERE id=" + id + ";";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<Integer> healthResults = new ArrayList<>();
        // With no matching row the cursor is already past the end, and an empty list is returned.
        // Otherwise columns 2 through 20 yield 19 values with level2 first, the same list order
        // that insert and update take.
        if(!cursor.isAfterLast()){
            healthResults.add(cursor.getInt(2));
            healthResults.add(cursor.getInt(3));
            healthResults.add(cursor.getInt(4));
            healthResults.add(cursor.getInt(5));
            healthResults.add(cursor.getInt(6));
            healthResults.add(cursor.getInt(7));
            healthResults.add(cursor.getInt(8));
            healthResults.add(cursor.getInt(9));
            healthResults.add(cursor.getInt(10));
            healthResults.add(cursor.getInt(11));
            healthResults.add(cursor.getInt(12));
            healthResults.add(cursor.getInt(13));
            healthResults.add(cursor.getInt(14));
            healthResults.add(cursor.getInt(15));
            healthResults.add(cursor.getInt(16));
            healthResults.add(cursor.getInt(17));
            healthResults.add(cursor.getInt(18));
            healthResults.add(cursor.getInt(19));
            healthResults.add(cursor.getInt(20));
        }
        cursor.close();
        return healthResults;
    }

}
