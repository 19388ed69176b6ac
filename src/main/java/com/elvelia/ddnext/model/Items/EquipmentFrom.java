/*
 * Enumerates equipment sources and modes, each pairing an integer code with a display name. Codes
 * are not unique: VEHICLES and EXPENDED_AMMO both use 11, so a lookup by value alone cannot tell
 * them apart.
 */
package com.elvelia.ddnext.model.Items;

public enum EquipmentFrom {
    EQUIPPED(1, "Equipped"),
    CARRIED(2, "Carried"),
    DROPPED(3, "Dropped"),
    MOUNT(5, "Mount"),
    MOUNT_STABLED(6, "MountStabled"),
    ADD(7, "Add Item"),
    CHOOSE_FROM_SPELLS(8, "ChooseFromSpells"),
    CHOOSE_FROM_FEATURES(9, "ChooseFromFeatures"),
    MANAGE_MODE(10, "ManageMode"),
    VEHICLES(11, "Vehicles"),
    EXPENDED_AMMO(11, "ExpendedAmmo");

    private int value;
    private String name;

    EquipmentFrom(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
