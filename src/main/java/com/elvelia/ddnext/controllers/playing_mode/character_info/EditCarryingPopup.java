/*
 * Builds a full-screen dialog that shows the character's carried weight, encumbrance state,
 * carrying capacity and push limit, with editable modifiers for each. The constructor copies
 * strength, a size multiplier and the stored weight values into fields, fills the views, and
 * attaches text watchers that recompute the affected totals as the user types. The totalWeight
 * field is shared state: setTotalWeight must run before setEncumbered or the encumbrance click
 * handler, because both read it. Save writes the penalty flag and all three modifiers back through
 * the character using the activity's database, then asks the activity to refresh weight penalties.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeDecimalTextWatcher;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;

public class EditCarryingPopup {
    /**
     * Carried weight plus modifier, clamped at 0, recomputed only by setTotalWeight and read by
     * both encumbrance checks.
     */
    private double totalWeight;     //includes carryingWeightModifier
    private TextView weightCarried;
    private EditText weightModifier;
    private TextView weightTotal;
    private TextView encumbered;
    private TextView strScoreCarryingCapacity;
    private LinearLayout sizeModifierCarryingCapacityLayout;
    private TextView sizeModifierCarryingCapacity;
    private TextView sizeModifierCarryingCapacityOperator;
    private EditText carryModifier;
    private TextView carryingCapacityTotal;
    private TextView strScorePush;
    private LinearLayout sizeModifierPushLayout;
    private TextView sizeModifierPush;
    private TextView sizeModifierPushOperator;
    private EditText pushModifier;
    private TextView pushTotal;
    private CheckBox applyWeightPenalties;

    private int strScore;
    /**
     * Multiplier from getSizeModifier applied to capacity and push; a value of 1 hides the size
     * rows in the dialog.
     */
    private double sizeModifier;  //might be 0.5 = divide by 2
    private double carryingWeight;
    private double carryingWeightModifier;

    public EditCarryingPopup(final LinearLayout layout, LayoutInflater inflater, final PlayerCharacter playerCharacter) {
        View view = inflater.inflate(R.layout.edit_carrying_popup, layout, false);

        weightCarried = view.findViewById(R.id.tvWeightCarried);
        weightModifier = view.findViewById(R.id.etWeightCarriedModifier);
        weightTotal = view.findViewById(R.id.tvTotalWeightCarried);
        encumbered = view.findViewById(R.id.tvEncumbered);
        strScoreCarryingCapacity = view.findViewById(R.id.tvStrScore);
        sizeModifierCarryingCapacityLayout = view.findViewById(R.id.llCarryingCapacitySizeModifier);
        sizeModifierCarryingCapacity = view.findViewById(R.id.tvSizeModifier);
        sizeModifierCarryingCapacityOperator = view.findViewById(R.id.tvCarryingCapacitySizeModifierOperator);
        carryModifier = view.findViewById(R.id.etCarryMod);
        carryingCapacityTotal = view.findViewById(R.id.tvTotalCarryingCapacity);
        strScorePush = view.findViewById(R.id.tvStrScorePush);
        sizeModifierPushLayout = view.findViewById(R.id.llPushSizeModifier);
        sizeModifierPush = view.findViewById(R.id.tvSizeModifierPush);
        sizeModifierPushOperator = view.findViewById(R.id.tvPushSizeModifierOperator);
        pushModifier = view.findViewById(R.id.etPushMod);
        pushTotal = view.findViewById(R.id.tvTotalPush);
        applyWeightPenalties = view.findViewById(R.id.cbApplyWeightPenalties);

        strScore = playerCharacter.getStrScore();
        sizeModifier = getSizeModifier(playerCharacter.getRace().getSize());
        carryingWeight = playerCharacter.getCarryingWeight();
        carryingWeightModifier = playerCharacter.getCarryingWeightModifier();
        int carryMod = playerCharacter.getCarryMod();
        int pushMod = playerCharacter.getPushMod();

        //weight carried
        weightCarried.setText(Util.getWeight(carryingWeight));
        Util.initializeMaxLength(weightModifier, carryingWeightModifier, 8);
        // A zero modifier is shown as an empty field rather than "0"; the total and capacity
        // recomputations go through Util.getDouble and Util.getValue on the field text.
        weightModifier.setText(carryingWeightModifier == 0 ? "" : Util.getWeight(carryingWeightModifier));
        Util.setWeightFilters(weightModifier);
        // setTotalWeight must come first so setEncumbered compares the current total, not the
        // field's default 0.
        setTotalWeight();
        setEncumbered();

        //Carry/Push
        strScoreCarryingCapacity.setText(strScore + "");
        carryModifier.setText(carryMod == 0 ? "" : carryMod + "");
        strScorePush.setText(strScore + "");
        pushModifier.setText(pushMod == 0 ? "" : pushMod + "");

        // The size rows are hidden when the multiplier is 1 (Medium, Small or any unrecognised
        // size), since it leaves both totals unchanged.
        sizeModifierCarryingCapacityLayout.setVisibility(sizeModifier == 1 ? View.GONE : View.VISIBLE);
        sizeModifierPushLayout.setVisibility(sizeModifier == 1 ? View.GONE : View.VISIBLE);
        setSizeModifier(sizeModifierCarryingCapacityOperator, sizeModifierCarryingCapacity, sizeModifier);
        setSizeModifier(sizeModifierPushOperator, sizeModifierPush, sizeModifier);
        setCarryingCapacityTotal();
        setPushTotal();

        applyWeightPenalties.setChecked(playerCharacter.isApplyWeightPenalties());

        // The heavy-encumbrance state is evaluated at click time, so it reflects any modifier
        // typed since the dialog opened.
        encumbered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EncumberedPopup(layout, inflater, isHeavilyEncumbered());
            }
        });

        // Only the weight modifier is mirrored into a field; carry and push modifiers are re-read
        // from their EditTexts on every recompute.
        weightModifier.addTextChangedListener(new NegativeDecimalTextWatcher(weightModifier, new Runnable() {
            @Override
            public void run() {
                carryingWeightModifier = Util.getDouble(weightModifier);
                setTotalWeight();
                setEncumbered();
            }
        }, (Activity) weightModifier.getContext()));

        carryModifier.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                setCarryingCapacityTotal();
            }
        }, (Activity) carryModifier.getContext(), carryModifier, 8));

        pushModifier.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                setPushTotal();
            }
        }, (Activity) pushModifier.getContext(), pushModifier, 8));

        // Save re-reads the weight modifier from its text rather than using
        // carryingWeightModifier, and reads the checkbox state only at this point.
        DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DS ds = PlayingActivity.getContext().getDs();
                SQLiteDatabase db = ds.getDB();
                playerCharacter.updateCarryingWeight(db, applyWeightPenalties.isChecked(), Util.getDouble(weightModifier));
                playerCharacter.updatePushCarryMods(db, Util.getValue(carryModifier), Util.getValue(pushModifier));
                PlayingActivity.getContext().updateWeightPenalties();
            }
        };

        // Save sits on the negative button; no other path in this class writes the edited values,
        // so closing the dialog any other way leaves the character unchanged.
        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Carrying")
                .setView(view)
                .setNegativeButton("Save", saveListener).create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    // carrying capacity multiplier for a creature size
    private double getSizeModifier(String size) {
        // Example: "Huge" returns 4 and "Tiny" returns 0.5; unmatched strings fall to the default
        // of 1, and a null size throws NullPointerException from the string switch.
        switch (size) {
            case "Medium":
                return 1;
            case "Tiny":
                return 0.5;
            case "Large":
                return 2;
            case "Huge":
                return 4;
            case "Gargantuan":
                return 8;
            case "Small":
                return 1;
            default:
                break;
        }
        return 1;
    }

    /**
     * A multiplier of 0.5 is displayed as "/" and "2" so Tiny reads as halving; other multipliers
     * are cast to int for display and the operator view keeps its layout text.
     */
    private void setSizeModifier(TextView sizeModifierOperator, TextView sizeModifier, double modifier) {
        if (modifier == 0.5) {
            sizeModifierOperator.setText("/");
            sizeModifier.setText("2");
        } else {
            sizeModifier.setText(((int)modifier) + "");
        }
    }

    private void setCarryingCapacityTotal() {
        // Capacity is 15 × strength × size multiplier, truncated, plus the modifier; e.g. strength
        // 14, Large: 15×14×2 = 420, with modifier 10 shown as 430, and strength 15, Tiny gives
        // 112.5 truncated to 112.
        int total = (int)(15 * strScore * sizeModifier);
        int carryMod = Util.getValue(carryModifier);
        carryingCapacityTotal.setText((total + carryMod) + "");
    }

    private void setPushTotal() {
        // Push is 30 × strength × multiplier, truncated, plus the modifier; e.g. strength 10,
        // Medium gives 300.
        int total = (int)(30 * strScore * sizeModifier);
        int pushMod = Util.getValue(pushModifier);
        pushTotal.setText((total + pushMod) + "");
    }

    private void setTotalWeight() {
        // A negative modifier may exceed the carried weight, so the sum is clamped; e.g. carrying
        // 20 with modifier -30 gives 0.
        totalWeight = carryingWeight + carryingWeightModifier;
        if (totalWeight < 0)
            totalWeight = 0;
        weightTotal.setText(Util.getWeight(totalWeight));
    }

    private void setEncumbered() {
        // Heavy is tested first because its threshold (10 × strength) is above the encumbered one
        // (5 × strength) for positive strength; reversing the order would label heavy loads as
        // merely Encumbered. With strength 10, a total of 60 shows Encumbered, 120 shows Heavily
        // Encumbered, and exactly 50 shows nothing because the comparison is strict.
        if (isHeavilyEncumbered()) {
            encumbered.setText("Heavily Encumbered");
            encumbered.setVisibility(View.VISIBLE);
        } else if (isEncumbered()) {
            encumbered.setText("Encumbered");
            encumbered.setVisibility(View.VISIBLE);
        } else {
            encumbered.setVisibility(View.GONE);
        }
    }

    private boolean isHeavilyEncumbered() {
        int heavilyEncumberedThreshold = 10 * strScore;
        return totalWeight > heavilyEncumberedThreshold;
    }

    private boolean isEncumbered() {
        int encumberedThreshold = 5 * strScore;
        return totalWeight > encumberedThreshold;
    }
}
