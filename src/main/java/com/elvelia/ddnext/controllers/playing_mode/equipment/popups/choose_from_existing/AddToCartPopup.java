/*
 * Shows a full-screen dialog for one row of the item list, with that item's details, an edit
 * button in the title and a button that puts the item into the cart or takes it out. The row's
 * selection state sets the button label and its action once, when the dialog is built. The cart
 * change itself is handed to the fragment returned by ChooseFromExistingFragment.getCtx(), which
 * updates the row and the cart view. The detail panel comes from getEquipmentInfo, which picks an
 * info class by the item's equipment type, and every button closes the dialog after acting.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.AmmoInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.ArmorInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicAmmoInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicArmorInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicMountInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.BasicWeaponInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.EmptyItemInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.GearInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.MountInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.ToolInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.infos.WeaponInfo;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item.EditItemPopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;

public class AddToCartPopup {
    private LayoutInflater inflater;
    private LinearLayout layout;
    private AlertDialog dialog;
    /**
     * Selection state of the row at the moment the popup was opened; the button label and the
     * click action both use this snapshot instead of re-reading the row.
     */
    private boolean inCart;
    private EquipmentObject object;
    /**
     * Builds, shows and wires the whole dialog, so the caller only has to construct it; layout and
     * inflater are kept in fields because getEquipmentInfo and the edit popup need them too.
     */
    public AddToCartPopup(final LinearLayout layout, final LayoutInflater inflater, final EquipmentItemRow itemRow){
        this.layout = layout;
        this.inflater = inflater;

        // Inflated against the list layout but not attached to it, so its layout parameters
        // resolve while setView on the dialog does the attaching.
        View v = inflater.inflate(R.layout.equipment_add_to_cart, layout, false);
        inCart = itemRow.isSelected();
        object = itemRow.getEquipmentObject();

        LinearLayout llEquipmentObjectInfo = (LinearLayout) v.findViewById(R.id.llEquipmentObjectInfo);
        llEquipmentObjectInfo.addView(getEquipmentInfo(object));

        Button btnAddToCart = (Button) v.findViewById(R.id.btnAddToCart);
        Button btnBack = (Button) v.findViewById(R.id.btnBack);
        if(inCart){
            btnAddToCart.setText("Remove from Cart");
        }else{
            btnAddToCart.setText("Add to Cart");
        }

        // The title view has no parent here; setCustomTitle below places it in the dialog.
        View title = inflater.inflate(R.layout.title_with_edit, null);
        TextView tvPopupTitle = (TextView)title.findViewById(R.id.tvPopupTitle);
        tvPopupTitle.setText(object.getName());

        Button btnEdit = (Button)title.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit popup is opened in ADD mode on the same object, and this dialog is
                // closed at once instead of waiting for the edit to finish.
                EditItemPopup editItemPopup = new EditItemPopup(layout, inflater, object, EquipmentFrom.ADD);
                // dialog is assigned further down, but the listener reads the field only when
                // clicked, after show() has run, so it is set by then.
                dialog.dismiss();
            }
        });

        // The dialog is built on the activity's static context with the app's dialog style, not on
        // the inflater's context.
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setCustomTitle(title)
                .setView(v).create();
        dialog.show();
        Util.setPopupFullScreen(dialog);

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the snapshot in inCart; addToCart and removeFromCart ignore a row that
                // is already in the requested state, so an outdated snapshot changes nothing
                // rather than adding the item twice.
                if(inCart){
                    ChooseFromExistingFragment.getCtx().removeFromCart(itemRow);
                }else{
                    ChooseFromExistingFragment.getCtx().addToCart(itemRow);
                }
                dialog.dismiss();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the detail view for the object's type, always in ADD mode. Each case casts the
     * object to the class that matches its reported type, so a type that disagrees with the
     * object's real class throws ClassCastException.
     */
    private View getEquipmentInfo(EquipmentObject object){
        EquipmentType type = object.getEquipmentType();

        switch(type){
            case BASIC_WEAPON:
                BasicWeaponInfo basicWeaponInfo = new BasicWeaponInfo(layout, inflater, (BasicWeapon)object, EquipmentFrom.ADD);
                return basicWeaponInfo.getView();
            case WEAPON:
                WeaponInfo weaponInfo = new WeaponInfo(layout, inflater, (Weapon)object, EquipmentFrom.ADD);
                return weaponInfo.getView();
            case BASIC_ARMOR:
                BasicArmorInfo basicArmorInfo = new BasicArmorInfo(layout, inflater, (BasicArmor)object, EquipmentFrom.ADD, null);
                return basicArmorInfo.getView();
            case ARMOR:
                ArmorInfo armorInfo = new ArmorInfo(layout, inflater, (Armor)object, EquipmentFrom.ADD, null);
                return armorInfo.getView();
            case GEAR:
                GearInfo gearInfo = new GearInfo(layout, inflater, (Gear)object, EquipmentFrom.ADD, null);
                return gearInfo.getView();
            case TOOL:
                ToolInfo toolInfo = new ToolInfo(layout, inflater, (Tool)object, EquipmentFrom.ADD, null);
                return toolInfo.getView();
            case BASIC_AMMO:
                BasicAmmoInfo basicAmmoInfo = new BasicAmmoInfo(layout, inflater, (BasicAmmo)object, EquipmentFrom.ADD);
                return basicAmmoInfo.getView();
            case AMMO:
                AmmoInfo ammoInfo = new AmmoInfo(layout, inflater, (Ammo)object, EquipmentFrom.ADD);
                return ammoInfo.getView();
            case BASIC_MOUNT:
                BasicMountInfo basicMountInfo = new BasicMountInfo(layout, inflater, (BasicMount)object, EquipmentFrom.ADD, null);
                return basicMountInfo.getView();
            case MOUNT:
                MountInfo mountInfo = new MountInfo(layout, inflater, (Mount)object, EquipmentFrom.ADD, null);
                return mountInfo.getView();
            // Any type without its own case gets an empty info view instead of failing.
            default:
                EmptyItemInfo emptyItemInfo = new EmptyItemInfo(layout, inflater);
                return emptyItemInfo.getView();
        }
    }
}
