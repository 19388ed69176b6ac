/*
 * Defines an SQLite view that merges weapon rows and weapon category rows into one id, name, type
 * and melee list, and queries it for filtered ids. The view reads weaponsView and
 * weaponCategoriesView, so both must exist before initializeTable runs. getFilteredIds builds a
 * WHERE clause from its optional filters and returns matching ids sorted case-insensitively by
 * name.
 */
package com.elvelia.ddnext.db.tables.weapons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;

import java.util.ArrayList;
import java.util.List;

public class AllWeaponsView {


    /**
     * UNION ALL keeps duplicate rows, and the category column is aliased to name so both halves
     * share the column names used for filtering and sorting.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW " + "allWeaponsView" + " AS "
                    + "SELECT " + "weaponsView.id, weaponsView.name, weaponsView.weaponTypeId, weaponsView.melee"
                    + " FROM " + "weaponsView"
                    + " UNION ALL "
                    + "SELECT " + "weaponCategoriesView.id, weaponCategoriesView.category AS name, weaponCategoriesView.weaponTypeId, weaponCategoriesView.melee"
                    + " FROM " + "weaponCategoriesView"
                    + ";";

    /**
     * Holds the most recently constructed instance, since the constructor assigns it; getContext
     * creates one on first use.
     */
    private static AllWeaponsView context = null;
    public static AllWeaponsView getContext() {
        if (context == null) {
            new AllWeaponsView();
        }
        return context;
    }

    public AllWeaponsView() {
        context = this;
    }

    public static void initializeTable(SQLiteDatabase db){
        db.execSQL(CREATE_VIEW);
    }
    public static void deleteTable(SQLiteDatabase db){
        db.execSQL("DROP VIEW IF EXISTS allWeaponsView");
    }

    /**
     * Each null argument skips its filter, and filterIds is read only when filterMode is non-null.
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, Integer weaponTypeId, Integer melee, String filterText, Integer filterMode, List<Integer> filterIds){
        List<Integer> ids = new ArrayList<>();

        String filter = "";
        if (weaponTypeId != null) {
            filter = " WHERE weaponTypeId=" + weaponTypeId;
        }
        if (melee != null) {
            // An empty filter means no clause exists yet, so the condition opens with WHERE
            // instead of AND.
            if (filter.equals("")) {
                filter = " WHERE melee=";
            } else {
                filter += " AND melee=";
            }
            filter += melee;
        }
        if (filterText != null) {
            if (filter.equals(""))
                filter = " WHERE " + "name" + " LIKE '%" + Util.getSafeString(filterText) +  "%'";
            else
                filter += " AND " + "name" + " LIKE '%" + Util.getSafeString(filterText) +  "%'";
        }
        if (filterMode != null) {
            String filterString = Util.convertIdsToString(filterIds);
            if (filter.equals(""))
                filter = " WHERE ";
            else
                filter += " AND ";
            // mode 1 excludes the given ids, any other mode keeps only them
            if (filterMode == 1)
                filter += "id NOT IN (" + filterString + ")";
            else
                filter += "id IN (" + filterString + ")";
        }
        // Id 180 is always excluded, so the query always has a WHERE, e.g. weaponTypeId 2 and
        // melee 1 give " WHERE weaponTypeId=2 AND melee=1 AND id != 180".
        if (!filter.equals("")) {
            filter += " AND ";
        } else {
            filter = " WHERE ";
        }
        filter += "id != 180";

        String query = "SELECT id FROM allWeaponsView" + filter + " ORDER BY name COLLATE NOCASE;";
        Cursor c = db.rawQuery(query, null);
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst();
        while(!c.isAfterLast()) {
            ids.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return ids;

    }


}
