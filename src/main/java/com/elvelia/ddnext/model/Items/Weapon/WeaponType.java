/*
 * Holds a weapon type row as an id and name with plain accessors. importItem writes nothing and
 * returns 0, and the no-argument constructor leaves id 0 and an empty name.
 */
package com.elvelia.ddnext.model.Items.Weapon;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

/**
 * A row of weaponTypes: "Simple" (1) or "Martial" (2), shown as the weapon's difficulty.
 */
public class WeaponType implements DDNextDriveImport {
    private int id;
    private String name;

    public WeaponType() {
        this.id = 0;
        this.name = "";
    }

    public WeaponType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Import is a no-op here, so 0 comes back for any input.
     */
    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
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
}
