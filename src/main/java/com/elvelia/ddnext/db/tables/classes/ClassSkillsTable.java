/*
 * Keeps the many-to-many link between classes and skills in the classSkills table, with
 * classSkillsView adding both names for reads. Setup runs initializeTable, which creates the
 * table, then the view, then seeds the default links; deleteTable drops both the table and the
 * view. Edits go through update, which clears a class's rows and re-inserts them from a skill
 * list. Reads go through the view, filtered by either id. All work is done by static methods on
 * the database passed in; none of them read the instance held in context.
 */
package com.elvelia.ddnext.db.tables.classes;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Skill;

import java.util.List;

public class ClassSkillsTable {
    public static final String CREATE_TABLE = "CREATE TABLE classSkills (" +
            "classId integer not null, " +
            "skillId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("skillId", "skills", "id", false) +
            ");";

    /**
     * The view pairs each link row with the class name and the skill name, so readers get id and
     * label pairs without writing the join themselves. Its columns className and skillName are the
     * ones the two lookup methods at the end ask for.
     */
    public static final String CREATE_VIEW = "CREATE VIEW classSkillsView AS SELECT classSkills.classId," +
            " classes.name AS className, classSkills.skillId, skills.name AS skillName FROM " +
            Util.join("classes", "id", "classSkills", "classId") +
            Util.continueJoin("classSkills", "skillId", "skills", "id") + ";";

    /**
     * Builds the shared instance on the first call and returns that same instance afterwards.
     */
    public static ClassSkillsTable getContext() {
        if (context == null) {
            context = new ClassSkillsTable();
        }
        return context;
    }

    private static ClassSkillsTable context;

    /**
     * Every construction overwrites the stored instance, so calling new directly replaces what
     * getContext returns.
     */
    public ClassSkillsTable() {
        context = this;
    }

    /**
     * Both ids are ints concatenated straight into the statement text, so they need no quoting.
     */
    public static void insert(SQLiteDatabase database, int classId, int skillId) {
        database.execSQL("INSERT INTO classSkills (classId, skillId) VALUES (" + classId + ", " +
                skillId + ");");
    }

    /**
     * Adds one link row per skill, in list order; an empty list adds nothing.
     */
    public static void insert(SQLiteDatabase database, int classId, List<Skill> skills) {
        for (int i = 0; i < skills.size(); i++) {
            insert(database, classId, skills.get(i).getId());
        }
    }

    public static boolean inUse(int id, SQLiteDatabase database) {
        return false;
    }

    /**
     * Replaces rather than merges: all of the class's rows are deleted first, then the list is
     * written, so an empty list leaves the class with no skills. For example, class 3 holding
     * skills 6, 7 and 10, updated with skills 7 and 9, ends with exactly the rows for 7 and 9.
     */
    public static void update(SQLiteDatabase database, int classId, List<Skill> skills) {
        deleteClass(classId, database);
        insert(database, classId, skills);
    }

    public static void deleteClass(int classId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM classSkills WHERE classId=" + classId + ";");
    }

    /**
     * Removes the skill from every class that lists it.
     */
    public static void deleteSkill(int skillId, SQLiteDatabase database) {
        database.execSQL("DELETE FROM classSkills WHERE skillId=" + skillId + ";");
    }

    /**
     * Seeds the default class-to-skill links by raw id, one block for each class id from 1 to 12.
     * It therefore relies on the classes and skills rows with those ids matching what the group
     * comments name.
     */
    public static void initializeData(SQLiteDatabase database) {
        // Barbarian
        insert(database, 1, 2);
        insert(database, 1, 4);
        insert(database, 1, 8);
        insert(database, 1, 11);
        insert(database, 1, 12);
        insert(database, 1, 18);
        // Bard
        insert(database, 2, 1);
        insert(database, 2, 2);
        insert(database, 2, 3);
        insert(database, 2, 4);
        insert(database, 2, 5);
        insert(database, 2, 6);
        insert(database, 2, 7);
        insert(database, 2, 8);
        insert(database, 2, 9);
        insert(database, 2, 10);
        insert(database, 2, 11);
        insert(database, 2, 12);
        insert(database, 2, 13);
        insert(database, 2, 14);
        insert(database, 2, 15);
        insert(database, 2, 16);
        insert(database, 2, 17);
        insert(database, 2, 18);
        // Cleric
        insert(database, 3, 6);
        insert(database, 3, 7);
        insert(database, 3, 10);
        insert(database, 3, 14);
        insert(database, 3, 15);
        // Druid
        insert(database, 4, 2);
        insert(database, 4, 3);
        insert(database, 4, 7);
        insert(database, 4, 10);
        insert(database, 4, 11);
        insert(database, 4, 12);
        insert(database, 4, 15);
        insert(database, 4, 18);
        // Fighter
        insert(database, 5, 1);
        insert(database, 5, 2);
        insert(database, 5, 4);
        insert(database, 5, 6);
        insert(database, 5, 7);
        insert(database, 5, 8);
        insert(database, 5, 12);
        insert(database, 5, 18);
        // Monk
        insert(database, 6, 1);
        insert(database, 6, 4);
        insert(database, 6, 6);
        insert(database, 6, 7);
        insert(database, 6, 15);
        insert(database, 6, 17);
        // Paladin
        insert(database, 7, 4);
        insert(database, 7, 7);
        insert(database, 7, 8);
        insert(database, 7, 10);
        insert(database, 7, 14);
        insert(database, 7, 15);
        // Ranger
        insert(database, 8, 2);
        insert(database, 8, 4);
        insert(database, 8, 7);
        insert(database, 8, 9);
        insert(database, 8, 11);
        insert(database, 8, 12);
        insert(database, 8, 17);
        insert(database, 8, 18);
        // Rogue
        insert(database, 9, 1);
        insert(database, 9, 4);
        insert(database, 9, 5);
        insert(database, 9, 7);
        insert(database, 9, 8);
        insert(database, 9, 9);
        insert(database, 9, 12);
        insert(database, 9, 13);
        insert(database, 9, 14);
        insert(database, 9, 16);
        insert(database, 9, 17);
        // Sorcerer
        insert(database, 10, 3);
        insert(database, 10, 5);
        insert(database, 10, 7);
        insert(database, 10, 8);
        insert(database, 10, 14);
        insert(database, 10, 15);
        // Warlock
        insert(database, 11, 3);
        insert(database, 11, 5);
        insert(database, 11, 6);
        insert(database, 11, 8);
        insert(database, 11, 9);
        insert(database, 11, 11);
        insert(database, 11, 15);
        // Wizard
        insert(database, 12, 3);
        insert(database, 12, 6);
        insert(database, 12, 7);
        insert(database, 12, 9);
        insert(database, 12, 10);
        insert(database, 12, 15);
    }

    /**
     * Order matters: the view is created after the table it reads, and the data is seeded last.
     */
    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        database.execSQL(CREATE_VIEW);
        initializeData(database);
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS classSkills");
        database.execSQL("DROP VIEW IF EXISTS classSkillsView");
    }

    /**
     * Returns the classes that list the given skill, as classId and className pairs read from the
     * view.
     */
    public static List<ListObject> getcClassesBySkillId(int skillId, SQLiteDatabase database) {
        return Util.getListNames(database, "classSkillsView", "classId, className",
                "skillId", skillId);
    }

    /**
     * Mirror of the lookup above: filters the view by class and returns skillId and skillName
     * pairs for that class.
     */
    public static List<ListObject> getSkillsByClassId(int classId, SQLiteDatabase database) {
        return Util.getListNames(database, "classSkillsView", "skillId, skillName",
                "classId", classId);
    }
}
