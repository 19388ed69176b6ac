/*
 * Stores races in the SQLite table races and turns its rows into Race objects and picker lists.
 * Races form a tree through parentRaceId, where 0 marks a base race. The proficiency getters,
 * createRace and getAncestorIds follow that link upward, while getAncestors and getDependentItems
 * follow it downward. initializeTable creates the table and seeds 13 races, and the
 * upgradeDBVersion methods then add columns and fix data, so they must run in version order for
 * the *_INDEX constants to match SELECT * rows. getItem is the main read path: it loads one row,
 * merges each proficiency kind with the parent's, and builds the parent Race the same way, which
 * the findPossibleMatches and findPerfectMatch lookups reuse.
 */
package com.elvelia.ddnext.db.tables.races;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceArmorProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceArmorTypesProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceLanguageProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceSkillProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceToolProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceWeaponProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceWeaponTypeProfsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static except the constructor, and the instance only registers itself in
 * context.
 */
public class RacesTable {
	// table name "races"
	
	// column indexes
	private static final int ID_INDEX = 0;
	/**
	 * These are column positions in a SELECT * row. Positions 0 to 12 follow CREATE_TABLE.
	 * Positions 13 to 15 are the columns upgradeDBVersion14 appends in the order crawling,
	 * climbing, burrow, and 16 to 17 come from upgradeDBVersion29, because ALTER TABLE ADD COLUMN
	 * always appends at the end. Reordering any of those ALTER statements would shift these
	 * values.
	 */
	private static final int NAME_INDEX = 1;
	private static final int SPEED_INDEX = 2;
	private static final int PARENT_RACE_ID_INDEX = 3;
	private static final int SIZE_INDEX = 4;
	private static final int STR_MOD_INDEX = 5;
	private static final int DEX_MOD_INDEX = 6;
	private static final int CON_MOD_INDEX = 7;
	private static final int INT_MOD_INDEX = 8;
	private static final int WIS_MOD_INDEX = 9;
	private static final int CHA_MOD_INDEX = 10;
	private static final int FLYING_SPEED_INDEX = 11;
	private static final int SWIMMING_SPEED_INDEX = 12;
	private static final int CRAWLING_SPEED_INDEX = 13;
	private static final int CLIMBING_SPEED_INDEX = 14;
	private static final int BURROW_SPEED_INDEX = 15;	
	private static final int NUM_ABILITIES_INDEX = 16;
	private static final int NUM_LANGUAGES_INDEX = 17;
	
	/**
	 * This is the number of rows initializeData inserts, Dwarf through Tiefling. isSRD5Compliant
	 * compares the table's row count against it.
	 */
	private static final int SRD5_NUM_RACES = 13;
	
	// table creation query
	public static final String CREATE_TABLE = "CREATE TABLE races " +
            "(id integer primary key autoincrement, " +
            "name text not null, " +
            "speed integer not null, " +
            "parentRaceId integer not null, " +
            "size text not null, " +
            "strMod integer not null, " +
            "dexMod integer not null, " +
            "conMod integer not null, " +
            "intMod integer not null, " +
            "wisMod integer not null, " +
            "chaMod integer not null, " +
            "flyingSpeed integer not null, " +
            "swimmingSpeed integer not null " +
            ");";
	
	// instance of this class
	private static RacesTable context;
	/**
	 * Creates the shared instance lazily. The constructor itself stores this in context, which is
	 * why the result of new is not assigned here.
	 */
	public static RacesTable getContext() {if (context == null) new RacesTable(); return context;}
	public RacesTable() {super(); context = this;}
	
	/**
	 * Writes only the columns present in CREATE_TABLE, so it works on a freshly created table
	 * before any upgrade, and initializeData relies on it. In the argument order, parentRaceId and
	 * size come before the modifiers, and flying and swimming speeds come last. String values go
	 * through Util.getSafeString before being quoted, and the new row's id is read back with
	 * Util.getNewId.
	 */
	private static int insert(SQLiteDatabase db, String name, int speed, int parentRaceId, String size, int strMod,
			int dexMod, int conMod, int intMod, int wisMod, int chaMod, int flyingSpeed, int swimmingSpeed) {
		db.execSQL("INSERT INTO races (name, speed, parentRaceId, size, strMod, dexMod, conMod, intMod, " +
				"wisMod, chaMod, flyingSpeed, swimmingSpeed) VALUES (" + 
		         "'" + Util.getSafeString(name) + "', " +
		         speed + ", " +
		         parentRaceId + ", " +
		         "'" + Util.getSafeString(size) + "', " +
		         strMod + ", " +
		         dexMod + ", " +
		         conMod + ", " +
		         intMod + ", " + 
		         wisMod + ", " +
		         chaMod + ", " +
		         flyingSpeed + ", " +
		         swimmingSpeed + 
		         ");");
		return Util.getNewId(db, "races");
	}
	
