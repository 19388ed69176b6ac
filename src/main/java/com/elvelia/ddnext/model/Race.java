/*
 * Holds one race's speeds, ability modifiers, proficiency lists and counts, plus an optional
 * parent race whose values it builds on. The getTotal* and isTotal* methods climb the parentRace
 * chain recursively: speeds and modifiers add each level to its parent's total, size comes from
 * the topmost race, and a proficiency counts if this race or any ancestor lists its id. save
 * writes the race row through RacesTable, then hands the eight proficiency lists to their tables
 * under that row's id. importItem picks insert or update by setting the id first, then calls save.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceArmorProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceArmorTypesProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceLanguageProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceSavingThrowProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceSkillProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceToolProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceWeaponProfsTable;
import com.elvelia.ddnext.db.tables.races.profs.RaceWeaponTypeProfsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DDNextDriveImport through importItem, which turns an import key into the id that save
 * uses to choose between insert and update.
 */
public class Race implements DDNextDriveImport {
    private int id;
    private String name;
    private int speed;
    private int flyingSpeed;
    private int swimmingSpeed;
    private int climbingSpeed;
    private int crawlingSpeed;
    private int burrowSpeed;
    /**
     * The chain must end at a race whose parent is null, because every getTotal* and isTotal*
     * method recurses up it until it finds one.
     */
    private Race parentRace;
    private String size;
    private int strMod;
    private int dexMod;
    private int conMod;
    private int intMod;
    private int wisMod;
    private int chaMod;
    /**
     * All eight lists are matched only by ListObject id in the is*Proficient checks, and save
     * hands each whole list to its own table.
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
     * Both counts are per race; getTotalNumAbilities and getTotalNumLanguages add them up along
     * the parent chain.
     */
    private int numAbilities;
    private int numLanguages;

    /**
     * An id of 0 makes save insert a new row. Lists start empty rather than null, so the
     * proficiency loops and the table updates in save have something to walk.
     */
    public Race() {
        id = 0;
        name = "";
        speed = 0;
        flyingSpeed = 0;
        swimmingSpeed = 0;
        climbingSpeed = 0;
        crawlingSpeed = 0;
        burrowSpeed = 0;
        parentRace = null;
        size = "";
        strMod = 0;
        dexMod = 0;
        conMod = 0;
        intMod = 0;
        wisMod = 0;
        chaMod = 0;
        armorProfs = new ArrayList<>();
        armorTypeProfs = new ArrayList<>();
        languageProfs = new ArrayList<>();
        savingThrowProfs = new ArrayList<>();
        skillProfs = new ArrayList<>();
        toolProfs = new ArrayList<>();
        weaponProfs = new ArrayList<>();
        weaponTypeProfs = new ArrayList<>();
        numAbilities = 0;
        numLanguages = 0;
    }

    /**
     * Lists are stored by reference, and a null list makes the matching is*Proficient check throw.
     * The speed arguments come after the lists here, unlike the field order.
     */
    public Race(int id, String name, int speed, Race parentRace,
                String size, int strMod, int dexMod, int conMod,
                int intMod, int wisMod, int chaMod, List<ListObject> armorProfs,
                List<ListObject> armorTypeProfs, List<ListObject> languageProfs, List<ListObject> savingThrowProfs,
                List<ListObject> skillProfs, List<ListObject> toolProfs, List<ListObject> weaponProfs,
                List<ListObject> weaponTypeProfs, int flyingSpeed, int swimmingSpeed,
                int climbingSpeed, int crawlingSpeed, int burrowSpeed, int numAbilities,
                int numLanguages) {
        this.id = id;
        this.name = name;
        this.speed = speed;
        this.parentRace = parentRace;
        this.size = size;
        this.strMod = strMod;
        this.dexMod = dexMod;
        this.conMod = conMod;
        this.intMod = intMod;
        this.wisMod = wisMod;
        this.chaMod = chaMod;
        this.armorProfs = armorProfs;
        this.armorTypeProfs = armorTypeProfs;
        this.languageProfs = languageProfs;
        this.savingThrowProfs = savingThrowProfs;
        this.skillProfs = skillProfs;
        this.toolProfs = toolProfs;
        this.weaponProfs = weaponProfs;
        this.weaponTypeProfs = weaponTypeProfs;
        this.flyingSpeed = flyingSpeed;
        this.swimmingSpeed = swimmingSpeed;
        this.climbingSpeed = climbingSpeed;
        this.crawlingSpeed = crawlingSpeed;
        this.burrowSpeed = burrowSpeed;
        this.numAbilities = numAbilities;
        this.numLanguages = numLanguages;
    }

