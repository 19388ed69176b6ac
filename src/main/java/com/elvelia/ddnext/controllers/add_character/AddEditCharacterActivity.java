/*
 * Runs a paged editor that either creates a new character or edits one loaded by the "id" extra.
 * onCreate opens the data source, loads the character, and snapshots its name and chosen classes
 * before calling the base onCreate. The page fragments reach the shared PlayerCharacter and data
 * source through the static getContext(). On save, validateCharacter gathers errors from this
 * activity and several fragments, and save() then copies each fragment's proficiency choices into
 * the character, writes it and opens the playing screen. The database is opened in onResume and
 * closed in onPause.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextActivityWithPager;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.classes.OldClassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterActivity extends DDNextActivityWithPager {
	
	/**
	 * Holds the most recently created instance. Fragments read the shared character and data
	 * source through getContext(), so it is set early in onCreate.
	 */
	private static AddEditCharacterActivity context;

	private DS ds;
	private PlayerCharacter playerCharacter;
	private boolean playing;
	private DDNextContext ddNextContext;
	private boolean editing;
	private String originalName;
	/**
	 * Snapshot of the chosen classes as they were loaded, written to OldClassesTable when saving.
	 * It stays empty for a new character.
	 */
	private List<ChosenClassSubclass> originalClasses;
	/**
	 * Page index handed to the playing screen in the "page" extra; it is 0 when no extras arrive.
	 */
	private int pageToReturnTo;
	private AddEditCharacterPagerAdapter pagerAdapter;
	private int pagePosition;
	private YesNoDialog cancelDialog;
	private YesNoDialog deleteDialog;

	/**
	 * Builds a new list and adds each element, so later additions to or removals from the
	 * character's own list leave the snapshot unchanged. The elements themselves are shared, and
	 * when editing is false the snapshot stays empty.
	 */
	private void setOriginalClasses(List<ChosenClassSubclass> allClasses) {
		this.originalClasses = new ArrayList<ChosenClassSubclass>();
		if (editing) {
			for (int i = 0; i < allClasses.size(); i++) {
				this.originalClasses.add(allClasses.get(i));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // getFragmentPagerAdapter returns this field.
        pagerAdapter = new AddEditCharacterPagerAdapter(getSupportFragmentManager());
		context = this;
		Bundle extras = getIntent().getExtras();
		// Confirming discards edits simply by finishing; nothing is written to the database.
		cancelDialog = new YesNoDialog(context, "Discard Changes?", "Are you sure you want to discard all of your changes? This can not be undone.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AddEditCharacterActivity.this.finish();
			}
		});
		// Confirming removes the character from the database. When this screen was opened from
		// play mode, the playing screen is closed too, since its character is gone.
		deleteDialog = new YesNoDialog(context, "Delete Character?", "Are you sure you want to delete this character? This can not be undone.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				playerCharacter.deleteCharacter(ds.getDB());
				if (playing) {
					PlayingActivity.getContext().closeActivity();
				}
				AddEditCharacterActivity.this.finish();
			}
		});
		this.ds = new DS(this);
		try {
			// An SQLException here is only printed, so onCreate carries on whether or not the open
			// succeeded.
			this.ds.open();
		}
		catch (SQLException e) {
	        e.printStackTrace();
		}
		// Starts from a blank character, which is replaced below when an "id" extra is present.
		playerCharacter = new PlayerCharacter(ds.getDB());
		playing = false;
		pageToReturnTo = 0;
		if (extras != null) {
			Integer characterId = extras.getInt("id");
			if (characterId != null) {
				playerCharacter = CharactersTable.getItem(characterId, ds.getDB());
			}
			Integer page = extras.getInt("page");
			pageToReturnTo = page != null ? page : 0;
			Boolean fromPlaying = extras.getBoolean("from_playing");
			playing = fromPlaying != null ? fromPlaying : false;
		}
		// Add versus edit depends on the character's id, not on whether extras exist. A blank
		// character has id 0 and gets the "Add Character" title.
		editing = playerCharacter.getId() != 0;
		setTitle(editing ? "Edit Character" : "Add Character");
		firstPageToDisplay = 0;
		originalName = playerCharacter.getName();
		pagePosition = firstPageToDisplay;
		if (playing) {
			PlayingActivity.getContext().closeDrawer();
		}
		ddNextContext = playing ? PlayingActivity.getContext() : MainActivity.getContext();
		setOriginalClasses(playerCharacter.getChosenClassSubclasses());
		// The inherited fields saveBtn, deleteBtn and indicators are used only after this call.
		super.onCreate(savedInstanceState);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddEditCharacterActivity.this.save();
			}
		});
		// Delete is shown whenever any extras arrived, independent of the editing flag.
		deleteBtn.setVisibility(extras != null ? View.VISIBLE : View.GONE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddEditCharacterActivity.this.delete();
			}
		});
		// Marks the first indicator as current, matching firstPageToDisplay of 0.
		indicators.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
	}
	
	/**
	 * Does nothing unless validation passes. Otherwise it replaces every proficiency list with the
	 * checked entries from each fragment and stores the class snapshot before the character is
	 * saved. It then starts the playing screen with the returned id.
	 */
	private void save() {
		if (validateCharacter()) {
			List<ListObject> newArmorTypeProfs = AddEditCharacterArmorProfsFragment.getCtx().getNewTypeProfs();
			List<ListObject> newArmorProfs = AddEditCharacterArmorProfsFragment.getCtx().getNewProfs();
			List<ListObject> newWeaponTypeProfs = AddEditCharacterWeaponProfsFragment.getCtx().getNewTypeProfs();
			List<ListObject> newWeaponProfs = AddEditCharacterWeaponProfsFragment.getCtx().getNewProfs();
			List<ListObject> newSavingThrowProfs = AddEditCharacterAbilityScoresFragment.getCtx().getNewProfs();
			List<ListObject> newLanguageProfs = AddEditCharacterLanguageProfsFragment.getCtx().getNewProfs();
			List<ListObject> newToolProfs = AddEditCharacterToolProfsFragment.getCtx().getNewProfs();
			playerCharacter.setArmorTypeProfs(newArmorTypeProfs);
			playerCharacter.setArmorProfs(newArmorProfs);
			playerCharacter.setWeaponTypeProfs(newWeaponTypeProfs);
			playerCharacter.setWeaponProfs(newWeaponProfs);
			playerCharacter.setSavingThrowProfs(newSavingThrowProfs);
			playerCharacter.setLanguageProfs(newLanguageProfs);
			playerCharacter.setToolProfs(newToolProfs);
			AddEditCharacterTraitsFragment.getCtx().setCharacterBackground();
			OldClassesTable.insert(getDB(), originalClasses);
			// The id returned by save, not playerCharacter.getId(), is what updateOrder and the
			// playing screen receive.
			int characterId = playerCharacter.save(getContext().getDB());
			CharactersTable.updateOrder(getContext().getDB(), characterId);
			Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
			intent.putExtra("id", characterId);
			intent.putExtra("page", pageToReturnTo);
			intent.putExtra("showAutoLevelUp", true);
			// Tells the playing screen whether this was a new character.
			intent.putExtra("newCharacter", !editing);
			if (editing && playing) {
				// When an edit started in play mode, the old playing screen is ended so that only
				// the newly started one remains.
				PlayingActivity.getContext().killActivity();
			}
			startActivity(intent);
			finish();
		}
	}
	
	private void delete() {
		deleteDialog.show();
	}

	/**
	 * Returns null before the first onCreate has run.
	 */
	public static AddEditCharacterActivity getContext() {
		return context;
	}
	
	public PlayerCharacter getPlayerCharacter() {
		return playerCharacter;
	}

	@Override
	public void openDB() {
		try {
			ds.open();
		}
		catch (SQLException e) {
	        e.printStackTrace();
		}
	}

	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		return pagerAdapter;
	}

	@Override
	protected List<String> getMenuTitles() {
		return Util.getMenuTitles(context, R.array.edit_character_items);
	}

	@Override
	protected int getMenuIcons() {
		return R.array.edit_icons;
	}

	@Override
	protected int getOffScreenPageLimit() {
		// Returns 9 as the off-screen page limit.
		return 9;
	}

	@Override
	protected boolean showIcons() {
		return false;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		updateMenuPosition(position);
	}
	
	/**
	 * Keeps the dot indicators, pagePosition and the drawer's checked row in step with the pager.
	 * setSelectionFromTop places the row half the drawer's height from the top.
	 */
	private void updateMenuPosition(int position) {
		setIndicators(position);
		pagePosition = position;
		drawerList.setItemChecked(position, true);
		drawerList.setSelectionFromTop(position, drawerList.getHeight() / 2);
	}
	
	/**
	 * Only index i gets the complete drawable and every other index gets the plain one, so exactly
	 * one dot is highlighted when i is in range.
	 */
	private void setIndicators(int i) {
		for (int j = 0; j < indicators.size(); j++) {
			if (i == j) {
				indicators.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
			}
			else {
				indicators.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
			}
		}
	}

	/**
	 * Moves the pager and closes the drawer. When onChange is true, the drawer checks
	 * firstPageToDisplay instead of position.
	 */
	@Override
	protected void displayView(int position, boolean onChange) {
		viewPager.setCurrentItem(position);
		drawerLayout.closeDrawer(drawerList);
		if (onChange) {
			drawerList.setItemChecked(firstPageToDisplay, true);
		}
	}
	
	/**
	 * Collects every problem before reporting, so the user sees them all at once. valid starts
	 * true only when the name is non-empty, any failed check forces it false, and the fragment
	 * checks are ANDed in. For example, name "Ann" with a Str roll of 0 yields false and one
	 * error.
	 */
	private boolean validateCharacter() {
		boolean valid = false;
		List<String> errors = new ArrayList<String>();
		if (playerCharacter.getName().equals("")) {
			errors.add("enter a character name");
		}
		else {
			valid = true;
		}
		if (playerCharacter.getStr().getRoll() < 1) {
			errors.add("enter a value for Str greater than 0");
			valid = false;
		}
		if (playerCharacter.getDex().getRoll() < 1) {
			errors.add("enter a value for Dex greater than 0");
			valid = false;
		}
		if (playerCharacter.getCon().getRoll() < 1) {
			errors.add("enter a value for Con greater than 0");
			valid = false;
		}
		if (playerCharacter.getIntelligence().getRoll() < 1) {
			errors.add("enter a value for Int greater than 0");
			valid = false;
		}
		if (playerCharacter.getWis().getRoll() < 1) {
			errors.add("enter a value for Wis greater than 0");
			valid = false;
		}
		if (playerCharacter.getCha().getRoll() < 1) {
			errors.add("enter a value for Cha greater than 0");
			valid = false;
		}
		List<ChosenClassSubclass> allClasses = playerCharacter.getChosenClassSubclasses();
		boolean uniqueClasses = true;
		// Compares every pair of chosen classes by class id. The first duplicate adds a single
		// error and breaks out of both loops, so two Fighters give one message rather than two.
		for (int i = 0; i < allClasses.size(); i++) {
			for (int j = 0; j < allClasses.size(); j++) {
				if (i != j) {
					if (allClasses.get(i).getCharacterClass().getId() == allClasses.get(j).getCharacterClass().getId()) {
						errors.add("you can not choose the same class twice");
						valid = false;
						uniqueClasses = false;
						break;
					}
				}
			}
			if (!uniqueClasses) {
				break;
			}
		}
		// For example, Fighter 3 plus Wizard 2 gives 5, which must equal a character level of 5.
		if (playerCharacter.getTotalClassesLevel() != playerCharacter.getLevel().getLevel()) {
			errors.add("all class levels together must equal the character level");
			valid = false;
		}
		List<String> validateScoreIncreasesErrors = AddEditCharacterBasicInfoFragment.getCtx().validateScoreIncreases();
		valid = valid && validateScoreIncreasesErrors.size() == 0;
		for (int i = 0; i < validateScoreIncreasesErrors.size(); i++) {
			errors.add(validateScoreIncreasesErrors.get(i));
		}
		List<String> validateHealthGainResultsErrors = AddEditCharactersHealthFragment.getCtx().validateHealthGainResults();
		valid = valid && validateHealthGainResultsErrors.size() == 0;
		for (int i = 0; i < validateHealthGainResultsErrors.size(); i++) {
			errors.add(validateHealthGainResultsErrors.get(i));
		}
		List<String> traitsErrors = AddEditCharacterTraitsFragment.getCtx().validate();
		valid = valid && traitsErrors.size() == 0;
		for (int i = 0; i < traitsErrors.size(); i++) {
			errors.add(traitsErrors.get(i));
		}
		// Shows every collected message in one popup; returning false makes save() do nothing.
		if (!valid) {
			new ErrorMessagePopup(null, getLayoutInflater(), "Please fix the following items:", errors, context);
		}
		return valid;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Otherwise it asks before discarding, and it finishes
		// only on confirmation.
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		}
		else {
			cancelDialog.show();
		}
	}

	@Override
	public SQLiteDatabase getDB() {
		return ds.getDB();
	}
	
	@Override
	public void onResume() {
		// Pairs with onPause: the data source is reopened each time the activity comes back.
		openDB();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The handle goes stale after this call; the fragment in this document refetches it in its
		// own onResume.
		ds.close();
		super.onPause();
	}

	public DS getDs() {
		return ds;
	}
}
