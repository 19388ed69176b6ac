/*
 * Stores the eight schools of magic as id, name and description rows, seeded when the table is
 * created. Writes pass text through Util.getSafeString, and inserts return the new id. Readers
 * give a single School, its description alone, sorted id/name lists for pickers and filters, or
 * the first row whose name and description equal an incoming School. getSchool is overloaded: the
 * private version maps the current cursor row, and the public one runs the query and calls it.
 */
package com.elvelia.ddnext.db.tables.spells;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.School;

import java.util.ArrayList;
import java.util.List;

public class SpellSchoolsTable{
    public final static String CREATE_TABLE="CREATE TABLE spellSchools " +
            "(id integer primary key autoincrement, name text not null, description text not null " +
            ");";

    /**
     * Any construction replaces the shared context, and getContext creates an instance only when
     * none exists.
     */
    public SpellSchoolsTable(){
        context = this;
    }

    public static SpellSchoolsTable getContext(){
        if(context == null)
            new SpellSchoolsTable();
        return context;
    }
    private static SpellSchoolsTable context;

    /**
     * Returns the id Util.getNewId reports for spellSchools after the insert.
     */
    public static int insert(SQLiteDatabase db, String name, String description){
        db.execSQL("INSERT INTO spellSchools (name, description) VALUES ('"+Util.getSafeString(name)+"', '"+Util.getSafeString(description)+"');");
        return Util.getNewId(db, "spellSchools");
    }

    public static void update(SQLiteDatabase db, int id, String name, String description){
        db.execSQL("UPDATE spellSchools SET name='"+Util.getSafeString(name)+"', description='"+Util.getSafeString(description)+"' " +
                "WHERE id="+id+";");
    }

    /**
     * On a new table, autoincrement numbers these 1 to 8 in insert order, from Abjuration to
     * Transmutation.
     */
    public static void initializeData(SQLiteDatabase db){
        insert(db, "Abjuration",
                "Abjuration spells are protective in nature, though some of them have aggressive uses. They create magical barriers, negate harmful effects, harm " +
                        "trespassers, or banish creatures to other planes of existence.");

        insert(db, "Conjuration",
                "Conjuration spells involve the transportation of objects and creatures from one location to another. Some spells summon creatures or objects to the " +
                        "caster's side, whereas others allow the caster to teleport to another location. Some conjurations create objects or effects out of nothing.");

        insert(db, "Divination",
                "Divination spells reveal information, whether in the form of secrets long forgotten, glimpses of the future, the locations of hidden things, the truth " +
                        "behind illusions, or visions of distant people or places.");

        insert(db, "Enchantment",
                "Enchantment spells affect the minds of others, influencing or controlling their behavior. Such spells can make enemies see the caster as a friend, force " +
                        "creatures to take a course of action, or even control another creature like a pupet.");

        insert(db, "Evocation",
                "Evocation spells manipulate magical energy to produce a desired effect. Some call up blasts of fire or lightning. Others channel positive energy to heal wounds.");

        insert(db, "Illusion",
                "Illusion spells deceive the senses or minds of others. They cause people to see things that are not there, to miss things that are there, to hear phantom noises, " +
                        "or to remember things that never happened. Some illusions create phantom images that any creature can see, but the most insidious illusions plant an image " +
                        "directly in the mind of the creature.");

        insert(db, "Necromancy",
                "Necromancy spells manipulate the energies of life and death. Such spells can grant an extra reserve of life force, drain the life energy from another creature, create " +
                        "the undead, or even bring the dead back to life. Creating the undead through the use of necromancy spells such as animate dead is not a good act, and only evil " +
                        "casters use such spells frequently.");

        insert(db, "Transmutation",
                "Transmutation spells change the properties of a creature, object, or environment. They might turn an enemy into a harmless creature, bolster the strength of " +
                        "an ally, make an object move at the caster's command, or enhance a creature's innate healing abilities to rapidly recover from injury.");
    }

    /**
     * Seeding follows creation directly, so a new table always starts with the eight schools.
     */
    public static void initializeTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
        SpellSchoolsTable.initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS spellSchools");
    }

    public static boolean inUse(int id){
        boolean used = false;
        return used;
    }

    /**
     * Maps the cursor's current row by position (id, name, description, as CREATE_TABLE orders
     * them). The caller must already be on a valid row, and db is unused.
     */
    private static School getSchool(Cursor cursor, SQLiteDatabase db){
        return new School(cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2));
    }

    /**
     * A missing id gives a default School from the no-argument constructor, not null.
     */
    public static School getSchool(SQLiteDatabase db, int id){
        Cursor cursor = db.rawQuery("SELECT * FROM spellSchools WHERE id="+id+";", null);
        cursor.moveToFirst();
        School school = new School();
        if(!cursor.isAfterLast())
            school = getSchool(cursor, db);
        cursor.close();
        return school;
    }

    /**
     * COLLATE NOCASE sorts names ignoring case; both getSchoolsSource and getFilterBySource build
     * on this list.
     */
    public static List<ListObject> getSchools(SQLiteDatabase db){
        List<ListObject> items = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT id, name FROM spellSchools ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            items.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the same sorted list as getSchools, with no extra entries.
     */
    public static List<ListObject> getSchoolsSource(SQLiteDatabase db){
        return getSchools(db);
    }

    /**
     * Puts an "All" entry with a null id ahead of the sorted schools, so on seeded data the list
     * reads All, Abjuration, Conjuration, through Transmutation.
     */
    public static List<ListObject> getFilterBySource(SQLiteDatabase db){
        List<ListObject> filter = new ArrayList<>();
        List<ListObject> schools = getSchools(db);
        filter.add(new ListObject(null, "All"));
        for(int i=0; i<schools.size(); i++)
            filter.add(schools.get(i));
        return filter;
    }

    /**
     * Returns an empty string rather than null when the id has no row.
     */
    public static String getSchoolDescription(SQLiteDatabase db, int id){
        Cursor cursor = db.rawQuery("SELECT description FROM spellSchools WHERE id="+id+";", null);
        cursor.moveToFirst();
        String description="";
        if(!cursor.isAfterLast())
            description = cursor.getString(0);
        cursor.close();
        return description;
    }

    /**
     * Name and description must both match exactly. A null input or no match returns null, and
     * among duplicate rows the first one returned is used.
     */
    public static School findPerfectMatch(SQLiteDatabase db, School school){
        if(school == null)
            return null;

        Cursor cursor = db.rawQuery("SELECT * FROM spellSchools " +
                "WHERE name='"+Util.getSafeString(school.getName())+"' " +
                "AND description='"+Util.getSafeString(school.getDescription())+"'"+
                ";", null);
        cursor.moveToFirst();
        List<School> possibles = new ArrayList<>();
        while(!cursor.isAfterLast()){
            School perfectMatch = getSchool(cursor, db);
            possibles.add(perfectMatch);
            cursor.moveToNext();
        }
        cursor.close();
        if(possibles.size() == 0)
            return null;

        return possibles.get(0);
    }
}
