/*
 * Shows a full-screen dialog for editing or deleting one equipment item, handing the type-specific
 * form, validation, writes and dependency lookups to an EditItem chosen by the item's equipment
 * type. Save runs validate first. If other items depend on the edited one, it warns through a
 * WarningMessagePopup before performSave writes. Delete is refused outright while items depend on
 * the item and otherwise asks for confirmation. After either write, the screen that opened the
 * popup is refreshed according to EquipmentFrom, the playing character's equipment is reloaded
 * outside manage mode, and the dialog is dismissed.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.ManageItemsFragment;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.WarningMessagePopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ChooseFromExistingFragment;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class EditItemPopup {
    /**
     * Holds the most recently constructed popup; every constructor call overwrites it.
     */
    private static EditItemPopup context;
    /**
     * The item as passed in; performSave reads its id and equipment slot type to clear equipped
     * slots.
     */
    private EquipmentObject object;
    private LayoutInflater inflater;
    private EditItem editItem;
    private AlertDialog dialog;
    private DDNextContext ddNextContext;
    private EquipmentFrom equipmentFrom;

    public static EditItemPopup getContext() {
        return context;
    }

    public EditItemPopup(LinearLayout llTo, LayoutInflater inflater, EquipmentObject object, EquipmentFrom equipmentFrom) {
        context = this;
        this.equipmentFrom = equipmentFrom;
        this.object = object;
        this.inflater = inflater;
        // Manage mode runs under MainActivity and every other origin under PlayingActivity; this
        // context supplies the database and hosts the dialogs.
        ddNextContext = equipmentFrom == EquipmentFrom.MANAGE_MODE ? MainActivity.getContext() : PlayingActivity.getContext();

        // Inflated against llTo without attaching, so the view is shown only through the dialog.
        View layout = inflater.inflate(R.layout.edit_item_popup, llTo, false);

        LinearLayout llItemInfo = layout.findViewById(R.id.llItemInfo);
        Button btnSave = layout.findViewById(R.id.btnSaveItem);
        Button btnDelete = layout.findViewById(R.id.btnDeleteItem);

        //initialize the correct view
        switch(object.getEquipmentType()){
            case BASIC_WEAPON:
                editItem = new EditWeapon(llTo, inflater, object, equipmentFrom);
                break;
            case WEAPON:
                editItem = new EditWeapon(llTo, inflater, object, equipmentFrom);
                break;
            case BASIC_ARMOR:
                editItem = new EditArmor(llTo, inflater, object, equipmentFrom);
                break;
            case ARMOR:
                editItem = new EditArmor(llTo, inflater, object, equipmentFrom);
                break;
            case GEAR:
                editItem = new EditGear(llTo, inflater, (Gear)object, equipmentFrom);
                break;
            case TOOL:
                editItem = new EditTool(llTo, inflater, (Tool)object, equipmentFrom);
                break;
            case BASIC_AMMO:
                editItem = new EditAmmo(llTo, inflater, object, equipmentFrom);
                break;
            case AMMO:
                editItem = new EditAmmo(llTo, inflater, object, equipmentFrom);
                break;
            case BASIC_MOUNT:
                editItem = new EditMount(llTo, inflater, object, equipmentFrom);
                break;
            case MOUNT:
                editItem = new EditMount(llTo, inflater, object, equipmentFrom);
                break;
        }

        // The editor's form, already filled from the item by its constructor, goes inside the
        // popup's info area.
        llItemInfo.addView(editItem.getView());

        //save button
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        //delete Item
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        // The dialog has a title and layout but no built-in buttons, so it closes through
        // dialog.dismiss at the end of performSave or performDelete.
        dialog = new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog)
                .setTitle("Edit Item")
                .setView(layout)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Nothing is written or dismissed when validate returns false, so the dialog stays open for
     * corrections.
     */
    public void save(){
        if(editItem.validate()){
            final List<ListObject> dependantItems = editItem.getDependantItems();
            final List dependantCharacters = editItem.getDependantCharacters();
            // Deferred so the same save runs either at once or only after the user confirms the
            // dependency warning; the current-character check is evaluated when it runs.
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performSave(isCurrentCharacterDependant(dependantCharacters));
                }
            };
            // Dependent items only trigger a warning, not a refusal, because the edit changes them
            // as well; the warning popup gets no parent layout.
            if(dependantItems.size() > 0){
                List<String> strings = new ArrayList<>();
                for(int i=0; i<dependantItems.size(); i++){
                    strings.add(dependantItems.get(i).getName());
                }
                new WarningMessagePopup(null, inflater,
                        "The following items are dependant upon this item and the changes being made will affect them as well:",
                        strings,
                        "Are you sure you want to continue? ",
                        ddNextContext,
                        yesListener);
            }else{
                performSave(isCurrentCharacterDependant(dependantCharacters));
            }
        }
    }

    /**
     * Decides whether the played character's equipment must be reloaded. Always false in manage
     * mode. Otherwise it is true when any dependent character's id equals the current character's
     * id, e.g. dependants with ids 3 and 7 and current character 7 give true.
     */
    private boolean isCurrentCharacterDependant(List<ListObject> dependantCharacters){
        if(equipmentFrom != EquipmentFrom.MANAGE_MODE){
            PlayingActivity playingActivity = PlayingActivity.getContext();
            PlayerCharacter currentCharacter = playingActivity.getPlayerCharacter();
            for(int i=0; i<dependantCharacters.size(); i++){
                if(dependantCharacters.get(i).getId() == currentCharacter.getId()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The editor writes first and returns the saved object, whose id and container flag are then
     * pushed to character inventories.
     */
    private void performSave(boolean updateCurrentCharacter){
        EquipmentObject equipmentObject = editItem.save();

        //check if the user changed equipping or slot type of an item
        if(editItem.isSlotChanged()){
            // Asks CharacterItemsTable to unequip this item id from the slot id taken from the
            // original object.
            CharacterItemsTable.unequipItemFromSlot(ddNextContext.getDB(), object.getId(), object.getEquipmentSlotType().getId());
        }

        //check if the user changed if this is a container
        if(editItem.isContainerStatusChanged()){
            CharacterItemsTable.updateContainerStatus(ddNextContext.getDB(), equipmentObject.getId(), equipmentObject.isContainer());
        }

        // The refresh follows the origin: the manage list, the chooser entry (plus the character
        // if it holds the item), or the playing character directly.
        if(equipmentFrom == EquipmentFrom.MANAGE_MODE){
            //reload from MainActivity
            ManageItemsFragment.getCtx().loadItems();
        }else if(equipmentFrom == EquipmentFrom.ADD){
            //reload from ChooseFromExisting
            ChooseFromExistingFragment.getCtx().updateItem(equipmentObject);
            // An item edited from the chooser may not be owned by the character being played, so
            // the character reload is limited to that case.
            if(updateCurrentCharacter) {
                updateCharacter();
            }
        }else{
            //reload from PlayingActivity
            updateCharacter();
        }
        // Dismissed only after all writes and refreshes have run.
        dialog.dismiss();
    }

    /**
     * Deletion is blocked while any item depends on this one. Characters using it only produce a
     * warning, and with no dependants a yes/no confirmation stresses that deletion cannot be
     * undone.
     */
    public void delete(){
        //this will delete the item
        final List<ListObject> dependantItems = editItem.getDependantItems();
        final List dependantCharacters = editItem.getDependantCharacters();
        if(dependantItems.size() > 0){
            List<String> strings = new ArrayList<>();
            for(int i=0; i<dependantItems.size(); i++){
                strings.add(dependantItems.get(i).getName());
            }
            new ErrorMessagePopup(null, inflater,
                    "Cannot delete the item because the following items are dependant upon it:",
                    strings, ddNextContext);
        }else{
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performDelete(isCurrentCharacterDependant(dependantCharacters));
                }
            };
            if(dependantCharacters.size() > 0){
                List<String> strings = new ArrayList<>();
                for(int i=0; i<dependantCharacters.size(); i++){
                    // dependantCharacters is a raw List here, so each element is cast to
                    // ListObject to read its name.
                    strings.add(((ListObject)dependantCharacters.get(i)).getName());
                }
                new WarningMessagePopup(null, inflater,
                        "The following characters are currently using this item:",
                        strings,
                        "Do you want to continue deleting the item anyways?",
                        ddNextContext,
                        yesListener);
            }else{
                new YesNoDialog(ddNextContext, "Are you sure?",
                        "This action cannot be undone. Do you want to continue deleting the item?",
                        yesListener).show();
            }
        }
    }

    /**
     * Mirrors performSave's refresh, but the chooser reloads its whole list with loadItems(false)
     * instead of updating one entry, since the item no longer exists.
     */
    private void performDelete(boolean updateCurrentCharacter){
        editItem.delete();
        if(equipmentFrom == EquipmentFrom.MANAGE_MODE) {
            //reload from MainActivity
            ManageItemsFragment.getCtx().loadItems();
        }else if(equipmentFrom == EquipmentFrom.ADD){
            //reload from ChooseFromExisting
            ChooseFromExistingFragment.getCtx().loadItems(false);
            if(updateCurrentCharacter) {
                updateCharacter();
            }
        }else{
            //reload from PlayingActivity
            updateCharacter();
        }
        dialog.dismiss();
    }

    /**
     * Call these methods in PlayingActivity to reflect any changes made to the player
     */
    private void updateCharacter(){
        // Guarded again because this step uses PlayingActivity. The character's equipment is
        // reloaded from the database before the activity redraws it.
        if(equipmentFrom != EquipmentFrom.MANAGE_MODE) {
            PlayingActivity context = PlayingActivity.getContext();
            SQLiteDatabase db = context.getDB();
            context.getPlayerCharacter().updateEquipment(db);
            context.updateEquipment();
        }
    }
}