	/**
	 * Also writes climbing, crawling and burrow speeds, so the upgradeDBVersion14 columns must
	 * exist. numAbilities and numLanguages are not named, so they take the 0 default declared by
	 * upgradeDBVersion29 when those columns exist.
	 */
	private static int insert(SQLiteDatabase db, String name, int speed, int flyingSpeed, int climbingSpeed,
	      int crawlingSpeed, int swimmingSpeed, int burrowSpeed, int parentRaceId, String size, int strMod,
      int dexMod, int conMod, int intMod, int wisMod, int chaMod) {
		db.execSQL("INSERT INTO races (name, speed, flyingSpeed, climbingSpeed, crawlingSpeed, " +
		      "swimmingSpeed, burrowSpeed, parentRaceId, size, strMod, dexMod, conMod, intMod, " +
				"wisMod, chaMod) VALUES (" + 
		         "'" + Util.getSafeString(name) + "', " +
		         speed + ", " +
		         flyingSpeed + ", " +
		         climbingSpeed + ", " +
		         crawlingSpeed + ", " +
		         swimmingSpeed + ", " +
		         burrowSpeed + ", " +
		         parentRaceId + ", " +
		         "'" + Util.getSafeString(size) + "', " +
		         strMod + ", " +
		         dexMod + ", " +
		         conMod + ", " +
		         intMod + ", " + 
		         wisMod + ", " +
		         chaMod + 
		         ");");
		return Util.getNewId(db, "races");
	}
	
	/**
	 * Writes every column, so it needs the columns from both upgradeDBVersion14 and
	 * upgradeDBVersion29. The speed parameters run flying, climbing, crawling, swimming, burrow,
	 * which differs from the column order in the *_INDEX constants.
	 */
	public static int insert(SQLiteDatabase db, String name, int speed, int flyingSpeed, int climbingSpeed,
	      int crawlingSpeed, int swimmingSpeed, int burrowSpeed, int parentRaceId, String size, int strMod,
	      int dexMod, int conMod, int intMod, int wisMod, int chaMod, int numAbilities, int numLanguages) {
	   db.execSQL("INSERT INTO races (name, speed, flyingSpeed, climbingSpeed, crawlingSpeed, " +
	         "swimmingSpeed, burrowSpeed, parentRaceId, size, strMod, dexMod, conMod, intMod, " +
	         "wisMod, chaMod, numAbilities, numLanguages) VALUES (" + 
	         "'" + Util.getSafeString(name) + "', " +
	         speed + ", " +
	         flyingSpeed + ", " +
	         climbingSpeed + ", " +
	         crawlingSpeed + ", " +
	         swimmingSpeed + ", " +
	         burrowSpeed + ", " +
	         parentRaceId + ", " +
	         "'" + Util.getSafeString(size) + "', " +
	         strMod + ", " +
	         dexMod + ", " +
	         conMod + ", " +
	         intMod + ", " + 
	         wisMod + ", " +
	         chaMod + ", " +
	         numAbilities + ", " +
	         numLanguages + 
	         ");");
	   return Util.getNewId(db, "races");
	}
	
	/**
	 * Overwrites every column except id on the row with this id; an id with no row changes
	 * nothing. The parameters follow the same order as the public insert.
	 */
	public static void update(SQLiteDatabase db, int id, String name, int speed, int flyingSpeed, int climbingSpeed,
         int crawlingSpeed, int swimmingSpeed, int burrowSpeed,int parentRaceId, 
         String size, int strMod,int dexMod, int conMod, int intMod, int wisMod, int chaMod, 
         int numAbilities, int numLanguages) {
	   db.execSQL("UPDATE races" + 
            " SET name='" + Util.getSafeString(name) + "'" +
            ", speed=" + speed + 
            ", flyingSpeed=" + flyingSpeed +
            ", climbingSpeed=" + climbingSpeed +
            ", crawlingSpeed=" + crawlingSpeed +
            ", swimmingSpeed=" + swimmingSpeed +
            ", burrowSpeed=" + burrowSpeed +
            ", parentRaceId=" + parentRaceId +
            ", size='" + Util.getSafeString(size) + "'" +
            ", strMod=" + strMod +
            ", dexMod=" + dexMod +
            ", conMod=" + conMod + 
            ", intMod=" + intMod +
            ", wisMod=" + wisMod +
            ", chaMod=" + chaMod + 
            ", numAbilities=" + numAbilities +
            ", numLanguages=" + numLanguages +
            " WHERE id=" + id + ";");
	}
	
