/*
 * Shows every skill of the character as a row with a proficiency checkbox and a misc modifier
 * field, and writes changes straight into the PlayerCharacter. From the first chosen class it
 * builds the list of skills the user may pick, leaving out any skill already granted by race,
 * classes or background. A counter of how many of those are ticked decides whether the prompt
 * stays visible. The checkbox listener updates the character, the counter and the prompt together,
 * and updateRaceClassBackgroundProfs rebuilds the pick list and recounts after race, class or
 * background changes.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.Activity;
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
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterSkillProfsFragment extends Fragment {
    private LinearLayout skillsLayout;
    private PlayerCharacter playerCharacter;
    private LayoutInflater inflater;
    private List<Skill> skills;
    /**
     * The first class's skill list with granted skills removed; it is only the pool that counts
     * toward the pick allowance.
     */
    private List<Skill> chooseFromSkills;
    private int chooseNumber;
    /**
     * Number of ticked rows whose skill is in chooseFromSkills. Every checkbox change updates it,
     * and updateRaceClassBackgroundProfs recounts it from scratch.
     */
    private int chosenSkillsNumber;
    private TextView chooseSkills, chooseFrom;
    private SQLiteDatabase db;
    private List<ProfWithDependents> profs;
    /**
     * Static handle to the fragment whose view was created most recently; it stays null until
     * onCreateView first runs.
     */
    private static AddEditCharacterSkillProfsFragment context;

    public static AddEditCharacterSkillProfsFragment getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;

        AddEditCharacterActivity.getContext().getDs();

        db = DS.getDB();

        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();

        chosenSkillsNumber = 0;

        View view = inflater.inflate(R.layout.add_character_skill_profs, container, false);

        this.inflater = inflater;

        skillsLayout = view.findViewById(R.id.llSkillProfs);
        chooseSkills = view.findViewById(R.id.tvChooseSkills);
        chooseFrom = view.findViewById(R.id.tvChooseFromSkills);

        profs = new ArrayList<>();

        // Builds the pick list before any rows exist, so updateCount can test membership while
        // addRow's initial setChecked runs the listener.
        setChooseFromMessage();

        skills = playerCharacter.getSkillProfs();

        for (int s = 0; s < skills.size(); s++) {
            addRow(skills.get(s));
        }

        return view;
    }

    /**
     * The listener is attached before setChecked, so a skill that starts checked runs it once.
     * That sets its user flag, calls addSkillProf for the skill and counts it if it is in the pick
     * pool. Granted skills were removed from the pool, so they never raise the count.
     */
    private void addRow(final Skill skill) {
        View v = inflater.inflate(R.layout.edit_skill_row, skillsLayout, false);
        final CheckBox cb = v.findViewById(R.id.cbSkillProf);

        cb.setText(skill.getName());

        final EditText miscMod = v.findViewById(R.id.etSkillMisc);

        Util.initializeMaxLength(miscMod, skill.getMiscModifier(), 8);

        // A misc value of "0" is shown as an empty field.
        miscMod.setText(skill.getMisc().equals("0") ? "" : skill.getMisc());

        boolean dependentProf = getDependentProf(skill.getId());
        boolean userProf = playerCharacter.isSkillProficient(skill.getId());
        final ProfWithDependents prof = new ProfWithDependents(skill.getId(), skill.getName(), cb, userProf, false, dependentProf);

        profs.add(prof);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setUserChecked(isChecked);

                // Writes the change straight into the character, unlike the language and tool
                // pages, which only collect picks for getNewProfs.
                if(prof.isUserChecked()) {
                    playerCharacter.addSkillProf(skill.getId());
                }
                else {
                    playerCharacter.removeSkillProf(skill.getId());
                }

                updateCount(skill.getId(), prof.isUserChecked());
                updateMessageVisibility();
            }
        });

        cb.setChecked(dependentProf || userProf);
        cb.setEnabled(prof.isEnabled());

        // Added after setText, so filling in the starting value does not write back to the
        // character. Later edits run the runnable, which stores Util.getValue of the field as this
        // skill's misc modifier.
        miscMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.updateSkillMisc(skill.getId(), Util.getValue(miscMod));
            }
        }, (Activity) miscMod.getContext(), miscMod, 8));

        skillsLayout.addView(v);
    }

    private boolean isChooseFromSkill(int id) {
        boolean res = false;

        for(int i = 0; i < chooseFromSkills.size(); i++) {
            if(chooseFromSkills.get(i).getId() == id) {
                res = true;

                break;
            }
        }

        return res;
    }

    /**
     * Only skills in the pick pool move the counter; a tick on any other skill leaves it
     * unchanged.
     */
    private void updateCount(int id, boolean isChecked) {
        if(isChooseFromSkill(id)) {
            if(isChecked)
                chosenSkillsNumber++;
            else
                chosenSkillsNumber--;
        }
    }

    private boolean getDependentProf(int skillId) {
        boolean raceHasProf = playerCharacter.getRace().isSkillProficient(skillId);
        boolean classHasProf = playerCharacter.isClassesSkillProficient(skillId);
        boolean backgroundHasProf = playerCharacter.getChosenBackground() != null ?
                playerCharacter.getChosenBackground().isTotalSkillProficient(skillId) : false;

        return raceHasProf || classHasProf || backgroundHasProf;
    }

    /**
     * setChooseFromMessage runs first so the pool is current before the recount. The visibility it
     * sets uses the old count, and the final updateMessageVisibility corrects it.
     */
    public void updateRaceClassBackgroundProfs() {
        setChooseFromMessage();

        chosenSkillsNumber = 0;

        for (int j = 0; j < profs.size(); j++) {
            ProfWithDependents p = profs.get(j);
            p.setDependentProf(getDependentProf(p.getId()));
        }

        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents p = profs.get(i);

            if(isChooseFromSkill(p.getId()) && p.isUserChecked())
                chosenSkillsNumber++;
        }

        updateMessageVisibility();
    }

    private void setChooseFromMessage() {
        // Reads only the first chosen class, so the character needs at least one chosen class and
        // subclass entry.
        CharacterClass c = ((ChosenClassSubclass) playerCharacter.getChosenClassSubclasses().get(0)).getCharacterClass();

        chooseFromSkills = c.getClassSkills();

        // Removes skills that race, classes or background already grant, before the number to
        // choose is capped.
        removeRaceAndClassProfs();

        chooseNumber = c.getNumSkills();

        // Caps the number to choose at the pool size. For example, a class allowing 4 picks with
        // only 3 skills left after removal shows "Choose 3".
        if(chooseFromSkills.size() < chooseNumber)
            chooseNumber = chooseFromSkills.size();

        String message = "Choose " + chooseNumber + " of the following:";

        chooseSkills.setText(message);

        message = Util.joinSkillList(chooseFromSkills, ", ");

        chooseFrom.setText(message);

        updateMessageVisibility();
    }

    /**
     * Both texts hide once the number ticked reaches the number to choose.
     */
    private void updateMessageVisibility() {
        chooseSkills.setVisibility(chosenSkillsNumber < chooseNumber ? View.VISIBLE : View.GONE);
        chooseFrom.setVisibility(chosenSkillsNumber < chooseNumber ? View.VISIBLE : View.GONE);
    }

    /**
     * The index moves forward only when nothing was removed, so the element that shifts into the
     * freed slot is still checked. For example, with [A granted, B], A is removed and index 0 then
     * tests B.
     */
    private void removeRaceAndClassProfs() {
        int i = 0;

        while (i < chooseFromSkills.size()) {
            if(getDependentProf(chooseFromSkills.get(i).getId())) {
                chooseFromSkills.remove(i);

                continue;
            }

            i++;
        }
    }

    /**
     * Takes the database again from the activity each time the fragment resumes.
     */
    public void onResume() {
        db = AddEditCharacterActivity.getContext().getDB();

        super.onResume();
    }
}
