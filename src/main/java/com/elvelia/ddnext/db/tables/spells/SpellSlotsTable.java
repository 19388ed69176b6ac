/*
 * Manages the spellSlots SQLite table, which stores nine slot counts per caster type and level,
 * keyed by the pair of their ids. initializeTable creates the schema and seeds rows for caster
 * types 1 to 5 at levels 1 to 20. Two upgrade steps follow: one adds a showToUser flag along with
 * flagged-off caster type 0 rows, and a later one rewrites four rows. Reads select whole rows with
 * SELECT * and map them by fixed column positions into SpellSlots objects, resolving the level
 * through LevelsTable. Every statement is built by concatenating numeric values and runs on the
 * SQLiteDatabase passed in.
 */
package com.elvelia.ddnext.db.tables.spells;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.ArrayList;
import java.util.List;

public class SpellSlotsTable {
    private static SpellSlotsTable context;

    /**
     * Returns the instance stored by the constructor, creating one first if none exists. Since
     * every constructor call replaces the stored reference, after a second new SpellSlotsTable()
     * this returns the newer object.
     */
    public static SpellSlotsTable getContext() {
        if (context == null) {
            new SpellSlotsTable();
        }

        return context;
    }

    public SpellSlotsTable() {
        context = this;
    }

    /**
     * Zero-based positions in a SELECT * row, which follow the column order of CREATE_TABLE:
     * casterTypeId is 0 and unread, levelId is 1, and slot1 through slot9 are 2 through 10.
     * showToUser is appended by ALTER TABLE, lands at 11, and so does not shift these.
     */
    private static final int LEVEL_ID_INDEX = 1;
    private static final int SLOT_1_INDEX = 2;
    private static final int SLOT_2_INDEX = 3;
    private static final int SLOT_3_INDEX = 4;
    private static final int SLOT_4_INDEX = 5;
    private static final int SLOT_5_INDEX = 6;
    private static final int SLOT_6_INDEX = 7;
    private static final int SLOT_7_INDEX = 8;
    private static final int SLOT_8_INDEX = 9;
    private static final int SLOT_9_INDEX = 10;

    /**
     * The composite primary key allows one row per caster type and level, so a second insert for
     * the same pair makes execSQL throw an SQLException. The showToUser column that the reads
     * filter on is not part of this schema and exists only after upgradeDBVersion11 has run.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE spellSlots " +
        "(" +
            "casterTypeId integer not null, " +
            "levelId integer not null, " +
            "slot1 integer not null, " +
            "slot2 integer not null, " +
            "slot3 integer not null, " +
            "slot4 integer not null, " +
            "slot5 integer not null, " +
            "slot6 integer not null, " +
            "slot7 integer not null, " +
            "slot8 integer not null, " +
            "slot9 integer not null, " +
            Util.foreignKey("casterTypeId", "casterTypes", "id", true) +
            Util.foreignKey("levelId", "levels", "id", true) +
            " PRIMARY KEY (casterTypeId, levelId)" +
        ");";

    /**
     * Leaves showToUser out of the column list, so once that column exists the new row takes its
     * default of 1 and is returned by the showToUser=1 queries.
     */
    public static void insert(SQLiteDatabase db, int casterTypeId, int levelId, int slot1, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7, int slot8, int slot9) {
        db.execSQL("INSERT INTO spellSlots (casterTypeId, levelId, " +
                "slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9" +
                ") VALUES (" +
                casterTypeId + ", " +
                levelId + ", " +
                slot1 + ", " +
                slot2 + ", " +
                slot3 + ", " +
                slot4 + ", " +
                slot5 + ", " +
                slot6 + ", " +
                slot7 + ", " +
                slot8 + ", " +
                slot9 +
                ");");
    }