    @JsonIgnore
    public int save(SQLiteDatabase db) {
        // Starts as the current id so the update branch writes the proficiency tables under the
        // existing key.
        int addId = this.id;
        // Stays 0 when there is no parent; that is the value written to the race row for a
        // top-level race.
        int pid = 0;

        if(parentRace != null) {
            pid = parentRace.getId();
        }

        // An id of 0 means the race has no row yet. The key that insert returns is used for the
        // proficiency tables and returned, but the id field itself is left as 0.
        if(id == 0) {
            addId = RacesTable.insert(db, name, speed, flyingSpeed, climbingSpeed, crawlingSpeed,
                    swimmingSpeed, burrowSpeed, pid, size,
                    strMod, dexMod, conMod, intMod, wisMod, chaMod, numAbilities, numLanguages);
        } else {
            // Both RacesTable calls take the speeds in the order flying, climbing, crawling,
            // swimming, burrow, which differs from the constructor's order.
            RacesTable.update(db, id, name, speed, flyingSpeed, climbingSpeed, crawlingSpeed,
                    swimmingSpeed, burrowSpeed, pid, size,
                    strMod, dexMod, conMod, intMod, wisMod, chaMod, numAbilities, numLanguages);
        }

        // These run after the race row is written so that a newly inserted race already has the
        // key they are stored under.
        RaceArmorProfsTable.update(db, addId, armorProfs);
        RaceArmorTypesProfsTable.update(db, addId, armorTypeProfs);
        RaceLanguageProfsTable.update(db, addId, languageProfs);
        RaceSavingThrowProfsTable.update(db, addId, savingThrowProfs);
        RaceSkillProfsTable.update(db, addId, skillProfs);
        RaceToolProfsTable.update(db, addId, toolProfs);
        RaceWeaponProfsTable.update(db, addId, weaponProfs);
        RaceWeaponTypeProfsTable.update(db, addId, weaponTypeProfs);

        return addId;
    }

    /**
     * Checks this race's own list first and only then asks the parent. For example, a subrace with
     * no saving throws whose parent lists id 3 returns true for 3 through
     * isParentSavingThrowProficient.
     */
    @JsonIgnore
    public boolean isTotalSavingThrowProficient(int id) {
        if(isSavingThrowProficient(id)) return true;
        else return isParentSavingThrowProficient(id);
    }

    /**
     * Recurses through the parent's isTotal check, so every ancestor is searched; returns false at
     * the top of the chain.
     */
    @JsonIgnore
    public boolean isParentSavingThrowProficient(int id) {
        if(parentRace != null) return parentRace.isTotalSavingThrowProficient(id);
        else return false;
    }

