/*
 * Keeps the link rows between bosses and spells, plus a view that adds both names, so lookups in
 * either direction return id and name pairs through Util.getListNames. Links are added one pair at
 * a time and removed by spell id, and initializeTable and deleteTable create or drop the table and
 * view together.
 */
package com.elvelia.ddnext.db.tables.bosses.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BossSpellsTable {
    public static final String CREATE_TABLE = "CREATE TABLE bossSpells ("
            + "bossId integer not null, "
            + "spellId integer not null, "
            + Util.foreignKey("bossId", "bosses", "id", true)
            + Util.foreignKey("spellId", "spells", "id", false) + ");";

    public static final String CREATE_VIEW = "CREATE VIEW bossSpellsView AS SELECT "
            + "bossSpells.bossId, "
            + "bosses.name AS bossName, "
            + "bossSpells.spellId, "
            + "spells.name AS spellName "
            + "FROM " + Util.join("bosses", "id", "bossSpells", "bossId")
            + Util.continueJoin("bossSpells", "spellId", "spells", "id") + ";";

    private static BossSpellsTable context;

    /**
     * The constructor stores itself in context, so creating an instance here is enough to fill the
     * field.
     */
    public static BossSpellsTable getContext() {
        if (context == null)
            new BossSpellsTable();

        return context;
    }

    public BossSpellsTable() {
        context = this;
    }

    //region Insert

    public static void insert(SQLiteDatabase db, int bossId, int spellId) {
        db.execSQL("INSERT INTO bossSpells (bossId, spellId) VALUES ("
                + bossId + ", "
                + spellId + ");");
    }

    //endregion Insert

    //region Delete

    public static void deleteSpell(SQLiteDatabase db, int spellId) {
        // Removes the links between this spell and every boss, leaving the bosses themselves
        // untouched.
        db.execSQL("DELETE FROM bossSpells " + "WHERE spellId=" + spellId + ";");
    }

    public static void initializeTable(SQLiteDatabase db) {
        // The table is created before the view because the view selects from it.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS bossSpells");
        db.execSQL("DROP VIEW IF EXISTS bossSpellsView");
    }

    //endregion Delete

    //region Get

    public static List<ListObject> getBossesBySpellId(int spellId, SQLiteDatabase db) {
        // The column string lists the id before the name, and the same order is used for the
        // reverse lookup below.
        return Util.getListNames(db, "bossSpellsView", "bossId, bossName", "spellId", spellId);
    }

    public static List<ListObject> getSpellsByBossId(int bossId, SQLiteDatabase db) {
        return Util.getListNames(db, "bossSpellsView", "spellId, spellName", "bossId", bossId);
    }

    /**
     * Always returns false, whatever the id.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    //endregion Get
}
