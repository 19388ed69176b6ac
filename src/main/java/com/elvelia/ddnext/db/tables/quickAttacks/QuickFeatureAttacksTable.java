/*
 * Stores quick attacks that are based on a feature, or on no feature, as quickFeatureAttacks rows
 * keyed by a quickAttacks id, with quickFeatureAttacksView joining in the name. insert and update
 * first write the base row through QuickAttacksTable, choosing FEATURE or OTHER by whether
 * featureId is 0, then write the detail row under the same id. getItem reads the view and builds a
 * QuickAttackFeature with its feature, abilities and normal damages from QuickAttackDamagesTable.
 * delete removes the damages, the detail row and the base row in that order, and deleteFeature
 * applies it to every attack that uses a given feature.
 */
package com.elvelia.ddnext.db.tables.quickAttacks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;

public class QuickFeatureAttacksTable {
    /**
     * saveTypeId is not part of this definition; upgradeDBVersion21 adds it, and insert and update
     * both write it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE quickFeatureAttacks (" +
        "quickAttackId integer primary key not null, " +
        "featureId integer not null, " +
        "attackType integer not null, " + 
        "abilityModifierId integer not null, " +
        "addProf integer not null, " +
        "attackMod integer not null, " +
        "halfOnMissSave integer not null, " +
        Util.foreignKey("quickAttackId", "quickAttacks", "id", false) +
    ");";

    /**
     * View without saveTypeId; upgradeDBVersion21 drops it and recreates it from
     * CREATE_VIEW_VERSION_21.
     */
    public static final String CREATE_VIEW = "CREATE VIEW quickFeatureAttacksView AS SELECT " +
        "quickFeatureAttacks.quickAttackId, " +
        "quickAttacks.name, " +
        "quickFeatureAttacks.featureId, " +
        "quickFeatureAttacks.attackType, " + 
        "quickFeatureAttacks.abilityModifierId, " + 
        "quickFeatureAttacks.addProf, " +
        "quickFeatureAttacks.attackMod, " +
        "quickFeatureAttacks.halfOnMissSave" +
        " FROM " + Util.join("quickAttacks", "id", "quickFeatureAttacks", "quickAttackId");

    /**
     * Same as CREATE_VIEW plus saveTypeId as the ninth column, which is where SAVE_TYPE_ID_INDEX
     * reads it.
     */
    public static final String CREATE_VIEW_VERSION_21 = "CREATE VIEW quickFeatureAttacksView AS SELECT " +
        "quickFeatureAttacks.quickAttackId, " +
        "quickAttacks.name, " +
        "quickFeatureAttacks.featureId, " +
        "quickFeatureAttacks.attackType, " + 
        "quickFeatureAttacks.abilityModifierId, " + 
        "quickFeatureAttacks.addProf, " +
        "quickFeatureAttacks.attackMod, " +
        "quickFeatureAttacks.halfOnMissSave, " +
        "quickFeatureAttacks.saveTypeId" + 
        " FROM " + Util.join("quickAttacks", "id", "quickFeatureAttacks", "quickAttackId");

    /**
     * Positions of the columns in a SELECT * over the view; index 0 is quickAttackId, which serves
     * as the attack's id.
     */
    private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int FEATURE_ID_INDEX = 2;
    private static final int ATTACK_TYPE_INDEX = 3;
    private static final int ABILITY_MODIFIER_ID_INDEX = 4;
    private static final int ADD_PROF_INDEX = 5;
    private static final int ATTACK_MOD_INDEX = 6;
    private static final int HALF_ON_MISS_SAVE_INDEX = 7;
    private static final int SAVE_TYPE_ID_INDEX = 8;

    private static QuickFeatureAttacksTable context;
    public static QuickFeatureAttacksTable getContext() {
        if (context == null) {
            new QuickFeatureAttacksTable();
        }
        return context;
    }

    public QuickFeatureAttacksTable() {
        context = this;
    }

    /**
     * A featureId of 0 means the attack is tied to no feature and is stored as OTHER, while
     * featureId 5, for example, is stored as FEATURE. The base row is inserted first so that its
     * id becomes the quickAttackId, which is returned.
     */
    public static int insert(SQLiteDatabase database, String name, int featureId, int attackType, int abilityModifierId, boolean addProf, int attackMod, boolean halfOnMissSave, int saveTypeId) {
        AttackWith attackWith = AttackWith.FEATURE;
        if(featureId == 0)
            attackWith = AttackWith.OTHER;

        int itemId = QuickAttacksTable.insert(database, name, attackWith.getValue());

        String sql = "INSERT INTO quickFeatureAttacks (" + 
            "quickAttackId, featureId, attackType, abilityModifierId, " +
            "addProf, attackMod, halfOnMissSave, saveTypeId" + 
            ") VALUES (" + 
            itemId + ", " + featureId + ", " + attackType + ", " + abilityModifierId + ", " + (addProf ? 1 : 0) + ", " + attackMod + ", " + (halfOnMissSave ? 1 : 0) + ", " + saveTypeId + ");";
        database.execSQL(sql);

        return itemId;
    }

