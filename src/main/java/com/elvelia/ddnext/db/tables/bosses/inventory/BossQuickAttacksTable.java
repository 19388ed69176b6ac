/*
 * Keeps the link rows between bosses and quick attacks, plus a view that joins each link to the
 * boss name and to the quick attack's name and type. Inserting a list saves each attack first and
 * then links the id that save returns. Every delete path looks up the attack's type through the
 * view and removes the attack from the matching weapon, spell or feature table before it removes
 * the link row. Reads go through the view, sorted by attack name ignoring case, and rebuild each
 * attack by dispatching on its stored type.
 */
package com.elvelia.ddnext.db.tables.bosses.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.quickAttacks.QuickFeatureAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickSpellAttacksTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickWeaponAttacksTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;

import java.util.ArrayList;
import java.util.List;

public class BossQuickAttacksTable {
    public static final String CREATE_TABLE = "CREATE TABLE bossQuickAttacks ("
            + "bossId integer not null, "
            + "quickAttackId integer not null, "
            + Util.foreignKey("bossId", "bosses", "id", true)
            + Util.foreignKey("quickAttackId", "quickAttacks", "id", false) + ");";

    /**
     * The quickAttackType column exposed here is what deleteConnectingQuickAttack and
     * getQuickAttacksByBossId read to choose between the weapon, spell and feature tables.
     */
    public static final String CREATE_VIEW = "CREATE VIEW bossQuickAttacksView AS SELECT "
            + "bossQuickAttacks.bossId, "
            + "bosses.name AS bossName, "
            + "bossQuickAttacks.quickAttackId, "
            + "quickAttacks.name AS quickAttackName, "
            + "quickAttacks.quickAttackType "
            + "FROM " + Util.join("bosses", "id", "bossQuickAttacks", "bossId")
            + Util.continueJoin("bossQuickAttacks", "quickAttackId", "quickAttacks", "id") + ";";

    private static BossQuickAttacksTable context;

    public static BossQuickAttacksTable getContext() {
        // The constructor assigns itself to context, so this discarded new expression still fills
        // the field before it is returned.
        if (context == null)
            new BossQuickAttacksTable();

        return context;
    }

    public BossQuickAttacksTable() {
        context = this;
    }

    //region Insert

    public static void insert(SQLiteDatabase db, int bossId, int quickAttackId) {
        db.execSQL("INSERT INTO bossQuickAttacks (bossId, quickAttackId) VALUES ("
            + bossId + ", "
            + quickAttackId + ");");
    }

    public static void insert(SQLiteDatabase db, int bossId, List<QuickAttack> quickAttacks) {
        for (int i = 0; i < quickAttacks.size(); i++) {
            // The id is set to 0 before save, and the id that save returns is the one linked, so
            // the ids the list held beforehand are never used for the link rows.
            quickAttacks.get(i).setId(0);
            int attackId = quickAttacks.get(i).save(db);
            insert(db, bossId, attackId);
        }
    }

    //endregion Insert

    //region Delete

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS bossQuickAttacks");
        db.execSQL("DROP VIEW IF EXISTS bossQuickAttacksView");
    }

    public static void removeQuickAttackFromBoss(SQLiteDatabase db, int bossId, int quickAttackId) {
        // The type lookup reads bossQuickAttacksView, which is built on bossQuickAttacks, so it
        // has to run while the link row still exists; deleting the link first would make the
        // lookup find nothing and leave the attack row in its type table.
        BossQuickAttacksTable.deleteConnectingQuickAttack(db, quickAttackId);

        // Only the link for this one boss and attack pair is removed, whereas deleteQuickAttack
        // removes every link to the attack.
        db.execSQL("DELETE FROM bossQuickAttacks " +
                    "WHERE bossId=" + bossId + " AND quickAttackId=" + quickAttackId + ";");
    }

    public static void deleteQuickAttack(SQLiteDatabase db, int attackId) {
        deleteConnectingQuickAttack(db, attackId);

        db.execSQL("DELETE FROM bossQuickAttacks " +
                "WHERE quickAttackId=" + attackId + ";");
    }

    public static void deleteBoss(int bossId, SQLiteDatabase db) {
        // The ids are collected before the link rows are deleted, because each type lookup below
        // needs those rows to still be present.
        List<Integer> quickAttackIds = BossQuickAttacksTable.getQuickAttackIdsByBossId(bossId, db);

        for (int i = 0; i < quickAttackIds.size(); i++) {
            deleteConnectingQuickAttack(db, quickAttackIds.get(i));
        }

        db.execSQL("DELETE FROM bossQuickAttacks " +
                "WHERE bossId=" + bossId + ";");
    }

    //Used to delete the attack from the correct quickAttack table
    private static void deleteConnectingQuickAttack(SQLiteDatabase db, int attackId) {
        Cursor cursor;

        // With no matching row, the cursor is already past the end and nothing is deleted from any
        // type table. When the attack is linked to several bosses, only the first row's type is
        // used.
        cursor = db.rawQuery("SELECT quickAttackType FROM bossQuickAttacksView WHERE quickAttackId="
                + attackId + ";", null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            int quickAttackType = cursor.getInt(0);
            AttackWith attackWith = AttackWith.getQuickAttackType(quickAttackType);

            // Any type other than WEAPON or SPELL is sent to the feature table, unlike getItem,
            // which returns null for types other than FEATURE and OTHER.
            if (attackWith == AttackWith.WEAPON)
                QuickWeaponAttacksTable.delete(attackId, db);
            else if (attackWith == AttackWith.SPELL)
                QuickSpellAttacksTable.delete(attackId, db);
            else
                QuickFeatureAttacksTable.delete(attackId, db);
        }

        cursor.close();
    }

    //endregion Delete

    //region Get

    public static QuickAttack getItem(int id, AttackWith attackWith, SQLiteDatabase db) {
        if (attackWith == AttackWith.WEAPON)
            return QuickWeaponAttacksTable.getItem(db, id);

        if (attackWith == AttackWith.SPELL)
            return QuickSpellAttacksTable.getItem(db, id);

        // FEATURE and OTHER both load from the feature table. Any other value, including null,
        // returns null.
        if (attackWith == AttackWith.FEATURE || attackWith == AttackWith.OTHER)
            return QuickFeatureAttacksTable.getItem(db, id);

        return null;
    }

    /**
     * Used only by deleteBoss, which needs just the ids.
     */
    private static List<Integer> getQuickAttackIdsByBossId(int bossId, SQLiteDatabase db) {
        List<Integer> results = new ArrayList<>();
        Cursor cursor;

        cursor = db.rawQuery("SELECT quickAttackId FROM bossQuickAttacksView WHERE bossId="
                + bossId + " ORDER BY quickAttackName COLLATE NOCASE;", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            results.add(cursor.getInt(0));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    public static List<QuickAttack> getQuickAttacksByBossId(int bossId, SQLiteDatabase db) {
        List<QuickAttack> results = new ArrayList<>();
        Cursor cursor;

        cursor = db.rawQuery("SELECT quickAttackId, quickAttackType FROM bossQuickAttacksView WHERE bossId="
                + bossId + " ORDER BY quickAttackName COLLATE NOCASE;", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int attackId = cursor.getInt(0);
            AttackWith attackWith = AttackWith.getQuickAttackType(cursor.getInt(1));

            // getItem can return null, so the returned list may hold null entries in the
            // name-sorted position of that row.
            results.add(BossQuickAttacksTable.getItem(attackId, attackWith, db));
            cursor.moveToNext();
        }

        cursor.close();

        return results;
    }

    //endregion Get

}
