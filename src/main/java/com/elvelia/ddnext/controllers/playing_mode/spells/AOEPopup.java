/*
 * Shows an area of effect in a full-screen dialog, with its name as the title, its description as
 * the body and a single OK button that only closes it.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;

public class AOEPopup {

    public AOEPopup(LinearLayout llContainer, LayoutInflater inflater, AreaOfEffect aoe, EquipmentFrom from) {
        // Reuses the weapon-property info layout; it is inflated against llContainer only for
        // layout params (attachToRoot false) and then placed in the dialog.
        final View view = inflater.inflate(R.layout.equipment_weapon_property_info, llContainer, false);
        ((TextView)view.findViewById(R.id.tvPropertyInfo)).setText(aoe.getDescription());
        AlertDialog.Builder builder = null;
        // Manage mode builds the dialog on MainActivity's context; every other value, including
        // null, uses PlayingActivity's.
        if (from == EquipmentFrom.MANAGE_MODE) {
            builder = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog).setTitle(aoe.getName()).setView(view)
                    .setNegativeButton("OK", null);
        } else {
            builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog).setTitle(aoe.getName()).setView(view)
                    .setNegativeButton("OK", null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
