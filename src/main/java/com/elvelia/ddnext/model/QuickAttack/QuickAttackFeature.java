/*
 * Holds a quick attack tied to a feature, with its roll settings and damage list, and writes them
 * to the feature quick attack table and the shared damage table. save inserts when id is 0 and
 * updates otherwise. It then clears the stored damages for id and reinserts every entry of
 * attackDamages, copying each new row id onto its AttackDamage. A null feature, ability or save
 * type is stored as 0, and a feature with id 0 and an empty name makes the attack report OTHER
 * instead of FEATURE.
 */
package com.elvelia.ddnext.model.QuickAttack;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickAttackDamagesTable;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickFeatureAttacksTable;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;

import java.util.ArrayList;
import java.util.List;

public class QuickAttackFeature implements QuickAttack, DDNextDriveImport {
    private int id;
    private String name;
    private Feature feature;
    private AttackType attackType;
    private Ability saveType;
    private Ability ability;
    private boolean addProf;
    private int attackMod;
    private boolean halfOnMissSave;
    private List<AttackDamage> attackDamages;

    public QuickAttackFeature() {
        this.id = 0;
        this.name = "";
        this.feature = null;
        this.attackType = AttackType.ATTACK;
        this.ability = null;
        this.addProf = false;
        this.attackMod = 0;
        this.halfOnMissSave = false;
        this.attackDamages = new ArrayList<>();
        this.saveType = null;
    }

    public QuickAttackFeature(int id, String name, Feature feature, AttackType attackType, Ability saveType, Ability ability, boolean addProf, int attackMod, boolean halfOnMissSave, List<AttackDamage> attackDamages) {
        this.id = id;
        this.name = name;
        this.feature = feature;
        this.attackType = attackType;
        this.saveType = saveType;
        this.ability = ability;
        this.addProf = addProf;
        this.attackMod = attackMod;
        this.halfOnMissSave = halfOnMissSave;
        this.attackDamages = attackDamages;
    }

    @Override
    @JsonIgnore
    public int save(SQLiteDatabase db) {
        // savedId keeps the current id on the update path; after an insert it holds the new row
        // id, which is returned but not assigned to this.id.
        int savedId = this.id;

        int featureId = getBoundId();
        int attack = attackType.getValue();
        // A missing ability or save type is written as id 0.
        int abilityId = ability == null ? 0 : ability.getId();
        int saveTypeId = saveType == null ? 0 : saveType.getId();

        // Create parent
        if (this.id == 0) {
            savedId = QuickFeatureAttacksTable.insert(db, name, featureId, attack, abilityId, addProf, attackMod, halfOnMissSave, saveTypeId);
        } else {
            QuickFeatureAttacksTable.update(db, this.id, name, featureId, attack, abilityId, addProf, attackMod, halfOnMissSave, saveTypeId);
        }

        // Delete all old damages
        QuickAttackDamagesTable.deleteQuickAttack(this.id, db);

        // Apply all new damages
        for (int i = 0; i < attackDamages.size(); i++) {
            // The false flag stores these as base damages, the flag QuickAttackSpell also uses for
            // its base list while its extra damages use true; each returned row id is copied onto
            // the damage object.
            int attackDamagesId = QuickAttackDamagesTable.insert(db, savedId, attackDamages.get(i), false);
            attackDamages.get(i).setId(attackDamagesId);
        }

        return savedId;
    }

    @Override
    public void delete(SQLiteDatabase database) {
        // An unsaved attack with id 0 has no row, so nothing is deleted.
        if (this.id != 0) {
            QuickFeatureAttacksTable.delete(this.id, database);
        }
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer driveId) {
        // Import does nothing here and always returns 0.
        return 0;
    }

    // Getters and Setters

    @JsonIgnore
    public int getBoundId() {
        // Returns 0 when no feature is set, which is the value save writes in that case.
        return feature == null ? 0 : feature.getId();
    }

    @JsonIgnore
    public String getBoundName() {
        return feature == null ? "" : feature.getName();
    }

    /**
     * JsonIgnore keeps the row id out of the JSON form.
     */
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

        // A feature object with id 0 and an empty name is reported as OTHER, while a null feature
        // still reports FEATURE; for example, feature(0, "") gives OTHER and feature(4, "x") gives
        // FEATURE.
        if (feature != null && feature.getId() == 0 && feature.getName().equals("")) {
            return AttackWith.OTHER;
        }

        return AttackWith.FEATURE;
    }

    /**
     * Jackson writes quickAttackType from the getter; this setter accepts it on read and discards
     * it, because the type is always derived from feature.
     */
    public void setQuickAttackType(AttackWith quickAttackType) {
        // Do nothing
    }

    public void setName(String name) {
        this.name = name;
    }

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public AttackType getAttackType() {
        return attackType;
    }

    public void setAttackType(AttackType attackType) {
        this.attackType = attackType;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public boolean isAddProf() {
        return addProf;
    }

    public void setAddProf(boolean addProf) {
        this.addProf = addProf;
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
    public int getAbilityId() {
        // 0 stands for no ability, matching what save writes.
        return (ability == null ? 0 : ability.getId());
    }

    public Ability getSaveType() {
        return saveType;
    }

    public void setSaveType(Ability saveType) {
        this.saveType = saveType;
    }
}
