/*
 * Builds and shows an equipment filter dialog in which one spinner picks the item type, and that
 * choice shows or hides the rows for type-specific filters. The spinners start from a shared list
 * of nine saved positions. On Apply those positions are written back and passed, together with the
 * chosen ListObjects, to ItemManagement.applyItemFilters. The order is type, weapon difficulty,
 * weapon type, armor weight, tool category, expendable, equippable, proficiency, container, and it
 * must be the same in setSpinnerPositions, updateFilterPositions and the Apply listener.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class FilterByPopup {

    /**
     * Each spinner goes with the LinearLayout row of the same name and the source list of the same
     * name; a spinner's selected position indexes its source.
     */
    private Spinner filterBy, weaponDifficulty, weaponType, armorWeight, toolCategory, proficiency, expendable, equippable, container;
    private LinearLayout itemTypeLayout, weaponDifficultyLayout, weaponTypeLayout, armorWeightLayout,
            toolCategoryLayout, proficiencyLayout, expendableLayout, equippableLayout, containerLayout;

    private List<ListObject> filterBySource;
    private List<ListObject> weaponDifficultySource, weaponTypeSource,
            armorWeightSource, toolCategorySource, proficiencySource, expendableSource, equippableSource, containerSource;

    /**
     * The nine saved spinner indices. A list passed in by the caller is changed in place on Apply,
     * so opening the popup again with the same list restores the earlier choices.
     */
    private List<Integer> positions;

    private DDNextContext ddNextContext;

    /**
     * The constructor does all the work and shows the dialog before it returns; the filters are
     * only delivered later, through itemManagement.
     */
    public FilterByPopup(LinearLayout root, LayoutInflater inflater, List<Integer> positions, DDNextContext context, final ItemManagement itemManagement) {
        View view = inflater.inflate(R.layout.equipment_choose_from_existing_filter_by, root, false);

        // The database is used only to load the armor weight and tool category sources.
        SQLiteDatabase db = context.getDB();

        this.positions = positions;

        this.ddNextContext = context;

        filterBy = (Spinner) view.findViewById(R.id.spFilterBy);
        weaponDifficulty = (Spinner) view.findViewById(R.id.spWeaponDifficulty);
        weaponType = (Spinner) view.findViewById(R.id.spWeapnType);
        armorWeight = (Spinner) view.findViewById(R.id.spArmorWeight);
        toolCategory = (Spinner) view.findViewById(R.id.spToolCategory);
        proficiency = (Spinner) view.findViewById(R.id.spProficiency);
        expendable = (Spinner) view.findViewById(R.id.spExpendable);
        equippable = (Spinner) view.findViewById(R.id.spEquippable);
        container = (Spinner) view.findViewById(R.id.spContainer);

        itemTypeLayout = (LinearLayout) view.findViewById(R.id.llItemType);
        weaponDifficultyLayout = (LinearLayout) view.findViewById(R.id.llWeaponDifficulty);
        weaponTypeLayout = (LinearLayout) view.findViewById(R.id.llWeaponType);
        armorWeightLayout = (LinearLayout) view.findViewById(R.id.llArmorWeight);
        toolCategoryLayout = (LinearLayout) view.findViewById(R.id.llToolCategory);
        proficiencyLayout = (LinearLayout) view.findViewById(R.id.llProficiency);
        expendableLayout = (LinearLayout) view.findViewById(R.id.llExpendable);
        equippableLayout = (LinearLayout) view.findViewById(R.id.llEquippable);
        containerLayout = (LinearLayout) view.findViewById(R.id.llContainer);

        filterBySource = Util.getEquipmentFilterBySource(true);
        weaponDifficultySource = Util.getWeaponDifficultySource();
        weaponTypeSource = Util.getWeaponTypeSource(true);
        armorWeightSource = ArmorTypesTable.getArmorWeightSource(db);
        toolCategorySource = ToolCategoriesTable.getToolCategoriesFilterSource(db);
        proficiencySource = Util.getYesNoSource();
        expendableSource = Util.getYesNoSource();
        equippableSource = Util.getYesNoSource();
        containerSource = Util.getYesNoSource();

        // Binds each spinner to its source, so the positions read in the Apply listener index
        // those same lists.
        Util.setAdapter(filterBySource, filterBy, context);
        Util.setAdapter(weaponDifficultySource, weaponDifficulty, context);
        Util.setAdapter(weaponTypeSource, weaponType, context);
        Util.setAdapter(armorWeightSource, armorWeight, context);
        Util.setAdapter(toolCategorySource, toolCategory, context);
        Util.setAdapter(proficiencySource, proficiency, context);
        Util.setAdapter(expendableSource, expendable, context);
        Util.setAdapter(equippableSource, equippable, context);
        Util.setAdapter(containerSource, container, context);

        // Shows the filter rows by type name, with arguments in setSpinnerVisibility's order. For
        // example, "Tool" shows the tool category, expendable, equippable, proficiency and
        // container rows and hides the weapon and armor rows. "Ammo" and "Mount" hide every row,
        // and any name not listed shows only proficiency. itemTypeLayout is never changed here.
        filterBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A switch on a String throws NullPointerException if the name is null, so every
                // source entry needs a name.
                String itemType = filterBySource.get(position).getName();
                switch(itemType) {
                    case "All":
                        setSpinnerVisibility(false, false,
                                false, false,
                                false, false, true, false);
                        break;
                    case "Weapon":
                        setSpinnerVisibility(true, true, false, false, false, false, true, false);

                        break;
                    case "Armor":
                        setSpinnerVisibility(false, false, true, false, false, false, true, true);
                        break;
                    case "Tool":
                        setSpinnerVisibility(false, false, false, true, true, true, true, true);
                        break;
                    case "Gear":
                        setSpinnerVisibility(false, false, false, false, true, true, false, true);
                        break;
                    case "Ammo":
                        setSpinnerVisibility(false, false, false, false, false, false, false, false);
                        break;
                    case "Mount":
                        setSpinnerVisibility(false, false, false, false, false, false, false, false);
                        break;
                    default:
                        setSpinnerVisibility(false, false, false, false, false, false, true, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Restores the saved positions, or nine zeros when none were given.
        setSpinnerPositions();

        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Collects the chosen entries in the same nine-slot order as positions. Values
                // from hidden spinners are included as well.
                List<ListObject> selectedItems = new ArrayList<>();
                selectedItems.add(filterBySource.get(filterBy.getSelectedItemPosition()));
                selectedItems.add(weaponDifficultySource.get(weaponDifficulty.getSelectedItemPosition()));
                selectedItems.add(weaponTypeSource.get(weaponType.getSelectedItemPosition()));
                selectedItems.add(armorWeightSource.get(armorWeight.getSelectedItemPosition()));
                selectedItems.add(toolCategorySource.get(toolCategory.getSelectedItemPosition()));
                selectedItems.add(expendableSource.get(expendable.getSelectedItemPosition()));
                selectedItems.add(equippableSource.get(equippable.getSelectedItemPosition()));
                selectedItems.add(proficiencySource.get(proficiency.getSelectedItemPosition()));
                selectedItems.add(containerSource.get(container.getSelectedItemPosition()));

                // Positions are saved before the callback runs, so the receiver gets the updated
                // indices.
                updateFilterPositions();

                // Passes the field and not the constructor argument, because setSpinnerPositions
                // replaces the field with a new list when the argument was null.
                itemManagement.applyItemFilters(FilterByPopup.this.positions, selectedItems);
            }
        };

        // "Apply" is the only button. Closing the dialog any other way leaves positions unchanged
        // and makes no callback.
        AlertDialog popup = new AlertDialog.Builder(context, R.style.ddnext_dialog).setTitle("Filter By").setView(view).setNegativeButton("Apply", listener1).create();
        popup.show();
        Util.setPopupFullScreen(popup);
    }

    /**
     * GONE takes a hidden row out of the layout entirely, so the visible filters close up.
     */
    private void setSpinnerVisibility(boolean weaponDifficulty, boolean weaponType,
                                      boolean armorWeight, boolean toolCategory,
                                      boolean expendable, boolean equippable, boolean proficiency, boolean container) {
        weaponDifficultyLayout.setVisibility(weaponDifficulty ? View.VISIBLE : View.GONE);
        weaponTypeLayout.setVisibility(weaponType ? View.VISIBLE : View.GONE);
        armorWeightLayout.setVisibility(armorWeight ? View.VISIBLE : View.GONE);
        toolCategoryLayout.setVisibility(toolCategory ? View.VISIBLE : View.GONE);
        expendableLayout.setVisibility(expendable ? View.VISIBLE : View.GONE);
        equippableLayout.setVisibility(equippable ? View.VISIBLE : View.GONE);
        proficiencyLayout.setVisibility(proficiency ? View.VISIBLE : View.GONE);
        containerLayout.setVisibility(container ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes indices 0 to 8 in place, so the list must already hold nine entries.
     */
    private void updateFilterPositions() {
        positions.set(0, filterBy.getSelectedItemPosition());
        positions.set(1, weaponDifficulty.getSelectedItemPosition());
        positions.set(2, weaponType.getSelectedItemPosition());
        positions.set(3, armorWeight.getSelectedItemPosition());
        positions.set(4, toolCategory.getSelectedItemPosition());
        positions.set(5, expendable.getSelectedItemPosition());
        positions.set(6, equippable.getSelectedItemPosition());
        positions.set(7, proficiency.getSelectedItemPosition());
        positions.set(8, container.getSelectedItemPosition());
    }

    private void setSpinnerPositions() {
        // A null list means there were no saved choices; nine zeros select the first entry of each
        // source.
        if(positions == null) {
            positions = new ArrayList<>();
            positions.add(0);
            positions.add(0);
            positions.add(0);
            positions.add(0);
            positions.add(0);
            positions.add(0);
            positions.add(0);
            positions.add(0);
            positions.add(0);
        }

        filterBy.setSelection(positions.get(0));
        weaponDifficulty.setSelection(positions.get(1));
        weaponType.setSelection(positions.get(2));
        armorWeight.setSelection(positions.get(3));
        toolCategory.setSelection(positions.get(4));
        expendable.setSelection(positions.get(5));
        equippable.setSelection(positions.get(6));
        proficiency.setSelection(positions.get(7));
        container.setSelection(positions.get(8));
    }
}
