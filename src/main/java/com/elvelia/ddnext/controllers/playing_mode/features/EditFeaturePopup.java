/*
 * Builds and shows a full-screen dialog that adds a new feature or edits an existing one, then
 * writes the result to the SQLite database. The constructor inflates the layout and fills the
 * class, race, background, minimum-level and area-of-effect spinners from database tables. It
 * registers listeners that keep the chosenClass, chosenSubclass, chosenRace, chosenBackground and
 * category fields in step with the widgets, and only then loads the given feature's values into
 * them. Save runs validate() and, only if it passes, saveFeature() and dismiss. Delete is offered
 * only when the feature id is non-zero, and it asks for confirmation first. After saving or
 * deleting, the list that matches the EquipmentFrom mode is refreshed.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.ManageFeaturesFragment;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lives only through its constructor: the listeners it registers keep the instance's fields alive
 * for as long as the dialog is open.
 */
public class EditFeaturePopup {
	/**
	 * Chosen by mode in the constructor and used for every database handle, spinner adapter and
	 * child dialog, so all of them belong to the same activity.
	 */
	private DDNextContext ddNextContext;
	private LayoutInflater inflater;
	private EditText featureName;
	private EditText featureDescription;
	private RadioButton featCategory;
	private RadioButton classCategory;
	private RadioButton raceCategory;
	private RadioButton backgroundCategory;
	private Spinner classes;
	private Spinner subclasses;
	private Spinner races;
	private Spinner backgrounds;
	private Spinner minimumLevel;
	private CheckBox range;
	private EditText rangeValue;
	private LinearLayout aoeLayout;
	private CheckBox aoe;
	private Spinner aoeType;
	private TextView aoeDescription;
	private EditText newAoeName;
	private EditText newAoeDescription;

	private List<ListObject> classesSource;
	private List<ListObject> subclassesSource;
	private List<RaceObject> racesSource;
	private List<RaceObject> backgroundsSource;
	private List<ListObject> minimumLevelSource;
	private List<ListObject> aoeTypeSource;

	/**
	 * Selects which screen is refreshed after a save or delete: the manage fragment for
	 * MANAGE_MODE, otherwise the playing activity, plus the chooser popup for
	 * CHOOSE_FROM_FEATURES.
	 */
	private EquipmentFrom equipmentFrom;

	/**
	 * Starts as the feature's own category and is then overwritten by whichever category radio
	 * button gets checked; saveFeature uses it to pick which association to keep.
	 */
	private FeatureCategory category;

	/**
	 * Zero marks a feature that has not been saved yet; it sets the dialog title and decides
	 * whether the Delete button exists.
	 */
	private int featureId;

	private ListObject chosenClass;
	private ListObject chosenSubclass;
	private RaceObject chosenRace;
	/**
	 * Set to true only while the feature's saved class is being selected, so the class listener
	 * selects the saved subclass instead of the first one.
	 */
	private boolean initializingSubclass;
	private ListObject chosenBackground;

