/*
 * Keeps a snapshot of a character's class, subclass and level choices in the oldClasses table and
 * later rebuilds them as ChosenClassSubclass objects. The table is not created during setup: the
 * public insert drops and recreates it on each call, so it only ever holds the last saved list.
 * getOldClasses reads every row and resolves the class and subclass ids through ClassesTable and
 * SubclassesTable.
 */
package com.elvelia.ddnext.db.tables.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;

import java.util.ArrayList;
import java.util.List;

public class OldClassesTable {
    private static final String CREATE_TABLE = "CREATE TABLE oldClasses (" +
            "classId integer not null, " +
            "subclassId integer not null, " +
            "level integer not null, " +
            Util.foreignKey("classId", "classes", "id", true) +
            Util.foreignKey("subclassId", "subclasses", "id", true) +
            Util.foreignKey("level", "levels", "id", false) +
            ");";

    /**
     * Column positions for SELECT * results; they follow the column order in CREATE_TABLE, so
     * reordering those columns breaks reads.
     */
    private static final int CLASS_ID_INDEX = 0;
    private static final int SUBCLASS_ID_INDEX = 1;
    private static final int LEVEL_INDEX = 2;

    public static OldClassesTable getContext() {
        if (context == null) {
            context = new OldClassesTable();
        }
        return context;
    }

    private static OldClassesTable context;

    public OldClassesTable() {
        context = this;
    }

    private static void insert(SQLiteDatabase database, int classId, int subclassId, int level) {
        database.execSQL("INSERT INTO oldClasses (classId, subclassId, level) VALUES (" + classId +
                ", " + subclassId + ", " + level + ");");
    }

    /**
     * Dropping and recreating the table before writing makes each call a full replacement; an
     * empty list leaves an empty table.
     */
    public static void insert(SQLiteDatabase database, List<ChosenClassSubclass> classSubclasses) {
        deleteTable(database);
        database.execSQL(CREATE_TABLE);
        for (int i = 0; i < classSubclasses.size(); i++) {
            ChosenClassSubclass classSubclass = classSubclasses.get(i);
            insert(database, classSubclass.getCharacterClass().getId(),
                    classSubclass.getSubclass().getId(), classSubclass.getClassLevel());
        }
    }

    private static void deleteTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS oldClasses");
    }

    public static List<ChosenClassSubclass> getOldClasses(SQLiteDatabase database) {
        List<ChosenClassSubclass> subclasses = new ArrayList<ChosenClassSubclass>();
        // The table exists only after the first insert, so before that the query fails with
        // SQLiteException instead of returning no rows.
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM oldClasses;", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ChosenClassSubclass classSubclass = new ChosenClassSubclass();
                classSubclass.setCharacterClass(ClassesTable.getItem(cursor.getInt(CLASS_ID_INDEX),
                        database));
                classSubclass.setSubclass(SubclassesTable.getItem(cursor.getInt(SUBCLASS_ID_INDEX),
                        database));
                classSubclass.setClassLevel(cursor.getInt(LEVEL_INDEX));
                subclasses.add(classSubclass);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException e) {
            // On failure a null entry is appended after any rows already read, so callers see a
            // trailing null rather than an exception. Before any save, this yields a one-element
            // list holding null.
            subclasses.add(null);
        }
        return subclasses;
    }
}
