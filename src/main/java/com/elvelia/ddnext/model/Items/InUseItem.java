/*
 * Holds the slot this placeholder fills and a reference to the occupying item. Id, quantity,
 * persistence, state flags, cost and the inventory actions are delegated to that item, so acting
 * on the placeholder changes the real item and its row. The name, type IN_USE, empty notes, zero
 * weight and the -1 import result are not delegated. The other item must be set, through the
 * two-argument constructor or setOtherObject, before any delegating method is called.
 */
package com.elvelia.ddnext.model.Items;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

// Stands in for a slot taken by another item; most calls are forwarded to that item.
public class InUseItem extends EquipmentObject {
    private String name = EquipmentType.IN_USE.getName();
    /**
     * The slot this placeholder fills. It is kept apart from the other item's slot, which is what
     * getEquippedSlot returns.
     */
    private EquipmentSlot equipmentSlot;
    /**
     * Null after the no-argument constructor until setOtherObject runs; delegating calls need it
     * set.
     */
    private EquipmentObject otherObject;

    public InUseItem() {
        super();
    }

    public InUseItem(EquipmentSlot equipmentSlot, EquipmentObject otherObject) {
        super();
        this.equipmentSlot = equipmentSlot;
        name = EquipmentType.IN_USE.getName();
        this.otherObject = otherObject;
    }

    public EquipmentSlot getEquipmentSlot() {
        return equipmentSlot;
    }
    public void setEquipmentSlot(EquipmentSlot equipmentSlot) {
        this.equipmentSlot = equipmentSlot;
    }

    @Override
    public int save(SQLiteDatabase db) {
        return otherObject.save(db);
    }
    @Override
    public void delete(SQLiteDatabase db) {
        otherObject.delete(db);
    }

    @Override
    public void setId(int id) {
        otherObject.setId(id);
    }

    @Override
    public int getId() {
        return otherObject.getId();
    }

    @Override
    public String getName() {
        // Returns "In Use", not the other item's name.
        return name;
    }

    @Override
    public int getQuantity() {
        return otherObject.getQuantity();
    }
    @Override
    public void setQuantity(int quantity) {
        otherObject.setQuantity(quantity);
    }

    @Override
    public EquipmentSlot getEquippedSlot() {
        // Reports the other item's slot rather than equipmentSlot.
        return otherObject.getEquippedSlot();
    }
    @Override
    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
        otherObject.setEquipmentSlotType(equipmentSlotType);
    }

    @Override
    public boolean isHeld() {
        return otherObject.isHeld();
    }
    @Override
    public boolean isDropped(PlayerCharacter character, int endSlot) {
        // The second argument is passed on as the other item's container path length.
        return otherObject.isDropped(character, endSlot);
    }
    @Override
    public boolean isEquipped() {
        return otherObject.isEquipped();
    }
    @Override
    public boolean isFull() {
        return otherObject.isFull();
    }
    @Override
    public boolean isPoisoned() {
        return otherObject.isPoisoned();
    }
    @Override
    public boolean isSilvered() {
        return otherObject.isSilvered();
    }

    @Override
    public EquipmentType getEquipmentType() {
        // Fixed at IN_USE rather than the other item's type, so the placeholder can be told apart
        // from the item it stands for.
        return EquipmentType.IN_USE;
    }
    @Override
    public EquipmentSlotType getEquipmentSlotType() {
        return otherObject.getEquipmentSlotType();
    }

    @Override
    public int getCost() {
        return otherObject.getCost();
    }
    @Override
    public String getCostUnits() {
        return otherObject.getCostUnits();
    }

    public EquipmentObject getOtherObject() {
        return this.otherObject;
    }
    public void setOtherObject(EquipmentObject object) {
        this.otherObject = object;
    }

    @Override
    public void equip(EquipmentSlot equipmentSlot, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        // The actions from here on forward to the other item with the same arguments. move is not
        // overridden, so it runs the base version with this placeholder passed to
        // CharacterItemsTable.move.
        otherObject.equip(equipmentSlot, playerCharacter, db);
    }
    @Override
    public void unequip(int quantity, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        otherObject.unequip(quantity, playerCharacter, db);
    }

    @Override
    public void sell(int quantity, Wealth totalSale, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        otherObject.sell(quantity, totalSale, playerCharacter, db);
    }

    @Override
    public int drop(int quantity, int nextItemSlot, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        return otherObject.drop(quantity, nextItemSlot, playerCharacter, db);
    }

    @Override
    public void pickup(int quantity, int nextItemSlot, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        otherObject.pickup(quantity, nextItemSlot, playerCharacter, db);
    }

    @Override
    public void discard(int quantity, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        otherObject.discard(quantity, playerCharacter, db);
    }

    @Override
    public void gain(int quantity, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        otherObject.gain(quantity, playerCharacter, db);
    }

    @Override
    public void use(int quantity, PlayerCharacter playerCharacter, SQLiteDatabase db) {
        otherObject.use(quantity, playerCharacter, db);
    }

    @Override
    public String getNotes() {
        // Empty rather than forwarded, so the inherited getFullNotes is empty for the placeholder
        // too.
        return "";
    }
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer characterId) {
        return -1;
    }

    @Override
    public double getWeight() {
        // Zero rather than the other item's weight.
        return 0;
    }
}
