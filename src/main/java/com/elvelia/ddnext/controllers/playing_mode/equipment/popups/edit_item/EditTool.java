/*
 * Tool editor for EditItemPopup. The constructor loads the tool's values into the ToolFields
 * widgets and records its original equippable flag, slot id and container flag. isSlotChanged and
 * isContainerStatusChanged compare against these to show warnings and to tell performSave which
 * inventory updates are needed. Save first creates a new tool category type when category 0 is
 * chosen, then writes the form into the tool's existing ToolCategory and saves the tool. Vehicle
 * categories override several flags, so a vehicle always saves as a non-equippable, non-expendable
 * container.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EditTool extends ToolFields implements EditItem {
    private static EditTool context;
    private Tool tool;
    /**
     * Snapshots taken before any edits; the listeners and performSave compare the widgets against
     * them.
     */
    private boolean originallyEquippable;
    private int originalEquipSlotId;
    private boolean originallyIsContainer;

    public static EditTool getContext() {
        return context;
    }

    public EditTool(LinearLayout llTo, LayoutInflater inflater, Tool tool, EquipmentFrom equipmentFrom) {
        super(llTo, inflater, equipmentFrom);
        context = this;
        this.tool = tool;
        originallyEquippable = tool.isEquippable();
        originalEquipSlotId = tool.getEquipmentSlotType().getId();
        originallyIsContainer = tool.isContainer();

        //load tool info
        category.setSelection(Util.getSelectionIndex(categorySource, Integer.valueOf(tool.getCategory().getCategoryType().getId())));
        name.setText(tool.getName());
        expendable.setChecked(tool.isUseable());
        equippable.setChecked(tool.isEquippable());
        equipSlot.setSelection(Util.getSelectionIndex(equipSlotSource, tool.getEquipmentSlotType().getName()));
        isContainer.setChecked(tool.isContainer());
        // Ignore-weight shows checked only when the tool is also a container.
        ignoreWeightOfContents.setChecked(tool.getCategory().isIgnoreWeightOfContents() && tool.isContainer());
        cost.setText(tool.getCost() == 0 ? "" : "" + tool.getCost());
        costUnits.setSelection(Util.getSelectionIndex(costUnitsSource, tool.getCostUnits()));
        weight.setText(tool.getWeight() == 0 ? "" : "" + tool.getWeight());
        notes.setText(tool.getNotes());

        //add event listeners
        equippable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // INVISIBLE keeps the slot spinner's space in the layout while it is hidden.
                equipSlot.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                // Rechecked on every toggle so the warning disappears again when the user restores
                // the original state.
                changeSlotWarning.setVisibility(isSlotChanged() ? View.VISIBLE : View.GONE);
            }
        });

        equipSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                changeSlotWarning.setVisibility(isSlotChanged() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        isContainer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                containerWarning.setVisibility(isContainerStatusChanged() ? View.VISIBLE : View.GONE);
                // Ignore-weight applies only to non-vehicle containers, so its row is hidden when
                // the box is unchecked or for vehicles.
                ignoreWeightOfContentsLayout.setVisibility(!b || isVehicle ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean validate(){
        return validateTool(currentlySelectedCategory.getId());
    }

    @Override
    public List<ListObject> getDependantItems(){
        //no items depend on a tool
        return new ArrayList<>();
    }

    @Override
    public List<ListObject> getDependantCharacters(){
        SQLiteDatabase db = ddNextContext.getDB();
        return CharacterItemsTable.getDependantCharacters(db, tool.getId());
    }

    @Override
    public EquipmentObject save(){
        SQLiteDatabase db = ddNextContext.getDB();

        int categoryId = currentlySelectedCategory.getId();
        // Category 0 means the user typed a new category; it is saved first and the returned id is
        // used from then on.
        if(categoryId == 0) {
            //create a new category
            ToolCategoryType newCategoryType = new ToolCategoryType();
            newCategoryType.setName(nameOfCategory.getText().toString());
            newCategoryType.setDescription(categoryDescription.getText().toString());
            categoryId = newCategoryType.save(db);
        }
        // Read back from the database so the tool always refers to a stored category type.
        ToolCategoryType categoryType = ToolCategoriesTable.getToolCategory(categoryId, db);
        // The tool's own ToolCategory is changed in place, so the tool held here carries the edits
        // even before tool.save writes them.
        ToolCategory category = tool.getCategory();
        category.setCategoryType(categoryType);
        category.setName(name.getText().toString());
        // Vehicles force expendable and equippable off, container on and ignore-weight off; e.g. a
        // checked equippable box on a vehicle still saves as false.
        category.setUseable(isVehicle ? false : expendable.isChecked());
        category.setEquippable(isVehicle ? false : equippable.isChecked());
        category.setContainer(isVehicle ? true : isContainer.isChecked());
        category.setIgnoreWeightOfContents(isVehicle || !isContainer.isChecked() ? false : ignoreWeightOfContents.isChecked());
        // The slot is taken from the spinner even when equippable is unchecked.
        category.setEquipmentSlotType(getEquipmentSlotType(db));
        category.setCost(Util.getValue(cost));
        category.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
        category.setWeight(Util.getDouble(weight));
        category.setNotes(notes.getText().toString());

        //save the tool to the database
        tool.save(db);
        // Returns the same tool instance, now carrying the updated category.
        return tool;
    }

    private EquipmentSlotType getEquipmentSlotType(SQLiteDatabase db){
        // Maps the spinner position to a slot id through equipSlotSource, then loads that slot
        // type from the database.
        int equipSlotId = equipSlotSource.get(equipSlot.getSelectedItemPosition()).getId();
        return EquipSlotTypesTable.getSlotType(equipSlotId, db);
    }

    @Override
    public void delete(){
        SQLiteDatabase db = ddNextContext.getDB();
        tool.delete(db);
    }

    /**
     * True if an originally equippable tool is no longer equippable or its equip slot has changed
     */
    @Override
    public boolean isSlotChanged(){
        // Example: a tool originally equippable in slot 2, now with slot 5 selected, returns true.
        // A tool that was not originally equippable always returns false, since it cannot have
        // been equipped in any slot.
        SQLiteDatabase db = ddNextContext.getDB();

        return (originallyEquippable && !equippable.isChecked()) ||
               (originallyEquippable && originalEquipSlotId != getEquipmentSlotType(db).getId());
    }

    @Override
    public boolean isContainerStatusChanged(){
        // True whenever the checkbox differs from the original flag, in either direction.
        return originallyIsContainer != isContainer.isChecked();
    }
}
