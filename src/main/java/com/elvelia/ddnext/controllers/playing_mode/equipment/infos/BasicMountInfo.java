/*
 * Builds the read-only detail panel for a basic mount by inflating the mount info layout and
 * filling its rows from the mount. The category row is always hidden. The quantity row and the
 * weight-of-contents row are shown or hidden depending on where the item is listed and on what
 * data is present. All work happens in the constructor, and callers then take the finished view
 * from getView.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.PlayerCharacter;

public class BasicMountInfo implements EquipmentInfo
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
	private TextView mountSpeed;
	private TextView mountCarryingCapacity;
	private TextView weightOfContents;
	private TextView mountCost;
	private TextView mountNotes;
	
	/**
	 * The layout is inflated with attachToRoot false, so it is not yet part of infoArea; the
	 * caller must add getView() to a parent for it to appear.
	 */
	public BasicMountInfo(LinearLayout infoArea, LayoutInflater inflater, BasicMount mount, EquipmentFrom equipmentFrom,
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
		
		mountTypeLayout.setVisibility(View.GONE);	// Currently mount does not have a category. Hide it.
		
		quantityLabel = view.findViewById(R.id.tvQuantityLabel);
		mountQuantity = view.findViewById(R.id.tvMountQuantity);
		mountSpeed = view.findViewById(R.id.tvMountSpeed);
		mountCarryingCapacity = view.findViewById(R.id.tvMountCarryingCapacity);
		weightOfContents = view.findViewById(R.id.tvWeightOfContents);
		mountCost = view.findViewById(R.id.tvMountCost);
		mountNotes = view.findViewById(R.id.tvMountNotes);
		
		mountQuantity.setText(mount.getQuantity() + "");
		// Quantity rules: MOUNT_STABLED keeps the row but relabels it, MOUNT keeps the layout's
		// default label, and any other source hides the whole row.
		if (equipmentFrom == EquipmentFrom.MOUNT_STABLED)
			quantityLabel.setText("Quantity Stabled:");
		else if (equipmentFrom != EquipmentFrom.MOUNT)
			mountQuantityLayout.setVisibility(View.GONE);
		
		mountSpeed.setText(mount.getSpeed() + "");
		mountCarryingCapacity.setText(mount.getCarryingCapacity() + " lbs");
		ContainerObject container = mount.getContainer();
		// With no container the text is left blank. The row is visible only when both a character
		// and a container exist, so a null character also hides it even though the text has
		// already been set.
		weightOfContents.setText(container == null ? "" : container.getWeightOfContents(character) + " lbs");
		weightOfContentsLayout.setVisibility(
				character != null && container != null ? View.VISIBLE : View.GONE);
		mountCost.setText(mount.getCost() + " " + mount.getCostUnits());
	
		// getNotes must not return null, since equals is called on it. An empty string hides the
		// notes row and leaves its text unset.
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
