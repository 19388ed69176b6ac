/*
 * Lets the user spend a fixed number of ability score increases across the six abilities during a
 * level up. onCreateView copies the character's scores into values and into a frozen
 * originalValues, in the order Str, Dex, Con, Int, Wis, Cha. It wires one minus/plus pair per
 * index. Every click changes values and numSpent, and then setValues redraws all six rows and
 * re-evaluates which buttons are enabled. setNumPoints must be called before the view is created,
 * because numToSpend drives both the counter and the plus buttons. save writes back only the
 * abilities whose value changed, then asks the activity to refresh its ability display.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class ImproveAbilityFragment extends LevelUpPage {

    /**
     * Increases used so far and increases allowed; the plus buttons turn off once numSpent reaches
     * numToSpend.
     */
    private int numSpent, numToSpend;
    private TextView pointsSpent;
    private TextView strValue, dexValue, conValue, intValue, wisValue, chaValue;
    private Button strPlus, dexPlus, conPlus, intPlus, wisPlus, chaPlus;
    private Button strMinus, dexMinus, conMinus, intMinus, wisMinus, chaMinus;
    /**
     * Working scores, indexes 0 to 5 in Str, Dex, Con, Int, Wis, Cha order.
     */
    List<Integer> values;
    private LayoutInflater inflater;
    /**
     * Scores as they were when the view was created; a minus button is enabled only while its
     * score is above this value.
     */
    List<Integer> originalValues;
    private View view;
    private PlayerCharacter playerCharacter;
    /**
     * Set to the most recently created instance in onCreateView and returned by getCtx; null
     * before any view is created.
     */
    private static ImproveAbilityFragment context;
    /**
     * Read from the character when the view is created; when true, no score can be raised past 20.
     */
    private boolean restrictToTwenty;

    public static ImproveAbilityFragment getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Globals assignments
        context = this;
        this.inflater = inflater;

        // Creating the view
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        view = inflater.inflate(R.layout.improve_ability_popup, container, false);

        // Variables
        values = new ArrayList<Integer>();
        originalValues = new ArrayList<Integer>();
        numSpent = 0;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        restrictToTwenty = playerCharacter.isRestrictToTwenty();

        // Creating the values
        values.add(playerCharacter.getStr().getScore());
        values.add(playerCharacter.getDex().getScore());
        values.add(playerCharacter.getCon().getScore());
        values.add(playerCharacter.getIntelligence().getScore());
        values.add(playerCharacter.getWis().getScore());
        values.add(playerCharacter.getCha().getScore());
        originalValues.add(values.get(0));
        originalValues.add(values.get(1));
        originalValues.add(values.get(2));
        originalValues.add(values.get(3));
        originalValues.add(values.get(4));
        originalValues.add(values.get(5));

        // Finding the UI elements
        pointsSpent = (TextView) view.findViewById(R.id.tvPointsSpent);
        strMinus = (Button) view.findViewById(R.id.btnStrMinus);
        strPlus = (Button) view.findViewById(R.id.btnStrPlus);
        strValue = (TextView) view.findViewById(R.id.tvStrValue);
        setListeners(strMinus, strPlus, 0);
        dexMinus = (Button) view.findViewById(R.id.btnDexMinus);
        dexPlus = (Button) view.findViewById(R.id.btnDexPlus);
        dexValue = (TextView) view.findViewById(R.id.tvDexValue);
        setListeners(dexMinus, dexPlus, 1);
        conMinus = (Button) view.findViewById(R.id.btnConMinus);
        conPlus = (Button) view.findViewById(R.id.btnConPlus);
        conValue = (TextView) view.findViewById(R.id.tvConValue);
        setListeners(conMinus, conPlus, 2);
        intMinus = (Button) view.findViewById(R.id.btnIntMinus);
        intPlus = (Button) view.findViewById(R.id.btnIntPlus);
        intValue = (TextView) view.findViewById(R.id.tvIntValue);
        setListeners(intMinus, intPlus, 3);
        wisMinus = (Button) view.findViewById(R.id.btnWisMinus);
        wisPlus = (Button) view.findViewById(R.id.btnWisPlus);
        wisValue = (TextView) view.findViewById(R.id.tvWisValue);
        setListeners(wisMinus, wisPlus, 4);
        chaMinus = (Button) view.findViewById(R.id.btnChaMinus);
        chaPlus = (Button) view.findViewById(R.id.btnChaPlus);
        chaValue = (TextView) view.findViewById(R.id.tvChaValue);
        setListeners(chaMinus, chaPlus, 5);

        // Setting the values
        setValues();

        // Returning the view
        return view;
    }

    /**
     * Warns only when fewer increases were spent than allowed. numSpent cannot pass numToSpend,
     * because plus is disabled once the limit is reached.
     */
    public List<String> getWarningItems() {

        // Returning if all the required ability score increases were used
        List<String> warningItems = new ArrayList<String>();
        if (numSpent < numToSpend) {
            warningItems.add("you have not spent all of your ability score increases");
        }
        return warningItems;
    }

    /**
     * Call before onCreateView so the counter and the plus buttons start from the right limit.
     */
    public void setNumPoints(int numPoints) {
        numToSpend = numPoints;
    }

    /**
     * Ability numbers for getAbility and the table run from 1 to 6, while the values list runs
     * from 0 to 5, so each call pairs them one apart.
     */
    public void save() {

        // Updating strength
        updateAbility(1, 0);

        // Updating dexterity
        updateAbility(2, 1);

        // Updating constitution
        updateAbility(3, 2);

        // Updating intelligence
        updateAbility(4, 3);

        // Updating wisdom
        updateAbility(5, 4);

        // Updating charisma
        updateAbility(6, 5);

        // Updating the ability scores in the activity
        PlayingActivity.getContext().updateAbilityScore();
    }

    /**
     * Stores a changed score as a roll: roll = new score - misc modifier - race modifier. For
     * example, a new score of 16 with misc 1 and race 2 saves a roll of 13. Unchanged scores are
     * skipped, so no write happens for them.
     */
    private void updateAbility(int abilityNum, int separateAbilitiesNum) {

        // Variables
        Ability ability = playerCharacter.getAbility(abilityNum);
        int score = ability.getScore();
        int newScore = values.get(separateAbilitiesNum);

        // Performing the ability update
        if (newScore != score) {

            // Executing the database update
            SQLiteDatabase db = PlayingActivity.getContext().getDB();
            int abilityMisc = ability.getMiscModifier();
            int abilityRoll = newScore - abilityMisc - ability.getRaceModifier();
            boolean restrictToTwenty = playerCharacter.isRestrictToTwenty();
            int characterId = playerCharacter.getId();
            // The in-memory ability gets the new roll as well as the database row.
            ability.setRoll(abilityRoll);
            CharactersTable.updateAbility(db, characterId, abilityNum, abilityRoll, abilityMisc, restrictToTwenty);
        }
    }

    private void setValues() {
        setValue(strMinus, strPlus, strValue, 0);
        setValue(dexMinus, dexPlus, dexValue, 1);
        setValue(conMinus, conPlus, conValue, 2);
        setValue(intMinus, intPlus, intValue, 3);
        setValue(wisMinus, wisPlus, wisValue, 4);
        setValue(chaMinus, chaPlus, chaValue, 5);
        pointsSpent.setText(numSpent + " / " + numToSpend);
    }

    /**
     * Minus is enabled only above the starting score. Plus needs increases left and, when
     * restricted, a score under 20. For example, with 1 of 2 spent and the restriction on, a score
     * of 19 keeps plus enabled and 20 disables it.
     */
    private void setValue(Button minus, Button plus, TextView value, int valuesNum) {

        // Variables
        int v = values.get(valuesNum);

        // Setting
        value.setText(v + "");
        minus.setEnabled(v > originalValues.get(valuesNum));
        plus.setEnabled(((!restrictToTwenty || v < 20) && numSpent < numToSpend));
    }

    /**
     * Both listeners change only values and numSpent, then call setValues, so the button states
     * always follow the latest counts.
     */
    private void setListeners(Button minus, Button plus, final int valuesNum) {

        // Listeners
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Updating
                int value = values.get(valuesNum) - 1;
                // The score is floored at 0 and numSpent at 0; since minus is only enabled above
                // the starting score, each minus undoes one earlier plus.
                if (value < 0) {
                    value = 0;
                }
                numSpent--;
                if (numSpent < 0) {
                    numSpent = 0;
                }

                // Setting
                values.set(valuesNum, value);
                setValues();
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Updating
                int value = values.get(valuesNum) + 1;
                // At the cap the score stays 20 and nothing is spent; otherwise one increase is
                // used.
                if (restrictToTwenty && value > 20) {
                    value = 20;
                }
                else {
                    numSpent++;
                }

                // Setting
                values.set(valuesNum, value);
                setValues();
            }
        });
    }
}
