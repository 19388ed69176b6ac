/*
 * Represents a slot with nothing in it as an EquipmentObject that carries only a slot, a display
 * name and an id. Every inventory action is a no-op. Save and import return -1, and the item reads
 * as not equipped, not dropped, weightless, costless and of type EMPTY. The slot is stored in the
 * base class field but is reached only through getEquipmentSlot, because getEquippedSlot here
 * returns null, which keeps isEquipped and the inherited isHeld false.
 */
package com.elvelia.ddnext.model.Items;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

public class EmptySlotItem extends EquipmentObject {
    private int id;
    private String name;

    public EmptySlotItem() {
        super();
        id = 0;
        // The default name is the EMPTY type's display name, "Empty".
        name = EquipmentType.EMPTY.getName();
    }

    public EmptySlotItem(EquipmentSlot slot) {
        super();
        this.setEquippedSlot(slot);
        id = 0;
        name = EquipmentType.EMPTY.getName();
    }

    public EmptySlotItem(EquipmentSlot slot, String name) {
        super();
        this.setEquippedSlot(slot);
        // id is not assigned, so it keeps the int default of 0, the same as in the other
        // constructors.
        this.name = name;
    }

    /**
     * Reads the base class's equipped slot directly, since this class overrides getEquippedSlot
     * to return null.
     */
    public EquipmentSlot getEquipmentSlot() {
        return super.getEquippedSlot();
    }
    /**
     * Writes the base field that getEquipmentSlot reads. This getter/setter pair is not
     * JsonIgnore'd, so the slot goes through JSON as an "equipmentSlot" property even though
     * getEquippedSlot is ignored.
     */
    public void setEquipmentSlot(EquipmentSlot equipmentSlot) {
        this.setEquippedSlot(equipmentSlot);
    }

    @Override
    @JsonIgnore
    public EquipmentType getEquipmentType() {
        return EquipmentType.EMPTY;
    }

    @Override
    @JsonIgnore
    public EquipmentSlotType getEquipmentSlotType() {
        // A new EquipmentSlotType is built on each call, and setEquipmentSlotType discards its
        // argument, so no slot type set here is ever kept.
        return new EquipmentSlotType();
    }

    @Override
    public int save(SQLiteDatabase database) {
        // Nothing is written to the database; -1 is returned in place of a row id.
        return -1;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer characterId) {
        return -1;
    }

    @Override
    public void setEquipmentSlotType(EquipmentSlotType slotType) {}

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public void delete(SQLiteDatabase database) {}

    @Override
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setQuantity(int quantity) {}

    @Override
    public int getQuantity() {
        // Always zero, because setQuantity ignores its argument.
        return 0;
    }

    @Override
    @JsonIgnore
    public EquipmentSlot getEquippedSlot() {
        return null;
    }

    @Override
    @JsonIgnore
    public boolean isDropped(PlayerCharacter character, int depth) {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isEquipped() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isFull() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isPoisoned() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isSilvered() {
        return false;
    }

    @Override
    public void equip(EquipmentSlot equipmentSlot, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    public void unequip(int slot, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    public void sell(int quantity, Wealth totalWealth, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    public int drop(int quantity, int startSlot, PlayerCharacter character, SQLiteDatabase database) {
        // -1 matches the value the base drop returns when an item is already dropped.
        return -1;
    }

    @Override
    public void pickup(int quantity, int endSlot, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    public void discard(int quantity, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    public void gain(int quantity, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    public void use(int quantity, PlayerCharacter character, SQLiteDatabase database) {}

    @Override
    @JsonIgnore
    public String getNotes() {
        return "";
    }

    @Override
    @JsonIgnore
    public double getWeight() {
        return 0;
    }

    @Override
    @JsonIgnore
    public int getCost() {
        return 0;
    }

    @Override
    @JsonIgnore
    public String getCostUnits() {
        return "GP";
    }
}
