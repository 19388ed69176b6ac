/*
 * Static helpers for the skills table, where each skill row has a name and a modifierId that
 * references a row of the abilities table. initializeTable creates the table and seeds it. Skill
 * objects are built by createSkill, which loads the referenced ability through
 * AbilitiesTable.getItem and fills the remaining Skill fields with fixed starting values. Callers
 * can read one skill by id, a set of skills chosen through a list of ListObjects, or light id and
 * name pairs for lists. inUse checks the character, class and race skill proficiency tables.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class SkillsTable {

    /**
     * Shared instance handed out by getContext. A new instance replaces it, and every method is
     * static.
     */
    private static SkillsTable context;

    /**
     * Util.foreignKey adds a constraint tying modifierId to abilities.id, so the abilities table
     * must exist before this runs.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE skills ("
            + "id integer primary key autoincrement, "
            + "name text not null, "
            + "modifierId integer not null, "
            + Util.foreignKey("modifierId", "abilities", "id", false)
        + ");";

    public static SkillsTable getContext() {
        if (context == null)
            context = new SkillsTable();

        return context;
    }

    public SkillsTable() {
        context = this;
    }

    /**
     * The name parameter is named from but is stored as the skill's name. Returns whatever
     * Util.getNewId reports for skills.
     */
    public static int insert(SQLiteDatabase db, String from, int modifierId)
    {
        db.execSQL("INSERT INTO skills (name, modifierId) " +
        "VALUES " +
            "('" + Util.getSafeString(from) + "', " + modifierId + ");");

        return Util.getNewId(db, "skills");
    }

    public static void update(SQLiteDatabase db, int id, String name, int modifierId)
    {
        db.execSQL("UPDATE skills " +
        "SET name='" + Util.getSafeString(name) + "', modifierId=" + modifierId + " "
        + "WHERE id=" + id + ";");
    }

    /**
     * Every modifierId used here must already exist in abilities, because of the foreign key
     * declared in CREATE_TABLE.
     */
    public static void initializeData(SQLiteDatabase db)
    {
        insert(db, "Acrobatics", 2);
        insert(db, "Animal Handling", 5);
        insert(db, "Arcana", 4);
        insert(db, "Athletics", 1);
        insert(db, "Deception", 6);
        insert(db, "History", 4);
        insert(db, "Insight", 5);
        insert(db, "Intimidation", 6);
        insert(db, "Investigation", 4);
        insert(db, "Medicine", 5);
        insert(db, "Nature", 4);
        insert(db, "Perception", 5);
        insert(db, "Performance", 6);
        insert(db, "Persuasion", 6);
        insert(db, "Religion", 4);
        insert(db, "Sleight of Hand", 2);
        insert(db, "Stealth", 2);
        insert(db, "Survival", 5);
    }

    public static void initializeTable(SQLiteDatabase db)
    {
        db.execSQL(SkillsTable.CREATE_TABLE);
        SkillsTable.initializeData(db);
    }

    public static void deleteTable(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS skills");
    }


    /**
     * True when any of the three proficiency tables references the skill id. All three are queried
     * before the results are combined.
     */
    public static boolean inUse(int skillId, SQLiteDatabase db)
    {
        boolean characterUse = Util.inUse(db, "characterSkillProfs", "skillId", skillId);
        boolean classUse = Util.inUse(db, "classSkillProfs", "skillId", skillId);
        boolean raceUse = Util.inUse(db, "raceSkillProfs", "skillId", skillId);

        return (characterUse || classUse || raceUse);
    }


    /**
     * Runs one extra query per row to load the ability. All other Skill arguments are constant
     * starting values, not data read from the table.
     */
    private static Skill createSkill(Cursor cur, SQLiteDatabase db)
    {
        return new Skill(cur.getInt(0), cur.getString(1),
                        AbilitiesTable.getItem(cur.getInt(2), db),
                        false, 0, new Advantage(false, false),
                        false, false, false);
    }

    public static Skill getSkill(int id, SQLiteDatabase db)
    {
        Cursor cur = db.rawQuery("SELECT * FROM skills WHERE id=" + id + ";", null);
        cur.moveToFirst();

        Skill skill = createSkill(cur, db);
        cur.close();

        return skill;
    }


    public static List<ListObject> getSkills(SQLiteDatabase db)
    {
        List<ListObject> result = new ArrayList<ListObject>();
        Cursor cur = db.rawQuery("SELECT id, name FROM skills;", null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            ListObject skill = new ListObject(cur.getInt(0), cur.getString(1));
            result.add(skill);

            cur.moveToNext();
        }

        cur.close();
        return result;
    }


    /**
     * Util.whereIn turns the given ListObjects into the text placed after IN. Results come back
     * sorted by name regardless of case, not in the order of the input list.
     */
    public static List<Skill> getSkills(SQLiteDatabase db, List<ListObject> skills)
    {
        String ids = Util.whereIn(skills);
        List<Skill> result = new ArrayList<Skill>();
        String cmd = "SELECT * FROM skills WHERE id IN " + ids
                + " ORDER BY name COLLATE NOCASE;";

        Cursor cur = db.rawQuery(cmd, null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            result.add(createSkill(cur, db));

            cur.moveToNext();
        }

        cur.close();
        return result;
    }

    public static List<ListObject> getSkillObjects(SQLiteDatabase db)
    {
        List<ListObject> result = new ArrayList<ListObject>();
        Cursor cur = db.rawQuery("SELECT id, name, modifierId FROM skills;", null);

        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            // The third value carries the skill's modifierId, and the fourth is fixed at 0.
            ListObject skill = new ListObject(cur.getInt(0), cur.getString(1), cur.getInt(2), 0);
            result.add(skill);

            cur.moveToNext();
        }

        cur.close();
        return result;
    }
}
