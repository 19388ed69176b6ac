/*
 * Shows the long rest dialog that lets the player regain up to half of their total hit dice, then
 * applies the rest to the character and the database. One LongRestRegainHitDice row is built for
 * each die size the character has. Each row's regain and undo buttons call back into regain and
 * undoRegain here, which keep the shared numRegained count and lock or unlock every row's regain
 * button at the quota. The Rest button runs performRest, which writes HP, hit dice, spell slots,
 * feature uses, exhaustion and resurrection penalty, then closes the dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharacterSpellSlotsAvailableTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class LongRestPopup 
{
	private PlayerCharacter playerCharacter;
	private LinearLayout hitDiceLayout, hitDiceRegainLayout;
	private TextView hitDiceRegained;
	private LayoutInflater inflater;
	/**
	 * Holds one row per die size with a nonzero maximum, in the slot order of the size table
	 * below; it is not the list of counts the character holds.
	 */
	private List<LongRestRegainHitDice> hitDiceRemaining;
	/**
	 * numToRegain is the quota for this rest; numRegained counts dice gained through the rows and
	 * goes back down on undo.
	 */
	private int numToRegain, numRegained;
	private AlertDialog dialog;
	
	public LongRestPopup(LinearLayout container, LayoutInflater inflater, PlayerCharacter playerCharacter) 
	{
		this.inflater = inflater;
		this.playerCharacter = playerCharacter;
		View contentView = inflater.inflate(R.layout.long_rest_popup, container, false);
    	hitDiceLayout = (LinearLayout)contentView.findViewById(R.id.llHitDice);
    	hitDiceRegainLayout = (LinearLayout)contentView.findViewById(R.id.llHitDiceRegain);
    	hitDiceRegained = (TextView)contentView.findViewById(R.id.tvHitDiceRegained);
    	Button btnRest = (Button)contentView.findViewById(R.id.btnRest);
    	
    	hitDiceRemaining = new ArrayList<>();
    	List<Integer> hitDiceMax = playerCharacter.getMaxHitDice();
    	// This local list of counts shadows the field, so the field of rows is reached as
    	// this.hitDiceRemaining below.
    	List<Integer> hitDiceRemaining = playerCharacter.getHitDiceRemaining();
    	
    	int numTotalHitDice = 0;
    	for (int x = 0; x < hitDiceMax.size(); x++)
    	{
    		numTotalHitDice += hitDiceMax.get(x);
    	}
    	
    	// Must be zero before any row regains, since the automatic loop below calls back into
    	// regain.
    	numRegained = 0;    	
    	// Integer division rounds down: 5 dice in all gives a quota of 2, and a single die gives a
    	// quota of 0.
    	numToRegain = numTotalHitDice / 2;
    	for (int x = 0; x < hitDiceMax.size(); x++)
    	{
    		int max = hitDiceMax.get(x), remaining = hitDiceRemaining.get(x);
    		// Sizes the character has none of get no row; slot x is turned into a die size with
    		// getSize, so slot 2 becomes a d8 row.
    		if (max != 0)
    			addRow(getSize(x),max,remaining);
    	}
    	setRegained();
    	    	
    	// Only one hit die type: regain automatically and hide the selection
    	if (this.hitDiceRemaining.size() == 1)
    	{
    		hitDiceLayout.setVisibility(View.GONE);
    		LongRestRegainHitDice td = this.hitDiceRemaining.get(0);
    		// Each td.regain call is ignored once the row is full, so a d10 row at 1/5 with a
    		// quota of 2 ends at 3/5, while one at 4/5 ends at 5/5 with only 1/2 counted.
    		for (int x = 0; x < numToRegain; x++)
    		{
    			td.regain();
    		}
    	}
    	
    	btnRest.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// Resting short of the quota asks for confirmation first; once confirmed, the rest
				// runs the same way.
				if (!allRegained())
				{
					new YesNoDialog(PlayingActivity.getContext(),"Continue with Rest?","You haven't regained your full amount of hit dice. Are you sure you want to continue?",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							performRest();
						}
					}).show();
				}
				else
					performRest();
			}
		});
    	
    	
		dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
			.setTitle("Long Rest")
			.setView(contentView)
			.create();
    	
		dialog.show();
		Util.setPopupFullScreen(dialog);
	}
	
	private void performRest()
	{
		PlayingActivity.getContext().getDs();
		SQLiteDatabase db = DS.getDB();
    	int id = playerCharacter.getId();
		
    	// Decrement resurrection penalty
    	int penalty = playerCharacter.getResurrectionPenalty() - 1;
    	if (penalty < 0)
    		penalty = 0;
    	
    	playerCharacter.setResurrectionPenalty(penalty);
    	CharactersTable.updateResurrectionPenalty(db, id, penalty);
    	
		// Current HP = Max HP
		int maxHP = playerCharacter.getMaxHPTotal();
		playerCharacter.setCurrentHP(maxHP);
		// Temporary HP is cleared here, and the same 0 is passed to updateHealth below.
		playerCharacter.setTempHP(0);
		
		// Store the regained hit dice
		List<Integer> hitDiceRemaining = getHitDiceRemaining();
		playerCharacter.setHitDiceRemaining(hitDiceRemaining);
		
		CharactersTable.updateHealth(db, id, maxHP,0, hitDiceRemaining,playerCharacter.getMaxHpModifier());
		
		// Reset Spell Slots Available to Max
		List<Integer> totalMaxSpellSlots = playerCharacter.getTotalMaxSpellSlots(db);
		playerCharacter.setSpellSlotsAvailable(totalMaxSpellSlots);
		CharacterSpellSlotsAvailableTable.update(db, playerCharacter.getId(), totalMaxSpellSlots);
		
		//Reset Any X/Long Rest Feature Abilities;
		playerCharacter.updateFeatureAbilitiesLongRest(db);
		
		// Decrement exhaustion level
		int exhaustionLevel = playerCharacter.getExhaustionLevel() -1;
		if (exhaustionLevel < 0)
			exhaustionLevel = 0;
		CharactersTable.updateExhaustionLevel(db, playerCharacter.getId(), exhaustionLevel);
		playerCharacter.setExhaustionLevel(exhaustionLevel);
		
		// Runs only after every change above is stored; the dialog closes after it.
		PlayingActivity.getContext().longRest();

		dialog.dismiss();
	}
	
	/**
	 * Starts from the character's stored counts and overwrites only the entries for sizes that
	 * have a row, finding each slot with getIndex.
	 */
	private List<Integer> getHitDiceRemaining()
	{
		List<Integer> result = playerCharacter.getHitDiceRemaining();
		for (int x = 0; x < hitDiceRemaining.size(); x++)
		{
			LongRestRegainHitDice td = hitDiceRemaining.get(x);
			result.set(getIndex(td.getSize()), td.getRemaining());
		}
		return result;
	}
	
	/**
	 * True when the quota is met, or when every row is full even though fewer dice were gained, as
	 * with a quota of 3 but only 2 dice missing.
	 */
	private boolean allRegained()
	{
		if (numRegained == numToRegain)
		{
			return true;
		}
		else 
		{
			for (int x = 0; x < hitDiceRemaining.size(); x++)
			{
				LongRestRegainHitDice td = hitDiceRemaining.get(x);
				if (!td.isAtMax())
				{
					return false;
				}
			}
		}
		return true;
	}
	
	private void setRegained()
	{
		hitDiceRegained.setText("Hit Dice Regained: " + numRegained + "/" + numToRegain);
	}
	
	/**
	 * Called by a row after it gains a die; on reaching the quota, every row's regain button is
	 * disabled through setAllRegained.
	 */
	public void regain()
	{
		numRegained++;
		setRegained();
		if (numRegained >= numToRegain)
		{
			for (int x = 0; x < hitDiceRemaining.size(); x++)
			{
				LongRestRegainHitDice td = hitDiceRemaining.get(x);
				td.setAllRegained(true);
			}
		}
	}
	
	/**
	 * Called by a row after an undo; once the count is below the quota, every row may regain
	 * again, each still limited by its own maximum.
	 */
	public void undoRegain()
	{
		numRegained--;
		setRegained();
		if (numRegained < numToRegain)
		{
			for (int x = 0; x < hitDiceRemaining.size(); x++)
			{
				LongRestRegainHitDice td = hitDiceRemaining.get(x);
				td.setAllRegained(false);
			}
		}
	}
	
	private void addRow(int size, int max, int remaining)
	{
		LongRestRegainHitDice td = new LongRestRegainHitDice(hitDiceRegainLayout, inflater, size, remaining, max, false, this);
		hitDiceRegainLayout.addView(td.getView());		
		hitDiceRemaining.add(td);
	}
	
	/**
	 * Maps a die size to its slot in the character's hit dice lists, the inverse of getSize; any
	 * size not listed falls back to slot 0, the d4 slot.
	 */
	private int getIndex(int size)
    {
    	switch(size)
    	{
    	case 4:
    		return 0;
    	case 6:
    		return 1;
    	case 8:
    		return 2;
    	case 10:
    		return 3;
    	case 12:
    		return 4;
    	case 20:
    		return 5;
    	case 100:
    		return 6;
    	default:
    		return 0;
    	}
    }

    /**
     * Maps a list slot to its die size, slots 0 to 6 giving d4 up to d100; any other slot falls
     * back to 4.
     */
    private int getSize(int index)
    {
    	switch(index)
    	{
    	case 0:
    		return 4;
    	case 1:
    		return 6;
    	case 2:
    		return 8;
    	case 3:
    		return 10;
    	case 4:
    		return 12;
    	case 5:
    		return 20;
    	case 6:
    		return 100;
    	default:
    		return 4;
    	}
    }
}
