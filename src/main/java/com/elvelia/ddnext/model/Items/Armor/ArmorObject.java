/*
 * Armor items whose data (name, id, weight, cost, notes, armor class, stealth and strength rules,
 * slot type) is read from the ArmorCategory held in category, not from fields of the item itself.
 * Persistence takes the same path: save and delete act on the category, not on the placement that
 * the EquipmentObject ids describe. When the category marks the armor as a container, getContainer
 * builds a Container view of it on the first call and keeps that view afterwards. Poisoned,
 * silvered and full always read false.
 */
package com.elvelia.ddnext.model.Items.Armor;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Items.Container.Container;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.PlayerCharacter;

public abstract class ArmorObject extends EquipmentObject {
    /**
     * Source of almost every value this class reports; the no-argument constructor gives it a
     * fresh ArmorCategory so the delegating getters have an object to call.
     */
    protected ArmorCategory category;

    public ArmorObject() {
        this.category = new ArmorCategory();
    }

    public ArmorObject(ArmorCategory category, int characterItemId, int containerId, int objectId, int oPrimaryId, EquipmentSlot equippedSlot, boolean equipped) {
        // The three trailing false values are passed for every armor piece, whatever the caller
        // supplies.
        super(characterItemId, containerId, objectId, oPrimaryId, equippedSlot, equipped, false, false, false);
        this.category = category;
    }

    @JsonIgnore
    public boolean hasStealthDisadvantage() {
        return this.category.isStealthDisadvantage();
    }

    @JsonIgnore
    public boolean hasSpeedPenalty(int strMod) {
        // True only when strMod is below the category's minimum strength: with a minimum of 13, a
        // strMod of 12 gives true and 13 gives false.
        return strMod < this.category.getMinStr();
    }

    @JsonIgnore
    public int getAc() {
        return this.category.getAc();
    }

    @JsonIgnore
    public int getAc(int primaryMod) {
        // The category computes the class from primaryMod; the armor adds nothing of its own.
        return this.category.getAc(primaryMod);
    }

    // Armor type ids 1, 2 and 3 are the standard (body) armor types
    @JsonIgnore
    public boolean isStandard() {
        int te = this.category.getArmorType().getId();
        return te == 1 || te == 2 || te == 3;
    }

    // Armor type id 4 is the shield type
    @JsonIgnore
    public boolean isShield() {
        int te = this.category.getArmorType().getId();
        return te == 4;
    }

    public void setNotes(String notes) {

    }

    public void setWeight(double weight) {

    }

    public void setCost(int cost) {

    }

    public void setCostUnits(String costUnits) {

    }

    @Override
    @JsonIgnore
    public EquipmentSlotType getEquipmentSlotType() {
        return this.category.getEquipmentSlotType();
    }

    @JsonIgnore
    public int getCategoryId() {
        return this.category.getId();
    }

    @JsonIgnore
    public int getArmorTypeId() {
        return this.category.getArmorType().getId();
    }

    @JsonIgnore
    public int getMaxDexMod() {
        return this.category.getMaxDexMod();
    }

    @JsonIgnore
    public int getTotalSavingThrow() {
        // Gives the same value as getSavingThrowMod; nothing else is added.
        return this.category.getSavingThrowMod();
    }
    @JsonIgnore
    public ArmorType getArmorType() {
        return this.category.getArmorType();
    }

    @Override
    public void use(int numUses, PlayerCharacter playerCharacter, SQLiteDatabase database) {

    }

    public void setName(String name) {

    }

    @Override
    public void setSavingThrowMod(int savingThrowMod) {

    }

    public ArmorCategory getCategory() {
        return category;
    }

    public void setCategory(ArmorCategory category) {
        this.category = category;
    }

    /**
     * Container view built by getContainer; it stays null until the first call on a container
     * armor and is then reused.
     */
    private ContainerObject container;

    @JsonIgnore
    @Override
    public ContainerObject getContainer() {
        // Armor that is not a container answers null, so callers must check isContainer or the
        // result before using it.
        if (!isContainer()) {
            return null;
        }
        // The view copies ids, name, empty weight and the ignore-contents flag when it is created;
        // changes made to the armor afterwards are not copied into a view that already exists.
        if (this.container == null) {
            this.container = new Container();
            this.container.setCharacterItemId(this.characterItemId);
            this.container.setId(this.getId());
            this.container.setContainerId(this.containerId);
            this.container.getCategory().setName(this.getName());
            this.container.getCategory().setWeightEmpty(this.getWeight());
            this.container.getCategory().setIgnoreWeightOfContents(this.category.isIgnoreWeightOfContents());
        }
        return this.container;
    }

    @Override
    @JsonIgnore
    public boolean isContainer() {
        return this.category.isContainer();
    }

    @Override
    public void setFull(boolean full) {

    }

    @Override
    @JsonIgnore
    public void setPoisoned(boolean poisoned) {

    }

    @Override
    public void setSilvered(boolean silvered) {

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
    public void gain(int numAdded, PlayerCharacter playerCharacter, SQLiteDatabase database) {

    }

    @Override
    public String getNotes() {
        return this.category.getNotes();
    }

    @Override
    public double getWeight() {
        return this.category.getWeight();
    }

    @Override
    public int getCost() {
        return this.category.getCost();
    }

    @Override
    public String getCostUnits() {
        return this.category.getCostUnits();
    }

    @Override
    @JsonIgnore
    public int save(SQLiteDatabase database) {
        // Returns whatever id the category's save yields; the item's characterItemId and
        // containerId are not written here.
        return this.category.save(database);
    }

    @Override
    public void delete(SQLiteDatabase database) {
        this.category.delete(database);
    }

    @Override public String getName() {
        return this.category.getName();
    }

    @Override public int getId() {
        return this.category.getId();
    }

    @Override public void setId(int oId) {
        // Setting the id changes the category's id, so getId and getCategoryId both report the new
        // value.
        this.category.setId(oId);
    }

    @Override
    public int getSavingThrowMod() {
        return this.category.getSavingThrowMod();
    }

    @Override
    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
        this.category.setEquipmentSlotType(equipmentSlotType);
    }
}
