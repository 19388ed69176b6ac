/*
 * Checks the point-buy popup of the character editor's ability score page. The tests open the
 * editor from the app's start, press the plus and minus buttons a set number of times, and compare
 * the running "spent / budget" text, which buttons are enabled, and the rolls written back to the
 * score page. They also check the confirmation and refusal dialogs raised by Done, and the cost
 * settings dialog that changes the budget and per-score costs.
 */
package com.elvelia.ddnext.backgrounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterAbilityScoresFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: point buy in the character editor spends the budget on ability scores at the table's
 * costs (8 is free, 9-13 one point each, 14 and 15 two each; 27 points).
 */
public class PointBuyTest extends AppTest
{
    /**
     * Plus buttons in ability order STR, DEX, CON, INT, WIS, CHA, used to check that all of them
     * are disabled at once.
     */
    private static final int[] PLUS = {R.id.btnStrPlus, R.id.btnDexPlus, R.id.btnConPlus, R.id.btnIntPlus, R.id.btnWisPlus, R.id.btnChaPlus};
    /**
     * Roll fields on the score page, in the same ability order as PLUS.
     */
    private static final int[] ROLLS = {R.id.etStrRoll, R.id.etDexRoll, R.id.etConRoll, R.id.etIntRoll, R.id.etWisRoll, R.id.etChaRoll};

    /**
     * Spends exactly the budget and checks that Done closes the popup and writes each score into
     * the editor's roll fields.
     */
    @Test
    public void spentPointsBecomeTheScores() throws Exception
    {
        View scores = openEditorScores();
        Dialog popup = usePoints(scores);
        // Worked cost: seven steps take STR from 8 to 15, costing five one-point steps to 13 plus
        // two each for 14 and 15, so 9; DEX the same, 9; CON six steps to 14 is 7; INT and WIS one
        // point each; 9 + 9 + 7 + 1 + 1 = 27.
        click(popup, R.id.btnStrPlus, 7);
        click(popup, R.id.btnDexPlus, 7);
        click(popup, R.id.btnConPlus, 6);
        click(popup, R.id.btnIntPlus, 1);
        click(popup, R.id.btnWisPlus, 1);
        assertEquals("27 / 27", text(popup, R.id.tvPointsSpent));
        popup.findViewById(R.id.btnDone).performClick();
        idle();

        assertFalse(popup.isShowing());
        // CHA was never raised, so it keeps the free base of 8.
        String[] expected = {"15", "15", "14", "9", "9", "8"};
        for (int i = 0; i < ROLLS.length; i++)
        {
            assertEquals(expected[i], ((EditText) scores.findViewById(ROLLS[i])).getText().toString());
        }
    }

    /**
     * Walks the point costs step by step, then checks that the plus buttons stop at the budget,
     * that Done asks or refuses for unspent or overspent points, and that a changed cost table
     * reprices scores already bought.
     */
    @Test
    public void costsAndBudgetLimitThePlusButtonsAndDone() throws Exception
    {
        View scores = openEditorScores();
        // Kept so the test can later show that a cancelled Done did not write the popup's scores
        // into the editor.
        String strRoll = ((EditText) scores.findViewById(R.id.etStrRoll)).getText().toString();
        Dialog popup = usePoints(scores);
        assertEquals("0 / 27", text(popup, R.id.tvPointsSpent));
        click(popup, R.id.btnStrPlus, 5);
        // Five steps, 8 to 13, at one point each.
        assertEquals("5 / 27", text(popup, R.id.tvPointsSpent));
        click(popup, R.id.btnStrPlus, 1);
        assertEquals("13 to 14 costs two", "7 / 27", text(popup, R.id.tvPointsSpent));
        click(popup, R.id.btnStrPlus, 1);
        click(popup, R.id.btnDexPlus, 7);
        click(popup, R.id.btnConPlus, 5);
        // 9 + 9 + 5 = 23: Con 13 to 14 costs two, and Int can still go up by one.
        click(popup, R.id.btnConPlus, 1);
        click(popup, R.id.btnIntPlus, 1);
        // Totals so far: STR 15 is 9, DEX 15 is 9, CON 14 is 7, INT 9 is 1.
        assertEquals("26 / 27", text(popup, R.id.tvPointsSpent));
        assertFalse("14 to 15 would go over", popup.findViewById(R.id.btnConPlus).isEnabled());
        // WIS 8 to 9 costs one, which still fits in the one point left.
        assertTrue(popup.findViewById(R.id.btnWisPlus).isEnabled());
        click(popup, R.id.btnWisPlus, 1);
        // At 27 of 27 even a one-point step would overspend, so every plus button is disabled.
        for (int plus : PLUS)
        {
            assertFalse(popup.findViewById(plus).isEnabled());
        }
        click(popup, R.id.btnStrMinus, 1);
        assertEquals("14 frees two", "25 / 27", text(popup, R.id.tvPointsSpent));

        // Unspent points ask first; "No" keeps the popup and the rolls as they were.
        popup.findViewById(R.id.btnDone).performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have some unspent points. Are you sure you want to continue?", shadowOf(ask).getMessage().toString());
        // The positive button here is the one that keeps the popup open and leaves the editor's
        // rolls unchanged.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(popup.isShowing());
        assertEquals(strRoll, ((EditText) scores.findViewById(R.id.etStrRoll)).getText().toString());

        // A budget of 0 is refused; a smaller budget leaves the points overspent and Done refuses.
        popup.findViewById(R.id.btnSetScoreCosts).performClick();
        idle();
        Dialog costs = latestDialog();
        ((EditText) costs.findViewById(R.id.etPointsToSpend)).setText("0");
        costs.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("\u2022 enter in a value greater than 0 for points to spend", text(latestDialog(), R.id.tvErrorItem));
        ((EditText) costs.findViewById(R.id.etPointsToSpend)).setText("20");
        ((EditText) costs.findViewById(R.id.et15Cost)).setText("10");
        costs.findViewById(R.id.btnSave).performClick();
        idle();
        assertFalse(costs.isShowing());
        // Trace: DEX 15 now costs 10, STR 14 and CON 14 cost 7 each, INT 9 and WIS 9 cost 1 each,
        // so 10 + 7 + 7 + 1 + 1 = 26 against the new budget of 20.
        assertEquals("Dex's 15 now costs 10", "26 / 20", text(popup, R.id.tvPointsSpent));
        popup.findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals("You spent more points than you have available. Please remove some points.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An overspent total blocks Done outright; the popup stays open for points to be removed.
        assertTrue(popup.isShowing());
    }

    /**
     * Goes from the app's start through Add Character, then takes the score page's view from its
     * fragment's static getCtx.
     */
    private static View openEditorScores() throws Exception
    {
        Activity main = start();
        main.findViewById(R.id.btnAddCharacter).performClick();
        startActivity(shadowOf(main).getNextStartedActivity());
        return AddEditCharacterAbilityScoresFragment.getCtx().getView();
    }

    /**
     * The point-buy popup is read as the newest dialog once the click has run.
     */
    private static Dialog usePoints(View scores)
    {
        scores.findViewById(R.id.btnUsePoints).performClick();
        idle();
        return latestDialog();
    }

    /**
     * Runs the looper once after all clicks rather than after each one; the spent-points text is
     * checked only after this.
     */
    private static void click(Dialog popup, int button, int times)
    {
        for (int i = 0; i < times; i++)
        {
            popup.findViewById(button).performClick();
        }
        idle();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
