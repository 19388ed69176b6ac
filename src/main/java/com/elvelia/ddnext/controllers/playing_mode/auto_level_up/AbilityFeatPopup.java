/*
 * Shows a full-screen dialog titled for choosing from existing entries, with ability, feat and
 * none buttons, each of which only closes it. The click listeners use the home field, which is
 * assigned only after they are built. This works because a click can only arrive once the dialog
 * has been created and shown.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;

public class AbilityFeatPopup {

	private AlertDialog home;
	
	public AbilityFeatPopup(LinearLayout layout, LayoutInflater inflater) {
		
		View rootView = inflater.inflate(R.layout.ability_feat_popup, layout, false);
		
		Button bAbility = (Button) rootView.findViewById(R.id.btnAbility);
		bAbility.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				home.dismiss();
				
			}
			
		});
		
		Button bFeat = (Button) rootView.findViewById(R.id.btnFeat);
		bFeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				home.dismiss();
				
			}
			
		});
		
		Button bNone = (Button) rootView.findViewById(R.id.btnNone);
		bNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				home.dismiss();
				
			}
			
		});
		
		home = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("Choose From Existing")
				.setView(rootView)
				.create();
		
		//code to make pop-up fill screen width and height
		home.show();
		Util.setPopupFullScreen(home);

	}
	
	/**
	 * Opens the paging level-up dialog without calling setFragments, so that dialog starts with a
	 * null page list and treats its first page as the last.
	 */
	private void showLevelUp() {
		
		AutoLevelUpPopup autoLevelUp = new AutoLevelUpPopup();
		autoLevelUp.show(PlayingActivity.getContext().getSupportFragmentManager(), "");
		
	}

}
