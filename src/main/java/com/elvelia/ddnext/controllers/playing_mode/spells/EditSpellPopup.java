/*
 * Shows a full-screen dialog that edits a spell, or adds one when the spell's id is 0, and fills
 * every input from the given Spell and from lookup tables in the database. Spinner and checkbox
 * listeners show or hide the dependent inputs (new school, new area of effect, reaction trigger,
 * material text) and stop instantaneous and concentration from both staying checked. Save runs
 * validate and then saveSpell. saveSpell writes the inputs back onto the same Spell, inserts any
 * new school or area of effect, saves the spell and its class links, and refreshes the screen
 * chosen by equipmentFrom. Delete appears only for an existing spell, asks for confirmation, and
 * then refreshes the same screens. Each class row is tracked as a Prof in profs, which
 * getNewClasses reads at save time.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.ManageSpellsFragment;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSchoolsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.Prof;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.Spell.School;
import com.elvelia.ddnext.model.Spell.Spell;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no public methods: the constructor builds, wires and shows the dialog, and the private
 * methods below run only from its listeners.
 */
public class EditSpellPopup {
    /**
     * Picked in the constructor from equipmentFrom; it supplies the database, the spinner adapters
     * and the themed dialog context.
     */
    private DDNextContext ddNextContext;
    private EditText name;
    private Spinner spellLevel, school;
    private EditText newSchoolName, newSchoolDescription;
    private TextView schoolDescription, areaOfEffectDescription;
    private CheckBox ritual;
    private EditText castingTime;
    private Spinner castingTimeUnit;
    private EditText reactionTrigger;
    private EditText range;
    private CheckBox areaOfEffect;
    private Spinner areaOfEffectType;
    private EditText newAreaOfEffectName, newAreaOfEffectDescription;
    private CheckBox verbal, somatic, material;
    private EditText materialDescription;
    private EditText duration;
    private CheckBox instantaneous, concentration;
    private EditText description, higherLevels;
    private LinearLayout classesLayout;

    // source for spinners that the user might update
    private List<ListObject> spellLevelSource, schoolsSource, castingTimeUnitSource, areaOfEffectTypeSource;

    // the spell id
    private int spellId;

    // the spell object
    private Spell spell;
    /**
     * Decides what is refreshed after a save or a delete. MANAGE_MODE reloads the manage fragment.
     * Any other value updates the playing activity, and CHOOSE_FROM_SPELLS also reloads the
     * choose-from-existing popup.
     */
    private EquipmentFrom equipmentFrom;
    /**
     * Holds one entry per class row, in the order returned by ClassesTable.getClasses;
     * getNewClasses reads it rather than the checkboxes.
     */
    private List<Prof> profs;

    /**
     * Kept after the constructor returns because addClassRow inflates rows with it and validate
     * passes it to the error popup.
     */
    private LayoutInflater inflater;

