/*
 * Inflates a panel showing how long an armor type takes to don and to doff, each as an amount
 * followed by its time unit. The view is inflated with the parent only for layout parameters and
 * is not attached; the caller adds it.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;

public final class ArmorTypeInfo {

    private ArmorTypeInfo() {

    }

    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, ArmorType at) {
        View view = inflater.inflate(R.layout.armor_type_info, parentLayout, false);

        TextView tvDon = view.findViewById(R.id.tvDon);
        TextView tvDoff = view.findViewById(R.id.tvDoff);

        // Each line is built by concatenating the amount, a single space and the unit.
        tvDon.setText(at.getDon() + " " + at.getDonTimeUnit());
        tvDoff.setText(at.getDoff() + " " + at.getDoffTimeUnit());

        return view;
    }
}
