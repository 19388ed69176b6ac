/*
 * Stores one row per class a character has: the class, its level, the subclass, the health gained
 * at each of twenty levels and a hit dice modifier, plus a view that adds the character, class and
 * subclass names. Writes flatten each ChosenClassSubclass into one row, and update replaces all of
 * a character's rows by deleting them and then inserting the new list. Reads either rebuild
 * ChosenClassSubclass objects from SELECT * by fixed column positions or build a text summary from
 * the view. Subclass id 1 is handled specially: removing a subclass points rows at it, and the
 * summary omits its name.
 */
package com.elvelia.ddnext.db.tables.character;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;

import java.util.ArrayList;
import java.util.List;

public class CharacterClassesTable {
    /**
     * These positions must match the column order in CREATE_TABLE, because getClassesByCharacterId
     * reads SELECT * by position. For example, level1 is the fifth column, so its index is 4, and
     * hitDiceMod is the twenty-fifth, so its index is 24. Adding or reordering a column shifts
     * every index after it.
     */
    private static final int CHARACTER_ID_INDEX = 0;
    private static final int CLASS_ID_INDEX = 1;
    private static final int CLASS_LEVEL_INDEX = 2;
    private static final int SUBCLASS_ID_INDEX = 3;
    private static final int LEVEL1_INDEX = 4;
    private static final int LEVEL2_INDEX = 5;
    private static final int LEVEL3_INDEX = 6;
    private static final int LEVEL4_INDEX = 7;
    private static final int LEVEL5_INDEX = 8;
    private static final int LEVEL6_INDEX = 9;
    private static final int LEVEL7_INDEX = 10;
    private static final int LEVEL8_INDEX = 11;
    private static final int LEVEL9_INDEX = 12;
    private static final int LEVEL10_INDEX = 13;
    private static final int LEVEL11_INDEX = 14;
    private static final int LEVEL12_INDEX = 15;
    private static final int LEVEL13_INDEX = 16;
    private static final int LEVEL14_INDEX = 17;
    private static final int LEVEL15_INDEX = 18;
    private static final int LEVEL16_INDEX = 19;
    private static final int LEVEL17_INDEX = 20;
    private static final int LEVEL18_INDEX = 21;
    private static final int LEVEL19_INDEX = 22;
    private static final int LEVEL20_INDEX = 23;
    private static final int HIT_DICE_MOD_INDEX = 24;

    /**
     * Every column is not null, so each insert has to supply all twenty level values and the
     * modifier.
     */
    public static final String CREATE_TABLE = "CREATE TABLE characterClasses ("
            + "characterId integer not null, "
            + "classId integer not null, "
            + "classLevel integer not null, "
            + "subclassId integer not null, "
            + "level1 integer not null, "
            + "level2 integer not null, "
            + "level3 integer not null, "
            + "level4 integer not null, "
            + "level5 integer not null, "
            + "level6 integer not null, "
            + "level7 integer not null, "
            + "level8 integer not null, "
            + "level9 integer not null, "
            + "level10 integer not null, "
            + "level11 integer not null, "
            + "level12 integer not null, "
            + "level13 integer not null, "
            + "level14 integer not null, "
            + "level15 integer not null, "
            + "level16 integer not null, "
            + "level17 integer not null, "
            + "level18 integer not null, "
            + "level19 integer not null, "
            + "level20 integer not null, "
            + "hitDiceMod integer not null, "
            + Util.foreignKey("characterId", "characters", "id", true)
            + Util.foreignKey("classId", "classes", "id", true)
            + Util.foreignKey("subclassId", "subclasses", "id", false) + ");";

    /**
     * The view leaves out the health and modifier columns and keeps only the ids, names and class
     * level that the summary text needs.
     */
    public static final String CREATE_VIEW = "CREATE VIEW characterClassesView AS SELECT "
            + "characterClasses.characterId, "
            + "characters.name AS characterName, "
            + "characterClasses.classId, "
            + "classes.name AS className, "
            + "characterClasses.subclassId, "
            + "subclasses.name AS subclassName, "
            + "characterClasses.classLevel "
            + "FROM " + Util.join("characters", "id", "characterClasses", "characterId")
                + Util.continueJoin("characterClasses", "classId", "classes", "id")
                + Util.continueJoin("characterClasses", "subclassId", "subclasses", "id") + ";";

    private static CharacterClassesTable context;

    public static CharacterClassesTable getContext() {
        // Because the constructor assigns context, this creates the instance that is returned
        // below.
        if (context == null)
            new CharacterClassesTable();

        return context;
    }

