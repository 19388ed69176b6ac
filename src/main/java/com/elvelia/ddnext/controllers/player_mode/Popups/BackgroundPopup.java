/*
 * Shows a manage popup for one background, built on the ManagePopup base. Edit hands off to a
 * separate screen, which it starts through an intent carrying the background's id. Delete first
 * checks for characters using the background and then for other backgrounds depending on it.
 * Either kind blocks the delete with a list of names. Only when both lists are empty does it
 * confirm, delete the background and reload the ManageBackgroundsFragment list.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageBackgroundsFragment;
import com.elvelia.ddnext.controllers.player_mode.infos.BackgroundInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPopup extends ManagePopup {
    private Background background;

    public BackgroundPopup(LinearLayout layout, LayoutInflater inflater, Background background) {
        super(layout, inflater);
        // The overridden title and info methods read this field, so it is set before showPopup().
        this.background = background;
        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return background.getName();
    }

    @Override
    protected View getInfo() {
        return BackgroundInfo.getInfo(layout, inflater, background);
    }

    /**
     * Empty: a background offers no play action.
     */
    @Override
    protected void playClick() {

    }

    /**
     * Empty: a background offers no export action.
     */
    @Override
    protected void exportClick() {

    }

    @Override
    protected void editClick() {
        // The screen is started by this action string rather than by a class, so the action must
        // match the one the editing activity declares.
        Intent intent = new Intent("com.elvelia.ddnext.ADDEDITBACKGROUND");
        // The receiving screen gets the background's id under the key "id".
        intent.putExtra("id", background.getId());
        MainActivity.getContext().startActivity(intent);

        // Closed right away, because edits happen on the started screen.
        dismissPopup();
    }

    @Override
    protected void deleteClick() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        List<ListObject> dependentCharacters = CharactersTable.getCharactersDependentOnBackground(db, background.getId());
        // Both dependency lists are queried up front, even though the second one is used only when
        // the first is empty.
        List<ListObject> dependentBackgrounds = BackgroundsTable.getDependentBackgrounds(db, background.getId());

        // Characters are checked first. If both kinds of dependents exist, only the character
        // names are shown; once those characters are gone, a second attempt reports the dependent
        // backgrounds.
        if (dependentCharacters.size() > 0) {
            List<String> characterNames = new ArrayList<String>();
            for (int i = 0; i < dependentCharacters.size(); i++) {
                characterNames.add(dependentCharacters.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater, "Cannot delete the background because the following characters are using it:", characterNames, MainActivity.getContext());
        } else if (dependentBackgrounds.size() > 0) {
            List<String> backgroundNames = new ArrayList<String>();
            for (int i = 0; i < dependentBackgrounds.size(); i++) {
                backgroundNames.add(dependentBackgrounds.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater, "Cannot delete the background because the following backgrounds are dependent upon it:", backgroundNames, MainActivity.getContext());
        } else {
            // Reached only with no dependents of either kind; the delete waits for the user's
            // confirmation.
            new YesNoDialog(MainActivity.getContext(), "Delete Background?", "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SQLiteDatabase db = MainActivity.getContext().getDB();
                    background.delete(db);
                    ManageBackgroundsFragment.getCtx().loadItems();
                    // The list is reloaded before the popup closes, so the deleted background
                    // disappears from it.
                    dismissPopup();
                }
            }).show();
        }
    }
}
