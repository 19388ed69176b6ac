/*
 * Fills the weapon form inherited from WeaponFields with an existing item and writes the edited
 * values back to the database. The constructor branches on the item's equipment type. A
 * BASIC_WEAPON, a custom weapon that is itself a category, fills the custom-category fields. A
 * WEAPON fills its category, modifiers and overrides, and the properties its category fixes are
 * shown checked and locked. save() branches instead on the currently selected category: id 0
 * builds a BasicWeapon and any other id builds a Weapon, while the original item's type picks
 * between save and an update call.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponTypesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class EditWeapon extends WeaponFields implements EditItem {
    /**
     * Set by every constructor call, so getContext returns the most recently created edit form,
     * not one tied to a particular item.
     */
    private static EditWeapon context;
    /**
     * Item being edited; its id is reused by whatever save() builds, and its type selects the
     * branches in the constructor, save() and getDependantItems().
     */
    private EquipmentObject originalWeapon;


    /**
     * Weapon edits never report a container or slot change, so both checks always return false.
     */
    @Override
    public boolean isContainerStatusChanged() {
        return false;
    }

    @Override
    public boolean isSlotChanged() {
        return false;
    }

    public static EditWeapon getContext() {
        return context;
    }


    public EditWeapon(LinearLayout layout, LayoutInflater inflater, EquipmentObject originalWeapon,
                      EquipmentFrom from) {
        super(layout, inflater, true, from);

        context = this;
        this.originalWeapon = originalWeapon;

        if (originalWeapon.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
            BasicWeapon basicWeapon = (BasicWeapon) originalWeapon;

            // The category picker stays usable only when no weapon uses this basic weapon as its
            // category; with two such weapons the list size is 2 and the picker is locked.
            category.setEnabled( getDependantItems().size() == 0 ); // make picker not clickable
            // Selects category id 0, the value save() treats as a custom weapon.
            category.setSelection(Util.getSelectionIndex(categorySource, 0)); // custom category
            weaponName.setText(basicWeapon.getName());
            weaponDifficulty.setSelection(Util.getSelectionIndex(weaponDifficultySource,
                    basicWeapon.getWeaponType().getId()));
            weaponType.setSelection( (basicWeapon.isMelee())? 0: 1 );
            // A zero is shown as an empty field rather than "0"; the other numeric fields below
            // follow the same rule.
            weaponNumDice.setText((basicWeapon.getDamageDice() == 0?
                    "":basicWeapon.getDamageDice()+""));
            weaponDiceSize.setSelection(Util.getSelectionIndex(weaponDiceSizeSource,
                    basicWeapon.getDamageDiceSize()+""));
            weaponDamageType.setSelection(Util.getSelectionIndex(weaponDamageTypeSource,
                    basicWeapon.getDamageType()));
            weaponCost.setText((basicWeapon.getCost() == 0? "": basicWeapon.getCost()+""));
            costUnits.setSelection(Util.getSelectionIndex(costUnitsSource, basicWeapon.getCostUnits()));
            weaponWeight.setText((basicWeapon.getWeight() == 0? "": basicWeapon.getWeight()+""));
            weaponNotes.setText(basicWeapon.getNotes());
            ammoType.setSelection(Util.getSelectionIndex(ammoTypeSource, basicWeapon.getAmmo().getId()));
            normalRange.setText((basicWeapon.getRangeNormal() == 0? "": basicWeapon.getRangeNormal()+""));
            longRange.setText((basicWeapon.getRangeLong() == 0? "": basicWeapon.getRangeLong()+""));
            versatileDice.setText(basicWeapon.getVersatileDamageDice() == 0? "":basicWeapon.getVersatileDamageDice()+"");
            versatileDiceSize.setSelection(Util.getSelectionIndex(diceSizeSource, basicWeapon.getVersatileDamageDiceSize()+""));

            // A basic weapon has no separate per-weapon properties, so only its own category's
            // list is used. A checkbox is checked when its view id equals a property id.
            List<ListObject> typeProperties = basicWeapon.getCategory().getProperties();

            for (int i = 0; i < properties.size(); i++) {
                CheckBox cb = properties.get(i);
                int cbId = cb.getId();

                for(int j = 0; j < typeProperties.size(); j++) {
                    if (typeProperties.get(j).getId() == cbId) {
                        cb.setChecked(true);
                        break;
                    }
                }
            }

        } else if (originalWeapon.getEquipmentType() == EquipmentType.WEAPON) {
            Weapon weapon = (Weapon) originalWeapon;

            category.setSelection(Util.getSelectionIndex(categorySource, weapon.getCategory().getId()));
            weaponName.setText(weapon.getName());
            Util.initializeMaxLength(weaponAttackModifier, weapon.getAttackModifier(), 8);
            Util.initializeMaxLength(weaponHitModifier, weapon.getDamageModifier(), 8);

            weaponAttackModifier.setText((weapon.getAttackModifier() == 0? "": weapon.getAttackModifier()+""));
            weaponHitModifier.setText((weapon.getDamageModifier() == 0? "": weapon.getDamageModifier()+""));
            weaponCost.setText((weapon.getCost() == 0? "": weapon.getCost()+""));
            costUnits.setSelection(Util.getSelectionIndex(costUnitsSource, weapon.getCostUnits()));
            weaponWeight.setText((weapon.getWeight() == 0? "": weapon.getWeight()+""));
            weaponNotes.setText(weapon.getNotes());

            // Ammo id 0 leaves the ammo picker on whatever WeaponFields selected by default.
            if (weapon.getAmmo().getId() != 0)
                ammoType.setSelection(Util.getSelectionIndex(ammoTypeSource, weapon.getAmmo().getId()));

            // Ranges are copied only when at least one is nonzero; otherwise the range fields keep
            // their defaults.
            if (weapon.getRangeNormal() != 0 || weapon.getRangeLong() != 0) {
                normalRange.setText((weapon.getRangeNormal() == 0? "": weapon.getRangeNormal()+""));
                longRange.setText((weapon.getRangeLong() == 0? "": weapon.getRangeLong()+""));
            }

            // Versatile fields are likewise left at their defaults when both stored values are
            // zero.
            if (weapon.getVersatileDamageDice() != 0 || weapon.getVersatileDamageDiceSize() != 0 ) {
                versatileDice.setText(weapon.getVersatileDamageDice() == 0? "": weapon.getVersatileDamageDice()+"");
                versatileDiceSize.setSelection(Util.getSelectionIndex(diceSizeSource,
                        weapon.getVersatileDamageDiceSize()+""));
            }

            List<ListObject> weaponProperties = weapon.getProperties();
            List<ListObject> typeProperties = weapon.getCategory().getProperties();

            // Two passes per checkbox. The weapon's own properties are checked and left editable.
            // Properties supplied by the category are checked and disabled, and so are the inputs
            // they govern, so save() can tell category-fixed properties apart from ones the weapon
            // adds.
            for (int i = 0; i < properties.size(); i++) {
                CheckBox cb = properties.get(i);
                cb.setEnabled(true);
                int cbId = cb.getId();

                for(int j = 0; j < weaponProperties.size(); j++) {
                    if (weaponProperties.get(j).getId() == cbId) {
                        cb.setChecked(true);
                        break;
                    }
                }

                for (int j = 0; j < typeProperties.size(); j++) {
                    if (typeProperties.get(j).getId() == cbId) {
                        cb.setChecked(true);
                        cb.setEnabled(false);

                        // Disabling the ammo picker pairs with save(), which reads ammo only when
                        // the ammunition box is both checked and enabled.
                        if (cbId == 1) // ammunition
                            ammoType.setEnabled(false);

                        // A category-fixed thrown property locks both range inputs.
                        if (cbId == 9){ // thrown
                            normalRange.setEnabled(false);
                            longRange.setEnabled(false);
                        }

                        // A category-fixed versatile property locks both versatile inputs.
                        if (cbId == 11){ // versatile
                            versatileDice.setEnabled(false);
                            versatileDiceSize.setEnabled(false);
                        }

                        break;
                    }
                }
            }
        }

    }


    @Override
    public boolean validate() {
        // Checks the form against the selected category, passing the original id so the check can
        // refer to the item itself.
        return validateWeapon(
                currentlySelectedWeaponCategory.getId(),
                originalWeapon.getId());
    }

    @Override
    public EquipmentObject save() {
        SQLiteDatabase db = ddNextContext.getDB();
        int typeId = currentlySelectedWeaponCategory.getId();

        // Category id 0 means the result is a custom weapon whose category record carries all
        // stats.
        if (typeId == 0) { // custom weapon
            BasicWeapon weapon = new BasicWeapon();

            WeaponCategory category = new WeaponCategory();

            // The new category takes the original item's id.
            category.setId(originalWeapon.getId());
            category.setName(weaponName.getText().toString());
            category.setWeaponType(WeaponTypesTable.getWeaponType(
                    weaponDifficultySource.get(weaponDifficulty.getSelectedItemPosition()).getId(), db));
            // The slot type is always fetched with id 2, whatever the form holds.
            category.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(2, db));
            // The selected weapon-type entry counts as melee when its id is 1.
            category.setMelee(
                    (weaponTypeSource.get(weaponType.getSelectedItemPosition()).getId() == 1));
            category.setDamageDice(Util.getValue(weaponNumDice));
            // Dice-size entries hold the number in their name, so an entry named "8" parses to 8.
            category.setDamageDiceSize(
                    Integer.parseInt(weaponDiceSizeSource.get(weaponDiceSize.getSelectedItemPosition()).getName()));
            category.setDamageType(
                    weaponDamageTypeSource.get(weaponDamageType.getSelectedItemPosition()).getName());
            category.setAmmo(
                    AmmoCategoriesTable.getAmmo(
                            ammoTypeSource.get(ammoType.getSelectedItemPosition()).getId(), db));
            category.setRangeNormal(Util.getValue(normalRange));
            category.setRangeLong(Util.getValue(longRange));
            category.setVersatileDamageDice(Util.getValue(versatileDice));
            category.setVersatileDamageDiceSize(
                    Integer.parseInt(diceSizeSource.get(versatileDiceSize.getSelectedItemPosition()).getName()));

            category.setProperties(getWeaponProperties());

            category.setCost(Util.getValue(weaponCost));
            category.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
            category.setWeight(Util.getDouble(weaponWeight));
            category.setNotes(weaponNotes.getText().toString());
            weapon.setCategory(category);

            // An original basic weapon is saved as such; an original regular weapon goes through
            // updateFromCustomWeapon because it is becoming a custom weapon.
            if (originalWeapon.getEquipmentType() == EquipmentType.BASIC_WEAPON)
                weapon.save(db);
            else
                weapon.updateFromCustomWeapon(db);

            // The form has no quantity input, so the original quantity is carried over.
            weapon.setQuantity(originalWeapon.getQuantity());

            return weapon;
        } else {
            Weapon weapon = new Weapon();
            weapon.setId(originalWeapon.getId());

            weapon.setName(weaponName.getText().toString());
            // The category is loaded fresh from the database by the selected id.
            weapon.setCategory(WeaponCategoriesTable.getWeaponCategory(typeId, db));
            weapon.setAttackModifier(Util.getValue(weaponAttackModifier));
            weapon.setDamageModifier(Util.getValue(weaponHitModifier));
            weapon.setCost(Util.getValue(weaponCost));
            weapon.setCostUnits(costUnitsSource.get(costUnits.getSelectedItemPosition()).getName());
            weapon.setWeight(Util.getDouble(weaponWeight));
            weapon.setNotes(weaponNotes.getText().toString());

            weapon.setProperties(getWeaponProperties());

            // Ammo is stored only when the weapon itself adds the ammunition property. When the
            // property is unchecked, or checked and locked by the category, an empty AmmoCategory
            // is stored.
            CheckBox cb = getAmmunitionCheckbox();
            if (cb.isChecked() && cb.isEnabled())
                weapon.setAmmo(AmmoCategoriesTable.getAmmo(
                        ammoTypeSource.get(ammoType.getSelectedItemPosition()).getId(), db));
            else
                weapon.setAmmo(new AmmoCategory());

            // Here melee is the entry whose id is 0.
            boolean meleeType = weaponTypeSource.get(weaponType.getSelectedItemPosition()).getId() == 0;
            cb = getThrownCheckbox();
            // Ranges are kept only when all three conditions hold. A melee weapon with an editable
            // type picker and a thrown box the weapon itself checks passes. A melee weapon whose
            // category fixes thrown fails the second test, and a non-melee weapon with thrown
            // unchecked fails the third; both store 0 for both ranges.
            if ((weaponType.isEnabled() || !meleeType) &&
                    (!cb.isChecked() || cb.isEnabled()) &&
                    (cb.isChecked() || meleeType)) {
                weapon.setRangeNormal(Util.getValue(normalRange));
                weapon.setRangeLong(Util.getValue(longRange));
            } else {
                weapon.setRangeNormal(0);
                weapon.setRangeLong(0);
            }

            // As with ammo, versatile dice are stored only for a versatile property the weapon
            // adds, not one its category fixes.
            cb = getVersatileCheckbox();
            if (cb.isChecked() && cb.isEnabled()) {
                weapon.setVersatileDamageDice(Util.getValue(versatileDice));
                weapon.setVersatileDamageDiceSize(Integer.parseInt(
                        diceSizeSource.get(versatileDiceSize.getSelectedItemPosition()).getName()));
            } else {
                weapon.setVersatileDamageDice(0);
                weapon.setVersatileDamageDiceSize(0);
            }

            // Converting a basic weapon into a regular one uses updateFromBasicWeapon; an existing
            // regular weapon is saved directly.
            if (originalWeapon.getEquipmentType() == EquipmentType.BASIC_WEAPON)
                weapon.updateFromBasicWeapon(db);
            else
                weapon.save(db);

            weapon.setQuantity(originalWeapon.getQuantity());

            return weapon;
        }

    }

    /**
     * Only a basic weapon can have dependants: the weapons whose category id equals its id. A
     * regular weapon returns an empty list, which leaves the category picker unlocked.
     */
    @Override
    public List<ListObject> getDependantItems() {
        SQLiteDatabase db = ddNextContext.getDB();

        if (originalWeapon.getEquipmentType() == EquipmentType.BASIC_WEAPON)
            return WeaponsTable.getWeaponsByCategoryId(db, originalWeapon.getId());
        else
            return new ArrayList<>();
    }

    @Override
    public List<ListObject> getDependantCharacters() {
        SQLiteDatabase db = ddNextContext.getDB();
        return CharacterItemsTable.getDependantCharacters(db, originalWeapon.getId());
    }

    @Override
    public void delete() {
        SQLiteDatabase db = ddNextContext.getDB();
        originalWeapon.delete(db);
    }

}
