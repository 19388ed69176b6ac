/*
 * Inflates the shared tool, gear and ammo info layout, looks up its rows and text fields, and
 * fills in only the quantity. Wrapper panels such as GearInfo set everything else themselves.
 * Because each getter returns the live view held by the inflated layout, a caller's changes to
 * text or visibility show directly in the panel.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;

public class ToolGearInfo 
{
	private View info;

	private LinearLayout itemQuantityLayout;
	private LinearLayout itemCategoryLayout;
	private LinearLayout itemCostLayout;
	private LinearLayout itemWeightLayout;
	private LinearLayout weightOfContentsLayout;
	private LinearLayout itemNotesLayout;

	private TextView quantityLabel;
	private TextView quantity;
	private TextView category;
	private TextView categoryDescription;
	private TextView costLabel;
	private TextView cost;
	private TextView weightLabel;
	private TextView weight;
	private TextView weightOfContents;
	private TextView ignoreWeightOfContent;
	private TextView notes;
	private TextView profExpendEquip;
	private TextView container;

	/**
	 * Only the quantity is set here. Category, cost, weight, notes and the other fields keep
	 * whatever the layout defines until a caller fills them.
	 */
	public ToolGearInfo(LinearLayout infoArea, LayoutInflater inflater, EquipmentFrom equipmentFrom, 
			EquipmentObject equipment)
	{
		info = inflater.inflate(R.layout.equipment_tool_gear_ammo_info, infoArea, false);
		itemQuantityLayout = info.findViewById(R.id.llItemQuantity);
		itemCategoryLayout = info.findViewById(R.id.llItemCategory);
		itemCostLayout = info.findViewById(R.id.llItemCost);
		itemWeightLayout = info.findViewById(R.id.llItemWeight);
		weightOfContentsLayout = info.findViewById(R.id.llWeightOfContents);
		itemNotesLayout = info.findViewById(R.id.llItemNotes);

		quantityLabel = info.findViewById(R.id.tvQuantityLabel);
		quantity = info.findViewById(R.id.tvItemQuantity);
		category = info.findViewById(R.id.tvItemCategory);
		categoryDescription = info.findViewById(R.id.tvCategoryDescription);
		costLabel = info.findViewById(R.id.tvCostLabel);
		cost = info.findViewById(R.id.tvItemCost);
		weightLabel = info.findViewById(R.id.tvWeightLabel);
		weight = info.findViewById(R.id.tvItemWeight);
		weightOfContents = info.findViewById(R.id.tvWeightOfContents);
		ignoreWeightOfContent = info.findViewById(R.id.tvIgnoreWeight);
		notes = info.findViewById(R.id.tvItemNotes);
		profExpendEquip = info.findViewById(R.id.tvProfExpenEquip);
		container = info.findViewById(R.id.tvContainer);

		// DROPPED relabels the quantity, CARRIED keeps the default label, and any other source
		// hides the quantity row.
		quantity.setText(equipment.getQuantity() + "");
		if (equipmentFrom == EquipmentFrom.DROPPED)
			quantityLabel.setText("Quantity Dropped:");
		else if (equipmentFrom != EquipmentFrom.CARRIED)
			itemQuantityLayout.setVisibility(View.GONE);
	}

	/**
	 * This class does not implement EquipmentInfo, so a wrapper has to expose this view to the
	 * list that displays it.
	 */
	public View getView()
	{
		return info;
	}

	/**
	 * The getters from here down return the views stored in the constructor, not copies, so any
	 * edit through them changes the inflated layout itself.
	 */
	public TextView getProfExpendEquip()
	{
		return profExpendEquip;
	}

	public LinearLayout getItemQuantityLayout()
	{
		return itemQuantityLayout;
	}

	public LinearLayout getItemCategoryLayout()
	{
		return itemCategoryLayout;
	}

	public LinearLayout getItemCostLayout()
	{
		return itemCostLayout;
	}

	public LinearLayout getItemWeightLayout()
	{
		return itemWeightLayout;
	}

	public LinearLayout getItemNotesLayout()
	{
		return itemNotesLayout;
	}

	public TextView getQuantityLabel()
	{
		return quantityLabel;
	}

	public TextView getQuantity()
	{
		return quantity;
	}

	public TextView getCategory()
	{
		return category;
	}

	public TextView getCategoryDescription()
	{
		return categoryDescription;
	}

	public TextView getCostLabel()
	{
		return costLabel;
	}

	public TextView getCost()
	{
		return cost;
	}

	public TextView getWeightLabel()
	{
		return weightLabel;
	}

	public TextView getWeight()
	{
		return weight;
	}

	/**
	 * The layout must be hidden separately from its text, because GearInfo sets the text even when
	 * there is no character.
	 */
	public LinearLayout getWeightOfContentsLayout()
	{
		return weightOfContentsLayout;
	}

	public TextView getWeightOfContents()
	{
		return weightOfContents;
	}

	public TextView getNotes()
	{
		return notes;
	}
	
	/**
	 * Its visibility is left to the caller; GearInfo shows it only for container gear whose
	 * category ignores the weight of its contents.
	 */
	public TextView getIgnoreWeightOfContent()
	{
		return ignoreWeightOfContent;
	}
	
	/**
	 * Its visibility is left to the caller; GearInfo shows it only when the gear is a container.
	 */
	public TextView getContainer()
	{
		return container;
	}
}
