/*
 * Creates or edits one of the character's feature abilities in a full-screen dialog: a name,
 * either a quantity or a dice size, and whether the ability is regained on a short or long rest.
 * The constructor fills the fields from the FeatureAbility. An id of 0 marks a new ability, which
 * gets an "Add" title and no Delete button. Save validates the form, copies it into the
 * FeatureAbility, saves it and refreshes the character and the activity; Delete asks for
 * confirmation and then removes the ability from the character.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeatureAbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.FeatureAbility;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class EditFeatureAbilityPopup {

	private LayoutInflater inflater;
	/**
	 * Copied at construction; 0 means a new ability, which decides the title and whether a Delete
	 * button exists.
	 */
	private int featureAbilityId;
	private FeatureAbility featureAbility;
	private PlayerCharacter playerCharacter;
	private EditText name;
	private RadioButton quantity;
	private EditText quantityValue;
	private RadioButton dice;
	private Spinner diceSize;
	private List<ListObject> diceSizeSource;
	private CheckBox regainOnShortRest;
	private CheckBox regainOnLongRest;
	private LinearLayout diceLayout;
	
	public EditFeatureAbilityPopup(LinearLayout linearLayout, LayoutInflater inflater, PlayerCharacter playerCharacter, FeatureAbility featureAbility) {
		this.inflater = inflater;
		View dialogView = inflater.inflate(R.layout.edit_feature_ability_popup, linearLayout, false);
		
		featureAbilityId = featureAbility.getId();
		this.featureAbility = featureAbility;
		this.playerCharacter = playerCharacter;
		
		name = (EditText) dialogView.findViewById(R.id.etName);
		quantity = (RadioButton) dialogView.findViewById(R.id.rbQuantity);
		quantityValue = (EditText) dialogView.findViewById(R.id.etQuantity);
		dice = (RadioButton) dialogView.findViewById(R.id.rbDice);
		diceSize = (Spinner) dialogView.findViewById(R.id.spDiceSize);
		diceLayout = (LinearLayout) dialogView.findViewById(R.id.llDice);
		regainOnShortRest = (CheckBox) dialogView.findViewById(R.id.cbRegainOnShortRest);
		regainOnLongRest = (CheckBox) dialogView.findViewById(R.id.cbRegainOnLongRest);
		
		diceSizeSource = Util.getDiceSizeSource();
		Util.setAdapter(diceSizeSource, diceSize, PlayingActivity.getContext());
		
		// Quantity and dice act as exclusive choices: checking one unchecks the other, and the
		// dice size row is visible only in dice mode. INVISIBLE rather than GONE keeps the row's
		// space, so the layout does not shift.
		quantity.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,
					      boolean isChecked) {
					    diceLayout.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
					    if (isChecked)
					    	dice.setChecked(false);
					  }
				});
		
		dice.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,
					      boolean isChecked) {
					    diceLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
					    if (isChecked)
					    	quantity.setChecked(false);
					  }
				});
		
		// Short-rest regain implies long-rest regain: checking it forces long rest on and locks
		// that box, while unchecking only unlocks it and leaves it checked.
		regainOnShortRest.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					  @Override
					  public void onCheckedChanged(CompoundButton buttonView,
					      boolean isChecked) {
					    regainOnLongRest.setEnabled(!isChecked);
					    if (isChecked)
					    	regainOnLongRest.setChecked(true);
					  }
				});
		
		// The listeners are attached before the fields are set, so the initial values also apply
		// the dice visibility and the long-rest lock.
		if (featureAbility.isDice())
			dice.setChecked(true);
		else
			quantity.setChecked(true);
		
		name.setText(featureAbility.getName());
		
		// A maximum of 0 is shown as an empty box, which validate rejects until a number is
		// entered.
		quantityValue.setText(featureAbility.getMaxQuantity() == 0 ? "" : featureAbility.getMaxQuantity() + "");
		
		// Selects the spinner entry whose name equals the dice size as text.
		diceSize.setSelection(Util.getSelectionIndex(diceSizeSource, featureAbility.getDiceSize() + ""));
		
		regainOnShortRest.setChecked(featureAbility.isRegainOnShortRest());
		regainOnLongRest.setChecked(featureAbility.isRegainOnLongRest());
		
		String title = (featureAbilityId == 0 ? "Add Ability" : "Edit Ability");
		AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
				.setTitle(title)
				.setView(dialogView)
				.setNegativeButton("Save", null);

		if (featureAbilityId != 0) {
			builder.setPositiveButton("Delete", null);
		}

		final AlertDialog dialog = builder.create();	
		
		dialog.show();
		Util.setPopupFullScreen(dialog);

		Button saveButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					saveFeatureAbility();
					dialog.dismiss();
				}
			}
		});
		
		if (featureAbilityId != 0) {
			Button deleteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					YesNoDialog confirm = new YesNoDialog(
							PlayingActivity.getContext(),
							"Delete Ability?",
							"Are you sure you want to continue?",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface confirmDialog, int which) {
									PlayingActivity.getContext().getDs();
									SQLiteDatabase db = DS.getDB();
									// Runs only after the user confirms. It removes the ability by
									// id, reloads the character's abilities, refreshes the
									// activity and closes the edit dialog too.
									CharacterFeatureAbilitiesTable.removeFeatureFromCharacter(db, playerCharacter.getId(), featureAbilityId);
									playerCharacter.updateFeatureAbilities(db);
									PlayingActivity.getContext().updateFeatureAbilities();
									dialog.dismiss();
								}
							}
					);
					confirm.show();
				}
			});
		}
	}
	
	/**
	 * Copies the form into the shared FeatureAbility object, saves it and reloads the character's
	 * abilities. A new ability starts with all its uses. An existing one keeps its remaining uses,
	 * capped at the new maximum: 5 remaining with a new maximum of 3 becomes 3.
	 */
	private void saveFeatureAbility() {
		int maxQuantity = Util.getValue(quantityValue);

		featureAbility.setName(name.getText().toString());
		featureAbility.setQuantity(quantity.isChecked());
		featureAbility.setMaxQuantity(maxQuantity);
		if (featureAbility.getId() == 0) {
			featureAbility.setQuantityRemaining(maxQuantity);
		} else {
			if (featureAbility.getQuantityRemaining() > maxQuantity) {
				featureAbility.setQuantityRemaining(maxQuantity);
			}
		}
		featureAbility.setDice(dice.isChecked());
		// Spinner entries hold dice sizes as their names, which are parsed back to an int here.
		featureAbility.setDiceSize(Integer.parseInt(diceSizeSource.get(diceSize.getSelectedItemPosition()).getName()));
		featureAbility.setRegainOnShortRest(regainOnShortRest.isChecked());
		featureAbility.setRegainOnLongRest(regainOnLongRest.isChecked());
		
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		featureAbility.save(db, playerCharacter.getId());
		
		playerCharacter.updateFeatureAbilities(db);
		PlayingActivity.getContext().updateFeatureAbilities();
	}
	
	/**
	 * Checks only that the name and quantity are non-empty, listing every problem in one error
	 * popup; the quantity is required even in dice mode.
	 */
	private boolean validate() {
		boolean result = true;
		List<String> reasons = new ArrayList<String>();
		
	    if (name.getText().toString().equals("")) {
	    	reasons.add("enter an ability name");
	    	result = false;
	    }
	    
	    if (quantityValue.getText().toString().equals("")) {
	    	reasons.add("enter a quantity");
	    	result = false;
	    }
			    
	    if (!result)
	    	new ErrorMessagePopup(null, inflater, "Please fix the following items:", reasons, PlayingActivity.getContext());
		
	    return result;
	}
	
}
