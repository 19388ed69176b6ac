/*
 * Matches one imported character class to the local database on the shared ImportingMatch screen,
 * then either reuses the match, overwrites it, or saves the import as a new class. updateCharacter
 * and importItem read the option buttons and spinner selection to pick the path. Saving first
 * resolves caster type and languages, then writes the class and its spell links. Replacing also
 * reconciles subclasses and deletes those of the matched class that the import no longer has.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.player_mode.infos.ClassInfo;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;

import java.util.ArrayList;
import java.util.List;

public class ClassImportingMatch extends ImportingMatch {
    /**
     * Set by getLabel while the base constructor runs, and swapped later for the chosen match. It
     * has no initializer on purpose: a field initializer runs after super() returns and would wipe
     * the value getLabel stored.
     */
    private CharacterClass characterClass;
    /**
     * The subclass the character picked. When it is null or named "None", updateCharacter attaches
     * a placeholder subclass with id 1 instead of looking one up.
     */
    private Subclass subclass;

    public ClassImportingMatch(LinearLayout ll, LayoutInflater inflater, DDNextDriveImport importClass, List<DDNextDriveImport> possibleMatches, DDNextDriveImport perfectMatch) {
        super(ll, inflater, importClass, possibleMatches, perfectMatch);
    }

    public void setSubclass(Subclass subclass) {
        this.subclass = subclass;
    }

    @Override
    public View getInfo() {
        return ClassInfo.getInfo(layout, inflater, characterClass, true);
    }

    @Override
    public View getPossibleMatchInfo(DDNextDriveImport importInfo) {
        return ClassInfo.getInfo(layout, inflater ,(CharacterClass) importInfo, true);
    }

    @Override
    public List<ListObject> getPossibleMatchesSource() {
        // Entries are added in the same order as possibleMatchesList, because the base spinner
        // listener uses the selected position as an index into that list.
        List<ListObject> possibleMatchesSource = new ArrayList<>();

        for(int index = 0; index < possibleMatchesList.size(); index++) {
            CharacterClass characterClass = (CharacterClass) possibleMatchesList.get(index);
            ListObject classItem = new ListObject(characterClass.getId(), characterClass.getName());
            possibleMatchesSource.add(classItem);
        }

        return possibleMatchesSource;
    }

    @Override
    public String getLabel() {
        // Besides returning the label, this cast stores the imported class. The base constructor
        // relies on it running before getInfo.
        characterClass = (CharacterClass) importInfo;
        return characterClass.getName();
    }

    @Override
    public DDNextDriveImport updateCharacter(SQLiteDatabase db) {
        // A perfect match wins over the buttons. useMatch only counts once a spinner entry has
        // been selected; a checked useMatch with no selection falls through to the save branch.
        if (perfectMatch != null) {
            characterClass = (CharacterClass) perfectMatch;
        } else if (useMatch.isChecked() && selectedMatch != null) {
            characterClass = (CharacterClass) selectedMatch;
        } else {
            List<Subclass> importSubclasses = characterClass.getSubclasses();
            // Replace keeps the matched class's id and reconciles subclasses. Insert-new sets the
            // class id to 0 and gives every subclass -1, the same marker replaceMatch uses for
            // subclasses with no database match.
            if (replaceMatch.isChecked() && selectedMatch != null) {
                replaceMatch(importSubclasses, db);
            } else {
                characterClass.setId(0);
                for (int subclassIndex = 0; subclassIndex < importSubclasses.size(); subclassIndex++) {
                    importSubclasses.get(subclassIndex).setId(-1);
                }
            }
            // Dependencies are resolved before save so the class refers to local rows. Spell links
            // are written after save because they need the id that save returns, which is also
            // stored for the subclass lookup below.
            setDependencies(db);
            int classId = characterClass.save(db, null);
            SpellClassesTable.updateByClass(db, classId, characterClass.getClassSpellIds(db));
            characterClass.setId(classId);
        }

        ChosenClassSubclass ccs = new ChosenClassSubclass();
        ccs.setCharacterClass(characterClass);
        // "None" is treated as no subclass. Otherwise the subclass is matched by content under
        // this class id. It is inserted, and given the id that insert returns, only when no match
        // exists.
        if (subclass != null && !subclass.getName().equals("None")) {
            Subclass dbSubclass = SubclassesTable.findPerfectMatch(db, subclass, characterClass.getId());
            if (dbSubclass == null) {
                int subclassId = SubclassesTable.insert(db, characterClass.getId(), subclass.getName(), subclass.getDescription(), subclass.getCasterType().getId());
                subclass.setId(subclassId);
                dbSubclass = subclass;
            }
            ccs.setSubclass(dbSubclass);
        } else {
            // Placeholder named "None" with id 1. FeatureImportingMatch likewise reads subclass id
            // 1 as no subclass.
            Subclass temp = new Subclass();
            temp.setName("None");
            temp.setId(1);
            ccs.setSubclass(temp);
        }
        return ccs;
    }

    private void setDependencies(SQLiteDatabase db) {
        // An import caster type with no exact local match is saved as a new row: its id is cleared
        // to 0, then set to the id that save returns. A null import caster type leaves the class
        // with none.
        CasterType importCasterType = characterClass.getCasterType();
        CasterType casterType = CasterTypesTable.findPerfectMatch(db, characterClass.getCasterType());
        if (casterType == null) {
            if (importCasterType != null) {
                importCasterType.setId(0);
                importCasterType.setId(importCasterType.save(db));
            }
            casterType = importCasterType;
        }
        characterClass.setCasterType(casterType);
        setLanguageDependencies(characterClass, db);
    }

    private void setLanguageDependencies(CharacterClass importClass, SQLiteDatabase db) {
        // Imported languages are exchanged for local ones through
        // LanguageImportingMatch.importLanguages, then copied as plain id-and-name ListObjects. A
        // null or empty list is left as it is.
        List<ListObject> languages = importClass.getLanguageProfs();
        if (languages != null && languages.size() > 0) {
            languages = LanguageImportingMatch.importLanguages(db, languages);
            List<ListObject> languageIds = new ArrayList<>();
            for (int i = 0; i < languages.size(); i++){
                languageIds.add(new ListObject(languages.get(i).getId(), languages.get(i).getName()));
            }
            importClass.setLanguageProfs(languageIds);
        }
    }

    @Override
    public int importItem(SQLiteDatabase db) {
        // Follows the same branches as updateCharacter but returns only the class id. In the
        // use-match branch, characterClass keeps the imported record.
        if (perfectMatch != null) {
            characterClass = (CharacterClass) perfectMatch;
            return characterClass.getId();
        } else if (useMatch.isChecked() && selectedMatch != null) {
            CharacterClass clazz = (CharacterClass) selectedMatch;
            return clazz.getId();
        } else {
            List<Subclass> importSubclasses = characterClass.getSubclasses();
            if (replaceMatch.isChecked() && selectedMatch != null) {
                replaceMatch(importSubclasses, db);
            } else {
                characterClass.setId(0);
                for (int subclassIndex = 0; subclassIndex < importSubclasses.size(); subclassIndex++) {
                    importSubclasses.get(subclassIndex).setId(-1);
                }
            }
            setDependencies(db);
            int classId = characterClass.save(db, null);
            SpellClassesTable.updateByClass(db, classId, characterClass.getClassSpellIds(db));
            return classId;
        }
    }

    /**
     * Example: the matched class has subclasses 4 and 5, and the import has one subclass matching
     * row 4 and one with no match. That gives [4, -1], and 5 is deleted. Deletion happens here,
     * before the class itself is saved.
     */
    private void replaceMatch(List<Subclass> importSubclasses, SQLiteDatabase db) {
        CharacterClass clazz = (CharacterClass) selectedMatch;
        int classId = clazz.getId();
        characterClass.setId(classId);
        List<Subclass> originalSubclasses = clazz.getSubclasses();
        List<Subclass> subclasses = new ArrayList<>();
        for (int importSubclassIndex = 0; importSubclassIndex < importSubclasses.size(); importSubclassIndex++) {
            Subclass subclass = SubclassesTable.findPerfectMatch(db, importSubclasses.get(importSubclassIndex), classId);
            if (subclass == null) {
                subclass = importSubclasses.get(importSubclassIndex);
                subclass.setId(-1);
            }
            subclasses.add(subclass);
        }
        characterClass.setSubclasses(subclasses);

        for (int originalSubclassIndex = 0; originalSubclassIndex < originalSubclasses.size(); originalSubclassIndex++){
            if (!containsOriginalSubclass(originalSubclasses.get(originalSubclassIndex), subclasses)){
                SubclassesTable.deleteItem(db, originalSubclasses.get(originalSubclassIndex).getId());
            }
        }
    }

    /**
     * Compares by id only, so an imported subclass marked -1 never keeps an original.
     */
    private boolean containsOriginalSubclass(Subclass originalSubclass, List<Subclass> subclasses) {
        for (int i = 0; i < subclasses.size(); i++) {
            if (subclasses.get(i).getId() == originalSubclass.getId()) {
                return true;
            }
        }
        return false;
    }
}
