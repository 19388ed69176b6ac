/*
 * Links characters to features through (characterId, featureId) rows, and defines a view that adds
 * both names and the feature's category and description columns. Most reads call Util.getListNames
 * on the view to get (id, name) pairs. getFeaturesByCharacterId and
 * getMissingFeaturesByCharacterId then pass those pairs to FeaturesTable to build full Feature
 * objects. updateCharacterFeatures replaces a character's whole feature set by deleting its rows
 * and then inserting the new list. getMissingFeaturesCount subtracts the character's link count
 * from FeaturesTable's count.
 */
package com.elvelia.ddnext.db.tables.character.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class CharacterFeaturesTable {
    /**
     * Assigned by the constructor, so getContext's construction call fills it in as a side effect.
     */
    private static CharacterFeaturesTable context;

    public static CharacterFeaturesTable getContext(){
        if(context == null){
            new CharacterFeaturesTable();
        }

        return context;
    }

    public CharacterFeaturesTable(){
        context = this;
    }

    public static final String CREATE_TABLE = "CREATE TABLE characterFeatures (" +
            "characterId integer not null, featureId integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("featureId", "features", "id", false) +
            ");";

    /**
     * Exposes names plus the feature's category, race, class and description columns. The queries
     * in this class read only the id and name columns.
     */
    public static final String CREATE_VIEW = "CREATE VIEW characterFeaturesView AS SELECT characterFeatures.characterId, characters.name AS characterName, characterFeatures.featureId, features.name AS featureName, " +
            "features.noneCategory, features.raceCategory, features.raceId, features.classCategory, features.classId, features.description " +
            "FROM " +
            Util.join("characters", "id", "characterFeatures", "characterId") +
            Util.continueJoin("characterFeatures", "featureId", "features", "id") +
            ";";


    public static void initializeData(SQLiteDatabase sqLiteDatabase){

    }

    public static void insert(SQLiteDatabase sqLiteDatabase, int characterId, int featureId){
        sqLiteDatabase.execSQL("INSERT INTO characterFeatures (characterId, featureId) " +
                "VALUES (" + characterId + ", " + featureId + ");");
    }

    /**
     * Each entry, duplicates included, goes to the single-row insert in list order. An empty list
     * inserts nothing.
     */
    public static void insert(SQLiteDatabase sqLiteDatabase, int characterId, List<Integer> featureIds) {
        for (int i = 0; i < featureIds.size(); i ++) {
            Integer featureId = featureIds.get(i);

            insert(sqLiteDatabase, characterId, featureId);
        }
    }

    /**
     * The delete runs first, so the stored set ends up equal to featureIds. Passing an empty list
     * clears every feature from the character.
     */
    public static void updateCharacterFeatures(SQLiteDatabase sqLiteDatabase, int characterId, List<Integer> featureIds) {
        sqLiteDatabase.execSQL("DELETE FROM characterFeatures WHERE characterId=" + characterId + ";");
        insert(sqLiteDatabase, characterId, featureIds);
    }

    /**
     * Detaches the feature from every character that has it.
     */
    public static void deleteFeature(SQLiteDatabase sqLiteDatabase, int featureId) {
        sqLiteDatabase.execSQL("DELETE FROM characterFeatures WHERE featureId=" + featureId + ";");
    }

    /**
     * The table is created first, then the view built on it, then initializeData, whose body is
     * empty.
     */
    public static void initializeTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL(CREATE_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIEW);

        initializeData(sqLiteDatabase);
    }

    public static boolean inUse(int id, SQLiteDatabase sqLiteDatabase){
        return false;
    }

    public static void deleteTable(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS characterFeatures");
        sqLiteDatabase.execSQL("DROP VIEW IF EXISTS characterFeaturesView");
    }

    public static void removeFeatureFromCharacter(SQLiteDatabase sqLiteDatabase, int characterId, int featureId){
        sqLiteDatabase.execSQL("DELETE FROM characterFeatures WHERE characterId=" + characterId + " AND featureId=" + featureId + ";");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DELETE FROM characterFeatures WHERE characterId=" + characterId + ";");
    }

    /**
     * Returns (characterId, characterName) pairs for every character linked to the feature.
     */
    public static List<ListObject> getCharactersByFeatureId(int featureId, SQLiteDatabase sqLiteDatabase){
       return Util.getListNames(sqLiteDatabase, "characterFeaturesView", "characterId, characterName", "featureId", featureId);
    }

    /**
     * Works in two steps: it collects the character's (featureId, featureName) pairs from the
     * view, then hands them to FeaturesTable.getFeaturesByFeatureIds to build Feature objects. The
     * null start value is always overwritten.
     */
    public static List<Feature> getFeaturesByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase){
        List<Feature> result = null;

        List<ListObject> featureIds = Util.getListNames(sqLiteDatabase, "characterFeaturesView", "featureId, featureName", "characterId", characterId);

        result = FeaturesTable.getFeaturesByFeatureIds(sqLiteDatabase, featureIds);

        return result;
    }

    /**
     * Uses the same pair list as above but passes it to FeaturesTable.getMissingFeatures instead.
     */
    public static List<Feature> getMissingFeaturesByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase){
        List<Feature> result = null;

        List<ListObject> featureIds = Util.getListNames(sqLiteDatabase, "characterFeaturesView", "featureId, featureName", "characterId", characterId);

        result = FeaturesTable.getMissingFeatures(sqLiteDatabase, featureIds);

        return result;
    }

    /**
     * Runs the same query as getFeatureIds, with the arguments in the other order.
     */
    public static List<ListObject> getFeatureIdsByCharacterId(int characterId, SQLiteDatabase sqLiteDatabase){
        return Util.getListNames(sqLiteDatabase, "characterFeaturesView", "featureId, featureName", "characterId", characterId);
    }

    public static int getFeaturesCount(int characterId, SQLiteDatabase sqLiteDatabase){
        int result = 0;

        // COUNT without GROUP BY always yields exactly one row, so a character with no features
        // gets 0 rather than an empty cursor.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT(featureId) FROM characterFeaturesView WHERE  characterId=" + characterId + ";", null);

        cursor.moveToFirst();

        if(!cursor.isAfterLast()){
            result = cursor.getInt(0);
        }

        cursor.close();

        return result;
    }

    /**
     * With 40 features counted by FeaturesTable.getFeaturesCount and 12 linked to the character,
     * this returns 28.
     */
    public static int getMissingFeaturesCount(int characterId, SQLiteDatabase sqLiteDatabase){
        return (FeaturesTable.getFeaturesCount(sqLiteDatabase) - getFeaturesCount(characterId, sqLiteDatabase));
    }

    public static List<ListObject> getFeatureIds(SQLiteDatabase sqLiteDatabase, int characterId){
        return Util.getListNames(sqLiteDatabase, "characterFeaturesView", "featureId, featureName", "characterId", characterId);
    }
}
