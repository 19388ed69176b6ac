/*
 * Holds one damage entry of a quick attack (dice count, die size, damage type, ability and flat
 * modifier) and writes it through QuickAttackDamagesTable. An id of 0 marks an entry not yet
 * stored: save inserts when id is 0 and updates otherwise, and delete does nothing for id 0. getId
 * carries @JsonIgnore, so Jackson leaves the id out when writing this object.
 */
package com.elvelia.ddnext.model.Attack;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.quickAttacks.QuickAttackDamagesTable;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.HitDice.DiceSize;

public class AttackDamage implements Cloneable, DDNextDriveImport {
    private int id;
    private int quickAttackId;
    private int attackType;
    private int numDice;
    private DiceSize diceSize;
    private String damageType;
    private Ability damageAbility;
    private int damageMod;
    
    /**
     * Defaults give an unsaved entry (id 0), a non-null die size so save can call getValue, and a
     * non-null ability.
     */
    public AttackDamage() {
        this.id = 0;
        this.quickAttackId = 0;
        this.attackType = 0;
        this.numDice = 0;
        this.diceSize = DiceSize.FOUR;
        this.damageType = "";
        this.damageAbility = new Ability();
        this.damageMod = 0;  
    }

    /**
     * Arguments are stored unchecked; a null diceSize makes save throw NullPointerException at
     * getValue.
     */
    public AttackDamage(int id, int quickAttackId, int attackType, int numDice, DiceSize diceSize, String damageType, Ability damageAbility, int damageMod) {
        this.id = id;
        this.quickAttackId = quickAttackId;
        this.attackType = attackType;
        this.numDice = numDice;
        this.diceSize = diceSize;
        this.damageType = damageType;
        this.damageAbility = damageAbility;
        this.damageMod = damageMod;
    }

    @JsonIgnore
    public int save(SQLiteDatabase db) {
        return save(db, false);
    }

    @JsonIgnore
    public int save(SQLiteDatabase db, boolean fromRemote) {
        int savedId = this.id;
        // A missing ability is written as ability id 0.
        int ability = (this.damageAbility == null)? 0 : this.damageAbility.getId();

        // Insert returns the new row id, but this object's id stays 0. A caller that saves again
        // must first call setId with the returned value, or a second row is inserted.
        if (this.id == 0) {
            savedId = QuickAttackDamagesTable.insert(db, this.quickAttackId, this.attackType, this.damageType, this.numDice, this.diceSize.getValue(), ability, this.damageMod, fromRemote);

        }
        else
            QuickAttackDamagesTable.update(db, this.id, this.quickAttackId, this.attackType, this.damageType, this.numDice, this.diceSize.getValue(), ability, this.damageMod, fromRemote);

        // After an update this is the unchanged existing id.
        return savedId;
    }
    
    public void delete(SQLiteDatabase db) {
        // An entry that was never saved has no row, so nothing is deleted.
        if (this.id != 0) {
            QuickAttackDamagesTable.delete(this.id, db);
        }
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuickAttackId() {
        return quickAttackId;
    }

    public void setQuickAttackId(int quickAttackId) {
        this.quickAttackId = quickAttackId;
    }

    public int getAttackType() {
        return attackType;
    }

    public void setAttackType(int attackType) {
        this.attackType = attackType;
    }

    public int getNumDice() {
        return numDice;
    }

    public void setNumDice(int numDice) {
        this.numDice = numDice;
    }

    public DiceSize getDiceSize() {
        return diceSize;
    }

    public void setDiceSize(DiceSize diceSize) {
        this.diceSize = diceSize;
    }

    public String getDamageType() {
        return damageType;
    }

    public void setDamageType(String damageType) {
        this.damageType = damageType;
    }

    public Ability getDamageAbility() {
        return damageAbility;
    }

    public void setDamageAbility(Ability damageAbility) {
        this.damageAbility = damageAbility;
    }

    public int getDamageMod() {
        return damageMod;
    }

    public void setDamageMod(int damageMod) {
        this.damageMod = damageMod;
    }

    @JsonIgnore
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db, Integer importParam) {
        return 0;
    }
}
