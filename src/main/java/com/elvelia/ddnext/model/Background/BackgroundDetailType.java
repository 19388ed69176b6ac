package com.elvelia.ddnext.model.Background;

/**
 * The kind of a background trait; the value is stored in backgroundTraits.typeId.
 */
public enum BackgroundDetailType {
    PERSONALITY(1, "Personality Trait"),
    IDEAL(2, "Ideal"),
    BOND(3, "Bond"),
    FLAW(4, "Flaw"),
    VARIATION(5, "Variation");

    private int value;
    private String name;

    BackgroundDetailType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() { return value; }

    public String getName() { return name; }

    /**
     * An unknown value gives VARIATION, so callers that switch on the result never get null.
     */
    public static BackgroundDetailType getBackgroundDetailType(int value) {
        for (BackgroundDetailType type : values()) {
            if (type.value == value) return type;
        }
        return VARIATION;
    }
}
