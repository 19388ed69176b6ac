/*
 * Holds per-character ability records that track a usage count and a dice setting. Each boolean
 * column is written as 1 or 0 and read back with "== 1". insert adds a row and returns its id
 * through Util.getNewId. The two update overloads either rewrite every editable column or change
 * only quantityRemaining. Reads use SELECT * and map each row through createFeatureAbility using
 * fixed column positions. Those positions must follow the column order in CREATE_TABLE.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.FeatureAbility;

import java.util.ArrayList;
import java.util.List;

public class CharacterFeatureAbilitiesTable {
    /**
     * Assigned by the constructor, so getContext's construction call fills it in as a side effect.
     */
    private static CharacterFeatureAbilitiesTable context;

    public static CharacterFeatureAbilitiesTable getContext(){
        if(context == null){
            new CharacterFeatureAbilitiesTable();
        }

        return context;
    }

    public CharacterFeatureAbilitiesTable(){
        context = this;
    }

    /**
     * Zero-based positions in a SELECT * row, matching the column order in CREATE_TABLE. Adding or
     * reordering columns there shifts every index from that point on.
     */
    private static final int FEATURE_ABILITY_ID_INDEX = 0;
    private static final int CHARACTER_ID_INDEX = 1;
    private static final int NAME_INDEX = 2;
    private static final int QUANTITY_INDEX = 3;
    private static final int MAX_QUANTITY_INDEX = 4;
    private static final int QUANTITY_REMAINING_INDEX = 5;
    private static final int DICE_INDEX = 6;
    private static final int DICE_SIZE_INDEX = 7;
    private static final int REGAIN_ON_SHORT_REST_INDEX = 8;
    private static final int REGAIN_ON_LONG_REST_INDEX = 9;

    /**
     * featureAbilityId is assigned by SQLite, and AUTOINCREMENT keeps new ids above any id used
     * before, even after deletes. The quantity, dice and regain columns hold 0/1 flags, while
     * maxQuantity, quantityRemaining and diceSize hold counts.
     */
    public static final String CREATE_TABLE = "CREATE TABLE characterFeatureAbilities (" +
            "featureAbilityId integer primary key autoincrement, characterId integer not null, name text not null, " +
            "quantity integer not null, maxQuantity integer not null, quantityRemaining integer not null, " +
            "dice integer not null, diceSize integer not null, " +
            "regainOnShortRest integer not null, regainOnLongRest integer not null, " +
            Util.foreignKey("characterId", "characters", "id", false) +
            ");";

    public static void initializeData(SQLiteDatabase sqLiteDatabase){

    }

    /**
     * The name is passed through Util.getSafeString before it is placed between quotes. Each
     * boolean becomes 1 or 0, so quantity=true, dice=false stores 1 and 0. The returned id comes
     * from Util.getNewId, given the table and its key column.
     */
    public static int insert(SQLiteDatabase sqLiteDatabase, int characterId, String name, boolean quantity, int maxQuantity, int quantityRemaining,
                             boolean dice, int diceSize, boolean regainOnShortRest, boolean regainOnLongRest){
        sqLiteDatabase.execSQL("INSERT INTO characterFeatureAbilities (characterId, name, quantity, maxQuantity, quantityRemaining, dice, diceSize, " +
                             "regainOnShortRest, regainOnLongRest) " +
                "VALUES (" + characterId + ", '" + Util.getSafeString(name) + "', " + (quantity ? 1 : 0) + ", " + maxQuantity + ", " + quantityRemaining + ", " +
                             (dice ? 1 : 0) + ", " + diceSize + ", " + (regainOnShortRest ? 1 : 0) + ", " + (regainOnLongRest ? 1 : 0) + ");");

        return Util.getNewId(sqLiteDatabase, "characterFeatureAbilities", "featureAbilityId");
    }

    /**
     * Requires both characterId and featureAbilityId to match, so passing an ability id that
     * belongs to another character changes no row.
     */
    public static void update(SQLiteDatabase sqLiteDatabase, int characterId, int featureAbilityId, String name, boolean quantity, int maxQuantity, int quantityRemaining, boolean dice, int diceSize, boolean regainOnShortRest, boolean regainOnLongRest){
        sqLiteDatabase.execSQL("UPDATE characterFeatureAbilities " +
                "SET name='" + Util.getSafeString(name) + "', quantity=" + (quantity ? 1 : 0) + ", maxQuantity=" + maxQuantity + ", quantityRemaining=" + quantityRemaining + ", " +
                "dice=" + (dice ? 1 : 0) + ", diceSize=" + diceSize + ", regainOnShortRest=" + (regainOnShortRest ? 1 : 0) + ", regainOnLongRest=" + (regainOnLongRest ? 1 : 0) +  " WHERE" +
                " characterId=" + characterId + " AND featureAbilityId=" + featureAbilityId + ";");
    }

    /**
     * Changes only the remaining count, for example setting it to 2 after one use of 3. The value
     * is stored exactly as given.
     */
    public static void update(SQLiteDatabase sqLiteDatabase, int characterId, int featureAbilityId, int quantityRemaining){
        sqLiteDatabase.execSQL("UPDATE characterFeatureAbilities SET quantityRemaining=" + quantityRemaining + " WHERE characterId=" + characterId + " AND featureAbilityId=" + featureAbilityId + ";");
    }

    /**
     * The table is created before initializeData runs. initializeData has an empty body.
     */
    public static void initializeTable(SQLiteDatabase sqLiteDatabase){

        sqLiteDatabase.execSQL(CREATE_TABLE);

        initializeData(sqLiteDatabase);
    }

    public static boolean inUse(int id, SQLiteDatabase sqLiteDatabase){
        return false;
    }

    public static void deleteTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS characterFeatureAbilities");
    }

    /**
     * Deletes the ability only when it belongs to the given character.
     */
    public static void removeFeatureFromCharacter(SQLiteDatabase sqLiteDatabase, int characterId, int featureAbilityId){
        sqLiteDatabase.execSQL("DELETE FROM characterFeatureAbilities WHERE characterId=" + characterId + " AND featureAbilityId=" + featureAbilityId + ";");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DELETE FROM characterFeatureAbilities WHERE characterId=" + characterId + ";");
    }

    /**
     * Builds the object from the row the cursor is on, so the caller must have positioned it on a
     * row. Any flag value other than 1 reads as false.
     */
    private static FeatureAbility createFeatureAbility(Cursor cursor, SQLiteDatabase sqLiteDatabase){
        FeatureAbility onFeatureAbility = new FeatureAbility(cursor.getInt(FEATURE_ABILITY_ID_INDEX), cursor.getString(NAME_INDEX), cursor.getInt(QUANTITY_INDEX) == 1, cursor.getInt(MAX_QUANTITY_INDEX),
                cursor.getInt(QUANTITY_REMAINING_INDEX), cursor.getInt(DICE_INDEX) == 1, cursor.getInt(DICE_SIZE_INDEX), cursor.getInt(REGAIN_ON_SHORT_REST_INDEX) == 1, cursor.getInt(REGAIN_ON_LONG_REST_INDEX) == 1);

        return onFeatureAbility;
    }

    /**
     * featureId is compared against featureAbilityId. If no row matches, the object from the
     * no-argument constructor is returned instead of null.
     */
    public static FeatureAbility getFeatureAbility(SQLiteDatabase sqLiteDatabase, int characterId, int featureId){
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM characterFeatureAbilities WHERE characterId=" + characterId + " AND featureAbilityId=" + featureId + ";", null);

        cursor.moveToFirst();

        FeatureAbility result = new FeatureAbility();
        if(!cursor.isAfterLast()){
            result = createFeatureAbility(cursor, sqLiteDatabase);
        }

        cursor.close();

        return result;
    }

    public static List<FeatureAbility> getFeatureAbilities(SQLiteDatabase sqLiteDatabase, int characterId){
        List<FeatureAbility> result = new ArrayList<>();

        // There is no ORDER BY, so the list follows the order in which SQLite returns the rows.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM characterFeatureAbilities WHERE characterId=" + characterId + ";", null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            result.add(createFeatureAbility(cursor, sqLiteDatabase));

            cursor.moveToNext();
        }

        // The cursor is closed only after every row has been copied into FeatureAbility objects,
        // which do not depend on the cursor.
        cursor.close();

        return result;
    }

}
