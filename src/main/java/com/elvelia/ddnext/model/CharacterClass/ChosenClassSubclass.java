/*
 * Bundles one character class with its level, chosen subclass, per-level health rolls and a
 * hit-dice adjustment, and derives values from them: a display name, hit points, hit dice, caster
 * type and spell slots. Proficiency questions go unchanged to the CharacterClass, so the subclass
 * never affects them. Only the five stored fields have plain getters and setters, and every
 * derived getter carries @JsonIgnore, so Jackson writes and reads just the stored state. The
 * hit-point methods take the caller's list of modifiers and pick entries from it by ids stored on
 * the CharacterClass.
 */
package com.elvelia.ddnext.model.CharacterClass;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.HitDice.DiceSize;
import com.elvelia.ddnext.model.HitDice.HitDice;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.List;

public class ChosenClassSubclass implements DDNextDriveImport {

    private CharacterClass characterClass;
    private int classLevel;
    private Subclass subclass;
    /**
     * Element i holds the health-gain roll for level i + 1; getMaxHp reads every index below
     * classLevel, so the list needs at least classLevel entries or get throws
     * IndexOutOfBoundsException.
     */
    private List<Integer> healthGainResults;
    /**
     * Added to the dice count after it is scaled by level, so it raises or lowers the total hit
     * dice independently of classLevel.
     */
    private int hitDiceMod;

    public ChosenClassSubclass() {
        super();
        characterClass = new CharacterClass();
        classLevel = 1;
        subclass = new Subclass();
        healthGainResults = Util.getDefaultHeathGainResults();
        hitDiceMod = 0;
    }

    /**
     * Fields are assigned as passed, with no null checks; the list reference is kept, so
     * updateHealthGainResult writes into the caller's list.
     */
    public ChosenClassSubclass(CharacterClass characterClass, int classLevel, Subclass subclass, List<Integer> healthGainResults, int hitDiceMod) {
        this.characterClass = characterClass;
        this.classLevel = classLevel;
        this.subclass = subclass;
        this.healthGainResults = healthGainResults;
        this.hitDiceMod = hitDiceMod;
    }

    /**
     * Returns an empty string when no class is set. A subclass with id 1 yields the bare class
     * name, and any other id appends the subclass name in parentheses, e.g. class name Wizard with
     * subclass Evocation and id 3 gives "Wizard (Evocation)".
     */
    @JsonIgnore
    public String getName() {
        if(characterClass == null)
            return "";
        if (subclass.getId() == 1) {
            return characterClass.getName();
        } else {
            return characterClass.getName() + " (" + subclass.getName() + ")";
        }
    }

    /**
     * This and the following proficiency checks all forward the same id to characterClass; the
     * subclass is not consulted, and a null class makes them throw.
     */
    @JsonIgnore
    public boolean isSavingThrowProficient(int savingThrowId) {
        return characterClass.isSavingThrowProficient(savingThrowId);
    }

    @JsonIgnore
    public boolean isArmorTypeProficient(int armorTypeId) {
        return characterClass.isArmorTypeProficient(armorTypeId);
    }

    @JsonIgnore
    public boolean isArmorProficient(int armorId) {
        return characterClass.isArmorProficient(armorId);
    }

    @JsonIgnore
    public boolean isWeaponTypeProficient(int weaponTypeId) {
        return characterClass.isWeaponTypeProficient(weaponTypeId);
    }

    @JsonIgnore
    public boolean isWeaponProficient(int weaponId) {
        return characterClass.isWeaponProficient(weaponId);
    }

    @JsonIgnore
    public boolean isSkillProficient(int skillId) {
        return characterClass.isSkillProficient(skillId);
    }

    @JsonIgnore
    public boolean isLanguageProficient(int languageId) {
        return characterClass.isLanguageProficient(languageId);
    }

    @JsonIgnore
    public boolean isToolProficient(int toolId) {
        return characterClass.isToolProficient(toolId);
    }

