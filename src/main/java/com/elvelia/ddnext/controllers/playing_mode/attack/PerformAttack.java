/*
 * Runs a full-screen dialog where the player enters or rolls a d20 attack, sees a save DC, and
 * enters or rolls damage or healing dice, then steps through the targets one at a time. Each
 * constructor first fixes the attack numbers, either from a QuickAttack or from values passed in.
 * It merges the damages with Util.combineDamages and then calls initializePopup, which inflates
 * the layout and wires the attack, save and damage sections in that order. Edits to a roll field
 * go through a text watcher into updateAttackResult or into a DamageRow total. Every damage change
 * ends in updateHitMiss, which rebuilds the hit and miss summaries from the DamageRow list that
 * all of these methods share.
 */
package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Attack.AttackType;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.HitDice.DiceSize;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackFeature;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackSpell;
import com.elvelia.ddnext.model.QuickAttack.QuickAttackWeapon;

import java.util.ArrayList;
import java.util.List;

public class PerformAttack {
    private AlertDialog dialog;
    private PlayerCharacter playerCharacter;
    /**
     * Decides which sections are visible, what the dialog title is and whether targets are stepped
     * through; for FEATURE and OTHER quick attacks it is replaced by the feature's own type before
     * the popup is built.
     */
    private AttackType attackType;
    /**
     * Flat bonus added to every d20 roll; fixed at construction and shown in the formula, modifier
     * and initial total views.
     */
    private int attackMod;
    /**
     * Set only for weapon quick attacks or by the caller; together with a Small race it forces
     * disadvantage in initializeAttack.
     */
    private boolean isWeaponHeavy;

    // ATTACK vars
    private View view;
    private LayoutInflater inflater;
    private LinearLayout attackLayout;
    private LinearLayout advantageLayout;
    private LinearLayout saveDCLayout;
    private LinearLayout damageLayout;
    private TextView attackValue;
    private CheckBox advantage;
    private CheckBox disadvantage;
    private TextView disadvantageNote;
    private EditText attackRollOne;
    private EditText attackRollTwo;
    private TextView attackModOne;
    private TextView attackModTwo;
    private TextView attackTotalOne;
    private TextView attackTotalTwo;
    /**
     * Kept in step with the two checkboxes by their listeners; its getResult picks one of the two
     * roll values for updateAttackResult.
     */
    private Advantage attackAdvantage;
    private TextView attackResult;
    private CheckBox critical;
    private TextView natural20;
    private TextView natural1;
    private Button attackRollBtn;

    // SAVE DC VARS
    private TextView saveDcValue;
    /**
     * Only displayed, next to the save ability abbreviation; no roll in this class is compared
     * against it.
     */
    private int saveDc;
    private Ability saveType;

    // DAMAGE VARS
    private AttackWindow attackWindow;
    /**
     * Set only by the second constructor, so on the QuickAttack path it keeps its default 0; it is
     * compared against the ids 1, 2 and 3 in the encumbrance check.
     */
    private int abilityId;
    /**
     * Number of targets shown so far, starting at 1; it is also the list index of the next target
     * nextTarget reads.
     */
    private int currentTarget;
    private List<ListObject> targets;
    private LinearLayout hitLayout;
    private LinearLayout hitResultValuesLayout;
    private LinearLayout missResultValuesLayout;
    private TextView damageLabel;
    private LinearLayout damagesLayout;
    /**
     * One DamageRow per distinct damage type, or a single row for healing; created in
     * initializeDamage, so every listener that reads it depends on that method having run.
     */
    private List<DamageRow> damageResults;
    /**
     * Merged list from Util.combineDamages; read once by initializeDamage to build the rows.
     */
    private List<AttackDamage> damages;
    /**
     * When false, the miss or successful-save figure is always 0.
     */
    private boolean halfOnMissSave;
    private Button damageRollBtn;
    private TextView hitResultLabel;
    private TextView hitResult;
    private TextView missResultLabel;
    private TextView missResult;
    private Button doneBtn;
    private Button cancelBtn;

    /**
     * Builds the dialog for a saved quick attack: the attack bonus, save DC, save type and heavy
     * flag are derived from the character and the quick attack, not passed in.
     */
    public PerformAttack(LinearLayout rootView, LayoutInflater inflater, AttackType attackType, QuickAttack quickAttack, List<AttackDamage> damages,
                         PlayerCharacter playerCharacter, List<ListObject> targets, AttackWindow attackWindow) {
        this.attackWindow = attackWindow;
        this.attackType = attackType;
        this.playerCharacter = playerCharacter;
        this.targets = targets;
        // Damages are merged before initializePopup so that initializeDamage builds its rows from
        // the combined list.
        this.damages = Util.combineDamages(damages, this.playerCharacter);
        initializeQuickAttack(quickAttack);
        // before initializing the popup, we need to adjust the attack based on the quick attack type
        initializePopup(rootView, inflater);
    }

