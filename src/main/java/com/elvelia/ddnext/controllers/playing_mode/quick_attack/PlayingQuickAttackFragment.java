/*
 * Lists the current character's quick attacks in four groups (weapon, spell, feature, other). Each
 * row opens a quick attack popup, and a button opens EditQuickAttackPopup in add mode.
 * updateQuickAttacks rebuilds every group from the character and runs on view creation and on
 * every resume. It keeps a map from spell quick attack id to row so the "hide unprepared" checkbox
 * can hide or show spell rows without rebuilding them. The checkbox state is read from and written
 * back to the character's record in the database. The static instance set in onCreateView lets
 * other code reach the fragment through getCtx.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.model.Attack.AttackWith;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.QuickAttack.QuickAttack;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayingQuickAttackFragment extends Fragment {
    /**
     * Set to the fragment whose view was created most recently; null until onCreateView has run.
     */
    private static PlayingQuickAttackFragment context;

    /**
     * Read once per view creation; when false, every row stays visible whatever the checkbox says.
     */
    private boolean requiresPreparation;

    private LayoutInflater inflater;
    private PlayerCharacter playerCharacter;

    private TextView weaponQuickAttacksLabel;
    private LinearLayout weaponQuickAttacksLayout;
    private TextView spellQuickAttacksLabel;
    private LinearLayout spellQuickAttacksLayout;
    private TextView featureQuickAttacksLabel;
    private LinearLayout featureQuickAttacksLayout;
    private TextView otherQuickAttacksLabel;
    private LinearLayout otherQuickAttacksLayout;

    /**
     * Rows of the spell group keyed by quick attack id, replaced on every updateQuickAttacks call.
     */
    private Map<Integer, View> spellQuickAttacks;

    private TextView noQuickAttacks;
    private TextView noPreparedSpells;
    private Button addQuickAttackBtn;
    private CheckBox hideUnpreparedSpells;

    public static PlayingQuickAttackFragment getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;
        this.playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        this.requiresPreparation = playerCharacter.requiresSpellPreparation();

        View view = inflater.inflate(R.layout.playing_mode_quick_attacks, container, false);

        boolean hide = CharactersTable.getHideUnpreparedSpellsQuickAttacks(PlayingActivity.getContext().getDB(), playerCharacter.getId());

        hideUnpreparedSpells = (CheckBox) view.findViewById(R.id.cbHideUnprepared);
        noPreparedSpells = (TextView) view.findViewById(R.id.tvNoPreparedSpells);
        weaponQuickAttacksLabel = (TextView) view.findViewById(R.id.tvWeaponQuickAttacksLabel);
        weaponQuickAttacksLayout = (LinearLayout) view.findViewById(R.id.llWeaponQuickAttacks);
        spellQuickAttacksLabel = (TextView) view.findViewById(R.id.tvSpellQuickAttacksLabel);
        spellQuickAttacksLayout = (LinearLayout) view.findViewById(R.id.llSpellQuickAttacks);
        featureQuickAttacksLabel = (TextView) view.findViewById(R.id.tvFeatureQuickAttacksLabel);
        featureQuickAttacksLayout = (LinearLayout) view.findViewById(R.id.llFeatureQuickAttacks);
        otherQuickAttacksLabel = (TextView) view.findViewById(R.id.tvOtherQuickAttacksLabel);
        otherQuickAttacksLayout = (LinearLayout) view.findViewById(R.id.llOtherQuickAttacks);

        noQuickAttacks = (TextView) view.findViewById(R.id.tvNoQuickAttacks);
        addQuickAttackBtn = (Button) view.findViewById(R.id.btnAddQuickAttack);

        // Set before the listener is attached, so loading the saved state does not trigger a
        // redundant database write.
        hideUnpreparedSpells.setChecked(hide);

        addQuickAttackBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View eView) {
                        new EditQuickAttackPopup(weaponQuickAttacksLayout, inflater, playerCharacter, null);
                    }
                }
        );

        hideUnpreparedSpells.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SQLiteDatabase database = PlayingActivity.getContext().getDB();
                List<QuickAttack> spellQuickAttacks = playerCharacter.getSpellQuickAttacks();
                // Only row visibility changes here; the rows themselves come from the last
                // updateQuickAttacks call.
                int visibleSpells = updateAttackRowVisibility(spellQuickAttacks, PlayingQuickAttackFragment.this.spellQuickAttacks);
                // The "no prepared spells" notice appears only when spell quick attacks exist but
                // every one of them is hidden.
                noPreparedSpells.setVisibility(spellQuickAttacks.size() > 0 && visibleSpells == 0 ? View.VISIBLE : View.GONE);
                CharactersTable.updateHideUnpreparedSpellsQuickAttacks(database, playerCharacter.getId(), b);
            }
        });

        updateQuickAttacks();

        return view;
    }

    /**
     * Inflates one row, styles it as disabled or normal, appends it to the layout and returns it
     * so the caller can set its visibility.
     */
    private View addRow(final LinearLayout layout, final QuickAttack s, boolean isDisabled) {
        final View row = inflater.inflate(R.layout.single_quick_attack,
                layout, false);

        final LinearLayout background = (LinearLayout) row.findViewById(R.id.llBackground);
        final TextView txtView = (TextView) row.findViewById(R.id.tvName);
        txtView.setText(s.getName());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QuickAttackPopup(layout, inflater, playerCharacter, s);
            }
        });

        if (isDisabled) {
            txtView.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);
            background.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));
        } else {
            txtView.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
            background.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.note_border));
        }

        layout.addView(row);
        return row;
    }

    /**
     * Rebuilds all four groups from the character's current lists. The spell group's rows are
     * stored so the checkbox listener can reach them later.
     */
    public void updateQuickAttacks() {
        addAttacks(playerCharacter.getWeaponQuickAttacks(), weaponQuickAttacksLayout, weaponQuickAttacksLabel);
        List<QuickAttack> spellQuickAttacks = playerCharacter.getSpellQuickAttacks();
        this.spellQuickAttacks = addAttacks(spellQuickAttacks, spellQuickAttacksLayout, spellQuickAttacksLabel);
        // The hide checkbox is pointless without spell quick attacks or when the character does
        // not prepare spells, so it is hidden in both cases.
        this.hideUnpreparedSpells.setVisibility(spellQuickAttacks.size() == 0 || !this.requiresPreparation ? View.GONE : View.VISIBLE);

        addAttacks(playerCharacter.getFeatureQuickAttacks(), featureQuickAttacksLayout, featureQuickAttacksLabel);
        addAttacks(playerCharacter.getOtherQuickAttacks(), otherQuickAttacksLayout, otherQuickAttacksLabel);

        // Uses the character's full list, so the notice shows only when no group has any quick
        // attack.
        noQuickAttacks.setVisibility(playerCharacter.getQuickAttacks().size() == 0 ? View.VISIBLE : View.GONE);

        // Recomputes spell row visibility after rebuilding, to count visible rows for the notice;
        // addAttacks has already set the same visibility.
        int visibleSpells = updateAttackRowVisibility(playerCharacter.getSpellQuickAttacks(), this.spellQuickAttacks);
        noPreparedSpells.setVisibility(playerCharacter.getSpellQuickAttacks().size() > 0 && visibleSpells == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the layout first so repeated calls do not stack duplicate rows. Null entries are
     * skipped, and rows that share an id keep only the last one in the returned map.
     */
    private Map<Integer, View> addAttacks(List<QuickAttack> attacks, LinearLayout layout, TextView label) {
        Map<Integer, View> rows = new HashMap<Integer, View>();
        layout.removeAllViews();

        for (int i = 0; i < attacks.size(); i++) {
            QuickAttack attack = attacks.get(i);

            if (attack != null) {
                boolean isDisabled = playerCharacter.isQuickAttackDisabled(attack);

                // Non-spell attacks count as prepared in isPrepared, so this hides only unprepared
                // spell rows, and only while the checkbox is checked.
                boolean visible = requiresPreparation ? isPrepared(attack) || !hideUnpreparedSpells.isChecked() : true;
                View row = addRow(layout, attacks.get(i), isDisabled);
                row.setVisibility(visible ? View.VISIBLE : View.GONE);

                rows.put(attack.getId(), row);
            }
        }

        // Based on the raw list size, so a list holding only nulls still shows its label.
        label.setVisibility(attacks.size() == 0 ? View.GONE : View.VISIBLE);

        return rows;
    }

    /**
     * Returns false only for a spell quick attack whose spell is found, the character requires
     * preparation, and the spell is unprepared and above level 0. Level 0 spells count as
     * prepared, and a spell that cannot be found is treated as prepared.
     */
    private boolean isPrepared(QuickAttack attack) {
        boolean isPrepared = true;

        if (attack.getQuickAttackType() == AttackWith.SPELL) {
            Spell spell = playerCharacter.getSpell(attack.getBoundId());

            if (this.requiresPreparation) {
                if (spell != null) {
                    isPrepared = spell.isPrepared() || spell.getLevel() == 0;
                }
            }
        }

        return isPrepared;
    }

    /**
     * Sets each row's visibility and returns how many are visible. For example, three spell
     * attacks with hiding on, one of level 0 and two unprepared of level 1, give a count of 1.
     * Every non-null attack needs a row in the map, so the list and the map must come from the
     * same rebuild.
     */
    private int updateAttackRowVisibility(List<QuickAttack> attacks, Map<Integer, View> rows) {
        int visibleSpells = 0;

        for (int i = 0; i < attacks.size(); i++) {
            QuickAttack attack = attacks.get(i);

            if (attack != null) {
                boolean visible = isPrepared(attack) || !hideUnpreparedSpells.isChecked() ;
                rows.get(attack.getId()).setVisibility(visible ? View.VISIBLE : View.GONE);
                visibleSpells = visible ? visibleSpells + 1 : visibleSpells;
            }
        }

        return visibleSpells;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so changes made elsewhere while the fragment was away show up.
        updateQuickAttacks();
    }
}
