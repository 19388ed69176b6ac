package com.elvelia.ddnext.model;

/**
 * One row of the characters list. race is the race name and characterClass the class names,
 * one line per class.
 */
public class CharacterHighlight {

	private int id;
	private String name;
	private int level;
	private String race;
	private String characterClass;

	public CharacterHighlight(int id, String name, int level, String race, String characterClass) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.race = race;
		this.characterClass = characterClass;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getRace() {
		return race;
	}

	public String getCharacterClass() {
		return characterClass;
	}
}
