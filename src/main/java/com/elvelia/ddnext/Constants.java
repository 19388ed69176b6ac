/*
 * Holds fixed identifiers used across the app: attribute, language, skill, race, class, subclass,
 * condition, spell school, armor, item, equipment slot and attack IDs, plus limits, display
 * indices and request codes. The class stores only static final values and has no state or
 * methods, and its private constructor keeps it from being instantiated. Many groups reuse the
 * same small numbers, so an ID has meaning only together with the group it belongs to. Zero and
 * negative values act as markers that sit outside the positive ranges of the groups they go with.
 */
package com.elvelia.ddnext;

/**************************************************************************************************
 * Constant IDs and values shared across the application.
 *************************************************************************************************/
public final class Constants {

    /*---------------------------------------------------------------------------------------------
     * IDs for basic attributes.
     *-------------------------------------------------------------------------------------------*/
    public static final int STR_ID = 1;
    /**
     * Attribute IDs run from 1 through 6 with no gaps, starting at STR_ID. ABILITY_NOT_SET (-1)
     * and NO_ABILITY_ID (0) further down lie outside this range, so neither can match a real
     * attribute.
     */
    public static final int DEX_ID = 2;
    public static final int CON_ID = 3;
    public static final int INT_ID = 4;
    public static final int WIS_ID = 5;
    public static final int CHA_ID = 6;

    /*---------------------------------------------------------------------------------------------
     * IDs for languages applicable to a character.
     *-------------------------------------------------------------------------------------------*/
    public static final int COMMON_ID = 1;
    /**
     * Language IDs form the unbroken run 1 to 18, ending at THIEVES_CANT_ID. They overlap the
     * attribute and skill numbers, so a bare 3 could be CON_ID, ELVISH_ID or ARCANA_ID depending
     * on context.
     */
    public static final int DWARVISH_ID = 2;
    public static final int ELVISH_ID = 3;
    public static final int GIANT_LANG_ID = 4;
    public static final int GNOMISH_ID = 5;
    public static final int GOBLIN_LANG_ID = 6;
    public static final int HALFLING_LANG_ID = 7;
    public static final int ORC_LANG_ID = 8;
    public static final int ABYSSAL_ID = 9;
    public static final int CELESTIAL_ID = 10;
    public static final int DRACONIC_ID = 11;
    public static final int DEEP_SPEECH_ID = 12;
    public static final int INFERNAL_ID = 13;
    public static final int PRIMORDIAL_ID = 14;
    public static final int SYLVAN_ID = 15;
    public static final int UNDERCOMMON_ID = 16;
    public static final int DRUIDIC_ID = 17;
    public static final int THIEVES_CANT_ID = 18;

    /*---------------------------------------------------------------------------------------------
     * IDs for Skills applicable to a character, ordered by their associated ability.
     *-------------------------------------------------------------------------------------------*/
    public static final int ATHLETICS_ID = 4;
    /**
     * The skills are declared in ability order, but their numbers follow the alphabetical order of
     * the skill names: Acrobatics 1, Animal Handling 2, Arcana 3, Athletics 4, and so on up to
     * Survival 18. Sorted, the eighteen values cover 1 to 18 with no gaps or repeats.
     */
    public static final int ACROBATICS_ID = 1;
    public static final int SLEIGHT_OF_HAND_ID = 16;
    public static final int STEALTH_ID = 17;
    public static final int ARCANA_ID = 3;
    public static final int HISTORY_ID = 6;
    public static final int INVESTIGATION_ID = 9;
    public static final int NATURE_ID = 11;
    public static final int RELIGION_ID = 15;
    public static final int ANIMAL_HANDLING_ID = 2;
    public static final int INSIGHT_ID = 7;
    public static final int MEDICINE_ID = 10;
    public static final int PERCEPTION_ID = 12;
    public static final int SURVIVAL_ID = 18;
    public static final int DECEPTION_ID = 5;
    public static final int INTIMIDATION_ID = 8;
    public static final int PERFORMANCE_ID = 13;
    public static final int PERSUASION_ID = 14;


