package com.elvelia.ddnext.model.Attack;

/**
 * How an attack is resolved. Spell and feature quick attacks store the value of ATTACK, SAVE or
 * HEAL in their attackType column; RANGED and THROWN are weapon attacks.
 */
public enum AttackType {
    ATTACK(0),
    SAVE(1),
    HEAL(2),
    RANGED(3),
    THROWN(4);

    private int value;

    AttackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value with no constant.
     */
    public static AttackType getAttackType(int value) {
        for (AttackType attackType : values()) {
            if (attackType.value == value) {
                return attackType;
            }
        }
        return null;
    }
}
