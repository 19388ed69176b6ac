/*
 * Holds a quick attack tied to a spell, including slot-scaling data, and persists it to the spell
 * quick attack table and the shared damage table. save returns -1 when no spell is set. Otherwise
 * it inserts or updates the parent row by id, clears the stored damages for id, and reinserts base
 * damages flagged false and extra damages flagged true, copying each new row id onto its damage.
 * getAttackDamages(int) combines the two lists, adding one copy of extraDamages for each
 * numLevelsAbove step that mod climbs past baseLevelSlot.
 */
package com.elvelia.ddnext.model.QuickAttack;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickAttackDamagesTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickSpellAttacksTable;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class QuickAttackSpell implements QuickAttack, DDNextDriveImport {
    private int id;
    private String name;
    private Spell spell;
    private Ability spellCastingAbility;
    private AttackType attackType;
    private int attackMod;
    private boolean halfOnMissSave;
    private List<AttackDamage> attackDamages;
    private Ability saveType;
    /**
     * baseLevelSlot and numLevelsAbove drive scaling in getAttackDamages(int): extras first apply
     * at baseLevelSlot + numLevelsAbove and repeat every numLevelsAbove levels after that.
     */
    private int baseLevelSlot;
    private int numLevelsAbove;
    /**
     * Damages added once per scaling step, stored with the extra flag set to true.
     */
    private List<AttackDamage> extraDamages;

    public QuickAttackSpell() {
        this.id = 0;
        this.name = "";
        this.spell = null;
        this.spellCastingAbility = null;
        this.attackType = AttackType.ATTACK;
        this.attackMod = 0;
        this.halfOnMissSave = false;
        this.attackDamages = new ArrayList<>();
        this.saveType = null;
        this.baseLevelSlot = 0;
        this.numLevelsAbove = 0;
        this.extraDamages = new ArrayList<>();
    }

    public QuickAttackSpell(int id, String name, Spell spell, Ability spellCastingAbility, AttackType attackType, Ability saveType, int attackMod, boolean halfOnMissSave, List<AttackDamage> attackDamages, int baseLevelSlot, int numLevelsAbove, List<AttackDamage> extraDamages) {
        this.id = id;
        this.name = name;
        this.spell = spell;
        this.spellCastingAbility = spellCastingAbility;
        this.attackType = attackType;
        this.attackMod = attackMod;
        this.halfOnMissSave = halfOnMissSave;
        this.attackDamages = attackDamages;
        this.saveType = saveType;
        this.baseLevelSlot = baseLevelSlot;
        this.numLevelsAbove = numLevelsAbove;
        this.extraDamages = extraDamages;
    }

    @Override
    @JsonIgnore
    public int save(SQLiteDatabase db) {
        // savedId keeps the existing id for updates; after an insert it holds the new row id,
        // which is returned but not assigned to this.id.
        int savedId = this.id;

        int spellCastingAbilityId = spellCastingAbility == null ? 0 : spellCastingAbility.getId();
        int saveTypeId = saveType == null ? 0 : saveType.getId();

        // The check comes before any write, so a missing spell leaves the database untouched and
        // the caller gets -1 instead of a row id.
        if (spell == null) {
            return -1;
        }

        // Create parent
        if (this.id == 0) {
            savedId = QuickSpellAttacksTable.insert(db, name, spell.getId(), spellCastingAbilityId, attackType.getValue(), attackMod, halfOnMissSave, saveTypeId, baseLevelSlot, numLevelsAbove);
        } else {
            QuickSpellAttacksTable.update(db, this.id, name, spell.getId(), spellCastingAbilityId, attackType.getValue(), attackMod, halfOnMissSave, saveTypeId, baseLevelSlot, numLevelsAbove);
        }

        // Delete all old damages
        QuickAttackDamagesTable.deleteQuickAttack(this.id, db);

        // Apply all new damages
        for (int i = 0; i < attackDamages.size(); i++) {
            int attackDamagesId = QuickAttackDamagesTable.insert(db, savedId, attackDamages.get(i), false);
            attackDamages.get(i).setId(attackDamagesId);
        }

        // Apply all extra damages
        for (int i = 0; i < extraDamages.size(); i++) {
            // true marks these rows as extra damages, separate from the base list saved with
            // false.
            int attackDamagesId = QuickAttackDamagesTable.insert(db, savedId, extraDamages.get(i), true);
            extraDamages.get(i).setId(attackDamagesId);
        }

        return savedId;
    }

    @Override
    public void delete(SQLiteDatabase database) {
        // Only a saved attack with a nonzero id has a row to delete.
        if (this.id != 0) {
            QuickSpellAttacksTable.delete(this.id, database);
        }
    }

    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer driveId) {
        // Import does nothing and returns 0.
        return 0;
    }

    // Getters and Setters

    @JsonIgnore
    public int getBoundId() {
        return spell == null ? 0 : spell.getId();
    }

    @JsonIgnore
    public String getBoundName() {
        return spell == null ? "" : spell.getName();
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public AttackWith getQuickAttackType() {
        // Always SPELL, whatever spell holds, unlike QuickAttackFeature, which can report OTHER.
        return AttackWith.SPELL;
    }

    /**
     * Discards the quickAttackType value Jackson reads, since getQuickAttackType is fixed.
     */
    public void setQuickAttackType(AttackWith quickAttackType) {
        // Do nothing
    }

    public void setName(String name) {
        this.name = name;
    }

    public Spell getSpell() {
        return spell;
    }

    public void setSpell(Spell spell) {
        this.spell = spell;
    }

    public Ability getSpellCastingAbility() {
        return spellCastingAbility;
    }

    public void setSpellCastingAbility(Ability spellCastingAbility) {
        this.spellCastingAbility = spellCastingAbility;
    }

    public AttackType getAttackType() {
        return attackType;
    }

    public void setAttackType(AttackType attackType) {
        this.attackType = attackType;
    }

    public int getAttackMod() {
        return attackMod;
    }

    public void setAttackMod(int attackMod) {
        this.attackMod = attackMod;
    }

    public boolean isHalfOnMissSave() {
        return halfOnMissSave;
    }

    public void setHalfOnMissSave(boolean halfOnMissSave) {
        this.halfOnMissSave = halfOnMissSave;
    }

    public List<AttackDamage> getAttackDamages() {
        return attackDamages;
    }

    public void setAttackDamages(List<AttackDamage> attackDamages) {
        this.attackDamages = attackDamages;
    }

    @JsonIgnore
    public int getSpellCastingAbilityId() {
        return (spellCastingAbility == null ? 0 : spellCastingAbility.getId());
    }

    public Ability getSaveType() {
        return saveType;
    }

    public void setSaveType(Ability saveType) {
        this.saveType = saveType;
    }

    public int getBaseLevelSlot() {
        return baseLevelSlot;
    }

    public void setBaseLevelSlot(int baseLevelSlot) {
        this.baseLevelSlot = baseLevelSlot;
    }

    public int getNumLevelsAbove() {
        return numLevelsAbove;
    }

    public void setNumLevelsAbove(int numLevelsAbove) {
        this.numLevelsAbove = numLevelsAbove;
    }

    public List<AttackDamage> getExtraDamages() {
        return extraDamages;
    }

    public void setExtraDamages(List<AttackDamage> extraDamages) {
        this.extraDamages = extraDamages;
    }

    @JsonIgnore
    public List<AttackDamage> getAttackDamages(int mod) {
        // The stored base list itself, not a copy, is returned in three cases: there are no
        // extras, numLevelsAbove is 0 or less (the loop below could then never end), or mod is
        // below the first scaling threshold.
        if (extraDamages.size() == 0 || numLevelsAbove <= 0 || mod < (baseLevelSlot + numLevelsAbove)) {
            return getAttackDamages();
        }

        // The scaled result is a new list that shares the same AttackDamage objects, with the base
        // damages first.
        List<AttackDamage> extraList = new ArrayList<>();
        // Get base list
        for (int i = 0; i < attackDamages.size(); i++) {
            extraList.add(attackDamages.get(i));
        }

        // Calculate extra loops
        while (mod >= (baseLevelSlot + numLevelsAbove)) {
            // Add extra entries to the list for mod
            for (int i = 0; i < extraDamages.size(); i++) {
                // Each pass adds one full copy of extraDamages and lowers mod by numLevelsAbove,
                // until mod is below baseLevelSlot + numLevelsAbove; with baseLevelSlot 3,
                // numLevelsAbove 2 and mod 7, 7 >= 5 adds a copy and mod becomes 5, then 5 >= 5
                // adds another and mod becomes 3, so the base list plus two copies is returned.
                extraList.add(extraDamages.get(i));
            }

            // Take off range
            mod -= numLevelsAbove;
        }

        return extraList;
    }
}
