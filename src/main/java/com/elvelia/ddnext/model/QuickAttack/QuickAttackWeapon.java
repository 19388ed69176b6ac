/*
 * Holds a quick attack tied to an equipment item and persists it to the weapon quick attack table
 * and the shared damage table. It keeps a proficiency flag, a modifier, separate melee, ranged and
 * thrown abilities, a two-handed flag and a damage list. save inserts when id is 0 and updates
 * otherwise, then clears the stored damages for id and reinserts every damage flagged false,
 * copying each new row id onto its damage. getAttackDamages(int) narrows the full list to the
 * damages of one attack type.
 */
package com.elvelia.ddnext.model.QuickAttack;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickAttackDamagesTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickWeaponAttacksTable;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentObject;

import java.util.ArrayList;
import java.util.List;

public class QuickAttackWeapon implements QuickAttack, DDNextDriveImport {
    private int id;
    private String name;
    private EquipmentObject item;
    private boolean useProf;
    private int attackMod;
    /**
     * Each of the three abilities is stored as its id, or 0 when null.
     */
    private Ability meleeAbility;
    private Ability rangedAbility;
    private Ability thrownAbility;
    private List<AttackDamage> attackDamages;
    private boolean useTwoHands;

    public QuickAttackWeapon() {
        this.id = 0;
        this.name = "";
        this.item = null;
        this.useProf = false;
        this.attackMod = 0;
        this.meleeAbility = null;
        this.rangedAbility = null;
        this.thrownAbility = null;
        this.attackDamages = new ArrayList<>();
        this.useTwoHands = false;
    }

    public QuickAttackWeapon(int id, String name, EquipmentObject item, boolean useProf, int attackMod, Ability meleeAbility, Ability rangedAbility, Ability thrownAbility, List<AttackDamage> attackDamages, boolean useTwoHands) {
        this.id = id;
        this.name = name;
        this.item = item;
        this.useProf = useProf;
        this.attackMod = attackMod;
        this.meleeAbility = meleeAbility;
        this.rangedAbility = rangedAbility;
        this.thrownAbility = thrownAbility;
        this.attackDamages = attackDamages;
        this.useTwoHands = useTwoHands;
    }


    @Override
    @JsonIgnore
    public int save(SQLiteDatabase db) {
        // savedId is the current id on update and the new row id after an insert; the new id is
        // returned, but this.id is left as it was.
        int savedId = this.id;

        // Unlike QuickAttackSpell, a null item does not stop the save; getBoundId yields 0, and 0
        // is written as the item id.
        int itemId = getBoundId();
        int meleeAbilityId = meleeAbility == null ? 0 : meleeAbility.getId();
        int rangedAbilityId = rangedAbility == null ? 0 : rangedAbility.getId();
        int thrownAbilityId = thrownAbility == null ? 0 : thrownAbility.getId();

        // Create parent
        if (this.id == 0) {
            savedId = QuickWeaponAttacksTable.insert(db, name, itemId, useProf, attackMod, meleeAbilityId, rangedAbilityId, thrownAbilityId, useTwoHands);
        } else {
            QuickWeaponAttacksTable.update(db, this.id, name, itemId, useProf, attackMod, meleeAbilityId, rangedAbilityId, thrownAbilityId, useTwoHands);
        }

        // Delete all old damages
        QuickAttackDamagesTable.deleteQuickAttack(this.id, db);

        // Apply all new damages
        for (int i = 0; i < attackDamages.size(); i++) {
            // false stores these as base damages; each inserted row id is written back onto its
            // AttackDamage.
            int attackDamagesId = QuickAttackDamagesTable.insert(db, savedId, attackDamages.get(i), false);
            attackDamages.get(i).setId(attackDamagesId);
        }

        return savedId;
    }

    @Override
    public void delete(SQLiteDatabase database) {
        // Nothing is deleted for an unsaved attack with id 0.
        if (this.id != 0) {
            QuickWeaponAttacksTable.delete(this.id, database);
        }
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer driveId) {
        // Import does nothing and returns 0.
        return 0;
    }

    // Getters and Setters

    @JsonIgnore
    public int getBoundId() {
        return item == null ? 0 : item.getId();
    }

    @JsonIgnore
    public String getBoundName() {
        return item == null ? "" : item.getName();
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
        // Always WEAPON, even when item is null.
        return AttackWith.WEAPON;
    }

    /**
     * Discards the quickAttackType value Jackson reads, since the type is fixed.
     */
    public void setQuickAttackType(AttackWith quickAttackType) {
        // Do nothing
    }

    public void setName(String name) {
        this.name = name;
    }

    public EquipmentObject getItem() {
        return item;
    }

    public void setItem(EquipmentObject item) {
        this.item = item;
    }

    public boolean isUseProf() {
        return useProf;
    }

    public void setUseProf(boolean useProf) {
        this.useProf = useProf;
    }

    public int getAttackMod() {
        return attackMod;
    }

    public void setAttackMod(int attackMod) {
        this.attackMod = attackMod;
    }

    public Ability getMeleeAbility() {
        return meleeAbility;
    }

    public void setMeleeAbility(Ability meleeAbility) {
        this.meleeAbility = meleeAbility;
    }

    public Ability getRangedAbility() {
        return rangedAbility;
    }

    public void setRangedAbility(Ability rangedAbility) {
        this.rangedAbility = rangedAbility;
    }

    public Ability getThrownAbility() {
        return thrownAbility;
    }

    public void setThrownAbility(Ability thrownAbility) {
        this.thrownAbility = thrownAbility;
    }

    @JsonIgnore
    public int getMeleeAbilityId() {
        // 0 means no ability, the value save writes; the ranged and thrown variants below follow
        // the same rule.
        return (meleeAbility == null ? 0 : meleeAbility.getId());
    }

    @JsonIgnore
    public int getRangedAbilityId() {
        return (rangedAbility == null ? 0 : rangedAbility.getId());
    }

    @JsonIgnore
    public int getThrownAbilityId() {
        return (thrownAbility == null ? 0 : thrownAbility.getId());
    }

    public List<AttackDamage> getAttackDamages() {
        return attackDamages;
    }

    @JsonIgnore
    public List<AttackDamage> getAttackDamages(int attackType) {
        // Compares each damage's integer attack type with the argument and keeps the matches in
        // their original order; the result is always a new, possibly empty list that shares the
        // AttackDamage objects, so with damages of types 0, 1, 0, passing 0 returns the first and
        // third.
        List<AttackDamage> typeList = new ArrayList<>();
        // Keep only damages of the given attack type
        for (int i = 0; i < attackDamages.size(); i++) {
            if (attackDamages.get(i).getAttackType() == attackType) {
                typeList.add(attackDamages.get(i));
            }
        }
        return typeList;
    }

    public void setAttackDamages(List<AttackDamage> attackDamages) {
        this.attackDamages = attackDamages;
    }

    public boolean isUseTwoHands() {
        return useTwoHands;
    }

    public void setUseTwoHands(boolean useTwoHands) {
        this.useTwoHands = useTwoHands;
    }
}
