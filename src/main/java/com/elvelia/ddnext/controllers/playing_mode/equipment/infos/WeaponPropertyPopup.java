/*
 * Shows a weapon property's name as the dialog title and its description as the body of a popup.
 * The layout is inflated against parent without being attached to it. The only button, OK, has a
 * null listener and just closes the dialog. After show, Util.setPopupFullScreen is applied to the
 * dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;

public class WeaponPropertyPopup {
	
	public WeaponPropertyPopup(LinearLayout parent, LayoutInflater inflater, WeaponProperty property, DDNextContext ddNextContext) {
		View info = inflater.inflate(R.layout.equipment_weapon_property_info, parent, false);
		TextView info2 = (TextView) info.findViewById(R.id.tvPropertyInfo);
		info2.setText(property.getDescription());
		
		AlertDialog alert = new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog)
		.setTitle(property.getName())
		.setView(info)
		.setNegativeButton("OK", null).create();
		alert.show();
		
		Util.setPopupFullScreen(alert);
	}
}
