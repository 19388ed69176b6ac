/*
 * A full-screen dialog walks the user through importing a character one page at a time and then
 * saves it. setPlayerCharacter must run before the view is created: it builds the ordered list of
 * ImportCharacterPage fragments, always adding instruction, race and class pages, and adding the
 * background, equipment, spells, features and quick-attack pages only when the character has that
 * content. onCreateView wires the Next and Back buttons and the ViewPager, which all keep
 * currentPage in step, and draws one indicator dot per page. On the last page Next reads Finish
 * and calls save, which has every page write its resolved data into the character before the
 * character is stored and the dialog closes.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.HomeFragment;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class ImportingCharacterPopup extends DialogFragment {

	/**
	 * Set in onCreateView and returned by getCtx, so it refers to the most recently created
	 * dialog.
	 */
	private static ImportingCharacterPopup context;
	public static ImportingCharacterPopup getCtx(){return context;}

    private LayoutInflater inflater;
	private View view;

	//ViewPager for navigating between screens
	private ViewPager viewPager;
	private List<ImportCharacterPage> fragments;

	//Page indicators
	private LinearLayout tabIndicators;
	private List<LinearLayout> indicators;

	private Button next, back;
	/**
	 * Index into fragments shared by both buttons, onPageSelected and setIndicators; isLastPage
	 * compares against it.
	 */
	private int currentPage = 0;
	

	private PlayerCharacter playerCharacter;
	private ProgressDialog progress;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NORMAL, R.style.ddnext_custom_dialog);
	}	

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = this;
		this.inflater = inflater;
        view = inflater.inflate(R.layout.popup_with_viewpager, container);
		viewPager = (ViewPager)view.findViewById(R.id.viewpager);


        Button viewCartButton = (Button)view.findViewById(R.id.btnViewCartCheckout);
        viewCartButton.setVisibility(View.GONE);
        
        //Next button
        next = (Button)view.findViewById(R.id.btnNext);
        next.setVisibility(View.VISIBLE);
        
        //Back button
        back = (Button)view.findViewById(R.id.btnBack);
        back.setVisibility(View.VISIBLE);

        next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				MainActivity.getContext().runOnUiThread(new Runnable(){		
					@Override
					public void run() 
					{
						//On the last page the button saves the player character.
						if (isLastPage()){
							save();
						}
						else{
							// With five pages, stepping from index 3 to 4 makes the label Finish
							// because 4 == 5 - 1.
							currentPage += 1;
							
					        viewPager.setCurrentItem(currentPage);
							next.setText(isLastPage() ? "Finish" : "Next");
							back.setEnabled(true);
						}
					}
				});
			}
        });
        
        back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MainActivity.getContext().runOnUiThread(new Runnable(){
					@Override
					public void run() 
					{
						// Back is disabled on page 0, which keeps currentPage from going below
						// zero; the label returns to Next because an earlier page can never be the
						// last.
						currentPage -= 1;
						viewPager.setCurrentItem(currentPage);
						next.setText("Next");
						back.setEnabled(currentPage > 0);
					}
				});
			}
        });
        // The dialog opens on page 0, where there is nothing to go back to.
        back.setEnabled(false);
        // setPages needs view assigned above and fragments already built by setPlayerCharacter.
        setPages();
        getDialog().setOnShowListener(new DialogInterface.OnShowListener(){

			@Override
			public void onShow(DialogInterface dialog) {
				// The full-screen size is applied from the show listener, once the dialog is being
				// displayed.
				Util.setPopupFullScreen(getDialog());
			}
        	
        });
		
		getDialog().setTitle("Import Character");
        
        return view;
	}
	private void dismissDialog(){getDialog().dismiss();}
	
	/**
	 * The adapter shares the same fragments list. onPageSelected also fires on swipes, so the
	 * indicators, currentPage, Back state and Next label stay in step however the page changes.
	 */
	private void setPages(){
		ImportCharacterPagerAdapter adapter = new ImportCharacterPagerAdapter(getChildFragmentManager());
		adapter.setFragments(fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int page) {

				setIndicators(page);
				currentPage = page;
				back.setEnabled(currentPage > 0);
				next.setText(isLastPage() ? "Finish" : "Next");
			}
		});
		// The offscreen limit equals the page count, so no page's view is torn down while the user
		// moves around, and every page still has its state when save calls updateCharacter on it.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		tabIndicators = (LinearLayout)view.findViewById(R.id.tab_indicators);
		indicators = new ArrayList<LinearLayout>();
		
		int numberOfPages = adapter.getCount();
		for (int i = 0; i < numberOfPages; i ++){
			addTabIndicator();
		}
		setIndicators(0);
	}

	/**
	 * The order of the add calls below is the page order. The race page reads race.getName(), so
	 * the character must have a race.
	 */
	public void setPlayerCharacter(PlayerCharacter playerCharacter){
		this.playerCharacter = playerCharacter;

		fragments = new ArrayList<ImportCharacterPage>();

		final SQLiteDatabase db = MainActivity.getContext().getDB();
		addInstructionPage();
		addRacePage(db);
		addClassPage();
		addBackgroundPage(db);
		addEquipmentPage();
		addSpellsPage();
		addFeaturesPage();
		addQuickAttackPage();
	}
	private void addInstructionPage(){
		ImportCharacterInstructionPage instructionFragment = new ImportCharacterInstructionPage();
		fragments.add(instructionFragment);
	}
	private void addRacePage(SQLiteDatabase db){
		Race race = playerCharacter.getRace();
		ImportCharacterRaceFragment raceFragment = new ImportCharacterRaceFragment();
		raceFragment.setImportInfo(race);
		// Possible and perfect matches are queried here on the calling thread, before any page is
		// shown.
		raceFragment.setPossibleMatchesList(RacesTable.findPossibleMatches(db, race.getName(), false));
		raceFragment.setPerfectMatch(RacesTable.findPerfectMatch(db, race));
		raceFragment.setPlayerCharacter(playerCharacter);
		fragments.add(raceFragment);
	}
	private void addClassPage(){
		List<ChosenClassSubclass> classes = playerCharacter.getChosenClassSubclasses();
		ImportCharacterClassesFragment classFragment = new ImportCharacterClassesFragment();
		classFragment.setClasses(classes);
		classFragment.setPlayerCharacter(playerCharacter);
		fragments.add(classFragment);

	}
	private void addBackgroundPage(SQLiteDatabase db){
		// The background page is skipped when the character has no background or its name is
		// blank.
		if (playerCharacter.getChosenBackground() != null && !playerCharacter.getChosenBackground().getName().equals("")){
			Background background = playerCharacter.getChosenBackground();
			ImportCharacterBackgroundFragment backgroundFragment = new ImportCharacterBackgroundFragment();
			backgroundFragment.setPlayerCharacter(playerCharacter);
			backgroundFragment.setImportInfo(background);
			backgroundFragment.setPossibleMatchesList(BackgroundsTable.findPossibleMatches(db, background.getName(), false));
			backgroundFragment.setPerfectMatch(BackgroundsTable.findPerfectMatch(db, background));
			fragments.add(backgroundFragment);
		}
	}
	private void addEquipmentPage() {
		if (playerCharacter.getItems().size() > 0){
			ImportCharacterEquipmentFragment equipmentFragment = new ImportCharacterEquipmentFragment();
			equipmentFragment.setPlayerCharacter(playerCharacter);
			fragments.add(equipmentFragment);
		}
		
	}
	private void addSpellsPage() {
		if (playerCharacter.getSpells().size() > 0) {
			ImportCharacterSpellsFragment spellsFragment = new ImportCharacterSpellsFragment();
			spellsFragment.setPlayerCharacter(playerCharacter);
			fragments.add(spellsFragment);
		}
	}
	private void addFeaturesPage() {
		if (playerCharacter.getFeatures().size() > 0) {
			ImportCharacterFeaturesFragment featuresFragment = new ImportCharacterFeaturesFragment();
			featuresFragment.setPlayerCharacter(playerCharacter);
			fragments.add(featuresFragment);
		}
	}
	private void addQuickAttackPage() {
		if (playerCharacter.getQuickAttacks().size() > 0) {
			ImportCharacterQuickAttacksFragment quickAttackFragment = new ImportCharacterQuickAttacksFragment();
			quickAttackFragment.setPlayerCharacter(playerCharacter);
			fragments.add(quickAttackFragment);
		}
	}
	/**
	 * Saving continues immediately when no page reports unresolved items; otherwise continueSave
	 * is only reached through the listener passed to the yes/no dialog.
	 */
	public void save(){

		boolean hasNotFoundItems = false;
		for (int i = 0; i < fragments.size(); i ++){
			if (fragments.get(i).hasNotFoundItems()){
				hasNotFoundItems = true;
				break;
			}
		}
		if (hasNotFoundItems) {
			new YesNoDialog(MainActivity.getContext(), "Unresolved Items", "You have items that have not been resolved. " +
					"If you continue, these items will be automatically inserted for you. Do you want to continue?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					continueSave();
				}
			}).show();
		}
		else{
			continueSave();
		}

	}

	private void continueSave(){
		final SQLiteDatabase db = MainActivity.getContext().getDB();
		for (int i = 0; i < fragments.size(); i ++){
			// Each page writes its resolved data into the shared character in page order, e.g. the
			// spells page imports its unmatched spells here.
			fragments.get(i).updateCharacter(db);
		}
		// The id is reset to 0 before save, then replaced by the value save returns so it is in
		// place before saveAdditionalProperties runs.
		this.playerCharacter.setId(0);
		int id = this.playerCharacter.save(db);
		this.playerCharacter.setId(id);
		this.playerCharacter.saveAdditionalProperties(db);
		new OkDialog(MainActivity.getContext(), "Import Successful", "The content was successfully imported.");
		// The home list is refreshed so the newly saved character appears, then the dialog closes.
		HomeFragment.getCtx().updateCharacterList();
		dismissDialog();
	}
	private boolean isLastPage(){
		// With three pages the last index is 2.
		return currentPage == fragments.size() - 1;
	}
	
	private void setIndicators(int page){
		// Also updates currentPage, so calling this moves the shared page index as well as the
		// dots.
		currentPage = page;
		for (int i = 0; i < indicators.size(); i ++){
			if (page == i){
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
			}
			else{
				indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
			}
		}
	}
	
	/**
	 * Each dot is a 20dp square with 2dp side margins; on a screen with density 2.0 that is a 40px
	 * square with 4px margins.
	 */
	private void addTabIndicator(){
        MainActivity context = MainActivity.getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		params.setMargins(px2, 0, px2, 0);
		tab.setLayoutParams(params);
		tab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pager_indicator));
		tabIndicators.addView(tab);
		// The dot is kept in indicators as well as the layout, so setIndicators can restyle it by
		// page index.
		indicators.add(tab);
	}
}
