/*
 * Lists the tools grouped by category, one checkbox per tool, and separates tools granted by race,
 * classes or background from those the user ticked. A message built from the first chosen class
 * and the chosen background tells the user how many tools to choose and from which categories.
 * Each checkbox only updates its ProfWithDependents, and the caller collects the ticked tools
 * through getNewProfs. updateRaceClassBackgroundProfs rebuilds the message and recomputes the
 * granted flags after those choices change.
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
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterToolProfsFragment extends Fragment {
    private LayoutInflater inflater;
    private PlayerCharacter playerCharacter;
    private LinearLayout categoriesLayout;
    private TextView toolsMessage;
    private SQLiteDatabase db;
    private List<ProfWithDependents> profs;
    /**
     * The last built message, kept so updateMessageVisibility can hide the view when it is empty.
     */
    private String message;
    private static AddEditCharacterToolProfsFragment context;

    public static AddEditCharacterToolProfsFragment getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;

        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();

        db = AddEditCharacterActivity.getContext().getDB();

        View view = inflater.inflate(R.layout.add_character_tool_profs, container, false);

        toolsMessage = view.findViewById(R.id.tvToolProfsMessage);
        categoriesLayout = view.findViewById(R.id.llToolProfs);

        // Runs before profs is created, which is fine because message building does not touch the
        // rows.
        setMessage();

        profs = new ArrayList<>();

        List<ListObject> categories = ToolCategoriesTable.getToolCategories(db);

        for (int i = 0; i < categories.size(); i++) {
            addToolCategory(categories.get(i), db);
        }

        return view;
    }

    /**
     * Returns every tool whose user flag is set. Granted tools that start checked are included,
     * because the initial setChecked in addRow runs the listener.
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
     * Inflates one category block, fills it with that category's tools from ToolsTable, and
     * appends it to the outer layout.
     */
    private void addToolCategory(ListObject category, SQLiteDatabase db) {
        View view = inflater.inflate(R.layout.single_tool_category, categoriesLayout, false);
        TextView categoryMessage = view.findViewById(R.id.tvToolCategory);

        categoryMessage.setText(category.getName());

        LinearLayout toolsLayout = view.findViewById(R.id.llTools);

        List<ListObject> tools = ToolsTable.getToolsByCategoryId(db, category.getId());

        for (int t = 0; t < tools.size(); t++) {
            addRow(tools.get(t), toolsLayout);
        }

        categoriesLayout.addView(view);
    }

    /**
     * A tool counts as granted if the race, any chosen class or the chosen background gives it;
     * the background is skipped while none is chosen.
     */
    private boolean getDependentProf(int toolId) {
        boolean raceHasProf = playerCharacter.getRace().isToolProficient(toolId);
        boolean classHasProf = playerCharacter.isClassesToolProficient(toolId);
        boolean backgroundHasProf = playerCharacter.getChosenBackground() != null ?
                playerCharacter.getChosenBackground().isTotalToolProficient(toolId) : false;

        return raceHasProf || classHasProf || backgroundHasProf;
    }

    private void addRow(final ListObject tool, LinearLayout layout) {
        boolean dependentProf = getDependentProf(tool.getId());
        boolean userProf = playerCharacter.isToolProficient(tool.getId());
        View v = inflater.inflate(R.layout.single_edit_prof_row, layout, false);
        final CheckBox cb = v.findViewById(R.id.cbProf);

        cb.setText(tool.getName());

        layout.addView(v);

        final ProfWithDependents prof = new ProfWithDependents(tool.getId(), tool.getName(), cb, userProf, false, dependentProf);

        profs.add(prof);

        // Only mirrors the checkbox into the user flag. The character itself is not changed here,
        // and the message is not refreshed.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setUserChecked(isChecked);
            }
        });

        // Checked if the tool is granted or already known; the listener above is already attached,
        // so a row that starts checked gets its user flag set.
        cb.setChecked(dependentProf || userProf);

        cb.setEnabled(prof.isEnabled());
    }

    /**
     * Only the message and the granted flags are recomputed; rows stay as they are.
     */
    public void updateRaceClassBackgroundProfs() {
        setMessage();

        for (int j = 0; j < profs.size(); j++) {
            ProfWithDependents p = profs.get(j);
            p.setDependentProf(getDependentProf(p.getId()));
        }

        updateMessageVisibility();
    }

    private void setMessage() {
        // Reads only the first chosen class, so at least one chosen class and subclass entry must
        // exist.
        CharacterClass c = ((ChosenClassSubclass) playerCharacter.getChosenClassSubclasses().get(0)).getCharacterClass();
        String message = getMessage(c.getName(), c.getNumTools(), c.getToolCategoriesToChooseFrom());

        Background b = playerCharacter.getChosenBackground();

        if(b != null) {
            String backgroundMessage = getMessage(b.getName(), b.getNumTools(), b.getToolCategoriesToChooseFrom());

            // A newline joins the two parts only when both are non-empty, so there are no blank
            // leading lines when the class offers no tool choice.
            if(!backgroundMessage.equals("")) {
                if (!message.equals("")) {
                    message += "\n";
                }

                message += backgroundMessage;
            }
        }

        this.message = message;

        toolsMessage.setText(message);

        updateMessageVisibility();
    }

    /**
     * For example, name "X", num 1 and categories [A, B] give "X - choose 1 from the
     * following:\nA, B\n". When there are no categories the result is an empty string, so that
     * source adds nothing.
     */
    private String getMessage(String name, int num, List<ListObject> categories) {
        if(categories.size() == 0)
            return "";

        String message = name + " - choose " + num + " from the following:\n";

        for (int c = 0; c < categories.size(); c++) {
            if(c > 0)
                message += ", ";

            message += categories.get(c).getName();
        }

        message += "\n";

        return message;
    }

    /**
     * Hidden only when neither the class nor the background offers tool categories.
     */
    private void updateMessageVisibility() {
        toolsMessage.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the database again from the activity each time the fragment resumes.
     */
    public void onResume() {
        db = AddEditCharacterActivity.getContext().getDB();

        super.onResume();
    }
}
