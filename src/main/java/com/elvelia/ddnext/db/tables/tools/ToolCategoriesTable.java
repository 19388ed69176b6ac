/*
 * Stores tool categories in an SQLite table, creating it and seeding six rows, then inserts and
 * updates rows through SQL strings whose text values pass through Util.getSafeString. Rows come
 * back either as ToolCategoryType objects or as id/name ListObject pairs for pickers and filters.
 * initializeTable has to run before any query, and deleteTable drops the table again. inUse checks
 * four other tables or views for references to a category id. A static instance holder sits
 * alongside the otherwise static methods.
 */
package com.elvelia.ddnext.db.tables.tools;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ToolCategoriesTable {

    public static final String CREATE_TABLE = "CREATE TABLE toolCategories (" +
            " id integer primary key autoincrement," +
            " name text not null," +
            " description text not null );";

    /**
     * The constructor assigns itself here, so getContext builds an instance only when none exists
     * yet and then returns that same one.
     */
    private static ToolCategoriesTable context;

    public static ToolCategoriesTable getContext() {
        if (context == null)
            new ToolCategoriesTable();
        return context;
    }

    public ToolCategoriesTable() {
        context = this;
    }

    public static int insert(SQLiteDatabase db, String name, String description) {
        db.execSQL("INSERT INTO toolCategories (name, description) VALUES " +
                "('" + Util.getSafeString(name) + "', '" + Util.getSafeString(description) + "');");
        // The new id is read with Util.getNewId on this table right after the insert, so both
        // statements must use the same database.
        return Util.getNewId(db, "toolCategories");
    }

    public static void update(SQLiteDatabase db, int id, String name, String description) {
        db.execSQL("UPDATE toolCategories" +
                " SET name='" + Util.getSafeString(name) + "'" +
                ", description='" + Util.getSafeString(description) + "'" +
                " WHERE id=" + id + ";");
    }

    /**
     * When called from initializeTable on a freshly created table, autoincrement gives these six
     * rows ids 1 to 6 in this order. The last two rows get an empty description, which still
     * satisfies the not null column.
     */
    public static void initializeData(SQLiteDatabase db) {
        insert(db, "Artisan's Tools", "These special tools include the items needed to pursue a craft or trade. Proficiency with a set of artisan's tools lets you add your proficiency bonus to any ability checks you make using the tools in your craft.");
        insert(db, "Gaming Set", "This item encompasses a wide range of game pieces, including dice and decks of cards (for games such as Three-Dragon Ante). If you are proficient with a gaming set, you can add your proficiency bonus to ability checks you make to play a game with that set.");
        insert(db, "Musical Instrument", "If you have proficiency with a given musical instrument, you can add your proficiency onus to any ability checks you make to play music with the instrument. A bard can use a musical instrument as a spellcasting focus.");
        insert(db, "Vehicles", "If you have proficiency with a certain kind of vehicle, you can add your proficiency bonus to any check you make to control that kind of vehicle in difficult circumstances.");
        insert(db, "Kits", "");
        insert(db, "Professional Tools", "");
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS toolCategories");
    }

    // Every table is checked; the results are combined afterwards.
    public static boolean inUse(int id, SQLiteDatabase db) {
        // Returns true if the id appears in any source: the three proficiency tables are matched
        // on toolId, while toolsView is matched on categoryId.
        return (Util.inUse(db, "characterToolProfs", "toolId", id) |
                Util.inUse(db, "toolsView", "categoryId", id) |
                Util.inUse(db, "classToolProfs", "toolId", id) |
                Util.inUse(db, "raceToolProfs", "toolId", id));
    }

    private static ToolCategoryType createToolCategory(Cursor cursor, SQLiteDatabase db) {
        // The column positions 0, 1 and 2 assume SELECT * returns id, name and description in the
        // order CREATE_TABLE declares them.
        return new ToolCategoryType(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
    }

    public static ToolCategoryType getToolCategory(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM toolCategories" +
                " WHERE id=" + id + ";", null);
        // Expects a row with this id to exist, and reads only the first row of the result.
        cursor.moveToFirst();
        ToolCategoryType toolCategory = createToolCategory(cursor, db);
        cursor.close();
        return toolCategory;
    }

    public static List<ListObject> getToolCategoriesFilterSource(SQLiteDatabase db) {
        List<ListObject> toolCategories = new ArrayList<ListObject>();
        // The "All" entry has a null id and always comes first. The categories follow in query
        // order without sorting, unlike getToolCategories.
        toolCategories.add(new ListObject(null, "All"));
        Cursor cursor = db.rawQuery("SELECT id, name FROM toolCategories;", null);
        cursor.moveToFirst();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and only "All" is returned.
        while (cursor.isAfterLast() == false) {
            toolCategories.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return toolCategories;
    }

    public static List<ListObject> getToolCategories(SQLiteDatabase db) {
        List<ListObject> toolCategories = new ArrayList<ListObject>();
        // COLLATE NOCASE sorts names without regard to case, so "gaming set" and "Gaming Set" sort
        // together.
        Cursor cursor = db.rawQuery("SELECT id, name FROM toolCategories ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            toolCategories.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return toolCategories;
    }

    public static List<ListObject> getToolCategoriesSource(SQLiteDatabase db) {
        // Gives the same sorted list as getToolCategories, with no "All" entry.
        return getToolCategories(db);
    }

    public static ToolCategoryType findPerfectMatch(SQLiteDatabase db, ToolCategoryType findToolCategory) {
        if (findToolCategory == null)
            return null;
        // Both name and description must match exactly, so a category whose name matches but whose
        // description differs is not found.
        Cursor cursor = db.rawQuery("SELECT * " +
                "FROM toolCategories" +
                " WHERE name='" + Util.getSafeString(findToolCategory.getName()) + "'" +
                " AND description='" + Util.getSafeString(findToolCategory.getDescription()) + "';", null);
        cursor.moveToFirst();
        List<ToolCategoryType> list = new ArrayList<ToolCategoryType>();
        while (cursor.isAfterLast() == false) {
            list.add(createToolCategory(cursor, db));
            cursor.moveToNext();
        }
        cursor.close();
        // Returns null when no row matches, and otherwise the first matching row.
        return (list.size() == 0 ? null : list.get(0));
    }
}
