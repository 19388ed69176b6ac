/*
 * Builds the race editor's tool proficiency page, grouping tools under their categories from
 * ToolCategoriesTable and adding one checkbox row per tool from ToolsTable. Every row, whatever
 * its category, goes into the single flat profs list as a ProfWithDependents holding the race's
 * own flag and its parent's flag. The activity reads checked tools through getNewProfs and calls
 * updateParentRace when the parent changes; both rely on onCreateView having filled profs.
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
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class AddRaceToolProfsFragment extends Fragment {
    /**
     * Last instance whose onCreate ran, returned by getCtx(); null until then.
     */
    private static AddRaceToolProfsFragment context;

    private SQLiteDatabase db;
    private Race race;
    private List<ProfWithDependents> profs;
    private LayoutInflater inflater;
    private LinearLayout categoriesLayout;

    public static AddRaceToolProfsFragment getCtx() {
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
        // The race is read from AddRaceActivity on every view creation.
        race = AddRaceActivity.getContext().getRace();

        View view = inflater.inflate(R.layout.add_class_race_profs_fragment, container, false);
        this.inflater = inflater;
        TextView tvProfHeader = view.findViewById(R.id.tvProfHeader);

        tvProfHeader.setText("Tool Proficiencies");
        categoriesLayout = view.findViewById(R.id.llProfs);
        // profs is reset before the categories are built, so it holds exactly the rows of this
        // view.
        profs = new ArrayList<>();
        List<ListObject> categories = ToolCategoriesTable.getToolCategories(db);

        // Categories appear in query order; a category with no tools still gets its header.
        for (int i = 0; i < categories.size(); i++) {
            addToolCategory(categories.get(i), db);
        }

        return view;
    }

    /**
     * Returns the id and name of checked tools across all categories, in display order; the list
     * is empty when none is set.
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

    /**
     * Builds one category block. Its tool rows are added to the block's own llTools before the
     * block itself is attached to categoriesLayout.
     */
    private void addToolCategory(ListObject toolCategory, SQLiteDatabase db) {
        View view = inflater.inflate(R.layout.single_tool_category, categoriesLayout, false);
        TextView tvToolCategory = view.findViewById(R.id.tvToolCategory);

        tvToolCategory.setText(toolCategory.getName());
        LinearLayout llTools = view.findViewById(R.id.llTools);

        List<ListObject> tools = ToolsTable.getToolsByCategoryId(db, toolCategory.getId());

        for (int i = 0; i < tools.size(); i++) {
            addRow(tools.get(i), llTools);
        }

        categoriesLayout.addView(view);
    }

    private void addRow(ListObject data, LinearLayout toolsLayout) {
        // prof is the parent race's tool proficiency and userProf the race's own; both go into the
        // entry along with the checkbox.
        boolean prof = race.isParentToolProficient(data.getId());
        boolean userProf = race.isToolProficient(data.getId());
        View view = inflater.inflate(R.layout.single_edit_prof_row, toolsLayout, false);
        CheckBox cbProf = view.findViewById(R.id.cbProf);

        cbProf.setText(data.getName());
        toolsLayout.addView(view);

        final ProfWithDependents newProf = new ProfWithDependents(data.getId(), data.getName(), cbProf, userProf, false, prof);
        profs.add(newProf);

        // Set before setChecked below, so the initial check also passes through setUserChecked if
        // it changes the box.
        cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newProf.setUserChecked(isChecked);
            }
        });

        // Checked when either race has the tool; the entry's isEnabled decides whether it can be
        // toggled.
        cbProf.setChecked(prof || userProf);
        cbProf.setEnabled(newProf.isEnabled());
    }

    /**
     * Refreshes only the parent flag of every tool entry, across all categories; user flags are
     * untouched.
     */
    public void updateParentRace() {
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(race.isParentToolProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // The database is fetched again from the activity on every resume, replacing the one set
        // in onCreate.
        db = AddRaceActivity.getContext().getDB();
        super.onResume();
    }
}
