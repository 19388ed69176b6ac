/*
 * Opens a dialog that either adds a new damage entry to an attack configuration or edits the
 * damage shown by an existing DamageRow. The form is prefilled from the row's AttackDamage, or
 * from a fresh AttackDamage when no row is given. Save builds a new AttackDamage from the widgets.
 * For a new entry it passes that to attackConfiguration.addDamage; for an existing row it calls
 * the row's setAttackDamage, which stores the damage and redraws the row's text. Delete appears
 * only for existing rows and asks for confirmation first. It then calls DamageRow.deleteRow, which
 * drops the row from the configuration and the layout, and closes this dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.HitDice.DiceSize;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.List;

public class EditAttackDamagePopup
{
	/**
	 * Assigned at the end of the constructor; the Save and confirm-delete listeners read it only
	 * at click time.
	 */
	private AlertDialog dialog = null;
	/**
	 * Only used to prefill the form; Save builds a separate AttackDamage instead of changing this
	 * one.
	 */
	private AttackDamage attackDamage;
	
	/**
	 * Constructor for making pop up to edit damage of a weapon
	 * @param layout
	 * @param inflater
	 * @param damageRow Damage being edited (may be null if new damage)
	 * @param attackConfiguration configuration being edited
	 */
	public EditAttackDamagePopup(final LinearLayout layout, final LayoutInflater inflater, final DamageRow damageRow, final AttackConfiguration attackConfiguration, AttackWith attackWith, boolean canDeleteDamage, boolean damageTypeVisible, final boolean isExtra)
	{
		//initialize
		View view = inflater.inflate(R.layout.edit_attack_damage_popup, layout, false);
		// A null row means add mode, which decides the attack type visibility, the delete button
		// visibility, the title and which Save branch runs.
		boolean newDamage = damageRow == null;
		
		if(newDamage)
		{
			// Its dice size and damage ability are dereferenced below without null checks, so the
			// defaults of a fresh AttackDamage must provide them.
			attackDamage = new AttackDamage();
		}
		else
		{
			attackDamage = damageRow.getAttackDamage();
		}

		//components on the page
		final LinearLayout attackTypeLayout = (LinearLayout)view.findViewById(R.id.llAttackType);
		final Spinner attackType = (Spinner)view.findViewById(R.id.spAttackType);
		final List<ListObject> attackTypeSource = Util.getAttackTypeSource();
		Util.setAdapter(attackTypeSource, attackType, PlayingActivity.getContext());
		
		//can only edit attack type if weapon is being edited and it is a new damage
		attackTypeLayout.setVisibility(newDamage && attackWith == AttackWith.WEAPON ? View.VISIBLE : View.GONE);
		
		final EditText numDice = (EditText)view.findViewById(R.id.etNumDice);
		final Spinner diceSize = (Spinner)view.findViewById(R.id.spDiceSize);
		// Entry ids are dice values: the prefill matches by getDiceSize().getValue() and Save
		// turns the id back into a DiceSize with DiceSize.getHitDiceSize.
		final List<ListObject> diceSizeSource = Util.getDiceSizeUnarmedSource();
		Util.setAdapter(diceSizeSource, diceSize, PlayingActivity.getContext());

		final EditText damageMod = (EditText)view.findViewById(R.id.etDamageMod);
		
		final Spinner damageAbility = (Spinner)view.findViewById(R.id.spDamageAbility);
		final List<ListObject> damageAbilitySource = AbilitiesTable.getAbilitiesSource(PlayingActivity.getContext().getDB());
		Util.setAdapter(damageAbilitySource, damageAbility, PlayingActivity.getContext());
		
		final Spinner damageType = (Spinner)view.findViewById(R.id.spDamageType);
		final List<ListObject> damageTypeSource = Util.getDamageTypesSource();
		Util.setAdapter(damageTypeSource, damageType, PlayingActivity.getContext());
		
		//set values
		numDice.setText(attackDamage.getNumDice() == 0 ? "" : attackDamage.getNumDice() + "");
		diceSize.setSelection(Util.getSelectionIndex(diceSizeSource, attackDamage.getDiceSize().getValue()));
		damageMod.setText(attackDamage.getDamageMod() == 0 ? "" : attackDamage.getDamageMod() + "");
		damageAbility.setSelection(Util.getSelectionIndex(damageAbilitySource, attackDamage.getDamageAbility().getId()));
		// Damage type is matched by its name string, so Save stores the selected entry's name
		// rather than its id.
		damageType.setSelection(Util.getSelectionIndex(damageTypeSource, attackDamage.getDamageType()));
		// Only the spinner is hidden; Save still reads its selection, so a hidden type keeps the
		// prefilled or default value.
		damageType.setVisibility(damageTypeVisible ? View.VISIBLE : View.GONE);

		//now we can set up actions
		((Button)view.findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//get the attack type
				int newAttackType = damageRow == null ? attackTypeSource.get(attackType.getSelectedItemPosition()).getId() : damageRow.getAttackType();

				int newNumDice = Util.getValue(numDice);
				int newDiceSize = diceSizeSource.get(diceSize.getSelectedItemPosition()).getId();
				String newDamageType = damageTypeSource.get(damageType.getSelectedItemPosition()).getName();
				
				Ability ability = AbilitiesTable.getItem(damageAbilitySource.get(damageAbility.getSelectedItemPosition()).getId(), PlayingActivity.getContext().getDB());
				
				int newDamageMod = Util.getValue(damageMod);
				
				//add the new attack damage
				AttackDamage newAttackDamage = new AttackDamage(0, 0, newAttackType, newNumDice, DiceSize.getHitDiceSize(newDiceSize), newDamageType, ability, newDamageMod);
				if(damageRow == null)
				{
					attackConfiguration.addDamage(newAttackDamage, newAttackType, isExtra);
				}
				else
				{
					// The row redraws its text, e.g. 2 dice of size 6, modifier 1 and an ability
					// modifier of 3 show "2d6 + 4", plus the type when visible.
					damageRow.setAttackDamage(newAttackDamage);
				}

				dialog.dismiss();
			}
		});
		
		//delete button
		Button deleteButton = (Button)view.findViewById(R.id.btnDelete);
		// Hidden when adding, as there is no row to remove; for an existing row canDeleteDamage
		// can still leave it visible but disabled.
		deleteButton.setVisibility(damageRow == null ? View.GONE: View.VISIBLE);
		
		deleteButton.setEnabled(canDeleteDamage);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//make dialog to confirm delete
				YesNoDialog dialog = new YesNoDialog(PlayingActivity.getContext(), "Confirm Delete", "Are you sure you want to delete this damage? This action can not be undone.", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int which)
					{
						// The local YesNoDialog named dialog shadows the field, so the edit dialog
						// is reached through EditAttackDamagePopup.this after the row is removed.
						damageRow.deleteRow(attackConfiguration);
						
						EditAttackDamagePopup.this.dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		//show the dialog
		String title = (newDamage ? "Add" : "Edit") + " Damage";
		// Created after the listeners are set; they read this field when clicked, so the later
		// assignment is seen.
		dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
		.setTitle(title)
		.setView(view)
		.create();

		dialog.show();

		// Applied after show(), once the dialog window exists.
		Util.setPopupFullScreen(dialog);
	}

}
