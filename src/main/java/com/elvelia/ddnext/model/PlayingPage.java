/*
 * Lists the pages of the play screen, each with a numeric id and a display label, and maps stored
 * ids back to pages.
 */
package com.elvelia.ddnext.model;

public enum PlayingPage {
	CHARACTER_INFO(1, "Character Info"), 
	QUICK_ATTACK(2, "Quick Attack"), 
	EQUIPMENT(3, "Equipment"), 
	SPELLS(4, "Spells"), 
	FEATURES(5, "Features"), 
	SKILLS(6, "Skills"), 
	PROFICIENCIES(7, "Proficiencies"), 
	TRAITS(8, "Traits"), 
	NOTES(9, "Notes");
	
	private int pageId;
	private String name;
	
	private PlayingPage(int pageId, String name) {
		this.pageId = pageId;
		this.name = name;
	}
	
	public int getPageId() {
		return this.pageId;
	}
	
	/**
	 * Returns the label such as "Quick Attack", while the inherited name() still gives the
	 * constant's identifier.
	 */
	public String getName() {
		return this.name;
	}
	
	public static PlayingPage getPage(int pageId) {
		switch(pageId) {
		case 1: 
			return CHARACTER_INFO;
		case 2:
			return QUICK_ATTACK;
		case 3:
			return EQUIPMENT;
		case 4:
			return SPELLS;
		case 5:
			return FEATURES;
		case 6:
			return SKILLS;
		case 7:
			return PROFICIENCIES;
		case 8:
			return TRAITS;
		case 9:
			return NOTES;
		// Ids outside 1 to 9, including 0 and negatives, fall back to the first page.
		default:
			return CHARACTER_INFO;
		}
	}
}
