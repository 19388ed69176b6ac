/*
 * Builds one checkbox row per language from LanguagesTable and tracks which of them the character
 * knows, separating languages granted by race, classes or background from those the user ticked.
 * Each row is backed by a ProfWithDependents in profs, and a checkbox listener keeps that object's
 * user flag in step with the box. After each change, setMessageVisibility recounts the free picks
 * against the character's allowance and shows or hides the prompt. The caller reads the result
 * through getNewProfs, and calls updateRaceClassBackgroundProfs after race, class or background
 * changes so the granted flags are recomputed.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterLanguageProfsFragment extends Fragment {
    private LinearLayout languagesLayout;
    private PlayerCharacter playerCharacter;
    private LayoutInflater inflater;
    private List<ListObject> languages;
    private TextView chooseExtraLanguage;
    private SQLiteDatabase db;
    private List<ProfWithDependents> profs;
    /**
     * Static handle to the fragment whose view was created most recently, so other screens can
     * reach it through getCtx; it stays null until onCreateView first runs.
     */
    private static AddEditCharacterLanguageProfsFragment context;

    public static AddEditCharacterLanguageProfsFragment getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;

        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();
        db = AddEditCharacterActivity.getContext().getDB();

        View view = inflater.inflate(R.layout.add_character_language_profs, container, false);

        chooseExtraLanguage = view.findViewById(R.id.tvChooseExtraLanguage);
        languagesLayout = view.findViewById(R.id.llLanguageProfs);

        profs = new ArrayList<>();

        // Every language gets a row, so profs ends up holding one entry per language, in table
        // order.
        languages = LanguagesTable.getLanguages(db);

        for (int i = 0; i < languages.size(); i++) {
            addRow(languages.get(i));
        }

        setMessageVisibility();

        return view;
    }

    /**
     * Returns every row whose user flag is set, as id and name pairs. Because the initial
     * setChecked in addRow also sets that flag, languages that are only granted by race, class or
     * background are included too.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> res = new ArrayList<>();

        for (int j = 0; j < profs.size(); j++) {
            ProfWithDependents p = profs.get(j);

            if(p.isUserChecked())
                res.add(new ListObject(p.getId(), p.getName()));
        }

        return res;
    }

    /**
     * A language counts as granted if the race, any chosen class or the chosen background gives
     * it; the background is skipped while none is chosen.
     */
    private boolean getDependentProf(int languageId) {
        boolean raceHasProf = playerCharacter.getRace().isLanguageProficient(languageId);
        boolean classHasProf = playerCharacter.isClassesLanguageProficient(languageId);
        boolean backgroundHasProf = playerCharacter.getChosenBackground() != null ?
                playerCharacter.getChosenBackground().isTotalLanguageProficient(languageId) : false;

        return raceHasProf || classHasProf || backgroundHasProf;
    }

    /**
     * The order matters here: the listener is attached before setChecked, so a row that starts
     * checked runs the listener once and its user flag starts true. A box starts unchecked and
     * only fires on a change, so rows that start unchecked never run the listener at this point.
     */
    private void addRow(final ListObject language) {
        View v = inflater.inflate(R.layout.single_edit_prof_row, languagesLayout, false);
        final CheckBox cb = v.findViewById(R.id.cbProf);

        cb.setText(language.getName());

        languagesLayout.addView(v);

        boolean dependentProf = getDependentProf(language.getId());
        boolean userProf = playerCharacter.isLanguageProficient(language.getId());
        final ProfWithDependents prof = new ProfWithDependents(language.getId(), language.getName(), cb, userProf, false, dependentProf);

        profs.add(prof);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setUserChecked(isChecked);
                setMessageVisibility();
            }
        });

        // Checked if the language is granted or the character already has it. The enabled state
        // then comes from the ProfWithDependents built above.
        cb.setChecked(dependentProf || userProf);
        cb.setEnabled(prof.isEnabled());
    }

    private void setMessageVisibility() {
        int count = 0;

        for(int i = 0; i < profs.size(); i++) {
            ProfWithDependents p = profs.get(i);

            // Granted languages are left out of the count, so only free picks use up the
            // allowance.
            if(p.isUserChecked() && !p.isDependentProf())
                count++;
        }

        int total = playerCharacter.getTotalNumLanguagesToChoose();

        chooseExtraLanguage.setText("Choose " + total + " extra languages of your choice");

        // For example, with total 2 and one free pick ticked the prompt shows; with two picks
        // ticked, or a total of 0, it is hidden. The text always states the full total, not the
        // number still left.
        chooseExtraLanguage.setVisibility(total > 0 && count < total ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputes only the granted flag of every existing row against the current race, classes and
     * background, then refreshes the prompt; no rows are added or removed.
     */
    public void updateRaceClassBackgroundProfs() {
        for (int j = 0; j < profs.size(); j++) {
            ProfWithDependents p = profs.get(j);
            p.setDependentProf(getDependentProf(p.getId()));
        }

        setMessageVisibility();
    }

    /**
     * Takes the database again from the static accessor each time the fragment resumes.
     */
    public void onResume() {
        AddEditCharacterActivity.getContext().getDs();

        db = DS.getDB();

        super.onResume();
    }
}
