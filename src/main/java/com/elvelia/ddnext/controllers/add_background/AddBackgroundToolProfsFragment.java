/*
 * Builds the tool-proficiency page of the add-background flow from the tool categories and tools
 * stored in the database, with one checkbox per tool grouped under its category. A nested panel
 * adds a number field and one checkbox per category for tools the background lets a character
 * choose. Every checkbox is backed by a ProfWithDependents built from the background's own flag
 * and its parent's flag. Callers read the choices back through getNewProfs, getNumTools and
 * getToolsToChoose, and call updateParentBackground after the parent background changes.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundToolProfsFragment extends Fragment
{
    /**
     * Holds the instance that last ran onCreate, so getCtx can hand the live fragment to other
     * classes; it is null until the first onCreate.
     */
    private static AddBackgroundToolProfsFragment context;
    private SQLiteDatabase db;
    private LayoutInflater inflater;
    private LinearLayout categoriesLayout;

    private Background background;
    private List<ProfWithDependents> profs;
    private ChooseFromToolsConfiguration chooseFromToolsConfiguration;

    public static AddBackgroundToolProfsFragment getCtx()
    {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = this;
        super.onCreate(savedInstanceState);
        // The database comes from the hosting activity, and onResume fetches it again, so the
        // onCreateView queries use whatever connection the activity held at onCreate.
        db = AddBackgroundActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The background must be read before ChooseFromToolsConfiguration is built below, because
        // that constructor reads the background's tool count and to-choose flags through the outer
        // fields.
        background = AddBackgroundActivity.getContext().getBackground();

        View view = inflater.inflate(R.layout.add_class_race_profs_fragment, container, false);
        this.inflater = inflater;
        TextView profHeader = (TextView) view.findViewById(R.id.tvProfHeader);
        profHeader.setText("Tool Proficiencies");

        categoriesLayout = (LinearLayout) view.findViewById(R.id.llProfs);
        // Rebuilt on every view creation so rows from an earlier view are dropped; each tool row
        // appended by addRow adds one entry.
        profs = new ArrayList<>();

        LinearLayout toolsConfigLayout = (LinearLayout) view.findViewById(R.id.llExtraInfo);
        chooseFromToolsConfiguration = new ChooseFromToolsConfiguration(toolsConfigLayout, inflater);
        toolsConfigLayout.addView(chooseFromToolsConfiguration.getView());

        // The configuration panel reads the same category list, so each category is shown both as
        // a heading over its tools and as a choose-from checkbox.
        List<ListObject> toolCategories = ToolCategoriesTable.getToolCategories(db);
        for (int i = 0; i < toolCategories.size(); i++)
        {
            addToolCategory(toolCategories.get(i), db);
        }
        return view;
    }

    /**
     * Collects id/name pairs for the tool rows marked user-checked, in category order and then
     * tool order; returns an empty list when none are checked.
     */
    public List<ListObject> getNewProfs()
    {
        List<ListObject> rv = new ArrayList<>();
        for (int i = 0; i < profs.size(); i++)
        {
            ProfWithDependents p = profs.get(i);
            if (p.isUserChecked())
                rv.add(new ListObject(p.getId(), p.getName()));
        }
        return rv;
    }

    /**
     * Inflates one category section, fills it with one row per tool in that category, then
     * attaches the section to categoriesLayout; a category with no tools still shows its heading.
     */
    private void addToolCategory(ListObject category, SQLiteDatabase db)
    {
        View singlePabResourceRow = inflater.inflate(R.layout.single_tool_category, categoriesLayout, false);
        TextView sourceName = (TextView) singlePabResourceRow.findViewById(R.id.tvToolCategory);
        sourceName.setText(category.getName());

        LinearLayout toolsLayout = (LinearLayout) singlePabResourceRow.findViewById(R.id.llTools);

        List<ListObject> tools = ToolsTable.getToolsByCategoryId(db, category.getId());
        for (int i = 0; i < tools.size(); i++)
        {
            addRow(tools.get(i), toolsLayout);
        }

        categoriesLayout.addView(singlePabResourceRow);
    }

    /**
     * The parent and own flags are looked up before the row is built, because both feed the
     * ProfWithDependents and the checkbox's first state.
     */
    private void addRow(final ListObject tool, LinearLayout categoryLayout)
    {

        boolean isParentToolProficient = background.isParentToolProficient(tool.getId());
        boolean isToolProficient = background.isToolProficient(tool.getId());

        View singleProfRow = inflater.inflate(R.layout.single_edit_prof_row, categoryLayout, false);
        CheckBox checkBox = (CheckBox) singleProfRow.findViewById(R.id.cbProf);
        checkBox.setText(tool.getName());
        categoryLayout.addView(singleProfRow);

        // The captured final prof ties this checkbox to its entry in profs, so later clicks update
        // the same object that getNewProfs reads.
        final ProfWithDependents prof = new ProfWithDependents(tool.getId(), tool.getName(), checkBox, isToolProficient, false, isParentToolProficient);
        profs.add(prof);

        // The listener is attached before setChecked below. When that call turns the box on,
        // whether from the background's own flag or the parent's, the change also passes into
        // setUserChecked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                prof.setUserChecked(isChecked);
            }
        });
        checkBox.setChecked(isParentToolProficient || isToolProficient);
        // The enabled state is taken from the prof after it is built, so the prof decides whether
        // the box can be edited.
        checkBox.setEnabled(prof.isEnabled());
    }

    /**
     * Re-runs the parent-flag lookup for every tool row and then for every category in the
     * configuration panel, so both parts reflect the new parent.
     */
    public void updateParentBackground()
    {
        for (int i = 0; i < profs.size(); i++)
        {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(background.isParentToolProficient(prof.getId()));
        }
        chooseFromToolsConfiguration.updateParentBackground();
    }

    @Override
    public void onResume()
    {
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }

    public int getNumTools()
    {
        return chooseFromToolsConfiguration.getNumTools();
    }

    public List<ListObject> getToolsToChoose()
    {
        return chooseFromToolsConfiguration.getToolsToChoose();
    }


    /**
     * An inner class, so it reads the outer background and db. Its own profs list shadows the
     * outer one and holds only category rows.
     */
    private class ChooseFromToolsConfiguration
    {
        private LayoutInflater inflater;
        private View view;

        private TextView numToolsLabel;
        private EditText numTools;
        private List<ProfWithDependents> profs;

        public ChooseFromToolsConfiguration(LinearLayout toolsConfigLayout, LayoutInflater inflater)
        {
            this.inflater = inflater;
            view = inflater.inflate(R.layout.choose_from_tools_configuration, toolsConfigLayout, false);

            this.numTools = (EditText) view.findViewById(R.id.etNumTools);
            // Pre-fills the count field from the background's stored number of tools to choose.
            Util.setValue(numTools, background.getNumTools());

            this.numToolsLabel = (TextView) view.findViewById(R.id.tvNumToolsLabel);

            LinearLayout toolCategoriesLayout = (LinearLayout) view.findViewById(R.id.llToolCategories);

            List<ListObject> toolCategories = ToolCategoriesTable.getToolCategories(db);

            profs = new ArrayList<>();

            for (int i = 0; i < toolCategories.size(); i++)
            {
                addRow(toolCategoriesLayout, toolCategories.get(i));
            }
        }

        private void addRow(LinearLayout categoriesLayout, ListObject category)
        {
            // Categories use the to-choose flags rather than the proficiency flags, but follow the
            // same parent/own pattern as the tool rows.
            boolean isParentToolToChoose = background.isParentToolToChoose(category.getId());
            boolean isToolToChoose = background.isToolToChoose(category.getId());

            View singleProfRow = inflater.inflate(R.layout.single_edit_prof_row, categoriesLayout, false);
            CheckBox checkBox = (CheckBox) singleProfRow.findViewById(R.id.cbProf);
            checkBox.setText(category.getName());
            categoriesLayout.addView(singleProfRow);

            final ProfWithDependents prof = new ProfWithDependents(category.getId(), category.getName(), checkBox, isToolToChoose, false, isParentToolToChoose);
            profs.add(prof);

            // As with tool rows, the listener goes on before setChecked, so a box checked on first
            // display also records setUserChecked(true).
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    prof.setUserChecked(isChecked);
                }
            });
            checkBox.setChecked(isParentToolToChoose || isToolToChoose);
            checkBox.setEnabled(prof.isEnabled());
        }

        public View getView()
        {
            return view;
        }

        public int getNumTools()
        {
            return Util.getValue(this.numTools);
        }

        public List<ListObject> getToolsToChoose()
        {
            List<ListObject> rv = new ArrayList<>();
            for (int i = 0; i < profs.size(); i++)
            {
                ProfWithDependents p = profs.get(i);
                if (p.isUserChecked())
                    rv.add(new ListObject(p.getId(), p.getName()));
            }
            return rv;
        }

        public void updateParentBackground()
        {
            // A null parent counts as 0 tools.
            Background parentBackground = background.getParentBackground();

            int tools = 0;

            if (parentBackground != null)
            {
                tools = background.getParentBackground().getTotalNumTools();
            }

            // Example: a parent whose getTotalNumTools returns 2 gives the label " + 2 from the
            // following:", while 0 gives " from the following:".
            if (tools == 0)
                numToolsLabel.setText(" from the following:");
            else
                numToolsLabel.setText(" + " + tools + " from the following:");

            // The flags are refreshed, but the count field keeps whatever the user entered.
            for (int i = 0; i < profs.size(); i++)
            {
                ProfWithDependents prof = profs.get(i);
                prof.setDependentProf(background.isParentToolToChoose(prof.getId()));
            }
        }
    }
}
