/*
 * Resolves one imported background against existing ones, carrying its parent background, trait
 * lists and language proficiencies along with it. getLabel stores the imported object in the
 * background field, and every later step works on that field. When the imported copy must be
 * saved, setDependencies first reuses or saves the parent, resets trait ids and imports languages,
 * and only then is the background itself saved. Unlike its siblings, importItem searches the
 * database for a perfect match itself rather than relying on the constructor's value.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.player_mode.infos.BackgroundInfo;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Background.BackgroundDetailType;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class BackgroundImportingMatch extends ImportingMatch {

    private Background background;

    public BackgroundImportingMatch(LinearLayout matchLayout, LayoutInflater inflater,
            DDNextDriveImport importing, List<DDNextDriveImport> matches,
            DDNextDriveImport perfectMatch) {
        super(matchLayout, inflater, importing, matches, perfectMatch);
    }

    @Override
    public View getInfo() {

        return BackgroundInfo.getInfo(layout, inflater, background);
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport info) {

        return BackgroundInfo.getInfo(layout, inflater, (Background) info);
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {

        List<ListObject> list = new ArrayList<ListObject>();
        // A local variable that shadows the field; the loop leaves the imported background
        // untouched.
        Background background;

        for (int i = 0; i < possibleMatchesList.size(); i++) {

            background = (Background) possibleMatchesList.get(i);
            list.add(new ListObject(background.getId(), background.getName()));
        }

        return list;
    }

    @Override
    public String getLabel() {

        background = (Background) importInfo;
        return background.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {

        if (perfectMatch != null) {

            background = (Background) perfectMatch;

        } else if (useMatch.isChecked() && selectedMatch != null) {

            background = (Background) selectedMatch;

        } else {

            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {

                id = ((Background) selectedMatch).getId();
            }
            // Set before setDependencies so that the background being saved carries the replace
            // target's id, or zero.
            background.setId(id);

            setDependencies(db);

            id = background.save(db, id == 0 ? null : matchTraits((Background) selectedMatch));

            // The id that save returns is written back, so the returned object carries its stored
            // id.
            background.setId(id);
        }

        return background;
    }

    private void setDependencies(SQLiteDatabase db) {

        // Looks for an existing record equal to the imported parent. If one is found, it is linked
        // as the parent as-is and none of its data is rewritten.
        Background parent = BackgroundsTable.findPerfectMatch(db,
                background.getParentBackground());

        if (parent == null) {

            parent = background.getParentBackground();

            if (parent != null) {

                // No stored parent matched, so the imported parent is saved as a new row: its id
                // is zeroed and its traits reset before save. The resulting id is stored back onto
                // it.
                parent.setId(0);

                updateTraitIds(parent.getTraits(BackgroundDetailType.VARIATION));
                updateTraitIds(parent.getTraits(BackgroundDetailType.PERSONALITY));
                updateTraitIds(parent.getTraits(BackgroundDetailType.IDEAL));
                updateTraitIds(parent.getTraits(BackgroundDetailType.BOND));
                updateTraitIds(parent.getTraits(BackgroundDetailType.FLAW));

                setLanguageDependencies(parent, db);

                parent.setId(parent.save(db, null));
            }
        }

        background.setParentBackground(parent);

        // Every trait of the background itself gets the id -1 before the background is saved.
        updateTraitIds(background.getTraits(BackgroundDetailType.VARIATION));
        updateTraitIds(background.getTraits(BackgroundDetailType.PERSONALITY));
        updateTraitIds(background.getTraits(BackgroundDetailType.IDEAL));
        updateTraitIds(background.getTraits(BackgroundDetailType.BOND));
        updateTraitIds(background.getTraits(BackgroundDetailType.FLAW));

        setLanguageDependencies(background, db);
    }

    /**
     * Swaps the language list for one built from LanguageImportingMatch.importLanguages, keeping
     * only the id and name of each entry, then repeats the step for each parent up the chain. A
     * null or empty list is left as it is.
     */
    private void setLanguageDependencies(Background background, SQLiteDatabase db) {

        List<ListObject> curLangs = background.getLanguageProfs();
        List<ListObject> newLangs = new ArrayList<ListObject>();

        if (curLangs != null && curLangs.size() > 0) {

            curLangs = LanguageImportingMatch.importLanguages(db, curLangs);

            ListObject curObj;

            for (int i = 0; i < curLangs.size(); i++) {

                curObj = curLangs.get(i);
                newLangs.add(new ListObject(curObj.getId(), curObj.getName()));
            }

            background.setLanguageProfs(newLangs);
        }

        if (background.getParentBackground() != null) {

            setLanguageDependencies(background.getParentBackground(), db);
        }
    }

    private void updateTraitIds(List<BackgroundDetail> traits) {

        for (int i = 0; i < traits.size(); i++) {

            traits.get(i).setId(-1);
        }
    }

    @Override
    public int importItem(SQLiteDatabase db) {

        // Overwrites perfectMatch using the background that getLabel stored, so getLabel must have
        // run before this call.
        perfectMatch = BackgroundsTable.findPerfectMatch(db, background);

        if (perfectMatch != null) {

            background = (Background) perfectMatch;
            return background.getId();

        } else if (useMatch.isChecked() && selectedMatch != null) {

            return ((Background) selectedMatch).getId();

        } else {

            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {

                id = ((Background) selectedMatch).getId();
            }
            background.setId(id);
            setDependencies(db);
            // A replaced background ends with just the imported traits, as the class import does
            // with subclasses.
            return background.save(db, id == 0 ? null : matchTraits((Background) selectedMatch));
        }
    }

    /**
     * Each imported trait (id -1 after setDependencies) equal to one of the replaced background's
     * takes that trait's id, so its row, which characters may have chosen, is updated in place.
     * The replaced background's other traits are returned for save to delete.
     */
    private List<BackgroundDetail> matchTraits(Background replaced) {

        List<BackgroundDetail> traitsToDelete = new ArrayList<BackgroundDetail>();

        for (BackgroundDetailType type : BackgroundDetailType.values()) {

            for (BackgroundDetail original : replaced.getTraits(type)) {

                BackgroundDetail same = null;
                for (BackgroundDetail trait : background.getTraits(type)) {
                    if (same == null && trait.getId() == -1 && trait.getDescription().equals(original.getDescription())) {
                        same = trait;
                    }
                }

                if (same != null) {
                    same.setId(original.getId());
                } else {
                    traitsToDelete.add(original);
                }
            }
        }

        return traitsToDelete;
    }
}