	/**
	 * Seeds the 13 races. Parent ids are literal: Hill Dwarf points at 1, High Elf at 3, Lightfoot
	 * at 5 and Rock Gnome at 9. Those are the ids Dwarf, Elf, Halfling and Gnome receive because
	 * autoincrement numbers a new table's rows from 1 in this insert order. Subraces have speed 0
	 * and carry only their own extra modifier; for example, Hill Dwarf has wisMod 1 while its
	 * parent Dwarf has conMod 2.
	 */
	public static void initializeData(SQLiteDatabase sd) {
		insert(sd, "Dwarf", 25, 0, "Medium", 0, 0, 2, 0, 0, 0, 0, 0);
		insert(sd, "Hill Dwarf", 0, 1, "Medium", 0, 0, 0, 0, 1, 0, 0, 0);
		insert(sd, "Elf", 30, 0, "Medium", 0, 2, 0, 0, 0, 0, 0, 0);
		insert(sd, "High Elf", 0, 3, "Medium", 0, 0, 0, 1, 0, 0, 0, 0);
		insert(sd, "Halfling", 25, 0, "Small", 0, 2, 0, 0, 0, 0, 0, 0);
		insert(sd, "Lightfoot", 0, 5, "Small", 0, 0, 0, 0, 0, 1, 0, 0);
		insert(sd, "Human", 30, 0, "Medium", 1, 1, 1, 1, 1, 1, 0, 0);
		insert(sd, "Dragonborn", 30, 0, "Medium", 2, 0, 0, 0, 0, 1, 0, 0);
		insert(sd, "Gnome", 25, 0, "Small", 0, 0, 0, 2, 0, 0, 0, 0);
		insert(sd, "Rock Gnome", 0, 9, "Small", 0, 0, 1, 0, 0, 0, 0, 0);
		insert(sd, "Half-Elf", 30, 0, "Medium", 0, 0, 0, 0, 0, 2, 0, 0);
		insert(sd, "Half-Orc", 30, 0, "Medium", 2, 0, 1, 0, 0, 0, 0, 0);
		insert(sd, "Tiefling", 30, 0, "Medium", 0, 0, 0, 1, 0, 2, 0, 0);
	}
	
	/**
	 * CREATE_TABLE must run before initializeData, which inserts into it.
	 */
	public static void initializeTable(SQLiteDatabase sd) {
		// execute creation query
        sd.execSQL(CREATE_TABLE);
        // insert all pre-defined races
        initializeData(sd);
	}
	
	/**
	 * Changes only parentRaceId on one row; upgradeDBVersion7 uses it.
	 */
	private static void update(SQLiteDatabase sd, int id, int newParentRaceId) {
		sd.execSQL("UPDATE races" + 
            " SET parentRaceId=" + newParentRaceId + 
            " WHERE id=" + id + ";");
	}
	
	/**
	 * Clears any parentRaceId that points at its own row. Such a row would make getItem recurse
	 * without end, since createRace loads the parent through getItem, and the proficiency getters
	 * would follow the same link repeatedly. Rows whose parent is a different race are left
	 * unchanged.
	 */
	public static void upgradeDBVersion7(SQLiteDatabase sd) {
		Cursor racesCursor = sd.rawQuery("SELECT " +
				   "id, " +
				   "parentRaceId" +
				   " FROM races;", null);
		racesCursor.moveToFirst();
		while (!racesCursor.isAfterLast()) {
			int id = racesCursor.getInt(0);
			int parentRaceId = racesCursor.getInt(1);
			if (parentRaceId != 0 && parentRaceId == id) {
				update(sd, id, 0);
			}
			racesCursor.moveToNext();
		}
		racesCursor.close();
	}
	
	/**
	 * Appends three columns in the order crawling, climbing, burrow. CRAWLING_SPEED_INDEX (13)
	 * through BURROW_SPEED_INDEX (15) depend on that order. Existing rows get 0.
	 */
	public static void upgradeDBVersion14(SQLiteDatabase sd) {
      sd.execSQL("ALTER TABLE races ADD COLUMN crawlingSpeed integer DEFAULT 0;");
      sd.execSQL("ALTER TABLE races ADD COLUMN climbingSpeed integer DEFAULT 0;");
      sd.execSQL("ALTER TABLE races ADD COLUMN burrowSpeed integer DEFAULT 0;");
	}

   /**
    * Appends numAbilities (16) and then numLanguages (17), both defaulting to 0. It then fills
    * them for seeded rows matched by name: High Elf, Half-Elf and Human get numLanguages 1, and
    * Half-Elf also gets numAbilities 2.
    */
   public static void upgradeDBVersion29(SQLiteDatabase sd) {
      sd.execSQL("ALTER TABLE races ADD COLUMN numAbilities integer DEFAULT 0;");
      sd.execSQL("ALTER TABLE races ADD COLUMN numLanguages integer DEFAULT 0;");
      // update pre-defined data 
      sd.execSQL("UPDATE races SET numLanguages=1 " + 
            "WHERE name IN ('High Elf', 'Half-Elf', 'Human');");
      sd.execSQL("UPDATE races SET numAbilities=2 " + 
            "WHERE name='Half-Elf';");
   }
	
	/**
	 * Removes the race's features and every proficiency link through their own tables before
	 * deleting the races row itself. Rows in races that use this id as their parentRaceId are not
	 * changed here; getDependentItems lists those rows.
	 */
	public static void deleteItem(SQLiteDatabase sd, int raceId) {
	   FeaturesTable.deleteRace(sd, raceId);
	   RaceArmorProfsTable.deleteRace(raceId, sd);
	   RaceArmorTypesProfsTable.deleteRace(raceId, sd);
	   RaceLanguageProfsTable.deleteRace(raceId, sd);
	   RaceSavingThrowProfsTable.deleteRace(raceId, sd);
	   RaceSkillProfsTable.deleteRace(raceId, sd);
	   RaceToolProfsTable.deleteRace(raceId, sd);
	   RaceWeaponProfsTable.deleteRace(raceId, sd);
	   RaceWeaponTypeProfsTable.deleteRace(raceId, sd);
	   sd.execSQL("DELETE FROM races WHERE id=" + raceId + ";");
	}
	
