/*
 * Names each kind of equipment object with an integer code and a display name. EMPTY and IN_USE
 * are the types that EmptySlotItem and InUseItem report, and EmptySlotItem takes its default name
 * from EMPTY. BASIC_MOUNT and MOUNT share the display name "Mount", so a name does not pick out
 * one constant.
 */
package com.elvelia.ddnext.model.Items;

public enum EquipmentType {
    BASIC_WEAPON(1, "Basic Weapon"),
    WEAPON(2, "Weapon"),
    BASIC_ARMOR(3, "Basic Armor"),
    ARMOR(4, "Armor"),
    GEAR(5, "Gear"),
    TOOL(6, "Tool"),
    BASIC_AMMO(7, "AmmoCategory"),
    AMMO(8, "Ammo"),
    BASIC_MOUNT(9, "Mount"),
    MOUNT(10, "Mount"),
    EMPTY(11, "Empty"),
    IN_USE(12, "In Use"),
    CONTAINER(13, "Container")
    ;

    private int value;
    private String name;

    EquipmentType(int value, String name)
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
