/*
 * Builds the detail panel for a gear item by delegating inflation and the base quantity logic to
 * ToolGearInfo, then adjusting that helper's views through its getters. Both category rows are
 * hidden. Labels are switched to per-unit wording, and the usage line, container marker, weight of
 * contents and ignore-weight note are shown only when the gear's data calls for them.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.PlayerCharacter;

public class GearInfo implements EquipmentInfo
{
	private View view;
	private ToolGearInfo gearInfo;

	public GearInfo(LinearLayout infoArea, LayoutInflater inflater, Gear gear, EquipmentFrom equipmentFrom,
			PlayerCharacter character)
	{
		// ToolGearInfo has already set the quantity text and applied its own source rules, and
		// later calls here change the same views.
		gearInfo = new ToolGearInfo(infoArea, inflater, equipmentFrom, gear);
		view = gearInfo.getView();
		gearInfo.getItemCategoryLayout().setVisibility(View.GONE);
		gearInfo.getCategoryDescription().setVisibility(View.GONE);
	
		// This overwrites any label ToolGearInfo set, so the DROPPED check below has to run again
		// to restore "Quantity Dropped:".
		gearInfo.getQuantityLabel().setText("Quantity:");
		gearInfo.getQuantity().setText(gear.getQuantity() + "");
		if (equipmentFrom == EquipmentFrom.DROPPED)
			gearInfo.getQuantityLabel().setText("Quantity Dropped:");
		else if (equipmentFrom != EquipmentFrom.CARRIED)
			gearInfo.getItemQuantityLayout().setVisibility(View.GONE);
		
		// If the helper returns an empty string, the line is hidden rather than left blank.
		String profExpendEquip = Util.getProfExpendEquip(false, gear.isUseable(), gear.isEquippable(), 
				gear.getEquipmentSlotType().getName());
		gearInfo.getProfExpendEquip().setText(profExpendEquip);
		gearInfo.getProfExpendEquip().setVisibility(profExpendEquip.equals("") ? View.GONE : View.VISIBLE);
		gearInfo.getContainer().setVisibility(gear.isContainer() ? View.VISIBLE : View.GONE);

		gearInfo.getCostLabel().setText("Cost per Unit:");
		gearInfo.getCost().setText(gear.getCost() + " " + gear.getCostUnits());
		gearInfo.getWeightLabel().setText("Weight per Unit");
		gearInfo.getWeight().setText(gear.getWeight() + " lbs");
		ContainerObject container = gear.getContainer();
		// Util.getWeight formats the contents weight before " lbs" is appended.
		gearInfo.getWeightOfContents().setText(container == null ? "" : 
			Util.getWeight(container.getWeightOfContents(character)) + " lbs");
		gearInfo.getWeightOfContentsLayout().setVisibility(
				character != null && container != null ? View.VISIBLE : View.GONE);
		// The note shows only when the gear is a container and its category ignores the weight of
		// its contents; in every other case it is hidden.
		gearInfo.getIgnoreWeightOfContent().setVisibility(
				!gear.getCategory().isIgnoreWeightOfContents() || !gear.isContainer() ? View.GONE : View.VISIBLE);
	
		if (gear.getNotes().equals(""))
			gearInfo.getItemNotesLayout().setVisibility(View.GONE);
		else
			gearInfo.getNotes().setText(gear.getNotes());
	}
	
	@Override
	public View getView()
	{
		return view;
	}
}
