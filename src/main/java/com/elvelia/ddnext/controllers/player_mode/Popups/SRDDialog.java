/*
 * Shows a one-time notice that the app's content follows a published rules document, with a
 * tappable link to that document. displaySRD5Message decides whether to show it from a stored
 * acknowledgement flag and compliance checks on five content tables. The constructor builds and
 * shows the dialog. Pressing OK moves on to Util.displayNotifications with the same layout and
 * inflater.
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
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;

public class SRDDialog
{
	public SRDDialog(final LinearLayout layout, final LayoutInflater inflater)
	{
		View dialogView = inflater.inflate(R.layout.srd5_dialog, layout, false);

		TextView tvLicense = (TextView)dialogView.findViewById(R.id.tvSRD5);
		tvLicense.setText(Html.fromHtml("The SRD5 is a resource available for use under the Open Gaming License. You can view the definition of the Open Gaming License in the license section of this app. You can also view the SRD5 <a href=\"http://media.wizards.com/2016/downloads/DND/SRD-OGL_V5.1.pdf\">here</a>."));
		tvLicense.setMovementMethod(LinkMovementMethod.getInstance());

		// Build the popup's alert dialog and set its contents
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("Squire Has Become SRD5 Compliant")
				.setView(dialogView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The next notification step starts only from this OK button, so it waits
						// until this notice is accepted.
						Util.displayNotifications(layout, inflater);
					}
				})
				.create();

		alertDialog.show();

		Util.setPopupFullScreen(alertDialog);
	}


	/**
	 * Returns true only when it opened the dialog.
	 */
	public static boolean displaySRD5Message(LinearLayout layout, LayoutInflater inflater) {
		// Display an SRD5 dialog if the user has not acknowledged SRD5 compliance yet
		// and if any of their content is not SRD5 compliant
		SQLiteDatabase db = MainActivity.getContext().getDB();
		// The && short-circuits: once the flag is set, none of the five table checks run.
		// Otherwise, the first non-compliant table is enough and the checks after it are skipped.
		if (!UserSettingsTable.isSRD5ComplianceAcknowledged(db)
				&& (!RacesTable.isSRD5Compliant(db)
				|| !SubclassesTable.isSRD5Compliant(db)
				|| !BackgroundsTable.isSRD5Compliant(db)
				|| !FeaturesTable.isSRD5Compliant(db)
				|| !SpellsTable.isSRD5Compliant(db))){
			new SRDDialog(layout, inflater);
			// The flag is stored as soon as the dialog is shown, not when OK is pressed, so
			// closing the dialog any other way still keeps it from appearing again.
			UserSettingsTable.acknowledgeSRD5(db);
			return true;
		} else {
			// Acknowledging here as well means the check runs at most once. If all content is
			// compliant now, content added later that is not compliant will not bring the dialog
			// back.
			UserSettingsTable.acknowledgeSRD5(db);
			return false;
		}
	}
}
