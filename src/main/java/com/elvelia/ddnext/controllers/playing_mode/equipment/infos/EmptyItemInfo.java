/*
 * Inflates the mount info layout unattached and hides it with GONE, so callers get a placeholder
 * view that takes up no space.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;

public class EmptyItemInfo
{
	private View view;
	
	public EmptyItemInfo(LinearLayout infoArea, LayoutInflater inflater)
	{
		view = inflater.inflate(R.layout.equipment_mount_info, infoArea, false);
		view.setVisibility(View.GONE);
	}
	
	public View getView()
	{
		return view;
	}
}