    /*---------------------------------------------------------------------------------------------
     * IDs for backgrounds applicable to a character.
     *-------------------------------------------------------------------------------------------*/
    public static final int BACKGROUND_ACOLYTE_ID = 1;

    /*---------------------------------------------------------------------------------------------
     * IDs for races applicable to a character.
     *-------------------------------------------------------------------------------------------*/
    public static final int NO_PARENT_RACE_ID = 0;
    /**
     * Each parent race comes directly before its subrace: Dwarf 1 then Hill Dwarf 2, Elf 3 then
     * High Elf 4, Halfling 5 then Lightfoot 6, and Gnome 9 then Rock Gnome 10. NO_PARENT_RACE_ID
     * is 0, below the range 1 to 13, so it never equals a real race.
     */
    public static final int DWARF_ID = 1;
    public static final int HILL_DWARF_ID = 2;
    public static final int ELF_ID = 3;
    public static final int HIGH_ELF_ID = 4;
    public static final int HALFLING_ID = 5;
    public static final int LIGHTFOOT_ID = 6;
    public static final int HUMAN_ID = 7;
    public static final int DRAGONBORN_ID = 8;
    public static final int GNOME_ID = 9;
    public static final int ROCK_GNOME_ID = 10;
    public static final int HALF_ELF_ID = 11;
    public static final int HALF_ORC_ID = 12;
    public static final int TIEFLING_ID = 13;

    /*---------------------------------------------------------------------------------------------
     * IDs for classes applicable to a character.
     *-------------------------------------------------------------------------------------------*/
    public static final int MULTI_CLASS_CASTER_ID = 0;
    /**
     * Caster IDs 0 to 5 are a separate scale from the class IDs 1 to 12 that follow.
     * FULL_CASTER_ID and BARBARIAN_ID are both 1, so a value must be compared only against the
     * group it came from.
     */
    public static final int FULL_CASTER_ID = 1;
    public static final int HALF_CASTER_ID = 2;
    public static final int THIRD_CASTER_ID = 3;
    public static final int WARLOCK_CASTER_ID = 4;
    public static final int NONE_CASTER_ID = 5;
    /**
     * Class IDs 1 to 12 have no gaps and follow the alphabetical order of the class names, from
     * Barbarian to Wizard.
     */
    public static final int BARBARIAN_ID = 1;
    public static final int BARD_ID = 2;
    public static final int CLERIC_ID = 3;
    public static final int DRUID_ID = 4;
    public static final int FIGHTER_ID = 5;
    public static final int MONK_ID = 6;
    public static final int PALADIN_ID = 7;
    public static final int RANGER_ID = 8;
    public static final int ROGUE_ID = 9;
    public static final int SORCERER_ID = 10;
    public static final int WARLOCK_ID = 11;
    public static final int WIZARD_ID = 12;

    /*---------------------------------------------------------------------------------------------
     * IDs for subclasses applicable to a character.
     *-------------------------------------------------------------------------------------------*/
    public static final int PATH_OF_THE_BERSERKER_ID = 2;
    /**
     * Subclass IDs are declared out of numeric order. Sorted, NO_SUBCLASS_CHOSEN takes 1 and the
     * twelve named subclasses fill 2 to 13. NEW_SUBCLASS_ID (-1), defined below, stays outside
     * that run.
     */
    public static final int CIRCLE_OF_THE_LAND_ID = 5;
    public static final int COLLEGE_OF_LORE_ID = 3;
    public static final int HUNTER_ID = 9;
    public static final int CHAMPION_ID = 6;
    public static final int LIFE_DOMAIN_ID = 4;
    public static final int NO_SUBCLASS_CHOSEN = 1;
    public static final int OATH_OF_DEVOTION_ID = 8;
    public static final int SCHOOL_OF_EVOCATION_ID = 13;
    public static final int THIEF_ID = 10;
    public static final int DRACONIC_BLOODLINE_ID = 11;
    public static final int THE_FIEND_ID = 12;
    public static final int WAY_OF_THE_OPEN_HAND_ID = 7;