    /**
     * Fills attackMod, saveDc, saveType, halfOnMissSave and isWeaponHeavy according to the quick
     * attack's kind. The cast in each branch relies on getQuickAttackType matching the object's
     * class, or a ClassCastException is thrown.
     */
    private void initializeQuickAttack(QuickAttack quickAttack) {
        AttackWith quickAttackType = quickAttack.getQuickAttackType();
        // Every field is reset first because each branch sets only some of them; for example a
        // weapon never sets saveDc, so it stays 0.
        this.attackMod = 0;
        // save vars
        saveDc = 0;
        saveType = null;
        halfOnMissSave = false;
        isWeaponHeavy = false;
        switch (quickAttackType) {
            case SPELL:
                QuickAttackSpell quickAttackSpell = (QuickAttackSpell) quickAttack;
                int attackMod = quickAttackSpell.getAttackMod();
                switch (attackType) {
                    case ATTACK:
                        // The local attackMod shadows the field, hence this.attackMod; a spell
                        // attack of 5 with a spell bonus of 1 gives a total bonus of 6.
                        this.attackMod = playerCharacter.getSpellAttack(quickAttackSpell.getSpellCastingAbilityId()) + attackMod;
                        halfOnMissSave = quickAttackSpell.isHalfOnMissSave();
                        break;
                    case SAVE:
                        // The spell's own bonus raises the DC the same way it raises the attack: a
                        // save DC of 13 plus 1 becomes 14.
                        saveDc = playerCharacter.getSpellSaveDC(quickAttackSpell.getSpellCastingAbilityId()) + attackMod;
                        halfOnMissSave = quickAttackSpell.isHalfOnMissSave();
                        saveType = quickAttackSpell.getSaveType();
                        break;
                }
                break;
            case WEAPON:
                QuickAttackWeapon quickAttackWeapon = (QuickAttackWeapon) quickAttack;
                // Proficiency counts only when the weapon is flagged to use it.
                int proficiency = quickAttackWeapon.isUseProf() ? playerCharacter.getProfBonusScore() : 0;
                int mod = 0;
                // The ability used depends on how the weapon is used; any other attack type leaves
                // mod at 0.
                switch (attackType) {
                    case ATTACK:
                        mod = playerCharacter.getAbilityModifier(quickAttackWeapon.getMeleeAbilityId());
                        break;
                    case RANGED:
                        mod = playerCharacter.getAbilityModifier(quickAttackWeapon.getRangedAbilityId());
                        break;
                    case THROWN:
                        mod = playerCharacter.getAbilityModifier(quickAttackWeapon.getThrownAbilityId());
                        break;
                }
                // Example: proficiency 2, weapon bonus 1 and ability modifier 3 give attackMod 6.
                this.attackMod = proficiency + quickAttackWeapon.getAttackMod() + mod;
                isWeaponHeavy = Util.isHeavy(quickAttackWeapon.getItem());
                break;
            case FEATURE:
            case OTHER:
                QuickAttackFeature quickAttackFeature = (QuickAttackFeature) quickAttack;
                // Overwrites the field, so the inner switch, the visible sections and the title
                // all follow the feature's type rather than the type passed to the constructor.
                attackType = quickAttackFeature.getAttackType();
                int defaultMod = playerCharacter.getAbilityModifier(quickAttackFeature.getAbilityId());
                int addProf = quickAttackFeature.isAddProf() ? playerCharacter.getProfBonusScore() : 0;
                int defaultAddMod = quickAttackFeature.getAttackMod();
                // Only ATTACK and SAVE set values here; any other feature type leaves attackMod
                // and saveDc at 0.
                switch (attackType) {
                    case ATTACK:
                        this.attackMod = defaultMod + addProf + defaultAddMod;
                        halfOnMissSave = quickAttackFeature.isHalfOnMissSave();
                        break;
                    case SAVE:
                        saveDc = defaultMod + addProf + defaultAddMod;
                        halfOnMissSave = quickAttackFeature.isHalfOnMissSave();
                        saveType = quickAttackFeature.getSaveType();
                        break;
                }
                break;
        }
    }

    /**
     * Builds the dialog from values already worked out by the caller; this is the only path that
     * sets abilityId.
     */
    public PerformAttack(LinearLayout rootView, LayoutInflater inflater, AttackType attackType, int attackMod, int saveDc, Ability saveType, List<AttackDamage> damages,
                         boolean halfOnMissSave, PlayerCharacter playerCharacter, boolean isWeaponHeavy, int abilityId, List<ListObject> targets, AttackWindow attackWindow) {
        this.attackWindow = attackWindow;
        this.attackType = attackType;
        this.attackMod = attackMod;
        this.saveDc = saveDc;
        this.saveType = saveType;
        this.halfOnMissSave = halfOnMissSave;
        this.playerCharacter = playerCharacter;
        this.isWeaponHeavy = isWeaponHeavy;
        this.abilityId = abilityId;
        this.targets = targets;
        this.damages = Util.combineDamages(damages, this.playerCharacter);
        initializePopup(rootView, inflater);
    }

