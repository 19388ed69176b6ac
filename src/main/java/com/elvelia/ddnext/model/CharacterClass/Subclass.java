/*
 * Holds a subclass's id, name, description and caster type, and implements the drive import type
 * with an import that does nothing. compareTo checks content equality and ignores the id.
 */
package com.elvelia.ddnext.model.CharacterClass;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Spell.CasterType;

public class Subclass implements DDNextDriveImport {
    private int id;
    private String name;
    private String description;
    private CasterType casterType;

    /**
     * Defaults to id 0, empty strings and a fresh CasterType, so getName and compareTo can run on
     * a new instance without null checks.
     */
    public Subclass() {
        super();
        this.id = 0;
        this.name = "";
        this.description = "";
        this.casterType = new CasterType();
    }

    public Subclass(int id, String name, String description, CasterType casterType) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.casterType = casterType;
    }

    @JsonIgnore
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

    public CasterType getCasterType() {
        return casterType;
    }

    public void setCasterType(CasterType casterType) {
        this.casterType = casterType;
    }

    /**
     * Returns a boolean, not an ordering. It is true only when name, description and caster type
     * (through CasterType.compareTo) all match; the id is not compared, and a null argument gives
     * false.
     */
    @JsonIgnore
    public boolean compareTo(Subclass otherSubclass) {
        if (otherSubclass == null)
            return false;
        if (getName().equals(otherSubclass.getName()) && getDescription().equals(otherSubclass.getDescription()) && getCasterType().compareTo(otherSubclass.getCasterType())) {
            return true;
        }
        return false;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer isHomebrew) {
        return 0;
    }
}