    /**
     * spell.getSchool() and spell.getAreaOfEffect() must not be null, because their ids are read
     * directly when the spinners are preset.
     */
    public EditSpellPopup(final LinearLayout parent, LayoutInflater inflater,
                          final PlayerCharacter playerCharacter, Spell spell,
                          EquipmentFrom equipmentFrom) {
        // Manage mode works against the main activity and every other mode against the playing
        // activity, so the database and the refresh targets follow that choice.
        ddNextContext = equipmentFrom == EquipmentFrom.MANAGE_MODE
                ? MainActivity.getContext()
                : PlayingActivity.getContext();
        final SQLiteDatabase db = ddNextContext.getDB();

        this.inflater = inflater;
        this.spell = spell;
        this.equipmentFrom = equipmentFrom;
        profs = new ArrayList<>();

        // get the view
        View layout = inflater.inflate(R.layout.edit_spell_popup, parent, false);

        // get the ui references
        name = layout.findViewById(R.id.etSpellName);
        spellLevel = layout.findViewById(R.id.spSpellLevel);
        school = layout.findViewById(R.id.spSpellSchool);
        schoolDescription = layout.findViewById(R.id.tvSchoolDescription);
        newSchoolName = layout.findViewById(R.id.etSchoolName);
        newSchoolDescription = layout.findViewById(R.id.etSchoolDescription);
        ritual = layout.findViewById(R.id.cbRitual);
        castingTime = layout.findViewById(R.id.etCastingTime);
        castingTimeUnit = layout.findViewById(R.id.spCastingTimeUnit);
        reactionTrigger = layout.findViewById(R.id.etReactionTrigger);
        range = layout.findViewById(R.id.etSpellRange);
        areaOfEffect = layout.findViewById(R.id.cbAreaOfEffect);
        areaOfEffectType = layout.findViewById(R.id.spAreaOfEffect);
        areaOfEffectDescription = layout.findViewById(R.id.tvAreaOfEffectDescription);
        newAreaOfEffectName = layout.findViewById(R.id.etAreaOfEffectName);
        newAreaOfEffectDescription = layout.findViewById(R.id.etAreaOfEffectDescription);
        verbal = layout.findViewById(R.id.cbVerbal);
        somatic = layout.findViewById(R.id.cbSomatic);
        material = layout.findViewById(R.id.cbMaterial);
        materialDescription = layout.findViewById(R.id.etComponents);
        duration = layout.findViewById(R.id.etDuration);
        instantaneous = layout.findViewById(R.id.cbInstantaneous);
        concentration = layout.findViewById(R.id.cbConcentration);
        description = layout.findViewById(R.id.etDescription);
        higherLevels = layout.findViewById(R.id.etHigherLevels);
        classesLayout = layout.findViewById(R.id.llClasses);

        // set the spell level source. this won't change
        spellLevelSource = Util.getSpellLevelSource();

        // set up the spell level spinner
        SpinnerAdapter sl = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, spellLevelSource);
        sl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spellLevel.setAdapter(sl);

        // build the spinner source
        schoolsSource = SpellSchoolsTable.getSchoolsSource(db);

