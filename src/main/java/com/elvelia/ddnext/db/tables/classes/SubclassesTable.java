/*
 * Manages the subclasses table, where each row ties a named subclass and its description to a
 * class and a caster type. initializeTable creates the table and seeds one row for each class id
 * from 0 to 12, and isSRD5Compliant compares the row count with that seeded count. Edits from a
 * class arrive through updateSubclasses, which inserts and updates rows and then deletes the
 * removed ones. deleteItem clears the features and character-class rows that reference a subclass
 * before removing it. Reads return either Subclass objects, with their CasterType looked up
 * through CasterTypesTable, or lighter ListObject id and name pairs for lists and filters.
 */
package com.elvelia.ddnext.db.tables.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.character.CharacterClassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;

import java.util.ArrayList;
import java.util.List;

public class SubclassesTable {
    public static final String CREATE_TABLE = "CREATE TABLE subclasses (" +
            "id integer primary key autoincrement, " +
            "classId integer not null, " + "name text not null, description text not null, " +
            "casterTypeId integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("casterTypeId", "casterTypes", "id", false) +
            ");";

    /**
     * Equals the number of rows initializeData inserts: thirteen, for class ids 0 through 12.
     */
    private static final int SRD5_NUM_SUBCLASSES = 13;

    public static SubclassesTable getContext() {
        if (context == null) {
            context = new SubclassesTable();
        }
        return context;
    }

    private static SubclassesTable context;

    /**
     * Column positions for SELECT * results; they follow the column order in CREATE_TABLE.
     */
    private static final int ID_INDEX = 0;
    private static final int CLASS_ID_INDEX = 1;
    private static final int NAME_INDEX = 2;
    private static final int DESCRIPTION_INDEX = 3;
    private static final int CASTER_TYPE_ID_INDEX = 4;

    public SubclassesTable() {
        context = this;
    }

    /**
     * Text fields pass through Util.getSafeString before being placed inside single quotes. The
     * returned id is whatever Util.getNewId reports for subclasses immediately after the insert.
     */
    public static int insert(SQLiteDatabase database, int classId, String name, String description, int casterTypeId) {
        database.execSQL("INSERT INTO subclasses (classId, name, description, casterTypeId) VALUES (" +
                classId + ", '" + Util.getSafeString(name) + "', '" + Util.getSafeString(description) + "', " +
                casterTypeId + ");");

        return Util.getNewId(database, "subclasses");
    }

    public static void update(SQLiteDatabase database, int id, int classId,
                              String name, String description, int casterTypeId) {
        database.execSQL("UPDATE subclasses SET classId=" + classId + ", name='" + Util.getSafeString(name) +
                "', description='" + Util.getSafeString(description) + "', casterTypeId=" + casterTypeId +
                " WHERE id=" + id + ";");
    }

    /**
     * Saves run before deletions, so new and changed subclasses are written first, and then the
     * removed ones are cleared along with their dependent rows.
     */
    public static void updateSubclasses(SQLiteDatabase database, int classId, List<Subclass> subclasses,
                                        List<Subclass> deletedSubclasses) {
        updateSubclasses(database, classId, subclasses);
        deleteSubclasses(database, deletedSubclasses);
    }

    /**
     * An id of -1 marks a subclass that has no row yet, so it is inserted; any other id updates
     * the existing row. Both paths read the caster type's id, so the caster type must be non-null.
     */
    private static void updateSubclasses(SQLiteDatabase database, int classId, List<Subclass> subclasses) {
        for (int i = 0; i < subclasses.size(); i++) {
            Subclass subclass = subclasses.get(i);
            if (subclass.getId() == -1) {
                insert(database, classId, subclass.getName(), subclass.getDescription(),
                        subclass.getCasterType().getId());
            } else {
                update(database, subclass.getId(), classId, subclass.getName(), subclass.getDescription(),
                        subclass.getCasterType().getId());
            }
        }
    }

    /**
     * A null list means there is nothing to delete.
     */
    private static void deleteSubclasses(SQLiteDatabase database, List<Subclass> subclasses) {
        if (subclasses == null) {
            return;
        }
        for (int i = 0; i < subclasses.size(); i++) {
            deleteItem(database, subclasses.get(i).getId());
        }
    }

