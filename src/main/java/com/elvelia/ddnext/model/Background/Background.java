/*
 * Models a character background that can inherit from a parent background, forming a chain that
 * ends where parentBackground is null. The combined getters, the proficiency checks and the choice
 * counts walk up that chain by recursion, joining or summing this background's own data with each
 * ancestor's. save writes the main row first and then hands the resulting id, with each list, to
 * its own table class; delete works from the stored id alone. The no-argument constructor gives
 * empty lists, while the full constructor keeps the references it is given.
 */
package com.elvelia.ddnext.model.Background;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundToolCategoriesToChooseTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundTraitsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundArmorProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundArmorTypeProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundLanguageProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundSkillProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundToolProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundWeaponProfsTable;
import com.elvelia.ddnext.db.tables.backgrounds.profs.BackgroundWeaponTypeProfsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherited data is never copied into a child; each query reaches it through parentBackground at
 * call time, so changing a parent is seen by every child that points to it.
 */
public class Background implements DDNextDriveImport {
    /**
     * Zero marks a background with no stored row yet: save inserts when it sees 0 and updates
     * otherwise.
     */
    private int id;
    private String name;
    /**
     * Null ends the chain. Every recursive method here stops only at null, so a chain that loops
     * back to itself would recurse without end.
     */
    private Background parentBackground;
    private String description;
    /**
     * These five lists hold only this background's own entries; the getAll methods add the
     * ancestors' entries in front of them.
     */
    private List<BackgroundDetail> variations;
    private List<BackgroundDetail> personalities;
    private List<BackgroundDetail> ideals;
    private List<BackgroundDetail> bonds;
    private List<BackgroundDetail> flaws;

    /**
     * Each proficiency list is matched only by ListObject.getId() against the id a check is given;
     * nothing else in an entry is compared.
     */
    private List<ListObject> armorProfs;
    private List<ListObject> armorTypeProfs;
    private List<ListObject> languageProfs;
    private List<ListObject> savingThrowProfs;
    private List<ListObject> skillProfs;
    private List<ListObject> toolProfs;
    private List<ListObject> weaponProfs;
    private List<ListObject> weaponTypeProfs;

    /**
     * A count of picks rather than a list; getTotalNumLanguages and getTotalNumTools add the
     * ancestors' counts to these.
     */
    private int numLanguages;
    private int numTools;
    /**
     * Holds the tool categories that isToolToChoose searches by id.
     */
    private List<ListObject> toolCategoriesToChooseFrom;

    /**
     * Lists start empty, not null, so the size-based loops in the checks and getAll methods work
     * on a fresh object; id 0 makes the first save an insert.
     */
    public Background() {
        id = 0;
        parentBackground = null;
        name = "";
        description = "";
        variations = new ArrayList<>();
        personalities = new ArrayList<>();
        ideals = new ArrayList<>();
        bonds = new ArrayList<>();
        flaws = new ArrayList<>();
        armorProfs = new ArrayList<>();
        armorTypeProfs = new ArrayList<>();
        languageProfs = new ArrayList<>();
        savingThrowProfs = new ArrayList<>();
        skillProfs = new ArrayList<>();
        toolProfs = new ArrayList<>();
        weaponProfs = new ArrayList<>();
        weaponTypeProfs = new ArrayList<>();
        numLanguages = 0;
        numTools = 0;
        toolCategoriesToChooseFrom = new ArrayList<>();
    }

