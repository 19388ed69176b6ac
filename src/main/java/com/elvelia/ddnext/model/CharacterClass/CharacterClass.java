/*
 * Holds one character class's definition: hit dice and hit-point settings, proficiency lists kept
 * in primary and secondary pairs, caster settings, subclasses, skill and tool choices, and spell
 * names. Instances are built through either constructor or the setters, and Jackson skips every
 * member marked JsonIgnore. save writes the scalar columns to ClassesTable first, inserting when
 * id is 0 and updating otherwise, then rewrites each proficiency, choice and subclass table under
 * that id. The proficiency checks scan the lists by id, getCasterType lets a subclass override the
 * class's caster type, and importItem sends an imported copy through save.
 */
package com.elvelia.ddnext.model.CharacterClass;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.classes.ClassSkillsTable;
import com.elvelia.ddnext.db.tables.classes.ClassToolCategoriesToChooseTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassArmorProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassArmorTypesProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassLanguageProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassSkillProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassToolProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassWeaponProfsTable;
import com.elvelia.ddnext.db.tables.classes.profs.ClassWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Skill;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.ArrayList;
import java.util.List;

/**
 * Meets the DDNextDriveImport contract through importItem, which reuses save rather than having
 * its own write path.
 */
public class CharacterClass implements DDNextDriveImport {
    //START PROPS
    private int id;
    /**
     * Defaults to an empty string in the no-arg constructor, so a fresh instance has a non-null
     * name.
     */
    private String name;
    /**
     * Per-level hit dice count; getHitDice(level) scales it linearly by level.
     */
    private int hitDice;
    private int hitDiceSize;
    private int hpAtFirst;
    private int hpAtFirstModifierId;
    private int hpGainDice;
    private int hpGainDiceSize;
    private int hpGainModifierId;
    /**
     * Stored as a plain id and passed straight into the ClassesTable row by save; nothing here
     * checks its range.
     */
    private int spellCastingAbilityId;

    /**
     * Each List<ListObject> proficiency field is matched by ListObject id in isProficient, and
     * each primary list is saved together with its secondary counterpart in one table call.
     */
    private List<ListObject> armorProfs;
    private List<ListObject> languageProfs;
    private List<ListObject> savingThrowProfs;
    private List<ListObject> skillProfs;
    private List<ListObject> toolProfs;
    private List<ListObject> weaponProfs;
    private List<ListObject> armorTypeProfs;
    private List<ListObject> weaponTypeProfs;
    /**
     * Must be non-null before save or getSpellSlots, since both call methods on it; the no-arg
     * constructor supplies a new CasterType.
     */
    private CasterType casterType;
    private boolean requiresSpellPreparation;
    /**
     * Searched by id in getSubclass; the whole list goes to SubclassesTable.updateSubclasses on
     * save.
     */
    private List<Subclass> subclasses;
    /**
     * The secondary lists mirror the primary ones type by type and are checked by the matching
     * is...SecondaryProficient methods.
     */
    private List<ListObject> armorSecondaryProfs;
    private List<ListObject> armorTypeSecondaryProfs;
    private List<ListObject> languageSecondaryProfs;
    private List<ListObject> savingThrowSecondaryProfs;
    private List<ListObject> skillSecondaryProfs;
    private List<ListObject> toolSecondaryProfs;
    private List<ListObject> weaponSecondaryProfs;
    private List<ListObject> weaponTypeSecondaryProfs;

    /**
     * Saved as one column value produced by Util.joinIds, not as separate rows.
     */
    private List<Integer> abilityScoreIncreases;

    /**
     * Stored next to classSkills; no code here compares this count with the list's size.
     */
    private int numSkills;
    private List<Skill> classSkills;

    /**
     * Stored next to toolCategoriesToChooseFrom, with no check against that list's size.
     */
    private int numTools;
    private List<ListObject> toolCategoriesToChooseFrom;

    /**
     * Neither constructor sets this field, so it stays null until setClassSpells runs;
     * getClassSpellIds treats null the same as an empty list.
     */
    private List<ListObject> classSpells;
    //END PROPS

    @JsonIgnore
    private List<Integer> getDefaultAbilityScoreIncreases(){
        // A new list is built on every call, so no two instances share one mutable defaults list.
        List<Integer> increases = new ArrayList<>();
        increases.add(4);
        increases.add(8);
        increases.add(12);
        increases.add(16);
        increases.add(19);

        return increases;
    }

