/*
 * Builds a detail view for a subclass: it inflates the background info layout without attaching it
 * to the given parent, then fills in the description text. The caller adds the returned view
 * itself.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.CharacterClass.Subclass;

public final class SubclassInfo {
	private SubclassInfo(){}

	public static View getInfo(LinearLayout layout, LayoutInflater inflater, Subclass subclass){
		View backgroundInfoLayout;

		backgroundInfoLayout = inflater.inflate(R.layout.background_info, layout, false);

		// Description
		((TextView) backgroundInfoLayout.findViewById(R.id.tvBackgroundDescription)).setText(subclass.getDescription());
	
		return backgroundInfoLayout;
	}
	
}
