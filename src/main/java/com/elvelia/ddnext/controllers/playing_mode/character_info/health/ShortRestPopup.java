/*
 * Builds and shows a full-screen short-rest dialog showing current, temporary and maximum HP, with
 * a HitDiceUseRegain widget embedded in it. Each hit-die use comes back through useHitDie, which
 * raises a locally held HP count capped at the maximum. Pressing Rest writes HP, temp HP and
 * remaining hit dice to the characters table and refreshes short-rest feature abilities. For
 * warlocks it also regains spell slots, and it then tells PlayingActivity that a short rest
 * happened.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info.health;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.hit_dice.HitDiceUseRegain;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharacterSpellSlotsAvailableTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.List;

public class ShortRestPopup implements HitDicePage {
	
	private HitDiceUseRegain useRegain;
	private TextView currentHp;
	/**
	 * HP as shown in the dialog; raised by useHitDie and stored only when Rest is pressed.
	 */
	private int currentHpRemaining;
	private int maxHpValue;
	private PlayerCharacter playerCharacter;
	private ShortRestPopup context = this;
	
	public ShortRestPopup(LinearLayout layout, LayoutInflater inflater, final PlayerCharacter playerCharacter) {
		this.playerCharacter = playerCharacter;
		View view = inflater.inflate(R.layout.short_rest_popup, layout, false);
		
		currentHp = (TextView) view.findViewById(R.id.tvCurrentHp);
		currentHpRemaining = playerCharacter.getCurrentHP();
		currentHp.setText("" +  currentHpRemaining);
		
		final TextView tempHp = (TextView) view.findViewById(R.id.tvTempHp);
		tempHp.setText(playerCharacter.getTempHP() +"");
		
		final TextView maxHp = (TextView) view.findViewById(R.id.tvMaxHp);
		maxHpValue = (playerCharacter.getMaxHPTotal());
		maxHp.setText(maxHpValue+"");
		
		final LinearLayout hitDiceLayout = (LinearLayout) view.findViewById(R.id.llHitDice);
		// Passing this popup as the HitDicePage makes the widget report each hit-die use back to
		// useHitDie.
		useRegain = new HitDiceUseRegain(hitDiceLayout, inflater, playerCharacter, true, context);
		hitDiceLayout.addView(useRegain.getView());
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
        		PlayingActivity.getContext().getDs();
        		SQLiteDatabase db = DS.getDB();
        		int characterId = playerCharacter.getId();
            	// Remaining hit dice are read from the widget, so dice spent in the dialog are
            	// committed only here.
            	List<Integer> hitDiceRemaining = useRegain.getRemaining();
            	playerCharacter.setHitDiceRemaining(hitDiceRemaining);
            	playerCharacter.setCurrentHP(currentHpRemaining);
                // Temp HP is saved from its view text, and the max HP modifier is passed through
                // unchanged.
                int tempHpValue = Util.getValue((TextView)tempHp);
                int maxHpModifier = playerCharacter.getMaxHpModifier();
                CharactersTable.updateHealth(db, characterId, currentHpRemaining, tempHpValue, hitDiceRemaining, maxHpModifier);
                
                playerCharacter.updateFeatureAbilitiesShortRest(db);
                
                // Only warlocks regain slots here; SpellSlots is indexed by 1-based slot level,
                // hence i + 1.
                if (playerCharacter.isWarlock()) {
                	SpellSlots warlockSlots = playerCharacter.getWarlockSpellSlots();
                	List<Integer> warlockSpellSlotsTotal = playerCharacter.getMaxSpellSlotsWithWarlock(db);
                	List<Integer> slotsAvailable = playerCharacter.getSpellSlotsAvailable();
                    for (int i = 0; i < warlockSpellSlotsTotal.size(); i++) {
                    	int total = warlockSpellSlotsTotal.get(i);
                    	int regain = warlockSlots.getSlot(i + 1);
                    	int current = slotsAvailable.get(i);
                    	// A level below its total gains the regain amount and is then capped:
                    	// total 2, regain 2, current 1 gives 3, cut to 2. A level at or above its
                    	// total is only clamped.
                    	if (current < total) {
                    		current += regain;
                    	}
                    	if (current > total) {
                    		current = total;
                    	}
                    	slotsAvailable.set(i, current);
                    }
                    playerCharacter.setSpellSlotsAvailable(slotsAvailable);
                    CharacterSpellSlotsAvailableTable.update(db, playerCharacter.getId(), slotsAvailable);
                    PlayingActivity.getContext().updateSpellSlots();
                }
                // The activity is notified last, after everything for the rest has been written.
                PlayingActivity.getContext().shortRest();
                
            }
		};
		
		AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
		.setTitle("Short Rest")
		.setView(view)
		.setNegativeButton("Rest", onClickListener)
		.create();
		dialog.show();
		Util.setPopupFullScreen(dialog);
	}
	
	@Override
	public void useHitDie(int gain) {
		// Adds the gain and caps it: 20 of 25 plus 8 gives 28, cut to 25. The widget is then told
		// whether HP is full.
		currentHpRemaining += gain;
		if (currentHpRemaining > maxHpValue) {
			currentHpRemaining = maxHpValue;
		}
		this.useRegain.setIsAtMaxHealth(currentHpRemaining == maxHpValue);
		currentHp.setText(currentHpRemaining + "");
		
	}
}
