/*
 * Holds caster types, each a name with a multiclass weight and a round-up flag, while
 * SpellSlotsTable keeps its spell slot rows under the caster type id. The public insert, update
 * and delete paths also call SpellSlotsTable, so the two tables change together. Five built-in
 * rows are seeded, and upgradeDBVersion11 adds the weight and round-up columns and sets them for
 * the seeded ids. Lookups return full CasterType objects, id/name lists with the built-ins first,
 * or import match candidates found by name alone or by every field including slots.
 */
package com.elvelia.ddnext.db.tables.spells;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.ArrayList;
import java.util.List;

public class CasterTypesTable{
    public final static String CREATE_TABLE="CREATE TABLE casterTypes " +
            "(id integer primary key autoincrement, name text not null " +
            ");";

    public CasterTypesTable(){
        context = this;
    }

    public static CasterTypesTable getContext(){
        if(context == null)
            new CasterTypesTable();
        return context;
    }
    private static CasterTypesTable context;

    /**
     * Seeds only the name, so weight and round-up take their column defaults once those columns
     * exist; returns the id Util.getNewId gives for casterTypes.
     */
    private static int insert(SQLiteDatabase db, String name){
        db.execSQL("INSERT INTO casterTypes (name) VALUES ('"+ Util.getSafeString(name)+"');");
        return Util.getNewId(db, "casterTypes");
    }

    /**
     * roundUp is stored as 1 or 0, which is how createCasterType reads it back.
     */
    public static int insert(SQLiteDatabase db, String name, int multiClassWeight, boolean roundUp){
        db.execSQL("INSERT INTO casterTypes (name, multiClassWeight, roundUp) VALUES ('"+Util.getSafeString(name)+"', "
                +multiClassWeight+", "+(roundUp ? 1 : 0)+");");
        return Util.getNewId(db, "casterTypes");
    }

    /**
     * The row is inserted first because its new id is the key the spell slots are saved under.
     */
    public static int insert(SQLiteDatabase db, String name, List<SpellSlots> spellSlots, int multiClassWeight, boolean roundUp){
        int casterTypeId = insert(db, name, multiClassWeight, roundUp);
        SpellSlotsTable.insert(db, casterTypeId, spellSlots);
        return casterTypeId;
    }

    public static void update(SQLiteDatabase db, int id, String name, int multiClassWeight, boolean roundUp){
        db.execSQL("UPDATE casterTypes SET name='"+Util.getSafeString(name)+"', multiClassWeight="
                +multiClassWeight+", roundUp="+(roundUp ? 1 : 0)+" WHERE id="+id+";");
    }

    public static void update(SQLiteDatabase db, int id, String name, List<SpellSlots> spellSlots, int multiClassWeight, boolean roundUp){
        update(db, id, name, multiClassWeight, roundUp);
        SpellSlotsTable.update(db, id, spellSlots);
    }

    /**
     * On a freshly created table, autoincrement gives these rows ids 1 to 5 in this order, and the
     * fixed ids used elsewhere in this class follow that numbering.
     */
    public static void initializeData(SQLiteDatabase db){
        CasterTypesTable.insert(db, "Full");
        CasterTypesTable.insert(db, "1/2");
        CasterTypesTable.insert(db, "1/3");
        CasterTypesTable.insert(db, "Warlock");
        CasterTypesTable.insert(db, "None");
    }

    private static void updateMultiClassWeight(SQLiteDatabase db, int id, int multiClassWeight, boolean roundUp){
        db.execSQL("UPDATE casterTypes SET multiClassWeight="+multiClassWeight+", roundUp="
                +(roundUp ? 1 : 0)+" WHERE id="+id+";");
    }

    /**
     * The added columns default to weight 1 and no round-up, so id 1 keeps weight 1. Ids 2 and 3
     * (the 1/2 and 1/3 rows when seeded in order) get weights 2 and 3, and ids 4 and 5 get 0.
     */
    public static void upgradeDBVersion11(SQLiteDatabase db){
        db.execSQL("ALTER TABLE casterTypes ADD COLUMN multiClassWeight integer DEFAULT 1;");
        db.execSQL("ALTER TABLE casterTypes ADD COLUMN roundUp integer DEFAULT 0;");
        CasterTypesTable.updateMultiClassWeight(db, 2, 2, false);
        CasterTypesTable.updateMultiClassWeight(db, 3, 3, false);
        CasterTypesTable.updateMultiClassWeight(db, 5, 0, false);
        CasterTypesTable.updateMultiClassWeight(db, 4, 0, false);
    }

