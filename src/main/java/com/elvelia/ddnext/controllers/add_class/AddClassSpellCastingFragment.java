/*
 * Edits the spellcasting settings of the class being built. The spellcasting ability and the
 * spell-preparation flag are written straight into characterClass as they change. The caster type,
 * its custom name, multiclass weight, round-up flag and a 20-by-9 grid of spell-slot fields stay
 * in the widgets until read back through getCasterType, getNewSpellSlots and
 * countsTowardsMultiClassSpellcasting. Picking a caster type reloads its stored values from db,
 * and only the entry with a null id unlocks the fields for a custom type.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.ArrayList;
import java.util.List;

public class AddClassSpellCastingFragment extends Fragment
{
	private static AddClassSpellCastingFragment context;

	/**
	 * Reacquired from AddClassActivity in onCreate and again in every onResume.
	 */
	private SQLiteDatabase db;
	private List<ListObject>    abilitySource;
	private List<ListObject>    casterTypeSource;
	private Spinner             ability;
	private Spinner             casterType;
	private EditText            casterTypeName;
	private LinearLayout        casterTypeNameLayout;
	private LinearLayout        spellSlotsLayout;
	private CharacterClass      characterClass;
	private LayoutInflater      inflater;
	/**
	 * One inner list per caster level 1 to 20, in order, each holding the nine slot fields for
	 * spell levels 1 to 9; index i is caster level i + 1.
	 */
	private List<List<EditText>> slots;
	private EditText             multiClassWeight;
	private CheckBox             roundUp;
	private CheckBox             countsTowardsMultiClassSpellcaster;
	private LinearLayout         multiClassLayout;
	private LinearLayout         multiClassWeightLayout;
	private CheckBox             requiresPreparation;

	public static AddClassSpellCastingFragment getCtx()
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
		this.inflater = inflater;

		characterClass = AddClassActivity.getContext().getCharacterClass();

		View view = inflater.inflate(R.layout.add_class_spell_casting_fragment, container, false);

		slots = new ArrayList<>();
		ability = (Spinner) view.findViewById(R.id.spAbility);
		requiresPreparation = (CheckBox) view.findViewById(R.id.cbRequiresPreparation);
		casterType = (Spinner) view.findViewById(R.id.spCasterType);
		casterTypeNameLayout = (LinearLayout) view.findViewById(R.id.llCasterTypeName);
		casterTypeName = (EditText) view.findViewById(R.id.etCasterTypeName);
		spellSlotsLayout = (LinearLayout) view.findViewById(R.id.llSpellSlots);
		multiClassLayout = (LinearLayout) view.findViewById(R.id.llMultiClassCasterType);
		multiClassWeight = (EditText) view.findViewById(R.id.etMultiClassWeight);
		roundUp = (CheckBox) view.findViewById(R.id.cbRoundUp);
		countsTowardsMultiClassSpellcaster = (CheckBox) view.findViewById(R.id.cbMulticlassSpellcaster);
		multiClassWeightLayout = (LinearLayout) view.findViewById(R.id.llMultiClassWeight);

		abilitySource = AbilitiesTable.getAbilitiesSource(db);
		casterTypeSource = CasterTypesTable.getCasterTypesSource(db, true);

		Util.setAdapter(abilitySource, ability, AddClassActivity.getContext());
		Util.setAdapter(casterTypeSource, casterType, AddClassActivity.getContext());

		requiresPreparation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				characterClass.setRequiresSpellPreparation(isChecked);
			}
		});

		// Only toggles the weight row; the checkbox state itself is read later by getCasterType
		// and countsTowardsMultiClassSpellcasting.
		countsTowardsMultiClassSpellcaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				multiClassWeightLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		ability.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The spinner position is used as an index into abilitySource, the list its
				// adapter was set from.
				ListObject selectedAbility = abilitySource.get(i);
				characterClass.setSpellCastingAbilityId(selectedAbility.getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		casterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				ListObject selectedCasterType = casterTypeSource.get(i);

				// A null id marks the custom caster-type entry: it reveals the name and multiclass
				// fields and moves focus to the name.
				casterTypeNameLayout.setVisibility(selectedCasterType.getId() == null ? View.VISIBLE : View.GONE);
				multiClassLayout.setVisibility(selectedCasterType.getId() == null ? View.VISIBLE : View.GONE);

				if (selectedCasterType.getId() == null)
				{
					casterTypeName.requestFocus();
				}

				// The lookup runs for the custom entry too; its result sets the weight field, the
				// round-up box and the slot grid.
				CasterType type = CasterTypesTable.getCasterType(selectedCasterType.getId(), db);
				// A weight of 0 leaves the field blank instead of showing 0; a weight of 2 is
				// shown as "2".
				multiClassWeight.setText(type.getMultiClassWeight() == 0 ? "" : "" + type.getMultiClassWeight());
				roundUp.setChecked(type.isRoundUp());

				updateSlots(selectedCasterType.getId() == null, type.getSpellSlots());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		// Restores the class's saved choices; the listeners registered above respond to these
		// selections.
		ability.setSelection(Util.getSelectionIndex(abilitySource, characterClass.getSpellCastingAbilityId()));
		requiresPreparation.setChecked(characterClass.isRequiresSpellPreparation());
		casterType.setSelection(Util.getSelectionIndex(casterTypeSource, characterClass.getCasterType().getId()));

		// One slot row per caster level, 1 through 20, appended in order so the row index matches
		// the index in slots.
		for (int i = 1; i <= 20; i++)
		{
			addRow(i);
		}

		return view;
	}

	private void addRow(int casterTypeLevel)
	{
		View singleRow = inflater.inflate(R.layout.single_caster_type_spell_slots, spellSlotsLayout, false);

		TextView tvCasterTypeLevel = (TextView) singleRow.findViewById(R.id.tvCasterLevel);
		EditText etSlot1           = (EditText) singleRow.findViewById(R.id.etSlot1);
		EditText etSlot2           = (EditText) singleRow.findViewById(R.id.etSlot2);
		EditText etSlot3           = (EditText) singleRow.findViewById(R.id.etSlot3);
		EditText etSlot4           = (EditText) singleRow.findViewById(R.id.etSlot4);
		EditText etSlot5           = (EditText) singleRow.findViewById(R.id.etSlot5);
		EditText etSlot6           = (EditText) singleRow.findViewById(R.id.etSlot6);
		EditText etSlot7           = (EditText) singleRow.findViewById(R.id.etSlot7);
		EditText etSlot8           = (EditText) singleRow.findViewById(R.id.etSlot8);
		EditText etSlot9           = (EditText) singleRow.findViewById(R.id.etSlot9);

		tvCasterTypeLevel.setText("Level " + casterTypeLevel);

		List<EditText> currentSlots = new ArrayList<>();

		currentSlots.add(etSlot1);
		currentSlots.add(etSlot2);
		currentSlots.add(etSlot3);
		currentSlots.add(etSlot4);
		currentSlots.add(etSlot5);
		currentSlots.add(etSlot6);
		currentSlots.add(etSlot7);
		currentSlots.add(etSlot8);
		currentSlots.add(etSlot9);

		slots.add(currentSlots);

		spellSlotsLayout.addView(singleRow);
	}

	/**
	 * For a custom type every field is enabled and cleared; otherwise fields are disabled and
	 * filled from allSpellSlots, which needs an entry for each row. For example, row i = 2 (Level
	 * 3) with ii = 0 shows allSpellSlots.get(2).getSlot(1). Only rows already added to slots are
	 * touched.
	 */
	private void updateSlots(boolean custom, List<SpellSlots> allSpellSlots)
	{
		for (int i = 0; i < slots.size(); i++)
		{
			List<EditText> levelOfSlots = slots.get(i);

			for (int ii = 0; ii < levelOfSlots.size(); ii++)
			{
				levelOfSlots.get(ii).setEnabled(custom);

				if (custom)
				{
					levelOfSlots.get(ii).setText("");
				} else
				{
					// This local slots shadows the field and holds the SpellSlots for caster level
					// i + 1.
					SpellSlots slots = allSpellSlots.get(i);
					levelOfSlots.get(ii).setText("" + slots.getSlot(ii + 1));
				}
			}
		}
	}

	public CasterType getCasterType()
	{
		// The caster type is reloaded from db for the current spinner position, so for a stored
		// type the field contents are ignored.
		CasterType type = CasterTypesTable.getCasterType(casterTypeSource.get(casterType.getSelectedItemPosition()).getId(), db);

		// An id of 0 is treated as the custom entry, and only then are name, weight and round-up
		// taken from the widgets. The weight counts only when the multiclass box is checked: a
		// typed 3 with the box unchecked is saved as 0.
		if (type.getId() == 0)
		{
			type.setName(casterTypeName.getText().toString());
			int multiClass = Util.getValue(multiClassWeight);
			type.setMultiClassWeight(countsTowardsMultiClassSpellcaster.isChecked() ? multiClass : 0);
			type.setRoundUp(roundUp.isChecked());
		}

		return type;
	}

	/**
	 * Reads all 20 rows whether or not their fields are enabled, pairing row i with the db level i
	 * + 1; row 0 becomes level 1 with slots 1 to 9 taken from its nine fields.
	 */
	public List<SpellSlots> getNewSpellSlots()
	{
		List<SpellSlots> spellSlots = new ArrayList<>();

		for (int i = 0; i < slots.size(); i++)
		{
			List<EditText> levelOfSlots = slots.get(i);

			int casterLevel = i + 1;
			spellSlots.add(new SpellSlots(LevelsTable.getLevel(casterLevel, db),
			                              Util.getValue(levelOfSlots.get(0)),
			                              Util.getValue(levelOfSlots.get(1)),
			                              Util.getValue(levelOfSlots.get(2)),
			                              Util.getValue(levelOfSlots.get(3)),
			                              Util.getValue(levelOfSlots.get(4)),
			                              Util.getValue(levelOfSlots.get(5)),
			                              Util.getValue(levelOfSlots.get(6)),
			                              Util.getValue(levelOfSlots.get(7)),
			                              Util.getValue(levelOfSlots.get(8))));
		}

		return spellSlots;

	}

	public boolean countsTowardsMultiClassSpellcasting()
	{
		return countsTowardsMultiClassSpellcaster.isChecked();
	}

	@Override
	public void onResume()
	{
		// db is fetched again on resume so this fragment uses whatever database AddClassActivity
		// currently holds.
		db = AddClassActivity.getContext().getDB();

		super.onResume();
	}
}
