/*
 * Android fragment that shows a playing character's equipment as a slot-by-slot equipped list, a
 * backpack list, sections for mounts, stabled mounts, vehicles, dropped items and expended ammo,
 * and the character's coin totals. onCreateView binds every view, loads the hide-empty-slots
 * setting from the database, then calls updateWealth and populateLayouts, which rebuilds all lists
 * from the PlayerCharacter. Container items are drawn recursively through addRow and
 * addContainerRow, which number repeated containers and record how deeply containers nest. Every
 * row's click goes to a popup, mostly through itemClick choosing by equipment type. A static
 * reference to the last created fragment is exposed through getCtx.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.AddItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.AmmoPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ArmorPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.BasicAmmoPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.BasicArmorPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.BasicMountPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.BasicWeaponPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.EmptySlotPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.GearPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.MountPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ToolPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.WeaponPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.wealth.AdjustWealthPopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EmptySlotItem;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.InUseItem;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayingEquipmentFragment extends Fragment {
    /**
     * Set to this on every onCreateView, so getCtx returns the most recently created view's
     * fragment, or null before the first one.
     */
    private static PlayingEquipmentFragment pef;
    /**
     * Reloaded from DS.getDB() in both onCreateView and onResume; the checkbox listener and the
     * in-use click path read it later.
     */
    private SQLiteDatabase db;
    private LayoutInflater inflater;

    private PlayerCharacter pc;
    /**
     * Parallel to equipmentSlots: index i of each list is the same equipped, non-container row,
     * which lets the checkbox listener find the view of an EMPTY slot by index.
     */
    private List<View> equipmentSlotViews;
    private List<EquipmentObject> equipmentSlots;

    /**
     * Keyed by container id and reset on each populateLayouts pass; counts how many rows for that
     * container id have been drawn so far.
     */
    private Map<Integer, Integer> containerCounts;
    /**
     * First container object and its name label per container id, kept so they can be renumbered
     * once a second row with the same id appears.
     */
    private Map<Integer, ContainerObject> firstContainers;
    private Map<Integer, TextView> firstContainerNames;

    private TextView cp;
    private TextView sp;
    private TextView ep;
    private TextView gp;
    private TextView pp;

    private CheckBox hideEmptySlots;

    private LinearLayout equippedItemsLayout;
    private LinearLayout carriedItemsLayout;
    private LinearLayout mountItemsLayout;
    private LinearLayout stabledMountItemsLayout;
    private LinearLayout droppedItemsLayout;
    private LinearLayout vehicleItemsLayout;
    private LinearLayout expendedAmmoItemsLayout;

    private LinearLayout wealth;

    private TextView equippedItemsHeader;
    private TextView backpackItemsHeader;
    private TextView mountItemsHeader;
    private TextView stabledMountItemsHeader;
    private TextView vehicleItemsHeader;
    private TextView droppedItemsHeader;
    private TextView expendedAmmoHeader;

    private TextView noItemsEquipped;
    private TextView emptyBackpack;
    private Button addItems;
    public static PlayingEquipmentFragment getCtx() { return pef; }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned before anything else so getCtx reaches this instance while the view is being
        // built.
        pef = this;
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.equipment_list, container, false);
        PlayingActivity.getContext().getDs();
        this.db = DS.getDB();

        pc = PlayingActivity.getContext().getPlayerCharacter();

        equippedItemsHeader = (TextView) view.findViewById(R.id.tvEquippedLabel);
        backpackItemsHeader = (TextView) view.findViewById(R.id.tvBackpackLabel);
        mountItemsHeader = (TextView) view.findViewById(R.id.tvMountsLabel);
        stabledMountItemsHeader = (TextView) view.findViewById(R.id.tvStabledMountsLabel);
        vehicleItemsHeader = (TextView) view.findViewById(R.id.tvVehiclesLabel);
        droppedItemsHeader = (TextView) view.findViewById(R.id.tvDroppedLabel);
        expendedAmmoHeader = (TextView) view.findViewById(R.id.tvExpendedAmmoLabel);

        hideEmptySlots = (CheckBox) view.findViewById(R.id.cbHideEmptySlots);
        // The saved state is applied before the listener is attached, so this setChecked call does
        // not run the listener or write the value back to the database.
        hideEmptySlots.setChecked(CharactersTable.getHideEmptySlots(db, pc.getId()));

        hideEmptySlots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Only rows whose item is EMPTY are toggled; IN_USE placeholders and real items
                // stay visible whatever the checkbox says.
                for (int i = 0; i < equipmentSlots.size(); i++) {
                    if (equipmentSlots.get(i).getEquipmentType() == EquipmentType.EMPTY) {
                        View v = equipmentSlotViews.get(i);
                        if (isChecked) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The "no items equipped" text appears only when the equipped map is empty and
                // empty slots are hidden, because otherwise the visible empty slot rows fill the
                // section.
                noItemsEquipped.setVisibility((pc.getEquippedItems().size() == 0 && isChecked) ? View.VISIBLE : View.GONE);

                // Persists the choice on the character's row so the next onCreateView restores it.
                CharactersTable.updateHideEmptySlots(db, pc.getId(), isChecked);
            }
        });

        equippedItemsLayout = (LinearLayout) view.findViewById(R.id.llEquippedItems);
        carriedItemsLayout = (LinearLayout) view.findViewById(R.id.llBackpackItems);
        mountItemsLayout = (LinearLayout) view.findViewById(R.id.llMountItems);
        stabledMountItemsLayout = (LinearLayout) view.findViewById(R.id.llStabledMountItems);
        vehicleItemsLayout = (LinearLayout) view.findViewById(R.id.llVehicleItems);
        droppedItemsLayout = (LinearLayout) view.findViewById(R.id.llDroppedItems);
        expendedAmmoItemsLayout = (LinearLayout) view.findViewById(R.id.llExpendedAmmo);

        noItemsEquipped = (TextView) view.findViewById(R.id.tvNoItemsEquipped);
        emptyBackpack = (TextView) view.findViewById(R.id.tvEmptyBackpack);

        wealth = (LinearLayout) view.findViewById(R.id.llWealth);

        pp = (TextView) view.findViewById(R.id.tvPPAmount);
        gp = (TextView) view.findViewById(R.id.tvGPAmount);
        ep = (TextView) view.findViewById(R.id.tvEPAmount);
        sp = (TextView) view.findViewById(R.id.tvSPAmount);
        cp = (TextView) view.findViewById(R.id.tvCPAmount);

        // Must run after the five coin TextViews above are bound, since it writes into them.
        updateWealth();

        wealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AdjustWealthPopup(wealth, inflater, pc);
            }
        });

        // Needs every section layout, header, hideEmptySlots and the two empty-state labels
        // already bound; it does not use the add-items button bound below.
        populateLayouts();

        addItems = (Button) view.findViewById(R.id.btnAddItems);
        addItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddItemPopup(equippedItemsLayout, inflater, pc);
            }
        });


       return view;
    }


    /**
     * Copies each coin count from the character's Wealth into its TextView; appending "" turns the
     * number into text, so setText treats it as text and not as a resource id.
     */
    public void updateWealth() {
        Wealth w = pc.getWealth();
        cp.setText(w.getCp() + "");
        sp.setText(w.getSp() + "");
        ep.setText(w.getEp() + "");
        gp.setText(w.getGp() + "");
        pp.setText(w.getPp() + "");
    }

    /**
     * Rebuilds every section from scratch: the slot lists and container maps are replaced, so hide
     * toggling and duplicate numbering only see rows from this pass, and all layouts are cleared
     * before rows are added again.
     */
    public void populateLayouts() {
        equipmentSlotViews = new ArrayList<>();
        equipmentSlots = new ArrayList<>();

        containerCounts = new HashMap<>();
        firstContainers = new HashMap<>();
        firstContainerNames = new HashMap<>();

        equippedItemsLayout.removeAllViews();
        carriedItemsLayout.removeAllViews();
        mountItemsLayout.removeAllViews();
        stabledMountItemsLayout.removeAllViews();
        droppedItemsLayout.removeAllViews();
        vehicleItemsLayout.removeAllViews();
        expendedAmmoItemsLayout.removeAllViews();

        Map<Integer, EquipmentObject> equippedItems = pc.getEquippedItems();
        List<EquipmentObject> carriedItems = pc.getCarriedItems();
        List<EquipmentObject> unstabledMounts = pc.getUnstabledMounts();
        List<EquipmentObject> stabledMounts = pc.getStabledMounts();
        List<EquipmentObject> droppedItems = pc.getDroppedItems();
        List<EquipmentObject> vehicles = pc.getVehicles();
        List<EquipmentObject> expendedAmmo = pc.getExpendedAmmo();

        // Same visibility rule as the checkbox listener, applied when the lists are built.
        noItemsEquipped.setVisibility(equippedItems.size() == 0 && hideEmptySlots.isChecked() ? View.VISIBLE : View.GONE);

        // One row is drawn per slot in the order this query returns them; the equipped map is then
        // looked up by each slot's id.
        List<EquipmentSlot> slots = EquipSlotsTable.getAvailableSlots(db, false);

        for (int i = 0; i < slots.size(); i++) {
            EquipmentSlot es = slots.get(i);

            EquipmentObject eo = equippedItems.get(es.getId());

            // A slot with no item gets a placeholder row so it can still be tapped.
            if (eo == null) {
                String emptyName = "Empty";
                EquipmentObject otherObject = null;
                // Slots 2 and 3 are the two hands
                if (es.getId() == 2 || (es.getId() == 3)) {
                    emptyName = "Unarmed";

                    if (es.getId() == 2) {
                        // The opposite hand is looked up so a two-handed item held in one hand can
                        // mark the other hand as occupied.
                        otherObject = equippedItems.get(3);

                    } else {
                        otherObject = equippedItems.get(2);
                    }
                }

                // Example: a two-handed item in slot 2 and nothing in slot 3 gives slot 3 an
                // InUseItem pointing at that item; if slot 2 is empty or one-handed, slot 3 shows
                // "Unarmed". Slots other than 2 and 3 always fall back to "Empty".
                if (otherObject != null && Util.isTwoHanded(otherObject)) {
                        eo = new InUseItem(es, otherObject);
                } else {
                    eo = new EmptySlotItem(es, emptyName);
                }
            }

           addEquippedRow(equippedItemsLayout, eo, es);
        }

        // The backpack label shows only when nothing is carried; each carried item is drawn at
        // nesting level 0.
        emptyBackpack.setVisibility(carriedItems.size() == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < carriedItems.size(); i++) {
            EquipmentObject eo = carriedItems.get(i);
            addRow(carriedItemsLayout, eo, EquipmentFrom.CARRIED, 0);
        }

        // Each remaining section hides its header and its layout together when its list is empty,
        // so an empty section takes no space.
        mountItemsHeader.setVisibility(unstabledMounts.size() == 0 ? View.GONE : View.VISIBLE);
        mountItemsLayout.setVisibility(unstabledMounts.size() == 0 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < unstabledMounts.size(); i++) {
            EquipmentObject eo = unstabledMounts.get(i);
            addRow(mountItemsLayout, eo, EquipmentFrom.MOUNT, 0);
        }


        stabledMountItemsHeader.setVisibility(stabledMounts.size() == 0 ? View.GONE : View.VISIBLE);
        stabledMountItemsLayout.setVisibility(stabledMounts.size() == 0 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < stabledMounts.size(); i++) {
            EquipmentObject eo = stabledMounts.get(i);
            addRow(stabledMountItemsLayout, eo, EquipmentFrom.MOUNT_STABLED, 0);
        }

        vehicleItemsHeader.setVisibility(vehicles.size() == 0 ? View.GONE : View.VISIBLE);
        vehicleItemsLayout.setVisibility(vehicles.size() == 0 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < vehicles.size(); i++) {
            EquipmentObject eo = vehicles.get(i);
            addRow(vehicleItemsLayout, eo, EquipmentFrom.VEHICLES, 0);
        }

        droppedItemsHeader.setVisibility(droppedItems.size() == 0 ? View.GONE : View.VISIBLE);
        droppedItemsLayout.setVisibility(droppedItems.size() == 0 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < droppedItems.size(); i++) {
            EquipmentObject eo = droppedItems.get(i);
            addRow(droppedItemsLayout, eo, EquipmentFrom.DROPPED, 0);
        }

        expendedAmmoHeader.setVisibility(expendedAmmo.size() == 0 ? View.GONE : View.VISIBLE);
        expendedAmmoItemsLayout.setVisibility(expendedAmmo.size() == 0 ? View.GONE : View.VISIBLE);

        for (int i = 0; i < expendedAmmo.size(); i++) {
            EquipmentObject eo = expendedAmmo.get(i);
            addRow(expendedAmmoItemsLayout, eo, EquipmentFrom.EXPENDED_AMMO, 0);
        }
    }


    /**
     * Equipped containers go to addContainerRow with their slot; any other item gets a single-item
     * row whose quantity field holds the slot name instead of a count.
     */
    private void addEquippedRow(LinearLayout layout, final EquipmentObject eo, final EquipmentSlot es) {

        if (eo.isContainer()) {
            // The nesting depth returned here is not used, and container rows are never added to
            // the parallel slot lists, so the hide-empty checkbox never touches them.
            addContainerRow(layout, eo, EquipmentFrom.EQUIPPED, 0, es);
        } else {
            View view = inflater.inflate(R.layout.equipment_list_single_item, layout, false);

            TextView tvQuantity = (TextView) view.findViewById(R.id.tvItemQuantity);
            TextView tvName = (TextView) view.findViewById(R.id.tvItemName);
            tvName.setText(eo.getName());

            tvQuantity.setText(es.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EMPTY rows open the empty-slot popup for this slot, and real items open
                    // their own popup as equipped in this slot.
                    if (eo.getEquipmentType() == EquipmentType.EMPTY) {
                        new EmptySlotPopup(equippedItemsLayout, inflater, es);
                    } else if (eo.getEquipmentType() == EquipmentType.IN_USE) {
                        // IN_USE rows stand for the item held in the other hand, so the click
                        // opens that item's popup with the other hand's slot.
                        InUseItem iui = (InUseItem) eo;

                        // Example: tapping slot 3, marked in use by a two-handed item in slot 2,
                        // loads slot 2 from the table and opens the item as equipped in slot 2.
                        EquipmentSlot otherES = es.getId() == 2 ? EquipSlotsTable.getEquipmentSlot(3, db) : EquipSlotsTable.getEquipmentSlot(2, db);
                        itemClick(iui.getOtherObject(), EquipmentFrom.EQUIPPED, otherES);
                    } else {
                        itemClick(eo, EquipmentFrom.EQUIPPED, es);
                    }
                }
            });

            equipmentSlotViews.add(view);
            equipmentSlots.add(eo);

            // Applies the saved hide setting to new rows so a rebuild matches the checkbox state.
            if (hideEmptySlots.isChecked() && eo.getEquipmentType() == EquipmentType.EMPTY) {
                view.setVisibility(View.GONE);
            }

            layout.addView(view);
        }
    }

    /**
     * Draws a container row with its contents nested inside it, recursing through addRow, and
     * returns the height of the container subtree: 1 for a container holding no containers, one
     * more for each level of nested containers below it.
     */
    private int addContainerRow(LinearLayout layout, final EquipmentObject eo, final EquipmentFrom ef, int level, final EquipmentSlot es) {
        View view = inflater.inflate(R.layout.equipment_list_container_single_item, layout, false);

        TextView tvName = (TextView) view.findViewById(R.id.tvItemName);
        TextView tvSlot = (TextView) view.findViewById(R.id.tvItemSlot);
        LinearLayout containerItemsLayout = (LinearLayout) view.findViewById(R.id.llItems);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tvEmptyContainer);

        // Number duplicate containers so they can be told apart
        ContainerObject co = eo.getContainer();

        // Rows are counted per container id so repeated containers can be told apart by an
        // identifier.
        int containerId = co.getId();
        Integer count = containerCounts.get(containerId);

        // First sighting of this id in the pass: its object and label are kept in case a duplicate
        // shows up later.
        if (count == null) {
            count = 0;
            firstContainers.put(containerId, co);
            firstContainerNames.put(containerId, tvName);
        }
        count++;
        containerCounts.put(containerId, count);

        // The first row stays unnumbered until a second appears; from then on each new row takes
        // its count as its identifier. Example: two rows for container id 7 give the first count 1
        // and no identifier, then the second count 2 and identifier 2.
        if (count != 1) {
            co.setIdentifier(count);
        }

        // When the second row appears, the first container is given identifier 1 and its name is
        // read again and written into the label already on screen.
        if (count == 2) {
            ContainerObject fc = firstContainers.get(containerId);
            TextView fcName = firstContainerNames.get(containerId);

            if (fc != null) {
                fc.setIdentifier(1);

                if (fcName != null) {
                    fcName.setText(fc.getName());
                }
            }
        }


        tvName.setText(co.getName());
        // The slot label is shown only for equipped containers, the only caller that passes a
        // slot.
        tvSlot.setVisibility(es == null ? View.GONE : View.VISIBLE);
        tvSlot.setText(es == null ? "" : es.getName());

        List<EquipmentObject> items = co.getItems(pc);
        int maxGens = 0;
        for (int i = 0; i < items.size(); i++) {
            EquipmentObject eo2 = items.get(i);
            // Contents of equipped, mounted, stabled or vehicle containers are passed on as
            // CARRIED, so they show quantities and open their popups as carried items; other
            // sources are passed through unchanged.
            EquipmentFrom ef2 = (ef == EquipmentFrom.EQUIPPED || ef == EquipmentFrom.MOUNT || ef == EquipmentFrom.MOUNT_STABLED || ef == EquipmentFrom.VEHICLES) ? EquipmentFrom.CARRIED : ef;
            // Children are drawn one level deeper; the deepest child subtree decides this
            // container's depth.
            int gens = addRow(containerItemsLayout, eo2, ef2, level + 1);

            if (gens > maxGens) {
                maxGens = gens;
            }
        }

        containerItemsLayout.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        // The "empty" label is hidden when the container has items, and also for mounts whatever
        // their contents.
        tvEmpty.setVisibility(items.size() > 0 || eo.isMount() ? View.GONE : View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(eo, ef, es);
            }
        });
        // Ancestors is the nesting level (0 at top level) and descendants the depth below.
        // Example: a backpack at level 0 holds a pouch that holds only plain items: the pouch's
        // items return 0, so the pouch stores 1 ancestor and 0 descendants and returns 1, and the
        // backpack stores 0 and 1 and returns 2.
        co.setNumGenerationAncestors(level);
        co.setNumGenerationDescendents(maxGens);

        layout.addView(view);
        // Counts this container as one level above its deepest child subtree.
        return maxGens + 1;
    }

    /**
     * Draws one row for a non-equipped item and returns its container depth: containers go to
     * addContainerRow with no slot, and plain items return 0 so they add nothing to a parent's
     * depth.
     */
    private int addRow(LinearLayout layout, final EquipmentObject eo, final EquipmentFrom ef, int level) {

        if (eo.isContainer()) {
            return addContainerRow(layout, eo, ef, level, null);
        } else {
            View view = inflater.inflate(R.layout.equipment_list_single_item, layout, false);

            TextView tvQuantity = (TextView) view.findViewById(R.id.tvItemQuantity);
            TextView tvName = (TextView) view.findViewById(R.id.tvItemName);

            tvName.setText(eo.getName());

            // For these sources the quantity reads "x N", and it is hidden when N is 1, so only
            // stacks of two or more show a count.
            if (ef == EquipmentFrom.DROPPED || ef == EquipmentFrom.EXPENDED_AMMO || ef == EquipmentFrom.CARRIED || ef == EquipmentFrom.MOUNT || ef == EquipmentFrom.MOUNT_STABLED || ef == EquipmentFrom.VEHICLES) {
                int q = eo.getQuantity();
                tvQuantity.setText("x " + q);
                if (q == 1) {
                    tvQuantity.setVisibility(View.GONE);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows drawn here are never in a slot, so the popup gets no slot.
                    itemClick(eo, ef, null);
                }
            });

            layout.addView(view);
            return 0;
        }
    }

    /**
     * Opens the popup matching the item's type, casting the item to that type's class; mount
     * popups hang off the mount section and all others off the equipped section, and types not
     * listed, such as EMPTY and IN_USE, open nothing.
     */
    private void itemClick(final EquipmentObject eo, final EquipmentFrom ef, final EquipmentSlot es) {
            EquipmentType et = eo.getEquipmentType();

            switch (et) {
                case WEAPON:
                    new WeaponPopup(equippedItemsLayout, inflater, (Weapon) eo, ef, es);
                    break;
                case BASIC_WEAPON:
                    new BasicWeaponPopup(equippedItemsLayout, inflater, (BasicWeapon) eo, ef, es);
                    break;
                case ARMOR:
                    new ArmorPopup(equippedItemsLayout, inflater, (Armor) eo, ef, es);
                    break;
                case BASIC_ARMOR:
                    new BasicArmorPopup(equippedItemsLayout, inflater, (BasicArmor) eo, ef, es);
                    break;
                case BASIC_AMMO:
                    new BasicAmmoPopup(equippedItemsLayout, inflater, (BasicAmmo) eo, ef, es);
                    break;
                case AMMO:
                    new AmmoPopup(equippedItemsLayout, inflater, (Ammo) eo, ef, es);
                    break;
                case GEAR:
                    new GearPopup(equippedItemsLayout, inflater, (Gear) eo, ef, es);
                    break;
                case BASIC_MOUNT:
                    new BasicMountPopup(mountItemsLayout, inflater, (BasicMount) eo, ef, es);
                    break;
                case MOUNT:
                    new MountPopup(mountItemsLayout, inflater, (Mount) eo, ef, es);
                    break;
                case TOOL:
                    new ToolPopup(equippedItemsLayout, inflater, (Tool) eo, ef, es);
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onResume() {
        // Reloads the database handle whenever the fragment resumes, before the listener and
        // popups can use it again.
        PlayingActivity.getContext().getDs();
        this.db = DS.getDB();

        super.onResume();
    }
}