    /**
     * Inflates the popup, shows only the sections that fit attackType, wires Done and Cancel, runs
     * the three section initializers, then creates and shows the dialog with a title based on the
     * targets.
     */
    private void initializePopup(LinearLayout rootView, LayoutInflater inflater) {
        // set up the popup and render the layout
        this.inflater = inflater;
        view = this.inflater.inflate(R.layout.perform_attack_popup, rootView, false);
        // Starts at 1 because the first target is the one named in the dialog title.
        currentTarget = 1;
        attackLayout = view.findViewById(R.id.llAttack);
        saveDCLayout = view.findViewById(R.id.llSaveDC);
        damageLayout = view.findViewById(R.id.llDamage);

        // clear the layouts based on the attack type
        int attackShow = attackType == AttackType.ATTACK || attackType == AttackType.RANGED || attackType == AttackType.THROWN ? View.VISIBLE : View.GONE;
        attackLayout.setVisibility(attackShow);

        int saveShow = attackType == AttackType.SAVE ? View.VISIBLE : View.GONE;
        saveDCLayout.setVisibility(saveShow);

        doneBtn = view.findViewById(R.id.btnDone);
        cancelBtn = view.findViewById(R.id.btnCancel);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is told whether this was the last target before the dialog advances
                // or closes. With three targets it gets false, false, then true, since
                // currentTarget reaches 3, the list size.
                attackWindow.finishAttack(isLastTarget());
                if (!isLastTarget()){
                    nextTarget();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // The label must agree with isLastTarget, so nextTarget sets it again after every advance.
        doneBtn.setText(isLastTarget() ? "Done" : "Next Target");

        // Cancel only dismisses; finishAttack is not called for the target on screen.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The attack section comes first, and the critical listener it adds reads damageResults,
        // which only initializeDamage creates; the listener fires only on later changes.
        initializeAttack();
        initializeSave();
        initializeDamage();

        String title = "Attack";
        // Titles: with no targets the title is Attack; with one target it is that target's name;
        // with HEAL, or with SAVE and two or more targets, it is All Targets, because one pass
        // covers everyone.
        if (targets.size() > 0) {
            title = targets.get(0).getName();
            if (attackType == AttackType.HEAL || (attackType == AttackType.SAVE && targets.size() > 1)) {
                title = "All Targets";
            }
        }

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(title)
                .setView(view).create();
        dialog.show();
        // Full-screen sizing is applied after show, once the dialog window exists.
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Moves to the next target: updates the title and button label, then clears the d20 and damage
     * entries so the next target starts from empty fields with the same modifiers.
     */
    private void nextTarget() {
        // Read before the increment, because currentTarget is also the index of the next target;
        // after the first target it reads index 1.
        ListObject target = targets.get(currentTarget);
        currentTarget += 1;
        String title = target.getName();

        doneBtn.setText(isLastTarget() ? "Done" : "Next Target");
        dialog.setTitle(title);

        // reset rolls
        critical.setChecked(false);
        // Clearing the fields fires their watchers, which recompute the totals; the advantage and
        // disadvantage boxes keep their state across targets.
        attackRollOne.setText("");
        attackRollTwo.setText("");

        // Each row blanks its own fields, and its watchers then refresh its total and the hit and
        // miss summaries.
        if (damageResults != null) {
            for (int i = 0; i < damageResults.size(); i++) {
                damageResults.get(i).clearDamages();
            }
        }
    }

    /**
     * True when there is no list, when every target has been shown, or for HEAL and SAVE, which
     * apply to every target in a single pass and so never step.
     */
    private boolean isLastTarget() {
        return targets == null || currentTarget >= targets.size() || attackType == AttackType.HEAL || attackType == AttackType.SAVE;
    }

    /**
     * Finds the d20 views, links the advantage checkboxes, roll fields and roll button to
     * updateAttackResult, applies forced disadvantage from the character's state, and finally
     * attaches the critical listener that drives the damage rows.
     */
    private void initializeAttack() {
        // get all the views
        attackValue = view.findViewById(R.id.tvAttackValue);
        advantage = view.findViewById(R.id.cbAdvantage);
        disadvantage = view.findViewById(R.id.cbDisadvantage);
        advantageLayout = view.findViewById(R.id.llAttackWithAdvantage);
        attackAdvantage = new Advantage(false, false);
        disadvantageNote = view.findViewById(R.id.tvDisadvantageMessage);
        attackRollOne = view.findViewById(R.id.etAttackRollOne);
        attackModOne = view.findViewById(R.id.tvAttackModOne);
        attackTotalOne = view.findViewById(R.id.tvAttackTotalOne);
        attackRollTwo = view.findViewById(R.id.etAttackRollTwo);
        attackModTwo = view.findViewById(R.id.tvAttackModTwo);
        attackTotalTwo = view.findViewById(R.id.tvAttackTotalTwo);
        attackResult = view.findViewById(R.id.tvAttackResult);
        attackRollBtn = view.findViewById(R.id.btnRollAttack);
        natural20 = view.findViewById(R.id.tvNatural20);
        natural1 = view.findViewById(R.id.tvNatural1);
        critical = view.findViewById(R.id.cbCritical);


        // initialize the text values
        attackValue.setText("1d20 + " + attackMod);
        // With no roll entered yet, each total simply shows the modifier.
        attackModOne.setText("" + attackMod);
        attackModTwo.setText("" + attackMod);
        attackTotalOne.setText("" + attackMod);
        attackTotalTwo.setText("" + attackMod);

        // set up the checkboxes and advantage layout
        // if advantage is checked, we should uncheck disadvantage and visa versa
        advantage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking one box unchecks the other, which fires that box's listener with false,
                // so attackAdvantage never holds both at once.
                if (isChecked) {
                    disadvantage.setChecked(false);
                }
                attackAdvantage.setAdvantage(isChecked);
                // The second roll row is visible while either box is checked; with neither
                // checked, only the first roll is used.
                advantageLayout.setVisibility(isChecked || disadvantage.isChecked() ? View.VISIBLE : View.GONE);
                updateAttackResult();
            }
        });

