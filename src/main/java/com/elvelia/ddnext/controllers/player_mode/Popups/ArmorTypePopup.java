/*
 * Shows a manage popup for one armor type, reusing the ManagePopup base for the title, the info
 * view and the button handling. Play and export do nothing for an armor type. Edit swaps this
 * popup for AddEditArmorTypePopup. Delete is refused with a list of names while any armor item
 * still depends on the type; otherwise it asks for confirmation, deletes the type and reloads the
 * ManageArmorTypesFragment list.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageArmorTypesFragment;
import com.elvelia.ddnext.controllers.player_mode.infos.ArmorTypeInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class ArmorTypePopup extends ManagePopup {
    private ArmorType armorType;

    public ArmorTypePopup(LinearLayout layout, LayoutInflater inflater, ArmorType armorType) {
        super(layout, inflater);
        // The title and info overrides read armorType, so it must be assigned before the popup is
        // shown.
        this.armorType = armorType;
        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return armorType.getName();
    }

    @Override
    protected View getInfo() {
        return ArmorTypeInfo.getInfo(layout, inflater, armorType);
    }

    /**
     * Empty: an armor type offers no play action.
     */
    @Override
    protected void playClick() {

    }

    /**
     * Empty: an armor type offers no export action.
     */
    @Override
    protected void exportClick() {

    }

    @Override
    protected void editClick() {
        // The edit popup receives the same ArmorType object, and this popup is closed so that only
        // the editor stays on screen.
        new AddEditArmorTypePopup(layout, inflater, armorType);
        dismissPopup();
    }

    @Override
    protected void deleteClick() {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        // Looks up armor items that reference this type's id; any result blocks the delete.
        List<ListObject> dependents = ArmorCategoriesTable.getDependentItems(db, armorType.getId());

        // For example, two dependent armor items put both of their names into the error popup, and
        // nothing is deleted.
        if (dependents.size() > 0) {
            List<String> itemNames = new ArrayList<String>();
            for (int i = 0; i < dependents.size(); i++) {
                itemNames.add(dependents.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater, "Cannot delete the armor type because the following armor items are dependant upon it:", itemNames, MainActivity.getContext());
        } else {
            // With no dependents the user still has to confirm; the delete, list reload and
            // dismissal run only in the confirmation callback.
            new YesNoDialog(MainActivity.getContext(), "Delete Armor Type?", "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SQLiteDatabase db = MainActivity.getContext().getDB();
                    armorType.delete(db);
                    ManageArmorTypesFragment.getCtx().loadItems();
                    // Closes this popup's inherited dialog after the list has been reloaded.
                    dialog.dismiss();
                }
            }).show();
        }
    }
}
