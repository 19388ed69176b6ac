/*
 * Shows an imported character's equipment by where each item sits (equipped slots, backpack,
 * mounts, stabled mounts, vehicles, dropped, expended ammo) and checks every item against the
 * local database for a perfect match. Unmatched rows get a warning style, and clicking one opens
 * an ImportingPopup. populateLayouts builds rows on a background thread, posts each view to the UI
 * thread, and records every row in the items list. importCallback swaps in a chosen item and
 * rebuilds the page; updateCharacter imports whatever is still unmatched and writes the list back
 * to the character. setPlayerCharacter must run before onCreateView, because populateLayouts reads
 * playerCharacter straight away.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.ImportingPopup;
import com.elvelia.ddnext.controllers.importing.ItemImportingMatch;
import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmosTable;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorsTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.db.tables.mounts.MountsTable;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the page hooks importCallback, updateCharacter and hasNotFoundItems; each one joins
 * populateThread before it reads or rebuilds the tracked rows.
 */
public class ImportCharacterEquipmentFragment extends ImportCharacterPage {
	// Static context so that other widgets can access the fields
	private static ImportCharacterEquipmentFragment context;
	// Player character from which this frag gets its info
	private PlayerCharacter playerCharacter;
	// Relevant parent elements
	private TextView equippedItemsHeader;
	private TextView backpackItemsHeader;
	private TextView mountItemsHeader;
	private TextView stabledMountItemsHeader;
	private TextView vehicleItemsHeader;
	private TextView droppedItemsHeader;
	private TextView expendedAmmoHeader;
	private LinearLayout equippedItemsLayout;
	private LinearLayout carriedItemsLayout;
	private LinearLayout mountItemsLayout;
	private LinearLayout stabledMountItemsLayout;
	private LinearLayout vehicleItemsLayout;
	private LinearLayout droppedItemsLayout;
	private LinearLayout expendedAmmoItemsLayout;
	private TextView noItemsEquipped;
	private TextView emptyBackpack;
	// Important fragment elements and size trackers
	private View view;
	private LayoutInflater inflater;

	/**
	 * Filled only by addEquippedRow for non-container equipped items, in step with equipmentSlots,
	 * so index i of both lists refers to the same row; both lists are replaced on every populate.
	 */
	private List<View> equipmentSlotViews;
	private List<EquipmentObject> equipmentSlots;

	/**
	 * Number of container rows seen so far for each container id in the current populate, used to
	 * number duplicate containers.
	 */
	private Map<Integer, Integer> containerCounts;
	/**
	 * First container and its name view for each container id, kept so the first one can be
	 * renamed once a second container with the same id appears.
	 */
	private Map<Integer, ContainerObject> firstContainers;
	private Map<Integer, TextView> firstContainerNames;

	/**
	 * One entry per row built (plain item or container) with its match flag; updateCharacter and
	 * hasNotFoundItems read it, so it must be complete before they run.
	 */
	private List<ImportEquipmentItem> items;

	/**
	 * Thread started by the latest populateLayouts call; every method that touches the tracking
	 * collections joins it first.
	 */
	private Thread populateThread;
	
