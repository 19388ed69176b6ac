/*
 * Describes one armor type: its id, its name, and how long donning and doffing take, each as an
 * amount plus a unit string. save and delete pass these fields to ArmorTypesTable, with an id of 0
 * meaning no row exists yet.
 */
package com.elvelia.ddnext.model.Items.Armor;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class ArmorType implements DDNextDriveImport {
    private int id;
    private String name;
    private int don;
    private int doff;
    private String donTimeUnit;
    private String doffTimeUnit;

    public ArmorType() {
        this.id = 0;
        this.name = "";
        this.don = 0;
        this.doff = 0;
        this.donTimeUnit = "";
        this.doffTimeUnit = "";
    }

    public ArmorType(int id, String name, int don, int doff, String donTimeUnit, String doffTimeUnit) {
        this.id = id;
        this.name = name;
        this.don = don;
        this.doff = doff;
        this.donTimeUnit = donTimeUnit;
        this.doffTimeUnit = doffTimeUnit;
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
        return 0;
    }

    public int save(SQLiteDatabase database) {
        // An id of 0 inserts a new row and returns the table's new id, but this object's id stays
        // 0, so saving again without calling setId inserts another row. Any other id updates that
        // row and returns the same id.
        if (this.id == 0) {
            return ArmorTypesTable.insert(database, this.name, this.don, this.doff, this.donTimeUnit, this.doffTimeUnit);
        } else {
            ArmorTypesTable.update(database, this.id, this.name, this.don, this.doff, this.donTimeUnit, this.doffTimeUnit);
            return this.id;
        }
    }

    public void delete(SQLiteDatabase database) {
        // With id 0 there is no row to remove, so nothing is deleted.
        if (this.id != 0) {
            ArmorTypesTable.deleteArmorType(database, this.id);
        }
    }

    /**
     * Jackson ignores the whole id property because of this annotation on the getter, so id is
     * left out of JSON output.
     */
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

    public int getDon() {
        return don;
    }

    public void setDon(int don) {
        this.don = don;
    }

    public int getDoff() {
        return doff;
    }

    public void setDoff(int doff) {
        this.doff = doff;
    }

    public String getDonTimeUnit() {
        return donTimeUnit;
    }

    public void setDonTimeUnit(String donTimeUnit) {
        this.donTimeUnit = donTimeUnit;
    }

    public String getDoffTimeUnit() {
        return doffTimeUnit;
    }

    public void setDoffTimeUnit(String doffTimeUnit) {
        this.doffTimeUnit = doffTimeUnit;
    }
}
