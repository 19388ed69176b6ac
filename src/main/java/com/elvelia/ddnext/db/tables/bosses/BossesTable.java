/*
 * Stores boss stat blocks in the bosses table, each tied to a monster row, and turns rows back
 * into Boss objects. Callers create the table with initializeTable, write rows with insert or
 * update, and read either a full Boss through getItem or id/name pairs through getBosses. getItem
 * goes through createBoss, which reads columns by position and loads the linked monster with a
 * second query. inUse checks the five boss link tables for references to a boss id.
 */
package com.elvelia.ddnext.db.tables.bosses;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.monsters.MonstersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Boss;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class BossesTable {
        /**
         * Set by the constructor, so getContext returns the instance it just created; the table
         * operations are all static and never read it.
         */
        private static BossesTable context;

        public static BossesTable getContext(){ if(context == null) new BossesTable(); return context; }
        public BossesTable() { context = this; }

        /**
         * Column order here fixes the cursor indexes used by createBoss: id is 0, name 1,
         * monsterId 2, and so on up to wealth at 15.
         */
        public static final String CREATE_TABLE = "CREATE TABLE bosses (id integer primary key autoincrement, name text not null, monsterId integer not null, ac integer not null, hp integer not null, speed integer not null, alignment text not null, challengeRating numeric not null, exp integer not null, str integer not null, dex integer not null, con integer not null, int integer not null, wis integer not null, cha integer not null, wealth integer not null, "+Util.foreignKey("monsterId", "monsters", "id", false)+");";

        public static int insert(SQLiteDatabase db, String name, int monId, int ac, int hp, int speed, String alignment, double challengeRating, int exp, int str, int dex, int con, int in, int wis, int cha, int wealth) {
            db.execSQL("INSERT INTO bosses (name, monsterId, ac, hp, speed, alignment, challengeRating, exp, str, dex, con, int, wis, cha, wealth) VALUES ('"+Util.getSafeString(name)+"', "+monId+", "+ac+", "+hp+", "+speed+", '"+Util.getSafeString(alignment)+"', "+challengeRating+", "+exp+", "+str+", "+dex+", "+con+", "+in+", "+wis+", "+cha+", "+wealth+");");
            // The returned id comes from Util.getNewId on the bosses table, called after the
            // insert has run.
            return Util.getNewId(db, "bosses");
        }

        public static void update(SQLiteDatabase db, int id, String name, int monId, int ac, int hp, int speed, String alignment, double challengeRating, int exp, int str, int dex, int con, int in, int wis, int cha, int wealth) {
            db.execSQL("UPDATE bosses SET name='"+Util.getSafeString(name)+"', monsterId="+monId+", ac="+ac+", hp="+hp+", speed="+speed+", alignment='"+Util.getSafeString(alignment)+"', challengeRating="+challengeRating+", exp="+exp+", str="+str+", dex="+dex+", con="+con+", int="+in+", wis="+wis+", cha="+cha+", wealth="+wealth+" WHERE id="+id+";");
        }

        public static void initializeTable(SQLiteDatabase db) { db.execSQL(CREATE_TABLE); }
        public static void deleteTable(SQLiteDatabase db) { db.execSQL("DROP TABLE IF EXISTS bosses"); }
        public static boolean inUse(int id, SQLiteDatabase db) {
            // The || chain stops at the first link table that references the id, so the remaining
            // tables are not queried.
            return  Util.inUse(db, "bossActions", "bossId", id) || Util.inUse(db, "bossItems", "bossId", id) ||
                    Util.inUse(db, "bossFeatures", "bossId", id) || Util.inUse(db, "bossSpells", "bossId", id) ||
                    Util.inUse(db, "bossLanguageProfs", "bossId", id);
        }

        private static Boss createBoss(Cursor c, SQLiteDatabase db) {
            // Relies on SELECT * returning columns in CREATE_TABLE order; adding or reordering a
            // column shifts every index after it. The monster is fetched with its own query on the
            // same db.
            return new Boss(c.getInt(0), c.getString(1), MonstersTable.getItem(c.getInt(2), db), c.getInt(3), c.getInt(4), c.getInt(5), c.getString(6), c.getDouble(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12), c.getInt(13), c.getInt(14), c.getInt(15));
        }

        public static Boss getItem(int id, SQLiteDatabase db) {
            Cursor c = db.rawQuery("SELECT * FROM bosses WHERE id="+id+";", null);
            // The id must exist: with no matching row the cursor has no row for createBoss to
            // read.
            c.moveToFirst();
            Boss boss = createBoss(c, db);
            c.close();
            return boss;
        }

        public static List<ListObject> getBosses(SQLiteDatabase db) {
            List<ListObject> bosses = new ArrayList<>();
            Cursor c = db.rawQuery("SELECT id, name FROM bosses;", null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            c.moveToFirst();
            while(!c.isAfterLast()) {
                bosses.add(new ListObject(c.getInt(0), c.getString(1)));
                c.moveToNext();
            }
            c.close();
            return bosses;
        }
}
