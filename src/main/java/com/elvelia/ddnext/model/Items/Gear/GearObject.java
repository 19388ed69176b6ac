/*
 * Base for gear a character owns: EquipmentObject keeps the per-character state, while id, name,
 * cost, weight, notes and flags are read from a GearCategory. Saving and deleting act on the
 * category row, not on a per-character record. gain, use, equip and unequip reach EquipmentObject
 * only when the category flags allow them. Container gear gets a lazily built Container view, so
 * container code can treat it like any other container.
 */
package com.elvelia.ddnext.model.Items.Gear;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Items.Container.Container;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.PlayerCharacter;

public abstract class GearObject extends EquipmentObject {
	/**
	 * Source of all catalogue values; replacing it with setCategory does not refresh a container
	 * view that was already built.
	 */
	private GearCategory category;
	/**
	 * Null until getContainer is first called on container gear, then reused as is.
	 */
	private ContainerObject container = null;

	public GearObject() {
		super();
		this.category = new GearCategory();
	}

	public GearObject(GearCategory category, int characterItemId, int containerId, int quantity, int maxQuantity, EquipmentSlot slot, boolean equipped) {
		super(characterItemId, containerId, quantity, maxQuantity, slot, equipped, false, false, false);
		this.category = category;
	}

	@Override
	@JsonIgnore
	public int save(SQLiteDatabase db) {
		// Only the category row is written, and its id is returned; the per-character fields are
		// not saved here.
		return category.save(db);
	}

	@Override
	public void delete(SQLiteDatabase db) {
		category.delete(db);
	}

	@JsonIgnore
	public boolean isUseable() {
		return category.isUseable();
	}
	
	@Override
	public void gain(int amount, PlayerCharacter pc, SQLiteDatabase db) {
		// Gear that is not useable ignores gain and use silently: the quantity stays the same and
		// no error is raised.
		if (isUseable()) {
			super.gain(amount, pc, db);
		}
	}
	
	@Override
	public void use(int amount, PlayerCharacter pc, SQLiteDatabase db) {
		if (isUseable()) {
			super.use(amount, pc, db);
		}
	}
	
	@JsonIgnore
	public boolean isEquippable() {
		return category.isEquippable();
	}
	
	@Override
	public void equip(EquipmentSlot slot, PlayerCharacter pc, SQLiteDatabase db) {
		// Equip and unequip are both skipped for gear that is not equippable, so such an item
		// keeps its current slot.
		if (isEquippable()) {
			super.equip(slot, pc, db);
		}
	}
	
	@Override
	public void unequip(int containerId, PlayerCharacter pc, SQLiteDatabase db) {
		if (isEquippable()) {
			super.unequip(containerId, pc, db);
		}
	}

	@Override
	public int getId() {
		return category.getId();
	}

	@Override
	public void setId(int id) {
		// The id lives in the category, so this also changes which row save and delete target.
		category.setId(id);
	}

	@Override
	public String getName() {
		return category.getName();
	}

	/**
	 * Setters for name, cost, units, weight and notes do nothing; change these values through
	 * getCategory() instead.
	 */
	public void setName(String name) {}

	@Override
	public int getCost() {
		return category.getCost();
	}

	public void setCost(int cost) {}

	@Override
	public String getCostUnits() {
		return category.getCostUnits();
	}

	public void setCostUnits(String costUnits) {}

	@Override
	public double getWeight() {
		return category.getWeight();
	}

	public void setWeight(double weight) {}

	@Override
	public String getNotes() {
		return category.getNotes();
	}
	
	public void setNotes(String notes) {}

	@Override
	@JsonIgnore
	public EquipmentSlotType getEquipmentSlotType() {
		return category.getEquipmentSlotType();
	}

	@Override
	public void setEquipmentSlotType(EquipmentSlotType equipmentSlotType) {
		category.setEquipmentSlotType(equipmentSlotType);
	}
	
	@Override
	@JsonIgnore
	public boolean isContainer() {
		return category.isContainer();
	}
	
	@Override
	@JsonIgnore
	public ContainerObject getContainer() {
		// Non-container gear gets null. For container gear, the view copies the id, name, weight,
		// item id, container id and weight flag as they are at the first call; later changes are
		// not copied into it.
		if (isContainer()) {
			if (container == null) {
				container = new Container();
				container.setCharacterItemId(this.characterItemId);
				container.setId(this.getId());
				container.setContainerId(this.containerId);
				container.getCategory().setName(this.getName());
				// The gear's own weight becomes the container's empty weight.
				container.getCategory().setWeightEmpty(this.getWeight());
				container.getCategory().setIgnoreWeightOfContents(this.category.isIgnoreWeightOfContents());
			}
			return container;
		} else {
			return null;
		}
	}

	public GearCategory getCategory() {
		return category;
	}

	public void setCategory(GearCategory category) {
		this.category = category;
	}

	@Override
	@JsonIgnore
	public boolean isFull() {
		// Gear never reports full, poisoned or silvered, and the matching setters ignore their
		// argument.
		return false;
	}

	@Override
	public void setFull(boolean full) {}

	@Override
	@JsonIgnore
	public boolean isPoisoned() {
		return false;
	}

	@Override
	public void setPoisoned(boolean poisoned) {}

	@Override
	@JsonIgnore
	public boolean isSilvered() {
		return false;
	}

	@Override
	public void setSilvered(boolean silvered) {}
}
