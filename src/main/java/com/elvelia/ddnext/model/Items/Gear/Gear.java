/*
 * Concrete gear item: the first eleven constructor arguments become a new GearCategory, and the
 * per-character values (item id, container, quantity, maximum, slot, equipped) go to GearObject.
 * GearObject then forwards persistence and most getters to that category. It reports the gear
 * equipment type, which callers use to tell it apart from other kinds of equipment.
 */
package com.elvelia.ddnext.model.Items.Gear;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class Gear extends GearObject implements DDNextDriveImport {
	
	public Gear() {
		super();
	}
	
	public Gear(int id, String name, int cost, String costUnits, double weight, boolean useable,
			boolean equippable, EquipmentSlotType equipmentSlotType, String notes, boolean isContainer, boolean ignoreWeightOfContents,
			int characterItemId, int containerId, int quantity, int maxQuantity, EquipmentSlot slot, boolean equipped) {
		super(new GearCategory(id, name, cost, costUnits, weight, useable, equippable, equipmentSlotType, notes, isContainer, ignoreWeightOfContents),
				characterItemId, containerId, quantity, maxQuantity, slot, equipped);
	}

	@Override
	@JsonIgnore
	public EquipmentType getEquipmentType() {
		return EquipmentType.GEAR;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer characterId) {
		return 0;
	}
	
}