	/**
	 * Drops only the races table, if it exists.
	 */
	public static void deleteTable(SQLiteDatabase sd) {
		sd.execSQL("DROP TABLE IF EXISTS races");
	}
	
	/**
	 * Returns true when any of eleven tables, characters included, has a row whose raceId equals
	 * id. The || chain stops at the first table that reports a use, so the order only affects how
	 * many queries run.
	 */
	public static boolean inUse(int id, SQLiteDatabase sd) {
	   return (Util.inUse(sd, "raceFeatures", "raceId", id) 
			|| Util.inUse(sd, "raceTraits", "raceId", id)
			|| Util.inUse(sd, "raceArmorProfs", "raceId", id)
			|| Util.inUse(sd, "raceArmorTypeProfs", "raceId", id)
	   		|| Util.inUse(sd, "raceLanguageProfs", "raceId", id)
	   		|| Util.inUse(sd, "raceSavingThrowProfs", "raceId", id)
	   		|| Util.inUse(sd, "raceSkillProfs", "raceId", id)
	   		|| Util.inUse(sd, "raceToolProfs", "raceId", id)
	   		|| Util.inUse(sd, "raceWeaponProfs", "raceId", id)
	   		|| Util.inUse(sd, "raceWeaponTypeProfs", "raceId", id)
	   		|| Util.inUse(sd, "characters", "raceId", id));
	}
	
	/**
	 * Builds a Race from the current row of a SELECT * cursor without moving the cursor, so
	 * callers advance it. The ability modifiers are read again by getModifiers rather than from
	 * the cursor, giving six values in str, dex, con, int, wis, cha order. A non-zero parentRaceId
	 * is loaded with getItem, which calls back here, so the whole parent chain is built up to a
	 * base race.
	 */
	private static Race createRace(Cursor racesCursor, List<ListObject> armorProfs, 
	         List<ListObject> armorTypeProfs, List<ListObject> languageProfs, 
	         List<ListObject> savingThrowProfs, List<ListObject> skillProfs, List<ListObject> toolProfs, 
	         List<ListObject> weaponProfs, List<ListObject> weaponTypeProfs, SQLiteDatabase sd) {
	   // get modifiers
	   ArrayList<Integer> modifiers = getModifiers(racesCursor.getInt(ID_INDEX), sd);
	   // get parent race (recursively)
	   int parentRaceId = racesCursor.getInt(PARENT_RACE_ID_INDEX);
	   // parentRace stays null for a base race (parentRaceId 0), and also when the parent id has
	   // no row, because getItem then returns null.
	   Race parentRace = null;
	   if (parentRaceId != 0) {
	      parentRace = getItem(parentRaceId, sd);
	   }
	   // create the race object
	   return new Race(
			   racesCursor.getInt(ID_INDEX),
			   racesCursor.getString(NAME_INDEX),
			   racesCursor.getInt(SPEED_INDEX),
			   parentRace,
			   racesCursor.getString(SIZE_INDEX),
			   modifiers.get(0),
			   modifiers.get(1),
			   modifiers.get(2),
			   modifiers.get(3),
			   modifiers.get(4),
			   modifiers.get(5),
			   armorProfs,
			   armorTypeProfs,
			   languageProfs,
			   savingThrowProfs,
			   skillProfs,
			   toolProfs,
			   weaponProfs,
			   weaponTypeProfs,
			   racesCursor.getInt(FLYING_SPEED_INDEX),
			   racesCursor.getInt(SWIMMING_SPEED_INDEX),
			   racesCursor.getInt(CLIMBING_SPEED_INDEX),
			   racesCursor.getInt(CRAWLING_SPEED_INDEX),
			   racesCursor.getInt(BURROW_SPEED_INDEX),
			   racesCursor.getInt(NUM_ABILITIES_INDEX),
			   racesCursor.getInt(NUM_LANGUAGES_INDEX));		
	}
	
	/**
	 * Compares entries by getId() with equals, so two entries with the same id count as duplicates
	 * even if their names differ. The list is scanned linearly.
	 */
	private static boolean alreadyInList(ListObject object, List<ListObject> list) {
	   for (int i = 0; i < list.size(); i++) {
	      if (list.get(i).getId().equals(object.getId())) 
	         return true;
	   }
	   return false;
	}
	