    public CharacterClassesTable() {
        context = this;
    }

    //region Insert

    public static void insert(SQLiteDatabase db, int characterId, int classId,
                               int classLevel, int subclassId, int level1, int level2, int level3,
                               int level4, int level5, int level6, int level7, int level8,
                               int level9, int level10, int level11, int level12, int level13,
                               int level14, int level15, int level16, int level17, int level18,
                               int level19, int level20, int hitDiceMod) {

        // The values are appended as integers in the same order as the column list, so the
        // parameter order is the column order.
        db.execSQL("INSERT INTO characterClasses ("
                + "characterId, classId, classLevel, subclassId, level1, level2, level3, level4, "
                + "level5, level6, level7, level8, level9, level10, level11, level12, level13, "
                + "level14, level15, level16, level17, level18, level19, level20, hitDiceMod"
                + ") VALUES ("
                + characterId + ", "
                + classId + ", "
                + classLevel + ", "
                + subclassId + ", "
                + level1 + ", "
                + level2 + ", "
                + level3 + ", "
                + level4 + ", "
                + level5 + ", "
                + level6 + ", "
                + level7 + ", "
                + level8 + ", "
                + level9 + ", "
                + level10 + ", "
                + level11 + ", "
                + level12 + ", "
                + level13 + ", "
                + level14 + ", "
                + level15 + ", "
                + level16 + ", "
                + level17 + ", "
                + level18 + ", "
                + level19 + ", "
                + level20 + ", "
                + hitDiceMod + ");");
    }

    public static void insert(SQLiteDatabase db, int characterId, int classId, int classLevel,
                              int subclassId, List<Integer> healthResults, int hitDiceMod) {
        // healthResults must hold at least twenty entries: index 0 fills level1 and index 19 fills
        // level20. Fewer entries throw IndexOutOfBoundsException, a null entry throws
        // NullPointerException when it is unboxed, and entries beyond twenty are ignored.
        insert(db, characterId, classId, classLevel, subclassId, healthResults.get(0),
                healthResults.get(1), healthResults.get(2), healthResults.get(3),
                healthResults.get(4), healthResults.get(5), healthResults.get(6),
                healthResults.get(7), healthResults.get(8), healthResults.get(9),
                healthResults.get(10), healthResults.get(11), healthResults.get(12),
                healthResults.get(13), healthResults.get(14), healthResults.get(15),
                healthResults.get(16), healthResults.get(17), healthResults.get(18),
                healthResults.get(19), hitDiceMod);
    }

    public static void insert(SQLiteDatabase db, int characterId, List<ChosenClassSubclass> classes) {
        ChosenClassSubclass chosenClassSubclass;

        // Each chosen class becomes one row, and an empty list inserts nothing. getCharacterClass
        // and getSubclass have their ids read directly, so both must be non-null.
        for (int i = 0; i < classes.size(); i++) {
            chosenClassSubclass = classes.get(i);

            insert(db, characterId, chosenClassSubclass.getCharacterClass().getId(),
                    chosenClassSubclass.getClassLevel(),
                    chosenClassSubclass.getSubclass().getId(),
                    chosenClassSubclass.getHealthGainResults(),
                    chosenClassSubclass.getHitDiceMod());
        }
    }

    //Delete then add to get fresh start
    public static void update(SQLiteDatabase db, int characterId, List<ChosenClassSubclass> classes) {
        // Deleting every row for the character first makes the new list a full replacement, so
        // classes that were dropped disappear, and an empty list leaves the character with no
        // class rows.
        deleteCharacter(characterId, db);

        insert(db, characterId, classes);
    }

    //endregion Insert

