/*
 * Builds the armor detail panel for a BasicArmor with the same equipment_armor_info layout as
 * ArmorInfo. Armor type, slot, AC and the bonus cap come straight from the BasicArmor, and the
 * category row is hidden. Saving throw, minimum strength, stealth and the ignore-weight flag still
 * come from the armor's ArmorCategory. Outside MANAGE_MODE a PlayerCharacter from pc, or from
 * PlayingActivity's context when pc is null, supplies proficiency and the ability modifier for AC.
 * getView returns the view built once in the constructor.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.PlayerCharacter;

public class BasicArmorInfo implements EquipmentInfo
{
    /**
     * Inflated root of the panel and the only field read after construction.
     */
    private View info;

    private LinearLayout armorQuantityLayout;
    private LinearLayout armorTypeLayout;
    private LinearLayout armorCategoryLayout;
    private LinearLayout armorSlotLayout;
    private LinearLayout armorProficientLayout;
    private LinearLayout armorACLayout;
    private LinearLayout armorSavingThrowLayout;
    private LinearLayout armorMaxDexLayout;
    private LinearLayout armorMinStrLayout;
    private LinearLayout armorStealthDisadvantageLayout;
    private LinearLayout armorCostLayout;
    private LinearLayout armorWeightLayout;
    private LinearLayout weightOfContentsLayout;
    private LinearLayout armorNotesLayout;

    private TextView armorQuantity;
    private TextView armorQuantityLabel;
    private TextView armorType;
    private TextView armorSlot;
    private TextView armorAC;
    private TextView armorSavingThrow;
    private TextView armorMaxDex;
    private TextView armorMinStr;
    private TextView armorCost;
    private TextView armorWeight;
    private TextView weightOfContents;
    private TextView ignoreWeightOfContent;
    private TextView armorNotes;

    /**
     * This take the information from an armor and sets up a view for it
     * @param rootview The rootview that the information is given too
     * @param inflater The layout inflater to inflate the view
     * @param armor The armor object
     * @param from Where the armor came from
     */
    public BasicArmorInfo(LinearLayout rootview, LayoutInflater inflater,
                     BasicArmor armor, EquipmentFrom from, PlayerCharacter pc)
    {
        // With attachToRoot false, rootview only provides layout parameters; the caller must
        // attach the returned view.
        info = inflater.inflate(R.layout.equipment_armor_info, rootview, false);

        int proficient = 0;
        int dexBonus = 0;
        int hasDexBonus = 0;
        int totalAC;
        PlayerCharacter playerCharacter;

        // In MANAGE_MODE proficient and dexBonus stay 0 and playerCharacter is whatever pc holds.
        if(from != EquipmentFrom.MANAGE_MODE)
        {
            if(pc == null)
                playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
            else
                playerCharacter = pc;

            // Proficiency checks the armor's own id against armor proficiencies and its armor type
            // id against type proficiencies; either match counts.
            proficient = (playerCharacter.isTotalArmorProficient(armor.getId()) ||
                    playerCharacter.isTotalArmorTypeProficient(armor.getArmorType().getId()))
                    ? 1 : 0;
            dexBonus = (playerCharacter.getAbilityModifier(2));

        }
        else
            playerCharacter = pc;

        //Determine if the Dex Bonus is used in the AC Calculation
        int maxDexMod = armor.getMaxDexMod();
        int armorType = armor.getArmorType().getId();
        // Only armor type ids 1, 2 and 3 add the modifier to AC.
        hasDexBonus = (armorType == 1 || armorType == 2 || armorType == 3) ? 1 : 0;
        int armorAC = armor.getAc();

        // Capped from above only. With maxDexMod 1, a modifier of 4 and base AC 13, the total is
        // 14; a maxDexMod of 0 adds nothing.
        dexBonus = dexBonus > maxDexMod ? maxDexMod : dexBonus;
        totalAC = armorAC + ((maxDexMod != 0 && hasDexBonus == 1) ? dexBonus : 0);

        armorQuantityLayout = info.findViewById(R.id.llArmorQuantity);
        armorTypeLayout = info.findViewById(R.id.llArmorType);
        armorCategoryLayout = info.findViewById(R.id.llArmorCategory);
        // The category row is hidden here, and its text views are not looked up, since this panel
        // shows no category text.
        armorCategoryLayout.setVisibility(View.GONE);
        armorSlotLayout = info.findViewById(R.id.llArmorSlot);
        armorProficientLayout = info.findViewById(R.id.llArmorProficient);
        armorACLayout = info.findViewById(R.id.llArmorAC);
        armorSavingThrowLayout = info.findViewById(R.id.llArmorSavingThrowMod);
        armorMaxDexLayout = info.findViewById(R.id.llArmorMaxDexMod);
        armorMinStrLayout = info.findViewById(R.id.llArmorMinStr);
        armorStealthDisadvantageLayout = info.findViewById(R.id.llArmorStealthDisadvantage);
        armorCostLayout = info.findViewById(R.id.llArmorCost);
        armorWeightLayout = info.findViewById(R.id.llArmorWeight);
        weightOfContentsLayout = info.findViewById(R.id.llWeightOfContents);
        armorNotesLayout = info.findViewById(R.id.llArmorNotes);

        armorQuantity = info.findViewById(R.id.tvArmorQuantity);
        armorQuantityLabel = info.findViewById(R.id.tvArmorQuantityLabel);
        this.armorType = info.findViewById(R.id.tvArmorType);
        armorSlot = info.findViewById(R.id.tvArmorSlot);
        this.armorAC = info.findViewById(R.id.tvArmorAC);
        armorSavingThrow = info.findViewById(R.id.tvArmorSavingThrowMod);
        armorMaxDex = info.findViewById(R.id.tvArmorMaxDexMod);
        armorMinStr = info.findViewById(R.id.tvArmorMinStr);
        armorCost = info.findViewById(R.id.tvArmorCost);
        armorWeight = info.findViewById(R.id.tvArmorWeight);
        weightOfContents = info.findViewById(R.id.tvWeightOfContents);
        ignoreWeightOfContent = info.findViewById(R.id.tvIgnoreWeight);
        armorNotes = info.findViewById(R.id.tvArmorNotes);

        //Quantity
        armorQuantity.setText(armor.getQuantity() + "");

        if(from == EquipmentFrom.DROPPED)
            armorQuantityLabel.setText("Quantity Dropped:");
        else if(from != EquipmentFrom.CARRIED)
            armorQuantityLayout.setVisibility(View.GONE);

        // The category is still needed for saving throw, minimum strength, stealth and the
        // ignore-weight flag below.
        ArmorCategory armorCategory = armor.getCategory();

        //Base Armor and Category
        this.armorType.setText(armor.getArmorType().getName());
        armorSlot.setText(armor.getEquipmentSlotType().getName());

        //Only armor types 1 through 4 show proficiency
        boolean correctArmorType = (armorType == 1 || armorType == 2 || armorType == 3 || armorType == 4);
        armorProficientLayout.setVisibility((proficient == 1 && correctArmorType) ? View.VISIBLE : View.GONE);

        //AC
        if(from == EquipmentFrom.ADD || from == EquipmentFrom.MANAGE_MODE)
        {
            // Adding or managing shows the base with a bonus note, such as "13 + Dex Bonus", when
            // the armor takes a capped bonus; elsewhere the computed total shows. Zero hides the
            // row.
            this.armorAC.setText((armor.getMaxDexMod() != 0 && hasDexBonus == 1)
                    ? armorAC + " + Dex Bonus" : "" + armorAC);
            armorACLayout.setVisibility((armorAC == 0) ? View.GONE : View.VISIBLE);
        }
        else
        {
            this.armorAC.setText(totalAC + "");
            armorACLayout.setVisibility((totalAC == 0) ? View.GONE : View.VISIBLE);
        }

        //Saving Throw
        if(armorCategory.getSavingThrowMod() == 0)
            armorSavingThrowLayout.setVisibility(View.GONE);
        else
            armorSavingThrow.setText(armorCategory.getSavingThrowMod() + "");

        //Max Dex
        if(armor.getMaxDexMod() == 100 || hasDexBonus == 0)
            armorMaxDexLayout.setVisibility(View.GONE);
        else
            armorMaxDex.setText(armor.getMaxDexMod() + "");

        //Min Str
        if(armorCategory.getMinStr() > 0)
            armorMinStr.setText(armorCategory.getMinStr() + "");
        else
            armorMinStrLayout.setVisibility(View.GONE);

        //Stealth
        armorStealthDisadvantageLayout
                .setVisibility((armorCategory.isStealthDisadvantage()) ? View.VISIBLE : View.GONE);

        //Cost and Weight
        armorCost.setText(armor.getCost() + " " + armor.getCostUnits());
        armorWeight.setText(armor.getWeight() + " lbs");

        ContainerObject armorContainer = armor.getContainer();
        // Empty text without a container; otherwise the contents' weight for this character,
        // formatted by Util.getWeight with " lbs".
        String cWeight = (armorContainer == null) ? "" : Util.getWeight(armorContainer.getWeightOfContents(playerCharacter)) + " lbs";
        weightOfContents.setText(cWeight);

        //Only see container content weight if it is not null
        weightOfContentsLayout.setVisibility((playerCharacter != null && armorContainer != null)
                ? View.VISIBLE : View.GONE);

        // The note shows only when the category ignores content weight and the armor is itself a
        // container.
        ignoreWeightOfContent.setVisibility((armor.getCategory().isIgnoreWeightOfContents() && armor.isContainer())
                ? View.VISIBLE : View.GONE);

        //Notes
        if(armor.getNotes().equals(""))
            armorNotesLayout.setVisibility(View.GONE);
        else
            armorNotes.setText(armor.getNotes());
    }

    @Override
    public View getView() {
        // Returns the view built in the constructor; later changes to the armor are not reflected.
        return info;
    }
}
