/*
 * Defines and queries an SQL view that stacks the id and name columns of ammosView and
 * ammoCategoriesView into one list, so entries from both can be searched and sorted together. The
 * view selects from those two views, so they must exist before initializeTable runs.
 */
package com.elvelia.ddnext.db.tables.ammos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class AllAmmosView
{
    public static final String ALL_AMMOS_VIEW = "allAmmosView";

    public static final String CREATE_VIEW = "CREATE VIEW " + ALL_AMMOS_VIEW + " AS " +
        "SELECT ammosView.id, ammosView.name " +
        "FROM ammosView " +
        "UNION ALL " +
        "SELECT ammoCategoriesView.id, ammoCategoriesView.name " +
        "FROM ammoCategoriesView;";

    /**
     * Lazily created singleton, assigned by the constructor.
     */
    private static AllAmmosView context = null;

    public static AllAmmosView getContext()
    {
        if(context == null)
        {
            new AllAmmosView();
        }

        return context;
    }

    public AllAmmosView()
    {
        context = this;
    }

    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP VIEW IF EXISTS " + ALL_AMMOS_VIEW);
    }

    public static List<Integer> getFilteredIds(SQLiteDatabase db, String filter)
    {
        List<Integer> ret = new ArrayList<Integer>();
        // A null filter returns every id; otherwise the filter, passed through Util.getSafeString,
        // is matched as a substring anywhere in the name. Results are sorted by name ignoring
        // case.
        Cursor c = db.rawQuery("SELECT id FROM " + ALL_AMMOS_VIEW + (filter != null ? " WHERE name LIKE '%" + Util.getSafeString(filter) + "%'" : "") + " ORDER BY name COLLATE NOCASE;", null);
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            ret.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return ret;
    }
}
