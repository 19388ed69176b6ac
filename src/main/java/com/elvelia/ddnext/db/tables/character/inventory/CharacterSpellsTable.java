/*
 * Links characters to spells and keeps three per-character flags for each link: prepared, active
 * and concentrating. The flags are stored as integers, and reads treat only 1 as true. The update
 * methods change flags on an existing link and never create one. Spell lists are read through
 * characterSpellsView sorted by spell name ignoring case, and SpellsTable builds each Spell from
 * its id plus the three flags. The missing-spell methods gather this character's spell ids from
 * the base table and pass them to SpellsTable.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class CharacterSpellsTable {

    private static CharacterSpellsTable context;
    /**
     * Both characterId and spellId are needed to find a single link, and every update and single
     * removal filters on the pair.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE characterSpells (" +
            "characterId integer not null, " +
            "spellId integer not null, " +
            "prepared integer not null, " +
            "active integer not null, " +
            "concentrating integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("spellId", "spells", "id", false) +
            ");";
    public static final String CREATE_VIEW =
            "CREATE VIEW characterSpellsView AS " +
            "SELECT characterSpells.characterId, characters.name AS characterName, " +
            "characterSpells.spellId, spells.name AS spellName, " +
            "characterSpells.prepared, characterSpells.active, characterSpells.concentrating FROM " +
            Util.join("characters", "id", "characterSpells", "characterId") +
            Util.continueJoin("characterSpells", "spellId", "spells", "id") +
            ";";

    public static CharacterSpellsTable getContext() {
        if (context == null) {
            new CharacterSpellsTable();
        }
        return context;
    }

    public CharacterSpellsTable() {
        context = this;
    }

    /**
     * The flags are written exactly as given, so a caller that passes 2 stores 2, and that row
     * later reads back as false because reads compare with 1.
     */
    public static void insert(SQLiteDatabase database, int characterId, int spellId,
                              int prepared, int active, int concentrating) {
        database.execSQL(
                "INSERT INTO characterSpells (characterId, spellId, prepared, active, concentrating) " +
                "VALUES (" + characterId + ", " + spellId + ", " + prepared + ", " + active + ", " + concentrating + ");"
        );
    }

    /**
     * Maps true to 1 and false to 0. If the character has no link to the spell, no row matches and
     * nothing changes.
     */
    public static void updatePrepared(SQLiteDatabase database, int characterId, int spellId, boolean prepared) {
        database.execSQL(
                "UPDATE characterSpells SET " +
                "prepared=" + (prepared ? 1 : 0) + " " +
                "WHERE characterId=" + characterId + " " +
                "AND spellId=" + spellId + ";"
        );
    }

    public static void updateActive(SQLiteDatabase database, int characterId, int spellId, boolean active) {
        database.execSQL(
                "UPDATE characterSpells SET " +
                "active=" + (active ? 1 : 0) + " " +
                "WHERE characterId=" + characterId + " " +
                "AND spellId=" + spellId + ";"
        );
    }

    public static void updateConcentrating(SQLiteDatabase database, int characterId, int spellId, boolean concentrating) {
        database.execSQL(
                "UPDATE characterSpells SET " +
                "concentrating=" + (concentrating ? 1 : 0) + " " +
                "WHERE characterId=" + characterId + " " +
                "AND spellId=" + spellId + ";"
        );
    }

    /**
     * Sets both flags in one statement, so no reader can see one changed without the other.
     */
    public static void updateActiveConcentrating(SQLiteDatabase database, int characterId, int spellId, boolean active, boolean concentrating) {
        database.execSQL(
                "UPDATE characterSpells SET " +
                "active=" + (active ? 1 : 0) + ", " +
                "concentrating=" + (concentrating ? 1 : 0) + " " +
                "WHERE characterId=" + characterId + " " +
                "AND spellId=" + spellId + ";"
        );
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS characterSpells");
        database.execSQL("DROP VIEW IF EXISTS characterSpellsView");
    }

    /**
     * Removes every spell link for the character and leaves the spells themselves untouched.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM characterSpells WHERE characterId=" + characterId + ";");
    }

    public static void removeSpellFromCharacter(SQLiteDatabase database, int characterId, int spellId) {
        database.execSQL("DELETE FROM characterSpells WHERE characterId=" + characterId + " AND spellId=" + spellId + ";");
    }

    /**
     * Removes this spell from every character that has it.
     */
    public static void deleteSpell(SQLiteDatabase database, int spellId) {
        database.execSQL("DELETE FROM characterSpells WHERE spellId=" + spellId + ";");
    }

    public static boolean inUse(int id, SQLiteDatabase database) {
        return false;
    }

    /**
     * Flags are decoded by comparing with 1. For example, a row (12, 1, 0, 1) gives spell 12 as
     * prepared, not active and concentrating.
     */
    public static List<Spell> getSpellsByCharacterId(int characterId, SQLiteDatabase database) {
        List<Spell> spells = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "SELECT spellId, prepared, active, concentrating FROM characterSpellsView " +
                "WHERE characterId=" + characterId + " " +
                "ORDER BY spellName COLLATE NOCASE;",
                null
        );
        int spellId;
        boolean prepared, active, concentrating;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            spellId = cursor.getInt(0);
            prepared = (cursor.getInt(1) == 1);
            active = (cursor.getInt(2) == 1);
            concentrating = (cursor.getInt(3) == 1);
            spells.add(SpellsTable.getSpell(spellId, prepared, active, concentrating, database));
            cursor.moveToNext();
        }
        cursor.close();
        return spells;
    }

    /**
     * Reads the base table rather than the view, so the ids passed on are the stored links
     * whatever the view's joins would return. If the character has no spells, an empty list is
     * passed.
     */
    public static List<Spell> getMissingSpellsByCharacterId(SQLiteDatabase database, int characterId) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "SELECT spellId FROM characterSpells WHERE characterId=" + characterId + ";",
                null
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return SpellsTable.getMissingSpells(database, ids);
    }

    /**
     * Gathers the same ids as getMissingSpellsByCharacterId, but asks SpellsTable for a count
     * instead of the spells.
     */
    public static int getMissingSpellsByCharacterIdCount(SQLiteDatabase database, int characterId) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "SELECT spellId FROM characterSpells WHERE characterId=" + characterId + ";",
                null
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return SpellsTable.getMissingSpellsCount(database, ids);
    }

    /**
     * Util.getListNames reads the spellId and spellName columns of the view for rows whose
     * characterId matches.
     */
    public static List<ListObject> getSpellIds(SQLiteDatabase database, int characterId) {
        return Util.getListNames(database, "characterSpellsView",
                "spellId, spellName", "characterId", characterId);
    }

}
