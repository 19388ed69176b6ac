/*
 * Asks the user for an export filename and passes it back to the calling Exporting object. The
 * text field starts out filled with the given type. The Continue button is wired up by hand after
 * show(), so tapping it runs validate() first. Only input that passes reaches
 * caller.continueExport with the unchanged item list, and the dialog stays open otherwise.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.Exporting;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ExportNamePopup {
    private EditText filename;
    private  LayoutInflater inflater;

    public ExportNamePopup(LinearLayout ll, LayoutInflater inflater, String type, Exporting caller, List<ListObject> items) {
        this.inflater = inflater;
        View layout = inflater.inflate(R.layout.export_name_popup, ll, false);

        filename = layout.findViewById(R.id.etFilename);
        filename.setText(type);

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Enter Filename")
                .setView(layout)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Continue", null)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);

        // getButton returns null until the dialog is shown, so this must come after show().
        // Replacing the click listener here, rather than passing one to the builder, stops
        // AlertDialog from closing itself when validation fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    caller.continueExport(filename.getText().toString(), items);

                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Only a fully empty string fails. A name of just spaces passes unchanged, and on failure an
     * error popup lists the problems while this returns false.
     */
    private boolean validate() {
        boolean valid = true;
        List<String> errorItems = new ArrayList<>();

        if (filename.getText().toString().equals("")) {
            valid = false;
            errorItems.add("enter a value for the filename");
        }

        if (!valid) {
            ErrorMessagePopup errorPopup = new ErrorMessagePopup(null, inflater, "Please fix the following items:", errorItems, MainActivity.getContext());
        }

        return valid;
    }
}
