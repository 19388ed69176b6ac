package com.elvelia.ddnext.model.Items;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of equipSlots: a place an item can be equipped to, e.g. "Main Hand", of one slot type.
 * The id stays in JSON, because an imported character's items are stored by slot id.
 */
public class EquipmentSlot implements DDNextDriveImport {
    private int id;
    private String name;
    private EquipmentSlotType equipmentSlotType;

    public EquipmentSlot() {
        this.id = 0;
        this.name = "";
        this.equipmentSlotType = new EquipmentSlotType();
    }

    public EquipmentSlot(int id, String name, EquipmentSlotType equipmentSlotType) {
        this.id = id;
        this.name = name;
        this.equipmentSlotType = equipmentSlotType;
    }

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

    public EquipmentSlotType getEquipmentSlotType() {
        return equipmentSlotType;
    }

    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
        this.equipmentSlotType = equipmentSlotType;
    }
}
