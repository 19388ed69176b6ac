/*
 * Shows a full-screen dialog describing a background: the constructor inflates the race details
 * layout, fills its info area with the view from BackgroundInfo.getInfo, and shows it titled with
 * the background name and a single OK button. All the work happens in the constructor, so creating
 * the object is enough to display the dialog.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.infos.BackgroundInfo;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;

public class BackgroundDetailsPopup {
    public BackgroundDetailsPopup(LinearLayout layout, LayoutInflater inflater, Background background) {

        View archetypeView = inflater.inflate(R.layout.race_details_popup, layout, false);

        LinearLayout info = (LinearLayout)archetypeView.findViewById(R.id.llInfo);
        info.addView(BackgroundInfo.getInfo(layout, inflater, background));

        AlertDialog alertDialog = new AlertDialog.Builder(AddEditCharacterActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(background.getName())
                .setView(archetypeView)
                .setNegativeButton("OK", null)
                .create();
        alertDialog.show();
        // Set the dialog width and height
        Util.setPopupFullScreen(alertDialog);
    }
}
