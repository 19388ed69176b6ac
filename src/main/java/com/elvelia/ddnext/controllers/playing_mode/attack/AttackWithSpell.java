/*
 * Drives the panel for casting a spell or configuring a spell quick attack: it inflates a layout,
 * fills a spinner with the character's spells, and shows the selected spell's details. The user
 * picks a slot level, a spellcasting ability and an attack, save or heal mode, and edits damage
 * rows plus optional higher-slot extra rows. Choosing a spell refreshes the info and selects a
 * slot, and choosing a slot updates the remaining count and the cast and recast buttons on the
 * Attack context, but not when editing a quick attack. cast or recast decides whether a slot is
 * spent and opens the target chooser; finishCast then spends the slot and marks the spell active
 * or concentrating. save turns the current controls into a QuickAttackSpell.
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
import com.elvelia.ddnext.controllers.playing_mode.spells.SchoolPopup;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class AttackWithSpell implements AttackConfiguration {

    private Spinner spells;
    private LinearLayout layout;
    /**
     * Holds this instance so the anonymous click listeners can hand the configuration to
     * EditAttackDamagePopup, which reports back through addDamage and deleteDamageRow.
     */
    private AttackWithSpell context;

    private View view;

    /**
     * True whenever a quick attack was passed in. It hides the slot chooser and the prepared-only
     * filter, and it stops updates to the Attack context's buttons.
     */
    private boolean editingQuickAttack;
    private boolean newQuickAttack;
    private PlayerCharacter playerCharacter;
    private List<ListObject> source;
    /**
     * Never null after construction: the constructor and the spell listener replace a missing
     * spell with an empty Spell.
     */
    private Spell currentlySelectedSpell;

    private TextView level;
    private TextView school;
    private TextView ritual;
    private CheckBox preparedOnly;
    private TextView castingTime;
    private TextView range;
    private TextView aoe;
    private LinearLayout componentsLayout;
    private TextView components;
    private TextView duration;
    private TextView warningMessage;
    private TextView note;

    private Spinner slot;
    private LinearLayout chooseSlotLayout;
    private List<ListObject> slotSource;
    private LinearLayout slotsRemainingLayout;
    private TextView slotsRemaining;
    private Spinner spellCastingAbility;
    private List<ListObject> spellCastingAbilitySource;

    private RadioButton attack;
    private LinearLayout attackLayout;
    private TextView attackModView;
    private EditText attackMod;

    private RadioButton save;
    private LinearLayout saveLayout;
    private LinearLayout saveTypeLayout;
    private TextView saveModView;
    private EditText saveMod;
    private Spinner saveType;
    private List<ListObject> saveTypeSource;

    private RadioButton heal;

    private LinearLayout damageValuesLayout;
    private TextView damageLabel;
    /**
     * Kept in the same order as the row views, with only the head row flagged as first. damageRows
     * holds base damage and extraDamageRows holds higher-slot damage.
     */
    private List<DamageRow> damageRows;
    private Button addDamageBtn;
    private CheckBox halfOnMissSave;

    private LinearLayout extraDamageLayout;
    private TextView extraDamageLabel;
    private CheckBox extraDamage;
    private LinearLayout extraDamagesLayout;
    private Spinner baseLevel;
    private List<ListObject> baseLevelSource;
    private EditText numLevelsAboveBase;
    private TextView baseLevelLabel;
    private LinearLayout extraDamageValuesLayout;
    private List<DamageRow> extraDamageRows;
    private Button addExtraDamageBtn;

    private QuickAttackSpell quickAttackSpell;
    private LayoutInflater inflater;

    /**
     * Both are recalculated by the spellcasting-ability spinner listener and added to the user's
     * modifiers in performCast.
     */
    private int spellSaveDc;
    private int spellAttack;
    /**
     * Slots left at the chosen level, or -1 when the chosen slot entry has id 0. Because -1 is not
     * 0, every "!= 0" check treats "no slot" as castable.
     */
    private int numSlotsAvailable;

    /**
     * Refreshed each time the spell info is shown. finishCast reads it to end concentration on a
     * different spell.
     */
    private Spell concentratingSpell;
    /**
     * Decides whether finishCast spends a slot. cast and recast set it, and finishCast clears it
     * so a second finish cannot spend twice.
     */
    private boolean useSpellSlot;
    private boolean noteExpanded;

    /**
     * Setup order matters: the spell source is built once preparedOnly is configured, and the
     * listeners are attached before the info, slot, attack and damage sections are initialized.
     */
    public AttackWithSpell(LinearLayout layout, LayoutInflater inflater, PlayerCharacter playerCharacter, QuickAttack quickAttack) {
        spellSaveDc = 0;
        spellAttack = 0;
        concentratingSpell = null;
        useSpellSlot = true;

        context = this;
        this.playerCharacter = playerCharacter;
        this.layout = layout;
        this.inflater = inflater;
        editingQuickAttack = quickAttack != null;
        newQuickAttack = quickAttack != null && quickAttack.getId() == 0;
        view = inflater.inflate(R.layout.attack_with_spell, layout, false);

        preparedOnly = view.findViewById(R.id.cbPreparedOnly);
        boolean spellsPrepared = playerCharacter.requiresSpellPreparation();
        // The prepared-only filter starts checked only for a normal cast. It is hidden when the
        // character does not prepare spells or when editing, so an edit always lists every spell.
        preparedOnly.setChecked(!editingQuickAttack);
        preparedOnly.setVisibility(!spellsPrepared || editingQuickAttack ? View.GONE : View.VISIBLE);

        // Placeholder, so the info and slot code has an object to read before the spinner reports
        // its first selection.
        currentlySelectedSpell = new Spell();

        if (editingQuickAttack) {
            quickAttackSpell = (QuickAttackSpell) quickAttack;
        }

        spells = view.findViewById(R.id.spSpells);
        updateSource();

        preparedOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSource();
            }
        });

        spells.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes source, which updateSource rebuilds. If the character has
                // no spell with that id, an empty Spell carrying the id is used, so lookups by id
                // still work.
                ListObject object = source.get(position);
                currentlySelectedSpell = playerCharacter.getSpell(object.getId());
                if (currentlySelectedSpell == null) {
                    currentlySelectedSpell = new Spell();
                    currentlySelectedSpell.setId(object.getId());
                }
                updateInfo();
                updateSlot();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Order is required. The ability spinner listener writes to attackModView and saveModView,
        // which initializeAttack assigns. The mode listeners use addDamageBtn, halfOnMissSave and
        // both row lists, which initializeDamage creates.
        initializeInfo();
        initializeSlot();
        initializeAttack();
        initializeDamage();

    }

    /**
     * Toggles between one visible line and unlimited lines. It flips the flag after applying it,
     * so the first tap expands the note.
     */
    private void toggleNote() {
        note.setMaxLines(noteExpanded ? 1 : Integer.MAX_VALUE);
        noteExpanded = !noteExpanded;
    }

    private void initializeInfo() {
        level = view.findViewById(R.id.tvLevel);
        school = view.findViewById(R.id.tvSchool);
        ritual = view.findViewById(R.id.tvRitual);
        castingTime = view.findViewById(R.id.tvCastingTime);
        range = view.findViewById(R.id.tvRange);
        aoe = view.findViewById(R.id.tvAoe);
        componentsLayout = view.findViewById(R.id.llComponents);
        components = view.findViewById(R.id.tvComponents);
        duration = view.findViewById(R.id.tvDuration);
        warningMessage = view.findViewById(R.id.tvConcentrationMessage);
        note = view.findViewById(R.id.tvNote);

        noteExpanded = false;
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNote();
            }
        });

        school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SchoolPopup(layout, inflater, currentlySelectedSpell.getSchool(), null);
            }
        });
        aoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AOEPopup(layout, inflater, currentlySelectedSpell.getAreaOfEffect(), null);
            }
        });
    }

    /**
     * A spell with level 3 shows "3", then the text from Util.getSuffix(3), then " - level". Level
     * 0 or below shows "Cantrip".
     */
    private void setLevel() {
        int l = currentlySelectedSpell.getLevel();
        if (l > 0) {
            level.setText(l + Util.getSuffix(l) + " - level");
        } else {
            level.setText("Cantrip");
        }
    }

    /**
     * The reaction trigger is appended only when the units are exactly "reaction". For example,
     * time 1 with units "reaction" shows "1 reaction, " followed by the trigger text.
     */
    private void setCastingTime() {
        String baseCastingTimeText = currentlySelectedSpell.getCastingTime() + " " + currentlySelectedSpell.getCastingTimeUnits();
        String finalCastingTime = currentlySelectedSpell.getCastingTimeUnits().equals("reaction") ?
                baseCastingTimeText + ", " + currentlySelectedSpell.getReactionTrigger() : baseCastingTimeText;
        castingTime.setText(finalCastingTime);
    }

    /**
     * Returns the text instead of setting it. Instantaneous is checked before concentration, so a
     * spell flagged as both shows "Instantaneous". A concentration spell with duration "up to 1
     * minute" gives "Concentration, up to 1 minute", and an empty duration gives "Concentration"
     * alone.
     */
    private String setDuration() {
        if (currentlySelectedSpell.isInstantaneous()) {
            return !currentlySelectedSpell.getDuration().equals("") ?
                    "Instantaneous, " + currentlySelectedSpell.getDuration() : "Instantaneous";
        } else if (currentlySelectedSpell.isConcentration()) {
            return !currentlySelectedSpell.getDuration().equals("") ?
                    "Concentration, " + currentlySelectedSpell.getDuration() : "Concentration";
        } else {
            return currentlySelectedSpell.getDuration();
        }
    }

    /**
     * Also stores the character's current concentration spell for finishCast. The warning shows
     * only when another spell holds concentration and the selected spell itself needs
     * concentration.
     */
    private void setWarningMessage() {
        concentratingSpell = playerCharacter.getCurrentlyConcentratingSpell();
        if (concentratingSpell == null || concentratingSpell.getId() == currentlySelectedSpell.getId() || !currentlySelectedSpell.isConcentration()) {
            warningMessage.setVisibility(View.GONE);
        } else {
            String text = "Warning: casting this spell will cause you to lose your concentration on " + concentratingSpell.getName();
            warningMessage.setText(text);
            warningMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each new selection collapses the note to one line and resets the toggle state. The
     * description and the higher-level text are joined with a newline only when both are
     * non-empty, and the note is hidden when both are empty.
     */
    private void setNote() {
        noteExpanded = false;
        note.setMaxLines(1);
        String text = currentlySelectedSpell.getDescription();
        String higherLevelText = currentlySelectedSpell.getHigherLevels();
        if (!higherLevelText.equals("")) {
            if (!text.equals("")) {
                text += "\n";
            }
            text += higherLevelText;
        }
        note.setText(text);
        note.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on every spell selection and rewrites each detail view from currentlySelectedSpell. The
     * area of effect and components rows are hidden when they do not apply.
     */
    private void updateInfo() {
        setLevel();
        school.setText(currentlySelectedSpell.getSchool().getName());
        ritual.setVisibility(currentlySelectedSpell.isRitual() ? View.VISIBLE : View.GONE);
        setCastingTime();
        range.setText(currentlySelectedSpell.getRange());
        aoe.setVisibility(currentlySelectedSpell.isHasAreaOfEffect() ? View.VISIBLE : View.GONE);
        aoe.setText(currentlySelectedSpell.getAreaOfEffect().getName());
        String componentsString = currentlySelectedSpell.getComponentsString();
        components.setText(componentsString);
        componentsLayout.setVisibility(componentsString.equals("") ? View.GONE : View.VISIBLE);
        duration.setText(setDuration());
        setWarningMessage();
        setNote();
    }

    /**
     * Sets up the slot spinner, whose entry with id 0 means no slot, and the spellcasting-ability
     * spinner, which is preselected to the character's own ability.
     */
    private void initializeSlot() {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();

        chooseSlotLayout = view.findViewById(R.id.llChooseSlot);
        slot = view.findViewById(R.id.spSlot);
        slotSource = Util.getSpellAttackSlotSource();
        Util.setAdapter(slotSource, slot, PlayingActivity.getContext());
        slotsRemainingLayout = view.findViewById(R.id.llSlotsRemaining);
        slotsRemaining = view.findViewById(R.id.tvSlotsRemaining);
        spellCastingAbility = view.findViewById(R.id.spSpellcastingAbility);
        spellCastingAbilitySource = AbilitiesTable.getAbilitiesSource(db);
        Util.setAdapter(spellCastingAbilitySource, spellCastingAbility, PlayingActivity.getContext());
        Ability spellCastingAbilityValue = playerCharacter.getSpellCastingAbility();
        spellCastingAbility.setSelection(Util.getSelectionIndex(spellCastingAbilitySource, spellCastingAbilityValue.getName()));

        // When editing a quick attack no slot is chosen, so the chooser is hidden. Its spinner and
        // listener are still wired.
        chooseSlotLayout.setVisibility(editingQuickAttack ? View.GONE : View.VISIBLE);
        slot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject object = slotSource.get(position);

                // Id 0 hides the remaining count and sets the count to -1. Any other id reads the
                // character's available slots for that level.
                slotsRemainingLayout.setVisibility(object.getId() == 0 ? View.GONE : View.VISIBLE);
                if (object.getId() != 0) {
                    numSlotsAvailable = playerCharacter.getAvailableSlot(object.getId());
                    slotsRemaining.setText("" + numSlotsAvailable);
                } else {
                    numSlotsAvailable = -1;
                }

                // When editing, the context is nulled so the Attack buttons are left alone.
                // Otherwise, with a level-3 slot that has 0 left, cast stays enabled only if the
                // spell is already active, and recast is disabled.
                Attack attackContext = Attack.getContext();
                if (editingQuickAttack) {
                    attackContext = null;
                }
                if (attackContext != null && currentlySelectedSpell != null) {
                    attackContext.setCastEnabled(currentlySelectedSpell.isActive() || numSlotsAvailable != 0);
                    attackContext.setRecastEnabled(numSlotsAvailable != 0);
                } else if (attackContext != null) {
                    attackContext.setCastEnabled(numSlotsAvailable != 0);
                    attackContext.setRecastEnabled(numSlotsAvailable != 0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spellCastingAbility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject object = spellCastingAbilitySource.get(position);
                // The ability id from the source picks which save DC and attack bonus the
                // character computes. Both are shown next to the modifier fields.
                spellSaveDc = playerCharacter.getSpellSaveDC(object.getId());
                spellAttack = playerCharacter.getSpellAttack(object.getId());
                attackModView.setText("" + spellAttack);
                saveModView.setText("" + spellSaveDc);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Outside editing, the cast button reads "Continue Casting" and recast is shown only while the
     * spell is active.
     */
    private void updateSlot() {
        int l = currentlySelectedSpell.getLevel();
        boolean active = currentlySelectedSpell.isActive();
        if (!editingQuickAttack) {
            Attack.getContext().setCastingText(active ? "Continue Casting" : "Cast");
            Attack.getContext().setRecastVisibility(active);
        }
        // Picks the slot position equal to the spell level, so a cantrip (level 0) picks the first
        // entry. When the position changes, the slot listener refreshes the count and the buttons.
        slot.setSelection(l);
    }

    /**
     * The three mode radio buttons are kept mutually exclusive by hand: each checked listener
     * unchecks the other two and relabels the damage and extra sections.
     */
    private void initializeAttack() {
        attack = view.findViewById(R.id.rbAttack);
        attackLayout = view.findViewById(R.id.llAttack);
        attackModView = view.findViewById(R.id.tvAttackMod);
        attackMod = view.findViewById(R.id.etAttackMod);

        save = view.findViewById(R.id.rbSave);
        saveLayout = view.findViewById(R.id.llSave);
        saveTypeLayout = view.findViewById(R.id.llSaveType);
        saveModView = view.findViewById(R.id.tvSaveMod);
        saveMod = view.findViewById(R.id.etSaveMod);
        saveType = view.findViewById(R.id.spSaveType);
        saveTypeSource = AbilitiesTable.getAbilitiesSource(PlayingActivity.getContext().getDB());
        Util.setAdapter(saveTypeSource, saveType, PlayingActivity.getContext());

        heal = view.findViewById(R.id.rbHeal);

        attack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addDamageBtn.setText("Add Damage");
                    damageLabel.setText("Damage:");
                    attackLayout.setVisibility(View.VISIBLE);
                    // The save layout goes INVISIBLE, so it keeps its space, while the save-type
                    // row goes GONE.
                    saveLayout.setVisibility(View.INVISIBLE);
                    saveTypeLayout.setVisibility(View.GONE);
                    halfOnMissSave.setText("Half on Miss");
                    halfOnMissSave.setVisibility(View.VISIBLE);
                    save.setChecked(false);
                    heal.setChecked(false);
                    updateDamageTypeVisibility(true);

                    extraDamageLabel.setText("Extra Damage:");
                    extraDamage.setText("Extra damage when cast using a higher spell slot");
                    addExtraDamageBtn.setText("Add Damage");
                }
            }
        });
        save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addDamageBtn.setText("Add Damage");
                    damageLabel.setText("Damage:");
                    attackLayout.setVisibility(View.INVISIBLE);
                    saveLayout.setVisibility(View.VISIBLE);
                    saveTypeLayout.setVisibility(View.VISIBLE);
                    halfOnMissSave.setText("Half on Save");
                    halfOnMissSave.setVisibility(View.VISIBLE);
                    attack.setChecked(false);
                    heal.setChecked(false);
                    updateDamageTypeVisibility(true);

                    extraDamageLabel.setText("Extra Damage:");
                    extraDamage.setText("Extra damage when cast using a higher spell slot");
                    addExtraDamageBtn.setText("Add Damage");
                }
            }
        });
        heal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addDamageBtn.setText("Add Heal Amount");
                    damageLabel.setText("Heal:");
                    attackLayout.setVisibility(View.INVISIBLE);
                    saveLayout.setVisibility(View.INVISIBLE);
                    saveTypeLayout.setVisibility(View.GONE);
                    // Healing has no half-on-miss option and no damage types, so both are hidden
                    // for every base and extra row.
                    halfOnMissSave.setVisibility(View.GONE);
                    attack.setChecked(false);
                    save.setChecked(false);
                    updateDamageTypeVisibility(false);

                    extraDamageLabel.setText("Extra Healing:");
                    extraDamage.setText("Extra healing when cast using a higher spell slot");
                    addExtraDamageBtn.setText("Add Heal Amount");
                }
            }
        });
    }

    /**
     * Applies to base and extra rows alike, so a mode switch reaches every row already shown.
     */
    private void updateDamageTypeVisibility(boolean visible) {
        for (int i = 0; i < damageRows.size(); i++) {
            damageRows.get(i).setDamageTypeVisible(visible);
        }
        for (int i = 0; i < extraDamageRows.size(); i++) {
            extraDamageRows.get(i).setDamageTypeVisible(visible);
        }
    }

    /**
     * Routes to the base or extra list by the row's own isExtra flag.
     */
    private int getDamageRowIndex(DamageRow damageRow) {
        return !damageRow.isExtra() ? getDamageRowIndex(damageRow, damageRows) : getDamageRowIndex(damageRow, extraDamageRows);
    }

    /**
     * Compares by identity, not equality, and returns -1 when the row is absent.
     */
    private int getDamageRowIndex(DamageRow damageRow, List<DamageRow> damageRows) {
        for (int i = 0; i < damageRows.size(); i++) {
            if (damageRows.get(i) == damageRow) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void deleteDamageRow(DamageRow damageRow) {
        int index = getDamageRowIndex(damageRow);

        if (!damageRow.isExtra()) {
            deleteDamageRow(index);
        } else {
            deleteExtraDamageRow(index);
        }
    }

    /**
     * Removes only the list entry. When the head row is removed, the new head is flagged first and
     * the next row unflagged, keeping the single-first rule.
     */
    private void deleteDamageRow(int index) {
        if (damageRows == null || index < 0 || index > damageRows.size() - 1) {
            return;
        }

        damageRows.remove(index);
        if (index == 0) {
            if (damageRows.size() > 0) {
                damageRows.get(0).setFirst(true);
            }
            if (damageRows.size() > 1) {
                damageRows.get(1).setFirst(false);
            }
        }
    }

    /**
     * Same rule as deleteDamageRow, applied to the extra rows.
     */
    private void deleteExtraDamageRow(int index) {
        if (extraDamageRows == null || index < 0 || index > extraDamageRows.size() - 1) {
            return;
        }

        extraDamageRows.remove(index);
        if (index == 0) {
            if (extraDamageRows.size() > 0) {
                extraDamageRows.get(0).setFirst(true);
            }
            if (extraDamageRows.size() > 1) {
                extraDamageRows.get(1).setFirst(false);
            }
        }
    }

    @Override
    public void addDamage(AttackDamage attackDamage, int keyIndex, boolean isExtra) {
        if (!isExtra) {
            if (damageRows == null) {
                return;
            }

            DamageRow damageRow = addDamage(attackDamage, damageValuesLayout, damageRows, false);
            damageRows.add(damageRow);
        } else {
            if (extraDamageRows == null) {
                return;
            }

            DamageRow damageRow = addDamage(attackDamage, extraDamageValuesLayout, extraDamageRows, true);
            extraDamageRows.add(damageRow);
        }
    }

    /**
     * Builds one row view and appends it to the given layout, but the caller adds the row to the
     * list. A row is flagged first only when the list is still empty. The heal state is read once,
     * when the row is created.
     */
    private DamageRow addDamage(AttackDamage attackDamage, LinearLayout layout, List<DamageRow> rows, boolean isExtra) {
        View damageRowView = inflater.inflate(R.layout.single_damage_value_row, damageValuesLayout, false);
        TextView sign = damageRowView.findViewById(R.id.tvPlus);
        TextView editText = damageRowView.findViewById(R.id.tvDamageValue);
        boolean first = rows.size() == 0;
        DamageRow damageRow = new DamageRow(sign, editText, damageRowView, layout, attackDamage, first, 1, playerCharacter, !heal.isChecked(), isExtra);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the list holds more than one row is evaluated at click time, so it
                // reflects later additions and deletions.
                new EditAttackDamagePopup(layout, inflater, damageRow, context, AttackWith.SPELL, rows.size() > 1, !heal.isChecked(), isExtra);
            }
        });

        layout.addView(damageRowView);
        return damageRow;
    }

    /**
     * Builds the base damage rows from the quick attack being edited. A new cast, or an edit with
     * no saved damages, starts with one default acid row, so the list is never empty.
     */
    private void initializeDamage() {
        damageValuesLayout = view.findViewById(R.id.llDamageValues);
        damageLabel = view.findViewById(R.id.tvDamageLabel);
        damageRows = new ArrayList<>();

        List<AttackDamage> attackDamages = editingQuickAttack ? quickAttackSpell.getAttackDamages() : null;
        if (!editingQuickAttack || attackDamages == null || attackDamages.size() == 0) {
            attackDamages = new ArrayList<>();
            AttackDamage defaultDamage = new AttackDamage();
            defaultDamage.setDamageType("acid");
            attackDamages.add(defaultDamage);
        }

        for (int i = 0; i < attackDamages.size(); i++) {
            AttackDamage attackDamage = attackDamages.get(i);
            DamageRow damageRow = addDamage(attackDamage, damageValuesLayout, damageRows, false);
            damageRows.add(damageRow);
        }

        halfOnMissSave = view.findViewById(R.id.cbHalfOnMissSave);

        addDamageBtn = view.findViewById(R.id.btnAddDamage);
        addDamageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditAttackDamagePopup(layout, inflater, null, context, AttackWith.SPELL, false, !heal.isChecked(), false);
            }
        });

        extraDamageLayout = view.findViewById(R.id.llExtraDamage);
        extraDamageLabel = view.findViewById(R.id.tvExtraDamageLabel);
        extraDamage = view.findViewById(R.id.cbExtraDamage);
        extraDamagesLayout = view.findViewById(R.id.llExtraDamages);

        // The base-level spinner's selected id becomes the quick attack's base level slot, and the
        // label echoes that entry's description.
        baseLevel = view.findViewById(R.id.spBaseLevel);
        baseLevelSource = Util.getSpellLevelSource();
        Util.setAdapter(baseLevelSource, baseLevel, PlayingActivity.getContext());
        numLevelsAboveBase = view.findViewById(R.id.etNumLevelsAbove);
        baseLevelLabel = view.findViewById(R.id.tvNumAboveBase);
        extraDamageValuesLayout = view.findViewById(R.id.llExtraDamageValues);
        addExtraDamageBtn = view.findViewById(R.id.btnAddExtraDamage);

        // Attached before the edit values are restored, so setChecked(true) below also shows the
        // extra rows and their add button.
        extraDamage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                extraDamagesLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                addExtraDamageBtn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        baseLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject object = baseLevelSource.get(position);
                baseLevelLabel.setText("levels above " + object.getDescription());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        addExtraDamageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditAttackDamagePopup(layout, inflater, null, context, AttackWith.SPELL, false, !heal.isChecked(), true);
            }
        });

        if (editingQuickAttack) {
            extraDamage.setChecked(quickAttackSpell.getExtraDamages().size() > 0);
            baseLevel.setSelection(Util.getSelectionIndex(baseLevelSource, quickAttackSpell.getBaseLevelSlot()));
            // Zero is shown as an empty field rather than "0".
            numLevelsAboveBase.setText(quickAttackSpell.getNumLevelsAbove() != 0 ? "" + quickAttackSpell.getNumLevelsAbove() : "");
        }
        // The extra damage section appears only when editing a quick attack. A normal cast never
        // shows it.
        extraDamageLayout.setVisibility(editingQuickAttack ? View.VISIBLE : View.GONE);

        extraDamageRows = new ArrayList<>();

        // Extra rows follow the same rule as base rows: with no saved extras, one default acid row
        // is created so the section has something to edit.
        List<AttackDamage> extraAttackDamages = editingQuickAttack ? quickAttackSpell.getExtraDamages() : null;
        if (!editingQuickAttack || extraAttackDamages == null || extraAttackDamages.size() == 0) {
            extraAttackDamages = new ArrayList<>();
            AttackDamage attackDamage = new AttackDamage();
            attackDamage.setDamageType("acid");
            extraAttackDamages.add(attackDamage);
        }
        for (int i = 0; i < extraAttackDamages.size(); i++) {
            AttackDamage attackDamage = extraAttackDamages.get(i);
            DamageRow damageRow = addDamage(attackDamage, extraDamageValuesLayout, extraDamageRows, true);
            extraDamageRows.add(damageRow);
        }
    }

    /**
     * Rebuilds the spinner adapter from the character's spell list, filtered by the prepared-only
     * box. The spell listener reads this source, so a stale list would map positions to the wrong
     * spells.
     */
    private void updateSource() {
        boolean preparedOnlyChecked = preparedOnly.isChecked();
        source = playerCharacter.getAttackWithSpellSource(preparedOnlyChecked);
        Util.setAdapter(source, spells, PlayingActivity.getContext());
    }

    public View getView() {
        return view;
    }

    public Spinner getSpinner() {
        return spells;
    }

    /**
     * Selects the spell by id within the current source. When a quick attack is given, its
     * ability, mode, modifiers and half flag are then restored over the defaults.
     */
    public void setSpellSelection(Spell spell, QuickAttackSpell quickAttackSpell) {
        spells.setSelection(Util.getSelectionIndex(source, spell.getId()));
        if (quickAttackSpell != null) {
            initializeQuickAttack(quickAttackSpell);
        }
    }

    private void initializeQuickAttack(QuickAttackSpell quickAttack) {
        spellCastingAbility.setSelection(Util.getSelectionIndex(spellCastingAbilitySource, quickAttack.getSpellCastingAbilityId()));
        AttackType attackType = quickAttack.getAttackType();
        // Checking a radio button fires its listener, so the layouts and labels switch along with
        // the stored values.
        switch (attackType) {
            case ATTACK:
                initializeAttackValues(quickAttack);
                break;
            case SAVE:
                initializeSaveValues(quickAttack);
                break;
            case HEAL:
                initializeHealValues();
                break;
        }
        halfOnMissSave.setChecked(quickAttack.isHalfOnMissSave());
    }

    private void initializeAttackValues(QuickAttackSpell quickAttack) {
        attack.setChecked(true);
        // Attack and save modes both store their extra modifier in attackMod. A zero shows as an
        // empty field.
        attackMod.setText(quickAttack.getAttackMod() != 0 ? "" + quickAttack.getAttackMod() : "");
    }

    private void initializeSaveValues(QuickAttackSpell quickAttack) {
        save.setChecked(true);
        saveMod.setText(quickAttack.getAttackMod() != 0 ? "" + quickAttack.getAttackMod() : "");
        saveType.setSelection(Util.getSelectionIndex(saveTypeSource, quickAttack.getSaveType().getId()));
    }

    private void initializeHealValues() {
        heal.setChecked(true);
    }

    /**
     * Re-runs updateSlot so the cast text, recast visibility and slot selection match the current
     * spell.
     */
    public void updateButtonVisibility() {
        if (currentlySelectedSpell != null) {
            updateSlot();
        }
    }

    /**
     * HEAL is the fallback when neither attack nor save is checked.
     */
    private AttackType getAttackType() {
        if (attack.isChecked()) {
            return AttackType.ATTACK;
        } else if (save.isChecked()) {
            return AttackType.SAVE;
        }
        return AttackType.HEAL;
    }

    /**
     * Maps the spinner position through the source to an ability id, then loads that ability from
     * the database.
     */
    private Ability getSpellCastingAbility() {
        int index = spellCastingAbility.getSelectedItemPosition();
        ListObject object = spellCastingAbilitySource.get(index);
        return AbilitiesTable.getItem(object.getId(), PlayingActivity.getContext().getDB());
    }

    private Ability getSaveType() {
        int index = saveType.getSelectedItemPosition();
        ListObject object = saveTypeSource.get(index);
        return AbilitiesTable.getItem(object.getId(), PlayingActivity.getContext().getDB());
    }

    /**
     * Only the active mode's modifier field counts. Heal always yields 0.
     */
    private int getAttackMod() {
        if (attack.isChecked()) {
            return Util.getValue(attackMod);
        } else if (save.isChecked()) {
            return Util.getValue(saveMod);
        }
        return 0;
    }

    /**
     * The half-damage flag is kept only in attack or save mode, so a checked box left over from
     * another mode is dropped for healing.
     */
    private boolean getHalfOnMissSave() {
        if (attack.isChecked() || save.isChecked()) {
            return halfOnMissSave.isChecked();
        }

        return false;
    }

    private void performCast() {
        int castingAbilityId = spellCastingAbilitySource.get(spellCastingAbility.getSelectedItemPosition()).getId();
        AttackType attackType = getAttackType();
        // Final numbers are base plus user modifier. For example, spell attack 5 with "2" entered
        // gives 7, and save DC 13 with "1" entered gives 14. Only the base damage rows are passed
        // to the target chooser.
        int attackMod = spellAttack + Util.getValue(this.attackMod);
        int saveDc = spellSaveDc + Util.getValue(this.saveMod);
        boolean halfOnMissSave = this.halfOnMissSave.isChecked() && (attack.isChecked() || save.isChecked());

        new ChooseTargetsPopup(layout, inflater, -1, attackType, attackMod, saveDc, getSaveType(),
                getDamages(), halfOnMissSave, playerCharacter, false, castingAbilityId, Attack.getContext());
    }

    /**
     * Builds a new QuickAttackSpell from the current controls each time. The extra damages are
     * empty when the extra-damage box is unchecked.
     */
    public QuickAttack save(String quickAttackName) {
        QuickAttackSpell quickAttack = new QuickAttackSpell();

        quickAttack.setName(quickAttackName);
        quickAttack.setSpell(currentlySelectedSpell);
        quickAttack.setSpellCastingAbility(getSpellCastingAbility());
        quickAttack.setAttackType(getAttackType());
        quickAttack.setSaveType(getSaveType());
        quickAttack.setAttackMod(getAttackMod());
        quickAttack.setHalfOnMissSave(getHalfOnMissSave());
        quickAttack.setAttackDamages(getDamages());
        quickAttack.setExtraDamages(getExtraDamages());
        quickAttack.setBaseLevelSlot(getBaseLevelSlot());
        quickAttack.setNumLevelsAbove(getNumLevelsAbove());

        return quickAttack;
    }

    /**
     * Maps the selected base-level position to its source id.
     */
    private int getBaseLevelSlot() {
        int index = baseLevel.getSelectedItemPosition();
        ListObject object = baseLevelSource.get(index);
        return object.getId();
    }

    private int getNumLevelsAbove() {
        return Util.getValue(numLevelsAboveBase);
    }

    private List<AttackDamage> getDamages() {
        List<AttackDamage> damages = new ArrayList<>();

        for (int i = 0; i < damageRows.size(); i++) {
            damages.add(damageRows.get(i).getAttackDamage());
        }

        return damages;
    }

    /**
     * Rows stay on screen while the box is unchecked, but they are ignored here, so unchecking
     * discards them from the result.
     */
    private List<AttackDamage> getExtraDamages() {
        List<AttackDamage> damages = new ArrayList<>();

        if (extraDamage.isChecked()) {
            for (int i = 0; i < extraDamageRows.size(); i++) {
                damages.add(extraDamageRows.get(i).getAttackDamage());
            }
        }

        return damages;
    }

    /**
     * Returns one message per problem, and an empty list means the form can be saved. With extra
     * damage on, a levels-above value of 0, including an empty field, is rejected.
     */
    public List<String> validate() {
        List<String> messages = new ArrayList<>();

        if (currentlySelectedSpell == null || source.isEmpty()) {
            messages.add("choose a spell");
        }
        if (extraDamage.isChecked()) {
            if (Util.getValue(numLevelsAboveBase) == 0) {
                messages.add("enter a number of levels above the base level greater than zero");
            }
        }

        return messages;
    }

    /**
     * Continuing an already active spell spends no slot. A first cast spends one.
     */
    public void cast() {
        useSpellSlot = !currentlySelectedSpell.isActive();
        performCast();
    }

    /**
     * Recasting always spends a slot, even for an active spell.
     */
    public void recast() {
        useSpellSlot = true;
        performCast();
    }

    public void finishCast() {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        // Slot position 0 is the no-slot entry, so nothing is spent. Otherwise one slot of that
        // level is used, and the local count, the label, the recast button and the activity's slot
        // display are updated together.
        if (useSpellSlot && slot.getSelectedItemPosition() != 0) {
            playerCharacter.useSpellSlot(db, slotSource.get(slot.getSelectedItemPosition()).getId(), 1);
            numSlotsAvailable--;
            slotsRemaining.setText("" + numSlotsAvailable);
            if (!editingQuickAttack) {
                Attack.getContext().setRecastEnabled(numSlotsAvailable != 0);
            }
            PlayingActivity.getContext().updateSpellSlots();
        }
        useSpellSlot = false;

        // Only a spell that was not yet active changes state. A lasting spell becomes active and
        // the cast button switches to "Continue Casting". A concentration spell also ends
        // concentration on a different spell before taking it over.
        if (!currentlySelectedSpell.isActive()) {
            if (!currentlySelectedSpell.isInstantaneous()) {
                currentlySelectedSpell.updateActive(db, true, playerCharacter.getId());
                if (!editingQuickAttack) {
                    Attack.getContext().setCastingText("Continue Casting");
                    Attack.getContext().setRecastVisibility(true);
                }
                if (currentlySelectedSpell.isConcentration()) {
                    if (concentratingSpell != null && concentratingSpell.getId() != currentlySelectedSpell.getId()) {
                        concentratingSpell.updateActiveConcentrating(db, false, false, playerCharacter.getId());
                    }
                    currentlySelectedSpell.updateConcentrating(db, true, playerCharacter.getId());
                    concentratingSpell = currentlySelectedSpell;
                }
                playerCharacter.updateSpells(db);
                PlayingActivity.getContext().updateActiveSpells();
            } else {
                // An instantaneous spell never becomes active, so cast stays enabled only while
                // slots remain. The -1 "no slot" count keeps it enabled.
                Attack.getContext().setCastEnabled(numSlotsAvailable != 0);
            }
        }
    }
}