    /**
     * The checks and getAll methods call size() on these lists, so passing null for one of them
     * makes those calls throw NullPointerException.
     */
    public Background(int id, String name, Background parentBackground, String description, List<BackgroundDetail> variations,
                      List<BackgroundDetail> personalities, List<BackgroundDetail> ideals, List<BackgroundDetail> bonds,
                      List<BackgroundDetail> flaws, List<ListObject> armorProfs, List<ListObject> armorTypeProfs,
                      List<ListObject> languageProfs, List<ListObject> savingThrowProfs, List<ListObject> skillProfs,
                      List<ListObject> toolProfs, List<ListObject> weaponProfs, List<ListObject> weaponTypeProfs,
                      int numLanguages, int numTools, List<ListObject> toolCategoriesToChooseFrom) {
        this.id = id;
        this.name = name;
        this.parentBackground = parentBackground;
        this.description = description;
        this.variations = variations;
        this.personalities = personalities;
        this.ideals = ideals;
        this.bonds = bonds;
        this.flaws = flaws;
        this.armorProfs = armorProfs;
        this.armorTypeProfs = armorTypeProfs;
        this.languageProfs = languageProfs;
        this.savingThrowProfs = savingThrowProfs;
        this.skillProfs = skillProfs;
        this.toolProfs = toolProfs;
        this.weaponProfs = weaponProfs;
        this.weaponTypeProfs = weaponTypeProfs;
        this.numLanguages = numLanguages;
        this.numTools = numTools;
        this.toolCategoriesToChooseFrom = toolCategoriesToChooseFrom;
    }

    /*****************
     * Database
     *****************/
    @JsonIgnore
    public int save(SQLiteDatabase db, List<BackgroundDetail> options) {
        // The new row id is only returned and is not stored in the id field, so a caller that
        // wants later saves to update must call setId with the value save returns.
        int thisId = id;
        // Zero is written as the parent id when there is no parent, the same value that marks an
        // unsaved background.
        int parentId = (parentBackground != null) ? parentBackground.getId() : 0;
        if (id == 0) {
            // The insert must come first because every table written below is keyed by thisId,
            // which for a new background exists only after this call.
            thisId = BackgroundsTable.insert(db, name, parentId, description, numLanguages, numTools);
        } else {
            BackgroundsTable.update(db, id, name, parentId, description, numLanguages, numTools);
        }

        // Update Variations, Personality, Ideals, Bonds, Flaws
        BackgroundTraitsTable.updateTraits(db, thisId, variations, personalities, ideals, bonds, flaws, options);

        // Each proficiency table gets this background's own list only; inherited proficiencies
        // stay in the parent's rows and are reached through the parent id.
        BackgroundArmorProfsTable.update(db, thisId, armorProfs);
        BackgroundArmorTypeProfsTable.update(db, thisId, armorTypeProfs);
        BackgroundLanguageProfsTable.update(db, thisId, languageProfs);
        BackgroundSavingThrowProfsTable.update(db, thisId, savingThrowProfs);
        BackgroundSkillProfsTable.update(db, thisId, skillProfs);
        BackgroundToolProfsTable.update(db, thisId, toolProfs);
        BackgroundWeaponProfsTable.update(db, thisId, weaponProfs);
        BackgroundWeaponTypeProfsTable.update(db, thisId, weaponTypeProfs);

        // The tool-choice categories follow the same pattern, keyed by the same id as the
        // proficiency lists.
        BackgroundToolCategoriesToChooseTable.update(db, thisId, toolCategoriesToChooseFrom);

        // For a background that was already stored this is its existing id; for a new one it is
        // the value returned by the insert.
        return thisId;
    }

    /**
     * Only the stored id is passed on, so the result depends on id having been set, either from
     * loading or from setId after save.
     */
    public void delete(SQLiteDatabase db) {
        BackgroundsTable.deleteBackground(db, id);
    }

    /*****************
     * Proficiencies checks
     *****************/
    @JsonIgnore
    public boolean isTotalSavingThrowProficient(int savingThrowId) {
        if (isSavingThrowProficient(savingThrowId)) return true;
        return isParentSavingThrowProficient(savingThrowId);
    }

    /**
     * Calls the parent's isTotal method rather than its own-list check, so proficiencies from
     * grandparents and higher are found as well.
     */
    @JsonIgnore
    public boolean isParentSavingThrowProficient(int savingThrowId) {
        if (parentBackground != null) return parentBackground.isTotalSavingThrowProficient(savingThrowId);
        return false;
    }

