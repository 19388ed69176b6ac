/*
 * Common type for everything that can be stored in a drive file's objects list. Its Jackson
 * annotations make serialization write a type name into each element and make deserialization use
 * that name to build the matching concrete class. As a result, one list can mix classes,
 * subclasses, spells, items, monsters, characters and more. After reading, each element's
 * importItem is the hook for loading it into the SQLite database; the implementations shown here
 * return 0 and leave the database untouched.
 */
package com.elvelia.ddnext.model.Drive;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.AbilityPointCost;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Boss;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ClassSpells;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.Condition;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureAbility;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.Container.ContainerCategory;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Items.Weapon.WeaponObject;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;
import com.elvelia.ddnext.model.Items.Weapon.WeaponType;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.Monster.Monster;
import com.elvelia.ddnext.model.Monster.MonsterAction;
import com.elvelia.ddnext.model.Monster.MonsterType;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.Skill;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.School;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.Spell.SpellSlots;

/**
 * Id.NAME with As.PROPERTY adds a property called "type" to each element's JSON object, next to
 * its own fields. It holds the name registered below, not a class name, so a written element looks
 * like {"type":"Subclass","name":...}. On reading, Jackson uses that property to pick the class.
 * An element without it, or with a name missing from the list below, cannot be mapped, and the
 * read fails; fromJson turns that failure into a null result.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
        // Each entry pairs a written name with its class. Most names equal the simple class name,
        // but a few differ: Level maps to CharacterLevel, EquipSlotType to EquipmentSlotType,
        // EquipSlot to EquipmentSlot and Character to PlayerCharacter. Names are matched exactly
        // on reading, so renaming an entry means text written under the old name no longer maps to
        // any class. Renaming a Java class causes no such break as long as its entry keeps the
        // same name. Each name must stay unique, since it selects a single class.
        @JsonSubTypes.Type(name = "EquipmentObject", value = EquipmentObject.class),
        @JsonSubTypes.Type(name = "Ammo", value = Ammo.class),
        @JsonSubTypes.Type(name = "BasicAmmo", value = BasicAmmo.class),
        @JsonSubTypes.Type(name = "AmmoCategory", value = AmmoCategory.class),
        @JsonSubTypes.Type(name = "Armor", value = Armor.class),
        @JsonSubTypes.Type(name = "BasicArmor", value = BasicArmor.class),
        @JsonSubTypes.Type(name = "ArmorCategory", value = ArmorCategory.class),
        @JsonSubTypes.Type(name = "ArmorType", value = ArmorType.class),
        @JsonSubTypes.Type(name = "ContainerCategory", value = ContainerCategory.class),
        @JsonSubTypes.Type(name = "Gear", value = Gear.class),
        @JsonSubTypes.Type(name = "GearCategory", value = GearCategory.class),
        @JsonSubTypes.Type(name = "MountCategory", value = MountCategory.class),
        @JsonSubTypes.Type(name = "Mount", value = Mount.class),
        @JsonSubTypes.Type(name = "BasicMount", value = BasicMount.class),
        @JsonSubTypes.Type(name = "Tool", value = Tool.class),
        @JsonSubTypes.Type(name = "ToolCategoryType", value = ToolCategoryType.class),
        @JsonSubTypes.Type(name = "ToolCategory", value = ToolCategory.class),
        @JsonSubTypes.Type(name = "Weapon", value = Weapon.class),
        @JsonSubTypes.Type(name = "BasicWeapon", value = BasicWeapon.class),
        @JsonSubTypes.Type(name = "WeaponObject", value = WeaponObject.class),
        @JsonSubTypes.Type(name = "WeaponCategory", value = WeaponCategory.class),
        @JsonSubTypes.Type(name = "WeaponProperty", value = WeaponProperty.class),
        @JsonSubTypes.Type(name = "WeaponType", value = WeaponType.class),
        @JsonSubTypes.Type(name = "Language", value = Language.class),
        @JsonSubTypes.Type(name = "Level", value = CharacterLevel.class),
        @JsonSubTypes.Type(name = "Skill", value = Skill.class),
        @JsonSubTypes.Type(name = "Advantage", value = Advantage.class),
        @JsonSubTypes.Type(name = "EquipSlotType", value = EquipmentSlotType.class),
        @JsonSubTypes.Type(name = "EquipSlot", value = EquipmentSlot.class),
        @JsonSubTypes.Type(name = "Condition", value = Condition.class),
        @JsonSubTypes.Type(name = "Ability", value = Ability.class),
        @JsonSubTypes.Type(name = "AbilityPointCost", value = AbilityPointCost.class),
        @JsonSubTypes.Type(name = "AttackDamage", value = AttackDamage.class),
        @JsonSubTypes.Type(name = "QuickAttackSpell", value = QuickAttackSpell.class),
        @JsonSubTypes.Type(name = "QuickAttackFeature", value = QuickAttackFeature.class),
        @JsonSubTypes.Type(name = "QuickAttackWeapon", value = QuickAttackWeapon.class),
        @JsonSubTypes.Type(name = "SpellSlots", value = SpellSlots.class),
        @JsonSubTypes.Type(name = "School", value = School.class),
        @JsonSubTypes.Type(name = "AreaOfEffect", value = AreaOfEffect.class),
        @JsonSubTypes.Type(name = "CasterType", value = CasterType.class),
        @JsonSubTypes.Type(name = "Spell", value = Spell.class),
        @JsonSubTypes.Type(name = "Feature", value = Feature.class),
        @JsonSubTypes.Type(name = "FeatureAbility", value = FeatureAbility.class),
        @JsonSubTypes.Type(name = "MonsterAction", value = MonsterAction.class),
        @JsonSubTypes.Type(name = "MonsterType", value = MonsterType.class),
        @JsonSubTypes.Type(name = "Monster", value = Monster.class),
        @JsonSubTypes.Type(name = "Boss", value = Boss.class),
        @JsonSubTypes.Type(name = "Background", value = Background.class),
        @JsonSubTypes.Type(name = "BackgroundDetail", value = BackgroundDetail.class),
        @JsonSubTypes.Type(name = "Subclass", value = Subclass.class),
        @JsonSubTypes.Type(name = "ClassSpells", value = ClassSpells.class),
        @JsonSubTypes.Type(name = "CharacterClass", value = CharacterClass.class),
        @JsonSubTypes.Type(name = "Race", value = Race.class),
        @JsonSubTypes.Type(name = "Character", value = PlayerCharacter.class),
        @JsonSubTypes.Type(name = "EmptySlotItem", value = EmptySlotItem.class)
})
public interface DDNextDriveImport {
    // Called per imported object with an open database and a homebrew flag passed as an Integer.
    // ChosenClassSubclass, ClassSpells and Subclass all return 0 without using either argument.
    // Jackson never calls this method, since it is not a property accessor; it runs only when code
    // invokes it after deserialization.
    public int importItem(SQLiteDatabase db, Integer isHomebrew);
}
