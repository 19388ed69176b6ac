/*
 * Holds one tool category row and writes it back through ToolCategoriesTable. save chooses insert
 * or update by whether id is 0 and returns the row id. It does not store a newly inserted id on
 * the object, so a caller that saves a new category and then saves it again must first call setId
 * with the returned id, or a second row is inserted.
 */
package com.elvelia.ddnext.model.Items.Tool;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of toolCategories, e.g. "Artisan's Tools". An id of 0 marks a category not yet stored.
 */
public class ToolCategoryType implements DDNextDriveImport {
    private int id;
    private String name;
    private String description;

    public ToolCategoryType() {
        this.id = 0;
        this.name = "";
        this.description = "";
    }

    public ToolCategoryType(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Inserts when id is 0, otherwise updates; returns the row id either way.
     */
    @JsonIgnore
    public int save(SQLiteDatabase db) {
        // 0 is the marker for a row not yet stored, and it is also what the no-argument
        // constructor gives.
        if (this.id == 0) {
            return ToolCategoriesTable.insert(db, this.name, this.description);
        }
        // The update's own result is not used; the existing id is returned unchanged.
        ToolCategoriesTable.update(db, this.id, this.name, this.description);
        return this.id;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
        // Import writes nothing for a tool category and always reports 0.
        return 0;
    }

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
}
