/*
 * Runs the form for an attack that uses one of the character's features. It can also turn that
 * form into a saved quick attack. The constructor inflates the layout and fills the feature
 * spinner from the character's feature list. It then builds the info panel, the attack/save/heal
 * controls and the damage rows, in that order. Choosing a feature refreshes the info panel.
 * setSelection can then preload a quick attack's values, and the damage popups call back into
 * addDamage and deleteDamageRow to change the shared damageRows list. attack() turns the form into
 * an attack bonus and save DC for ChooseTargetsPopup, and save() copies the same state into a new
 * QuickAttackFeature.
 */
package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.spells.AOEPopup;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;

import java.util.ArrayList;
import java.util.List;

public class AttackWithFeature implements AttackConfiguration {

	private PlayerCharacter playerCharacter;
	private LinearLayout layout;
	private LayoutInflater inflater;
	private View view;
	private LinearLayout featureInfoLayout;
	private Spinner features;
	private LinearLayout categoryLayout;
	private TextView raceClassLabel;
	private TextView raceClass;
	private LinearLayout rangeLayout;
	private TextView range;
	private TextView aoe;
	private TextView note;
	private RadioButton attack;
	private LinearLayout attackLayout;
	private Spinner attackAbility;
	private List<ListObject> attackAbilitySource;
	private CheckBox attackProf;
	private EditText attackMod;
	private RadioButton save;
	private LinearLayout saveTypeLayout;
	private LinearLayout saveLayout;
	private Spinner saveAbility;
	private List<ListObject> saveAbilitySource;
	private CheckBox saveProf;
	private EditText saveMod;
	private Spinner saveType;
	private List<ListObject> saveTypeSource;
	private RadioButton heal;
	private TextView damageLabel;
	private LinearLayout damageValuesLayout;
	/**
	 * Kept in display order; row 0 is the only one created with the first flag, and
	 * deleteDamageRow moves that flag when row 0 goes.
	 */
	private List<DamageRow> damageRows;
	private CheckBox halfOnMissSave;
	private Button addDamageBtn;
	/**
	 * Holds the spinner's items in adapter order, so a spinner position indexes straight into this
	 * list.
	 */
	private List<ListObject> source;
	/**
	 * Stays null until the spinner listener first fires, and the info panel and AOE popup read it.
	 */
	private Feature currentlySelectedFeature;
	/**
	 * Set by setFeatureInfoVisibility; when false, save() stores no feature.
	 */
	private boolean isFeature = false;
	private boolean noteExpanded = false;
	private boolean editingQuickAttack;
	private QuickAttackFeature quickAttackFeature;
	private boolean initializingQuickAttack = false;
	/**
	 * Lets the anonymous listeners pass this instance to EditAttackDamagePopup.
	 */
	private AttackWithFeature context = this;
	private boolean newQuickAttack;
	