    /**
     * The secondary variants follow the same pattern, each forwarding to the matching secondary
     * check on characterClass.
     */
    @JsonIgnore
    public boolean isSavingThrowSecondaryProficient(int savingThrowId) {
        return characterClass.isSavingThrowSecondaryProficient(savingThrowId);
    }

    @JsonIgnore
    public boolean isArmorTypeSecondaryProficient(int armorTypeId) {
        return characterClass.isArmorTypeSecondaryProficient(armorTypeId);
    }

    @JsonIgnore
    public boolean isArmorSecondaryProficient(int armorId) {
        return characterClass.isArmorSecondaryProficient(armorId);
    }

    @JsonIgnore
    public boolean isWeaponTypeSecondaryProficient(int weaponTypeId) {
        return characterClass.isWeaponTypeSecondaryProficient(weaponTypeId);
    }

    @JsonIgnore
    public boolean isWeaponSecondaryProficient(int weaponId) {
        return characterClass.isWeaponSecondaryProficient(weaponId);
    }

    @JsonIgnore
    public boolean isSkillSecondaryProficient(int skillId) {
        return characterClass.isSkillSecondaryProficient(skillId);
    }

    @JsonIgnore
    public boolean isLanguageSecondaryProficient(int languageId) {
        return characterClass.isLanguageSecondaryProficient(languageId);
    }

    @JsonIgnore
    public boolean isToolSecondaryProficient(int toolId) {
        return characterClass.isToolSecondaryProficient(toolId);
    }


    /**
     * Maps an id from 1 to 6 onto list index id - 1, e.g. id 3 reads modifiers.get(2). Any other
     * id, including 0, yields 0 without touching the list. For ids 1 to 6 the list must hold at
     * least id elements.
     */
    @JsonIgnore
    private int getModifier(List<Integer> modifiers, int modifierId) {
        int modifier = 0;
        switch (modifierId) {
            case 1:
                modifier = modifiers.get(0);
                break;
            case 2:
                modifier = modifiers.get(1);
                break;
            case 3:
                modifier = modifiers.get(2);
                break;
            case 4:
                modifier = modifiers.get(3);
                break;
            case 5:
                modifier = modifiers.get(4);
                break;
            case 6:
                modifier = modifiers.get(5);
                break;
        }
        return modifier;
    }

    /**
     * Class base value plus the modifier selected by the class's first-level modifier id plus the
     * caller's extra amount; e.g. base 8, id 3 with modifiers.get(2) = 2 and extra 1 gives 11. No
     * lower bound is applied here; getMaxHp clamps it.
     */
    @JsonIgnore
    public int getHpAtFirst(List<Integer> modifiers, int modifier) {
        return characterClass.getHpAtFirst() + getModifier(modifiers, characterClass.getHpAtFirstModifierId()) + modifier;
    }

    /**
     * Per-level bonus only, with no base: the modifier chosen by the class's gain modifier id plus
     * the extra amount. getMaxHp adds it to each level's roll.
     */
    @JsonIgnore
    public int getHpGainPerLevel(List<Integer> modifiers, int modifier) {
        return getModifier(modifiers, characterClass.getHpGainModifierId()) + modifier;
    }

    /**
     * Dice count is the class's per-level dice times classLevel plus hitDiceMod, e.g. 1 die, level
     * 5 and mod 0 give 5 dice. The stored size code is converted through DiceSize.getHitDiceSize.
     */
    @JsonIgnore
    public HitDice getHitDice() {
        int numDice = characterClass.getHitDice();
        int diceSize = characterClass.getHitDiceSize();
        return new HitDice(numDice * classLevel + hitDiceMod, DiceSize.getHitDiceSize(diceSize));
    }

