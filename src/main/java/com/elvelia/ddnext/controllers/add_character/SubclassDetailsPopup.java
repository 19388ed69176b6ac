/*
 * Shows a full-screen dialog titled with the subclass name, whose body is the view built by
 * SubclassInfo for that subclass. It reuses the race details layout, placing the info inside its
 * llInfo container.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.infos.SubclassInfo;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.Subclass;

public class SubclassDetailsPopup {
  public SubclassDetailsPopup(LinearLayout parent, LayoutInflater inflater, Subclass subclass, DDNextContext ctx) {
    View v = inflater.inflate(R.layout.race_details_popup, parent, false);
    LinearLayout llInfo = (LinearLayout) v.findViewById(R.id.llInfo);
    llInfo.addView(SubclassInfo.getInfo(parent, inflater, subclass));

    AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.ddnext_dialog)
                             .setTitle(subclass.getName())
                             .setView(v)
                             .setNegativeButton("OK", null)
                             .create();
    dialog.show();
    Util.setPopupFullScreen(dialog);
  }
}
