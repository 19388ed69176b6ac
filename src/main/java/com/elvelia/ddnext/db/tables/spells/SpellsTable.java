/*
 * Stores spells in one SQLite table and turns its rows into Spell objects or id lists for screens
 * and imports. Writes go through getValues, so insert and update set the same columns. Every full
 * read selects COLUMNS and passes the cursor to createSpell, which reads the columns by position.
 * Filtered queries grow their SQL and their argument list together through filter and in, so the
 * placeholders and values line up. Deleting a spell first clears its links in the character, quick
 * attack, class, monster and boss tables.
 */
package com.elvelia.ddnext.db.tables.spells;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.bosses.inventory.BossSpellsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.monsters.inventory.MonsterSpellsTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickSpellAttacksTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The spells themselves. Per-character flags live in characterSpells and class links in
 * spellClasses. The table ships empty: every row is user content.
 */
public class SpellsTable {

    /**
     * Number of rows seeded by initializeTable; isSRD5Compliant compares the row count against it.
     */
    private static final int SRD5_NUM_SPELLS = 0;

    /**
     * Version 1 columns. instantaneous and the area of effect come with upgrade 9, the casting time
     * with upgrade 17. savingThrowModifierId is only read by AbilitiesTable.inUse.
     */
    public static final String CREATE_TABLE = "CREATE TABLE spells (" +
            "id integer primary key autoincrement, " +
            "name text not null, " +
            "level integer not null, " +
            "schoolId integer not null, " +
            "ritual integer not null, " +
            "range text not null, " +
            "v integer not null, " +
            "s integer not null, " +
            "m integer not null, " +
            "components text not null, " +
            "duration text not null, " +
            "concentration integer not null, " +
            "description text not null, " +
            "higherLevels text not null, " +
            "savingThrowModifierId integer DEFAULT 0" +
            ");";

    /**
     * Read in this order by createSpell, which is the order of the Spell constructor.
     */
    private static final String COLUMNS = "id, name, level, schoolId, ritual, range, v, s, m, " +
            "components, duration, concentration, instantaneous, description, higherLevels, " +
            "hasAreaOfEffect, areaOfEffectId, castingTime, castingTimeUnits, reactionTrigger";

    /**
     * Names are compared without case, and id breaks ties. For example, "fireball" with id 7 and
     * "Fireball" with id 3 come out as 3, then 7, so every list that uses ORDER shows the same
     * stable order.
     */
    private static final String ORDER = " ORDER BY name COLLATE NOCASE, id";

