/*
 * Abstract base for owned weapon items that take their weapon stats from a shared WeaponCategory
 * held in category. Getters for range, damage, ammo, name, cost, weight and notes read through to
 * the category, and save and delete act on the category's rows. Per-item state such as quantity or
 * equipped goes to the superclass constructor instead. Most stat setters have empty bodies, so
 * those stats change only by editing the category itself. Subclasses supply isProficient.
 */
package com.elvelia.ddnext.model.Items.Weapon;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public abstract class WeaponObject extends EquipmentObject {
    protected WeaponCategory category;

    /**
     * Starts with a new empty WeaponCategory, so every delegating getter works before setCategory
     * is called.
     */
    public WeaponObject() {
        super();
        this.category = new WeaponCategory();
    }

    /**
     * The category reference is kept as given, not copied, so several items built with one
     * category share its stats. The final false passed to the superclass is the same for every
     * weapon.
     */
    public WeaponObject(WeaponCategory category, int id, int cost, int quantity, int free, EquipmentSlot equipmentSlot, boolean equipped, boolean attuned, boolean magic) {
        super(id, cost, quantity, free, equipmentSlot, equipped, attuned, magic, false);
        this.category = category;
    }

    @JsonIgnore
    public abstract boolean isProficient(PlayerCharacter character);

    /**
     * These setters have empty bodies, so a call through a WeaponObject leaves the category
     * unchanged; edit getCategory() instead.
     */
    public void setCost(int cost) {}
    public void setRangeNormal(int rangeNormal) {}
    public void setRangeLong(int rangeLong) {}
    public void setVersatileDamageDice(int versatileDamageDice) {}
    public void setVersatileDamageDiceSize(int versatileDamageDiceSize) {}
    public void setMelee(boolean melee) {}
    public void setAmmo(AmmoCategory ammo) {}
    public void setDamageModifier(int damageModifier) {}
    public void setAttackModifier(int attackModifier) {}
    public void setName(String name) {}
    public void setCostUnits(String costUnits) {}
    public void setWeight(double weight) {}
    public void setNotes(String notes) {}
    @JsonIgnore
    public void setFull(boolean full) {}

    public int getRangeNormal() {
        return this.category.getRangeNormal();
    }

    public int getRangeLong() {
        return this.category.getRangeLong();
    }

    public boolean isMelee() {
        return this.category.isMelee();
    }

    public AmmoCategory getAmmo() {
        return this.category.getAmmo();
    }

    @JsonIgnore
    public int getDamageDice() {
        return this.category.getDamageDice();
    }

    @JsonIgnore
    public int getDamageDiceSize() {
        return this.category.getDamageDiceSize();
    }

    public int getVersatileDamageDice() {
        return this.category.getVersatileDamageDice();
    }

    public int getVersatileDamageDiceSize() {
        return this.category.getVersatileDamageDiceSize();
    }

    @JsonIgnore
    public String getDamageType() {
        return this.category.getDamageType();
    }

    @JsonIgnore
    public WeaponType getWeaponType() {
        return this.category.getWeaponType();
    }

    @JsonIgnore
    public List<ListObject> getAllProperties() {
        return this.category.getProperties();
    }

    /**
     * getId and setId read and write the category's id, not the id passed to the superclass
     * constructor.
     */
    public int getId() {
        return category.getId();
    }

    public void setId(int id) {
        category.setId(id);
    }

    public String getName() {
        return category.getName();
    }

    public int getCost() {
        return category.getCost();
    }

    public String getCostUnits() {
        return category.getCostUnits();
    }

    public double getWeight() {
        return category.getWeight();
    }

    public String getNotes() {
        return category.getNotes();
    }

    public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
        this.category.setEquipmentSlotType(equipmentSlotType);
    }

    @JsonIgnore
    public EquipmentSlotType getEquipmentSlotType() {
        return this.category.getEquipmentSlotType();
    }

    /**
     * Persists only the category and returns its id, by the same insert-or-update rule as
     * WeaponCategory.save.
     */
    @JsonIgnore
    public int save(SQLiteDatabase db) {
        return category.save(db);
    }

    @JsonIgnore
    public void delete(SQLiteDatabase db) {
        category.delete(db);
    }

    /**
     * Weapons always report not full, and use and gain below do nothing, whatever their arguments.
     */
    @JsonIgnore
    public boolean isFull() {
        return false;
    }

    @JsonIgnore
    public void use(int gpCost, PlayerCharacter player, SQLiteDatabase db) {}

    @JsonIgnore
    public void gain(int gpCost, PlayerCharacter player, SQLiteDatabase db) {}

    /**
     * Derived as the inverse of the category's melee flag, so a weapon is exactly one of melee or
     * ranged.
     */
    @JsonIgnore
    public boolean isRanged() {
        return !category.isMelee();
    }

    public WeaponCategory getCategory() {
        return category;
    }

    public void setCategory(WeaponCategory category) {
        this.category = category;
    }

    /**
     * Both modifiers are 0 at this level, and the matching setters above are empty.
     */
    public int getAttackModifier() {
        return 0;
    }

    public int getDamageModifier() {
        return 0;
    }
}
