/*
 * Mount editor for EditItemPopup; it fills the MountFields widgets from either a basic mount,
 * which save builds from a MountCategory, or a concrete mount belonging to a category. The
 * category selected at save time decides what is written: id 0 writes a BasicMount and any other
 * id writes a Mount. The original type then picks a plain save or a conversion update, so an edit
 * can turn one kind into the other. Mounts report no slot or container changes, and only basic
 * mounts have dependent items, namely the mounts whose category id is theirs.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EditMount extends MountFields implements EditItem {
    /**
     * Last constructed editor, overwritten on each construction.
     */
    private static EditMount context;
    private EquipmentObject originalMount;
    private EquipmentFrom equipmentFrom;

    public static EditMount getContext() {
        return context;
    }

    public EditMount(LinearLayout llTo, LayoutInflater inflater, EquipmentObject equipmentObject, EquipmentFrom equipmentFrom){
        super(llTo, inflater, true, equipmentFrom);
        context = this;
        originalMount = equipmentObject;
        this.equipmentFrom = equipmentFrom;

        if(equipmentObject.getEquipmentType() == EquipmentType.BASIC_MOUNT){
            BasicMount basicMount = (BasicMount)equipmentObject;

            // The category spinner is locked while any mount uses this basic mount as its
            // category, e.g. one dependent mount disables it; the index for id 0 marks the basic
            // choice.
            category.setEnabled(getDependantItems().size() == 0);
            category.setSelection(Util.getSelectionIndex(categorySource, Integer.valueOf(0)));

            name.setText(basicMount.getName());
            // Zero shows as an empty field rather than "0"; the same rule applies to the other
            // numeric fields below.
            cost.setText(basicMount.getCost() == 0 ? "" : "" + basicMount.getCost());
            costUnits.setSelection(Util.getSelectionIndex(costUnitsSource, basicMount.getCostUnits()));
            Util.initializeMaxLength(carryingCapacityMod, basicMount.getCarryingCapacity(), 8);
            carryingCapacityView.setText(basicMount.getCarryingCapacity() == 0 ? "" : "" + basicMount.getCarryingCapacity());
            notes.setText(basicMount.getNotes());
            Util.initializeMaxLength(speedMod, basicMount.getSpeed(), 8);
            speedView.setText(basicMount.getSpeed() == 0 ? "" : "" + basicMount.getSpeed());
        }else if(equipmentObject.getEquipmentType() == EquipmentType.MOUNT){
            Mount mount = (Mount)equipmentObject;
            // A concrete mount preselects its parent category's id and shows speed and capacity
            // modifiers instead of absolute values.
            category.setSelection(Util.getSelectionIndex(categorySource, Integer.valueOf(mount.getCategory().getId())));

            name.setText(mount.getName());
            cost.setText(mount.getCost() == 0 ? "" : "" + mount.getCost());
            costUnits.setSelection(Util.getSelectionIndex(costUnitsSource, mount.getCostUnits()));
            Util.initializeMaxLength(carryingCapacityMod, mount.getCarryingCapacityMod(), 8);
            carryingCapacityMod.setText(mount.getCarryingCapacityMod() == 0 ? "" : "" + mount.getCarryingCapacityMod());
            notes.setText(mount.getNotes());
            Util.initializeMaxLength(speedMod, mount.getSpeedMod(), 8);
            speedMod.setText(mount.getSpeedMod() == 0 ? "" : "" + mount.getSpeedMod());
        }
    }

    @Override
    public boolean validate(){
        // Validation is delegated to validateMount in MountFields with the chosen category id and
        // the mount's own id.
        return validateMount(currentlySelectedCategory.getId(), originalMount.getId());
    }

    @Override
    public EquipmentObject save(){
        SQLiteDatabase db = ddNextContext.getDB();

        int categoryId = currentlySelectedCategory.getId();
        // The unit string is looked up in costUnitsSource by the spinner's selected position.
        String costUnits = costUnitsSource.get(this.costUnits.getSelectedItemPosition()).getName();

        // Category 0 saves a basic mount whose category reuses the original item's id, so it is
        // written under the same id.
        if(categoryId == 0) {
            //create the Mount
            BasicMount basicMount = new BasicMount();

            MountCategory category = new MountCategory();
            category.setId(originalMount.getId());
            category.setName(name.getText().toString());
            category.setCost(Util.getValue(cost));
            category.setCostUnits(costUnits);
            category.setSpeed(Util.getValue(speedView));
            category.setCarryingCapacity(Util.getValue(carryingCapacityView));
            category.setNotes(notes.getText().toString());

            basicMount.setCategory(category);
            // An existing basic mount is saved in place; a concrete mount being turned into a
            // basic one goes through updateFromCustomMount instead.
            if(originalMount.getEquipmentType() == EquipmentType.BASIC_MOUNT) {
                basicMount.save(db);
            }else{
                basicMount.updateFromCustomMount(db);
            }
            // Quantity is not on the form, so the returned object takes it from the original.
            basicMount.setQuantity(originalMount.getQuantity());
            return basicMount;
        }else{
            Mount mount = new Mount();
            mount.setId(originalMount.getId());
            mount.setName(name.getText().toString());
            // The parent category is read back from the database by the selected id.
            mount.setCategory(MountCategoriesTable.getMountCategory(categoryId, db));
            mount.setCost(Util.getValue(cost));
            mount.setCostUnits(costUnits);
            mount.setSpeedMod(Util.getValue(speedMod));
            mount.setCarryingCapacityMod(Util.getValue(carryingCapacityMod));
            mount.setNotes(notes.getText().toString());

            // Mirrors the basic branch: converting from a basic mount uses updateFromBasicMount,
            // while an existing mount uses a plain save.
            if(originalMount.getEquipmentType() == EquipmentType.BASIC_MOUNT) {
                mount.updateFromBasicMount(db);
            }else{
                mount.save(db);
            }
            mount.setQuantity(originalMount.getQuantity());
            return mount;
        }
    }

    @Override
    public List<ListObject> getDependantItems(){
        SQLiteDatabase db = ddNextContext.getDB();
        // Only a basic mount has dependants, the mounts in its category; a concrete mount returns
        // an empty list.
        if(originalMount.getEquipmentType() == EquipmentType.BASIC_MOUNT){
            return MountsTable.getMountsByCategoryId(db, originalMount.getId());
        }
        return new ArrayList<>();
    }

    @Override
    public List<ListObject> getDependantCharacters(){
        SQLiteDatabase db = ddNextContext.getDB();
        return CharacterItemsTable.getDependantCharacters(db, originalMount.getId());
    }

    @Override
    public void delete(){
        SQLiteDatabase db = ddNextContext.getDB();
        originalMount.delete(db);
    }

    /**
     * Both change checks always return false for mounts, so performSave never touches character
     * slots or container flags for them.
     */
    @Override
    public boolean isSlotChanged(){
        return false;
    }

    @Override
    public boolean isContainerStatusChanged(){
        return false;
    }
}
