/*
 * Picks the detail view for an equipment object from its EquipmentType. It casts the object to the
 * matching model class and hands it to the matching info builder from the playing-mode equipment
 * package. Every builder is given EquipmentFrom.MANAGE_MODE. Those whose constructors take a fifth
 * argument get null for it. Any type without its own case falls to EmptyItemInfo, so the method
 * returns a view for every non-null type.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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

public final class ItemInfo {

    private ItemInfo() {

    }

    /**
     * Each cast relies on getEquipmentType agreeing with the object's runtime class; if they
     * disagree, the cast throws ClassCastException. A null type throws when the switch is reached.
     */
    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, EquipmentObject equipmentObject) {
        EquipmentType equipmentType = equipmentObject.getEquipmentType();

        switch (equipmentType) {
            case BASIC_WEAPON:
                return new BasicWeaponInfo(parentLayout, inflater, (BasicWeapon)equipmentObject, EquipmentFrom.MANAGE_MODE).getView();
            case WEAPON:
                return new WeaponInfo(parentLayout, inflater, (Weapon)equipmentObject, EquipmentFrom.MANAGE_MODE).getView();
            case BASIC_ARMOR:
                // The trailing null fills the extra constructor parameter taken by the armor,
                // gear, tool and mount builders. The weapon and ammo builders have no such
                // parameter.
                return new BasicArmorInfo(parentLayout, inflater, (BasicArmor)equipmentObject, EquipmentFrom.MANAGE_MODE, null).getView();
            case ARMOR:
                return new ArmorInfo(parentLayout, inflater, (Armor)equipmentObject, EquipmentFrom.MANAGE_MODE, null).getView();
            case GEAR:
                return new GearInfo(parentLayout, inflater, (Gear)equipmentObject, EquipmentFrom.MANAGE_MODE, null).getView();
            case TOOL:
                return new ToolInfo(parentLayout, inflater, (Tool)equipmentObject, EquipmentFrom.MANAGE_MODE, null).getView();
            case BASIC_AMMO:
                return new BasicAmmoInfo(parentLayout, inflater, (BasicAmmo)equipmentObject, EquipmentFrom.MANAGE_MODE).getView();
            case AMMO:
                return new AmmoInfo(parentLayout, inflater, (Ammo)equipmentObject, EquipmentFrom.MANAGE_MODE).getView();
            case BASIC_MOUNT:
                return new BasicMountInfo(parentLayout, inflater, (BasicMount)equipmentObject, EquipmentFrom.MANAGE_MODE, null).getView();
            case MOUNT:
                return new MountInfo(parentLayout, inflater, (Mount)equipmentObject, EquipmentFrom.MANAGE_MODE, null).getView();
            // Any enum constant not listed above ends up here and gets the empty view instead of
            // an exception.
            default:
                return new EmptyItemInfo(parentLayout, inflater).getView();
        }
    }
}
