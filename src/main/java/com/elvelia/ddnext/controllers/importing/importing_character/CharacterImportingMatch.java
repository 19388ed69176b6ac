/*
 * Pairs an importing match, which supplies the row's view and performs the update, with the
 * imported item it was built from. Pages keep these pairs so that, when the character is saved,
 * they can still read values from the imported item that the match itself does not return.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.view.View;

import com.elvelia.ddnext.controllers.importing.ImportingMatch;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;

public class CharacterImportingMatch {
    private ImportingMatch importingMatch;
    /**
     * The imported item as given by the page; callers cast it back to the concrete type they
     * passed in.
     */
    private DDNextDriveImport importInfo;

    public CharacterImportingMatch(ImportingMatch importingMatch, DDNextDriveImport importInfo) {
        this.importingMatch = importingMatch;
        this.importInfo = importInfo;
    }

    public View getView() {
        return importingMatch.getView();
    }
    public DDNextDriveImport getImportInfo() {
        return importInfo;
    }
    public void setImportInfo(DDNextDriveImport importInfo) {
        this.importInfo = importInfo;
    }
    public ImportingMatch getImportingMatch() {
        return importingMatch;
    }
}
