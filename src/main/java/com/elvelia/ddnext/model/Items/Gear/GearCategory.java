/*
 * Holds the catalogue data for one kind of gear (cost, weight, notes, use and equip flags, slot
 * type and container flags) and writes it to the gears table through GearsTable. An id of 0 marks
 * a row not yet stored: save then inserts and returns the new id; otherwise it updates the row and
 * returns the same id. GearObject wraps one instance and sends its saves, deletes and catalogue
 * getters here, so edits made through getCategory() are what get persisted.
 */
package com.elvelia.ddnext.model.Items.Gear;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;

public class GearCategory implements DDNextDriveImport {
	private int id;
	private String name;
	private int cost;
	private String costUnits;
	private double weight;
	private String notes;
	private boolean useable;
	private boolean equippable;
	private EquipmentSlotType equipmentSlotType;
	/**
	 * When this is true, GearObject builds a Container view from this category and copies
	 * ignoreWeightOfContents into it.
	 */
	private boolean isContainer;
	private boolean ignoreWeightOfContents;

	public GearCategory() {
		super();
		// Every field starts with a non-null value, including a fresh EquipmentSlotType, because
		// save calls equipmentSlotType.getId() and would throw on null.
		this.id = 0;
		this.name = "";
		this.cost = 0;
		this.costUnits = "";
		this.weight = 0.0;
		this.notes = "";
		this.useable = false;
		this.equippable = false;
		this.equipmentSlotType = new EquipmentSlotType();
		this.isContainer = false;
		this.ignoreWeightOfContents = false;
	}
	
	/**
	 * Parameter order puts notes after equipmentSlotType, unlike the field order, and Gear passes
	 * its arguments in this order.
	 */
	public GearCategory(int id, String name, int cost, String costUnits, double weight, boolean useable,
			boolean equippable, EquipmentSlotType equipmentSlotType, String notes, boolean isContainer, boolean ignoreWeightOfContents) {
		super();
		this.id = id;
		this.name = name;
		this.cost = cost;
		this.costUnits = costUnits;
		this.weight = weight;
		this.notes = notes;
		this.useable = useable;
		this.equippable = equippable;
		this.equipmentSlotType = equipmentSlotType;
		this.isContainer = isContainer;
		this.ignoreWeightOfContents = ignoreWeightOfContents;
	}

	@JsonIgnore
	public int save(SQLiteDatabase db) {
		// Insert returns the new id but does not assign it to the field, so callers must call
		// setId with it; a second save before that would insert another row.
		if (this.id == 0) {
			return GearsTable.insert(db, name, useable, equippable, equipmentSlotType.getId(),
					 cost, costUnits, weight, notes, isContainer, ignoreWeightOfContents);
		} else {
			GearsTable.update(db, id, name, useable, equippable, equipmentSlotType.getId(),
					 cost, costUnits, weight, notes, isContainer, ignoreWeightOfContents);
			// Update leaves the id unchanged, so the current id is returned.
			return id;
		}
	}

	public void delete(SQLiteDatabase db) {
		// The id is not cleared afterwards, so a later save on this object would call update on
		// the removed id.
		GearsTable.delete(db, id);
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

	public boolean isUseable() {
		return useable;
	}

	public void setUseable(boolean useable) {
		this.useable = useable;
	}

	public boolean isEquippable() {
		return equippable;
	}

	public void setEquippable(boolean equippable) {
		this.equippable = equippable;
	}

	public EquipmentSlotType getEquipmentSlotType() {
		return equipmentSlotType;
	}

	public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
		this.equipmentSlotType = equipmentSlotType;
	}

	public boolean isContainer() {
		return isContainer;
	}

	public void setContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}

	public boolean isIgnoreWeightOfContents() {
		return ignoreWeightOfContents;
	}

	public void setIgnoreWeightOfContents(boolean ignoreWeightOfContents) {
		this.ignoreWeightOfContents = ignoreWeightOfContents;
	}
	
	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer characterId) {
		return 0;
	}
}
