/*
 * Shows a full-screen dialog with a weapon property's description, an Assign/Unassign button and a
 * Back button, bound to a checkbox passed in. The button's label and enabled state copy the
 * checkbox when the dialog opens. Pressing it flips the checkbox and closes the dialog, and Back
 * only closes it.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;

public class AssignWeaponPropertyPopup {
    private AlertDialog dialog;

    private LinearLayout buttonsLayout;
    private TextView info;
    private Button assign, back;
    /**
     * This is a snapshot of the checkbox taken at construction and never refreshed. The button's
     * label and its click both use this value, not the checkbox's current state.
     */
    private boolean isAssigned;

    public AssignWeaponPropertyPopup(LinearLayout container, LayoutInflater inflater, final WeaponProperty weaponProperty, final CheckBox cb, final DDNextContext context){
        final View view = inflater.inflate(R.layout.equipment_weapon_property_info, container, false);
        buttonsLayout = view.findViewById(R.id.llButtons);
        info = view.findViewById(R.id.tvPropertyInfo);
        assign = view.findViewById(R.id.btnAssign);
        back = view.findViewById(R.id.btnBack);

        isAssigned = cb.isChecked();
        buttonsLayout.setVisibility(View.VISIBLE);
        info.setText(weaponProperty.getDescription());
        assign.setText(isAssigned ? "Unassign" : "Assign");
        // A disabled checkbox also disables the button, so the popup cannot change a property the
        // form has locked.
        assign.setEnabled(cb.isEnabled());

        assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the opposite of the opening state fires any listeners on the checkbox,
                // just as a direct tap would.
                cb.setChecked(!isAssigned);
                dialog.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });

        // The dialog field is assigned and shown before any click can run, so both click listeners
        // always find it set. Full-screen sizing is applied after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ddnext_dialog).setTitle(weaponProperty.getName()).setView(view);
        dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
