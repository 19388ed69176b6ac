/*
 * Shows a full-screen dialog with one sentence whose anchor links to the upcoming-features page,
 * closed by an OK button that has no listener. The constructor does all the work.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

public class UpcomingFeaturesPopup
{
	public UpcomingFeaturesPopup(LayoutInflater inflater)
	{
		View popupView = inflater.inflate(R.layout.upcoming_features_popup, null, false);

		TextView tvUpcomingFeaturesLink = (TextView)popupView.findViewById(R.id.tvUpcomingFeatures);
		// Html.fromHtml keeps the surrounding sentence as plain text and turns only the anchor
		// into a URL span. The movement method set next is what makes that span respond to taps.
		tvUpcomingFeaturesLink.setText(Html.fromHtml("The list of upcoming features can be found <a href=\"http://features-site.example/Home/UpcomingFeatures\">here</a>."));
		tvUpcomingFeaturesLink.setMovementMethod(LinkMovementMethod.getInstance());

		// Build the popup's alert dialog and set its contents
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("Upcoming Features")
				.setView(popupView)
				.setPositiveButton("OK", null)
				.create();

		alertDialog.show();

		Util.setPopupFullScreen(alertDialog);
	}
}