	/**
	 * A non-null quickAttack means editing, and it is cast to QuickAttackFeature, so any other
	 * subtype fails the cast.
	 */
	public AttackWithFeature(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, QuickAttack quickAttack) {
		this.playerCharacter = playerCharacter;
		this.layout = layout;
		this.inflater = inflater;
		this.editingQuickAttack = quickAttack != null;
		this.newQuickAttack = quickAttack != null && quickAttack.getId() == 0;

		view = inflater.inflate(R.layout.attack_with_feature, layout, false);
		features = (Spinner) view.findViewById(R.id.spFeatures);
		if (editingQuickAttack) {
			quickAttackFeature = (QuickAttackFeature) quickAttack;
		}

		// Must run before the listener is attached, because the listener reads source by position.
		updateSource();
		features.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View arg1, int pos, long id) {
				ListObject item = source.get(pos);
				// The character may not return a feature for this id, which is why a bare fallback
				// is built below.
				currentlySelectedFeature = playerCharacter.getFeature(item.getId());
				if (currentlySelectedFeature == null) {
					// Fall back to a bare feature carrying only the selected id
					currentlySelectedFeature = new Feature();
					currentlySelectedFeature.setId(item.getId());
				}
				updateInfo();
				initializingQuickAttack = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});

		// initializeAttack must run before initializeDamage, because addDamage reads
		// heal.isChecked() while building the first rows. The radio listeners use damageLabel and
		// halfOnMissSave, which are only found later, but those listeners fire only on later check
		// changes.
		initializeInfo();
		initializeAttack();
		initializeDamage();
	}
	
	private void initializeInfo() {
		featureInfoLayout = (LinearLayout) view.findViewById(R.id.llFeatureInfo);
		categoryLayout = (LinearLayout) view.findViewById(R.id.llRaceClass);
		raceClassLabel = (TextView) view.findViewById(R.id.tvRaceClassLabel);
		raceClass = (TextView) view.findViewById(R.id.tvRaceClass);
		rangeLayout = (LinearLayout) view.findViewById(R.id.llRange);
		range = (TextView) view.findViewById(R.id.tvRange);
		aoe = (TextView) view.findViewById(R.id.tvAoe);
		note = (TextView) view.findViewById(R.id.tvNote);
		noteExpanded = false;		
		
		note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleNote();
			}
		});
		
		aoe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The aoe label is visible only when updateInfo found an area of effect on the
				// current feature.
				new AOEPopup(layout, inflater, currentlySelectedFeature.getAreaOfEffect(), null);
			}
		});
	}
	
	private void toggleNote() {
		// Switches between one collapsed line and no line limit, using the flag before it flips.
		note.setMaxLines(noteExpanded ? 1 : Integer.MAX_VALUE);
		noteExpanded = !noteExpanded;
	}
	
	/**
	 * Every newly selected feature starts with its note collapsed; the description must be
	 * non-null because equals is called on it, and an empty one hides the note.
	 */
	private void setNote() {
		noteExpanded = false;
		note.setMaxLines(1);
		String desc = currentlySelectedFeature.getDescription();
		note.setText(desc);
		note.setVisibility(desc.equals("") ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * FEAT hides the race/class row. CLASS shows the class name, and every other category shows
	 * the race name, so such a feature must carry a race.
	 */
	private void updateInfo() {
		categoryLayout.setVisibility(currentlySelectedFeature.getCategory() == FeatureCategory.FEAT ? View.GONE : View.VISIBLE);
		raceClassLabel.setText(currentlySelectedFeature.getCategory() == FeatureCategory.CLASS ? "Class:" : "Race:");
		raceClass.setText(currentlySelectedFeature.getCategory() == FeatureCategory.CLASS ? currentlySelectedFeature.getCharacterClass().getName() : currentlySelectedFeature.getRace().getName());
		rangeLayout.setVisibility(currentlySelectedFeature.isRanged() ? View.VISIBLE : View.GONE);
		range.setText(currentlySelectedFeature.getRange());
		aoe.setVisibility(currentlySelectedFeature.isHasAreaOfEffect() ? View.VISIBLE : View.GONE);
		aoe.setText(currentlySelectedFeature.getAreaOfEffect() != null ? currentlySelectedFeature.getAreaOfEffect().getName() : "");
		setNote();
	}
	
	/**
	 * Each of the three ability spinners gets its own list from the database, so each position
	 * lookup below uses its matching list.
	 */
	private void initializeAttack() {
		SQLiteDatabase db = PlayingActivity.getContext().getDB();
		attack = (RadioButton) view.findViewById(R.id.rbAttack);
		attackLayout = (LinearLayout) view.findViewById(R.id.llAttack);
		attackAbility = (Spinner) view.findViewById(R.id.spAttackAbility);
		attackAbilitySource = AbilitiesTable.getAbilitiesSource(db);
		Util.setAdapter(attackAbilitySource, attackAbility, PlayingActivity.getContext());

		attackProf = (CheckBox) view.findViewById(R.id.cbAttackProf);
		attackMod = (EditText) view.findViewById(R.id.etAttackMod);

		save = (RadioButton) view.findViewById(R.id.rbSave);
		saveLayout = (LinearLayout) view.findViewById(R.id.llSave);
		saveTypeLayout = (LinearLayout) view.findViewById(R.id.llSaveType);
		saveAbility = (Spinner) view.findViewById(R.id.spSaveAbility);
		saveAbilitySource = AbilitiesTable.getAbilitiesSource(db);
		Util.setAdapter(saveAbilitySource, saveAbility, PlayingActivity.getContext());
		saveProf = (CheckBox) view.findViewById(R.id.cbSaveProf);
		saveMod = (EditText) view.findViewById(R.id.etSaveMod);
		saveType = (Spinner) view.findViewById(R.id.spSaveType);
		saveTypeSource = AbilitiesTable.getAbilitiesSource(db);
		Util.setAdapter(saveTypeSource, saveType, PlayingActivity.getContext());

		heal = (RadioButton) view.findViewById(R.id.rbHeal);

		// The three radio buttons are kept mutually exclusive by hand: each listener unchecks the
		// other two when it becomes checked, and ignores being unchecked.
		attack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					damageLabel.setText("Damage:");
					attackLayout.setVisibility(View.VISIBLE);
					// INVISIBLE keeps the save block's space so the layout does not shift, while
					// the save-type row is removed with GONE.
					saveLayout.setVisibility(View.INVISIBLE);
					saveTypeLayout.setVisibility(View.GONE);
					halfOnMissSave.setText("Half on Miss");
					halfOnMissSave.setVisibility(View.VISIBLE);
					save.setChecked(false);
					heal.setChecked(false);
					updateDamageTypeVisibility(true);
				}
			}			
		});		

		save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					damageLabel.setText("Damage:");
					attackLayout.setVisibility(View.INVISIBLE);
					saveLayout.setVisibility(View.VISIBLE);
					saveTypeLayout.setVisibility(View.VISIBLE);
					halfOnMissSave.setText("Half on Save");
					halfOnMissSave.setVisibility(View.VISIBLE);
					attack.setChecked(false);
					heal.setChecked(false);
					updateDamageTypeVisibility(true);
				}
			}			
		});	

		heal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					damageLabel.setText("Heal:");
					attackLayout.setVisibility(View.INVISIBLE);
					saveLayout.setVisibility(View.INVISIBLE);
					saveTypeLayout.setVisibility(View.GONE);
					// A heal has no miss or save, so the half-damage option and the damage types
					// are hidden.
					halfOnMissSave.setVisibility(View.GONE);
					attack.setChecked(false);
					save.setChecked(false);
					updateDamageTypeVisibility(false);
				}
			}			
		});		
	}

	private void updateDamageTypeVisibility(boolean visible) {
		for (int i = 0; i < damageRows.size(); i++) {
			damageRows.get(i).setDamageTypeVisible(visible);
		}
	}
	
	/**
	 * Matches by identity, not equals, and returns -1 when the row is not in the list.
	 */
	private int getDamageRowIndex(DamageRow damageRow) {
		for (int i = 0; i < damageRows.size(); i++) {
			if (damageRows.get(i) == damageRow) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void deleteDamageRow(DamageRow damageRow) {
		// An unknown row gives -1, which the index overload ignores.
		deleteDamageRow(getDamageRowIndex(damageRow));
		
	}
	
	private void deleteDamageRow(int rowIndex) {
		// A null list or an out-of-range index leaves everything unchanged.
		if (damageRows == null || rowIndex < 0 || rowIndex > damageRows.size() -1) {
			return;
		}
		damageRows.remove(rowIndex);
		// Only removing row 0 changes which row is first. For rows A, B, C, removing A marks B
		// first and keeps C not first.
		if (rowIndex == 0) {
			if (damageRows.size() > 0) {
				damageRows.get(0).setFirst(true);
			}
			if (damageRows.size() > 1) {
				damageRows.get(1).setFirst(false);
			}
		}
	}

	@Override
	public void addDamage(AttackDamage damage, int rowPosition, boolean addAfterAllSpells) {
		// rowPosition and addAfterAllSpells are not used; the new row is always appended, and it
		// is first only when the list was empty.
		if (damageRows == null) {
			return;
		}
		damageRows.add(addDamage(damage, damageRows.size() == 0));
	}
	
	private DamageRow addDamage(AttackDamage damage, boolean first) {
		View damageRowView = inflater.inflate(R.layout.single_damage_value_row, damageValuesLayout, false);
		TextView plus = (TextView) damageRowView.findViewById(R.id.tvPlus);
		TextView numberOfDiceTV = (TextView) damageRowView.findViewById(R.id.tvDamageValue);
		// The damage type shows unless heal is checked, matching what the radio listeners set
		// through updateDamageTypeVisibility.
		final DamageRow damageRow = new DamageRow(plus, numberOfDiceTV, damageRowView, damageValuesLayout, damage, first, 1, playerCharacter, !heal.isChecked(), false);
		numberOfDiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a row's value opens the editor on that row, telling it whether more
				// than one row exists.
				new EditAttackDamagePopup(damageValuesLayout, inflater, damageRow, context, AttackWith.FEATURE, damageRows.size() > 1, !heal.isChecked(), false);
			}
		});
		damageValuesLayout.addView(damageRowView);
		return damageRow;
	}

	private void initializeDamage() {
		damageLabel = (TextView) view.findViewById(R.id.tvDamageLabel);
		damageValuesLayout = (LinearLayout) view.findViewById(R.id.llDamageValues);
		damageRows = new ArrayList<DamageRow>();
		// When not editing, or when the quick attack has no damages, the form starts with one
		// default damage whose type is "acid".
		List<AttackDamage> attackDamages = editingQuickAttack ? quickAttackFeature.getAttackDamages() : null;
		if (!editingQuickAttack || attackDamages == null || attackDamages.size() == 0) {
			attackDamages = new ArrayList<AttackDamage>();
			AttackDamage defaultDamage = new AttackDamage();
			defaultDamage.setDamageType("acid");
			
			attackDamages.add(defaultDamage);
		}
		for (int i = 0; i < attackDamages.size(); i++) {
			damageRows.add(addDamage(attackDamages.get(i), i == 0));
		}

		halfOnMissSave = (CheckBox) view.findViewById(R.id.cbHalfOnMissSave);

		addDamageBtn = (Button) view.findViewById(R.id.btnAddDamage);
		addDamageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes a null row, so the popup creates a new damage, which comes back through
				// addDamage(AttackDamage, int, boolean).
				new EditAttackDamagePopup(layout, inflater, null, context, AttackWith.FEATURE, false, !heal.isChecked(), false);
			}
		});
	}
	
	private void updateSource() {
		source = playerCharacter.getAttackWithFeatureSource();

		Util.setAdapter(source, features, PlayingActivity.getContext());
	}
	
	public View getView() {
		return view;
	}
	
	public Spinner getSpinner() {
		return features;
	}
	
	/**
	 * A null feature leaves the spinner as it is but hides the info panel, so getFeature then
	 * returns null. Quick attack values are applied after the feature selection.
	 */
	public void setSelection(Feature feature, QuickAttackFeature qEditingFeature) {
		if (feature != null) {
			features.setSelection(Util.getSelectionIndex(source, feature.getId()));
		} 
		setFeatureInfoVisibility(feature != null);

		if (qEditingFeature != null) {
			initializeQuickAttack(qEditingFeature);
		}
	}

	/**
	 * Checking a radio button fires its listener, which also sets up the visibility of the
	 * matching controls.
	 */
	private void initializeQuickAttack(QuickAttackFeature qEditingFeature) {
		initializingQuickAttack = true;
		AttackType attackType = qEditingFeature.getAttackType();	

		switch (attackType) {
		case ATTACK:
			initializeAttackValues(qEditingFeature);
			break;
		case SAVE:
			initializeSaveValues(qEditingFeature);
			break;
		case HEAL:
			initializeHealValues();
			break;
		}
		
		// Restored for every attack type, although the checkbox is hidden for heals.
		halfOnMissSave.setChecked(qEditingFeature.isHalfOnMissSave());
		
	}
	
	private void initializeAttackValues(QuickAttackFeature qEditingFeature) {
		attack.setChecked(true);
		attackAbility.setSelection(Util.getSelectionIndex(attackAbilitySource, qEditingFeature.getAbilityId()));
		attackProf.setChecked(qEditingFeature.isAddProf());
		// A modifier of zero is shown as an empty field rather than "0".
		attackMod.setText(qEditingFeature.getAttackMod() != 0 ? qEditingFeature.getAttackMod() + "" : "");	
	}
	
	private void initializeSaveValues(QuickAttackFeature qEditingFeature) {
		save.setChecked(true);
		saveAbility.setSelection(Util.getSelectionIndex(saveAbilitySource, qEditingFeature.getAbilityId()));
		saveProf.setChecked(qEditingFeature.isAddProf());
		// The save mode stores its modifier in the same attackMod field as the attack mode.
		saveMod.setText(qEditingFeature.getAttackMod() != 0 ? qEditingFeature.getAttackMod() + "" : "");
		saveType.setSelection(Util.getSelectionIndex(saveTypeSource, qEditingFeature.getSaveType().getId()));
	}
	
	private void initializeHealValues() {
		heal.setChecked(true);
	}
	
	
	public void finishAttack() {
		
	}
		
	public void setFeatureInfoVisibility(boolean show) {
		isFeature = show;
		featureInfoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private Feature getFeature() {
		return isFeature ? currentlySelectedFeature : null;
	}

	/**
	 * HEAL is the fallback whenever neither attack nor save is checked.
	 */
	private AttackType getAttackType() {
		return attack.isChecked() ? AttackType.ATTACK : save.isChecked() ? AttackType.SAVE : AttackType.HEAL;
	}

	/**
	 * Reads the save-type spinner in every mode, so save() also stores a save type for attacks and
	 * heals.
	 */
	private Ability getSaveType() {
		ListObject lo = saveTypeSource.get(saveType.getSelectedItemPosition());
		Ability ability = AbilitiesTable.getItem(lo.getId(), PlayingActivity.getContext().getDB());
		return ability;
	}

	/**
	 * Heal gives -1, which getAttackAbility then looks up in the abilities table.
	 */
	private int getAttackAbilityId() {
		return attack.isChecked() ? attackAbilitySource.get(attackAbility.getSelectedItemPosition()).getId() : save.isChecked() ? saveAbilitySource.get(saveAbility.getSelectedItemPosition()).getId() : -1;
	}

	private Ability getAttackAbility() {
		return AbilitiesTable.getItem(getAttackAbilityId(), PlayingActivity.getContext().getDB());
	}

	private boolean addProf() {
		// Only the proficiency box of the active mode counts; heal never adds proficiency.
		return attack.isChecked() ? attackProf.isChecked() : save.isChecked() ? saveProf.isChecked() : false;
	}

	private int getAttackMod() {
		int attackMod = attack.isChecked() ? Util.getValue(this.attackMod) : save.isChecked() ? Util.getValue(this.saveMod) : 0;
		return attackMod;
	}
	
	private boolean halfOnMissSave() {
		return (attack.isChecked() || save.isChecked()) && halfOnMissSave.isChecked();
	}
	
	/**
	 * Works out both the attack bonus and the save DC whatever the mode, and adds proficiency only
	 * to the checked one. For example, with attack checked and proficient, an ability modifier of
	 * 3, a mod field of 1 and a proficiency bonus of 2 give an attack bonus of 6. The DC is then
	 * the save ability modifier plus the save mod field, with no proficiency added.
	 */
	public void attack() {
		AttackType attackType = getAttackType();
		int profBonusScore = playerCharacter.getProfBonusScore();
		
		// Both spinners are read here, so both must have a selected item even when only one mode
		// is active.
		int ability = attackAbilitySource.get(attackAbility.getSelectedItemPosition()).getId();
		int abilityScore = playerCharacter.getAbilityModifier(ability);
		int abilityItemScore = Util.getValue(attackMod);
		int attackBonus = abilityScore + abilityItemScore;
		if (attack.isChecked() && attackProf.isChecked()) {
			attackBonus += profBonusScore;
		}
		
		ability = saveAbilitySource.get(saveAbility.getSelectedItemPosition()).getId();
		abilityScore = playerCharacter.getAbilityModifier(ability);
		abilityItemScore = Util.getValue(saveMod);
		int saveDC = abilityScore + abilityItemScore;
		if (save.isChecked() && saveProf.isChecked()) {
			saveDC += profBonusScore;
		}
		
		// Matches halfOnMissSave(), so a heal never halves.
		boolean halfOnMissSave = this.halfOnMissSave.isChecked() && (attack.isChecked() || save.isChecked());

		// The attack spinner's ability id is passed even in save and heal modes.
		new ChooseTargetsPopup(layout, inflater, -1, attackType, attackBonus, saveDC, getSaveType(), getDamages(), halfOnMissSave, playerCharacter, false, attackAbilitySource.get(attackAbility.getSelectedItemPosition()).getId(), Attack.getContext());
	}
	
	/**
	 * Always builds a new object from the current form; the id of an edited quick attack is not
	 * copied onto it.
	 */
	public QuickAttack save(String title) {
		QuickAttackFeature quickAttack = new QuickAttackFeature();
		quickAttack.setName(title);
		quickAttack.setFeature(getFeature());
		quickAttack.setAttackType(getAttackType());
		quickAttack.setSaveType(getSaveType());
		quickAttack.setAbility(getAttackAbility());
		quickAttack.setAddProf(addProf());
		quickAttack.setAttackMod(getAttackMod());
		quickAttack.setHalfOnMissSave(halfOnMissSave());
		quickAttack.setAttackDamages(getDamages());
		return quickAttack;
	}
	
	/**
	 * Keeps row order, so the first damage returned comes from the row flagged first.
	 */
	private List<AttackDamage> getDamages() {
		List<AttackDamage> attackDamages = new ArrayList<AttackDamage>();
		for (int i = 0; i < damageRows.size(); i++) {
			attackDamages.add(damageRows.get(i).getAttackDamage());
		}
		return attackDamages;
	}
	
	public List<String> validate() {
		return new ArrayList<String>();
	}

}
