/*
 * Stores monster stat blocks in the monsters table, one row per monster. Each row holds armour
 * class, hit points, speed, size, alignment, challenge rating, experience, the six ability scores
 * and wealth. Each row references a monsterTypes row through monsterTypeId, and reading a full
 * Monster also loads that type through MonsterTypesTable. Writes are assembled as SQL strings, and
 * reads return either a complete Monster or id/name pairs for lists. Deletion checks go through
 * inUse, which looks at every table shown here that stores a monsterId.
 */
package com.elvelia.ddnext.db.tables.monsters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Monster.Monster;

import java.util.ArrayList;
import java.util.List;

public class MonstersTable {
    private static MonstersTable context;

    /**
     * challengeRating is numeric so that fractional ratings such as 0.25 are kept. The ability
     * column is literally named int, and the Java parameter intelligence is written into it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE monsters (" +
            "id integer primary key autoincrement, " +
            "name text not null, " +
            "monsterTypeId integer not null, " +
            "ac integer not null, " +
            "hp integer not null, " +
            "speed integer not null, " +
            "size text not null, " +
            "alignment text not null, " +
            "challengeRating numeric not null, " +
            "exp integer not null, " +
            "str integer not null, " +
            "dex integer not null, " +
            "con integer not null, " +
            "int integer not null, " +
            "wis integer not null, " +
            "cha integer not null, " +
            "wealth integer not null, " +
            Util.foreignKey("monsterTypeId", "monsterTypes", "id", false) + ");";

    public static MonstersTable getContext() {
        if (context == null) new MonstersTable();
        return context;
    }

    public MonstersTable() {
        context = this;
    }

    /**
     * The double is appended with Java's default formatting, so 0.125 is written as 0.125 and 2 as
     * 2.0. The method returns the id that Util.getNewId reports for monsters.
     */
    public static int insert(SQLiteDatabase db, String name, int monsterTypeId, int ac, int hp, int speed,
                             String size, String alignment, double challengeRating, int exp, int str,
                             int dex, int con, int intelligence, int wis, int cha, int wealth) {
        db.execSQL("INSERT INTO monsters (name, monsterTypeId, ac, hp, speed, size, " +
                "alignment, challengeRating, exp, str, dex, con, int, wis, cha, wealth) " +
                "VALUES ('" + Util.getSafeString(name) + "', " + monsterTypeId + ", " + ac + ", " +
                hp + ", " + speed + ", '" + Util.getSafeString(size) + "', '" + Util.getSafeString(alignment) + "', " +
                challengeRating + ", " + exp + ", " + str + ", " + dex + ", " + con + ", " +
                intelligence + ", " + wis + ", " + cha + ", " + wealth + ");");
        return Util.getNewId(db, "monsters");
    }

    /**
     * Every column except id is overwritten, so callers must pass all of the monster's current
     * values, not only the ones that changed.
     */
    public static void update(SQLiteDatabase db, int id, String name, int monsterTypeId, int ac, int hp, int speed,
                             String size, String alignment, double challengeRating, int exp, int str,
                             int dex, int con, int intelligence, int wis, int cha, int wealth) {
        db.execSQL("UPDATE monsters SET name='" + Util.getSafeString(name) + "', " +
                "monsterTypeId=" + monsterTypeId + ", ac=" + ac + ", hp=" + hp + ", speed=" + speed +
                ", size='" + Util.getSafeString(size) + "', alignment='" + Util.getSafeString(alignment) +
                "', challengeRating=" + challengeRating + ", exp=" + exp + ", str=" + str + ", dex=" +
                dex + ", con=" + con + ", int=" + intelligence + ", wis=" + wis + ", cha=" + cha +
                ", wealth=" + wealth + " WHERE id=" + id + ";");
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS monsters");
    }

    /**
     * The || chain stops at the first table that has a row for this monster and skips the
     * remaining lookups. Six tables are checked in all, ending with bosses.
     */
    public static boolean inUse(int id, SQLiteDatabase db) {
        // Return true if this monster has any actions linked
        return Util.inUse(db, "monsterActions", "monsterId", id) ||
        // Or any items
                Util.inUse(db, "monsterItems", "monsterId", id) ||
        // Or any features
                Util.inUse(db, "monsterFeatures", "monsterId", id) ||
        // Or any spells
                Util.inUse(db, "monsterSpells", "monsterId", id) ||
        // Or any language proficiencies
                Util.inUse(db, "monsterLanguageProfs", "monsterId", id) ||
        // Or is being used as a boss
                Util.inUse(db, "bosses", "monsterId", id);
    }

    private static Monster createMonster(Cursor c, SQLiteDatabase db) {
        // Positions 0 to 16 mirror the CREATE_TABLE columns. Index 2 is replaced by a full
        // MonsterType, which costs one extra query for every monster read.
        return new Monster(c.getInt(0), c.getString(1), MonsterTypesTable.getMonsterType(c.getInt(2), db),
                c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getDouble(8),
                c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12), c.getInt(13), c.getInt(14),
                c.getInt(15), c.getInt(16));
    }

    /**
     * Loads a single Monster by id. If no row matches, the cursor is empty and createMonster
     * throws when it reads the columns.
     */
    public static Monster getItem(int id, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM monsters WHERE id=" + id + ";", null);
        c.moveToFirst();
        Monster a = createMonster(c, db);
        c.close();
        return a;
    }

    public static List<ListObject> getMonsters(SQLiteDatabase db) {
        List<ListObject> monsters = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name FROM monsters;", null);
        c.moveToFirst();
        // An empty table gives an empty list, and with no ORDER BY the rows come in SQLite's own
        // order.
        while (!c.isAfterLast()) {
            monsters.add(new ListObject(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return monsters;
    }
}
