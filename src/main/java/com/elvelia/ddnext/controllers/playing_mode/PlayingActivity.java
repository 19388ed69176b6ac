/*
 * Hosts a character's play screen. It has a pager of pages whose order and visibility come from
 * stored page-order rows, and a navigation drawer that lists the visible pages followed by
 * edit-character and page-order entries. onCreate loads the character and its page orders from the
 * database, turns the requested page id into a visible index, and then runs the base setup. Pager
 * and drawer positions count only visible pages, so getPageIndex and getCurrentPageId convert
 * between those positions and stored page ids. The public update methods refresh whichever page
 * fragments currently exist after the character changes.
 */
package com.elvelia.ddnext.controllers.playing_mode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextActivityWithPager;
import com.elvelia.ddnext.controllers.playing_mode.character_info.PlayingCharacterInfoFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.PlayingEquipmentFragment;
import com.elvelia.ddnext.controllers.playing_mode.features.PlayingFeaturesFragment;
import com.elvelia.ddnext.controllers.playing_mode.page_order.PageOrderPopup;
import com.elvelia.ddnext.controllers.playing_mode.profs.PlayingProfsFragment;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.PlayingQuickAttackFragment;
import com.elvelia.ddnext.controllers.playing_mode.skills.PlayingSkillsFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.controllers.playing_mode.traits.PlayingTraitsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterPageOrderTable;
import com.elvelia.ddnext.model.NavDrawerItem;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.PlayingPageOrder;
import com.elvelia.ddnext.model.YesNoDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlayingActivity extends DDNextActivityWithPager { 
	/** Variables **/
	private PlayingPagerAdapter pagerAdapter;
	/**
	 * The character loaded in onCreate from the "id" extra. It stays null when the intent carries
	 * no extras.
	 */
	private PlayerCharacter playerCharacter;
	private DS ds;
	/**
	 * The most recently created instance, set in onCreate and returned by the static getContext.
	 * Nothing in this class clears it.
	 */
	private static PlayingActivity context;
	/**
	 * Index, among visible pages only, of the page now shown. setIndicators keeps it current, and
	 * getCurrentPageId, displayView and onBackPressed read it.
	 */
	private int currentPagePosition;
	/**
	 * Every page-order row for the character in stored order, hidden rows included. Pager and
	 * drawer positions count only the rows whose isVisible is true.
	 */
	private List<PlayingPageOrder> pageOrders;
	private YesNoDialog cancelDialog;
	
	/** Overridden Methods **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so that getFragmentPagerAdapter already has a value to
		// return while the base setup runs.
		pagerAdapter = new PlayingPagerAdapter(getSupportFragmentManager());
		
		/** Set Up Variables **/
		context = this;
		Bundle extras = getIntent().getExtras();		
		// Default start page when no extras are supplied.
		currentPagePosition = 0;
		
		cancelDialog = new YesNoDialog(
				context,
				"Discard Changes?",
				"Are you sure you want to discard all of your changes?\nThis can not be undone." ,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						finish(); 
					}
			    }
		);
		
		/** Set up Database **/
		ds = new DS(this);
		// A failed open is only logged; onCreate carries on, and the table reads below still use
		// ds.getDB().
		try {
			ds.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		/** Get Extra Info **/
		if(extras != null) {
			// Get the character
			playerCharacter = CharactersTable.getItem(extras.getInt("id"), ds.getDB());
			// Both loads run only when extras exist; otherwise pageOrders and playerCharacter stay
			// null.
			pageOrders = CharacterPageOrderTable.getPlayingPagesByCharacterId(playerCharacter.getId(), getDB());
			
			// The "page" extra holds a stored page id, not a pager index. It is converted below
			// once pageOrders is loaded.
			firstPageToDisplay = extras.getInt("page");
			currentPagePosition = firstPageToDisplay;
			// Bundle.getBoolean yields false when the key is absent, so both flags default to off.
			playerCharacter.setShowAutoLevelUpPopup(extras.getBoolean("showAutoLevelUp"));
			playerCharacter.setNewCharacter(extras.getBoolean("newCharacter"));
		}
		
		// The full list, hidden rows included, goes to the adapter.
		pagerAdapter.setPages(pageOrders);
		showIndicators = true;
		// Turns the page id into a visible-page index; an id that is missing or hidden falls back
		// to index 0.
		firstPageToDisplay = getPageIndex(firstPageToDisplay);
		currentPagePosition = firstPageToDisplay;
		
		// Called once the adapter, page list, showIndicators and firstPageToDisplay hold their
		// final values; indicators is used only after this call.
		super.onCreate(savedInstanceState);
		// Marks the start page's dot as current; later changes go through setIndicators.
		indicators.get(firstPageToDisplay).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
		enableInfiniteScrolling = true;
		// The first page uses the character's name as its title, matching what updateMenuPosition
		// does for position 0.
		if(firstPageToDisplay == 0){setTitle(playerCharacter.getName());}
	}
	
	/**
	 * Maps currentPagePosition back to a stored page id by counting only visible rows. Example:
	 * visibility [true, false, true], ids [5, 7, 9], position 1: row 0 is visible but pos is 0, so
	 * pos becomes 1; row 1 is hidden and skipped; row 2 is visible with pos 1, so it returns 9. A
	 * position past the last visible row returns -1.
	 */
	private int getCurrentPageId(){
		int pos = 0;
		for(int i = 0; i < pageOrders.size(); i++){
			if (pos == currentPagePosition && pageOrders.get(i).isVisible()){
				return pageOrders.get(i).getPlayingPage().getPageId();
			}else if (pageOrders.get(i).isVisible()){
				pos++;
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of getCurrentPageId: counts visible rows before the row with the given id. With the
	 * rows above, id 9 gives 1. A hidden page, an unknown id or a null list all give 0, the first
	 * visible page.
	 */
	private int getPageIndex(int pageId){
		if(pageOrders != null){
			int index = 0;
			for(int i = 0; i < pageOrders.size(); i++){
				PlayingPageOrder current = pageOrders.get(i);
				if(current.getPlayingPage().getPageId() == pageId){
					if(current.isVisible()){
						return index;
					}else{
						return 0;
					}
				}else if (current.isVisible()){
					index++;
				}
			}
			
			return 0;
		}else{
			return 0;
		}
	}

	/**
	 * Opens the data source and logs a failure without rethrowing. onResume calls it before the
	 * base resume.
	 */
	@Override
	public void openDB(){
		try {
			ds.open();
  		} catch(SQLException ex) {
  			ex.printStackTrace();
  		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        
        // The roll action opens a RollDicePopup; every other item goes to the base class.
        switch (item.getItemId()) {
        	case R.id.action_roll:
        		new RollDicePopup(getLayoutInflater(), context);
        		return true;
	        default:
	        	return super.onOptionsItemSelected(item);
        }
    }
    
	/** Getters && Setters **/
	
	public static PlayingActivity getContext(){
		return context;
	}
	
	public PlayerCharacter getPlayerCharacter() {
		return playerCharacter;
	}

	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		return pagerAdapter;
	}

	@Override
	protected List<String> getMenuTitles() {
		List<String> titles = new ArrayList<String>();
		
		for(int i = 0; i < pageOrders.size(); i++){
			if(pageOrders.get(i).isVisible()){
				titles.add(pageOrders.get(i).getPlayingPage().getName());
			}
		}
		
		titles.add("Edit Character");
		titles.add("Page Order");
		
		return titles;
	}

	@Override
	protected ArrayList<NavDrawerItem> getMenuItems() {
		List<String> tabTitles = getMenuTitles();
		
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        
        TypedArray tabIcons = getResources().obtainTypedArray(getMenuIcons());
 
        // adding nav drawer items to array
        for(int i = 0; i < menuTitles.size(); i++){
        	boolean isDivider = (i == menuTitles.size() - 2);
        	navDrawerItems.add(new NavDrawerItem(tabTitles.get(i), tabIcons.getResourceId(i, -1), isDivider));
        }
 
        // The TypedArray is recycled only after every resource id has been read from it.
        tabIcons.recycle();
        
		return navDrawerItems;
	}

	@Override
	protected int getOffScreenPageLimit() {
		// Uses the full page count as the off-screen page limit.
		return (int)pagerAdapter.getCount();
	}
	
	@Override
	public void onPageSelected(int position) {
		// The base handling runs first, then the indicators, title and drawer are brought in line
		// with the new page.
		super.onPageSelected(position);
		updateMenuPosition(position);
	}
	
	/**
	 * Keeps the title, indicator dots and drawer selection in step with a pager position. Position
	 * 0 shows the character name; any other position shows the drawer label at the same index.
	 */
	private void updateMenuPosition(int position){
		setIndicators(position);
		if(position == 0){
			setTitle(playerCharacter.getName());
		}else{
			setTitle(menuTitles.get(position));
		}
		drawerList.setItemChecked(position, true);
		// Scrolls the drawer so the checked entry sits half the list's height below its top.
		drawerList.setSelectionFromTop(position, drawerList.getHeight()/2);
	}
	
	/**
	 * Highlights only the dot at the given position. It is also the point where
	 * currentPagePosition is updated, which later page-id lookups depend on.
	 */
	private void setIndicators(int position){
		for(int i = 0; i < indicators.size(); i++){
			if(position == i){
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
			}else{
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
			}
		}
		currentPagePosition = position;
	}

	@Override
	protected void displayView(int position, boolean displayFirstPage) {
		boolean isPage = (position < pagerAdapter.getCount());
		if(isPage){
			viewPager.setCurrentItem(position);
			drawerLayout.closeDrawer(drawerList);
			if(displayFirstPage){
				drawerList.setItemChecked(firstPageToDisplay, true);
			}
		}else if(position == pagerAdapter.getCount()){
			// Puts the pager and the drawer check back on the page shown before the tap, so the
			// non-page entry does not stay highlighted. The drawer is not closed in this branch.
			viewPager.setCurrentItem(currentPagePosition);
			drawerList.setItemChecked(currentPagePosition, true);
			if(position == pagerAdapter.getCount()){
				Intent editCharacterIntent = new Intent("com.elvelia.ddnext.ADDEDITCHARACTER");
				editCharacterIntent.putExtra("id", playerCharacter.getId());
				// Sends the stored page id rather than the pager index, so the edit screen
				// receives a value that does not depend on which pages are hidden. "from_playing"
				// marks where it was opened from.
				editCharacterIntent.putExtra("page", getCurrentPageId());
				editCharacterIntent.putExtra("from_playing", true);
				startActivity(editCharacterIntent);
			}
		}else{
			viewPager.setCurrentItem(currentPagePosition);
			drawerList.setItemChecked(currentPagePosition, true);
			drawerLayout.closeDrawer(drawerList);
			// The drawer closes first, then the popup opens with the id of the page that was
			// showing.
			new PageOrderPopup(tabIndicators, getLayoutInflater(), playerCharacter, getCurrentPageId());
		}
	}

	@Override
	protected int getMenuIcons() {
		return R.array.playing_mode_menu_icons;
	}

	@Override
	protected boolean showIcons() {
		return false;
	}
	
	/**
	 * Each update method below reaches a page fragment through its static getCtx and skips it when
	 * that returns null, so no refresh is attempted for a fragment that has no instance.
	 */
	public void updateEquipmentList(){
		PlayingEquipmentFragment playingEquipment = PlayingEquipmentFragment.getCtx();
		if(playingEquipment != null){
			playingEquipment.populateLayouts();
		}
	}
	
	/**
	 * Refreshes everything that depends on equipped items: weight, saves, AC, initiative and speed
	 * on the info page, the equipment lists, the skills and the quick attacks.
	 */
	public void updateEquipment(){
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setCarryingWeight();
			playingCharacterInfo.setSaves();
			playingCharacterInfo.setAC();
			playingCharacterInfo.setInit();
			playingCharacterInfo.setSpeed();
		}
		
		PlayingEquipmentFragment playingEquipment = PlayingEquipmentFragment.getCtx();
		if(playingEquipment != null){
			playingEquipment.populateLayouts();
		}
		
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
		
		PlayingQuickAttackFragment playingQuickAttack = PlayingQuickAttackFragment.getCtx();
		if(playingQuickAttack != null){
			playingQuickAttack.updateQuickAttacks();
		}
	}
	
	/**
	 * Refreshes values that carried weight can affect: weight, saves, speed and initiative, then
	 * skills and the spell save and attack values.
	 */
	public void updateWeightPenalties(){
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setCarryingWeight();
			playingCharacterInfo.setSaves();
			playingCharacterInfo.setSpeed();
			playingCharacterInfo.setInit();
		}
		
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
		
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setAbilitySaveAttack();
		}
	}
	
	/**
	 * Updates the wealth display and weight first, then runs the full weight-penalty refresh.
	 */
	public void updateWealth(){
		PlayingEquipmentFragment playingEquipment = PlayingEquipmentFragment.getCtx();
		if(playingEquipment != null){
			playingEquipment.updateWealth();
		}
		
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setCarryingWeight();
		}
		
		updateWeightPenalties();
	}

	public void updateConditions() {		
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.updateConditions();
		}
	}
	
	/**
	 * Held items are dropped in the database before the speed and equipment refreshes, so those
	 * refreshes read the changed state.
	 */
	public void becomeUnconscious(){
		// This will set Held Items to false
		playerCharacter.dropHeldItems(getDB());
		updateSpeed();
		updateEquipment();
	}
	
	/**
	 * Both model updates write through getDB before the spell list is rebuilt from them.
	 */
	public void becomeIncapacitated(){
		playerCharacter.becomeIncapacitated(getDB());
		playerCharacter.updateSpells(getDB());
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.updateSpellsList();
		}
	}
	
	public void updatePoisonedStatus(){
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
	}
	
	public void updateSpeed(){
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setSpeed();
		}
	}

	public void updateRestrainedStatus() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setSaves();
		}
	}

	public void updateAutoSaveFailures() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setSaves();
		}
	}

	/**
	 * showDeadPopup runs after saves, initiative and health are refreshed. Speed and skills
	 * follow.
	 */
	public void updateExhaustionStatus() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setSaves();
			playingCharacterInfo.setInit();
			playingCharacterInfo.setHealth();
			playingCharacterInfo.showDeadPopup();
		}
		updateSpeed();
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
	}

	public void updateAbilityScore() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setScores();
			playingCharacterInfo.setSaves();
			playingCharacterInfo.setHealth();
			playingCharacterInfo.setAC();
			playingCharacterInfo.setInit();
			playingCharacterInfo.setSpeed();
		}
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setAbilitySaveAttack();
		}
	}

	public void updateProfValue() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setProfBonus();
			playingCharacterInfo.setStrSave();
			playingCharacterInfo.setDexSave();
			playingCharacterInfo.setConSave();
			playingCharacterInfo.setIntSave();
			playingCharacterInfo.setWisSave();
			playingCharacterInfo.setChaSave();
		}
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setAbilitySaveAttack();
		}
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
	}

	public void updateBackground() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setSaves();
		}
		
		PlayingTraitsFragment playingTraits = PlayingTraitsFragment.getCtx();
		if(playingTraits != null){
			playingTraits.updateAllBackgroundInformation();
		}
		PlayingProfsFragment playingProfs = PlayingProfsFragment.getCtx();
		if(playingProfs != null){
			playingProfs.updateProfs();
		}
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
	}
	
	public void updateHealth(){
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setHealth();
			playingCharacterInfo.showDeadPopup();
			playingCharacterInfo.setSaves();
		}
	}
	
	/**
	 * Ends with updateExhaustionStatus, which refreshes saves, health and skills again and checks
	 * the dead popup.
	 */
	public void resurrect(){
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setHealth();
			playingCharacterInfo.setSaves();
		}
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
		updateExhaustionStatus();
	}

	public void shortRest() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setHealth();
		}
		PlayingFeaturesFragment playingFeatures = PlayingFeaturesFragment.getCtx();
		if(playingFeatures != null){
			playingFeatures.updateFeatureAbilities();
		}
	}

	/**
	 * Restores spell slots and feature uses on their pages, then ends with the exhaustion refresh.
	 */
	public void longRest() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setSaves();
			playingCharacterInfo.setHealth();
		}
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setSpellSlots();
		}
		PlayingFeaturesFragment playingFeatures = PlayingFeaturesFragment.getCtx();
		if(playingFeatures != null){
			playingFeatures.updateFeatureAbilities();
		}
		updateExhaustionStatus();
	}

	public void updateSpellSlots() {
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setSpellSlots();
		}
	}

	public void updateSpellList() {
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.updateSpellsList();
		}
	}

	public void updateAbilitySaveAttack() {
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setAbilitySaveAttack();
		}
	}

	public void updateActiveSpells() {
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.updateActiveSpells();
		}
	}

	/**
	 * A level change touches level, health, proficiency bonus and saves, then the spell save and
	 * attack values, spell slots, and the race and class text.
	 */
	public void updateLevel() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setLevel();
			playingCharacterInfo.setHealth();
			playingCharacterInfo.setProfBonus();
			playingCharacterInfo.setSaves();
		}
		PlayingSpellsFragment playingSpells = PlayingSpellsFragment.getCtx();
		if(playingSpells != null){
			playingSpells.setAbilitySaveAttack();
			playingSpells.setSpellSlots();
		}
		PlayingTraitsFragment playingTraits = PlayingTraitsFragment.getCtx();
		if(playingTraits != null){
			playingTraits.updateRaceClass();
		}
	}
	
	public void updateInit(){
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setInit();
		}
	}

	public void updateAC() {
		PlayingCharacterInfoFragment playingCharacterInfo = PlayingCharacterInfoFragment.getCtx();
		if(playingCharacterInfo != null){
			playingCharacterInfo.setAC();
		}
	}
	
	public void updateQuickAttacks(){
		PlayingQuickAttackFragment playingQuickAttack = PlayingQuickAttackFragment.getCtx();
		if(playingQuickAttack != null){
			playingQuickAttack.updateQuickAttacks();
		}
	}
	
	public void updateFeatureList(){
		PlayingFeaturesFragment playingFeatures = PlayingFeaturesFragment.getCtx();
		if(playingFeatures != null){
			playingFeatures.updateFeatures();
		}
	}

	public void updateFeatureAbilities() {
		PlayingFeaturesFragment playingFeatures = PlayingFeaturesFragment.getCtx();
		if(playingFeatures != null){
			playingFeatures.updateFeatureAbilities();
		}		
	}

	public void updateSkillsList() {
		PlayingSkillsFragment playingSkills = PlayingSkillsFragment.getCtx();
		if(playingSkills != null){
			playingSkills.setValues();
		}		
	}

	public void updateArmorProfs() {
		PlayingProfsFragment playingProfs = PlayingProfsFragment.getCtx();
		if(playingProfs != null){
			playingProfs.updateArmorProfs();
		}
	}

	public void updateWeaponProfs() {
		PlayingProfsFragment playingProfs = PlayingProfsFragment.getCtx();
		if(playingProfs != null){
			playingProfs.updateWeaponProfs();
		}
	}

	public void updateToolProfs() {
		PlayingProfsFragment playingProfs = PlayingProfsFragment.getCtx();
		if(playingProfs != null){
			playingProfs.updateToolProfs();
		}
	}

	public void updateLanguageProfs() {
		PlayingProfsFragment playingProfs = PlayingProfsFragment.getCtx();
		if(playingProfs != null){
			playingProfs.updateLanguageProfs();
		}
	}
	
	public void updateTraitCharacteristics() {
		PlayingTraitsFragment playingTraits = PlayingTraitsFragment.getCtx();
		if(playingTraits != null){
			playingTraits.updateCharacteristics();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer, then returns to the first page from any other page,
		// and only finishes the activity from the first page.
		if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if(currentPagePosition != 0){
        	displayView(0, false);
        }else{
        	finish();
        }
    }
	
	@Override
	public void onResume(){
		// The data source is opened before the base resume and closed again in onPause, so
		// database work through getDB and getDs belongs between the two.
		openDB();
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		// Closes the data source whenever the activity leaves the foreground; onResume reopens it.
		ds.close();
		super.onPause();
	}

	/**
	 * Public so that other classes can end this activity; closeActivity does the same.
	 */
	public void killActivity() {
		finish();
	}

	public DS getDs() {
		return ds;
	}

	@Override
	public SQLiteDatabase getDB() {
		return ds.getDB();
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerList);
	}

	public void closeActivity() {
		finish();
	}
}
