/*
 * Links characters to the tools they are proficient with in characterToolProfs, and
 * characterToolProfsView adds the character's name and the tool's name from toolsView. Rows hold
 * only the two ids. update replaces a character's set by deleting its rows and reinserting the
 * list, and the two lookups read the view in either direction through Util.getListNames.
 * initializeTable builds the view right after the table because the view selects from it.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterToolProfsTable {
    private static CharacterToolProfsTable context;

    /**
     * The tool foreign key points at toolsView, and the view joins the same source to get the tool
     * name.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE characterToolProfs (" +
            "characterId integer not null, " +
            "toolId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("toolId", "toolsView", "id", false) +
            ");";

    public static final String CREATE_VIEW =
            "CREATE VIEW characterToolProfsView AS SELECT " +
            "characterToolProfs.characterId, " +
            "characters.name AS characterName, " +
            "characterToolProfs.toolId, " +
            "toolsView.name AS toolName" +
            " FROM " +
            Util.join("characters", "id", "characterToolProfs", "characterId") +
            Util.continueJoin("characterToolProfs", "toolId", "toolsView", "id") +
            ";";

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS characterToolProfs");
        db.execSQL("DROP VIEW IF EXISTS characterToolProfsView");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterToolProfs WHERE characterId=" + characterId + ";");
    }

    /**
     * Removes a tool from every character that had it, matching on toolId alone.
     */
    public static void deleteTool(int toolId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterToolProfs WHERE toolId=" + toolId + ";");
    }

    public static void insert(SQLiteDatabase db, int characterId, int toolId) {
        final String INSERT_QUERY =
                "INSERT INTO characterToolProfs (" +
                "characterId, " +
                "toolId) VALUES (" +
                characterId + ", " + toolId + ");";

        db.execSQL(INSERT_QUERY);
    }

    /**
     * One INSERT per list entry, using only each entry's getId; an empty list adds nothing.
     */
    public static void insert(SQLiteDatabase db, int characterId, List<ListObject> tools) {
        for (int i = 0; i < tools.size(); i++) {
            insert(db, characterId, tools.get(i).getId());
        }
    }

    /**
     * The delete runs first so the new list replaces the character's tools rather than adding to
     * them.
     */
    public static void update(SQLiteDatabase db, int characterId, List<ListObject> tools) {
        deleteCharacter(characterId, db);

        insert(db, characterId, tools);
    }

    /**
     * Returns tool id and name pairs for one character, read from the view so the names need no
     * second query.
     */
    public static List<ListObject> getToolsByCharacterId(int characterId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterToolProfsView",
                                     "toolId, toolName",
                                     "characterId", characterId);
    }

    /**
     * The reverse lookup: the characters holding a given tool, as id and name pairs from the same
     * view.
     */
    public static List<ListObject> getCharactersByToolId(int toolId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterToolProfsView",
                "characterId, characterName",
                "toolId", toolId);
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Creates an instance on the first call; the constructor stores it in context, so the new
     * object needs no assignment here.
     */
    public static CharacterToolProfsTable getContext() {
        if(context == null) {
            new CharacterToolProfsTable();
        }
        return context;
    }

    public CharacterToolProfsTable() {
        context = this;
    }
}
