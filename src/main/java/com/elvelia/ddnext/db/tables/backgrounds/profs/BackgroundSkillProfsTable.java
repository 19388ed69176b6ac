/*
 * Holds the skills each background grants as background-id/skill-id rows and seeds background 1
 * with two skills when the table is built. Skills are read back with their names through a view
 * over backgrounds and skills. upgradeDBVersion10 rewrites that seed in an existing database by
 * going through update, which deletes and then reinserts. All methods are static and act on the
 * database passed in.
 */
package com.elvelia.ddnext.db.tables.backgrounds.profs;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class BackgroundSkillProfsTable {

    private static BackgroundSkillProfsTable context;

    public static final String CREATE_TABLE =
            "CREATE TABLE backgroundSkillProfs (" +
                    "backgroundId integer not null, " +
                    "skillId integer not null, " +
                    Util.foreignKey("backgroundId", "backgrounds", "id", true) +
                    Util.foreignKey("skillId", "skills", "id", false) + ");";

    /**
     * skillName comes from skills.name, reached from backgrounds through this table to skills.
     */
    public static final String CREATE_VIEW =
            "CREATE VIEW backgroundSkillProfsView AS SELECT " +
                    "backgroundSkillProfs.backgroundId" + ", " + "backgrounds" + ".name AS backgroundName, " +
                    "backgroundSkillProfs.skillId" + ", " + "skills.name AS skillName" +
                    " FROM " +
                    Util.join("backgrounds", "id", "backgroundSkillProfs", "backgroundId") +
                    Util.continueJoin("backgroundSkillProfs", "skillId", "skills", "id") + ";";


    public static BackgroundSkillProfsTable getContext() {
        if (context == null) {
            context = new BackgroundSkillProfsTable();
        }
        return context;
    }

    /**
     * Each construction replaces the shared instance that getContext hands out.
     */
    public BackgroundSkillProfsTable() {
        context = this;
    }

    public static void insert (SQLiteDatabase db, int bgId, int profId) {
        db.execSQL("INSERT INTO backgroundSkillProfs (backgroundId, skillId) VALUES (" + bgId + ", " + profId + ");");
    }

    public static void insert (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        for (int i = 0; i < profs.size(); i++) {
            insert(db, bgId, profs.get(i).getId());
        }
    }

    public static void update (SQLiteDatabase db, int bgId, List<ListObject> profs) {
        deleteBackground(bgId, db);
        insert(db, bgId, profs);
    }

    public static void initializeTable (SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_VIEW);
        initializeData(db);
    }

    /**
     * Runs inside initializeTable right after the view exists and gives background 1 skill ids 7
     * and 12.
     */
    public static void initializeData (SQLiteDatabase db) {
        int bgId = 1;
        insert(db, bgId, 7);
        insert(db, bgId, 12);
    }

    /**
     * Replaces background 1's skills with ids 7 and 15: the rows for 7 and 12 from initializeData
     * are deleted and rows for 7 and 15 are inserted. The names are left empty because only getId
     * is read.
     */
    public static void upgradeDBVersion10 (SQLiteDatabase db) {
        List<ListObject> list = new ArrayList<>();
        list.add(new ListObject(7, ""));
        list.add(new ListObject(15, ""));
        update(db, 1, list);
    }

    public static void deleteBackground(int bgId, SQLiteDatabase db) {
        db.execSQL("DELETE FROM backgroundSkillProfs WHERE backgroundId=" + bgId + ";");
    }

    public static void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS backgroundSkillProfs");
        db.execSQL("DROP VIEW IF EXISTS backgroundSkillProfsView");
    }

    /**
     * Filters the view on backgroundId and returns skill id and name pairs.
     */
    public static List<ListObject> getBackgroundProfs (SQLiteDatabase db, int bgId) {
        return Util.getListNames(db, "backgroundSkillProfsView", "skillId, skillName", "backgroundId", bgId);
    }
}