    /**
     * Gives every list field an empty ArrayList and casterType a new CasterType, so the
     * proficiency checks and save can run without null checks; classSpells is the exception and
     * stays null.
     */
    public CharacterClass(){
        id = 0;
        name = "";
        hitDice = 0;
        hitDiceSize = 0;
        hpAtFirst = 0;
        hpAtFirstModifierId = 0;
        hpGainDice = 0;
        hpGainDiceSize = 0;
        hpGainModifierId = 0;
        spellCastingAbilityId = 0;
        armorProfs = new ArrayList<>();
        armorSecondaryProfs = new ArrayList<>();
        armorTypeProfs = new ArrayList<>();
        armorTypeSecondaryProfs = new ArrayList<>();
        languageProfs = new ArrayList<>();
        languageSecondaryProfs = new ArrayList<>();
        savingThrowProfs = new ArrayList<>();
        savingThrowSecondaryProfs = new ArrayList<>();
        skillProfs = new ArrayList<>();
        skillSecondaryProfs = new ArrayList<>();
        toolProfs = new ArrayList<>();
        toolSecondaryProfs = new ArrayList<>();
        weaponProfs = new ArrayList<>();
        weaponSecondaryProfs = new ArrayList<>();
        weaponTypeProfs = new ArrayList<>();
        weaponTypeSecondaryProfs = new ArrayList<>();
        casterType = new CasterType();
        requiresSpellPreparation = false;
        subclasses = new ArrayList<>();
        abilityScoreIncreases = getDefaultAbilityScoreIncreases();
        numSkills = 0;
        classSkills = new ArrayList<>();
        numTools = 0;
        toolCategoriesToChooseFrom = new ArrayList<>();
    }

    /**
     * Stores each argument reference as given, without copies or null checks. The primary and
     * secondary proficiency lists alternate in the parameter list, unlike the field order, and
     * since all share the type List<ListObject>, swapped arguments still compile. classSpells is
     * not a parameter.
     */
    public CharacterClass(int id, String name, int hitDice, int hitDiceSize, int hpAtFirst, int hpAtFirstModifierId, int hpGainDice, int hpGainDiceSize, int hpGainModifierId, int spellCastingAbilityId, List<ListObject> armorProfs, List<ListObject> armorSecondaryProfs, List<ListObject> armorTypeProfs, List<ListObject> armorTypeSecondaryProfs, List<ListObject> languageProfs, List<ListObject> languageSecondaryProfs, List<ListObject> savingThrowProfs, List<ListObject> savingThrowSecondaryProfs, List<ListObject> skillProfs, List<ListObject> skillSecondaryProfs, List<ListObject> toolProfs, List<ListObject> toolSecondaryProfs, List<ListObject> weaponProfs, List<ListObject> weaponSecondaryProfs, List<ListObject> weaponTypeProfs, List<ListObject> weaponTypeSecondaryProfs, CasterType casterType, boolean requiresSpellPreparation, List<Subclass> subclasses, List<Integer> abilityScoreIncreases, int numSkills, List<Skill> classSkills, int numTools, List<ListObject> toolCategoriesToChooseFrom) {
        this.id = id;
        this.name = name;
        this.hitDice = hitDice;
        this.hitDiceSize = hitDiceSize;
        this.hpAtFirst = hpAtFirst;
        this.hpAtFirstModifierId = hpAtFirstModifierId;
        this.hpGainDice = hpGainDice;
        this.hpGainDiceSize = hpGainDiceSize;
        this.hpGainModifierId = hpGainModifierId;
        this.spellCastingAbilityId = spellCastingAbilityId;
        this.armorProfs = armorProfs;
        this.armorSecondaryProfs = armorSecondaryProfs;
        this.armorTypeProfs = armorTypeProfs;
        this.armorTypeSecondaryProfs = armorTypeSecondaryProfs;
        this.languageProfs = languageProfs;
        this.languageSecondaryProfs = languageSecondaryProfs;
        this.savingThrowProfs = savingThrowProfs;
        this.savingThrowSecondaryProfs = savingThrowSecondaryProfs;
        this.skillProfs = skillProfs;
        this.skillSecondaryProfs = skillSecondaryProfs;
        this.toolProfs = toolProfs;
        this.toolSecondaryProfs = toolSecondaryProfs;
        this.weaponProfs = weaponProfs;
        this.weaponSecondaryProfs = weaponSecondaryProfs;
        this.weaponTypeProfs = weaponTypeProfs;
        this.weaponTypeSecondaryProfs = weaponTypeSecondaryProfs;
        this.casterType = casterType;
        this.requiresSpellPreparation = requiresSpellPreparation;
        this.subclasses = subclasses;
        this.abilityScoreIncreases = abilityScoreIncreases;
        this.numSkills = numSkills;
        this.classSkills = classSkills;
        this.numTools = numTools;
        this.toolCategoriesToChooseFrom = toolCategoriesToChooseFrom;
    }

