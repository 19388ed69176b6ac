/*
 * Backs the item management screen: it loads every item from the database, narrows the list by a
 * search string and a nine-slot filter list, shows one checkable row per item, and turns the
 * checked rows into export objects. getFilteredIds and updateFilters both read the slots in the
 * same order (type, weapon difficulty, weapon category, armor category, tool category, expendable,
 * equippable, proficient, container), so the two must change together. The fragment hands itself
 * to the filter popup as its ItemManagement receiver, and applyItemFilters forwards any results to
 * the inherited applyFilters. A static field keeps the last constructed instance for getCtx.
 */
package com.elvelia.ddnext.controllers.player_mode;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.Popups.ItemPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.add_new_item.AddNewItemPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.FilterByPopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ItemManagement;
import com.elvelia.ddnext.db.tables.GearsTable;
import com.elvelia.ddnext.db.tables.ammos.AllAmmosView;
import com.elvelia.ddnext.db.tables.armors.AllArmorsView;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.mounts.AllMountsView;
import com.elvelia.ddnext.db.tables.tools.ToolsTable;
import com.elvelia.ddnext.db.tables.weapons.AllWeaponsView;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of all items in the database.
 */
public class ManageItemsFragment extends ManageFragment implements ItemManagement {
    /**
     * Every constructor call overwrites this field, so getCtx returns whichever instance was built
     * last, which need not be the one on screen.
     */
    private static ManageItemsFragment context;

    public ManageItemsFragment(){
        context = this;
    }

