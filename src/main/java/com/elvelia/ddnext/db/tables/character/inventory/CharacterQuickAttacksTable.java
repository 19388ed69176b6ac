/*
 * Keeps the link rows between characters and their quick attacks, where each attack's details live
 * in a weapon, spell or feature table chosen by its quickAttackType. Saving a list stores each
 * attack first and links the id that save returns. Every delete path first calls
 * deleteConnectingQuickAttack, which reads the type through characterQuickAttacksView and removes
 * the detail row, and only then removes the link rows. Reads also go through the view, sorted by
 * name ignoring case, and getItem sends each id to its detail table.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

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

public class CharacterQuickAttacksTable {

    /**
     * Holds the most recently constructed instance, since the constructor writes itself here;
     * getContext fills it when it is still null.
     */
    private static CharacterQuickAttacksTable context;
    public static final String CREATE_TABLE =
            "CREATE TABLE characterQuickAttacks (" +
            "characterId integer not null, " +
            "quickAttackId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("quickAttackId", "quickAttacks", "id", false) +
            ");";
    /**
     * The view is the only place this class reads quickAttackType, so an attack with no link row
     * in characterQuickAttacks cannot be typed or loaded from here.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW characterQuickAttacksView AS " +
            "SELECT characterQuickAttacks.characterId, characters.name AS characterName, " +
            "characterQuickAttacks.quickAttackId, quickAttacks.name AS quickAttackName, quickAttacks.quickAttackType FROM " +
            Util.join("characters", "id", "characterQuickAttacks", "characterId") +
            Util.continueJoin("characterQuickAttacks", "quickAttackId", "quickAttacks", "id") +
            ";";

    /**
     * The result of new is not kept, because the constructor has already stored the instance in
     * context.
     */
    public static CharacterQuickAttacksTable getContext() {
        if (context == null) {
            new CharacterQuickAttacksTable();
        }
        return context;
    }

    public CharacterQuickAttacksTable() {
        context = this;
    }

    /**
     * Each attack's id is set to 0 before save, and the id that save returns is the one linked, so
     * the objects in the caller's list are changed in place. An empty list inserts nothing.
     */
    public static void insert(SQLiteDatabase database, int characterId, List<QuickAttack> quickAttacks) {
        for (int i = 0; i < quickAttacks.size(); i++) {
            quickAttacks.get(i).setId(0);
            insert(database, characterId, quickAttacks.get(i).save(database));
        }
    }

    /**
     * There is no duplicate check, so inserting the same pair twice leaves two identical link
     * rows.
     */
    public static void insert(SQLiteDatabase database, int characterId, int quickAttackId) {
        database.execSQL(
                "INSERT INTO characterQuickAttacks (characterId, quickAttackId) " +
                "VALUES (" + characterId + ", " + quickAttackId + ");"
        );
    }

    /**
     * The table is created before the view because the view's joins refer to it.
     */
    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS characterQuickAttacks");
        database.execSQL("DROP VIEW IF EXISTS characterQuickAttacksView");
    }

    /**
     * The detail row has to be deleted first, because the type lookup reads the view, which only
     * lists linked attacks. With the order reversed, the lookup finds no row and the weapon, spell
     * or feature row is left in place.
     */
    public static void removeQuickAttackFromCharacter(SQLiteDatabase database, int characterId, int quickAttackId) {
        deleteConnectingQuickAttack(database, quickAttackId);
        database.execSQL("DELETE FROM characterQuickAttacks WHERE characterId=" + characterId + " AND quickAttackId=" + quickAttackId + ";");
    }

    /**
     * Removes the links for this attack from every character, not from one character only.
     */
    public static void deleteQuickAttack(SQLiteDatabase database, int quickAttackId) {
        deleteConnectingQuickAttack(database, quickAttackId);
        database.execSQL("DELETE FROM characterQuickAttacks WHERE quickAttackId=" + quickAttackId + ";");
    }

    /**
     * The ids are collected before any delete, because once the link rows are gone the view no
     * longer returns them.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase database) {
        List<Integer> ids = getQuickAttackIdsByCharacterId(characterId, database);
        for (int i = 0; i < ids.size(); i++) {
            deleteConnectingQuickAttack(database, ids.get(i));
        }
        database.execSQL("DELETE FROM characterQuickAttacks WHERE characterId=" + characterId + ";");
    }

    /**
     * Only the first matching row is used. If the attack has no link row, the cursor starts after
     * the last row and nothing is deleted.
     */
    private static void deleteConnectingQuickAttack(SQLiteDatabase database, int quickAttackId) {
        Cursor cursor = database.rawQuery(
                "SELECT quickAttackType FROM characterQuickAttacksView WHERE quickAttackId=" + quickAttackId + ";",
                null
        );
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            AttackWith attackType = AttackWith.getQuickAttackType(cursor.getInt(0));
            // Any type other than WEAPON or SPELL falls through to the feature table.
            if (attackType == AttackWith.WEAPON) {
                QuickWeaponAttacksTable.delete(quickAttackId, database);
            } else if (attackType == AttackWith.SPELL){
                QuickSpellAttacksTable.delete(quickAttackId, database);
            } else  {
                QuickFeatureAttacksTable.delete(quickAttackId, database);
            }
        }
        cursor.close();
    }

    /**
     * FEATURE and OTHER share the feature table. Any other value returns null, which
     * getQuickAttacksByCharacterId drops.
     */
    public static QuickAttack getItem(int quickAttackId, AttackWith attackType, SQLiteDatabase database) {
        if (attackType == AttackWith.WEAPON) {
            return QuickWeaponAttacksTable.getItem(database, quickAttackId);
        } else if (attackType == AttackWith.SPELL) {
            return QuickSpellAttacksTable.getItem(database, quickAttackId);
        } else if (attackType == AttackWith.FEATURE || attackType == AttackWith.OTHER) {
            return QuickFeatureAttacksTable.getItem(database, quickAttackId);
        }
        return null;
    }

    private static List<Integer> getQuickAttackIdsByCharacterId(int characterId, SQLiteDatabase database) {
        List<Integer> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "SELECT quickAttackId FROM characterQuickAttacksView " +
                "WHERE characterId=" + characterId + " " +
                "ORDER BY quickAttackName COLLATE NOCASE;",
                null
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * For example, view rows (5, weapon type) and (9, spell type) give two QuickAttack objects in
     * name order, built from the weapon table and the spell table.
     */
    public static List<QuickAttack> getQuickAttacksByCharacterId(int characterId, SQLiteDatabase database) {
        List<QuickAttack> quickAttacks = new ArrayList<>();
        QuickAttack quickAttack;
        Cursor cursor = database.rawQuery(
                "SELECT quickAttackId, quickAttackType FROM characterQuickAttacksView " +
                "WHERE characterId=" + characterId + " " +
                "ORDER BY quickAttackName COLLATE NOCASE;",
                null
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            quickAttack = getItem(cursor.getInt(0), AttackWith.getQuickAttackType(cursor.getInt(1)), database);
            if (quickAttack != null) {
                quickAttacks.add(quickAttack);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return quickAttacks;
    }

}
