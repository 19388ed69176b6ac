/*
 * Lists one checkbox per ability from the database as the saving-throw choices for the Background
 * being built in AddBackgroundActivity. Each row is paired with a ProfWithDependents that holds
 * the user's tick and whether the parent background grants that save. getNewProfs reports the
 * ticked rows, and updateParentBackground re-applies the parent's grants after the basic-info page
 * changes the parent. Both rely on onCreateView having built the rows.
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
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundSavingThrowProfsFragment extends Fragment {

    /**
     * Latest created instance, returned by getCtx so other pages can call into this one.
     */
    private static AddBackgroundSavingThrowProfsFragment context;
    private Background background;
    private SQLiteDatabase db;
    private List<ProfWithDependents> profs;
    private List<ListObject> abilities;
    private LinearLayout abilitiesLayout;
    private LayoutInflater inflater;

    public static AddBackgroundSavingThrowProfsFragment getCtx() {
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
        tvProfHeader.setText("Saving Throw Proficiencies");

        abilitiesLayout = layout.findViewById(R.id.llProfs);

        // Cleared whenever the view is rebuilt, so it lines up with the new rows.
        profs = new ArrayList<>();
        // Ability abbreviations serve as row labels; their ids are what the Background is checked
        // against.
        abilities = AbilitiesTable.getAbilityAbbr(db);
        for (int i = 0; i < abilities.size(); i++) {
            addRow(abilities.get(i));
        }

        return layout;
    }

    /**
     * Collects ticked rows in the order they were added, as new id and name pairs; an empty list
     * means nothing is ticked.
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
                R.layout.single_edit_prof_row, abilitiesLayout, false);

        final CheckBox checkBox = rowView.findViewById(R.id.cbProf);
        checkBox.setText(prof.getName());

        abilitiesLayout.addView(rowView);

        // The parent flag reflects what the chosen parent grants; the other reflects what this
        // background already has.
        boolean isParentProficient = background.isParentSavingThrowProficient(prof.getId());
        boolean isBackgroundProficient = background.isSavingThrowProficient(prof.getId());

        final ProfWithDependents profWithDependents = new ProfWithDependents(
                prof.getId(), prof.getName(), checkBox, isBackgroundProficient, false, isParentProficient);

        profs.add(profWithDependents);

        // Registered before the initial setChecked, so a row that starts ticked is also recorded
        // as user-checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                profWithDependents.setUserChecked(checked);
            }
        });

        checkBox.setChecked(isParentProficient || isBackgroundProficient);
        // ProfWithDependents sets the enabled state from the two flags above.
        checkBox.setEnabled(profWithDependents.isEnabled());
    }

    /**
     * Re-reads each row's parent grant from the Background, whose parent the basic-info page has
     * just replaced.
     */
    public void updateParentBackground() {
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(background.isParentSavingThrowProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // Fetches the database from the activity again on every resume.
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }

}
