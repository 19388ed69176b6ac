/*
 * Holds one character skill's settings and derives its numbers from them. getScore adds the flat
 * misc modifier to the linked Ability's score, and getProfValue picks a doubled, full, halved or
 * zero proficiency bonus from the flags. Plain fields use getters and setters, while the derived
 * methods carry @JsonIgnore so Jackson leaves them out when the object is serialized.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class Skill implements DDNextDriveImport
{
    private int id;
    private String name;
    private Ability abilityModifier;
    private boolean prof;
    private int miscModifier;
    private Advantage advantage;
    private boolean doubleProf;
    private boolean halveProf;
    private boolean roundUp;

    /**
     * Starts with a new Ability and an Advantage built from two false flags rather than null, so
     * getScore and compareTo work on a fresh instance without a null check.
     */
    public Skill()
    {
        id = 0;
        name = "";
        abilityModifier = new Ability();
        prof = false;
        miscModifier = 0;
        advantage = new Advantage(false, false);
        doubleProf = false;
        halveProf = false;
        roundUp = false;
    }

    public Skill(int id, String name, Ability abilityModifier, boolean prof, int miscModifier, Advantage advantage, boolean doubleProf, boolean halveProf, boolean roundUp) {
        this.id = id;
        this.name = name;
        this.abilityModifier = abilityModifier;
        this.prof = prof;
        this.miscModifier = miscModifier;
        this.advantage = advantage;
        this.doubleProf = doubleProf;
        this.halveProf = halveProf;
        this.roundUp = roundUp;
    }

    @JsonIgnore
    public int getScore()
    {
        // The result is the linked Ability's score plus the flat modifier; for example, a score of
        // 3 with a misc modifier of -1 gives 2.
        return abilityModifier.getScore() + miscModifier;
    }

    /**
     * forceProf lets a caller count the skill as proficient without changing the stored prof flag.
     */
    @JsonIgnore
    public int getProfValue(int proficiencyBonus, boolean forceProf)
    {
        boolean hasProf = prof || forceProf;
        // Doubling needs proficiency as well: with a bonus of 3, doubleProf plus either prof or
        // forceProf gives 6.
        if(hasProf && doubleProf) return proficiencyBonus * 2;
        if(hasProf) return proficiencyBonus;
        // Half proficiency is reached only when there is no proficiency at all, so halveProf is
        // ignored once prof or forceProf holds; Util does the halving, with the rounding direction
        // taken from roundUp.
        if(halveProf) return Util.getHalfProficiency(proficiencyBonus, roundUp);
        return 0;
    }

    @JsonIgnore
    public String getMisc()
    {
        // Concatenating with an empty string turns the int into text, so -2 becomes "-2" and 2
        // becomes "2" with no plus sign.
        return miscModifier + "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Ability getAbilityModifier() {
        return abilityModifier;
    }

    public void setAbilityModifier(Ability abilityModifier) {
        this.abilityModifier = abilityModifier;
    }

    public boolean isProf() {
        return prof;
    }

    public void setProf(boolean prof) {
        this.prof = prof;
    }

    public int getMiscModifier() {
        return miscModifier;
    }

    public void setMiscModifier(int miscModifier) {
        this.miscModifier = miscModifier;
    }

    public Advantage getAdvantage() {
        return advantage;
    }

    public void setAdvantage(Advantage advantage) {
        this.advantage = advantage;
    }

    public boolean isDoubleProf() {
        return doubleProf;
    }

    public void setDoubleProf(boolean doubleProf) {
        this.doubleProf = doubleProf;
    }

    public boolean isHalveProf() {
        return halveProf;
    }

    public void setHalveProf(boolean halveProf) {
        this.halveProf = halveProf;
    }

    public boolean isRoundUp() {
        return roundUp;
    }

    public void setRoundUp(boolean roundUp) {
        this.roundUp = roundUp;
    }

    /**
     * Two skills match when their names are equal and both link to an Ability with the same id. A
     * null argument gives false instead of throwing. Despite its name, the method returns a
     * boolean, not an ordering.
     */
    @JsonIgnore
    public boolean compareTo(Skill another)
    {
        if(another == null) return false;
        return this.getName().equals(another.getName()) && this.getName().equals(another.getName()) && this.getAbilityModifier().getId() == another.getAbilityModifier().getId();
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer newOwnerRowId)
    {
        return 0;
    }
}
