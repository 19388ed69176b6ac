package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * One row of the levels table: the level number, the experience it starts at and its proficiency
 * bonus.
 */
public class CharacterLevel implements DDNextDriveImport {

	private int id;
	private int level;
	private int minExp;
	private int profBonus;

	public CharacterLevel() {
		this.id = 0;
		this.level = 1;
		this.minExp = 0;
		this.profBonus = 2;
	}

	public CharacterLevel(int id, int level, int minExp, int profBonus) {
		this.id = id;
		this.level = level;
		this.minExp = minExp;
		this.profBonus = profBonus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getMinExp() {
		return minExp;
	}

	public void setMinExp(int minExp) {
		this.minExp = minExp;
	}

	public int getProfBonus() {
		return profBonus;
	}

	public void setProfBonus(int profBonus) {
		this.profBonus = profBonus;
	}

	/**
	 * Levels are fixed rows, so import is a no-op and always reports 0.
	 */
	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase database, Integer toOldId) {
		return 0;
	}
}
