/*
 * Base class for carried ammunition, wrapping an AmmoCategory and forwarding id, name, cost,
 * weight, notes, save and delete to it. The equipment-slot methods from EquipmentObject return
 * null or false or do nothing, the attack and damage modifiers return 0, and the value setters
 * other than setId do nothing. Ammo overrides these with its own fields, while BasicAmmo inherits
 * them unchanged.
 */
package com.elvelia.ddnext.model.Items.Ammo;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.PlayerCharacter;

public abstract class AmmoObject extends EquipmentObject {

	/**
	 * Source of every forwarding getter; the no-argument constructor starts it as a blank
	 * category, while the other constructor and setCategory store whatever they are given.
	 */
	protected AmmoCategory category;

	public AmmoObject() {
		this.category = new AmmoCategory();
	}

	public AmmoObject(AmmoCategory category, int numberOfAttacks,
			int meleeHandsNeeded, int rangedHandsNeeded, int utilityHandsNeeded,
			boolean usesStrengthBonus, boolean usesDexterityBonus,
			boolean proficient) {
		// Passes null and false for the two EquipmentObject arguments that this constructor does
		// not receive from its caller.
		super(numberOfAttacks, meleeHandsNeeded, rangedHandsNeeded,
				utilityHandsNeeded, null, usesStrengthBonus,
				usesDexterityBonus, proficient, false);
		this.category = category;
	}

	public boolean isType(int ammoTypeId) {
		return category.isType(ammoTypeId);
	}

	@Override
	public int getId() {
		return category.getId();
	}

	@Override
	public void setId(int id) {
		category.setId(id);
	}

	@Override
	public String getName() {
		return category.getName();
	}

	@Override
	public int getCost() {
		return category.getCost();
	}

	@Override
	public String getCostUnits() {
		return category.getCostUnits();
	}

	@Override
	public double getWeight() {
		return category.getWeight();
	}

	@Override
	public String getNotes() {
		return category.getNotes();
	}

	@Override
	@JsonIgnore
	public int save(SQLiteDatabase db) {
		return category.save(db);
	}

	@Override
	public void delete(SQLiteDatabase db) {
		category.delete(db);
	}

	public AmmoCategory getCategory() {
		return category;
	}

	public void setCategory(AmmoCategory category) {
		this.category = category;
	}

	public int getAttackMod() {
		return 0;
	}

	public int getDamageMod() {
		return 0;
	}

	@Override
	public void equip(EquipmentSlot slot, PlayerCharacter pc, SQLiteDatabase db) {
	}

	@Override
	public void unequip(int idx, PlayerCharacter pc, SQLiteDatabase db) {
	}

	@Override
	@JsonIgnore
	public EquipmentSlotType getEquipmentSlotType() {
		return null;
	}

	@Override
	public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
	}

	@Override
	@JsonIgnore
	public EquipmentSlot getEquippedSlot() {
		return null;
	}

	@Override
	public void setEquippedSlot(EquipmentSlot es) {
	}

	@Override
	public boolean isFull() {
		return false;
	}

	@Override
	public void setFull(boolean isFull) {
	}

	public void setName(String name) {
	}

	public void setAttackMod(int attackMod) {
	}

	public void setDamageMod(int damageMod) {
	}

	public void setCost(int cost) {
	}

	public void setCostUnits(String costUnits) {
	}

	public void setWeight(double weight) {
	}

	public void setNotes(String notes) {
	}

}
