/*
 * Holds one equipment slot type as a plain id and name. EquipmentSlot embeds one, and
 * PlayerCharacter.getAvailableItems matches an item to a slot by comparing these ids. importItem
 * does no database work and returns 0, so an import never writes a row through this class.
 */
package com.elvelia.ddnext.model.Items;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of equipSlotTypes, e.g. "Hand" or "Body". An id of 0 marks a type not yet chosen.
 */
public class EquipmentSlotType implements DDNextDriveImport {
    private int id;
    private String name;

    public EquipmentSlotType() {
        this.id = 0;
        this.name = "";
    }

    public EquipmentSlotType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns 0 for any database and owner id; nothing is read or written.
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
}
