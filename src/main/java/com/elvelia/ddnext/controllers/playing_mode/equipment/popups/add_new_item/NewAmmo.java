/*
 * Ammo form for the create-item dialog. AmmoFields supplies the inputs, and save turns them into
 * either a new ammo category or an ammo item in an existing category, writes it to the database,
 * closes AddNewItemPopup and returns the result. The constructor publishes the instance statically
 * so the dialog's Save button can reach it.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.AmmoFields;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.AmmoObject;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.EquipmentFrom;

public class NewAmmo extends AmmoFields {

    /**
     * The latest instance built; AddNewItemPopup reads it when Save is pressed with the ammo type
     * selected.
     */
    private static NewAmmo context;

    public static NewAmmo getContext(){
        return context;
    }

    public NewAmmo(final LinearLayout layout, final LayoutInflater inflater, final EquipmentFrom equipmentFrom) {
        super(layout, inflater, false, equipmentFrom);
        context = this;
        // Stores the inflater in the inherited field after the base constructor has run.
        this.inflater = inflater;
    }

    public AmmoObject save(){
        final SQLiteDatabase db = ddNextContext.getDB();
        final int categoryIdToSave = categorySource.get(category.getSelectedItemPosition()).getId();

        // validateAmmo is given no existing item. If it fails, nothing is written, the dialog
        // stays open and the caller gets null.
        if(!validateAmmo(categoryIdToSave, null))
            return null;

        final String nameToSave = name.getText().toString();
        final int costToSave = Util.getValue(cost);
        final String costUnitsToSave = costUnitsSource.get(costUnits.getSelectedItemPosition()).getName();
        final double weightToSave = Util.getDouble(weight);
        final String notesToSave = notes.getText().toString();

        AmmoObject ammo;

        // Category id 0 means a new category: the entered values define the category itself, and a
        // BasicAmmo wraps it without attack or damage modifiers. Any other id loads that category
        // from AmmoCategoriesTable and builds an Ammo that carries the modifiers.
        if(categoryIdToSave == 0){
            AmmoCategory ammoCategoryToSave = new AmmoCategory();
            ammoCategoryToSave.setName(nameToSave);
            ammoCategoryToSave.setCost(costToSave);
            ammoCategoryToSave.setCostUnits(costUnitsToSave);
            ammoCategoryToSave.setWeight(weightToSave);
            ammoCategoryToSave.setNotes(notesToSave);
            BasicAmmo basicAmmo = new BasicAmmo();
            ammo = basicAmmo;
            basicAmmo.setCategory(ammoCategoryToSave);
        }else{
            Ammo ammoToSave = new Ammo();
            ammoToSave.setName(nameToSave);
            ammoToSave.setCost(costToSave);
            ammoToSave.setCostUnits(costUnitsToSave);
            ammoToSave.setWeight(weightToSave);
            ammoToSave.setNotes(notesToSave);
            ammoToSave.setAttackMod(Util.getValue(attackMod));
            ammoToSave.setDamageMod(Util.getValue(damageMod));
            ammoToSave.setDamageType(damageTypeSource.get(damageType.getSelectedItemPosition()).getName());
            // The damage type ends up as the spinner's name only when the custom box is checked;
            // otherwise it is an empty string.
            if(customDamageType.isChecked())
                ammoToSave.setDamageType(damageTypeSource.get(damageType.getSelectedItemPosition()).getName());
            else
                ammoToSave.setDamageType("");
            ammoToSave.setCategory(AmmoCategoriesTable.getAmmo(categoryIdToSave, db));
            ammo = ammoToSave;
        }

        // save returns the stored row's id, which is set on the object before the dialog is closed
        // and the ammo returned.
        ammo.setId(ammo.save(db));

        AddNewItemPopup.getContext().dismissPopup();

        return ammo;
    }
}