    @JsonIgnore
    public int save(SQLiteDatabase db, List<Subclass> removedSubclasses){
        // An id of 0 marks an instance that has no ClassesTable row yet.
        int saveId = this.id;

        if (saveId == 0){
            // The insert must run before the child tables are written, because they are keyed by
            // the id it returns. this.id is not updated here, so the caller takes the new id from
            // the return value.
            saveId = ClassesTable.insert(db, name, hitDice, hitDiceSize, hpAtFirst, hpAtFirstModifierId, hpGainDice, hpGainDiceSize, hpGainModifierId, spellCastingAbilityId, casterType.getId(), requiresSpellPreparation, Util.joinIds(abilityScoreIncreases), numSkills, numTools);
        } else {
            ClassesTable.update(db, saveId, name, hitDice, hitDiceSize, hpAtFirst, hpAtFirstModifierId, hpGainDice, hpGainDiceSize, hpGainModifierId, spellCastingAbilityId, casterType.getId(), requiresSpellPreparation, Util.joinIds(abilityScoreIncreases), numSkills, numTools);
        }

        // Each child table receives the class id together with its full lists, primary and
        // secondary as a pair, so a change to either list is saved only by calling save again.
        ClassArmorProfsTable.update(db, saveId, armorProfs, armorSecondaryProfs);
        ClassArmorTypesProfsTable.update(db, saveId, armorTypeProfs, armorTypeSecondaryProfs);
        ClassLanguageProfsTable.update(db, saveId, languageProfs, languageSecondaryProfs);
        ClassSavingThrowProfsTable.update(db, saveId, savingThrowProfs, savingThrowSecondaryProfs);
        ClassSkillProfsTable.update(db, saveId, skillProfs, skillSecondaryProfs);
        ClassToolProfsTable.update(db, saveId, toolProfs, toolSecondaryProfs);
        ClassWeaponProfsTable.update(db, saveId, weaponProfs, weaponSecondaryProfs);
        ClassWeaponTypeProfsTable.update(db, saveId, weaponTypeProfs, weaponTypeSecondaryProfs);
        ClassSkillsTable.update(db, saveId, classSkills);
        ClassToolCategoriesToChooseTable.update(db, saveId, toolCategoriesToChooseFrom);
        // removedSubclasses goes through as given; importItem passes null here.
        SubclassesTable.updateSubclasses(db, saveId, subclasses, removedSubclasses);

        // On insert this is the new row id; on update it equals the id that came in.
        return saveId;
    }

    @JsonIgnore
    private boolean isProficient(List<ListObject> profs, int id){
        // Linear scan that returns on the first id match, so duplicate entries are harmless; an
        // empty list returns false, and a null list throws NullPointerException.
        for (int i = 0; i < profs.size(); i++){
            if (profs.get(i).getId() == id){
                return true;
            }
        }

        return false;
    }

    @JsonIgnore
    public boolean isSavingThrowProficient(int savingThrowId){
        return isProficient(savingThrowProfs, savingThrowId);
    }

    @JsonIgnore
    public boolean isArmorTypeProficient(int armorTypeId){
        return isProficient(armorTypeProfs, armorTypeId);
    }

    @JsonIgnore
    public boolean isArmorProficient(int armorId){
        return isProficient(armorProfs, armorId);
    }

    @JsonIgnore
    public boolean isWeaponTypeProficient(int weaponTypeId){
        return isProficient(weaponTypeProfs, weaponTypeId);
    }

    @JsonIgnore
    public boolean isWeaponProficient(int weaponId){
        return isProficient(weaponProfs, weaponId);
    }

