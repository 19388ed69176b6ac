/*
 * Builds the page that edits a race's language proficiencies and how many extra languages it
 * grants. onCreateView lists every language from LanguagesTable as a checkbox row and pairs each
 * one with a ProfWithDependents tracking the user's choice and any proficiency inherited from the
 * parent race. updateParentRace is called from the basic-info page when the parent changes, and it
 * relies on the widgets and list built in onCreateView. getNewProfs and getNumLanguages return the
 * user's choices.
 */
package com.elvelia.ddnext.controllers.add_race;

import android.database.sqlite.SQLiteDatabase;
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
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class AddRaceLanguageProfsFragment extends Fragment {

    /**
     * The last created instance, set in onCreate, returned by getCtx and used by the basic-info
     * page to reach this fragment.
     */
    private static AddRaceLanguageProfsFragment context;

    private SQLiteDatabase db;
    private LayoutInflater inflater;
    private Race race;
    private LinearLayout languagesLayout;
    private List<ListObject> languages;
    private List<ProfWithDependents> profs;
    private EditText numLanguages;
    private TextView numLanguagesLabel;

    public static AddRaceLanguageProfsFragment getCtx() {
        return context;
    }

    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        db = AddRaceActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        race = AddRaceActivity.getContext().getRace();

        View v = inflater.inflate(R.layout.add_class_race_profs_fragment, container, false);
        this.inflater = inflater;

        TextView header = (TextView) v.findViewById(R.id.tvProfHeader);
        header.setText("Language Proficiencies");

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.llNumLanguages);
        ll.setVisibility(View.VISIBLE);
        numLanguages = (EditText) v.findViewById(R.id.etNumLanguages);
        numLanguagesLabel = (TextView) v.findViewById(R.id.tvNumLanguagesLabel);
        Util.setValue(numLanguages, race.getNumLanguages());

        languagesLayout = (LinearLayout) v.findViewById(R.id.llProfs);

        profs = new ArrayList<>();
        languages = LanguagesTable.getLanguages(db);
        for (int i = 0; i < languages.size(); i++) {
            addRow(languages.get(i));
        }

        return v;
    }

    /**
     * Returns only the rows the user has checked, as id and name pairs in language-table order;
     * the list is empty when none are checked.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> newProfs = new ArrayList<>();
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            if (!prof.isUserChecked()) {
                continue;
            }
            newProfs.add(new ListObject(prof.getId(), prof.getName()));
        }
        return newProfs;
    }

    private void addRow(ListObject lang) {
        View v = inflater.inflate(R.layout.single_edit_prof_row, languagesLayout, false);
        final CheckBox cb = (CheckBox) v.findViewById(R.id.cbProf);
        cb.setText(lang.getName());

        languagesLayout.addView(v);

        // Inherited proficiency comes from the parent race and user proficiency from the race
        // itself; either one makes the box start checked.
        boolean inheritedProf = race.isParentLanguageProficient(lang.getId());
        boolean userProf = race.isLanguageProficient(lang.getId());
        final ProfWithDependents prof = new ProfWithDependents(lang.getId(), lang.getName(), cb, userProf, false, inheritedProf);
        profs.add(prof);

        // The listener is registered before setChecked, so a row that starts checked also passes
        // through setUserChecked.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prof.setUserChecked(b);
            }
        });

        cb.setChecked(inheritedProf || userProf);
        cb.setEnabled(prof.isEnabled());
    }

    /**
     * Without a parent, or with a parent granting no languages, the label reads " additional
     * languages."; a parent total of 2 gives " + 2 additional languages.". Each row's dependent
     * flag is then reset from the new parent.
     */
    public void updateParentRace() {
        int numLangs = race.getParentRace() != null ? race.getParentRace().getTotalNumLanguages() : 0;

        if (numLangs == 0) {
            numLanguagesLabel.setText(" additional languages.");
        } else {
            numLanguagesLabel.setText(" + " + numLangs + " additional languages.");
        }

        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(race.isParentLanguageProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        db = AddRaceActivity.getContext().getDB();
        super.onResume();
    }

    public int getNumLanguages() {
        return Util.getValue(numLanguages);
    }
}
