/*
 * Callback through which FilterByPopup returns the saved spinner positions and the chosen
 * ListObjects, both in the same nine-slot order.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public interface ItemManagement {
    void applyItemFilters(List<Integer> filterPositions, List<ListObject> filterSources);
}
