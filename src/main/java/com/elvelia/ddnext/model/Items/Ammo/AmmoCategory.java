/*
 * Holds a base ammunition type with its name, cost, weight and notes, and writes it to
 * AmmoCategoriesTable. AmmoObject subclasses keep one of these and pass their id, save and delete
 * to it, and BasicAmmo also reports its name, cost, weight and notes from it.
 */
package com.elvelia.ddnext.model.Items.Ammo;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class AmmoCategory implements DDNextDriveImport {

	/**
	 * Database id of the category; 0 means not yet inserted, and isType matches against it.
	 */
	protected int id;
	protected String name;
	protected int cost;
	protected String costUnits;
	protected double weight;
	protected String notes;

	public AmmoCategory() {
		this.id = 0;
		this.name = "";
		this.cost = 0;
		this.costUnits = "GP";
		this.weight = 0.00;
		this.notes = "";
	}

	public AmmoCategory(int id, String name, int cost, String costUnits, double weight,
			String notes) {
		this.id = id;
		this.name = name;
		this.cost = cost;
		this.costUnits = costUnits;
		this.weight = weight;
		this.notes = notes;
	}

	/**
	 * Inserts when id is 0 and returns the insert's result without storing it in id; otherwise
	 * updates the row and returns the existing id.
	 */
	public int save(SQLiteDatabase db) {
		if (id == 0) {
			return AmmoCategoriesTable.insert(db, name, cost, costUnits, 
					weight, notes);
		} else {
			AmmoCategoriesTable.update(db, id, name, cost, costUnits,
					weight, notes);
			return id;
		}
	}

	public void delete(SQLiteDatabase db) {
		AmmoCategoriesTable.delete(db, id);
	}

	public void updateFromCustomAmmo(SQLiteDatabase db) {
		AmmoCategoriesTable.updateFromCustomAmmo(db, id, name, cost,
				costUnits, weight, notes);
	}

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

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getCostUnits() {
		return costUnits;
	}

	public void setCostUnits(String costUnits) {
		this.costUnits = costUnits;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isType(int ammoTypeId) {
		return id == ammoTypeId;
	}

	@JsonIgnore
	public boolean compareTo(AmmoCategory ammoCategory) {
		if (ammoCategory == null) {
			return false;
		}
		return getName().equals(ammoCategory.getName())
				&& getCost() == ammoCategory.getCost()
				&& getCostUnits().equals(ammoCategory.getCostUnits())
				&& getWeight() == ammoCategory.getWeight()
				&& getNotes().equals(ammoCategory.getNotes());
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer ddDriveId) {
		return 0;
	}

}
