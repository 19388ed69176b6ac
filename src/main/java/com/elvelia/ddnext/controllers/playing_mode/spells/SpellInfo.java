/*
 * Builds a read-only view of one spell's details, which the caller takes from getView and adds to
 * its own layout. The constructor fills every field at once: level, casting time and duration are
 * formatted by the helper methods, while empty higher-levels or components text hides its section.
 * Tapping the school or the area of effect opens SchoolPopup or AOEPopup with the equipmentFrom
 * value given here.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

public class SpellInfo {
	private Spell spell;
	private PlayerCharacter playerCharacter;
	private View info;
	private LayoutInflater inflater;
	private TextView level,
			school,
			ritual,
			castingTime,
			range,
			aoe,
			components,
			duration,
			description,
			higherLevels;
	private LinearLayout componentsLayout,
			higherLevelsLayout;

	public SpellInfo(final LinearLayout layout, final LayoutInflater inflater, final Spell spell, final PlayerCharacter playerCharacter,
			 final EquipmentFrom equipmentFrom){
		info = inflater.inflate(R.layout.spell_info, layout, false);
		this.inflater = inflater;
		this.spell = spell;
		this.playerCharacter = playerCharacter;

		level = info.findViewById(R.id.tvSpellLevel);
		school = info.findViewById(R.id.tvSpellSchool);
		ritual = info.findViewById(R.id.tvRitual);
		castingTime = info.findViewById(R.id.tvCastingTime);
		range = info.findViewById(R.id.tvRange);
		aoe = info.findViewById(R.id.tvAOE);
		componentsLayout = info.findViewById(R.id.llComponents);
		components = info.findViewById(R.id.tvComponents);
		duration = info.findViewById(R.id.tvDuration);
		description = info.findViewById(R.id.tvDescription);
		higherLevelsLayout = info.findViewById(R.id.llHigherLevels);
		higherLevels = info.findViewById(R.id.tvHigherLevels);

		// getHigherLevels must not return null, since equals is called on it; an empty string
		// hides the whole section.
		higherLevelsLayout.setVisibility(spell.getHigherLevels().equals("") ? View.GONE : View.VISIBLE);

		setLevel();

		school.setText(spell.getSchool().getName());

		ritual.setVisibility(spell.isRitual() ? View.VISIBLE : View.GONE);

		setCastingTime();

		range.setText(spell.getRange());

		aoe.setVisibility(spell.isHasAreaOfEffect() ? View.VISIBLE : View.GONE);

		// The text is set even while the view is hidden, so getAreaOfEffect must return a non-null
		// object for every spell.
		aoe.setText(spell.getAreaOfEffect().getName());

		String comp = spell.getComponentsString();

		components.setText(comp);

		componentsLayout.setVisibility(comp.equals("") ? View.GONE : View.VISIBLE);

		duration.setText(setDuration());

		description.setText(spell.getDescription());

		higherLevels.setText(spell.getHigherLevels());

		school.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SchoolPopup(layout, inflater, spell.getSchool(), equipmentFrom);
			}
		});

		aoe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AOEPopup(layout, inflater, spell.getAreaOfEffect(), equipmentFrom);
			}
		});
	}

	/**
	 * Returns the text rather than setting it. Instantaneous is checked first, so a spell flagged
	 * both ways reads only "Instantaneous…". For example, a concentration spell with duration "1
	 * minute" gives "Concentration, 1 minute", and an empty duration gives just "Concentration".
	 */
	private String setDuration(){
		if (spell.isInstantaneous()){
			return  spell.getDuration().equals("") ? "Instantaneous" : "Instantaneous, " + spell.getDuration();
		} else if (spell.isConcentration()){
			return spell.getDuration().equals("") ? "Concentration" : "Concentration, " + spell.getDuration();
		}

		return spell.getDuration();
	}

	/**
	 * Joins the amount and the units with a space. Only the exact, case-sensitive units "reaction"
	 * appends the trigger, giving e.g. "1 reaction, " followed by the trigger text.
	 */
	private void setCastingTime(){
		String sourceCastingTime = spell.getCastingTime() + " " + spell.getCastingTimeUnits();

		if (spell.getCastingTimeUnits().equals("reaction")){
			sourceCastingTime += ", " + spell.getReactionTrigger();
		}

		castingTime.setText(sourceCastingTime);
	}

	/**
	 * Levels above 0 show the number, then Util.getSuffix's text, then " - level". Level 0, or
	 * anything lower, shows "Cantrip".
	 */
	private void setLevel(){
		int lev = spell.getLevel();
		if (lev > 0){
			level.setText(lev + Util.getSuffix(lev) + " - level");
		} else {
			level.setText("Cantrip");
		}
	}

	/**
	 * The view was inflated without attaching it to the parent, so the caller must add it itself.
	 */
	public View getView(){
		return info;
	}
}
