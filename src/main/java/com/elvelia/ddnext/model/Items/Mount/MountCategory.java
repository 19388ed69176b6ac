/*
 * Catalogue data for a kind of mount (cost, speed, carrying capacity, notes and slot type), stored
 * through MountCategoriesTable. MountObject forwards its id, name, cost, notes, save and delete
 * here, and Mount adds its own modifiers on top of speed and capacity. An id of 0 means unsaved:
 * save inserts and returns the table's id, otherwise it updates and returns the current id.
 */
package com.elvelia.ddnext.model.Items.Mount;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;

public class MountCategory implements DDNextDriveImport {
	/**
	 * These fields are protected, so subclasses and classes in this package can reach them
	 * directly.
	 */
	protected int id;
	protected String name;
	protected int cost;
	protected String costUnits;
	protected int speed;
	protected int carryingCapacity;
	protected String notes;
	protected EquipmentSlotType equipmentSlotType;
	
	public MountCategory() {
		super();
		this.id = 0;
		this.name = "";
		this.cost = 0;
		this.costUnits = "";
		this.speed = 0;
		this.carryingCapacity = 0;
		this.notes = "";
		// Slot type starts as a fresh object rather than null, so callers of getEquipmentSlotType
		// get a value.
		this.equipmentSlotType = new EquipmentSlotType();
	}

	public MountCategory(int id, String name, int cost, String costUnits, int speed, int carryingCapacity,
						String notes, EquipmentSlotType equipmentSlotType) {
		super();
		this.id = id;
		this.name = name;
		this.cost = cost;
		this.costUnits = costUnits;
		this.speed = speed;
		this.carryingCapacity = carryingCapacity;
		this.notes = notes;
		this.equipmentSlotType = equipmentSlotType;
	}

	@JsonIgnore
	public int save(SQLiteDatabase db) {
		if (this.id == 0) {
			// The slot type is not passed to MountCategoriesTable, so save does not store it;
			// insert's id is also not assigned to the field.
			return MountCategoriesTable.insert(db, name, cost, costUnits, speed, carryingCapacity, notes);
		} else {
			MountCategoriesTable.update(db, id, name, cost, costUnits, speed, carryingCapacity, notes);
			return id;
		}
	}
	
	public void delete(SQLiteDatabase db) {
		MountCategoriesTable.delete(db, id);
	}
	
	public void updateFromCustomMount(SQLiteDatabase db) {
		// Sends the same values as update, but through the table's updateFromCustomMount, which
		// BasicMount uses.
		MountCategoriesTable.updateFromCustomMount(db, id, name, cost, costUnits, speed, carryingCapacity, notes);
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

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getCarryingCapacity() {
		return carryingCapacity;
	}

	public void setCarryingCapacity(int carryingCapacity) {
		this.carryingCapacity = carryingCapacity;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public EquipmentSlotType getEquipmentSlotType() {
		return equipmentSlotType;
	}

	public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
		this.equipmentSlotType = equipmentSlotType;
	}

	@JsonIgnore
	public double getWeight() {
		// Always 0.0, matching the zero weight that MountObject reports.
		return 0.0;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer characterId) {
		return 0;
	}
	
	
}
