/*
 * Matches one imported armor type against entries already in the database and turns the user's
 * choice into a stored record. getLabel reads the imported object into the armorType field, and
 * getInfo and the fallback branches of updateCharacter and importItem depend on that field, so
 * getLabel must run first. Both resolving methods pick the perfect match first, then a chosen
 * existing match, and otherwise save the imported type.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.player_mode.infos.ArmorTypeInfo;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ArmorTypeImportingMatch extends ImportingMatch {

    /**
     * Holds the imported armor type once getLabel has run, or the match that replaced it after
     * resolution.
     */
    private ArmorType armorType;

    public ArmorTypeImportingMatch(LinearLayout matchLayout, LayoutInflater inflater,
            DDNextDriveImport importing, List<DDNextDriveImport> matches,
            DDNextDriveImport perfectMatch) {
        super(matchLayout, inflater, importing, matches, perfectMatch);
    }

    @Override
    public View getInfo() {

        return ArmorTypeInfo.getInfo(layout, inflater, armorType);
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport info) {

        return ArmorTypeInfo.getInfo(layout, inflater, (ArmorType) info);
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {

        List<ListObject> list = new ArrayList<ListObject>();
        ArmorType type;

        for (int i = 0; i < possibleMatchesList.size(); i++) {

            type = (ArmorType) possibleMatchesList.get(i);
            list.add(new ListObject(type.getId(), type.getName()));
        }

        return list;
    }

    @Override
    public String getLabel() {

        armorType = (ArmorType) importInfo;
        return armorType.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {

        // An exact match wins regardless of checkbox state; the imported type is then dropped in
        // favour of the stored one.
        if (perfectMatch != null) {

            armorType = (ArmorType) perfectMatch;

        } else if (useMatch.isChecked() && selectedMatch != null) {

            armorType = (ArmorType) selectedMatch;

        } else {

            // Zero is kept unless the user chose to replace an existing match. In that case the
            // match's id is reused, so saving goes to that record's id.
            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {

                id = ((ArmorType) selectedMatch).getId();
            }
            armorType.setId(id);
            armorType.setId(armorType.save(db));
        }

        return armorType;
    }

    @Override
    public int importItem(SQLiteDatabase db) {

        // Follows the same rules as updateCharacter, but returns the resolved id: the match's own
        // id, or what save returns for the imported type.
        if (perfectMatch != null) {

            armorType = (ArmorType) perfectMatch;
            return armorType.getId();

        } else if (useMatch.isChecked() && selectedMatch != null) {

            return ((ArmorType) selectedMatch).getId();

        } else {

            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {

                id = ((ArmorType) selectedMatch).getId();
            }
            armorType.setId(id);
            return armorType.save(db);
        }
    }
}
