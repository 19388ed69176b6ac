/*
 * Supplies the skill variant of the AddClassProf editor, using every skill from db as a category
 * with no subcategories. Its extra-info panel adds a skill-count field and one checkbox per skill
 * marking it a class skill. Each checkbox is mirrored into a Prof in classSkills, which
 * getClassSkills later turns back into Skill records while getNumSkills reads the count field.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.SkillsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.Prof;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class AddClassSkillProfsFragment extends AddClassProf
{
	private static AddClassSkillProfsFragment context;
	private List<Prof>                        classSkills;
	private EditText                          numSkills;

	public static AddClassSkillProfsFragment getCtx()
	{
		return context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;

		super.onCreate(savedInstanceState);
	}

	@Override protected List<ListObject> getCategories()
	{
		return SkillsTable.getSkills(db);
	}

	@Override protected List<ListObject> getSubcategories(int categoryId)
	{
		return new ArrayList<>();
	}

	@Override
	protected View getExtraInfo()
	{
		// Rebuilt on every call, which also replaces classSkills, so getClassSkills and
		// getNumSkills only reflect the most recently built panel.
		View view = inflater.inflate(R.layout.add_class_skills, extraInfoLayout, false);

		numSkills = (EditText) view.findViewById(R.id.etNumSkills);
		Util.setValue(numSkills, characterClass.getNumSkills());

		LinearLayout llSkills = (LinearLayout) view.findViewById(R.id.llSkills);

		// Uses the same skill list as getCategories, so there is one class-skill row per skill.
		List<ListObject> sources = getCategories();
		classSkills = new ArrayList<>();

		for (int i = 0; i < sources.size(); i++)
		{
			addRow(sources.get(i), llSkills);
		}

		return view;
	}

	private void addRow(ListObject source, LinearLayout llSkills)
	{
		View singleRow = inflater.inflate(R.layout.single_edit_prof_row, llSkills, false);

		final CheckBox cbProf = (CheckBox) singleRow.findViewById(R.id.cbProf);
		cbProf.setSaveEnabled(false);
		cbProf.setText(source.getName());

		llSkills.addView(singleRow);

		boolean classSkill = characterClass.isClassSkill(source.getId());

		final Prof prof = new Prof(
			source.getId(),
			source.getName(),
			cbProf,
			classSkill,
			true,
			false);

		classSkills.add(prof);

		// The listener is attached before the initial setChecked, so when classSkill is true that
		// change also reaches prof.setChecked.
		cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				prof.setChecked(isChecked);
			}
		});

		cbProf.setChecked(classSkill);
		cbProf.setEnabled(prof.isEnabled());
	}

	@Override protected boolean isPrimaryCategoryProficient(int id)
	{
		return characterClass.isSkillProficient(id);
	}

	/**
	 * Collects the rows whose Prof is checked, in skill-list order, and loads each Skill from db
	 * by id, one query per checked row.
	 */
	public List<Skill> getClassSkills()
	{
		List<Skill> skills = new ArrayList<>();

		for (int i = 0; i < classSkills.size(); i++)
		{
			Prof prof = classSkills.get(i);

			if (prof.isChecked())
			{
				skills.add(SkillsTable.getSkill(prof.getId(), db));
			}
		}

		return skills;
	}

	@Override protected boolean isSecondaryCategoryProficient(int id)
	{
		return characterClass.isSkillSecondaryProficient(id);
	}

	@Override protected boolean isPrimarySubCategoryProficient(int id)
	{
		return false;
	}

	public int getNumSkills()
	{
		return Util.getValue(numSkills);
	}

	@Override protected boolean isSecondarySubCategoryProficient(int id)
	{
		return false;
	}

	@Override protected String getHeader()
	{
		return "Skill Proficiencies";
	}
}
