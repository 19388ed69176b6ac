/*
 * Shows a full-screen dialog with one checkbox for every language and saves the character's chosen
 * language proficiencies. The constructor loads the languages and adds one row per language
 * through addRow. Each row is backed by an entry in profs, whose starting state comes from the
 * character's stored proficiency or from race, classes or background through getDependentProf.
 * Checkbox changes set the entry's user-checked flag. The Save button writes the checked entries
 * from getNewProfs, then refreshes the character and the activity.
 */
package com.elvelia.ddnext.controllers.playing_mode.profs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterLanguageProfsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class EditLanguageProfsPopup
{
    private LayoutInflater inflater;
    private LinearLayout languagesLayout;
    private List<ListObject> languages;
    /**
     * Entries in the same order as languages; getNewProfs reads them on save.
     */
    private List<ProfWithDependents> profs;
    private PlayerCharacter playerCharacter;

    public EditLanguageProfsPopup(LinearLayout parent, LayoutInflater inflater, final PlayerCharacter playerCharacter)
    {
        View modal = inflater.inflate(R.layout.edit_language_profs_popup, parent, false);

        this.playerCharacter = playerCharacter;
        this.inflater = inflater;
        languagesLayout = (LinearLayout) modal.findViewById(R.id.llLanguages);
        profs = new ArrayList<>();
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        languages = LanguagesTable.getLanguages(db);
        for (int i = 0; i < languages.size(); i++)
        {
            addRow(languages.get(i));
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                // The table is written first, then the character is updated from the same
                // database, then the activity is refreshed.
                CharacterLanguageProfsTable.update(db, playerCharacter.getId(), getNewProfs());
                playerCharacter.updateLanguageProfs(db);
                PlayingActivity.getContext().updateLanguageProfs();
            }
        };

        // Save is the only button; AlertDialog closes after its click, and closing the dialog any
        // other way writes nothing.
        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Language Profs")
                .setView(modal)
                .setNegativeButton("Save", clickListener)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Returns an id and name pair for each user-checked entry, in language load order; the list is
     * empty when nothing is checked.
     */
    public List<ListObject> getNewProfs()
    {
        List<ListObject> newProfs = new ArrayList<>();
        for (int i = 0; i < profs.size(); i++)
        {
            ProfWithDependents prof = profs.get(i);
            if (prof.isUserChecked())
            {
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
            }
        }
        return newProfs;
    }

    /**
     * True when the race, the character's classes or the chosen background grants the language;
     * with no chosen background, that source counts as false.
     */
    private boolean getDependentProf(int languageId)
    {
        boolean isQualified = false;
        boolean racial = playerCharacter.getRace().isLanguageProficient(languageId);
        boolean character = playerCharacter.isClassesLanguageProficient(languageId);
        boolean background = playerCharacter.getChosenBackground() != null ?
                playerCharacter.getChosenBackground().isLanguageProficient(languageId) :
                false;
        if (racial || character || background)
        {
            isQualified = true;
        }
        return isQualified;
    }

    private void addRow(ListObject language)
    {
        View row = inflater.inflate(R.layout.single_edit_prof_row, languagesLayout, false);
        final CheckBox prof = (CheckBox) row.findViewById(R.id.cbProf);
        prof.setText(language.getName());
        languagesLayout.addView(row);
        boolean isQualified = getDependentProf(language.getId());
        boolean isSelected = playerCharacter.isLanguageProficient(language.getId());
        // The entry keeps both the stored selection and the qualification, and its enabled state
        // decides whether the user can change the box.
        final ProfWithDependents languageProf = new ProfWithDependents(language.getId(), language.getName(), prof, isSelected, false, isQualified);
        profs.add(languageProf);

        prof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                languageProf.setUserChecked(isChecked);
            }
        });

        // The listener is attached before this call, so a row that starts checked is recorded as
        // user-checked and is saved unless unchecked; a row that starts unchecked fires no
        // callback.
        prof.setChecked(isQualified || isSelected);
        prof.setEnabled(languageProf.isEnabled());
    }

}