    @JsonIgnore
    public boolean isSkillProficient(int skillId){
        return isProficient(skillProfs, skillId);
    }

    @JsonIgnore
    public boolean isLanguageProficient(int languageId){
        return isProficient(languageProfs, languageId);
    }

    @JsonIgnore
    public boolean isToolProficient(int toolId){
        return isProficient(toolProfs, toolId);
    }

    /**
     * The secondary checks search the secondary lists only; an id present only in the primary list
     * returns false here.
     */
    @JsonIgnore
    public boolean isSavingThrowSecondaryProficient(int savingThrowId){
        return isProficient(savingThrowSecondaryProfs, savingThrowId);
    }

    @JsonIgnore
    public boolean isArmorTypeSecondaryProficient(int armorTypeId){
        return isProficient(armorTypeSecondaryProfs, armorTypeId);
    }

    @JsonIgnore
    public boolean isArmorSecondaryProficient(int armorId){
        return isProficient(armorSecondaryProfs, armorId);
    }

    @JsonIgnore
    public boolean isWeaponTypeSecondaryProficient(int weaponTypeId){
        return isProficient(weaponTypeSecondaryProfs, weaponTypeId);
    }

    @JsonIgnore
    public boolean isWeaponSecondaryProficient(int weaponId){
        return isProficient(weaponSecondaryProfs, weaponId);
    }

    @JsonIgnore
    public boolean isSkillSecondaryProficient(int skillId){
        return isProficient(skillSecondaryProfs, skillId);
    }

    @JsonIgnore
    public boolean isLanguageSecondaryProficient(int languageId){
        return isProficient(languageSecondaryProfs, languageId);
    }

    @JsonIgnore
    public boolean isToolSecondaryProficient(int toolId){
        return isProficient(toolSecondaryProfs, toolId);
    }

    //grab the subclass passed in if it exists within this class
    @JsonIgnore
    public Subclass getSubclass(int subclassId){
        // Returns the first subclass whose id matches, or null when none does, so callers must
        // handle a null result.
        for (int i = 0; i < subclasses.size(); i++){
            if (subclasses.get(i).getId() == subclassId){
                return subclasses.get(i);
            }
        }

        return null;
    }

    @JsonIgnore
    public CasterType getCasterType(int subclassId){
        // A subclassId of 0 means no subclass was chosen and returns the class's own caster type
        // without searching. Example: if the class caster id is 2, a subclass with caster id 0
        // gets 2, one with caster id 5 gets 5, and an id not found in subclasses also gets 2.
        if (subclassId == 0){
            return casterType;
        }

        Subclass subclass = getSubclass(subclassId);

        if (subclass != null){
            CasterType subclassCaster = subclass.getCasterType();
            // A subclass caster type with id 0 counts as not set, so the class's type is returned
            // in its place.
            if (subclassCaster.getId() == 0){
                return casterType;
            }

            return subclassCaster;
        }

        return casterType;
    }

    //START GETTERS AND SETTERS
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

    public void setName(String name) {
        this.name = name;
    }

    public int getHitDice() {
        return hitDice;
    }

    /**
     * Multiplies the per-level count by level; for hitDice 1 at level 5 this gives 5. Level 0
     * gives 0.
     */
    public int getHitDice(int level){ return hitDice * level; }

    public void setHitDice(int hitDice) {
        this.hitDice = hitDice;
    }

    public int getHitDiceSize() {
        return hitDiceSize;
    }

    public void setHitDiceSize(int hitDiceSize) {
        this.hitDiceSize = hitDiceSize;
    }

    public int getHpAtFirst() {
        return hpAtFirst;
    }

    public void setHpAtFirst(int hpAtFirst) {
        this.hpAtFirst = hpAtFirst;
    }

    public int getHpAtFirstModifierId() {
        return hpAtFirstModifierId;
    }

    public void setHpAtFirstModifierId(int hpAtFirstModifierId) {
        this.hpAtFirstModifierId = hpAtFirstModifierId;
    }

    public int getHpGainDice() {
        return hpGainDice;
    }

    public void setHpGainDice(int hpGainDice) {
        this.hpGainDice = hpGainDice;
    }

    public int getHpGainDiceSize() {
        return hpGainDiceSize;
    }

    public void setHpGainDiceSize(int hpGainDiceSize) {
        this.hpGainDiceSize = hpGainDiceSize;
    }

