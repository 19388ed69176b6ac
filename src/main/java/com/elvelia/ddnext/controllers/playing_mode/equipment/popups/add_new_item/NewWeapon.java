/*
 * Saves a weapon entered in the add-weapon popup, taking one of two paths by the selected
 * category. Category id 0 builds a BasicWeapon with a new WeaponCategory carrying the full stat
 * block: weapon type, melee flag, damage dice, ammo, ranges, versatile dice and properties. Any
 * other id builds a Weapon tied to the existing category and stores per-item attack and damage
 * modifiers. On that path, ammo, ranges and versatile dice are kept only when the checkbox and
 * weapon-type states allow them. Each path saves, copies the returned id onto the object and
 * dismisses the shared popup before returning.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.WeaponFields;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;

public class NewWeapon extends WeaponFields {
	/**
	 * Overwritten by each constructor call; getContext returns the latest instance.
	 */
	private static NewWeapon context;
	public static NewWeapon getContext() {
	  return context;
	}

	public NewWeapon(LinearLayout popupView, LayoutInflater inflater, EquipmentFrom from) {
	    super(popupView, inflater, false, from);
	    context = this;
	}
	
	public EquipmentObject save() {
		SQLiteDatabase Db = ddNextContext.getDB();
		
		int categoryId = categorySource.get(category.getSelectedItemPosition()).getId();
		
		if (validateWeapon(categoryId, null)) {
			if (categoryId == 0) {
			//save the weapon category
				BasicWeapon newWeapon = new BasicWeapon();
			    WeaponCategory newWeaponCat = new WeaponCategory();
			    newWeaponCat.setName(weaponName.getText().toString());
			    newWeaponCat.setWeaponType(WeaponTypesTable.getWeaponType(weaponDifficultySource.get(weaponDifficulty.getSelectedItemPosition()).getId(), Db));
			    // Slot type id 2 is hard-coded for every new weapon category rather than read from
			    // the form.
			    newWeaponCat.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(2, Db));//fixed slot type id
			    // The weapon is melee exactly when the selected weapon type entry has id 1; any
			    // other id stores false.
			    newWeaponCat.setMelee((weaponTypeSource.get(weaponType.getSelectedItemPosition()).getId() == 1) ? true : false);
			    newWeaponCat.setDamageDice(Util.getValue(weaponNumDice));
			    // The dice size is parsed from the selected spinner entry's name, so that name
			    // must be an integer string or parseInt throws NumberFormatException.
			    newWeaponCat.setDamageDiceSize(Integer.parseInt(weaponDiceSizeSource.get(weaponDiceSize.getSelectedItemPosition()).getName()));
			    newWeaponCat.setDamageType(weaponDamageTypeSource.get(weaponDamageType.getSelectedItemPosition()).getName());
			    // On this path the ammo is looked up from the ammo spinner unconditionally,
			    // whereas the existing-category path first checks the ammunition checkbox.
			    newWeaponCat.setAmmo(AmmoCategoriesTable.getAmmo(ammoTypeSource.get(ammoType.getSelectedItemPosition()).getId(), Db));
			    newWeaponCat.setRangeNormal(Util.getValue(normalRange));
			    newWeaponCat.setRangeLong(Util.getValue(longRange));
			    newWeaponCat.setVersatileDamageDice(Util.getValue(versatileDice));
			    newWeaponCat.setVersatileDamageDiceSize(Integer.parseInt(diceSizeSource.get(versatileDiceSize.getSelectedItemPosition()).getName()));
			    newWeaponCat.setProperties(getWeaponProperties());
				newWeaponCat.setCost(Util.getValue(weaponCost));
				newWeaponCat.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
				newWeaponCat.setWeight(Util.getDouble(weaponWeight));
				newWeaponCat.setNotes(weaponNotes.getText().toString());
			    newWeapon.setCategory(newWeaponCat);
    
				//save the weapon and set the id in newWeapon object
			    int weaponId = newWeapon.save(Db);
			    newWeapon.setId(weaponId);
			    
			    //close the popup
			    AddNewItemPopup.getContext().dismissPopup();
				return newWeapon;
			}
			else {
				//use an existing weapon category
				Weapon newWeapon = new Weapon();
				newWeapon.setName(weaponName.getText().toString());
				newWeapon.setCategory(WeaponCategoriesTable.getWeaponCategory(categoryId, Db));
				newWeapon.setAttackModifier(Util.getValue(weaponAttackModifier));
				newWeapon.setDamageModifier(Util.getValue(weaponHitModifier));
				newWeapon.setCost(Util.getValue(weaponCost));
				newWeapon.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
				newWeapon.setWeight(Util.getDouble(weaponWeight));
				newWeapon.setNotes(weaponNotes.getText().toString());
				newWeapon.setProperties(getWeaponProperties());
				
				//if ammunition was used
				if (getAmmunitionCheckbox().isChecked() && getAmmunitionCheckbox().isEnabled()) {
					newWeapon.setAmmo(AmmoCategoriesTable.getAmmo(ammoTypeSource.get(ammoType.getSelectedItemPosition()).getId(), Db));
				}
				else {
					// A checked but disabled ammunition box also lands here, and an empty
					// AmmoCategory is stored rather than null.
					newWeapon.setAmmo(new AmmoCategory());
				}
				
				//ranges are saved as 0 if the weapon type is disabled and is type 0, if the thrown
				//checkbox is checked but disabled, or if thrown isn't checked and the type isn't 0
				if (!(
						(
						!weaponType.isEnabled() && 
						weaponTypeSource.get(weaponType.getSelectedItemPosition()).getId() == 0
						)
						||
						(
						getThrownCheckbox().isChecked() && 
						!getThrownCheckbox().isEnabled()
						)
						||
						(
						!getThrownCheckbox().isChecked() && 
						weaponTypeSource.get(weaponType.getSelectedItemPosition()).getId() != 0
						)
					)) {
					// Reached when none of the three zeroing cases hold. For example, type id 0
					// with the spinner enabled and thrown unchecked keeps the entered ranges. Type
					// id 1 with thrown unchecked hits the third case and stores 0 and 0.
					newWeapon.setRangeNormal(Util.getValue(normalRange));
					newWeapon.setRangeLong(Util.getValue(longRange));
				}
				else {
					newWeapon.setRangeNormal(0);
					newWeapon.setRangeLong(0);
				}
				
				//if versatile is checked
				if (getVersatileCheckbox().isChecked() && getVersatileCheckbox().isEnabled()) {
					newWeapon.setVersatileDamageDice(Util.getValue(versatileDice));
					newWeapon.setVersatileDamageDiceSize(Integer.parseInt(diceSizeSource.get(versatileDiceSize.getSelectedItemPosition()).getName()));
				}
				else {
					// A checked but disabled versatile box is treated like an unchecked one, so
					// both dice fields are stored as 0.
					newWeapon.setVersatileDamageDice(0);
					newWeapon.setVersatileDamageDiceSize(0);
				}
				
				int weaponId = newWeapon.save(Db);
				newWeapon.setId(weaponId);
		    
				//close the popup
				AddNewItemPopup.getContext().dismissPopup();
				return newWeapon;
			}
		}
		
		// Validation failed: returns null without saving or closing the popup.
		return null;
	}
}