        // set up the spinner
        SpinnerAdapter s = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, schoolsSource);
        s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        school.setAdapter(s);

        // set item listener for school
        school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // An entry with a null id stands for creating a new school. Selecting it swaps the
                // read-only description for the name and description inputs.
                ListObject li = schoolsSource.get(arg2);
                boolean isNew = li.getId() == null;

                schoolDescription.setVisibility(isNew ? View.GONE : View.VISIBLE);
                newSchoolName.setVisibility(isNew ? View.VISIBLE : View.GONE);
                newSchoolDescription.setVisibility(isNew ? View.VISIBLE : View.GONE);

                if (!isNew) {
                    String sd = SpellSchoolsTable.getSchoolDescription(ddNextContext.getDB(), li.getId());
                    schoolDescription.setText(sd);
                    // Hides a known school whose description is empty, so no blank text line is
                    // left. The description must not be null, or equals would throw.
                    if (sd.equals("")) {
                        schoolDescription.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // build the casting time unit source
        castingTimeUnitSource = Util.getSpellCastingTimeUnitsSource();

        Util.setAdapter(castingTimeUnitSource, castingTimeUnit, ddNextContext);

        // set item listener for casting time
        castingTimeUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ListObject li = castingTimeUnitSource.get(arg2);
                // Only a unit with a null id lets the user type an amount. Any unit with an id
                // fixes the amount to 1, so when this fires after the preset below it replaces the
                // spell's stored casting time with 1.
                boolean custom = li.getId() == null;
                castingTime.setEnabled(custom);
                if (!custom) {
                    castingTime.setText("1");
                }

                // The null test comes first because getId returns an object; comparing null with 1
                // would unbox it and throw. The trigger input is shown only for the unit whose id
                // is 1, which is the same rule validate applies.
                reactionTrigger.setVisibility(li.getId() == null || li.getId() != 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // build the area of effect type source
        areaOfEffectTypeSource = SpellAreaOfEffectsTable.getAreaOfEffectsSource(db);

        // set up the spinner
        SpinnerAdapter ss = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, areaOfEffectTypeSource);
        ss.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaOfEffectType.setAdapter(ss);

        // set item listener for area of effect type
        areaOfEffectType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ListObject li = areaOfEffectTypeSource.get(arg2);
                setAreaOfEffectDescription(li);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // set check listener for area of effect
        areaOfEffect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // show or hide AOE
                areaOfEffectType.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                // Reruns the description logic for the current spinner entry because that logic
                // also depends on this checkbox; the spinner listener alone would miss a toggle.
                int i = areaOfEffectType.getSelectedItemPosition();
                ListObject li = areaOfEffectTypeSource.get(i);
                setAreaOfEffectDescription(li);
            }
        });

        // set check listener for material
        material.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // show or hide M description
                materialDescription.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // set check listener for instantaneous
        instantaneous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking concentration here calls its listener with false, which does nothing,
                // so the two listeners cannot trigger each other in a loop.
                if (isChecked) {
                    concentration.setChecked(false);
                }
            }
        });

        // set check listener for concentration
        concentration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    instantaneous.setChecked(false);
                }
            }
        });

        // The id is kept in the field because the title, the Delete button and the delete handler
        // all test it; 0 means a new spell.
        spellId = spell.getId();

        // set the values for the spell
        name.setText(spell.getName());
        // The values are set after the listeners are attached, so the listeners adjust visibility
        // to match the loaded spell.
        spellLevel.setSelection(Util.getSelectionIndex(spellLevelSource, spell.getLevel()));
        school.setSelection(Util.getSelectionIndex(schoolsSource, spell.getSchool().getId()));
        ritual.setChecked(spell.isRitual());
        castingTime.setText(spell.getCastingTime() + "");
        castingTimeUnit.setSelection(Util.getSelectionIndex(castingTimeUnitSource, spell.getCastingTimeUnits()));
        reactionTrigger.setText(spell.getReactionTrigger());
        range.setText(spell.getRange());
        areaOfEffect.setChecked(spell.isHasAreaOfEffect());
        areaOfEffectType.setSelection(Util.getSelectionIndex(areaOfEffectTypeSource, spell.getAreaOfEffect().getId()));
        verbal.setChecked(spell.isV());
        somatic.setChecked(spell.isS());
        material.setChecked(spell.isM());
        materialDescription.setText(spell.getComponents());
        duration.setText(spell.getDuration());
        instantaneous.setChecked(spell.isInstantaneous());
        // If the stored spell has both flags true, this call fires the concentration listener and
        // unchecks instantaneous, so concentration is the one that stays checked.
        concentration.setChecked(spell.isConcentration());
        description.setText(spell.getDescription());
        higherLevels.setText(spell.getHigherLevels());

        // build the list of classes
        List<ListObject> allClasses = ClassesTable.getClasses(db, false);
        // Spell 0 is a new spell, so any class it matches starts checked; otherwise only classes
        // already linked to the spell start checked.
        List<ListObject> spellClasses = SpellClassesTable.getAllClassesBySpell(db, spellId);

        addClasses(allClasses, spellClasses);

        // build our popup
        String popupName = spellId == 0 ? "Add Spell" : "Edit Spell";
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog)
                        .setTitle(popupName)
                        .setView(layout)
                        .setNegativeButton("Save", null);
        if (spellId != 0) {
            dialog.setPositiveButton("Delete", null);
        }

        final AlertDialog d = dialog.create();

        // show our popup
        d.show();
        Util.setPopupFullScreen(d);

        // override the save button for validation
        d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate the popup
                boolean valid = validate();

                // save the spell if we're good
                if (valid) {
                    // d.dismiss runs only after a successful save; a failed validation leaves the
                    // dialog open with the error popup.
                    saveSpell(playerCharacter);
                    d.dismiss();
                }
            }
        });

        if (spellId != 0) {
            // override the delete button so we can prompt the user
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // display our prompt
                    new YesNoDialog(ddNextContext, "Delete Spell?",
                            "This will remove the spell from all characters that are using it. Are you sure you want to continue?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // delete the spell
                                    SQLiteDatabase db = ddNextContext.getDB();
                                    // Deletes by the captured field spellId, which is never 0 here
                                    // because this handler is attached only for existing spells.
                                    SpellsTable.deleteSpell(db, spellId);

                                    // update the items list and close the popup
                                    if (equipmentFrom == EquipmentFrom.MANAGE_MODE) {
                                        // reload the spells in our fragment
                                        ManageSpellsFragment f = ManageSpellsFragment.getCtx();
                                        // The static getter must return a live fragment in manage
                                        // mode; its list is reloaded so the deleted spell
                                        // disappears.
                                        f.loadItems();
                                    } else {
                                        // update our context's list of spells
                                        PlayingActivity.getContext().updateSpellList();

                                        // update the player's spells
                                        if (playerCharacter != null) {
                                            // A null character is allowed; only the activity's
                                            // shared spell list is updated then.
                                            playerCharacter.updateSpells(db);
                                        }

                                        if (equipmentFrom == EquipmentFrom.CHOOSE_FROM_SPELLS) {
                                            // remove the spell from the cart
                                            ChooseFromExistingSpellsPopup f = ChooseFromExistingSpellsPopup.getContext();
                                            // The spell is taken out of the cart before the
                                            // reload, so the cart does not keep the deleted spell.
                                            f.removeFromCart(spell);
                                            f.loadItems();
                                        }
                                    }

                                    // close the popup
                                    d.dismiss();
                                }
                            }).show();
                }
            });
        }
    }


    /**
     * Returns the ids of profs that are both checked and enabled, in row order. An unchecked row
     * is left out, so SpellClassesTable.updateBySpell receives only the classes still selected.
     */
    private List<Integer> getNewClasses() {
        List<Integer> classIds = new ArrayList<>();

        for (int i = 0; i < profs.size(); i++) {
            Prof p = profs.get(i);
            if (p.isChecked() && p.isEnabled()) {
                classIds.add(p.getId());
            }
        }

        return classIds;
    }

    /**
     * Adds one row per known class to classesLayout and records each in profs; the order of
     * allClasses sets both the on-screen order and the order in profs.
     */
    private void addClasses(List<ListObject> allClasses, List<ListObject> spellClasses){
        // add all classes
        for (int i = 0; i < allClasses.size(); i++) {
            addClassRow(allClasses.get(i), spellClasses, classesLayout);
        }
    }

    /**
     * A linear search through the spell's classes that returns false for an empty list. Running it
     * once per class row makes the setup proportional to classes times linked classes.
     */
    private boolean isCurrentClassProficient(List<ListObject> spellClasses, int classId) {
        boolean profInClass = false;
        for (int i = 0; i < spellClasses.size(); i++) {
            ListObject obj = spellClasses.get(i);
            // Unboxes obj.getId(), so every linked class entry needs a non-null id.
            if (obj.getId() == classId) {
                // this spell belongs to this class
                profInClass = true;
                break;
            }
        }
        return profInClass;
    }

    /**
     * item.getId() is unboxed into an int, so every class entry needs a non-null id.
     */
    private void addClassRow(ListObject item, List<ListObject> spellClasses, LinearLayout parent) {
        // check whether this spell is for this class
        int classId = item.getId();
        boolean isCheckedOutside = isCurrentClassProficient(spellClasses, classId);

        // inflate single prof row
        View singleProfRow = inflater.inflate(R.layout.single_edit_prof_row, parent, false);

        // create our prof object
        CheckBox cb = singleProfRow.findViewById(R.id.cbProf);
        cb.setText(item.getName());
        cb.setChecked(isCheckedOutside);
        parent.addView(singleProfRow);
        // Prof keeps the checkbox and its starting state. The listener below keeps prof's checked
        // flag in step with the box, because getNewClasses reads prof rather than the checkbox.
        final Prof prof = new Prof(item.getId(), item.getName(), cb, isCheckedOutside, true, false);
        profs.add(prof);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setChecked(isChecked);
            }
        });
    }

    /**
     * Runs every check instead of stopping at the first failure, so the user sees all problems in
     * one popup. Text fields count as empty only when they equal "", so whitespace alone passes.
     */
    private boolean validate() {
        List<String> errors = new ArrayList<String>();
        boolean validates = true;

        if (name.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a spell name");
        }

        ListObject li = schoolsSource.get(school.getSelectedItemPosition());
        // A name is required only when the new-school entry is selected; the new school's
        // description may stay empty.
        if (li.getId() == null && newSchoolName.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a school name");
        }

        ListObject li2 = areaOfEffectTypeSource.get(areaOfEffectType.getSelectedItemPosition());
        // This check runs on the selected entry only when the area of effect checkbox is
        // checked.
        if (li2.getId() == null && areaOfEffect.isChecked() && newAreaOfEffectName.getText().toString().equals("")) {
            validates = false;
            errors.add("enter an area of effect name");
        }

        // Only emptiness is checked here; turning the text into a number is left to Util.getValue
        // in saveSpell.
        if (castingTime.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a casting time amount");
        }

        ListObject li3 = castingTimeUnitSource.get(castingTimeUnit.getSelectedItemPosition());
        // Mirrors the visibility rule in the casting-time listener, so a trigger is required only
        // while its input is shown.
        if (li3.getId() != null && li3.getId() == 1 && reactionTrigger.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a reaction trigger");
        }

        if (range.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a range");
        }

        // A duration is needed only when neither box is checked. For example, with concentration
        // checked and duration empty, this check passes.
        if (!instantaneous.isChecked() && !concentration.isChecked() &&
            duration.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a duration");
        }

        if (description.getText().toString().equals("")) {
            validates = false;
            errors.add("enter a description");
        }

        if(!validates) {
            ErrorMessagePopup emp = new ErrorMessagePopup(null, inflater, "Please fix the following items:",
                    errors, ddNextContext);
        }

        return validates;
    }

    /**
     * Visibility depends on two inputs: whether the entry is new (null id) and whether the area of
     * effect box is checked. For example, a known entry with the box checked shows only the
     * description; a new entry with the box checked shows only the two inputs; with the box
     * unchecked all three are hidden.
     */
    private void setAreaOfEffectDescription(ListObject li) {
        boolean isNew = li.getId() == null;
        boolean hasAOE = areaOfEffect.isChecked();

        areaOfEffectDescription.setVisibility(!isNew && hasAOE ? View.VISIBLE : View.GONE);
        newAreaOfEffectName.setVisibility(isNew && hasAOE ? View.VISIBLE : View.GONE);
        // Written differently, this is the same condition as the line above: visible only when
        // isNew and hasAOE.
        newAreaOfEffectDescription.setVisibility(!isNew || !hasAOE ? View.GONE : View.VISIBLE);

        // The description is loaded even when the box is unchecked, so its text is current once
        // the box is checked. An empty description stays hidden.
        if (!isNew) {
            AreaOfEffect aoe = SpellAreaOfEffectsTable.getAreaOfEffect(ddNextContext.getDB(), li.getId());
            areaOfEffectDescription.setText(aoe.getDescription());
            if (aoe.getDescription().equals("")) {
                areaOfEffectDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies every input onto the same spell object passed to the constructor, so the caller's
     * instance changes even before the database write.
     */
    private void saveSpell(PlayerCharacter playerCharacter) {
        SQLiteDatabase db = ddNextContext.getDB();

        spell.setName(name.getText().toString());
        spell.setLevel(spellLevelSource.get(spellLevel.getSelectedItemPosition()).getId());

        School s;
        ListObject li = schoolsSource.get(school.getSelectedItemPosition());
        // A new school is saved first and its returned id put on the object, so the spell saved
        // below points to a stored school.
        if (li.getId() == null) {
            // insert the new school
            s = new School();
            s.setName(newSchoolName.getText().toString());
            s.setDescription(newSchoolDescription.getText().toString());
            int id = s.save(db);
            s.setId(id);
        } else {
            // get the school
            s = SpellSchoolsTable.getSchool(db, li.getId());
        }
        spell.setSchool(s);

        spell.setRitual(ritual.isChecked());
        spell.setRange(range.getText().toString());
        spell.setV(verbal.isChecked());
        spell.setS(somatic.isChecked());
        spell.setM(material.isChecked());
        spell.setComponents(materialDescription.getText().toString());
        spell.setDuration(duration.getText().toString());
        spell.setDescription(description.getText().toString());
        spell.setHigherLevels(higherLevels.getText().toString());

        spell.setHasAreaOfEffect(areaOfEffect.isChecked());

        // set our area of effect
        AreaOfEffect aoe;
        ListObject li2 = areaOfEffectTypeSource.get(areaOfEffectType.getSelectedItemPosition());
        // A new area of effect is inserted only while the box is checked. An unchecked box stores
        // a blank AreaOfEffect whatever entry the spinner shows.
        if (li2.getId() == null && areaOfEffect.isChecked()) {
            // insert the new AOE
            aoe = new AreaOfEffect();
            aoe.setName(newAreaOfEffectName.getText().toString());
            aoe.setDescription(newAreaOfEffectDescription.getText().toString());
            int id = aoe.save(db);
            aoe.setId(id);
        } else if (areaOfEffect.isChecked()) {
            // get our AOE object
            aoe = SpellAreaOfEffectsTable.getAreaOfEffect(db, li2.getId());
        } else {
            aoe = new AreaOfEffect();
        }
        spell.setAreaOfEffect(aoe);

        // Stores the number Util.getValue gives for the casting-time text; for a unit with an id
        // the listener has already forced that text to 1.
        spell.setCastingTime(Util.getValue(castingTime));
        // The unit is stored by its display name, the same value the constructor passes to
        // getSelectionIndex when presetting this spinner.
        spell.setCastingTimeUnits(castingTimeUnitSource.get(castingTimeUnit.getSelectedItemPosition()).getName());
        spell.setReactionTrigger(reactionTrigger.getText().toString());
        spell.setInstantaneous(instantaneous.isChecked());
        spell.setConcentration(concentration.isChecked());

        // check if this is a new spell
        boolean newSpell = spell.getId() == 0;

        // insert / update the spell
        int spellId = spell.save(db);

        // update the spell classes
        SpellClassesTable.updateBySpell(db, spellId, getNewClasses());

        // if this is a new spell, also add it to the player
        if (newSpell && playerCharacter != null) {
            // The new spell is linked only to the character passed in; a null character skips the
            // link.
            CharacterSpellsTable.insert(db, playerCharacter.getId(), spellId, 0, 0, 0);
        }

        // update the items list and close the popup
        if (equipmentFrom == EquipmentFrom.MANAGE_MODE) {
            // reload the spells in our fragment
            ManageSpellsFragment f = ManageSpellsFragment.getCtx();
            f.loadItems();
        } else {
            // update the player's spells
            if (playerCharacter != null) {
                playerCharacter.updateSpells(db);
            }

            // update our context's list of spells
            PlayingActivity.getContext().updateSpellList();

            // Only reloads the chooser's list here; unlike the delete path, nothing is removed
            // from its cart.
            if (equipmentFrom == EquipmentFrom.CHOOSE_FROM_SPELLS) {
                // reload our items
                ChooseFromExistingSpellsPopup f = ChooseFromExistingSpellsPopup.getContext();
                f.loadItems();
            }
        }
    }
}