    public int getHpGainModifierId() {
        return hpGainModifierId;
    }

    public void setHpGainModifierId(int hpGainModifierId) {
        this.hpGainModifierId = hpGainModifierId;
    }

    public int getSpellCastingAbilityId() {
        return spellCastingAbilityId;
    }

    public void setSpellCastingAbilityId(int spellCastingAbilityId) {
        this.spellCastingAbilityId = spellCastingAbilityId;
    }

    public List<ListObject> getArmorProfs() {
        return armorProfs;
    }

    public void setArmorProfs(List<ListObject> armorProfs) {
        this.armorProfs = armorProfs;
    }

    public List<ListObject> getLanguageProfs() {
        return languageProfs;
    }

    public void setLanguageProfs(List<ListObject> languageProfs) {
        this.languageProfs = languageProfs;
    }

    public List<ListObject> getSavingThrowProfs() {
        return savingThrowProfs;
    }

    public void setSavingThrowProfs(List<ListObject> savingThrowProfs) {
        this.savingThrowProfs = savingThrowProfs;
    }

    public List<ListObject> getSkillProfs() {
        return skillProfs;
    }

    public void setSkillProfs(List<ListObject> skillProfs) {
        this.skillProfs = skillProfs;
    }

    public List<ListObject> getToolProfs() {
        return toolProfs;
    }

    public void setToolProfs(List<ListObject> toolProfs) {
        this.toolProfs = toolProfs;
    }

    public List<ListObject> getWeaponProfs() {
        return weaponProfs;
    }

    public void setWeaponProfs(List<ListObject> weaponProfs) {
        this.weaponProfs = weaponProfs;
    }

    @JsonIgnore
    public List<SpellSlots> getSpellSlots(){
        // Uses only the class's own caster type; to honor a subclass override, call
        // getCasterType(subclassId) instead.
        return casterType.getSpellSlots();
    }

    public List<ListObject> getArmorTypeProfs() {
        return armorTypeProfs;
    }

    public void setArmorTypeProfs(List<ListObject> armorTypeProfs) {
        this.armorTypeProfs = armorTypeProfs;
    }

    public List<ListObject> getWeaponTypeProfs() {
        return weaponTypeProfs;
    }

    public void setWeaponTypeProfs(List<ListObject> weaponTypeProfs) {
        this.weaponTypeProfs = weaponTypeProfs;
    }

    public CasterType getCasterType() {
        return casterType;
    }

    public void setCasterType(CasterType casterType) {
        this.casterType = casterType;
    }

    public boolean isRequiresSpellPreparation() {
        return requiresSpellPreparation;
    }

    public void setRequiresSpellPreparation(boolean requiresSpellPreparation) {
        this.requiresSpellPreparation = requiresSpellPreparation;
    }

    public List<Subclass> getSubclasses() {
        return subclasses;
    }

    public void setSubclasses(List<Subclass> subclasses) {
        this.subclasses = subclasses;
    }

    public List<ListObject> getArmorSecondaryProfs() {
        return armorSecondaryProfs;
    }

    public void setArmorSecondaryProfs(List<ListObject> armorSecondaryProfs) {
        this.armorSecondaryProfs = armorSecondaryProfs;
    }

    public List<ListObject> getArmorTypeSecondaryProfs() {
        return armorTypeSecondaryProfs;
    }

    public void setArmorTypeSecondaryProfs(List<ListObject> armorTypeSecondaryProfs) {
        this.armorTypeSecondaryProfs = armorTypeSecondaryProfs;
    }

    public List<ListObject> getLanguageSecondaryProfs() {
        return languageSecondaryProfs;
    }

    public void setLanguageSecondaryProfs(List<ListObject> languageSecondaryProfs) {
        this.languageSecondaryProfs = languageSecondaryProfs;
    }

    public List<ListObject> getSavingThrowSecondaryProfs() {
        return savingThrowSecondaryProfs;
    }

    public void setSavingThrowSecondaryProfs(List<ListObject> savingThrowSecondaryProfs) {
        this.savingThrowSecondaryProfs = savingThrowSecondaryProfs;
    }

    public List<ListObject> getSkillSecondaryProfs() {
        return skillSecondaryProfs;
    }

