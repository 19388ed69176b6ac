/*
 * Callback that receives a target directory and the chosen items to finish an export.
 */
package com.elvelia.ddnext.controllers.player_mode;

import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public interface Exporting {
    void continueExport(String directory, List<ListObject> items);
}