	/**
	 * Returns the instance that last ran onCreateView, or null before any view was created.
	 */
	public static ImportCharacterEquipmentFragment getCtx() {
		return context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		this.inflater = inflater;
		// Set before populateLayouts, because row clicks pass this static reference to
		// ImportingPopup.
		context = this;
		view = inflater.inflate(R.layout.equipment_list, group, false);

		// Left column headers
		((TextView) view.findViewById(R.id.tvHeader)).setVisibility(View.VISIBLE);

		equippedItemsHeader = (TextView) view.findViewById(R.id.tvEquippedLabel);
		backpackItemsHeader = (TextView) view.findViewById(R.id.tvBackpackLabel);
		mountItemsHeader = (TextView) view.findViewById(R.id.tvMountsLabel);
		stabledMountItemsHeader = (TextView) view
				.findViewById(R.id.tvStabledMountsLabel);
		vehicleItemsHeader = (TextView) view.findViewById(R.id.tvVehiclesLabel);
		droppedItemsHeader = (TextView) view.findViewById(R.id.tvDroppedLabel);
		expendedAmmoHeader = (TextView) view.findViewById(R.id.tvExpendedAmmoLabel);

		// Page headers
		((CheckBox) view.findViewById(R.id.cbHideEmptySlots))
				.setVisibility(View.GONE);

		// Main layouts
		equippedItemsLayout = (LinearLayout) view
				.findViewById(R.id.llEquippedItems);
		carriedItemsLayout = (LinearLayout) view
				.findViewById(R.id.llBackpackItems);
		mountItemsLayout = (LinearLayout) view
				.findViewById(R.id.llMountItems);
		stabledMountItemsLayout = (LinearLayout) view
				.findViewById(R.id.llStabledMountItems);
		vehicleItemsLayout = (LinearLayout) view
				.findViewById(R.id.llVehicleItems);
		droppedItemsLayout = (LinearLayout) view
				.findViewById(R.id.llDroppedItems);
		expendedAmmoItemsLayout = (LinearLayout) view
				.findViewById(R.id.llExpendedAmmo);

		// Misc
		noItemsEquipped = (TextView) view.findViewById(R.id.tvNoItemsEquipped);
		emptyBackpack = (TextView) view.findViewById(R.id.tvEmptyBackpack);
		((LinearLayout) view.findViewById(R.id.llWealth)).setVisibility(View.GONE);

		populateLayouts();

		// Add items button
		((Button) view.findViewById(R.id.btnAddItems)).setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * The source lists are read on the calling thread and captured as finals, then the background
	 * thread inflates rows and posts each attach to the UI thread. Because perfect matches are
	 * written back into these lists, the character ends up holding the database objects in place
	 * of the imported ones.
	 */
	public void populateLayouts() {
		// Waits for any earlier populate so that two threads never rebuild the shared tracking
		// collections at once.
		Util.join(populateThread);
		// Get all of the fragment's data
		final Map<Integer, EquipmentObject> equippedItems = playerCharacter
				.getEquippedItems();
		final List<EquipmentObject> carriedItems = playerCharacter
				.getCarriedItems();
		final List<EquipmentObject> mountItems = playerCharacter
				.getUnstabledMounts();
		final List<EquipmentObject> stabledMountItems = playerCharacter
				.getStabledMounts();
		final List<EquipmentObject> droppedItems = playerCharacter
				.getDroppedItems();
		final List<EquipmentObject> vehicleItems = playerCharacter
				.getVehicles();
		final List<EquipmentObject> expendedItems = playerCharacter.getExpendedAmmo();
		
		// Declare the scrollbar some room
		ImportCharacterInstructionPage.getCtx().loadMoreItems(equippedItems.size());
		ImportCharacterInstructionPage.getCtx().loadMoreItems(carriedItems.size());
		ImportCharacterInstructionPage.getCtx().loadMoreItems(mountItems.size());
		ImportCharacterInstructionPage.getCtx().loadMoreItems(stabledMountItems.size());
		ImportCharacterInstructionPage.getCtx().loadMoreItems(droppedItems.size());
		ImportCharacterInstructionPage.getCtx().loadMoreItems(vehicleItems.size());
		ImportCharacterInstructionPage.getCtx().loadMoreItems(expendedItems.size());

		populateThread = new Thread() {
			@Override
			public void run() {
				// New lists to track what items are being displayed
				equipmentSlotViews = new ArrayList<View>();
				equipmentSlots = new ArrayList<EquipmentObject>();

				containerCounts = new HashMap<Integer, Integer>();
				firstContainers = new HashMap<Integer, ContainerObject>();
				firstContainerNames = new HashMap<Integer, TextView>();
				
				items = new ArrayList<ImportEquipmentItem>();
				
				// Posted before any row is attached; runOnUiThread from a background thread queues
				// runnables in order, so the old rows are removed before the new ones arrive.
				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Remove previous layouts
						equippedItemsLayout.removeAllViews();
						carriedItemsLayout.removeAllViews();
						mountItemsLayout.removeAllViews();
						stabledMountItemsLayout.removeAllViews();
						droppedItemsLayout.removeAllViews();
						vehicleItemsLayout.removeAllViews();
						expendedAmmoItemsLayout.removeAllViews();
					}
				});

				// Populate equipped items
				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						noItemsEquipped.setVisibility(equippedItems.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});

