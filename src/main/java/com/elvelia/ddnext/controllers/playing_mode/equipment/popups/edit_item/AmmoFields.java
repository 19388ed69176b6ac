/*
 * Builds the form for adding or editing ammunition or an ammunition category. It inflates a
 * layout, binds its widgets, and fills three spinners from the ammo categories table and helper
 * lists. When the category spinner changes, the form loads the chosen category and switches
 * between a "new category" shape and an "existing category" shape. The two shape methods share the
 * initializing flag, so only the first switch leaves the cost, units and weight fields alone.
 * validateAmmo collects every problem and shows them in one popup. The caller must attach
 * getView() itself.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AmmoFields {

	protected DDNextContext ddNextContext;
	protected LayoutInflater inflater;
	
	protected View view;
	protected Spinner category;
	/**
	 * While true, the next category switch leaves cost, units and weight untouched. Both
	 * newAmmoCategory and existingAmmoCategory clear it afterwards, so only one switch is spared.
	 */
	protected boolean initializing;
	
	protected List<ListObject> categorySource;
	/**
	 * Set by the category selection listener: an empty AmmoCategory for "Other", otherwise the row
	 * loaded by its id.
	 */
	protected AmmoCategory currentlySelectedCategory;
	
	protected List<ListObject> damageTypeSource;
	
	protected List<ListObject> costUnitsSource;
	protected EditText cost;
	
	//ammo fields
	protected TextView categoryDescription;
	protected TextView nameLabel;
	protected EditText name;
	protected LinearLayout attackModLayout;
	protected EditText attackMod;
	protected LinearLayout damageModLayout;
	protected EditText damageMod;
	protected LinearLayout damageTypeLayout;
	protected Spinner damageType;
	protected CheckBox customDamageType;
	
	protected EditText weight;
	protected EditText notes;
	protected Spinner costUnits;
	
	/**
	 * Creates a new instances of the fields necessary to add a new ammunition or category of ammunition
	 * @param pnlFields					The base linear layout to populate
	 * @param inflater					The layout inflater
	 * @param initializing				Whether or not the UI is initializing
	 * @param equipmentFrom				The mode the equipment is edited from, used to pick the context
	 */
	public AmmoFields(LinearLayout pnlFields, LayoutInflater inflater, boolean initializing, EquipmentFrom equipmentFrom){
		this.inflater = inflater;
		this.initializing = initializing;
		// attachToRoot is false, so pnlFields does not receive this view; the caller adds
		// getView() to a parent.
		view = inflater.inflate(R.layout.equipment_new_ammo, pnlFields, false);
		// Only MANAGE_MODE uses MainActivity's context; any other mode uses PlayingActivity's. The
		// database and every spinner adapter below come from this context.
		this.ddNextContext = (equipmentFrom == EquipmentFrom.MANAGE_MODE) ? MainActivity.getContext() : PlayingActivity.getContext();
		this.category = (Spinner)view.findViewById(R.id.spCategory);
		this.categoryDescription = (TextView)view.findViewById(R.id.tvCategoryDescription);
		this.nameLabel = (TextView)view.findViewById(R.id.tvNameLabel);
		this.name = (EditText)view.findViewById(R.id.etName);
		this.attackModLayout = (LinearLayout)view.findViewById(R.id.llAmmoAttackMod);
		this.attackMod = (EditText)view.findViewById(R.id.etAttackMod);
		this.damageModLayout = (LinearLayout)view.findViewById(R.id.llAmmoDamageMod);
		this.damageMod = (EditText)view.findViewById(R.id.etDamageMod);
		this.damageTypeLayout = (LinearLayout)view.findViewById(R.id.llAmmoDamageType);
		this.damageType = (Spinner)view.findViewById(R.id.spDamageType);
		this.customDamageType = (CheckBox)view.findViewById(R.id.cbCustomDamageType);
		this.cost = (EditText)view.findViewById(R.id.etCost);
		this.costUnits = (Spinner)view.findViewById(R.id.spCostUnits);
		this.weight = (EditText)view.findViewById(R.id.etWeight);
		this.notes = (EditText)view.findViewById(R.id.etCustomAmmoNotes);
		
		//view tweaks
		name.requestFocus();
		// Both modifier fields get the same watcher with an empty callback. The cast requires each
		// field's context to be an Activity.
		attackMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() { @Override public void run() { } }, (Activity)attackMod.getContext(), attackMod, 8));
		damageMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() { @Override public void run() { } }, (Activity)damageMod.getContext(), damageMod, 8));
		Util.setWeightFilters(weight);
		
		//setup ammunition categories
		SQLiteDatabase db = ddNextContext.getDB();
		// The listener maps spinner position i straight into categorySource, so this same list
		// must back the adapter to keep positions aligned.
		categorySource = AmmoCategoriesTable.getAmmosSource(db);
		SpinnerAdapter dataAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, categorySource);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(dataAdapter);

		//setup ammo damage types
		damageTypeSource = Util.getDamageTypesSource();
		dataAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, damageTypeSource);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		damageType.setAdapter(dataAdapter);
		
		//populate the cost units dropdown
		costUnitsSource = Util.getCostUnitsSource();
		dataAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, costUnitsSource);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		costUnits.setAdapter(dataAdapter);
		
		category.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(android.widget.AdapterView<?> list,
					View view, int i, long id) {
				
				ListObject lo = categorySource.get(i);
				
				//force visibility
				if(lo.getName().equals("Other")){
					currentlySelectedCategory = new AmmoCategory();
					newAmmoCategory();
				}else{
					SQLiteDatabase db = ddNextContext.getDB();
					currentlySelectedCategory = AmmoCategoriesTable.getAmmo(lo.getId(), db);
					existingAmmoCategory();
				}	
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> arg0) {
				//do nothing		
			}
		});
		
		
		customDamageType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// INVISIBLE hides the spinner but keeps its space, so the layout does not shift.
				// Its starting visibility comes from the layout file.
				damageType.setVisibility((isChecked) ? View.VISIBLE : View.INVISIBLE);
			}
		});	
	}
	
	/**
	 * Populates the UI for a new ammunition category is chosen from the dropdown list
	 */
	protected void newAmmoCategory(){
		// In this shape only the name, cost, units, weight and notes apply, so the per-ammo rows
		// and description are hidden.
		nameLabel.setText("Name of Category:");
		attackModLayout.setVisibility(View.GONE);
		damageModLayout.setVisibility(View.GONE);
		categoryDescription.setVisibility(View.GONE);
		damageTypeLayout.setVisibility(View.GONE);
		if(!initializing){
			cost.setText("");
			// Resets units to the second entry of costUnitsSource.
			costUnits.setSelection(1);
			weight.setText("");
		}
		initializing = false;
	}
	
	/**
	 * Populates the UI for an existing ammunition category is chosen from the dropdown list
	 */
	protected void existingAmmoCategory(){
		nameLabel.setText("Name:");
		attackModLayout.setVisibility(View.VISIBLE);
		damageModLayout.setVisibility(View.VISIBLE);
		categoryDescription.setText(currentlySelectedCategory.getNotes());
		// The description row appears only when the category has non-empty notes.
		categoryDescription.setVisibility((currentlySelectedCategory.getNotes().equals("")) ? View.GONE : View.VISIBLE);
		damageTypeLayout.setVisibility(View.VISIBLE);
		if(!initializing){
			// A zero cost or weight is shown as blank rather than "0". For example, a cost of 5
			// becomes "5" and a cost of 0 becomes "".
			cost.setText((currentlySelectedCategory.getCost() == 0) ? "" : "" + currentlySelectedCategory.getCost());
			// Util.getIndex finds the position in costUnitsSource that matches the category's
			// stored units.
			costUnits.setSelection(Util.getIndex(costUnitsSource, currentlySelectedCategory.getCostUnits()));
			weight.setText((currentlySelectedCategory.getWeight() == 0) ? "" : "" + currentlySelectedCategory.getWeight());
		}
		initializing = false;
	}
	
	/**
	 * Gets the base view for the item fields
	 * @return the inflated ammo view
	 */
	public View getView(){
		return view;
	}
	

	
	/**
	 * Verifies whether or not all necessary fields are populated appropriately
	 * @return whether all fields are valid
	 */
	protected boolean validateAmmo(int id, Integer categoryId){
		
		// An id of 0 picks the category-name message, and a nonzero id picks the ammo-name
		// message. Every failure is added to values before the popup is built, so the user sees
		// all of them at once.
		boolean valid = true;
		List<String> values = new ArrayList<String>();
		
		//check name (required)
		if(name.getText().toString().equals("")){
			if(id == 0){
				values.add("enter a category name");
			}else{
				values.add("enter an ammo name");
			}
			valid = false;
		}
		
		//check category (if selected category cannot be item being edited)
		if(categoryId != null && id != 0 && id == categoryId){
			values.add("the item cannot have itself as its category");
			valid = false;
		}
		
		if(!valid){
			// The popup is built only for its side effect of showing the list, and no reference to
			// it is kept.
			new ErrorMessagePopup(null, inflater, "Please fix the following items:", values, ddNextContext);
		}
		
		return valid;
	}
}
