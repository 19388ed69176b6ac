/*
 * Describes a base armor type: its armor type, slot type, cost, AC, dexterity cap, strength
 * requirement, stealth flag, weight, notes, saving-throw modifier and container settings, which
 * save and updateFromCustomArmor send to ArmorCategoriesTable. Armor items read their base AC and
 * saving throw from here, and getAc(dexMod) holds the rule for how much dexterity counts toward
 * AC. hasSpeedPenalty compares a strength score against the stored minimum.
 */
package com.elvelia.ddnext.model.Items.Armor;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;

public class ArmorCategory implements DDNextDriveImport {

	protected int id;
	/**
	 * Its id decides whether getAc(dexMod) adds dexterity, and only that id is written to the
	 * table.
	 */
	protected ArmorType armorType;
	protected String name;
	protected int cost;
	protected String costUnits;
	protected int ac;
	/**
	 * Upper limit on the dexterity modifier added to AC; 0 means no dexterity is added at all, not
	 * an unlimited amount.
	 */
	protected int maxDexMod;
	protected int minStr;
	protected boolean stealthDisadvantage;
	protected double weight;
	protected String notes;
	protected EquipmentSlotType equipmentSlotType;
	private int savingThrowMod;
	private boolean isContainer;
	private boolean ignoreWeightOfContents;
	
	/**
	 * Creates fresh ArmorType and EquipmentSlotType objects so save and getAc can call getId on
	 * them without null checks; unlike the ammo classes, cost units default to an empty string.
	 */
	public ArmorCategory() {
		this.id = 0;
		this.armorType = new ArmorType();
		this.name = "";
		this.cost = 0;
		this.costUnits = "";
		this.ac = 0;
		this.maxDexMod = 0;
		this.minStr = 0;
		this.stealthDisadvantage = false;
		this.weight = 0.00;
		this.notes = "";
		this.equipmentSlotType = new EquipmentSlotType();
		this.savingThrowMod = 0;
		isContainer = false;
		this.ignoreWeightOfContents = false;
	}

	public ArmorCategory(int id, ArmorType armorType, String name, int cost,
			String costUnits, int ac, int maxDexMod, int minStr,
			boolean stealthDisadvantage, double weight,
			EquipmentSlotType equipmentSlotType, int savingThrowMod,
			String notes, boolean isContainer, boolean ignoreWeightOfContents) {
		this.id = id;
		this.armorType = armorType;
		this.name = name;
		this.cost = cost;
		this.costUnits = costUnits;
		this.ac = ac;
		this.maxDexMod = maxDexMod;
		this.minStr = minStr;
		this.stealthDisadvantage = stealthDisadvantage;
		this.weight = weight;
		this.notes = notes;
		this.equipmentSlotType = equipmentSlotType;
		this.savingThrowMod = savingThrowMod;
		this.isContainer = isContainer;
		this.ignoreWeightOfContents = ignoreWeightOfContents;
	}

	public int save(SQLiteDatabase db) {
		if (id == 0) {
			// Armor type and slot type are written as their ids, not as objects. An id of 0
			// selects insert, and the returned value is not stored back into id.
			return ArmorCategoriesTable.insert(db, armorType.getId(), name, 
					equipmentSlotType.getId(), cost, costUnits, ac, savingThrowMod,
					maxDexMod, minStr, stealthDisadvantage, weight, notes, 
					isContainer, ignoreWeightOfContents);
		} else {
			ArmorCategoriesTable.update(db, id, armorType.getId(), name,
					equipmentSlotType.getId(), cost, costUnits, ac, savingThrowMod,
					maxDexMod, minStr, stealthDisadvantage, weight, notes, 
					isContainer, ignoreWeightOfContents);
			return id;
		}
	}

	public void delete(SQLiteDatabase db) {
		ArmorCategoriesTable.delete(db, id);
	}

	/**
	 * Sends the same fields in the same order as update, through a separate table method.
	 */
	public void updateFromCustomArmor(SQLiteDatabase db) {
		ArmorCategoriesTable.updateFromCustomArmor(db, id, armorType.getId(),
				name, equipmentSlotType.getId(), cost, costUnits, ac, savingThrowMod,
				maxDexMod, minStr, stealthDisadvantage, weight, notes, isContainer,
				ignoreWeightOfContents);
	}

	public int getSavingThrowMod() {
		return savingThrowMod;
	}

	public void setSavingThrowMod(int savingThrowMod) {
		this.savingThrowMod = savingThrowMod;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArmorType getArmorType() {
		return armorType;
	}

	public void setArmorType(ArmorType armorType) {
		this.armorType = armorType;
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

	public int getAc() {
		return ac;
	}

	public int getAc(int dexMod) {
		boolean addsDex = false;
		int armorTypeId = armorType.getId();
		// only armor types 1, 2 and 3 add the dexterity modifier
		if ((armorTypeId == 1)
				|| (armorTypeId == 2)
				|| (armorTypeId == 3)) {
			addsDex = true;
		}
		// A zero cap or an armor type outside 1 to 3 drops dexterity entirely. Otherwise dexterity
		// is capped from above only, so a negative modifier still lowers AC: AC 11 with cap 2
		// gives 13 for dexMod 4 and 10 for dexMod -1, and cap 0 gives 11 for any dexMod.
		if ((maxDexMod != 0) && addsDex) {
			if (dexMod > maxDexMod) {
				dexMod = maxDexMod;
			}
		} else {
			dexMod = 0;
		}
		return ac + dexMod;
	}

	public void setAc(int ac) {
		this.ac = ac;
	}

	public int getMaxDexMod() {
		return maxDexMod;
	}

	public void setMaxDexMod(int maxDexMod) {
		this.maxDexMod = maxDexMod;
	}

	public int getMinStr() {
		return minStr;
	}

	public void setMinStr(int minStr) {
		this.minStr = minStr;
	}

	/**
	 * True only when strength is strictly below the minimum: str 13 with minStr 15 gives true, str
	 * 15 gives false, and a minStr of 0 never triggers for non-negative scores.
	 */
	public boolean hasSpeedPenalty(int str) {
		return (str < minStr);
	}

	public boolean isStealthDisadvantage() {
		return stealthDisadvantage;
	}

	public void setStealthDisadvantage(boolean stealthDisadvantage) {
		this.stealthDisadvantage = stealthDisadvantage;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public EquipmentSlotType getEquipmentSlotType() {
		return equipmentSlotType;
	}

	public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
		this.equipmentSlotType = equipmentSlotType;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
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
	public int importItem(SQLiteDatabase db, Integer ddDriveId) {
		return 0;
	}

}
