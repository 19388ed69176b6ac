/*
 * Dialog that creates or edits a caster type: its name, a table of spell slots for caster levels 1
 * to 20 with nine slot columns each, and the multiclass settings. The constructor builds one row
 * of nine inputs per level and keeps those inputs in slots. On Save, getNewSpellSlots reads them
 * back in the same order. Save validates the name and weight, then stores the fields, saves the
 * record and reloads the caster-type list. Delete is offered only for a saved type and is refused
 * while classes depend on it. A multiclass weight of 0 means the type does not count toward
 * multiclass spellcasting, and both loading and saving follow that rule.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.ManageCasterTypesFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class AddEditCasterTypePopup {

    private CasterType casterType;
    private LayoutInflater inflater;
    /**
     * True when the caster type already has a database id. It sets the title, whether Delete is
     * shown and whether stored slot counts appear in the grid.
     */
    private boolean editing;
    /**
     * The outer list index i stands for caster level i + 1, and the inner index j for spell slot
     * level j + 1. addRow fills it level by level and getNewSpellSlots relies on that order.
     */
    private List<List<EditText>> slots;

    private EditText name;
    private LinearLayout spellSlotsLayout;
    private EditText multiClassWeight;
    private CheckBox roundUp;
    private CheckBox countsTowardsMultiClassSpellcaster;
    private LinearLayout multiClassWeightLayout;

    public AddEditCasterTypePopup(LinearLayout layout, final LayoutInflater inflater, final CasterType caster) {
        this.inflater = inflater;
        this.casterType = caster;
        this.slots = new ArrayList<>();

        editing = caster.getId() != 0;
        View view = inflater.inflate(R.layout.edit_caster_type_popup, layout, false);

        name = (EditText) view.findViewById(R.id.etName);
        spellSlotsLayout = (LinearLayout) view.findViewById(R.id.llSpellSlots);
        multiClassWeight = (EditText) view.findViewById(R.id.etMultiClassWeight);
        roundUp = (CheckBox) view.findViewById(R.id.cbRoundUp);
        countsTowardsMultiClassSpellcaster = (CheckBox) view.findViewById(R.id.cbMulticlassSpellcaster);
        multiClassWeightLayout = (LinearLayout) view.findViewById(R.id.llMultiClassWeight);

        List<SpellSlots> spellSlots = caster.getSpellSlots();
        // Always builds 20 rows. Levels with no stored SpellSlots get a null and therefore a blank
        // row. For example, a caster with three stored entries fills rows 1 to 3 and leaves rows 4
        // to 20 empty.
        for (int i = 1; i <= 20; i++) {
            addRow(i, spellSlots.size() > (i - 1)
                    ? spellSlots.get(i-1)
                    : null);
        }

        // The listener is set before setChecked so that loading a caster with a non-zero weight
        // shows the weight field.
        countsTowardsMultiClassSpellcaster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                multiClassWeightLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        name.setText(caster.getName());
        // The checkbox is derived from the weight: any non-zero stored weight counts as taking
        // part in multiclass spellcasting.
        countsTowardsMultiClassSpellcaster.setChecked(caster.getMultiClassWeight() != 0);
        // A zero weight is shown as an empty field rather than "0".
        multiClassWeight.setText(caster.getMultiClassWeight() == 0 ? "" : caster.getMultiClassWeight() + "" );
        roundUp.setChecked(caster.isRoundUp());

        String title = editing ? "Edit Caster Type" : "Add Caster Type";
        // Save is the negative button and Delete the positive one, matching the getButton lookups
        // below. Their null listeners are replaced after show.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getContext(), R.style.ddnext_dialog).setTitle(title)
                .setView(view)
                .setNegativeButton("Save", null);

        if (editing) {
            builder.setPositiveButton("Delete", null);
        }

        final AlertDialog dialog = builder.create();
        // The dialog is shown before the buttons are looked up, because getButton has nothing to
        // return until then.
        dialog.show();
        Util.setPopupFullScreen(dialog);

        // A custom listener keeps the dialog open when validate fails; it is dismissed only after
        // a successful save.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    saveCasterType();
                    dialog.dismiss();
                }
            }
        });

        if (editing) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLiteDatabase database = MainActivity.getContext().getDB();

                    // Classes that use this caster type block the delete and are listed by name in
                    // an error popup.
                    List<ListObject> dependencies = ClassesTable.getClassesDependentOnCasterType(database, casterType.getId());
                    if (dependencies.size() > 0) {
                        List<String> errors = new ArrayList<>();
                        for (int i = 0; i < dependencies.size(); i++) {
                            errors.add(dependencies.get(i).getName());
                        }
                        new ErrorMessagePopup(null, inflater,
                                "Cannot delete the caster type because the following classes are dependant upon it:", errors, MainActivity.getContext());
                    } else {
                        new YesNoDialog(MainActivity.getContext(), "Delete Caster Type?", "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SQLiteDatabase database = MainActivity.getContext().getDB();
                                casterType.delete(database);
                                ManageCasterTypesFragment.getCtx().loadItems();
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
        }

        name.requestFocus();
    }

    /**
     * Inflates one level's row into spellSlotsLayout and adds its nine inputs to slots. Calls must
     * go in level order, because the position in slots is the only link back to the level.
     */
    private void addRow(int level, SpellSlots slot) {
        View view = inflater.inflate(R.layout.single_caster_type_spell_slots, spellSlotsLayout, false);
        TextView casterLevel = (TextView) view.findViewById(R.id.tvCasterLevel);
        EditText slot1 = (EditText) view.findViewById(R.id.etSlot1);
        EditText slot2 = (EditText) view.findViewById(R.id.etSlot2);
        EditText slot3 = (EditText) view.findViewById(R.id.etSlot3);
        EditText slot4 = (EditText) view.findViewById(R.id.etSlot4);
        EditText slot5 = (EditText) view.findViewById(R.id.etSlot5);
        EditText slot6 = (EditText) view.findViewById(R.id.etSlot6);
        EditText slot7 = (EditText) view.findViewById(R.id.etSlot7);
        EditText slot8 = (EditText) view.findViewById(R.id.etSlot8);
        EditText slot9 = (EditText) view.findViewById(R.id.etSlot9);

        // A null slot entry counts as zero in every column.
        int slot1Value = slot == null ? 0 : slot.getSlot(1);
        int slot2Value = slot == null ? 0 : slot.getSlot(2);
        int slot3Value = slot == null ? 0 : slot.getSlot(3);
        int slot4Value = slot == null ? 0 : slot.getSlot(4);
        int slot5Value = slot == null ? 0 : slot.getSlot(5);
        int slot6Value = slot == null ? 0 : slot.getSlot(6);
        int slot7Value = slot == null ? 0 : slot.getSlot(7);
        int slot8Value = slot == null ? 0 : slot.getSlot(8);
        int slot9Value = slot == null ? 0 : slot.getSlot(9);

        // A cell shows its number only when editing, the level has stored slots and the count is
        // non-zero. For example, a stored 2 in slot 3 shows "2", while a 0 shows an empty field.
        slot1.setText(editing && slot != null && slot1Value != 0 ? slot1Value + "" : "");
        slot2.setText(editing && slot != null && slot2Value != 0 ? slot2Value + "" : "");
        slot3.setText(editing && slot != null && slot3Value != 0 ? slot3Value + "" : "");
        slot4.setText(editing && slot != null && slot4Value != 0 ? slot4Value + "" : "");
        slot5.setText(editing && slot != null && slot5Value != 0 ? slot5Value + "" : "");
        slot6.setText(editing && slot != null && slot6Value != 0 ? slot6Value + "" : "");
        slot7.setText(editing && slot != null && slot7Value != 0 ? slot7Value + "" : "");
        slot8.setText(editing && slot != null && slot8Value != 0 ? slot8Value + "" : "");
        slot9.setText(editing && slot != null && slot9Value != 0 ? slot9Value + "" : "");

        casterLevel.setText("Level " + level);

        List<EditText> row = new ArrayList<>();
        row.add(slot1);
        row.add(slot2);
        row.add(slot3);
        row.add(slot4);
        row.add(slot5);
        row.add(slot6);
        row.add(slot7);
        row.add(slot8);
        row.add(slot9);
        slots.add(row);
        spellSlotsLayout.addView(view);
    }

    /**
     * Rebuilds all levels from the grid, looking up the level record for i + 1 in LevelsTable.
     * Each row is read in column order, slot 1 to slot 9, through Util.getValue.
     */
    public List<SpellSlots> getNewSpellSlots() {
        SQLiteDatabase database = MainActivity.getContext().getDB();
        List<SpellSlots> slotsList = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            List<EditText> slotRow = slots.get(i);
            slotsList.add(new SpellSlots(LevelsTable.getLevel(i + 1, database),
                    Util.getValue(slotRow.get(0)),
                    Util.getValue(slotRow.get(1)),
                    Util.getValue(slotRow.get(2)),
                    Util.getValue(slotRow.get(3)),
                    Util.getValue(slotRow.get(4)),
                    Util.getValue(slotRow.get(5)),
                    Util.getValue(slotRow.get(6)),
                    Util.getValue(slotRow.get(7)),
                    Util.getValue(slotRow.get(8))
                    ));
        }
        return slotsList;
    }

    private void saveCasterType() {
        SQLiteDatabase database = MainActivity.getContext().getDB();

        casterType.setName(name.getText().toString());
        // The whole spell-slot list is replaced with what the grid holds, so rows left blank are
        // saved as whatever Util.getValue returns for them.
        casterType.setSpellSlots(getNewSpellSlots());
        int weight = Util.getValue(multiClassWeight);
        // The weight is forced to 0 when the checkbox is off, even if a number was typed. For
        // example, typing 2 with the box cleared saves 0, which the next load reads as not
        // counting toward multiclassing.
        weight = !countsTowardsMultiClassSpellcaster.isChecked() ? 0 : weight;
        casterType.setMultiClassWeight(weight);
        casterType.setRoundUp(roundUp.isChecked());

        casterType.save(database);
        ManageCasterTypesFragment.getCtx().loadItems();
    }

    private boolean validate() {
        boolean validated = true;
        List<String> errors = new ArrayList<>();

        // An empty name is rejected. Like the weight check below, every failed check adds its
        // message, and all of them appear in one popup.
        if (name.getText().toString().equals("")) {
            errors.add("enter a name");
            validated = false;
        }
        // The weight must be above 0 only when the multiclass box is checked; otherwise the field
        // is ignored because the save stores 0 anyway.
        if (Util.getValue(multiClassWeight) <= 0 && countsTowardsMultiClassSpellcaster.isChecked()) {
            errors.add("enter an amount to divide class level by greater than 0");
            validated = false;
        }

        if (!validated) {
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errors, MainActivity.getContext());
        }
        return validated;
    }

}
