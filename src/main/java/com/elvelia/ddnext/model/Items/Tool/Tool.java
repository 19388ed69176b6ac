/*
 * Represents a tool held by a character, reported as EquipmentType.TOOL. The constructor packs the
 * definition fields into a new ToolCategory and hands it, with the per-character fields such as
 * quantity, container and equipped slot, to ToolObject, which reads all definition data from that
 * category.
 */
package com.elvelia.ddnext.model.Items.Tool;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class Tool extends ToolObject implements DDNextDriveImport
{

    public Tool()
    {
        super();
    }

    public Tool(int id, String name, ToolCategoryType categoryType, int cost, String costUnits, double weight, String notes, boolean useable, boolean equippable, boolean isContainer, boolean ignoreWeightOfContents, EquipmentSlotType equipmentSlotType,
                int characterItemId, int containerId, int quantity, int sortOrder, EquipmentSlot equippedSlot, boolean isAttuned)
    {
        // The first twelve arguments go to a ToolCategory built for this item alone; the rest are
        // passed up unchanged through ToolObject.
        super(new ToolCategory(id, name, categoryType, cost, costUnits, weight, notes, useable, equippable, isContainer, ignoreWeightOfContents, equipmentSlotType), characterItemId, containerId, quantity, sortOrder, equippedSlot, isAttuned);
    }

    @JsonIgnore
    @Override
    public EquipmentType getEquipmentType()
    {
        return EquipmentType.TOOL;
    }

    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db, Integer userId)
    {
        return 0;
    }
}
