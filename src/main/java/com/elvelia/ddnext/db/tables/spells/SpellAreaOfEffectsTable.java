/*
 * Keeps the spell area-of-effect shapes as id, name and description rows, seeding five standard
 * shapes when the table is created. Inserts and updates pass text through Util.getSafeString
 * before building the SQL. Reads return one AreaOfEffect by id, an id/name list for choosers, or,
 * when matching an incoming AreaOfEffect, the first stored row whose name and description both
 * equal it.
 */
package com.elvelia.ddnext.db.tables.spells;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;

import java.util.ArrayList;
import java.util.List;

public class SpellAreaOfEffectsTable{
    public final static String CREATE_TABLE="CREATE TABLE spellAreaOfEffects " +
        "(id integer primary key autoincrement, name text not null, description text not null);";

    /**
     * Constructing any instance replaces the shared context, and getContext creates one only while
     * it is still null.
     */
    public SpellAreaOfEffectsTable(){
        context = this;
    }

    public static SpellAreaOfEffectsTable getContext(){
        if(context == null)
            new SpellAreaOfEffectsTable();
        return context;
    }
    private static SpellAreaOfEffectsTable context;

    /**
     * Returns the id Util.getNewId reports for spellAreaOfEffects after the insert.
     */
    public static int insert(SQLiteDatabase db, String name, String description){
        db.execSQL("INSERT INTO spellAreaOfEffects (name, description) VALUES ('"+Util.getSafeString(name)+"', '"+Util.getSafeString(description)+"');");
        return Util.getNewId(db, "spellAreaOfEffects");
    }

    public static void update(SQLiteDatabase db, int id, String name, String description){
        db.execSQL("UPDATE spellAreaOfEffects SET name='"+Util.getSafeString(name)+"', description='"+Util.getSafeString(description)+"' WHERE id="+id+";");
    }

    /**
     * Seeded in this order, so on a new table ids 1 to 5 run Cone, Cube, Cylinder, Line, Sphere.
     * That is also alphabetical, so getAreaOfEffectsSource lists them in the same order.
     */
    public static void initializeData(SQLiteDatabase db){
        insert(db, "Cone",
                "A cone extends in a direction you choose from its point of origin. A " +
                "cone's width at a given point along its length is equal to that point's " +
                "distance from the point of origin. A cone's area of effect specifies its " +
                "maximum length. A cone's point of origin is not included in the cone's " +
                "area of effect, unless you decide otherwise.");

        insert(db, "Cube",
                "You select a cube's point of origin, which lies anywhere on a face of the " +
                "cubic effect. The cube's size is expressed as the length of each side. " +
                "A cube's point of origin is not included in the cube's area of effect, " +
                "unless you decide otherwise.");

        insert(db, "Cylinder",
                "A cylinder's point of origin is the center of a circle of a particular " +
                "radius, as given in the spell description. The circle must either be on " +
                "the ground or at the height of the spell effect. The energy in a cylinder " +
                "expands in straight lines from the point of origin to the perimeter of the " +
                "circle, forming the base of the cylinder. The spell's effect then shoots up " +
                "from the base or down from the top, to a distance equal to the height of the " +
                "cylinder. A cylinder's point of origin is included in the cylinder's area of effect.");

        insert(db, "Line",
                "A line extends from its point of origin in a straight path up to its length " +
                "and covers an area defined by its width. A line's point of origin is not " +
                "included in the line's area of effect, unless you decide otherwise.");

        insert(db, "Sphere",
                "You select a sphere's point of origin, and the sphere extends outward from " +
                "that point. The sphere's size is expressed as a radius in feet that extends " +
                "from the point. A sphere's point of origin is included in the sphere's area of effect.");
    }

    /**
     * Seeding runs right after creation, so a freshly initialized table holds the five shapes
     * before any caller can read it.
     */
    public static void initializeTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
        SpellAreaOfEffectsTable.initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS spellAreaOfEffects");
    }

    public static boolean inUse(int id, SQLiteDatabase db){
        boolean used=false;
        return used;
    }

    /**
     * Columns are read by position in the order CREATE_TABLE declares them: id, name, description.
     * The db argument is not used.
     */
    private static AreaOfEffect createAreaOfEffect(Cursor cursor, SQLiteDatabase db){
        return new AreaOfEffect(cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2));
    }

    /**
     * When no row has the id, a default AreaOfEffect from the no-argument constructor is returned
     * instead of null.
     */
    public static AreaOfEffect getAreaOfEffect(SQLiteDatabase db, int id){
        Cursor cursor = db.rawQuery("SELECT * FROM spellAreaOfEffects WHERE id="+id+";", null);
        cursor.moveToFirst();
        AreaOfEffect areaOfEffect = new AreaOfEffect();
        if(!cursor.isAfterLast())
            areaOfEffect = createAreaOfEffect(cursor, db);
        cursor.close();
        return areaOfEffect;
    }

    public static List<ListObject> getAreaOfEffectsSource(SQLiteDatabase db){
        List<ListObject> items = new ArrayList<>();
        // Returns id/name pairs sorted by name ignoring case; an empty table gives an empty list.
        Cursor cursor = db.rawQuery("SELECT id, name FROM spellAreaOfEffects ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            items.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Both name and description must match exactly. A null input or no match gives null, and with
     * duplicate rows the first row the query returns wins.
     */
    public static AreaOfEffect findPerfectMatch(SQLiteDatabase db, AreaOfEffect areaOfEffect){
        if(areaOfEffect == null)
            return null;

        Cursor cursor = db.rawQuery("SELECT * FROM spellAreaOfEffects " +
                "WHERE name='"+Util.getSafeString(areaOfEffect.getName())+"' " +
                "AND description='"+Util.getSafeString(areaOfEffect.getDescription())+"'"+
                ";", null);
        cursor.moveToFirst();
        List<AreaOfEffect> possibles = new ArrayList<>();
        while(!cursor.isAfterLast()){
            AreaOfEffect perfectMatch = createAreaOfEffect(cursor, db);
            possibles.add(perfectMatch);
            cursor.moveToNext();
        }
        cursor.close();
        if(possibles.size() == 0)
            return null;

        return possibles.get(0);
    }
}
