/*
 * Builds the health step of the character editor: two modifier fields, the use max and use half
 * max result options, a max HP label, and one AddCharacterSingleClassHealth row per chosen class.
 * Edits to the fields and options are written straight to the PlayerCharacter and pushed to every
 * row, and the label is rebuilt from the character's max HP. Rows follow the same order as the
 * character's chosen classes and as the child views of the results layout, and the index-based
 * add, update and remove methods depend on that alignment. The last created instance is exposed
 * through getCtx.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharactersHealthFragment extends Fragment {
    private static AddEditCharactersHealthFragment context;

    private LayoutInflater inflater;

    private PlayerCharacter playerCharacter;

    private EditText hpGainMod, maxHpMod;

    /**
     * Cached copy of the gain modifier, handed to each new row and to existing rows on change;
     * kept in step with the character by setHpGainMod and the field's text watcher.
     */
    private int hpGainModValue;

    private LinearLayout classHealthGainResultsLayout;
    /**
     * Row i matches child view i of classHealthGainResultsLayout and chosen class i of the
     * character.
     */
    List<AddCharacterSingleClassHealth> classHealthGainResults;

    private CheckBox useMax, useHalfMaxResult;

    private TextView maxHp;

    public static AddEditCharactersHealthFragment getCtx() { return context; }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;

        // Create the class health gain result list
        classHealthGainResults = new ArrayList<>();

        // Get data from activity
        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();
        View rootView = inflater.inflate(R.layout.add_character_health, container, false);

        hpGainMod = (EditText)rootView.findViewById(R.id.etHpGainMod);
        classHealthGainResultsLayout = (LinearLayout)rootView.findViewById(R.id.llClassHealthGainResults);
        maxHp = (TextView)rootView.findViewById(R.id.tvMaxHealth);
        maxHpMod = (EditText)rootView.findViewById(R.id.etMaxHpMod);

        useMax = (CheckBox)rootView.findViewById(R.id.cbUseMax);
        useHalfMaxResult = (CheckBox)rootView.findViewById(R.id.cbUseHalfMaxResult);

        useMax.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other box fires its listener with false, which clears that flag
                // on the character and on every row, so at most one of the two options stays on.
                if(isChecked) useHalfMaxResult.setChecked(false);
                playerCharacter.setUseMax(isChecked);
                for(int i = 0; i < classHealthGainResults.size(); i++) classHealthGainResults.get(i).setUseMax(isChecked);
            }
        });
        // The listener is already attached, so this writes the stored value back to the character;
        // no rows exist yet, so they receive the flags through addClassRow instead.
        useMax.setChecked(playerCharacter.isUseMax());

        useHalfMaxResult.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) useMax.setChecked(false);
                playerCharacter.setUseHalfMaxResult(isChecked);
                for(int i = 0; i < classHealthGainResults.size(); i++) classHealthGainResults.get(i).setUseHalfMax(isChecked);
            }
        });
        useHalfMaxResult.setChecked(playerCharacter.isUseHalfMaxResult());

        hpGainMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                // The field is updated before the rows, because updateHpGainModifiers hands out
                // this field rather than reading the text.
                hpGainModValue = Util.getValue(hpGainMod);
                playerCharacter.setHpGainModifier(hpGainModValue);
                updateHpGainModifiers();
                updateMaxHealth();
            }
        }, (Activity) hpGainMod.getContext(), hpGainMod, 8));

        maxHpMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int maxHpModValue = Util.getValue(maxHpMod);
                playerCharacter.setMaxHpModifier(maxHpModValue);
                updateMaxHealth();
            }
        }, (Activity) maxHpMod.getContext(), maxHpMod, 8));

        // Set values
        setHpGainMod();
        // setHpGainMod above fills hpGainModValue before the rows are created, because addClassRow
        // passes it into each row's constructor.
        setMaxHpMod();

        List<ChosenClassSubclass> chosenClassSubclasses = playerCharacter.getChosenClassSubclasses();

        // Get if is only one class
        boolean isOnlyClass = chosenClassSubclasses.size() == 1;

        for(int i = 0; i < chosenClassSubclasses.size(); i++) {
            ChosenClassSubclass charClass = chosenClassSubclasses.get(i);
            // Example: with two classes the first row gets isFirst true and both rows get
            // isOnlyClass false; with a single class its row gets both true.
            addClassRow(charClass, i == 0, isOnlyClass, useHalfMaxResult.isChecked(), useMax.isChecked());
        }

        hpGainMod.requestFocus();

        return rootView;
    }

    private void addClassRow(ChosenClassSubclass charClass, boolean isFirst, boolean isOnlyClass, boolean useHalf, boolean useMax) {
        AddCharacterSingleClassHealth healthRow = new AddCharacterSingleClassHealth(classHealthGainResultsLayout, inflater, playerCharacter, charClass, hpGainModValue, isFirst, isOnlyClass, useHalf, useMax);
        classHealthGainResultsLayout.addView(healthRow.getView());
        classHealthGainResults.add(healthRow);
    }

    private void setHpGainMod() {
        hpGainModValue = playerCharacter.getHpGainModifier();
        // A zero modifier shows as an empty field rather than as 0.
        hpGainMod.setText(hpGainModValue != 0 ? hpGainModValue + "" : "");
        Util.initializeMaxLength(hpGainMod, hpGainModValue, 8);
    }

    private void setMaxHpMod() {
        int maxHpModValue = playerCharacter.getMaxHpModifier();
        maxHpMod.setText(maxHpModValue != 0 ? maxHpModValue + "" : "");
        Util.initializeMaxLength(maxHpMod, maxHpModValue, 8);
    }

    /**
     * Example: a max HP of 24 gives the label text "24 + ".
     */
    public void updateMaxHealth() {
        String value = playerCharacter.getMaxHP() + " + ";
        maxHp.setText(value);
    }

    public void updateHpGainModifiers() {
        for(int i = 0; i < classHealthGainResults.size(); i++) {
            AddCharacterSingleClassHealth healthGain = classHealthGainResults.get(i);
            healthGain.setHpGainMod(hpGainModValue);
        }
    }

    public void updateAbilityModifiers() {
        for(int i = 0; i < classHealthGainResults.size(); i++) {
            AddCharacterSingleClassHealth healthGain = classHealthGainResults.get(i);
            healthGain.updateAbilityModifiers();
        }
        updateMaxHealth();
    }

    /**
     * A row added this way is never first, and once it exists the first row can no longer be the
     * only class.
     */
    private void addClass(ChosenClassSubclass charClass) {
        addClassRow(charClass, false, false, useHalfMaxResult.isChecked(), useMax.isChecked());
        classHealthGainResults.get(0).setIsOnlyClass(false);
    }

    /**
     * Removes the same index from the layout and from the row list to keep them aligned; when one
     * row is left it is marked as the only class again.
     */
    public void removeClass(int classIndex) {
        classHealthGainResultsLayout.removeViewAt(classIndex);
        classHealthGainResults.remove(classIndex);
        if(classHealthGainResults.size() == 1) classHealthGainResults.get(0).setIsOnlyClass(true);
    }

    private void updateClass(int index, ChosenClassSubclass charClass) {
        AddCharacterSingleClassHealth healthGain = classHealthGainResults.get(index);
        healthGain.setChosenClassSubclass(charClass);
    }

    /**
     * An index at or beyond the row count means a new class, so a row is appended; otherwise the
     * existing row takes the class now at that index. Example: with two rows, index 2 appends and
     * index 1 updates. The character's chosen class list must already hold that index.
     */
    public void updateClass(int classIndex) {
        if(classIndex >= classHealthGainResults.size()) addClass(playerCharacter.getChosenClassSubclasses().get(classIndex));
        else updateClass(classIndex, playerCharacter.getChosenClassSubclasses().get(classIndex));
        updateMaxHealth();
    }

    public void updateClassLevel(int index) {
        // The row refreshes itself from its class's level, then the label is rebuilt from the
        // character's max HP.
        classHealthGainResults.get(index).updateClassLevel();
        updateMaxHealth();
    }

    /**
     * Gathers every row's messages in row order into one flat list; an empty list means no row
     * reported anything.
     */
    public List<String> validateHealthGainResults() {
        List<String> results = new ArrayList<>();

        for(int i = 0; i < classHealthGainResults.size(); i++) {
            List<String> classResults = classHealthGainResults.get(i).validateHealthGainResults();
            for(int j = 0; j < classResults.size(); j++) {
                results.add(classResults.get(j));
            }
        }

        return results;
    }
}
