package com.elvelia.ddnext.db.tables.features;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.controllers.playing_mode.features.FeatureFilters;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.bosses.inventory.BossFeaturesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterFeaturesTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickFeatureAttacksTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Features of a class (and subclass), race or background, or feats (noneCategory). Exactly one
 * category flag is 1; the owner ids of the other categories are NULL. The table ships empty.
 */
public class FeaturesTable {

    /**
     * Number of rows seeded by initializeTable; isSRD5Compliant compares the row count against it.
     */
    private static final int SRD5_NUM_FEATURES = 0;

    /**
     * Subclass id 1 is the "None" subclass: a feature of the base class.
     */
    private static final int NO_SUBCLASS_ID = 1;

    /**
     * Version 1 columns, the ones characterFeaturesView reads. Later columns come from the upgrades.
     */
    public static final String CREATE_TABLE = "CREATE TABLE features (" +
            "id integer primary key autoincrement, " +
            "name text not null, " +
            "noneCategory integer not null, " +
            "raceCategory integer not null, " +
            "raceId integer, " +
            "classCategory integer not null, " +
            "classId integer, " +
            "description text not null" +
            ");";

    /**
     * Read in this order by createFeature.
     */
    private static final String COLUMNS = "id, name, noneCategory, raceCategory, raceId, classCategory, " +
            "classId, subclassId, backgroundCategory, backgroundId, description, minimumLevel, isRanged, " +
            "range, hasAreaOfEffect, areaOfEffectId";

