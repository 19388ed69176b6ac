/*
 * Represents ammunition that is only an AmmoCategory: its id, name, cost, weight, notes, save and
 * delete all go to the category, and it adds just the BASIC_AMMO equipment type and a pass-through
 * to the category's updateFromCustomAmmo.
 */
package com.elvelia.ddnext.model.Items.Ammo;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class BasicAmmo extends AmmoObject implements DDNextDriveImport {

	public BasicAmmo() {
		super();
	}

	public BasicAmmo(AmmoCategory category, int numberOfAttacks,
			int meleeHandsNeeded, int rangedHandsNeeded, int utilityHandsNeeded,
			boolean usesStrengthBonus, boolean usesDexterityBonus,
			boolean proficient) {
		super(category, numberOfAttacks, meleeHandsNeeded, rangedHandsNeeded,
				utilityHandsNeeded, usesStrengthBonus, usesDexterityBonus,
				proficient);
	}

	public void updateFromCustomAmmo(SQLiteDatabase db) {
		// Writes the category's fields, since this wrapper holds no fields of its own.
		this.category.updateFromCustomAmmo(db);
	}

	@Override
	@JsonIgnore
	public EquipmentType getEquipmentType() {
		return EquipmentType.BASIC_AMMO;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer ddDriveId) {
		return 0;
	}

}
