/*
 * Renders a caster type's spell slot table as one row per SpellSlots entry. Each row lists the
 * slot counts for spell levels 1 to 9 as comma-separated numbers. Trailing zero counts are
 * dropped, while zeros between non-zero counts are kept so each number stays in its level's
 * position.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;

import java.util.List;

public final class CasterTypeInfo {

    private CasterTypeInfo() {

    }

    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, CasterType ct) {
        View view = inflater.inflate(R.layout.caster_type_info, parentLayout, false);

        LinearLayout llSlots = view.findViewById(R.id.llSlots);

        // Each list entry becomes one row; an empty list leaves llSlots with no rows.
        List<SpellSlots> slotsList = ct.getSpellSlots();

        for (int i = 0; i < slotsList.size(); i++) {
            addRow(inflater, slotsList.get(i), llSlots);
        }

        return view;
    }

    private static void addRow(LayoutInflater inflater, SpellSlots ss, LinearLayout parentLayout) {
        View view = inflater.inflate(R.layout.single_spell_slots, parentLayout, false);

        TextView tvLevel = view.findViewById(R.id.tvLevel);
        TextView tvAvailability = view.findViewById(R.id.tvSlotsAvailable);

        tvLevel.setText("Level " + ss.getLevel().getLevel() + ": ");

        // Built up by addValue, and stays empty if every level has zero slots.
        String spellSlots = "";

        // Counts the zero-slot levels seen since the last non-zero one. They are written out only
        // when a later level has slots, which is how trailing zeros disappear. For example, counts
        // 4, 0, 2 followed by six zeros give "4, 0, 2".
        int index = 0;

        for (int i = 1; i <= 9; i++) {
            int numberOfSlots = ss.getSlot(i);

            if (numberOfSlots == 0) {
                index++;
                continue;
            }

            for (int j = 0; j < index; j++) {
                spellSlots = addValue(0, spellSlots);
            }

            spellSlots = addValue(numberOfSlots, spellSlots);
            index = 0;
        }

        // If all nine levels are zero, the row shows "None" instead of a blank.
        if (spellSlots.equals("")) {
            spellSlots = "None";
        }

        tvAvailability.setText(spellSlots);

        parentLayout.addView(view);
    }

    private static String addValue(int value, String base) {
        // The separator goes before every value except the first, so the text never starts or ends
        // with a comma.
        if (!base.equals("")) base += ", ";

        return base + value;
    }
}
