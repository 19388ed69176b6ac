/*
 * Keeps the link rows between bosses and the languages they know, plus a view that adds the boss
 * and language names. Lookups in either direction hand the view, an id-then-name column pair and a
 * filter column to Util.getListNames. Links are added one pair at a time and removed by language
 * id, and the table and view are created or dropped together.
 */
package com.elvelia.ddnext.db.tables.bosses.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BossLanguageProfsTable {
    public static final String CREATE_TABLE = "CREATE TABLE bossLanguageProfs ("
            + "bossId integer not null, "
            + "languageId integer not null, "
            + Util.foreignKey("bossId", "bosses", "id", true)
            + Util.foreignKey("languageId", "languages", "id", false) + ");";

    public static final String CREATE_VIEW = "CREATE VIEW bossLanguageProfsView AS SELECT "
            + "bossLanguageProfs.bossId, "
            + "bosses.name AS bossName, "
            + "bossLanguageProfs.languageId, "
            + "languages.name AS languageName "
            + "FROM " + Util.join("bosses", "id", "bossLanguageProfs", "bossId")
            + Util.continueJoin("bossLanguageProfs", "languageId", "languages", "id") + ";";

    private static BossLanguageProfsTable context;

    public static BossLanguageProfsTable getContext() {
        // The constructor assigns context, so this new expression fills the field that is returned
        // below.
        if (context == null)
            new BossLanguageProfsTable();

        return context;
    }

    public BossLanguageProfsTable() {
        context = this;
    }

    //region Insert

    public static void insert(SQLiteDatabase db, int bossId, int languageId) {
        db.execSQL("INSERT INTO bossLanguageProfs (bossId, languageId) VALUES ("
                + bossId + ", "
                + languageId + ");");
    }

    //endregion Insert

    //region Delete

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        // The view is created second because it selects from bossLanguageProfs.
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS bossLanguageProfs");
        db.execSQL("DROP VIEW IF EXISTS bossLanguageProfsView");
    }

    public static void deleteLanguage(SQLiteDatabase db, int languageId) {
        // Removes the links between this language and every boss that has it.
        db.execSQL("DELETE FROM bossLanguageProfs " + "WHERE languageId=" + languageId + ";");
    }

    //endregion Delete

    //region Get

    public static List<ListObject> getBossesByLanguageId(int languageId, SQLiteDatabase db) {
        // The view is filtered on languageId, and each match comes back as the boss id and name.
        return Util.getListNames(db, "bossLanguageProfsView", "bossId, bossName", "languageId", languageId);
    }

    public static List<ListObject> getLanguagesByBossId(int bossId, SQLiteDatabase db) {
       // Same view and helper as above, filtered on bossId and returning each language's id and
       // name.
       return Util.getListNames(db, "bossLanguageProfsView", "languageId, languageName", "bossId", bossId);
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        // Always returns false, whatever the id.
        return false;
    }

    //endregion Get
}
