/*
 * Builds the armor editing form from the equipment_new_armor layout, fills its spinners from
 * database tables and utility lists, and wires listeners that reshape the form as choices change.
 * The category choice drives the form. "Other" opens a custom category with editable type and slot
 * and the requirement sections. Any other category locks type and slot to its stored values and
 * shows its AC and saving throw. The type choice either unlocks don and doff entry or fills them
 * from the stored type. The initializing flag lets the first category callback keep what is
 * already on screen. getArmorType, getEquipmentSlotType and validateArmor turn the widget state
 * into model objects and checks.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ArmorFields {
    protected View view;
    protected LayoutInflater inflater;
    protected DDNextContext ddNextContext;

    protected Spinner category;
    protected TextView categoryDescription, nameLabel;
    protected EditText name;
    protected Spinner type;
    protected LinearLayout typeNameLayout;
    protected EditText typeName;
    protected EditText don;
    protected Spinner donUnits;
    protected EditText doff;
    protected Spinner doffUnits;
    protected Spinner slot;
    protected TextView changeSlotWarning, ac, savingThrow;
    protected EditText acMod, savingThrowMod;
    protected LinearLayout maxDexLayout, minStrLayout, stealthDisadvantageLayout;
    protected EditText maxDex;
    protected CheckBox maxDexApplicable;
    protected TextView minStrView;
    protected EditText minStr;
    protected CheckBox minStrApplicable, stealthDisadvantage;
    protected EditText cost;
    protected Spinner costUnits;
    protected EditText weight;
    protected EditText notes;
    protected CheckBox isContainer;
    protected LinearLayout isContainerLayout, ignoreWeightOfContentsLayout;
    protected TextView containerWarning;
    protected CheckBox ignoreWeightOfContents;

    /**
     * Each list backs one spinner, and a spinner position is used directly as an index into it.
     * Each list must therefore keep the order it had when handed to its adapter.
     */
    protected List<ListObject> categorySource, typeSource, donUnitsSource, doffUnitsSource, slotSource, costUnitsSource;

    /**
     * Holds a blank ArmorCategory when "Other" is picked, otherwise the row loaded by the selected
     * id. existingArmorCategory reads its notes, type, slot, AC, cost and weight.
     */
    protected ArmorCategory currentlySelectedCategory;

    /**
     * Stays true until the first newArmorCategory or existingArmorCategory call clears it. While
     * it is true, those calls skip their resets of cost, weight and the checkboxes, so values
     * placed in the form before the first category callback are not wiped.
     */
    boolean initializing;

    /**
     * The context depends on the source. MANAGE_MODE takes MainActivity's context and every other
     * EquipmentFrom value takes PlayingActivity's. That context supplies the database and the
     * adapters' context.
     */
    public ArmorFields(LinearLayout layout, LayoutInflater inflater_, boolean initializing_, EquipmentFrom equipmentFrom){
        inflater = inflater_;
        view = inflater.inflate(R.layout.equipment_new_armor, layout, false);
        initializing = initializing_;
        ddNextContext = equipmentFrom == EquipmentFrom.MANAGE_MODE ? MainActivity.getContext() : PlayingActivity.getContext();
        category = view.findViewById(R.id.spCategory);
        categoryDescription = view.findViewById(R.id.tvCategoryDescription);
        nameLabel = view.findViewById(R.id.tvArmorNameLabel);
        name = view.findViewById(R.id.etArmorName);
        type = view.findViewById(R.id.spArmorType);
        typeNameLayout = view.findViewById(R.id.llArmorTypeName);
        typeName = view.findViewById(R.id.etTypeName);
        don = view.findViewById(R.id.etDon);
        donUnits = view.findViewById(R.id.spDonTimeUnit);
        doff = view.findViewById(R.id.etDoff);
        doffUnits = view.findViewById(R.id.spDoffTimeUnit);
        slot = view.findViewById(R.id.spSlot);
        changeSlotWarning = view.findViewById(R.id.tvEquipSlotWarning);
        ac = view.findViewById(R.id.tvAC);
        acMod = view.findViewById(R.id.etAC);
        savingThrow = view.findViewById(R.id.tvSavingThrow);
        savingThrowMod = view.findViewById(R.id.etSavingThrow);
        maxDexLayout = view.findViewById(R.id.llArmorMaxDex);
        maxDex = view.findViewById(R.id.etMaxDex);
        maxDexApplicable = view.findViewById(R.id.cbMaxDexApplicable);
        minStrLayout = view.findViewById(R.id.llArmorMinStr);
        minStrView = view.findViewById(R.id.tvMinStr);
        minStr = view.findViewById(R.id.etMinStr);
        minStrApplicable = view.findViewById(R.id.cbMinStrNA);
        stealthDisadvantageLayout = view.findViewById(R.id.llArmorStealthDisadvantage);
        stealthDisadvantage = view.findViewById(R.id.cbStealthDisadvantage);
        cost = view.findViewById(R.id.etCost);
        costUnits = view.findViewById(R.id.spCostUnits);
        weight = view.findViewById(R.id.etWeight);
        notes = view.findViewById(R.id.etCustomArmorNotes);
        isContainer = view.findViewById(R.id.cbIsContainer);
        isContainerLayout = view.findViewById(R.id.llIsContainer);
        containerWarning = view.findViewById(R.id.tvContainerWarning);
        ignoreWeightOfContentsLayout = view.findViewById(R.id.llIgnoreWeightOfContents);
        ignoreWeightOfContents = view.findViewById(R.id.cbIgnoreWeightOfContents);

        name.requestFocus();
        // Both modifier fields get a NegativeTextWatcher whose Runnable is empty, so no extra work
        // runs after an edit beyond what the watcher does to the field itself.
        acMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
            }
        }, (Activity) acMod.getContext(), acMod, 8));
        savingThrowMod.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
            }
        }, (Activity) savingThrowMod.getContext(), savingThrowMod, 8));
        Util.setWeightFilters(weight);

        // The database is fetched once here for the setup queries. Each listener fetches it again
        // when it fires.
        final SQLiteDatabase db = ddNextContext.getDB();

        // The adapter is set before the listener is attached below. The spinner then reports its
        // initial selection after layout, and that is the callback the initializing flag guards.
        categorySource = ArmorCategoriesTable.getArmorCategoriesSource(db);
        SpinnerAdapter categorySA = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, categorySource);
        categorySA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(categorySA);

        typeSource = ArmorTypesTable.getArmorTypesSource(db);
        SpinnerAdapter type_sourceSA = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, typeSource);
        type_sourceSA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(type_sourceSA);
        // Don and doff each get their own list from getDonDoffUnitsSource, so each unit spinner
        // indexes a separate list.
        donUnitsSource = Util.getDonDoffUnitsSource();
        SpinnerAdapter donTimeUnitSA = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, donUnitsSource);
        donTimeUnitSA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        donUnits.setAdapter(donTimeUnitSA);
        doffUnitsSource = Util.getDonDoffUnitsSource();
        SpinnerAdapter doffTimeUnitSA = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, doffUnitsSource);
        doffTimeUnitSA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doffUnits.setAdapter(doffTimeUnitSA);
        slotSource = EquipSlotTypesTable.getEquipSlotsSource(db);
        SpinnerAdapter slotSA = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, slotSource);
        slotSA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        slot.setAdapter(slotSA);
        costUnitsSource = Util.getCostUnitsSource();
        SpinnerAdapter costUnitsSA = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item, costUnitsSource);
        costUnitsSA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        costUnits.setAdapter(costUnitsSA);
        // The category is matched by its name "Other", not by id. For example, an entry named
        // "Other" yields a blank ArmorCategory and newArmorCategory. Any other entry is loaded
        // with getArmorCategory by its id, followed by existingArmorCategory.
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject selectedCategory = categorySource.get(position);
                if (selectedCategory.getName().equals("Other")) {
                    ArmorCategory newArmorCategory = new ArmorCategory();
                    currentlySelectedCategory = newArmorCategory;
                    newArmorCategory();
                } else {
                    SQLiteDatabase db = ddNextContext.getDB();
                    ArmorCategory ac = ArmorCategoriesTable.getArmorCategory(selectedCategory.getId(), db);
                    currentlySelectedCategory = ac;
                    existingArmorCategory();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // For a type named "Other", this shows the type-name row, clears don and doff, puts both
        // unit spinners on their first entry and enables all four inputs. For any other type, it
        // loads the row by id, fills the four inputs from it and disables them so they cannot
        // drift from the stored type.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SQLiteDatabase db = ddNextContext.getDB();
                ListObject selected = typeSource.get(position);
                ArmorType armorType;
                if (selected.getName().equals("Other")){
                    typeNameLayout.setVisibility(View.VISIBLE);
                    don.setText("");
                    doff.setText("");
                    donUnits.setSelection(0);
                    doffUnits.setSelection(0);
                    don.setEnabled(true);
                    doff.setEnabled(true);
                    donUnits.setEnabled(true);
                    doffUnits.setEnabled(true);
                } else {
                    armorType = ArmorTypesTable.getArmorType(selected.getId(), db);
                    typeNameLayout.setVisibility(View.GONE);
                    // Appending "" turns the numeric don and doff values into text for the fields.
                    don.setText(armorType.getDon() + "");
                    doff.setText(armorType.getDoff() + "");
                    // Util.getIndex maps the stored unit name back to a position in the matching
                    // source list.
                    donUnits.setSelection(Util.getIndex(donUnitsSource, armorType.getDonTimeUnit()));
                    doffUnits.setSelection(Util.getIndex(doffUnitsSource, armorType.getDoffTimeUnit()));
                    don.setEnabled(false);
                    doff.setEnabled(false);
                    donUnits.setEnabled(false);
                    doffUnits.setEnabled(false);
                }
                // max dex
                if (categorySource.get(category.getSelectedItemPosition()).getName().equals("Other")){
                    int typeId = selected.getId();
                    boolean showMaxDex = typeId == 1 || typeId == 2 || typeId == 3;
                    maxDexLayout.setVisibility(showMaxDex ? View.VISIBLE : View.GONE);
                } else {
                    maxDexLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Unchecking hides maxDex with GONE, which frees its space. Unchecking minStrApplicable
        // below uses INVISIBLE, which keeps minStr's space in the row.
        maxDexApplicable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                maxDex.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        minStrApplicable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                minStr.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The ignore-weight row tracks this checkbox only while its listener fires.
        // newArmorCategory also sets the row's visibility directly, because showing the section
        // does not change the checkbox.
        isContainer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ignoreWeightOfContentsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Unlocks type and slot and shows the container, max dex, min str and stealth sections. It
     * hides the AC and saving throw labels, since a new category has no stored base values. After
     * the first call, it also resets cost, weight, type, slot and the checkboxes to defaults; cost
     * units go to index 1.
     */
    protected void newArmorCategory(){
        categoryDescription.setVisibility(View.GONE);
        nameLabel.setText("Name of Category:");
        type.setEnabled(true);
        slot.setEnabled(true);
        isContainerLayout.setVisibility(View.VISIBLE);
        // The container checkbox's listener only runs on a change, so the row is synced here from
        // its current state.
        ignoreWeightOfContentsLayout.setVisibility(isContainer.isChecked() ? View.VISIBLE : View.GONE);
        ac.setVisibility(View.GONE);
        savingThrow.setVisibility(View.GONE);
        maxDexLayout.setVisibility(View.VISIBLE);
        minStrView.setVisibility(View.GONE);
        minStrLayout.setVisibility(View.VISIBLE);
        stealthDisadvantageLayout.setVisibility(View.VISIBLE);
        if (!initializing) {
            cost.setText("");
            costUnits.setSelection(1);
            weight.setText("");
            // Resetting the type and slot to position 0 lets the type listener refresh don, doff
            // and the max dex row for that type.
            type.setSelection(0);
            slot.setSelection(0);
            stealthDisadvantage.setChecked(false);
            // Unchecking fires the container listener, which hides the ignore-weight row again.
            isContainer.setChecked(false);
            minStrApplicable.setChecked(false);
        }
        // Later category changes must reset the fields, so the flag is cleared on every call, not
        // only the first.
        initializing = false;
    }
    /**
     * Shows the category's notes, hiding the description when they are "". It selects the
     * category's stored type and slot by name and disables both spinners, and hides every section
     * a custom category would edit. The AC and saving throw labels get the stored base value
     * followed by " +", ahead of the user's modifier fields.
     */
    protected void existingArmorCategory(){
        categoryDescription.setText(currentlySelectedCategory.getNotes());
        categoryDescription.setVisibility(currentlySelectedCategory.getNotes().equals("") ? View.GONE : View.VISIBLE);
        nameLabel.setText("Name:");
        // Selecting the stored type lets the type listener fill don and doff from it. That
        // listener also hides max dex, because the category is not "Other".
        type.setSelection(Util.getIndex(typeSource, currentlySelectedCategory.getArmorType().getName()));
        type.setEnabled(false);
        slot.setSelection(Util.getIndex(slotSource, currentlySelectedCategory.getEquipmentSlotType().getName()));
        slot.setEnabled(false);
        isContainerLayout.setVisibility(View.GONE);
        ignoreWeightOfContentsLayout.setVisibility(View.GONE);
        // For example, a stored AC of 12 displays as "12 +".
        ac.setText(currentlySelectedCategory.getAc() + " " + "+");
        savingThrow.setText(currentlySelectedCategory.getSavingThrowMod() + " " + "+");
        maxDexLayout.setVisibility(View.GONE);
        minStrLayout.setVisibility(View.GONE);
        stealthDisadvantageLayout.setVisibility(View.GONE);
        // Outside the first call, cost, cost units and weight are copied from the category.
        if (!initializing) {
            // A stored cost of 0 shows as blank and 50 shows as "50". Weight below follows the
            // same rule.
            cost.setText(currentlySelectedCategory.getCost() == 0 ? "" : currentlySelectedCategory.getCost() + "");
            costUnits.setSelection(Util.getIndex(costUnitsSource, currentlySelectedCategory.getCostUnits()));
            weight.setText(currentlySelectedCategory.getWeight() == 0 ? "" : currentlySelectedCategory.getWeight() + "");
        }
        initializing = false;

    }

    public View getView(){
        return view;
    }

    /**
     * Maps the slot spinner's position to its list entry and loads that slot type from the
     * database by id.
     */
    protected EquipmentSlotType getEquipmentSlotType(SQLiteDatabase db){
        ListObject selected = slotSource.get(slot.getSelectedItemPosition());
        EquipmentSlotType est = EquipSlotTypesTable.getSlotType(selected.getId(), db);
        return est;
    }
    /**
     * A selected type id of 0 is treated as a custom type. In that case an ArmorType is built from
     * typeName, the don and doff values and the unit names, and saved; save's return value becomes
     * the id. Each call in this case saves a new row. Either way, the type is reloaded from
     * ArmorTypesTable by id before returning.
     */
    protected ArmorType getArmorType(SQLiteDatabase db){
        ListObject selected = typeSource.get(type.getSelectedItemPosition());
        int at;
        if (selected.getId() == 0) {
            ArmorType ua = new ArmorType();
            ua.setName(typeName.getText().toString());
            ua.setDon(Util.getValue(don));
            ua.setDonTimeUnit(donUnitsSource.get(donUnits.getSelectedItemPosition()).getName());
            ua.setDoff(Util.getValue(doff));
            ua.setDoffTimeUnit(doffUnitsSource.get(doffUnits.getSelectedItemPosition()).getName());
            at = ua.save(db);
        } else {
            at = selected.getId();
        }
        return ArmorTypesTable.getArmorType(at, db);
    }

    /**
     * Runs every check and collects each message instead of stopping at the first. If any check
     * fails, one ErrorMessagePopup lists them all, and the result is returned for the caller to
     * act on. An armorId of 0 makes the missing-name message ask for a category name instead of an
     * armor name.
     */
    protected boolean validateArmor(int armorId, Integer categoryId){
        boolean valid = true;
        List<String> errors = new ArrayList<>();
        if (name.getText().toString().equals("")) {
            if (armorId == 0) errors.add("enter a category name");
            else errors.add("enter an armor name");
            valid = false;
        }
        // Min Str is only checked when its checkbox is on. In that case 0, a negative value or a
        // blank field fails, assuming Util.getValue returns 0 or less for blank.
        if (minStrApplicable.isChecked() && Util.getValue(minStr) <= 0) {
            errors.add("Min Str must be greater than 0");
            valid = false;
        }
        // Despite its name, this holds the selected type's id, not its position. Id 0 is the same
        // custom-type case getArmorType saves, so a type name is required for it.
        int selectedTypeIndex = typeSource.get(type.getSelectedItemPosition()).getId();
        if (selectedTypeIndex == 0 && typeName.getText().toString().equals("")) {
            errors.add("enter an armor type name");
            valid = false;
        }
        // A null categoryId or an armorId of 0 skips this check. For example, armorId 7 with
        // categoryId 7 fails, while armorId 7 with categoryId 3 passes.
        if (categoryId != null && armorId != 0 && armorId == categoryId){
            errors.add("the item cannot have itself as its category");
            valid = false;
        }
        if (valid == false){
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, ddNextContext);
        }
        return valid;
    }

}
