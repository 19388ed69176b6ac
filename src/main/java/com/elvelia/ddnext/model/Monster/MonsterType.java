/*
 * Holds a monster type as an id and name; Monster embeds one, and Monster's no-argument
 * constructor creates an empty instance of this class. importItem writes nothing and returns 0.
 */
package com.elvelia.ddnext.model.Monster;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of monsterTypes, e.g. "Beast".
 */
public class MonsterType implements DDNextDriveImport {
    private int id;
    private String name;

    /**
     * Id 0 and an empty name are the defaults.
     */
    public MonsterType() {
        id = 0;
        name = "";
    }

    public MonsterType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer isHomebrew) {
        return 0;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
