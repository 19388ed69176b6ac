/*
 * Supplies the tool-specific hooks for a shared class-proficiency screen, reading tool categories
 * and tools from the database and the class's current tool proficiencies. Proficiency is set per
 * tool only, since both category-level checks return false. It also adds a lower panel where the
 * user sets how many tools the class may pick and which tool categories they are picked from. That
 * panel is created in getExtraInfo, and the public getNumTools and getToolsToChoose read from it,
 * so getExtraInfo must run before either is called.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.Prof;

import java.util.ArrayList;
import java.util.List;

public class AddClassToolProfsFragment extends AddClassProf
{
    /**
     * Static handle to the most recently created instance, exposed through getCtx; it is
     * reassigned each time onCreate runs.
     */
    private static AddClassToolProfsFragment context;
    private ChooseFromToolsConfiguration chooseFromToolsConfiguration;

    public static AddClassToolProfsFragment getCtx()
    {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so that any getCtx call made during the parent's setup
        // already returns this instance.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<ListObject> getCategories()
    {
        return ToolCategoriesTable.getToolCategories(db);
    }

    @Override
    protected List<ListObject> getSubcategories(int typeId)
    {
        return ToolsTable.getToolsByCategoryId(db, typeId);
    }
    /**
     * Tools have no category-level proficiency, so this and the secondary variant return false for
     * every category.
     */
    @Override
    protected boolean isPrimaryCategoryProficient(int categoryId)
    {
        return false;
    }

    @Override
    protected boolean isPrimarySubCategoryProficient(int stateId)
    {
        return characterClass.isToolProficient(stateId);
    }

    @Override
    protected boolean isSecondaryCategoryProficient(int categoryId)
    {
        return false;
    }

    @Override
    protected boolean isSecondarySubCategoryProficient(int stateId)
    {
        return characterClass.isToolSecondaryProficient(stateId);
    }

    @Override
    protected View getExtraInfo()
    {
        // Builds a fresh panel on every call and replaces the field, so getNumTools and
        // getToolsToChoose read the panel returned last; before the first call the field is null.
        chooseFromToolsConfiguration = new ChooseFromToolsConfiguration(extraInfoLayout, inflater);
        return chooseFromToolsConfiguration.getView();
    }

    @Override
    protected String getHeader()
    {
        return "Tool Proficiencies";
    }

    @Override
    protected boolean showPrimarySecondaryCategoryCheckboxes()
    {
        return false;
    }

    /**
     * Delegates to the panel, so it only works after getExtraInfo has run.
     */
    public int getNumTools()
    {
        return chooseFromToolsConfiguration.getNumTools();
    }

    public List<ListObject> getToolsToChoose()
    {
        return chooseFromToolsConfiguration.getToolsToChoose();
    }


    /*
    This class holds enough information to make the bottom part of this view
     */
    private class ChooseFromToolsConfiguration
    {
        private LayoutInflater inflater;
        private View view;
        private EditText numTools;
        /**
         * One Prof per tool-category row, in the order the rows were added; getToolsToChoose reads
         * the checked state from these.
         */
        private List<Prof> profs;

        public ChooseFromToolsConfiguration(LinearLayout parent, LayoutInflater inflater)
        {
            this.inflater = inflater;
            view = inflater.inflate(R.layout.choose_from_tools_configuration, parent, false);
            numTools = view.findViewById(R.id.etNumTools);
            // Prefills the count field with the class's stored number of tools to choose.
            Util.setValue(numTools, characterClass.getNumTools());
            LinearLayout parentInsideParent = view.findViewById(R.id.llToolCategories);
            // Rows are built per tool category, not per tool, so the user picks which categories
            // the choosable tools come from.
            List<ListObject> items = ToolCategoriesTable.getToolCategories(db);
            profs = new ArrayList<>();
            for(int i=0; i<items.size(); ++i)
            {
                addRow(parentInsideParent, items.get(i));
            }
        }

        public View getView()
        {
            return view;
        }

        public int getNumTools()
        {
            return Util.getValue(numTools);
        }

        /**
         * Collects every checked row in row order as a new id/name pair; returns an empty list
         * when nothing is checked.
         */
        public List<ListObject> getToolsToChoose()
        {
            List<ListObject> result = new ArrayList<>();
            for(int i=0; i<profs.size(); ++i)
            {
                final Prof prof = profs.get(i);
                if(prof.isChecked())
                {
                    result.add(new ListObject(prof.getId(), prof.getName()));
                }
            }
            return result;
        }
        /*
        PRIVATE HELPER METHODS
         */
        private void addRow(LinearLayout parent, final ListObject data)
        {
            // Rows here are never disabled.
            boolean enabled = true;
            final boolean isChecked = characterClass.isToolToChoose(data.getId());
            View v = inflater.inflate(R.layout.single_edit_prof_row, parent, false);
            final CheckBox cb = v.findViewById(R.id.cbProf);
            // Every row inflates the same layout, so every checkbox has the same view id; turning
            // off state saving stops Android from restoring one saved value onto all of them.
            cb.setSaveEnabled(false);
            cb.setText(data.getName());
            parent.addView(v);
            final Prof prof = new Prof(data.getId(), data.getName(), cb, isChecked, enabled, false);
            profs.add(prof);
            // The listener keeps the Prof in step with the checkbox, and getToolsToChoose reads
            // the Prof rather than the view.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    prof.setChecked(isChecked);
                }
            });
            // Applied after the listener is attached, so this initial value also passes through it
            // to the Prof.
            cb.setChecked(isChecked);
            cb.setEnabled(prof.isEnabled());
        }
    }
}