    //region Delete

    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS characterClasses");
        db.execSQL("DROP VIEW IF EXISTS characterClassesView");
    }

    public static void deleteCharacter(int characterId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterClasses " + "WHERE characterId=" + characterId + ";");
    }

    public static void deleteClass(int classId, SQLiteDatabase db) {
        // Removes this class from every character that has it, including the level and health data
        // for that class.
        db.execSQL("DELETE FROM characterClasses " + "WHERE classId=" + classId + ";");
    }

    public static void deleteSubclass(int subclassId, SQLiteDatabase db) {
        // Rows are kept and pointed at subclass 1 rather than deleted, so characters keep the
        // class and its level. Id 1 is also the value getClassNamesByCharacterId skips when it
        // adds a subclass name.
        db.execSQL("UPDATE characterClasses SET subclassId=1 WHERE subclassId=" + subclassId + ";");
    }

    //endregion Delete

    //region Get

    public static List<ChosenClassSubclass> getClassesByCharacterId(int characterId, SQLiteDatabase db) {
        List<ChosenClassSubclass> result = new ArrayList<>();
        Cursor cursor;

        // SELECT * returns the columns in CREATE_TABLE order, which is what the index constants
        // rely on. Without an ORDER BY, the row order is whatever SQLite returns.
        cursor = db.rawQuery("SELECT * FROM characterClasses WHERE characterId=" + characterId + ";", null);
        cursor.moveToFirst();

        CharacterClass characterClass;
        Subclass subclass;

        while (!cursor.isAfterLast()) {
            //Get the class and subclass objects
            characterClass = ClassesTable.getItem(cursor.getInt(CLASS_ID_INDEX), db);
            // The subclass is loaded even when the class lookup fails, and it is passed on
            // unchecked, whatever SubclassesTable returns.
            subclass = SubclassesTable.getItem(cursor.getInt(SUBCLASS_ID_INDEX), db);

            // Rows whose class cannot be loaded are skipped, so the result can be shorter than the
            // number of stored rows.
            if (characterClass != null) {
                //Health gained at each of the 20 levels
                List<Integer> levels = new ArrayList<>();

                // List index i holds level i+1, the same order the List overload of insert writes,
                // so a list read here can be passed straight back to insert.
                levels.add(cursor.getInt(LEVEL1_INDEX));
                levels.add(cursor.getInt(LEVEL2_INDEX));
                levels.add(cursor.getInt(LEVEL3_INDEX));
                levels.add(cursor.getInt(LEVEL4_INDEX));
                levels.add(cursor.getInt(LEVEL5_INDEX));
                levels.add(cursor.getInt(LEVEL6_INDEX));
                levels.add(cursor.getInt(LEVEL7_INDEX));
                levels.add(cursor.getInt(LEVEL8_INDEX));
                levels.add(cursor.getInt(LEVEL9_INDEX));
                levels.add(cursor.getInt(LEVEL10_INDEX));
                levels.add(cursor.getInt(LEVEL11_INDEX));
                levels.add(cursor.getInt(LEVEL12_INDEX));
                levels.add(cursor.getInt(LEVEL13_INDEX));
                levels.add(cursor.getInt(LEVEL14_INDEX));
                levels.add(cursor.getInt(LEVEL15_INDEX));
                levels.add(cursor.getInt(LEVEL16_INDEX));
                levels.add(cursor.getInt(LEVEL17_INDEX));
                levels.add(cursor.getInt(LEVEL18_INDEX));
                levels.add(cursor.getInt(LEVEL19_INDEX));
                levels.add(cursor.getInt(LEVEL20_INDEX));

                // The constructor arguments are class, class level, subclass, health list and hit
                // dice modifier, matching the order insert reads them back.
                result.add(new ChosenClassSubclass(characterClass, cursor.getInt(CLASS_LEVEL_INDEX), subclass, levels, cursor.getInt(HIT_DICE_MOD_INDEX)));
            }

            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public static String getClassNamesByCharacterId(int characterId, SQLiteDatabase db) {
        // The four columns are read by position below: name 0, subclass id 1, subclass name 2 and
        // level 3.
        Cursor cursor = db.rawQuery("SELECT className, subclassId, subclassName, classLevel FROM characterClassesView "
                + "WHERE characterId=" + characterId + ";", null);

        cursor.moveToFirst();

        String item;
        String result = "";
        String className;
        String subclassName;
        int subclassId;
        int classLevel;

        while (!cursor.isAfterLast()) {
            className = cursor.getString(0);
            subclassId = cursor.getInt(1);
            subclassName = cursor.getString(2);
            classLevel = cursor.getInt(3);

            // A newline is added only before the second and later items, so there is no trailing
            // newline, and a character with no rows gives an empty string.
            if (!result.equals(""))
                result += "\n";

            // For example, classLevel 3, className Wizard and subclassId 5 named Evoker give "Lvl
            // 3 Wizard (Evoker)", and a second row at level 2 Fighter with subclassId 1 makes the
            // result "Lvl 3 Wizard (Evoker)\nLvl 2 Fighter".
            item = "Lvl " + classLevel + " " + className;

            // Subclass id 1 gets no parenthesised name, whatever name the view returns for it.
            if (subclassId != 1)
                item += " (" + subclassName + ")";

            result += item;

            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    //endregion Get
}
