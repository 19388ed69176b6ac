/*
 * Stores a language's name, script and an int hash, and writes itself through LanguagesTable. An
 * id of 0 marks a record not yet saved; the id is left out of JSON because its getter is ignored
 * by Jackson.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class Language implements DDNextDriveImport {

	private int id;
	private String name;
	private String script;
	private int hash;

	public Language() {
		this.id = 0;
		this.name = "";
		this.script = "";
		this.hash = 0;
	}
	
	public Language(int id, String name, String script, int hash) {
		this.id = id;
		this.name = name;
		this.script = script;
		this.hash = hash;
	}
	
	/**
	 * Inserts when id is 0 and returns what the insert returns; otherwise updates that row and
	 * returns the existing id. The returned id is not stored here, so callers must pass it to
	 * setId before saving again or another row is inserted.
	 */
	public int save(SQLiteDatabase database) {
		if (this.id == 0) {
			return LanguagesTable.insert(database, this.name, this.script, this.hash);
		}
		else {
			LanguagesTable.update(database, this.id, this.name, this.script, this.hash);
			return this.id;
		}
	}
	
	public void delete(SQLiteDatabase database) {
		LanguagesTable.deleteLanguage(database, this.id);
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
	
	public String getScript() {
		return script;
	}
	
	public void setScript(String script) {
		this.script = script;
	}

	public int getHash() {
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase database, Integer toOldId) {
		return 0;
	}
	
}