    /**
     * The first row, named None with class id 0, comes before the per-class defaults. Every seeded
     * row has an empty description and caster type id 0.
     */
    public static void initializeData(SQLiteDatabase database) {
        insert(database, 0, "None", "", 0);

        insert(database, 1, "Path of the Berserker", "", 0);

        insert(database, 2, "College of Lore", "", 0);

        insert(database, 3, "Life Domain", "", 0);

        insert(database, 4, "Circle of the Land", "", 0);

        insert(database, 5, "Champion", "", 0);

        insert(database, 6, "Way of the Open Hand", "", 0);

        insert(database, 7, "Oath of Devotion", "", 0);

        insert(database, 8, "Hunter", "", 0);

        insert(database, 9, "Thief", "", 0);

        insert(database, 10, "Draconic Bloodline", "", 0);

        insert(database, 11, "The Fiend", "", 0);

        insert(database, 12, "School of Evocation", "", 0);
    }

    public static void initializeTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
        initializeData(database);
    }

    public static void deleteClass(SQLiteDatabase database, int classId) {
        database.execSQL("DELETE FROM subclasses WHERE classId=" + classId + ";");
    }

    /**
     * Dependent rows in features and character classes are removed first, so nothing still refers
     * to the id once the subclass row itself is deleted.
     */
    public static void deleteItem(SQLiteDatabase database, int id) {
        FeaturesTable.deleteSubclass(database, id);
        CharacterClassesTable.deleteSubclass(id, database);
        database.execSQL("DELETE FROM subclasses WHERE id=" + id + ";");
    }

    public static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS subclasses");
    }

    /**
     * Reads id, name and description from the cursor's current row; the class id column is not
     * carried into the object.
     */
    private static Subclass createSubclass(Cursor cursor, CasterType casterType, SQLiteDatabase database) {
        return new Subclass(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX),
                cursor.getString(DESCRIPTION_INDEX), casterType);
    }

    /**
     * Returns an empty Subclass rather than null when no row has the id.
     */
    public static Subclass getItem(int id, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT * FROM subclasses WHERE id=" + id + ";", null);
        cursor.moveToFirst();
        Subclass subclass = new Subclass();
        if (!cursor.isAfterLast()) {
            int casterTypeId = cursor.getInt(CASTER_TYPE_ID_INDEX);
            CasterType casterType = CasterTypesTable.getCasterType(casterTypeId, database);
            subclass = createSubclass(cursor, casterType, database);
        }
        cursor.close();
        return subclass;
    }

    /**
     * When hasNoneOption is set, a None entry with id 1 heads the list, ahead of the class's
     * subclasses sorted by name ignoring case.
     */
    public static List<ListObject> getSubclassesSource(int classId, SQLiteDatabase database,
                                                       boolean hasNoneOption) {
        List<ListObject> subclasses = new ArrayList<ListObject>();
        if (hasNoneOption) {
            subclasses.add(new ListObject(1, "None"));
        }
        Cursor cursor = database.rawQuery("SELECT id, name FROM subclasses WHERE classId=" +
                classId + " ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            subclasses.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return subclasses;
    }

    /**
     * Returns full Subclass objects sorted case-insensitively by name, looking up each row's
     * caster type separately.
     */
    public static List<Subclass> getSubclasses(int classId, SQLiteDatabase database) {
        List<Subclass> subclasses = new ArrayList<Subclass>();
        Cursor cursor = database.rawQuery("SELECT * FROM subclasses WHERE classId=" + classId +
                " ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int casterTypeId = cursor.getInt(CASTER_TYPE_ID_INDEX);
            CasterType casterType = CasterTypesTable.getCasterType(casterTypeId, database);
            subclasses.add(createSubclass(cursor, casterType, database));
            cursor.moveToNext();
        }
        cursor.close();
        return subclasses;
    }

    /**
     * Runs the same query as getSubclassesSource but without the None entry. The argument order
     * differs from the overload that returns Subclass objects.
     */
    public static List<ListObject> getSubclasses(SQLiteDatabase database, int classId) {
        List<ListObject> subclasses = new ArrayList<ListObject>();
        Cursor cursor = database.rawQuery("SELECT id, name FROM subclasses WHERE classId=" +
                classId + " ORDER BY name COLLATE NOCASE;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            subclasses.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return subclasses;
    }

    /**
     * The list always starts with an All entry whose id is null. A null classId returns only that
     * entry; otherwise the class's subclasses follow it.
     */
    public static List<ListObject> getSubclassFilters(SQLiteDatabase database, Integer classId) {
        List<ListObject> subclasses = new ArrayList<ListObject>();
        subclasses.add(new ListObject(null, "All"));
        if (classId != null) {
            List<ListObject> currentSubclasses = getSubclasses(database, classId.intValue());
            for (int i = 0; i < currentSubclasses.size(); i++) {
                subclasses.add(currentSubclasses.get(i));
            }
        }
        return subclasses;
    }

    /**
     * Returns an empty ListObject when no row has the id.
     */
    public static ListObject getSubclassName(int id, SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT id, name FROM subclasses WHERE id="
                + id + ";", null);
        cursor.moveToFirst();
        ListObject subclass = new ListObject();
        if (!cursor.isAfterLast()) {
            subclass.setId(cursor.getInt(0));
            subclass.setName(cursor.getString(1));
        }
        cursor.close();
        return subclass;
    }

    /**
     * Matches the name exactly within one class. Rows whose caster type id does not resolve are
     * skipped. With singleOnly set, the loop stops once one match has been collected, so a skipped
     * first row still lets a later row be found.
     */
    public static List<DDNextDriveImport> findPossibleMatches(SQLiteDatabase database, String name,
                                                       int classId, boolean singleOnly) {
        Cursor cursor = database.rawQuery("SELECT * FROM subclasses WHERE name='"
                + Util.getSafeString(name) + "' AND classId=" + classId + ";", null);
        cursor.moveToFirst();
        List<DDNextDriveImport> subclasses = new ArrayList<DDNextDriveImport>();
        while (!cursor.isAfterLast()) {
            int casterTypeId = cursor.getInt(CASTER_TYPE_ID_INDEX);
            CasterType casterType = CasterTypesTable.getCasterType(casterTypeId, database);
            if (casterType != null) {
                subclasses.add(createSubclass(cursor, casterType, database));
            }
            cursor.moveToNext();
            // The check runs after the cursor has already advanced; the cursor is closed right
            // after the break.
            if (singleOnly && subclasses.size() > 0) {
                break;
            }
        }
        cursor.close();
        return subclasses;
    }

    /**
     * Takes the first match by name alone, ignoring description and caster type, and returns null
     * when nothing matches.
     */
    public static Subclass findPerfectMatch(SQLiteDatabase database, ListObject item, int classId) {
        List<DDNextDriveImport> subclasses =
                findPossibleMatches(database, item.getName(), classId, true);
        if (subclasses.size() == 0) {
            return null;
        }
        return (Subclass) subclasses.get(0);
    }

    /**
     * Stricter than the name-only overload: name, class and description must all match. The caster
     * type is looked up for each row from the argument's caster type, not from the row. If that
     * lookup finds nothing, every row is skipped and null is returned.
     */
    public static Subclass findPerfectMatch(SQLiteDatabase database, Subclass subclass, int classId) {
        if (subclass == null) {
            return null;
        }
        Cursor cursor = database.rawQuery("SELECT * FROM subclasses WHERE name='" +
                Util.getSafeString(subclass.getName()) + "' AND classId=" + classId + " AND description='" +
                Util.getSafeString(subclass.getDescription()) + "';", null);
        cursor.moveToFirst();
        List<Subclass> subclasses = new ArrayList<Subclass>();
        while (!cursor.isAfterLast()) {
            CasterType casterType =
                    CasterTypesTable.findPerfectMatch(database, subclass.getCasterType());
            if (casterType != null) {
                subclasses.add(createSubclass(cursor, casterType, database));
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (subclasses.size() == 0) {
            return null;
        }
        return subclasses.get(0);
    }

    /**
     * Returns true while the table holds no more rows than were seeded. With the 13 default rows
     * it returns true; adding one custom subclass makes 14 rows and returns false.
     */
    public static boolean isSRD5Compliant(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM subclasses;", null);
        cursor.moveToFirst();
        int rows = cursor.getInt(0);
        cursor.close();
        return rows <= SRD5_NUM_SUBCLASSES;
    }
}
