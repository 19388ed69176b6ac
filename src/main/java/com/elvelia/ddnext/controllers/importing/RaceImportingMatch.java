/*
 * Resolves an imported race the same way the other importing matches do, but also resolves its
 * dependencies before saving. The parent race is matched or saved first, and the language
 * proficiencies of the race and every ancestor are mapped to stored language rows. importItem
 * re-checks the perfect match against the database at import time, so it reflects rows saved by
 * earlier matches in the same import. race is assigned only in getLabel, which must run before the
 * other instance methods.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.player_mode.infos.RaceInfo;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class RaceImportingMatch extends ImportingMatch {
    private Race race;

    public RaceImportingMatch(LinearLayout layout, LayoutInflater inflater, DDNextDriveImport importInfo, List<DDNextDriveImport> possibleMatchesList, DDNextDriveImport perfectMatch) {
        super(layout, inflater, importInfo, possibleMatchesList, perfectMatch);
    }

    @Override
    public View getInfo() {
        return RaceInfo.getInfo(layout, inflater, race);
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport anObject) {
        return RaceInfo.getInfo(layout, inflater, (Race) anObject);
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {
        List<ListObject> source = new ArrayList<>();

        for (int i = 0; i < possibleMatchesList.size(); i++) {
            Race anObject = (Race) possibleMatchesList.get(i);

            source.add(new ListObject(anObject.getId(), anObject.getName()));
        }

        return source;
    }

    @Override
    public String getLabel() {
        race = (Race) importInfo;

        return race.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {
        if (perfectMatch != null) {
            race = (Race) perfectMatch;
        } else if (useMatch.isChecked() && selectedMatch != null) {
            race = (Race) selectedMatch;
        } else {
            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null){
                id = ((Race) selectedMatch).getId();
            }

            race.setId(id);
            setDependencies(db);
            id = race.save(db);
            race.setId(id);
        }

        return race;
    }

    /**
     * A parent with no perfect match is saved as new first, so it has an id the child can link to.
     * It is saved a second time after setLanguageDependencies has swapped its language list for
     * stored ids, so the resolved list is written too. Example: an unmatched parent gets id 12
     * from the first save, and the second save runs with id 12 already set.
     */
    private void setDependencies(SQLiteDatabase db) {
        Race parent = RacesTable.findPerfectMatch(db, race.getParentRace());
        boolean newParent = false;

        if (parent == null) {
            parent = race.getParentRace();

            // When the import data has no parent there is nothing to save, and setParentRace
            // receives null.
            if (parent != null) {
                parent.setId(0);
                int parentId = parent.save(db);
                parent.setId(parentId);
                newParent = true;
            }
        }

        race.setParentRace(parent);
        setLanguageDependencies(race, db);

        if (newParent) {
            parent.save(db);
        }
    }

    /**
     * Recurses up the parent chain, so a grandparent's languages are mapped as well. A null or
     * empty list is left as it is, and mapped entries are copied into a new list before being set
     * on the race.
     */
    private void setLanguageDependencies(Race aRace, SQLiteDatabase db) {
        List<ListObject> langProfs = aRace.getLanguageProfs();

        if (langProfs != null && langProfs.size() > 0) {
            List<ListObject> langs = LanguageImportingMatch.importLanguages(db, langProfs);

            List<ListObject> final_langs = new ArrayList<>();

            for (int i = 0; i < langs.size(); i++) {
                final_langs.add(new ListObject(langs.get(i).getId(), langs.get(i).getName()));
            }

            aRace.setLanguageProfs(final_langs);
        }

        if (aRace.getParentRace() != null) {
            setLanguageDependencies(aRace.getParentRace(), db);
        }
    }

    @Override
    public int importItem(SQLiteDatabase db) {
        // Re-queried here instead of reusing the match found when the popup was built, so rows
        // written by earlier matches in this import count.
        perfectMatch = RacesTable.findPerfectMatch(db, race);

        if (perfectMatch != null) {
            race = (Race) perfectMatch;

            return race.getId();
        } else if (useMatch.isChecked() && selectedMatch != null) {
            return ((Race) selectedMatch).getId();
        }

        // Saving is reached only when there is neither a perfect match nor a used selection; the
        // id is 0 unless Replace picked a row.
        int id = 0;

        if (replaceMatch.isChecked() && selectedMatch != null){
            id = ((Race) selectedMatch).getId();
        }

        race.setId(id);
        setDependencies(db);
        id = race.save(db);

        return id;
    }
}
