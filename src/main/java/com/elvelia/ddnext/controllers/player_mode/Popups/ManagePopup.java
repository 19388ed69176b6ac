/*
 * Base for the manage-mode item popups. It inflates one shared layout with four action buttons and
 * an info area, routes each button to an abstract handler, and leaves the title, info view and
 * actions to subclasses. A subclass must set its own fields and then call showPopup itself. The
 * base constructor runs before those fields exist, so it cannot ask for the title or info view.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

public abstract class ManagePopup
{
	protected Button play;
	protected Button edit;
	protected Button delete;
	protected Button export;

	protected View popup;
	protected LayoutInflater inflater;
	protected AlertDialog dialog;

	protected LinearLayout info;
	protected LinearLayout layout;

	public ManagePopup(final LinearLayout layout, LayoutInflater inflater)
	{
		this.layout = layout;
		this.inflater = inflater;

		// The list layout is passed as root with attachToRoot false. This gives the popup view
		// layout parameters for that parent type without adding it there; the dialog becomes its
		// real parent.
		popup = inflater.inflate(R.layout.manage_popup, layout, false);
		info = (LinearLayout)popup.findViewById(R.id.llManageInfo);

		play = (Button)popup.findViewById(R.id.btnPlay);
		edit = (Button) popup.findViewById(R.id.btnEdit);
		delete = (Button) popup.findViewById(R.id.btnDelete);
		export = (Button)popup.findViewById(R.id.btnExport);
		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playClick();
			}
		});

		export.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exportClick();
			}
		});

		edit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editClick();
			}
		});

		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteClick();
			}
		});
	}

	protected void showPopup() {
		// Clearing first means the info area holds exactly one child, the view from getInfo, even
		// if this method runs again.
		info.removeAllViews();
		info.addView(getInfo());

		this.dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
				.setTitle(getPopupTitle())
				.setView(popup)
				.create();
		this.dialog.show();

		Util.setPopupFullScreen(this.dialog);
	}

	/**
	 * dialog stays null until showPopup runs, so calling this earlier throws a
	 * NullPointerException.
	 */
	protected void dismissPopup() {
		this.dialog.dismiss();
	}

	protected abstract String getPopupTitle();
	protected abstract View getInfo();
	protected abstract void playClick();
	protected abstract void exportClick();
	protected abstract void editClick();
	protected abstract void deleteClick();
}