        disadvantage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    advantage.setChecked(false);
                }
                attackAdvantage.setDisadvantage(isChecked);
                advantageLayout.setVisibility(isChecked || advantage.isChecked() ? View.VISIBLE : View.GONE);
                updateAttackResult();
            }
        });

        // watch for when the user updates the roll
        attackRollOne.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            public void run() {
                // Example: a roll of 14 with attackMod 6 shows 20, and updateAttackResult then
                // picks between the two totals.
                int total = Util.getValue(attackRollOne) + attackMod;
                attackTotalOne.setText("" + total);
                updateAttackResult();
            }
        }, (Activity) attackRollOne.getContext()));

        attackRollTwo.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            public void run() {
                int total = Util.getValue(attackRollTwo) + attackMod;
                attackTotalTwo.setText("" + total);
                updateAttackResult();
            }
        }, (Activity) attackRollTwo.getContext()));

        // initialize the attack roll button
        attackRollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two d20 values are always drawn; the second is used only with advantage or
                // disadvantage.
                List<Integer> rolls = Util.randomRoll(1, 20, 2);
                int rollOne = rolls.get(0);
                int rollTwo = rolls.get(1);

                // set the values on the text boxes
                attackRollOne.setText("" + rollOne);
                // Writing to a field fires its watcher, which fills in the total and the result.
                if (advantage.isChecked() || disadvantage.isChecked()) {
                    attackRollTwo.setText("" + rollTwo);
                }
            }
        });
        Util.enableHapticFeedback(attackRollBtn);


        // if the user is small and is using a heavy weapon, then we should check the disadvantage box and disable it
        boolean isSmall = playerCharacter.getRace().getSize().equals("Small");
        boolean isHeavilyEncumbered = playerCharacter.isHeavilyEncumbered();
        // Heavy encumbrance forces disadvantage only for these three ability ids.
        boolean isAffectedByEncumbrance = abilityId == 1 || abilityId == 2 ||
                abilityId == 3;
        boolean isFrightened = playerCharacter.isConditionActive(4);
        boolean isProne = playerCharacter.isConditionActive(11);
        boolean isLevel3Exhausted = playerCharacter.isExhausted(3);

        List<String> disadvantageReasons = new ArrayList<>();
        boolean disadvantageFlag = false;
        // Each condition that applies adds its reason; any one of them forces disadvantage.
        if (isSmall && isWeaponHeavy) {
            disadvantageReasons.add("you are small and are using a heavy weapon");
            disadvantageFlag = true;
        }
        if (isHeavilyEncumbered && isAffectedByEncumbrance) {
            disadvantageReasons.add("you are heavily encumbered");
            disadvantageFlag = true;
        }
        if (isProne) {
            disadvantageReasons.add("you are prone");
            disadvantageFlag = true;
        }
        if (isLevel3Exhausted) {
            disadvantageReasons.add("you are exhausted (level 3)");
            disadvantageFlag = true;
        }
        // The message is built from the reasons; the frightened text is appended to it, or
        // replaces it when no reason applies.
        String disadvantageMessage = Util.getDisadvantageMessage(disadvantageReasons);
        if (isFrightened) {
            if (disadvantageFlag) {
                disadvantageMessage += "\nYou are also frightened and will have disadvantage while you are in line of sight of the source causing your fear.";
            } else {
                disadvantageMessage = "You are frightened and will have disadvantage while you are in line of sight of the source causing your fear.";
            }
        }
        // Forced disadvantage also disables both boxes so the player cannot undo it; the
        // setChecked calls fire the listeners, which update attackAdvantage and show the second
        // roll row.
        if (disadvantageFlag) {
            // force the box to be checked
            advantage.setChecked(false);
            advantage.setEnabled(false);
            disadvantage.setChecked(true);
            disadvantage.setEnabled(false);
            disadvantageNote.setText(disadvantageMessage);
            // Being frightened alone only shows the note and leaves the boxes free, because it
            // depends on line of sight, which this dialog cannot check.
            disadvantageNote.setVisibility(View.VISIBLE);
        } else if (isFrightened) {
            // only need to show a not that the user has disadvantage if in the line of sight of the source of their fear
            disadvantageNote.setText(disadvantageMessage);
            disadvantageNote.setVisibility(View.VISIBLE);
        } else if (attackWindow.getAttackWith() == AttackWith.SPELL) {
            // check if the spell attack has advantage or disadvantage
            advantage.setChecked(playerCharacter.getSpellAttackAdvantage().hasAdvantage());
            // Applied only when nothing forced disadvantage and the character is not frightened;
            // if both flags are true, checking disadvantage second unchecks advantage, so
            // disadvantage wins.
            disadvantage.setChecked(playerCharacter.getSpellAttackAdvantage().hasDisadvantage());
        }

        // Attached last, after the forced checkbox changes, and it relies on damageResults from
        // initializeDamage.
        critical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each row shows or hides its extra critical dice and recomputes its total before
                // the summaries are rebuilt.
                for (int i = 0; i < damageResults.size(); i++) {
                    damageResults.get(i).setCritical(isChecked);
                }
                updateHitMiss();
            }
        });
    }


    /**
     * Recomputes the displayed result from both totals through attackAdvantage, then uses the raw
     * d20 values to show the natural 20 and natural 1 notes and to set the critical box.
     */
    private void updateAttackResult() {
        int rollOne = Util.getValue(attackTotalOne);
        int rollTwo = Util.getValue(attackTotalTwo);
        int result = attackAdvantage.getResult(rollOne, rollTwo);
        attackResult.setText("" + result);

        // determine if we should show/hide "Natural 20"/"Natural 1"
        int rollOneRaw = Util.getValue(attackRollOne);
        int rollTwoRaw = Util.getValue(attackRollTwo);
        // The raw rolls are picked the same way as the totals, so the natural-roll check uses the
        // die that actually counts.
        int rawResult = attackAdvantage.getResult(rollOneRaw, rollTwoRaw);
        natural20.setVisibility(rawResult == 20 ? View.VISIBLE : View.GONE);
        natural1.setVisibility(rawResult == 1 ? View.VISIBLE : View.GONE);
        // if you enter a critical and they didn't check it for you, then just check the box
        if (rawResult < 2) {
            critical.setChecked(false);
        } else if (rawResult == 20) {
            critical.setChecked(true);
        }
    }

    /**
     * Shows the DC with the save ability abbreviation, for example 14 followed by the
     * abbreviation; with no save type, or one with id 0, only the number and a space are shown.
     */
    private void initializeSave() {
        saveDcValue = view.findViewById(R.id.tvSaveDC);
        String abbr = saveType == null || saveType.getId() == 0 ? "" : saveType.getAbbr();
        saveDcValue.setText(saveDc + " " + abbr);
    }

    /**
     * Add a type of damage
     */
    private List<EditText> addDamageDice(LinearLayout parentLayout, DamageRow damageRow, int numberOfDice, int diceSize) {
        // A count of 0 returns an empty list and adds no fields.
        List<EditText> damageDice = new ArrayList<>();
        for (int i = 0; i < numberOfDice; i++) {
            EditText dieResult = addSingleDamageDie(parentLayout, damageRow, diceSize);
            damageDice.add(dieResult);
        }
        return damageDice;
    }

    /**
     * Inflates one die entry into parentLayout. Typing in it recomputes the row total; its reroll
     * button writes a random value from 1 to diceSize into the field, which also triggers the
     * recompute.
     */
    private EditText addSingleDamageDie(LinearLayout parentLayout, DamageRow damageRow, int diceSize) {
        View single = inflater.inflate(R.layout.perform_attack_single_damage_die, parentLayout, false);
        EditText result = single.findViewById(R.id.etDamageResult);
        ImageButton reroll = single.findViewById(R.id.imgReRoll);
        // The button icon follows the die size through getImageSrc.
        reroll.setImageResource(getImageSrc(diceSize));

        // add listeners
        result.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                updateTotal(damageRow);
            }
        }, (Activity) result.getContext()));
        reroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rollResult = Util.randomRoll(1,diceSize);
                result.setText("" + rollResult);
            }
        });
        Util.enableHapticFeedback(reroll);

        // The entry is added to the layout only after its listeners are attached.
        parentLayout.addView(single);
        return result;
    }

    /**
     * Refreshes one row's total and then the whole hit and miss summary, because the summary
     * covers every row.
     */
    private void updateTotal(DamageRow damageRow) {
        int newTotal = damageRow.getTotal();
        damageRow.getTotalView().setText("" + newTotal);
        updateHitMiss();
    }

    /**
     * Returns the index of the row that already holds this damage type, or -1 when a new row is
     * needed. An empty list returns -1 even for HEAL, so the first healing entry creates the
     * single healing row.
     */
    private int getIndexOfType(String type, List<DamageRow> damages) {
        if (damages.size() == 0) {
            return -1;
        }
        // All healing goes into the first row whatever its type, so a heal never shows more than
        // one row.
        if (attackType == AttackType.HEAL) {
            return 0;
        }
        // loop through the existing damages to determine if this type already exists
        for (int i = 0; i < damages.size(); i++) {
            DamageRow row = damages.get(i);
            if (row.getDamageType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the damage as a new row, or folds it into the row that already has its type: the dice
     * notation is extended, the modifiers are added together, and both normal and critical die
     * fields are appended.
     */
    private void addDamage(AttackDamage damage) {
        final int index = getIndexOfType(damage.getDamageType(), damageResults);
        if (index == -1) {
            // add the damage
            View row = inflater.inflate(R.layout.single_damage_value, damagesLayout, false);

            // capture everything
            TextView damageValueText = row.findViewById(R.id.tvDamageValue);
            TextView damageModText = row.findViewById(R.id.tvDamageModLabel);
            TextView damageTypeText = row.findViewById(R.id.tvDamageType);
            TextView damageModResult = row.findViewById(R.id.tvDamageMod);
            TextView damageTotal = row.findViewById(R.id.tvDamageTotal);
            LinearLayout diceLayout = row.findViewById(R.id.llDamageDice);
            LinearLayout criticalDiceLayout = row.findViewById(R.id.llCriticalDice);

            // capture the information
            int numberOfDice = damage.getNumDice();
            DiceSize uncastDiceSize = damage.getDiceSize();
            // A missing die size becomes 0, so the label reads like 2d0.
            int diceSize = uncastDiceSize == null ? 0 : uncastDiceSize.getValue();
            int mod = getDamageMod(damage);
            String damageType = damage.getDamageType();

            // update the views
            damageValueText.setText(numberOfDice + "d" + diceSize);
            damageModText.setText("+ " + mod);
            damageTypeText.setText(damageType);
            damageTypeText.setVisibility(attackType == AttackType.HEAL ? View.GONE : View.VISIBLE);
            damageModResult.setText("" + mod);
            // The total starts equal to the modifier, because every die field is still empty.
            damageTotal.setText("" + mod);
            List<DamageResult> damageDice = new ArrayList<>();
            List<DamageResult> criticalDice = new ArrayList<>();
            // Both die lists start empty and are filled by the two calls below, with the same
            // count and size each.
            DamageRow damageRow = new DamageRow(row, damageDice, criticalDice, mod, damageModResult, damageTotal, damageType);

            addRowDamages(diceLayout, damageRow, numberOfDice, diceSize);
            // The critical fields are created now and then shown or hidden by setCritical.
            addCriticalRowDamages(criticalDiceLayout, damageRow, numberOfDice, diceSize);

            // save it to the results
            damageResults.add(damageRow);

            // add result to the parent layout
            damagesLayout.addView(row);
        } else {
            // already exists, update the values of the row
            DamageRow damageRow = damageResults.get(index);

            // capture everything
            View row = damageRow.getRow();
            // The existing row's own views are reused, so the merged dice appear in the same row.
            LinearLayout diceLayout = row.findViewById(R.id.llDamageDice);
            LinearLayout criticalDiceLayout = row.findViewById(R.id.llCriticalDice);
            TextView damageValueText = row.findViewById(R.id.tvDamageValue);
            TextView damageModText = row.findViewById(R.id.tvDamageModLabel);

            // capture the information
            int numberOfDice = damage.getNumDice();
            DiceSize uncastDiceSize = damage.getDiceSize();
            int diceSize = uncastDiceSize == null ? 0 : uncastDiceSize.getValue();

            // update the views
            if (numberOfDice > 0) {
                // Example: a row showing 1d8, merged with 2 more fire dice of size 6, reads 1d8 +
                // 2d6; damage with no dice changes only the modifier.
                damageValueText.setText(damageValueText.getText().toString() + " + " + numberOfDice + "d" + diceSize);
            }
            // Modifiers add up: a row with 3 merged with a damage worth 1 becomes 4.
            int mod = damageRow.getDamageMod() + getDamageMod(damage);
            damageModText.setText("+ " + mod);
            addRowDamages(diceLayout, damageRow, numberOfDice, diceSize);
            addCriticalRowDamages(criticalDiceLayout, damageRow, numberOfDice, diceSize);

            damageRow.setDamageMod(mod);
            damageRow.getModView().setText("" + mod);
            // Fields are still empty while rows are being built, so the combined modifier is the
            // whole total shown.
            damageRow.getTotalView().setText("" + mod);
        }
    }

    /**
     * Flat damage bonus plus the character's modifier for the damage's ability: a bonus of 1 with
     * a modifier of 3 gives 4.
     */
    private int getDamageMod(AttackDamage damage) {
        int mod = damage.getDamageMod();
        int abilityId = damage.getDamageAbility().getId();
        return mod + (playerCharacter.getAbilityModifier(abilityId));
    }

    /**
     * Creates the normal die fields and records each with its die size in the row, in the order
     * they were added.
     */
    private void addRowDamages(LinearLayout diceLayout, DamageRow damageRow, int numberOfDice, int diceSize) {
        List<EditText> damageDice = addDamageDice(diceLayout, damageRow, numberOfDice, diceSize);
        for (int j = 0; j < damageDice.size(); j++) {
            damageRow.addDamageResult(new DamageResult(diceSize, damageDice.get(j)));
        }
    }

    /**
     * Same as addRowDamages, but the fields go into the critical layout and count only when the
     * row is critical.
     */
    private void addCriticalRowDamages(LinearLayout criticalDiceLayout, DamageRow damageRow, int numberOfDice, int diceSize) {
        List<EditText> damageDice = addDamageDice(criticalDiceLayout, damageRow, numberOfDice, diceSize);
        for (int j = 0; j < damageDice.size(); j++) {
            damageRow.addCriticalResult(new DamageResult(diceSize, damageDice.get(j)));
        }
    }

    /**
     * Builds one row per merged damage, finds the hit and miss views, labels them for the attack
     * type, fills the first summary and wires the damage roll button.
     */
    private void initializeDamage() {
        damageResults = new ArrayList<>();
        damageLabel = view.findViewById(R.id.tvDamageLabel);
        damagesLayout = view.findViewById(R.id.llDamages);

        // add the damages
        for (int i = 0; i < damages.size(); i++) {
            // Rows are merged by type as they are added, so damageResults may end up shorter than
            // damages.
            addDamage(damages.get(i));
        } // end damage building loop

        damageRollBtn = view.findViewById(R.id.btnRollDamage);
        hitLayout = view.findViewById(R.id.llHitResults);
        hitResultLabel = view.findViewById(R.id.tvHitLabel);
        hitResult = view.findViewById(R.id.tvHitResult);
        hitResultValuesLayout = view.findViewById(R.id.llHitResultValues);
        missResultLabel = view.findViewById(R.id.tvMissLabel);
        missResult = view.findViewById(R.id.tvMissResult);
        missResultValuesLayout = view.findViewById(R.id.llMissResultValues);

        // show and hide specific attack types
        damageLabel.setText(attackType == AttackType.HEAL ? "Heal:" : "Damage:");
        // SAVE uses the hit and miss views as failed and successful save; HEAL hides them because
        // healing has no miss.
        switch (attackType) {
            case ATTACK:
            case RANGED:
            case THROWN:
                hitLayout.setVisibility(View.VISIBLE);
                hitResultLabel.setText("Hit");
                missResultLabel.setText("Miss");
                break;
            case HEAL:
                hitLayout.setVisibility(View.GONE);
                break;
            case SAVE:
                hitLayout.setVisibility(View.VISIBLE);
                hitResultLabel.setText("Failed Save");
                missResultLabel.setText("Successful Save");
                break;
        }
        // The first summary shows modifier-only totals, since no die has been filled in yet.
        updateHitMiss();


        damageRollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rollForMe(damageResults);
            }
        });
        Util.enableHapticFeedback(damageRollBtn);
    }



    /**
     * Writes a random value from 1 to the die size into each normal die field of every row; the
     * text watchers then update the totals.
     */
    private void rollForMe(List<DamageRow> damageResults) {
        for (int i = 0; i < damageResults.size(); i++) {
            DamageRow row = damageResults.get(i);
            List<DamageResult> damages = row.getDamageResults();
            for (int j = 0; j < damages.size(); j++) {
                // roll for the first one
                int rollOne = Util.randomRoll(1, damages.get(j).getDiceSize());
                damages.get(j).getResult().setText("" + rollOne);

                // roll for the second one
                int rollTwo = Util.randomRoll(1, damages.get(j).getDiceSize());
                damages.get(j).getResult().setText("" + rollTwo);
            }
            // see if it is a critical
            if (critical.isChecked()) {
                // Extra critical dice are rolled only when critical is checked; otherwise they
                // keep whatever they hold.
                List<DamageResult> criticalDamages = row.getCriticalDamageResults();
                for (int j = 0; j < criticalDamages.size(); j++) {
                    int criticalRoll = Util.randomRoll(1, criticalDamages.get(j).getDiceSize());
                    criticalDamages.get(j).getResult().setText("" + criticalRoll);
                }
            }
        }
    }

    /**
     * Rebuilds both per-type breakdowns from scratch on each call and sums the totals. Example:
     * rows of 7 and 5 give a hit of 12 and, with half on a miss, 3 + 2 = 5, because each row is
     * halved and rounded down on its own.
     */
    private void updateHitMiss() {
        hitResultValuesLayout.removeAllViews();
        missResultValuesLayout.removeAllViews();

        int hit = 0;
        int miss = 0;
        for (int i = 0; i < damageResults.size(); i++) {
            hit = hit + damageResults.get(i).getTotal();
            addHitResult(damageResults.get(i));
            miss = miss + addMissResult(damageResults.get(i));
        }
        hitResult.setText(hit + "");
        // Without half on a miss the total is 0, which matches the per-row values that
        // addMissResult adds.
        String missString = halfOnMissSave ? "" + miss : "0";
        missResult.setText(missString);
    }

    /**
     * Adds one line such as 7 fire to the hit breakdown; the running total is kept by
     * updateHitMiss.
     */
    private void addHitResult(DamageRow damageRow) {
        View row = inflater.inflate(R.layout.single_damage_result, damagesLayout, false);
        TextView hitResultText = row.findViewById(R.id.tvDamageResult);
        hitResultText.setText(damageRow.getTotal() + " " + damageRow.getDamageType());
        hitResultValuesLayout.addView(row);
    }

    /**
     * @param damageRow
     * @return returns the miss result so that it can be tracked on the main hit/miss result
     * if it is a miss, it won't be added to the hit result
     */
    private int addMissResult(DamageRow damageRow) {
        View row = inflater.inflate(R.layout.single_damage_result, damagesLayout, false);
        TextView missResultText = row.findViewById(R.id.tvDamageResult);
        // Integer division rounds down, so 7 becomes 3 and 1 becomes 0.
        int total = halfOnMissSave ? damageRow.getTotal() / 2 : 0;
        missResultText.setText(total + " " + damageRow.getDamageType());
        missResultValuesLayout.addView(row);

        return total;
    }

    /**
     * Maps a die size to its icon; any other size, including 0 from a missing die size, falls back
     * to the d20 icon.
     */
    private int getImageSrc(int diceSize) {
        switch (diceSize) {
            case 4:
                return R.drawable.die4;

            case 6:
                return R.drawable.die6;

            case 8:
                return R.drawable.die8;

            case 10:
                return R.drawable.die10;

            case 12:
                return R.drawable.die12;

            case 20:

                return R.drawable.die20;

            case 100:
                return R.drawable.die100;

        }

        return R.drawable.die20;
    }

    /**
     * Pairs one die entry field with the size used to roll it, so rolls and the total can read
     * both.
     */
    private class DamageResult {
        private int diceSize;
        private EditText result;

        public DamageResult(int diceSize, EditText result) {
            this.diceSize = diceSize;
            this.result = result;
        }

        public int getDiceSize() {
            return diceSize;
        }

        public void setDiceSize(int diceSize) {
            this.diceSize = diceSize;
        }

        public EditText getResult() {
            return result;
        }

        public void setResult(EditText result) {
            this.result = result;
        }
    } // end DamageResult class

    /**
     * State for one damage-type row: its view, the normal and critical die fields, the summed
     * modifier, and the views that show the modifier and total.
     */
    private class DamageRow {
        private View row;
        private List<DamageResult> damageResults;
        private List<DamageResult> criticalDamageResults;
        private int damageMod;
        private TextView modView;
        private TextView totalView;
        private String damageType;
        /**
         * Starts false and changes only through setCritical, which also toggles the critical dice
         * layout.
         */
        private boolean isCritical;

        public DamageRow(View row, List<DamageResult> damageResults, List<DamageResult> criticalDamageResults, int damageMod, TextView modView, TextView totalView, String damageType) {
            this.row = row;
            this.damageResults = damageResults;
            this.criticalDamageResults = criticalDamageResults;
            this.damageMod = damageMod;
            this.modView = modView;
            this.totalView = totalView;
            this.damageType = damageType;
            this.isCritical = false;
        }

        public View getRow() {
            return row;
        }

        public void setRow(View row) {
            this.row = row;
        }

        public List<DamageResult> getDamageResults() {
            return damageResults;
        }

        public void setDamageResults(List<DamageResult> damageResults) {
            this.damageResults = damageResults;
        }

        public void addDamageResult(DamageResult result) {
            this.damageResults.add(result);
        }

        public void addCriticalResult(DamageResult result) {
            this.criticalDamageResults.add(result);
        }

        public int getDamageMod() {
            return damageMod;
        }

        public void setDamageMod(int damageMod) {
            this.damageMod = damageMod;
        }

        /**
         * Adds the normal dice, the critical dice only when critical, and the modifier: dice 4 and
         * 6 with a critical die 3 and modifier 2 give 12, or 15 when critical.
         */
        public int getTotal() {
            int total = 0;
            for (int i = 0; i < damageResults.size(); i++) {
                total += Util.getValue(this.damageResults.get(i).getResult());
            }
            // add the criticals
            if (isCritical) {
                for (int i = 0; i < criticalDamageResults.size(); i++) {
                    total += Util.getValue(this.criticalDamageResults.get(i).getResult());
                }
            }

            return total + this.damageMod;
        }

        public TextView getModView() {
            return modView;
        }

        public void setModView(TextView modView) {
            this.modView = modView;
        }

        public TextView getTotalView() {
            return totalView;
        }

        public void setTotalView(TextView totalView) {
            this.totalView = totalView;
        }

        public String getDamageType() {
            return damageType;
        }

        public void setDamageType(String damageType) {
            this.damageType = damageType;
        }

        public List<DamageResult> getCriticalDamageResults() {
            return criticalDamageResults;
        }

        public void setCriticalDamageResults(List<DamageResult> criticalDamageResults) {
            this.criticalDamageResults = criticalDamageResults;
        }

        public boolean isCritical() {
            return isCritical;
        }

        /**
         * Does nothing when the state is unchanged; otherwise it shows or hides the extra dice and
         * refreshes the total right away.
         */
        public void setCritical(boolean critical) {
            if (critical != isCritical) {
                isCritical = critical;
                // update the totals
                LinearLayout criticalLayout = row.findViewById(R.id.llCriticalDice);
                criticalLayout.setVisibility(isCritical ? View.VISIBLE : View.GONE);
                totalView.setText("" + getTotal());
            }
        }

        /**
         * Blanks every die field, including hidden critical ones; their watchers then refresh the
         * totals.
         */
        public void clearDamages() {
            // remove values from the text boxes
            if (damageResults != null) {
                for (int i = 0; i < damageResults.size(); i++) {
                    damageResults.get(i).getResult().setText("");
                }
            }
            if (criticalDamageResults != null) {
                for (int i = 0; i < criticalDamageResults.size(); i++) {
                    criticalDamageResults.get(i).getResult().setText("");
                }
            }
        }

    } // end DamageRow class
}
