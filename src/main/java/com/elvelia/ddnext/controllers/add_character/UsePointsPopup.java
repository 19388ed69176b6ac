/*
 * Shows a full-screen dialog where the user spreads a point budget over six ability scores, each
 * starting at 8, using a minus and a plus button per score. The cost of each score and the budget
 * come from AbilityPointCostsTable. After every change, setNumSpent recomputes the total cost and
 * then setValues refreshes each row, enabling plus only when the next step still fits the budget.
 * Done compares the total with the budget and hands the six scores to the ability scores fragment
 * through done(). A settings button opens SetAbilityPointCostsPopup with this instance, and
 * updatePointCosts reloads the costs and budget from the database.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.AbilityPointCostsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UsePointsPopup {
    private AlertDialog dialog;

    /**
     * Point cost for each score, keyed by score value; getCost assumes the keys run from 0 to size
     * minus 1.
     */
    private Map<Integer, Integer> costs;
    private int numToSpend;
    /**
     * Total cost of all six current scores; setNumSpent rebuilds it from scratch after each change
     * instead of adjusting it.
     */
    private int numSpent;

    /**
     * Scores in the order strength, dexterity, constitution, intelligence, wisdom, charisma,
     * matching the indices 0 to 5 passed to setListeners and setValue.
     */
    List<Integer> values;

    private TextView pointsSpent;
    private Button setScoreCosts;

    private Button strMinus;
    private Button strPlus;
    private TextView strValue;

    private Button dexMinus;
    private Button dexPlus;
    private TextView dexValue;

    private Button conMinus;
    private Button conPlus;
    private TextView conValue;

    private Button intMinus;
    private Button intPlus;
    private TextView intValue;

    private Button wisMinus;
    private Button wisPlus;
    private TextView wisValue;

    private Button chaMinus;
    private Button chaPlus;
    private TextView chaValue;

    private LinearLayout usePointsLayout;
    private Button doneBtn;

    /**
     * Lets the anonymous click listener hand this popup itself to SetAbilityPointCostsPopup.
     */
    private UsePointsPopup context;

    /**
     * When true, the plus handler caps a score at 20; show can change it before a later display.
     */
    private boolean restrictToTwenty;

    public UsePointsPopup(LinearLayout parent, final LayoutInflater inflater, boolean restrictToTwenty) {
        SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();

        context = this;
        this.restrictToTwenty = restrictToTwenty;

        values = new ArrayList<>(Arrays.asList(8, 8, 8, 8, 8, 8));
        costs = AbilityPointCostsTable.getCosts(db);
        numToSpend = AbilityPointCostsTable.getNumPointsToSpend(db);

        View layout = inflater.inflate(R.layout.use_points_popup, parent, false);

        usePointsLayout = (LinearLayout) layout.findViewById(R.id.llUsePoints);

        pointsSpent = (TextView) layout.findViewById(R.id.tvPointsSpent);
        setScoreCosts = (Button) layout.findViewById(R.id.btnSetScoreCosts);

        // Must run after pointsSpent is found, because it writes that label, and before setValues,
        // whose plus-button check reads numSpent.
        setNumSpent();

        setScoreCosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SetAbilityPointCostsPopup(usePointsLayout, inflater, context);
            }
        });

        strMinus = (Button) layout.findViewById(R.id.btnStrMinus);
        strPlus = (Button) layout.findViewById(R.id.btnStrPlus);
        strValue = (TextView) layout.findViewById(R.id.tvStrValue);
        setListeners(strMinus, strPlus, strValue, 0);

        dexMinus = (Button) layout.findViewById(R.id.btnDexMinus);
        dexPlus = (Button) layout.findViewById(R.id.btnDexPlus);
        dexValue = (TextView) layout.findViewById(R.id.tvDexValue);
        setListeners(dexMinus, dexPlus, dexValue, 1);

        conMinus = (Button) layout.findViewById(R.id.btnConMinus);
        conPlus = (Button) layout.findViewById(R.id.btnConPlus);
        conValue = (TextView) layout.findViewById(R.id.tvConValue);
        setListeners(conMinus, conPlus, conValue, 2);

        intMinus = (Button) layout.findViewById(R.id.btnIntMinus);
        intPlus = (Button) layout.findViewById(R.id.btnIntPlus);
        intValue = (TextView) layout.findViewById(R.id.tvIntValue);
        setListeners(intMinus, intPlus, intValue, 3);

        wisMinus = (Button) layout.findViewById(R.id.btnWisMinus);
        wisPlus = (Button) layout.findViewById(R.id.btnWisPlus);
        wisValue = (TextView) layout.findViewById(R.id.tvWisValue);
        setListeners(wisMinus, wisPlus, wisValue, 4);

        chaMinus = (Button) layout.findViewById(R.id.btnChaMinus);
        chaPlus = (Button) layout.findViewById(R.id.btnChaPlus);
        chaValue = (TextView) layout.findViewById(R.id.tvChaValue);
        setListeners(chaMinus, chaPlus, chaValue, 5);

        // Runs only once all six rows have their views assigned, because it updates every button
        // and label.
        setValues();

        doneBtn = (Button) layout.findViewById(R.id.btnDone);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overspending blocks closing, underspending asks for confirmation and applies
                // only on a yes, and an exact match applies at once.
                if (numSpent > numToSpend) {
                    new OkDialog(AddEditCharacterActivity.getContext(), "Too Many Points",
                            "You spent more points than you have available. Please remove some points.");
                } else if (numSpent < numToSpend) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            done();
                        }
                    };
                    new YesNoDialog(AddEditCharacterActivity.getContext(), "Unspent Points",
                            "You have some unspent points. Are you sure you want to continue?", dialogClickListener).show();
                } else {
                    done();
                }
            }
        });

        ((Button) layout.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without passing the scores on; values keeps its state, so show
                // reopens with the same scores.
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog
                .Builder(AddEditCharacterActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Use Points")
                .setView(layout)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Reopens the existing dialog with its kept scores after updating the cap flag.
     */
    public void show(boolean restrictToTwenty) {
        this.restrictToTwenty = restrictToTwenty;
        dialog.show();
    }

    /**
     * Reloads the budget and costs, then recomputes the total before refreshing the rows so the
     * plus buttons reflect the new costs.
     */
    public void updatePointCosts() {
        SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();

        numToSpend = AbilityPointCostsTable.getNumPointsToSpend(db);
        costs = AbilityPointCostsTable.getCosts(db);

        setNumSpent();
        setValues();
    }

    // Scores beyond the cost table use the cost of its last entry
    private int getCost(int score) {
        // For example, with costs keyed 0 to 15 (size 16), a score of 18 costs the same as 15.
        if (score >= costs.size()) {
            return costs.get(costs.size() - 1);
        } else {
            return costs.get(score);
        }
    }

    private void setNumSpent() {
        numSpent = getCost(values.get(0))
                + getCost(values.get(1))
                + getCost(values.get(2))
                + getCost(values.get(3))
                + getCost(values.get(4))
                + getCost(values.get(5));

        pointsSpent.setText(numSpent + " / " + numToSpend);
    }

    private void setValues() {
        setValue(strMinus, strPlus, strValue, 0);
        setValue(dexMinus, dexPlus, dexValue, 1);
        setValue(conMinus, conPlus, conValue, 2);
        setValue(intMinus, intPlus, intValue, 3);
        setValue(wisMinus, wisPlus, wisValue, 4);
        setValue(chaMinus, chaPlus, chaValue, 5);
    }

    private void setValue(Button minus, Button plus, TextView valueText, int index) {
        int value = values.get(index);
        int cost = getCost(value);
        int nextCost = 0;
        // At 20, nextCost stays 0, but plus is disabled there by the value < 20 test anyway.
        if (value < 20) {
            nextCost = getCost(value + 1);
        }
        // Extra points one step up would cost; e.g. if 13 costs 5 and 14 costs 7, upCost is 2, and
        // with 25 of 27 spent plus stays enabled because 25 + 2 ≤ 27.
        int upCost = nextCost - cost;

        valueText.setText("" + value);

        // Minus is disabled at 1, so the buttons never take a score below 1.
        minus.setEnabled(value > 1);
        plus.setEnabled(value < 20 && (numSpent + upCost) <= numToSpend);
    }

    private void setListeners(Button minus, Button plus, TextView valueText, final int index) {
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = values.get(index) - 1;
                if (value < 0) {
                    value = 0;
                }
                if (numSpent < 0) {
                    numSpent = 0;
                }
                values.set(index, value);
                // The total is recomputed before the rows refresh because every row's plus state
                // depends on it.
                setNumSpent();
                setValues();
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = values.get(index) + 1;
                // The cap applies only when restrictToTwenty is set; setValue separately disables
                // plus at 20.
                if (restrictToTwenty && value > 20) {
                    value = 20;
                }
                values.set(index, value);
                setNumSpent();
                setValues();
            }
        });
    }

    /**
     * Passes the six scores in index order to the ability scores fragment's updatePoints, then
     * closes the dialog.
     */
    public void done() {
        AddEditCharacterAbilityScoresFragment.getCtx().updatePoints(
                values.get(0),
                values.get(1),
                values.get(2),
                values.get(3),
                values.get(4),
                values.get(5)
        );
        dialog.dismiss();
    }
}
