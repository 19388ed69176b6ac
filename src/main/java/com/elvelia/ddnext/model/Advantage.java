/*
 * Records whether a roll is made with advantage, disadvantage or neither, and picks which of two
 * rolls counts. It also converts to and from a compact int form: 0 for neither, 1 for advantage, 2
 * for disadvantage.
 */
package com.elvelia.ddnext.model;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class Advantage implements DDNextDriveImport {
	
	private boolean advantage;
	private boolean disadvantage;
	
	public Advantage() {
		this.advantage = false;
		this.disadvantage = false;
	}
	
	public Advantage(boolean advantage, boolean disadvantage) {
		this.advantage = advantage;
		this.disadvantage = disadvantage;
	}

    /**
     * Any value other than 1 or 2 sets neither flag.
     */
    public Advantage(int value) {
        this.advantage = (value == 1);
        this.disadvantage = (value == 2);
    }

	public boolean hasAdvantage() {
		return this.advantage;
	}

	public boolean isAdvantage() {
		return this.hasAdvantage();
	}

	public void setAdvantage(boolean advantage) {
		this.advantage = advantage;
	}

	public boolean hasDisadvantage() {
		return this.disadvantage;
	}

	public boolean isDisadvantage() {
		return this.hasDisadvantage();
	}

	public void setDisadvantage(boolean disadvantage) {
		this.disadvantage = disadvantage;
	}
	
	@JsonIgnore
	public int getResult(int roll1, int roll2) {
		// Advantage is checked first, so if both flags are set the higher roll is used; for rolls
		// 7 and 15 that gives 15, disadvantage alone gives 7, and neither gives roll1.
		if (this.advantage) {
			return (roll1 > roll2) ? roll1 : roll2;
		}
		else if (this.disadvantage) {
			return (roll1 < roll2) ? roll1 : roll2;
		}
		else {
			return roll1;
		}
	}
	
	@JsonIgnore
	public int getValue() {
		if (this.advantage) {
			return 1;
		}
		else if (this.disadvantage) {
			return 2;
		}
		else {
			return 0;
		}
	}
	
	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase database, Integer toOldId) {
		return 0;
	}

}
