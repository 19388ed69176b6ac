/*
 * Generic row for lists of named entries, carrying an id and name plus an optional description,
 * equipped and dropped flags, and a held and a dropped quantity. Each constructor sets the fields
 * it takes and fills the rest with defaults: false, 0 or an empty description. Only id, name and
 * description appear in JSON, because Jackson ignores the getters of the flag and quantity fields.
 */
package com.elvelia.ddnext.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ListObject {

	/**
	 * Boxed, so unlike the other numeric fields it can hold null if passed in through a
	 * constructor or setId.
	 */
	private Integer id;
	private String name;
	private boolean equipped;
	private boolean dropped;
	/**
	 * Kept apart from quantityDropped; no method here compares or adjusts the two, so callers keep
	 * any relation between them.
	 */
	private int quantity;
	private int quantityDropped;
	private String description;
	
	public ListObject() {
		this.id = 0;
    	this.name = "";
    	this.equipped = false;
    	this.dropped = false;
    	this.quantity = 0;
    	this.quantityDropped = 0;
    	this.description = "";
	}
	
	public ListObject(Integer id, String name) {
		this.id = id;
    	this.name = name;
    	this.equipped = false;
    	this.dropped = false;
    	this.quantity = 0;
    	this.quantityDropped = 0;
    	this.description = "";
	}

	/**
	 * The overloads differ by the type of the third argument: a String selects this one and sets
	 * the description, while an int selects the quantity form below.
	 */
	public ListObject(Integer id, String name, String description) {
		this.id = id;
    	this.name = name;
    	this.equipped = false;
    	this.dropped = false;
    	this.quantity = 0;
    	this.quantityDropped = 0;
    	this.description = description;
	}
	
	public ListObject(Integer id, String name, boolean equipped, boolean dropped) {
		this.id = id;
    	this.name = name;
    	this.equipped = equipped;
    	this.dropped = dropped;
    	this.quantity = 0;
    	this.quantityDropped = 0;
    	this.description = "";
	}
	
	public ListObject(Integer id, String name, int quantity) {
		this.id = id;
    	this.name = name;
    	this.equipped = false;
    	this.dropped = false;
    	this.quantity = quantity;
    	this.quantityDropped = 0;
    	this.description = "";
	}
	
	/**
	 * Only the constructors taking two ints set quantityDropped; every other one starts it at 0.
	 */
	public ListObject(Integer id, String name, int quantity, int quantityDropped) {
		this.id = id;
    	this.name = name;
    	this.equipped = false;
    	this.dropped = false;
    	this.quantity = quantity;
    	this.quantityDropped = quantityDropped;
    	this.description = "";
	}
	
	public ListObject(Integer id, String name, boolean equipped, boolean dropped, int quantity, int quantityDropped) {
		this.id = id;
    	this.name = name;
    	this.equipped = equipped;
    	this.dropped = dropped;
    	this.quantity = quantity;
    	this.quantityDropped = quantityDropped;
    	this.description = "";
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonIgnore
	public boolean isEquipped() {
		return equipped;
	}

	public void setEquipped(boolean equipped) {
		this.equipped = equipped;
	}

	@JsonIgnore
	public boolean isDropped() {
		return dropped;
	}

	public void setDropped(boolean dropped) {
		this.dropped = dropped;
	}

	@JsonIgnore
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@JsonIgnore
	public int getQuantityDropped() {
		return quantityDropped;
	}

	public void setQuantityDropped(int quantityDropped) {
		this.quantityDropped = quantityDropped;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
