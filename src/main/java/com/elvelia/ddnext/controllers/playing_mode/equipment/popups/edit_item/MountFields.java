/*
 * Builds and checks the form for a mount, or for a new mount category, inside the edit-item popup.
 * The constructor inflates the layout, binds its widgets, fills the category and cost-unit
 * spinners, and wires the category spinner. Each category selection calls newMountCategory or
 * existingCategory. These switch between raw speed and carrying inputs and base-plus-modifier
 * inputs, and they share currentlySelectedCategory and the initializing flag. validateMount later
 * reads the same fields and that category.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class MountFields {

	protected DDNextContext ddNextContext;
	protected LayoutInflater inflater;

	protected View view;
	/**
	 * True until the first category refresh runs. While true, that refresh leaves cost and cost
	 * units as they are. Every refresh clears it, so later selections overwrite both fields.
	 */
	protected boolean initializing;

	protected Spinner category;
	protected List<ListObject> categorySource;
	protected TextView categoryDescription;
	/**
	 * The category loaded for the current spinner row, or an empty MountCategory for "Other".
	 * existingCategory and validateMount read its base speed and carrying capacity.
	 */
	protected MountCategory currentlySelectedCategory;

	protected TextView nameLabel;
	protected EditText name;

	/**
	 * speed shows the category's base value as a label, speedView takes a full speed for a new
	 * category, and speedMod takes a modifier added to the base. The carrying-capacity trio below
	 * follows the same split.
	 */
	protected TextView speed;
	protected EditText speedView;
	protected EditText speedMod;

	protected TextView carryingCapacity;
	protected EditText carryingCapacityView;
	protected EditText carryingCapacityMod;

	protected EditText cost;
	protected Spinner costUnits;
	protected List<ListObject> costUnitsSource;

	protected EditText notes;

	public MountFields(LinearLayout parentLayout, LayoutInflater inflater, boolean initializing, EquipmentFrom from)
	{
		this.inflater = inflater;
		this.initializing = initializing;

		view = inflater.inflate(R.layout.equipment_new_mount, parentLayout, false);

		ddNextContext = (from == EquipmentFrom.MANAGE_MODE) ? MainActivity.getContext() : PlayingActivity.getContext();

		category = (Spinner) view.findViewById(R.id.spCategory);
		categoryDescription = (TextView) view.findViewById(R.id.tvCategoryDescription);
		nameLabel = (TextView) view.findViewById(R.id.tvNameLabel);
		name = (EditText) view.findViewById(R.id.etName);
		speed = (TextView) view.findViewById(R.id.tvSpeed);
		speedView = (EditText) view.findViewById(R.id.etSpeed);
		speedMod = (EditText) view.findViewById(R.id.etSpeedMod);
		carryingCapacity = (TextView) view.findViewById(R.id.tvCarrying);
		carryingCapacityView = (EditText) view.findViewById(R.id.etCarrying);
		carryingCapacityMod = (EditText) view.findViewById(R.id.etCarryingMod);
		cost = (EditText) view.findViewById(R.id.etCost);
		costUnits = (Spinner) view.findViewById(R.id.spCostUnits);
		notes = (EditText) view.findViewById(R.id.etCustomMountNotes);

		name.requestFocus();

		// Each Runnable does nothing, so only NegativeTextWatcher's own handling applies. The cast
		// requires the inflater's context to be an Activity; any other context throws
		// ClassCastException.
		speedMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable(){
			@Override
			public void run() {}
		},((Activity) speedMod.getContext()), speedMod, 8));
		carryingCapacityMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable(){
			@Override
			public void run() {}
		}, ((Activity) carryingCapacityMod.getContext()), carryingCapacityMod, 8));

		categorySource = MountCategoriesTable.getMountCategoriesSource(ddNextContext.getDB());
		SpinnerAdapter categoryAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, categorySource);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(categoryAdapter);

		costUnitsSource = Util.getCostUnitsSource();
		SpinnerAdapter costUnitsAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, costUnitsSource);
		costUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		costUnits.setAdapter(costUnitsAdapter);

		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ListObject selectedCategory = categorySource.get(position);

				// The "Other" row is matched by its display name rather than its id, and it
				// switches the form to defining a new category.
				if(selectedCategory.getName().equals("Other"))
				{
					currentlySelectedCategory = new MountCategory();
					newMountCategory();
				}
				else
				{
					SQLiteDatabase db = ddNextContext.getDB();
					currentlySelectedCategory = MountCategoriesTable.getMountCategory(selectedCategory.getId(), db);
					existingCategory();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Relabels the name field for a category name and shows only the raw speed and carrying
	 * inputs. Outside the first refresh it blanks cost and selects cost-unit index 1.
	 */
	protected void newMountCategory()
	{
		nameLabel.setText("Name of Category:");
		categoryDescription.setVisibility(View.GONE);
		speed.setVisibility(View.GONE);
		speedView.setVisibility(View.VISIBLE);
		speedMod.setVisibility(View.GONE);
		carryingCapacity.setVisibility(View.GONE);
		carryingCapacityMod.setVisibility(View.GONE);
		carryingCapacityView.setVisibility(View.VISIBLE);
		if(!initializing)
		{
			cost.setText("");
			costUnits.setSelection(1);
		}
		initializing = false;
	}

	/**
	 * Shows the category's base values as labels ending in " +", so a base speed of 40 reads "40
	 * +" next to the modifier input. The description line appears only when the notes are
	 * non-empty.
	 */
	protected void existingCategory()
	{
		nameLabel.setText("Name:");
		categoryDescription.setText(currentlySelectedCategory.getNotes());
		categoryDescription.setVisibility(!currentlySelectedCategory.getNotes().equals("") ? View.VISIBLE : View.GONE);
		speed.setVisibility(View.VISIBLE);
		speed.setText(currentlySelectedCategory.getSpeed() + " +");
		speedView.setVisibility(View.GONE);
		speedMod.setVisibility(View.VISIBLE);
		carryingCapacity.setVisibility(View.VISIBLE);
		carryingCapacity.setText(currentlySelectedCategory.getCarryingCapacity() + " +");
		carryingCapacityMod.setVisibility(View.VISIBLE);
		carryingCapacityView.setVisibility(View.GONE);
		if(!initializing)
		{
			// A category cost of 0 leaves the field empty instead of showing "0".
			cost.setText((currentlySelectedCategory.getCost() != 0) ? currentlySelectedCategory.getCost() + "" : "");
			costUnits.setSelection(Util.getIndex(costUnitsSource, currentlySelectedCategory.getCostUnits()));
		}
		initializing = false;
	}

	/**
	 * Collects every failed rule before reporting, so all problems appear in one
	 * ErrorMessagePopup, and returns false if any rule failed. A selectedId of 0 checks the raw
	 * inputs that newMountCategory shows; any other id checks base plus modifier.
	 */
	protected boolean validateMount(int selectedId, Integer mountId)
	{
		List<String> errorMessages = new ArrayList<String>();
		boolean isValid = true;

		if(name.getText().toString().equals(""))
		{
			isValid = false;
			if(selectedId == 0)
			{
				errorMessages.add("enter a category name");
			}
			else
			{
				errorMessages.add("enter a mount name");
			}
		}
		if(selectedId == 0)
		{
			if(Util.getValue(speedView) == 0)
			{
				isValid = false;
				errorMessages.add("speed must be greater than 0");
			}
			if(Util.getValue(carryingCapacityView) == 0)
			{
				isValid = false;
				errorMessages.add("carrying must be greater than 0");
			}
		}
		else
		{
			// mountId is checked for null first because comparing it with an int unboxes it. The
			// rule rejects picking the edited item as its own category.
			if(mountId != null && selectedId == mountId)
			{
				isValid = false;
				errorMessages.add("the item cannot have itself as its category");
			}
			// Totals must be at least 1. For example, a base speed of 40 and a modifier that
			// Util.getValue reads as -40 give 0, which fails.
			if(currentlySelectedCategory.getSpeed() + Util.getValue(speedMod) < 1)
			{
				isValid = false;
				errorMessages.add("total speed must be greater than 0");
			}
			if(currentlySelectedCategory.getCarryingCapacity() + Util.getValue(carryingCapacityMod) < 1)
			{
				isValid = false;
				errorMessages.add("total carrying must be greater than 0");
			}
		}

		if(!isValid)
		{
			new ErrorMessagePopup(null, inflater, "Please fix the following items:", errorMessages, ddNextContext);
		}

		return isValid;
	}

	public View getView()
	{
		return view;
	}
}
