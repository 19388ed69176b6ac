/*
 * Builds the detail view for a tool item by filling the widgets of a ToolGearInfo from the Tool's
 * data and hiding any row that would be empty. All work happens in the constructor, and getView
 * hands back the inflated view. The EquipmentFrom value decides how the quantity row is shown and
 * whether proficiency is looked up on the playing character.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.PlayerCharacter;

public class ToolInfo implements EquipmentInfo {
	private ToolGearInfo toolInfo;
	private View view;
	
	public ToolInfo(LinearLayout parent, LayoutInflater inflater, Tool tool, EquipmentFrom from, PlayerCharacter pc) {
		toolInfo = new ToolGearInfo(parent, inflater, from, tool);
		// In manage mode no character is consulted, so proficiency stays false; in every other
		// mode it comes from the PlayingActivity character, not from the pc argument.
		boolean proficient = from != EquipmentFrom.MANAGE_MODE ? PlayingActivity.getContext().getPlayerCharacter().isTotalToolProficient(tool.getId()) : false;

		view = toolInfo.getView();
		
		toolInfo.getQuantity().setText(""+tool.getQuantity());
		
		// DROPPED keeps the row but relabels it, CARRIED keeps the default label, and any other
		// source hides the whole quantity row.
		if (from == EquipmentFrom.DROPPED) {
			toolInfo.getQuantityLabel().setText("Quantity Dropped:");
		} else if (from != EquipmentFrom.CARRIED) {
			toolInfo.getItemQuantityLayout().setVisibility(View.GONE);
		}
		
		toolInfo.getCategory().setText(tool.getCategory().getCategoryType().getName());
		toolInfo.getCategoryDescription().setText(tool.getCategoryType().getDescription());
		toolInfo.getCategoryDescription().setVisibility(tool.getCategoryType().getDescription().equals("") ? View.GONE : View.VISIBLE);
		
		// Util combines the proficiency, usable and equippable flags with the slot name into one
		// line; an empty result hides the view.
		String infoText = Util.getProfExpendEquip(proficient, tool.isUseable(), tool.isEquippable(), tool.getEquipmentSlotType().getName());
		toolInfo.getProfExpendEquip().setText(infoText);
		toolInfo.getProfExpendEquip().setVisibility(infoText.equals("") ? View.GONE : View.VISIBLE);
		toolInfo.getContainer().setVisibility(tool.isContainer() ? View.VISIBLE : View.GONE);
		
		toolInfo.getCostLabel().setText("Cost:");
		toolInfo.getCost().setText(tool.getCost() + " " + tool.getCostUnits());
		
		toolInfo.getWeightLabel().setText("Weight");
		toolInfo.getWeight().setText(tool.getWeight() + " lbs");
		
		ContainerObject container = tool.getContainer();
		// With no container the text is blank, and the row is also hidden unless both a character
		// and a container exist, so getWeightOfContents is only shown with a pc.
		toolInfo.getWeightOfContents().setText(container == null ? "" : Util.getWeight(container.getWeightOfContents(pc)) +" lbs");
		toolInfo.getWeightOfContentsLayout().setVisibility((pc != null && container != null ? View.VISIBLE : View.GONE));
		// The notice appears only for a container that is not a vehicle and whose category flags
		// its contents' weight as ignored.
		toolInfo.getIgnoreWeightOfContent().setVisibility(tool.isVehicle() || !tool.isContainer() || !tool.getCategory().isIgnoreWeightOfContents() ? View.GONE : View.VISIBLE);
		// The weight row is hidden only when the category id is 4 and the weight is 0; a nonzero
		// weight or any other category keeps it visible.
		toolInfo.getItemWeightLayout().setVisibility(tool.getCategory().getId() == 4 && tool.getWeight() == 0 ? View.GONE : View.VISIBLE);
		
		if (tool.getNotes().equals("")) {
			toolInfo.getItemNotesLayout().setVisibility(View.GONE);
		} else {
			toolInfo.getNotes().setText(tool.getNotes());
		}
	}

	@Override
	public View getView() {
		return view;
	}
}
