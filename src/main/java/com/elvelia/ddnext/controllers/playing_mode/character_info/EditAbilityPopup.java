/*
 * Builds and shows a full-screen dialog for editing one ability of a player character and the
 * saving throw tied to it. The constructor copies the starting values from the character into
 * fields, fills the views and attaches listeners. Each edit recomputes values through a chain:
 * getSaveTotal calls getModifierTotal, which calls getAbilityTotal, and each reads the text fields
 * and writes the fields that the update methods display. A roll button rolls against the current
 * save total unless a condition forces an auto failure. Saving validates the roll, writes the
 * values to the model and to the database tables, clamps current HP and refreshes the activity.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterSavingThrowProfsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class EditAbilityPopup {

    /**
     * Assigned only at the end of the constructor, after every listener is attached, so the save
     * handler's dismiss call finds it set by the time a click can happen.
     */
    private AlertDialog dialog;
    private PlayerCharacter playerCharacter;
    private LayoutInflater inflater;

    private Ability ability;

    /**
     * Snapshot of the character's values at construction. The roll, misc, save misc and ability
     * modifier values are overwritten later, during recomputation and on save, from whatever is in
     * the text fields.
     */
    private int rollValue;
    private int raceValue;
    private int miscValue;
    /**
     * Live cap toggle read by getScore; the character keeps the old setting until save.
     */
    private boolean restrict;
    private int abilityModifierValue;
    private boolean saveProf;
    private boolean saveProfEnabled;
    private int profValue;
    private int miscSaveValue;
    private int penaltyValue;
    private int gearModValue;

    private EditText roll;
    private EditText miscMod;
    private TextView abilityTotal;
    /**
     * These caches are written as side effects of the get methods below; getModifierTotal
     * refreshes baseAbilityValue each time it runs.
     */
    private int abilityTotalValue;
    private int baseAbilityValue;
    private int abilityModifierTotalValue;
    private TextView baseAbilityModifier;
    private EditText abilityModifier;
    private TextView totalAbilityModifier;
    private TextView save;
    private EditText saveMiscMod;
    private int saveTotalValue;
    private TextView saveTotal;

    /**
     * Kept so that a checkbox locked by a condition writes back the stored flag on save, not the
     * forced check state.
     */
    private boolean originalSaveAdvantage;
    private boolean originalSaveDisadvantage;

    /**
     * Computed once from the conditions active when the dialog opens and not recomputed while it
     * stays open.
     */
    private boolean autoFailure;
    private TextView autoFailureView;
    private TextView disadvantageMessage;
    private TextView rollForMeResult;
    private TextView natural20;
    private TextView natural1;
    private Button rollForMe;
    private Button saveBtn;


    public EditAbilityPopup(LinearLayout parent, LayoutInflater inflater, PlayerCharacter playerCharacter, int abilityId) {
        View view;
        view = inflater.inflate(R.layout.edit_ability_popup, parent, false);
        this.playerCharacter = playerCharacter;
        this.inflater = inflater;

        ability = playerCharacter.getAbility(abilityId);
        rollValue = ability.getRoll();
        raceValue = ability.getRaceModifier();
        miscValue = ability.getMiscModifier();
        restrict = playerCharacter.isRestrictToTwenty();
        abilityModifierValue = playerCharacter.getAbilityModifierModifier(abilityId);
        saveProf = playerCharacter.isTotalSavingThrowProficient(abilityId);
        saveProfEnabled = playerCharacter.isSavingThrowProfEnabled(abilityId);
        profValue = playerCharacter.getProfBonusScore();
        miscSaveValue = playerCharacter.getSaveMod(abilityId);
        penaltyValue = playerCharacter.getResurrectionPenalty();
        gearModValue = playerCharacter.getGearSaveMod();

        // input
        roll = view.findViewById(R.id.etAbilityRoll);
        // The roll is always shown as a number, while the misc and modifier fields show an empty
        // box for zero.
        roll.setText("" + rollValue);
        ((TextView) view.findViewById(R.id.tvAbilityRace)).setText("" + raceValue);
        miscMod = view.findViewById(R.id.etAbilityMisc);
        // The length of 2 passed here matches the one given to the NegativeTextWatcher on this
        // field further down.
        Util.initializeMaxLength(miscMod, miscValue, 2);
        miscMod.setText(miscValue == 0 ? "" : "" + miscValue);

        // total
        abilityTotal = view.findViewById(R.id.tvAbilityTotal);
        // Same rule as getAbilityTotal, but it uses the model values because the text fields are
        // not yet read back. Example: roll 18, race 2, misc 3 gives 23, shown as 20 with the cap
        // on and 23 without it; roll 3, race 0, misc -5 gives -2, clamped to 0.
        abilityTotalValue = rollValue + raceValue + miscValue;
        if (abilityTotalValue < 0) {
            abilityTotalValue = 0;
        }
        abilityTotalValue = getScore(abilityTotalValue);
        abilityTotal.setText("" + abilityTotalValue);

        CheckBox restrictBox = view.findViewById(R.id.cbRestrictToTwenty);
        restrictBox.setChecked(restrict);

        // The extra modifier is added on top of the value derived from the capped total, so the
        // cap also limits the base modifier.
        baseAbilityValue = Util.getAbilityModifier(abilityTotalValue);
        abilityModifierTotalValue = baseAbilityValue + abilityModifierValue;

        baseAbilityModifier = view.findViewById(R.id.tvBaseAbilityModifier);
        abilityModifier = view.findViewById(R.id.etAbilityModifier);
        totalAbilityModifier = view.findViewById(R.id.tvAbilityModifierTotal);

        baseAbilityModifier.setText("" + baseAbilityValue);
        abilityModifier.setText(abilityModifierValue == 0 ? "" : "" + abilityModifierValue);
        totalAbilityModifier.setText("" + abilityModifierTotalValue);

        save = view.findViewById(R.id.tvAbilitySave);
        // The save line starts from the total ability modifier; proficiency, misc, gear and
        // penalty are added in getSaveTotal.
        save.setText("" + abilityModifierTotalValue);

        TextView profMod = view.findViewById(R.id.tvSaveProf);
        profMod.setText(getProfMod());

        saveMiscMod = view.findViewById(R.id.etSaveMisc);
        Util.initializeMaxLength(saveMiscMod, miscSaveValue, 4);
        saveMiscMod.setText(miscSaveValue == 0 ? "" : "" + miscSaveValue);
        // Must come after the roll, misc, modifier and save misc texts are set, because
        // getSaveTotal reads all of them from the views and overwrites several cached fields from
        // them.
        saveTotalValue = getSaveTotal();
        ((TextView) view.findViewById(R.id.tvGearMod)).setText("" + gearModValue);
        ((TextView) view.findViewById(R.id.tvSavePenalty)).setText("" + penaltyValue);
        CheckBox saveProfBox = view.findViewById(R.id.cbSaveProf);
        saveProfBox.setChecked(saveProf);
        // The box shows total proficiency but may be locked, so it can appear checked while the
        // user cannot change it.
        saveProfBox.setEnabled(saveProfEnabled);
        saveTotal = view.findViewById(R.id.tvSaveTotal);
        saveTotal.setText("" + saveTotalValue);

        final CheckBox advantageCheckbox = view.findViewById(R.id.cbSaveAdvantage);
        final CheckBox disadvantageCheckbox = view.findViewById(R.id.cbSaveDisadvantage);

        originalSaveAdvantage = playerCharacter.hasSaveAdvantage(abilityId);
        originalSaveDisadvantage = playerCharacter.hasSaveDisadvantage(abilityId);
        // True only when weight penalties apply, the character is heavily encumbered and the
        // ability id is 1, 2 or 3.
        boolean encumbered = heavilyEncumbered(abilityId);
        // restrained condition gives disadvantage on dexterity saves
        boolean restrainedBool = (playerCharacter.isConditionActive(12) && abilityId == 2);
        boolean exhaustedBool = playerCharacter.isExhausted(3);

        // Any forcing condition leaves advantage unchecked and locked, and disadvantage checked
        // and locked. Example: restrained on ability 2 with a stored advantage shows advantage off
        // and disadvantage on, both disabled.
        advantageCheckbox.setChecked(originalSaveAdvantage && !encumbered && !restrainedBool && !exhaustedBool);
        advantageCheckbox.setEnabled(!encumbered && !restrainedBool && !exhaustedBool);

        disadvantageCheckbox.setChecked(originalSaveDisadvantage || encumbered || restrainedBool || exhaustedBool);
        disadvantageCheckbox.setEnabled(!encumbered && !restrainedBool && !exhaustedBool);

        // Read for every ability so that the reason text can be built; whether the failure applies
        // depends on the ability id below.
        boolean paralyzed = playerCharacter.isConditionActive(8);
        boolean petrified = playerCharacter.isConditionActive(9);
        boolean stunned = playerCharacter.isConditionActive(13);
        boolean unconscious = playerCharacter.isConditionActive(14);

        // these conditions make strength and dexterity saves fail automatically
        autoFailure = (abilityId == 1 || abilityId == 2)
                && (paralyzed || petrified || stunned || unconscious);

        autoFailureView = view.findViewById(R.id.tvAutoFailure);
        autoFailureView.setVisibility(autoFailure ? View.VISIBLE : View.GONE);

        // Reasons are collected whatever the ability, and the text is set even when the view stays
        // hidden.
        List<String> autoFailureReasons = new ArrayList<>();
        if (paralyzed) {
            autoFailureReasons.add("you are paralyzed");
        }
        if (petrified) {
            autoFailureReasons.add("you are petrified");
        }
        if (stunned) {
            autoFailureReasons.add("you are stunned");
        }
        if (unconscious) {
            autoFailureReasons.add("you are unconscious");
        }

        autoFailureView.setText(Util.getAutoFailMessage(autoFailureReasons));

        disadvantageMessage = view.findViewById(R.id.tvDisadvantageMessage);
        disadvantageMessage.setVisibility(encumbered || restrainedBool || exhaustedBool ? View.VISIBLE : View.GONE);

        List<String> reasons = new ArrayList<>();
        if (encumbered) {
            reasons.add("you are heavily encumbered");
        }
        if (restrainedBool) {
            reasons.add("you are restrained");
        }
        if (exhaustedBool) {
            reasons.add("you are exhausted (level 3)");
        }

        disadvantageMessage.setText(Util.getDisadvantageMessage(reasons));

        // Hidden until the first roll.
        rollForMeResult = view.findViewById(R.id.tvRollForMeResult);
        rollForMeResult.setVisibility(View.GONE);

        natural20 = view.findViewById(R.id.tvNatural20);
        natural1 = view.findViewById(R.id.tvNatural1);

        rollForMe = view.findViewById(R.id.btnRollForMe);
        rollForMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result;
                // No roll is made; the natural-20 and natural-1 markers are hidden so that a
                // marker from an earlier roll does not remain on screen.
                if (autoFailure) {
                    natural20.setVisibility(View.GONE);
                    natural1.setVisibility(View.GONE);
                    result = "Result: Auto Failure";
                } else {
                    // Recomputed from the text at click time because the watchers wait 250 ms, so
                    // a click made just after typing still uses the latest values.
                    saveTotalValue = getSaveTotal();
                    result = Util.rollForMe(advantageCheckbox.isChecked(), disadvantageCheckbox.isChecked(), 1, 20, saveTotalValue,
                            natural20, natural1);

                }
                rollForMeResult.setText(result);
                rollForMeResult.setVisibility(View.VISIBLE);
            }
        });

        Util.enableHapticFeedback(rollForMe);

        // Checking one box unchecks the other. Unchecking calls the other listener with false,
        // which does nothing, so the two cannot loop. Both listeners are attached after the
        // initial setChecked calls, so the forced initial state does not trigger them.
        advantageCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    disadvantageCheckbox.setChecked(false);
                }
            }
        });

        disadvantageCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    advantageCheckbox.setChecked(false);
                }
            }
        });

        LinearLayout savePenaltyLayout = view.findViewById(R.id.llSavePenalty);
        LinearLayout savePenaltyMinusLayout = view.findViewById(R.id.llSavePenaltyMinus);
        LinearLayout gearModLayout = view.findViewById(R.id.llGearMod);
        LinearLayout gearPlusLayout = view.findViewById(R.id.llGearPlus);

        // A zero penalty or gear bonus hides its row along with its sign; the value still enters
        // getSaveTotal but adds nothing there.
        if (penaltyValue == 0) {
            savePenaltyLayout.setVisibility(View.GONE);
            savePenaltyMinusLayout.setVisibility(View.GONE);
        }

        if (gearModValue == 0) {
            gearModLayout.setVisibility(View.GONE);
            gearPlusLayout.setVisibility(View.GONE);
        }

        // Each of the three updates recomputes the whole chain from the text, and together they
        // refresh the ability total, both modifier labels and the save line.
        roll.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                updateAbilityTotal();
                updateAbilityModifierTotal();
                updateSave();
            }
        }, (Activity) roll.getContext()));

        // The trailing 2 is the same length limit given to initializeMaxLength for this field.
        miscMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                updateAbilityTotal();
                updateAbilityModifierTotal();
                updateSave();
            }
        }, (Activity) miscMod.getContext(), miscMod, 2));

        // The cap changes the score, so the total, the modifier and the save line are recalculated.
        restrictBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                restrict = b;
                updateAbilityTotal();
                updateAbilityModifierTotal();
                updateSave();
            }
        });

        // This modifier does not change the ability score, so only the modifier and save lines are
        // refreshed.
        abilityModifier.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                updateAbilityModifierTotal();
                updateSave();
            }
        }, (Activity) miscMod.getContext(), abilityModifier, 2));

        // Affects only the final save total; the limit of 4 matches the earlier
        // initializeMaxLength call.
        saveMiscMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                updateSaveTotal();
            }
        }, (Activity) saveMiscMod.getContext(), saveMiscMod, 4));

        saveProfBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Set before updateSaveTotal because getSaveTotal reads saveProf to decide whether
                // to add the proficiency bonus.
                saveProf = b;
                profMod.setText(getProfMod());
                updateSaveTotal();
            }
        });

        saveBtn = view.findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails, an error popup appears and this dialog stays open with its
                // edits.
                if (validate()) {

                    // The return value is discarded; the database handle comes from DS.getDB() on
                    // the next line.
                    PlayingActivity.getContext().getDs();
                    SQLiteDatabase db = DS.getDB();

                    // Read fresh from the views instead of from the cached fields, so pending
                    // delayed watchers do not matter.
                    rollValue = Util.getValue(roll);
                    miscValue = Util.getValue(miscMod);
                    miscSaveValue = Util.getValue(saveMiscMod);

                    ability.setRoll(rollValue);
                    ability.setMiscModifier(miscValue);

                    abilityModifierValue = Util.getValue(abilityModifier);
                    playerCharacter.setAbilityModifierModifier(abilityId, abilityModifierValue);

                    playerCharacter.setRestrictToTwenty(restrict);
                    playerCharacter.updateSaveMod(abilityId, miscSaveValue);

                    // Kept only if the box is checked and either it was editable or the character
                    // already has this saving throw proficiency. Example: checked, locked and not
                    // in the stored list gives false, so the entry is removed.
                    boolean saveProficient = saveProf && (saveProfEnabled || playerCharacter.isSavingThrowProficient(abilityId));
                    ListObject ability1 = new ListObject(abilityId, ability.getName());
                    if (saveProficient) {
                        playerCharacter.addSavingThrowProf(ability1);
                    } else {
                        playerCharacter.removeSavingThrowProf(ability1);
                    }

                    // A box locked by a condition keeps the stored value, so the temporary forced
                    // state is never written.
                    boolean newSaveAdvantage = originalSaveAdvantage;
                    if (advantageCheckbox.isEnabled()) {
                        newSaveAdvantage = advantageCheckbox.isChecked();
                    }

                    boolean newSaveDisadvantage = originalSaveDisadvantage;
                    if (disadvantageCheckbox.isEnabled()) {
                        newSaveDisadvantage = disadvantageCheckbox.isChecked();
                    }

                    Advantage advantage = new Advantage(newSaveAdvantage, newSaveDisadvantage);
                    playerCharacter.updateSaveDisadvantage(abilityId, advantage);

                    // The model is updated first, then the tables; the proficiency table receives
                    // the character's whole list, not just this ability.
                    int characterId = playerCharacter.getId();
                    CharactersTable.updateAbility(db, characterId, abilityId, rollValue, miscValue, restrict);
                    CharactersTable.updateAbilityModifier(db, characterId, abilityId, abilityModifierValue);
                    CharacterSavingThrowProfsTable.update(db, characterId, playerCharacter.getSavingThrowProfs());
                    CharactersTable.updateSavingThrowModifier(db, characterId, abilityId, miscSaveValue);
                    CharactersTable.updateSavingThrowAdvantage(db, characterId, abilityId, advantage);

                    // The ability change can lower max HP below current HP. In that case current
                    // HP is clamped and written, and a max of 0 also sets unconscious.
                    int maxHpValue = playerCharacter.getMaxHPTotal();
                    if (maxHpValue < playerCharacter.getCurrentHP()) {
                        playerCharacter.setCurrentHP(maxHpValue);

                        CharactersTable.updateHealth(db, playerCharacter.getId(), maxHpValue, playerCharacter.getTempHP(),
                                playerCharacter.getHitDiceRemaining(), playerCharacter.getMaxHpModifier());

                        if (maxHpValue == 0) {
                            // activate unconscious
                            becomeUnconscious(db);
                        }
                    }

                    // Checked separately from the HP branch, so both branches may call
                    // becomeUnconscious during one save.
                    if (abilityId == 4 && ability.getScore() == 0) {
                        // activate unconscious
                        becomeUnconscious(db);
                    }

                    // The activity is refreshed before dismissing so it shows the saved values.
                    PlayingActivity.getContext().updateAbilityScore();
                    dialog.dismiss();
                }
            }
        });

        // The dialog is created only after every listener is attached and shown at once; the
        // full-screen call runs after show.
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(ability.getName())
                .setView(view)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * The model and database are changed first, then the activity is told; conditions are saved
     * and the view refreshed last.
     */
    private void becomeUnconscious(SQLiteDatabase db) {
        // prone and unconscious conditions
        playerCharacter.activateCondition(11, db);
        playerCharacter.activateCondition(14, db);
        PlayingActivity.getContext().becomeUnconscious();
        playerCharacter.updateConditions(db);
        PlayingActivity.getContext().updateConditions();
    }

    /**
     * Only the roll is checked; any value below 1 produces an error, and the other fields are
     * accepted as typed.
     */
    private boolean validate() {

        boolean valid = true;
        List<String> errors = new ArrayList<String>();

        if (Util.getValue(roll) < 1) {
            errors.add("enter a roll value greater than 0");
            valid = false;
        }

        if (!valid) {
            // The popup gets a null parent and the activity as context.
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, PlayingActivity.getContext());
        }

        return valid;
    }

    /**
     * Both the weight-penalty setting and heavy encumbrance must hold; other ability ids always
     * return false.
     */
    private boolean heavilyEncumbered(int abilityId) {
        boolean encumbered = playerCharacter.isApplyWeightPenalties() && playerCharacter.isHeavilyEncumbered();
        return encumbered && (abilityId == 1 ||
                abilityId == 2 || abilityId == 3);
    }

    private void updateAbilityTotal() {
        abilityTotalValue = getAbilityTotal();
        abilityTotal.setText("" + abilityTotalValue);
    }

    private void updateAbilityModifierTotal() {
        abilityModifierTotalValue = getModifierTotal();
        // baseAbilityValue was refreshed inside getModifierTotal just above.
        baseAbilityModifier.setText("" + baseAbilityValue);
        totalAbilityModifier.setText("" + abilityModifierTotalValue);
    }

    private void updateSave() {
        saveTotalValue = getSaveTotal();
        // getSaveTotal has just refreshed abilityModifierTotalValue, so the save label and the
        // total agree.
        save.setText("" + abilityModifierTotalValue);
        saveTotal.setText("" + saveTotalValue);
    }

    /**
     * Used when only save inputs change; the ability and modifier labels stay as they are.
     */
    private void updateSaveTotal() {
        saveTotalValue = getSaveTotal();
        saveTotal.setText("" + saveTotalValue);
    }

    /**
     * Only caps upward when restrict is on. Example: 23 becomes 20, while 20 or 17 stays the same.
     */
    private int getScore(int score) {
        return (restrict && score > 20) ? 20 : score;
    }

    /**
     * raceValue stays fixed at its construction value, while the roll and misc values are re-read
     * and stored in their fields as a side effect.
     */
    private int getAbilityTotal() {
        rollValue = Util.getValue(roll);
        miscValue = Util.getValue(miscMod);
        int total;
        total = rollValue + raceValue + miscValue;

        // A negative sum is clamped to 0 before the cap is applied.
        total = total < 0 ? 0 : total;

        return getScore(total);
    }

    private int getModifierTotal() {
        // Calls getAbilityTotal again rather than reading the cached abilityTotalValue, so it
        // always reflects the current text.
        baseAbilityValue = Util.getAbilityModifier(getAbilityTotal());
        int modValue = Util.getValue(abilityModifier);
        return baseAbilityValue + modValue;
    }

    private int getSaveTotal() {
        abilityModifierTotalValue = getModifierTotal();
        miscSaveValue = Util.getValue(saveMiscMod);
        // Example: modifier total 3, save misc 1, gear 2, penalty 1 gives 5; with proficiency and
        // a bonus of 2 the result is 7.
        int total = (abilityModifierTotalValue + miscSaveValue + gearModValue - penaltyValue);
        total = saveProf ? (total + profValue) : total;
        return total;
    }

    /**
     * Returns text for the proficiency label, showing 0 when the box is off.
     */
    private String getProfMod() {
        return saveProf ? ("" + profValue) : "0";
    }
}
