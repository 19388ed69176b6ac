/*
 * Builds and shows a full-screen dialog where a player character's six movement speeds are
 * reviewed, their modifiers edited, and the result saved. The constructor inflates the layout and
 * reads the character's speed penalty once. It then sets up each speed row in a fixed order,
 * walking first, because crawling, climbing and swimming fall back to the live walking total when
 * the race gives them no speed of their own. Edits to a modifier field or to a half or round-up
 * checkbox recompute that row's base and total on screen, and walking edits also refresh the rows
 * built on it. The dialog's button writes all modifiers, checkbox flags and the chosen display
 * speed to the database, then asks the playing activity to refresh its speed.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.SpeedModifiers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every widget of the dialog in a field, so the listeners and the save handler can read
 * current values long after the constructor returns.
 */
public class EditSpeedPopup {

    /**
     * The inflated layout. Every widget lookup in the initialize methods goes through it, so it
     * must be set before any of them runs.
     */
    private View view;

    private PlayerCharacter playerCharacter;

    /**
     * Read once in the constructor. getTotal subtracts it, and each penalty row is shown only when
     * it is nonzero.
     */
    private int penaltyValue;

    /**
     * Walking base plus modifier minus penalty, floored at 0. The walking field's watcher keeps it
     * current, and getWalkingBase reads it whenever a derived speed is computed.
     */
    private int totalWalkingSpeed;

    /**
     * Each flag is true when the race gives zero speed of that kind. That row's base then comes
     * from the walking total instead of the race.
     */
    private boolean crawlingUsingWalkingBase, climbingUsingWalkingBase, swimmingUsingWalkingBase;

    // radios
    private RadioButton walking, crawling, climbing, swimming, flying, burrow;

    // walking
    private TextView walkingBase, walkingPenalty, walkingTotal;
    private EditText walkingMod;
    private LinearLayout walkingPenaltyLayout;

    // crawling
    private TextView crawlingBase, crawlingPenalty, crawlingTotal;
    private EditText crawlingMod;
    private LinearLayout crawlingPenaltyLayout;
    /**
     * Shown only for a walking-derived crawling base. Their states are saved as the crawling flags
     * of SpeedModifiers even when hidden.
     */
    private CheckBox crawlingUseHalf, crawlingRoundUp;

    // climbing
    private TextView climbingBase, climbingPenalty, climbingTotal;
    private EditText climbingMod;
    private LinearLayout climbingPenaltyLayout;
    private CheckBox climbingUseHalf, climbingRoundUp;

    // swimming
    private TextView swimmingBase, swimmingPenalty, swimmingTotal;
    private EditText swimmingMod;
    private LinearLayout swimmingPenaltyLayout;
    private CheckBox swimmingUseHalf, swimmingRoundUp;

    // flying
    private TextView flyingBase, flyingPenalty, flyingTotal;
    private EditText flyingMod;
    private LinearLayout flyingPenaltyLayout;

    // burrow
    private TextView burrowBase, burrowPenalty, burrowTotal;
    private EditText burrowMod;
    private LinearLayout burrowPenaltyLayout;

