/*
 * Lists one checkbox per skill from the database for the Background being built in
 * AddBackgroundActivity. Each row is paired with a ProfWithDependents that tracks the user's tick
 * and whether the parent background already grants the skill. getNewProfs returns the ticked
 * skills. updateParentBackground, called by the basic-info page after a parent change, pushes the
 * new parent's grants into each row. Both need the rows built in onCreateView.
 */
package com.elvelia.ddnext.controllers.add_background;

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
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundSkillProfsFragment extends Fragment {

    /**
     * Most recently created instance, which getCtx hands to other pages.
     */
    private static AddBackgroundSkillProfsFragment context;
    private Background background;
    private SQLiteDatabase db;
    private List<ProfWithDependents> profs;
    private List<ListObject> skills;
    private LinearLayout skillsLayout;
    private LayoutInflater inflater;

    public static AddBackgroundSkillProfsFragment getCtx() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        db = AddBackgroundActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        background = AddBackgroundActivity.getContext().getBackground();


        View layout = inflater.inflate(
                R.layout.add_class_race_profs_fragment, container, false);
        this.inflater = inflater;

        TextView tvProfHeader = layout.findViewById(R.id.tvProfHeader);
        tvProfHeader.setText("Skill Proficiencies");

        skillsLayout = layout.findViewById(R.id.llProfs);

        // Rebuilt with the view so each entry pairs with one of the new rows.
        profs = new ArrayList<>();
        // Skills come in database order, which sets both the row order and the order getNewProfs
        // returns.
        skills = SkillsTable.getSkills(db);
        for (int i = 0; i < skills.size(); i++) {
            addRow(skills.get(i));
        }

        return layout;
    }

    /**
     * Returns new id and name pairs for rows whose user flag is set; rows the parent grants appear
     * only if also user-flagged.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> profs = new ArrayList<>();
        for (int i = 0; i < this.profs.size(); i++) {
            ProfWithDependents profWithDependents = this.profs.get(i);
            if (profWithDependents.isUserChecked()) {
                profs.add(new ListObject(profWithDependents.getId(), profWithDependents.getName()));
            }
        }
        return profs;
    }

    private void addRow(final ListObject prof) {
        View rowView = inflater.inflate(
                R.layout.single_edit_prof_row, skillsLayout, false);

        final CheckBox checkBox = rowView.findViewById(R.id.cbProf);
        checkBox.setText(prof.getName());

        skillsLayout.addView(rowView);

        // One flag for the parent's grant and one for this background's own proficiency, both
        // looked up by skill id.
        boolean isParentProficient = background.isParentSkillProficient(prof.getId());
        boolean isBackgroundProficient = background.isSkillProficient(prof.getId());

        final ProfWithDependents profWithDependents = new ProfWithDependents(
                prof.getId(), prof.getName(), checkBox, isBackgroundProficient, false, isParentProficient);

        profs.add(profWithDependents);

        // Set up before the initial setChecked, so a row that starts ticked passes through
        // setUserChecked as well.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                profWithDependents.setUserChecked(checked);
            }
        });

        checkBox.setChecked(isParentProficient || isBackgroundProficient);
        // ProfWithDependents decides from its flags whether the row can be toggled.
        checkBox.setEnabled(profWithDependents.isEnabled());
    }

    /**
     * Replaces each row's parent grant using the Background's current parent.
     */
    public void updateParentBackground() {
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(background.isParentSkillProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // Re-reads the database from the activity each time the page resumes.
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }
}
