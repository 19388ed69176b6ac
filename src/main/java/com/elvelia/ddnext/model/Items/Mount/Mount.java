/*
 * Custom mount that keeps its own id, name, cost, notes and speed and carrying-capacity modifiers
 * on top of a MountCategory. It persists through MountsTable instead of the category table that
 * MountObject uses. Speed and capacity are the category value plus the modifier, and the full
 * notes join the category notes with its own. An id of 0 marks an unsaved mount: save inserts,
 * otherwise it updates and returns the same id.
 */
package com.elvelia.ddnext.model.Items.Mount;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class Mount extends MountObject implements DDNextDriveImport {
	private int id;
	private String name;
	private int speedMod;
	private int carryingCapacityMod;
	private String notes;
	
	//cost can get changed
	private int cost;
	private String costUnits;
	
	public Mount() {
		super();
		this.id = 0;
		this.name = "";
		this.speedMod = 0;
		this.carryingCapacityMod = 0;
		this.notes = "";
		this.cost = 0;
		// Units default to GP here, while a new MountCategory starts with empty units.
		this.costUnits = "GP";
	}

	public Mount(int id, String name, MountCategory category, int speedMod, int carryingCapacityMod, int cost, String costUnits, String notes,
					int characterItemId, int containerId, EquipmentSlot slot, boolean equipped) {
		super(category, characterItemId, containerId, slot, equipped);
		this.id = id;
		this.name = name;
		this.speedMod = speedMod;
		this.carryingCapacityMod = carryingCapacityMod;
		this.notes = notes;
		this.cost = cost;
		this.costUnits = costUnits;
	}
	
	public void updateFromBasicMount(SQLiteDatabase db) {
		// Sends this mount's values along with the category id as its base.
		MountsTable.updateFromBasicMount(db, id, name, category.getId(), cost, costUnits, speedMod, carryingCapacityMod, notes);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public int getCost() {
		return cost;
	}

	@Override
	public String getCostUnits() {
		return costUnits;
	}

	@Override
	public String getNotes() {
		return notes;
	}

	@Override
	@JsonIgnore
	public String getFullNotes() {
		// This local shadows the field and holds the category notes, which must not be null.
		// Example: category notes "Trained" and own notes "Saddle" give "Trained\nSaddle"; empty
		// category notes give just "Saddle".
		String notes = category.getNotes();
		if (notes.equals("")) {
			return getNotes();
		} else {
			return notes + "\n" + getNotes();
		}
	}

	@Override
	@JsonIgnore
	public EquipmentType getEquipmentType() {
		return EquipmentType.MOUNT;
	}

	@Override
	@JsonIgnore
	public int save(SQLiteDatabase db) {
		if (this.id == 0) {
			// The returned id is not stored in the field, so callers must call setId before saving
			// again.
			return MountsTable.insert(db, name, category.getId(), cost, costUnits, speedMod, carryingCapacityMod, notes);
		} else {
			MountsTable.update(db, id, name, category.getId(), cost, costUnits, speedMod, carryingCapacityMod, notes);
			return id;
		}
	}
	
	@Override
	public void delete(SQLiteDatabase db) {
		MountsTable.delete(db, id);
	}

	@Override
	@JsonIgnore
	public int getSpeed() {
		// Example: category speed 60 with speedMod -10 gives 50.
		return category.getSpeed() + speedMod;
	}

	@Override
	@JsonIgnore
	public int getCarryingCapacity() {
		return category.getCarryingCapacity() + carryingCapacityMod;
	}

	@Override
	public void setCost(int cost) {
		this.cost = cost;
	}

	@Override
	public void setCostUnits(String costUnits) {
		this.costUnits = costUnits;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public int getSpeedMod() {
		return speedMod;
	}

	public void setSpeedMod(int speedMod) {
		this.speedMod = speedMod;
	}

	public int getCarryingCapacityMod() {
		return carryingCapacityMod;
	}

	public void setCarryingCapacityMod(int carryingCapacityMod) {
		this.carryingCapacityMod = carryingCapacityMod;
	}

	@Override
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer characterId) {
		return 0;
	}
	
	
}
