/*
 * Builds the armor proficiency page: four type checkboxes (light, medium, heavy and shield, with
 * type ids 1 to 4), each followed by one row per armor category of that type read from the
 * database. Every checkbox is backed by a ProfWithDependents that keeps the user's own choice
 * apart from proficiency granted by race, classes or background. A box shows checked when either
 * source is set, and its enabled state comes from the prof. Toggling a type box pushes its state
 * down to that type's rows. The activity reads getNewTypeProfs and getNewProfs when saving.
 */
package com.elvelia.ddnext.controllers.add_character;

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
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterArmorProfsFragment extends Fragment {

	/**
	 * Most recently created instance, used by the activity through getCtx when it validates and
	 * saves.
	 */
	private static AddEditCharacterArmorProfsFragment context;

	private SQLiteDatabase db;
	private PlayerCharacter playerCharacter;
	private LayoutInflater inflater;
	private CheckBox light;
	private List<ListObject> lightArmors;
	/**
	 * One entry per row in lightLayout, in the same order as lightArmors.
	 */
	private List<ProfWithDependents> lightProfs;
	private LinearLayout lightLayout;
	private CheckBox medium;
	private List<ListObject> mediumArmors;
	private List<ProfWithDependents> mediumProfs;
	private LinearLayout mediumLayout;
	private CheckBox heavy;
	private List<ListObject> heavyArmors;
	private List<ProfWithDependents> heavyProfs;
	private LinearLayout heavyLayout;
	private CheckBox shield;
	private List<ListObject> shieldArmors;
	private List<ProfWithDependents> shieldProfs;
	private LinearLayout shieldLayout;
	/**
	 * Type-level entries in the order light, medium, heavy, shield. The listeners reach them by
	 * index 0 to 3, so the order of the setCheckBoxState calls fixes these positions.
	 */
	private List<ProfWithDependents> armorTypeProfs;
	
	public static AddEditCharacterArmorProfsFragment getCtx() {
		return context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this;
		this.inflater = inflater;
		// Reads the open database and the shared character from the activity, so the activity must
		// already have run onCreate.
		db = AddEditCharacterActivity.getContext().getDs().getDB();
		playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();
		View view = inflater.inflate(R.layout.add_character_armor_profs, container, false);
		light = (CheckBox) view.findViewById(R.id.cbLightArmorProf);
		lightLayout = (LinearLayout) view.findViewById(R.id.llLightArmorProfs);
		medium = (CheckBox) view.findViewById(R.id.cbMediumArmorProf);
		mediumLayout = (LinearLayout) view.findViewById(R.id.llMediumArmorProfs);
		heavy = (CheckBox) view.findViewById(R.id.cbHeavyArmorProf);
		heavyLayout = (LinearLayout) view.findViewById(R.id.llHeavyArmorProfs);
		shield = (CheckBox) view.findViewById(R.id.cbShieldArmorProf);
		shieldLayout = (LinearLayout) view.findViewById(R.id.llShieldArmorProfs);
		// The type ids 1 to 4 used here match the ones passed to setCheckBoxState below.
		lightArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 1);
		mediumArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 2);
		heavyArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 3);
		shieldArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 4);
		lightProfs = new ArrayList<ProfWithDependents>();
		mediumProfs = new ArrayList<ProfWithDependents>();
		heavyProfs = new ArrayList<ProfWithDependents>();
		shieldProfs = new ArrayList<ProfWithDependents>();
		armorTypeProfs = new ArrayList<ProfWithDependents>();
		// All rows exist before any type box is set, so updateChildren sees full lists when the
		// setChecked calls below fire the listeners.
		for (int i = 0; i < lightArmors.size(); i++) {
			addRow(lightArmors.get(i), lightLayout, lightProfs);
		}
		for (int i = 0; i < mediumArmors.size(); i++) {
			addRow(mediumArmors.get(i), mediumLayout, mediumProfs);
		}
		for (int i = 0; i < heavyArmors.size(); i++) {
			addRow(heavyArmors.get(i), heavyLayout, heavyProfs);
		}
		for (int i = 0; i < shieldArmors.size(); i++) {
			addRow(shieldArmors.get(i), shieldLayout, shieldProfs);
		}
		light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setCheckBoxState adds this entry before it calls setChecked, so index 0 already
				// exists when that call fires this listener. The listener then sets the user flag
				// to the box's state.
				armorTypeProfs.get(0).setUserChecked(isChecked);
				updateChildren(lightProfs, isChecked);
			}
		});
		medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				armorTypeProfs.get(1).setUserChecked(isChecked);
				updateChildren(mediumProfs, isChecked);
			}
		});
		heavy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				armorTypeProfs.get(2).setUserChecked(isChecked);
				updateChildren(heavyProfs, isChecked);
			}
		});
		shield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				armorTypeProfs.get(3).setUserChecked(isChecked);
				updateChildren(shieldProfs, isChecked);
			}
		});
		// The order of these calls sets the indices in armorTypeProfs that the listeners above
		// depend on.
		setCheckBoxState(light, 1);
		setCheckBoxState(medium, 2);
		setCheckBoxState(heavy, 3);
		setCheckBoxState(shield, 4);
		return view;
	}
	
	/**
	 * Returns only entries whose user flag is set. A proficiency that is only granted by race,
	 * class or background is left out.
	 */
	public List<ListObject> getNewTypeProfs() {
		List<ListObject> newTypeProfs = new ArrayList<ListObject>();
		for (int i = 0; i < armorTypeProfs.size(); i++) {
			ProfWithDependents prof = armorTypeProfs.get(i);
			if (prof.isUserChecked()) {
				newTypeProfs.add(new ListObject(prof.getId(), prof.getName()));
			}
		}
		return newTypeProfs;
	}
	
	/**
	 * Joins the four groups in light, medium, heavy, shield order; duplicates are not removed.
	 */
	public List<ListObject> getNewProfs() {
		List<ListObject> newLightProfs = getNewProfs(lightProfs);
		List<ListObject> newMediumProfs = getNewProfs(mediumProfs);
		List<ListObject> newHeavyProfs = getNewProfs(heavyProfs);
		List<ListObject> newShieldProfs = getNewProfs(shieldProfs);
		List<ListObject> allProfs = new ArrayList<ListObject>();
		allProfs = combineProfs(allProfs, newLightProfs);
		allProfs = combineProfs(allProfs, newMediumProfs);
		allProfs = combineProfs(allProfs, newHeavyProfs);
		allProfs = combineProfs(allProfs, newShieldProfs);
		return allProfs;
	}
	
	private List<ListObject> getNewProfs(List<ProfWithDependents> profs) {
		List<ListObject> newProfs = new ArrayList<ListObject>();
		for (int i = 0; i < profs.size(); i++) {
			ProfWithDependents prof = profs.get(i);
			if (prof.isUserChecked()) {
				newProfs.add(new ListObject(prof.getId(), prof.getName()));
			}
		}
		return newProfs;
	}
	
	/**
	 * Appends into the list passed in and returns that same list.
	 */
	private List<ListObject> combineProfs(List<ListObject> prof, List<ListObject> combine) {
		for (int i = 0; i < combine.size(); i++) {
			prof.add(combine.get(i));
		}
		return prof;
	}
	
	/**
	 * Passes the type box state to every child. How each child then behaves is decided inside
	 * ProfWithDependents.
	 */
	private void updateChildren(List<ProfWithDependents> profs, boolean isChecked) {
		for (int i = 0; i < profs.size(); i++) {
			ProfWithDependents prof = profs.get(i);
			prof.setParentChecked(isChecked);
		}
	}
	
	/**
	 * Granted if race, classes or background gives the type. With no background chosen, only race
	 * and classes count.
	 */
	private boolean getDependentTypeProf(int id) {
		boolean fromRace = playerCharacter.getRace().isArmorTypeProficient(id);
		boolean fromClasses = playerCharacter.isClassesArmorTypeProficient(id);
		boolean fromBackground = playerCharacter.getChosenBackground() != null
				? playerCharacter.getChosenBackground().isTotalArmorTypeProficient(id) : false;
		return fromRace || fromClasses || fromBackground;
	}
	
	private boolean getDependentProf(int id) {
		boolean fromRace = playerCharacter.getRace().isArmorProficient(id);
		boolean fromClasses = playerCharacter.isClassesArmorProficient(id);
		boolean fromBackground = playerCharacter.getChosenBackground() != null
				? playerCharacter.getChosenBackground().isTotalArmorProficient(id) : false;
		return fromRace || fromClasses || fromBackground;
	}
	
	/**
	 * The prof takes its name from the checkbox label. The box is checked when the proficiency is
	 * granted or when the character already has it.
	 */
	private void setCheckBoxState(CheckBox checkBox, int armorTypeId) {
		boolean dependentTypeProf = getDependentTypeProf(armorTypeId);
		boolean userTypeProf = playerCharacter.isArmorTypeProficient(armorTypeId);
		ProfWithDependents prof = new ProfWithDependents(armorTypeId, checkBox.getText().toString(), checkBox, userTypeProf, false, dependentTypeProf);
		armorTypeProfs.add(prof);
		checkBox.setChecked(dependentTypeProf || userTypeProf);
		checkBox.setEnabled(prof.isEnabled());
	}
	
	/**
	 * Inflates the row detached (attachToRoot false) and then adds it explicitly. The listener is
	 * attached before setChecked, so that initial call, if it changes the state, also sets the
	 * user flag.
	 */
	private void addRow(ListObject obj, LinearLayout layout, List<ProfWithDependents> profList) {
		View view = inflater.inflate(R.layout.single_edit_prof_row, layout, false);
		CheckBox cbProf = (CheckBox) view.findViewById(R.id.cbProf);
		cbProf.setText(obj.getName());
		layout.addView(view);
		boolean dependentProf = getDependentProf(obj.getId());
		boolean profChecked = playerCharacter.isArmorProficient(obj.getId());
		final ProfWithDependents prof = new ProfWithDependents(obj.getId(), obj.getName(), cbProf, profChecked, false, dependentProf);
		profList.add(prof);
		cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prof.setUserChecked(isChecked);
			}
		});
		cbProf.setChecked(dependentProf || profChecked);
		cbProf.setEnabled(prof.isEnabled());
	}

	/**
	 * Recomputes only the granted flags from the character's current race, classes and background.
	 * User flags are left as they are.
	 */
	public void updateRaceClassBackgroundProfs() {
		for (int i = 0; i < lightProfs.size(); i++) {
			ProfWithDependents prof = lightProfs.get(i);
			prof.setDependentProf(getDependentProf(prof.getId()));
		}
		for (int i = 0; i < mediumProfs.size(); i++) {
			ProfWithDependents prof = mediumProfs.get(i);
			prof.setDependentProf(getDependentProf(prof.getId()));
		}
		for (int i = 0; i < heavyProfs.size(); i++) {
			ProfWithDependents prof = heavyProfs.get(i);
			prof.setDependentProf(getDependentProf(prof.getId()));
		}
		for (int i = 0; i < shieldProfs.size(); i++) {
			ProfWithDependents prof = shieldProfs.get(i);
			prof.setDependentProf(getDependentProf(prof.getId()));
		}
		for (int i = 0; i < armorTypeProfs.size(); i++) {
			ProfWithDependents prof = armorTypeProfs.get(i);
			prof.setDependentProf(getDependentTypeProf(prof.getId()));
		}
	}
	
	@Override
	public void onResume() {
		// Fetches the database again because the activity closes its data source on pause and
		// reopens it on resume.
		db = AddEditCharacterActivity.getContext().getDs().getDB();
		super.onResume();
	}
}
