/*
 * Stores reusable monster attacks in the monActions table. It builds each SQL statement as a
 * string and runs it on the database that is passed in. Every member is static, and getContext
 * lazily creates the singleton that the constructor registers in context. Reads return either a
 * full MonsterAction, with the weapon id replaced by its name through WeaponsTable, or id/name
 * pairs for lists.
 */
package com.elvelia.ddnext.db.tables.monsters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Monster.MonsterAction;

import java.util.ArrayList;
import java.util.List;

public class MonActionsTable {
    private static MonActionsTable context;

    /**
     * Every action must point at a weapon row because weaponId is not null. Rows are read back by
     * position, so this column order must stay in step with createMonsterAction.
     */
    public static final String CREATE_TABLE = "CREATE TABLE monActions (" +
            "id integer primary key autoincrement, " +
            "name text not null, " +
            "weaponId integer not null, " +
            "damage integer not null, " +
            "damageSize integer not null, " +
            "damageModifier integer not null, " +
            "damageType text not null, " +
            "notes text not null, " +
            Util.foreignKey("weaponId", "weaponsView", "id", false) + ");";

    public static MonActionsTable getContext() {
        if (context == null) new MonActionsTable();
        return context;
    }

    public MonActionsTable() {
        context = this;
    }

    /**
     * Text fields pass through Util.getSafeString before they are quoted. The result is whatever
     * id Util.getNewId reports for monActions just after the insert.
     */
    public static int insert(SQLiteDatabase db, String name, int weaponId, int damage, int damageSize, int damageModifier,
                               String damageType, String notes) {
        db.execSQL("INSERT INTO monActions (name, weaponId, damage, damageSize, damageModifier, " +
                "damageType, notes) VALUES ('" + Util.getSafeString(name) + "', " + weaponId + ", " + damage + ", " + damageSize +
                ", " + damageModifier + ", '" + Util.getSafeString(damageType) + "', '" + Util.getSafeString(notes) + "');");
        return Util.getNewId(db, "monActions");
    }

    public static void update(SQLiteDatabase db, int id, String name, int weaponId, int damage, int damageSize, int damageModifier,
                               String damageType, String notes) {
        db.execSQL("UPDATE monActions SET name='" + Util.getSafeString(name) + "', weaponId=" + weaponId +
                ", damage=" + damage + ", damageSize=" + damageSize + ", damageModifier=" + damageModifier + ", damageType='" +
                Util.getSafeString(damageType) + "', notes='" + Util.getSafeString(notes) + "'WHERE id=" + id + ";");
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS monActions");
    }

    /**
     * An action counts as in use if a monster links it through monsterActions.monsterActionId or a
     * boss links it through bossActions.bossActionId. Both lookups run even when the first one
     * already finds a row.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
        // True if this action is used by any monster
        boolean inUse = Util.inUse(db, "monsterActions", "monsterActionId", id);

        // Or if it is used by a boss
        boolean bossInUse = Util.inUse(db, "bossActions", "bossActionId", id);

        return inUse || bossInUse;
    }

    private static MonsterAction createMonsterAction(Cursor c, SQLiteDatabase db) {
        // Indexes 0 to 7 follow the CREATE_TABLE column order because getMonsterAction selects
        // every column. Index 2 holds the weapon id, which a further query turns into the weapon's
        // name.
        return new MonsterAction(c.getInt(0), c.getString(1), WeaponsTable.getWeaponName(c.getInt(2), db), c.getInt(3),
                c.getInt(4), c.getInt(5), c.getString(6), c.getString(7));
    }

    public static MonsterAction getMonsterAction(int id, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM monActions WHERE id=" + id + ";", null);
        // If no row has this id, the cursor is empty and the reads in createMonsterAction throw.
        c.moveToFirst();
        MonsterAction a = createMonsterAction(c, db);
        c.close();
        return a;
    }

    public static List<ListObject> getMonsterActions(SQLiteDatabase db) {
        List<ListObject> monsterActions = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name FROM monActions;", null);
        c.moveToFirst();
        // On an empty table isAfterLast is already true, so an empty list comes back. There is no
        // ORDER BY, so rows arrive in whatever order SQLite returns them.
        while (!c.isAfterLast()) {
            monsterActions.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return monsterActions;
    }
}
