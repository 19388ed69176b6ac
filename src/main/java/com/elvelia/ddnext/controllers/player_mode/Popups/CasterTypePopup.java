/*
 * Shows a manage popup for one caster type, built on the ManagePopup base. The caster types with
 * ids 1, 2, 3 and 5 get their edit and delete buttons disabled; all others stay editable. Edit
 * swaps this popup for AddEditCasterTypePopup. Delete is refused while any class depends on the
 * type; otherwise it asks for confirmation, deletes the type and reloads the
 * ManageCasterTypesFragment list.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageCasterTypesFragment;
import com.elvelia.ddnext.controllers.player_mode.infos.CasterTypeInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class CasterTypePopup extends ManagePopup {
    private CasterType casterType;

    public CasterTypePopup(LinearLayout layout, LayoutInflater inflater, CasterType casterType) {
        super(layout, inflater);
        // Set before the lock check and before showPopup(), since both the id test and the title
        // and info overrides read it.
        this.casterType = casterType;

        int id = casterType.getId();
        boolean editable = true;
        // Ids 1, 2, 3 and 5 are locked; for example, id 4 stays editable while id 5 turns both
        // buttons off.
        if (id == 1 || id == 2 || id == 3 || id == 5) editable = false;

        // The edit and delete buttons are inherited from the base class and already exist here,
        // before showPopup() runs.
        edit.setEnabled(editable);
        delete.setEnabled(editable);

        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return casterType.getName();
    }

    @Override
    protected View getInfo() {
        return CasterTypeInfo.getInfo(layout, inflater, casterType);
    }

    /**
     * Empty: a caster type offers no play action.
     */
    @Override
    protected void playClick() {

    }

    /**
     * Empty: a caster type offers no export action.
     */
    @Override
    protected void exportClick() {

    }

    @Override
    protected void editClick() {
        // The editor receives the same CasterType object, and this popup closes so that only the
        // editor is visible.
        new AddEditCasterTypePopup(layout, inflater, casterType);
        dismissPopup();
    }

    @Override
    protected void deleteClick() {
        MainActivity context = MainActivity.getContext();
        // Finds the classes that reference this caster type's id; any result blocks the delete.
        List<ListObject> dependents = ClassesTable.getClassesDependentOnCasterType(context.getDB(), casterType.getId());

        // For example, three dependent classes list all three names in the error popup, and the
        // type is kept.
        if (dependents.size() > 0) {
            List<String> classNames = new ArrayList<String>();
            for (int i = 0; i < dependents.size(); i++) {
                classNames.add(dependents.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater, "Cannot delete the caster type because the following classes are dependant upon it:", classNames, MainActivity.getContext());
        } else {
            // With no dependents the delete still waits for confirmation, then reloads the list
            // and closes this popup.
            new YesNoDialog(MainActivity.getContext(), "Delete Caster Type?", "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SQLiteDatabase db = MainActivity.getContext().getDB();
                    casterType.delete(db);
                    ManageCasterTypesFragment.getCtx().loadItems();
                    dismissPopup();
                }
            }).show();
        }
    }
}
