/*
 * Builds a read-only detail view for one piece of equipment. getHighlight reads the object's
 * equipment type and hands it to one private builder per type. Each builder inflates its own
 * layout and fills its text views from the item, and from the item's category where one exists.
 * The weapon, armor and tool builders also ask the PlayerCharacter whether the character is
 * proficient. When called with fromChooseFromExisting set, those builders report non-proficient
 * ids to the fragment returned by ChooseFromExistingFragment.getCtx(), which is the only outside
 * state this code changes.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ChooseFromExistingFragment;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.InUseItem;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.PlayerCharacter;

public class ItemHighlight {
    /**
     * The private constructor blocks instantiation, so callers can only use the static
     * getHighlight entry point.
     */
    private ItemHighlight() {
    }

    private boolean fromChooseFromExisting;

    /**
     * The branch is chosen only from getEquipmentType(), so the reported type must match the
     * object's runtime class or the cast in that case throws ClassCastException. Only the weapon,
     * armor and tool branches receive player and fromChooseFromExisting, so player may go unused
     * for the other types.
     */
    public static View getHighlight(EquipmentObject equipmentObject, LayoutInflater inflater, PlayerCharacter player, boolean fromChooseFromExisting) {

        EquipmentType type = equipmentObject.getEquipmentType();

        // Java switches on an enum by calling ordinal(), so a null equipment type throws
        // NullPointerException here.
        switch (type) {
            case BASIC_WEAPON:
                return getBasicWeaponHighlight(inflater, (BasicWeapon) equipmentObject, player, fromChooseFromExisting);
            case WEAPON:
                return getWeaponHighlight(inflater, (Weapon) equipmentObject, player, fromChooseFromExisting);
            case BASIC_ARMOR:
                return getBasicArmorHighlight(inflater, (BasicArmor) equipmentObject, player, fromChooseFromExisting);
            case ARMOR:
                return getArmorHighlight(inflater, (Armor) equipmentObject, player, fromChooseFromExisting);
            case GEAR:
                return getGearHighlight(inflater, (Gear) equipmentObject);
            case TOOL:
                return getToolHighlight(inflater, (Tool) equipmentObject, player, fromChooseFromExisting);
            case BASIC_AMMO:
                return getBasicAmmoHighlight(inflater, (BasicAmmo) equipmentObject);
            case AMMO:
                return getAmmoHighlight(inflater, (Ammo) equipmentObject);
            case BASIC_MOUNT:
                return getBasicMountHighlight(inflater, (BasicMount) equipmentObject);
            case MOUNT:
                return getMountHighlight(inflater, (Mount) equipmentObject);
            case IN_USE:
                return getInUseHighlight(inflater, (InUseItem) equipmentObject);
            // Any type value not listed above lands here and is cast to EmptySlotItem, so the
            // object must really be one or the cast fails.
            default:
                return getEmptyHighlight(inflater, (EmptySlotItem) equipmentObject);
        }
    }

    /**
     * A basic weapon has no attack or damage modifier, so the attack row is always hidden and
     * damage is just the category dice. Cost, cost units and weight come from the item itself.
     */
    private static View getBasicWeaponHighlight(LayoutInflater inflater, BasicWeapon item, PlayerCharacter player, boolean fromChooseFromExisting) {
        // With a null parent, inflate returns the layout's root detached, and the caller must
        // attach it.
        View view = inflater.inflate(R.layout.equipment_highlight_weapon, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        LinearLayout llAttack = (LinearLayout) view.findViewById(R.id.llWeaponAttack);
        TextView tvHit = (TextView) view.findViewById(R.id.tvHit);
        TextView tvProficient = (TextView) view.findViewById(R.id.tvProficient);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);

        WeaponCategory cat = item.getCategory();

        // The character counts as proficient if it has either this exact weapon category or the
        // category's whole weapon type.
        boolean isProficient = player.isTotalWeaponProficient(cat.getId()) || player.isTotalWeaponTypeProficient(cat.getWeaponType().getId());

        // Non-proficient items are recorded only when the view is built for the
        // choose-from-existing screen, and that fragment's context must then be non-null. Here the
        // category id is passed, not the item id.
        if (!isProficient && fromChooseFromExisting) {
            ChooseFromExistingFragment.getCtx().addNonProficientItemId(cat.getId());
        }

        int hitDice = cat.getDamageDice();
        int hitDiceSides = cat.getDamageDiceSize();
        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        double weight = item.getWeight();

        tvName.setText(item.getName());
        // There are no modifiers to show, so the attack row is hidden unconditionally.
        llAttack.setVisibility(View.GONE);
        tvHit.setText(hitDice + "d" + hitDiceSides);
        tvProficient.setText(Util.YesNo(isProficient));
        tvCost.setText(cost + " " + costUnits);
        // A double concatenates with its decimal part, so a weight of 3 shows as "3.0 lbs".
        tvWeight.setText(weight + " lbs");

        return view;
    }

    /**
     * For a weapon instance, the category supplies the dice, weapon type, cost units and weight,
     * while the item supplies the name, attack and damage modifiers and the cost.
     */
    private static View getWeaponHighlight(LayoutInflater inflater, Weapon item, PlayerCharacter player, boolean fromChooseFromExisting) {
        View view = inflater.inflate(R.layout.equipment_highlight_weapon, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        LinearLayout llAttack = (LinearLayout) view.findViewById(R.id.llWeaponAttack);
        TextView tvAttack = (TextView) view.findViewById(R.id.tvAttack);
        TextView tvHit = (TextView) view.findViewById(R.id.tvHit);
        TextView tvProficient = (TextView) view.findViewById(R.id.tvProficient);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);

        // This uses the same either-or proficiency rule as the basic weapon, read through the
        // item's category.
        boolean isProficient = player.isTotalWeaponProficient(item.getCategory().getId()) || player.isTotalWeaponTypeProficient(item.getCategory().getWeaponType().getId());

        if (!isProficient && fromChooseFromExisting) {
            // Unlike the basic weapon branch, the item's own id is recorded here.
            ChooseFromExistingFragment.getCtx().addNonProficientItemId(item.getId());
        }

        int attackModifier = item.getAttackModifier();
        int hitDice = item.getCategory().getDamageDice();
        int hitDiceSides = item.getCategory().getDamageDiceSize();
        int hitModifier = item.getDamageModifier();
        int cost = item.getCost();
        String costUnits = item.getCategory().getCostUnits();
        double weight = item.getCategory().getWeight();

        // Damage is built as dice + "d" + sides. For example, 2 dice of 6 sides with modifier 0
        // give "2d6", and with modifier 1 give "2d6 + 1".
        String hit = hitDice + "d" + hitDiceSides;

        if (hitModifier != 0) {
            hit += " + " + hitModifier;
        }

        // The name is followed by the category name in parentheses, as in "Name (Category)".
        tvName.setText(item.getName() + " (" + item.getCategory().getName() + ")");
        // A zero attack modifier hides the whole attack row rather than showing a zero. Any other
        // value is formatted by Util.
        if (attackModifier == 0)
            llAttack.setVisibility(View.GONE);
        else
            tvAttack.setText(Util.convertScoreToStringWithSpace(attackModifier));
        tvHit.setText(hit);
        tvProficient.setText(Util.YesNo(isProficient));
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");

        return view;
    }

    /**
     * Basic armor proficiency is checked by the item's own id or by its armor-type id. Cost, units
     * and weight are read from the item.
     */
    private static View getBasicArmorHighlight(LayoutInflater inflater, BasicArmor item, PlayerCharacter player, boolean fromChooseFromExisting) {
        View view = inflater.inflate(R.layout.equipment_highlight_armor, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvAc = (TextView) view.findViewById(R.id.tvAc);
        TextView tvProficientLabel = (TextView) view.findViewById(R.id.tvProficientLabel);
        TextView tvProficient = (TextView) view.findViewById(R.id.tvProficient);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);
        TextView tvContainer = (TextView) view.findViewById(R.id.tvContainer);

        boolean isProficient = player.isTotalArmorProficient(item.getId()) ||
                player.isTotalArmorTypeProficient(item.getArmorType().getId());

        // Only armor-type ids 1 through 4 count as applicable. For any other id, the proficiency
        // label and value are hidden and the item is never reported as non-proficient, whatever
        // isProficient says.
        boolean isApplicable = item.getArmorType().getId() == 1 ||
                item.getArmorType().getId() == 2 ||
                item.getArmorType().getId() == 3 ||
                item.getArmorType().getId() == 4;

        // The label and value share one visibility value, so neither can show without the other.
        tvProficientLabel.setVisibility(isApplicable ? View.VISIBLE : View.GONE);
        tvProficient.setVisibility(isApplicable ? View.VISIBLE : View.GONE);

        if (!isProficient && isApplicable && fromChooseFromExisting) {
            ChooseFromExistingFragment.getCtx().addNonProficientItemId(item.getId());
        }

        // The container marker appears only for items that report themselves as containers.
        tvContainer.setVisibility(item.isContainer() ? View.VISIBLE : View.GONE);

        int ac = item.getAc();
        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        double weight = item.getWeight();

        tvName.setText(item.getName());
        // Adding "" turns the int into its decimal text, so an AC of 14 shows as "14".
        tvAc.setText(ac + "");
        tvProficient.setText(Util.YesNo(isProficient));
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");

        return view;
    }

    /**
     * An armor instance follows the same rules as basic armor. Proficiency, applicability, cost
     * units and weight come from its category, while AC and cost come from the item.
     */
    private static View getArmorHighlight(LayoutInflater inflater, Armor item, PlayerCharacter player, boolean fromChooseFromExisting) {
        View view = inflater.inflate(R.layout.equipment_highlight_armor, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvAc = (TextView) view.findViewById(R.id.tvAc);
        TextView tvProficientLabel = (TextView) view.findViewById(R.id.tvProficientLabel);
        TextView tvProficient = (TextView) view.findViewById(R.id.tvProficient);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);
        TextView tvContainer = (TextView) view.findViewById(R.id.tvContainer);

        boolean isProficient = player.isTotalArmorProficient(item.getCategory().getId()) ||
                player.isTotalArmorTypeProficient(item.getCategory().getArmorType().getId());

        boolean isApplicable =
                item.getCategory().getArmorType().getId() == 1 ||
                        item.getCategory().getArmorType().getId() == 2 ||
                        item.getCategory().getArmorType().getId() == 3 ||
                        item.getCategory().getArmorType().getId() == 4;

        tvProficientLabel.setVisibility(isApplicable ? View.VISIBLE : View.GONE);
        tvProficient.setVisibility(isApplicable ? View.VISIBLE : View.GONE);

        // Here the item's id is recorded, although proficiency was checked against the category
        // id.
        if (!isProficient && isApplicable && fromChooseFromExisting) {
            ChooseFromExistingFragment.getCtx().addNonProficientItemId(item.getId());
        }

        tvContainer.setVisibility(item.isContainer() ? View.VISIBLE : View.GONE);

        int ac = item.getAc();
        int cost = item.getCost();
        String costUnits = item.getCategory().getCostUnits();
        double weight = item.getCategory().getWeight();

        tvName.setText(item.getName() + " (" + item.getCategory().getName() + ")");
        tvAc.setText(ac + "");
        tvProficient.setText(Util.YesNo(isProficient));
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");

        return view;
    }

    /**
     * Gear has no proficiency check, so this builder needs neither the player nor the
     * choose-from-existing flag.
     */
    private static View getGearHighlight(LayoutInflater inflater, Gear item) {
        View view = inflater.inflate(R.layout.equipment_highlight_gear, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        LinearLayout llExpendableRow = (LinearLayout) view.findViewById(R.id.llExpendableRow);
        TextView tvExpendableAndEquippable = (TextView) view.findViewById(R.id.tvExpendableAndEquippable);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);

        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        double weight = item.getWeight();

        tvName.setText(item.getName());
        // The flags are joined with ", ", and a separator is added only when text is already
        // present. A useable container that is not equippable gives "Expendable, Container"; all
        // three flags give "Expendable, Equippable - <slot name>, Container".
        String llString = "";
        if (item.isUseable()) {
            llString += "Expendable";
        }
        if (item.isEquippable()) {
            if (!llString.equals("")) llString += ", ";
            // The slot type is read only for equippable items.
            llString += "Equippable - " + item.getEquipmentSlotType().getName();
        }
        if (item.isContainer()) {
            if (!llString.equals("")) llString += ", ";
            llString += "Container";
        }

        // The row is hidden when no flag is set, so an empty flags row never appears.
        llExpendableRow.setVisibility(llString.equals("") ? View.GONE : View.VISIBLE);
        tvExpendableAndEquippable.setText(llString);
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");


        return view;
    }

    /**
     * A tool's proficiency is checked only by its own id, with no type-level fallback as weapons
     * and armor have.
     */
    private static View getToolHighlight(LayoutInflater inflater, Tool item, PlayerCharacter player, boolean fromChooseFromExisting) {
        View view = inflater.inflate(R.layout.equipment_highlight_tool, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        LinearLayout llExpendableRow = (LinearLayout) view.findViewById(R.id.llExpendableRow);
        TextView tvExpendableAndEquippable = (TextView) view.findViewById(R.id.tvExpendableAndEquippable);
        TextView tvProficient = (TextView) view.findViewById(R.id.tvProficient);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);

        boolean isProficient = player.isTotalToolProficient(item.getId());

        if (!isProficient && fromChooseFromExisting) {
            ChooseFromExistingFragment.getCtx().addNonProficientItemId(item.getId());
        }

        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        double weight = item.getWeight();

        tvName.setText(item.getName());

        // The flags text is built the same way as for gear, with comma joining only between
        // present entries.
        String llString = "";
        if (item.isUseable()) {
            llString += "Expendable";
        }
        if (item.isEquippable()) {
            if (!llString.equals("")) llString += ", ";
            llString += "Equippable - " + item.getEquipmentSlotType().getName();
        }
        if (item.isContainer()) {
            if (!llString.equals("")) llString += ", ";
            llString += "Container";
        }

        // The flags row is also hidden for any tool whose category id is 4, even when flags were
        // set.
        llExpendableRow.setVisibility(llString.equals("") || item.getCategory().getId() == 4 ? View.GONE : View.VISIBLE);
        tvExpendableAndEquippable.setText(llString);
        tvProficient.setText(Util.YesNo(isProficient));
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");
        // Weight is hidden only when the category id is 4 and the weight is exactly 0. Every other
        // tool shows its weight, even "0.0 lbs".
        tvWeight.setVisibility(item.getCategory().getId() == 4 && item.getWeight() == 0 ? View.GONE : View.VISIBLE);


        return view;
    }

    /**
     * Basic ammo shows only its name, cost and weight, with no proficiency or combat figures.
     */
    private static View getBasicAmmoHighlight(LayoutInflater inflater, BasicAmmo item) {
        View view = inflater.inflate(R.layout.equipment_highlight_ammo, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);

        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        double weight = item.getWeight();

        tvName.setText(item.getName());
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");

        return view;
    }

    /**
     * Unlike weapon and armor instances, an ammo instance reads cost units and weight from the
     * item and uses its category only for the name suffix.
     */
    private static View getAmmoHighlight(LayoutInflater inflater, Ammo item) {
        View view = inflater.inflate(R.layout.equipment_highlight_ammo, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);
        TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);

        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        double weight = item.getWeight();

        tvName.setText(item.getName() + " (" + item.getCategory().getName() + ")");
        tvCost.setText(cost + " " + costUnits);
        tvWeight.setText(weight + " lbs");

        return view;
    }

    /**
     * A mount shows speed and carrying capacity instead of weight.
     */
    private static View getBasicMountHighlight(LayoutInflater inflater, BasicMount item) {
        View view = inflater.inflate(R.layout.equipment_highlight_mount, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
        TextView tvCarryingCapacity = (TextView) view.findViewById(R.id.tvCarryingCapacity);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);

        int speed = item.getSpeed();
        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        int carryingCapacity = item.getCarryingCapacity();

        tvName.setText(item.getName());
        tvSpeed.setText(speed + "");
        // Carrying capacity is an int, so it prints with no decimal; 480 becomes "480 lbs".
        tvCarryingCapacity.setText(carryingCapacity + " lbs");
        tvCost.setText(cost + " " + costUnits);

        return view;
    }

    /**
     * This matches the basic mount, except the name gets the category name in parentheses.
     */
    private static View getMountHighlight(LayoutInflater inflater, Mount item) {
        View view = inflater.inflate(R.layout.equipment_highlight_mount, null);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
        TextView tvCarryingCapacity = (TextView) view.findViewById(R.id.tvCarryingCapacity);
        TextView tvCost = (TextView) view.findViewById(R.id.tvCost);

        int speed = item.getSpeed();
        int cost = item.getCost();
        String costUnits = item.getCostUnits();
        int carryingCapacity = item.getCarryingCapacity();

        tvName.setText(item.getName() + " (" + item.getCategory().getName() + ")");
        tvSpeed.setText(speed + "");
        tvCarryingCapacity.setText(carryingCapacity + " lbs");
        tvCost.setText(cost + " " + costUnits);

        return view;
    }

    /**
     * The in-use layout is shown as inflated, and nothing on it is filled from the item.
     */
    private static View getInUseHighlight(LayoutInflater inflater, InUseItem item) {
        View view = inflater.inflate(R.layout.equipment_highlight_in_use, null);
        return view;
    }

    /**
     * The empty-slot layout is likewise returned exactly as inflated.
     */
    private static View getEmptyHighlight(LayoutInflater inflater, EmptySlotItem item) {
        View view = inflater.inflate(R.layout.equipment_highlight_empty, null);
        return view;
    }
}
