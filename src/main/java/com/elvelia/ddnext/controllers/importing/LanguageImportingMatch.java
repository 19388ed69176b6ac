/*
 * Resolves an imported language against the database and supplies the views and list entries that
 * the base ImportingMatch displays. It either reuses a perfect or user-selected existing row, or
 * saves the imported language as new or over a selected row. The imported object is cast and
 * stored only in getLabel, so the other instance methods rely on getLabel having run first. The
 * static helpers let other matches, such as races, map a list of language references to stored
 * rows, creating rows for names that have no perfect match.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.player_mode.infos.LanguageInfo;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class LanguageImportingMatch extends ImportingMatch {
    private Language language;

    public LanguageImportingMatch(LinearLayout layout, LayoutInflater inflater, DDNextDriveImport importInfo, List<DDNextDriveImport> possibleMatchesList, DDNextDriveImport perfectMatch) {
        super(layout, inflater, importInfo, possibleMatchesList, perfectMatch);
    }

    @Override
    public View getInfo() {
        return LanguageInfo.getInfo(layout, inflater, language);
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport anObject) {
        return LanguageInfo.getInfo(layout, inflater, (Language) anObject);
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {
        List<ListObject> source = new ArrayList<>();

        for (int i = 0; i < possibleMatchesList.size(); i++) {
            Language anObject = (Language) possibleMatchesList.get(i);

            source.add(new ListObject(anObject.getId(), anObject.getName()));
        }

        return source;
    }

    @Override
    public String getLabel() {
        language = (Language) importInfo;

        return language.getName();
    }

    /**
     * Makes the same choice as importItem, but also writes the saved id back onto language and
     * returns the object, so the caller gets the row with its stored id.
     */
    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {
        if (perfectMatch != null) {
            language = (Language) perfectMatch;
        } else if (useMatch.isChecked() && selectedMatch != null) {
            language = (Language) selectedMatch;
        } else {
            // The id stays 0 unless Replace is checked with a selected row; in that case the
            // selected row's id is used, so the save targets that row.
            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {
                id = ((Language) selectedMatch).getId();
            }

            language.setId(id);
            language.setId(language.save(db));
        }

        return language;
    }


    @Override
    public int importItem(SQLiteDatabase db) {
        if (perfectMatch != null) {
            language = (Language) perfectMatch;

            return language.getId();
        } else if (useMatch.isChecked() && selectedMatch != null) {
            return ((Language) selectedMatch).getId();
        }
        int id = 0;

        if (replaceMatch.isChecked() && selectedMatch != null) {
            id = ((Language) selectedMatch).getId();
        }

        language.setId(id);

        return language.save(db);
    }


    /**
     * Forces id 0 before saving, then copies the id returned by save onto the object it returns.
     */
    public static Language importAsNew(SQLiteDatabase db, Language aLanguage) {
        aLanguage.setId(0);

        int id = aLanguage.save(db);

        aLanguage.setId(id);

        return aLanguage;
    }

    /**
     * Rewrites the given list in place and returns that same list; null comes back unchanged.
     * Example: the entry (7, "Elvish") whose perfect match has id 3 becomes (3, "Elvish"). A name
     * with no perfect match is first saved as a new language built from just that name.
     */
    public static List<ListObject> importLanguages(SQLiteDatabase db, List<ListObject> languages) {
        if (languages == null) {
            return languages;
        }

        for (int i = 0; i < languages.size(); i++) {
            ListObject aLang = languages.get(i);

            Language perfectMatch = LanguagesTable.findPerfectMatch(db, aLang);

            if (perfectMatch == null) {
                perfectMatch = LanguageImportingMatch.importAsNew(db, new Language(0, aLang.getName(), "", 0));
            }

            languages.set(i, new ListObject(perfectMatch.getId(), perfectMatch.getName()));
        }

        return languages;
    }
}
