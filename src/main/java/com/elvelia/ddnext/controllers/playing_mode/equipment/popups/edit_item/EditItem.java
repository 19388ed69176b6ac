/*
 * Shared contract of the item editors, letting a caller check, store or remove an edited item and
 * ask what depends on it or what changed.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.view.View;

import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public interface EditItem {
    boolean validate();
    EquipmentObject save();
    void delete();
    List<ListObject> getDependantItems();
    List<ListObject> getDependantCharacters();
    View getView();

    boolean isSlotChanged();
    boolean isContainerStatusChanged();
}
