/*
 * Shows a full-screen dialog whose only content is a tappable privacy-policy link, with an OK
 * button that just closes it. The constructor does all the work, so callers create an instance
 * only to display it.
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

public class PrivacyPolicyPopup
{
	public PrivacyPolicyPopup(LayoutInflater inflater)
	{
		View popupView = inflater.inflate(R.layout.privacy_policy_popup, null, false);

		TextView tvPrivacyLink = (TextView)popupView.findViewById(R.id.tvPolicyLink);
		// The anchor's label becomes the whole visible text. The LinkMovementMethod set on the
		// next line is what makes a tap open the address instead of only drawing it as a link.
		tvPrivacyLink.setText(Html.fromHtml("<a href=\"https://www.termsfeed.com/live/0ca40e2a-7bdf-4209-bc1b-cc4e70f51b3a\">Privacy Policy</a>"));
		tvPrivacyLink.setMovementMethod(LinkMovementMethod.getInstance());

		// Build the popup's alert dialog and set its contents
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
				.setTitle("Privacy Policy")
				.setView(popupView)
				.setPositiveButton("OK", null)
				.create();

		alertDialog.show();

		Util.setPopupFullScreen(alertDialog);
	}
}
