/*
 * Shows a full-screen dialog that asks how many targets an attack has and checks the entry against
 * an optional cap. If the entry is valid, it hands a list of placeholder targets and the attack's
 * data to a new PerformAttack. Each constructor runs in a fixed order: initializePopup inflates
 * the view, finds the widgets and wires Cancel; the constructor then attaches its own Continue
 * listener; then showPopup builds and shows the dialog. The cap and inflater are kept in fields so
 * isValid can check the count and show its error popup later.
 */
package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;

import java.util.ArrayList;
import java.util.List;

public class ChooseTargetsPopup
{
	/**
	 * Assigned only in showPopup; both button listeners dismiss through this field, so they rely
	 * on showPopup having run before any click arrives.
	 */
	private AlertDialog dialog = null;
	private View view = null;
	private EditText numTargets = null;
	private Button continueAttack = null;
	private Button cancelAttack = null;
	private LinearLayout freeVersionLayout = null;
	private TextView maxNumTargetsMessage;
	/**
	 * Zero or less means no cap in isValid, while exactly 1 locks the field at 1.
	 */
	private int maxNumTargets;
	private LayoutInflater inflater;

	/**
	 * Must run before a constructor sets the Continue listener, because it assigns continueAttack
	 * and the other widget fields, and before showPopup, which needs the inflated view.
	 */
	private void initializePopup(final LinearLayout layout, final LayoutInflater inflater, int maxNumTargets)
	{
		this.maxNumTargets = maxNumTargets;
		this.inflater = inflater;
		
		// inflate the layout
		view = inflater.inflate(R.layout.choose_targets_popup, layout, false);

		// get components on page
		freeVersionLayout = (LinearLayout)view.findViewById(R.id.llFreeVersion);
		continueAttack = (Button)view.findViewById(R.id.btnContinue);
		cancelAttack = (Button)view.findViewById(R.id.btnCancel);
		numTargets = (EditText)view.findViewById(R.id.etNumTargets);
		maxNumTargetsMessage = (TextView)view.findViewById(R.id.tvMaxNumTargetsMessage);
		
		//if max number of targets is 1, set a default of 1
		if(maxNumTargets == 1)
		{
			// With a cap of 1 the field is filled and locked, so isValid reads 1 and passes
			// without any user input.
			numTargets.setText("1");
			numTargets.setEnabled(false);
		}

		// Hidden for a cap of 0 or 1 (no cap, or the locked single target), though the text is
		// still set.
		maxNumTargetsMessage.setVisibility(maxNumTargets <= 1 ? View.GONE : View.VISIBLE);
		maxNumTargetsMessage.setText("You can have at most " + maxNumTargets + " targets.");
		
		// setup onclicks
		cancelAttack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancelling only closes the dialog; no PerformAttack is created.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Checks that the values of all the fields are valid
	 * @return true if all the fields have valid values
	 */
	private boolean isValid()
	{
		boolean isValid = true;
		int value = Util.getValue(numTargets);
		List<String> errors = new ArrayList<String>();
		
		// A result of 0 from Util.getValue is treated as no entry.
		if(value == 0)
		{
			isValid = false;
			errors.add("enter a value for the number of targets");
		}
		else if(maxNumTargets > 0 && value > maxNumTargets)
		{
			isValid = false;
			errors.add("enter a value less than " + maxNumTargets);
		}

		if(!isValid)
		{
			// Errors go to a separate popup while this dialog stays open, so the user can correct
			// the count.
			new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, PlayingActivity.getContext());
		}
		
		return isValid;
	}
	
	/**
	 * Generates the number of targets from the number of targets input
	 * @return generated targets
	 */
	private List<ListObject> generateTargets()
	{
		List<ListObject> targets = new ArrayList<ListObject>();
		int value = Util.getValue(numTargets);
		
		// Labels run from 1 to the entered count, e.g. 3 gives "Target 1", "Target 2", "Target 3",
		// each with a null first argument.
		for(int i = 1; i <= value; i++)
		{
			targets.add(new ListObject(null, "Target " + i));
		}
		
		return targets;
	}

	public ChooseTargetsPopup(final LinearLayout layout, final LayoutInflater inflater, int maxNumTargets, final AttackType attackType, final QuickAttack quickAttack, final List<AttackDamage> damages, final PlayerCharacter playerCharacter, final AttackWindow attackWindow)
	{
		//set up common fields
		initializePopup(layout, inflater, maxNumTargets);
		
		// setup continue
		continueAttack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An invalid entry leaves the dialog open; PerformAttack is created before
				// dismiss.
				if(isValid())
				{
					new PerformAttack(layout, inflater, attackType, quickAttack, damages, playerCharacter, generateTargets(), attackWindow);
					dialog.dismiss();
				}
			}
		});
		
		showPopup();
	}
	
	/**
	 * Variant that passes the full attack parameters (modifier, save DC and ability, damages,
	 * flags) unchanged to PerformAttack.
	 */
	public ChooseTargetsPopup(final LinearLayout layout, final LayoutInflater inflater, int maxNumTargets, final AttackType attackType, final int attackMod, final int saveDc, final Ability saveType, final List<AttackDamage> attackDamages, final boolean halfOnMissSave, final PlayerCharacter playerCharacter, final boolean isHeavyWeapon, final int attackAbilityId, final AttackWindow attackWindow)
	{
		//set up common fields
		initializePopup(layout, inflater, maxNumTargets);
		
		continueAttack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isValid())
				{
					new PerformAttack(layout, inflater, attackType, attackMod, saveDc, saveType, attackDamages, halfOnMissSave, playerCharacter, isHeavyWeapon, attackAbilityId, generateTargets(), attackWindow);
					dialog.dismiss();
				}
			}
		});

		showPopup();
	}
	
	private void showPopup()
	{
		// Built after the listeners are attached; they read the dialog field at click time, so
		// they see this assignment.
		dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
		.setTitle("Choose Number of Targets")
		.setView(view)
		.create();

		dialog.show();

		// Applied after show(), once the dialog window exists.
		Util.setPopupFullScreen(dialog);
	}
}
