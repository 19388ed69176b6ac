/*
 * A weapon item that uses its WeaponCategory as is, with no per-item overrides: definition data
 * come from the category held by WeaponObject, and updateFromCustomWeapon passes the database
 * straight to that category. Proficiency holds when the character is proficient with this specific
 * weapon, by category id, or with its weapon type.
 */
package com.elvelia.ddnext.model.Items.Weapon;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.PlayerCharacter;

public class BasicWeapon extends WeaponObject implements DDNextDriveImport {

    public BasicWeapon()
    {
        super();
    }

    public BasicWeapon(WeaponCategory category, int characterItemId, int containerId, int quantity, int sortOrder, EquipmentSlot equippedSlot, boolean isAttuned, boolean isPoisoned, boolean isSilvered)
    {
        super(category, characterItemId, containerId, quantity, sortOrder, equippedSlot, isAttuned, isPoisoned, isSilvered);
    }

    public void updateFromCustomWeapon(SQLiteDatabase db)
    {
        // Delegates entirely to the category, which does the database work.
        category.updateFromCustomWeapon(db);
    }

    @JsonIgnore
    @Override
    public EquipmentType getEquipmentType()
    {
        return EquipmentType.BASIC_WEAPON;
    }

    @JsonIgnore
    @Override
    public boolean isProficient(PlayerCharacter pc)
    {
        // Either check is enough; the second covers a character trained in the whole weapon type
        // but not this weapon.
        boolean isProficient = pc.isTotalWeaponProficient(category.getId()) ||
                pc.isTotalWeaponTypeProficient(category.getWeaponType().getId());

        return isProficient;
    }

    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db, Integer userId)
    {
        return 0;
    }

    @Override
    public void setEquippedSlot(EquipmentSlot equippedSlot)
    {
        // Stores the slot straight into the inherited field with no further checks.
        this.equippedSlot = equippedSlot;
    }
}
