/*
 * Builds the detail panel for a mount that has a category. It inflates the shared mount info
 * layout and fills quantity, category name and description, speed, carrying capacity, weight of
 * contents, cost and notes. Unlike BasicMountInfo, it shows the category row, and it formats the
 * contents weight through Util.getWeight. All views are filled in the constructor; getView only
 * returns the result.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.PlayerCharacter;

public class MountInfo implements EquipmentInfo
{
	private View view;
		
	private LinearLayout mountQuantityLayout;
	private LinearLayout mountTypeLayout;
	private LinearLayout mountSpeedLayout;
	private LinearLayout mountCarryingCapacityLayout;
	private LinearLayout weightOfContentsLayout;
	private LinearLayout mountCostLayout;
	private LinearLayout mountNotesLayout;
	
	private TextView quantityLabel;
	private TextView mountQuantity;
	private TextView mountType;
	private TextView mountTypeDescription;
	private TextView mountSpeed;
	private TextView mountCarryingCapacity;
	private TextView weightOfContents;
	private TextView mountCost;
	private TextView mountNotes;
	
	/**
	 * The caller must attach the returned view, because it is inflated with attachToRoot false.
	 */
	public MountInfo(LinearLayout infoArea, LayoutInflater inflater, Mount mount, EquipmentFrom equipmentFrom,
			PlayerCharacter character)
	{
		view = inflater.inflate(R.layout.equipment_mount_info, infoArea, false);
		mountQuantityLayout = view.findViewById(R.id.llMountQuantity);
		mountTypeLayout = view.findViewById(R.id.llMountType);
		mountSpeedLayout = view.findViewById(R.id.llMountSpeed);
		mountCarryingCapacityLayout = view.findViewById(R.id.llMountCarryingCapacity);
		weightOfContentsLayout = view.findViewById(R.id.llWeightOfContents);
		mountCostLayout = view.findViewById(R.id.llMountCost);
		mountNotesLayout = view.findViewById(R.id.llMountNotes);
		
		quantityLabel = view.findViewById(R.id.tvQuantityLabel);
		mountQuantity = view.findViewById(R.id.tvMountQuantity);
		mountType = view.findViewById(R.id.tvMountType);
		mountTypeDescription = view.findViewById(R.id.tvMountTypeDescription);
		mountSpeed = view.findViewById(R.id.tvMountSpeed);
		mountCarryingCapacity = view.findViewById(R.id.tvMountCarryingCapacity);
		weightOfContents = view.findViewById(R.id.tvWeightOfContents);
		mountCost = view.findViewById(R.id.tvMountCost);
		mountNotes = view.findViewById(R.id.tvMountNotes);
		
		mountQuantity.setText(mount.getQuantity() + "");
		// MOUNT_STABLED relabels the quantity and MOUNT keeps the default label; any other source
		// hides the row.
		if (equipmentFrom == EquipmentFrom.MOUNT_STABLED)
			quantityLabel.setText("Quantity Stabled:");
		else if (equipmentFrom != EquipmentFrom.MOUNT)
			mountQuantityLayout.setVisibility(View.GONE);
		
		MountCategory category = mount.getCategory();
		// A missing category is replaced with a fresh MountCategory, so the getName and getNotes
		// calls below run on a real object instead of failing on null.
		if (category == null)
			category = new MountCategory();
		mountType.setText(category.getName());
		mountTypeDescription.setText(category.getNotes());
		// The description line is hidden when the category notes are empty, while the category
		// name is still shown.
		mountTypeDescription.setVisibility(category.getNotes().equals("") ? View.GONE : View.VISIBLE);
		
		mountSpeed.setText(mount.getSpeed() + "");
		mountCarryingCapacity.setText(mount.getCarryingCapacity() + " lbs");
		ContainerObject container = mount.getContainer();
		// A null container leaves the text blank. Otherwise the weight is formatted by
		// Util.getWeight before " lbs" is appended.
		weightOfContents.setText(container == null ? "" : 
			Util.getWeight(container.getWeightOfContents(character)) + " lbs");
		// The row shows only when both a character and a container are present.
		weightOfContentsLayout.setVisibility(
				character != null && container != null ? View.VISIBLE : View.GONE);
		mountCost.setText(mount.getCost() + " " + mount.getCostUnits());
	
		// getNotes must be non-null; an empty value hides the notes row.
		if (mount.getNotes().equals(""))
			mountNotesLayout.setVisibility(View.GONE);
		else
			mountNotes.setText(mount.getNotes());
	}
	
	@Override
	public View getView()
	{
		return view;
	}
}
