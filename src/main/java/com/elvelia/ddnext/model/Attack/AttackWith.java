package com.elvelia.ddnext.model.Attack;

/**
 * What an attack is made with. The values are the ids of Util.getAttackWithSource and are stored
 * as quickAttacks.quickAttackType.
 */
public enum AttackWith {
    WEAPON(0),
    SPELL(1),
    FEATURE(2),
    OTHER(3);

    private int value;

    AttackWith(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value with no constant.
     */
    public static AttackWith getQuickAttackType(int value) {
        for (AttackWith attackWith : values()) {
            if (attackWith.value == value) {
                return attackWith;
            }
        }
        return null;
    }
}
