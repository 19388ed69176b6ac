package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * One row of the conditions table: a fixed id, its name and its rules text.
 */
public class Condition implements DDNextDriveImport {

	private int id;
	private String name;
	private String description;

	public Condition() {
		this.id = 0;
		this.name = "";
		this.description = "";
	}

	public Condition(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Conditions are fixed rows, so import is a no-op and always reports 0.
	 */
	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase database, Integer toOldId) {
		return 0;
	}
}