    /*---------------------------------------------------------------------------------------------
     * IDs for conditions applicable to a character.
     *-------------------------------------------------------------------------------------------*/
    public static final int BLINDED_ID = 1;
    /**
     * Condition IDs cover 1 to 15 with no gaps. The first fourteen are in alphabetical order of
     * their names, and EXHAUSTION_ID follows at 15.
     */
    public static final int CHARMED_ID = 2;
    public static final int DEAFENED_ID = 3;
    public static final int FRIGHTENED_ID = 4;
    public static final int GRAPPLED_ID = 5;
    public static final int INCAPACITATED_ID = 6;
    public static final int INVISIBLE_ID = 7;
    public static final int PARALYZED_ID = 8;
    public static final int PETRIFIED_ID = 9;
    public static final int POISONED_ID = 10;
    public static final int PRONE_ID = 11;
    public static final int RESTRAINED_ID = 12;
    public static final int STUNNED_ID = 13;
    public static final int UNCONSCIOUS_ID = 14;
    public static final int EXHAUSTION_ID = 15;

    /*---------------------------------------------------------------------------------------------
     * IDs for schools of magic.
     *-------------------------------------------------------------------------------------------*/
    public static final int ABJURATION_ID = 1;
    /**
     * The eight school IDs run from 1 to 8 in alphabetical order of the school names.
     */
    public static final int CONJURATION_ID = 2;
    public static final int DIVINATION_ID = 3;
    public static final int ENCHANTMENT_ID = 4;
    public static final int EVOCATION_ID = 5;
    public static final int ILLUSION_ID = 6;
    public static final int NECROMANCY_ID = 7;
    public static final int TRANSMUTATION_ID = 8;

    /*---------------------------------------------------------------------------------------------
     * IDs for armor categories and armor pieces.
     *-------------------------------------------------------------------------------------------*/
    public static final int LIGHT_ARMOR_ID = 1;
    /**
     * Armor category IDs 1 to 3 and armor piece IDs 1 to 14 share values, so LIGHT_ARMOR_ID and
     * ARMOR_PADDED_ID are both 1. A value means something only within its own group.
     */
    public static final int MEDIUM_ARMOR_ID = 2;
    public static final int HEAVY_ARMOR_ID = 3;
    public static final int ARMOR_PADDED_ID = 1;
    public static final int ARMOR_LEATHER_ID = 2;
    public static final int ARMOR_STUDDED_LEATHER_ID = 3;
    public static final int ARMOR_HIDE_ID = 4;
    public static final int ARMOR_CHAIN_SHIRT_ID = 5;
    public static final int ARMOR_SCALE_MAIL_ID = 6;
    public static final int ARMOR_BREASTPLATE_ID = 7;
    public static final int ARMOR_HALF_PLATE_ID = 8;
    public static final int ARMOR_RING_MAIL_ID = 9;
    public static final int ARMOR_CHAIN_MAIL_ID = 10;
    public static final int ARMOR_SPLINT_ID = 11;
    public static final int ARMOR_PLATE_ID = 12;
    public static final int ARMOR_SHIELD_ID = 13;
    /**
     * ARMOR_SHIELD_ID and ARMOR_RING_OF_PROTECTION_ID take 13 and 14, which extend the piece IDs
     * past ARMOR_PLATE_ID at 12.
     */
    public static final int ARMOR_RING_OF_PROTECTION_ID = 14;

