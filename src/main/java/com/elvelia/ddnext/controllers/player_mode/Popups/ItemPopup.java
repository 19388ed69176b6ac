/*
 * Adds equipment-specific behaviour to the shared ManagePopup shell: the title comes from the item
 * name, the body from ItemInfo, and edit and delete actions. Play and export are no-ops. Deletion
 * is gated in steps: the item cannot be deleted while other items depend on it, it needs an extra
 * warning if characters still use it, and otherwise it needs a plain yes/no confirmation. Every
 * path that confirms runs the same listener, which deletes the item, reloads the manage-items list
 * and closes the popup.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageItemsFragment;
import com.elvelia.ddnext.controllers.player_mode.infos.ItemInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.WarningMessagePopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class ItemPopup extends ManagePopup {
    private EquipmentObject equipmentObject;
    private EquipmentType type;

    /**
     * The type is read once here, and getDependantItems switches on this cached value. Both fields
     * are set before showPopup() because showPopup calls back into the title and info methods.
     */
    public ItemPopup(LinearLayout ll, LayoutInflater inflater, EquipmentObject equipmentObject) {
        super(ll, inflater);
        this.equipmentObject = equipmentObject;
        this.type = equipmentObject.getEquipmentType();
        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return equipmentObject.getName();
    }

    @Override
    protected View getInfo() {
        return ItemInfo.getInfo(layout, inflater, equipmentObject);
    }

    @Override
    protected void playClick() {
        //do nothing
    }

    @Override
    protected void editClick() {
        EditItemPopup itemPopup = new EditItemPopup(layout, inflater, equipmentObject, EquipmentFrom.MANAGE_MODE);
        dismissPopup();
    }

    @Override
    protected void exportClick() {
        //do nothing
    }

    @Override
    protected void deleteClick() {
        final SQLiteDatabase db = MainActivity.getContext().getDB();

        //check for dependant items
        List<ListObject> dependantItems = getDependantItems();
        // The character lookup runs before the branch, even though its result is only used when no
        // dependent items block the delete.
        List<ListObject> dependantCharacters = CharacterItemsTable.getDependantCharacters(db, equipmentObject.getId());
        // Dependent items are a hard block: only an error popup listing their names appears, and
        // no delete path is offered.
        if (dependantItems.size() > 0) {
            //cannot delete the item
            List<String> errorItems = new ArrayList<>();
            for (int i = 0; i < dependantItems.size(); i++) {
                errorItems.add(dependantItems.get(i).getName());
            }

            ErrorMessagePopup errorPopup = new ErrorMessagePopup(null, inflater, "Cannot delete the item because the following items are dependant upon it:",
                    errorItems, MainActivity.getContext());
        }
        else {
            // One listener is shared by the warning and yes/no paths, so the delete steps stay the
            // same whichever dialog confirms.
            DialogInterface.OnClickListener deleteClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The delete runs before loadItems(), so the refreshed list no longer shows
                    // the item.
                    equipmentObject.delete(db);

                    ManageItemsFragment.getCtx().loadItems();
                    dismissPopup();
                }
            };

            //check if the item is currently being used by a character
            if (dependantCharacters.size() > 0) {
                List<String> warningItems = new ArrayList<>();
                for (int i = 0; i < dependantCharacters.size(); i++) {
                    warningItems.add(dependantCharacters.get(i).getName());
                }
                WarningMessagePopup warningPopup = new WarningMessagePopup(null, inflater, "The following characters are currently using this item:",
                        warningItems,"Do you want to continue deleting the item anyways?", MainActivity.getContext(),deleteClickListener);
            }
            else {
                YesNoDialog dialog = new YesNoDialog(MainActivity.getContext(), "Are you sure?", "This action cannot be undone. Do you want to continue deleting the item?",
                        deleteClickListener);
                dialog.show();
            }
        }
    }

    /**
     * Only the four basic types can have dependants. Those are items whose category id equals this
     * item's id. For example, a BASIC_WEAPON with id 7 is blocked while any weapon has category 7.
     * Every other type returns an empty list and is never blocked.
     */
    private List<ListObject> getDependantItems() {
        switch (type) {
            case BASIC_WEAPON:
                return getDependentWeapons();
            case BASIC_ARMOR:
                return getDependentArmors();
            case BASIC_AMMO:
                return getDependentAmmos();
            case BASIC_MOUNT:
                return getDependentMounts();
            default:
                return new ArrayList<>();
        }
    }

    private List<ListObject> getDependentAmmos() {
        return AmmosTable.getAmmosByCategoryId(MainActivity.getContext().getDB(), equipmentObject.getId());
    }

    private List<ListObject> getDependentMounts() {
        return MountsTable.getMountsByCategoryId(MainActivity.getContext().getDB(), equipmentObject.getId());
    }

    private List<ListObject> getDependentWeapons() {
        return WeaponsTable.getWeaponsByCategoryId(MainActivity.getContext().getDB(), equipmentObject.getId());
    }

    private List<ListObject> getDependentArmors() {
        return ArmorsTable.getArmorsByCategoryId(MainActivity.getContext().getDB(), equipmentObject.getId());
    }
}
