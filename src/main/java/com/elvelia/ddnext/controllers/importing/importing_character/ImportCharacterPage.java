/*
 * Base for the character import pages: each one reports whether it has unresolved items, writes
 * its result into the character, and accepts popup results.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

public abstract class ImportCharacterPage extends Fragment {
    public abstract boolean hasNotFoundItems();
    public abstract void updateCharacter(SQLiteDatabase db);
    public abstract void importCallback(int newFeatureId, int oldFeatureId);
}