    /*---------------------------------------------------------------------------------------------
     * IDs for various other application constants.
     *-------------------------------------------------------------------------------------------*/
    public static final int PLAYER_MODE = 1;
    /**
     * PLAYER_MODE and DM_MODE are the two distinct mode values, 1 and 2.
     */
    public static final int DM_MODE = 2;
    /**
     * Ammunition item IDs run from 15 to 18 (arrow, blowgun needle, crossbow bolt and sling
     * bullet), directly above AMMO_START at 14. The last of these, 18, is equal to GEAR_START.
     */
    public static final int SLING_BULLET_ID = 18;
    private static final int AMMO_START =14  ;
    public static final int CROSSBOW_BOLT_ID = 17;
    /**
     * This -1 value, like the NEW_ and IMPROVISED_ IDs below, cannot collide with any positive
     * item, subclass or background ID.
     */
    public static final int EXPENDED_AMMO_CONTAINER_ID = -1;
    private static final int GEAR_START = 18;
    /**
     * The container item IDs, from backpack at 28 to sack at 98, and the cases at 41 and 42 below,
     * all lie above GEAR_START (18).
     */
    public static final int BACKPACK_ID = 28;
    public static final int BARREL_ID = 30;
    public static final int BASKET_ID = 31;
    public static final int BOTTLE_ID = 37;
    public static final int BUCKET_ID = 38;
    public static final int CHEST_ID = 45;
    public static final int JUG_ID = 71;
    public static final int POT_ID = 89;
    public static final int POUCH_ID = 91;
    public static final int QUIVER_ID = 92;
    public static final int SACK_ID = 98;
    public static final int NEW_SUBCLASS_ID = -1;
    public static final int NEW_BACKGROUND_TRAIT_ID = -1;
    public static final int IMPROVISED_WEAPON_ID = -1;
    public static final int ARROW_ID = 15;
    public static final int BLOWGUN_NEEDLE_ID = 16;
    /**
     * The crossbow bolt case (41) and the map case (42) are adjacent item IDs. The case is
     * distinct from CROSSBOW_BOLT_ID (17), which identifies the ammunition itself.
     */
    public static final int CROSSBOW_BOLT_CASE_ID = 41;
    public static final int MAP_CASE_ID = 42;

    /**
     * TOOL_START is private, so only code inside this class can refer to it. The specific tool IDs
     * below, 136 to 158, lie above it.
     */
    private static final int TOOL_START = 121;

    /**
     * This one declaration lists several fields. ARTISANS_TOOLS_ID through PROFESSIONAL_TOOLS_ID
     * use the small run 1 to 6, while the named tools and containers use larger item numbers such
     * as 139, 112 and 58, so the two kinds share no value.
     */
    public static final int
    ARTISANS_TOOLS_ID = 1,
    DISGUISE_KIT_TOOL_ID = 139,
    FORGERY_KIT_TOOL_ID = 140,
    GAMING_SET_ID = 2,
    HERBALIST_KIT_TOOL_ID = 145,
    MUSICAL_INSTRUMENT_ID = 3,
    VEHICLES_ID = 4,
    KITS_ID = 5,
    NAVIGATORS_TOOLS_TOOL_ID = 156,
    PROFESSIONAL_TOOLS_ID = 6,
    THIEVES_TOOLS_TOOL_ID = 158,
    TINKERS_TOOLS_ID = 136,
    FLUTE_ID = 149,
    WATERSKIN_ID = 112,
    VIAL_ID = 111,
    FLASK_ID = 58,

    //Misc Equipment
    COMPONENT_POUCH_ID = 51;

    /**
     * MOUNT_CATEGORY_START is 113, which is one above WATERSKIN_ID (112) and below TOOL_START
     * (121).
     */
    public static final int MOUNT_CATEGORY_START = 113;

    //Weapons
    private static final int WEAPON_CATEGORY_START = 169;