    public static void initializeTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
        CasterTypesTable.initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS casterTypes");
    }

    /**
     * Slot rows for the id are removed before the caster type row itself.
     */
    public static void deleteItem(SQLiteDatabase db, int id){
        SpellSlotsTable.deleteCasterType(db, id);
        db.execSQL("DELETE FROM casterTypes WHERE id="+id+";");
    }

    /**
     * Reads by position from a SELECT * row: id, name, then multiClassWeight and roundUp, which
     * ALTER TABLE appended after the original columns. roundUp is true only for a stored 1.
     */
    private static CasterType createCasterType(Cursor cursor, List<SpellSlots> spellSlots,
                                               SQLiteDatabase db){
        return new CasterType(cursor.getInt(0),
                cursor.getString(1),
                spellSlots,
                cursor.getInt(2),
                cursor.getInt(3) == 1);
    }

    /**
     * A null id or an id with no row both yield a default CasterType rather than null.
     */
    public static CasterType getCasterType(Integer casterTypeId, SQLiteDatabase db){
        if(casterTypeId == null)
            return new CasterType();
        Cursor cursor = db.rawQuery("SELECT * FROM casterTypes WHERE id="+casterTypeId+";", null);
        cursor.moveToFirst();
        CasterType casterType = new CasterType();
        if(!cursor.isAfterLast())
            casterType = createCasterType(cursor, SpellSlotsTable.getSpellSlots(db, cursor.getInt(0)), db);
        cursor.close();
        return casterType;
    }

    /**
     * The cursor is read without a row check, so the id must exist in casterTypes.
     */
    public static ListObject getCasterTypeObject(int id, SQLiteDatabase db){
        Cursor cursor = db.rawQuery("SELECT id, name FROM casterTypes WHERE id="+id+";", null);
        ListObject item;
        cursor.moveToFirst();
        item = new ListObject(cursor.getInt(0), cursor.getString(1));
        cursor.close();
        return item;
    }

    public static List<ListObject> getCasterTypes(SQLiteDatabase db){
        List<ListObject> casterTypes = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, name FROM casterTypes ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            casterTypes.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return casterTypes;
    }

    public static List<ListObject> getCustomCasterTypes(SQLiteDatabase db){
        List<ListObject> casterTypes = new ArrayList<>();
        // Excludes the built-ins that getCasterTypesList places first (None, Full, 1/2, 1/3). Id 4
        // is not excluded, so the seeded Warlock row is listed here along with any user-added
        // types.
        Cursor cursor = db.rawQuery("SELECT id, name FROM casterTypes WHERE id NOT IN (1, 2, 3, 5) ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            casterTypes.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return casterTypes;
    }

    /**
     * With includeNull, an "Other" entry with a null id is appended after all real types.
     */
    public static List<ListObject> getCasterTypesSource(SQLiteDatabase db, boolean includeNull){
        List<ListObject> casterTypes = getCasterTypesList(db);
        if(includeNull)
            casterTypes.add(new ListObject(null, "Other"));
        return casterTypes;
    }

    /**
     * On seeded data the order is None, Full, 1/2, 1/3, then Warlock and any added types sorted by
     * name ignoring case.
     */
    public static List<ListObject> getCasterTypesList(SQLiteDatabase db){
        List<ListObject> casterTypes = new ArrayList<>();

        casterTypes.add(getCasterTypeObject(5, db));
        casterTypes.add(getCasterTypeObject(1, db));
        casterTypes.add(getCasterTypeObject(2, db));
        casterTypes.add(getCasterTypeObject(3, db));

        List<ListObject> newOnes = getCustomCasterTypes(db);
        for(int i=0; i<newOnes.size(); i++)
            casterTypes.add(newOnes.get(i));
        return casterTypes;
    }

    public static List<Integer> getFilteredIds(SQLiteDatabase db, String filter){
        List<Integer> ids = new ArrayList<>();
        // With % on both sides, LIKE matches the filter anywhere in the name, and SQLite's LIKE
        // ignores ASCII case by default.
        Cursor cursor = db.rawQuery("SELECT id FROM casterTypes WHERE name LIKE '%"
                +Util.getSafeString(filter)+"%' ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Matches on the exact name only; each hit is loaded with its spell slots and added as a
     * DDNextDriveImport.
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name){
        Cursor cursor = db.rawQuery("SELECT * FROM casterTypes " +
                "WHERE name='"+Util.getSafeString(name)+"';", null);
        cursor.moveToFirst();
        List<DDNextDriveImport> possibles = new ArrayList<>();
        while(!cursor.isAfterLast()){
            CasterType casterType = createCasterType(cursor, SpellSlotsTable.getSpellSlots(db, cursor.getInt(0)), db);
            possibles.add(casterType);
            cursor.moveToNext();
        }
        cursor.close();
        return possibles;
    }

    /**
     * An empty name returns the given object unchanged without a query. Otherwise a row must equal
     * the name, weight and round-up in SQL, and then its spell slots must match in order. The
     * first such row is returned, or null when none qualify.
     */
    public static CasterType findPerfectMatch(SQLiteDatabase db, CasterType casterType){
        if(casterType == null)
            return null;

        if(casterType.getName().equals(""))
            return casterType;

        List<CasterType> possibles = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM casterTypes " +
                "WHERE name='"+Util.getSafeString(casterType.getName())+
                "' AND multiClassWeight="+casterType.getMultiClassWeight()+
                " AND roundUp="+(casterType.isRoundUp() ? 1 : 0)+
                ";", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            List<SpellSlots> spellSlots = SpellSlotsTable.getSpellSlots(db, cursor.getInt(0));
            if(compareSpellSlots(spellSlots, casterType.getSpellSlots())){
                CasterType perfectMatch = createCasterType(cursor, spellSlots, db);
                possibles.add(perfectMatch);
            }
            cursor.moveToNext();
        }
        cursor.close();

        if(possibles.size() == 0)
            return null;

        return possibles.get(0);
    }

    /**
     * Lists of different sizes never match. Otherwise each pair at the same index must pass
     * SpellSlots.compareTo, so the same slots in a different order count as different.
     */
    public static boolean compareSpellSlots(List<SpellSlots> slots1, List<SpellSlots> slots2){
        if(slots1.size() != slots2.size())
            return false;

        for(int i=0; i<slots1.size(); i++)
            if(!slots1.get(i).compareTo(slots2.get(i)))
                return false;
        return true;
    }
}
