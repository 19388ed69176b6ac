/*
 * Lists every stored item as a selectable row so the player can build a purchase cart, with a name
 * search and a type-dependent filter bar narrowing which rows are visible. loadItems rebuilds all
 * rows on a background thread: it reads the items from the database, carries over quantities from
 * rows selected before, and posts each row view to the UI thread. There messageHandler counts them
 * and, once all are in, applies the stored filters and closes the progress dialog. Selection lives
 * in the rows themselves; addToCart and removeFromCart change a row and mirror the change into
 * ViewCartFragment.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.ItemHighlight;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.db.tables.ammos.AllAmmosView;
import com.elvelia.ddnext.db.tables.armors.AllArmorsView;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.mounts.AllMountsView;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.AllWeaponsView;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class ChooseFromExistingFragment extends Fragment implements ItemManagement {
    /**
     * Set in onCreateView and never cleared; getCtx returns null until a view has been created
     * once, and the latest instance wins.
     */
    private static ChooseFromExistingFragment context;
    public static ChooseFromExistingFragment getCtx(){return context;}

    private LayoutInflater inflater;
    private LinearLayout chooseFromLayout, filterBy;
    private EditText searchByName;
    private TextView noResults;
    private PlayerCharacter playerCharacter;
    /**
     * Last choices received from FilterByPopup; both stay null until a filter is first applied,
     * and null means no filtering beyond the name search.
     */
    private List<Integer> currentFilterPositions;
    private List<ListObject> filterObjects;
    private List<EquipmentObject> allItems, preSelectedItems;
    /**
     * One row per entry of allItems, in the same order; rebuilt on every load and the only record
     * of which items are selected.
     */
    private List<EquipmentItemRow> highlights;
    /**
     * Reset at the start of each load and filled only through addNonProficientItemId; passed to
     * every proficiency-aware query in getFilteredIds.
     */
    private List<Integer> nonProficientItemIds;
    /**
     * Rows attached to the layout so far in the current load; reset by loadItems and compared with
     * allItems.size() in messageHandler.
     */
    private int numberLoaded;
    private ProgressDialog progress;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();

        View v = inflater.inflate(R.layout.equipment_choose_from_existing, container, false);
        // Filters start cleared whenever the view is created, so getFilteredIds and updateFilters
        // take their no-filter branches until the user picks one.
        currentFilterPositions = null;
        filterObjects = null;

        filterBy = (LinearLayout)v.findViewById(R.id.llFilterBy);
        filterBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter popup gets the current positions to preselect its choices, and this
                // fragment as the target whose applyItemFilters receives the result.
                FilterByPopup fPopup = new FilterByPopup(filterBy, inflater, currentFilterPositions, PlayingActivity.getContext(), context);
            }
        });

        noResults = (TextView) v.findViewById(R.id.tvNoResults);

        searchByName = (EditText)v.findViewById(R.id.etSearch);
        // Each change to the search text re-runs the stored filters with the new name, through
        // DelayedTextWatcher with a delay of 250L.
        searchByName.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                applyItemFilters(currentFilterPositions, filterObjects);
            }
        }, (Activity)searchByName.getContext()));

        preSelectedItems = new ArrayList<>();
        chooseFromLayout = (LinearLayout)v.findViewById(R.id.llChooseFrom);
        // Items handed over by ChooseFromExistingItemsPopup are marked as preselected with
        // quantity 1, so the first load shows them as already in the cart.
        List<EquipmentObject> newItems = ChooseFromExistingItemsPopup.getCtx().getNewObjectsToPurchase();
        if(newItems != null){
            for(int i = 0; i < newItems.size(); i++){
                EquipmentObject item = newItems.get(i);
                preSelectedItems.add(item);
                item.setQuantity(1);
            }
        }
        // If at least one item was handed over, the popup switches to the cart view once loading
        // ends; a null or empty list keeps the item list in front.
        boolean viewCart = false;
        if(newItems != null && newItems.size() > 0){
            viewCart = true;
        }
        loadItems(viewCart);

        return v;
    }

    /**
     * Unlike getSelectedItems this has no guard for a null highlights list, so it may only be
     * called after a load has created the rows.
     */
    public List<EquipmentItemRow> getSelectedRows(){
        List<EquipmentItemRow> selectedRows = new ArrayList<>();
        for(int i = 0; i < highlights.size(); i++){
            EquipmentItemRow row = highlights.get(i);
            if(row.isSelected())selectedRows.add(row);
        }
        return selectedRows;
    }

    public List<EquipmentObject> getSelectedItems(){
        List<EquipmentObject> selectedItems = new ArrayList<>();
        // The guard matters on the first load: loadItems calls this before highlights exists, and
        // the result is then an empty list.
        if(highlights != null){
            for(int i = 0; i < highlights.size(); i++){
                EquipmentItemRow row = highlights.get(i);
                if(row.isSelected())selectedItems.add(row.getEquipmentObject());
            }
        }
        return selectedItems;
    }

    /**
     * Returns the index of the first row whose object has the same id, or -1 when none matches, by
     * a linear scan over the rows.
     */
    private int getSelectedItemIndex(EquipmentObject item){
        for(int i = 0; i < highlights.size(); i++){
            EquipmentItemRow row = highlights.get(i);
            if(row.getEquipmentObject().getId() == item.getId())return i;
        }
        return -1;
    }

    /**
     * Swaps the edited object into its row, so the reload below takes the quantity from the new
     * object, then rebuilds the whole list without switching to the cart. A null item or an
     * unknown id skips the swap but still reloads.
     */
    public void updateItem(EquipmentObject item){
        if(item != null) {
            int id = getSelectedItemIndex(item);
            if(id != -1)highlights.get(id).setEquipmentObject(item);
        }
        loadItems(false);
    }

    /**
     * Passed-in items count as selected on the first load as well as rows selected earlier; after
     * that, only the rows' own selection carries them into a reload.
     */
    private boolean isPreSelected(EquipmentObject item, List<EquipmentObject> previouslySelected){
        for(int i = 0; i < preSelectedItems.size(); i++){
            EquipmentObject preSelectedItem = preSelectedItems.get(i);
            if(preSelectedItem.getId() == item.getId()){
                return true;
            }
        }
        for(int i = 0; i < previouslySelected.size(); i++){
            EquipmentObject preSelectedItem = previouslySelected.get(i);
            if(preSelectedItem.getId() == item.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the earlier selected object with the same id so its quantity can be reused; null
     * when the match came only from preSelectedItems, and loadItems then falls back to quantity 1.
     */
    private EquipmentObject getSelectedItem(EquipmentObject item, List<EquipmentObject> previouslySelected){
        for(int i = 0; i < previouslySelected.size(); i++){
            EquipmentObject preSelectedItem = previouslySelected.get(i);
            if(preSelectedItem.getId() == item.getId()){
                return previouslySelected.get(i);
            }
        }
        return null;
    }

    /**
     * Must be called on the UI thread, since it shows the progress dialog and clears the list
     * before handing the database work to a new thread.
     */
    public void loadItems(final boolean viewCart){
        showLoading();
        chooseFromLayout.removeAllViews();
        // The counter restarts so messageHandler ends this load only after all of its own rows are
        // attached.
        numberLoaded = 0;

        new Thread(){
            @Override
            public void run(){
                // Selection is read from the old rows before highlights is replaced, because the
                // rows are the only place it is kept.
                final List<EquipmentObject> previouslySelected = getSelectedItems();
                highlights = new ArrayList<>();
                nonProficientItemIds = new ArrayList<>();

                DS ds = null;
                ds = PlayingActivity.getContext().getDs();
                SQLiteDatabase db = ds.getDB();

                allItems = ItemsTable.getAllItems(db);

                for(int i = 0; i < allItems.size(); i++){
                    EquipmentObject item = allItems.get(i);
                    // For example, an item selected before with quantity 3 gets 3 again, an item
                    // only handed over in preSelectedItems gets 1, and every other item gets 0,
                    // which leaves its row unselected.
                    int quantity = 0;
                    if(isPreSelected(item, previouslySelected)){
                        EquipmentObject sItem = getSelectedItem(item, previouslySelected);
                        if(sItem != null) quantity = sItem.getQuantity();
                        else quantity = 1;
                    }
                    addRow(chooseFromLayout, item, playerCharacter, quantity);
                }
                // Clearing here limits the handed-over items to the first load; later reloads keep
                // them only if their rows are still selected.
                preSelectedItems.clear();
                // The cart view is rebuilt from the new rows, because the rows it held before were
                // discarded above.
                ViewCartFragment.getCtx().loadCart(getSelectedRows());
                if(viewCart) ChooseFromExistingItemsPopup.getCtx().viewCart();
            }
        }.start();
    }

    public void addNonProficientItemId(int id){nonProficientItemIds.add(id);}

    /**
     * Returns the ids of items matching the name and the filter choices, asking the table or view
     * that belongs to the chosen item type. With no filters chosen, only the name and the
     * non-proficient list are passed, with no proficiency choice.
     */
    private List<Integer> getFilteredIds(List<ListObject> filterObjects, String name){
        DS ds = null;
        ds = PlayingActivity.getContext().getDs();
        SQLiteDatabase db = ds.getDB();

        if(filterObjects == null){
            return ItemsTable.getFilteredIds(db, name, null, nonProficientItemIds);
        }

        // filterObjects is read by fixed position and must hold at least nine entries in this
        // order: item type, difficulty, weapon category, armor category, tool category,
        // expendable, equippable, proficient, container; updateFilters reads the same positions.
        int fbposition = 0, fttposition = 1, fwcposition = 2, facposition = 3, ftcposition = 4, fcposition = 5;
        int fepposition = 6, fppposition = 7, fcpposition = 8;

        ListObject filterObjectByObject = filterObjects.get(fbposition);
        ListObject filterObjectByDifficulty = filterObjects.get(fttposition);
        ListObject filterObjectByWeaponCategory = filterObjects.get(fwcposition);
        ListObject filterObjectByArmorCategory = filterObjects.get(facposition);
        ListObject filterObjectByToolCategory = filterObjects.get(ftcposition);
        ListObject expendableFilterObject = filterObjects.get(fcposition);
        ListObject equippableFilterObject = filterObjects.get(fepposition);
        ListObject proficiencyFilterObject = filterObjects.get(fppposition);
        ListObject containerFilterObject = filterObjects.get(fcpposition);

        // These ids may be null; updateFilters treats a null id as no choice for that field.
        Integer difficultyId = filterObjectByDifficulty.getId();
        Integer weaponCategoryId = filterObjectByWeaponCategory.getId();
        Integer armorCategoryId = filterObjectByArmorCategory.getId();
        Integer toolCategoryId = filterObjectByToolCategory.getId();

        Integer expendable = expendableFilterObject.getId();
        Integer equippable = equippableFilterObject.getId();
        Integer proficient = proficiencyFilterObject.getId();
        Integer container = containerFilterObject.getId();
        String objectFilter = filterObjectByObject.getName();
        int action = -1, ammo = 1, weapons = 2, armor = 3, gear = 4, tool = 5, mount = 6, all = 0;
        // The chosen type name is mapped to an action number; a name not listed leaves action at
        // -1 and ends in the fallback query after the second switch, which is the same query as
        // All.
        switch(objectFilter){
            case "All":
                action = all;
                break;
            case "Weapon":
                action = weapons;
                break;
            case "Armor":
                action = armor;
                break;
            case "Gear":
                action = gear;
                break;
            case "Tool":
                action = tool;
                break;
            case "Ammo":
                action = ammo;
                break;
            case "Mount":
                action = mount;
                break;
        }

        switch(action){
            case 0:
                return ItemsTable.getFilteredIds(db, name, proficient, nonProficientItemIds);
            case 1:
                // Ammo and mounts are filtered by name only; all other choices are ignored for
                // them.
                return AllAmmosView.getFilteredIds(db, name);
            case 2:
                return AllWeaponsView.getFilteredIds(db, difficultyId, weaponCategoryId, name, proficient, nonProficientItemIds);
            case 3:
                return AllArmorsView.getFilteredIds(db, armorCategoryId, name, proficient, container, nonProficientItemIds);
            case 4:
                // Gear takes no proficiency choice and no non-proficient list.
                return GearsTable.getFilteredIds(db, expendable, equippable, container, name);
            case 5:
                return ToolsTable.getFilteredIds(db, toolCategoryId, expendable, equippable, name, proficient, container, nonProficientItemIds);
            case 6:
                return AllMountsView.getFilteredIds(db, name);
        }
        return ItemsTable.getFilteredIds(db, name, proficient, nonProficientItemIds);
    }

    @Override
    public void applyItemFilters(final List<Integer> currentPositions, final List<ListObject> listObjects) {
        // A null argument keeps the stored value, so a call with two nulls, as messageHandler
        // makes, re-applies the last filters with the current search text.
        if(currentPositions != null)currentFilterPositions = currentPositions;
        if(listObjects != null)filterObjects = listObjects;

        String name = searchByName.getText().toString();
        List<Integer> filteredIds = getFilteredIds(filterObjects, name);

        // A row is shown exactly when its item id is among the filtered ids; each check scans the
        // whole id list.
        for(int i = 0; i < highlights.size(); i++){
            boolean show = shouldShow(highlights.get(i), filteredIds);
            highlights.get(i).setVisible(show);
        }

        noResults.setVisibility(View.GONE);
        // The no-results message follows the id list from the database, not the count of visible
        // rows.
        if(filteredIds.size() == 0)noResults.setVisibility(View.VISIBLE);
        updateFilters();
    }

    private boolean shouldShow(EquipmentItemRow row, List<Integer> filteredIds){
        for(int i = 0; i < filteredIds.size(); i++){
            if(filteredIds.get(i) == row.getEquipmentObject().getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws the summary of active filters: always an item type row, then one row for each field
     * of that type whose choice has a non-null id. For example, Weapon with a difficulty chosen
     * and no category shows Item Type and Difficulty only, and Mount, having no case, shows just
     * its type.
     */
    private void updateFilters(){
        filterBy.removeAllViews();
        if(filterObjects == null){
            addFilterRow("Item Type:", "All");
            return;
        }

        ListObject filterObjectByObject = filterObjects.get(0);
        ListObject filterObjectByDifficulty = filterObjects.get(1);
        ListObject filterObjectByWeaponCategory = filterObjects.get(2);
        ListObject filterObjectByArmorCategory = filterObjects.get(3);
        ListObject filterObjectByToolCategory = filterObjects.get(4);
        ListObject expendableFilterObject = filterObjects.get(5);
        ListObject equippableFilterObject = filterObjects.get(6);
        ListObject proficiencyFilterObject = filterObjects.get(7);
        ListObject containerFilterObject = filterObjects.get(8);

        addFilterRow("Item Type:", filterObjectByObject.getName());
        switch(filterObjectByObject.getName()){
            case "Weapon":
                if(filterObjectByDifficulty.getId() != null)addFilterRow("Difficulty:", filterObjectByDifficulty.getName());
                if(filterObjectByWeaponCategory.getId() != null)addFilterRow("Category:", filterObjectByWeaponCategory.getName());
                if(proficiencyFilterObject.getId() != null)addFilterRow("Proficient:", proficiencyFilterObject.getName());
                break;
            case "Armor":
                if(filterObjectByArmorCategory.getId() != null)addFilterRow("Category:", filterObjectByArmorCategory.getName());
                if(proficiencyFilterObject.getId() != null)addFilterRow("Proficient:", proficiencyFilterObject.getName());
                if(containerFilterObject.getId() != null)addFilterRow("Container:", containerFilterObject.getName());
                break;
            case "Gear":
                if(expendableFilterObject.getId() != null)addFilterRow("Expendable:", expendableFilterObject.getName());
                if(equippableFilterObject.getId() != null)addFilterRow("Equippable:", equippableFilterObject.getName());
                if(containerFilterObject.getId() != null)addFilterRow("Container:", containerFilterObject.getName());
                break;
            case "Tool":
                if(filterObjectByToolCategory.getId() != null)addFilterRow("Category:", filterObjectByToolCategory.getName());
                if(expendableFilterObject.getId() != null)addFilterRow("Expendable:", expendableFilterObject.getName());
                if(equippableFilterObject.getId() != null)addFilterRow("Equippable:", equippableFilterObject.getName());
                if(proficiencyFilterObject.getId() != null)addFilterRow("Proficient:", proficiencyFilterObject.getName());
                if(containerFilterObject.getId() != null)addFilterRow("Container:", containerFilterObject.getName());
                break;
            case "All":
                if(proficiencyFilterObject.getId() != null)addFilterRow("Proficient:", proficiencyFilterObject.getName());
                break;
            case "Ammo":
                break;
        }
    }

    private void addFilterRow(String filterBy, String filter){
        View row = inflater.inflate(R.layout.equipment_choose_from_existing_filter_selected, null);
        TextView tvFilterCategory = (TextView)row.findViewById(R.id.tvFilterCategory);
        TextView tvFilterValue = (TextView)row.findViewById(R.id.tvFilterValue);
        tvFilterCategory.setText(filterBy);
        tvFilterValue.setText(filter);
        // The parameter filterBy shadows the layout field, so this.filterBy names the container.
        this.filterBy.addView(row);
    }

    /**
     * Runs on the loader thread; the row starts selected when quantity is above 0, and a click on
     * its view opens the add-to-cart popup for that row.
     */
    private void addRow(final LinearLayout layout, final EquipmentObject item, PlayerCharacter playerCharacter, int quantity){
        final View v = ItemHighlight.getHighlight(item, inflater, playerCharacter, true);

        final EquipmentItemRow itemRow = new EquipmentItemRow(v, quantity > 0, PlayingActivity.getContext(), true, item);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToCartPopup addToCartPopup = new AddToCartPopup(layout, inflater, itemRow);
            }
        });

        // The carried-over quantity is written onto the freshly loaded object, so unselected items
        // end at 0.
        item.setQuantity(quantity);
        // The row joins highlights right away on the loader thread, while its view is attached
        // later on the UI thread.
        highlights.add(itemRow);

        PlayingActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.addView(v);
                // The count message is sent only after addView, so reaching the total means every
                // row of this load has been attached.
                messageHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Only acts on an unselected row, so a second call cannot add the item twice; the quantity is
     * reset to 1 before the row goes to the cart view.
     */
    public void addToCart(EquipmentItemRow row){
        if(!row.isSelected()){
            row.getEquipmentObject().setQuantity(1);
            row.setSelected(true);
            ViewCartFragment.getCtx().addToCart(row);
        }
    }

    /**
     * Counterpart of addToCart: only a selected row changes, its quantity drops to 0 and it leaves
     * the cart view.
     */
    public void removeFromCart(EquipmentItemRow row){
        if(row.isSelected()){
            row.getEquipmentObject().setQuantity(0);
            row.setSelected(false);
            ViewCartFragment.getCtx().removeFromCart(row);
        }
    }

    /**
     * A new non-cancelable progress dialog is made for each load and kept in progress, so
     * dismissLoading closes that one.
     */
    private void showLoading(){
        progress = new ProgressDialog(PlayingActivity.getContext(), R.style.ddnext_dialog);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();
    }

    private void dismissLoading(){progress.dismiss();}

    // Counts rows added on the UI thread; once all are in, filters are applied and loading ends
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            numberLoaded++;

            // Equality fires once per load, on the last row; with 120 items the 120th message
            // applies the filters and closes the progress dialog.
            if(numberLoaded == allItems.size()){
                PlayingActivity.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyItemFilters(null, null);
                    }
                });
                dismissLoading();
            }
        }
    };
}
