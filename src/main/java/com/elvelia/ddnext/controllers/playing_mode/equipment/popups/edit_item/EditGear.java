/*
 * Edits a gear item by writing the form values into the gear's category and saving that same gear,
 * so this editor never changes the item's kind and returns the object it was given. The
 * constructor records the original slot id, equippable flag and container flag before filling the
 * form. It then attaches listeners that show slot and container warnings by comparing the form
 * against those recorded values. The selected slot is resolved to a full slot type from the
 * database each time a warning or save needs it.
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
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EditGear extends GearFields implements EditItem {

    private Gear gear;

    /**
     * Captured in the constructor before any editing. save writes into the gear's category, so
     * these keep the pre-edit values for the change checks.
     */
    int originalEquipSlotId = 0;
    boolean originallyEquippable = false;
    boolean originallyIsContainer = false;

    private static EditGear context;
    public static EditGear getContext() { return context; }

    public EditGear(LinearLayout layout,
                    LayoutInflater inflater,
                    Gear gear,
                    EquipmentFrom equipmentFrom) {
        super(layout, inflater, equipmentFrom);
        context = this;

        this.gear = gear;

        originalEquipSlotId = gear.getEquipmentSlotType().getId();
        originallyEquippable = gear.isEquippable();
        originallyIsContainer = gear.isContainer();

        name.setText(gear.getName());
        // The expendable box maps to the useable flag, both here and in save.
        expendable.setChecked(gear.isUseable());

        equippable.setChecked(gear.isEquippable());

        isContainer.setChecked(gear.isContainer());
        // Ignoring content weight is shown as set only when the gear is also a container.
        ignoreWeightOfContents.setChecked(gear.getCategory().isIgnoreWeightOfContents() && gear.isContainer());

        // The slot spinner is positioned by slot name, while save and the change check use the
        // selected entry's id.
        equipSlot.setSelection(
                Util.getSelectionIndex(
                        equipSlotSource, gear.getEquipmentSlotType().getName()));

        cost.setText(gear.getCost() == 0 ? "" : "" + gear.getCost());
        costUnits.setSelection(
                Util.getSelectionIndex(
                        costUnitsSource, gear.getCostUnits()));

        weight.setText(gear.getWeight() == 0 ? "" : "" + gear.getWeight());

        notes.setText(gear.getNotes());

        equippable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // INVISIBLE keeps the slot spinner's space in the layout, unlike the GONE used for
                // the warnings.
                equipSlot.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                // Unchecking equippable counts as a slot change when the gear started out
                // equippable.
                changeSlotWarning.setVisibility(isSlotChanged() ? View.VISIBLE : View.GONE);
            }
        });

        equipSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                changeSlotWarning.setVisibility(isSlotChanged()
                        ? View.VISIBLE
                        : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        isContainer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                containerWarning.setVisibility(isContainerStatusChanged()
                        ? View.VISIBLE
                        : View.GONE);

                ignoreWeightOfContentsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean validate() {
        return validateGear();
    }

    /**
     * Gear never has dependant items.
     */
    @Override
    public List<ListObject> getDependantItems() { return new ArrayList<>(); }

    @Override
    public List<ListObject> getDependantCharacters() {
        SQLiteDatabase db = ddNextContext.getDB();

        return CharacterItemsTable.getDependantCharacters(db, gear.getId());
    }

    @Override
    public EquipmentObject save() {
        SQLiteDatabase db = ddNextContext.getDB();

        // Form values are written into the category returned by gear.getCategory, and then the
        // gear itself is saved and returned.
        GearCategory category = gear.getCategory();

        category.setName(this.name.getText().toString());
        category.setUseable(this.expendable.isChecked());
        category.setEquippable(this.equippable.isChecked());

        // The selected slot is stored even when equippable is unchecked.
        category.setEquipmentSlotType(getEquipmentSlotType(db));

        category.setContainer(this.isContainer.isChecked());
        category.setIgnoreWeightOfContents(this.isContainer.isChecked() && this.ignoreWeightOfContents.isChecked());
        category.setCost(Util.getValue(this.cost));
        category.setCostUnits(costUnitsSource.get(this.costUnits.getSelectedItemPosition()).getName());
        category.setWeight(Util.getDouble(this.weight));
        category.setNotes(this.notes.getText().toString());

        gear.save(db);

        return gear;
    }

    /**
     * Maps the spinner position to a slot id through equipSlotSource and loads that slot type from
     * the database.
     */
    private EquipmentSlotType getEquipmentSlotType(SQLiteDatabase db) {
        int equipSlotId = equipSlotSource.get(equipSlot.getSelectedItemPosition()).getId();

        EquipmentSlotType equipmentSlotType =
                EquipSlotTypesTable.getSlotType(equipSlotId, db);

        return equipmentSlotType;
    }

    @Override
    public void delete() {
        SQLiteDatabase db = ddNextContext.getDB();

        gear.delete(db);
    }

    /**
     * Only gear that started out equippable can report a slot change: either it is no longer
     * equippable or its slot id differs. For example, slot 4 changed to slot 5 gives true, while
     * gear that was not equippable always gives false.
     */
    public boolean isSlotChanged() {
        SQLiteDatabase db = ddNextContext.getDB();

        return  (originallyEquippable && !equippable.isChecked()) ||
                (originallyEquippable && originalEquipSlotId != getEquipmentSlotType(db).getId());
    }

    /**
     * True whenever the checkbox differs from the flag captured at construction, in either
     * direction.
     */
    public boolean isContainerStatusChanged() {
        return originallyIsContainer != isContainer.isChecked();
    }

}
