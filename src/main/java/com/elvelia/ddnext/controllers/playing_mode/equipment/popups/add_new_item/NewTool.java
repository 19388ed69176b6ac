/*
 * Creates a tool from the add-tool popup, first creating its category type when needed. When the
 * selected category id is 0, a new ToolCategoryType is saved and its returned id replaces the
 * selection. The category is then reloaded from ToolCategoriesTable on both paths, so the new
 * ToolCategory always gets a stored category. For vehicle tools, several form flags are overridden
 * before the tool is saved and the popup is closed.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.ToolFields;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;

public class NewTool extends ToolFields{
	
	/**
	 * Replaced by each constructor call; getContext returns the latest instance.
	 */
	private static NewTool context;
	protected View view;
  	protected LayoutInflater inflater;
	public static NewTool getContext() {
		return context;
	}
	
	public NewTool(LinearLayout popupView, LayoutInflater inflater, EquipmentFrom from) {
		super(popupView, inflater, from);
		context = this;
		this.inflater = inflater;
	}
	
	public EquipmentObject save() {
		SQLiteDatabase Db = ddNextContext.getDB();
		
		int categoryId = categorySource.get(category.getSelectedItemPosition()).getId();
		
		if (validateTool(categoryId)) {
			//save the new tool category if it wasn't loaded from an existing one
			if (categoryId == 0) {
				ToolCategoryType newCatType = new ToolCategoryType();
				
				newCatType.setName(nameOfCategory.getText().toString());
				newCatType.setDescription(categoryDescription.getText().toString());
				
				//save the category and capture the id
				categoryId = newCatType.save(Db);
			}
			
			// Reading back by id, even right after saving, gives the tool a category as stored in
			// the table.
			ToolCategoryType catType = ToolCategoriesTable.getToolCategory(categoryId, Db);
			
			//save the tool
			Tool newTool = new Tool();
			ToolCategory newToolCat = new ToolCategory();
			newToolCat.setName(name.getText().toString());
			newToolCat.setCategoryType(catType);
			// For vehicles the form's flags are overridden: not usable, not equippable, always a
			// container and never ignoring the contents' weight. For example, a vehicle with
			// expendable checked is still saved as not usable.
			newToolCat.setUseable((isVehicle) ? false : expendable.isChecked());
			newToolCat.setEquippable((isVehicle) ? false : equippable.isChecked());
			newToolCat.setContainer((isVehicle) ? true : isContainer.isChecked());
			// Ignoring the contents' weight needs a non-vehicle that is a container; a
			// non-container with the box checked stores false.
			newToolCat.setIgnoreWeightOfContents( (isVehicle || !isContainer.isChecked()) ? false : ignoreWeightOfContents.isChecked());
			newToolCat.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(equipSlotSource.get(equipSlot.getSelectedItemPosition()).getId(), Db));
			newToolCat.setCost(Util.getValue(cost));
			newToolCat.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
			newToolCat.setWeight(Util.getDouble(weight));
			newToolCat.setNotes(notes.getText().toString());
			newTool.setCategory(newToolCat);
	    
			//save the tool and set the id in the newTool object
			int toolId = newTool.save(Db);
			newTool.setId(toolId);
	    
			//close the popup
			AddNewItemPopup.getContext().dismissPopup();
			return newTool;
		}
		
		// Validation failed: nothing is written and the popup stays open.
		return null;
	}
}
