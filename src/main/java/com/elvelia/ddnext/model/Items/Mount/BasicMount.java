/*
 * Mount that uses its MountCategory values directly, with no name, cost or modifiers of its own,
 * and reports the basic-mount equipment type. updateFromCustomMount writes the category back
 * through MountCategoriesTable.updateFromCustomMount, the counterpart of
 * Mount.updateFromBasicMount.
 */
package com.elvelia.ddnext.model.Items.Mount;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class BasicMount extends MountObject implements DDNextDriveImport {

	public BasicMount() {
		super();
	}
	
	public BasicMount(MountCategory category, int characterItemId, int containerId,
			EquipmentSlot slot, boolean equipped) {
		super(category, characterItemId, containerId, slot, equipped);
	}
	
	public void updateFromCustomMount(SQLiteDatabase db) {
		category.updateFromCustomMount(db);
	}
	
	@Override
	@JsonIgnore
	public EquipmentType getEquipmentType() {
		return EquipmentType.BASIC_MOUNT;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer characterId) {
		return 0;
	}

}
