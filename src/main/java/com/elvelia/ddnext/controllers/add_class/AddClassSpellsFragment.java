/*
 * Lists every spell grouped by level, cantrips through level 9, as checkboxes in ten layouts,
 * pre-checking those that SpellClassesTable links to the class being built. Each checkbox is
 * mirrored into a Prof in profs, and getNewSpells returns the ids of the checked ones. Both
 * queries return lists indexed by level, with index 0 for cantrips.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.Prof;

import java.util.ArrayList;
import java.util.List;

public class AddClassSpellsFragment extends Fragment
{
	/**
	 * Most recently created instance, exposed through getCtx().
	 */
	private static AddClassSpellsFragment context;

	private SQLiteDatabase db;
	private CharacterClass characterClass;
	/**
	 * One Prof per spell row across all levels, in the order the rows were added; rebuilt in
	 * onCreateView.
	 */
	private List<Prof> profs;
	private LayoutInflater inflater;

	private LinearLayout cantripsLayout;
	private LinearLayout level1Layout;
	private LinearLayout level2Layout;
	private LinearLayout level3Layout;
	private LinearLayout level4Layout;
	private LinearLayout level5Layout;
	private LinearLayout level6Layout;
	private LinearLayout level7Layout;
	private LinearLayout level8Layout;
	private LinearLayout level9Layout;

	public static AddClassSpellsFragment getCtx()
	{
		return context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;

		super.onCreate(savedInstanceState);

		db = AddClassActivity.getContext().getDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.add_class_spells_fragment, container, false);
		this.inflater = inflater;
		characterClass = AddClassActivity.getContext().getCharacterClass();
		profs = new ArrayList<>();

		cantripsLayout = (LinearLayout) view.findViewById(R.id.llCantrips);
		level1Layout = (LinearLayout) view.findViewById(R.id.llLevel1);
		level2Layout = (LinearLayout) view.findViewById(R.id.llLevel2);
		level3Layout = (LinearLayout) view.findViewById(R.id.llLevel3);
		level4Layout = (LinearLayout) view.findViewById(R.id.llLevel4);
		level5Layout = (LinearLayout) view.findViewById(R.id.llLevel5);
		level6Layout = (LinearLayout) view.findViewById(R.id.llLevel6);
		level7Layout = (LinearLayout) view.findViewById(R.id.llLevel7);
		level8Layout = (LinearLayout) view.findViewById(R.id.llLevel8);
		level9Layout = (LinearLayout) view.findViewById(R.id.llLevel9);

		// Both results must hold at least ten lists, index 0 for cantrips and 1 to 9 for spell
		// levels, or the get calls below throw.
		List<List<ListObject>> classSpells = SpellClassesTable.getAllSpellsByClass(db, characterClass.getId());
		List<List<ListObject>> allSpells   = SpellsTable.getSpellsByLevel(db);

		addRows(allSpells.get(0), classSpells.get(0), cantripsLayout);
		addRows(allSpells.get(1), classSpells.get(1), level1Layout);
		addRows(allSpells.get(2), classSpells.get(2), level2Layout);
		addRows(allSpells.get(3), classSpells.get(3), level3Layout);
		addRows(allSpells.get(4), classSpells.get(4), level4Layout);
		addRows(allSpells.get(5), classSpells.get(5), level5Layout);
		addRows(allSpells.get(6), classSpells.get(6), level6Layout);
		addRows(allSpells.get(7), classSpells.get(7), level7Layout);
		addRows(allSpells.get(8), classSpells.get(8), level8Layout);
		addRows(allSpells.get(9), classSpells.get(9), level9Layout);

		return view;
	}

	private void addRows(List<ListObject> allSpellsByLevel,
						 List<ListObject> classSpells,
						 LinearLayout level)
	{
		// Adds one row per spell of the level, whether or not the class already has it.
		for (int i = 0; i < allSpellsByLevel.size(); i++)
		{
			addRow(allSpellsByLevel.get(i), classSpells, level);
		}
	}

	/**
	 * Every Prof here is built enabled, so the result is the ids of all checked rows, including
	 * spells the class already had.
	 */
	public List<Integer> getNewSpells()
	{
		List<Integer> newSpells = new ArrayList<>();

		for (int i = 0; i < profs.size(); i++)
		{
			Prof prof = profs.get(i);

			if (prof.isChecked() && prof.isEnabled())
			{
				newSpells.add(prof.getId());
			}
		}

		return newSpells;
	}

	/**
	 * Linear search by id; getId() is unboxed against the int, so ids compare by value. For
	 * spellId 7 it returns true only if some entry in classSpells has id 7.
	 */
	private boolean isCurrentSpellProficient(List<ListObject> classSpells, int spellId)
	{
		for (int i = 0; i < classSpells.size(); i++)
		{
			ListObject classSpell = classSpells.get(i);

			if (classSpell.getId() == spellId)
			{
				return true;
			}
		}

		return false;
	}

	private void addRow(ListObject spell, List<ListObject> classSpells, LinearLayout level)
	{
		boolean isCurrentSpellProficient = isCurrentSpellProficient(classSpells, spell.getId());

		View singleRow = inflater.inflate(R.layout.single_edit_prof_row, level, false);

		final CheckBox cbProf = (CheckBox) singleRow.findViewById(R.id.cbProf);
		cbProf.setSaveEnabled(false);
		cbProf.setText(spell.getName());
		// The box is checked before the listener is attached, so the Prof takes its starting value
		// from the constructor, not from a callback.
		cbProf.setChecked(isCurrentSpellProficient);

		level.addView(singleRow);

		final boolean isEnabled = true;
		final Prof p = new Prof(spell.getId(),
		                        spell.getName(),
		                        cbProf,
		                        isCurrentSpellProficient,
		                        isEnabled,
		                        false);

		profs.add(p);

		// From here on each tap updates the Prof, which getNewSpells reads.
		cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				p.setChecked(isChecked);
			}
		});
	}

	@Override
	public void onResume()
	{
		// Refreshed on resume to pick up the database AddClassActivity currently holds.
		db = AddClassActivity.getContext().getDB();

		super.onResume();
	}
}