    /**
     * Makes the same FEATURE or OTHER choice again, so changing featureId to or from 0 also
     * changes the base row's type.
     */
    public static void update(SQLiteDatabase database, int itemId, String name, int featureId, int attackType, int abilityModifierId, boolean addProf, int attackMod, boolean halfOnMissSave, int saveTypeId) {
        AttackWith attackWith = AttackWith.FEATURE;
        if(featureId == 0)
            attackWith = AttackWith.OTHER;

        QuickAttacksTable.update(database, itemId, name, attackWith.getValue());

        String sql = "UPDATE quickFeatureAttacks SET " + 
            "featureId=" + featureId + ", " +
            "attackType=" + attackType + ", " + 
            "abilityModifierId=" + abilityModifierId + ", " +
            "addProf=" + (addProf ? 1 : 0) + ", " + 
            "attackMod=" + attackMod + ", " + 
            "halfOnMissSave=" + (halfOnMissSave ? 1 : 0) + ", " +
            "saveTypeId=" + saveTypeId + 
            " WHERE quickAttackId=" + itemId + ";";

        database.execSQL(sql);
    }

    /**
     * A featureId of 0 yields an empty Feature instead of a lookup. The save type and the ability
     * modifier are both resolved through AbilitiesTable, with the save type passed first, and only
     * damages with isExtra 0 are attached.
     */
    private static QuickAttackFeature createQuickAttack(Cursor cursor, SQLiteDatabase database) {
        Feature feat = null;
        if(cursor.getInt(FEATURE_ID_INDEX) == 0)
            feat = new Feature();
        else
            feat = FeaturesTable.getFeature(cursor.getInt(FEATURE_ID_INDEX), database);

        QuickAttackFeature attack = new QuickAttackFeature(cursor.getInt(ID_INDEX),
                                                        cursor.getString(NAME_INDEX),
                                                        feat,
                                                        AttackType.getAttackType(cursor.getInt(ATTACK_TYPE_INDEX)),
                                                        AbilitiesTable.getItem(cursor.getInt(SAVE_TYPE_ID_INDEX), database),
                                                        AbilitiesTable.getItem(cursor.getInt(ABILITY_MODIFIER_ID_INDEX), database),
                                                        cursor.getInt(ADD_PROF_INDEX) == 1,
                                                        cursor.getInt(ATTACK_MOD_INDEX),
                                                        cursor.getInt(HALF_ON_MISS_SAVE_INDEX) == 1,
                                                        QuickAttackDamagesTable.getDamagesByQuickAttackId(cursor.getInt(ID_INDEX), database)
        );

        return attack;
    }

    /**
     * Returns null when the view has no row for that id; only the first row is used.
     */
    public static QuickAttackFeature getItem(SQLiteDatabase database, int quickAttackId) {
        QuickAttackFeature attack = null;

        String sql = "SELECT * FROM quickFeatureAttacksView WHERE quickAttackId=" + quickAttackId + ";";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            attack = createQuickAttack(cursor, database);
            break;
        }
        cursor.close();

        return attack;
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS quickFeatureAttacks");
        database.execSQL("DROP VIEW IF EXISTS quickFeatureAttacksView");
    }

    /**
     * Removes the damages first, then the detail row, then the base quickAttacks row.
     */
    public static void delete(int quickAttackId, SQLiteDatabase database) {
        QuickAttackDamagesTable.deleteQuickAttack(quickAttackId, database);

        String sql = "DELETE FROM quickFeatureAttacks WHERE quickAttackId=" + quickAttackId + ";";
        database.execSQL(sql);

        QuickAttacksTable.delete(database, quickAttackId);
    }

    /**
     * Deletes every quick attack that uses the feature, each through delete, so its damages and
     * base row go as well.
     */
    public static void deleteFeature(int featureId, SQLiteDatabase database) {
        String sql = "SELECT quickAttackId FROM quickFeatureAttacksView WHERE featureId=" + featureId + ";";
        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            int quickAttackId = cursor.getInt(0);

            QuickFeatureAttacksTable.delete(quickAttackId, database);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Existing rows get saveTypeId 0. The view is dropped and rebuilt because its column list is
     * fixed when it is created, so saveTypeId would not appear in it otherwise.
     */
    public static void upgradeDBVersion21(SQLiteDatabase database) {
        String sql = "ALTER TABLE quickFeatureAttacks ADD COLUMN saveTypeId integer DEFAULT 0;";
        database.execSQL(sql);

        sql = "DROP VIEW IF EXISTS quickFeatureAttacksView";
        database.execSQL(sql);

        database.execSQL(CREATE_VIEW_VERSION_21);
    }
}
