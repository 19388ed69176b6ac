/*
 * Lists one checkbox for each class level from 1 to 20 and checks those found in the class's
 * ability score increases; getAbilityScoreIncreases reads the checked levels back.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;

import java.util.ArrayList;
import java.util.List;

public class AddClassAbilityScoreIncreasesFragment extends Fragment {

    /**
     * Set in onCreate, so getCtx returns the most recently created instance, or null before any.
     */
    private static AddClassAbilityScoreIncreasesFragment context;
    public static AddClassAbilityScoreIncreasesFragment getCtx() {
        return context;
    }

    protected LayoutInflater inflater;

    protected SQLiteDatabase db;

    protected CharacterClass characterClass;

    List<CheckBox> levels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        db = AddClassActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        characterClass = AddClassActivity.getContext().getCharacterClass();
        
        View layout = inflater.inflate(R.layout.add_class_ability_score_increases_fragment, container, false);
        this.inflater = inflater;

        LinearLayout abilityScoreLevels = (LinearLayout) layout.findViewById(R.id.llAbilityScoreIncreases);
        levels = new ArrayList<>();
        List<Integer> increasesList = characterClass.getAbilityScoreIncreases();
        for (int i = 1; i <= 20; i ++) {
            addLevel(abilityScoreLevels, i, increasesList.contains(i));
        }

        return layout;
    }

    protected void addLevel(LinearLayout abilityScoreLevels, int level, boolean checked) {
        View tmpLayout = inflater.inflate(R.layout.add_class_profs_primary_secondary, abilityScoreLevels, false);
        CheckBox cb = (CheckBox) tmpLayout.findViewById(R.id.cbPrimarySecondary);
        // Every row inflates the same layout, so all checkboxes share one id; turning off state
        // saving keeps the restored view state from overriding the values set here.
        cb.setSaveEnabled(false);
        levels.add(cb);
        cb.setText("Level " + level);
        cb.setChecked(checked);
        abilityScoreLevels.addView(tmpLayout);
    }

    @Override
    public void onResume() {
        db = AddClassActivity.getContext().getDB();
        super.onResume();
    }

    /**
     * Requires onCreateView to have run, since levels is only assigned there.
     */
    public List<Integer> getAbilityScoreIncreases() {
        List<Integer> increases = new ArrayList<>();
        // Position i holds level i + 1 because rows were added in order from 1; checking levels 4
        // and 8 returns [4, 8].
        for (int i = 0; i < levels.size(); i ++) {
            CheckBox level = levels.get(i);
            if (level.isChecked()) {
                increases.add(i+1);
            }
        }
        return increases;
    }
}