    /**
     * With applyFirstHp, level 1 uses the first-level value, raised to at least 1, and the rolls
     * start at index 1. Without it, every level including the first comes from healthGainResults
     * starting at index 0. Each level adds its roll plus the per-level modifier, floored at 1.
     * Example: level 3, first-level value 10, rolls [-, 5, 3] and modifier 2 give 10 + 7 + 5 = 22,
     * while a roll of 3 with modifier -4 still adds 1. At level 1 with applyFirstHp, only the
     * first-level value is returned.
     */
    @JsonIgnore
    public int getMaxHp(List<Integer> modifiers, int hpAtFirstModifier, int hpGainPerLevelModifier, boolean applyFirstHp) {
        int newMaxHp = 0;
        int ind = 0;
        if (applyFirstHp) {
            newMaxHp = getHpAtFirst(modifiers, hpAtFirstModifier);
            if(newMaxHp < 1)
                newMaxHp = 1;
            ind = 1;
        }
        int mod = getHpGainPerLevel(modifiers, hpGainPerLevelModifier);
        for (; ind < classLevel; ind++) {
            int mult = healthGainResults.get(ind) + mod;
            if(mult < 1)
                mult = 1;
            newMaxHp = newMaxHp + mult;
        }
        return newMaxHp;
    }

    /**
     * index is a 1-based level, so level 1 reads element 0; an index of 0 or one above the list
     * size throws.
     */
    @JsonIgnore
    public int getHealthGainResult(int index) {
        index--;
        return healthGainResults.get(index);
    }

    /**
     * Uses the same 1-based level as getHealthGainResult. The new value replaces the stored roll
     * in place, which changes the next getMaxHp result.
     */
    public void updateHealthGainResult(int index, int value) {
        index--;
        healthGainResults.set(index, value);
    }

    /**
     * Uses the class's caster type when the subclass's caster type id is 5 or 0, or when the
     * subclass id is 1. The subclass's own caster type is used only in the remaining cases.
     */
    @JsonIgnore
    public CasterType getCasterType() {
        if (subclass.getCasterType().getId() == 5 || subclass.getCasterType().getId() == 0 || subclass.getId() == 1)
            return characterClass.getCasterType();
        else
            return subclass.getCasterType();
    }
    @JsonIgnore
    public List<SpellSlots> getSpellSlots() {
        CasterType casterType = getCasterType();
        return casterType.getSpellSlots();
    }
    /**
     * Scans the caster type's slot table for the first entry whose level id equals classLevel and
     * returns it. It returns null when no entry matches, so callers must check.
     */
    @JsonIgnore
    public SpellSlots getCurrentSpellSlots() {
        List<SpellSlots> spellSlotsList = getSpellSlots();
        for(int i = 0; i < spellSlotsList.size(); i++) {
            SpellSlots newSpellSlots = spellSlotsList.get(i);
            if(newSpellSlots.getLevel().getId() == classLevel) {
                return newSpellSlots;
            }
        }
        return null;
    }

    public CharacterClass getCharacterClass() {
        return characterClass;
    }

    public void setCharacterClass(CharacterClass characterClass) {
        this.characterClass = characterClass;
    }

    public int getClassLevel() {
        return classLevel;
    }

    public void setClassLevel(int classLevel) {
        this.classLevel = classLevel;
    }

    public Subclass getSubclass() {
        return subclass;
    }

    public void setSubclass(Subclass subclass) {
        this.subclass = subclass;
    }

    public List<Integer> getHealthGainResults() {
        return healthGainResults;
    }

    public void setHealthGainResults(List<Integer> healthGainResults) {
        this.healthGainResults = healthGainResults;
    }

    public int getHitDiceMod() {
        return hitDiceMod;
    }

    public void setHitDiceMod(int hitDiceMod) {
        this.hitDiceMod = hitDiceMod;
    }


    /**
     * The import hook is a no-op that returns 0; the database and isHomebrew arguments are not
     * used.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer isHomebrew) {
        return 0;
    }
}
