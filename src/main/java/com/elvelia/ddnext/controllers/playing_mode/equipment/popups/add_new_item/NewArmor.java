/*
 * Armor form for the create-item dialog. ArmorFields supplies the inputs, and save either defines
 * a new armor category wrapped in a BasicArmor or builds an Armor in an existing category. It then
 * writes the result to the database, closes AddNewItemPopup and returns it. The constructor
 * publishes the instance statically so the dialog's Save button can reach it.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.ArmorFields;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.ArmorObject;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentFrom;

public class NewArmor extends ArmorFields {

    private static NewArmor context;

    /**
     * Returns the latest instance built; AddNewItemPopup calls its save when the armor type is
     * selected.
     */
    public static NewArmor getContext() { return context; }

    public NewArmor(final LinearLayout layout, final LayoutInflater inflater, final EquipmentFrom equipmentFrom) {
        super(layout, inflater, false, equipmentFrom);
        context = this;
        this.inflater = inflater;
    }

    public ArmorObject save(){
        final SQLiteDatabase db = ddNextContext.getDB();
        final int categoryIdToSave = categorySource.get(category.getSelectedItemPosition()).getId();

        // If validation fails, nothing is written, the dialog stays open and the caller gets null.
        if(!validateArmor(categoryIdToSave, null))
            return null;

        final String costUnitsToSave = costUnitsSource.get(costUnits.getSelectedItemPosition()).getName();

        ArmorObject armor;

        // Category id 0 creates the category from the form. Only this branch records stealth,
        // container, dexterity, strength, armor type and slot type; the other branch takes its
        // category from ArmorCategoriesTable and sets only item-level values.
        if(categoryIdToSave == 0){
            ArmorCategory armorCategoryToSave = new ArmorCategory();
            armorCategoryToSave.setName(name.getText().toString());
            armorCategoryToSave.setCost(Util.getValue(cost));
            armorCategoryToSave.setCostUnits(costUnitsToSave);
            armorCategoryToSave.setAc(Util.getValue(acMod));
            armorCategoryToSave.setSavingThrowMod(Util.getValue(savingThrowMod));
            armorCategoryToSave.setMaxDexMod(Util.getValue(maxDex));
            // An unchecked box overrides the entered value. For example, 2 entered with the box
            // unchecked saves 100.
            if(!maxDexApplicable.isChecked())
                armorCategoryToSave.setMaxDexMod(100);
            armorCategoryToSave.setMinStr(Util.getValue(minStr));
            // In the same way, an unchecked min-strength box saves 0 whatever was typed.
            if(!minStrApplicable.isChecked())
                armorCategoryToSave.setMinStr(0);
            armorCategoryToSave.setStealthDisadvantage(stealthDisadvantage.isChecked());
            armorCategoryToSave.setContainer(isContainer.isChecked());
            // Ignoring content weight is recorded only for containers, so a ticked ignore box on a
            // non-container saves false.
            armorCategoryToSave.setIgnoreWeightOfContents(ignoreWeightOfContents.isChecked() && isContainer.isChecked());
            armorCategoryToSave.setWeight(Util.getDouble(weight));
            armorCategoryToSave.setNotes(notes.getText().toString());
            // Armor type and slot type come from inherited helpers that look them up through the
            // database.
            armorCategoryToSave.setArmorType(getArmorType(db));
            armorCategoryToSave.setEquipmentSlotType(getEquipmentSlotType(db));
            BasicArmor basicArmor = new BasicArmor();
            armor = basicArmor;
            basicArmor.setCategory(armorCategoryToSave);
        }else{
            Armor armorToSave = new Armor();
            armorToSave.setName(name.getText().toString());
            armorToSave.setCategory(ArmorCategoriesTable.getArmorCategory(categoryIdToSave, db));
            armorToSave.setAcMod(Util.getValue(acMod));
            armorToSave.setSavingThrowMod(Util.getValue(savingThrowMod));
            armorToSave.setCost(Util.getValue(cost));
            armorToSave.setCostUnits(costUnitsToSave);
            armorToSave.setWeight(Util.getDouble(weight));
            armorToSave.setNotes(notes.getText().toString());
            armor = armorToSave;
        }

        // The database id returned by save is set on the object before the dialog is closed and
        // the armor returned.
        armor.setId(armor.save(db));

        AddNewItemPopup.getContext().dismissPopup();

        return armor;
    }
}
