/*
 * The concrete armor class: it reports the BASIC_ARMOR equipment type and otherwise relies on
 * ArmorObject, which reads everything from the armor category. Importing always yields 0 and
 * stores nothing.
 */
package com.elvelia.ddnext.model.Items.Armor;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;

public class BasicArmor extends ArmorObject implements DDNextDriveImport{

    public BasicArmor() {
        super();
    }

    public BasicArmor(ArmorCategory category, int characterItemId, int containerId,  int objectId,  int oPrimaryId, EquipmentSlot equippedSlot, boolean equipped) {
        super(category, characterItemId, containerId, objectId, oPrimaryId, equippedSlot, equipped);
    }

    @Override
    @JsonIgnore
    public int importItem(SQLiteDatabase database, Integer ownerId) {
        return 0;
    }

    @Override
    @JsonIgnore
    public EquipmentType getEquipmentType() {
        return EquipmentType.BASIC_ARMOR;
    }

    /**
     * Lets the category refresh itself from the custom armor data in the database; this method
     * passes nothing else along.
     */
    public void updateFromCustomArmor(SQLiteDatabase database) {
        this.category.updateFromCustomArmor(database);
    }
}
