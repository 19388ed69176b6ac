/*
 * Stores free-text notes for characters. Each note has its own id, and one character may have many
 * notes. insert returns the new note's id through Util.getNewId. update rewrites the owner and the
 * text of one note by its id. getNotesByCharacterId returns (id, note) pairs through
 * Util.getListNames, using the note text as the name.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterNotesTable {
    /**
     * Assigned by the constructor, so getContext's construction call fills it in as a side effect.
     */
    private static CharacterNotesTable context;

    public static CharacterNotesTable getContext(){
        if(context == null){
            new CharacterNotesTable();
        }

        return context;
    }

    public CharacterNotesTable(){
        context = this;
    }

    public static final String CREATE_TABLE = "CREATE TABLE characterNotes (" +
            "id integer primary key autoincrement, characterId integer not null, note text not null, " +
            Util.foreignKey("characterId", "characters", "id", false) +
            ");";

    public static void initializeData(SQLiteDatabase sqLiteDatabase){

    }

    /**
     * The text is passed through Util.getSafeString before it is quoted. Here Util.getNewId is
     * called with only the table name.
     */
    public static int insert(SQLiteDatabase sqLiteDatabase, int characterId, String note){
        sqLiteDatabase.execSQL("INSERT INTO characterNotes (characterId, note) " +
                "VALUES (" + characterId + ", '" + Util.getSafeString(note) + "');");

        return Util.getNewId(sqLiteDatabase, "characterNotes");
    }

    /**
     * The row is found by note id alone, so passing a different characterId moves the note to that
     * character.
     */
    public static void update(SQLiteDatabase sqLiteDatabase, int noteId, int characterId, String note){
        sqLiteDatabase.execSQL("UPDATE characterNotes SET characterId=" + characterId + ", note='" + Util.getSafeString(note) + "' WHERE id=" + noteId + ";");
    }

    /**
     * The table is created before initializeData runs, and initializeData has an empty body.
     */
    public static void initializeTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL(CREATE_TABLE);

        initializeData(sqLiteDatabase);
    }

    public static boolean inUse(int id, SQLiteDatabase sqLiteDatabase){
        return false;
    }

    public static void deleteTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS characterNotes");
    }

    /**
     * Deletes one note by id, whichever character owns it.
     */
    public static void deleteNote(int noteId, SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DELETE FROM characterNotes WHERE id=" + noteId + ";");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DELETE FROM characterNotes WHERE characterId=" + characterId + ";");
    }

    /**
     * The note text fills the name column of each returned pair.
     */
    public static List<ListObject> getNotesByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase){
        return Util.getListNames(sqLiteDatabase, "characterNotes", "id, note", "characterId", characterId);
    }
}
