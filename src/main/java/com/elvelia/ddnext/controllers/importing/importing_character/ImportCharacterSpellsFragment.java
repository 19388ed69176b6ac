/*
 * Lists the spells of a character being imported, replacing each with a matching database spell
 * where one exists and showing the rest in a warning style. updateSpellsList runs on a background
 * thread: it numbers the character's spells, looks up perfect matches, and passes each spell to
 * addRow, which records an ImportSpellItem and posts the row to the UI thread. Tapping an
 * unmatched row opens an ImportingPopup, whose importCallback swaps the chosen spell into the
 * character's list and rebuilds the whole list. At save time updateCharacter imports any
 * still-unmatched spells as new ones and writes the item list back to the character, so
 * setPlayerCharacter must be called before the view is created.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.ImportingPopup;
import com.elvelia.ddnext.controllers.importing.SpellImportingMatch;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class ImportCharacterSpellsFragment extends ImportCharacterPage{
	
	//Required components.
	private PlayerCharacter playerCharacter;
	private View view;
	private LayoutInflater inflater;
	
	//List Of Spells
	private LinearLayout spellsKnownLayout;
	private TextView noSpellsKnown;
	private List<ImportSpellItem> items;
	
	/**
	 * Set in onCreateView and returned by getCtx, so only the most recently created instance can
	 * be reached; it is also what ImportingPopup reports back to.
	 */
	private static ImportCharacterSpellsFragment context;
	
	private boolean initialized = false;

	private Thread populateThread;


	public static ImportCharacterSpellsFragment getCtx(){return context;}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = this;
		
		// The playing-mode spells layout is reused, with its header shown and the modifier, slot,
		// known-spells header and count sections hidden.
		view = inflater.inflate(R.layout.playing_mode_spells, container, false);
		((TextView)view.findViewById(R.id.tvHeader)).setVisibility(View.VISIBLE);
		((LinearLayout)view.findViewById(R.id.llSpellModifiers)).setVisibility(View.GONE);
		((LinearLayout)view.findViewById(R.id.llSpellSlots)).setVisibility(View.GONE);
		((LinearLayout)view.findViewById(R.id.llSpellsKnownHeader)).setVisibility(View.GONE);
		((LinearLayout)view.findViewById(R.id.llSpellCount)).setVisibility(View.GONE);
		
		noSpellsKnown = (TextView)view.findViewById(R.id.tvNoSpellsKnown);
		spellsKnownLayout = (LinearLayout)view.findViewById(R.id.llSpells);
		
		// noSpellsKnown and spellsKnownLayout must be assigned before this call, because the
		// background thread it starts uses both.
		updateSpellsList();

		Button addSpellsButton = (Button)view.findViewById(R.id.btnAddSpells);
		addSpellsButton.setVisibility(View.GONE);
		
		return view;


	}

	/**
	 * Called from the background thread in updateSpellsList, so only inflation and styling happen
	 * here while attaching the row is posted to the UI thread; hasPerfectMatch picks both the
	 * style and whether a tap does anything.
	 */
	private void addRow(final Spell spell, final boolean hasPerfectMatch){
		// Create view
		final View spellSectionView = inflater.inflate(R.layout.single_spell_known, spellsKnownLayout, false);
		LinearLayout llBackground = (LinearLayout)spellSectionView.findViewById(R.id.llBackground);
		TextView tvSpellName = (TextView)spellSectionView.findViewById(R.id.tvSpellName);
		LinearLayout llSpellPrepared = (LinearLayout)spellSectionView.findViewById(R.id.llSpellPrepared);
		TextView tvLevel = (TextView)spellSectionView.findViewById(R.id.tvSpellLevel);
		
		// Set name and level
		tvSpellName.setText(spell.getName());
		// Level 0 shows "Cantrip"; level 3 shows "3".
		tvLevel.setText( (spell.getLevel() == 0 ? "Cantrip" : "" + spell.getLevel()));
		
		// Items are added in the same order as the character's spells, so getSpells later returns
		// them in that order.
		items.add(new ImportSpellItem(spell, hasPerfectMatch));
		
		// Set color and onClick
		llSpellPrepared.setVisibility(View.GONE);
		if (!hasPerfectMatch){
			tvSpellName.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
			tvLevel.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
			
			llBackground.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));

		}
		else{
			tvSpellName.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
			tvLevel.setTextAppearance(MainActivity.getContext(), R.style.layout_text);

			llBackground.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.note_border));
		}
		spellSectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matched rows ignore taps; an unmatched spell is wrapped alone in a one-element
				// file so the popup resolves just this spell and reports back through
				// importCallback.
				if (!hasPerfectMatch) {

					List<DDNextDriveImport> list = new ArrayList<DDNextDriveImport>();
					list.add(spell);

					DDNextDriveFile file = new DDNextDriveFile(list);
					new ImportingPopup(spellsKnownLayout, inflater, file, context);
				}
			}
		});
		MainActivity.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// add view
				spellsKnownLayout.addView(spellSectionView);
				// One empty message is sent per row added, matching the spell count given to
				// loadMoreItems when the rebuild started.
				ImportCharacterInstructionPage.getCtx().getMessageHandler().sendEmptyMessage(0);
			}
		});

	}
	
	public void updateSpellsList(){
		Util.join(populateThread);

		// Tells the instruction page how many rows are about to be added, e.g. 4 for a character
		// with four spells.
		ImportCharacterInstructionPage.getCtx().loadMoreItems(playerCharacter.getSpells().size());

    	populateThread = new Thread(){
    		public void run(){
    			final SQLiteDatabase db = MainActivity.getContext().getDB();

				// Clear the current rows.
				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						spellsKnownLayout.removeAllViews();
					}
				});

    			// items is replaced rather than cleared, so records from an earlier build are
    			// dropped on every rebuild.
    			items = new ArrayList<ImportSpellItem>();

    			final List<Spell> characterSpells = playerCharacter.getSpells();

				// Check for spells and do perfect match matching
				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						noSpellsKnown.setVisibility(characterSpells.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});

				for (int i = 0; i < characterSpells.size(); i ++){
					// Ids become negative list positions, e.g. the third spell gets id -3, so they
					// never equal the database id of a matched spell; importCallback's oldSpellID
					// is matched against these ids by getSpellIndex.
					characterSpells.get(i).setId(-(i+1));
					// Replace with the perfect match if there is one
					Spell perfectMatch = SpellsTable.findPerfectMatch(db, characterSpells.get(i));
					if (perfectMatch != null){
						// Writing the match into the character's own list means later rebuilds and
						// the final save see the database spell.
						characterSpells.set(i, perfectMatch);
					}
					addRow(characterSpells.get(i), perfectMatch != null);
				}
    		}
    	};
    	populateThread.start();


		
	}
	
	/**
	 * spellID is the id of the chosen database spell and oldSpellID the negative position id set
	 * in updateSpellsList. A spell the popup inserted or replaced has already taken another id, so
	 * it is not found here and the rebuild swaps it for its perfect match instead. After the swap
	 * the list is rebuilt and the quick-attack page, if one was created, is refreshed too.
	 */
	@Override
	public void importCallback(int spellID, int oldSpellID){
		Util.join(populateThread);
		updateSpell(spellID, oldSpellID);
		updateSpellsList();
		
		ImportCharacterQuickAttacksFragment quickAttackFragment = ImportCharacterQuickAttacksFragment.getCtx();
		if (quickAttackFragment != null){
			quickAttackFragment.updateQuickAttacks();
		}
	}
	
	/**
	 * Nothing changes when no spell has id spellID or the database returns null for newId.
	 */
	private void updateSpell(int newId, int spellID) {
		List<Spell> characterSpells = playerCharacter.getSpells();
		
		int index = getSpellIndex(characterSpells, spellID);
		
		if (index > -1){
			Spell newSpell = SpellsTable.getSpell(newId, MainActivity.getContext().getDB());
			
			if (newSpell != null){
				characterSpells.set(index, newSpell);
			}
		}
		
	}
	/**
	 * Linear search for the first spell with this id, returning -1 when there is none; e.g. ids
	 * [-1, -2, -3] searched for -2 give 1.
	 */
	private int getSpellIndex(List<Spell> characterSpells, int id){
		int i = 0;
		while (i < characterSpells.size()){
			if (characterSpells.get(i).getId() == id){
				return i;
			}
			i ++;
		}
		return -1;
	}

	public void setPlayerCharacter(PlayerCharacter playerCharacter){
		this.playerCharacter = playerCharacter;
	}

	@Override
	public void updateCharacter(SQLiteDatabase db) {
		Util.join(populateThread);
		resolveRemainingItems(db);
		this.playerCharacter.setSpells(getSpells());
	}

	/**
	 * A perfect match is looked up again because one may now exist; otherwise the spell is
	 * imported as new. The hasPerfectMatch flag is left unchanged either way.
	 */
	private void resolveRemainingItems(SQLiteDatabase db){
		for (int i = 0; i < items.size(); i ++){
			if (!items.get(i).hasPerfectMatch()){
				Spell spell = items.get(i).getSpell();
				Spell perfectMatch = SpellsTable.findPerfectMatch(db, spell);
				// If no perfect match, add it to db. Otherwise use the match.
				if (perfectMatch == null){
					Spell newSpell = SpellImportingMatch.importAsNew(db, spell);
					items.get(i).setSpell(newSpell);
				}
				else{
					items.get(i).setSpell(perfectMatch);
				}
			}
		}
	}

	/**
	 * Items whose spell is null are skipped.
	 */
	private List<Spell> getSpells(){
		List<Spell> result = new ArrayList<Spell>();
		for (int i = 0; i < items.size(); i ++){
			if (items.get(i).getSpell() != null){
				result.add(items.get(i).getSpell());
			}
		}
		return result;
	}

	@Override
	public boolean hasNotFoundItems() {
		Util.join(populateThread);
		for (int i = 0; i < items.size(); i ++){
			if (!items.get(i).hasPerfectMatch()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Pairs a spell with whether it matched when the list was built; the flag is fixed at
	 * construction while the spell can be replaced.
	 */
	private class ImportSpellItem{

		private Spell spell;
		private boolean hasPerfectMatch;

		public ImportSpellItem(Spell spell, boolean hasPerfectMatch){
			this.spell = spell;
			this.hasPerfectMatch = hasPerfectMatch;
		}

		public Spell getSpell() {
			return spell;
		}

		public void setSpell(Spell spell) {
			this.spell = spell;
		}

		public boolean hasPerfectMatch() {
			return hasPerfectMatch;
		}


	}
}
