/*
 * Models a specific ammunition item that keeps its own id, name, attack and damage modifiers,
 * damage type, cost, weight and notes on top of an AmmoCategory, and stores them through
 * AmmosTable. Its getters, setters, save and delete override AmmoObject's versions, which read the
 * category or do nothing, so reads and writes touch this object's fields rather than the category.
 * The category is still used for its id, which save and updateFromBasicAmmo store with the item,
 * and for its notes, which getFullNotes puts in front of the item's own.
 */
package com.elvelia.ddnext.model.Items.Ammo;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class Ammo extends AmmoObject implements DDNextDriveImport {

	/**
	 * Row id of this item in its own table, separate from the category's id; 0 marks an object not
	 * yet inserted, which save relies on.
	 */
	private int id;
	private String name;
	private int attackMod;
	private int damageMod;
	private String damageType;
	private int cost;
	private String costUnits;
	private double weight;
	private String notes;

	/**
	 * The implicit AmmoObject() call creates a blank category, so category-based methods have an
	 * object to read; cost units start as GP.
	 */
	public Ammo() {
		this.id = 0;
		this.name = "";
		this.attackMod = 0;
		this.damageMod = 0;
		this.damageType = "";
		this.cost = 0;
		this.costUnits = "GP";
		this.weight = 0.00;
		this.notes = "";
	}

	public Ammo(AmmoCategory category, int id, String name, int attackMod,
			int damageMod, String damageType, int cost, String costUnits,
			double weight, String notes, int numberOfAttacks,
			int meleeHandsNeeded, int rangedHandsNeeded, int utilityHandsNeeded,
			boolean usesStrengthBonus, boolean usesDexterityBonus,
			boolean proficient) {
		super(category, numberOfAttacks, meleeHandsNeeded, rangedHandsNeeded,
				utilityHandsNeeded, usesStrengthBonus, usesDexterityBonus,
				proficient);
		this.id = id;
		this.name = name;
		this.attackMod = attackMod;
		this.damageMod = damageMod;
		this.damageType = damageType;
		this.cost = cost;
		this.costUnits = costUnits;
		this.weight = weight;
		this.notes = notes;
	}

	public void updateFromBasicAmmo(SQLiteDatabase db) {
		// Sends the item's fields together with its category's id, so the stored row stays linked
		// to that category.
		AmmosTable.updateFromBasicAmmo(db, id, name, category.getId(),
				attackMod, damageMod, damageType, cost, costUnits, weight,
				notes);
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

	public int getCost() {
		return cost;
	}

	public String getCostUnits() {
		return costUnits;
	}

	public double getWeight() {
		return weight;
	}

	public String getNotes() {
		return notes;
	}

	@JsonIgnore
	public String getFullNotes() {
		// Joins category notes and item notes with a newline: category notes "Fragile" and item
		// notes "Silvered" give "Fragile", a newline, then "Silvered", while empty category notes
		// return only the item notes with no leading newline.
		String fullNotes = category.getNotes();
		if (fullNotes.equals("")) {
			return getNotes();
		}
		return fullNotes + "\n" + getNotes();
	}

	@Override
	@JsonIgnore
	public EquipmentType getEquipmentType() {
		return EquipmentType.AMMO;
	}

	@Override
	public int save(SQLiteDatabase db) {
		// An id of 0 means no row exists yet, so the item is inserted and the insert's result is
		// returned without being written into id; a caller keeping this object assigns it with
		// setId so the next save updates instead of inserting again.
		if (id == 0) {
			return AmmosTable.insert(db, name, category.getId(), attackMod,
					damageMod, damageType, cost, costUnits, weight, notes);
		} else {
			AmmosTable.update(db, id, name, category.getId(), attackMod,
					damageMod, damageType, cost, costUnits, weight, notes);
			return id;
		}

	}

	@Override
	public void delete(SQLiteDatabase db) {
		AmmosTable.delete(db, id);
	}

	public int getAttackMod() {
		return attackMod;
	}

	public int getDamageMod() {
		return damageMod;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAttackMod(int attackMod) {
		this.attackMod = attackMod;
	}

	public void setDamageMod(int damageMod) {
		this.damageMod = damageMod;
	}

	public String getDamageType() {
		return damageType;
	}

	public void setDamageType(String damageType) {
		this.damageType = damageType;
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

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	@JsonIgnore
	public int importItem(SQLiteDatabase db, Integer ddDriveId) {

		return 0;
	}

}
