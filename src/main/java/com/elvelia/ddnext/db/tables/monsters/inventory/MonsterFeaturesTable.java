/*
 * Links monsters to features through the monsterFeatures join table. Linked pairs are read with
 * their names through monsterFeaturesView, which joins monsters, monsterFeatures and features.
 * Both lookups go through Util.getListNames on the view, while inserts and deletes work on the
 * table directly.
 */
package com.elvelia.ddnext.db.tables.monsters.inventory;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class MonsterFeaturesTable {

    private static MonsterFeaturesTable context;

    /**
     * There is no key or unique constraint, so adding the same monster/feature pair twice leaves
     * two rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE monsterFeatures (" +
            "monsterId integer not null, " +
            "featureId integer not null, " +
            Util.foreignKey("monsterId", "monsters", "id", true) +
            Util.foreignKey("featureId", "features", "id", false) + ");";

    /**
     * Besides both ids, the view provides monsterName and featureName, which are the columns the
     * two lookup methods select.
     */
    public static final String CREATE_VIEW = "CREATE VIEW monsterFeaturesView AS " +
            "SELECT monsterFeatures.monsterId, " +
            "monsters.name AS monsterName, " +
            "monsterFeatures.featureId, " +
            "features.name AS featureName FROM " +
            Util.join("monsters", "id", "monsterFeatures", "monsterId") +
            Util.continueJoin("monsterFeatures", "featureId", "features", "id") + ";";

    public static MonsterFeaturesTable getContext() {
        if (context == null) new MonsterFeaturesTable();
        return context;
    }

    public MonsterFeaturesTable() {
        context = this;
    }

    public static void insert(SQLiteDatabase db, int monsterId, int featureId) {
        db.execSQL("INSERT INTO monsterFeatures (monsterId, featureId) VALUES (" +
                monsterId + ", " + featureId + ");");
    }

    /**
     * Deletes every link to this feature for all monsters at once. The monster rows themselves are
     * left untouched.
     */
    public static void deleteFeature(SQLiteDatabase db, int featureId) {
        db.execSQL("DELETE FROM monsterFeatures WHERE featureId=" + featureId + ";");
    }

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS monsterFeatures");
        db.execSQL("DROP VIEW IF EXISTS monsterFeaturesView");
    }

    public static boolean inUse(int id, SQLiteDatabase db) {
        return false;
    }

    /**
     * Returns id/name pairs of the monsters that have this feature, read from the view.
     */
    public static List<ListObject> getMonstersByFeatureId(int featureId, SQLiteDatabase db) {
        return Util.getListNames(db, "monsterFeaturesView", "monsterId, monsterName", "featureId",
                featureId);
    }

    /**
     * Returns id/name pairs of the features linked to this monster, taken from featureId and
     * featureName.
     */
    public static List<ListObject> getFeaturesByMonsterId(int monsterId, SQLiteDatabase db) {
        return Util.getListNames(db, "monsterFeaturesView", "featureId, featureName", "monsterId",
                monsterId);
    }
}