    public EditSpeedPopup(LinearLayout character_speed_info_main_wrapper, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        this.playerCharacter = playerCharacter;

        view = inflater.inflate(
                R.layout.edit_speed_popup,
                character_speed_info_main_wrapper,
                false
        );

        // Read before the initialize calls, because they all use it for totals and penalty rows.
        penaltyValue = playerCharacter.getSpeedPenalty();

        TextView tempEffect = (TextView) view.findViewById(R.id.tvTempEffect);

        // Order matters here. initializeWalking sets totalWalkingSpeed, which the crawling,
        // climbing and swimming setup reads through getWalkingBase.
        initializeChoices();
        initializeWalking();
        initializeCrawling();
        initializeClimbing();
        initializeSwimming();
        initializeFlying();
        initializeBurrow();

        // These flags are a snapshot taken when the dialog is built. The note below does not
        // change while the dialog stays open.
        boolean grappled = playerCharacter.isConditionActive(5);
        boolean restrained = playerCharacter.isConditionActive(12);
        boolean prone = playerCharacter.isConditionActive(11);
        boolean unconscious = playerCharacter.isConditionActive(14);
        boolean exhausted2 = playerCharacter.isExhausted(2);
        boolean exhausted5 = playerCharacter.isExhausted(5);
        boolean heavilyEncumbered = playerCharacter.isHeavilyEncumbered();
        boolean encumbered = playerCharacter.isEncumbered();
        int armorSpeedPenalty = playerCharacter.getArmorSpeedPenalty();

        // The note is hidden unless at least one flag is set, so the default text below is seen
        // only when a speed-zero condition is the reason.
        tempEffect.setVisibility(
                grappled || restrained || prone || unconscious || exhausted2 || exhausted5 || heavilyEncumbered ||
                        encumbered || armorSpeedPenalty > 0 ? View.VISIBLE : View.GONE
        );
        // The branches run in priority order: a speed-zero condition wins over exhaustion level 2,
        // which wins over heavy encumbrance, then encumbrance, then armor alone. Only the first
        // match sets the message.
        String text = "Speed is temporarily set to 0 because you are";
        if(grappled || restrained || exhausted5 || prone || unconscious) {
            List<String> conditions = new ArrayList<>();
            if(grappled) conditions.add("grappled");
            if(restrained) conditions.add("restrained");
            // Unconscious and prone are exclusive in the list, so prone is named only when the
            // character is not unconscious.
            if(unconscious) conditions.add("unconscious");
            else if(prone) conditions.add("prone");
            if(exhausted5) conditions.add("exhausted (level 5)");

            String conditionsText = "";
            // Joins the names into a list. Two items: " grappled and prone". Three items: "
            // grappled, restrained, and exhausted (level 5)". Here i=1 adds only a comma, and the
            // last item gets a comma, then " and", then its name.
            for(int i=0; i<conditions.size(); i++) {
                if(i > 0 && conditions.size() > 2) {
                    conditionsText += ",";
                }
                if(i == conditions.size() - 1 && conditions.size() > 1) {
                    conditionsText += " and";
                }
                conditionsText += " " + conditions.get(i);
            }
            text += conditionsText;
            // The crawl hint is added only when prone is the sole reason listed.
            if(prone && !unconscious && !grappled && !restrained && !exhausted5) {
                text += ". You can still crawl at your normal crawling speed";
            }
        }
        else if(exhausted2) {
            text = "Speed is temporarily cut in half because you are exhausted (level 2)";
        }
        else if(heavilyEncumbered) {
            if(armorSpeedPenalty > 0) {
                // The armor reduction and the heavy encumbrance reduction are summed for the
                // message. For example, an armor penalty of 10 gives "reduced by 30".
                int total = armorSpeedPenalty + 20;
                text = "Speed is reduced by " + total + " because you are heavily encumbered and you are using armor with a required strength greater than your strength";
            }
            else {
                text = "Speed is reduced by 20 because you are heavily encumbered";
            }
        }
        else if(encumbered) {
            if(armorSpeedPenalty > 0) {
                // Same summing with 10 for plain encumbrance. An armor penalty of 5 gives "reduced
                // by 15".
                int total = armorSpeedPenalty + 10;
                text = "Speed is reduced by " + total + " because you are encumbered and you are using armor with a required strength greater than your strength";
            }
            else {
                text = "Speed is reduced by 10 because you are encumbered";
            }
        }
        else if(armorSpeedPenalty > 0) {
            text = "Speed is reduced by " + armorSpeedPenalty + " because you are using armor with a required strength greater than your strength";
        }
        // The period is appended once here, so none of the branches ends its text with one.
        tempEffect.setText(text + ".");

        DialogInterface.OnClickListener onClickListenerYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                // Modifiers come from the fields' current text, not from values computed during
                // editing. All six checkbox flags are saved, including those of rows where the
                // boxes are hidden.
                SpeedModifiers speedModifiers = new SpeedModifiers(
                        Util.getValue(walkingMod),
                        Util.getValue(flyingMod),
                        Util.getValue(climbingMod),
                        Util.getValue(crawlingMod),
                        Util.getValue(swimmingMod),
                        Util.getValue(burrowMod),
                        climbingUseHalf.isChecked(),
                        climbingRoundUp.isChecked(),
                        swimmingUseHalf.isChecked(),
                        swimmingRoundUp.isChecked(),
                        crawlingUseHalf.isChecked(),
                        crawlingRoundUp.isChecked()
                );
                playerCharacter.updateSpeedModifiers(db, speedModifiers);
                // Stores which speed the radio buttons select, as the index returned by
                // getSpeedToDisplay.
                CharactersTable.updateSpeedToDisplay(db, playerCharacter.getId(), getSpeedToDisplay());
                // Runs after both writes, so the activity refreshes only once the new values are
                // stored.
                PlayingActivity.getContext().updateSpeed();
            }
        };

        // The Save action is the dialog's only button. Closing the dialog any other way never
        // reaches onClickListenerYes, so the edits are not stored.
        AlertDialog alertDialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Speed Calculation")
                .setView(view)
                .setNegativeButton("Save", onClickListenerYes)
                .create();
        alertDialog.show();

        Util.setPopupFullScreen(alertDialog);
    }

    /**
     * Looks up the six radio buttons and makes each one uncheck the others when it becomes
     * checked. It then selects the stored display speed.
     */
    private void initializeChoices() {
        walking = (RadioButton) view.findViewById(R.id.rbWalking);
        crawling = (RadioButton) view.findViewById(R.id.rbCrawling);
        climbing = (RadioButton) view.findViewById(R.id.rbClimbing);
        swimming = (RadioButton) view.findViewById(R.id.rbSwimming);
        flying = (RadioButton) view.findViewById(R.id.rbFlying);
        burrow = (RadioButton) view.findViewById(R.id.rbBurrow);

        // Checking a radio routes through setRadioButtons, which unchecks the other five. Their
        // listeners then fire with isChecked false and do nothing, so the calls never loop.
        walking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setRadioButtons(0);
                }
            }
        });
        crawling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setRadioButtons(2);
                }
            }
        });
        climbing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setRadioButtons(1);
                }
            }
        });
        swimming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setRadioButtons(4);
                }
            }
        });
        flying.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setRadioButtons(3);
                }
            }
        });
        burrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    setRadioButtons(5);
                }
            }
        });
        // Runs after the listeners are attached. The index comes from the characters table, so the
        // dialog opens on the last saved choice.
        setRadioButtons(CharactersTable.getChosenSpeedToDisplay(
                PlayingActivity.getContext().getDB(), playerCharacter.getId()
        ));
    }

    // 0 walking, 1 climbing, 2 crawling, 3 flying, 4 swimming, 5 burrow
    private void setRadioButtons(int speedToDisplay) {
        // Each call sets all six states, so exactly one radio ends up checked for 0 to 5 and none
        // for any other value.
        walking.setChecked(speedToDisplay == 0);
        crawling.setChecked(speedToDisplay == 2);
        climbing.setChecked(speedToDisplay == 1);
        swimming.setChecked(speedToDisplay == 4);
        flying.setChecked(speedToDisplay == 3);
        burrow.setChecked(speedToDisplay == 5);
    }

    /**
     * Maps the checked radio back to the index setRadioButtons uses. If no radio is checked, it
     * returns 5.
     */
    private int getSpeedToDisplay() {
        if(walking.isChecked()) {
            return 0;
        }
        if(crawling.isChecked()) {
            return 2;
        }
        if(climbing.isChecked()) {
            return 1;
        }
        if(swimming.isChecked()) {
            return 4;
        }
        if(flying.isChecked()) {
            return 3;
        }
        return 5;
    }

    /**
     * Sets up the walking row: the base comes from the race, the modifier from the saved
     * SpeedModifiers, and the resulting total is what the derived rows build on.
     */
    private void initializeWalking() {
        walkingBase = (TextView) view.findViewById(R.id.tvWalkingBase);
        walkingMod = (EditText) view.findViewById(R.id.etWalkingMod);
        walkingPenaltyLayout = (LinearLayout) view.findViewById(R.id.llWalkingPenalty);
        walkingPenalty = (TextView) view.findViewById(R.id.tvWalkingPenalty);
        walkingTotal = (TextView) view.findViewById(R.id.tvWalkingTotal);

        // Declared final so the watcher's Runnable can capture it. The race base is read once and
        // does not change while the dialog is open.
        final int base = playerCharacter.getRace().getTotalSpeed();
        int mod = playerCharacter.getSpeedModifiers().getSpeedModifier();

        Util.initializeMaxLength(walkingMod, mod, 8);

        // A zero modifier is shown as an empty field.
        walkingMod.setText(mod == 0 ? "" : mod + "");
        walkingBase.setText(base + "");
        walkingPenaltyLayout.setVisibility(penaltyValue == 0 ? View.GONE : View.VISIBLE);
        walkingPenalty.setText(penaltyValue + "");

        // Stored in the field rather than a local because getWalkingBase reads it for the derived
        // rows.
        totalWalkingSpeed = getTotal(base, mod);

        walkingTotal.setText(totalWalkingSpeed + "");

        // On each walking edit, the total is recomputed and every row using the walking base is
        // refreshed; without this, those rows would keep a stale base. Example: base 30, mod 5 and
        // penalty 10 give a total of 25, which the derived rows then use as their walking figure.
        walkingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                int mod = Util.getValue(walkingMod);
                totalWalkingSpeed = getTotal(base, mod);
                walkingTotal.setText(totalWalkingSpeed + "");
                if(crawlingUsingWalkingBase) {
                    setCrawlingBase();
                    setCrawlingTotal();
                }
                if(climbingUsingWalkingBase) {
                    setClimbingBase();
                    setClimbingTotal();
                }
                if(swimmingUsingWalkingBase) {
                    setSwimmingBase();
                    setSwimmingTotal();
                }
            }
        }, (Activity) walkingMod.getContext(), walkingMod, 8));
    }

    /**
     * Crawling row. Its base is the race's crawling speed, or the walking total when the race has
     * none, and only in that case are the half and round-up boxes offered.
     */
    private void initializeCrawling() {
        crawlingBase = (TextView) view.findViewById(R.id.tvCrawlingBase);
        crawlingMod = (EditText) view.findViewById(R.id.etCrawlingMod);
        crawlingPenaltyLayout = (LinearLayout) view.findViewById(R.id.llCrawlingPenalty);
        crawlingPenalty = (TextView) view.findViewById(R.id.tvCrawlingPenalty);
        crawlingTotal = (TextView) view.findViewById(R.id.tvCrawlingTotal);
        crawlingUseHalf = (CheckBox) view.findViewById(R.id.cbCrawlingUseHalf);
        crawlingRoundUp = (CheckBox) view.findViewById(R.id.cbCrawlingRoundUp);

        // Set before setCrawlingBase and the visibility calls, because all of them branch on it.
        crawlingUsingWalkingBase = playerCharacter.getRace().getTotalCrawlingSpeed() == 0;
        int mod = playerCharacter.getSpeedModifiers().getCrawlingSpeedModifier();

        Util.initializeMaxLength(crawlingMod, mod, 8);

        crawlingMod.setText(mod == 0 ? "" : mod + "");
        setCrawlingBase();
        // Hidden for a walking-derived base because the walking total already has the penalty
        // taken off.
        crawlingPenaltyLayout.setVisibility(crawlingUsingWalkingBase || penaltyValue == 0 ? View.GONE : View.VISIBLE);
        crawlingPenalty.setText(penaltyValue + "");
        setCrawlingTotal();
        crawlingUseHalf.setVisibility(crawlingUsingWalkingBase ? View.VISIBLE : View.GONE);
        crawlingRoundUp.setVisibility(crawlingUsingWalkingBase && crawlingUseHalf.isChecked() ? View.VISIBLE : View.GONE);

        // Modifier edits change only the total. The base depends only on walking and on the
        // checkboxes.
        crawlingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                setCrawlingTotal();
            }
        }, (Activity) crawlingMod.getContext(), crawlingMod, 8));
        crawlingUseHalf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Round-up is offered only while use-half is checked. Unchecking use-half also
                // clears round-up, so a hidden box cannot stay set.
                crawlingRoundUp.setVisibility(isChecked && crawlingUsingWalkingBase ? View.VISIBLE : View.GONE);
                if(!isChecked) {
                    crawlingRoundUp.setChecked(false);
                }
                setCrawlingBase();
                setCrawlingTotal();
            }
        });
        crawlingRoundUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCrawlingBase();
                setCrawlingTotal();
            }
        });
        // Saved states are applied after the listeners are attached, so any state change here
        // updates the base and total. Use-half goes first because its listener clears round-up
        // when unchecked; setting round-up afterwards keeps the saved value.
        crawlingUseHalf.setChecked(playerCharacter.getSpeedModifiers().isCrawlingUseHalf());
        crawlingRoundUp.setChecked(playerCharacter.getSpeedModifiers().isCrawlingRoundUp());
    }

    /**
     * Returns either the walking total passed through the half and round-up flags, or the race's
     * crawling speed unchanged.
     */
    private int getCrawlingBase() {
        return crawlingUsingWalkingBase ? getWalkingBase(crawlingUseHalf.isChecked(), crawlingRoundUp.isChecked()) :
                playerCharacter.getRace().getTotalCrawlingSpeed();
    }

    private void setCrawlingBase() {
        crawlingBase.setText(getCrawlingBase() + "");
    }

    /**
     * Skips the penalty when the base is derived from walking, so the penalty is not subtracted
     * twice.
     */
    private void setCrawlingTotal() {
        int total = getTotal(getCrawlingBase(), Util.getValue(crawlingMod), crawlingUsingWalkingBase);
        crawlingTotal.setText(total + "");
    }

    /**
     * Mirrors the crawling setup for climbing: the same fallback to the walking total, the same
     * checkbox rules and the same order for applying saved flags.
     */
    private void initializeClimbing() {
        climbingBase = (TextView) view.findViewById(R.id.tvClimbingBase);
        climbingMod = (EditText) view.findViewById(R.id.etClimbingMod);
        climbingPenaltyLayout = (LinearLayout) view.findViewById(R.id.llClimbingPenalty);
        climbingPenalty = (TextView) view.findViewById(R.id.tvClimbingPenalty);
        climbingTotal = (TextView) view.findViewById(R.id.tvClimbingTotal);
        climbingUseHalf = (CheckBox) view.findViewById(R.id.cbClimbingUseHalf);
        climbingRoundUp = (CheckBox) view.findViewById(R.id.cbClimbingRoundUp);

        climbingUsingWalkingBase = playerCharacter.getRace().getTotalClimbingSpeed() == 0;
        int mod = playerCharacter.getSpeedModifiers().getClimbingSpeedModifier();

        Util.initializeMaxLength(climbingMod, mod, 8);

        climbingMod.setText(mod == 0 ? "" : mod + "");
        setClimbingBase();
        climbingPenaltyLayout.setVisibility(climbingUsingWalkingBase || penaltyValue == 0 ? View.GONE : View.VISIBLE);
        climbingPenalty.setText(penaltyValue + "");
        setClimbingTotal();
        climbingUseHalf.setVisibility(climbingUsingWalkingBase ? View.VISIBLE : View.GONE);
        climbingRoundUp.setVisibility(climbingUsingWalkingBase && climbingUseHalf.isChecked() ? View.VISIBLE : View.GONE);

        climbingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                setClimbingTotal();
            }
        }, (Activity) climbingMod.getContext(), climbingMod, 8));
        climbingUseHalf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                climbingRoundUp.setVisibility(isChecked && climbingUsingWalkingBase ? View.VISIBLE : View.GONE);
                if(!isChecked) {
                    climbingRoundUp.setChecked(false);
                }
                setClimbingBase();
                setClimbingTotal();
            }
        });
        climbingRoundUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setClimbingBase();
                setClimbingTotal();
            }
        });
        // Applied last, use-half before round-up, for the same reason as in initializeCrawling.
        climbingUseHalf.setChecked(playerCharacter.getSpeedModifiers().isClimbingUseHalf());
        climbingRoundUp.setChecked(playerCharacter.getSpeedModifiers().isClimbingRoundUp());
    }

    /**
     * Returns the walking-derived base when the race has no climbing speed, otherwise the race
     * value as is.
     */
    private int getClimbingBase() {
        return climbingUsingWalkingBase ? getWalkingBase(climbingUseHalf.isChecked(), climbingRoundUp.isChecked()) :
                playerCharacter.getRace().getTotalClimbingSpeed();
    }

    private void setClimbingBase() {
        climbingBase.setText(getClimbingBase() + "");
    }

    private void setClimbingTotal() {
        int total = getTotal(getClimbingBase(), Util.getValue(climbingMod), climbingUsingWalkingBase);
        climbingTotal.setText(total + "");
    }

    /**
     * Mirrors the crawling setup for swimming, including the walking fallback, the hidden penalty
     * row for a derived base, and the checkbox rules.
     */
    private void initializeSwimming() {
        swimmingBase = (TextView) view.findViewById(R.id.tvSwimmingBase);
        swimmingMod = (EditText) view.findViewById(R.id.etSwimmingMod);
        swimmingPenaltyLayout = (LinearLayout) view.findViewById(R.id.llSwimmingPenalty);
        swimmingPenalty = (TextView) view.findViewById(R.id.tvSwimmingPenalty);
        swimmingTotal = (TextView) view.findViewById(R.id.tvSwimmingTotal);
        swimmingUseHalf = (CheckBox) view.findViewById(R.id.cbSwimmingUseHalf);
        swimmingRoundUp = (CheckBox) view.findViewById(R.id.cbSwimmingRoundUp);

        swimmingUsingWalkingBase = playerCharacter.getRace().getTotalSwimmingSpeed() == 0;
        int mod = playerCharacter.getSpeedModifiers().getSwimmingSpeedModifier();

        Util.initializeMaxLength(swimmingMod, mod, 8);

        swimmingMod.setText(mod == 0 ? "" : mod + "");
        setSwimmingBase();
        swimmingPenaltyLayout.setVisibility(swimmingUsingWalkingBase || penaltyValue == 0 ? View.GONE : View.VISIBLE);
        swimmingPenalty.setText(penaltyValue + "");
        setSwimmingTotal();
        swimmingUseHalf.setVisibility(swimmingUsingWalkingBase ? View.VISIBLE : View.GONE);
        swimmingRoundUp.setVisibility(swimmingUsingWalkingBase && swimmingUseHalf.isChecked() ? View.VISIBLE : View.GONE);

        swimmingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                setSwimmingTotal();
            }
        }, (Activity) swimmingMod.getContext(), swimmingMod, 8));
        swimmingUseHalf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swimmingRoundUp.setVisibility(isChecked && swimmingUsingWalkingBase ? View.VISIBLE : View.GONE);
                if(!isChecked) {
                    swimmingRoundUp.setChecked(false);
                }
                setSwimmingBase();
                setSwimmingTotal();
            }
        });
        swimmingRoundUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSwimmingBase();
                setSwimmingTotal();
            }
        });
        // Use-half before round-up, so the use-half listener cannot clear a saved round-up value.
        swimmingUseHalf.setChecked(playerCharacter.getSpeedModifiers().isSwimmingUseHalf());
        swimmingRoundUp.setChecked(playerCharacter.getSpeedModifiers().isSwimmingRoundUp());
    }

    /**
     * Returns the walking-derived base when the race has no swimming speed, otherwise the race
     * value as is.
     */
    private int getSwimmingBase() {
        return swimmingUsingWalkingBase ? getWalkingBase(swimmingUseHalf.isChecked(), swimmingRoundUp.isChecked()) :
                playerCharacter.getRace().getTotalSwimmingSpeed();
    }

    private void setSwimmingBase() {
        swimmingBase.setText(getSwimmingBase() + "");
    }

    private void setSwimmingTotal() {
        int total = getTotal(getSwimmingBase(), Util.getValue(swimmingMod), swimmingUsingWalkingBase);
        swimmingTotal.setText(total + "");
    }

    /**
     * Flying has no walking fallback and no checkboxes. Its base comes straight from the race, and
     * the penalty is always subtracted.
     */
    private void initializeFlying() {
        flyingBase = (TextView) view.findViewById(R.id.tvFlyingBase);
        flyingMod = (EditText) view.findViewById(R.id.etFlyingMod);
        flyingPenaltyLayout = (LinearLayout) view.findViewById(R.id.llFlyingPenalty);
        flyingPenalty = (TextView) view.findViewById(R.id.tvFlyingPenalty);
        flyingTotal = (TextView) view.findViewById(R.id.tvFlyingTotal);

        final int base = playerCharacter.getRace().getTotalFlyingSpeed();
        int mod = playerCharacter.getSpeedModifiers().getFlyingSpeedModifier();

        Util.initializeMaxLength(flyingMod, mod, 8);

        flyingMod.setText(mod == 0 ? "" : mod + "");
        flyingBase.setText(base + "");
        flyingPenaltyLayout.setVisibility(penaltyValue == 0 ? View.GONE : View.VISIBLE);
        flyingPenalty.setText(penaltyValue + "");
        // The total is not kept in a field because no other row depends on it.
        flyingTotal.setText(getTotal(base, mod) + "");

        // Recomputes from the captured race base and the field's current value.
        flyingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                int mod = Util.getValue(flyingMod);
                int total = getTotal(base, mod);
                flyingTotal.setText(total + "");
            }
        }, (Activity) flyingMod.getContext(), flyingMod, 8));
    }

    /**
     * Set up the same way as flying: race base, saved modifier, and penalty always applied.
     */
    private void initializeBurrow() {
        burrowBase = (TextView) view.findViewById(R.id.tvBurrowBase);
        burrowMod = (EditText) view.findViewById(R.id.etBurrowMod);
        burrowPenaltyLayout = (LinearLayout) view.findViewById(R.id.llBurrowPenalty);
        burrowPenalty = (TextView) view.findViewById(R.id.tvBurrowPenalty);
        burrowTotal = (TextView) view.findViewById(R.id.tvBurrowTotal);

        final int base = playerCharacter.getRace().getTotalBurrowSpeed();
        int mod = playerCharacter.getSpeedModifiers().getBurrowSpeedModifier();

        Util.initializeMaxLength(burrowMod, mod, 8);

        burrowMod.setText(mod == 0 ? "" : mod + "");
        burrowBase.setText(base + "");
        burrowPenaltyLayout.setVisibility(penaltyValue == 0 ? View.GONE : View.VISIBLE);
        burrowPenalty.setText(penaltyValue + "");
        burrowTotal.setText(getTotal(base, mod) + "");

        burrowMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                int mod = Util.getValue(burrowMod);
                int total = getTotal(base, mod);
                burrowTotal.setText(total + "");
            }
        }, (Activity) burrowMod.getContext(), burrowMod, 8));
    }

    /**
     * Delegates to Util.getBaseSpeed with the current totalWalkingSpeed, so results follow the
     * latest walking edit. It is called only for crawling, climbing and swimming.
     */
    private int getWalkingBase(boolean useHalf, boolean roundUp) {
        return Util.getBaseSpeed(totalWalkingSpeed, useHalf, roundUp);
    }

    /**
     * Adds the modifier, subtracts the penalty and floors the result at 0. Example: base 30, mod 5
     * and penalty 10 give 25. Base 10, mod 0 and penalty 15 give -5, which is returned as 0.
     */
    private int getTotal(int base, int mod) {
        int total = base + mod - penaltyValue;
        return total < 0 ? 0 : total;
    }

    // speeds derived from the walking total already include the penalty
    private int getTotal(int base, int mod, boolean skipPenalty) {
        // Example: with a walking base of 30 and a penalty of 10, the walking total is already 20.
        // A derived row with mod 0 shows whatever getWalkingBase yields from 20, without
        // subtracting the 10 again.
        if(skipPenalty) {
            int total = base + mod;
            return total < 0 ? 0 : total;
        }
        return getTotal(base, mod);
    }
}
