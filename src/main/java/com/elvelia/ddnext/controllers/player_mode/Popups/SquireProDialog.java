/*
 * Shows a full-screen notice whose body is a single tappable store-page link. It comes in two
 * variants: the constructor taking a layout chains to Util.displayNotifications when OK is
 * pressed, while the inflater-only one just closes. displaySquireProMessage shows the chained
 * variant only while the stored acknowledgement flag is unset, and it sets the flag right away, so
 * the notice appears at most once through that path.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.UserSettingsTable;
import com.elvelia.ddnext.helpers.Util;

public class SquireProDialog
{
	/**
	 * This is the variant displaySquireProMessage uses. The layout serves as the inflation parent
	 * and is also passed on to the next notification step.
	 */
	public SquireProDialog(final LinearLayout layout, final LayoutInflater inflater)
	{
		View dialogView = inflater.inflate(R.layout.squire_pro_dialog, layout, false);

		TextView tvSquirePro = (TextView)dialogView.findViewById(R.id.tvSquireProLink);
		tvSquirePro.setText(Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=com.elvelia.squire\">Squire Pro</a>"));
		tvSquirePro.setMovementMethod(LinkMovementMethod.getInstance());

		// Build the popup's alert dialog and set its contents
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
		        .setTitle("Squire Pro Available")
		        .setView(dialogView)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener()
		        {
		        	@Override
		        	public void onClick(DialogInterface dialog, int which)
		        	{
		        		// The next notification step starts only from this OK button.
		        		Util.displayNotifications(layout, inflater);
		        	}
		        })
		        .create();

		alertDialog.show();

		Util.setPopupFullScreen(alertDialog);
	}

	/**
	 * Standalone variant: inflated with no parent and given an OK button with no listener, so
	 * closing it starts no further step.
	 */
	public SquireProDialog(LayoutInflater inflater)
	{
		View popupView = inflater.inflate(R.layout.squire_pro_dialog, null, false);

		TextView tvPrivacyLink = (TextView)popupView.findViewById(R.id.tvSquireProLink);
		tvPrivacyLink.setText(Html.fromHtml("<a href=\"https://play.google.com/store/apps/details?id=com.elvelia.squire\">Squire Pro</a>"));
		tvPrivacyLink.setMovementMethod(LinkMovementMethod.getInstance());

		// Build the popup's alert dialog and set its contents
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("Squire Pro Available")
				.setView(popupView)
				.setPositiveButton("OK", null)
				.create();

		alertDialog.show();

		Util.setPopupFullScreen(alertDialog);
	}

	public static boolean displaySquireProMessage(LinearLayout layout, LayoutInflater inflater) {
		// Display an Squire Pro dialog if the user has not agreed to see it yet
		SQLiteDatabase db = MainActivity.getContext().getDB();
		if (!UserSettingsTable.isSquireProAcknowledged(db)){
			new SquireProDialog(layout, inflater);
			// The flag is set right after showing, not on OK, so dismissing the dialog any other
			// way still counts as seen.
			UserSettingsTable.acknowledgeSquirePro(db);
			return true;
		} else {
			// Nothing is written in this branch; the flag changes only when the dialog is actually
			// shown.
			return false;
		}
	}
}
