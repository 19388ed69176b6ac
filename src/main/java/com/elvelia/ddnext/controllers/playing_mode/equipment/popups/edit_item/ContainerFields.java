/*
 * Builds the container editing form from the equipment_new_container layout and fills its cost
 * unit spinner from Util's list. The database-backed context comes from MainActivity in
 * MANAGE_MODE and from PlayingActivity otherwise. validateContainer checks the entered name and
 * weights and reports every problem at once in an ErrorMessagePopup.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.edit_item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ContainerFields {
    protected LayoutInflater inflater;
    protected LinearLayout layout;
    protected DDNextContext ddNextContext;
    protected View view;
    protected EditText name, capacity, cost;
    protected Spinner costUnits;
    protected EditText weightEmpty, weightFull, notes;
    protected CheckBox ignoreWeightOfContents;

    /**
     * The cost unit spinner indexes this list by position, so reading a selected unit means
     * indexing this list.
     */
    protected List<ListObject> costUnitsSource;

    public ContainerFields(LinearLayout layout_, LayoutInflater inflater_, EquipmentFrom equipmentFrom){
        inflater = inflater_;
        layout = layout_;
        ddNextContext = equipmentFrom == EquipmentFrom.MANAGE_MODE ? MainActivity.getContext() : PlayingActivity.getContext();
        view = inflater.inflate(R.layout.equipment_new_container, layout, false);

        name = view.findViewById(R.id.etName);
        capacity = view.findViewById(R.id.etCapacity);
        cost = view.findViewById(R.id.etCost);
        costUnits = view.findViewById(R.id.spCostUnits);
        weightEmpty = view.findViewById(R.id.etWeightEmpty);
        weightFull = view.findViewById(R.id.etWeightFull);
        notes = view.findViewById(R.id.etNotes);
        ignoreWeightOfContents = view.findViewById(R.id.cbIgnoreWeightOfContents);

        costUnitsSource = Util.getCostUnitsSource();
        Util.setAdapter(costUnitsSource, costUnits, ddNextContext);
    }

    public View getView(){
        return view;
    }

    /**
     * Gathers all failing checks before showing one popup, and returns whether the form passed. A
     * blank name fails; the message asks for a category name, as in the armor form.
     */
    protected boolean validateContainer(){
        boolean valid = true;
        List<String> errors = new ArrayList<>();
        if (name.getText().toString().equals("")) {
            errors.add("enter a category name");
            valid = false;
        }
        // The weight rule applies only when the full weight is above 0. For example, empty 5 with
        // full 3 fails, and empty 3 with full 5 passes. A full weight of 0 or blank skips the
        // rule, whatever the empty weight.
        if (Util.getDouble(weightFull) > 0 && Util.getDouble(weightEmpty) > Util.getDouble(weightFull)) {
            errors.add("weight empty must be less than or equal to weight full");
            valid = false;
        }
        if (valid == false){
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, ddNextContext);
        }
        return valid;
    }
}
