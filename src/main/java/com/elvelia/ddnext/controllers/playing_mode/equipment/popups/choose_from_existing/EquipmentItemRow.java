/*
 * An ItemRow that also holds the EquipmentObject it shows, so code handling the row can reach the
 * item. The setter lets the row be pointed at a different item.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.view.View;

import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.model.Items.EquipmentObject;

public class EquipmentItemRow extends ItemRow {

    private EquipmentObject equipmentObject;

    public EquipmentItemRow(View row, boolean read, DDNextContext ddNextContext, boolean manual, EquipmentObject eo) {
        super(row, read, ddNextContext, manual);
        equipmentObject = eo;
    }

    public EquipmentObject getEquipmentObject() {
        return equipmentObject;
    }

    public void setEquipmentObject(EquipmentObject equipmentObject) {
        this.equipmentObject = equipmentObject;
    }
}
