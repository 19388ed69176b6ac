/*
 * Shows a full-screen dialog describing one character class, placing the view built by ClassInfo
 * inside the shared details popup layout and using the class name as the title.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.infos.ClassInfo;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;

public class ClassDetailsPopup {

    public ClassDetailsPopup(LinearLayout layout, LayoutInflater inflater, CharacterClass c, boolean isFirstClass, DDNextContext ctx) {
        // inflate layout
        View popup = inflater.inflate(R.layout.race_details_popup, layout, false);
        // add class info view
        LinearLayout info = popup.findViewById(R.id.llInfo);
        View view = ClassInfo.getInfo(layout, inflater, c, isFirstClass);
        info.addView(view);

        // The OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx, R.style.ddnext_dialog)
                .setTitle(c.getName())
                .setView(popup)
                .setNegativeButton("OK", null)
                .create();

        alertDialog.show();

        // Full-screen sizing is applied after show(), to a dialog that is already on screen.
        Util.setPopupFullScreen(alertDialog);
    }
}
