/*
 * Builds and keeps current the hit-point inputs for one class a character has taken: a class-name
 * header, a hit dice line drawn as "(base + modifier)dSize", and 20 level rows, of which only
 * those up to the class level show. For the character's first class, level 1 is a fixed row of
 * starting HP plus an editable modifier; every other level is an editable rolled result. Text
 * watchers write edits back to the ChosenClassSubclass or PlayerCharacter and ask the health
 * fragment to recompute maximum health. The owner calls the public setters when level, class,
 * modifiers or max-roll options change, and calls validateHealthGainResults before saving.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class AddCharacterSingleClassHealth {
	private LayoutInflater inflater;
	
	private PlayerCharacter playerCharacter;
	private ChosenClassSubclass chosenClassSubclass;
	
	/**
	 * An extra amount added on top of the ability modifier on every gain row; see getHpGainMod.
	 */
	private int hpGainMod;
	
	private boolean isFirstClass;
	private boolean onlyClass;
	
	/**
	 * When either flag is set, the rolled results are filled with a fixed value and locked.
	 * useHalfMax wins if both are true.
	 */
	private boolean useHalfMax;
	private boolean useMax;

	private View view;
	
	private TextView className;
	
	private LinearLayout healthGainResultsLayout;
	
	private TextView prefix;
	private EditText hitDiceMod;
	private TextView suffix;
	
	/**
	 * Created only by addDefaultRow, so it stays null for a class that is not the first.
	 */
	private TextView defaultValue;
	private EditText hpAtFirstMod;
	
	/**
	 * rows holds every level row, including the level-1 default row, but results and modifiers
	 * hold only editable rows. For the first class, results index i is level i + 2; otherwise it
	 * is level i + 1.
	 */
	private List<TextView> modifiers;
	private List<EditText> results;
	private List<View> rows;
	
	public AddCharacterSingleClassHealth(LinearLayout parent, 
			LayoutInflater inflater, PlayerCharacter playerCharacter, ChosenClassSubclass chosenClassSubclass,
			int hpGainMod, boolean isFirstClass, boolean onlyClass, boolean useHalfMax, boolean useMax) {
		this.inflater = inflater;
		this.playerCharacter = playerCharacter;
		this.chosenClassSubclass = chosenClassSubclass;
		this.hpGainMod = hpGainMod;
		this.isFirstClass = isFirstClass;
		this.onlyClass = onlyClass;
		this.useHalfMax = useHalfMax;
		this.useMax = useMax;
		
		view = 
				inflater.inflate(R.layout.add_character_single_class_health, parent, false);
		
		className = (TextView)view.findViewById(R.id.tvClassName);
		
		healthGainResultsLayout = 
				(LinearLayout)view.findViewById(R.id.llHealthGainResults);
		
		prefix = (TextView)view.findViewById(R.id.tvHitDicePrefix);
		hitDiceMod = (EditText)view.findViewById(R.id.etHitDiceMod);
		suffix = (TextView)view.findViewById(R.id.tvHitDiceSuffix);
		
		// The listener uses AddCharacterSingleClassHealth.this because the constructor parameter
		// of the same name shadows the field. Reading the field means it writes to whichever
		// subclass setChosenClassSubclass last installed.
		hitDiceMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable(){
            @Override
            public void run() {
                int value = Util.getValue(hitDiceMod);
                AddCharacterSingleClassHealth.this.chosenClassSubclass.setHitDiceMod(value);
                AddEditCharactersHealthFragment.getCtx().updateMaxHealth();
            }
            
        }, (Activity) hitDiceMod.getContext(), hitDiceMod, 8));
		
		modifiers = new ArrayList<TextView>();
		results = new ArrayList<EditText>();
		rows = new ArrayList<View>();
		
		int hpGainModifier = getHpGainMod();
		// All 20 rows are built up front whatever the class level. updateVisibleRows hides the
		// ones above it, so a level change only has to toggle visibility.
		for (int i = 0; i < 20; i++) {
			addRow(i + 1, hpGainModifier, 
					chosenClassSubclass.getHealthGainResult(i + 1));
		}
		
		className.setText(chosenClassSubclass.getCharacterClass().getName());
		setHitDicePrePost();
		
		int hitDiceModInt = chosenClassSubclass.getHitDiceMod();
		// A zero shows as an empty box. The watcher is already attached, so this setText also
		// passes through it.
		hitDiceMod.setText(hitDiceModInt != 0 ? "" + hitDiceModInt : "");
		
		Util.initializeMaxLength(hitDiceMod, hitDiceModInt, 8);
		
		updateHints();
		
		updateVisibleRows();
		
		updateClassNameVisibility();
	}
	
	/**
	 * Half the maximum roll plus one, using integer division: 1d8 gives 8 / 2 + 1 = 5, 1d10 gives
	 * 6, and 2d6 gives 7.
	 */
	private int getHalfMax() {
		int max = getMax();
		return max / 2 + 1;
	}
	
	/**
	 * Dice count times die size, so 2 dice of size 6 give 12.
	 */
	private int getMax() {
		return chosenClassSubclass.getCharacterClass().getHpGainDice() *
				chosenClassSubclass.getCharacterClass().getHpGainDiceSize();
	}
	
	public void setUseMax(boolean useMax) {
		this.useMax = useMax;
		setStates();
	}
	
	public void setUseHalfMax(boolean useHalfMax) {
		this.useHalfMax = useHalfMax;
		setStates();
	}
	
	/**
	 * Fills the first classLevel results with the half-max or max value. For the first class the
	 * count drops by one, because level 1 lives in the default row and not in results. For
	 * example, a first class at level 3 with 1d8 and half max fills results 0 and 1 (levels 2 and
	 * 3) with 5. Each setText reaches the watcher from addRow, which stores the value. Boxes are
	 * then enabled only when neither option is on, and the filled numbers stay after the options
	 * are turned off.
	 */
	private void setStates() {
		if (useHalfMax || useMax) {
			int classLevel = chosenClassSubclass.getClassLevel();
			
			int halfMax = 0;
			if (useHalfMax)
				halfMax = getHalfMax();
			else if (useMax)
				halfMax = getMax();
			
			if (isFirstClass)
				--classLevel;
			
			for (int i = 0; i < results.size() && i < classLevel; i++)
				results.get(i).setText("" + halfMax);
		}
		
		for (int i = 0; i < results.size(); i++)
			results.get(i).setEnabled(!useHalfMax && !useMax);
	}
	
	private void updateClassNameVisibility() {
		className.setVisibility(onlyClass ? View.GONE : View.VISIBLE);
	}
	
	public void setIsOnlyClass(boolean onlyClass) {
		this.onlyClass = onlyClass;
		updateClassNameVisibility();
	}
	
	public View getView() {
		return view;
	}
	
	private void setHitDicePrePost() {
		prefix.setText(getHitDicePre());
		suffix.setText(getHitDicePost());
	}
	
	/**
	 * Call this after the class level changes. It refills fixed results up to the new level, shows
	 * or hides rows, and redraws the hit dice count, which depends on level.
	 */
	public void updateClassLevel() {
		setStates();
		updateVisibleRows();
		setHitDicePrePost();
	}
	
	/**
	 * Swaps in a new class without rebuilding rows. The row watchers read the chosenClassSubclass
	 * field, so later edits go into the new object. Existing result text stays unless setStates
	 * overwrites it.
	 */
	public void setChosenClassSubclass(ChosenClassSubclass chosenClassSubclass) {
		this.chosenClassSubclass = chosenClassSubclass;
		
		className.setText(chosenClassSubclass.getCharacterClass().getName());
		setDefaultValue();
		setHitDicePrePost();

		updateHints();
		
		updateModifiers();
		setStates();
	}
	
	/**
	 * Guarded because only the first class has a default row.
	 */
	private void setDefaultValue() {
		if (defaultValue != null)
			defaultValue.setText(getHpAtFirst() + " + ");
	}
	
	public void setHpGainMod(int hpGainMod) {
		this.hpGainMod = hpGainMod;
		
		updateModifiers();
	}
	
	public void updateAbilityModifiers() {
		setDefaultValue();
		updateModifiers();
	}

	/**
	 * The local hpGainMod shadows the field; it already includes the field's value through
	 * getHpGainMod.
	 */
	private void updateModifiers() {
		int hpGainMod = getHpGainMod();
		
		for (int i = 0; i < modifiers.size(); i++)
			modifiers.get(i).setText(" + " + hpGainMod);
	}
	
	/**
	 * The ability modifier named by the class's HP gain modifier id, plus the hpGainMod field. A
	 * modifier of 2 with hpGainMod 1 shows " + 3" on every row.
	 */
	private int getHpGainMod() {
		return playerCharacter.getAbilityModifier(
				chosenClassSubclass.getCharacterClass().getHpGainModifierId()) 
				+ hpGainMod;
				
	}
	
	/**
	 * Builds the level-1 row for the first class. It shows starting HP from getHpAtFirst and an
	 * editable extra that is stored on the character through setHpAtFirstModifier, not on the
	 * class. The row joins rows but not results or modifiers.
	 */
	private void addDefaultRow() {
		View rowView = 
				inflater.inflate(R.layout.single_health_gain_result_default_row, 
						healthGainResultsLayout, false);
		
		TextView level = (TextView)rowView.findViewById(R.id.tvLevel);
		level.setText("Level 1:");
		
		rows.add(rowView);
		
		defaultValue = (TextView)rowView.findViewById(R.id.tvDefaultValue);
		defaultValue.setText(getHpAtFirst() + " + ");
		
		hpAtFirstMod = (EditText)rowView.findViewById(R.id.etHpAtFirstMod);
		
		hpAtFirstMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable(){
            @Override
            public void run() {
                int value = Util.getValue(hpAtFirstMod);
                playerCharacter.setHpAtFirstModifier(value);
                AddEditCharactersHealthFragment.getCtx().updateMaxHealth();
            }
            
        }, (Activity) hpAtFirstMod.getContext(), hpAtFirstMod, 8));
		
		// set modifier
		int hpAtFirstModInt = playerCharacter.getHpAtFirstModifier();
		hpAtFirstMod.setText(hpAtFirstModInt != 0 ? "" + hpAtFirstModInt : "");
		
		// enforce max length
		Util.initializeMaxLength(hpAtFirstMod, hpAtFirstModInt, 8);
		
		healthGainResultsLayout.addView(rowView);
	}
	
	/**
	 * Level 1 of the first class becomes the default row. Every other level gets an editable
	 * result whose watcher stores it under this level number, which is final so the anonymous
	 * Runnable can capture it.
	 */
	private void addRow(final int level, int modifier, int result) {
		if (level == 1 && isFirstClass)
			addDefaultRow();
		else {
			View rowView;
			
			rowView = 
					inflater.inflate(R.layout.single_health_gain_result, 
							healthGainResultsLayout, false);
			
			TextView levelView = (TextView)rowView.findViewById(R.id.tvLevel);
			levelView.setText("Level " + level + ":");
			
			rows.add(rowView);
	
			final EditText gainResult = 
					(EditText)rowView.findViewById(R.id.etGainResult);
			results.add(gainResult);
			
			// updates the underlying value shortly after the textbox is modified
	        gainResult.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable(){
	            @Override
	            public void run() {
	                chosenClassSubclass.updateHealthGainResult(level, Util.getValue(gainResult));
	                AddEditCharactersHealthFragment.getCtx().updateMaxHealth();
	            }
	            
	        }, (Activity) gainResult.getContext()));
			
			// set gain result
			gainResult.setText(result != 0 ? "" + result : "");
			
			// Rows start locked when a max option is on, but their text still comes from the
			// stored result until setStates fills them.
			gainResult.setEnabled(!useHalfMax && !useMax);
			
			// set modifier
			TextView modifierView = (TextView)rowView.findViewById(R.id.tvModifier);
			modifierView.setText(" + " + modifier);
			
			modifiers.add(modifierView);
			
			healthGainResultsLayout.addView(rowView);
		}
	}
	
	/**
	 * Opening half of the hit dice label. With 3 hit dice at this level and a die size of 8, the
	 * line reads "(3 + " modifier ")d8".
	 */
	private String getHitDicePre() {
		return "(" + chosenClassSubclass.getCharacterClass().getHitDice(
				chosenClassSubclass.getClassLevel()) + " + ";
	}
	
	private String getHitDicePost() {
		return ")d" + chosenClassSubclass.getCharacterClass().getHitDiceSize();
	}
	
	/**
	 * The class's starting HP plus its ability modifier, floored at 1. A base of 10 with -1 gives
	 * 9; a base of 6 with -6 gives 0, which is raised to 1.
	 */
	private int getHpAtFirst() {
		int hpAtFirst = chosenClassSubclass.getCharacterClass().getHpAtFirst();
		int hpAtFirstModifierId = chosenClassSubclass.getCharacterClass().getHpAtFirstModifierId();
		int result = hpAtFirst + playerCharacter.getAbilityModifier(hpAtFirstModifierId);
		return result < 1 ? 1 : result;
	}
	
	/**
	 * rows index i is level i + 1 in both layouts, so at level 4 rows 0 to 3 show and the rest are
	 * hidden.
	 */
	private void updateVisibleRows() {
		int classLevel = chosenClassSubclass.getClassLevel();
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).setVisibility(classLevel < i + 1 ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * A rolled result must lie between the dice count (every die showing 1) and the dice count
	 * times the die size, so 1d10 allows 1 to 10. Each results index maps to a level with the same
	 * first-class offset as setStates, and the loop stops at the first level above the class
	 * level. Messages name the class only when the character has more than one class.
	 */
	public List<String> validateHealthGainResults() {
		List<String> errors = new ArrayList<String>();
		
		int minRoll = chosenClassSubclass.getCharacterClass().getHpGainDice();
		int maxRoll = minRoll *
				chosenClassSubclass.getCharacterClass().getHpGainDiceSize();
		
		for (int i = 0; i < results.size(); i++) {
			int level = i + 1;
			if (isFirstClass)
				level++;
			if (level <= chosenClassSubclass.getClassLevel()) {
				int result = Util.getValue(results.get(i));
				if (result < minRoll || result > maxRoll) {
					if (onlyClass)
						errors.add("enter a value for the health gain results between " + 
								minRoll + " and " + maxRoll + 
								" for level " + level);
					else
						errors.add("enter a value for the health gain results between " + 
								minRoll + " and " + maxRoll + 
								" for level " + level + " for " +
								chosenClassSubclass.getCharacterClass().getName());
				}
			} else
				break;
		}
		
		// Total hit dice is the class's count at this level plus the typed modifier. A modifier of
		// -3 on 3 dice gives 0, which is rejected.
		if (chosenClassSubclass.getCharacterClass().getHitDice(
				chosenClassSubclass.getClassLevel()) + 
				Util.getValue(hitDiceMod) < 1) {
			if (onlyClass)
				errors.add("enter a value for hit dice that is greater than 0");
			else
				errors.add("enter a value for hit dice that is greater than 0 for " +
						chosenClassSubclass.getCharacterClass().getName());
		}
		
		return errors;
	}

	/**
	 * Sets the allowed range, such as "1-8" for 1d8, as the hint on every box in results; the
	 * default row has no such box.
	 */
	private void updateHints() {
		int minHpGainDice = chosenClassSubclass.getCharacterClass().getHpGainDice();
		int maxHpGainDice = minHpGainDice *
				chosenClassSubclass.getCharacterClass().getHpGainDiceSize();
		
		String hint = minHpGainDice + "-" + maxHpGainDice;
		
		for (int i = 0; i < results.size(); i++)
			results.get(i).setHint(hint);
	}
}
