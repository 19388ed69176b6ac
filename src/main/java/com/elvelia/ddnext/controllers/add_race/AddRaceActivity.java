/*
 * Hosts a paged editor for one Race. onCreate loads the race from the database when the intent
 * carries a nonzero "id", and otherwise starts from an empty Race. The page fragments reach the
 * activity through the static getContext() and all edit that same object through getRace(). save()
 * validates the race, collects proficiencies and ability modifiers from each page fragment's
 * static instance, writes them onto the race and persists it. delete() refuses while characters,
 * other races or features depend on the race. The database is opened in onResume and closed in
 * onPause.
 */
package com.elvelia.ddnext.controllers.add_race;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextActivityWithPager;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterBasicInfoFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageRacesFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.YesNoDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddRaceActivity extends DDNextActivityWithPager {
	/**
	 * Set in onCreate and never cleared, so it always points at the most recently created
	 * instance; the page fragments and dialog callbacks reach getRace() and getDB() through it.
	 */
	private static AddRaceActivity context;
	private Race race;
	private AddRacePagerAdapter pagerAdapter;
	private String originalName;
	private int pagePosition;
	private DS ds;
	private boolean editing;
	private int pageToReturnTo;
	private YesNoDialog cancelDialog;
	/**
	 * True when the caller passed "from_edit_character". It decides whether save and cancel report
	 * to AddEditCharacterBasicInfoFragment or, on save, refresh ManageRacesFragment.
	 */
	private boolean fromAddEditCharacter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter, the static context and firstPageToDisplay are all set before super.onCreate
		// runs further down, so the overridden getters do not return null or stale values if they
		// are called during it.
		pagerAdapter = new AddRacePagerAdapter(getSupportFragmentManager());
		context = this;
		Bundle b = getIntent().getExtras();
		
		// Confirming discards every edit. When launched from the character editor, that editor is
		// told to drop its pending new race before this activity finishes.
		cancelDialog = new YesNoDialog(context, "Discard Changes?", "Are you sure you want to discard all of your changes? This can not be undone.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (fromAddEditCharacter) {
					AddEditCharacterBasicInfoFragment.getCtx().cancelNewRace();
				}
				finish();
			}
		});

		// Opened here as well as in onResume because RacesTable.getItem below needs the database
		// before the first resume. A failure is only printed, leaving ds unopened.
		ds = new DS(this);
		try {
			ds.open();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		race = new Race();
		pageToReturnTo = 0;
		fromAddEditCharacter = false;
		
		if (b != null) {
			// getInt returns 0 when the key is missing, and 0 also marks an unsaved race, so a
			// missing id means adding a new race.
			Integer id = b.getInt("id");
			if (id != 0) { // then we are editing a pre-existing race
				race = RacesTable.getItem(id, ds.getDB());
			}
			
			// getBoolean yields false when the extra is absent, so the flag stays false unless the
			// caller set it.
			Boolean fromEditCharacter = b.getBoolean("from_edit_character");
			if (fromEditCharacter != null) {
				fromAddEditCharacter = fromEditCharacter;
			}
		}

		// An id of 0 means the race has never been saved; the title and the editing flag both
		// follow from that.
		setTitle(race.getId() == 0 ? "Add Race" : "Edit Race");
		editing = race.getId() != 0;
		firstPageToDisplay = 0;
		originalName = race.getName();
		pagePosition = firstPageToDisplay;
		
		super.onCreate(savedInstanceState);
		
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		
		// Delete is offered only for an existing race opened with extras.
		deleteBtn.setVisibility((b == null || race.getId() == 0) ? View.GONE : View.VISIBLE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delete();
			}
		});
		
		// Highlights the indicator for page 0 to match firstPageToDisplay; later changes go
		// through setIndicators.
		indicators.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));		
	}

	/**
	 * Each page fragment is reached through its static getCtx(), so all of them must have been
	 * created before save runs. Validation failure leaves the activity open with the error popup
	 * shown.
	 */
	private void save() {
		if (validateRace()) {
			List<ListObject> armorTypeProfs = AddRaceArmorProfsFragment.getCtx().getNewTypeProfs();
			List<ListObject> armorProfs = AddRaceArmorProfsFragment.getCtx().getNewProfs();
			List<ListObject> weaponTypeProfs = AddRaceWeaponProfsFragment.getCtx().getNewTypeProfs();
			List<ListObject> weaponProfs = AddRaceWeaponProfsFragment.getCtx().getNewProfs();
			List<ListObject> savingThrowProfs = AddRaceSavingThrowProfsFragment.getCtx().getNewProfs();
			List<ListObject> skillProfs = AddRaceSkillProfsFragment.getCtx().getNewProfs();
			List<ListObject> languageProfs = AddRaceLanguageProfsFragment.getCtx().getNewProfs();
			List<ListObject> toolProfs = AddRaceToolProfsFragment.getCtx().getNewProfs();
			// Indices 0 to 5 map in order to STR, DEX, CON, INT, WIS, CHA, so the list must hold
			// at least six entries.
			List<Integer> scoreModifiers = AddRaceSavingThrowProfsFragment.getCtx().getNewScoreModifiers();
			
			race.setStrMod(scoreModifiers.get(0));
			race.setDexMod(scoreModifiers.get(1));
			race.setConMod(scoreModifiers.get(2));
			race.setIntMod(scoreModifiers.get(3));
			race.setWisMod(scoreModifiers.get(4));
			race.setChaMod(scoreModifiers.get(5));
			race.setNumAbilities(AddRaceSavingThrowProfsFragment.getCtx().getNumAbilities());
			race.setNumLanguages(AddRaceLanguageProfsFragment.getCtx().getNumLanguages());
			race.setArmorTypeProfs(armorTypeProfs);
			race.setArmorProfs(armorProfs);
			race.setWeaponTypeProfs(weaponTypeProfs);
			race.setWeaponProfs(weaponProfs);
			race.setSavingThrowProfs(savingThrowProfs);
			race.setSkillProfs(skillProfs);
			race.setLanguageProfs(languageProfs);
			race.setToolProfs(toolProfs);

			// The id returned by save lets the character editor select the race just created.
			int debug_newlyCreatedID = race.save(getDB());
			
			if (fromAddEditCharacter) {
				AddEditCharacterBasicInfoFragment.getCtx().selectNewlyCreatedRace(debug_newlyCreatedID);
			} else {
				ManageRacesFragment.getCtx().loadItems();
			}
			finish();
		}
	}	
	/**
	 * Dependents are checked in a fixed order (characters, then races, then features), and only
	 * the first non-empty category is listed. Deletion is offered only when all three lists are
	 * empty.
	 */
	private void delete() {
		SQLiteDatabase db = getContext().getDB();
		List<ListObject> charactersDependentOnRace = CharactersTable.getCharactersDependentOnRace(db, race.getId());
		List<ListObject> dependentItems = RacesTable.getDependentItems(db, race.getId());
		List<ListObject> featuresDependentOnRace = FeaturesTable.getFeaturesDependentOnRace(db, race.getId());
		
		if (charactersDependentOnRace.size() > 0) {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < charactersDependentOnRace.size(); i++) {
				items.add(charactersDependentOnRace.get(i).getName());
			}
			
			new ErrorMessagePopup(null, 
					getLayoutInflater(), 
					"Cannot delete the race because the following characters are dependant upon it:", 
					items,
					getContext());
		} else if (dependentItems.size() > 0) {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < dependentItems.size(); i++) {
				items.add(dependentItems.get(i).getName());
			}
			
			new ErrorMessagePopup(null, 
					getLayoutInflater(), 
					"Cannot delete the race because the following races are dependant upon it:", 
					items,
					getContext());
		} else if (featuresDependentOnRace.size() > 0) {
			List<String> items = new ArrayList<String>();
			for (int i = 0; i < featuresDependentOnRace.size(); i++) {
				items.add(featuresDependentOnRace.get(i).getName());
			}
			
			new ErrorMessagePopup(null, 
					getLayoutInflater(), 
					"Cannot delete the race because the following features are dependant upon it:", 
					items,
					getContext());
		} else {
			// The row is removed only after the user confirms; the race list is then reloaded
			// before finishing.
			new YesNoDialog(context, "Delete Class?", "Are you sure you want to delete this class? This can not be undone.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RacesTable.deleteItem(AddRaceActivity.getContext().getDB(), race.getId());
					ManageRacesFragment.getCtx().loadItems();
					finish();
				}
			}).show();
		}
	}
	
	public static AddRaceActivity getContext() {
		return context;
	}

	public Race getRace() {
		return race;
	}
	
	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		return pagerAdapter;
	}
	@Override
	protected List<String> getMenuTitles() {
		return Util.getMenuTitles(context, R.array.edit_race_items);
	}	
    @Override
    protected int getMenuIcons() {
    	return R.array.edit_icons;
    }
	@Override
	protected int getOffScreenPageLimit() {
		// Keeps up to seven pages on each side of the current one alive, so the fragments that
		// save() reads through getCtx() keep their state while the user is on another page.
		return 7;
	}
    @Override
    public void onPageSelected(int position) {
    	super.onPageSelected(position);
    	updateMenuPosition(position);
    }
    
    /**
     * Keeps the page indicators, the stored position and the drawer selection in step. The
     * selected drawer item is scrolled to half the list's height from the top.
     */
    private void updateMenuPosition(int position) {
    	setIndicators(position);
 		pagePosition = position;
 		drawerList.setItemChecked(position, true);
 		drawerList.setSelectionFromTop(position, drawerList.getHeight()/2);
    }
    
	private void setIndicators(int position) {
		for (int i = 0; i < indicators.size(); i++) {
			if (position == i) {
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
			} else {
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
			}
		}
	}
    
    @Override
	protected boolean showIcons() {
    	return false;
    }
    
    @Override
    protected void displayView(int position, boolean isVerticalScroll) {
		viewPager.setCurrentItem(position);
		drawerLayout.closeDrawer(drawerList);
		
		if (isVerticalScroll) {
			// On a vertical scroll the drawer check goes back to firstPageToDisplay, not to the
			// page just shown.
			drawerList.setItemChecked(firstPageToDisplay, true);
		}
	}
    
	/**
	 * Collects every failed rule before showing them together in one popup. Returns false if any
	 * rule failed.
	 */
	private boolean validateRace() {
		List<String> errorMessages = new ArrayList<String>();
		boolean isRaceValid = true;
		if (race.getName().equals("")) {
			errorMessages.add("enter a race name");
			isRaceValid = false;
		}
		// speeds include those inherited from the parent race
		Race parentRace = race.getParentRace();
		// Each effective speed is the parent's total plus this race's own value, which may be
		// negative. For example, a parent total walk of 30 with an own value of -5 gives 25 and
		// passes, while an own value of -35 gives -5 and is rejected.
		int speed = parentRace == null ? race.getSpeed() : parentRace.getTotalSpeed() + race.getSpeed();
		int crawlingSpeed = parentRace == null ? race.getCrawlingSpeed() : parentRace.getTotalCrawlingSpeed() + race.getCrawlingSpeed();
		int climbingSpeed = parentRace == null ? race.getClimbingSpeed() : parentRace.getTotalClimbingSpeed() + race.getClimbingSpeed();
		int swimmingSpeed = parentRace == null ? race.getSwimmingSpeed() : parentRace.getTotalSwimmingSpeed() + race.getSwimmingSpeed();
		int flyingSpeed = parentRace == null ? race.getFlyingSpeed() : parentRace.getTotalFlyingSpeed() + race.getFlyingSpeed();
		int burrowSpeed = parentRace == null ? race.getBurrowSpeed() : parentRace.getTotalBurrowSpeed() + race.getBurrowSpeed();
		
		if (speed < 0) {
			errorMessages.add("enter a walk speed no smaller than zero");
			isRaceValid = false;
		}
		if (crawlingSpeed < 0) {
			errorMessages.add("enter a crawling speed no smaller than zero");
			isRaceValid = false;
		}
		if (climbingSpeed < 0) {
			errorMessages.add("enter a climbing speed no smaller than zero");
			isRaceValid = false;
		}
		if (swimmingSpeed < 0) {
			errorMessages.add("enter a swimming speed no smaller than zero");
			isRaceValid = false;
		}
		if (flyingSpeed < 0) {
			errorMessages.add("enter a flying speed no smaller than zero");
			isRaceValid = false;
		}
		if (burrowSpeed < 0) {
			errorMessages.add("enter a burrow speed no smaller than zero");
			isRaceValid = false;
		}
		// Zero speeds pass the checks above, so this catches a race whose six speeds are all zero.
		if (speed <= 0 && crawlingSpeed <= 0 && climbingSpeed <= 0 && swimmingSpeed <= 0 && flyingSpeed <= 0 && burrowSpeed <=0) {
			errorMessages.add("at least one speed must be greater than zero");
			isRaceValid = false;
		}
		int numAbilities = 0;
		if (race.getParentRace() != null) {
			numAbilities = race.getParentRace().getTotalNumAbilities();
			// Compares ids, so a race cannot be its own parent.
			if (race.getParentRace().getId() == race.getId()) {
				errorMessages.add("a race can't have itself as its parent");
				isRaceValid = false;
			}
		}
		// Abilities add up across the parent chain. For example, a parent total of 2 plus 5 on
		// this race gives 7, which is rejected.
		numAbilities += AddRaceSavingThrowProfsFragment.getCtx().getNumAbilities();
		if (numAbilities > 6) {
			errorMessages.add("enter a number of abilities less than 7");
			isRaceValid = false;
		}
		if (!isRaceValid) {
			new ErrorMessagePopup(null, 
					getLayoutInflater(), 
					"Please fix the following items:", 
					errorMessages,
					context);
		}
		return isRaceValid;
	}
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only otherwise does it ask to discard changes.
		if (drawerLayout.isDrawerOpen(drawerList)) {        	
			drawerLayout.closeDrawer(drawerList);
		} else {
			cancelDialog.show();
		}
	}
	
	@Override
	public void openDB() {
		try {
			ds.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	@Override
	public void onResume() {
		// Reopened before super.onResume so the database is open again when the page fragments
		// re-read it in their own onResume.
		openDB();
		
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Closed on every pause, so a handle fetched earlier through getDB() must be fetched again
		// after resuming.
		ds.close();
		
		super.onPause();
	}
	@Override
	public SQLiteDatabase getDB() {
		return ds.getDB();
	}	
}
