/*
 * Stores which weapon types each race is proficient in as rows pairing a race id with a weapon
 * type id, plus a view that joins in the race and weapon type names. Writers take a race id with
 * either one weapon type id or a list of ListObject entries, and update replaces a race's whole
 * set by deleting and then reinserting. Readers go through the view, so initializeTable must have
 * run before any lookup.
 */
package com.elvelia.ddnext.db.tables.races.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class RaceWeaponTypeProfsTable{
    public static final String CREATE_TABLE =
            "CREATE TABLE raceWeaponTypeProfs (raceId integer not null, weaponTypeId integer not null, "+
            Util.foreignKey("raceId", "races", "id", true)+
            Util.foreignKey("weaponTypeId", "weaponTypes", "id", false)+
            ");";

    /**
     * The view pairs each link row with the names from races and weaponTypes, so the two lookup
     * methods below can return id/name pairs without joins of their own.
     */
    public final static String CREATE_VIEW =
            "CREATE VIEW raceWeaponTypeProfsView AS " +
            "SELECT raceWeaponTypeProfs.raceId, races.name AS raceName, raceWeaponTypeProfs.weaponTypeId, weaponTypes.name AS weaponTypeName " +
            "FROM " + Util.join("races", "id", "raceWeaponTypeProfs", "raceId") +
                    Util.continueJoin("raceWeaponTypeProfs", "weaponTypeId", "weaponTypes", "id") + ";";

    /**
     * Each construction overwrites the shared static context, and getContext builds an instance
     * only when none exists yet.
     */
    public RaceWeaponTypeProfsTable(){
        context = this;
    }

    public static RaceWeaponTypeProfsTable getContext(){
        if(context == null)
            new RaceWeaponTypeProfsTable();
        return context;
    }
    private static RaceWeaponTypeProfsTable context;

    public static void insert(SQLiteDatabase db, int raceId, int weaponTypeId){
        db.execSQL("INSERT INTO raceWeaponTypeProfs " +
                "(raceId, weaponTypeId) " +
                "VALUES ("+ raceId +", "+ weaponTypeId +");");
    }

    /**
     * Each entry's getId becomes its own row, so a duplicate entry in the list is inserted as a
     * second row.
     */
    public static void insert(SQLiteDatabase db, int raceId, List<ListObject> weaponTypeProfs){
        for(int i=0; i<weaponTypeProfs.size(); i++){
            int weaponTypeId = weaponTypeProfs.get(i).getId();
            insert(db, raceId, weaponTypeId);
        }
    }

    /**
     * Replaces rather than diffs: every link for the race is removed first, so an empty list
     * leaves the race with no weapon type proficiencies.
     */
    public static void update(SQLiteDatabase db, int raceId, List<ListObject> weaponTypeProfs){
        deleteRace(raceId, db);
        insert(db, raceId, weaponTypeProfs);
    }

    public static void deleteRace(int raceId, SQLiteDatabase db){
        db.execSQL("DELETE FROM raceWeaponTypeProfs WHERE raceId="+raceId+";");
    }

    public static void initializeTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS raceWeaponTypeProfs");
        db.execSQL("DROP VIEW IF EXISTS raceWeaponTypeProfsView");
    }

    public static boolean inUse(int weaponTypeId, SQLiteDatabase db){
        return false;
    }

    public static List<ListObject> getRacesByWeaponTypeId(int weaponTypeId, SQLiteDatabase db){
        return Util.getListNames(db, "raceWeaponTypeProfsView", "raceId, raceName", "weaponTypeId", weaponTypeId);
    }

    public static List<ListObject> getWeaponTypesByRaceId(int raceId, SQLiteDatabase db){
        return Util.getListNames(db, "raceWeaponTypeProfsView", "weaponTypeId, weaponTypeName", "raceId", raceId);
    }
}