    /**
     * Weapon IDs 170 to 207 start one above WEAPON_CATEGORY_START (169). The same declaration goes
     * on to define slot, attack and general constants. There are 13 equipment slot IDs but only 11
     * slot type IDs. The item type values 2, 4, 5, 6, 8 and 10 never equal the BASIC_ values 1, 3,
     * 7 and 9. ARMOR_TYPE_ID and SHIELD_TYPE_ID share 4, and RING_TYPE_ID and GEAR_TYPE_ID share
     * 5, so a check for one also accepts the other. MAX_VALUE, 99999999, has eight digits,
     * matching MAX_EDIT_TEXT_LENGTH.
     */
    public static final int
    CLUB_ID = 170,
    DAGGER_ID = 171,
    GREATCLUB_ID = 172,
    HANDAXE_ID = 173,
    JAVELIN_ID = 174,
    LIGHT_HAMMER_ID = 175,
    MACE_ID = 176,
    QUARTERSTAFF_ID = 177,
    SICKLE_ID = 178,
    SPEAR_ID = 179,
    UNARMED_ID = 180,
    LIGHT_CROSSBOW_ID = 181,
    DART_ID = 182,
    SHORTBOW_ID = 183,
    SLING_ID = 184,
    BATTLEAXE_ID = 185,
    FLAIL_ID = 186,
    GLAIVE_ID = 187,
    GREATAXE_ID = 188,
    GREATSWORD_ID = 189,
    HALBERD_ID = 190,
    LANCE_ID = 191,
    LONGSWORD_ID = 192,
    MAUL_ID = 193,
    MORINGSTAR_ID = 194,
    PIKE_ID = 195,
    RAPIER_ID = 196,
    SCIMITAR_ID = 197,
    SHORTSWORD_ID = 198,
    TRIDENT_ID = 199,
    WAR_PICK_ID = 200,
    WAR_HAMMER_ID = 201,
    WHIP_ID = 202,
    BLOWGUN_ID = 203,
    HAND_CROSSBOW_ID = 204,
    HEAVY_CROSSBOW_ID = 205,
    LONGBOW_ID = 206,
    NET_ID = 207,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for each equipment slot.
     *-------------------------------------------------------------------------------------------*/
    EQUIP_SLOT_NONE_ID = 1,
    EQUIP_SLOT_MAIN_HAND_ID = 2,
    EQUIP_SLOT_OFF_HAND_ID = 3,
    EQUIP_SLOT_BODY_ID = 4,
    EQUIP_SLOT_BACK_ID = 5,
    EQUIP_SLOT_NEXK_ID = 6,
    EQUIP_SLOT_GLOVES_ID = 7,
    EQUIP_SLOT_LEFT_FINGER_ID = 8,
    EQUIP_SLOT_RIGHT_FINGER_ID = 9,
    EQUIP_SLOT_HEAD_ID = 10,
    EQUIP_SLOT_WAIST_ID = 11,
    EQUIP_SLOT_FEET_ID = 12,
    EQUIP_SLOT_MOUNT_ID = 13,

    /*---------------------------------------------------------------------------------------------
     * The unique IDs for different slots to equip items to.
     *-------------------------------------------------------------------------------------------*/
    EQUIP_SLOT_NONE_TYPE_ID = 1,
    EQUIP_SLOT_HAND_TYPE_ID = 2,
    EQUIP_SLOT_BODY_TYPE_ID = 3,
    EQUIP_SLOT_BACK_TYPE_ID = 4,
    EQUIP_SLOT_NECK_TYPE_ID = 5,
    EQUIP_SLOT_GLOVES_TYPE_ID = 6,
    EQUIP_SLOT_FINGER_TYPE_ID = 7,
    EQUIP_SLOT_HEAD_TYPE_ID = 8,
    EQUIP_SLOT_WAIST_TYPE_ID = 9,
    EQUIP_SLOT_FEET_TYPE_ID = 10,
    EQUIP_SLOT_MOUNT_TYPE_ID = 11,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for how an attack is delivered.
     *-------------------------------------------------------------------------------------------*/
    MELEE_ATTACK = 1,
    RANGED_ATTACK = 2,
    THROWN_ATTACK = 3,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for the different types of equipment slots to equip.
     *-------------------------------------------------------------------------------------------*/
    WEAPON_TYPE_ID = 2,
    ARMOR_TYPE_ID = 4,
    SHIELD_TYPE_ID = 4,
    RING_TYPE_ID = 5,
    GEAR_TYPE_ID = 5,
    TOOL_TYPE_ID = 6,
    AMMO_TYPE_ID = 8,
    MOUNT_TYPE_ID = 10,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for the any slot of the type patrticular to the item.
     *-------------------------------------------------------------------------------------------*/
    BASIC_WEAPON_TYPE_ID = 1,
    BASIC_ARMOR_TYPE_ID = 3,
    BASIC_AMMO_TYPE_ID = 7,
    BASIC_MOUNT_TYPE_ID = 9,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for weapon attack type.
     *-------------------------------------------------------------------------------------------*/
    ATTACK_WITH_WEAPON = 0,
    ATTACK_WITH_SPELL = 1,
    ATTACK_WITH_FEATURE = 2,
    ATTACK_WITH_OTHER = 3,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for weapon proficiency, which modifies whether a proficiency bonus is added
     * to the weapon attack or damage or both.
     *-------------------------------------------------------------------------------------------*/
    SIMPLE_WEAPON_ID = 1,
    MARTIAL_WEAPON_ID = 2,