	/**
	 * Collects armor proficiencies for the race and all its ancestors. The race's own entries come
	 * first. The parent's list, built recursively by this same method, is then appended without
	 * any id already present, and the result is sorted with Util.sortList. For example, a subrace
	 * with {A} whose parent has {A, B} yields {A, B}. The recursion ends at parentRaceId 0 or at
	 * an id with no row.
	 */
	public static List<ListObject> getArmorProfs(int id, SQLiteDatabase sd) {
	   List<ListObject> profs = RaceArmorProfsTable.getArmorsByRaceId(id, sd);
	   Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
	   		" FROM races WHERE id=" + id + ";", null);
	   cursor.moveToFirst();
	   if (!cursor.isAfterLast()) {
	      if (cursor.getInt(0) != 0) {
	         List<ListObject> newItems = getArmorProfs(cursor.getInt(0), sd);
	         // check if already in list; don't add twice if so
	         for (int i = 0; i < newItems.size(); i++) {
	            if (!alreadyInList(newItems.get(i), profs)) 
	               profs.add(newItems.get(i));
	         }
	      }
	   }
	   cursor.close();
	   Util.sortList(profs);
	   return profs;
	}
	
   /**
    * Uses the same parent merge and sort as getArmorProfs, over armor type proficiencies.
    */
   public static List<ListObject> getArmorTypeProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceArmorTypesProfsTable.getArmorsByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getArmorTypeProfs(cursor.getInt(0), sd);
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      Util.sortList(profs);
      return profs;
   }
   
   /**
    * Uses the same parent merge and sort as getArmorProfs, so a subrace inherits every language of
    * its ancestors.
    */
   public static List<ListObject> getLanguageProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceLanguageProfsTable.getLanguagesByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getLanguageProfs(cursor.getInt(0), sd);
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      Util.sortList(profs);
      return profs;
   }
   
   /**
    * Uses the same parent merge as getArmorProfs, but the result is not passed to Util.sortList.
    * The race's own entries come first, followed by the inherited ones in the parent's order.
    */
   public static List<ListObject> getSavingThrowProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceSavingThrowProfsTable.getAbilitiesByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getSavingThrowProfs(cursor.getInt(0), sd);
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      return profs;
   }
   
   /**
    * Uses the same parent merge and sort as getArmorProfs, over skill proficiencies.
    */
   public static List<ListObject> getSkillProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceSkillProfsTable.getSkillsByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getSkillProfs(cursor.getInt(0), sd);
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      Util.sortList(profs);
      return profs;
   }
   
   /**
    * Uses the same parent merge and sort as getArmorProfs, over tool proficiencies.
    */
   public static List<ListObject> getToolProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceToolProfsTable.getToolsByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getToolProfs(cursor.getInt(0), sd);
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      Util.sortList(profs);
      return profs;
   }
   
   /**
    * Uses the same parent merge and sort as getArmorProfs, over weapon proficiencies.
    */
   public static List<ListObject> getWeaponProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceWeaponProfsTable.getWeaponsByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getWeaponProfs(cursor.getInt(0), sd);
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      Util.sortList(profs);
      return profs;
   }

   /**
    * Uses the same parent merge and sort as getArmorProfs, over weapon type proficiencies.
    */
   public static List<ListObject> getWeaponTypeProfs(int id, SQLiteDatabase sd) {
      List<ListObject> profs = RaceWeaponTypeProfsTable.getWeaponTypesByRaceId(id, sd);
      Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
            " FROM races WHERE id=" + id + ";", null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
         if (cursor.getInt(0) != 0) {
            List<ListObject> newItems = getWeaponTypeProfs(cursor.getInt(0), sd);
            
            for (int i = 0; i < newItems.size(); i++) {
               if (!alreadyInList(newItems.get(i), profs))
                  profs.add(newItems.get(i));
            }
         }
      }
      cursor.close();
      Util.sortList(profs);
      return profs;
   }   
   
	/**
	 * Reads the six ability modifiers of this row only, not its parent's, in str, dex, con, int,
	 * wis, cha order; createRace reads indexes 0 to 5 in that order. The list is empty when no row
	 * has this id.
	 */
	public static ArrayList<Integer> getModifiers(int id, SQLiteDatabase sd) {
		Cursor cursor = sd.rawQuery("SELECT " +
				"strMod, " +
				"dexMod, " + 
				"conMod, " +
				"intMod, " +
				"wisMod, " +
				"chaMod" +
				" FROM races WHERE id=" + id + ";", null);
		cursor.moveToFirst();
      ArrayList<Integer> modifiers = new ArrayList<Integer>();
		if (!cursor.isAfterLast()) {
			modifiers.add(cursor.getInt(0));
			modifiers.add(cursor.getInt(1));
			modifiers.add(cursor.getInt(2));
			modifiers.add(cursor.getInt(3));
			modifiers.add(cursor.getInt(4));
			modifiers.add(cursor.getInt(5));
		}
		cursor.close();
		return modifiers;
	}
				
	/**
	 * Returns every race, base races and subraces alike, as flat id and name pairs sorted by name
	 * without regard to case.
	 */
	public static List<ListObject> getRaces(SQLiteDatabase sd) {
		List<ListObject> objects = new ArrayList<ListObject>();
		Cursor cursor = sd.rawQuery("SELECT " +
				"id, " +
				"name" +
				" FROM races" + 
				" ORDER BY name COLLATE NOCASE;", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			objects.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		cursor.close();
		return objects;
	}
	
	/**
	 * Always returns a RaceObject. When the id is missing, the object is left as its no-argument
	 * constructor made it.
	 */
	public static RaceObject getRaceName(int id, SQLiteDatabase sd) {
		RaceObject object;
		Cursor cursor = sd.rawQuery("SELECT " +
				"id, " +
				"name" +
				" FROM races" + 
				" WHERE id=" + id + ";", null);
		cursor.moveToFirst();
		object = new RaceObject();
		if (!cursor.isAfterLast()) {
			object.setId(cursor.getInt(0));
			object.setName(cursor.getString(1));
		}
		cursor.close();
		return object;
	}
	
	/**
	 * Returns null when no row has this id. Each of the eight proficiency getters walks the parent
	 * chain on its own, and createRace then loads the parent Race through this method again. A
	 * single call therefore queries each ancestor several times.
	 */
	public static Race getItem(int id, SQLiteDatabase sd) {		
		Cursor cursor = sd.rawQuery("SELECT * FROM races" + 
		   " WHERE id=" + id + ";", null);
		cursor.moveToFirst();
		Race race = null;
		if (!cursor.isAfterLast()) {
		    race = createRace(cursor,
	              getArmorProfs(id, sd), getArmorTypeProfs(id, sd),
	              getLanguageProfs(id, sd), getSavingThrowProfs(id, sd),
	              getSkillProfs(id, sd), getToolProfs(id, sd), 
	              getWeaponProfs(id, sd), getWeaponTypeProfs(id, sd), sd);
		}
		cursor.close();
		return race;
	}
	
	/**
	 * Builds an indented picker list. Base races come sorted by name, each followed by its
	 * descendants from getAncestors, and the third constructor argument (tableIndex) is 0 for base
	 * races and one more for each level below. The seeded data gives Dragonborn(0), Dwarf(0), Hill
	 * Dwarf(1), Elf(0), High Elf(1), Gnome(0), Rock Gnome(1) and so on. When hasCustomEntry is
	 * set, an "Other" entry with a null id and tableIndex 0 is appended last.
	 */
	public static List<RaceObject> getRacesSource(SQLiteDatabase sd, boolean hasCustomEntry) {
	   List<RaceObject> races = new ArrayList<RaceObject>();
	   List<RaceObject> baseRaces = getBaseRaces(sd);
	   RaceObject race;
	   List<RaceObject> ancestors;
	   int i, j;
	   for (i = 0; i < baseRaces.size(); i++) {
	      race = baseRaces.get(i);
	      races.add(race);
	      // get ancestors recursively
	      ancestors = getAncestors(sd, race.getId(), 1);
	      // add ancestors to list
	      for (j = 0; j < ancestors.size(); j++) {
	         races.add(ancestors.get(j));
	      }
	   }
	   if (hasCustomEntry)
	      races.add(new RaceObject(null, "Other", 0));
	   return races;
	}
	
   /**
    * Uses the same ordering as getRacesSource, but a "None" entry with a null id comes before the
    * base races and there is no trailing custom entry.
    */
   public static List<RaceObject> getParentRacesSource(SQLiteDatabase sd) {
       List<RaceObject> races = new ArrayList<RaceObject>();
       List<RaceObject> baseRaces = getBaseRaces(sd);
       RaceObject race;
       List<RaceObject> ancestors;
       int i, j;
       races.add(new RaceObject(null, "None", 0)); // none entry is added first
       for (i = 0; i < baseRaces.size(); i++) {
          race = baseRaces.get(i);
          races.add(race);
          // get ancestors recursively
          ancestors = getAncestors(sd, race.getId(), 1);
          // add ancestors to list
          for (j = 0; j < ancestors.size(); j++) {
             races.add(ancestors.get(j));
          }
       }
       return races;
    }
	
	/**
	 * Puts an "All" entry with a null id in front of getRacesSource(sd, false), so index 0 is
	 * always that entry and the races start at index 1.
	 */
	public static List<RaceObject> getRaceFilters(SQLiteDatabase sd) {
	   List<RaceObject> races = new ArrayList<RaceObject>();
	   races.add(new RaceObject(null, "All", 0)); // all entry is added first
	   List<RaceObject> src = getRacesSource(sd, false);
	   for (int i = 0; i < src.size(); i++) {
	      races.add(src.get(i));
	   }
	   return races;
	}
	
	/**
	 * Returns races with parentRaceId 0, sorted by name without regard to case, each built with
	 * tableIndex 0.
	 */
	public static List<RaceObject> getBaseRaces(SQLiteDatabase sd) {
	   List<RaceObject> races  = new ArrayList<RaceObject>();
	   RaceObject rDTO;
       Cursor cursor = sd.rawQuery("SELECT id, name FROM races" + 
    		   " WHERE parentRaceId=0" +
    		   " ORDER BY name COLLATE NOCASE;", null);
       cursor.moveToFirst();
       while (!cursor.isAfterLast()) {
    	   rDTO = new RaceObject(cursor.getInt(0), cursor.getString(1), 0);
    	   races.add(rDTO);
    	   cursor.moveToNext();
       }
       cursor.close();
       return races;
	}
	
	/**
	 * Returns the races below ancestorId. Each direct child, meaning a row whose parentRaceId
	 * equals ancestorId, comes in name order and is immediately followed by its own subtree from a
	 * recursive call with tableIndex + 1. This depth-first order keeps every subrace directly
	 * under its parent in the lists built from it. A race with no children ends the recursion with
	 * an empty list.
	 */
	public static List<RaceObject> getAncestors(SQLiteDatabase sd, int ancestorId, int tableIndex) {
	   List<RaceObject> races = new ArrayList<RaceObject>();
	   RaceObject race;
	   int id;
	   List<RaceObject> newRaces;
	   int i;
	   Cursor cursor = sd.rawQuery("SELECT id, name FROM races" + 
    		   " WHERE parentRaceId=" + ancestorId +
    		   " ORDER BY name COLLATE NOCASE;", null);
       cursor.moveToFirst();
       while (!cursor.isAfterLast()) {
    	   id = cursor.getInt(0);
    	   race = new RaceObject(id, cursor.getString(1), tableIndex);
    	   races.add(race);
    	   // add child items, if any
           newRaces = getAncestors(sd, id, tableIndex + 1);
           for (i = 0; i < newRaces.size(); i++) {
              races.add(newRaces.get(i));
           }
    	   cursor.moveToNext();
       }
       cursor.close();
       return races;
	}
   
   /**
    * Loads the alphabetically first base race. It needs at least one row with parentRaceId 0;
    * otherwise the cursor has no row to read the id from.
    */
   public static Race getFirstRace(SQLiteDatabase sd) {
      Cursor cursor = sd.rawQuery("SELECT id FROM races" +
            " WHERE parentRaceId=0" +
            " ORDER BY name COLLATE NOCASE LIMIT 1", null);
      cursor.moveToFirst();
      Race race = getItem(cursor.getInt(0), sd);
      cursor.close();
      return race;
   }

	/**
	 * Returns the ids of races whose name contains filter anywhere, using LIKE '%…%' after
	 * Util.getSafeString. SQLite's LIKE ignores case for ASCII letters, and the results follow
	 * case-insensitive name order.
	 */
	public static List<Integer> getFilteredRaces(SQLiteDatabase sd, String filter) {
	   List<Integer> filteredRaces = new ArrayList<Integer>();
	   Cursor cursor = sd.rawQuery("SELECT id FROM races" +
	         " WHERE name LIKE '%" + Util.getSafeString(filter) + "%'" +
	         " ORDER BY name COLLATE NOCASE;", null);
	   cursor.moveToFirst();
	   while (!cursor.isAfterLast()) {
	      filteredRaces.add(cursor.getInt(0));
	      cursor.moveToNext();
	   }
	   cursor.close();
	   return filteredRaces;
	}
	
	/**
	 * Lists only the direct children of id, one level down, whereas getAncestors walks the whole
	 * subtree.
	 */
	public static List<ListObject> getDependentItems(SQLiteDatabase sd, int id) {
	   List<ListObject> objects = new ArrayList<ListObject>();
	   Cursor cursor = sd.rawQuery("SELECT id, name FROM races" + 
	         " WHERE parentRaceId=" + id + ";", null);
	   cursor.moveToFirst();
	   while (!cursor.isAfterLast()) {
	      objects.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
	      cursor.moveToNext();
	   }
	   cursor.close();
	   return objects;
	}
	
	/**
	 * Walks parentRaceId upward, returning the parent first and then the parent's ancestors, and
	 * stops at a base race. With the seeded data, getAncestorIds(10) gives [9] and
	 * getAncestorIds(9) gives []. A missing id also gives [].
	 */
	public static List<Integer> getAncestorIds(SQLiteDatabase sd, int id) {
	   List<Integer> result = new ArrayList<Integer>();
	   Cursor cursor = sd.rawQuery("SELECT parentRaceId" +
	         " FROM races WHERE id=" + id + ";", null);
	   cursor.moveToFirst();
	   if (!cursor.isAfterLast()) {
	      int parentId = cursor.getInt(0);
	      if (parentId != 0) {
	         // add this ancestor
	         result.add(parentId);
	         // recursively call to get ancestor IDs
	         List<Integer> newAncestors = getAncestorIds(sd, parentId);
	         for (int i = 0; i < newAncestors.size(); i++) {
	            result.add(newAncestors.get(i));
	         }
	      }
	   }
	   cursor.close();
	   return result;
	}
	   
	/**
	 * Builds a full Race, with merged proficiencies and parent chain, for each row whose name
	 * equals name exactly. With quickCheck, the loop breaks after the first row, so at most one
	 * item is returned. Because the query has no ORDER BY, which of several same-named rows comes
	 * first is not fixed.
	 */
	public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase sd, String name, boolean quickCheck) {
		Cursor cursor = sd.rawQuery("SELECT * FROM races WHERE " +
				"name='" + Util.getSafeString(name) + "';", null);
		int id;
		cursor.moveToFirst();
		List<DDNextDriveImport> items = new ArrayList<DDNextDriveImport>();
		while (!cursor.isAfterLast()) {
			id = cursor.getInt(ID_INDEX);
			items.add(createRace(cursor,
			      getArmorProfs(id, sd), getArmorTypeProfs(id, sd),
			      getLanguageProfs(id, sd), getSavingThrowProfs(id, sd),
			      getSkillProfs(id, sd), getToolProfs(id, sd), getWeaponProfs(id, sd), 
			      getWeaponTypeProfs(id, sd), sd));
			cursor.moveToNext();
			if (quickCheck) break;
	    }
		cursor.close();
		return items;
	}
	
	/**
	 * Matches on name alone and takes the first row found. The cast holds because
	 * findPossibleMatches adds only objects built by createRace.
	 */
	public static Race findPerfectMatch(SQLiteDatabase sd, RaceObject object) {
		List<DDNextDriveImport> possibleMatches = findPossibleMatches(sd, object.getName(), true);
		if (possibleMatches.size() == 0)
			return null;
		return (Race) possibleMatches.get(0);
	}
	
	/**
	 * Finds a stored race that equals race in every scalar column except id and parentRaceId. Its
	 * parent, if race has one, must also have a perfect match, and its eight merged proficiency
	 * lists must pass Util.isPerfectMatch. The first such row is returned as a Race, or null if
	 * none matches.
	 */
	public static Race findPerfectMatch(SQLiteDatabase sd, Race race) {
	   if (race == null) return null;
		Cursor cursor = sd.rawQuery("SELECT * FROM races WHERE " +
				"name='" + Util.getSafeString(race.getName()) + "'" +
				" AND speed=" + race.getSpeed() + 
				" AND size='" + Util.getSafeString(race.getSize()) + "'" +
				" AND strMod=" + race.getStrMod() + 
				" AND dexMod=" + race.getDexMod() + 
				" AND conMod=" + race.getConMod() +
				" AND intMod=" + race.getIntMod() + 
				" AND wisMod=" + race.getWisMod() + 
				" AND chaMod=" + race.getChaMod() + 
				" AND flyingSpeed=" + race.getFlyingSpeed() + 
				" AND swimmingSpeed=" + race.getSwimmingSpeed() + 
				" AND crawlingSpeed=" + race.getCrawlingSpeed() + 
				" AND climbingSpeed=" + race.getClimbingSpeed() + 
				" AND burrowSpeed=" + race.getBurrowSpeed() +
            " AND numAbilities=" + race.getNumAbilities() +
            " AND numLanguages=" + race.getNumLanguages() + ";", null);
		int id;
		cursor.moveToFirst();
		List<DDNextDriveImport> items = new ArrayList<DDNextDriveImport>();
		while (!cursor.isAfterLast()) {
			id = cursor.getInt(ID_INDEX);
         boolean isMatch = true;
         // check parent race (recursively)
         if (race.getParentRace() != null) {
            Race parentRace = findPerfectMatch(sd, race.getParentRace());
            if (parentRace == null) {
               isMatch = false;
            }
         }
		   // check proficiencies
			List<ListObject> armorProfs = getArmorProfs(id, sd);
         List<ListObject> armorTypeProfs = getArmorTypeProfs(id, sd);
         List<ListObject> languageProfs = getLanguageProfs(id, sd);
         List<ListObject> savingThrowProfs = getSavingThrowProfs(id, sd);
         List<ListObject> skillProfs = getSkillProfs(id, sd);
         List<ListObject> toolProfs = getToolProfs(id, sd);
         List<ListObject> weaponProfs = getWeaponProfs(id, sd);
         List<ListObject> weaponTypeProfs = getWeaponTypeProfs(id, sd);
         if (isMatch) {
            // The else-if chain stops at the first proficiency list that differs.
            if (!Util.isPerfectMatch(armorProfs, race.getArmorProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(armorTypeProfs, race.getArmorTypeProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(languageProfs, race.getLanguageProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(savingThrowProfs, race.getSavingThrowProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(skillProfs, race.getSkillProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(toolProfs, race.getToolProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(weaponProfs, race.getWeaponProfs()))
               isMatch = false;
            else if (!Util.isPerfectMatch(weaponTypeProfs, race.getWeaponTypeProfs()))
               isMatch = false;
         }
         if (isMatch) {
            items.add(createRace(cursor,
                  armorProfs, armorTypeProfs, languageProfs, savingThrowProfs,
                  skillProfs, toolProfs, weaponProfs, weaponTypeProfs, sd));
         }
		    cursor.moveToNext();
   	}
		cursor.close();
		if (items.size() == 0)
			return null;
		return (Race) items.get(0);
	}
	
	/**
	 * Compares only the row count with SRD5_NUM_RACES. With the 13 seeded rows it returns true,
	 * and adding a 14th race makes it return false.
	 */
	public static boolean isSRD5Compliant(SQLiteDatabase sd) {
      Cursor cursor = sd.rawQuery("SELECT COUNT(*) FROM races;", null);
      cursor.moveToFirst();
      int numRaces = cursor.getInt(0);
      cursor.close();
      return (numRaces <= SRD5_NUM_RACES);
	}
	
}
