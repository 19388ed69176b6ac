/*
 * Fills an armor edit form from an existing basic or custom armor and writes the result back as a
 * basic or custom armor, chosen by the selected category. While the user edits, warnings appear
 * when the equipment slot or the container flag differs from the original. The constructor copies
 * values into the inherited widgets first and only then attaches the listeners that drive those
 * warnings. save picks the result class from the category and the database call from the original
 * type, and keeps the original id and quantity. Every slot comparison looks the selected slot up
 * in the database through getEquipmentSlotType.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EditArmor extends ArmorFields implements EditItem {

    /**
     * Overwritten by every constructor call, so getContext always returns the most recently built
     * editor.
     */
    private static EditArmor context;
    public static EditArmor getContext() { return context; }

    private EquipmentObject originalArmor;

    /**
     * Container flag captured at construction. isContainerStatusChanged compares the checkbox
     * against it, so the flag must keep the pre-edit value.
     */
    boolean originallyIsContainer;

    public EditArmor(LinearLayout layout,
                     LayoutInflater inflater,
                     EquipmentObject originalArmor,
                     EquipmentFrom equipmentFrom) {
        super(layout, inflater, true, equipmentFrom);
        context = this;

        this.originalArmor = originalArmor;

        originallyIsContainer = originalArmor.isContainer();

        // A basic armor keeps its stats in its ArmorCategory, so values are read from there, and
        // category 0 marks it as basic in the spinner.
        if (originalArmor.getEquipmentType() == EquipmentType.BASIC_ARMOR) {
            ArmorCategory armor = ((BasicArmor)originalArmor).getCategory();

            // The category can only change when getDependantItems finds no armor rows filed under
            // this basic armor's id.
            category.setEnabled(getDependantItems().size() == 0);
            category.setSelection(
                    Util.getSelectionIndex(
                            categorySource, Integer.valueOf(0)));

            name.setText(armor.getName());

            Util.initializeMaxLength(acMod, armor.getAc(), 8);
            Util.initializeMaxLength(savingThrowMod, armor.getSavingThrowMod(), 8);

            acMod.setText(armor.getAc() == 0 ? "" : "" + armor.getAc());
            savingThrowMod.setText(armor.getSavingThrowMod() == 0 ? "" : "" + armor.getSavingThrowMod());

            cost.setText(armor.getCost() == 0 ? "" : "" + armor.getCost());
            costUnits.setSelection(
                    Util.getSelectionIndex(
                            costUnitsSource, armor.getCostUnits()));

            weight.setText(armor.getWeight() == 0 ? "" : "" + armor.getWeight());

            notes.setText(armor.getNotes());

            type.setSelection(
                    Util.getSelectionIndex(
                            typeSource, Integer.valueOf(armor.getArmorType().getId())
                    )
            );

            // A max dex of 100 marks no limit, and 0 is also shown blank. For example, 100 leaves
            // the field empty with the applicable box unchecked, while 2 shows 2 with the box
            // checked.
            String maxDexText = armor.getMaxDexMod() == 0 || armor.getMaxDexMod() == 100 ? "" : "" + armor.getMaxDexMod();
            maxDex.setText(maxDexText);

            minStr.setText(armor.getMinStr() == 0 ? "" : "" + armor.getMinStr());

            stealthDisadvantage.setChecked(armor.isStealthDisadvantage());
            isContainer.setChecked(armor.isContainer());
            // Ignoring content weight is shown as set only when the armor is also a container.
            ignoreWeightOfContents.setChecked(armor.isIgnoreWeightOfContents() && armor.isContainer());

            maxDexApplicable.setChecked(armor.getMaxDexMod() != 100);
            // A minimum strength of 0 means no requirement, so the box is checked only for a
            // nonzero value.
            minStrApplicable.setChecked(armor.getMinStr() == 0 ? false : true);

            // The slot spinner is positioned by slot id.
            slot.setSelection(
                    Util.getSelectionIndex(
                            slotSource, Integer.valueOf(armor.getEquipmentSlotType().getId())
                    )
            );
        } else if (originalArmor.getEquipmentType() == EquipmentType.ARMOR) {
            // A custom armor fills only the shared fields and its category, and the type, max dex,
            // strength, stealth, container and slot widgets are not touched here.
            Armor armor = (Armor)originalArmor;

            name.setText(armor.getName());

            Util.initializeMaxLength(acMod, armor.getAcMod(), 8);
            Util.initializeMaxLength(savingThrowMod, armor.getSavingThrowMod(), 8);

            acMod.setText(armor.getAcMod() == 0 ? "" : "" + armor.getAcMod());
            savingThrowMod.setText(armor.getSavingThrowMod() == 0 ? "" : "" + armor.getSavingThrowMod());

            cost.setText(armor.getCost() == 0 ? "" : "" + armor.getCost());
            costUnits.setSelection(
                    Util.getSelectionIndex(
                            costUnitsSource, armor.getCostUnits()));

            weight.setText(armor.getWeight() == 0 ? "" : "" + armor.getWeight());

            notes.setText(armor.getNotes());

            category.setSelection(
                    Util.getSelectionIndex(
                            categorySource, Integer.valueOf(armor.getCategory().getId())));
        }

        slot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Recomputed on every selection, and each call to isSlotChanged queries the
                // database.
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

                // The ignore-weight option is visible only while the armor is marked as a
                // container.
                ignoreWeightOfContentsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean validate() {
        // Passes the selected category id and the original armor's id to the inherited check.
        return validateArmor(currentlySelectedCategory.getId(), originalArmor.getId());
    }

    public EquipmentObject save() {
        SQLiteDatabase db = ddNextContext.getDB();

        //Determine what type of armor it is... BasicArmor or Armor?
        int armorID = currentlySelectedCategory.getId();

        // Category id 0 stands for basic armor, so all stats go into a new ArmorCategory that
        // keeps the original id.
        if (armorID == 0) {
            //Modifying a BasicArmor object
            BasicArmor newBasicArmor = new BasicArmor();
            ArmorCategory armorCategory = new ArmorCategory();

            //Fill the new ArmorCategory with the original id and the form values
            armorCategory.setId(originalArmor.getId());

            armorCategory.setName(name.getText().toString());
            armorCategory.setCost(Util.getValue(cost));

            String costUnitsName = costUnitsSource
                    .get(costUnits.getSelectedItemPosition())
                    .getName();

            armorCategory.setCostUnits(costUnitsName);
            armorCategory.setAc(Util.getValue(acMod));
            armorCategory.setSavingThrowMod(Util.getValue(savingThrowMod));
            // The field value is written first and then replaced by 100 when max dex is not
            // applicable. For example, a field of 3 with the box unchecked saves 100.
            armorCategory.setMaxDexMod(Util.getValue(maxDex));

            if (!maxDexApplicable.isChecked()) {
                armorCategory.setMaxDexMod(100);
            }

            armorCategory.setMinStr(Util.getValue(minStr));
            // Likewise, an unchecked minimum strength box always stores 0, whatever the field
            // holds.
            if (!minStrApplicable.isChecked()) {
                armorCategory.setMinStr(0);
            }

            armorCategory.setStealthDisadvantage(stealthDisadvantage.isChecked());
            armorCategory.setContainer(isContainer.isChecked());
            // Content weight is ignored only for containers, which matches how the constructor
            // displays it.
            armorCategory.setIgnoreWeightOfContents(ignoreWeightOfContents.isChecked() && isContainer.isChecked());
            armorCategory.setWeight(Util.getDouble(weight));
            armorCategory.setNotes(notes.getText().toString());

            // Armor type and slot come from the inherited lookups, which read the database.
            armorCategory.setArmorType(getArmorType(db));

            armorCategory.setEquipmentSlotType(getEquipmentSlotType(db));

            //Now add the new ArmorCategory to the BasicArmor object
            newBasicArmor.setCategory(armorCategory);

            //If the original was a basic armor, save it directly
            //Otherwise convert it from the original custom armor
            if (originalArmor.getEquipmentType() == EquipmentType.BASIC_ARMOR) {
                newBasicArmor.save(db);
            } else {
                newBasicArmor.updateFromCustomArmor(db);
            }

            // Quantity has no form field, so it is copied from the original onto the returned
            // object.
            newBasicArmor.setQuantity(originalArmor.getQuantity());

            return newBasicArmor;

        } else {
            //Modifying an Armor object
            Armor newCustomArmor = new Armor();

            newCustomArmor.setId(originalArmor.getId());

            newCustomArmor.setName(name.getText().toString());

            // The custom armor's category is loaded from the database by the selected id.
            newCustomArmor.setCategory(ArmorCategoriesTable.getArmorCategory(armorID, db));

            newCustomArmor.setAcMod(Util.getValue(acMod));
            newCustomArmor.setSavingThrowMod(Util.getValue(savingThrowMod));

            newCustomArmor.setCost(Util.getValue(cost));

            String costUnitsName = costUnitsSource
                    .get(costUnits.getSelectedItemPosition())
                    .getName();

            newCustomArmor.setCostUnits(costUnitsName);
            newCustomArmor.setWeight(Util.getDouble(weight));
            newCustomArmor.setNotes(notes.getText().toString());

            // The database call follows the change of kind: basic becoming custom goes through
            // updateFromBasicArmor, and custom staying custom goes through save.
            if (originalArmor.getEquipmentType() == EquipmentType.BASIC_ARMOR) {
                newCustomArmor.updateFromBasicArmor(db);
            } else {
                newCustomArmor.save(db);
            }

            newCustomArmor.setQuantity(originalArmor.getQuantity());

            return newCustomArmor;
        }
    }

    /**
     * Only a basic armor can have dependants, namely the armor rows whose category id equals its
     * id. A custom armor always yields an empty list.
     */
    public List<ListObject> getDependantItems() {
        SQLiteDatabase db = ddNextContext.getDB();

        if (originalArmor.getEquipmentType() == EquipmentType.BASIC_ARMOR) {
            return ArmorsTable.getArmorsByCategoryId(db, originalArmor.getId());
        } else {
            return new ArrayList<>();
        }
    }

    public List<ListObject> getDependantCharacters() {
        SQLiteDatabase db = ddNextContext.getDB();

        return CharacterItemsTable.getDependantCharacters(db, originalArmor.getId());
    }

    /**
     * Deletes the original item, so unsaved form changes play no part.
     */
    public void delete() {
        SQLiteDatabase db = ddNextContext.getDB();

        originalArmor.delete(db);
    }

    /**
     * Compares the original slot id with the id of the slot selected now, loaded from the
     * database. For example, original slot 2 and a selection resolving to slot 2 gives false.
     */
    public boolean isSlotChanged() {
        SQLiteDatabase db = ddNextContext.getDB();

        return originalArmor.getEquipmentSlotType().getId() != getEquipmentSlotType(db).getId();
    }

    /**
     * True whenever the checkbox differs from the flag captured at construction, in either
     * direction.
     */
    public boolean isContainerStatusChanged() {
        return originallyIsContainer != isContainer.isChecked();
    }

}
