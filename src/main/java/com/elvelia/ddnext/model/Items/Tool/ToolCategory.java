/*
 * Holds the shared definition of a tool type and persists it through ToolsTable. An id of 0 marks
 * a definition with no row yet: save then inserts a row and returns the new id, and otherwise
 * updates the existing row, while delete removes the row for the current id. ToolObject wraps one
 * of these and reads its data through the getters, so a change made here shows in every item
 * holding the same instance.
 */
package com.elvelia.ddnext.model.Items.Tool;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;

public class ToolCategory implements DDNextDriveImport
{

    /**
     * Database row id; 0 means not yet saved, which is what save tests to choose insert over
     * update.
     */
    private int id;
    private String name;
    private ToolCategoryType categoryType;
    private int cost;
    private String costUnits;
    private double weight;
    private String notes;
    private boolean useable;
    private boolean equippable;
    private boolean isContainer;
    /**
     * Copied by ToolObject into the Container it builds when isContainer is true.
     */
    private boolean ignoreWeightOfContents;
    private EquipmentSlotType equipmentSlotType;

    /**
     * Fills every field with an empty value rather than null, including fresh ToolCategoryType and
     * EquipmentSlotType objects, so save can call getId on both without a null check.
     */
    public ToolCategory()
    {
        id = 0;
        name = "";
        categoryType = new ToolCategoryType();
        cost = 0;
        costUnits = "";
        weight = 0;
        notes = "";
        useable = false;
        equippable = false;
        isContainer = false;
        ignoreWeightOfContents = false;
        equipmentSlotType = new EquipmentSlotType();
    }
    public ToolCategory(int id, String name, ToolCategoryType categoryType, int cost, String costUnits, double weight, String notes, boolean useable, boolean equippable, boolean isContainer, boolean ignoreWeightOfContents, EquipmentSlotType equipmentSlotType)
    {
        this.id = id;
        this.name = name;
        this.categoryType = categoryType;
        this.cost = cost;
        this.costUnits = costUnits;
        this.weight = weight;
        this.notes = notes;
        this. useable = useable;
        this.equippable = equippable;
        this.isContainer = isContainer;
        this.ignoreWeightOfContents = ignoreWeightOfContents;
        this.equipmentSlotType = equipmentSlotType;
    }

    @JsonIgnore
    public int save(SQLiteDatabase db)
    {
        // The local copy starts as the current id and is replaced only on insert; the new id is
        // returned but not written back to this.id, so a caller saving a new definition must store
        // the result with setId, or a second save inserts another row.
        int id = this.id;

        if(this.id == 0)
        {
            // Both linked types are stored by their ids only, and the argument order differs from
            // the constructor's, with cost, units, weight and notes last.
            id = ToolsTable.insert(db, name, categoryType.getId(), useable, equippable, isContainer, ignoreWeightOfContents, equipmentSlotType.getId(), cost, costUnits, weight, notes);
        }
        else
        {
            // Nothing from the update is used, so the existing id is what gets returned.
            ToolsTable.update(db, this.id, name, categoryType.getId(), useable, equippable, isContainer, ignoreWeightOfContents, equipmentSlotType.getId(), cost, costUnits, weight, notes);
        }

        return id;
    }

    public void delete(SQLiteDatabase db)
    {
        ToolsTable.delete(db, this.id);
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ToolCategoryType getCategoryType()
    {
        return categoryType;
    }

    public void setCategoryType(ToolCategoryType categoryType)
    {
        this.categoryType = categoryType;
    }

    public int getCost()
    {
        return cost;
    }

    public void setCost(int cost)
    {
        this.cost = cost;
    }

    public String getCostUnits()
    {
        return costUnits;
    }

    public void setCostUnits(String costUnits)
    {
        this.costUnits = costUnits;
    }

    public double getWeight()
    {
        return weight;
    }

    public void setWeight(double weight)
    {
        this.weight = weight;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public boolean isUseable()
    {
        return useable;
    }

    public void setUseable(boolean useable)
    {
        this.useable = useable;
    }

    public boolean isEquippable()
    {
        return equippable;
    }

    public void setEquippable(boolean equippable)
    {
        this.equippable = equippable;
    }

    public boolean isContainer()
    {
        return isContainer;
    }

    /**
     * Sets the container flag; ToolObject caches its Container on first request, so changing this
     * afterwards does not discard one already built.
     */
    public void setContainer(boolean container)
    {
        isContainer = container;
    }

    public EquipmentSlotType getEquipmentSlotType()
    {
        return equipmentSlotType;
    }

    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType)
    {
        this.equipmentSlotType = equipmentSlotType;
    }

    public boolean isIgnoreWeightOfContents()
    {
        return ignoreWeightOfContents;
    }

    public void setIgnoreWeightOfContents(boolean ignoreWeightOfContents)
    {
        this.ignoreWeightOfContents = ignoreWeightOfContents;
    }

    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db, Integer userId)
    {
        return 0;
    }
}
