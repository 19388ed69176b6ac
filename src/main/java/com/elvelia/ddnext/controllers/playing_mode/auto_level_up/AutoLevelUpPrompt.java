/*
 * Builds a dialog that lists level-up choices as checkboxes, level by level from 1 to 20, and on
 * Continue turns the checked boxes into pages for AutoLevelUpPopup. The gains come from LevelUp,
 * built from the stored previous classes and the character's current classes and race.
 * setAllFilters first walks those gains into one feature filter list per class or race level that
 * still has a matching feature in the database. addLevel then places each list under its level,
 * after ability score and feat entries for any class that reaches an ability increase there.
 * Levels with nothing to offer are left out.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureFilters;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.OldClassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

public class AutoLevelUpPrompt {
	
	private LinearLayout layout;
	private LayoutInflater inflater;

	/**
	 * Receives one view per level that has at least one item.
	 */
	private LinearLayout levelUpItemsLayout;
	
	private AlertDialog dialog;
	
	/**
	 * Holds every checkbox created, in display order; getFragments reads them in this same order.
	 */
	private List<LevelUpItem> items;
	
	/**
	 * Holds the gains computed by LevelUp, which getNextFilters walks by index.
	 */
	private List<LevelUpFilter> filters;
	
	private PlayerCharacter playerCharacter;
	
	private int numAbilities;
	private List<FeatureFilters> allFilters;
	
	public AutoLevelUpPrompt(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter) {
		
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		
		this.layout = layout;
		this.inflater = inflater;
		this.playerCharacter = playerCharacter;
		
		List<ChosenClassSubclass> oldClasses = OldClassesTable.getOldClasses(db);
		
		// A single null entry means there are no stored previous classes, so the constructor
		// returns without building or showing a dialog and leaves it null.
		if (oldClasses.size() == 1 && oldClasses.get(0) == null) {
			//TODO there are no previous classes
			return;
		}
		
		LevelUp levelUp = new LevelUp(oldClasses, 
				playerCharacter.getChosenClassSubclasses(), playerCharacter.getRace());
		
		filters = levelUp.getFilters();

		setAllFilters();
		
		View rootView = inflater.inflate(R.layout.auto_level_up_prompt, layout, false);
		
		levelUpItemsLayout = (LinearLayout) rootView.findViewById(R.id.llLevelUpItems);
		
		items = new ArrayList<LevelUpItem>();
		
		// Builds the levels in ascending order, so items are ordered by level, and within a level
		// the ability and feat items come before feature items.
		for (int i = 1; i <= 20; i++) {
			addLevel(i);
		}
		
		// No level produced an item, so no dialog is shown and dialog stays null.
		if (items.size() == 0) {
			//TODO there are no level up levels yet
			return;
		}
		
		Button bCancel = (Button) rootView.findViewById(R.id.btnCancel);
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
			
		});
		
		Button bContinue = (Button) rootView.findViewById(R.id.btnContinue);
		bContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Pages are built from the boxes that are checked at the moment of the click.
				AutoLevelUpPopup autoLevelUp = new AutoLevelUpPopup();
				autoLevelUp.setFragments(getFragments());
				autoLevelUp.show(PlayingActivity.getContext().getSupportFragmentManager(), "");
				
				dialog.dismiss();
				
			}
			
		});
		
		dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("Level Up")
				.setView(rootView)
				.create();
		
		//code to make pop-up fill screen width and height
		dialog.show();
		Util.setPopupFullScreen(dialog);
        
	}
	
	private List<FeatureFilters> getFiltersForLevel(int level) {
		
		List<FeatureFilters> filters = new ArrayList<FeatureFilters>();
		
		for (int i = 0; i < allFilters.size(); i++) {
			
			if (getFilterLevel(allFilters.get(i)) == level) {
				filters.add(allFilters.get(i));
			}
			
		}
		
		return filters;
		
	}
	
	/**
	 * Reads the id of the level entry, which getNextFilters sets to the level number itself
	 * whenever that number is positive.
	 */
	private int getFilterLevel(FeatureFilters filters) {
		return filters.getMinimumLevel().getId();
	}
	
	/**
	 * Cursor for getNextFilters: index points into filters, and currentLevel is the level being
	 * tried, where -1 means the next call starts that entry at its starting level.
	 */
	private int index;
	private int currentLevel;
	private void setAllFilters() {

		allFilters = new ArrayList<FeatureFilters>();

		index = 0;
		currentLevel = -1;
		List<ListObject> filters = getNextFilters();

		// Stops once getNextFilters has passed the last LevelUpFilter and returns null.
		while (filters != null && filters.size() > 0) {

			allFilters.add(new FeatureFilters(filters));
			filters = getNextFilters();

		}

	}
	
	/**
	 * Returns the next filter list, ordered by LevelUpFilter and then by level. For an entry with
	 * starting level 3 and 2 levels gained, successive calls try level 3 and then 4. At 5, which
	 * reaches 3 + 2, it moves index on, resets currentLevel to -1 and recurses into the next
	 * entry.
	 */
	private List<ListObject> getNextFilters() {

		if (index == filters.size()) {
			return null;
		}

		LevelUpFilter filter = filters.get(index);

		if (currentLevel == -1) {
			currentLevel = filter.getStartingLevel();
		} else {
			currentLevel += 1;
		}

		if (currentLevel >= filter.getStartingLevel() + filter.getLevelsGained()) {
			index += 1;
			currentLevel = -1;
			return getNextFilters();
		}

		// Uses an exact comparison, so only features for exactly this level count.
		return getNextFilters(getNextFilters(filter.getCharacterClass(), 
				filter.getSubclass(), 
				filter.getRace(), currentLevel), "=");

	}
	
	/**
	 * Checks the list against the database, passing the character's current feature ids. If no id
	 * comes back it recurses to the next level, so every skipped level adds another call to the
	 * stack.
	 */
	private List<ListObject> getNextFilters(List<ListObject> filters, String comparison) {


		SQLiteDatabase db = PlayingActivity.getContext().getDB();

		//check to make sure filters contains at least one feature
		List<Integer> ids = FeaturesTable.getFilteredIds(db, "", new FeatureFilters(filters), 
				CharacterFeaturesTable.getFeatureIdsByCharacterId(playerCharacter.getId(), db), comparison);

		if (ids.size() == 0) {

			return getNextFilters();

		}

		return filters;

	}
	
	//builds the feature filters for a class, race or general source at the given level
	private List<ListObject> getNextFilters(CharacterClass cc, Subclass subclass, Race race, int level) {
		
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		
		// The entry order is fixed and getTitle depends on it: source, class, subclass, race,
		// background, level, two yes/no entries, then area of effect.
		List<ListObject> nextFilters = new ArrayList<ListObject>();
		
		if (cc != null) {
			
			nextFilters.add(Util.getFeatureFilterBySource().get(1));
			nextFilters.add(new ListObject(Integer.valueOf(cc.getId()), cc.getName()));
			// A class entry needs a non-null subclass, since its id and name are read directly.
			nextFilters.add(new ListObject(Integer.valueOf(subclass.getId()), subclass.getName()));
			nextFilters.add(((RaceObject) RacesTable.getRaceFilters(db).get(0)).getListObject());
			
		} else if (race != null) {
			
			nextFilters.add(Util.getFeatureFilterBySource().get(2));
			nextFilters.add(ClassesTable.getClassFilters(db).get(0));
			nextFilters.add(ClassesTable.getClassFilters(db).get(0));
			nextFilters.add(new ListObject(Integer.valueOf(race.getId()), race.getName()));
			
		} else {
			
			nextFilters.add(Util.getFeatureFilterBySource().get(0));
			nextFilters.add(ClassesTable.getClassFilters(db).get(0));
			nextFilters.add(ClassesTable.getClassFilters(db).get(0));
			nextFilters.add(((RaceObject) RacesTable.getRaceFilters(db).get(0)).getListObject());
			
		}
		
		nextFilters.add(((RaceObject) BackgroundsTable.getParentBackgroundsSource(db, false, true, false).get(0)).getListObject());
		
		// A positive level becomes an entry whose id and name are that number. Otherwise the first
		// entry of the minimum level source is used.
		if (level > 0) {
			nextFilters.add(new ListObject(Integer.valueOf(level), "" + level));
		} else {
			nextFilters.add(LevelsTable.getMinimumLevelsSource(db).get(0));
		}
		
		nextFilters.add(Util.getYesNoSource().get(0));
		
		nextFilters.add(Util.getYesNoSource().get(0));
		
		nextFilters.add(Util.getAreaOfEffectFilterBySource(db).get(0));
		
		return nextFilters;
		
	}
	
	/**
	 * Builds the checkbox label from the name of the first entry. A class list gives the class
	 * name, plus the subclass name in parentheses when its id is neither null nor 1. A race list
	 * gives the race name, and any other list gives an empty string.
	 */
	private String getTitle(List<ListObject> filters) {
		
		String title = "";
		
		String firstLabel = filters.get(0).getName();
		
		if (firstLabel.equals("Class")) {
			
			ListObject clazz = filters.get(1);
			ListObject subclass = filters.get(2);
			
			title = clazz.getName();
			
			//if a subclass has been selected
			if (subclass.getId() != null && subclass.getId() != 1) {
				title += " (" + subclass.getName() + ")";
			}
			
		} else if (firstLabel.equals("Race")) {
			
			ListObject race = filters.get(3);
			
			title = race.getName();
			
		}
		
		return title;
		
	}
	
	/**
	 * All checked ability items share one ImproveAbilityFragment at 2 points each, so two checked
	 * boxes give 4 points. Only the first checked feat item makes a page, using "<=". Every other
	 * checked item gets its own page using "=", appended after the ability and feat pages.
	 */
	private List<LevelUpPage> getFragments() {
		
		ImproveAbilityFragment abilityFragment = new ImproveAbilityFragment();
		ChooseFeatureFragment chooseFragment = new ChooseFeatureFragment();
		List<LevelUpPage> fragments = new ArrayList<LevelUpPage>();
		
		boolean addedAbility = false;
		boolean addedFeat = false;
		int numPoints = 0;
		
		//ability page always comes first, feat page right after it
		for (int i = 0; i < items.size(); i++) {
			
			LevelUpItem item = items.get(i);
			
			if (item.getItemBox().isChecked()) {
				
				// Items are told apart by their label text, so the labels built in
				// addAbilityScoreIncreases must keep these words.
				if (item.getItemBox().getText().toString().contains("Ability Scores")) {
					
					numPoints += 2;
					
					abilityFragment.setNumPoints(numPoints);

					if (!addedAbility) {
						fragments.add(0, abilityFragment);
						addedAbility = true;
					}
					
				} else if (item.getItemBox().getText().toString().contains("Feats")) {
					
					if (!addedFeat) {						
						chooseFragment.setFilters(item.getFilters(), "<="); 
						// If an ability item is checked at a later level, inserting its page at 0
						// moves this page to index 1.
						fragments.add(addedAbility ? 1 : 0, chooseFragment);
						addedFeat = true;
					}
					
				} else {
					
					ChooseFeatureFragment newChooseFragment = new ChooseFeatureFragment();
					newChooseFragment.setFilters(item.getFilters(), "="); 
					fragments.add(newChooseFragment);
					
				}
				
			}
			
		}
		
		return fragments;
		
	}
	
	private void addLevel(int level) {
		
		View rootView = inflater.inflate(R.layout.auto_level_up_level, levelUpItemsLayout, false);
		
		TextView tvLevel = (TextView) rootView.findViewById(R.id.tvLevel);
		LinearLayout llLevelUpItems = (LinearLayout) rootView.findViewById(R.id.llLevelItems);
		
		tvLevel.setText("Level " + level);

		List<FeatureFilters> filters = getFiltersForLevel(level);
		
		// Runs first so that this level's ability and feat items appear above its feature items.
		boolean isLevel = addAbilityScoreIncreases(level, llLevelUpItems);
		
			for (int i = 0; i < filters.size(); i++) {
				
				List<ListObject> featureFilters = filters.get(i).getList();
				
				String boxTitle = getTitle(featureFilters);
				
				addLevelUpItem(llLevelUpItems, boxTitle, featureFilters);
				
				isLevel = true;
				
			}

		// A level with no items is never added to the list.
		if (isLevel) {
			
			levelUpItemsLayout.addView(rootView);
			
		}
		
	}
	
	private void addLevelUpItem(LinearLayout llLevelItems, String itemTitle, List<ListObject> filters) {
		
		View rootView = inflater.inflate(R.layout.auto_level_up_item, llLevelItems, false);
		
		CheckBox itemBox = (CheckBox) rootView.findViewById(R.id.cbLevelUpItem);
		itemBox.setText(itemTitle);
		
		llLevelItems.addView(rootView);

		// Ability score items are stored with null filters, and getFragments never reads the
		// filters of those items.
		items.add(new LevelUpItem(itemBox, filters));
		
	}	
	
	/**
	 * For each class gain whose range contains this level as an ability increase level, adds an
	 * ability item and a feat item, and reports whether any were added.
	 */
	private boolean addAbilityScoreIncreases(int level, LinearLayout llLevelItems) {
		
		boolean wasAdded = false;
		
		for (int j = 0; j < filters.size(); j++) {

			LevelUpFilter filter = filters.get(j);
			
			if (filter.getCharacterClass() != null) {
				
				CharacterClass cc = filter.getCharacterClass();
				
				if (increaseAbility(level, cc, filter.getStartingLevel(), filter.getLevelsGained())) {
					addLevelUpItem(llLevelItems, "Ability Scores for " + cc.getName(), null);
					
					addLevelUpItem(llLevelItems, "Feats for " + cc.getName(), 
							getFeatFilters(filter.getStartingLevel() + filter.getLevelsGained() - 1));
					
					wasAdded = true;

				}
				
			}

		}
		
		return wasAdded;
		
	}
	
	/**
	 * True only when level lies in [startingLevel, startingLevel + levelsGained) and appears in
	 * the class's increase list. For example, a start of 3, 2 levels gained and a list containing
	 * 4 give true for level 4 alone.
	 */
	private boolean increaseAbility(int level, CharacterClass cc, int startingLevel, int levelsGained) {

		List<Integer> abilities = cc.getAbilityScoreIncreases();

		return (level >= startingLevel && level < startingLevel + levelsGained && abilities.contains(level));


	}
	
	/**
	 * Keeps the same entry layout as the class and race lists, with the source entry at position 4
	 * and the level entry chosen by index instead of by value.
	 */
	private List<ListObject> getFeatFilters(int minimumLevelIndex) {
		
		SQLiteDatabase db = PlayingActivity.getContext().getDB();

		List<ListObject> featFilters = new ArrayList<ListObject>();
		
		featFilters.add(Util.getFeatureFilterBySource().get(4));
		featFilters.add(ClassesTable.getClassFilters(db).get(0));
		featFilters.add(ClassesTable.getClassFilters(db).get(0));
		
		featFilters.add(((RaceObject) RacesTable.getRaceFilters(db).get(0)).getListObject());
		
		featFilters.add(((RaceObject) BackgroundsTable.getParentBackgroundsSource(db, false, true, false).get(0)).getListObject());
		
		featFilters.add(LevelsTable.getMinimumLevelsSource(db).get(minimumLevelIndex));
		
		featFilters.add(Util.getYesNoSource().get(0));
		
		featFilters.add(Util.getYesNoSource().get(0));
		
		featFilters.add(Util.getAreaOfEffectFilterBySource(db).get(0));
		
		return featFilters;
		
	}
	
	/**
	 * Pairs a checkbox with the filter list that its page will use when it is checked.
	 */
	private class LevelUpItem {
		
		private CheckBox itemBox;
		private List<ListObject> filters;
		
		public LevelUpItem(CheckBox itemBox, List<ListObject> filters) {
			this.itemBox = itemBox;
			this.filters = filters;
		}

		public CheckBox getItemBox() {
			return itemBox;
		}

		public List<ListObject> getFilters() {
			return filters;
		}
		
	}

}
