/*
 * Builds the race editor's skill proficiency page, with one checkbox row per skill from
 * SkillsTable. Each row is tracked by a ProfWithDependents that holds the race's own flag and its
 * parent race's flag. The activity reads checked rows back through getNewProfs and calls
 * updateParentRace when the parent changes; both need onCreateView to have filled profs.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.SkillsTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class AddRaceSkillProfsFragment extends Fragment {
    /**
     * Last instance whose onCreate ran, returned by getCtx(); null until then.
     */
    private static AddRaceSkillProfsFragment context;

    private SQLiteDatabase db;
    private Race race;
    private List<ListObject> skills;
    private List<ProfWithDependents> profs;
    private LayoutInflater inflater;
    private LinearLayout skillsLayout;

    public static AddRaceSkillProfsFragment getCtx() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        db = AddRaceActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The race comes from AddRaceActivity each time the view is made, so a recreated view
        // reflects the current race.
        race = AddRaceActivity.getContext().getRace();

        View view = inflater.inflate(R.layout.add_class_race_profs_fragment, container, false);
        this.inflater = inflater;
        TextView tvProfHeader = view.findViewById(R.id.tvProfHeader);

        tvProfHeader.setText("Skill Proficiencies");
        skillsLayout = view.findViewById(R.id.llProfs);
        // profs is rebuilt from scratch on each view creation, with one entry per skill in query
        // order.
        profs = new ArrayList<>();
        skills = SkillsTable.getSkills(db);

        for (int i = 0; i < skills.size(); i++) {
            addRow(skills.get(i));
        }

        return view;
    }

    /**
     * Returns the id and name of each row whose user flag is set, in skill order; the list is
     * empty when none is set.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> newProfs = new ArrayList<>();

        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            if (prof.isUserChecked())
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
        }

        return newProfs;
    }

    private void addRow(ListObject data) {
        View view = inflater.inflate(R.layout.single_edit_prof_row, skillsLayout, false);
        CheckBox cbProf = view.findViewById(R.id.cbProf);

        cbProf.setText(data.getName());
        skillsLayout.addView(view);

        // prof is the parent race's skill proficiency and userProf the race's own; both go into
        // the entry along with the checkbox.
        final boolean prof = race.isParentSkillProficient(data.getId());
        final boolean userProf = race.isSkillProficient(data.getId());
        final ProfWithDependents newProf = new ProfWithDependents(data.getId(), data.getName(), cbProf, userProf, false, prof);
        profs.add(newProf);

        // Registered before setChecked below, so the initial check also reaches setUserChecked
        // when it changes the box.
        cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newProf.setUserChecked(isChecked);
            }
        });

        // Starts checked if either race has the skill; the entry's isEnabled decides whether it
        // can be toggled.
        cbProf.setChecked(prof || userProf);
        cbProf.setEnabled(newProf.isEnabled());
    }

    /**
     * Only refreshes each entry's parent flag from the race's current parent; user flags stay as
     * they are.
     */
    public void updateParentRace() {
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(race.isParentSkillProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // Fetches the database again on resume, replacing the one set in onCreate.
        db = AddRaceActivity.getContext().getDB();
        super.onResume();
    }
}
