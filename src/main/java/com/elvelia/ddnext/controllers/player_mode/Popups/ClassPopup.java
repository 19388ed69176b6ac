/*
 * Shows a manage popup for one character class, built on the ManagePopup base. Edit hands off to a
 * separate screen, which it starts through an intent carrying the class id. Delete first checks
 * for characters using the class and then for features tied to it; either kind blocks the delete
 * with a list of names. Only when both lists are empty does it confirm, delete the class row
 * through ClassesTable and reload the ManageClassesFragment list.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageClassesFragment;
import com.elvelia.ddnext.controllers.player_mode.infos.ClassInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassPopup extends ManagePopup {
    private CharacterClass characterClass;

    public ClassPopup(LinearLayout layout, LayoutInflater inflater, CharacterClass characterClass) {
        super(layout, inflater);
        // Assigned before showPopup() because the title and info overrides read it.
        this.characterClass = characterClass;
        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return characterClass.getName();
    }

    @Override
    protected View getInfo() {
        // The same ClassInfo builder is reused here with an extra true argument.
        return ClassInfo.getInfo(layout, inflater, characterClass, true);
    }

    /**
     * Empty: a class offers no play action.
     */
    @Override
    protected void playClick() {

    }

    /**
     * Empty: a class offers no export action.
     */
    @Override
    protected void exportClick() {

    }

    @Override
    protected void editClick() {
        // The editing screen is found by this action string and receives the class id under the
        // key "id".
        Intent intent = new Intent("com.elvelia.ddnext.ADDEDITCLASS");
        intent.putExtra("id", characterClass.getId());
        MainActivity.getContext().startActivity(intent);

        // Closed right away, because edits happen on the started screen.
        dismissPopup();
    }

    @Override
    protected void deleteClick() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        List<ListObject> dependentCharacters = CharactersTable.getCharactersDependentOnClass(db, characterClass.getId());
        // Both dependency lists are fetched before either one is checked.
        List<ListObject> dependentFeatures = FeaturesTable.getFeaturesDependentOnClass(db, characterClass.getId());

        // Characters take priority. If a class has both dependent characters and features, only
        // the characters are listed; the features are reported on a later attempt, once the
        // characters are gone.
        if (dependentCharacters.size() > 0) {
            List<String> characterNames = new ArrayList<String>();
            for (int i = 0; i < dependentCharacters.size(); i++) {
                characterNames.add(dependentCharacters.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater, "Cannot delete the class because the following characters are dependant upon it:", characterNames, MainActivity.getContext());
        } else if (dependentFeatures.size() > 0) {
            List<String> featureNames = new ArrayList<String>();
            for (int i = 0; i < dependentFeatures.size(); i++) {
                featureNames.add(dependentFeatures.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater, "Cannot delete the class because the following features are dependant upon it:", featureNames, MainActivity.getContext());
        } else {
            // Reached only with no dependents of either kind; the user must confirm a delete that
            // cannot be undone.
            new YesNoDialog(MainActivity.getContext(), "Delete Class?", "Are you sure you want to delete this class? This can not be undone.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Deletes by id through the table helper, not through a method on the model
                    // object.
                    ClassesTable.deleteItem(MainActivity.getContext().getDB(), characterClass.getId());
                    ManageClassesFragment.getCtx().loadItems();
                    // Closes the popup after the list reload, so the removed class is no longer
                    // shown.
                    dismissPopup();
                }
            }).show();
        }
    }
}
