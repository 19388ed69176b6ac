/*
 * Links bosses to monActions entries through the bossActions table, plus a view that joins in both
 * names so lookups in either direction return id/name pairs. initializeTable creates the table and
 * then the view over it, and deleteTable drops both.
 */
package com.elvelia.ddnext.db.tables.bosses.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BossActionsTable {
        private static BossActionsTable context;

        public static BossActionsTable getContext(){
            if(context == null){
                new BossActionsTable();
            }
            return context;
        }

        public BossActionsTable(){ context = this; }

        public static final String CREATE_TABLE = "CREATE TABLE bossActions (bossId integer not null, bossActionId integer not null, "+Util.foreignKey("bossId", "bosses", "id", true)+Util.foreignKey("bossActionId", "monActions", "id", false)+");";
        /**
         * The view pairs each link row with its boss name and action name, aliased as bossName and
         * bossActionName, which the two list queries below select.
         */
        public static final String CREATE_VIEW = "CREATE VIEW bossActionsView AS SELECT bossActions.bossId, bosses.name AS bossName, bossActions.bossActionId, monActions.name AS bossActionName FROM "+Util.join("bosses", "id", "bossActions", "bossId")+Util.continueJoin("bossActions", "bossActionId", "monActions", "id")+";";

        public static void insert(SQLiteDatabase db, int bossId, int bossActionId) { db.execSQL("INSERT INTO bossActions (bossId, bossActionId) VALUES (" + bossId+ ", "+bossActionId+");"); }

        public static void initializeTable(SQLiteDatabase db) { db.execSQL(CREATE_TABLE); db.execSQL(CREATE_VIEW); }
        public static void deleteTable(SQLiteDatabase db) { db.execSQL("DROP TABLE IF EXISTS bossActions"); db.execSQL("DROP VIEW IF EXISTS bossActionsView"); }

        /**
         * Finds every boss linked to the given action id, reading bossId and bossName from the
         * view.
         */
        public static List<ListObject> getBossesByBossActionIdId(int itemId, SQLiteDatabase db) { return Util.getListNames(db, "bossActionsView", "bossId, bossName", "bossActionId", itemId); }
        /**
         * Lists the actions of one boss by filtering the view on bossId and reading bossActionId
         * with bossActionName.
         */
        public static List<ListObject> getBossActionsByBossId(int bossId, SQLiteDatabase db) { return Util.getListNames(db, "bossActionsView", "bossActionId, bossActionName", "bossId", bossId); }

        /**
         * Returns false for any id, so this table never reports a row as referenced.
         */
        public static boolean inUse(int id, SQLiteDatabase db) { return false; }
}
