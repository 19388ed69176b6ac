/*
 * Builds and manages one entry of a character's class list: spinners for class, subclass and
 * level, plus one health-gain row per level. Spinner listeners keep chosenClass, the subclass list
 * and the rows in step. During construction, initializingClass flags the programmatic class
 * selection so that its callback restores the saved subclass instead of counting as a class
 * change. Rows are only ever appended and are shown or hidden by updateVisibleRows, so results
 * holds every row created. The owning page reads edits back with validateClass and
 * saveChosenClassSubclass and receives removal requests through ClassLevelPage.
 */
package com.elvelia.ddnext.controllers.playing_mode.class_levels;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.ClassDetailsPopup;
import com.elvelia.ddnext.controllers.add_character.SubclassDetailsPopup;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class ClassLevels {
	private Spinner characterClass, level, subclass;
	private ChosenClassSubclass chosenClassSubclass;
	private LayoutInflater inflater;
	private PlayerCharacter playerCharacter;
	private View view;
	private CharacterClass chosenClass;
	/**
	 * Inclusive bounds of one health-gain roll: the dice count up to dice count times die size,
	 * e.g. 2 and 12 for 2d6.
	 */
	private int min, max;
	private TextView defaultValue;
	private EditText hpAtFirstMod;
	private boolean useMax;
	private boolean useHalfMax;
	/**
	 * Editable gain fields. In the first class, index i is level i + 2 because level 1 has no
	 * field; otherwise it is level i + 1.
	 */
	private List<EditText> results;
	/**
	 * Modifier labels of the non-default rows, rewritten by updateModifiers after a class change.
	 */
	private List<TextView> modifiers;
	private int hpGainModifier;
	/**
	 * Every row created so far, in level order from level 1; rows are hidden, never removed, when
	 * the level drops.
	 */
	private List<View> rows;
	/**
	 * Level when loaded; rows up to it stay hidden unless the class is changed.
	 */
	private int originalLevel;
	private ClassLevelPage classLevelPage;
	private boolean isFirstClass;
	private boolean isOnlyClass;
	private int currentLevel;
	/**
	 * Set once the user picks a different class; from then on, already-owned levels show their
	 * rows too.
	 */
	private boolean classChanged;
	private List<ListObject> classesSource;
	private List<ListObject> levelsSource;
	private List<ListObject> subclassSource;
	private LinearLayout levelLayout;
	/**
	 * Position in the owner's list, reported by remove and kept current through setIndex.
	 */
	private int index;
	private LinearLayout healthGainResultsLayout;
	/**
	 * True only between the constructor's setSelection and the class listener's next callback.
	 */
	private boolean initializingClass;
	
	public ClassLevels (final LinearLayout layout, final LayoutInflater inflater, PlayerCharacter playerCharacter, final ChosenClassSubclass chosenClassSubclass, final int index, ClassLevelPage classLevelPage, boolean isOnlyClass) {
		this.inflater = inflater;
		this.playerCharacter = playerCharacter;
		this.chosenClassSubclass = chosenClassSubclass;
		this.classLevelPage = classLevelPage;
		this.isFirstClass = index == 0;
		this.isOnlyClass = isOnlyClass;
		this.index = index;
		
		classChanged = false;
		
		originalLevel = chosenClassSubclass.getClassLevel();
		currentLevel = originalLevel;
		
		modifiers = new ArrayList<TextView>();
		rows = new ArrayList<View>();
		results = new ArrayList<EditText>();
		
		hpGainModifier = playerCharacter.getAbilityModifier(chosenClassSubclass.getCharacterClass().getHpGainModifierId()) + playerCharacter.getHpGainModifier();
		int dice = chosenClassSubclass.getCharacterClass().getHpGainDice();
		int diceSize = chosenClassSubclass.getCharacterClass().getHpGainDiceSize();
		// Range for 1d8 would be 1 to 8.
		min = dice;
		max = dice * diceSize; 
		
		useHalfMax = playerCharacter.isUseHalfMaxResult();
		useMax = playerCharacter.isUseMax();
		
		view = inflater.inflate(R.layout.choose_class_subclass_level, layout, false);
		characterClass = (Spinner) view.findViewById(R.id.spClass);
		levelLayout = (LinearLayout) view.findViewById(R.id.llClassLevel);
		level = (Spinner) view.findViewById(R.id.spLevel);
		subclass = (Spinner) view.findViewById(R.id.spSubclass);
		Button btnRemove = (Button) view.findViewById(R.id.btnRemoveClass);
		healthGainResultsLayout = (LinearLayout) view.findViewById(R.id.llHealthGainResults);
		
		TextView classDetails = (TextView) view.findViewById(R.id.tvClassDetails);
		classDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
            	ListObject clickedObject = classesSource.get(characterClass.getSelectedItemPosition());
            	CharacterClass characterClass = ClassesTable.getItem(clickedObject.getId(), db);
            	boolean isFirstClass = index == 0;                
                new ClassDetailsPopup(layout, inflater, characterClass, isFirstClass, PlayingActivity.getContext());
            }
        });
		
		final TextView subclassDetails = (TextView) view.findViewById(R.id.tvSubclassDetails);
		subclassDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
            	ListObject clickedObject = subclassSource.get(subclass.getSelectedItemPosition());
            	Subclass subclass = SubclassesTable.getItem(clickedObject.getId(), db);
                new SubclassDetailsPopup(layout, inflater, subclass, PlayingActivity.getContext());
            }
        });
		
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		classesSource = ClassesTable.getClasses(db, false);
		levelsSource = LevelsTable.getLevels(db);
		
		Util.setAdapter(classesSource, characterClass, PlayingActivity.getContext());
		Util.setAdapter(levelsSource, level, PlayingActivity.getContext());
		
		characterClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SQLiteDatabase db = PlayingActivity.getContext().getDB();
				Integer classId = classesSource.get(position).getId();
				subclassSource = SubclassesTable.getSubclassesSource(classId, db, true);
				Util.setAdapter(subclassSource, subclass, PlayingActivity.getContext());
				chosenClass = ClassesTable.getItem(classesSource.get(position).getId(), db);
				// The initial selection restores the stored subclass instead of resetting the
				// health-gain rows.
				if (initializingClass) {
					Subclass subclass = chosenClassSubclass.getSubclass();
					int subclassId = subclass.getId();
					for (int i = 0; i < subclassSource.size(); i++) {
						if (subclassSource.get(i).getId() == subclassId) {
							ClassLevels.this.subclass.setSelection(i);
							break;
						}
					}
				} else {
					// A real class change reveals all rows and refreshes the first-level value,
					// modifiers, hints and fixed values for the new class.
					classChanged = true;
					setDefaultValue();
					updateModifiers();
					updateHints();
					updateValues();
					updateVisibleRows();
				}
				initializingClass = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		subclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ListObject clickedObject = subclassSource.get(position);
				SQLiteDatabase db = PlayingActivity.getContext().getDB();
				Subclass subclass = SubclassesTable.getItem(clickedObject.getId(), db);
				// The details link appears only for a subclass with a non-empty description.
				int visibility = subclass != null && !subclass.getDescription().equals("")? View.VISIBLE: View.GONE;
				subclassDetails.setVisibility(visibility);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Level ids are the level numbers themselves, and they drive currentLevel
				// directly.
				currentLevel = levelsSource.get(position).getId();
				updateVisibleRows();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// A lone class hides its level spinner; setIsOnlyClass toggles this later.
		levelLayout.setVisibility(isOnlyClass? View.GONE : View.VISIBLE);
		
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove();
			}
		});
		// The first class cannot be removed.
		btnRemove.setVisibility(isFirstClass? View.GONE : View.VISIBLE);
		
		chosenClass = chosenClassSubclass.getCharacterClass();
		int classId = chosenClass.getId();
		for (int i = 0; i < classesSource.size(); i++) {
			Integer id = classesSource.get(i).getId();
			if (id != null && id == classId) {
				// The flag is set just before the selection so that its callback is recognised; it
				// stays false if the class is not in the list.
				initializingClass = true;
				characterClass.setSelection(i);
				break;
			}
		}
		
		int classLevel = chosenClassSubclass.getClassLevel();
		for (int i = 0; i < levelsSource.size(); i++) {
			if (levelsSource.get(i).getId() == classLevel) {
				level.setSelection(i);
				break;
			}
		}
		// Creates the initial rows from chosenClassSubclass; later level changes reuse them.
		updateVisibleRows();
	}
	
	private void remove() {
		classLevelPage.removeClass(index);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setIsOnlyClass(boolean isOnlyClass) {
		this.isOnlyClass = isOnlyClass;
		levelLayout.setVisibility(isOnlyClass? View.GONE : View.VISIBLE);
	}
	
	public void setLevel(int level) {
		currentLevel = level;
		updateVisibleRows();
	}

	/**
	 * Existing row i is level i + 1. With originalLevel 3, currentLevel 5 and the class unchanged,
	 * levels 1 to 3 are hidden and 4 and 5 are shown; after a class change all five are shown.
	 */
	private void updateVisibleRows() {
		int levelNumber = 1;
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setVisibility((levelNumber <= originalLevel && !classChanged) || levelNumber > currentLevel? View.GONE: View.VISIBLE);
			levelNumber++;
		}
		
		// Appends rows for any levels above those already built, seeded from the stored results.
		while (levelNumber <= currentLevel) {
			addRow(levelNumber, getHpGainMod(), chosenClassSubclass.getHealthGainResult(levelNumber));
			levelNumber++;
		}
	}
	
	/**
	 * Does nothing when no default row exists, i.e. for classes other than the first.
	 */
	private void setDefaultValue() {
		if (defaultValue != null) {
			defaultValue.setText(getHpAtFirst() + " + ");
		}
	}
	
	/**
	 * The class's chosen ability modifier plus the character's flat HP gain bonus.
	 */
	private int getHpGainMod() {
		return playerCharacter.getAbilityModifier(chosenClass.getHpGainModifierId()) + playerCharacter.getHpGainModifier();
	}
	
	private void updateModifiers() {
		int hpGainMod = getHpGainMod();
		for (int i = 0; i < modifiers.size(); i++) {
			TextView modifier = modifiers.get(i);
			modifier.setText(" + " + hpGainMod);
		}
	}
	
	/**
	 * Fixed first-level HP plus the ability modifier, at least 1: 10 + (-2) gives 8, and 6 + (-6)
	 * gives 0, raised to 1.
	 */
	private int getHpAtFirst() {
		int hpAtFirst = chosenClass.getHpAtFirst();
		int hpAtFirstModId = chosenClass.getHpAtFirstModifierId();
		int result = hpAtFirst + playerCharacter.getAbilityModifier(hpAtFirstModId);
		if (result < 1) {
			result = 1;
		}
		return result;
	}
	
	/**
	 * Recomputes the roll bounds for the new class and shows them as hints on every field.
	 */
	private void updateHints() {
		int dice = chosenClass.getHpGainDice();
		int diceSize = chosenClass.getHpGainDiceSize();
		min = dice;
		max = dice * diceSize;
		String hint = min + "-" + max;
		for (int i = 0; i < results.size(); i++) {
			EditText result = results.get(i);
			result.setHint(hint);
		}
	}
	
	/**
	 * In fixed-value modes, overwrites every field; half max wins here when both flags are set,
	 * e.g. max 8 gives 8/2 + 1 = 5.
	 */
	private void updateValues() {
		if (useMax || useHalfMax) {
			int value = max;
			if (useHalfMax) {
				value = (max / 2) + 1;
			}
			for (int i = 0 ; i < results.size(); i++) {
				EditText result = results.get(i);
				result.setText(value + "");
			}
		}
	}
	
	/**
	 * Level 1 of the first class shows the fixed first-level HP and an editable extra modifier,
	 * and adds no entry to results or modifiers.
	 */
	private void addDefaultRow() { //only created for first class
		View row = inflater.inflate(R.layout.single_health_gain_result_default_row, healthGainResultsLayout, false);
		((TextView) row.findViewById(R.id.tvLevel)).setText("Level 1:");
		
		rows.add(row);
		
		defaultValue = (TextView) row.findViewById(R.id.tvDefaultValue);
		defaultValue.setText(getHpAtFirst() + " + ");
		
		hpAtFirstMod = (EditText) row.findViewById(R.id.etHpAtFirstMod);
		int hpAtFirstModifier = playerCharacter.getHpAtFirstModifier();
		hpAtFirstMod.setText(hpAtFirstModifier != 0? hpAtFirstModifier + "" :"");
		Util.initializeMaxLength(hpAtFirstMod, hpAtFirstModifier, 8);
		
		healthGainResultsLayout.addView(row);
		
		// Stays hidden unless the class has changed, since level 1 is an owned level.
		row.setVisibility(classChanged? View.VISIBLE: View.GONE);
	}
	
	private void addRow(final int number, int modifier, int gainResult) {
		if (number == 1 && isFirstClass) {
			addDefaultRow(); 
		} else {
			View row = inflater.inflate(R.layout.single_health_gain_result, healthGainResultsLayout, false);
			((TextView) row.findViewById(R.id.tvLevel)).setText("Level " + number + ":");
			rows.add(row);
			
			EditText result = (EditText) row.findViewById(R.id.etGainResult);
			results.add(result);
			// A stored 0 is left empty so the min-max hint shows.
			result.setText(gainResult == 0? "" : gainResult + "");
			
			result.setHint(min + "-" + max);
			// Fields are locked whenever a fixed value is used.
			result.setEnabled(!useMax && !useHalfMax);
			
			// Here useMax is checked first; half max is max/2 + 1, e.g. 7 for 2d6.
			if (useMax) {
				result.setText(max + "");
			} else if (useHalfMax) {
				result.setText((max / 2 + 1) + "");
			}
			
			TextView tvModifier = (TextView) row.findViewById(R.id.tvModifier);
			tvModifier.setText(" + " + modifier);
			
			modifiers.add(tvModifier);
			
			healthGainResultsLayout.addView(row);
			row.setVisibility((number <= originalLevel && !classChanged) || number > currentLevel? View.GONE: View.VISIBLE);
		}
	}
	
	/**
	 * Maps a level to its field: for the first class level 3 reads results[1], otherwise
	 * results[2]. Level 1 of the first class returns 0.
	 */
	private int getHealthGainResult(int currentRow) {
		if (isFirstClass && currentRow == 1) {
			return 0;
		} else {
			EditText editText;
			if (isFirstClass) {
				editText = results.get(currentRow - 2);
			} else {
				editText = results.get(currentRow - 1);
			}
			return Util.getValue(editText);
		}
	}
	
	public int getClassLevel() {
		return currentLevel;
	}
	
	public int getHpAtFirstMod() {
		// 0 for any class without the default row.
		return hpAtFirstMod == null? 0 : Util.getValue(hpAtFirstMod);
	}

	/**
	 * Checks fields for levels 1 to currentLevel against min and max and returns one message per
	 * bad level; an empty list means valid.
	 */
	public List<String> validateClass() {
		List<String> errors = new ArrayList<String>();
		for (int i = 0; i < results.size(); i++) {
			int currentLevel = isFirstClass? i + 2 : i + 1;
			// Fields for levels above currentLevel are hidden leftovers and are skipped.
			if (currentLevel > this.currentLevel) {
				break;
			}
			int result = Util.getValue(results.get(i));
			if (result < min || result > max) {
				errors.add("enter a value for the health gain results between " + min + " and " + max + " for level " + currentLevel + " for " + chosenClass.getName());
			}
		}
		return errors;
	}
	
	/**
	 * Packs the class, current level, subclass and per-level results into a new
	 * ChosenClassSubclass, carrying over the hit dice modifier.
	 */
	public ChosenClassSubclass saveChosenClassSubclass() {
		List<Integer> results = Util.getDefaultHeathGainResults();
		// The default list must hold at least currentLevel entries; level n goes to index n - 1.
		for (int i = 1; i <= currentLevel; i++) {
			results.set(i-1, getHealthGainResult(i));
		}
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		Subclass subclass = chosenClassSubclass.getSubclass();
		// subclassSource exists only after the class listener has run; until then, the original
		// subclass is kept.
		if (subclassSource != null) {
			subclass = SubclassesTable.getItem(subclassSource.get(this.subclass.getSelectedItemPosition()).getId().intValue(), db);
		}
		return new ChosenClassSubclass(chosenClass, currentLevel, subclass, results, chosenClassSubclass.getHitDiceMod());
	}

	public View getView() {
		return view;
	}
}
