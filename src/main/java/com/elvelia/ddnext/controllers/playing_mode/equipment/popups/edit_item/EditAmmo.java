/*
 * Fills an ammo edit form from an existing item and writes the edited values back, turning the
 * item into either a basic ammo entry or a custom ammo entry depending on the selected category.
 * The constructor copies a BasicAmmo or an Ammo into the inherited widgets. Validation, saving,
 * deletion and the dependency queries all work from the original item's id. save picks the result
 * class from the selected category and the database call from the original item's type. Each new
 * instance replaces the one held in a static field, which getContext returns.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EditAmmo extends AmmoFields implements EditItem {

    /**
     * Item being edited: its type picks the constructor branch and the save call, and its id and
     * quantity carry over into whatever save returns.
     */
    private EquipmentObject originalAmmo;
    private EquipmentFrom equipmentFrom;

    /**
     * Overwritten by every constructor call, so getContext always returns the most recently built
     * editor.
     */
    private static EditAmmo context;
    public static EditAmmo getContext() { return context; }

    public EditAmmo(LinearLayout layout,
                    LayoutInflater inflater,
                    EquipmentObject ammo,
                    EquipmentFrom equipmentFrom) {
        super(layout, inflater, true, equipmentFrom);
        context = this;

        originalAmmo = ammo;
        this.equipmentFrom = equipmentFrom;

        // A basic ammo is shown under category id 0, the same value that save reads as a request
        // for basic ammo.
        if (originalAmmo.getEquipmentType() == EquipmentType.BASIC_AMMO) {
            BasicAmmo basicAmmo = (BasicAmmo)originalAmmo;

            // The category can only change when getDependantItems finds no ammo rows filed under
            // this basic ammo's id, and that is a database query made during construction.
            category.setEnabled(getDependantItems().size() == 0);
            category.setSelection(
                    Util.getSelectionIndex(
                            categorySource, Integer.valueOf(0)));

            name.setText(basicAmmo.getName());

            // A zero cost is shown as a blank field instead of 0: cost 0 leaves the field empty,
            // while cost 5 shows 5.
            cost.setText(basicAmmo.getCost() == 0 ? "" : "" + basicAmmo.getCost());
            costUnits.setSelection(
                    Util.getSelectionIndex(
                            costUnitsSource, basicAmmo.getCostUnits()));

            weight.setText(basicAmmo.getWeight() == 0 ? "" : "" + basicAmmo.getWeight());

            notes.setText(basicAmmo.getNotes());

        } else if (originalAmmo.getEquipmentType() == EquipmentType.AMMO) {
            Ammo customAmmo = (Ammo)originalAmmo;

            category.setSelection(
                    Util.getSelectionIndex(
                            categorySource, Integer.valueOf(customAmmo.getCategory().getId())));

            name.setText(customAmmo.getName());

            cost.setText(customAmmo.getCost() == 0 ? "" : "" + customAmmo.getCost());
            costUnits.setSelection(
                    Util.getSelectionIndex(
                            costUnitsSource, customAmmo.getCostUnits()));

            weight.setText(customAmmo.getWeight() == 0 ? "" : "" + customAmmo.getWeight());

            notes.setText(customAmmo.getNotes());

            Util.initializeMaxLength(attackMod, customAmmo.getAttackMod(), 8);
            Util.initializeMaxLength(damageMod, customAmmo.getDamageMod(), 8);
            // Zero modifiers stay blank, as zero cost does.
            attackMod.setText(customAmmo.getAttackMod() == 0 ? "" : "" + customAmmo.getAttackMod());
            damageMod.setText(customAmmo.getDamageMod() == 0 ? "" : "" + customAmmo.getDamageMod());

            // An empty damage type means none, so the custom damage type box stays unchecked and
            // the damage type spinner keeps its default position.
            if (!customAmmo.getDamageType().equals("")) {
                customDamageType.setChecked(true);

                damageType.setSelection(
                        Util.getSelectionIndex(
                                damageTypeSource, customAmmo.getDamageType()));
            }

        }
    }

    @Override
    public boolean validate() {
        // Passes the selected category id and the original item's id to the inherited check.
        return validateAmmo(currentlySelectedCategory.getId(), originalAmmo.getId());
    }

    /**
     * Builds a new object from the form instead of changing the original, and returns it with the
     * original id and quantity.
     */
    public EquipmentObject save() {
        SQLiteDatabase db = ddNextContext.getDB();

        int ammoID          = currentlySelectedCategory.getId();
        String name         = this.name.getText().toString();
        int cost            = Util.getValue(this.cost);
        // Cost units are stored by name, found through the spinner position in costUnitsSource.
        String costUnits    = costUnitsSource.get(this.costUnits.getSelectedItemPosition()).getName();
        double weight       = Util.getDouble(this.weight);
        String notes        = this.notes.getText().toString();

        // Category id 0 means basic ammo, stored as an AmmoCategory that keeps the original item's
        // id. Any other id makes a custom Ammo under that category.
        if (ammoID == 0) {
            BasicAmmo ammo = new BasicAmmo();
            AmmoCategory ammoCategory = new AmmoCategory();

            ammoCategory.setId(originalAmmo.getId());

            ammoCategory.setName(name);
            ammoCategory.setCost(cost);
            ammoCategory.setCostUnits(costUnits);
            ammoCategory.setWeight(weight);
            ammoCategory.setNotes(notes);

            ammo.setCategory(ammoCategory);

            // The database call follows the change of kind: basic staying basic is saved directly,
            // while custom becoming basic goes through updateFromCustomAmmo.
            if (originalAmmo.getEquipmentType() == EquipmentType.BASIC_AMMO) {
                ammo.save(db);
            } else {
                ammo.updateFromCustomAmmo(db);
            }

            // Quantity has no form field, so it is copied from the original onto the returned
            // object after the database call.
            ammo.setQuantity(originalAmmo.getQuantity());

            return ammo;

        } else {
            Ammo ammo = new Ammo();

            ammo.setId(originalAmmo.getId());

            ammo.setName(name);
            ammo.setCost(cost);
            ammo.setCostUnits(costUnits);
            ammo.setWeight(weight);
            ammo.setNotes(notes);
            ammo.setAttackMod(Util.getValue(attackMod));
            ammo.setDamageMod(Util.getValue(damageMod));

            // With the custom damage type box unchecked, an empty name is stored, which is the
            // value the constructor reads as no damage type.
            String damageTypeName = customDamageType.isChecked() ? damageTypeSource.get(damageType.getSelectedItemPosition()).getName() : "";

            ammo.setDamageType(damageTypeName);

            // The category object is loaded from the database by the selected id.
            ammo.setCategory(AmmoCategoriesTable.getAmmo(ammoID, db));

            // Mirrors the basic branch: basic becoming custom goes through updateFromBasicAmmo,
            // and custom staying custom goes through save.
            if (originalAmmo.getEquipmentType() == EquipmentType.BASIC_AMMO) {
                ammo.updateFromBasicAmmo(db);
            } else {
                ammo.save(db);
            }

            ammo.setQuantity(originalAmmo.getQuantity());

            return ammo;

        }
    }

    /**
     * Only a basic ammo can have dependants, namely the ammo rows whose category id equals its id.
     * A custom ammo always yields an empty list.
     */
    public List<ListObject> getDependantItems() {
        SQLiteDatabase db = ddNextContext.getDB();

        if (originalAmmo.getEquipmentType() == EquipmentType.BASIC_AMMO) {
            return AmmosTable.getAmmosByCategoryId(db, originalAmmo.getId());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Characters holding the item are found by the original id, for either ammo kind.
     */
    public List<ListObject> getDependantCharacters() {
        SQLiteDatabase db = ddNextContext.getDB();

        return CharacterItemsTable.getDependantCharacters(db, originalAmmo.getId());
    }

    public void delete() {
        SQLiteDatabase db = ddNextContext.getDB();

        originalAmmo.delete(db);
    }

    /**
     * The ammo editor never reports a slot or container change, so both checks always return
     * false.
     */
    @Override
    public boolean isSlotChanged() { return false; }

    @Override
    public boolean isContainerStatusChanged() { return false; }

}
