/*
 * Builds and shows an alert dialog for adding a language or editing an existing one, and in edit
 * mode deleting it after a yes/no confirmation. The constructor does all the work: it fills the
 * name field from the given Language, shows the dialog, and then attaches click listeners to its
 * buttons. Save runs validate(); only when that passes is the name copied into the Language, saved
 * to the database and the list in ManageLanguagesFragment reloaded. Delete asks for confirmation
 * first, then deletes the row, reloads the same list and closes the dialog.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.ManageLanguagesFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class AddEditLanguagePopup {
    private EditText name;
    private LayoutInflater inflater;

    public AddEditLanguagePopup(LinearLayout layout, LayoutInflater inflater, final Language language) {
        this.inflater = inflater;
        View popupView = inflater.inflate(R.layout.edit_language_popup, layout, false);
        name = (EditText) popupView.findViewById(R.id.etLanguageName);
        name.setText(language.getName());

        // An id of 0 marks a language that is not stored yet, so it is added; any other id means
        // an existing row is edited and a Delete button is offered.
        boolean editMode = language.getId() != 0;
        final String title = editMode ? "Edit Language" : "Add Language";

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(title)
                .setView(popupView)
                .setNegativeButton("Save", null);

        // The Delete button exists only in edit mode, which is why its listener further down is
        // attached under the same condition.
        if (editMode) builder.setPositiveButton("Delete", null);

        final AlertDialog dialog = builder.create();

        // Show the dialog before we get the buttons
        dialog.show();
        Util.setPopupFullScreen(dialog);

        // The builder was given null listeners and the real ones are attached to the shown
        // buttons. This replaces the default handler that closes the dialog on any click, so a
        // failed validation leaves the dialog open for correction.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // The name is written into the model only after validation passes, so a
                    // rejected attempt leaves the Language unchanged.
                    language.setName(name.getText().toString());
                    language.save(MainActivity.getContext().getDB());
                    // Reloading the fragment's list makes the new or renamed language appear
                    // before the dialog closes.
                    ManageLanguagesFragment.getCtx().loadItems();
                    dialog.dismiss();
                }
            }
        });

        if (editMode) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting, reloading and closing all happen inside the confirmation callback,
                    // so nothing is deleted before the user confirms.
                    new YesNoDialog(MainActivity.getContext(), "Delete Language?", "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int l) {
                            SQLiteDatabase db = MainActivity.getContext().getDB();
                            language.delete(db);
                            ManageLanguagesFragment.getCtx().loadItems();
                            // Closes the edit dialog captured from the constructor, not the
                            // confirmation dialog.
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Collects a message for each failed rule and reports them together. The only rule is a
     * non-empty name: "" gives success false, one message, an error popup and a false return. A
     * name of a single space passes, because only the exact empty string is rejected.
     */
    private boolean validate() {
        List<String> errors = new ArrayList<String>();

        boolean success = true;

        String nameString = name.getText().toString();
        if (nameString.equals("")) {
            success = false;
            errors.add("enter a value for the name");
        }

        // The error popup is built with a null layout and the stored inflater, and it gets the
        // whole list of messages.
        if (!success)
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, MainActivity.getContext());
        return success;
    }
}
