/*
 * Models a specific armor item with its own id, name, AC and saving-throw adjustments, cost,
 * weight and notes, layered on an ArmorCategory and stored through ArmorsTable. Combat values come
 * from adding this item's modifiers to the category's base values, and notes are the category's
 * notes followed by the item's. The category's id is written with every insert and update so each
 * stored item row points at its category.
 */
package com.elvelia.ddnext.model.Items.Armor;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class Armor extends ArmorObject implements DDNextDriveImport {

	/**
	 * Item row id, independent of the category id; 0 means the item has not been inserted, which
	 * decides insert versus update in save.
	 */
	private int id;
	private String name;
	private int acMod;
	private int savingThrowMod;
	private String notes;
	private int cost;
	private String costUnits;
	private double weight;

	public Armor() {
		this.id = 0;
		this.name = "";
		this.acMod = 0;
		this.savingThrowMod = 0;
		this.notes = "";
		this.cost = 0;
		this.costUnits = "GP";
		this.weight = 0.00;
	}

	public Armor(int id, String name, ArmorCategory category, int acMod,
			int savingThrowMod, int cost, String costUnits, double weight,
			String notes, int maxNumberOfAttacks, int meleeHandsNeeded,
			int rangedHandsNeeded, int utilityHandsNeeded,
			EquipmentSlot equippedSlot, boolean isFull) {
		super(category, maxNumberOfAttacks, meleeHandsNeeded, rangedHandsNeeded,
				utilityHandsNeeded, equippedSlot, isFull);
		this.id = id;
		this.name = name;
		this.acMod = acMod;
		this.savingThrowMod = savingThrowMod;
		this.notes = notes;
		this.cost = cost;
		this.costUnits = costUnits;
		this.weight = weight;
	}

	public void updateFromBasicArmor(SQLiteDatabase db) {
		ArmorsTable.updateFromBasicArmor(db, id, name, category.getId(),
				acMod, savingThrowMod, cost, costUnits, weight, notes);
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

	@Override
	public int getCost() {
		return cost;
	}

	@Override
	public String getCostUnits() {
		return costUnits;
	}

	@Override
	public double getWeight() {
		return weight;
	}

	public String getNotes() {
		return notes;
	}

	@JsonIgnore
	public String getFullNotes() {
		// Category notes come first, separated by a newline; when they are empty only the item
		// notes are returned, so no blank first line appears.
		String fullNotes = category.getNotes();
		if (fullNotes.equals("")) {
			return getNotes();
		}
		return fullNotes + "\n" + getNotes();
	}

	@Override
	@JsonIgnore
	public EquipmentType getEquipmentType() {
		return EquipmentType.ARMOR;
	}

	@Override
	@JsonIgnore
	public int save(SQLiteDatabase db) {
		// The insert's result is returned but not written into id, so a caller keeping this object
		// sets it with setId to make later saves update instead of insert.
		if (id == 0) {
			return ArmorsTable.insert(db, name, category.getId(), acMod,
					savingThrowMod, cost, costUnits, weight, notes);
		} else {
			ArmorsTable.update(db, id, name, category.getId(), acMod,
					savingThrowMod, cost, costUnits, weight, notes);
			return id;
		}
	}

	@Override
	public void delete(SQLiteDatabase db) {
		ArmorsTable.delete(db, id);
	}

	@JsonIgnore
	public int getAc() {
		// Base category AC without any dexterity adjustment, plus this item's bonus; category AC
		// 14 and acMod 1 give 15.
		return category.getAc() + acMod;
	}

	@JsonIgnore
	public int getAc(int dexMod) {
		// The category applies its dexterity rule and cap first, then the item bonus is added:
		// category AC 12 on an armor type that adds dexterity, with maxDexMod 2, dexMod 4 and
		// acMod 1, gives 12 + 2 + 1 = 15.
		return category.getAc(dexMod) + acMod;
	}

	@JsonIgnore
	public int getTotalSavingThrow() {
		// Sums the category's and the item's saving-throw modifiers, so 1 and 2 give 3.
		return category.getSavingThrowMod() + savingThrowMod;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAcMod() {
		return acMod;
	}

	public void setAcMod(int acMod) {
		this.acMod = acMod;
	}

	public int getSavingThrowMod() {
		return savingThrowMod;
	}

	public void setSavingThrowMod(int savingThrowMod) {
		this.savingThrowMod = savingThrowMod;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setCostUnits(String costUnits) {
		this.costUnits = costUnits;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer ddDriveId) {
		return 0;
	}
}
