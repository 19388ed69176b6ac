/*
 * Holds one monster action: its name, the weapon named for it, damage given as a number of dice, a
 * die size and a flat modifier, a damage type and free notes. The class only stores and returns
 * these values; it does not roll or combine them. importItem writes nothing and returns 0.
 */
package com.elvelia.ddnext.model.Monster;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of monActions: a named attack with the weapon used and its damage dice, modifier and type.
 */
public class MonsterAction implements DDNextDriveImport {
    private int id;
    private String name;
    private String weaponName;
    /**
     * The number of dice, read together with damageSize and damageModifier; for example 2, 6 and 3
     * describe 2d6+3.
     */
    private int damage;
    /**
     * A plain face count int, not a DiceSize, so no check is made that the size exists.
     */
    private int damageSize;
    private int damageModifier;
    private String damageType;
    private String notes;

    /**
     * Defaults are zeros and empty strings, never null.
     */
    public MonsterAction() {
        id = 0;
        name = "";
        weaponName = "";
        damage = 0;
        damageSize = 0;
        damageModifier = 0;
        damageType = "";
        notes = "";
    }

    public MonsterAction(int id, String name, String weaponName, int damage, int damageSize, int damageModifier, String damageType, String notes) {
        this.id = id;
        this.name = name;
        this.weaponName = weaponName;
        this.damage = damage;
        this.damageSize = damageSize;
        this.damageModifier = damageModifier;
        this.damageType = damageType;
        this.notes = notes;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer isHomebrew) {
        // Import does nothing for an action and always reports 0.
        return 0;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getWeaponName() { return weaponName; }

    public void setWeaponName(String weaponName) { this.weaponName = weaponName; }

    public int getDamage() { return damage; }

    public void setDamage(int damage) { this.damage = damage; }

    public int getDamageSize() { return damageSize; }

    public void setDamageSize(int damageSize) { this.damageSize = damageSize; }

    public int getDamageModifier() { return damageModifier; }

    public void setDamageModifier(int damageModifier) { this.damageModifier = damageModifier; }

    public String getDamageType() { return damageType; }

    public void setDamageType(String damageType) { this.damageType = damageType; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }
}
