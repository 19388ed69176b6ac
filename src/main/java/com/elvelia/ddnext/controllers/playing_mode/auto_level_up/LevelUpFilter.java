/*
 * Holds one part of a level up used to pick features: either a class with its subclass, or a race,
 * plus how many levels were gained from which starting level. LevelUp fills either the class
 * fields or the race and leaves the others null. It uses starting level 0 with one level gained
 * for the extra entry added when a class or the character starts from level 0.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.Race;

/**
 * This is a set of filters for a level up. Simply the class, subclass or race, and range of levels gained
 */
public class LevelUpFilter {

    private CharacterClass characterClass;
    private Subclass subclass;
    private Race race;
    /**
     * levelsGained counts levels from startingLevel onward; for example, 2 gained from 3 covers
     * levels 3 and 4.
     */
    private int levelsGained, startingLevel;

    public LevelUpFilter(CharacterClass characterClass, Subclass subclass, Race race, int levelsGained, int startingLevel) {

        // Init
        this.characterClass = characterClass;
        this.subclass = subclass;
        this.race = race;
        this.levelsGained = levelsGained;
        this.startingLevel = startingLevel;
    }

    public CharacterClass getCharacterClass() {
        return characterClass;
    }

    public void setCharacterClass(CharacterClass characterClass) {
        this.characterClass = characterClass;
    }

    public int getLevelsGained() {
        return levelsGained;
    }

    public void setLevelsGained(int levelsGained) {
        this.levelsGained = levelsGained;
    }

    public int getStartingLevel() {
        return startingLevel;
    }

    public void setStartingLevel(int startingLevel) {
        this.startingLevel = startingLevel;
    }

    public Race getRace() {
        return race;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public Subclass getSubclass() {
        return subclass;
    }

    public void setSubclass(Subclass subclass) {
        this.subclass = subclass;
    }
}
