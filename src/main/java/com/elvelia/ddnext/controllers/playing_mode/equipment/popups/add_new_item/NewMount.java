/*
 * Builds a mount from the add-mount popup and saves it, choosing between two model types by the
 * selected category. Category id 0 produces a BasicMount around a freshly built MountCategory that
 * holds absolute speed and carrying capacity. Any other id produces a Mount bound to the existing
 * category loaded from the database, which stores speed and capacity modifiers instead. Both paths
 * share the validation call, the save, the id assignment and the popup dismissal.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.MountFields;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Mount.MountObject;

public class NewMount extends MountFields{
	/**
	 * Overwritten by every constructor call, so getContext returns the latest instance.
	 */
	private static NewMount context;
	public static NewMount getContext() {
	  return context;
	}
	
	public NewMount(LinearLayout popupView, LayoutInflater inflater, EquipmentFrom from) {
	    super(popupView, inflater, false, from);
	    context = this;
	    this.inflater = inflater;
	}
	
	public MountObject save() {
		SQLiteDatabase Db = ddNextContext.getDB();
		
		// Id of the selected category spinner entry; 0 selects the new-category path below.
		int categoryId = categorySource.get(category.getSelectedItemPosition()).getId();
		
		if (validateMount(categoryId, null)) {
		  String newCostUnits = costUnitsSource.get(costUnits.getSelectedItemPosition()).getName();
		  MountObject newMount;
		  //save new mount category
		  if (categoryId == 0) {
		    MountCategory newMountCat = new MountCategory();
		    newMountCat.setName(name.getText().toString());
		    newMountCat.setCost(Util.getValue(cost));
		    newMountCat.setCostUnits(newCostUnits);
		    newMountCat.setSpeed(Util.getValue(speedView));
			newMountCat.setCarryingCapacity(Util.getValue(carryingCapacityView));
			newMountCat.setNotes(notes.getText().toString());
			
			BasicMount basicMount = new BasicMount();
			basicMount.setCategory(newMountCat);
			newMount = basicMount;
		  }
		  //use existing mount category
		  else {
			Mount mount = new Mount();
			mount.setName(name.getText().toString());
			mount.setCategory(MountCategoriesTable.getMountCategory(categoryId, Db));
			mount.setCost(Util.getValue(cost));
			mount.setCostUnits(newCostUnits);
			mount.setSpeedMod(Util.getValue(speedMod));
			mount.setCarryingCapacityMod(Util.getValue(carryingCapacityMod));
			mount.setNotes(notes.getText().toString());
			
			newMount = mount;
		  }
		  
		  //save mount to db and set an id for in-app use
		  int mountId = newMount.save(Db);
		  newMount.setId(mountId);
		  
		  //close the popup
		  AddNewItemPopup.getContext().dismissPopup();
		  
		  return newMount;
		}
		
		// Validation failed: returns null and leaves the popup open.
		return null;
	}
}
