/*
 * Shows a full-screen dialog for spending one hit die from a single row. The user types a roll or
 * asks for a random one, and the dialog shows roll plus modifier as the total. Apply recomputes
 * that total and asks for confirmation when it is below 1 or the roll is 0. It then consumes the
 * die on the row model, passes the total to HitDicePage and closes. All setup happens inside the
 * constructor; afterwards the object lives on only through the listeners it registers.
 */
package com.elvelia.ddnext.controllers.playing_mode.hit_dice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.character_info.health.HitDicePage;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.HitDice.HitDiceRemaining;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

public class UseHitDiePopup
{
    private HitDiceRemaining hitDiceRemaining;
    private EditText hitDieResult;
    private TextView resultTotal;
    /**
     * Read once from ability index 3 when the popup opens, so later changes to the character are
     * not picked up.
     */
    private int modifier;
    private int total;
    private AlertDialog dialog;
    private HitDicePage hitDicePage;

    public UseHitDiePopup(LinearLayout parent, LayoutInflater inflater, HitDiceRemaining hitDiceRemaining, final PlayerCharacter playerCharacter, HitDicePage hitDicePage)
    {
        this.hitDiceRemaining = hitDiceRemaining;
        this.hitDicePage = hitDicePage;

        final View view = inflater.inflate(R.layout.use_hit_dice_popup, parent, false);

        hitDieResult = view.findViewById(R.id.etHitDieResult);
        TextView resultModifier = view.findViewById(R.id.tvHitDieResultModifier);
        resultTotal = view.findViewById(R.id.tvHitDieResultTotal);
        Button rollForMe = view.findViewById(R.id.btnRollForMe);
        Button apply = view.findViewById(R.id.btnApply);
        Button cancel = view.findViewById(R.id.btnCancel);

        modifier = playerCharacter.getAbilityModifier(3);
        resultModifier.setText("+ " + modifier);
        // Before any roll is entered, the total equals the modifier alone.
        total = modifier;

        setTotal();

        hitDieResult.setHint("1-" + hitDiceRemaining.getSize());

        // On the typed-roll path, the watcher's Runnable rebuilds the total as roll plus modifier.
        // The context is cast to Activity, so this view must come from an Activity context or the
        // cast throws.
        hitDieResult.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable()
        {
            @Override
            public void run()
            {
                int result = Util.getValue(hitDieResult);
                total = result + modifier;
                setTotal();
            }
        }, (Activity) hitDieResult.getContext()));

        rollForMe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes a number from 1 to the die size into the field, which reaches the total
                // through the text watcher rather than directly.
                int result = Util.randomRoll(1, UseHitDiePopup.this.hitDiceRemaining.getSize());
                hitDieResult.setText("" + result);
            }
        });

        Util.enableHapticFeedback(rollForMe);

        apply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Recomputed here so Apply uses the current field even if the watcher has not run
                // yet.
                total = Util.getValue(hitDieResult) + modifier;
                setTotal();

                // Example: a roll of 1 with modifier -2 gives a total of -1 and the
                // negative-result warning, while a total of exactly 0 gets the zero-regain
                // wording. Only the Yes listener calls apply.
                if (total < 1)
                {
                    String title = total == 0 ? "Use with result of 0" : "Use with negative result";
                    String message = total == 0 ? "You will regain 0 hit points. Are you sure you want to continue?" : "You are about to lose hit points. Are you sure you want to continue?";

                    new YesNoDialog(PlayingActivity.getContext(), title, message, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            apply();
                        }
                    }).show();
                }
                else if (Util.getValue(hitDieResult) == 0)
                {
                    // Reached when the total is at least 1 but the roll field reads 0, for example
                    // a modifier of +2 with nothing rolled, giving a total of 2.
                    new YesNoDialog(PlayingActivity.getContext(), "No Result", "You didn't enter in a result. Are you sure you want to continue?", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            apply();
                        }
                    }).show();
                }
                else
                {
                    apply();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes without touching the die count or hit points.
                dialog.dismiss();
            }
        });

        String title = "Use 1d" + hitDiceRemaining.getSize() + " Hit Die";

        // The field is assigned after the listeners above capture it, which works because they
        // only run once the dialog is shown below.
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(title)
                .setView(view)
                .create();

        dialog.show();

        Util.setPopupFullScreen(dialog);
    }

    private void apply()
    {
        // The row drops a die first, then the page receives the total, and only then does the
        // popup close.
        hitDiceRemaining.useHitDie();
        hitDicePage.useHitDie(total);
        dialog.dismiss();
    }

    private void setTotal()
    {
        resultTotal.setText("= " + total);
    }
}
