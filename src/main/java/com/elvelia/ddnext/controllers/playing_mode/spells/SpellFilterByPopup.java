/*
 * Shows a full-screen dialog of eleven spinners for filtering spells: level, school, ritual,
 * verbal, somatic, material, concentration, instantaneous, area of effect, area-of-effect type and
 * class. Each spinner is filled from its own list of ListObject options, and a spinner's selected
 * index is used directly as an index into that list. The caller's positions list preselects the
 * spinners when the dialog opens. On Apply the chosen indices are written back into that same
 * list, and the list goes with the chosen options to SpellManagement.applySpellFilters. Both lists
 * use one fixed slot order, with class in the last slot (10).
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.db.tables.spells.SpellSchoolsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class SpellFilterByPopup {
	private DDNextContext ddNextContext;
	private Spinner classSpinner;
	private Spinner level,
			school,
			ritual,
			verbal,
			somatic,
			material,
			concentration,
			instantaneous,
			areaOfEffect,
			areaOfEffectType;
	private List<ListObject> classSource,
			levelSource,
			schoolSource,
			ritualSource,
			verbalSource,
			somaticSource,
			materialSource,
			concentrationSource,
			instantaneousSource,
			areaOfEffectSource,
			areaOfEffectTypeSource;
	/**
	 * Selected spinner indices in slot order 0 level through 10 class. This is the caller's own
	 * list unless the caller passed null, in which case setSpinnerPositions creates it.
	 */
	private List<Integer> positions;


	public SpellFilterByPopup(final LinearLayout layout, final LayoutInflater inflater, List<Integer> positions,
			final DDNextContext ddNextContext, final SpellManagement spellManagement){
		View view = inflater.inflate(R.layout.spell_filter_by_popup, layout, false);
		SQLiteDatabase db = ddNextContext.getDB();
		this.positions = positions;
		this.ddNextContext = ddNextContext;

		classSpinner = view.findViewById(R.id.spClass);
		level = view.findViewById(R.id.spLevel);
		school = view.findViewById(R.id.spSchool);
		ritual = view.findViewById(R.id.spRitual);
		verbal = view.findViewById(R.id.spVerbal);
		somatic = view.findViewById(R.id.spSomatic);
		material = view.findViewById(R.id.spMaterial);
		concentration = view.findViewById(R.id.spConcentration);
		instantaneous = view.findViewById(R.id.spInstantaneous);
		areaOfEffect = view.findViewById(R.id.spAreaOfEffect);
		areaOfEffectType = view.findViewById(R.id.spAreaOfEffectType);

		// Each source must hold the same entries, in the same order, as the adapter built from it,
		// because apply reads source.get(selectedPosition).
		classSource = Util.getSpellClassesFilterBySource(db);
		levelSource = Util.getSpellLevelFilterBySource();
		schoolSource = SpellSchoolsTable.getFilterBySource(db);
		ritualSource = Util.getYesNoSource();
		verbalSource = Util.getYesNoSource();
		somaticSource = Util.getYesNoSource();
		materialSource = Util.getYesNoSource();
		concentrationSource = Util.getYesNoSource();
		instantaneousSource = Util.getYesNoSource();
		areaOfEffectSource = Util.getYesNoSource();
		areaOfEffectTypeSource = Util.getAreaOfEffectFilterBySource(db);

		Util.setAdapter(classSource, classSpinner, ddNextContext);

		Util.setAdapter(levelSource, level, ddNextContext);
		Util.setAdapter(schoolSource, school, ddNextContext);
		Util.setAdapter(ritualSource, ritual, ddNextContext);
		Util.setAdapter(verbalSource, verbal, ddNextContext);
		Util.setAdapter(somaticSource, somatic, ddNextContext);
		Util.setAdapter(materialSource, material, ddNextContext);
		Util.setAdapter(concentrationSource, concentration, ddNextContext);
		Util.setAdapter(instantaneousSource, instantaneous, ddNextContext);
		Util.setAdapter(areaOfEffectSource, areaOfEffect, ddNextContext);
		Util.setAdapter(areaOfEffectTypeSource, areaOfEffectType, ddNextContext);

		// Option id 1 shows the type spinner, and any other id hides it. A null or 0 id also
		// resets the type spinner to its first entry, so slot 9 falls back to 0 and the apply step
		// then takes typeSource.get(0).
		areaOfEffect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Integer id = areaOfEffectSource.get(i).getId();
				areaOfEffectType.setVisibility((id != null && id == 1) ? View.VISIBLE : View.GONE);

				if (id == null || id == 0) {
					areaOfEffectType.setSelection(0);
				}


				// Called for every selected id, not only 1, so the area-of-effect spinner's width
				// always follows the current choice.
				updateWidth(id, areaOfEffect);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Runs after the area-of-effect listener is attached, so a restored choice in slot 8 also
		// drives the type spinner's visibility and the width.
		setSpinnerPositions();

		// Builds the selection in the same slot order as positions. It updates positions before
		// calling the callback, and passes the field rather than the constructor argument, so a
		// caller that passed null still receives the list that was created.
		DialogInterface.OnClickListener apply = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				List<ListObject> selection = new ArrayList<>();
				selection.add(levelSource.get(level.getSelectedItemPosition()));
				selection.add(schoolSource.get(school.getSelectedItemPosition()));
				selection.add(ritualSource.get(ritual.getSelectedItemPosition()));
				selection.add(verbalSource.get(verbal.getSelectedItemPosition()));
				selection.add(somaticSource.get(somatic.getSelectedItemPosition()));
				selection.add(materialSource.get(material.getSelectedItemPosition()));
				selection.add(concentrationSource.get(concentration.getSelectedItemPosition()));
				selection.add(instantaneousSource.get(instantaneous.getSelectedItemPosition()));
				selection.add(areaOfEffectSource.get(areaOfEffect.getSelectedItemPosition()));
				selection.add(areaOfEffectTypeSource.get(areaOfEffectType.getSelectedItemPosition()));
				selection.add(classSource.get(classSpinner.getSelectedItemPosition()));

				updateFilterPositions();

				spellManagement.applySpellFilters(SpellFilterByPopup.this.positions, selection);
			}
		};


		AlertDialog.Builder builder = new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog)
				.setTitle("Filter By")
				.setView(view)
				.setNegativeButton("Apply", apply);


		AlertDialog addFeaturePopup = builder.create();
		addFeaturePopup.show();
		Util.setPopupFullScreen(addFeaturePopup);
	}

	/**
	 * Any non-null, non-zero id narrows the spinner to a fixed 50dp. Null or 0 restores it to the
	 * parent's full width; both cases keep a wrap-content height.
	 */
	private void updateWidth(Integer id, Spinner spinner){
		if (id != null && id != 0){
			// Converts 50dp to pixels with the screen density and truncates the result, so a
			// density of 2.0 gives 100px and 1.5 gives 75px.
			int dp50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					ddNextContext.getResources().getDisplayMetrics());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp50, ViewGroup.LayoutParams.WRAP_CONTENT);

			spinner.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			spinner.setLayoutParams(params);
		}
	}

	/**
	 * Overwrites slots in place, so the list must be mutable and hold at least eleven entries, or
	 * set throws.
	 */
	private void updateFilterPositions(){
		positions.set(0, level.getSelectedItemPosition());
		positions.set(1, school.getSelectedItemPosition());
		positions.set(2, ritual.getSelectedItemPosition());
		positions.set(3, verbal.getSelectedItemPosition());
		positions.set(4, somatic.getSelectedItemPosition());
		positions.set(5, material.getSelectedItemPosition());
		positions.set(6, concentration.getSelectedItemPosition());
		positions.set(7, instantaneous.getSelectedItemPosition());
		positions.set(8, areaOfEffect.getSelectedItemPosition());
		positions.set(9, areaOfEffectType.getSelectedItemPosition());
		positions.set(10, classSpinner.getSelectedItemPosition());
	}

	/**
	 * A null list becomes eleven zeros, which selects the first option of every spinner. A list
	 * supplied by the caller must already hold at least eleven valid indices.
	 */
	private void setSpinnerPositions(){
		if (positions == null){
			positions = new ArrayList<>();

			for(int i = 0; i < 11; i++){
				positions.add(0);
			}
		}

		level.setSelection(positions.get(0));
		school.setSelection(positions.get(1));
		ritual.setSelection(positions.get(2));
		verbal.setSelection(positions.get(3));
		somatic.setSelection(positions.get(4));
		material.setSelection(positions.get(5));
		concentration.setSelection(positions.get(6));
		instantaneous.setSelection(positions.get(7));
		areaOfEffect.setSelection(positions.get(8));
		areaOfEffectType.setSelection(positions.get(9));
		classSpinner.setSelection(positions.get(10));
	}
}