    public static ManageItemsFragment getCtx(){
        // Builds an instance only when none exists yet; the constructor assigns context itself, so
        // the explicit assignment repeats that.
        if(context == null)
            ManageItemsFragment.context = new ManageItemsFragment();
        return context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base view is built first, and only then are the inherited addItem and filterByLayout
        // fields customised, because this class never assigns them itself.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        addItem.setText("Add Item");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup starts with an empty candidate list, is anchored on filterByLayout,
                // and is opened in MANAGE_MODE.
                ArrayList<EquipmentObject> potentialItems = new ArrayList<>();
                new AddNewItemPopup(filterByLayout, inflater, potentialItems, EquipmentFrom.MANAGE_MODE);
            }
        });
        return result;
    }

    /**
     * Passes this fragment as the receiver, so results go to the instance that opened the popup.
     */
    protected void showFilterByPopup(LinearLayout parentLayout, LayoutInflater inflater, List<Integer> excludeFilters){
        FilterByPopup filterByPopup = new FilterByPopup(
                parentLayout,
                inflater,
                excludeFilters,
                MainActivity.getContext(),
                this);
    }

    protected List<ListObject> getItems(){
        SQLiteDatabase db = MainActivity.getContext().getDB();
        // Each returned ListObject supplies the id, name and description that addRow puts on
        // screen.
        return ItemsTable.getItems(db);
    }

    /**
     * The selected item type picks which table or view answers the query. A null filter list means
     * no filter selection has been made, so only the search text is applied, with proficient and
     * the last argument passed as null. Otherwise all nine slots must be present, or get throws.
     * Example: type "Tool" with a tool category id of 3 and a null container id passes tCat=3 and
     * container=null to ToolsTable, along with expendable, equippable and proficient.
     */
    protected List<Integer> getFilteredIds(List<ListObject> filters, String filterByString){
        SQLiteDatabase db = MainActivity.getContext().getDB();
        List<Integer> ids = null;
        if(filters == null){
            ids = ItemsTable.getFilteredIds(db, filterByString, null, null);
        }
        else{
            ListObject filtersType = filters.get(0);
            ListObject filtersWeaponDifficulty = filters.get(1);
            ListObject filtersWeaponCategory = filters.get(2);
            ListObject filtersArmorCategory = filters.get(3);
            ListObject filtersToolCategory = filters.get(4);
            ListObject filtersExpendable = filters.get(5);
            ListObject filtersEquippable = filters.get(6);
            ListObject filtersProficient = filters.get(7);
            ListObject filtersContainer = filters.get(8);

            // A null id means that filter was left unset. The ids are passed on unchanged, so each
            // table decides how it treats null.
            Integer wDiff = filtersWeaponDifficulty.getId();
            Integer wCat = filtersWeaponCategory.getId();
            Integer aCat = filtersArmorCategory.getId();
            Integer tCat = filtersToolCategory.getId();
            Integer expendable = filtersExpendable.getId();
            Integer equippable = filtersEquippable.getId();
            Integer proficient = filtersProficient.getId();
            Integer container = filtersContainer.getId();
            // Each branch passes only the filters that apply to that type: Gear leaves out
            // proficient, and Ammo and Mount use only the search string. Any type name not listed
            // here falls back to the same query as "All".
            switch(filtersType.getName()){
                case "All":
                    ids = ItemsTable.getFilteredIds(db, filterByString, proficient, null);
                    break;
                case "Weapon":
                    ids = AllWeaponsView.getFilteredIds(
                            db, wDiff, wCat, filterByString,
                            proficient,
                            null);
                            break;
                case "Armor":
                    ids = AllArmorsView.getFilteredIds(db, aCat, filterByString, proficient, container, null);
                    break;
                case "Gear":
                    ids = GearsTable.getFilteredIds(
                            db, expendable, equippable, container,
                            filterByString);
                    break;
                case "Tool":
                    ids = ToolsTable.getFilteredIds(db, tCat, expendable, equippable, filterByString,
                            proficient, container, null);
                    break;
                case "Ammo":
                    ids = AllAmmosView.getFilteredIds(db, filterByString);
                    break;
                case "Mount":
                    ids = AllMountsView.getFilteredIds(db, filterByString);
                    break;
                default:
                    ids = ItemsTable.getFilteredIds(db, filterByString, proficient, null);
                    break;
            }

        }
        return ids;
    }

    @Override
    protected void updateFilters(){
        // The summary is rebuilt from scratch on each call, so rows from an earlier selection
        // cannot remain.
        filterByLayout.removeAllViews();
        if(filterObjects == null){
            // When no filters have been chosen yet, only the default type row is shown.
            addFilterRow("Item Type:", "All");
        }
        else{
            ListObject filtersType = filterObjects.get(0);
            ListObject filtersWeaponDifficulty = filterObjects.get(1);
            ListObject filtersWeaponCategory = filterObjects.get(2);
            ListObject filtersArmorCategory = filterObjects.get(3);
            ListObject filtersToolCategory = filterObjects.get(4);
            ListObject filtersExpendable = filterObjects.get(5);
            ListObject filtersEquippable = filterObjects.get(6);
            ListObject filtersProficient = filterObjects.get(7);
            ListObject filtersContainer = filterObjects.get(8);

            addFilterRow("Item Type:", filtersType.getName());
            // A row appears only for filters that apply to the chosen type and have a non-null id.
            // For each listed type these are the same parameters getFilteredIds sends. Example:
            // "Weapon" with a difficulty set, a null category and proficient set shows Item Type,
            // Difficulty and Proficient.
            switch(filtersType.getName()){
                case "All":
                    if(filtersProficient.getId() != null) {
                        addFilterRow("Proficient:", filtersProficient.getName());
                    }
                    break;
                case "Weapon":
                    if(filtersWeaponDifficulty.getId() != null)
                        addFilterRow("Difficulty:", filtersWeaponDifficulty.getName());
                    if(filtersWeaponCategory.getId() != null)
                        addFilterRow("Category:", filtersWeaponCategory.getName());
                    if(filtersProficient.getId() != null)
                        addFilterRow("Proficient:", filtersProficient.getName());
                    break;
                case "Armor":
                    if(filtersArmorCategory.getId() != null)
                        addFilterRow("Category:", filtersArmorCategory.getName());
                    if(filtersProficient.getId() != null)
                        addFilterRow("Proficient:", filtersProficient.getName());
                    if(filtersContainer.getId() != null)
                        addFilterRow("Container:", filtersContainer.getName());
                    break;
                case "Gear":
                    if(filtersExpendable.getId() != null)
                        addFilterRow("Expendable:", filtersExpendable.getName());
                    if(filtersEquippable.getId() != null)
                        addFilterRow("Equippable:", filtersEquippable.getName());
                    if(filtersContainer.getId() != null)
                        addFilterRow("Container:", filtersContainer.getName());
                    break;
                case "Tool":
                    if(filtersToolCategory.getId() != null)
                        addFilterRow("Category:", filtersToolCategory.getName());
                    if(filtersExpendable.getId() != null)
                        addFilterRow("Expendable:", filtersExpendable.getName());
                    if(filtersEquippable.getId() != null)
                        addFilterRow("Equippable:", filtersEquippable.getName());
                    if(filtersProficient.getId() != null)
                        addFilterRow("Proficient:", filtersProficient.getName());

                    if(filtersContainer.getId() != null)
                        addFilterRow("Container:", filtersContainer.getName());
                    break;
                // Ammo and Mount have no extra filter rows, because their queries use only the
                // search text.
                case "Ammo":
                    break;
                case "Mount":
                    break;
            }
        }
    }

    @Override
    protected ManagementRow addRow(ListObject item, LinearLayout layout){
        // attachToRoot is false: the view is handed back inside the ManagementRow instead of being
        // added to layout here.
        View view = inflater.inflate(R.layout.single_feature_row, layout, false);
        CheckBox cbExport = (CheckBox)view.findViewById(R.id.cbExport);

        TextView tvName = (TextView)view.findViewById(R.id.tvFeatureName);
        tvName.setText(item.getName());

        TextView tvCategory = (TextView)view.findViewById(R.id.tvFeatureCategory);
        // The item's description fills the category text view.
        String desc = item.getDescription();
        tvCategory.setText(desc);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = MainActivity.getContext().getDB();
                // Each tap reloads the full item by id instead of using the list entry, so the
                // popup shows what is stored now; if the lookup returns null, nothing opens.
                EquipmentObject equipment = ItemsTable.getItem(db, item.getId());
                if(equipment != null) {
                    new ItemPopup(layout, inflater, equipment);
                }
            }
        });

        // The row's checkbox travels with its view and its ListObject, which ties the export
        // choice to that item.
        return new ManagementRow(view, cbExport, item);
    }

    /**
     * Builds the export list in the order given, with one database lookup per selected id. For the
     * six basic kinds, the object exported is whatever that item's getCategory returns, and it
     * must be a DDNextDriveImport to be added. Any other equipment type is exported as the item
     * itself.
     */
    protected List<DDNextDriveImport> getExportItems(List<ListObject> items){
        List<DDNextDriveImport> ddNextDriveImports = new ArrayList<>();
        SQLiteDatabase db = MainActivity.getContext().getDB();
        for(int i = 0; i < items.size(); i++){
            EquipmentObject item = ItemsTable.getItem(db, items.get(i).getId());
            switch(item.getEquipmentType()){
                case BASIC_WEAPON:
                    BasicWeapon weapon = (BasicWeapon)item;
                    ddNextDriveImports.add(weapon.getCategory());
                    break;
                case BASIC_ARMOR:
                    BasicArmor armor = (BasicArmor)item;
                    ddNextDriveImports.add(armor.getCategory());
                    break;
                case GEAR:
                    Gear gear = (Gear)item;
                    ddNextDriveImports.add(gear.getCategory());
                    break;
                case TOOL:
                    Tool tool = (Tool)item;
                    ddNextDriveImports.add(tool.getCategory());
                    break;
                case BASIC_AMMO:
                    BasicAmmo ammo = (BasicAmmo)item;
                    ddNextDriveImports.add(ammo.getCategory());
                    break;
                case BASIC_MOUNT:
                    BasicMount mount = (BasicMount)item;
                    ddNextDriveImports.add(mount.getCategory());
                    break;
                default:
                    ddNextDriveImports.add(item);
                    break;
            }
        }
        return ddNextDriveImports;
    }

    @Override
    public void applyItemFilters(List<Integer> ids, List<ListObject> customItems) {
        // Implements the ItemManagement callback by passing the ids and custom items unchanged to
        // the inherited applyFilters.
        this.applyFilters(ids, customItems);
    }

    @Override
    protected String getExportFileTitle() {
        // Title used for the items export file.
        return "SquireItems";
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }
}
