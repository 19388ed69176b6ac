/*
 * Matches an imported caster type against stored candidates and applies the user's choice.
 * getLabel casts the imported object into the casterType field, which getInfo and the save
 * branches reuse, so getLabel must be called before them. A perfect match takes priority over the
 * "use" choice, and either of those takes priority over saving the imported type as new or over a
 * selected record.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.player_mode.infos.CasterTypeInfo;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;

import java.util.ArrayList;
import java.util.List;

public class CasterTypeImportingMatch extends ImportingMatch {

    /**
     * Set from the import by getLabel, and replaced by the chosen match once updateCharacter or
     * importItem picks one.
     */
    private CasterType casterType;

    public CasterTypeImportingMatch(LinearLayout matchLayout, LayoutInflater inflater,
            DDNextDriveImport importing, List<DDNextDriveImport> matches,
            DDNextDriveImport perfectMatch) {
        super(matchLayout, inflater, importing, matches, perfectMatch);
    }

    @Override
    public View getInfo() {

        return CasterTypeInfo.getInfo(layout, inflater, casterType);
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport info) {

        return CasterTypeInfo.getInfo(layout, inflater, (CasterType) info);
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {

        List<ListObject> list = new ArrayList<ListObject>();

        for (int i = 0; i < possibleMatchesList.size(); i++) {

            // Each candidate is shown by its id and name only.
            CasterType type = (CasterType) possibleMatchesList.get(i);
            list.add(new ListObject(type.getId(), type.getName()));
        }

        return list;
    }

    @Override
    public String getLabel() {

        casterType = (CasterType) importInfo;
        return casterType.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {

        // The same three-way choice as importItem. Here it returns the object, and on the save
        // path it keeps the id that save returns.
        if (perfectMatch != null) {

            casterType = (CasterType) perfectMatch;

        } else if (useMatch.isChecked() && selectedMatch != null) {

            casterType = (CasterType) selectedMatch;

        } else {

            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {

                id = ((CasterType) selectedMatch).getId();
            }
            casterType.setId(id);
            casterType.setId(casterType.save(db));
        }

        return casterType;
    }

    @Override
    public int importItem(SQLiteDatabase db) {

        if (perfectMatch != null) {

            casterType = (CasterType) perfectMatch;
            return casterType.getId();

        } else if (useMatch.isChecked() && selectedMatch != null) {

            return ((CasterType) selectedMatch).getId();

        } else {

            // With replace checked and a candidate selected, the imported type takes that
            // candidate's id before save; otherwise it is saved with id 0.
            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {

                id = ((CasterType) selectedMatch).getId();
            }
            casterType.setId(id);
            return casterType.save(db);
        }
    }
}
