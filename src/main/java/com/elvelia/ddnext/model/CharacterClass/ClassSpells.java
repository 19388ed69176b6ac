/*
 * Wraps a list of ListObject spell entries as one item of the drive import type, which Jackson
 * writes under the name ClassSpells; importItem does nothing and returns 0.
 */
package com.elvelia.ddnext.model.CharacterClass;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ClassSpells implements DDNextDriveImport {
    private List<ListObject> spellsList;

    public ClassSpells() {
        this.spellsList = new ArrayList<>();
    }

    /**
     * Stores the given list reference as is; unlike the no-argument constructor, this one can
     * leave the list null.
     */
    public ClassSpells(List<ListObject> spellsList) {
        this.spellsList = spellsList;
    }

    public List<ListObject> getSpellsList() {
        return spellsList;
    }

    public void setSpellsList(List<ListObject> spellsList) {
        this.spellsList = spellsList;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer isHomebrew) {
        return 0;
    }
}