    /**
     * Linear scan that stops at the first matching id; an empty list gives false.
     */
    @JsonIgnore
    public boolean isSavingThrowProficient(int savingThrowId) {
        for (int i = 0; i < savingThrowProfs.size(); i++) {
            if (savingThrowProfs.get(i).getId() == savingThrowId) return true;
        }
        return false;
    }

    /**
     * Armor types follow the same own-then-ancestors rule as saving throws.
     */
    @JsonIgnore
    public boolean isTotalArmorTypeProficient(int armorTypeId) {
        if (isArmorTypeProficient(armorTypeId)) return true;
        return isParentArmorTypeProficient(armorTypeId);
    }

    @JsonIgnore
    public boolean isParentArmorTypeProficient(int armorTypeId) {
        if (parentBackground != null) return parentBackground.isTotalArmorTypeProficient(armorTypeId);
        return false;
    }

    @JsonIgnore
    public boolean isArmorTypeProficient(int armorTypeId) {
        for (int i = 0; i < armorTypeProfs.size(); i++) {
            if (armorTypeProfs.get(i).getId() == armorTypeId) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, applied to individual armor ids.
     */
    @JsonIgnore
    public boolean isTotalArmorProficient(int armorId) {
        if (isArmorProficient(armorId)) return true;
        return isParentArmorProficient(armorId);
    }

    @JsonIgnore
    public boolean isParentArmorProficient(int armorId) {
        if (parentBackground != null) return parentBackground.isTotalArmorProficient(armorId);
        return false;
    }

    @JsonIgnore
    public boolean isArmorProficient(int armorId) {
        for (int i = 0; i < armorProfs.size(); i++) {
            if (armorProfs.get(i).getId() == armorId) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, applied to weapon type ids.
     */
    @JsonIgnore
    public boolean isTotalWeaponTypeProficient(int weaponTypeId) {
        if (isWeaponTypeProficient(weaponTypeId)) return true;
        return isParentWeaponTypeProficient(weaponTypeId);
    }

    @JsonIgnore
    public boolean isParentWeaponTypeProficient(int weaponTypeId) {
        if (parentBackground != null) return parentBackground.isTotalWeaponTypeProficient(weaponTypeId);
        return false;
    }

    @JsonIgnore
    public boolean isWeaponTypeProficient(int weaponTypeId) {
        for (int i = 0; i < weaponTypeProfs.size(); i++) {
            if (weaponTypeProfs.get(i).getId() == weaponTypeId) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, applied to individual weapon ids.
     */
    @JsonIgnore
    public boolean isTotalWeaponProficient(int weaponId) {
        if (isWeaponProficient(weaponId)) return true;
        return isParentWeaponProficient(weaponId);
    }

    @JsonIgnore
    public boolean isParentWeaponProficient(int weaponId) {
        if (parentBackground != null) return parentBackground.isTotalWeaponProficient(weaponId);
        return false;
    }

    @JsonIgnore
    public boolean isWeaponProficient(int weaponId) {
        for (int i = 0; i < weaponProfs.size(); i++) {
            if (weaponProfs.get(i).getId() == weaponId) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, applied to skills.
     */
    @JsonIgnore
    public boolean isTotalSkillProficient(int skillId) {
        if (isSkillProficient(skillId)) return true;
        return isParentSkillProficient(skillId);
    }

    @JsonIgnore
    public boolean isParentSkillProficient(int skillId) {
        if (parentBackground != null) return parentBackground.isTotalSkillProficient(skillId);
        return false;
    }

    @JsonIgnore
    public boolean isSkillProficient(int skillId) {
        for (int i = 0; i < skillProfs.size(); i++) {
            if (skillProfs.get(i).getId() == skillId) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, applied to languages.
     */
    @JsonIgnore
    public boolean isTotalLanguageProficient(int languageId) {
        if (isLanguageProficient(languageId)) return true;
        return isParentLanguageProficient(languageId);
    }

    @JsonIgnore
    public boolean isParentLanguageProficient(int languageId) {
        if (parentBackground != null) return parentBackground.isTotalLanguageProficient(languageId);
        return false;
    }

    @JsonIgnore
    public boolean isLanguageProficient(int languageId) {
        for (int i = 0; i < languageProfs.size(); i++) {
            if (languageProfs.get(i).getId() == languageId) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, applied to tools.
     */
    @JsonIgnore
    public boolean isTotalToolProficient(int toolId) {
        if (isToolProficient(toolId)) return true;
        return isParentToolProficient(toolId);
    }

    @JsonIgnore
    public boolean isParentToolProficient(int toolId) {
        if (parentBackground != null) return parentBackground.isTotalToolProficient(toolId);
        return false;
    }

    @JsonIgnore
    public boolean isToolProficient(int toolId) {
        for (int i = 0; i < toolProfs.size(); i++) {
            if (toolProfs.get(i).getId() == toolId) return true;
        }
        return false;
    }


    /*****************
     * Getters and Setters
     *****************/

    @JsonIgnore
    @Override
    public int importItem(SQLiteDatabase db, Integer result) {
        return 0;
    }

    @JsonIgnore
    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    /**
     * Returns only this background's own variations; use getAllVariations to include inherited
     * ones.
     */
    public List<BackgroundDetail> getVariations() { return variations; }

    @JsonIgnore
    public List<BackgroundDetail> getAllVariations() {
        // With no parent this returns the field itself rather than a copy, so changes a caller
        // makes to the result also change this background.
        if (parentBackground == null) return variations;
        else {
            List<BackgroundDetail> parentVariations = parentBackground.getAllVariations();
            List<BackgroundDetail> totalVariations = new ArrayList<>();
            for (int i = 0; i < parentVariations.size(); i++) {
                totalVariations.add(parentVariations.get(i));
            }
            for (int i = 0; i < variations.size(); i++) {
                totalVariations.add(variations.get(i));
            }
            return totalVariations;
        }
    }

    /**
     * Inherited variations only, without this background's own; with no parent it returns a new
     * empty list.
     */
    @JsonIgnore
    public List<BackgroundDetail> getParentVariations() {
        if (parentBackground == null) return new ArrayList<>();
        else return parentBackground.getAllVariations();
    }

    public void setVariations(List<BackgroundDetail> variations) { this.variations = variations; }

    public List<BackgroundDetail> getPersonalities() { return personalities; }

    @JsonIgnore
    public List<BackgroundDetail> getAllPersonalities() {
        if (parentBackground == null) return personalities;
        else {
            List<BackgroundDetail> parentPersonalities = parentBackground.getAllPersonalities();
            List<BackgroundDetail> totalPersonalities = new ArrayList<>();
            for (int i = 0; i < parentPersonalities.size(); i++) {
                totalPersonalities.add(parentPersonalities.get(i));
            }
            for (int i = 0; i < personalities.size(); i++) {
                totalPersonalities.add(personalities.get(i));
            }
            return totalPersonalities;
        }
    }

    @JsonIgnore
    public List<BackgroundDetail> getParentPersonalities() {
        if (parentBackground == null) return new ArrayList<>();
        else return parentBackground.getAllPersonalities();
    }

    public void setPersonalities(List<BackgroundDetail> personalities) { this.personalities = personalities; }

    public List<BackgroundDetail> getIdeals() { return ideals; }

    @JsonIgnore
    public List<BackgroundDetail> getAllIdeals() {
        if (parentBackground == null) return ideals;
        else {
            List<BackgroundDetail> parentIdeals = parentBackground.getAllIdeals();
            List<BackgroundDetail> totalIdeals = new ArrayList<>();
            for (int i = 0; i < parentIdeals.size(); i++) {
                totalIdeals.add(parentIdeals.get(i));
            }
            for (int i = 0; i < ideals.size(); i++) {
                totalIdeals.add(ideals.get(i));
            }
            return totalIdeals;
        }
    }

    @JsonIgnore
    public List<BackgroundDetail> getParentIdeals() {
        if (parentBackground == null) return new ArrayList<>();
        else return parentBackground.getAllIdeals();
    }

    public void setIdeals(List<BackgroundDetail> ideals) { this.ideals = ideals; }

    public List<BackgroundDetail> getBonds() { return bonds; }

    @JsonIgnore
    public List<BackgroundDetail> getAllBonds() {
        if (parentBackground == null) return bonds;
        else {
            List<BackgroundDetail> parentBonds = parentBackground.getAllBonds();
            List<BackgroundDetail> totalBonds = new ArrayList<>();
            for (int i = 0; i < parentBonds.size(); i++) {
                totalBonds.add(parentBonds.get(i));
            }
            for (int i = 0; i < bonds.size(); i++) {
                totalBonds.add(bonds.get(i));
            }
            return totalBonds;
        }
    }

    @JsonIgnore
    public List<BackgroundDetail> getParentBonds() {
        if (parentBackground == null) return new ArrayList<>();
        else return parentBackground.getAllBonds();
    }

    public void setBonds(List<BackgroundDetail> bonds) { this.bonds = bonds; }

    public List<BackgroundDetail> getFlaws() { return flaws; }

    @JsonIgnore
    public List<BackgroundDetail> getAllFlaws() {
        if (parentBackground == null) return flaws;
        else {
            List<BackgroundDetail> parentFlaws = parentBackground.getAllFlaws();
            List<BackgroundDetail> totalFlaws = new ArrayList<>();
            for (int i = 0; i < parentFlaws.size(); i++) {
                totalFlaws.add(parentFlaws.get(i));
            }
            for (int i = 0; i < flaws.size(); i++) {
                totalFlaws.add(flaws.get(i));
            }
            return totalFlaws;
        }
    }

    @JsonIgnore
    public List<BackgroundDetail> getParentFlaws() {
        if (parentBackground == null) return new ArrayList<>();
        else return parentBackground.getAllFlaws();
    }

    public void setFlaws(List<BackgroundDetail> flaws) { this.flaws = flaws; }

    @JsonIgnore
    public List<BackgroundDetail> getTraits(BackgroundDetailType type) {
        switch (type) {
            case VARIATION: return variations;
            case PERSONALITY: return personalities;
            case IDEAL: return ideals;
            case BOND: return bonds;
            case FLAW: return flaws;
            default: return new ArrayList<>();
        }
    }

    public Background getParentBackground() { return parentBackground; }

    public void setParentBackground(Background parentBackground) { this.parentBackground = parentBackground; }

    public List<ListObject> getArmorProfs() { return armorProfs; }

    public void setArmorProfs(List<ListObject> armorProfs) { this.armorProfs = armorProfs; }

    public List<ListObject> getArmorTypeProfs() { return armorTypeProfs; }

    public void setArmorTypeProfs(List<ListObject> armorTypeProfs) { this.armorTypeProfs = armorTypeProfs; }

    public List<ListObject> getLanguageProfs() { return languageProfs; }

    public void setLanguageProfs(List<ListObject> languageProfs) { this.languageProfs = languageProfs; }

    public List<ListObject> getSavingThrowProfs() { return savingThrowProfs; }

    public void setSavingThrowProfs(List<ListObject> savingThrowProfs) { this.savingThrowProfs = savingThrowProfs; }

    public List<ListObject> getSkillProfs() { return skillProfs; }

    public void setSkillProfs(List<ListObject> skillProfs) { this.skillProfs = skillProfs; }

    public List<ListObject> getToolProfs() { return toolProfs; }

    public void setToolProfs(List<ListObject> toolProfs) { this.toolProfs = toolProfs; }

    public List<ListObject> getWeaponProfs() { return weaponProfs; }

    public void setWeaponProfs(List<ListObject> weaponProfs) { this.weaponProfs = weaponProfs; }

    public List<ListObject> getWeaponTypeProfs() { return weaponTypeProfs; }

    public void setWeaponTypeProfs(List<ListObject> weaponTypeProfs) { this.weaponTypeProfs = weaponTypeProfs; }

    @JsonIgnore
    private BackgroundDetail getBackgroundDetail(int id, List<BackgroundDetail> backgroundDetails) {
        for (int i = 0; i < backgroundDetails.size(); i++) {
            BackgroundDetail backgroundDetail = backgroundDetails.get(i);
            if (backgroundDetail.getId() == id) return backgroundDetail;
        }
        return new BackgroundDetail();
    }

    /**
     * Reverse lookup by exact, case-sensitive description equality; the first match wins and 0 is
     * returned when nothing matches, the same value the personality getter treats as no selection.
     */
    public int getDetailId(List<BackgroundDetail> options, String text) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getDescription().equals(text)) return options.get(i).getId();
        }
        return 0;
    }

    @JsonIgnore
    public String getVariation(int variationId) { return getBackgroundDetail(variationId, getAllVariations()).getDescription(); }

    @JsonIgnore
    public String getPersonality(int personalityId) { return getPersonality(personalityId, 0); }

    @JsonIgnore
    public String getPersonality(int personality1Id, int personality2Id) {
        String personalityText = "";
        if (personality1Id != 0) personalityText = getBackgroundDetail(personality1Id, getAllPersonalities()).getDescription();
        if (personality2Id != 0) {
            // The blank-line separator is added only when there is already text, so a lone second
            // personality does not start with newlines.
            if (!personalityText.equals("")) personalityText += "\n\n";
            personalityText += getBackgroundDetail(personality2Id, getAllPersonalities()).getDescription();
        }
        return personalityText;
    }

    @JsonIgnore
    public String getIdeal(int idealId) { return getBackgroundDetail(idealId, getAllIdeals()).getDescription(); }

    @JsonIgnore
    public String getBond(int bondId) { return getBackgroundDetail(bondId, getAllBonds()).getDescription(); }

    @JsonIgnore
    public String getFlaw(int flawId) { return getBackgroundDetail(flawId, getAllFlaws()).getDescription(); }

    public int getNumLanguages() { return numLanguages; }

    public void setNumLanguages(int numLanguages) { this.numLanguages = numLanguages; }

    @JsonIgnore
    public int getTotalNumLanguages() {
        int total = getNumLanguages();
        if (parentBackground != null) total += parentBackground.getTotalNumLanguages();
        return total;
    }

    public int getNumTools() { return numTools; }

    public void setNumTools(int numTools) { this.numTools = numTools; }

    @JsonIgnore
    public int getTotalNumTools() {
        int total = getNumTools();
        if (parentBackground != null) total += parentBackground.getTotalNumTools();
        return total;
    }

    public List<ListObject> getToolCategoriesToChooseFrom() { return toolCategoriesToChooseFrom; }

    public void setToolCategoriesToChooseFrom(List<ListObject> toolCategoriesToChooseFrom) { this.toolCategoriesToChooseFrom = toolCategoriesToChooseFrom; }

    @JsonIgnore
    public boolean isTotalToolToChoose(int toolTypeId) {
        if (isToolToChoose(toolTypeId)) return true;
        return isParentToolToChoose(toolTypeId);
    }

    @JsonIgnore
    public boolean isParentToolToChoose(int toolTypeId) {
        if (parentBackground != null) return parentBackground.isTotalToolToChoose(toolTypeId);
        return false;
    }

    @JsonIgnore
    public boolean isToolToChoose(int toolTypeId) {
        for (int i = 0; i < toolCategoriesToChooseFrom.size(); i++) {
            if (toolCategoriesToChooseFrom.get(i).getId() == toolTypeId) return true;
        }
        return false;
    }

}
