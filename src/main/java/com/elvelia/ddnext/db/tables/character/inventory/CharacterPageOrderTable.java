/*
 * Records which play pages each character shows and in what sequence, as (characterId, pageId,
 * visible) rows. No position column exists, so the order is the order of inserts.
 * getPlayingPagesByCharacterId rebuilds that order as 1-based positions from the sequence of rows
 * in its query result. insertDefaultPageOrder seeds a character from Util.getPlayingPages.
 * updateCharacter replaces all of a character's rows by deleting them and then reinserting the
 * given list.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayingPage;
import com.elvelia.ddnext.model.PlayingPageOrder;

import java.util.ArrayList;
import java.util.List;

public class CharacterPageOrderTable {
    /**
     * Assigned by the constructor, so getContext's construction call fills it in as a side effect.
     */
    private static CharacterPageOrderTable context;

    public static CharacterPageOrderTable getContext(){
        if(context == null){
            new CharacterPageOrderTable();
        }

        return context;
    }

    public CharacterPageOrderTable(){
        context = this;
    }

    /**
     * Holds a page id and a 0/1 visibility flag per row. The sequence of pages is not stored in
     * any column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE characterPageOrder (" +
            "characterId integer not null, pageId integer not null, visible integer not null, " +
            Util.foreignKey("characterId", "characters", "id", false) +
            ");";

    public static void insert(SQLiteDatabase sqLiteDatabase, int characterId, int pageId, boolean visible){
        sqLiteDatabase.execSQL("INSERT INTO characterPageOrder (characterId, pageId, visible) " +
                "VALUES (" + characterId + ", " + pageId + ", " + (visible ? 1 : 0) + ");");
    }

    /**
     * Only each page's id and visibility are written. The list order is kept solely through the
     * order of the inserts.
     */
    public static void insert(SQLiteDatabase sqLiteDatabase, int characterId, List<PlayingPageOrder> pages) {
        for (int i = 0; i < pages.size(); i ++) {
            PlayingPageOrder pageOrder = pages.get(i);

            insert(sqLiteDatabase, characterId, pageOrder.getPlayingPage().getPageId(), pageOrder.isVisible());
        }
    }

    /**
     * The order of the list returned by Util.getPlayingPages becomes the character's starting page
     * order.
     */
    public static void insertDefaultPageOrder(SQLiteDatabase sqLiteDatabase, int characterId){
        insert(sqLiteDatabase, characterId, Util.getPlayingPages());
    }

    /**
     * The old rows are deleted first. Without that, the new list would be added after the existing
     * rows and each page would appear twice.
     */
    public static void updateCharacter(SQLiteDatabase sqLiteDatabase, int characterId, List<PlayingPageOrder> pages){
        deleteCharacter(characterId, sqLiteDatabase);
        insert(sqLiteDatabase, characterId, pages);
    }



    public static void initializeTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    public static void deleteTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS characterPageOrder");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DELETE FROM characterPageOrder WHERE characterId=" + characterId + ";");
    }

    /**
     * Returns page ids only, so pages marked not visible are still included.
     */
    public static List<Integer> getPagesByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase){
        List<Integer> result = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT pageId FROM characterPageOrder WHERE characterId=" + characterId + ";", null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            result.add(cursor.getInt(0));

            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    /**
     * Neither query has an ORDER BY, so positions follow the order in which SQLite returns the
     * rows.
     */
    public static List<PlayingPageOrder> getPlayingPagesByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase) {
        List<PlayingPageOrder> result = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT pageId, visible FROM characterPageOrder WHERE characterId=" + characterId + ";", null);

        cursor.moveToFirst();
        // Positions start at 1 and rise by one per row, so the third row returned gets position 3.
        int counter = 1;

        while(!cursor.isAfterLast()){
            result.add(new PlayingPageOrder(PlayingPage.getPage(cursor.getInt(0)), cursor.getInt(1) == 1, counter));

            cursor.moveToNext();
            counter++;
        }

        cursor.close();

        return result;
    }
}
