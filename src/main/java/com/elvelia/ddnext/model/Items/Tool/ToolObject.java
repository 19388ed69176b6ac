/*
 * Base for inventory items whose definition lives in a ToolCategory: identity, name, cost, weight,
 * notes, slot type and the container flag are read from the held category, while quantity,
 * container, equipped slot and attunement go to EquipmentObject. Save and delete act on the
 * category's row. Equip and unequip run only for equippable categories, and gain and use only for
 * useable ones; otherwise they return without effect. Poisoned, silvered and full always read
 * false, and a category flagged as a container is presented as a lazily built Container.
 */
package com.elvelia.ddnext.model.Items.Tool;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Items.Container.Container;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.PlayerCharacter;

public abstract class ToolObject extends EquipmentObject
{

    /**
     * Source of all definition data; both constructors set it, the default one to an empty
     * ToolCategory.
     */
    protected ToolCategory category;
    /**
     * Built on the first getContainer call for a container tool and reused after that.
     */
    private ContainerObject container = null;

    public ToolObject()
    {
        super();

        category = new ToolCategory();
    }

    public ToolObject(ToolCategory category, int characterItemId, int containerId, int quantity, int sortOrder, EquipmentSlot equippedSlot, boolean isAttuned)
    {
        // The last three flags are passed as false, matching the poisoned, silvered and full
        // getters below, which always return false.
        super(characterItemId, containerId, quantity, sortOrder, equippedSlot, isAttuned, false, false, false);

        this.category = category;
    }

    @JsonIgnore
    public boolean isUseable()
    {
        return category.isUseable();
    }

    @JsonIgnore
    public boolean isEquippable()
    {
        return category.isEquippable();
    }

    @JsonIgnore
    public ToolCategoryType getCategoryType()
    {
        return category.getCategoryType();
    }

    @Override
    public int getId()
    {
        return category.getId();
    }

    /**
     * Writes through to the category, so every item holding the same ToolCategory sees the new id.
     */
    @Override
    public void setId(int id)
    {
        category.setId(id);
    }

    @Override
    public String getName()
    {
        return category.getName();
    }

    public void setName(String name) {}

    @Override
    public int getCost()
    {
        return category.getCost();
    }

    public void setCost(int cost) {}

    @Override
    public String getCostUnits()
    {
        return category.getCostUnits();
    }

    public void setCostUnits(String costUnits) {}

    @Override
    public double getWeight()
    {
        return category.getWeight();
    }

    public void setWeight(double weight) {}

    @Override
    public String getNotes()
    {
        return category.getNotes();
    }

    public void setNotes(String notes) {}

    @JsonIgnore
    @Override
    public EquipmentSlotType getEquipmentSlotType()
    {
        return category.getEquipmentSlotType();
    }

    /**
     * Like setId this changes the shared category, not just this item.
     */
    @Override
    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType)
    {
        category.setEquipmentSlotType(equipmentSlotType);
    }

    @Override
    public boolean isContainer()
    {
        return category.isContainer();
    }

    @JsonIgnore
    @Override
    public boolean isPoisoned()
    {
        return false;
    }

    @Override
    public void setPoisoned(boolean poisoned) {}

    @JsonIgnore
    @Override
    public boolean isSilvered()
    {
        return false;
    }

    @Override
    public void setSilvered(boolean silvered) {}

    @JsonIgnore
    @Override
    public boolean isFull()
    {
        return false;
    }

    @Override
    public void setFull(boolean full) {}

    @JsonIgnore
    @Override
    public ContainerObject getContainer()
    {
        // A non-container tool gets null here, so callers must check before using the result.
        if(isContainer())
        {
            if(container == null)
            {
                // The Container is a snapshot: name, weight as empty weight and the
                // ignore-contents flag are copied once, so later changes to the category do not
                // reach a container already built.
                container = new Container();
                container.setCharacterItemId(characterItemId);
                container.setId(getId());
                container.setContainerId(containerId);
                container.getCategory().setName(getName());
                container.getCategory().setWeightEmpty(getWeight());
                container.getCategory().setIgnoreWeightOfContents(category.isIgnoreWeightOfContents());
            }

            return container;
        }

        return null;
    }

    @JsonIgnore
    @Override
    public boolean isVehicle()
    {
        return category.getCategoryType().getId() == 4;
    }

    @JsonIgnore
    @Override
    public int save(SQLiteDatabase db)
    {
        // Returns the category's id, which for a new category is the freshly inserted row id; only
        // the category row is written.
        return category.save(db);
    }

    @Override
    public void delete(SQLiteDatabase db)
    {
        category.delete(db);
    }

    @Override
    public void equip(EquipmentSlot equippedSlot, PlayerCharacter character, SQLiteDatabase db)
    {
        // A non-equippable tool skips the base call, leaving its equipped state as it was.
        if(isEquippable())
        {
            super.equip(equippedSlot, character, db);
        }
    }

    @Override
    public void unequip(int index, PlayerCharacter character, SQLiteDatabase db)
    {
        if(isEquippable())
        {
            super.unequip(index, character, db);
        }
    }

    @Override
    public void gain(int quantity, PlayerCharacter character, SQLiteDatabase db)
    {
        // Gain and use both require a useable category; for any other tool the base call is
        // skipped.
        if(isUseable())
        {
            super.gain(quantity, character, db);
        }
    }

    @Override
    public void use(int quantity, PlayerCharacter character, SQLiteDatabase db)
    {
        if(isUseable())
        {
            super.use(quantity, character, db);
        }
    }

    public ToolCategory getCategory()
    {
        return category;
    }

    /**
     * Replacing the category does not reset a cached container, which keeps the values copied from
     * the old one.
     */
    public void setCategory(ToolCategory category)
    {
        this.category = category;
    }
}
