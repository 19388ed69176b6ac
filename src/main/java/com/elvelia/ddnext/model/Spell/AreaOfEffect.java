package com.elvelia.ddnext.model.Spell;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * One row of spellAreaOfEffects; id 0 stands for no area. Imports find their shape by name and
 * description, not by id.
 */
public class AreaOfEffect implements DDNextDriveImport {

    private int id;
    private String name;
    private String description;

    public AreaOfEffect() {
        this.id = 0;
        this.name = "";
        this.description = "";
    }

    public AreaOfEffect(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Id 0 inserts and returns the new id; any other id updates that row and returns it.
     */
    @JsonIgnore
    public int save(SQLiteDatabase database) {
        if (id == 0) {
            return SpellAreaOfEffectsTable.insert(database, name, description);
        }
        SpellAreaOfEffectsTable.update(database, id, name, description);
        return id;
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Import to database. Not supported for areas of effect; always returns 0.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer list_id) {
        return 0;
    }
}
