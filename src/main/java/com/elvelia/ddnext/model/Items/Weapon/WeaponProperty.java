/*
 * Carries one weapon property row, a name and its rules text, keyed by id, with plain getters and
 * setters and no derived values. importItem writes nothing and reports 0. The no-argument
 * constructor sets id 0 and empty strings, so a new instance has no null fields.
 */
package com.elvelia.ddnext.model.Items.Weapon;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of weaponPropertyTypes: a property name such as "Finesse" and its rules text.
 */
public class WeaponProperty implements DDNextDriveImport {
    private int id;
    private String name;
    private String description;

    public WeaponProperty() {
        this.id = 0;
        this.name = "";
        this.description = "";
    }

    public WeaponProperty(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * No database work on import; the caller gets 0 whatever is passed.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
