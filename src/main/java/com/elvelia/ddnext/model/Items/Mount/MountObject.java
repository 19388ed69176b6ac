/*
 * Base for mounts a character owns: EquipmentObject keeps the per-character fields, while id,
 * name, cost, notes, slot type, save and delete go to a MountCategory. Every mount counts as a
 * container, has zero weight and is never held. Quantity is fixed at 0 with a maximum of 1, and
 * gain and use do nothing, so mounts are never counted like stackable items.
 */
package com.elvelia.ddnext.model.Items.Mount;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Items.Container.Container;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.PlayerCharacter;

/*
 * This always assumes the mount is a container.
 */
public abstract class MountObject extends EquipmentObject {
	/**
	 * Protected so that Mount and BasicMount can call the category directly.
	 */
	protected MountCategory category;
	/**
	 * Built on the first getContainer call, then returned unchanged afterwards.
	 */
	private ContainerObject container = null;
	
	public MountObject() {
		super();
		category = new MountCategory();
	}
	
	public MountObject(MountCategory category, int characterItemId, int containerId, EquipmentSlot slot, boolean equipped) {
		// Every mount passes quantity 0 and maximum 1; gain and use below never change them.
		super(characterItemId, containerId, 0, 1, slot, equipped, false, false, false);
		this.category = category;
	}

	@JsonIgnore
	@Override
	public MountObject getMount() {
		// Returns itself, so a caller holding an EquipmentObject can reach speed and carrying
		// capacity.
		return this;
	}
	
	@JsonIgnore
	public int getSpeed() {
		return category.getSpeed();
	}
	
	@JsonIgnore
	public int getCarryingCapacity() {
		return category.getCarryingCapacity();
	}
	
	@Override
	@JsonIgnore
	public double getWeight() {
		// This zero also becomes the container's empty weight in getContainer.
		return 0.0;
	}
	
	@Override
	@JsonIgnore
	public boolean isHeld() {
		return false;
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

	/**
	 * Setters for catalogue values do nothing here; Mount overrides them to keep its own copies.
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
	public int save(SQLiteDatabase db) {
		// Mount overrides save and delete, but BasicMount inherits these, so saving a BasicMount
		// writes its category row.
		return category.save(db);
	}

	@Override
	public void delete(SQLiteDatabase db) {
		category.delete(db);
	}

	@Override
	@JsonIgnore
	public boolean isContainer() {
		return true;
	}
	
	@Override
	@JsonIgnore
	public ContainerObject getContainer() {
		// isContainer always returns true here, so the null branch runs only if a subclass
		// overrides it.
		if (isContainer()) {
			if (container == null) {
				container = new Container();
				container.setCharacterItemId(this.characterItemId);
				// getId is virtual, so for a Mount the view takes the mount's own id, not the
				// category id.
				container.setId(this.getId());
				container.setContainerId(this.containerId);
				container.getCategory().setName(this.getName());
				container.getCategory().setWeightEmpty(this.getWeight());
			}
			return container;
		} else {
			return null;
		}
	}

	public MountCategory getCategory() {
		return category;
	}

	public void setCategory(MountCategory category) {
		this.category = category;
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

	@Override
	@JsonIgnore
	public boolean isMount() {
		return true;
	}

	@Override
	@JsonIgnore
	public boolean isFull() {
		return false;
	}

	@Override
	public void gain(int amount, PlayerCharacter pc, SQLiteDatabase db) {} //can't gain mounts

	@Override
	public void use(int amount, PlayerCharacter pc, SQLiteDatabase db) {} //can't use mounts like consumables
}
