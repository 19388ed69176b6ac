/*
 * Builds one importing match for each class the imported character has, and on save rebuilds the
 * character's class list from what those matches resolve to. setClasses must be called before the
 * view is created. For each class, the database is searched for possible matches by class name and
 * for a perfect match, and both go into the row. On save, level and hit point details are copied
 * back from the imported entry onto each resolved class.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.importing.ClassImportingMatch;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

import java.util.ArrayList;
import java.util.List;

public class ImportCharacterClassesFragment extends ImportCharacterPageBasic {
    private List<ChosenClassSubclass> classes;

    @Override
    protected List<CharacterImportingMatch> getItems(LinearLayout importItemsLayout) {
        List<CharacterImportingMatch> matches = new ArrayList<>();
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for (int i=0; i<classes.size(); i++) {
            ChosenClassSubclass c = classes.get(i);
            // The boolean flag is passed through unchanged.
            List<DDNextDriveImport> l = ClassesTable.findPossibleMatches(db,
                    c.getCharacterClass().getName(), false);
            CharacterClass cl = ClassesTable.findPerfectMatch(db, c.getCharacterClass());
            ClassImportingMatch match = new ClassImportingMatch(importItemsLayout,
                    inflater, c.getCharacterClass(), l, cl);
            // The subclass is passed separately because the match is built from the bare class.
            match.setSubclass(classes.get(i).getSubclass());
            matches.add(new CharacterImportingMatch(match, c));
        }
        return matches;
    }

    @Override
    protected String getHeaderLabel() {
        return "Classes";
    }

    public void setClasses(List<ChosenClassSubclass> classes) {
        this.classes = classes;
    }

    @Override
    public void updateCharacter(SQLiteDatabase db) {
        List<ChosenClassSubclass> chosenClasses = new ArrayList<>();
        for (int i=0; i<this.matches.size(); i++) {
            // This is the ChosenClassSubclass that getItems stored next to the match.
            ChosenClassSubclass imported = (ChosenClassSubclass) matches.get(i).getImportInfo();
            ChosenClassSubclass c = (ChosenClassSubclass) matches.get(i).getImportingMatch()
                    .updateCharacter(db);
            // The resolved class carries the chosen class and subclass, while these per-character
            // values come from the imported entry so they are kept.
            c.setHealthGainResults(imported.getHealthGainResults());
            c.setHitDiceMod(imported.getHitDiceMod());
            c.setClassLevel(imported.getClassLevel());
            chosenClasses.add(c);
        }
        // This replaces the whole list, in the same order as the rows.
        playerCharacter.setChosenClassSubclasses(chosenClasses);
    }
}
