/*
 * Builds and checks the form for a tool, optionally with a new tool category, inside the edit-item
 * popup. The constructor inflates the layout, binds the widgets, fills the category, equip-slot
 * and cost-unit spinners, and wires three listeners. The category spinner picks newToolCategory or
 * existingCategory and hides options for the id-4 category. The equippable box toggles the slot
 * spinner, and the container box toggles the ignore-weight option. Those listeners share
 * currentlySelectedCategory and isVehicle, while validateTool checks only the name fields.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ToolFields {

	protected DDNextContext ddNextContext;
	protected LayoutInflater inflater;
	protected LinearLayout layout;

	protected View view;
	/**
	 * Set on each category selection. The container listener also reads it, so the ignore-weight
	 * row stays hidden for the id-4 category no matter which control changed last.
	 */
	protected boolean isVehicle;

	protected Spinner category;
	protected List<ListObject> categorySource;
	protected TextView categoryDescriptionView;
	/**
	 * categoryDescription is the editable description for a new category, and
	 * categoryDescriptionView is the read-only text of an existing one. The category methods show
	 * at most one of them at a time.
	 */
	protected EditText categoryDescription;

	protected LinearLayout nameOfCategoryLayout;
	protected EditText nameOfCategory;

	protected ToolCategoryType currentlySelectedCategory;

	protected EditText name;

	protected LinearLayout expendableLayout;
	protected CheckBox expendable;

	protected LinearLayout equippableLayout;
	protected CheckBox equippable;

	protected Spinner equipSlot;
	protected List<ListObject> equipSlotSource;
	protected TextView changeSlotWarning;

	protected LinearLayout containerLayout;
	protected CheckBox isContainer;
	protected TextView containerWarning;

	protected LinearLayout ignoreWeightOfContentsLayout;
	protected CheckBox ignoreWeightOfContents;

	protected EditText cost;
	protected Spinner costUnits;
	protected List<ListObject> costUnitsSource;

	protected EditText weight;

	protected EditText notes;

	/**
	 * layout is the inflation parent only for layout params; the inflated view is not attached
	 * here. from chooses which activity's context supplies the database and the adapters.
	 */
	public ToolFields(LinearLayout layout, LayoutInflater inflater, EquipmentFrom from)
	{
		this.inflater = inflater;
		this.layout = layout;

		isVehicle = false;

		view = inflater.inflate(R.layout.equipment_new_tool, layout, false);

		ddNextContext = (from == EquipmentFrom.MANAGE_MODE) ? MainActivity.getContext() : PlayingActivity.getContext();

		category = (Spinner) view.findViewById(R.id.spCategory);
		nameOfCategoryLayout = (LinearLayout) view.findViewById(R.id.llNameOfCategory);
		nameOfCategory = (EditText) view.findViewById(R.id.etNameOfCategory);
		name = (EditText) view.findViewById(R.id.etName);
		expendableLayout = (LinearLayout) view.findViewById(R.id.llToolExpendable);
		expendable = (CheckBox) view.findViewById(R.id.cbExpendable);
		equippableLayout = (LinearLayout) view.findViewById(R.id.llToolEquippable);
		equippable = (CheckBox) view.findViewById(R.id.cbEquippable);
		equipSlot = (Spinner) view.findViewById(R.id.spSlot);
		changeSlotWarning = (TextView) view.findViewById(R.id.tvEquipSlotWarning);
		containerLayout = (LinearLayout) view.findViewById(R.id.llIsContainer);
		isContainer = (CheckBox) view.findViewById(R.id.cbIsContainer);
		containerWarning = (TextView) view.findViewById(R.id.tvContainerWarning);
		ignoreWeightOfContentsLayout = (LinearLayout) view.findViewById(R.id.llIgnoreWeightOfContents);
		ignoreWeightOfContents = (CheckBox) view.findViewById(R.id.cbIgnoreWeightOfContents);
		cost = (EditText) view.findViewById(R.id.etCost);
		costUnits = (Spinner) view.findViewById(R.id.spCostUnits);
		weight = (EditText) view.findViewById(R.id.etWeight);
		categoryDescription = (EditText) view.findViewById(R.id.etCategoryDescription);
		categoryDescriptionView = (TextView) view.findViewById(R.id.tvCategoryDescription);
		notes = (EditText) view.findViewById(R.id.etNotes);

		name.requestFocus();

		Util.setWeightFilters(weight);

		// One database handle serves all the spinner sources loaded below.
		SQLiteDatabase db = ddNextContext.getDB();

		categorySource = ToolCategoriesTable.getToolCategoriesSource(db);
		SpinnerAdapter categoryAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, categorySource);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(categoryAdapter);

		equipSlotSource = EquipSlotTypesTable.getEquipSlotsSource(db);
		SpinnerAdapter equipSlotAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, equipSlotSource);
		equipSlotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		equipSlot.setAdapter(equipSlotAdapter);

		costUnitsSource = Util.getCostUnitsSource();
		SpinnerAdapter costUnitsAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, costUnitsSource);
		costUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		costUnits.setAdapter(costUnitsAdapter);

		equippable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				// INVISIBLE rather than GONE keeps the slot spinner's space in the row, so
				// toggling the box does not shift the layout.
				equipSlot.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
			}

		});

		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				ListObject selectedCategory = categorySource.get(position);

				// "Other" is matched by display name and yields an empty ToolCategoryType, which
				// switches the form to the new-category inputs.
				if (selectedCategory.getName().equals("Other")) {
					currentlySelectedCategory = new ToolCategoryType();
					newToolCategory();
				} else {
					SQLiteDatabase db = ddNextContext.getDB();
					currentlySelectedCategory = ToolCategoriesTable.getToolCategory(selectedCategory.getId(), db);
					existingCategory();
				}

				// Only the category with id 4 sets isVehicle. For it, the expendable, equippable
				// and container rows are hidden, but their checkbox states are not cleared.
				// Ignore-weight is shown only when the container box is checked and isVehicle is
				// false.
				isVehicle = selectedCategory.getId().intValue() == 4;
				expendableLayout.setVisibility(isVehicle ? View.GONE : View.VISIBLE);
				equippableLayout.setVisibility(isVehicle ? View.GONE : View.VISIBLE);
				containerLayout.setVisibility(isVehicle ? View.GONE : View.VISIBLE);
				boolean visibleIgnoreWeight = isContainer.isChecked() && !isVehicle;
				ignoreWeightOfContentsLayout.setVisibility(visibleIgnoreWeight ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});

		isContainer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				// Repeats the rule from the category listener. For example, checking the box while
				// the id-4 category is selected still leaves the ignore-weight row hidden.
				boolean visibleIgnoreWeight = checked && !isVehicle;
				ignoreWeightOfContentsLayout.setVisibility(visibleIgnoreWeight ? View.VISIBLE : View.GONE);
			}

		});
	}

	/**
	 * Shows the category-name input and an empty description editor. The text is cleared on every
	 * switch to "Other", so returning to it discards any earlier description.
	 */
	protected void newToolCategory()
	{
		nameOfCategoryLayout.setVisibility(View.VISIBLE);
		categoryDescription.setText("");
		categoryDescription.setVisibility(View.VISIBLE);
		categoryDescriptionView.setVisibility(View.GONE);
	}

	/**
	 * Hides the new-category inputs and shows the stored description read-only, or hides it
	 * entirely when it is empty. nameOfCategory keeps its text but is no longer visible.
	 */
	protected void existingCategory()
	{
		nameOfCategoryLayout.setVisibility(View.GONE);
		categoryDescriptionView.setText(currentlySelectedCategory.getDescription());
		categoryDescription.setVisibility(View.GONE);
		categoryDescriptionView.setVisibility((!currentlySelectedCategory.getDescription().equals("")) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Checks only the required names: the tool name always, and the category name when selectedId
	 * is 0. All failures go into one ErrorMessagePopup, and the result is false if any check
	 * failed. Cost, weight and slot are not checked here.
	 */
	protected boolean validateTool(int selectedId)
	{
		List<String> errorMessages = new ArrayList<String>();
		boolean isValid = true;

		if(name.getText().toString().equals(""))
		{
			isValid = false;
			errorMessages.add("enter a tool name");
		}
		if(selectedId == 0 && nameOfCategory.getText().toString().equals(""))
		{
			isValid = false;
			errorMessages.add("enter a category name");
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