				// Only slots returned here are shown, and only those with an entry in
				// equippedItems; an item stored under any other slot id gets no row.
				List<EquipmentSlot> allSlots = EquipSlotsTable.getAvailableSlots(MainActivity.getContext().getDB(), false);
				for (int i = 0; i < allSlots.size(); i++) {
					EquipmentSlot slot = allSlots.get(i);
					// Declare slots on the page
					EquipmentObject eObject = equippedItems.get(slot.getId());
					if (eObject != null) {
						// On a match, the database object takes over the character's fields and
						// replaces the imported object in the equipped map, so later reads of the
						// character see the matched item.
						EquipmentObject perfectMatch = perfectMatch(eObject);
						if (perfectMatch != null) {
							updatePerfectMatch(perfectMatch, eObject);
							equippedItems.put(slot.getId(), perfectMatch);
						}
						eObject = perfectMatch == null ? eObject : perfectMatch;
						addEquippedRow(equippedItemsLayout, eObject, slot, perfectMatch != null);
					}
				}

				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						emptyBackpack.setVisibility(carriedItems.size() == 0 ? View.VISIBLE : View.GONE);
					}
				});
				// Each remaining section repeats the same steps: match, copy the character fields,
				// replace the entry in its list, then add a row at generation 0 tagged with that
				// section's EquipmentFrom.
				for (int i = 0; i < carriedItems.size(); i++) {
					// Perform a perfect match check
					EquipmentObject perfectMatch = perfectMatch(carriedItems.get(i));
					if (perfectMatch != null) {
						updatePerfectMatch(perfectMatch, carriedItems.get(i));
						carriedItems.set(i, perfectMatch);
					}
					addRow(carriedItemsLayout, carriedItems.get(i), EquipmentFrom.CARRIED, 0, perfectMatch != null);
				}

				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mountItemsHeader.setVisibility(mountItems.size() == 0 ? View.GONE : View.VISIBLE);
						mountItemsLayout.setVisibility(mountItems.size() == 0 ? View.GONE : View.VISIBLE);
					}
				});
				for (int i = 0; i < mountItems.size(); i++) {
					// Perform a perfect match check
					EquipmentObject perfectMatch = perfectMatch(mountItems.get(i));
					if (perfectMatch != null) {
						updatePerfectMatch(perfectMatch, mountItems.get(i));
						mountItems.set(i, perfectMatch);
					}
					addRow(mountItemsLayout, mountItems.get(i), EquipmentFrom.MOUNT, 0, perfectMatch != null);
				}

				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stabledMountItemsHeader.setVisibility(stabledMountItems.size() == 0 ? View.GONE : View.VISIBLE);
						stabledMountItemsLayout.setVisibility(stabledMountItems.size() == 0 ? View.GONE : View.VISIBLE);
					}
				});
				for (int i = 0; i < stabledMountItems.size(); i++) {
					// Perform a perfect match check
					EquipmentObject perfectMatch = perfectMatch(stabledMountItems.get(i));
					if (perfectMatch != null) {
						updatePerfectMatch(perfectMatch, stabledMountItems.get(i));
						stabledMountItems.set(i, perfectMatch);
					}
					addRow(stabledMountItemsLayout, stabledMountItems.get(i), EquipmentFrom.MOUNT_STABLED, 0, perfectMatch != null);
				}
				
				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vehicleItemsHeader.setVisibility(vehicleItems.size() == 0 ? View.GONE : View.VISIBLE);
						vehicleItemsLayout.setVisibility(vehicleItems.size() == 0 ? View.GONE : View.VISIBLE);
					}
				});
				for (int i = 0; i < vehicleItems.size(); i++) {
					// Perform a perfect match check
					EquipmentObject perfectMatch = perfectMatch(vehicleItems.get(i));
					if (perfectMatch != null) {
						updatePerfectMatch(perfectMatch, vehicleItems.get(i));
						vehicleItems.set(i, perfectMatch);
					}
					addRow(vehicleItemsLayout, vehicleItems.get(i), EquipmentFrom.VEHICLES, 0, perfectMatch != null);
				}

				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						droppedItemsHeader.setVisibility(droppedItems.size() == 0 ? View.GONE : View.VISIBLE);
						droppedItemsLayout.setVisibility(droppedItems.size() == 0 ? View.GONE : View.VISIBLE);
					}
				});
				for (int i = 0; i < droppedItems.size(); i++) {
					// Perform a perfect match check
					EquipmentObject perfectMatch = perfectMatch(droppedItems.get(i));
					if (perfectMatch != null) {
						updatePerfectMatch(perfectMatch, droppedItems.get(i));
						droppedItems.set(i, perfectMatch);
					}
					addRow(droppedItemsLayout, droppedItems.get(i), EquipmentFrom.DROPPED, 0, perfectMatch != null);
				}
				
				MainActivity.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						expendedAmmoHeader.setVisibility(expendedItems.size() == 0 ? View.GONE : View.VISIBLE);
						expendedAmmoItemsLayout.setVisibility(expendedItems.size() == 0 ? View.GONE : View.VISIBLE);
					}
				});
				for (int i = 0; i < expendedItems.size(); i++) {
					// Perform a perfect match check
					EquipmentObject perfectMatch = perfectMatch(expendedItems.get(i));
					if (perfectMatch != null) {
						updatePerfectMatch(perfectMatch, expendedItems.get(i));
						expendedItems.set(i, perfectMatch);
					}
					addRow(expendedAmmoItemsLayout, expendedItems.get(i), EquipmentFrom.EXPENDED_AMMO, 0, perfectMatch != null);
				}
			}
		};
		populateThread.start();
	}
	
	/**
	 * Copies the character-specific state (character item id, character id, container, quantity,
	 * slot, dropped/poisoned/silvered/full flags) from pc onto toUpdate, so a database item keeps
	 * the imported item's placement; it must run before toUpdate replaces pc in a list.
	 */
	private void updatePerfectMatch(EquipmentObject toUpdate, EquipmentObject pc) {
		// Update perfect match id's to be the same as the player character items
		toUpdate.setCharacterItemId(pc.getCharacterItemId());
		toUpdate.setCharacterId(pc.getCharacterId());
		toUpdate.setContainerId(pc.getContainerId());
		toUpdate.setQuantity(pc.getQuantity());
		toUpdate.setEquippedSlot(pc.getEquippedSlot());
		toUpdate.setDropped(pc.isDropped());
		toUpdate.setPoisoned(pc.isPoisoned());
		toUpdate.setSilvered(pc.isSilvered());
		toUpdate.setFull(pc.isFull());
	}

	/**
	 * Containers go to addContainerRow together with the slot, so the slot label appears there; a
	 * plain item puts the slot name in its quantity field instead of a count.
	 */
	private void addEquippedRow(LinearLayout layout, EquipmentObject eObject,
			EquipmentSlot slot, boolean hasPerfectMatch) {
		if (eObject.isContainer()) {
			addContainerRow(layout, eObject, EquipmentFrom.EQUIPPED, 0, slot, hasPerfectMatch);
		} else {
			View v = inflater.inflate(
					R.layout.equipment_list_single_item, layout, false);
			LinearLayout llItem = (LinearLayout)v.findViewById(R.id.llEquipmentSingleItem);
			TextView tvQuantity = (TextView) v
					.findViewById(R.id.tvItemQuantity);
			TextView tvName = (TextView) v.findViewById(R.id.tvItemName);

			// Show the item name, and the slot name in the quantity field
			tvName.setText(eObject.getName());
			tvQuantity.setText(slot.getName());

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Matched rows ignore clicks; only unmatched items can be resolved through the
                    // popup.
                    if (!hasPerfectMatch) {
                        itemClick(eObject);
                    }
				}
			});

			// Add the view to the list in case it needs to be hidden
			equipmentSlotViews.add(v);
			equipmentSlots.add(eObject);
			// Hide empty or in-use slots
			if (eObject.getEquipmentType() == EquipmentType.EMPTY
					|| eObject.getEquipmentType() == EquipmentType.IN_USE) {
				v.setVisibility(View.GONE);
			}
			
			items.add(new ImportEquipmentItem(eObject, hasPerfectMatch));

            // Unmatched rows use the disadvantage text style and background; matched rows use the
            // normal layout look.
            if (!hasPerfectMatch) {
                tvName.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
                tvQuantity.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
                llItem.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));
            } else {
                tvName.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
                tvQuantity.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
                llItem.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.note_border));
            }

			// Declare the row on the page
			MainActivity.getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layout.addView(v);
					ImportCharacterInstructionPage.getCtx().getMessageHandler().sendEmptyMessage(0);
				}
			});
		}
	}

	/**
	 * Builds a container row with its contents nested inside and returns its depth: 1 plus the
	 * deepest child's return value, where plain items return 0. A container holding only plain
	 * items returns 1, and a container holding that container returns 2.
	 */
	private int addContainerRow(LinearLayout layout, EquipmentObject eObject,
			EquipmentFrom from, int currentGeneration,
			EquipmentSlot equippedSlot, boolean hasPerfectMatch) {
		View v = inflater.inflate(R.layout.equipment_list_container_single_item,
				layout, false);
		final LinearLayout llItem = (LinearLayout) v.findViewById(R.id.llEquipmentSingleItem);
		TextView tvName = (TextView) v.findViewById(R.id.tvItemName);
		TextView tvSlot = (TextView) v.findViewById(R.id.tvItemSlot);
		LinearLayout llContainerItemsList = (LinearLayout) v
				.findViewById(R.id.llItems);
		TextView tvEmpty = (TextView) v.findViewById(R.id.tvEmptyContainer);
		// Get the container and its items
		ContainerObject container = eObject.getContainer();

		// If there's multiple containers with the same id, name them
		// differently
		int id = container.getId();
		Integer containerCount = containerCounts.get(id);
		if (containerCount == null) {
			containerCount = 0;
			firstContainers.put(id, container);
			firstContainerNames.put(id, tvName);
		}
		// Increments the count and stores the new value in one step, so containerCount is 1 for
		// the first occurrence.
		containerCounts.put(id, containerCount += 1);
		if (containerCount != 1) {
			container.setIdentifier(containerCount);
		}
		// Set the name of the first container retroactively
		if (containerCount == 2) {
			final ContainerObject firstContainer = firstContainers.get(id);
			final TextView firstContainerName = firstContainerNames.get(id);
			if (firstContainer != null) {
				firstContainer.setIdentifier(1);
				if (firstContainerName != null) {
					MainActivity.getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							firstContainerName.setText(firstContainer.getName());
						}
					});
				}
			}
		}

		// Set the text of item name and potentially slot
		tvName.setText(container.getName());
		tvSlot.setVisibility(equippedSlot == null ? View.GONE : View.VISIBLE);
		tvSlot.setText(equippedSlot == null ? "" : equippedSlot.getName());

		// Get all of the items and display the item rows
		final List<EquipmentObject> items = container
				.getItems(playerCharacter);
		// Child counts are announced from the UI thread here, while the top-level counts in
		// populateLayouts are announced from the calling thread.
		MainActivity.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImportCharacterInstructionPage.getCtx().loadMoreItems(items.size());
			}
		});
		int tallestRow = 0;
		for (int i = 0; i < items.size(); i++) {
			// Perform a perfect match check
			EquipmentObject perfectMatch = perfectMatch(items.get(i));
			if (perfectMatch != null) {
				perfectMatch.setCharacterItemId(items.get(i).getCharacterItemId());
				perfectMatch.setContainerId(items.get(i).getContainerId());
				items.set(i, perfectMatch);
			}
			// Contents of equipped, mount, stabled-mount and vehicle containers are shown as
			// CARRIED so they display a quantity; contents of dropped or expended containers keep
			// their own source.
			int rowHeight = addRow(llContainerItemsList,
					items.get(i), (from == EquipmentFrom.EQUIPPED || from == EquipmentFrom.MOUNT || from == EquipmentFrom.MOUNT_STABLED || from == EquipmentFrom.VEHICLES) ? EquipmentFrom.CARRIED : from,
					currentGeneration + 1, perfectMatch != null);
			tallestRow = rowHeight > tallestRow ? rowHeight : tallestRow;
		}
		// Hide empty/not empty sections
		llContainerItemsList.setVisibility(items.size() > 0 ? View.VISIBLE
				: View.GONE);
		// Mounts never show the empty-container label, even when they carry nothing.
		tvEmpty.setVisibility(items.size() > 0 || eObject.isMount() ? View.GONE
				: View.VISIBLE);
		
		// The container is recorded after its children, so in items (and in getItems) contained
		// objects come before the container that holds them.
		this.items.add(new ImportEquipmentItem(eObject, hasPerfectMatch));

        if (!hasPerfectMatch) {
            tvName.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
            llItem.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));
        } else {
            tvName.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
            llItem.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.note_border));
        }

		// Open the importing popup for containers without a perfect match
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!hasPerfectMatch) {
                    itemClick(eObject);
                }
			}
		});

		// Stores how deeply this container is nested (0 at the top level) and how many container
		// levels lie beneath it, for example 1 when it holds only plain items.
		container.setNumGenerationAncestors(currentGeneration);
		container.setNumGenerationDescendents(tallestRow);

		// Declare the row on the page
		MainActivity.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout.addView(v);
				ImportCharacterInstructionPage.getCtx().getMessageHandler().sendEmptyMessage(0);
			}
		});

		return tallestRow + 1;
	}

	/**
	 * Plain items return 0. Containers delegate with a null slot, which hides the slot label, and
	 * their depth is passed back so the parent container can compute its own depth.
	 */
	private int addRow(LinearLayout layout, EquipmentObject eObject,
			EquipmentFrom from, int currentGeneration, boolean hasPerfectMatch) {
		if (eObject.isContainer()) {
			return addContainerRow(layout, eObject, from, currentGeneration, null, hasPerfectMatch);
		} else {
			View v = inflater.inflate(
					R.layout.equipment_list_single_item, layout, false);
			LinearLayout llItem = (LinearLayout)v.findViewById(R.id.llEquipmentSingleItem);
			TextView tvQuantity = (TextView) v
					.findViewById(R.id.tvItemQuantity);
			TextView tvName = (TextView) v.findViewById(R.id.tvItemName);

			// Set name and quantity
			tvName.setText(eObject.getName());
			// A count is shown for every source that reaches this method; a quantity of exactly 1
			// hides the field, so 20 arrows show "x 20" and a single sword shows no count.
			if (from == EquipmentFrom.DROPPED || from == EquipmentFrom.EXPENDED_AMMO || from == EquipmentFrom.CARRIED || from == EquipmentFrom.MOUNT || from == EquipmentFrom.MOUNT_STABLED || from == EquipmentFrom.VEHICLES) {
				int quantity = eObject.getQuantity();
				tvQuantity.setText("x " + quantity);
				if (quantity == 1) {
					tvQuantity.setVisibility(View.GONE);
				}
			}

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (!hasPerfectMatch) {
                        itemClick(eObject);
                    }
				}
			});
			
			items.add(new ImportEquipmentItem(eObject, hasPerfectMatch));

            if (!hasPerfectMatch) {
                tvName.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
                tvQuantity.setTextAppearance(MainActivity.getContext(), R.style.disadvantage_text);
                llItem.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));
            } else {
                tvName.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
                tvQuantity.setTextAppearance(MainActivity.getContext(), R.style.layout_text);
                llItem.setBackgroundDrawable(MainActivity.getContext().getResources().getDrawable(R.drawable.note_border));
            }

			// Declare the row on the page
			MainActivity.getContext().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layout.addView(v);
					ImportCharacterInstructionPage.getCtx().getMessageHandler().sendEmptyMessage(0);
				}
			});
			return 0;
		}
	}
	
	/**
	 * Wraps the single object in a DDNextDriveFile and opens an ImportingPopup anchored to the
	 * equipped layout, passing this fragment as the page to report back to.
	 */
	private void itemClick(EquipmentObject eObject) {
		List<DDNextDriveImport> items = new ArrayList<DDNextDriveImport>();
		items.add(eObject);
		DDNextDriveFile file = new DDNextDriveFile(items);
		new ImportingPopup(equippedItemsLayout, inflater, file, context);
	}

	/**
	 * For BASIC_WEAPON, BASIC_ARMOR, BASIC_AMMO and BASIC_MOUNT the argument itself is returned
	 * with its category swapped for the database category, or null when no category matches. The
	 * other listed types look up a separate table object and copy the imported quantity onto it.
	 * Any other type, including EMPTY and IN_USE, returns null and so counts as unmatched.
	 */
	private EquipmentObject perfectMatch(EquipmentObject eObject) {
		SQLiteDatabase db = MainActivity.getContext().getDB();
		EquipmentType type = eObject.getEquipmentType();
		EquipmentObject pMatch = null;
		switch (type) {
			case BASIC_WEAPON:
				BasicWeapon weapon = (BasicWeapon)eObject;
				pMatch = weapon;
				WeaponCategory wCat = WeaponCategoriesTable.findPerfectMatch(db, weapon.getCategory());
				if (wCat != null) {
					weapon.setCategory(wCat);
				} else {
					return null;
				}
				break;
			case WEAPON:
				Weapon weap = (Weapon)eObject;
				pMatch = WeaponsTable.findPerfectMatch(db, weap);
				if (pMatch != null) {
					pMatch.setQuantity(weap.getQuantity());
				}
				break;
			case BASIC_ARMOR:
				BasicArmor armor = (BasicArmor)eObject;
				pMatch = armor;
				ArmorCategory aCat = ArmorCategoriesTable.findPerfectMatch(db, armor.getCategory());
				if (aCat != null) {
					armor.setCategory(aCat);
				} else {
					return null;
				}
				break;
			case ARMOR:
				Armor a = (Armor)eObject;
				pMatch = ArmorsTable.findPerfectMatch(db, a);
				if (pMatch != null) {
					pMatch.setQuantity(a.getQuantity());
				}
				break;
			case GEAR:
				Gear gear = (Gear)eObject;
				pMatch = GearsTable.findPerfectMatch(db, gear);
				if (pMatch != null) {
					pMatch.setQuantity(gear.getQuantity());
				}
				break;
			case TOOL:
				Tool t = (Tool)eObject;
				pMatch = ToolsTable.findPerfectMatch(db, t);
				if (pMatch != null) {
					pMatch.setQuantity(t.getQuantity());
				}
				break;
			case BASIC_AMMO:
				BasicAmmo bAmmo = (BasicAmmo)eObject;
				pMatch = bAmmo;
				AmmoCategory ammoCat = AmmoCategoriesTable.findPerfectMatch(db, bAmmo.getCategory());
				if (ammoCat != null) {
					bAmmo.setCategory(ammoCat);
				} else {
					return null;
				}
				break;
			case AMMO:
				Ammo ammo = (Ammo)eObject;
				pMatch = AmmosTable.findPerfectMatch(db, ammo);
				if (pMatch != null) {
					pMatch.setQuantity(ammo.getQuantity());
				}
				break;
			case BASIC_MOUNT:
				BasicMount bMount = (BasicMount)eObject;
				pMatch = bMount;
				MountCategory mountCat = MountCategoriesTable.findPerfectMatch(db, bMount.getCategory());
				if (mountCat != null) {
					bMount.setCategory(mountCat);
				} else {
					return null;
				}
				break;
			case MOUNT:
				Mount mount = (Mount)eObject;
				pMatch = MountsTable.findPerfectMatch(db, mount);
				if (pMatch != null) {
					pMatch.setQuantity(mount.getQuantity());
				}
				break;
			default:
				break;
		}
		return pMatch;
	}

	@Override
	public void importCallback(int itemId, int characterItemId) {
		// Waits for any running populate so the character list is not changed while rows are still
		// being built from it.
		Util.join(populateThread);
		updateItem(itemId, characterItemId);
		populateLayouts(); 
		ImportCharacterQuickAttacksFragment f = ImportCharacterQuickAttacksFragment.getCtx();
		if (f != null) {
			f.updateQuickAttacks();
		}
	}
	
	/**
	 * Replaces the item at the same index, then copies the old item's character fields onto the
	 * new one. Nothing changes if no item has that character item id or the database has no item
	 * with itemId.
	 */
	private void updateItem(int itemId, int characterItemId) {
		// Get the equipment object we'd like to replace
		List<EquipmentObject> items = playerCharacter.getItems();
		int index = getItemIndex(items, characterItemId);
		if (index > -1) {
			EquipmentObject toReplace = items.get(index);
			EquipmentObject newItem = ItemsTable.getItem(MainActivity.getContext().getDB(), itemId);
			if (newItem != null) {
				// Update the items array
				items.set(index, newItem);
				// Carry the character-specific fields over to the new item
				updatePerfectMatch(newItem, toReplace);
				
			}
		}
	}
	
	/**
	 * Linear scan that returns the first index whose character item id matches; with duplicate ids
	 * the earliest entry wins, and -1 means no match.
	 */
	private int getItemIndex(List<EquipmentObject> items, int characterItemId) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getCharacterItemId() == characterItemId) {
				return i;
			}
		}
		return -1;
	}

	public void setPlayerCharacter(PlayerCharacter pc) {
		playerCharacter = pc;
	}
	
	@Override
	public void updateCharacter(SQLiteDatabase db) {
		// Guarantee all the items in the items array exist and then put them in the character
		Util.join(populateThread);
		resolveRemainingItems(db);
		playerCharacter.setItems(getItems());
	}
	
	/**
	 * Matched entries are left as they are. Each unmatched entry retries perfectMatch and copies
	 * the character fields onto a hit, or is imported through ItemImportingMatch.importAsNew when
	 * there is none; the entry's match flag is never changed, only its object.
	 */
	private void resolveRemainingItems(SQLiteDatabase db) {
		// Go through all of the items in the items array and if they don't have a perfect match import them
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).hasPerfectMatch()) {
				EquipmentObject eObject = items.get(i).getEquipmentObject();
				EquipmentObject perfectMatch = perfectMatch(eObject);
				if (perfectMatch == null) {
					// Didn't find a perfect match, import as a new item
					perfectMatch = ItemImportingMatch.importAsNew(db, eObject);
					items.get(i).setEquipmentObject(perfectMatch);
				} else {
					updatePerfectMatch(perfectMatch, eObject);
					items.get(i).setEquipmentObject(perfectMatch);
				}
			}
		}
	}
	
	/**
	 * Flattens the tracked rows into a new list in the order they were built, leaving out entries
	 * whose object is null.
	 */
	private List<EquipmentObject> getItems() {
		List<EquipmentObject> items = new ArrayList<EquipmentObject>();
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).getEquipmentObject() != null) {
				items.add(this.items.get(i).getEquipmentObject());
			}
		}
		return items;
	}
	
	@Override
	public boolean hasNotFoundItems() {
		Util.join(populateThread);
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).hasPerfectMatch()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pairs a displayed object with the match flag fixed when its row was built; only the object
	 * can be swapped later, by resolveRemainingItems.
	 */
	private class ImportEquipmentItem {
		private EquipmentObject eObject;
		private boolean hasPerfectMatch;
		
		public ImportEquipmentItem(EquipmentObject eObject, boolean hasPerfectMatch) {
			this.eObject = eObject;
			this.hasPerfectMatch = hasPerfectMatch;
		}
		
		public EquipmentObject getEquipmentObject() {
			return eObject;
		}
		
		public void setEquipmentObject(EquipmentObject eObject) {
			this.eObject = eObject;
		}
		
		public boolean hasPerfectMatch() {
			return hasPerfectMatch;
		}
	}
}
