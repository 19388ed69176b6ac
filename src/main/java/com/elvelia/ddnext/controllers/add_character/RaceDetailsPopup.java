/*
 * Shows a full-screen dialog describing one race, placing the view built by RaceInfo inside the
 * details popup layout and using the race name as the title.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.infos.RaceInfo;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Race;

public class RaceDetailsPopup {

    public RaceDetailsPopup(LinearLayout layout, LayoutInflater inflater, Race r, DDNextContext ctx) {
        // inflate layout
        View popup = inflater.inflate(R.layout.race_details_popup, layout, false);
        // add race info view
        LinearLayout info = popup.findViewById(R.id.llInfo);
        View view = RaceInfo.getInfo(layout, inflater, r);
        info.addView(view);

        // The OK button has no listener, so it only dismisses the dialog; full-screen sizing is
        // applied after show().
        AlertDialog alertDialog = new AlertDialog.Builder(ctx, R.style.ddnext_dialog)
                .setTitle(r.getName())
                .setView(popup)
                .setNegativeButton("OK", null)
                .create();

        alertDialog.show();

        Util.setPopupFullScreen(alertDialog);
    }
}
