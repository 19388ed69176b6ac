/*
 * Stores each character's per-skill proficiency settings in the characterSkillProfs table and
 * reads them back through characterSkillProfsView, which adds the character's name and the skill's
 * name and modifier id. Writes go straight to the table as SQL strings. The list insert loops over
 * the single-row insert, and update deletes all of the character's rows before reinserting the
 * list. Reads walk the view by fixed column positions, so the view's select order and the index
 * constants must stay in step. The roundUp column and the view itself are applied by
 * upgradeDBVersion6, which checks for the column before altering the table.
 */
package com.elvelia.ddnext.db.tables.character.profs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class CharacterSkillProfsTable {
    /**
     * Set by the constructor, so getContext hands back the most recently built instance.
     */
    private static CharacterSkillProfsTable context;

    /**
     * Column positions in characterSkillProfsView as CREATE_VIEW selects them, from characterId at
     * 0 to roundup at 10; getSkillsByCharacterId reads by these, so reordering the view's select
     * list means renumbering them all.
     */
    private static final int CHARACTER_ID_INDEX = 0;
    private static final int CHARACTER_NAME_INDEX = 1;
    private static final int SKILL_ID_INDEX = 2;
    private static final int SKILL_NAME_INDEX = 3;
    private static final int SKILL_MODIFIER_ID_INDEX = 4;
    private static final int PROF_INDEX = 5;
    private static final int MISC_MODIFIER_INDEX = 6;
    private static final int ADVANTAGE_INDEX = 7;
    private static final int DOUBLE_PROF_INDEX = 8;
    private static final int HALVE_PROF_INDEX = 9;
    private static final int ROUND_UP_INDEX = 10;

    /**
     * Flags are stored as integer 0 or 1 and advantage as the integer from Advantage.getValue;
     * insert and updateSkill write them this way, and the reader treats only 1 as true.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE characterSkillProfs (" +
            "characterId integer not null, " +
            "skillId integer not null, " +
            "prof integer not null, " +
            "miscModifier integer not null, " +
            "advantage integer not null, " +
            "double integer not null, " +
            "halve integer not null, " +
            Util.foreignKey("characterId", "characters", "id", true) +
            Util.foreignKey("skillId", "skills", "id", false) +
            ");";

    /**
     * Joins characters to the table on characterId and then skills on skillId, so each row carries
     * the character's name plus the skill's name and modifierId, everything needed to build a
     * Skill.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW characterSkillProfsView AS SELECT " +
            "characterSkillProfs.characterId, " +
            "characters.name AS characterName, " +
            "characterSkillProfs.skillId, " +
            "skills.name AS skillName, " +
            "skills.modifierId AS skillModifierId, " +
            "characterSkillProfs.prof, " +
            "characterSkillProfs.miscModifier, " +
            "characterSkillProfs.advantage, " +
            "characterSkillProfs.double, " +
            "characterSkillProfs.halve, " +
            "characterSkillProfs.roundup FROM " +
            Util.join("characters", "id", "characterSkillProfs", "characterId") +
            Util.continueJoin("characterSkillProfs", "skillId", "skills", "id") +
            ";";

    /**
     * Runs CREATE_TABLE and then initializeData, whose body is empty, so no rows are seeded.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

        initializeData(db);
    }

    public static void initializeData(SQLiteDatabase db) {

    }

    /**
     * Both statements use IF EXISTS, so calling this when the table or the view is absent does not
     * fail.
     */
    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS characterSkillProfs");
        db.execSQL("DROP VIEW IF EXISTS characterSkillProfsView");
    }

    /**
     * Removes every skill row of one character; no other table is touched here.
     */
    public static void deleteCharacter(int characterId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM characterSkillProfs WHERE characterId=" + characterId + ";");
    }

    /**
     * Queries the table only to inspect its column names. getColumnIndex returns -1 when roundUp
     * is absent, and only then is the column added with default 0, so existing rows read as not
     * rounding up. The view is then dropped and recreated unconditionally so it selects the new
     * column, and running this twice leaves the same result.
     */
    public static void upgradeDBVersion6(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM characterSkillProfs;", null);

        int index = cursor.getColumnIndex("roundUp");
        cursor.close();
        boolean hasColumn = (index != -1);

        if (!hasColumn) {
            final String ALTER_ADD_COLUMN =
                    "ALTER TABLE characterSkillProfs ADD COLUMN roundUp integer DEFAULT 0;";
            db.execSQL(ALTER_ADD_COLUMN);
        }

        final String DROP_VIEW = "DROP VIEW IF EXISTS characterSkillProfsView";
        db.execSQL(DROP_VIEW);
        db.execSQL(CREATE_VIEW);
    }

    /**
     * Builds one INSERT with every value inlined, booleans as 1 or 0. Example: characterId 3,
     * skillId 7, prof 1, miscModifier -1, an advantage whose value is 0, doubleProf true and the
     * rest false gives VALUES (3, 7, 1, -1, 0, 1, 0, 0).
     */
    public static void insert(SQLiteDatabase db, int characterId, int skillId, int prof, int miscModifier,
                              Advantage advantage, boolean doubleProf, boolean halveProf, boolean roundUp) {
        final String INSERT_QUERY =
                "INSERT INTO characterSkillProfs (" +
                "characterId, " +
                "skillId, " +
                "prof, " +
                "miscModifier, " +
                "advantage, " +
                "double, " +
                "halve, " +
                "roundUp) VALUES (" +
                characterId + ", " + skillId + ", " + prof + ", " +
                miscModifier + ", " + advantage.getValue() + ", " +
                (doubleProf ? 1 : 0) + ", " + (halveProf ? 1 : 0) + ", " + (roundUp ? 1 : 0) + ");";

        db.execSQL(INSERT_QUERY);
    }

    /**
     * Writes one row per skill in list order, and an empty list writes nothing. The skill's prof
     * flag is turned into 1 or 0 here because the single-row insert takes prof as an int.
     */
    public static void insert(SQLiteDatabase db, int characterId, List<Skill> skills) {
        for (int i = 0; i < skills.size(); i++) {
            Skill skill = skills.get(i);
            insert(db, characterId, skill.getId(), (skill.isProf() ? 1 : 0), skill.getMiscModifier(),
                    skill.getAdvantage(), skill.isDoubleProf(), skill.isHalveProf(), skill.isRoundUp());
        }
    }

    /**
     * The delete must come first so the reinserted list replaces the old rows instead of sitting
     * beside them; an empty list leaves the character with no skill rows.
     */
    public static void update(SQLiteDatabase db, int characterId, List<Skill> skills) {
        db.execSQL("DELETE FROM characterSkillProfs WHERE characterId=" + characterId + ";");

        insert(db, characterId, skills);
    }

    /**
     * Changes only the row matched by both characterId and skillId; if no such row exists, the
     * UPDATE affects nothing and no row is created.
     */
    public static void updateSkill(SQLiteDatabase db, int characterId, int skillId, boolean prof, int miscModifier, Advantage advantage,
                                   boolean doubleProf, boolean halveProf, boolean roundUp) {
        final String UPDATE_QUERY =
                "UPDATE characterSkillProfs SET " +
                "prof=" + (prof ? 1 : 0) + ", " +
                "advantage=" + advantage.getValue() + ", " +
                "miscModifier=" + miscModifier + ", " +
                "double=" + (doubleProf ? 1 : 0) + ", " +
                "halve=" + (halveProf ? 1 : 0) + ", " +
                "roundUp=" + (roundUp ? 1 : 0) + " WHERE " +
                "characterId=" + characterId + " AND " +
                "skillId=" + skillId + ";";

        db.execSQL(UPDATE_QUERY);
    }

    /**
     * Each flag becomes true only when its stored value is 1, Advantage is rebuilt from its stored
     * integer, and the skill's ability is fetched with a separate AbilitiesTable lookup per row.
     */
    public static List<Skill> getSkillsByCharacterId(int characterId, SQLiteDatabase db) {
        final String QUERY =
                "SELECT * FROM characterSkillProfsView WHERE " +
                "characterId=" + characterId + ";";

        List<Skill> items = new ArrayList<>();
        Skill item;

        Cursor cursor = db.rawQuery(QUERY, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            item = new Skill(cursor.getInt(SKILL_ID_INDEX),
                             cursor.getString(SKILL_NAME_INDEX),
                             AbilitiesTable.getItem(cursor.getInt(SKILL_MODIFIER_ID_INDEX), db),
                             cursor.getInt(PROF_INDEX) == 1,
                             cursor.getInt(MISC_MODIFIER_INDEX),
                             new Advantage(cursor.getInt(ADVANTAGE_INDEX)),
                             cursor.getInt(DOUBLE_PROF_INDEX) == 1,
                             cursor.getInt(HALVE_PROF_INDEX) == 1,
                             cursor.getInt(ROUND_UP_INDEX) == 1);
            items.add(item);

            cursor.moveToNext();
        }

        cursor.close();
        return items;
    }

    /**
     * Selects characterId and characterName from the view for rows whose skillId matches, leaving
     * the query to Util.getListNames.
     */
    public static List<ListObject> getCharactersBySkillId(int skillId, SQLiteDatabase db) {
        return Util.getListNames(db, "characterSkillProfsView",
                                     "characterId, characterName",
                                     "skillId", skillId);
    }

    /**
     * Returns false whatever skill id is passed; the database is not queried.
     */
    public static boolean inUse(int skillId, SQLiteDatabase db) {
        return false;
    }

    /**
     * Creates an instance on the first call; the constructor stores it in context, which is why
     * the new object is not assigned here.
     */
    public static CharacterSkillProfsTable getContext() {
        if(context == null) {
            new CharacterSkillProfsTable();
        }
        return context;
    }

    public CharacterSkillProfsTable() {
        context = this;
    }
}
