/*
 * Lists every skill of the playing character as a tappable row that shows its total, a proficiency
 * tag, and a style for advantage, disadvantage or neither. Tapping a row opens EditSkillPopup for
 * that skill. onCreateView builds one row per skill and records each row's value, name and
 * background views in three lists, in the same order as the skills. setValues later reuses those
 * lists to refresh the rows in place. The most recently created instance is kept in a static field
 * so other code can reach it through getCtx.
 */
package com.elvelia.ddnext.controllers.playing_mode.skills;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class PlayingSkillsFragment extends Fragment {
    /**
     * Null until onCreateView first runs; each new view creation overwrites it.
     */
    private static PlayingSkillsFragment context;

    public static PlayingSkillsFragment getCtx() {
        return context;
    }

    private PlayerCharacter playerCharacter;
    private LinearLayout skillsLayout;
    private LayoutInflater inflater;

    /**
     * The three view lists below are parallel to this list: index i in each belongs to the same
     * row.
     */
    private List<Skill> skills;
    private List<TextView> values;
    private List<TextView> names;
    private List<LinearLayout> backgrounds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlayingSkillsFragment.context = this;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.playing_mode_skills, container, false);

        skillsLayout = (LinearLayout) view.findViewById(R.id.llSkills);

        values = new ArrayList<TextView>();
        names = new ArrayList<TextView>();
        backgrounds = new ArrayList<LinearLayout>();

        // Rows are added in list order, which fixes the indexes used by setValues.
        skills = playerCharacter.getSkillProfs();
        for (int i = 0; i < skills.size(); i++) {
            Skill skill = skills.get(i);
            addRow(skillsLayout, skill);
        }
        return view;
    }

    private void addRow(final LinearLayout layout, final Skill skill) {
        View rowView = inflater.inflate(R.layout.playing_mode_single_skill, layout,
                false);

        TextView value = (TextView) rowView.findViewById(R.id.tvSkillScore);
        TextView name = (TextView) rowView.findViewById(R.id.tvSkillName);
        value.setText(playerCharacter.getSkillScoreTotalString(skill));

        LinearLayout skillLayout = (LinearLayout) rowView.findViewById(R.id.llSingleSkill);
        skillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup inflates against the skills container and shows itself; nothing here
                // keeps the instance.
                new EditSkillPopup(layout, inflater, playerCharacter, skill);
            }
        });

        LinearLayout back = (LinearLayout) rowView
                .findViewById(R.id.llBackground);

        Boolean prof = playerCharacter.isTotalSkillProficient(skill.getId());

        setName(skill, name, value, back, prof);

        layout.addView(rowView);

        values.add(value);
        names.add(name);
        backgrounds.add(back);
    }

    private void setName(final Skill skill, final TextView name,
                         final TextView value, final LinearLayout back, Boolean prof) {
        int abilityModifierId = skill.getAbilityModifier().getId();
        boolean armor = Util.hasArmorDisadvantage(playerCharacter,
                abilityModifierId);
        boolean stealth = Util.hasStealthDisadvantage(playerCharacter, skill);
        boolean weight = Util.hasWeightDisadvantage(playerCharacter,
                abilityModifierId);
        boolean poisoned = playerCharacter.isConditionActive(10);
        boolean exhausted = playerCharacter.isExhausted(1);

        // Same forced-disadvantage rules as the edit popup, so row styling matches what the popup
        // shows.
        boolean advantageMessage = armor || stealth || weight || poisoned
                || exhausted;

        boolean advantage = skill.getAdvantage().hasAdvantage()
                && !advantageMessage;
        boolean disadvantage = skill.getAdvantage().hasDisadvantage()
                || advantageMessage;

        // Double is shown only when proficient, and half only when not, e.g. double and half flags
        // with no proficiency give "(Half)".
        String profMessage = skill.isDoubleProf() && prof ? "(Double)"
                : (prof ? "(Prof)" : (skill.isHalveProf() ? "(Half)" : ""));

        name.setText(skill.getName() + " ("
                + skill.getAbilityModifier().getAbbr() + ")" + profMessage);
        // Advantage is checked first, so it wins the styling if both flags end up true.
        if (advantage) {
            name.setTextAppearance(PlayingActivity.getContext(),
                    R.style.advantage_text);
            value.setTextAppearance(PlayingActivity.getContext(),
                    R.style.advantage_text);
            back.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.skill_with_advantage));
        } else if (disadvantage) {
            name.setTextAppearance(PlayingActivity.getContext(),
                    R.style.disadvantage_text);
            value.setTextAppearance(PlayingActivity.getContext(),
                    R.style.disadvantage_text);
            back.setBackgroundDrawable(PlayingActivity.getContext().getResources()
                    .getDrawable(R.drawable.skill_with_disadvantage));
        } else {
            name.setTextAppearance(PlayingActivity.getContext(),
                    R.style.layout_text);
            value.setTextAppearance(PlayingActivity.getContext(),
                    R.style.layout_text);
            back.setBackgroundDrawable(PlayingActivity.getContext()
                    .getResources()
                    .getDrawable(R.drawable.note_border));
        }
    }

    /**
     * Relies on getSkillProfs returning the same number of skills in the same order as when the
     * rows were built, since index i addresses both the skill and its stored views.
     */
    public void setValues() {
        skills = playerCharacter.getSkillProfs();
        for (int i = 0; i < skills.size(); i++) {
            TextView value = values.get(i);
            Skill skill = skills.get(i);
            value.setText(playerCharacter.getSkillScoreTotalString(skill));

            Boolean prof = playerCharacter.isTotalSkillProficient(skill.getId());
            setName(skill, names.get(i), values.get(i), backgrounds.get(i), prof);
        }
    }
}
