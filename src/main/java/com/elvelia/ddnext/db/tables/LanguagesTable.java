/*
 * Static helpers for the languages table, where each row holds a name, a script and an integer
 * hash. initializeTable creates the table and seeds it, and an upgrade step adds further rows.
 * Deletion first removes the language from the character, class, race, monster and boss
 * proficiency tables, and inUse checks those same five tables. Lookups read whole rows through
 * createLanguage into Language objects, or read id and name pairs into ListObjects for lists. The
 * match methods compare by name alone or by name, script and hash, and return the first hit.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.bosses.profs.BossLanguageProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterLanguageProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassLanguageProfsTable;
import com.elvelia.ddnext.db.tables.monsters.profs.MonsterLanguageProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceLanguageProfsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class LanguagesTable {

    public static final String CREATE_TABLE =
        "CREATE TABLE languages ( "
            + "id integer primary key autoincrement, "
            + "name text not null, "
            + "script text not null, "
            + "hash integer not null"
        + ");";

    /**
     * Shared instance handed out by getContext. Every method is static, so the instance holds no
     * table state.
     */
    private static LanguagesTable context;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static LanguagesTable getContext() {
        if (context == null)
            context = new LanguagesTable();

        return context;
    }

    /**
     * Each new instance replaces the shared one, so getContext returns the most recently
     * constructed instance.
     */
    public LanguagesTable() {
        context = this;
    }

    /**
     * Name and script are passed through Util.getSafeString before they are placed in the SQL
     * text. Returns whatever Util.getNewId reports for languages.
     */
    public static int insert(SQLiteDatabase db, String name, String script, int hash)
    {
        db.execSQL("INSERT INTO languages " +
            "(name, script, hash) " +
        "VALUES " +
            "('" + Util.getSafeString(name) + "', '" + Util.getSafeString(script) + "', "
                + hash +
        ");");

        return Util.getNewId(db, "languages");
    }

    public static void update(SQLiteDatabase db, int id, String name, String script, int hash)
    {
        db.execSQL("UPDATE languages " +
        "SET " +
            "name='" + Util.getSafeString(name) + "', " +
            "script='" + Util.getSafeString(script) + "', " +
            "hash=" + hash + " " +
        "WHERE id=" + id + ";");
    }

    public static void initializeData(SQLiteDatabase db)
    {
        insert(db, "Common", "Common", 1);
        insert(db, "Dwarvish", "Dwarvish", 2);
        insert(db, "Elvish", "Elvish", 3);
        insert(db, "Giant", "Dwarvish", 4);
        insert(db, "Gnomish", "Dwarvish", 5);
        insert(db, "Goblin", "Dwarvish", 6);
        insert(db, "Halfling", "Common", 7);
        insert(db, "Orc", "Dwarvish", 8);
        insert(db, "Abyssal", "Infernal", 9);
        insert(db, "Celestial", "Celestial", 10);
        insert(db, "Draconic", "Draconic", 11);
        insert(db, "Deep Speech", "", 12);
        insert(db, "Infernal", "Infernal", 13);
        insert(db, "Primordial", "Dwarvish", 14);
        insert(db, "Sylvan", "Elvish", 15);
        insert(db, "Undercommon", "Elvish", 16);
    }

    /**
     * Appends two rows to a table that initializeData has already filled.
     */
    public static void upgradeDBVersion4(SQLiteDatabase db)
    {
        insert(db, "Druidic", "", 16);
        insert(db, "Thieves' Cant", "", 16);
    }

    /**
     * CREATE_TABLE must run before initializeData inserts into the table.
     */
    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(LanguagesTable.CREATE_TABLE);
        LanguagesTable.initializeData(db);
    }

    /**
     * Proficiency rows that reference the language are removed before the language row itself, so
     * none are left pointing at an id that no longer exists.
     */
    public static void deleteLanguage(SQLiteDatabase db, int languageId)
    {
        CharacterLanguageProfsTable.deleteLanguage(db, languageId);
        ClassLanguageProfsTable.deleteLanguage(db, languageId);
        RaceLanguageProfsTable.deleteLanguage(db, languageId);
        MonsterLanguageProfsTable.deleteLanguage(db, languageId);
        BossLanguageProfsTable.deleteLanguage(db, languageId);

        db.execSQL("DELETE FROM languages WHERE id=" + languageId + ";");
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS languages");
    }


    /**
     * Runs all five Util.inUse checks before combining them, and returns true if any proficiency
     * table references the id.
     */
    public static boolean inUse(int languageId, SQLiteDatabase db)
    {
        boolean characterUse = Util.inUse(db, "characterLanguageProfs", "languageId", languageId);
        boolean monsterUse = Util.inUse(db, "monsterLanguageProfs", "languageId", languageId);
        boolean bossUse = Util.inUse(db, "bossLanguageProfs", "languageId", languageId);
        boolean classUse = Util.inUse(db, "classLanguageProfs", "languageId", languageId);
        boolean raceUse = Util.inUse(db, "raceLanguageProfs", "languageId", languageId);

        return (characterUse || monsterUse || bossUse || classUse || raceUse);
    }


    /**
     * Reads columns by position in table order (id, name, script, hash). The db argument is not
     * used.
     */
    private static Language createLanguage(Cursor cur, SQLiteDatabase db)
    {
        return new Language(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getInt(3));
    }

    public static Language getLanguage(int id, SQLiteDatabase db)
    {
        Cursor cur = db.rawQuery("SELECT * FROM languages WHERE id=" + id + ";", null);
        cur.moveToFirst();

        Language lang = createLanguage(cur, db);
        cur.close();

        return lang;
    }


    /**
     * Sorts by name without regard to case, so "abyssal" and "Abyssal" sort together.
     */
    public static List<ListObject> getLanguages(SQLiteDatabase db)
    {
        List<ListObject> result = new ArrayList<ListObject>();
        String cmd = "SELECT id, name FROM languages ORDER BY name COLLATE NOCASE;";
        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            ListObject obj = new ListObject(cur.getInt(0), cur.getString(1));
            result.add(obj);

            cur.moveToNext();
        }

        cur.close();
        return result;
    }


    /**
     * Matches any name that contains the text. SQLite's LIKE ignores ASCII case by default, and an
     * empty likeName matches every row.
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, String likeName)
    {
        List<Integer> result = new ArrayList<Integer>();
        String cmd = "SELECT id FROM languages WHERE name LIKE '%" + Util.getSafeString(likeName) + "%' ORDER BY name COLLATE NOCASE;";
        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            result.add(cur.getInt(0));
            cur.moveToNext();
        }

        cur.close();
        return result;
    }


    /**
     * Language rows go straight into a list of DDNextDriveImport, so Language must be a
     * DDNextDriveImport. Only an exact name match counts.
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name, boolean stopAtFirst)
    {
        String cmd = "SELECT * FROM languages WHERE name='" + Util.getSafeString(name) + "';";
        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        List<DDNextDriveImport> result = new ArrayList<DDNextDriveImport>();

        while (!cur.isAfterLast())
        {
            result.add(createLanguage(cur, db));

            cur.moveToNext();
            // The break comes after the first row has been added, so stopAtFirst gives at most one
            // result.
            if (stopAtFirst)
                break;
        }

        cur.close();
        return result;
    }

    /**
     * Matches on name alone. If several rows share the name, the first one the cursor returns
     * wins. Returns null for a null argument or when nothing matches.
     */
    public static Language findPerfectMatch(SQLiteDatabase db, ListObject obj)
    {
        if (obj == null)
            return null;

        String cmd = "SELECT * FROM languages WHERE name='" + Util.getSafeString(obj.getName()) + "';";
        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        List<Language> result = new ArrayList<Language>();
        while (!cur.isAfterLast())
        {
            result.add(createLanguage(cur, db));

            cur.moveToNext();
        }

        cur.close();
        if (result.size() == 0)
            return null;
        else
            return result.get(0);
    }

    /**
     * A stricter match than the ListObject overload: name, script and hash must all be equal. For
     * example, two rows named "Druidic" with different scripts are told apart here.
     */
    public static Language findPerfectMatch(SQLiteDatabase db, Language lang)
    {
        if (lang == null)
            return null;

        String cmd = "SELECT * FROM languages " +
                    "WHERE name='" + Util.getSafeString(lang.getName()) + "' " +
                    "AND script='" + Util.getSafeString(lang.getScript()) + "' " +
                    "AND hash=" + lang.getHash() + ";";
        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        List<Language> result = new ArrayList<Language>();
        while (!cur.isAfterLast())
        {
            result.add(createLanguage(cur, db));

            cur.moveToNext();
        }

        cur.close();
        if (result.size() == 0)
            return null;
        else
            return result.get(0);
    }
}
