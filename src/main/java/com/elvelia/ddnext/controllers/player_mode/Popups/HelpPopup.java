/*
 * Shows a Help dialog whose text has a clickable support-request link, with an OK button that only
 * closes it.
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

public class HelpPopup {
    public HelpPopup(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.upcoming_features_popup, null, false);

        //set support request link
        TextView tvUpcomingFeatures = layout.findViewById(R.id.tvUpcomingFeatures);
        tvUpcomingFeatures.setText(Html.fromHtml("To submit a support request, please go <a href=\"http://helpdesk.example/Home/SupportRequest\">here</a>."));
        // Needed so taps on the anchor made by Html.fromHtml actually open the link.
        tvUpcomingFeatures.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Help")
                .setView(layout)
                .setPositiveButton("OK", null)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }
}
