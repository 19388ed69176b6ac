/*
 * Builds and shows a full-screen dice-rolling dialog as soon as it is constructed. Each die button
 * calls roll with its number of sides. A dice-count field updates numDice after a delay and turns
 * the advantage and disadvantage boxes off when more than one die is rolled. The two boxes cannot
 * both be checked. roll reads numDice and the boxes at click time and writes its message into the
 * result view.
 */
package com.elvelia.ddnext.controllers.playing_mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;

import java.util.List;

public class RollDicePopup {

    /**
     * One button per die size; each is bound to roll with its side count, and all use the same
     * listener pattern.
     */
    private ImageButton die2, die4, die6, die8, die10, die12, die20, die100;
    private CheckBox advantage, disadvantage;
    private TextView result;

    /**
     * Number of dice per roll, kept at 1 or more; it decides whether roll uses the single-die
     * advantage path or the summed path.
     */
    private int numDice;


    public RollDicePopup(LayoutInflater inflater, DDNextContext context){
        View view = inflater.inflate(R.layout.roll_dice_popup, null);

        this.die2 = view.findViewById(R.id.img2);
        this.die4 = view.findViewById(R.id.img4);
        this.die6 = view.findViewById(R.id.img6);
        this.die8 = view.findViewById(R.id.img8);
        this.die10 = view.findViewById(R.id.img10);
        this.die12 = view.findViewById(R.id.img12);
        this.die20 = view.findViewById(R.id.img20);
        this.die100 = view.findViewById(R.id.img100);

        this.die2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(2);
            }
        });
        Util.enableHapticFeedback(this.die2);

        this.die4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(4);
            }
        });
        Util.enableHapticFeedback(this.die4);

        this.die6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(6);
            }
        });
        Util.enableHapticFeedback(this.die6);

        this.die8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(8);
            }
        });
        Util.enableHapticFeedback(this.die8);

        this.die10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(10);
            }
        });
        Util.enableHapticFeedback(this.die10);

        this.die12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(12);
            }
        });
        Util.enableHapticFeedback(this.die12);

        this.die20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(20);
            }
        });
        Util.enableHapticFeedback(this.die20);

        this.die100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roll(100);
            }
        });
        Util.enableHapticFeedback(this.die100);

        this.advantage =  view.findViewById(R.id.cbAdvantage);
        this.disadvantage = view.findViewById(R.id.cbDisadvantage);

        final EditText numDiceView = view.findViewById(R.id.etNumDice);
        // Starts at 1, so a roll made before anything is typed, or before the delayed watcher
        // runs, rolls one die.
        this.numDice = 1;
        // The recount is handed to DelayedTextWatcher with a 250 delay instead of running here on
        // each keystroke. The cast needs the field's context to be an Activity, or it throws
        // ClassCastException.
        numDiceView.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                numDice = Util.getValue(numDiceView);
                // A count of 0 falls back to 1, so roll never asks for zero dice.
                if(numDice == 0){
                    numDice = 1;
                }

                // Advantage applies only to a single die. Both boxes are unchecked before being
                // disabled, so they start clear when the count returns to 1.
                boolean enabled = numDice == 1;
                if(!enabled){
                    advantage.setChecked(false);
                    disadvantage.setChecked(false);
                }
                advantage.setEnabled(enabled);
                disadvantage.setEnabled(enabled);
            }
        }, (Activity) numDiceView.getContext()));

        this.result = view.findViewById(R.id.tvResult);

        // Checking one box unchecks the other. Unchecking does nothing, so both may be off. The
        // unchecked box's own listener gets false and returns without changing anything, so the
        // two listeners cannot loop.
        this.advantage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    disadvantage.setChecked(false);
                }
            }
        });

        this.disadvantage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    advantage.setChecked(false);
                }
            }
        });

        // The only button is a negative "Ok" with no listener, which just closes the dialog.
        AlertDialog alert = new AlertDialog.Builder(context, R.style.ddnext_dialog)
                .setTitle("Roll Dice")
                .setView(view)
                .setNegativeButton("Ok", null)
                .create();

        alert.show();

        Util.setPopupFullScreen(alert);
    }

    /**
     * With one die, two values are drawn and Advantage picks the result from the box states; the
     * message lists both values only when a box is checked. With several dice, Advantage is
     * ignored. For example, three d6 rolling 2, 5 and 4 show "Result: 11 (2+5+4)".
     */
    private void roll(int diceSides){
        String msg;

        if(this.numDice == 1){
            Advantage advantageObj = new Advantage(this.advantage.isChecked(), this.disadvantage.isChecked());
            // Two values are always drawn, even with neither box checked, so Advantage always has
            // a pair to choose from.
            List<Integer> rolls = Util.randomRoll(1, diceSides, 2);
            int roll1 = rolls.get(0);
            int roll2 = rolls.get(1);

            int result = advantageObj.getResult(roll1, roll2);

            if(this.advantage.isChecked() || this.disadvantage.isChecked()){
                msg = "Roll One: " + roll1 + "\nRoll Two: " + roll2 + "\nResult: " + result;
            }
            else{
                msg = "Result: " + result;
            }
        }
        else{
            List<Integer> rolls = Util.randomRoll(1, diceSides, this.numDice);
            msg = "Result: " + getTotal(rolls) + " (" + getRollsString(rolls) + ")";
        }

        this.result.setText(msg);
        this.result.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the values with "+", adding the separator before every value except the first. For
     * example, [2, 5, 4] gives "2+5+4"; an empty list gives "".
     */
    private String getRollsString(List<Integer> rolls){
        String str = "";
        for(int i = 0; i < rolls.size(); i++){
            if(!str.isEmpty()){
                str += "+";
            }
            str += String.valueOf(rolls.get(i));
        }

        return str;
    }

    /**
     * Sums the values; an empty list gives 0.
     */
    private int getTotal(List<Integer> rolls){
        int total = 0;
        for(int i = 0; i < rolls.size(); i++){
            total += rolls.get(i);
        }

        return total;
    }
}
