/*
 * Links monsters to their actions through the monsterActions join table. The pairs, with names
 * attached, are exposed through monsterActionsView, which joins monsters, monsterActions and
 * monActions. Lookups in either direction read the view through Util.getListNames rather than the
 * table itself.
 */
package com.elvelia.ddnext.db.tables.monsters.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class MonsterActionsTable {

    private static MonsterActionsTable context;

    /**
     * There is no primary key or unique constraint, so inserting the same monster/action pair
     * twice stores two rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE monsterActions (" +
            "monsterId integer not null, " +
            "monsterActionId integer not null, " +
            Util.foreignKey("monsterId", "monsters", "id", true) +
            Util.foreignKey("monsterActionId", "monActions", "id", false) + ");";

    /**
     * The view keeps both ids alongside monsterName and monsterActionName, which are the column
     * pairs the two lookup methods select.
     */
    public static final String CREATE_VIEW = "CREATE VIEW monsterActionsView AS " +
            "SELECT monsterActions.monsterId, " +
            "monsters.name AS monsterName, " +
            "monsterActions.monsterActionId, " +
            "monActions.name AS monsterActionName FROM " +
            Util.join("monsters", "id", "monsterActions", "monsterId") +
            Util.continueJoin("monsterActions", "monsterActionId", "monActions", "id") + ";";

    public static MonsterActionsTable getContext() {
        if (context == null) new MonsterActionsTable();
        return context;
    }

    public MonsterActionsTable() {
        context = this;
    }

    public static void insert(SQLiteDatabase db, int monsterId, int monsterActionId) {
        db.execSQL("INSERT INTO monsterActions (monsterId, monsterActionId) VALUES (" +
                monsterId + ", " + monsterActionId + ");");
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS monsterActions");
        // The table and the view are both removed, so initializeTable can recreate them together
        // afterwards.
        db.execSQL("DROP VIEW IF EXISTS monsterActionsView");
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Returns id/name pairs for the monsters linked to the given action, taken from the view's
     * monsterId and monsterName columns.
     */
    public static List<ListObject> getMonstersByMonsterActionIdId(int monsterActionId, SQLiteDatabase db) {
        return Util.getListNames(db, "monsterActionsView", "monsterId, monsterName", "monsterActionId",
                monsterActionId);
    }

    /**
     * Returns id/name pairs for the actions linked to the given monster, taken from
     * monsterActionId and monsterActionName.
     */
    public static List<ListObject> getMonsterActionsByMonsterId(int monsterId, SQLiteDatabase db) {
        return Util.getListNames(db, "monsterActionsView", "monsterActionId, monsterActionName", "monsterId",
                monsterId);
    }
}