    /*---------------------------------------------------------------------------------------------
     * The unique ID for weapon properties, which modify weapon attack and/or damage in one way or
     * another.
     *-------------------------------------------------------------------------------------------*/
    AMMUNITION_ID = 1,
    FINESSE_ID = 2,
    HEAVY_ID = 3,
    LIGHT_ID = 4,
    LOADING_ID = 5,
    RANGE_ID = 6,
    REACH_ID = 7,
    SPECIAL_ID = 8,
    THROWN_ID = 9,
    TWO_HANDED_ID = 10,
    VERSATILE_ID = 11,
    NO_ABILITY_ID = 0,

    /*---------------------------------------------------------------------------------------------
     * The unique IDs for different types of areas of effect (AOEs).
     *-------------------------------------------------------------------------------------------*/
    CONE_ID = 1,
    CUBE_ID = 2,
    CYLINDER_ID = 3,
    LINE_ID = 4,
    SPHERE_ID = 5,

    /*---------------------------------------------------------------------------------------------
     * General constants.
     *-------------------------------------------------------------------------------------------*/
    ADVANTAGE = 1,
    DISADVANTAGE = 2,
    ABILITY_NOT_SET = -1,
    NO_SLOT_ID = 0,
    MAX_EDIT_TEXT_LENGTH = 8,
    MAX_VALUE = 99999999,
    MAX_NESTED_CONTAINERS = 3,
    NUM_COINS_PER_POUND = 50,
    WEIGHT_PRECISION = 3,
    NO_CONTAINER_ID = 0,
    MAX_LENGTH_SMALL_MODIFIER = 2;

    /*---------------------------------------------------------------------------------------------
     * Action types when listing the status of a creature.
     *-------------------------------------------------------------------------------------------*/
    public static final int REACTION_ID = 1;

    /*---------------------------------------------------------------------------------------------
     * Strings describing the life state of a creature.
     *-------------------------------------------------------------------------------------------*/
    public static final String
            DEAD = "Dead",
            STABLE = "Stable",
            UNSTABLE = "Unstable",
            CONSCIOUS = "Conscious";

    /**
     * APP_VERSION is a plain int, so versions compare numerically.
     */
    public static final int APP_VERSION = 100;

    /**
     * CHARACTER_INFO_PAGE and TRAITS_PAGE are 0 and 6. The six DISPLAY_ speed values use 0 to 5
     * with no gaps, so they can index an array of six entries directly.
     */
    public static final int CHARACTER_INFO_PAGE = 0,
            TRAITS_PAGE = 6,
            DISPLAY_WALK_SPEED = 0,
            DISPLAY_CLIMBING_SPEED = 1,
            DISPLAY_CRAWLING_SPEED = 2,
            DISPLAY_FLYING_SPEED = 3,
            DISPLAY_SWIMMING_SPEED = 4,
            DISPLAY_BURROW_SPEED = 5;

    // Request code to use when launching the resolution activity
    public static final int REQUEST_CODE_SIGN_IN = 1;
    // Request code to use when launching the OpenFileActivity
    public static final int REQUEST_CODE_OPEN_DOCUMENT = 2;
    // Bundle instance state
    public static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * REQUEST_CODE_SIGN_IN and REQUEST_CODE_OPEN_DOCUMENT are 1 and 2, so a result that carries
     * one code can be told apart from the other. DRIVE_TAG is a fixed String label next to them.
     */
    public static final String DRIVE_TAG = "Google Drive Activity";
    /**
     * DELAY is the only long constant here, with a value of 250. This class attaches no unit to
     * it.
     */
    public static final long DELAY = 250;

    /**
     * Together with the final class, the private constructor means no instance or subclass can be
     * created. Every member is static and is read as Constants.NAME.
     */
    private Constants() {
        // No-op
    }
}
