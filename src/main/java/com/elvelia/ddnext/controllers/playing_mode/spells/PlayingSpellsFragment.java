/*
 * Builds the playing-mode spells screen for the character held by PlayingActivity: spellcasting
 * ability, save DC, attack modifier, the nine available slot counts, and the known and active
 * spell lists. onCreateView finds every view, fills each section and wires taps to edit popups
 * that receive the same inflater and character. setAbilitySaveAttack, setSpellSlots,
 * updateSpellsList and updateActiveSpells are public and rebuild their section from the
 * character's current state, so they can be called again after creation. The static getCtx
 * reference gives other code the most recently created instance. The rows and characterSpells
 * lists stay index-aligned so the hide-unprepared checkbox can match each row to its spell.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class PlayingSpellsFragment extends Fragment {


	/**
	 * Kept so addRow and addActiveRow can inflate rows when updateSpellsList or updateActiveSpells
	 * run after onCreateView has returned.
	 */
	private LayoutInflater inflater;

	private LinearLayout	spellCastingAbilityLayout;
	private LinearLayout	spellAttackModifierLayout;
	private LinearLayout	spellSaveDCLayout;
	private LinearLayout	spellSlotsLayout;
	private LinearLayout	spellSlotValuesLayout;
	private LinearLayout	spellsKnownLayout;
	private LinearLayout	numPreparedLayout;
	private LinearLayout	activeSpellsLayout;

	private TextView		spellCastingAbility;
	private TextView		spellAttackModifierLabel;
	private TextView		spellAttackModifier;
	private TextView		spellSaveDC;
	private TextView		slot1;
	private TextView		slot2;
	private TextView		slot3;
	private TextView		slot4;
	private TextView		slot5;
	private TextView		slot6;
	private TextView		slot7;
	private TextView		slot8;
	private TextView		slot9;
	private TextView		numKnown;
	private TextView		numPrepared;
	private TextView		noSpellsKnown;
	private TextView		activeSpellsLabel;

	private Button			addSpells;

	private CheckBox		hideUnprepared;

	private PlayerCharacter			playerCharacter;
	private List<Integer>			totalSpellSlots;
	/**
	 * rows.get(i) is always the view built for characterSpells.get(i); updateSpellsList replaces
	 * both lists together, keeping that pairing for the checkbox listener.
	 */
	private List<Spell>				characterSpells;
	private List<View>				rows;

	/**
	 * Used only by setMessageVisibility; numSpellsPrepared also counts every cantrip, prepared or
	 * not.
	 */
	private int	numSpellsKnown;
	private int	numSpellsPrepared;

	/**
	 * Null until the first onCreateView, then the last instance whose view was created.
	 */
	private static PlayingSpellsFragment context;

	
	public static PlayingSpellsFragment getCtx() {
		return context;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set first so getCtx returns this instance.
		context = this;
		this.inflater	= inflater;

		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		View v = inflater.inflate(R.layout.playing_mode_spells, container, false);
		
		playerCharacter			= PlayingActivity.getContext().getPlayerCharacter();
		totalSpellSlots			= playerCharacter.getTotalMaxSpellSlots(db);
		spellCastingAbilityLayout	= (LinearLayout) v.findViewById(R.id.llSpellCastingAbility);
		spellCastingAbilityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new EditSpellCastingAbilityPopup(spellCastingAbilityLayout, inflater, playerCharacter);
			}
		});
		spellAttackModifierLayout	= (LinearLayout) v.findViewById(R.id.llSpellAttackModifier);
		spellAttackModifierLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new EditSpellAttackPopup(spellAttackModifierLayout, inflater, playerCharacter);
			}
		});
		spellSaveDCLayout			= (LinearLayout) v.findViewById(R.id.llSpellSaveDC);
		spellSaveDCLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditSpellSaveDCPopup(spellSaveDCLayout, inflater, playerCharacter);
            }
        });
		

		spellCastingAbility			= (TextView) v.findViewById(R.id.tvSpellCastingAbility);
		spellSaveDC					= (TextView) v.findViewById(R.id.tvSpellSaveDC);
		spellAttackModifierLabel	= (TextView) v.findViewById(R.id.tvSpellAttackModifierLabel);
		spellAttackModifier			= (TextView) v.findViewById(R.id.tvSpellAttackModifier);

		setAbilitySaveAttack();

		spellSlotsLayout		= (LinearLayout) v.findViewById(R.id.llSpellSlots);
		spellSlotValuesLayout	= (LinearLayout) v.findViewById(R.id.llSpellSlotValues);
		OnClickListener spellClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				new EditSpellSlotsPopup(spellSlotsLayout, inflater, playerCharacter);
			}
		};
		spellSlotsLayout.setOnClickListener(spellClick);
		spellSlotValuesLayout.setOnClickListener(spellClick);


		slot1 = (TextView) v.findViewById(R.id.tvSlot1);
		slot2 = (TextView) v.findViewById(R.id.tvSlot2);
		slot3 = (TextView) v.findViewById(R.id.tvSlot3);
		slot4 = (TextView) v.findViewById(R.id.tvSlot4);
		slot5 = (TextView) v.findViewById(R.id.tvSlot5);
		slot6 = (TextView) v.findViewById(R.id.tvSlot6);
		slot7 = (TextView) v.findViewById(R.id.tvSlot7);
		slot8 = (TextView) v.findViewById(R.id.tvSlot8);
		slot9 = (TextView) v.findViewById(R.id.tvSlot9);


		setSpellSlots();

		// Set the Hide Unprepared Spells checkbox
		hideUnprepared = (CheckBox) v.findViewById(R.id.cbHideUnprepared);
		// The saved value is restored before the listener is attached, so restoring it neither
		// writes back to the table nor runs the listener's loop while rows is still null
		// (updateSpellsList has not run yet).
		hideUnprepared.setChecked(CharactersTable.getHideUnpreparedSpells(db, playerCharacter.getId()));
		hideUnprepared.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hide any rows that match the criteria
				for (int i = 0; i < rows.size(); i++){
					View row = rows.get(i);
					Spell spell = characterSpells.get(i);
					// Cantrips (level 0) are never hidden: with the box checked, an unprepared
					// level 3 spell becomes GONE while an unprepared cantrip stays visible.
					boolean hiding = !spell.isPrepared() && hideUnprepared.isChecked() && spell.getLevel() != 0;
					row.setVisibility(hiding ? View.GONE : View.VISIBLE);
				}
				setMessageVisibility();
				// Save the setting
				CharactersTable.updateHideUnpreparedSpells(PlayingActivity.getContext().getDB(), playerCharacter.getId(), isChecked);				
			}
		});
		hideUnprepared.setVisibility(playerCharacter.requiresSpellPreparation() ? View.VISIBLE : View.GONE);

		// Find the number known and prepared elements
		numKnown = (TextView)v.findViewById(R.id.tvNumKnown);
		numPreparedLayout = (LinearLayout) v.findViewById(R.id.llNumPrepared);
		numPrepared = (TextView)v.findViewById(R.id.tvNumPrepared);
		
		// Don't display the number prepared if the class doesn't need to prepare spells
		numPreparedLayout.setVisibility(playerCharacter.requiresSpellPreparation() ? View.VISIBLE : View.GONE);

		// Find the "You have no spells known" TextView
		noSpellsKnown = (TextView) v.findViewById(R.id.tvNoSpellsKnown);

		// Find the known and active spell layouts
		spellsKnownLayout = (LinearLayout) v.findViewById(R.id.llSpells);
		activeSpellsLabel = (TextView) v.findViewById(R.id.tvActiveSpells);
		activeSpellsLayout = (LinearLayout) v.findViewById(R.id.llActiveSpells);

		// Needs hideUnprepared, noSpellsKnown, numKnown, numPrepared and both spell layouts
		// already found, since it writes to all of them.
		updateSpellsList();

		// Get the Add Spells button
		addSpells = (Button) v.findViewById(R.id.btnAddSpells);

		addSpells.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AddSpellPopup(spellsKnownLayout, inflater, playerCharacter);
			}
		});

		return v;
	}

	/**
	 * Called in characterSpells order, so rows.add keeps each row at its spell's index. The row is
	 * inflated with attachToRoot false, then added to spellsKnownLayout explicitly.
	 */
	private void addRow(final Spell spell) {
		
		View row = inflater.inflate(R.layout.single_spell_known, spellsKnownLayout, false);
		TextView name	= (TextView)row.findViewById(R.id.tvSpellName);
		LinearLayout preparedLayout	= (LinearLayout)row.findViewById(R.id.llSpellPrepared);
		TextView level	= (TextView)row.findViewById(R.id.tvSpellLevel);
		
		name.setText(spell.getName());
		// Level 0 shows "Cantrip"; any other level shows its number, e.g. 3 becomes "3".
		level.setText(spell.getLevel() == 0 ? "Cantrip" : ""+ spell.getLevel());
		// Show the prepared indicator only on prepared spells
		boolean isPrepared = spell.isPrepared();
		preparedLayout.setVisibility(!isPrepared ? View.GONE : View.VISIBLE);
		// Hide unprepared spells if applicable
		boolean hiding = !isPrepared && spell.getLevel() != 0 && hideUnprepared.isChecked();
		row.setVisibility(hiding ? View.GONE : View.VISIBLE);
		// Set the click listener to bring up the Spell Popup
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SpellPopup(spellsKnownLayout, inflater, playerCharacter, spell);					
			}
		});
		rows.add(row);
		spellsKnownLayout.addView(row);		
	}
	
	/**
	 * Reuses the known-spell row layout, but relabels its prepared indicator "Concentrating" and
	 * shows it only while the spell is concentrating. These rows are not added to rows, so the
	 * hide-unprepared checkbox never affects them. They take spellsKnownLayout as the inflate
	 * parent but are attached to activeSpellsLayout.
	 */
	private void addActiveRow(final Spell spell) {
		
		View row = inflater.inflate(R.layout.single_spell_known, spellsKnownLayout, false);
		TextView name	= (TextView)row.findViewById(R.id.tvSpellName);
		LinearLayout preparedLayout	= (LinearLayout)row.findViewById(R.id.llSpellPrepared);
		TextView prepared = (TextView) row.findViewById(R.id.tvSpellPrepared);
		TextView level	= (TextView)row.findViewById(R.id.tvSpellLevel);
		
		name.setText(spell.getName());
		level.setText(spell.getLevel() == 0 ? "Cantrip" : ""+ spell.getLevel());
		prepared.setText("Concentrating");
		preparedLayout.setVisibility(spell.isConcentrating() ? View.VISIBLE : View.GONE);
		// Set the click listener to bring up the Active Spell Popup
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ActiveSpellPopup(activeSpellsLayout, inflater, playerCharacter, spell);					
			}
		});
		activeSpellsLayout.addView(row);		
	}
	
	/**
	 * Fills the three header values from the character. The attack modifier text comes from
	 * Util.convertScoreToString, and that box's style follows the character's spell attack
	 * advantage.
	 */
	public void setAbilitySaveAttack() {
		spellCastingAbility.setText(playerCharacter.getSpellCastingAbility().getAbbr());
		spellSaveDC.setText(""+playerCharacter.getSpellSaveDC());
		spellAttackModifier.setText(Util.convertScoreToString(playerCharacter.getSpellAttack()));
		setBackground(spellAttackModifierLayout, spellAttackModifierLabel, spellAttackModifier, playerCharacter.getSpellAttackAdvantage());
	}

	/**
	 * Advantage is tested first, so when both advantage and disadvantage are set, the advantage
	 * styling wins. With neither set, the plain note border and layout styles are used.
	 */
	@SuppressWarnings("deprecation")
	private void setBackground(LinearLayout layout, TextView label, TextView text, Advantage advantage) {
		// Advantage has the highest precedence
		if (advantage.hasAdvantage()) {
			layout.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.skill_with_advantage));
			label.setTextAppearance(PlayingActivity.getContext(), R.style.advantage_label);
			text.setTextAppearance(PlayingActivity.getContext(), R.style.advantage_text);
		}
		// Then disadvantage
		else if (advantage.hasDisadvantage()) {
			layout.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));
			label.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_label);
			text.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);
		}
		// Set the normal appearance
		else {
			layout.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.note_border));
			label.setTextAppearance(PlayingActivity.getContext(), R.style.layout_label);
			text.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
		}
	}

	
	/**
	 * Shows the available slot counts for levels 1 to 9, not the totals.
	 */
	public void setSpellSlots(){
		slot1.setText(""+playerCharacter.getAvailableSlot1());
		slot2.setText(""+playerCharacter.getAvailableSlot2());
		slot3.setText(""+playerCharacter.getAvailableSlot3());
		slot4.setText(""+playerCharacter.getAvailableSlot4());
		slot5.setText(""+playerCharacter.getAvailableSlot5());
		slot6.setText(""+playerCharacter.getAvailableSlot6());
		slot7.setText(""+playerCharacter.getAvailableSlot7());
		slot8.setText(""+playerCharacter.getAvailableSlot8());
		slot9.setText(""+playerCharacter.getAvailableSlot9());
	}

	/**
	 * Rebuilds the list from scratch: it clears the layout and starts a new rows list, so repeated
	 * calls never duplicate rows. It then recounts, sets the message, adds rows, refreshes the
	 * active spells and asks the activity to refresh its quick attacks.
	 */
	public void updateSpellsList(){
		
		spellsKnownLayout.removeAllViews();

		// Keep track of each row
		rows = new ArrayList<View>();
		
		// Add a row for each spell
		characterSpells = playerCharacter.getSpells();
		
		numSpellsKnown = characterSpells.size();
		numSpellsPrepared = 0;

		// Count the number of prepared spells
		for (int i = 0; i < characterSpells.size(); i++) {
			Spell s = characterSpells.get(i);
			// A cantrip counts as prepared even when isPrepared is false. With two cantrips and no
			// prepared levelled spells the count is 2, so "No Spells Prepared" stays hidden while
			// the visible cantrip rows are shown.
			if (s.isPrepared() || s.getLevel() == 0) {
				numSpellsPrepared++;
			}
		}

		// Now that the counts are known, determine the message visibility
		setMessageVisibility();
		
		// Now add the normal spell rows
		for (int i = 0; i < characterSpells.size(); i++) {
			addRow(characterSpells.get(i));
		}
		
		updateActiveSpells();
		PlayingActivity.getContext().updateQuickAttacks();
		// The displayed totals come from the character's own getters, not from the local counts
		// used for the message.
		numKnown.setText(""+playerCharacter.getNumberSpellsKnown()); 	
		numPrepared.setText(""+playerCharacter.getNumberSpellsPrepared()); 	

	}
	
	/**
	 * Clears and refills the active list; the label is hidden when the character has no active
	 * spells.
	 */
	public void updateActiveSpells() {
		activeSpellsLayout.removeAllViews();
		List<Spell> activeSpells = playerCharacter.getActiveSpells();
		activeSpellsLabel.setVisibility(activeSpells.size() > 0 ? View.VISIBLE : View.GONE);
		// Now add the active spell rows
		for (int i = 0; i < activeSpells.size(); i++) {
			addActiveRow(activeSpells.get(i));
		}
	}
	
	/**
	 * With the box checked the message depends on the prepared count, and unchecked on the known
	 * count. The text is reset each time because this one TextView carries both messages.
	 */
	private void setMessageVisibility() {
		// Determine the visibility of the message
		// if the checkbox is checked, we're hiding unprepared spells.
		// Check if there are no prepared spells
		if (hideUnprepared.isChecked()){
			// If there are no prepared spells, display the message
			if (numSpellsPrepared == 0){
				noSpellsKnown.setVisibility(View.VISIBLE);
				noSpellsKnown.setText("No Spells Prepared");
			}
			// No message, we're good!
			else {
				noSpellsKnown.setVisibility(View.GONE);
			}
		}
		// if the checkbox isn't checked, we're showing unprepared spells.
		else {
			// If there are no known spells, display the message
			if (numSpellsKnown == 0){
				noSpellsKnown.setVisibility(View.VISIBLE);
				noSpellsKnown.setText("No Spells Known");
			}
			// No message, we're good!
			else {
				noSpellsKnown.setVisibility(View.GONE);
			}
		}
	}
}
