/*
 * Compares a character's class levels before and after a level up and turns the gains into
 * LevelUpFilter entries. Each class that gained levels gets its own set, and the race gets one
 * from the change in total level. The constructor builds the filters at once from the lists and
 * race it receives. The totals are summed only during that build, so the later setters change
 * stored values without rebuilding the filters.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class LevelUp {

    private List<LevelUpFilter> filters;
    private List<ChosenClassSubclass> oldClasses, newClasses;
    /**
     * Sums of class levels taken over newClasses only, filled while the filters are built.
     */
    private int totalOldLevel, totalNewLevel;
    private Race race;

    public LevelUp(List<ChosenClassSubclass> oldClasses, List<ChosenClassSubclass> newClasses, Race race) {

        // Initializing variables
        totalOldLevel = 0;
        totalNewLevel = 0;

        // Init
        this.oldClasses = oldClasses;
        this.newClasses = newClasses;
        this.race = race;

        // Setting up the filters
        setFilters();
    }

    /**
     * Walks the new class list in order and finds each class's old level by class ID. A class
     * going from 2 to 4 yields a filter with 2 levels gained, starting at level 3. A class new to
     * the character (old level 0) first gets a filter with 1 level gained and starting level 0,
     * then one starting at level 1.
     */
    private void setFilters() {

        // Creating the filters of this level up
        filters = new ArrayList<>();
        for (int i = 0; i < newClasses.size(); i++) {

            // Variables
            ChosenClassSubclass chosenClassSubclass = newClasses.get(i);
            int oldClassLevel, newClassLevel;
            oldClassLevel = getOldClassLevel(chosenClassSubclass);
            newClassLevel = chosenClassSubclass.getClassLevel();
            // Because only newClasses is walked, a class present in oldClasses but absent from
            // newClasses adds nothing to totalOldLevel.
            totalOldLevel += oldClassLevel;
            totalNewLevel += newClassLevel;

            // Gaining levels
            if (oldClassLevel < newClassLevel) {
                if (oldClassLevel == 0) {
                    filters.add(new LevelUpFilter(chosenClassSubclass.getCharacterClass(), chosenClassSubclass.getSubclass(), null, 1, 0));
                }
                LevelUpFilter filter = new LevelUpFilter(chosenClassSubclass.getCharacterClass(),
                        chosenClassSubclass.getSubclass(),
                        null,
                        newClassLevel - oldClassLevel,
                        oldClassLevel + 1);
                filters.add(filter);
            }
        }

        // Adding in race features
        if (totalOldLevel < totalNewLevel) {
            if (totalOldLevel == 0) {
                filters.add(new LevelUpFilter(null, null, race, 1, 0));
            }
            filters.add(new LevelUpFilter(null, null, race, totalNewLevel - totalOldLevel, totalOldLevel + 1));
        }
    }

    /**
     * Returns the level of the first old entry with the same class ID, or 0 when the class was not
     * held before.
     */
    private int getOldClassLevel(ChosenClassSubclass chosenClassSubclass) {
        for (int i = 0; i < oldClasses.size(); i++) {
            if (oldClasses.get(i).getCharacterClass().getId() == chosenClassSubclass.getCharacterClass().getId()) {
                return oldClasses.get(i).getClassLevel();
            }
        }
        return 0;
    }

    public List<LevelUpFilter> getFilters() {
        return filters;
    }

    public List<ChosenClassSubclass> getOldClasses() {
        return oldClasses;
    }

    public void setOldClasses(List<ChosenClassSubclass> oldClasses) {
        this.oldClasses = oldClasses;
    }

    public List<ChosenClassSubclass> getNewClasses() {
        return newClasses;
    }

    public void setNewClasses(List<ChosenClassSubclass> newClasses) {
        this.newClasses = newClasses;
    }

    public Race getRace() {
        return race;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    /**
     * Replaces the list directly and leaves the totals untouched.
     */
    public void setFilters(List<LevelUpFilter> filters) {
        this.filters = filters;
    }

    public int getTotalOldLevel() {
        return totalOldLevel;
    }

    public void setTotalOldLevel(int totalOldLevel) {
        this.totalOldLevel = totalOldLevel;
    }

    public int getTotalNewLevel() {
        return totalNewLevel;
    }

    public void setTotalNewLevel(int totalNewLevel) {
        this.totalNewLevel = totalNewLevel;
    }
}
