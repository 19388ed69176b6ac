/*
 * Callback that receives the filter dialog's slot positions and chosen options.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public interface SpellManagement {
	void applySpellFilters(List<Integer> filterPositions, List<ListObject> selection);
}