    public void setSkillSecondaryProfs(List<ListObject> skillSecondaryProfs) {
        this.skillSecondaryProfs = skillSecondaryProfs;
    }

    public List<ListObject> getToolSecondaryProfs() {
        return toolSecondaryProfs;
    }

    public void setToolSecondaryProfs(List<ListObject> toolSecondaryProfs) {
        this.toolSecondaryProfs = toolSecondaryProfs;
    }

    public List<ListObject> getWeaponSecondaryProfs() {
        return weaponSecondaryProfs;
    }

    public void setWeaponSecondaryProfs(List<ListObject> weaponSecondaryProfs) {
        this.weaponSecondaryProfs = weaponSecondaryProfs;
    }

    public List<ListObject> getWeaponTypeSecondaryProfs() {
        return weaponTypeSecondaryProfs;
    }

    public void setWeaponTypeSecondaryProfs(List<ListObject> weaponTypeSecondaryProfs) {
        this.weaponTypeSecondaryProfs = weaponTypeSecondaryProfs;
    }

    public List<Integer> getAbilityScoreIncreases() {
        return abilityScoreIncreases;
    }

    public void setAbilityScoreIncreases(List<Integer> abilityScoreIncreases) {
        this.abilityScoreIncreases = abilityScoreIncreases;
    }

    public List<ListObject> getClassSpells() {
        return classSpells;
    }

    public void setClassSpells(List<ListObject> classSpells) {
        this.classSpells = classSpells;
    }

    //intentionally does nothing; ids are looked up from classSpells instead
    public void setClassSpellIds(List<Integer> spellIds){

    }

    @JsonIgnore
    public List<Integer> getClassSpellIds(SQLiteDatabase db){
        // Returning early also keeps an empty name list from reaching SpellsTable.getSpellIds.
        if (classSpells == null || classSpells.size() == 0){
            return new ArrayList<>();
        }

        String arr = "";

        // Builds a comma-separated list of quoted names, adding the separator before every name
        // except the first. For the names A and B the result is 'A', 'B'.
        for (int i = 0; i < classSpells.size(); i++){
            if (!arr.equals("")){
                arr += ", ";
            }

            // Each name passes through Util.getSafeString before it is wrapped in single quotes.
            arr += "'" + Util.getSafeString(classSpells.get(i).getName()) + "'";
        }

        // Spells are matched by name, not by the ListObject ids, so a spell whose name differs
        // from the SpellsTable entry yields no id.
        return SpellsTable.getSpellIds(db, arr);
    }

    public int getNumSkills() {
        return numSkills;
    }

    public void setNumSkills(int numSkills) {
        this.numSkills = numSkills;
    }

    public List<Skill> getClassSkills() {
        return classSkills;
    }

    public void setClassSkills(List<Skill> classSkills) {
        this.classSkills = classSkills;
    }

    @JsonIgnore
    public boolean isClassSkill(int skillId){
        // Linear scan of classSkills by Skill id; an empty list returns false.
        for (int i = 0; i < classSkills.size(); i++){
            if (classSkills.get(i).getId() == skillId){
                return true;
            }
        }

        return false;
    }

    public int getNumTools() {
        return numTools;
    }

    public void setNumTools(int numTools) {
        this.numTools = numTools;
    }

    public List<ListObject> getToolCategoriesToChooseFrom() {
        return toolCategoriesToChooseFrom;
    }

    public void setToolCategoriesToChooseFrom(List<ListObject> toolCategoriesToChooseFrom) {
        this.toolCategoriesToChooseFrom = toolCategoriesToChooseFrom;
    }

    @JsonIgnore
    public boolean isToolToChoose(int toolProfTypeId){
        // Matches by ListObject id against the tool categories the player may choose from; an
        // empty list returns false.
        for (int i = 0; i < toolCategoriesToChooseFrom.size(); i++){
            if (toolCategoriesToChooseFrom.get(i).getId() == toolProfTypeId){
                return true;
            }
        }

        return false;
    }
    //END GETTERS AND SETTERS

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer originalId) {
        // A null originalId resets the id to 0 so save inserts a new row; otherwise save updates
        // the row with that id, so an existing row with that id is overwritten.
        if (originalId == null){
            this.setId(0);
        } else {
            this.setId(originalId);
        }

        // Passes null for removedSubclasses because an imported copy carries no list of subclasses
        // to delete.
        return save(db, null);
    }
}
