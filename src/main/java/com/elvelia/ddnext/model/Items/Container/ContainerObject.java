/*
 * Containers that hold other items of a character. Descriptive values come from a
 * ContainerCategory, while contents are found by asking the PlayerCharacter for the items placed
 * in this container's characterItemId. getWeight picks the full or empty weight, and
 * getWeight(PlayerCharacter) adds the contents on top unless the category says to ignore them.
 * ContainerObject reports no equipped slot or slot type, returns itself as its container view, and
 * its save, delete, use, gain, equip and unequip store nothing.
 */
package com.elvelia.ddnext.model.Items.Container;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public abstract class ContainerObject extends EquipmentObject {
    private ContainerCategory category;

    public ContainerObject() {
        this.category = new ContainerCategory();
        // Both constructors start the generation counts at 0; after that they change only through
        // their setters.
        numGenerationAncestors = 0;
        numGenerationDescendents = 0;
    }

    /**
     * Optional number that getName appends to the category name; null leaves the plain category
     * name.
     */
    private Integer identifier = null;

    public ContainerObject(ContainerCategory category, int characterItemId, int containerId, int objectId,  boolean isFull, boolean locked) {
        // Containers always pass 1 and a null slot here, and false for the two flags that follow
        // isFull.
        super(characterItemId, containerId, objectId, 1, null, isFull, false, false, locked);
        this.category = category;
        numGenerationAncestors = 0;
        numGenerationDescendents = 0;
    }

    @JsonIgnore
    public String getCapacity() {
        return this.category.getCapacity();
    }

    @JsonIgnore
    public double getWeightEmpty() {
        return this.category.getWeightEmpty();
    }

    @JsonIgnore
    public double getWeightFull() {
        return this.category.getWeightFull();
    }

    @JsonIgnore
    public List<EquipmentObject> getItems(PlayerCharacter activeCharacter) {
        // Contents are looked up on the character by this container's characterItemId, not by its
        // category id.
        return activeCharacter.getItemsInContainer(this.getCharacterItemId());
    }

    @JsonIgnore
    public double getWeightOfContents(PlayerCharacter activeCharacter) {
        // Without a character there are no contents to look up, so the contents weigh 0.
        if (activeCharacter == null) {
            return 0d;
        }
        double weight = 0;
        List<EquipmentObject> itemsInContainer = this.getItems(activeCharacter);
        for (int i = 0; i < itemsInContainer.size(); i++) {
            // Each item's weight comes from Util.getWeight with the same character; an empty
            // container sums to 0.
            weight += Util.getWeight(itemsInContainer.get(i), activeCharacter);
        }
        return weight;
    }

    @JsonIgnore
    public double getWeight(PlayerCharacter activeCharacter) {
        // Example: empty weight 2, not full, contents weighing 3 and 1.5 give 6.5; with
        // ignoreWeightOfContents set the result is just 2.
        if (this.category.isIgnoreWeightOfContents()) {
            return this.getWeight();
        } else {
            return this.getWeight() + this.getWeightOfContents(activeCharacter);
        }
    }

    @Override
    public void use(int numUses, PlayerCharacter playerCharacter, SQLiteDatabase database) {

    }

    @Override
    public void gain(int numAdded, PlayerCharacter playerCharacter, SQLiteDatabase database) {

    }

    @Override
    public void equip(EquipmentSlot slot, PlayerCharacter playerCharacter, SQLiteDatabase database) {

    }

    @Override
    public void unequip(int containerId, PlayerCharacter playerCharacter, SQLiteDatabase database) {

    }

    @Override public int getId() {
        return this.category.getId();
    }
    @Override public void setId(int oId) {
        this.category.setId(oId);
    }
    @JsonIgnore
    @Override public String getName() {
        // With category name Sack and identifier 2 the name reads "Sack - 2"; with no identifier
        // it is just "Sack".
        if (this.identifier == null) {
            return this.category.getName();
        } else {
            return this.category.getName() + " - " + this.identifier;
        }

    }
    @JsonIgnore
    @Override public int getCost() {
        return this.category.getCost();
    }
    @JsonIgnore
    @Override public String getCostUnits() {
        return this.category.getCostUnits();
    }
    @JsonIgnore
    @Override public double getWeight() {
        // The full flag inherited from EquipmentObject chooses between the category's full and
        // empty weights.
        if (this.full) {
            return this.category.getWeightFull();
        } else {
            return this.category.getWeightEmpty();
        }
    }
    @JsonIgnore
    @Override public String getNotes() {
        return this.category.getNotes();
    }

    @JsonIgnore
    @Override
    public EquipmentSlotType getEquipmentSlotType() {
        return null;
    }
    @JsonIgnore
    @Override public int save(SQLiteDatabase database) {
        // Returns -1 rather than an id because nothing is written.
        return -1;
    }
    @Override
    public void delete(SQLiteDatabase database) {

    }
    @Override
    public void setPoisoned(boolean poisoned) {

    }

    @Override
    public void setSilvered(boolean silvered) {

    }

    @JsonIgnore
    @Override
    public boolean isPoisoned() {
        return false;
    }

    @JsonIgnore
    @Override
    public boolean isSilvered() {
        return false;
    }

    @JsonIgnore
    @Override
    public EquipmentSlot getEquippedSlot() {
        return null;
    }

    @Override
    public void setEquippedSlot(EquipmentSlot equippedSlot) {

    }

    @JsonIgnore
    @Override
    public boolean isContainer() {
        return true;
    }

    @JsonIgnore
    @Override
    public ContainerObject getContainer() {
        // A container is its own container view, while ArmorObject builds a separate Container for
        // this role.
        return this;
    }


    @Override public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {

    }

    public ContainerCategory getCategory() {
        return category;
    }

    public void setCategory(ContainerCategory category) {
        this.category = category;
    }

    @JsonIgnore
    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Integer addIdentifier) {
        this.identifier = addIdentifier;
    }

    private int numGenerationAncestors;

    @JsonIgnore
    public int getNumGenerationAncestors() {
        return numGenerationAncestors;
    }

    public void setNumGenerationAncestors(int numGenerationAncestors) {
        this.numGenerationAncestors = numGenerationAncestors;
    }

    private int numGenerationDescendents;

    @JsonIgnore
    public int getNumGenerationDescendents() {
        return numGenerationDescendents;
    }

    public void setNumGenerationDescendents(int numGenerationDescendents) {
        this.numGenerationDescendents = numGenerationDescendents;
    }

}
