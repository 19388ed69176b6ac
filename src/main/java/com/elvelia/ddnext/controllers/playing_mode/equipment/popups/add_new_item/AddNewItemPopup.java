/*
 * Runs the "create new item" dialog. A type spinner chooses which of six item forms (weapon,
 * armor, gear, tool, ammo, mount) is visible, and Save asks the matching form to save itself. Each
 * form is built here and registers itself as its class's static instance, and this popup does the
 * same, so a form's save can close the dialog through getContext. On success, manage mode reloads
 * the item list in ManageItemsFragment; any other source adds the item to the purchase list and
 * opens AddPurchaseDonePopup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.ManageItemsFragment;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public class AddNewItemPopup {

    private DDNextContext ddNextContext;
    /**
     * Holds the most recently built popup; building another one replaces it, so later calls to
     * dismissPopup reach the newer dialog.
     */
    private static AddNewItemPopup context;

    private LinearLayout weaponLayout;
    private LinearLayout armorLayout;
    private LinearLayout gearLayout;
    private LinearLayout toolLayout;
    private LinearLayout ammoLayout;
    private LinearLayout mountLayout;

    private Button saveButton;

    private LinearLayout itemTypeLayout;
    private TextView itemTypeLabel;
    private Spinner itemType;
    private List<ListObject> itemTypeSource;

    private AlertDialog dialog;

    /**
     * Result of the latest Save press, reset to null before each attempt.
     */
    private EquipmentObject newObject;

    /**
     * Used by the item forms to close this dialog after a successful save; returns null until a
     * popup has been built.
     */
    public static AddNewItemPopup getContext(){
        return context;
    }

    public AddNewItemPopup(final LinearLayout layout, final LayoutInflater inflater, final List<EquipmentObject> newItemsToPurchase,
                                                  final EquipmentFrom equipmentFrom){
        // Set first so the static instance exists before the forms below are built and before any
        // save can run.
        context = this;

        View parentView = inflater.inflate(R.layout.equipment_add_new_item, layout, false);
        // Only manage mode uses MainActivity. Every other source, including the null passed by
        // AddPurchaseDonePopup, uses PlayingActivity. The chosen context backs both the spinner
        // adapter and the dialog builder.
        if(equipmentFrom == EquipmentFrom.MANAGE_MODE) {
            ddNextContext = MainActivity.getContext();
        }else {
            ddNextContext = PlayingActivity.getContext();
        }

        itemTypeLayout = (LinearLayout) parentView.findViewById(R.id.llItemType);
        itemTypeLabel = (TextView) parentView.findViewById(R.id.tvItemTypeLabel);
        itemType = (Spinner) parentView.findViewById(R.id.spItemType);
        itemTypeSource = Util.getEquipmentFilterBySource(false);
        SpinnerAdapter dataAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, itemTypeSource);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemType.setAdapter(dataAdapter);
        itemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry's name, not its position, picks the form, so the order of the filter
                // list does not matter. Example: an entry named "Ammo" maps to 4 and shows only
                // the ammo layout. A name outside the six leaves selected at -1, and the visible
                // layout does not change.
                final String typeName = itemTypeSource.get(position).getName();
                int selected = -1;
                switch (typeName) {
                    case "Weapon":
                        selected = 0;
                        break;
                    case "Armor":
                        selected = 1;
                        break;
                    case "Gear":
                        selected = 2;
                        break;
                    case "Tool":
                        selected = 3;
                        break;
                    case "Ammo":
                        selected = 4;
                        break;
                    case "Mount":
                        selected = 5;
                        break;
                }

                switch (selected) {
                    case 0:
                        changeItemType(true, false, false, false, false, false, false);
                        break;
                    case 1:
                        changeItemType(false, true, false, false, false, false, false);
                        break;
                    case 2:
                        changeItemType(false, false, true, false, false, false, false);
                        break;
                    case 3:
                        changeItemType(false, false, false, true, false, false, false);
                        break;
                    case 4:
                        changeItemType(false, false, false, false, true, false, false);
                        break;
                    case 5:
                        changeItemType(false, false, false, false,  false, true, false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Every form is inflated and attached up front, and onItemSelected only toggles
        // visibility, so switching type keeps what was typed into each form.
        weaponLayout = (LinearLayout) parentView.findViewById(R.id.llWeaponItem);
        // Each form's constructor stores itself as its class's static instance, which Save later
        // reads through getContext.
        NewWeapon newWeapon = new NewWeapon(weaponLayout, inflater, equipmentFrom);
        weaponLayout.addView(newWeapon.getView());

        armorLayout = (LinearLayout) parentView.findViewById(R.id.llArmorItem);
        NewArmor newArmor = new NewArmor(armorLayout, inflater, equipmentFrom);
        armorLayout.addView(newArmor.getView());

        gearLayout = (LinearLayout) parentView.findViewById(R.id.llGearItem);
        NewGear newGear = new NewGear(gearLayout, inflater, equipmentFrom);
        gearLayout.addView(newGear.getView());

        toolLayout = (LinearLayout) parentView.findViewById(R.id.llToolItem);
        NewTool newTool = new NewTool(toolLayout, inflater, equipmentFrom);
        toolLayout.addView(newTool.getView());

        ammoLayout = (LinearLayout) parentView.findViewById(R.id.llAmmoItem);
        NewAmmo newAmmo = new NewAmmo(ammoLayout, inflater, equipmentFrom);
        ammoLayout.addView(newAmmo.getView());

        mountLayout = (LinearLayout) parentView.findViewById(R.id.llMountItem);
        NewMount newMount = new NewMount(mountLayout, inflater, equipmentFrom);
        mountLayout.addView(newMount.getView());

        saveButton = (Button) parentView.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the spinner's current selection again and maps its name with the same
                // table as onItemSelected, instead of relying on the last visibility change.
                final ListObject itemTypeObject = itemTypeSource.get(itemType.getSelectedItemPosition());
                newObject = null;
                int selected = -1;
                switch (itemTypeObject.getName()) {
                    case "Weapon":
                        selected = 0;
                        break;
                    case "Armor":
                        selected = 1;
                        break;
                    case "Gear":
                        selected = 2;
                        break;
                    case "Tool":
                        selected = 3;
                        break;
                    case "Ammo":
                        selected = 4;
                        break;
                    case "Mount":
                        selected = 5;
                        break;
                }

                // The ammo and armor forms return null when validation fails, and otherwise write
                // the item and close this dialog themselves.
                switch (selected) {
                    case 0:
                        newObject = NewWeapon.getContext().save();
                        break;
                    case 1:
                        newObject = NewArmor.getContext().save();
                        break;
                    case 2:
                        newObject = NewGear.getContext().save();
                        break;
                    case 3:
                        newObject = NewTool.getContext().save();
                        break;
                    case 4:
                        newObject = NewAmmo.getContext().save();
                        break;
                    case 5:
                        newObject = NewMount.getContext().save();
                        break;
                }

                // When the result is null, no list change or follow-up popup happens and the
                // dialog stays as it is.
                if(newObject != null) {
                    if(equipmentFrom == EquipmentFrom.MANAGE_MODE)
                        ManageItemsFragment.getCtx().loadItems();
                    else {
                        // The caller's list is changed in place, so items build up across repeated
                        // "add another item" rounds that pass the same list back in.
                        newItemsToPurchase.add(newObject);
                        new AddPurchaseDonePopup(layout, inflater, newItemsToPurchase);
                    }
                }
            }
        });

        // dismissPopup relies on this field, which is set before the dialog is shown and so before
        // any save can run.
        dialog = new AlertDialog.Builder(ddNextContext, R.style.ddnext_dialog)
                .setTitle("Create New Item").setView(parentView).create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public void dismissPopup(){
        dialog.dismiss();
    }

    /**
     * Shows the one layout whose flag is true and hides the other five.
     */
    private void changeItemType(final boolean activateWeapon, final boolean activateArmor, final boolean activateGear,
                                final boolean activateTool, final boolean activateAmmo, final boolean activateMount,
                                final boolean everything){
        weaponLayout.setVisibility(activateWeapon ? LinearLayout.VISIBLE : LinearLayout.GONE);
        armorLayout.setVisibility(activateArmor ? LinearLayout.VISIBLE : LinearLayout.GONE);
        gearLayout.setVisibility(activateGear ? LinearLayout.VISIBLE : LinearLayout.GONE);
        toolLayout.setVisibility(activateTool ? LinearLayout.VISIBLE : LinearLayout.GONE);
        ammoLayout.setVisibility(activateAmmo ? LinearLayout.VISIBLE : LinearLayout.GONE);
        mountLayout.setVisibility(activateMount ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }
}
