/*
 * Shows a full-screen dialog titled with a spell school's name, with its description as the body
 * and a single OK button that only closes it.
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
import com.elvelia.ddnext.model.Spell.School;

public class SchoolPopup {
	
	public SchoolPopup(LinearLayout parent, LayoutInflater inflater, School school, EquipmentFrom from){
		
		View propInfo = inflater.inflate(R.layout.equipment_weapon_property_info, parent, false);
		
		TextView tvPropertyInfo = (TextView) propInfo.findViewById(R.id.tvPropertyInfo);
		
		tvPropertyInfo.setText(school.getDescription());

		// MANAGE_MODE builds the dialog on MainActivity's context; every other EquipmentFrom value
		// uses PlayingActivity's. That lets the popup open from either activity.
		AlertDialog.Builder editBuilder = from == EquipmentFrom.MANAGE_MODE ? new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog).setTitle(school.getName()).setView(propInfo).setNegativeButton("OK", null) : new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog).setTitle(school.getName()).setView(propInfo).setNegativeButton("OK", null);
		final AlertDialog editAlert = editBuilder.create();
		editAlert.show();
		Util.setPopupFullScreen(editAlert);		
	}
}
