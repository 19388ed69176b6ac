/*
 * Links bosses to features through the bossFeatures table and a view that joins in both names,
 * giving id/name lists from either side. The table and view are created together, table first, and
 * dropped together. deleteFeature removes a single feature from every boss at once.
 */
package com.elvelia.ddnext.db.tables.bosses.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class BossFeaturesTable {
        private static BossFeaturesTable context;
        public static BossFeaturesTable getContext(){
            if(context == null){
                new BossFeaturesTable();
            }
            return context;
        }

        public BossFeaturesTable(){ context = this; }

        public static final String CREATE_TABLE = "CREATE TABLE bossFeatures (bossId integer not null, featureId integer not null, "+Util.foreignKey("bossId", "bosses", "id", true)+Util.foreignKey("featureId", "features", "id", false)+");";
        /**
         * The aliases bossName and featureName are the column names that getBossesByFeatureId and
         * getFeaturesByBossId select.
         */
        public static final String CREATE_VIEW = "CREATE VIEW bossFeaturesView AS SELECT bossFeatures.bossId, bosses.name AS bossName, bossFeatures.featureId, features.name AS featureName FROM "+Util.join("bosses", "id", "bossFeatures", "bossId")+Util.continueJoin("bossFeatures", "featureId", "features", "id")+";";

        public static void insert(SQLiteDatabase db, int bossId, int featureId) { db.execSQL("INSERT INTO bossFeatures (bossId, featureId) VALUES (" + bossId + ", " + featureId + ");"); }
        /**
         * Removes every link to this feature for all bosses that have it; the bosses and the
         * feature rows themselves are left untouched.
         */
        public static void deleteFeature(SQLiteDatabase db, int featureId) { db.execSQL("DELETE FROM bossFeatures WHERE featureId="+featureId+";"); }

        public static void initializeTable(SQLiteDatabase db) { db.execSQL(CREATE_TABLE); db.execSQL(CREATE_VIEW); }
        public static void deleteTable(SQLiteDatabase db) { db.execSQL("DROP TABLE IF EXISTS bossFeatures"); db.execSQL("DROP VIEW IF EXISTS bossFeaturesView"); }

        /**
         * Filters the view on featureId and reads bossId and bossName for each linked boss.
         */
        public static List<ListObject> getBossesByFeatureId(int featureId, SQLiteDatabase db) { return Util.getListNames(db, "bossFeaturesView", "bossId, bossName", "featureId", featureId); }
        /**
         * Filters the view on bossId and reads featureId and featureName for the given boss.
         */
        public static List<ListObject> getFeaturesByBossId(int bossId, SQLiteDatabase db) { return Util.getListNames(db, "bossFeaturesView", "featureId, featureName", "bossId", bossId); }

        /**
         * Returns false for any id, so nothing here is ever reported as referenced.
         */
        public static boolean inUse(int id, SQLiteDatabase db) { return false; }
}
