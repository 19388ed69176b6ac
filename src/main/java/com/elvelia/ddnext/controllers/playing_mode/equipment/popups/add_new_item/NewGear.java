/*
 * Collects the add-gear popup's form values into a new GearCategory, stores it in the SQLite
 * database and returns a Gear wrapping it, closing the shared AddNewItemPopup on success. The
 * input widgets and their backing source lists come from the GearFields superclass, and save()
 * reads them only after validateGear() passes.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.GearFields;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Gear.GearObject;

public class NewGear extends GearFields {
	/**
	 * Holds the most recently constructed instance; each constructor call replaces it, so
	 * getContext returns the latest one.
	 */
	private static NewGear context;
	public static NewGear getContext() {
	  return context;
	}
	
	public NewGear(LinearLayout popupView, LayoutInflater inflater, EquipmentFrom from) {
		super(popupView, inflater, from);
		context = this;
	}
	
	public GearObject save() {
		SQLiteDatabase Db = ddNextContext.getDB();
		
		if (validateGear()) {
			//save new gear
			GearCategory newGearCat = new GearCategory();
			newGearCat.setName(name.getText().toString());
			newGearCat.setUseable(expendable.isChecked());
			newGearCat.setEquippable(equippable.isChecked());
			newGearCat.setContainer(isContainer.isChecked());
			// Ignoring the contents' weight is stored as true only when the item is also a
			// container, so a checked box on a non-container is dropped.
			newGearCat.setIgnoreWeightOfContents(isContainer.isChecked() && ignoreWeightOfContents.isChecked());
			newGearCat.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(equipSlotSource.get(equipSlot.getSelectedItemPosition()).getId(), Db));
			newGearCat.setCost(Util.getValue(cost));
			newGearCat.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
			newGearCat.setWeight(Util.getDouble(weight));
			newGearCat.setNotes(notes.getText().toString());
			// save returns the new row id, which is copied onto the object so later in-app use
			// refers to the stored row.
			int gearID = newGearCat.save(Db);
			newGearCat.setId(gearID);
			
			Gear newGear = new Gear();
			newGear.setCategory(newGearCat);
	    
			//close the popup
			AddNewItemPopup.getContext().dismissPopup();
			return newGear;
		}
		else {
			// Validation failed: the popup is not dismissed, so the user can correct the form.
			return null;
		}
	}
	

	
}
