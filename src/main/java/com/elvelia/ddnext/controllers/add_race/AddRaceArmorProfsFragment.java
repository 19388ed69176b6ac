/*
 * Armor proficiency page of the race editor. It builds one checkbox row per armor category for
 * each of the armor types with ids 1 to 4, plus one checkbox per type. Each checkbox is wrapped in
 * a ProfWithDependents that records the user's own choice apart from proficiency inherited from
 * the parent race. Toggling a type checkbox records the type proficiency and passes the
 * parent-checked state down to that type's categories. AddRaceActivity.save reads the user-checked
 * entries through getNewTypeProfs and getNewProfs, and updateParentRace refreshes the inherited
 * flags after the parent race changes.
 */
package com.elvelia.ddnext.controllers.add_race;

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
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class AddRaceArmorProfsFragment extends Fragment {
	/**
	 * Set in onCreate so AddRaceActivity can reach this page through getCtx(); it holds the most
	 * recently created instance.
	 */
	private static AddRaceArmorProfsFragment context;
	
	private List<ListObject> lightArmors, mediumArmors, heavyArmors, shieldArmors;
	private List<ProfWithDependents> lightProfs, mediumProfs, heavyProfs, shieldProfs, armorTypeProfs; 
	private LinearLayout lightLayout, mediumLayout, heavyLayout, shieldLayout;
	private CheckBox light, medium, heavy, shield;
	private LayoutInflater inflater;
	private SQLiteDatabase db;
	private Race race;

	public static AddRaceArmorProfsFragment getCtx() {
		return context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        context = this;
		super.onCreate(savedInstanceState);
		// Fetched again in onResume because the activity closes and reopens its database on every
		// pause and resume.
		db = AddRaceActivity.getContext().getDB();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same Race object the activity saves, read here so checkbox states reflect its
		// current values.
		race = AddRaceActivity.getContext().getRace();
        View v = inflater.inflate(R.layout.add_character_armor_profs, container, false);  
        this.inflater = inflater;
        
        lightLayout = (LinearLayout) v.findViewById(R.id.llLightArmorProfs);
        mediumLayout = (LinearLayout) v.findViewById(R.id.llMediumArmorProfs);
        heavyLayout = (LinearLayout) v.findViewById(R.id.llHeavyArmorProfs);
        shieldLayout = (LinearLayout) v.findViewById(R.id.llShieldArmorProfs);
        
        light = (CheckBox) v.findViewById(R.id.cbLightArmorProf);
        medium = (CheckBox) v.findViewById(R.id.cbMediumArmorProf);
        heavy = (CheckBox) v.findViewById(R.id.cbHeavyArmorProf);
        shield = (CheckBox) v.findViewById(R.id.cbShieldArmorProf);
        
        // Type ids 1 to 4 fill the light, medium, heavy and shield groups in that order.
        lightArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 1);
        mediumArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 2);
        heavyArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 3);
        shieldArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 4);        
        
        // Rebuilt on every onCreateView, so a re-created view tracks only its own new rows and
        // checkboxes.
        lightProfs = new ArrayList<ProfWithDependents>();
        mediumProfs = new ArrayList<ProfWithDependents>();
        heavyProfs = new ArrayList<ProfWithDependents>();
        shieldProfs = new ArrayList<ProfWithDependents>();
        armorTypeProfs = new ArrayList<ProfWithDependents>();
        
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
        
        // Indices 0 to 3 of armorTypeProfs follow the order of the setCheckBoxState calls below.
        // Each call adds its entry before calling setChecked, so if the initial check fires this
        // listener, the matching entry already exists.
        light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				armorTypeProfs.get(0).setUserChecked(isChecked);
				updateChildren(lightProfs, isChecked);
			}
        });
        medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				armorTypeProfs.get(1).setUserChecked(isChecked);
				updateChildren(mediumProfs, isChecked);
			}
        });
        heavy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				armorTypeProfs.get(2).setUserChecked(isChecked);
				updateChildren(heavyProfs, isChecked);
			}
        });
        shield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				armorTypeProfs.get(3).setUserChecked(isChecked);
				updateChildren(shieldProfs, isChecked);
			}
        });
        
        setCheckBoxState(light, 1);
        setCheckBoxState(medium, 2);
        setCheckBoxState(heavy, 3);
        setCheckBoxState(shield, 4);
		
		return v;
	}
	
	/**
	 * Only entries whose user flag is set are returned, so a type held only through the parent
	 * race is left out.
	 */
	public List<ListObject> getNewTypeProfs() {
		List<ListObject> checkedItems = new ArrayList<ListObject>();
		for (int i = 0; i < armorTypeProfs.size(); i++) {
			ProfWithDependents prof = armorTypeProfs.get(i);
			if (prof.isUserChecked()) {
				checkedItems.add(new ListObject(prof.getId(), prof.getName()));
			}
		}
		
		return checkedItems;
	}
	
	/**
	 * Concatenates the checked categories in the order light, medium, heavy, shield into one list.
	 */
	public List<ListObject> getNewProfs() {
		List<ListObject> direct = new ArrayList<ListObject>();
		
		List<ListObject> lightProfs = getNewProfs(this.lightProfs);
		List<ListObject> mediumProfs = getNewProfs(this.mediumProfs);
		List<ListObject> heavyProfs = getNewProfs(this.heavyProfs);
		List<ListObject> shieldProfs = getNewProfs(this.shieldProfs);
		
		direct = combineProfs(direct, lightProfs);
		direct = combineProfs(direct, mediumProfs);
		direct = combineProfs(direct, heavyProfs);
		direct = combineProfs(direct, shieldProfs);
		
		return direct;
	}
	
	/***
	 * Return a list of all of the checked items
	 * @param profs the tracked proficiencies
	 * @return the checked items
	 */
	private List<ListObject> getNewProfs(List<ProfWithDependents> profs) {
		List<ListObject> checkedItems = new ArrayList<ListObject>();
		for (int i = 0; i < profs.size(); i++) {
			ProfWithDependents prof = profs.get(i);
			if (prof.isUserChecked()) {
				checkedItems.add(new ListObject(prof.getId(), prof.getName()));
			}
		}
		
		return checkedItems;
	}	
	
	/**
	 * Appends b onto a in place and returns a itself rather than a new list.
	 */
	private List<ListObject> combineProfs(List<ListObject> a, List<ListObject> b) {
		for (int i = 0; i < b.size(); i++) {
			a.add(b.get(i));
		}
		return a;
	}
	
	/**
	 * Marks every category of one type with the type checkbox's state.
	 */
	private void updateChildren(List<ProfWithDependents> items, boolean isChecked) {
		for (int i = 0; i < items.size(); i++) {
			ProfWithDependents item = items.get(i);
			item.setParentChecked(isChecked);
		}
	}
	
	/***
	 * Set the appropriate check-box's state and add it to the list of items to track
	 * @param cb the armor type check-box
	 * @param armorTypeId the armor type id
	 */
	private void setCheckBoxState(CheckBox cb, int armorTypeId) {
		
		// The box shows as checked when the type is held either through the parent race or by this
		// race itself.
		boolean isParentProf = race.isParentArmorTypeProficient(armorTypeId);
		boolean isProf = race.isArmorTypeProficient(armorTypeId);
		
		ProfWithDependents prof = new ProfWithDependents(armorTypeId, cb.getText().toString(), cb, isProf, false, isParentProf);
		armorTypeProfs.add(prof);
		cb.setChecked(isParentProf || isProf);
		cb.setEnabled(prof.isEnabled());
	}
	
	/**
	 * The row is inflated without attaching and then added explicitly. A wrapper is added to profs
	 * for every category, in query order.
	 */
	private void addRow(final ListObject armor, LinearLayout layout, List<ProfWithDependents> profs) {
		View row = inflater.inflate(R.layout.single_edit_prof_row, layout, false);
		CheckBox cb = (CheckBox) row.findViewById(R.id.cbProf);
		cb.setText(armor.getName());
		layout.addView(row);
		
		boolean isParentProf = race.isParentArmorProficient(armor.getId());
		boolean isProf = race.isArmorProficient(armor.getId());
		
		final ProfWithDependents prof = new ProfWithDependents(armor.getId(), armor.getName(), cb, isProf, false, isParentProf);
		profs.add(prof);
		
		// Registered before the initial setChecked below, so a row that starts checked also passes
		// through setUserChecked(true).
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				prof.setUserChecked(isChecked);
			}
        });
		
		cb.setChecked(isParentProf || isProf);
		cb.setEnabled(prof.isEnabled());
	}	
	
	/**
	 * Re-asks the shared Race for every tracked category and type id, so it must be called after
	 * the parent has been changed on that Race. Only the wrappers are updated here.
	 */
	public void updateParentRace() {
		for (int i = 0; i < lightProfs.size(); i++ ) {
	        ProfWithDependents pwd = lightProfs.get(i);
			pwd.setDependentProf(race.isParentArmorProficient(pwd.getId()));
		}
        for (int i = 0; i < mediumProfs.size(); i++ ) {
	        ProfWithDependents pwd = mediumProfs.get(i);
			pwd.setDependentProf(race.isParentArmorProficient(pwd.getId()));
		}
        for (int i = 0; i < heavyProfs.size(); i++ ) {
	        ProfWithDependents pwd = heavyProfs.get(i);
			pwd.setDependentProf(race.isParentArmorProficient(pwd.getId()));
		}
        for (int i = 0; i < shieldProfs.size(); i++ ) {
	        ProfWithDependents pwd = shieldProfs.get(i);
			pwd.setDependentProf(race.isParentArmorProficient(pwd.getId()));
		}
        for (int i = 0; i < armorTypeProfs.size(); i++) {
        	ProfWithDependents pwd = armorTypeProfs.get(i);
        	pwd.setDependentProf(race.isParentArmorTypeProficient(pwd.getId()));
        }
	}
	
	@Override
	public void onResume() {
		db = AddRaceActivity.getContext().getDB();
		
		super.onResume();
	}
}
