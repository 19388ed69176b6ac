/*
 * Resolves an imported spell against the database and, whenever importItem ends with an id,
 * reports the imported id and the resolved id to the character import page. Saving a spell first
 * maps its school and area of effect to stored rows, then saves the spell, then rewrites its class
 * links in SpellClassesTable from the class ids the spell reports. getLabel stores the imported
 * object in spell, so it must run before getInfo, updateCharacter or importItem.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.importing.importing_character.ImportCharacterPage;
import com.elvelia.ddnext.controllers.playing_mode.spells.SpellInfo;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSchoolsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.Spell.School;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class SpellImportingMatch extends ImportingMatch {
    private Spell spell;
    private ImportCharacterPage importCharacterPage;

    public SpellImportingMatch(LinearLayout layout, LayoutInflater inflater, DDNextDriveImport importInfo, List<DDNextDriveImport> possibleMatchesList, DDNextDriveImport perfectMatch, ImportCharacterPage importCharacterPage) {
        super(layout, inflater, importInfo, possibleMatchesList, perfectMatch);

        this.importCharacterPage = importCharacterPage;
    }

    @Override
    public View getInfo() {
        return new SpellInfo(layout, inflater, spell, null, EquipmentFrom.MANAGE_MODE).getView();
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport anObject) {
        return new SpellInfo(layout, inflater, (Spell) anObject, null, EquipmentFrom.MANAGE_MODE).getView();
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {
        List<ListObject> source = new ArrayList<>();

        for (int i = 0; i < possibleMatchesList.size(); i++) {
            Spell anObject = (Spell) possibleMatchesList.get(i);

            source.add(new ListObject(anObject.getId(), anObject.getName()));
        }

        return source;
    }

    @Override
    public String getLabel() {
        spell = (Spell) importInfo;

        return spell.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {
        if (perfectMatch != null) {
            spell = (Spell) perfectMatch;
        } else if (useMatch.isChecked() && selectedMatch != null) {
            spell = (Spell) selectedMatch;
        } else {
            int id = 0;

            if (replaceMatch.isChecked() && selectedMatch != null) {
                id = ((Spell) selectedMatch).getId();
            }

            spell.setId(id);
            setDependencies(db, spell);
            int spellId = spell.save(db);
            spell.setId(spellId);
            // Class links are rewritten only after the save, because they need spellId.
            List<Integer> classIds = spell.getClassIds(db);
            SpellClassesTable.updateBySpell(db, spellId, classIds);
        }

        return spell;
    }

    /**
     * An unmatched school becomes a fresh School, and an unmatched area of effect becomes a fresh
     * AreaOfEffect with hasAreaOfEffect cleared. The method is static so importAsNew, which has no
     * match instance, can share it.
     */
    private static void setDependencies(SQLiteDatabase db, Spell aSpell) {
        School school = SpellSchoolsTable.findPerfectMatch(db, aSpell.getSchool());

        if (school == null) {
            aSpell.setSchool(new School());
        } else {
            aSpell.setSchool(school);
        }

        AreaOfEffect areaOfEffect = SpellAreaOfEffectsTable.findPerfectMatch(db, aSpell.getAreaOfEffect());

        if (areaOfEffect == null) {
            aSpell.setAreaOfEffect(new AreaOfEffect());
            aSpell.setHasAreaOfEffect(false);
        } else {
            aSpell.setAreaOfEffect(areaOfEffect);
        }
    }

    /**
     * Saves the spell as a new row regardless of any matches: the id is forced to 0, dependencies
     * are resolved, and the class links are then written under the id returned by save.
     */
    public static Spell importAsNew(SQLiteDatabase db, Spell aSpell) {
        aSpell.setId(0);

        setDependencies(db, aSpell);

        int spellId = aSpell.save(db);

        aSpell.setId(spellId);

        List<Integer> classIds = aSpell.getClassIds(db);
        SpellClassesTable.updateBySpell(db, spellId, classIds);

        return aSpell;
    }

    @Override
    public int importItem(SQLiteDatabase db) {
        // Read before spell can be swapped for the perfect match, so it is still the id from the
        // import data. Example: imported spell 40 with a perfect match of id 15 leads to
        // importCallback(15, 40).
        int oldId = spell.getId();

        // A perfect match returns its id after calling updateCharacterPage, so the page is
        // told about that id change.
        if (perfectMatch != null) {
            spell = (Spell) perfectMatch;

            updateCharacterPage(spell.getId(), oldId);

            return spell.getId();
        } else if (useMatch.isChecked() && selectedMatch != null) {
            int id = ((Spell) selectedMatch).getId();

            updateCharacterPage(id, oldId);

            return id;
        }

        // The save path: the id is 0 unless Replace picked a row, dependencies come first, then
        // the save, then the class links and the callback with the id that save returned.
        int id = 0;

        if (replaceMatch.isChecked() && selectedMatch != null) {
            id = ((Spell) selectedMatch).getId();
        }

        spell.setId(id);

        setDependencies(db, spell);

        int spellId = spell.save(db);

        List<Integer> classIds = spell.getClassIds(db);
        SpellClassesTable.updateBySpell(db, spellId, classIds);

        updateCharacterPage(spellId, oldId);

        return spellId;
    }

    /**
     * Does nothing when the match was built with a null page.
     */
    private void updateCharacterPage(int newId, int oldId) {
        if (importCharacterPage != null) {
            importCharacterPage.importCallback(newId, oldId);
        }
    }
}