    /**
     * Names showToUser explicitly, so it can run only after upgradeDBVersion11 has added that
     * column. The boolean is written as 1 or 0 because the column is an integer.
     */
    private static void insert(SQLiteDatabase db, int casterTypeId, int levelId, int slot1, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7, int slot8, int slot9, boolean showToUser) {
        db.execSQL("INSERT INTO spellSlots (casterTypeId, levelId, " +
                "slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9, showToUser" +
                ") VALUES (" +
                casterTypeId + ", " +
                levelId + ", " +
                slot1 + ", " +
                slot2 + ", " +
                slot3 + ", " +
                slot4 + ", " +
                slot5 + ", " +
                slot6 + ", " +
                slot7 + ", " +
                slot8 + ", " +
                slot9 + ", " +
                (showToUser ? 1 : 0) +
                ");");
    }

    /**
     * Inserts one row per list element, in list order, taking each level id from the element's
     * Level. An empty list inserts nothing. Two elements with the same level fail at the second
     * with a primary key error, and the earlier rows stay in place unless the caller runs this
     * inside a transaction.
     */
    public static void insert(SQLiteDatabase db, int casterTypeId, List<SpellSlots> spellSlots) {
        for (int i = 0; i < spellSlots.size(); i++) {
            SpellSlots slots = spellSlots.get(i);
            insert(db, casterTypeId, slots.getLevel().getId(), slots.getSlot1(), slots.getSlot2(), slots.getSlot3(), slots.getSlot4(), slots.getSlot5(), slots.getSlot6(), slots.getSlot7(), slots.getSlot8(), slots.getSlot9());
        }
    }

    /**
     * Overwrites all nine slot columns of the one row matching the caster type and level, so a
     * caller changing one slot must still pass the current values of the others. If no row
     * matches, SQLite changes nothing and raises no error.
     */
    public static void update(SQLiteDatabase db, int casterTypeId, int levelId, int slot1, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7, int slot8, int slot9) {
        db.execSQL("UPDATE spellSlots SET " +
                "slot1=" + slot1 +
                ", slot2=" + slot2 +
                ", slot3=" + slot3 +
                ", slot4=" + slot4 +
                ", slot5=" + slot5 +
                ", slot6=" + slot6 +
                ", slot7=" + slot7 +
                ", slot8=" + slot8 +
                ", slot9=" + slot9 +
                " WHERE casterTypeId=" + casterTypeId +
                " AND levelId=" + levelId +
                ";");
    }

    /**
     * Applies the single-row update for each element. An element whose level has no stored row for
     * this caster type matches nothing in the WHERE clause, so this never adds new levels.
     */
    public static void update(SQLiteDatabase db, int casterTypeId, List<SpellSlots> spellSlots) {
        for (int i = 0; i < spellSlots.size(); i++) {
            SpellSlots slots = spellSlots.get(i);
            update(db, casterTypeId, slots.getLevel().getId(), slots.getSlot1(), slots.getSlot2(), slots.getSlot3(), slots.getSlot4(), slots.getSlot5(), slots.getSlot6(), slots.getSlot7(), slots.getSlot8(), slots.getSlot9());
        }
    }