    /**
     * Linear scan by id only; an empty list gives false.
     */
    @JsonIgnore
    public boolean isSavingThrowProficient(int id) {
        for(int i = 0; i < savingThrowProfs.size(); i++) {
            if(savingThrowProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same order as for saving throws: own list first, then the whole ancestor chain.
     */
    @JsonIgnore
    public boolean isTotalArmorTypeProficient(int id) {
        if(isArmorTypeProficient(id)) return true;
        else return isParentArmorTypeProficient(id);
    }

    @JsonIgnore
    public boolean isParentArmorTypeProficient(int id) {
        if(parentRace != null) return parentRace.isTotalArmorTypeProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isArmorTypeProficient(int id) {
        for(int i = 0; i < armorTypeProfs.size(); i++) {
            if(armorTypeProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, over the armor list.
     */
    @JsonIgnore
    public boolean isTotalArmorProficient(int id) {
        if(isArmorProficient(id)) return true;
        else return isParentArmorProficient(id);
    }

    @JsonIgnore
    public boolean isParentArmorProficient(int id) {
        if(parentRace != null) return parentRace.isTotalArmorProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isArmorProficient(int id) {
        for(int i = 0; i < armorProfs.size(); i++) {
            if(armorProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, over the weapon-type list.
     */
    @JsonIgnore
    public boolean isTotalWeaponTypeProficient(int id) {
        if(isWeaponTypeProficient(id)) return true;
        else return isParentWeaponTypeProficient(id);
    }

    @JsonIgnore
    public boolean isParentWeaponTypeProficient(int id) {
        if(parentRace != null) return parentRace.isTotalWeaponTypeProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isWeaponTypeProficient(int id) {
        for(int i = 0; i < weaponTypeProfs.size(); i++) {
            if(weaponTypeProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, over the weapon list.
     */
    @JsonIgnore
    public boolean isTotalWeaponProficient(int id) {
        if(isWeaponProficient(id)) return true;
        else return isParentWeaponProficient(id);
    }

    @JsonIgnore
    public boolean isParentWeaponProficient(int id) {
        if(parentRace != null) return parentRace.isTotalWeaponProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isWeaponProficient(int id) {
        for(int i = 0; i < weaponProfs.size(); i++) {
            if(weaponProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, over the skill list.
     */
    @JsonIgnore
    public boolean isTotalSkillProficient(int id) {
        if(isSkillProficient(id)) return true;
        else return isParentSkillProficient(id);
    }

    @JsonIgnore
    public boolean isParentSkillProficient(int id) {
        if(parentRace != null) return parentRace.isTotalSkillProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isSkillProficient(int id) {
        for(int i = 0; i < skillProfs.size(); i++) {
            if(skillProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, over the language list.
     */
    @JsonIgnore
    public boolean isTotalLanguageProficient(int id) {
        if(isLanguageProficient(id)) return true;
        else return isParentLanguageProficient(id);
    }

    @JsonIgnore
    public boolean isParentLanguageProficient(int id) {
        if(parentRace != null) return parentRace.isTotalLanguageProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isLanguageProficient(int id) {
        for(int i = 0; i < languageProfs.size(); i++) {
            if(languageProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * Same own-then-ancestors lookup, over the tool list.
     */
    @JsonIgnore
    public boolean isTotalToolProficient(int id) {
        if(isToolProficient(id)) return true;
        else return isParentToolProficient(id);
    }

    @JsonIgnore
    public boolean isParentToolProficient(int id) {
        if(parentRace != null) return parentRace.isTotalToolProficient(id);
        else return false;
    }

    @JsonIgnore
    public boolean isToolProficient(int id) {
        for(int i = 0; i < toolProfs.size(); i++) {
            if(toolProfs.get(i).getId() == id) return true;
        }
        return false;
    }

    /**
     * With this getter ignored, the id stays out of JSON, so an imported race gets its id from the
     * key passed to importItem.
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

    public void setName(String name) {
        this.name = name;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Adds this race's speed to the parent's total and clamps at zero at each level. Example:
     * parent 30 and child -5 give 25. Because the parent's total is clamped before the child adds
     * to it, grandparent 10, parent -20, child +5 gives 5, not -5.
     */
    @JsonIgnore
    public int getTotalSpeed() {
        if(parentRace != null) {
            int spd = parentRace.getTotalSpeed() + speed;
            return spd < 0 ? 0 : spd;
        } else return speed < 0 ? 0 : speed;
    }

    /**
     * Same summing and per-level clamp at zero as getTotalSpeed, applied to flying speed; the next
     * four methods do the same for their speeds.
     */
    @JsonIgnore
    public int getTotalFlyingSpeed() {
        if(parentRace != null) {
            int spd = parentRace.getTotalFlyingSpeed() + flyingSpeed;
            return spd < 0 ? 0 : spd;
        } else return flyingSpeed < 0 ? 0 : flyingSpeed;
    }

    @JsonIgnore
    public int getTotalSwimmingSpeed() {
        if(parentRace != null) {
            int spd = parentRace.getTotalSwimmingSpeed() + swimmingSpeed;
            return spd < 0 ? 0 : spd;
        } else return swimmingSpeed < 0 ? 0 : swimmingSpeed;
    }

    @JsonIgnore
    public int getTotalClimbingSpeed() {
        if(parentRace != null) {
            int spd = parentRace.getTotalClimbingSpeed() + climbingSpeed;
            return spd < 0 ? 0 : spd;
        } else return climbingSpeed < 0 ? 0 : climbingSpeed;
    }

    @JsonIgnore
    public int getTotalCrawlingSpeed() {
        if(parentRace != null) {
            int spd = parentRace.getTotalCrawlingSpeed() + crawlingSpeed;
            return spd < 0 ? 0 : spd;
        } else return crawlingSpeed < 0 ? 0 : crawlingSpeed;
    }

    @JsonIgnore
    public int getTotalBurrowSpeed() {
        if(parentRace != null) {
            int spd = parentRace.getTotalBurrowSpeed() + burrowSpeed;
            return spd < 0 ? 0 : spd;
        } else return burrowSpeed < 0 ? 0 : burrowSpeed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public Race getParentRace() {
        return parentRace;
    }

    public void setParentRace(Race parentRace) {
        this.parentRace = parentRace;
    }

    /**
     * A race with a parent always reports the topmost ancestor's size, so setSize on a subrace
     * does not change what this returns or what gets serialized.
     */
    public String getSize() {
        if(parentRace != null) {
            return parentRace.getSize();
        } else return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Sums the modifier up the chain with no clamping, so totals can go negative. Example: parent
     * +2 and child +1 give 3; the other getTotal ability methods work the same way.
     */
    @JsonIgnore
    public int getTotalStr() {
        if(parentRace != null) return parentRace.getTotalStr() + strMod;
        else return strMod;
    }

    public int getStrMod() {
        return strMod;
    }

    public int getDexMod() {
        return dexMod;
    }

    public int getConMod() {
        return conMod;
    }

    public int getIntMod() {
        return intMod;
    }

    public int getWisMod() {
        return wisMod;
    }

    public int getChaMod() {
        return chaMod;
    }

    public void setStrMod(int strMod) {
        this.strMod = strMod;
    }

    @JsonIgnore
    public int getTotalDex() {
        if(parentRace != null) return parentRace.getTotalDex() + dexMod;
        else return dexMod;
    }

    public void setDexMod(int dexMod) {
        this.dexMod = dexMod;
    }

    @JsonIgnore
    public int getTotalCon() {
        if(parentRace != null) return parentRace.getTotalCon() + conMod;
        else return conMod;
    }

    public void setConMod(int conMod) {
        this.conMod = conMod;
    }

    @JsonIgnore
    public int getTotalInt() {
        if(parentRace != null) return parentRace.getTotalInt() + intMod;
        else return intMod;
    }

    public void setIntMod(int intMod) {
        this.intMod = intMod;
    }

    @JsonIgnore
    public int getTotalWis() {
        if(parentRace != null) return parentRace.getTotalWis() + wisMod;
        else return wisMod;
    }

    public void setWisMod(int wisMod) {
        this.wisMod = wisMod;
    }

    @JsonIgnore
    public int getTotalCha() {
        if(parentRace != null) return parentRace.getTotalCha() + chaMod;
        else return chaMod;
    }

    public void setChaMod(int chaMod) {
        this.chaMod = chaMod;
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

    public int getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(int flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }

    public int getSwimmingSpeed() {
        return swimmingSpeed;
    }

    public void setSwimmingSpeed(int swimmingSpeed) {
        this.swimmingSpeed = swimmingSpeed;
    }

    public int getClimbingSpeed() {
        return climbingSpeed;
    }

    public void setClimbingSpeed(int climbingSpeed) {
        this.climbingSpeed = climbingSpeed;
    }

    public int getCrawlingSpeed() {
        return crawlingSpeed;
    }

    public void setCrawlingSpeed(int crawlingSpeed) {
        this.crawlingSpeed = crawlingSpeed;
    }

    public int getBurrowSpeed() {
        return burrowSpeed;
    }

    public void setBurrowSpeed(int burrowSpeed) {
        this.burrowSpeed = burrowSpeed;
    }

    public int getNumAbilities() {
        return numAbilities;
    }

    public void setNumAbilities(int numAbilities) {
        this.numAbilities = numAbilities;
    }

    /**
     * Adds this race's count to every ancestor's. Example: parent 2 and child 1 give 3.
     */
    @JsonIgnore
    public int getTotalNumAbilities() {
        int numAbs = getNumAbilities();

        if(parentRace != null)
            numAbs = numAbs + parentRace.getTotalNumAbilities();

        return numAbs;
    }

    public int getNumLanguages() {
        return numLanguages;
    }

    public void setNumLanguages(int numLanguages) {
        this.numLanguages = numLanguages;
    }

    /**
     * Adds this race's language count to every ancestor's, as getTotalNumAbilities does.
     */
    @JsonIgnore
    public int getTotalNumLanguages() {
        int numLangs = getNumLanguages();

        if(parentRace != null)
            numLangs = numLangs + parentRace.getTotalNumLanguages();

        return numLangs;
    }

    /**
     * A null key resets the id to 0 so save inserts a new row. Any other key becomes the id, so
     * save updates the row with that key. Returns the id from save.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer key) {
        if(key == null) {
            setId(0);
        } else {
            setId(key);
        }

        return save(db);
    }
}
