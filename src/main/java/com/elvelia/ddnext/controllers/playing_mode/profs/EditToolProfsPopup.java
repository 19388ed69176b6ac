/*
 * Shows a full-screen dialog listing every tool under its category heading, with one checkbox per
 * tool that starts checked when the character already has the proficiency, either as a stored pick
 * or through race, class or background. Each checkbox is paired with a ProfWithDependents kept in
 * profs, and a change listener copies every check or uncheck into that object's user-checked flag.
 * Pressing Save gathers the user-checked entries through getNewProfs, writes them to the
 * character's tool proficiency table, reloads the character's tool proficiencies from the database
 * and asks the activity to redraw its tool list, in that order.
 */
package com.elvelia.ddnext.controllers.playing_mode.profs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.profs.CharacterToolProfsTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a popup where user can choose additional tool proficiencies
 */
public class EditToolProfsPopup {
    /**
     * Character being edited; it supplies the starting state of every row and is reloaded after
     * Save.
     */
    private PlayerCharacter playerCharacter;
    private LinearLayout categoriesLayout;
    private LayoutInflater inflater;
    /**
     * One tracking object per tool row, in the order the rows were built, category by category;
     * getNewProfs reads only this list, so a tool with no entry here can never be saved.
     */
    private List<ProfWithDependents> profs;
    public EditToolProfsPopup(LinearLayout layout, LayoutInflater ltInflater, PlayerCharacter pc) {
        View v = ltInflater.inflate(R.layout.edit_tool_profs_popup, layout, false);
        playerCharacter = pc;
        inflater = ltInflater;
        categoriesLayout = v.findViewById(R.id.llToolCategories);
        profs = new ArrayList<>();
        // This one handle is passed to the category query and to every per-category tool query
        // while the dialog is built.
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        List<ListObject> categories = ToolCategoriesTable.getToolCategories(db);
        for(int i = 0; i < categories.size(); i++) {
            addToolCategory(categories.get(i), db);
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The write, the reload and the redraw run in this order so that updateToolProfs
                // on the character reads what was just stored, and the activity then redraws from
                // the refreshed character.
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                //Update the user's proficiencies
                CharacterToolProfsTable.update(db, playerCharacter.getId(), getNewProfs());
                //Update our player character object
                playerCharacter.updateToolProfs(db);
                //update the fragment
                PlayingActivity.getContext().updateToolProfs();
            }
        };
        // Save is the dialog's only button and is set as the negative one; closing the dialog any
        // other way stores nothing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
            .setTitle("Tool Profs")
            .setView(v)
            .setNegativeButton("Save", listener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Applied after show(), so it acts on a dialog that is already displayed.
        Util.setPopupFullScreen(alertDialog);
    }

    /**
     * Fetch all tool proficiencies that the user has checked off.
     */
    public List<ListObject> getNewProfs() {
        // Builds a new list on each call; if no row is user-checked the result is empty, and that
        // empty list is still passed to the table update on Save.
        List<ListObject> newProfs = new ArrayList<>();
        for(int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            // Only the user-checked flag decides inclusion; row listeners set it, including when a
            // row's starting state is applied.
            if(prof.isUserChecked()) {
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
            }
        }
        return newProfs;
    }

    /**
     * Adds a category heading for the UI
     */
    private void addToolCategory(ListObject category, SQLiteDatabase db) {
        //Add single category view
        View v = inflater.inflate(R.layout.single_tool_category, categoriesLayout, false);
        TextView title = v.findViewById(R.id.tvToolCategory);
        title.setText(category.getName());
        //Fetch and add rows
        LinearLayout toolsLayout = v.findViewById(R.id.llTools);
        // Fetches only the tools of this category, so each tool appears under its own heading, in
        // query order.
        List<ListObject> tools = ToolsTable.getToolsByCategoryId(db, category.getId());
        for(int i = 0; i < tools.size(); i++) {
            addRow(tools.get(i), toolsLayout);
        }
        //Add view
        categoriesLayout.addView(v);
    }
    /**
     * True when the race, any class or the chosen background grants the tool; getRace() is read
     * without a null check, so the character must have a race, while a missing background simply
     * counts as false.
     */
    private boolean getDependentProf(int proficiencyId) {
        //dependent proficiencies are tools the user is proficient in but shouldn't be able to uncheck manually
        boolean raceDependent = playerCharacter.getRace().isToolProficient(proficiencyId);
        boolean classesDependent = playerCharacter.isClassesToolProficient(proficiencyId);
        boolean backgroundDependent = playerCharacter.getChosenBackground() != null ? playerCharacter.getChosenBackground().isToolProficient(proficiencyId) : false;
        return raceDependent || classesDependent || backgroundDependent;
    }
    /**
     * Adds a tool row for the UI
     */
    private void addRow(ListObject tool, LinearLayout toolsLayout) {
        //Fetch if the user has a class, race, or background dependent prof
        boolean dependentProf = getDependentProf(tool.getId());
        // The character's own stored tool proficiency, kept apart from the granted sources
        // computed above.
        boolean isProf = playerCharacter.isToolProficient(tool.getId());
        //Add view
        View v = inflater.inflate(R.layout.single_edit_prof_row, toolsLayout, false);
        CheckBox cb = v.findViewById(R.id.cbProf);
        cb.setText(tool.getName());
        toolsLayout.addView(v);
        //Add ProfWithDependents so that we can track this tool
        ProfWithDependents prof = new ProfWithDependents(tool.getId(), tool.getName(), cb, isProf, false, dependentProf);
        // Added before the listener is attached and the state applied, so the tracking object
        // exists when the listener first fires.
        profs.add(prof);
        //Update prof when the user checks it on/off
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors each toggle into the tracking object; getNewProfs later reads this flag,
                // not the checkbox.
                prof.setUserChecked(isChecked);
            }
        });
        // Runs after the listener is attached, so if this changes the checkbox's state the
        // listener fires and sets the user-checked flag to match; for example, a tool granted only
        // by background on a row inflated unchecked flips to checked here and its flag becomes
        // true.
        cb.setChecked(dependentProf || isProf);
        // The enabled state is read from the tracking object, which was built with the dependent
        // flag.
        cb.setEnabled(prof.isEnabled());
    }
}
