/*
 * Holds one weapon definition's stats and writes it to the weapon-category and weapon-property
 * tables. save first clears stats that the property list does not support, then inserts when id is
 * 0 or updates the existing row, writing the property list in the same call.
 * updateFromCustomWeapon writes the same fields without that clearing step. The id field is the
 * key for every update and delete, so it must hold the stored row's id before those paths run. The
 * remaining members are plain accessors over the fields.
 */
package com.elvelia.ddnext.model.Items.Weapon;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertiesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class WeaponCategory implements DDNextDriveImport {
    protected int id;
    protected String name;
    protected WeaponType weaponType;
    protected boolean melee;
    protected int damageDice;
    protected int damageDiceSize;
    protected String damageType;
    /**
     * save reads this list to decide which stats to clear, and passes it whole to the
     * property-table insert or update.
     */
    protected List<ListObject> properties;
    protected AmmoCategory ammo;
    protected int rangeNormal;
    protected int rangeLong;
    protected int versatileDamageDice;
    protected int versatileDamageDiceSize;
    protected int cost;
    protected String costUnits;
    protected double weight;
    protected String notes;
    protected EquipmentSlotType equipmentSlotType;

    /**
     * Nested objects start as fresh instances rather than null, so save and updateFromCustomWeapon
     * can call getId on weaponType, equipmentSlotType and ammo without a null check. A new
     * category is melee by default, and id 0 marks it as not yet stored.
     */
    public WeaponCategory() {
        this.id = 0;
        this.name = "";
        this.weaponType = new WeaponType();
        this.melee = true;
        this.damageDice = 0;
        this.damageDiceSize = 0;
        this.damageType = "";
        this.properties = new ArrayList<ListObject>();
        this.ammo = new AmmoCategory();
        this.rangeNormal = 0;
        this.rangeLong = 0;
        this.versatileDamageDice = 0;
        this.versatileDamageDiceSize = 0;
        this.cost = 0;
        this.costUnits = "";
        this.weight = 0;
        this.notes = "";
        this.equipmentSlotType = new EquipmentSlotType();
    }

    /**
     * Stores every argument as given, including the caller's properties list reference, so later
     * changes to that list show up here. Note that equipmentSlotType is the fourth parameter,
     * though its field is declared last.
     */
    public WeaponCategory(int id, String name, WeaponType weaponType, EquipmentSlotType equipmentSlotType, boolean melee, int damageDice, int damageDiceSize, String damageType, List<ListObject> properties, AmmoCategory ammo, int rangeNormal, int rangeLong, int versatileDamageDice, int versatileDamageDiceSize, int cost, String costUnits, double weight, String notes) {
        this.id = id;
        this.name = name;
        this.weaponType = weaponType;
        this.equipmentSlotType = equipmentSlotType;
        this.melee = melee;
        this.damageDice = damageDice;
        this.damageDiceSize = damageDiceSize;
        this.damageType = damageType;
        this.properties = properties;
        this.ammo = ammo;
        this.rangeNormal = rangeNormal;
        this.rangeLong = rangeLong;
        this.versatileDamageDice = versatileDamageDice;
        this.versatileDamageDiceSize = versatileDamageDiceSize;
        this.cost = cost;
        this.costUnits = costUnits;
        this.weight = weight;
        this.notes = notes;
    }

    /**
     * Linear scan comparing each entry's getId to the given id. An empty list gives false, and a
     * null list would throw.
     */
    private boolean hasProperty(int id) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getId() == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears stats that need a matching property id before writing, so the stored row never keeps
     * them without that id in the list. These resets change this object too, not just the written
     * values. Example: a melee category whose properties hold only id 11, with rangeNormal 20,
     * keeps its versatile dice but gets ranges of 0 (no id 9) and a fresh AmmoCategory (no id 1).
     */
    public int save(SQLiteDatabase db) {
        if (!hasProperty(1)) { // No ammo
            ammo = new AmmoCategory();
        }

        if (!hasProperty(11)) { // No versatile
            versatileDamageDice = 0;
            versatileDamageDiceSize = 0;
        }

        // Ranged categories keep their ranges whatever the properties are; only a melee one loses
        // them, and only when id 9 is absent.
        if (melee) { // Melees don't have a range, but ranged weapons do
            if (!hasProperty(9)) { // No thrown
                rangeNormal = 0;
                rangeLong = 0;
            }
        }

        // id 0 means the category has no row yet. The id returned by the insert keys the property
        // rows and is returned to the caller, while the id field itself stays 0 here.
        if (id == 0) {
            int newId = WeaponCategoriesTable.insert(db, name, weaponType.getId(), equipmentSlotType.getId(), melee, damageDice, damageDiceSize, damageType, ammo.getId(), rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize, cost, costUnits, weight, notes);

            WeaponPropertiesTable.insert(db, newId, properties);

            return newId;
        } else {
            // Existing row: both tables are updated under the current id, and that id is returned
            // unchanged.
            WeaponCategoriesTable.update(db, id, name, weaponType.getId(), equipmentSlotType.getId(), melee, damageDice, damageDiceSize, damageType, ammo.getId(), rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize, cost, costUnits, weight, notes);

            WeaponPropertiesTable.update(db, id, properties);

            return id;
        }
    }

    /**
     * Only WeaponCategoriesTable is called here; the property list is not passed to any delete in
     * this method.
     */
    public void delete(SQLiteDatabase db) {
        WeaponCategoriesTable.delete(db, id);
    }

    /**
     * Writes the same columns as save's update branch but skips the property-based clearing, so
     * ranges, versatile dice and ammo are stored exactly as set.
     */
    public void updateFromCustomWeapon(SQLiteDatabase db) {
        WeaponCategoriesTable.updateFromCustomWeapon(db, id, name, weaponType.getId(), equipmentSlotType.getId(), melee, damageDice, damageDiceSize, damageType, ammo.getId(), rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize, cost, costUnits, weight, notes);

        WeaponPropertiesTable.update(db, id, properties);
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WeaponType getWeaponType() {
        return this.weaponType;
    }

    public void setWeaponType(WeaponType weaponType) {
        this.weaponType = weaponType;
    }

    public EquipmentSlotType getEquipmentSlotType() {
        return this.equipmentSlotType;
    }

    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
        this.equipmentSlotType = equipmentSlotType;
    }

    public boolean isMelee() {
        return this.melee;
    }

    public void setMelee(boolean melee) {
        this.melee = melee;
    }

    public int getDamageDice() {
        return this.damageDice;
    }

    public void setDamageDice(int damageDice) {
        this.damageDice = damageDice;
    }

    public int getDamageDiceSize() {
        return this.damageDiceSize;
    }

    public void setDamageDiceSize(int damageDiceSize) {
        this.damageDiceSize = damageDiceSize;
    }

    public String getDamageType() {
        return this.damageType;
    }

    public void setDamageType(String damageType) {
        this.damageType = damageType;
    }

    public List<ListObject> getProperties() {
        return this.properties;
    }

    public void setProperties(List<ListObject> properties) {
        this.properties = properties;
    }

    public AmmoCategory getAmmo() {
        return this.ammo;
    }

    public void setAmmo(AmmoCategory ammo) {
        this.ammo = ammo;
    }

    public int getRangeNormal() {
        return this.rangeNormal;
    }

    public void setRangeNormal(int rangeNormal) {
        this.rangeNormal = rangeNormal;
    }

    public int getRangeLong() {
        return this.rangeLong;
    }

    public void setRangeLong(int rangeLong) {
        this.rangeLong = rangeLong;
    }

    public int getVersatileDamageDice() {
        return this.versatileDamageDice;
    }

    public void setVersatileDamageDice(int versatileDamageDice) {
        this.versatileDamageDice = versatileDamageDice;
    }

    public int getVersatileDamageDiceSize() {
        return this.versatileDamageDiceSize;
    }

    public void setVersatileDamageDiceSize(int versatileDamageDiceSize) {
        this.versatileDamageDiceSize = versatileDamageDiceSize;
    }

    public int getCost() {
        return this.cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCostUnits() {
        return this.costUnits;
    }

    public void setCostUnits(String costUnits) {
        this.costUnits = costUnits;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer accountId) {
        return -1;
    }
}
