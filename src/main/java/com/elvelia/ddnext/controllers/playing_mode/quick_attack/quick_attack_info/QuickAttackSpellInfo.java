/*
 * Builds and runs the spell panel of the quick attack popup. The constructor inflates the layout,
 * finds the spell on the character (or loads it from the database), wires the listeners, then
 * fills in the spell details, the attack or save values and the damage rows. Picking a slot in the
 * spinner updates the remaining-slot count, turns the popup's cast and recast buttons on or off,
 * and redraws the damage for that slot. cast and recast decide whether a slot will be spent and
 * open the target chooser; finishCast then spends the slot, marks the spell active and moves
 * concentration. selectedSlot, numSlotsAvailable, useSpellSlot and concentratingSpell carry state
 * between these calls.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.ChooseTargetsPopup;
import com.elvelia.ddnext.controllers.playing_mode.quick_attack.QuickAttackPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.AOEPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.SchoolPopup;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.List;

public class QuickAttackSpellInfo implements QuickAttackInfo {

    private PlayerCharacter playerCharacter;
    private QuickAttackSpell quickAttackSpell;
    private Spell spell;

    private LayoutInflater inflater;
    private LinearLayout layout;
    private View view;
    private boolean isDisabled;

    private TextView boundSpell;
    private LinearLayout levelSchoolLayout;
    private TextView level;
    private TextView school;
    private TextView ritual;
    private LinearLayout castingTimeLayout;
    private TextView castingTime;
    private LinearLayout rangeLayout;
    private TextView range;
    private TextView aoe;
    private LinearLayout componentsLayout;
    private TextView components;
    private LinearLayout durationLayout;
    private TextView duration;
    private TextView concentrationMessage;
    private TextView note;
    private LinearLayout chooseSlotLayout;
    private Spinner chooseSlot;
    private TextView spellCastingAbility;
    private LinearLayout slotsRemainingLayout;
    private TextView slotsRemaining;
    private LinearLayout attackLayout;
    private TextView attack;
    private LinearLayout saveLayout;
    private TextView dc;
    private LinearLayout damageLayout;
    private TextView damageLabel;
    private LinearLayout damagesLayout;
    private TextView halfOnMissSave;
    private TextView disabledMessage;

    /**
     * Set by chooseSlot from the spinner position and null until the first selection arrives;
     * setDamageValues falls back to the base damages while it is null.
     */
    private ListObject selectedSlot;
    private List<ListObject> slotSource;
    /**
     * Holds the count of free slots at the selected level, or -1 when the id 0 entry is chosen, so
     * checks against 0 treat "no slot" as never exhausted.
     */
    private int numSlotsAvailable;

    /**
     * Captured by setWarningMessage when the panel is built, and replaced with this spell by
     * finishCast once concentration moves to it.
     */
    private Spell concentratingSpell = null;
    private boolean noteExpanded;

    /**
     * cast or recast sets this before the target popup opens; finishCast reads it to decide
     * whether to spend a slot, then resets it to false.
     */
    private boolean useSpellSlot = true;

    public QuickAttackSpellInfo(final LinearLayout parent, final LayoutInflater inflater, PlayerCharacter playerCharacter, QuickAttackSpell quickAttackSpell) {
        view = inflater.inflate(R.layout.quick_attack_spell_info, parent, false);
        this.layout = parent;
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        this.quickAttackSpell = quickAttackSpell;

        // The character's own copy of the spell is preferred, since finishCast updates its active
        // and concentration state; only when the character lacks it is the spell loaded by id from
        // the database.
        this.spell = playerCharacter.getSpell(quickAttackSpell.getSpell().getId());
        if (this.spell == null) {
            SQLiteDatabase db = PlayingActivity.getContext().getDB();
            this.spell = SpellsTable.getSpell(quickAttackSpell.getSpell().getId(), db);
        }

        // This flag gates every enable call on the popup, here and in chooseSlot.
        isDisabled = playerCharacter.isQuickAttackDisabled(quickAttackSpell);

        boundSpell = view.findViewById(R.id.tvBoundSpell);
        levelSchoolLayout = view.findViewById(R.id.llLevelSchool);
        level = view.findViewById(R.id.tvLevel);
        school = view.findViewById(R.id.tvSchool);
        ritual = view.findViewById(R.id.tvRitual);
        castingTimeLayout = view.findViewById(R.id.llCastingTime);
        castingTime = view.findViewById(R.id.tvCastingTime);
        rangeLayout = view.findViewById(R.id.llRange);
        range = view.findViewById(R.id.tvRange);
        aoe = view.findViewById(R.id.tvAoe);
        componentsLayout = view.findViewById(R.id.llComponents);
        components = view.findViewById(R.id.tvComponents);
        durationLayout = view.findViewById(R.id.llDuration);
        duration = view.findViewById(R.id.tvDuration);
        concentrationMessage = view.findViewById(R.id.tvConcentrationMessage);
        note = view.findViewById(R.id.tvNote);
        chooseSlotLayout = view.findViewById(R.id.llChooseSlot);
        chooseSlot = view.findViewById(R.id.spChooseSlot);
        // The spinner position maps directly to an index in slotSource; the entry at position 0
        // with id 0 stands for casting without a slot in both chooseSlot and finishCast.
        slotSource = Util.getSpellAttackSlotSource();
        Util.setAdapter(slotSource, chooseSlot, PlayingActivity.getContext());
        spellCastingAbility = view.findViewById(R.id.tvSpellCastingAbility);
        slotsRemainingLayout = view.findViewById(R.id.llSlotsRemaining);
        slotsRemaining = view.findViewById(R.id.tvSlotsRemaining);
        attackLayout = view.findViewById(R.id.llAttack);
        attack = view.findViewById(R.id.tvAttack);
        saveLayout = view.findViewById(R.id.llSave);
        dc = view.findViewById(R.id.tvDC);
        damageLayout = view.findViewById(R.id.llDamage);
        damageLabel = view.findViewById(R.id.tvDamageLabel);
        damagesLayout = view.findViewById(R.id.llDamages);
        halfOnMissSave = view.findViewById(R.id.tvHalfOnMissSave);
        disabledMessage = view.findViewById(R.id.tvDisabledMessage);

        disabledMessage.setVisibility(isDisabled ? View.VISIBLE : View.GONE);
        QuickAttackPopup.getContext().setAttackEnabled(!isDisabled);
        QuickAttackPopup.getContext().setDisabled(isDisabled);

        // The note starts collapsed to one line; tapping it calls toggleNote to switch between one
        // line and unlimited lines.
        noteExpanded = false;
        note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNote();
            }
        });

        school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SchoolPopup(parent, inflater, spell.getSchool(), null);
            }
        });

        aoe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AOEPopup(parent, inflater, spell.getAreaOfEffect(), null);
            }
        });

        // Every selection change, made by the user or by setLevel's setSelection, is routed to
        // chooseSlot with the spinner position.
        chooseSlot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int i, long l) {
                chooseSlot(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        // Order matters: initializeSpellInfo calls setLevel, which preselects the spell's own
        // level. setAttackValues may relabel the damage header as Heal before setDamageValues
        // draws the rows. selectedSlot may still be null here, so the base damages are shown
        // first.
        initializeSpellInfo();
        setAttackValues();
        setDamageValues();
    }

    /**
     * For example, choosing a slot level with 2 left sets numSlotsAvailable to 2 and enables both
     * buttons. With 0 left, cast stays enabled only if the spell is already active, and recast is
     * disabled. Choosing id 0 gives -1, so both are enabled unless the quick attack is disabled.
     */
    private void chooseSlot(int index) {
        selectedSlot = slotSource.get(index);

        slotsRemainingLayout.setVisibility((selectedSlot.getId() == 0 ? View.GONE : View.VISIBLE));

        if (selectedSlot.getId() != 0) {
            numSlotsAvailable = playerCharacter.getAvailableSlot(selectedSlot.getId());
            slotsRemaining.setText(numSlotsAvailable + "");
        } else {
            numSlotsAvailable = -1;
        }

        QuickAttackPopup quickAttackPopup = QuickAttackPopup.getContext();
        quickAttackPopup.setCastEnabled(!isDisabled && (spell.isActive() || numSlotsAvailable != 0));
        // && binds tighter than ?:, so this is just !isDisabled && numSlotsAvailable != 0.
        quickAttackPopup.setRecastEnabled(!isDisabled && numSlotsAvailable != 0 ? true : false);

        // The damages are redrawn because the damage list is looked up per slot level.
        setDamageValues();
    }

    /**
     * A level of 3 shows "3" plus its suffix and " - level"; level 0 shows "Cantrip".
     */
    private void setLevel() {
        int spellLevel = spell.getLevel();
        if (spellLevel > 0)
            level.setText(spellLevel + Util.getSuffix(spellLevel) + " - level");
        else
            level.setText("Cantrip");

        // Relies on slotSource index i matching spell level i, so the spinner starts on the
        // spell's own level, or on the no-slot entry for cantrips.
        chooseSlot.setSelection(spellLevel);
    }

    /**
     * For example, a casting time of 1 with units "reaction" shows "1 reaction, " followed by the
     * trigger text; other units get no trigger.
     */
    private void setCastingTime() {
        String castTime = spell.getCastingTime() + " " + spell.getCastingTimeUnits();

        if (spell.getCastingTimeUnits().equals("reaction"))
            castTime += ", " + spell.getReactionTrigger();

        castingTime.setText(castTime);
    }

    /**
     * Returns the text instead of setting it. The instantaneous check comes first, so a spell
     * flagged as both instantaneous and concentration shows "Instantaneous". For example,
     * concentration with duration "up to 1 minute" gives "Concentration, up to 1 minute".
     */
    private String setDuration() {
        if (spell.isInstantaneous()) {
            return (!spell.getDuration().equals("") ? "Instantaneous, " + spell.getDuration() : "Instantaneous");
        } else if (spell.isConcentration()) {
            return (!spell.getDuration().equals("") ? "Concentration, " + spell.getDuration() : "Concentration");
        } else {
            return spell.getDuration();
        }
    }

    /**
     * The warning shows only when a different spell (compared by id) is being held and this spell
     * also needs concentration; recasting the held spell gives no warning.
     */
    private void setWarningMessage() {
        concentratingSpell = playerCharacter.getCurrentlyConcentratingSpell();
        if (concentratingSpell != null && concentratingSpell.getId() != spell.getId() && spell.isConcentration()) {
            String msg = "Warning: casting this spell will cause you to lose your concentration on " + concentratingSpell.getName();

            concentrationMessage.setText(msg);
            concentrationMessage.setVisibility(View.VISIBLE);
        } else {
            concentrationMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the description and the higher-level text with a newline only when both are non-empty.
     * The note is hidden when the result is empty, and each call collapses it again.
     */
    private void setNote() {
        noteExpanded = false;
        note.setMaxLines(1);
        String description = spell.getDescription();
        String higherLevels = spell.getHigherLevels();

        if (!higherLevels.equals("")) {
            if (!description.equals(""))
                description += "\n";

            description += higherLevels;
        }

        note.setText(description);
        note.setVisibility((description.equals("") ? View.GONE : View.VISIBLE));
    }

    private void initializeSpellInfo() {
        boundSpell.setText(spell.getName());
        setLevel();
        school.setText(spell.getSchool().getName());
        ritual.setVisibility((spell.isRitual() ? View.VISIBLE : View.GONE));
        setCastingTime();
        range.setText(spell.getRange());
        aoe.setVisibility((spell.isHasAreaOfEffect() ? View.VISIBLE : View.GONE));
        aoe.setText(spell.getAreaOfEffect().getName());
        String componentsString = spell.getComponentsString();
        components.setText(componentsString);
        componentsLayout.setVisibility((componentsString.equals("") ? View.GONE : View.VISIBLE));
        duration.setText(setDuration());

        setWarningMessage();

        setNote();

        // Shows the abbreviation of the quick attack's own spellcasting ability, the same ability
        // id that setAttackValues uses for the attack bonus and save DC.
        spellCastingAbility.setText(quickAttackSpell.getSpellCastingAbility().getAbbr());
    }

    /**
     * Reads the old state before flipping it: collapsed expands to Integer.MAX_VALUE lines, and
     * expanded returns to one line.
     */
    private void toggleNote() {
        note.setMaxLines(noteExpanded ? 1 : Integer.MAX_VALUE);
        noteExpanded = !noteExpanded;
    }

    /**
     * The quick attack's modifier is added on top of the character's value. For ATTACK, a spell
     * attack of 5 with modifier 1 shows "6". For SAVE, a DC of 13 with a save type of id 0 shows
     * "13 " with a blank type. HEAL hides both rows and renames the damage header.
     */
    private void setAttackValues() {
        int spellAtk = playerCharacter.getSpellAttack(quickAttackSpell.getSpellCastingAbilityId());
        int dcVal = playerCharacter.getSpellSaveDC(quickAttackSpell.getSpellCastingAbilityId());
        String saveTypeVal = quickAttackSpell.getSaveType().getAbbr();
        saveTypeVal = (quickAttackSpell.getSaveType().getId() == 0 ? "" : saveTypeVal);
        int atkModVal = quickAttackSpell.getAttackMod();
        AttackType attackType = quickAttackSpell.getAttackType();

        switch (attackType) {
            case ATTACK:
                attack.setText((spellAtk + atkModVal) + "");
                attackLayout.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.GONE);
                break;
            case SAVE:
                attackLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                dc.setText((dcVal + atkModVal) + " " + saveTypeVal);
                break;
            case HEAL:
                attackLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.GONE);
                damageLabel.setText("Heal");
                break;
        }
    }

    /**
     * Uses the base damages while no slot is chosen; otherwise it uses the list for the chosen
     * slot's id, merged through Util.combineDamages with the character.
     */
    private void setDamageValues() {
        List<AttackDamage> damages = quickAttackSpell.getAttackDamages();
        if (selectedSlot != null)
            damages = Util.combineDamages(quickAttackSpell.getAttackDamages(selectedSlot.getId()), playerCharacter);

        // Old rows are cleared first, so choosing another slot replaces the rows rather than
        // stacking them.
        damagesLayout.removeAllViews();

        for (int i = 0; i < damages.size(); i++) {
            AttackDamage attackDamage = damages.get(i);
            addSingleDamageRow(damagesLayout, attackDamage, i == 0);
        }

        halfOnMissSave.setVisibility((quickAttackSpell.isHalfOnMissSave() ? View.VISIBLE : View.GONE));
        // The label follows the attack type: attacks say "Half on miss", and saves and heals say
        // "Half on save".
        halfOnMissSave.setText((quickAttackSpell.getAttackType() == AttackType.ATTACK ? "Half on miss" : "Half on save"));
    }

    /**
     * Inflates one damage row and appends it to parent; only the first row hides the leading plus
     * label.
     */
    private void addSingleDamageRow(LinearLayout parent, AttackDamage attackDamage, boolean isFirstRow) {
        View singleDamageRow = inflater.inflate(R.layout.single_attack_damage, parent, false);

        TextView newDamageRowLabel = singleDamageRow.findViewById(R.id.tvPlusNewRow);
        TextView numDice = singleDamageRow.findViewById(R.id.tvNumDice);
        TextView diceSize = singleDamageRow.findViewById(R.id.tvDiceSize);
        LinearLayout damageModLayout = singleDamageRow.findViewById(R.id.llDamageMod);
        TextView damageMod = singleDamageRow.findViewById(R.id.tvDamageMod);
        TextView damageType = singleDamageRow.findViewById(R.id.tvDamageType);

        int abilityMod = playerCharacter.getAbilityModifier(attackDamage.getDamageAbility().getId());
        // The character's modifier for the damage's ability is added to the flat modifier. For
        // example, 2d6 with a modifier of 1 and an ability modifier of +3 shows 4; a total of 0
        // hides the modifier block.
        int totalDamageMod = attackDamage.getDamageMod() + abilityMod;

        newDamageRowLabel.setVisibility((isFirstRow ? View.GONE : View.VISIBLE));
        numDice.setText(attackDamage.getNumDice() + "");
        diceSize.setText(attackDamage.getDiceSize().getValue() + "");
        damageModLayout.setVisibility((totalDamageMod == 0 ? View.GONE : View.VISIBLE));
        damageMod.setText(totalDamageMod + "");
        damageType.setText(attackDamage.getDamageType());
        // The damage type is hidden when it is empty or when the quick attack is a heal.
        damageType.setVisibility((attackDamage.getDamageType().equals("") || quickAttackSpell.getAttackType() == AttackType.HEAL ? View.GONE : View.VISIBLE));

        parent.addView(singleDamageRow);
    }

    /**
     * A slot is spent only when the spell is not already active, so continuing an active spell is
     * free.
     */
    public void cast() {
        useSpellSlot = !spell.isActive();
        performCast();
    }

    /**
     * Recasting always spends a slot, even when the spell is already active.
     */
    public void recast() {
        useSpellSlot = true;
        performCast();
    }

    /**
     * Opens the target chooser with the damages for the current slot, passing the popup as context
     * so the cast can be finished with finishCast.
     */
    private void performCast() {
        new ChooseTargetsPopup(layout, inflater, -1, quickAttackSpell.getAttackType(), quickAttackSpell, quickAttackSpell.getAttackDamages(selectedSlot.getId()), playerCharacter, QuickAttackPopup.getContext());
    }

    /**
     * Spends one slot only when useSpellSlot is set and the spinner is not on position 0. It
     * decrements the local count instead of reading it back: with 1 left the count drops to 0 and
     * recast is disabled.
     */
    public void finishCast() {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();

        if ((useSpellSlot && chooseSlot.getSelectedItemPosition() != 0)) {
            playerCharacter.useSpellSlot(db, slotSource.get(chooseSlot.getSelectedItemPosition()).getId(), 1);
            numSlotsAvailable--;
            this.slotsRemaining.setText(numSlotsAvailable + "");

            // Cast is disabled only for instantaneous spells here; a lasting spell becomes active
            // below and can still be continued for free.
            if (spell.isInstantaneous()) // Needed to ensure cannot spam zero/one slot instantaneous spells
                QuickAttackPopup.getContext().setCastEnabled((numSlotsAvailable != 0));

            QuickAttackPopup.getContext().setRecastEnabled((numSlotsAvailable != 0));

            PlayingActivity.getContext().updateSpellSlots();
        }

        // Reset so a later finishCast without a new cast or recast does not spend another slot.
        useSpellSlot = false;

        // The first cast of a lasting spell marks it active, relabels the cast button as "Continue
        // Casting" and shows recast.
        if (!spell.isActive() && !spell.isInstantaneous()) {
            spell.updateActive(db, true, playerCharacter.getId());
            QuickAttackPopup.getContext().setCastingText("Continue Casting");
            QuickAttackPopup.getContext().setRecastVisibility(true);

            if (spell.isConcentration()) {
                // The previously held spell loses both its active and concentrating state before
                // this spell takes concentration.
                if (concentratingSpell != null && concentratingSpell.getId() != spell.getId()) {
                    concentratingSpell.updateActiveConcentrating(db, false, false, playerCharacter.getId());
                }

                spell.updateConcentrating(db, true, playerCharacter.getId());
                concentratingSpell = spell;
            }

            // The character's spells are saved and the activity's active spell list is refreshed
            // only when the spell became active here.
            playerCharacter.updateSpells(db);
            PlayingActivity.getContext().updateActiveSpells();
        }
    }

    @Override
    public View getView() {
        return view;
    }

}