    /**
     * Creates only the version 1 columns and adds no rows. Any query that selects COLUMNS needs
     * upgradeDBVersion9 and upgradeDBVersion17 to have run first.
     */
    public static void initializeTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Rows that already exist get 0 in all three new columns, so they read back as not
     * instantaneous and with no area of effect.
     */
    public static void upgradeDBVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE spells ADD COLUMN instantaneous integer DEFAULT 0;");
        db.execSQL("ALTER TABLE spells ADD COLUMN hasAreaOfEffect integer DEFAULT 0;");
        db.execSQL("ALTER TABLE spells ADD COLUMN areaOfEffectId integer DEFAULT 0;");
    }

    /**
     * Rows that already exist get a casting time of 0, and empty strings for the units and the
     * reaction trigger.
     */
    public static void upgradeDBVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE spells ADD COLUMN castingTime integer DEFAULT 0;");
        db.execSQL("ALTER TABLE spells ADD COLUMN castingTimeUnits text DEFAULT '';");
        db.execSQL("ALTER TABLE spells ADD COLUMN reactionTrigger text DEFAULT '';");
    }

    /**
     * Each boolean is stored as 1 or 0, and createSpell reads it back with == 1. No id is put, so
     * insert lets autoincrement choose it and update never changes it. savingThrowModifierId is
     * left out, so insert gives it its default of 0 and update keeps its old value.
     */
    private static ContentValues getValues(String name, int level, int schoolId, boolean ritual, String range,
            boolean v, boolean s, boolean m, String components, String duration, boolean concentration,
            boolean instantaneous, String description, String higherLevels, boolean hasAreaOfEffect,
            int areaOfEffectId, int castingTime, String castingTimeUnits, String reactionTrigger) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("level", level);
        values.put("schoolId", schoolId);
        values.put("ritual", ritual ? 1 : 0);
        values.put("range", range);
        values.put("v", v ? 1 : 0);
        values.put("s", s ? 1 : 0);
        values.put("m", m ? 1 : 0);
        values.put("components", components);
        values.put("duration", duration);
        values.put("concentration", concentration ? 1 : 0);
        values.put("instantaneous", instantaneous ? 1 : 0);
        values.put("description", description);
        values.put("higherLevels", higherLevels);
        values.put("hasAreaOfEffect", hasAreaOfEffect ? 1 : 0);
        values.put("areaOfEffectId", areaOfEffectId);
        values.put("castingTime", castingTime);
        values.put("castingTimeUnits", castingTimeUnits);
        values.put("reactionTrigger", reactionTrigger);
        return values;
    }

    /**
     * Returns the id of the new row.
     */
    public static int insert(SQLiteDatabase db, String name, int level, int schoolId, boolean ritual, String range,
            boolean v, boolean s, boolean m, String components, String duration, boolean concentration,
            boolean instantaneous, String description, String higherLevels, boolean hasAreaOfEffect,
            int areaOfEffectId, int castingTime, String castingTimeUnits, String reactionTrigger) {
        // insertOrThrow throws on failure rather than returning -1. The long row id is narrowed to
        // int.
        return (int) db.insertOrThrow("spells", null, getValues(name, level, schoolId, ritual, range, v, s, m,
                components, duration, concentration, instantaneous, description, higherLevels, hasAreaOfEffect,
                areaOfEffectId, castingTime, castingTimeUnits, reactionTrigger));
    }

    public static void update(SQLiteDatabase db, int id, String name, int level, int schoolId, boolean ritual,
            String range, boolean v, boolean s, boolean m, String components, String duration,
            boolean concentration, boolean instantaneous, String description, String higherLevels,
            boolean hasAreaOfEffect, int areaOfEffectId, int castingTime, String castingTimeUnits,
            String reactionTrigger) {
        // Overwrites every column in getValues. An id with no row updates nothing and raises no
        // error.
        db.update("spells", getValues(name, level, schoolId, ritual, range, v, s, m, components, duration,
                concentration, instantaneous, description, higherLevels, hasAreaOfEffect, areaOfEffectId,
                castingTime, castingTimeUnits, reactionTrigger), "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the spell from characters, quick attacks, classes, monsters and bosses, then the row.
     * The quick attacks go first because their view only shows spells that still exist.
     */
    public static void deleteSpell(SQLiteDatabase db, int spellId) {
        CharacterSpellsTable.deleteSpell(db, spellId);
        QuickSpellAttacksTable.deleteSpell(spellId, db);
        SpellClassesTable.deleteSpell(spellId, db);
        MonsterSpellsTable.deleteSpell(db, spellId);
        BossSpellsTable.deleteSpell(db, spellId);
        // The spells row goes last, after all of its links are gone. Deleting an id that doesn't
        // exist removes nothing.
        db.delete("spells", "id=?", new String[]{String.valueOf(spellId)});
    }

    public static boolean isSRD5Compliant(SQLiteDatabase db) {
        // COUNT(*) always returns exactly one row, so the moveToFirst and getInt below always have
        // a value to read.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM spells;", null);
        cursor.moveToFirst();
        int rows = cursor.getInt(0);
        cursor.close();
        // With SRD5_NUM_SPELLS at 0, this is true only while the table is empty. A single user
        // spell makes it false.
        return rows <= SRD5_NUM_SPELLS;
    }

    /**
     * Reads a row selected with COLUMNS; school and area of effect are loaded by id.
     */
    private static Spell createSpell(Cursor c, boolean prepared, boolean active, boolean concentrating,
            SQLiteDatabase db) {
        // col goes up once per getter, so the getters must follow COLUMNS and the Spell
        // constructor's parameter order exactly. Adding a column means changing all three
        // together. Each row also costs two more queries on db, one for the school and one for the
        // area of effect.
        int col = 0;
        return new Spell(c.getInt(col++),
                c.getString(col++),
                c.getInt(col++),
                SpellSchoolsTable.getSchool(db, c.getInt(col++)),
                c.getInt(col++) == 1,
                c.getString(col++),
                c.getInt(col++) == 1,
                c.getInt(col++) == 1,
                c.getInt(col++) == 1,
                c.getString(col++),
                c.getString(col++),
                c.getInt(col++) == 1,
                c.getInt(col++) == 1,
                c.getString(col++),
                c.getString(col++),
                c.getInt(col++) == 1,
                SpellAreaOfEffectsTable.getAreaOfEffect(db, c.getInt(col++)),
                c.getInt(col++),
                c.getString(col++),
                c.getString(col++),
                prepared,
                active,
                concentrating);
    }

    /**
     * sql must select COLUMNS in order, and args must hold one value per ?. On an empty cursor,
     * moveToFirst fails and isAfterLast is true, so the list comes back empty. Every Spell gets
     * false for prepared, active and concentrating.
     */
    private static List<Spell> getSpells(SQLiteDatabase db, String sql, List<String> args) {
        List<Spell> spells = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args.toArray(new String[args.size()]));
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            spells.add(createSpell(c, false, false, false, db));
        }
        c.close();
        return spells;
    }

    /**
     * Returns null when no spell has this id.
     */
    public static Spell getSpell(int id, boolean prepared, boolean active, boolean concentrating,
            SQLiteDatabase db) {
        // id is the primary key, so at most one row comes back.
        Cursor c = db.rawQuery("SELECT " + COLUMNS + " FROM spells WHERE id=?;",
                new String[]{String.valueOf(id)});
        Spell spell = null;
        if (c.moveToFirst()) {
            spell = createSpell(c, prepared, active, concentrating, db);
        }
        c.close();
        return spell;
    }

    /**
     * Loads the spell with prepared, active and concentrating all false.
     */
    public static Spell getSpell(int id, SQLiteDatabase db) {
        return getSpell(id, false, false, false, db);
    }

    /**
     * Every spell as id, name and description, in the order getFilteredIds returns.
     */
    public static List<ListObject> getSpells(SQLiteDatabase db) {
        List<ListObject> spells = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id, name, description FROM spells" + ORDER + ";", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // Uses the three-argument ListObject, so the description travels with each entry.
            spells.add(new ListObject(c.getInt(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return spells;
    }

    /**
     * Always ten lists; index i holds the level-i spells (0 for cantrips) by name.
     */
    public static List<List<ListObject>> getSpellsByLevel(SQLiteDatabase db) {
        List<List<ListObject>> levels = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            levels.add(new ArrayList<ListObject>());
        }
        // The BETWEEN clause keeps levels.get in range. A row with a level such as 10 or -1 is
        // skipped rather than causing an index error. Rows arrive in ORDER, so each level's list
        // ends up sorted by name.
        Cursor c = db.rawQuery("SELECT id, name, level FROM spells WHERE level BETWEEN 0 AND 9" + ORDER + ";", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            levels.get(c.getInt(2)).add(new ListObject(c.getInt(0), c.getString(1)));
        }
        c.close();
        return levels;
    }

    /**
     * quotedNames is a list of SQL literals such as 'A', 'Heroes'' Feast'. The names are taken out
     * of their quotes and bound as parameters; names with no spell are skipped.
     */
    public static List<Integer> getSpellIds(SQLiteDatabase db, String quotedNames) {
        List<Integer> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The group captures everything between the outer quotes and treats a doubled quote as
        // part of the name. For example, "'A', 'Heroes'' Feast'" gives A and Heroes' Feast. Text
        // outside the quotes is ignored.
        Matcher matcher = Pattern.compile("'((?:[^']|'')*)'").matcher(quotedNames);
        while (matcher.find()) {
            names.add(matcher.group(1).replace("''", "'"));
        }
        // Without any quoted name, the method returns the empty list and runs no query.
        if (names.isEmpty()) {
            return ids;
        }
        List<String> args = new ArrayList<>();
        // Names must match exactly, and two spells with the same name both give ids. There is no
        // ORDER BY, so the ids don't follow the order of quotedNames.
        Cursor c = db.rawQuery("SELECT id FROM spells WHERE name IN " + in(names, args) + ";",
                args.toArray(new String[args.size()]));
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    /**
     * Each non-null argument narrows the result: yes/no filters are 1 or 0, level 0 is cantrips,
     * classId goes through spellClasses, the area type only counts when hasAreaOfEffect is 1, and
     * name matches any part of the name. Spells in excluded are left out. Ordered like getSpells.
     */
    public static List<Integer> getFilteredIds(SQLiteDatabase db, Integer classId, Integer level, Integer schoolId,
            Integer ritual, Integer verbal, Integer somatic, Integer material, Integer concentration,
            Integer instantaneous, Integer hasAreaOfEffect, Integer areaOfEffectId, String name,
            List<ListObject> excluded) {
        // args must follow the order in which the ?s appear. Each filter call appends its
        // condition and its value together, and a null value adds neither. For example, classId 3,
        // level 0 and name "fire" give three conditions with args "3", "0" and "%fire%". An empty
        // name is treated like null.
        List<String> args = new ArrayList<>();
        String where = "";
        where = filter(where, args, "id IN (SELECT spellId FROM spellClasses WHERE classId=?)", classId);
        where = filter(where, args, "level=?", level);
        where = filter(where, args, "schoolId=?", schoolId);
        where = filter(where, args, "ritual=?", ritual);
        where = filter(where, args, "v=?", verbal);
        where = filter(where, args, "s=?", somatic);
        where = filter(where, args, "m=?", material);
        where = filter(where, args, "concentration=?", concentration);
        where = filter(where, args, "instantaneous=?", instantaneous);
        where = filter(where, args, "hasAreaOfEffect=?", hasAreaOfEffect);
        where = filter(where, args, "areaOfEffectId=?",
                hasAreaOfEffect != null && hasAreaOfEffect == 1 ? areaOfEffectId : null);
        where = filter(where, args, "name LIKE ?", name == null || name.equals("") ? null : "%" + name + "%");
        // The excluded ids are appended to args last, matching the NOT IN clause, which is the
        // last part of where. A null or empty excluded list adds nothing.
        if (excluded != null && !excluded.isEmpty()) {
            where += Util.continueWhere(where) + "id NOT IN " + in(excluded, args);
        }
        List<Integer> ids = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT id FROM spells" + where + ORDER + ";", args.toArray(new String[args.size()]));
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    /**
     * All spells whose id is not in ids, by name.
     */
    public static List<Spell> getMissingSpells(SQLiteDatabase db, List<Integer> ids) {
        // in fills args before the query runs. With an empty ids list the clause reads NOT IN (),
        // which SQLite accepts, so every spell is returned.
        List<String> args = new ArrayList<>();
        return getSpells(db, "SELECT " + COLUMNS + " FROM spells WHERE id NOT IN " + in(ids, args) + ORDER + ";", args);
    }

    /**
     * Counts the same rows as getMissingSpells, without building Spell objects or running the
     * school and area lookups.
     */
    public static int getMissingSpellsCount(SQLiteDatabase db, List<Integer> ids) {
        List<String> args = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM spells WHERE id NOT IN " + in(ids, args) + ";",
                args.toArray(new String[args.size()]));
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Spells with exactly this name. With returnOnFirstHit the list holds at most one.
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase db, String name, boolean returnOnFirstHit) {
        List<String> args = new ArrayList<>();
        args.add(name);
        List<DDNextDriveImport> matches = new ArrayList<>();
        // Matches the whole name exactly. ORDER BY id puts the lowest id first, and that is the
        // one kept when returnOnFirstHit is set.
        List<Spell> spells = getSpells(db, "SELECT " + COLUMNS + " FROM spells WHERE name=? ORDER BY id;", args);
        // With returnOnFirstHit, the i == 0 test ends the loop after the first element. Without
        // it, every match is copied.
        for (int i = 0; i < spells.size() && (!returnOnFirstHit || i == 0); i++) {
            matches.add(spells.get(i));
        }
        return matches;
    }

    /**
     * The first spell with the same name, level and description, or null.
     */
    public static Spell findPerfectMatch(SQLiteDatabase db, Spell spell) {
        List<String> args = new ArrayList<>();
        args.add(spell.getName());
        // The level is bound as text. The integer affinity of the level column makes SQLite
        // compare it as a number.
        args.add(String.valueOf(spell.getLevel()));
        args.add(spell.getDescription());
        List<Spell> spells = getSpells(db, "SELECT " + COLUMNS + " FROM spells " +
                "WHERE name=? AND level=? AND description=? ORDER BY id;", args);
        // Name and description must match character for character. When several rows match, ORDER
        // BY id makes the lowest id win.
        return spells.isEmpty() ? null : spells.get(0);
    }

    /**
     * Adds " WHERE condition" or " AND condition" when value is not null; the condition's ? takes
     * the value.
     */
    private static String filter(String where, List<String> args, String condition, Object value) {
        // A null value skips both the condition and the argument, so the count of ? and the count
        // of args stay equal.
        if (value == null) {
            return where;
        }
        // toString turns an Integer such as 1 into "1", which becomes the bound value.
        args.add(value.toString());
        return where + Util.continueWhere(where) + condition;
    }

    /**
     * Returns "(?, ?, ...)" with one ? per value and adds the values (ListObjects by id) to args.
     */
    private static String in(List<?> values, List<String> args) {
        // Appends to args in place, so callers must call it at the point in the SQL where these ?s
        // appear.
        StringBuilder list = new StringBuilder("(");
        for (Object value : values) {
            // A length of 1 means only "(" has been written, so the first value gets "?" and the
            // later ones get ", ?". For example, [4, 7] gives "(?, ?)" and adds "4" and "7" to
            // args.
            list.append(list.length() == 1 ? "?" : ", ?");
            args.add(String.valueOf(value instanceof ListObject ? ((ListObject) value).getId() : value));
        }
        return list.append(")").toString();
    }
}
