/*
 * Builds and shows a full-screen health dialog for one PlayerCharacter. In it the user can heal or
 * damage, edit temporary HP and the max HP modifier, spend hit dice and track death saving throws.
 * All edits stay in this object's fields until the dialog's Save button copies them into the
 * player and the database and refreshes PlayingActivity. The apply button, death-save check boxes,
 * roll buttons and stabilize button all route through updateState, setSuccesses and setFailures,
 * which keep the state label, the six check boxes and the counters in step. HitDiceUseRegain calls
 * back into useHitDie through the HitDicePage interface, and setIsAtMax tells it when healing is
 * no longer possible.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.hit_dice.HitDiceUseRegain;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterConditionsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class EditHealthPopup implements HitDicePage {

    /**
     * Alias of this, handed to HitDiceUseRegain so its hit die spends reach useHitDie.
     */
    private final EditHealthPopup context = this;
    private TextView currentHp;
    private Button stabilize, applyHealthChange;
    private CheckBox success1, success2, success3, failure1, failure2, failure3;
    private TextView currentState;
    /**
     * True once three failures are recorded or a killing blow lands; it keeps the You Died toast
     * from repeating and keeps zero-HP updates from replacing the Dead state with Unstable.
     */
    private boolean dead;
    private RadioButton heal, damage;
    private LinearLayout deathSavingThrowLayout, hitDiceLayout;
    /**
     * applyingSaveResult counts check box events still to be swallowed. When code sets the
     * counters and then calls setSuccesses or setFailures, each setChecked that flips a box fires
     * its listener, and a nonzero count makes that listener decrement it instead of counting the
     * box again. totalMaxHpValue is maxHpValue plus maxHpModValue, floored at zero.
     */
    private int applyingSaveResult, numSuccesses, numFailures, currentHpRemaining, maxHpValue, maxHpModValue, totalMaxHpValue;
    /**
     * Holds Conscious, Unstable, Stable or Dead; only updateState writes it, so the label, the
     * stabilize button text and becameUnconscious follow every change.
     */
    private String currentStateString;
    private HitDiceUseRegain useRegain;
    /**
     * Latched by updateState whenever a non-Conscious state is applied and never cleared, so Save
     * adds condition 11 and calls becomeUnconscious if any such state was shown, including one
     * loaded at construction.
     */
    private boolean becameUnconscious;

    public EditHealthPopup(final LinearLayout container, final LayoutInflater inflater, final PlayerCharacter player) {

        final View healthUI = inflater.inflate(R.layout.edit_health, container, false);

        maxHpValue = player.getMaxHP();
        maxHpModValue = player.getMaxHpModifier();
        // Floored at zero, as the modifier watcher does.
        totalMaxHpValue = maxHpValue + maxHpModValue;
        if (totalMaxHpValue < 0)
            totalMaxHpValue = 0;
        becameUnconscious = false;

        currentHp = healthUI.findViewById(R.id.tvCurrentHp);
        currentHp.setText("" + player.getCurrentHP());
        currentHpRemaining = player.getCurrentHP();
        final EditText tempHp = healthUI.findViewById(R.id.etTempHp);
        int temp = player.getTempHP();
        // Zero temporary HP is shown as an empty field rather than 0, as is a zero modifier below.
        tempHp.setText(temp == 0 ? "" : "" + temp);

        final TextView maxHp = healthUI.findViewById(R.id.tvMaxHp);
        maxHp.setText("" + maxHpValue);
        final EditText maxHpMod = healthUI.findViewById(R.id.etMaxHpMod);
        Util.initializeMaxLength(maxHpMod, maxHpModValue, 4);
        maxHpMod.setText(maxHpModValue != 0 ? "" + maxHpModValue : "");
        // Runs 250 ms after edits stop. Example: max 30 with the modifier typed as -35 gives a
        // total of -5, floored to 0, so current HP is cut to 0 and the death save panel appears in
        // the Unstable state unless already dead.
        maxHpMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                maxHpModValue = Util.getValue(maxHpMod);
                totalMaxHpValue = maxHpValue + maxHpModValue;

                if (totalMaxHpValue < 0)
                    totalMaxHpValue = 0;

                // Only ever lowers current HP; raising the modifier never heals.
                if (currentHpRemaining > totalMaxHpValue) {
                    currentHpRemaining = totalMaxHpValue;
                    currentHp.setText("" + currentHpRemaining);
                    if (currentHpRemaining == 0) {
                        deathSavingThrowLayout.setVisibility(View.VISIBLE);

                        if (!dead)
                            updateState("Unstable");
                    }
                }

                // Both calls depend on the new total: heal is enabled only below it, and hit dice
                // are told when HP has reached it.
                updateButtonStates();
                setIsAtMax();
            }
        }, (Activity) maxHpMod.getContext(), maxHpMod, 4));
        final TextView tempEffect = healthUI.findViewById(R.id.tvTempEffect);
        tempEffect.setVisibility(player.isExhausted(4) ? View.VISIBLE : View.GONE);
        tempEffect.setText("Your maximum hit points is currently cut in half because you are exhausted (level 4).");

        final RadioGroup healthChangeGroup = healthUI.findViewById(R.id.rgHealthChange);
        heal = healthUI.findViewById(R.id.rbHeal);
        damage = healthUI.findViewById(R.id.rbDamage);
        final EditText adjustHealthBy = healthUI.findViewById(R.id.etAdjustHealthBy);
        applyHealthChange = healthUI.findViewById(R.id.btnApplyHealthChange);

        // Switching between heal and damage rechecks whether the apply button may be enabled.
        heal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateButtonStates();
            }
        });

        damage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateButtonStates();
            }
        });

        hitDiceLayout = healthUI.findViewById(R.id.llHitDice);
        useRegain = new HitDiceUseRegain(hitDiceLayout, inflater, player, true, context);
        hitDiceLayout.addView(useRegain.getView());

        deathSavingThrowLayout = healthUI.findViewById(R.id.llDeathSavingThrows);
        success1 = healthUI.findViewById(R.id.cbSuccessOne);
        success2 = healthUI.findViewById(R.id.cbSuccessTwo);
        success3 = healthUI.findViewById(R.id.cbSuccessThree);
        failure1 = healthUI.findViewById(R.id.cbFailureOne);
        failure2 = healthUI.findViewById(R.id.cbFailureTwo);
        failure3 = healthUI.findViewById(R.id.cbFailureThree);
        final EditText deathSaveRollResult = healthUI.findViewById(R.id.etDeathSaveRollResult);
        final Button applyDeathRollResult = healthUI.findViewById(R.id.btnApplyDeathRollResult);
        final Button rollForMeButton = healthUI.findViewById(R.id.btnRollForMe);
        currentState = healthUI.findViewById(R.id.tvCurrentState);
        stabilize = healthUI.findViewById(R.id.btnStabilize);

        applyingSaveResult = 0;
        numSuccesses = player.getNumDeathSaveThrowSuccesses();
        numFailures = player.getNumDeathSaveThrowFailures();
        currentStateString = player.getCurrentState();
        // Three stored failures mean dead; the stored state string is applied right after, and
        // setFailures reapplies Dead when failures are 3.
        dead = numFailures == 3;
        if (dead)
            updateState("Dead");
        updateButtonStates();
        updateState(currentStateString);

        setSuccesses();
        setFailures();

        // Stays disabled until the roll field holds a nonzero value.
        applyDeathRollResult.setEnabled(false);
        if (currentHpRemaining == 0)
            deathSavingThrowLayout.setVisibility(View.VISIBLE);
        else
            deathSavingThrowLayout.setVisibility(View.GONE);

        applyHealthChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read once per click; heal adds it in full, while damage takes it out of
                // temporary HP first.
                final int adjust = Util.getValue(adjustHealthBy);
                int temp = Util.getValue(tempHp);
                int checkedHealthChangeType = healthChangeGroup.getCheckedRadioButtonId();

                // Healing caps at the total max and clears all death saves. Counts are zeroed
                // before the setters run, so unchecking events can only push them below zero,
                // where the listeners clamp them back. If neither option is checked, only the
                // state step at the end runs.
                if (checkedHealthChangeType == R.id.rbHeal) {
                    currentHpRemaining += adjust;
                    if (currentHpRemaining > totalMaxHpValue) {
                        currentHpRemaining = totalMaxHpValue;
                    }

                    numSuccesses = 0;
                    numFailures = 0;
                    setSuccesses();
                    setFailures();
                    updateState("Conscious");
                    currentHp.setText("" + currentHpRemaining);
                } else if (checkedHealthChangeType == R.id.rbDamage) {
                    // Temporary HP absorbs damage first. Example: temp 5 and adjust 8 give newTemp
                    // -3, floored to 0, and damage 3; temp 10 and adjust 4 give damage -6, which
                    // leaves HP untouched.
                    int newTemp = temp - adjust;
                    int damage = adjust - temp;
                    if (newTemp < 0)
                        newTemp = 0;
                    tempHp.setText(newTemp == 0 ? "" : "" + newTemp);
                    // Killing blow test: the damage left after temp HP is compared with max plus
                    // modifier plus current HP, before HP is reduced. Example: max 20, modifier 0
                    // and current 5 mean 25 or more kills outright.
                    if (damage >= maxHpValue + maxHpModValue + currentHpRemaining) {
                        numFailures = 3;
                        dead = true;
                        updateState("Dead");
                        setFailures();
                        Toast.makeText(PlayingActivity.getContext(), "Killing Blow", Toast.LENGTH_LONG).show();
                    }

                    if (damage > 0)
                        currentHpRemaining -= damage;

                    if (currentHpRemaining < 0)
                        currentHpRemaining = 0;

                    // Damage taken while not Conscious costs one death save failure. The test uses
                    // the state from before this click, so the hit that drops a conscious
                    // character to 0 adds none. applyingSaveResult is set to 1 so the single box
                    // setFailures ticks is not counted twice.
                    if (!currentStateString.equals("Conscious") && damage > 0) {
                        numFailures = numFailures + 1;
                        if (numFailures > 3) {
                            numFailures = 3;
                        }

                        applyingSaveResult = 1;
                        if (currentStateString.equals("Stable") && !dead)
                            Toast.makeText(PlayingActivity.getContext(), "Start making saving throws again", Toast.LENGTH_LONG).show();

                        setFailures();
                        applyingSaveResult = 0;
                    }

                    currentHp.setText("" + currentHpRemaining);
                }

                // HP alone decides the final state: 0 shows the death save panel and becomes
                // Unstable unless dead, and any positive value hides it and returns to Conscious.
                // This runs after both branches, so a 0-point heal at 0 HP still ends Unstable.
                if (currentHpRemaining == 0) {
                    deathSavingThrowLayout.setVisibility(View.VISIBLE);
                    if (!dead)
                        updateState("Unstable");
                } else {
                    deathSavingThrowLayout.setVisibility(View.GONE);
                    updateState("Conscious");
                }

                updateButtonStates();
                setIsAtMax();
            }
        });

        // Toggles between Stable and Unstable; from Dead it also stabilizes and clears both
        // counts. In the Conscious state it only redraws the boxes.
        stabilize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentStateString.equals("Stable")) {
                    updateState("Unstable");
                    Toast.makeText(PlayingActivity.getContext(), "Start making saving throws again", Toast.LENGTH_LONG).show();
                } else if (currentStateString.equals("Unstable") || currentStateString.equals("Dead")) {
                    updateState("Stable");
                    numSuccesses = 0;
                    numFailures = 0;
                    Toast.makeText(PlayingActivity.getContext(), "Stabilized but still Unconscious", Toast.LENGTH_LONG).show();
                }

                setSuccesses();
                setFailures();
            }
        });

        // The success boxes are ticked in order: each listener enables only its neighbours, so the
        // user can tick the next box or untick the last one.
        success1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // A user tap moves the count by one, while an event caused by setSuccesses only
                // consumes one pending applyingSaveResult.
                if (applyingSaveResult == 0) {
                    numSuccesses = checked ? numSuccesses + 1 : numSuccesses - 1;
                } else {
                    applyingSaveResult--;
                }

                if (numSuccesses > 3) {
                    numSuccesses = 3;
                } else if (numSuccesses < 0) {
                    numSuccesses = 0;
                }

                // Unticking box 1 disables box 2, so no success can be recorded out of order.
                success1.setEnabled(true);
                success2.setEnabled(checked);
                success3.setEnabled(false);

                if (checked) {
                    updateState("Unstable");
                }
            }
        });

        success2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (applyingSaveResult == 0) {
                    numSuccesses = checked ? numSuccesses + 1 : numSuccesses - 1;
                } else {
                    applyingSaveResult--;
                }

                if (numSuccesses > 3) {
                    numSuccesses = 3;
                } else if (numSuccesses < 0) {
                    numSuccesses = 0;
                }

                success1.setEnabled(!checked);
                success2.setEnabled(true);
                success3.setEnabled(checked);

                if (checked) {
                    updateState("Unstable");
                }
            }
        });

        success3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (applyingSaveResult == 0) {
                    numSuccesses = checked ? numSuccesses + 1 : numSuccesses - 1;
                } else {
                    applyingSaveResult--;
                }

                if (numSuccesses > 3) {
                    numSuccesses = 3;
                } else if (numSuccesses < 0) {
                    numSuccesses = 0;
                }

                success1.setEnabled(false);
                success2.setEnabled(!checked);
                success3.setEnabled(true);

                // A third success stabilizes, which resets both counts and unchecks every box.
                if (checked) {
                    stabilized();
                }
            }
        });

        failure1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (applyingSaveResult == 0) {
                    numFailures = checked ? numFailures + 1 : numFailures - 1;
                } else {
                    applyingSaveResult--;
                }

                if (numFailures > 3) {
                    numFailures = 3;
                } else if (numFailures < 0) {
                    numFailures = 0;
                }

                failure1.setEnabled(true);
                failure2.setEnabled(checked);
                failure3.setEnabled(false);

                if (checked) {
                    updateState("Unstable");
                }
            }
        });

        failure2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (applyingSaveResult == 0) {
                    numFailures = checked ? numFailures + 1 : numFailures - 1;
                } else {
                    applyingSaveResult--;
                }

                if (numFailures > 3) {
                    numFailures = 3;
                } else if (numFailures < 0) {
                    numFailures = 0;
                }

                failure1.setEnabled(!checked);
                failure2.setEnabled(true);
                failure3.setEnabled(checked);

                if (checked) {
                    updateState("Unstable");
                }
            }
        });

        failure3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (applyingSaveResult == 0) {
                    numFailures = checked ? numFailures + 1 : numFailures - 1;
                } else {
                    applyingSaveResult--;
                }

                if (numFailures > 3) {
                    numFailures = 3;
                } else if (numFailures < 0) {
                    numFailures = 0;
                }

                failure1.setEnabled(false);
                failure2.setEnabled(!checked);
                failure3.setEnabled(true);

                // A third failure means death; the toast is guarded by dead so it shows once even
                // when setFailures raised it first. Unticking this box revives to Unstable if
                // failures remain, for example 3 down to 2.
                if (checked) {
                    if (!dead) {
                        Toast.makeText(PlayingActivity.getContext(), "You Died", Toast.LENGTH_LONG).show();
                        dead = true;
                    }

                    updateState("Dead");
                } else {
                    dead = false;
                    if (numFailures > 0)
                        updateState("Unstable");
                }
            }
        });

        // Checks the typed roll 250 ms after edits stop; a value of 0 keeps the apply button
        // disabled.
        deathSaveRollResult.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                int result = Util.getValue(deathSaveRollResult);
                applyDeathRollResult.setEnabled(result != 0);
            }
        }, (Activity) deathSaveRollResult.getContext()));

        applyDeathRollResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rollResult = Util.getValue(deathSaveRollResult);
                applyDeathRoll(rollResult, false);
            }
        });

        rollForMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rolls 1 to 20 with Util.randomRoll, and the true flag makes applyDeathRoll
                // report the result in a toast.
                int rollResult = Util.randomRoll(1, 20);
                applyDeathRoll(rollResult, true);
            }
        });

        Util.enableHapticFeedback(rollForMeButton);

        // Save writes everything at once: hit dice remaining, current and temp HP and the modifier
        // through updateHealth, then death save counts and state through updateDeathSavingThrows,
        // then the conditions. Last it asks PlayingActivity to refresh its health and condition
        // displays.
        final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                int characterId = player.getId();

                List<Integer> remaining = useRegain.getRemaining();
                player.setHitDiceRemaining(remaining);

                player.setCurrentHP(currentHpRemaining);

                int temp = Util.getValue(tempHp);
                player.setTempHP(temp);

                maxHpModValue = Util.getValue(maxHpMod);
                player.setMaxHpModifier(maxHpModValue);

                CharactersTable.updateHealth(db, characterId, currentHpRemaining, temp, remaining, maxHpModValue);

                player.setNumDeathSaveThrowSuccesses(numSuccesses);
                player.setNumDeathSaveThrowFailures(numFailures);
                player.setCurrentState(currentStateString);
                CharactersTable.updateDeathSavingThrows(db, characterId, numSuccesses, numFailures, currentStateString);

                if (becameUnconscious) {
                    if (!player.isConditionActive(11))
                        CharacterConditionsTable.insert(db, player.getId(), 11);
                    PlayingActivity.getContext().becomeUnconscious();
                }

                // Condition 14 follows the state: inserted for any state but Conscious if not
                // already active, removed otherwise, and updateConditions runs after either
                // change.
                if (!currentStateString.equals("Conscious")) {
                    if (!player.isConditionActive(14))
                        CharacterConditionsTable.insert(db, player.getId(), 14);
                } else {
                    CharacterConditionsTable.removeConditionFromCharacter(db, player.getId(), 14);
                }
                player.updateConditions(db);

                PlayingActivity.getContext().updateHealth();
                PlayingActivity.getContext().updateConditions();
            }
        };

        // Save is attached as the negative button and is the dialog's only button.
        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Manage Health")
                .setView(healthUI)
                .setNegativeButton("Save", save)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Damage is always allowed; heal, or no choice at all, is enabled only below the total max.
     */
    private void updateButtonStates() {
        boolean enableButton = true;
        if (!damage.isChecked()) {
            enableButton = currentHpRemaining < totalMaxHpValue;
        }
        applyHealthChange.setEnabled(enableButton);
    }

    /**
     * Maps a d20 roll to death saves: 1 adds two failures, 20 two successes, 10 to 19 one success,
     * 2 to 9 one failure, and counts are clamped at 3. applyingSaveResult is set to the number of
     * boxes the setters will tick. Example: 0 failures and a roll of 5 make numFailures 1,
     * setFailures ticks box 1, and its listener only drops applyingSaveResult to 0. A typed value
     * above 20 counts as one success.
     */
    private void applyDeathRoll(int rollResult, boolean forMe) {
        boolean success = true;
        if (rollResult == 1) {
            success = false;
            numFailures += 2;
            applyingSaveResult = 2;
        } else if (rollResult == 20) {
            numSuccesses += 2;
            applyingSaveResult = 2;
        } else if (rollResult >= 10) {
            numSuccesses = numSuccesses + 1;
            applyingSaveResult = 1;
        } else {
            success = false;
            numFailures = numFailures + 1;
            applyingSaveResult = 1;
        }

        if (numSuccesses > 3)
            numSuccesses = 3;

        if (numFailures > 3)
            numFailures = 3;

        if (forMe) {
            if (success)
                Toast.makeText(PlayingActivity.getContext(), "Result: " + rollResult + " - success", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(PlayingActivity.getContext(), "Result: " + rollResult + " - failure", Toast.LENGTH_SHORT).show();
        }

        setSuccesses();
        setFailures();
        applyingSaveResult = 0;
    }

    /**
     * The Conscious state leaves the text as it was.
     */
    private void setStabilizeButtonText() {
        if (currentStateString.equals("Stable"))
            stabilize.setText("Destabilize");
        else if (currentStateString.equals("Unstable") || currentStateString.equals("Dead"))
            stabilize.setText("Stabilize");
    }

    /**
     * Every state change goes through here so the label and button text stay in step with
     * currentStateString.
     */
    private void updateState(String newState) {
        currentStateString = newState;
        currentState.setText("- " + currentStateString);
        setStabilizeButtonText();
        if (!newState.equals("Conscious"))
            becameUnconscious = true;
    }

    /**
     * Redraws the success boxes from numSuccesses: the first n are checked, and only the last
     * checked box and the next one are enabled. Three successes hand off to stabilized, and values
     * outside 0 to 3 change nothing.
     */
    private void setSuccesses() {
        if (numSuccesses == 3) {
            stabilized();
        } else if (numSuccesses == 2) {
            success1.setChecked(true);
            success2.setChecked(true);
            success3.setChecked(false);

            success1.setEnabled(false);
            success2.setEnabled(true);
            success3.setEnabled(true);
        } else if (numSuccesses == 1) {
            success1.setChecked(true);
            success2.setChecked(false);
            success3.setChecked(false);

            success1.setEnabled(true);
            success2.setEnabled(true);
            success3.setEnabled(false);
        } else if (numSuccesses == 0) {
            success1.setChecked(false);
            success2.setChecked(false);
            success3.setChecked(false);

            success1.setEnabled(true);
            success2.setEnabled(false);
            success3.setEnabled(false);
        }
    }

    /**
     * Same layout for failures; three failures mark dead, show the toast once and leave only box 3
     * enabled so unticking it can revive.
     */
    private void setFailures() {
        if (numFailures == 3) {
            if (!dead) {
                Toast.makeText(PlayingActivity.getContext(), "You Died", Toast.LENGTH_LONG).show();
                dead = true;
            }
            updateState("Dead");
            failure1.setChecked(true);
            failure2.setChecked(true);
            failure3.setChecked(true);
            failure1.setEnabled(false);
            failure2.setEnabled(false);
            failure3.setEnabled(true);
        } else if (numFailures == 2) {
            failure1.setChecked(true);
            failure2.setChecked(true);
            failure3.setChecked(false);

            failure1.setEnabled(false);
            failure2.setEnabled(true);
            failure3.setEnabled(true);
        } else if (numFailures == 1) {
            failure1.setChecked(true);
            failure2.setChecked(false);
            failure3.setChecked(false);

            failure1.setEnabled(true);
            failure2.setEnabled(true);
            failure3.setEnabled(false);
        } else if (numFailures == 0) {
            failure1.setChecked(false);
            failure2.setChecked(false);
            failure3.setChecked(false);

            failure1.setEnabled(true);
            failure2.setEnabled(false);
            failure3.setEnabled(false);
        }
    }

    /**
     * Zeroes both counts before calling the setters, so they uncheck every box; it also clears
     * dead, which lets a later third failure show the toast again.
     */
    private void stabilized() {
        Toast.makeText(PlayingActivity.getContext(), "Stabilized but still Unconscious", Toast.LENGTH_LONG).show();
        updateState("Stable");
        numSuccesses = 0;
        numFailures = 0;
        dead = false;

        setSuccesses();
        setFailures();
    }

    /**
     * At or above the total max, HitDiceUseRegain is told the character is at max health.
     */
    private void setIsAtMax() {
        useRegain.setIsAtMaxHealth(currentHpRemaining >= totalMaxHpValue);
    }

    /**
     * Called by HitDiceUseRegain with the HP a hit die restored. Example: current 0, total max 12
     * and adjust 7 give 7, clear the death saves, return to Conscious and hide the panel; adjust
     * 15 from 5 caps at 12. A zero or negative adjust changes only HP and the at-max flag.
     */
    @Override
    public void useHitDie(int adjust) {
        currentHpRemaining += adjust;
        if (currentHpRemaining > totalMaxHpValue) {
            currentHpRemaining = totalMaxHpValue;
        }

        if (adjust > 0) {
            numSuccesses = 0;
            numFailures = 0;
            setSuccesses();
            setFailures();
            updateState("Conscious");
            deathSavingThrowLayout.setVisibility(View.GONE);
        }

        setIsAtMax();
        currentHp.setText("" + currentHpRemaining);
        updateButtonStates();
    }
}