    /**
     * Seeds twenty rows, levels 1 to 20, for each of caster types 1 to 5, a hundred inserts in
     * all. Rows are inserted even when every count is zero, as for all of caster type 5 and for
     * caster type 2 at level 1. Lookups for these therefore find a row of zeros rather than no
     * row.
     */
    public static void initializeData(SQLiteDatabase db) {
        insert(db, 1, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 1, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 1, 4, 4, 3, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 1, 5, 4, 3, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 1, 6, 4, 3, 3, 0, 0, 0, 0, 0, 0);
        insert(db, 1, 7, 4, 3, 3, 1, 0, 0, 0, 0, 0);
        insert(db, 1, 8, 4, 3, 3, 2, 0, 0, 0, 0, 0);
        insert(db, 1, 9, 4, 3, 3, 3, 1, 0, 0, 0, 0);
        insert(db, 1, 10, 4, 3, 3, 3, 2, 0, 0, 0, 0);
        insert(db, 1, 11, 4, 3, 3, 3, 2, 1, 0, 0, 0);
        insert(db, 1, 12, 4, 3, 3, 3, 2, 1, 0, 0, 0);
        insert(db, 1, 13, 4, 3, 3, 3, 2, 1, 1, 0, 0);
        insert(db, 1, 14, 4, 3, 3, 3, 2, 1, 1, 0, 0);
        insert(db, 1, 15, 4, 3, 3, 3, 2, 1, 1, 1, 0);
        insert(db, 1, 16, 4, 3, 3, 3, 2, 1, 1, 1, 0);
        insert(db, 1, 17, 4, 3, 3, 3, 2, 1, 1, 1, 1);
        insert(db, 1, 18, 4, 3, 3, 3, 3, 1, 1, 1, 1);
        insert(db, 1, 19, 4, 3, 3, 3, 3, 2, 1, 1, 1);
        insert(db, 1, 20, 4, 3, 3, 3, 3, 2, 2, 1, 1);

        insert(db, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 4, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 5, 4, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 7, 4, 3, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 8, 4, 3, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 9, 4, 3, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 10, 4, 3, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 11, 4, 3, 3, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 12, 4, 3, 3, 0, 0, 0, 0, 0, 0);
        insert(db, 2, 13, 4, 3, 3, 1, 0, 0, 0, 0, 0);
        insert(db, 2, 14, 4, 3, 3, 1, 0, 0, 0, 0, 0);
        insert(db, 2, 15, 4, 3, 3, 2, 0, 0, 0, 0, 0);
        insert(db, 2, 16, 4, 3, 3, 2, 0, 0, 0, 0, 0);
        insert(db, 2, 17, 4, 3, 3, 3, 1, 0, 0, 0, 0);
        insert(db, 2, 18, 4, 3, 3, 3, 1, 0, 0, 0, 0);
        insert(db, 2, 19, 4, 3, 3, 3, 2, 0, 0, 0, 0);
        insert(db, 2, 20, 4, 3, 3, 3, 2, 0, 0, 0, 0);

        insert(db, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 4, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 5, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 6, 3, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 7, 4, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 8, 4, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 9, 4, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 10, 4, 3, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 11, 4, 3, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 12, 4, 3, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 13, 4, 3, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 14, 4, 3, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 15, 4, 3, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 16, 4, 3, 3, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 17, 4, 3, 3, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 18, 4, 3, 3, 0, 0, 0, 0, 0, 0);
        insert(db, 3, 19, 4, 3, 3, 1, 0, 0, 0, 0, 0);
        insert(db, 3, 20, 4, 3, 3, 1, 0, 0, 0, 0, 0);

        // Each caster type 4 row holds a single non-zero column; for example, level 3 stores 2 in
        // slot2 and level 5 stores 2 in slot3.
        insert(db, 4, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 4, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 4, 3, 0, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 4, 4, 0, 2, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 4, 5, 0, 0, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 4, 6, 0, 0, 2, 0, 0, 0, 0, 0, 0);
        insert(db, 4, 7, 0, 0, 0, 2, 0, 0, 0, 0, 0);
        insert(db, 4, 8, 0, 0, 0, 2, 0, 0, 0, 0, 0);
        insert(db, 4, 9, 0, 0, 0, 0, 2, 0, 0, 0, 0);
        insert(db, 4, 10, 0, 0, 0, 0, 2, 0, 0, 0, 0);
        insert(db, 4, 11, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        insert(db, 4, 12, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        insert(db, 4, 13, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        insert(db, 4, 14, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        insert(db, 4, 15, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        insert(db, 4, 16, 0, 0, 0, 0, 3, 0, 0, 0, 0);
        insert(db, 4, 17, 0, 0, 0, 0, 0, 4, 0, 0, 0);
        insert(db, 4, 18, 0, 0, 0, 0, 0, 4, 0, 0, 0);
        insert(db, 4, 19, 0, 0, 0, 0, 0, 4, 0, 0, 0);
        insert(db, 4, 20, 0, 0, 0, 0, 0, 4, 0, 0, 0);

        insert(db, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 19, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        insert(db, 5, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Adds showToUser with default 1, so every existing row becomes visible to getSpellSlots, then
     * inserts caster type 0 rows flagged 0. Their counts match caster type 1 level for level, but
     * the 0 flag keeps them out of the per-caster-type reads, leaving them to
     * getMultiClassSpellSlots alone. The ALTER must come first because the flagged insert names
     * the new column.
     */
    public static void upgradeDBVersion11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE spellSlots ADD COLUMN showToUser integer DEFAULT 1;");
        //insert levels 1 through 20's multiclass spell slots
        insert(db, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, false);
        insert(db, 0, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, false);
        insert(db, 0, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0, false);
        insert(db, 0, 4, 4, 3, 0, 0, 0, 0, 0, 0, 0, false);
        insert(db, 0, 5, 4, 3, 2, 0, 0, 0, 0, 0, 0, false);
        insert(db, 0, 6, 4, 3, 3, 0, 0, 0, 0, 0, 0, false);
        insert(db, 0, 7, 4, 3, 3, 1, 0, 0, 0, 0, 0, false);
        insert(db, 0, 8, 4, 3, 3, 2, 0, 0, 0, 0, 0, false);
        insert(db, 0, 9, 4, 3, 3, 3, 1, 0, 0, 0, 0, false);
        insert(db, 0, 10, 4, 3, 3, 3, 2, 0, 0, 0, 0, false);
        insert(db, 0, 11, 4, 3, 3, 3, 2, 1, 0, 0, 0, false);
        insert(db, 0, 12, 4, 3, 3, 3, 2, 1, 0, 0, 0, false);
        insert(db, 0, 13, 4, 3, 3, 3, 2, 1, 1, 0, 0, false);
        insert(db, 0, 14, 4, 3, 3, 3, 2, 1, 1, 0, 0, false);
        insert(db, 0, 15, 4, 3, 3, 3, 2, 1, 1, 1, 0, false);
        insert(db, 0, 16, 4, 3, 3, 3, 2, 1, 1, 1, 0, false);
        insert(db, 0, 17, 4, 3, 3, 3, 2, 1, 1, 1, 1, false);
        insert(db, 0, 18, 4, 3, 3, 3, 3, 1, 1, 1, 1, false);
        insert(db, 0, 19, 4, 3, 3, 3, 3, 2, 1, 1, 1, false);
        insert(db, 0, 20, 4, 3, 3, 3, 3, 2, 2, 1, 1, false);
    }

    /**
     * Rewrites only levels 17 to 20. The zeros in the other eight positions are required because
     * update sets all nine columns, and they equal what initializeData seeded there. Rows for
     * levels 1 to 16 keep their seeded values.
     */
    public static void upgradeDBVersion21(SQLiteDatabase db) {
        //caster type 4, levels 17-20: the 4 slots move from slot6 to slot5
        update(db, 4, 17, 0, 0, 0, 0, 4, 0, 0, 0, 0);
        update(db, 4, 18, 0, 0, 0, 0, 4, 0, 0, 0, 0);
        update(db, 4, 19, 0, 0, 0, 0, 4, 0, 0, 0, 0);
        update(db, 4, 20, 0, 0, 0, 0, 4, 0, 0, 0, 0);
    }

    /**
     * Creates the schema and seeds it in one step. On a database where spellSlots already exists,
     * this fails at CREATE TABLE before any insert runs.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        // IF EXISTS turns dropping a missing table into a no-op, so this can precede
        // initializeTable on any database.
        db.execSQL("DROP TABLE IF EXISTS spellSlots");
    }

    public static void deleteCasterType(SQLiteDatabase db, int casterTypeId) {
        // Removes the rows for every level of the caster type. Passing 0 also removes the
        // flagged-off rows added by upgradeDBVersion11.
        db.execSQL("DELETE FROM spellSlots WHERE casterTypeId=" + casterTypeId + ";");
    }

    /**
     * Expects the cursor to already sit on a row. The level id read from column 1 is resolved to a
     * Level through LevelsTable.getLevel using the same database.
     */
    private static SpellSlots getSpellSlot(Cursor cursor, SQLiteDatabase db) {
        return new SpellSlots(LevelsTable.getLevel(cursor.getInt(LEVEL_ID_INDEX), db),
                cursor.getInt(SLOT_1_INDEX),
                cursor.getInt(SLOT_2_INDEX),
                cursor.getInt(SLOT_3_INDEX),
                cursor.getInt(SLOT_4_INDEX),
                cursor.getInt(SLOT_5_INDEX),
                cursor.getInt(SLOT_6_INDEX),
                cursor.getInt(SLOT_7_INDEX),
                cursor.getInt(SLOT_8_INDEX),
                cursor.getInt(SLOT_9_INDEX));
    }

    /**
     * Only rows flagged showToUser=1 match, so a caster type 0 row is treated as absent. On an
     * empty result, moveToFirst leaves the cursor after the last row, and the isAfterLast check
     * then keeps the default SpellSlots.
     */
    public static SpellSlots getSpellSlots(SQLiteDatabase db, int casterTypeId, int levelId) {
        Cursor cursor = db.rawQuery("SELECT * " +
                "FROM spellSlots " +
                "WHERE casterTypeId=" + casterTypeId +
                " AND levelId=" + levelId +
                " AND showToUser=1;", null);
        cursor.moveToFirst();
        SpellSlots result = new SpellSlots(); // won't be null
        if (!cursor.isAfterLast()) {
            result = getSpellSlot(cursor, db);
        }
        // The cursor is closed whether or not a row was found, before returning.
        cursor.close();
        return result;
    }

    /**
     * Mirrors the single-row getSpellSlots but is fixed to caster type 0 and requires
     * showToUser=0, so it only finds the rows upgradeDBVersion11 inserted. For a level without
     * such a row, it returns the default SpellSlots.
     */
    public static SpellSlots getMultiClassSpellSlots(SQLiteDatabase db, int levelId) {
        Cursor cursor = db.rawQuery("SELECT * " +
                "FROM spellSlots " +
                "WHERE casterTypeId=0" +
                " AND levelId=" + levelId +
                " AND showToUser=0;", null);
        cursor.moveToFirst();
        SpellSlots result = new SpellSlots(); // won't be null
        if (!cursor.isAfterLast()) {
            result = getSpellSlot(cursor, db);
        }
        cursor.close();
        return result;
    }

    /**
     * Collects every caster type 0 row flagged 0. The query has no ORDER BY, so list order is
     * whatever SQLite returns. The list is empty until upgradeDBVersion11 has added those rows.
     */
    public static List<SpellSlots> getMultiClassSpellSlots(SQLiteDatabase db) {
        List<SpellSlots> spellSlots = new ArrayList<SpellSlots>();
        Cursor cursor = db.rawQuery("SELECT * " +
                "FROM spellSlots " +
                "WHERE casterTypeId=0" +
                " AND showToUser=0;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SpellSlots slot = getSpellSlot(cursor, db);
            spellSlots.add(slot);
            cursor.moveToNext();
        }
        cursor.close();
        return spellSlots;
    }

    /**
     * A null caster type returns an empty list before any query is built, so the text null never
     * reaches the WHERE clause. Otherwise each row for that caster type flagged showToUser=1 is
     * mapped, in no guaranteed order since the query has no ORDER BY.
     */
    public static List<SpellSlots> getSpellSlots(SQLiteDatabase db, Integer casterTypeId) {
        List<SpellSlots> spellSlots = new ArrayList<SpellSlots>();
        if (casterTypeId == null) {
            return spellSlots;
        }

        Cursor cursor = db.rawQuery("SELECT * " +
                        "FROM spellSlots " +
                        "WHERE casterTypeId=" + casterTypeId +
                        " AND showToUser=1;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SpellSlots slot = getSpellSlot(cursor, db);
            spellSlots.add(slot);
            cursor.moveToNext();
        }
        cursor.close();
        return spellSlots;
    }

    /**
     * Returns false for any id without consulting the database.
     */
    public static boolean inUse(int id) {
        return false;
    }
}
