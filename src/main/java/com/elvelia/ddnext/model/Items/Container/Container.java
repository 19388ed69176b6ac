/*
 * The concrete container class, reporting the CONTAINER equipment type and inheriting weight,
 * naming and contents lookup from ContainerObject.
 */
package com.elvelia.ddnext.model.Items.Container;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class Container extends ContainerObject implements DDNextDriveImport{

    public Container() {
        super();
    }

    public Container(int id, String name, int cost, String costUnits, double weightEmpty, double weightFull, boolean ignoreWeightOfContents, String capacity, String notes, int characterItemId, int containerId, int objectId, boolean full, boolean locked) {
        // Builds a new ContainerCategory from the descriptive values, so each container made here
        // has its own category; the ids and the full and locked flags go to ContainerObject.
        super(new ContainerCategory(id, name, cost, costUnits, weightEmpty, weightFull, ignoreWeightOfContents, capacity, notes), characterItemId, containerId, objectId, full, locked);
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
        return 0;
    }

    @Override
    @JsonIgnore
    public EquipmentType getEquipmentType() {
        return EquipmentType.CONTAINER;
    }
}