	public EditFeaturePopup(final LinearLayout layout, LayoutInflater inflater, final PlayerCharacter playerCharacter, final Feature feature, EquipmentFrom equipmentFrom) {
		this.inflater = inflater;
		final View editFeatureView = inflater.inflate(R.layout.edit_feature_popup, layout, false);

		this.equipmentFrom = equipmentFrom;

		// MANAGE_MODE runs under MainActivity, and every other mode runs under PlayingActivity.
		if (equipmentFrom == EquipmentFrom.MANAGE_MODE) {
			this.ddNextContext = MainActivity.getContext();
		}
		else {
			this.ddNextContext = PlayingActivity.getContext();
		}

		final SQLiteDatabase db = ddNextContext.getDB();

		featureName = editFeatureView.findViewById(R.id.etFeatureName);
		featureDescription = editFeatureView.findViewById(R.id.etFeatureDescription);
		featCategory = editFeatureView.findViewById(R.id.rbNoneCategory);
		classCategory = editFeatureView.findViewById(R.id.rbClassCategory);
		raceCategory = editFeatureView.findViewById(R.id.rbRaceCategory);
		backgroundCategory = editFeatureView.findViewById(R.id.rbBackgroundCategory);
		classes = editFeatureView.findViewById(R.id.spClasses);
		subclasses = editFeatureView.findViewById(R.id.spSubclasses);
		races = editFeatureView.findViewById(R.id.spRaces);
		backgrounds = editFeatureView.findViewById(R.id.spBackgrounds);
		minimumLevel = editFeatureView.findViewById(R.id.spMinimumLevel);
		range = editFeatureView.findViewById(R.id.cbRange);
		rangeValue = editFeatureView.findViewById(R.id.etRange);
		aoeLayout = editFeatureView.findViewById(R.id.llAreaOfEffectTotal);
		aoe = editFeatureView.findViewById(R.id.cbAreaOfEffect);
		aoeType = editFeatureView.findViewById(R.id.spAreaOfEffect);
		aoeDescription = editFeatureView.findViewById(R.id.tvAreaOfEffectDescription);
		newAoeName = editFeatureView.findViewById(R.id.etAreaOfEffectName);
		newAoeDescription = editFeatureView.findViewById(R.id.etAreaOfEffectDescription);

		// Spinner positions are used directly as indexes into these lists, so each list must stay
		// the same one that backs its adapter.
		classesSource = ClassesTable.getClasses(db, false);
		racesSource = RacesTable.getRacesSource(db, false);
		backgroundsSource = BackgroundsTable.getParentBackgroundsSource(db, false, false, false);
		minimumLevelSource = Util.getMinimumLevelSource();
		aoeTypeSource = SpellAreaOfEffectsTable.getAreaOfEffectsSource(db);

		Util.setAdapter(classesSource, classes, ddNextContext);

		// Races and backgrounds are both RaceObject lists, so they share RaceAdapter instead of
		// the generic Util.setAdapter used for the other spinners.
		RaceAdapter racesAdapter = new RaceAdapter(ddNextContext, android.R.layout.simple_spinner_item, racesSource);
		racesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		races.setAdapter(racesAdapter);

		RaceAdapter backgroundsAdapter = new RaceAdapter(ddNextContext, android.R.layout.simple_spinner_item, backgroundsSource);
		backgroundsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backgrounds.setAdapter(backgroundsAdapter);

		Util.setAdapter(minimumLevelSource, minimumLevel, ddNextContext);
		Util.setAdapter(aoeTypeSource, aoeType, ddNextContext);

		// Each time a class is chosen, its subclass list is reloaded and a new adapter is set, so
		// subclassesSource always matches the subclass spinner.
		classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				chosenClass = classesSource.get(i);
				SQLiteDatabase db = ddNextContext.getDB();
				subclassesSource = SubclassesTable.getSubclassesSource(chosenClass.getId(), db, true);
				Util.setAdapter(subclassesSource, subclasses, ddNextContext);

				int spSelection = 0;

				// While restoring, the subclass with the saved id is selected; for example, if the
				// saved subclass is third in the new list, position 2 is chosen. This relies on
				// chosenSubclass having been set from the feature before the class selection is
				// made.
				if (initializingSubclass) {
					spSelection = Util.getSelectionIndex(subclassesSource, chosenSubclass.getId());
				}

				subclasses.setSelection(spSelection);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Only records the choice; saveFeature reads chosenSubclass later.
		subclasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				chosenSubclass = subclassesSource.get(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		races.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				chosenRace = racesSource.get(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		backgrounds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The spinner holds RaceObject entries, but only the ListObject form is kept,
				// because that is the type Feature.setBackground accepts.
				chosenBackground = backgroundsSource.get(i).getListObject();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// The four category buttons are kept mutually exclusive by hand: each one, when checked,
		// clears the other three. The cleared buttons receive b == false and do nothing, so only
		// the newly checked button sets category and which spinners are shown.
		featCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					classCategory.setChecked(false);
					raceCategory.setChecked(false);
					backgroundCategory.setChecked(false);
					category = FeatureCategory.FEAT;
					classes.setVisibility(View.INVISIBLE);
					subclasses.setVisibility(View.GONE);
					races.setVisibility(View.INVISIBLE);
					backgrounds.setVisibility(View.INVISIBLE);
				}
			}
		});

		classCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					featCategory.setChecked(false);
					raceCategory.setChecked(false);
					backgroundCategory.setChecked(false);
					category = FeatureCategory.CLASS;
					classes.setVisibility(View.VISIBLE);
					subclasses.setVisibility(View.VISIBLE);
					races.setVisibility(View.INVISIBLE);
					backgrounds.setVisibility(View.INVISIBLE);
				}
			}
		});

		raceCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					featCategory.setChecked(false);
					classCategory.setChecked(false);
					backgroundCategory.setChecked(false);
					category = FeatureCategory.RACE;
					classes.setVisibility(View.INVISIBLE);
					subclasses.setVisibility(View.GONE);
					races.setVisibility(View.VISIBLE);
					backgrounds.setVisibility(View.INVISIBLE);
				}
			}
		});

		backgroundCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					featCategory.setChecked(false);
					classCategory.setChecked(false);
					raceCategory.setChecked(false);
					category = FeatureCategory.BACKGROUND;
					classes.setVisibility(View.INVISIBLE);
					subclasses.setVisibility(View.GONE);
					races.setVisibility(View.INVISIBLE);
					backgrounds.setVisibility(View.VISIBLE);
				}
			}
		});

		// Turning range off hides the whole area-of-effect section as well, since an area of
		// effect is only saved together with a range.
		range.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				rangeValue.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
				aoeLayout.setVisibility(b ? View.VISIBLE : View.GONE);
			}
		});

		// The description and new-entry inputs depend on both the checkbox and the selected type,
		// so they are recomputed from the type spinner's current position.
		aoe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				aoeType.setVisibility(b ? View.VISIBLE : View.INVISIBLE);

				ListObject area = aoeTypeSource.get(aoeType.getSelectedItemPosition());
				setAOEVisibility(area);
			}
		});

		aoeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				ListObject area = aoeTypeSource.get(i);
				setAOEVisibility(area);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Restoring happens after every listener is registered, so these selections and checks go
		// through the same handlers a user's clicks would.
		featureId = feature.getId();

		category = feature.getCategory();
		chosenClass = feature.getCharacterClass();
		chosenSubclass = feature.getSubclass();
		chosenRace = feature.getRace();
		chosenBackground = feature.getBackground();

		// The saved class is found by comparing ids position by position. If no class matches, the
		// spinner keeps its default selection and the flag stays false.
		if (chosenClass != null) {
			for (int x = 0; x < classesSource.size(); x++) {
				int classId = chosenClass.getId();

				if (classesSource.get(x).getId() == classId) {
					initializingSubclass = true;
					classes.setSelection(x);
					break;
				}
			}
		}

		if (chosenRace != null) {
			for (int x = 0; x < racesSource.size(); x++) {
				int raceId = chosenRace.getId();

				if (racesSource.get(x).getId() == raceId) {
					races.setSelection(x);
					break;
				}
			}
		}

		if (chosenBackground != null) {
			for (int x = 0; x < backgroundsSource.size(); x++) {
				int backgroundId = chosenBackground.getId();

				if (backgroundsSource.get(x).getId() == backgroundId) {
					backgrounds.setSelection(x);
					break;
				}
			}
		}

		// Checking a button runs its listener when the state actually changes, and that listener
		// sets category and the spinner visibility; the lines below also hide the spinners that
		// belong to the other categories.
		if (category == FeatureCategory.FEAT) {
			featCategory.setChecked(true);
			classes.setVisibility(View.INVISIBLE);
			races.setVisibility(View.INVISIBLE);
			backgrounds.setVisibility(View.INVISIBLE);
		}
		else if (category == FeatureCategory.CLASS) {
			classCategory.setChecked(true);
			races.setVisibility(View.INVISIBLE);
			backgrounds.setVisibility(View.INVISIBLE);
		}
		else if (category == FeatureCategory.RACE) {
			raceCategory.setChecked(true);
			classes.setVisibility(View.INVISIBLE);
			backgrounds.setVisibility(View.INVISIBLE);
		}
		else if (category == FeatureCategory.BACKGROUND) {
			backgroundCategory.setChecked(true);
			classes.setVisibility(View.INVISIBLE);
			races.setVisibility(View.INVISIBLE);
		}

		featureName.setText(feature.getName());
		featureDescription.setText(feature.getDescription());
		// The minimum level and area of effect are restored by looking up the saved id's position
		// in the same lists that back the spinners.
		minimumLevel.setSelection(Util.getSelectionIndex(minimumLevelSource, feature.getMinimumLevel()));
		range.setChecked(feature.isRanged());
		rangeValue.setText(feature.getRange());
		aoe.setChecked(feature.isHasAreaOfEffect());
		// Requires the feature to carry an AreaOfEffect object, even when it has none, because its
		// id is read here without a null check.
		aoeType.setSelection(Util.getSelectionIndex(aoeTypeSource, feature.getAreaOfEffect().getId()));

		String dialogTitle = "Edit Feature";

		if (featureId == 0) {
			dialogTitle = "Add Feature";
		}

		// Save sits on the negative button and Delete on the positive one; both are created with
		// null listeners and get their real handlers after show().
		AlertDialog.Builder builder = new AlertDialog.Builder(ddNextContext,R.style.ddnext_dialog)
			.setTitle(dialogTitle)
			.setView(editFeatureView)
			.setNegativeButton("Save", null);

		// Only an already saved feature can be deleted
		if (featureId != 0) {
			builder.setPositiveButton("Delete", null);
		}

		final AlertDialog dialog = builder.create();
		dialog.show();
		Util.setPopupFullScreen(dialog);

		// Replacing the button's listener after show() stops the dialog from closing on its own,
		// so it stays open with the user's input when validation fails.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					saveFeature(playerCharacter, feature);
					dialog.dismiss();
				}
			}
		});

		if (featureId != 0) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirmation comes first because the delete removes the feature from every
					// character, not just the current one.
					new YesNoDialog(ddNextContext, "Delete Feature?", "This will delete the feature and remove it from all characters that are currently using it. Are you sure you want to continue?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							SQLiteDatabase db = ddNextContext.getDB();
							FeaturesTable.deleteFeature(db, feature.getId());

							// After the delete, the same views are refreshed as after a save, so
							// no list keeps showing the removed feature.
							if (equipmentFrom == EquipmentFrom.MANAGE_MODE) {
								ManageFeaturesFragment.getCtx().loadItems();
							}
							else {
								if (playerCharacter != null) {
									playerCharacter.updateFeatures(db);
								}
								PlayingActivity.getContext().updateFeatureList();

								if (equipmentFrom == EquipmentFrom.CHOOSE_FROM_FEATURES) {
									// The feature is removed from the chooser's cart before that
									// list reloads, so a deleted feature cannot stay selected.
									ChooseFromExistingFeaturesPopup.getContext().removeFromCart(feature);
									ChooseFromExistingFeaturesPopup.getContext().loadItems();
								}
							}

							dialog.dismiss();
						}
					}).show();
				}
			});
		}
	}

	/**
	 * A null id marks the entry used to create a new area of effect. For example, with the
	 * checkbox ticked and that entry selected, the name and description inputs are shown and the
	 * stored description is hidden. With the checkbox cleared, all three are hidden.
	 */
	private void setAOEVisibility(ListObject area) {
		boolean newEntry = area.getId() == null;
		boolean isAreaOfEffect = aoe.isChecked();

		// An existing area of effect shows its description; a new one (no id) shows the name and description inputs
		aoeDescription.setVisibility(newEntry || !isAreaOfEffect ? View.GONE : View.VISIBLE);
		newAoeName.setVisibility(!newEntry || !isAreaOfEffect ? View.GONE : View.VISIBLE);
		newAoeDescription.setVisibility(!newEntry || !isAreaOfEffect ? View.GONE : View.VISIBLE);

		if (!newEntry) {
			// An existing area of effect is read from the database so its stored description can
			// be shown; an empty description is hidden instead of showing a blank line.
			AreaOfEffect areaOfEffect = SpellAreaOfEffectsTable.getAreaOfEffect(ddNextContext.getDB(), area.getId());
			aoeDescription.setText(areaOfEffect.getDescription());

			if (areaOfEffect.getDescription().equals("")) {
				aoeDescription.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every check runs, even after one fails, so a single popup can list all the problems. For
	 * example, an empty name and an empty description give two reasons. Returning false keeps the
	 * edit dialog open.
	 */
	private boolean validate() {
		List<String> reasons = new ArrayList<>();
		boolean pass = true;

		if (featureName.getText().toString().equals("")) {
			reasons.add("enter a feature name");
			pass = false;
		}

		// The range text is required only while the range box is ticked.
		if (range.isChecked() && rangeValue.getText().toString().equals("")) {
			reasons.add("enter a range");
			pass = false;
		}

		/* This should only occur if the creator chose a new area of effect as the area of effect type (no id). */
		if (range.isChecked() && aoe.isChecked() && aoeTypeSource.get(aoeType.getSelectedItemPosition()).getId() == null && newAoeName.getText().toString().equals("")) {
			reasons.add("enter an area of effect name");
			pass = false;
		}

		if (featureDescription.getText().toString().equals("")) {
			reasons.add("enter a description");
			pass = false;
		}

		if (!pass) {
			new ErrorMessagePopup(null, inflater, "Please fix the following items:", reasons, ddNextContext);
		}

		return pass;
	}

	/**
	 * Copies the widget values into the feature, saves it, links a newly created feature to the
	 * character, and refreshes the list for the current mode.
	 */
	private void saveFeature(PlayerCharacter playerCharacter, Feature feature) {
		SQLiteDatabase db = ddNextContext.getDB();

		String name = featureName.getText().toString();
		String description = featureDescription.getText().toString();

		feature.setName(name);
		feature.setDescription(description);
		feature.setCategory(category);

		// Only the association for the chosen category is kept; the other three are replaced with
		// empty objects so that no earlier link is saved along with the new category.
		if (category == FeatureCategory.FEAT) {
			feature.setCharacterClass(new ListObject());
			feature.setSubclass(new ListObject());
			feature.setRace(new RaceObject());
			feature.setBackground(new ListObject());
		}
		else if (category == FeatureCategory.CLASS) {
			feature.setCharacterClass(chosenClass);
			feature.setSubclass(chosenSubclass);
			feature.setRace(new RaceObject());
			feature.setBackground(new ListObject());
		}
		else if (category == FeatureCategory.RACE) {
			feature.setCharacterClass(new ListObject());
			feature.setSubclass(new ListObject());
			feature.setRace(chosenRace);
			feature.setBackground(new ListObject());
		}
		else if (category == FeatureCategory.BACKGROUND) {
			feature.setCharacterClass(new ListObject());
			feature.setSubclass(new ListObject());
			feature.setRace(new RaceObject());
			feature.setBackground(chosenBackground);
		}

		// The selected row's id is what is stored as the minimum level, not the spinner position.
		feature.setMinimumLevel(minimumLevelSource.get(minimumLevel.getSelectedItemPosition()).getId());
		feature.setRanged(range.isChecked());
		// The range text is stored even when the range box is unticked.
		feature.setRange(rangeValue.getText().toString());

		// An area of effect counts only when both boxes are ticked, which is the same rule
		// validate() applies to the new-entry name.
		boolean hasAreaOfEffect = aoe.isChecked() && range.isChecked();
		feature.setHasAreaOfEffect(hasAreaOfEffect);

		ListObject area = aoeTypeSource.get(aoeType.getSelectedItemPosition());
		AreaOfEffect areaOfEffect;
		// A new area of effect is saved first so its returned id can be set on it before the
		// feature that refers to it is saved.
		if (area.getId() == null && aoe.isChecked() && range.isChecked()) {
			areaOfEffect = new AreaOfEffect();
			areaOfEffect.setName(newAoeName.getText().toString());
			areaOfEffect.setDescription(newAoeDescription.getText().toString());

			areaOfEffect.setId(areaOfEffect.save(db));
		}
		else if (aoe.isChecked() && range.isChecked()) {
			areaOfEffect = SpellAreaOfEffectsTable.getAreaOfEffect(db, area.getId());
		}
		else {
			// With no area of effect, an empty object is still set, so the feature always carries
			// one.
			areaOfEffect = new AreaOfEffect();
		}
		feature.setAreaOfEffect(areaOfEffect);

		// Read before save(), because a zero id is the only sign that the feature still needs to
		// be linked to the character.
		boolean isNew = feature.getId() == 0;

		// The id returned by save() is what links the feature to the character, which matters for
		// a feature that had no id before this save.
		int featureId = feature.save(db);

		// Only a newly created feature is added to the character. Editing an existing one leaves
		// its character links as they are, and with no character the feature is only stored.
		if (isNew && playerCharacter != null) {
			CharacterFeaturesTable.insert(db, playerCharacter.getId(), featureId);
		}

		// Refreshes only the view that matches the mode the popup was opened from, as the delete
		// path also does.
		if (equipmentFrom == EquipmentFrom.MANAGE_MODE) {
			ManageFeaturesFragment.getCtx().loadItems();
		}
		else {
			if (playerCharacter != null) {
				playerCharacter.updateFeatures(db);
			}

			if (equipmentFrom == EquipmentFrom.CHOOSE_FROM_FEATURES) {
				ChooseFromExistingFeaturesPopup.getContext().loadItems();
			}

			PlayingActivity.getContext().updateFeatureList();
		}
	}
}
