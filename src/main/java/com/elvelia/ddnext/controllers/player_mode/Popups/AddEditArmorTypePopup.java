/*
 * Dialog that creates or edits an armor type: its name, the time needed to don and doff it, and
 * the time unit for each. An id of 0 means a new record, so the dialog shows only Save; an
 * existing record also gets Delete. Save runs validate, then writes the fields into the ArmorType,
 * saves it and reloads the armor-type list. Delete is refused while armor items depend on the
 * type; otherwise it asks for confirmation, then deletes and reloads. Button listeners are
 * attached after show so the dialog stays open when validation fails.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.ManageArmorTypesFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class AddEditArmorTypePopup {

    private ArmorType armorType;

    private LayoutInflater inflater;

    private EditText name;
    private EditText don;
    private EditText doff;
    private Spinner donTimeUnit;
    private Spinner doffTimeUnit;

    /**
     * Each spinner has its own list, built the same way. The selected spinner position indexes
     * straight into the matching list on save, so list order and adapter order must stay the same.
     */
    private List<ListObject> donTimeUnitSource;
    private List<ListObject> doffTimeUnitSource;

    public AddEditArmorTypePopup(LinearLayout layout, final LayoutInflater inflater, ArmorType armor) {
        MainActivity.getContext().getDB();

        this.inflater = inflater;
        this.armorType = armor;

        View view = inflater.inflate(R.layout.edit_armor_type_popup, layout, false);
        name = (EditText) view.findViewById(R.id.etName);
        don = (EditText) view.findViewById(R.id.etDon);
        doff = (EditText) view.findViewById(R.id.etDoff);
        donTimeUnit = (Spinner) view.findViewById(R.id.spDonTimeUnit);
        doffTimeUnit = (Spinner) view.findViewById(R.id.spDoffTimeUnit);

        donTimeUnitSource = Util.getDonDoffUnitsSource();
        doffTimeUnitSource = Util.getDonDoffUnitsSource();
        Util.setAdapter(donTimeUnitSource, donTimeUnit, MainActivity.getContext());
        Util.setAdapter(doffTimeUnitSource, doffTimeUnit, MainActivity.getContext());

        // An id of 0 marks an armor type that has never been saved. That choice sets the title,
        // whether Delete exists and whether the stored don and doff numbers are shown.
        boolean hasID = armor.getId() != 0;
        String title = hasID ? "Edit Armor Type" : "Add Armor Type";
        // Save sits on the negative button and Delete on the positive one; the click handlers
        // below look them up by those same constants. Both are given null listeners here and are
        // wired after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog).setTitle(title)
                .setView(view)
                .setNegativeButton("Save", null);
        if (hasID) {
            builder.setPositiveButton("Delete", null);
        }

        name.setText(armor.getName());
        // A new type shows empty don and doff fields instead of the default numbers.
        don.setText(hasID ? armor.getDon() + "" : "");
        doff.setText(hasID ? armor.getDoff() + "" : "");
        // Each spinner starts on the entry whose name matches the stored unit, as found by
        // Util.getSelectionIndex.
        donTimeUnit.setSelection(Util.getSelectionIndex(donTimeUnitSource, armor.getDonTimeUnit()));
        doffTimeUnit.setSelection(Util.getSelectionIndex(doffTimeUnitSource, armor.getDoffTimeUnit()));

        final AlertDialog dialog = builder.create();
        // getButton is only used after show, because the dialog's buttons are not created until
        // then.
        dialog.show();
        Util.setPopupFullScreen(dialog);

        // Replacing the button's own listener stops the automatic dismiss, so the dialog closes
        // only when validate passes and the save has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    saveArmorType();
                    dialog.dismiss();
                }
            }
        });

        if (hasID) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLiteDatabase database = MainActivity.getContext().getDB();

                    // Armor items that still reference this type block the delete; their names are
                    // listed in an error popup and nothing is removed.
                    List<ListObject> dependentItems = ArmorCategoriesTable.getDependentItems(database, armorType.getId());
                    if (dependentItems.size() > 0) {
                        List<String> errors = new ArrayList<>();
                        for (int i = 0; i < dependentItems.size(); i++) {
                            errors.add(dependentItems.get(i).getName());
                        }
                        new ErrorMessagePopup(null, inflater,
                                "Cannot delete the armor type because the following armor items are dependant upon it:", errors, MainActivity.getContext());
                    } else {
                        new YesNoDialog(MainActivity.getContext(), "Delete Armor Type?", "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SQLiteDatabase database = MainActivity.getContext().getDB();
                                armorType.delete(database);
                                // Deleting or saving reloads the list through the shared fragment
                                // instance so the change shows without reopening the screen.
                                ManageArmorTypesFragment.getCtx().loadItems();
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
        }
        name.requestFocus();
    }

    private void saveArmorType() {
        SQLiteDatabase database = MainActivity.getContext().getDB();

        armorType.setName(name.getText().toString());
        armorType.setDon(Util.getValue(don));
        armorType.setDoff(Util.getValue(doff));
        // The time unit is stored as the name of the selected source entry, not as its position.
        armorType.setDonTimeUnit(donTimeUnitSource.get(donTimeUnit.getSelectedItemPosition()).getName());
        armorType.setDoffTimeUnit(doffTimeUnitSource.get(doffTimeUnit.getSelectedItemPosition()).getName());

        armorType.save(database);
        ManageArmorTypesFragment.getCtx().loadItems();
    }

    private boolean validate() {
        boolean validated = true;
        List<String> errors = new ArrayList<>();

        // A don or doff value for which Util.getValue returns 0 fails validation. Both checks
        // always run, so the user sees every problem at once in a single error popup.
        if (Util.getValue(don) == 0) {
            errors.add("enter a value for don greater than zero");
            validated = false;
        }
        if (Util.getValue(doff) == 0) {
            errors.add("enter a value for doff greater than zero");
            validated = false;
        }

        if (!validated) {
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, MainActivity.getContext());
        }
        return validated;
    }
}
