/*
 * Builds the generic gear form shared with subclasses through protected fields. The constructor
 * picks the activity context by origin, inflates the gear layout, finds its widgets, loads the
 * slot and cost-unit spinners, and wires two checkboxes to show or hide the controls they govern.
 * Callers add getView() to their own layout. validateGear only requires a non-empty name and shows
 * a popup listing the errors when it fails.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class GearFields {
    protected LayoutInflater inflater;
    protected LinearLayout layout;
    /**
     * Supplies the database and serves as the Android context for the spinner adapters.
     */
    protected DDNextContext ddNextContext;
    protected View view;
    protected EditText name;
    protected CheckBox expendable;
    protected CheckBox equippable;
    protected Spinner equipSlot;
    protected TextView changeSlotWarning;
    protected EditText cost;
    protected Spinner costUnits;
    protected EditText weight;
    protected EditText notes;
    protected CheckBox isContainer;
    protected TextView containerWarning;
    protected LinearLayout ignoreWeightOfContentsLayout;
    protected CheckBox ignoreWeightOfContents;

    /**
     * Spinner positions index into these lists, so the selected entry is
     * source.get(spinner.getSelectedItemPosition()).
     */
    protected List<ListObject> equipSlotSource;
    protected List<ListObject> costUnitsSource;

    public GearFields(LinearLayout layout, LayoutInflater inflater, EquipmentFrom origin){
        this.inflater = inflater;
        this.layout = layout;

        // Only MANAGE_MODE uses MainActivity's context; every other origin uses PlayingActivity's.
        if (origin == EquipmentFrom.MANAGE_MODE)
            this.ddNextContext = MainActivity.getContext();
        else
            this.ddNextContext = PlayingActivity.getContext();

        // Inflated against layout but not attached to it, so the caller must add getView() itself.
        view = inflater.inflate(R.layout.equipment_new_gear, layout, false);

        name = view.findViewById(R.id.etName);
        expendable = view.findViewById(R.id.cbExpendable);
        equippable = view.findViewById(R.id.cbEquippable);
        equipSlot = view.findViewById(R.id.spSlot);
        changeSlotWarning = view.findViewById(R.id.tvEquipSlotWarning);
        cost = view.findViewById(R.id.etCost);
        costUnits = view.findViewById(R.id.spCostUnits);
        weight = view.findViewById(R.id.etWeight);
        notes = view.findViewById(R.id.etNotes);

        isContainer = view.findViewById(R.id.cbIsContainer);
        containerWarning = view.findViewById(R.id.tvContainerWarning);

        ignoreWeightOfContentsLayout = view.findViewById(R.id.llIgnoreWeightOfContents);
        ignoreWeightOfContents = view.findViewById(R.id.cbIgnoreWeightOfContents);

        name.requestFocus();

        Util.setWeightFilters(weight);

        // Slot entries come from the database, while cost units come from a list built by Util.
        equipSlotSource = EquipSlotTypesTable.getEquipSlotsSource(ddNextContext.getDB());
        SpinnerAdapter equipSlotAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item,
                equipSlotSource);
        equipSlotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equipSlot.setAdapter(equipSlotAdapter);

        costUnitsSource = Util.getCostUnitsSource();
        SpinnerAdapter costUnitsAdapter = new SpinnerAdapter(ddNextContext, android.R.layout.simple_spinner_item,
                costUnitsSource);
        costUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        costUnits.setAdapter(costUnitsAdapter);

        // Unchecking equippable makes the slot spinner INVISIBLE, so it keeps its space in the
        // layout.
        equippable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                equipSlot.setVisibility(( isChecked? View.VISIBLE:View.INVISIBLE ));
            }
        });

        // Unchecking isContainer sets the ignore-weight option to GONE, so that row collapses
        // entirely.
        isContainer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ignoreWeightOfContentsLayout.setVisibility(( isChecked? View.VISIBLE:View.GONE ));
            }
        });


    }

    public View getView() {
        return view;
    }

    protected boolean validateGear() {

        List<String> errorMessages = new ArrayList<>();
        boolean valid = true;

        // Only an exactly empty name fails; a name of only spaces passes.
        if (name.getText().toString().equals("")) {
            errorMessages.add("enter a gear name");
            valid = false;
        }

        // The popup lists every collected message and is shown only when validation fails, and the
        // caller still receives false.
        if (!valid)
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errorMessages,
                    ddNextContext);

        return valid;
    }
}