    private static final String ORDER = " ORDER BY name COLLATE NOCASE, id";

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void upgradeDBVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE features ADD COLUMN minimumLevel integer DEFAULT 1;");
    }

    /**
     * Backgrounds are created in this same step, just before.
     */
    public static void upgradeDBVersion8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE features ADD COLUMN backgroundCategory integer DEFAULT 0;");
        db.execSQL("ALTER TABLE features ADD COLUMN backgroundId integer;");
    }

    public static void upgradeDBVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE features ADD COLUMN isRanged integer DEFAULT 0;");
        db.execSQL("ALTER TABLE features ADD COLUMN range text DEFAULT '';");
    }

    /**
     * Subclasses exist since upgrade 11; features from before belong to the base class.
     */
    public static void upgradeDBVersion20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE features ADD COLUMN subclassId integer DEFAULT " + NO_SUBCLASS_ID + ";");
    }

    public static void upgradeDBVersion23(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE features ADD COLUMN hasAreaOfEffect integer DEFAULT 0;");
    }

    public static void upgradeDBVersion25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE features ADD COLUMN areaOfEffectId integer DEFAULT 0;");
    }

    private static ContentValues getValues(String name, boolean isFeat, boolean isRace, Integer raceId,
            boolean isClass, Integer classId, Integer subclassId, boolean isBackground, Integer backgroundId,
            String description, int minimumLevel, boolean isRanged, String range, boolean hasAreaOfEffect,
            int areaOfEffectId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("noneCategory", isFeat ? 1 : 0);
        values.put("raceCategory", isRace ? 1 : 0);
        values.put("raceId", raceId);
        values.put("classCategory", isClass ? 1 : 0);
        values.put("classId", classId);
        values.put("subclassId", subclassId);
        values.put("backgroundCategory", isBackground ? 1 : 0);
        values.put("backgroundId", backgroundId);
        values.put("description", description);
        values.put("minimumLevel", minimumLevel);
        values.put("isRanged", isRanged ? 1 : 0);
        values.put("range", range);
        values.put("hasAreaOfEffect", hasAreaOfEffect ? 1 : 0);
        values.put("areaOfEffectId", areaOfEffectId);
        return values;
    }

    /**
     * Returns the id of the new row.
     */
    public static int insert(SQLiteDatabase db, String name, boolean isFeat, boolean isRace, Integer raceId,
            boolean isClass, Integer classId, Integer subclassId, boolean isBackground, Integer backgroundId,
            String description, int minimumLevel, boolean isRanged, String range, boolean hasAreaOfEffect,
            int areaOfEffectId) {
        return (int) db.insertOrThrow("features", null, getValues(name, isFeat, isRace, raceId, isClass, classId,
                subclassId, isBackground, backgroundId, description, minimumLevel, isRanged, range,
                hasAreaOfEffect, areaOfEffectId));
    }

    public static void update(SQLiteDatabase db, int id, String name, boolean isFeat, boolean isRace,
            Integer raceId, boolean isClass, Integer classId, Integer subclassId, boolean isBackground,
            Integer backgroundId, String description, int minimumLevel, boolean isRanged, String range,
            boolean hasAreaOfEffect, int areaOfEffectId) {
        db.update("features", getValues(name, isFeat, isRace, raceId, isClass, classId, subclassId, isBackground,
                backgroundId, description, minimumLevel, isRanged, range, hasAreaOfEffect, areaOfEffectId),
                "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the feature from characters, quick attacks, monsters and bosses, then the row.
     */
    public static void deleteFeature(SQLiteDatabase db, int featureId) {
        CharacterFeaturesTable.deleteFeature(db, featureId);
        QuickFeatureAttacksTable.deleteFeature(featureId, db);
        MonsterFeaturesTable.deleteFeature(db, featureId);
        BossFeaturesTable.deleteFeature(db, featureId);
        db.delete("features", "id=?", new String[]{String.valueOf(featureId)});
    }

    /**
     * Deletes, with their links, every feature selected by where, whose ? takes ownerId.
     */
    private static void deleteFeatures(SQLiteDatabase db, String where, int ownerId) {
        for (ListObject feature : getList(db, where, ownerId)) {
            deleteFeature(db, feature.getId());
        }
    }

    public static void deleteClass(SQLiteDatabase db, int classId) {
        deleteFeatures(db, "classCategory=1 AND classId=?", classId);
    }

    public static void deleteSubclass(SQLiteDatabase db, int subclassId) {
        deleteFeatures(db, "classCategory=1 AND subclassId=?", subclassId);
    }

    public static void deleteRace(SQLiteDatabase db, int raceId) {
        deleteFeatures(db, "raceCategory=1 AND raceId=?", raceId);
    }

    public static void deleteBackground(SQLiteDatabase db, int backgroundId) {
        deleteFeatures(db, "backgroundCategory=1 AND backgroundId=?", backgroundId);
    }

    public static boolean isSRD5Compliant(SQLiteDatabase db) {
        return getFeaturesCount(db) <= SRD5_NUM_FEATURES;
    }

    public static int getFeaturesCount(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM features;", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Reads a row selected with COLUMNS. Only the owners of the feature's own category are loaded;
     * the others are empty objects, as EditFeaturePopup saves them.
     */
    private static Feature createFeature(Cursor c, SQLiteDatabase db) {
        FeatureCategory category = c.getInt(2) == 1 ? FeatureCategory.FEAT
                : c.getInt(3) == 1 ? FeatureCategory.RACE
                : c.getInt(8) == 1 ? FeatureCategory.BACKGROUND
                : FeatureCategory.CLASS;
        boolean isClass = category == FeatureCategory.CLASS;
        return new Feature(c.getInt(0),
                c.getString(1),
                category,
                category == FeatureCategory.RACE ? RacesTable.getRaceName(c.getInt(4), db) : new RaceObject(),
                isClass ? ClassesTable.getClassName(c.getInt(6), db) : new ListObject(),
                isClass ? SubclassesTable.getSubclassName(c.getInt(7), db) : new ListObject(),
                category == FeatureCategory.BACKGROUND ? BackgroundsTable.getBackgroundName(c.getInt(9), db) : new ListObject(),
                c.getString(10),
                c.getInt(11),
                c.getInt(12) == 1,
                c.getString(13),
                c.getInt(14) == 1,
                SpellAreaOfEffectsTable.getAreaOfEffect(db, c.getInt(15)));
    }

    private static List<Feature> getFeatures(SQLiteDatabase db, String where, List<String> args) {
        List<Feature> features = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM features" + where + ";",
                args.toArray(new String[args.size()]));
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            features.add(createFeature(c, db));
        }
        c.close();
        return features;
    }

    /**
     * Returns null when no feature has this id.
     */
    public static Feature getFeature(int id, SQLiteDatabase db) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(id));
        List<Feature> features = getFeatures(db, " WHERE id=?", args);
        return features.isEmpty() ? null : features.get(0);
    }

    /**
     * The features with these ids, by name.
     */
    public static List<Feature> getFeaturesByFeatureIds(SQLiteDatabase db, List<ListObject> featureIds) {
        List<String> args = new ArrayList<>();
        return getFeatures(db, " WHERE id IN " + in(featureIds, args) + ORDER, args);
    }

    /**
     * All features whose id is not among owned, by name.
     */
    public static List<Feature> getMissingFeatures(SQLiteDatabase db, List<ListObject> owned) {
        List<String> args = new ArrayList<>();
        return getFeatures(db, " WHERE id NOT IN " + in(owned, args) + ORDER, args);
    }

    /**
     * Id, name and description of every feature, in the order getFilteredIds returns.
     */
    public static List<ListObject> getFeaturesList(SQLiteDatabase db) {
        List<ListObject> features = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name, description FROM features" + ORDER + ";", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            features.add(new ListObject(c.getInt(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return features;
    }

    /**
     * Id and name of the features selected by where, whose ? takes ownerId, by name.
     */
    private static List<ListObject> getList(SQLiteDatabase db, String where, int ownerId) {
        List<ListObject> features = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name FROM features WHERE " + where + ORDER + ";",
                new String[]{String.valueOf(ownerId)});
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            features.add(new ListObject(c.getInt(0), c.getString(1)));
        }
        c.close();
        return features;
    }

    public static List<ListObject> getFeaturesDependentOnClass(SQLiteDatabase db, int classId) {
        return getList(db, "classCategory=1 AND classId=?", classId);
    }

    public static List<ListObject> getFeaturesDependentOnRace(SQLiteDatabase db, int raceId) {
        return getList(db, "raceCategory=1 AND raceId=?", raceId);
    }

    /**
     * The flag column of a category, by its filter name ("Feat", "Class", "Race", "Background") or
     * constant name; null for "All".
     */
    private static String getCategoryColumn(String category) {
        switch (category.toUpperCase()) {
            case "FEAT": return "noneCategory";
            case "CLASS": return "classCategory";
            case "RACE": return "raceCategory";
            case "BACKGROUND": return "backgroundCategory";
            default: return null;
        }
    }

    /**
     * Each non-null argument narrows the result. category is matched by name; the class, subclass,
     * race and background ids only count under their own category, and a subclass also keeps the
     * base-class features. minLevel 0 is any level, else minimumLevel must be levelComparison ("="
     * or "<=") to it. hasAreaOfEffect only counts when isRanged is 1, and the area type only when
     * hasAreaOfEffect is 1. Ordered like getFeaturesList.
     */
    private static List<Integer> getFilteredIds(SQLiteDatabase db, String name, ListObject category, Integer classId,
            Integer subclassId, Integer raceId, Integer backgroundId, Integer minLevel, Integer isRanged,
            Integer hasAreaOfEffect, Integer areaOfEffectId, List<ListObject> excluded, String levelComparison) {
        List<String> args = new ArrayList<>();
        String where = "";
        String column = category == null ? null : getCategoryColumn(category.getName());
        if (column != null) {
            where = Util.continueWhere(where) + column + "=1";
            if (column.equals("classCategory")) {
                where = filter(where, args, "classId=?", classId);
                where = filter(where, args, "subclassId IN (?, " + NO_SUBCLASS_ID + ")", subclassId);
            } else if (column.equals("raceCategory")) {
                where = filter(where, args, "raceId=?", raceId);
            } else if (column.equals("backgroundCategory")) {
                where = filter(where, args, "backgroundId=?", backgroundId);
            }
        }
        where = filter(where, args, "minimumLevel" + ("<=".equals(levelComparison) ? "<=" : "=") + "?",
                minLevel == null || minLevel == 0 ? null : minLevel);
        where = filter(where, args, "isRanged=?", isRanged);
        hasAreaOfEffect = isRanged != null && isRanged == 1 ? hasAreaOfEffect : null;
        where = filter(where, args, "hasAreaOfEffect=?", hasAreaOfEffect);
        where = filter(where, args, "areaOfEffectId=?",
                hasAreaOfEffect != null && hasAreaOfEffect == 1 ? areaOfEffectId : null);
        where = filter(where, args, "name LIKE ?", name == null || name.equals("") ? null : "%" + name + "%");
        if (excluded != null && !excluded.isEmpty()) {
            where += Util.continueWhere(where) + "id NOT IN " + in(excluded, args);
        }
        List<Integer> ids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id FROM features" + where + ORDER + ";", args.toArray(new String[args.size()]));
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    /**
     * Filters with minimumLevel equal to minLevel; see the private form.
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, String name, ListObject category, Integer classId,
            Integer subclassId, Integer raceId, Integer backgroundId, Integer minLevel, Integer isRanged,
            Integer hasAreaOfEffect, Integer areaOfEffectId, List<ListObject> excluded) {
        return getFilteredIds(db, name, category, classId, subclassId, raceId, backgroundId, minLevel, isRanged,
                hasAreaOfEffect, areaOfEffectId, excluded, "=");
    }

    /**
     * The same filters taken from a FeatureFilters; levelComparison is "=" or "<=".
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, String name, FeatureFilters filters,
            List<ListObject> excluded, String levelComparison) {
        return getFilteredIds(db, name, filters.getCategoryObject(), filters.getClassObject().getId(),
                filters.getSubclassObject().getId(), filters.getRaceObject().getId(),
                filters.getBackgroundObject().getId(), filters.getMinimumLevel().getId(), filters.getRange().getId(),
                filters.getAreaOfEffect().getId(), filters.getAreaOfEffectType().getId(), excluded, levelComparison);
    }

    /**
     * Features with exactly this name.
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name) {
        List<String> args = new ArrayList<>();
        args.add(name);
        return new ArrayList<DDNextDriveImport>(getFeatures(db, " WHERE name=? ORDER BY id", args));
    }

    /**
     * The first feature with the same name, description and category, and for a class feature the
     * same subclass id; null if there is none.
     */
    public static Feature findPerfectMatch(SQLiteDatabase db, Feature feature) {
        List<String> args = new ArrayList<>();
        args.add(feature.getName());
        args.add(feature.getDescription());
        String where = " WHERE name=? AND description=? AND " + getCategoryColumn(feature.getCategory().name()) + "=1";
        if (feature.getCategory() == FeatureCategory.CLASS) {
            where = filter(where, args, "subclassId=?", feature.getSubclass().getId());
        }
        List<Feature> features = getFeatures(db, where + " ORDER BY id", args);
        return features.isEmpty() ? null : features.get(0);
    }

    /**
     * Adds " WHERE condition" or " AND condition" when value is not null; the condition's ? takes
     * the value.
     */
    private static String filter(String where, List<String> args, String condition, Object value) {
        if (value == null) {
            return where;
        }
        args.add(value.toString());
        return where + Util.continueWhere(where) + condition;
    }

    /**
     * Returns "(?, ?, ...)" with one ? per feature and adds their ids to args.
     */
    private static String in(List<ListObject> features, List<String> args) {
        StringBuilder list = new StringBuilder("(");
        for (ListObject feature : features) {
            list.append(list.length() == 1 ? "?" : ", ?");
            args.add(String.valueOf(feature.getId()));
        }
        return list.append(")").toString();
    }
}
