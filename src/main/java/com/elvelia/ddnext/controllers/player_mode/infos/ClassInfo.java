/*
 * Fills a class info panel with hit dice, HP at first level, HP gained per level, spellcasting
 * ability, whether spells need preparing, caster type and a proficiency list. Ability ids are
 * turned into names through AbilitiesTable, using the database from the main activity.
 * isPrimaryClass chooses, list by list, between the class's primary proficiency lists and its
 * secondary lists. The panel is returned unattached for the caller to add.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.ProfsListInfo;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;

public final class ClassInfo {

    private ClassInfo() {

    }

    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, CharacterClass c, boolean isPrimaryClass) {
        View view = inflater.inflate(R.layout.class_info, parentLayout, false);

        TextView tvHitDicePerLevel = view.findViewById(R.id.tvHitDicePerLevel);
        TextView tvHpAtFirstLevel = view.findViewById(R.id.tvHpAtFirstLevel);
        TextView tvHpGainPerLevel = view.findViewById(R.id.tvHpGainPerLevel);
        TextView tvSpellCastingAbility = view.findViewById(R.id.tvSpellCastingAbility);
        TextView tvSpellPreparation = view.findViewById(R.id.tvSpellsRequirePreparation);
        TextView tvCasterType = view.findViewById(R.id.tvCasterType);

        SQLiteDatabase db = MainActivity.getContext().getDB();

        // Dice are written as count, "d", then size, so a count of 1 and a size of 10 give "1d10".
        String hitDice = c.getHitDice() + "d" + c.getHitDiceSize();
        String hpAtFirst = "" + c.getHpAtFirst();

        // An id of 0 means no ability modifier, so only the number is shown. Otherwise the ability
        // name is appended: 8 with a modifier gives "8 + " followed by the name.
        if (c.getHpAtFirstModifierId() != 0) {
            hpAtFirst += " + " + AbilitiesTable.getItem(c.getHpAtFirstModifierId(), db).getName();
        }

        // HP gain uses the same dice format, followed by the same optional modifier rule.
        String hpGain = c.getHpGainDice() + "d" + c.getHpGainDiceSize();

        if (c.getHpGainModifierId() != 0) {
            hpGain += " + " + AbilitiesTable.getItem(c.getHpGainModifierId(), db).getName();
        }

        tvHitDicePerLevel.setText(hitDice);
        tvHpAtFirstLevel.setText(hpAtFirst);
        tvHpGainPerLevel.setText(hpGain);
        tvSpellCastingAbility.setText(AbilitiesTable.getItem(c.getSpellCastingAbilityId(), db).getName());
        // The boolean is shown as "Yes" or "No" rather than as true or false.
        tvSpellPreparation.setText(c.isRequiresSpellPreparation() ? "Yes" : "No");
        tvCasterType.setText(c.getCasterType().getName());

        LinearLayout llProfs = view.findViewById(R.id.llProfs);

        // Each of the seven arguments checks isPrimaryClass on its own. A false flag swaps in all
        // seven secondary lists, keeping the same order as the other info panels.
        llProfs.addView(ProfsListInfo.getInfo(llProfs, inflater, db,
                isPrimaryClass ? c.getArmorTypeProfs() : c.getArmorTypeSecondaryProfs(),
                isPrimaryClass ? c.getArmorProfs() : c.getArmorSecondaryProfs(),
                isPrimaryClass ? c.getWeaponTypeProfs() : c.getWeaponTypeSecondaryProfs(),
                isPrimaryClass ? c.getWeaponProfs() : c.getWeaponSecondaryProfs(),
                isPrimaryClass ? c.getSkillProfs() : c.getSkillSecondaryProfs(),
                isPrimaryClass ? c.getLanguageProfs() : c.getLanguageSecondaryProfs(),
                isPrimaryClass ? c.getToolProfs() : c.getToolSecondaryProfs()));

        return view;
    }
}
