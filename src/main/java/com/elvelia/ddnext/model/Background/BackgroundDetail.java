package com.elvelia.ddnext.model.Background;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * One trait of a background. An id of 0 marks a detail not yet added, -1 one added but not yet
 * stored. The id stays in JSON, because an imported character's chosen traits are looked up by it.
 */
public class BackgroundDetail implements DDNextDriveImport {
    private int id;
    private BackgroundDetailType backgroundDetailType;
    private String description;

    public BackgroundDetail() {
        id = 0;
        backgroundDetailType = BackgroundDetailType.VARIATION;
        description = "";
    }

    public BackgroundDetail(int id, BackgroundDetailType backgroundDetailType, String description) {
        this.id = id;
        this.backgroundDetailType = backgroundDetailType;
        this.description = description;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase db, Integer result) {
        return 0;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public BackgroundDetailType getBackgroundDetailType() { return backgroundDetailType; }

    public void setBackgroundDetailType(BackgroundDetailType backgroundDetailType) { this.backgroundDetailType = backgroundDetailType; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }
}
