/*
 * Shows a weapon-proficiency editor for a race being added: one checkbox per weapon category, plus
 * one checkbox for each of two weapon types that governs its group of rows. onCreateView pulls the
 * race and database from AddRaceActivity, builds a ProfWithDependents for every checkbox and wires
 * the listeners that keep each one's user-checked flag in step with its box. The activity later
 * reads the picks back through getNewProfs and getNewTypeProfs, and calls updateParentRace to
 * refresh inherited flags. onCreateView must run before any of those methods, since it creates the
 * lists they read.
 */
package com.elvelia.ddnext.controllers.add_race;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class AddRaceWeaponProfsFragment extends Fragment {

    private LayoutInflater inflater;
    /**
     * Static handle to the most recently created instance, set in onCreate and handed out by
     * getCtx; a newer fragment overwrites it.
     */
    private static AddRaceWeaponProfsFragment context;

    private LinearLayout simpleLayout;
    private LinearLayout martialLayout;
    private CheckBox simple;
    private CheckBox martial;

    private SQLiteDatabase db;

    private Race race;

    private List<ProfWithDependents> simpleProfs;
    private List<ProfWithDependents> martialProfs;

    /**
     * Index 0 holds the simple type and index 1 the martial type, because setCheckBoxState is
     * called in that order; the type listeners look them up by those fixed positions.
     */
    private List<ProfWithDependents> weaponTypeProfs;

    private List<ListObject> simpleWeapons;
    private List<ListObject> martialWeapons;

    public static AddRaceWeaponProfsFragment getCtx() { return context; }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        context = this;
        super.onCreate(savedInstanceState);
        db = AddRaceActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be read before the rows are built, because addRow and setCheckBoxState both ask the
        // race for its current and inherited proficiencies.
        race = AddRaceActivity.getContext().getRace();

        View view = inflater.inflate(R.layout.add_character_weapon_profs, container, false);

        // Kept in a field before the addRow loops run, because addRow inflates every row with this
        // inflater.
        this.inflater = inflater;

        simpleProfs = new ArrayList<ProfWithDependents>();
        martialProfs = new ArrayList<ProfWithDependents>();
        weaponTypeProfs = new ArrayList<ProfWithDependents>();

        // Type id 1 is always paired with the simple list and checkbox, and id 2 with the martial
        // ones, here and in the setCheckBoxState calls below.
        simpleWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 1);
        martialWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 2);

        simple = (CheckBox) view.findViewById(R.id.cbSimpleWeapons);
        simpleLayout = (LinearLayout) view.findViewById(R.id.llSimpleWeapons);
        martial = (CheckBox) view.findViewById(R.id.cbMartialWeapons);
        martialLayout = (LinearLayout) view.findViewById(R.id.llMartialWeapons);

        for (int i = 0; i < simpleWeapons.size(); i++) {

            addRow(simpleWeapons.get(i), simpleLayout, simpleProfs);
        }

        for (int i = 0; i < martialWeapons.size(); i++) {

            addRow(martialWeapons.get(i), martialLayout, martialProfs);
        }


        simple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Records the user's choice on the type prof, then hands the same value to every
                // row in the group as its parent-checked state.
                weaponTypeProfs.get(0).setUserChecked(isChecked);
                updateChildren(simpleProfs, isChecked);
            }
        });

        martial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                weaponTypeProfs.get(1).setUserChecked(isChecked);
                updateChildren(martialProfs, isChecked);
            }
        });

        // These calls come after the listeners are attached, and each one adds its prof before
        // calling setChecked, so a state change fires the listener and weaponTypeProfs.get(0) or
        // get(1) already exists.
        setCheckBoxState(simple, 1);
        setCheckBoxState(martial, 2);

        return view;
    }

    /**
     * Returns only the type profs whose user-checked flag is set, as id and name pairs; it returns
     * an empty list when none are set.
     */
    public List<ListObject> getNewTypeProfs() {

        List<ListObject> list = new ArrayList<ListObject>();

        for (int i = 0; i < weaponTypeProfs.size(); i++) {

            ProfWithDependents dependent = weaponTypeProfs.get(i);

            if (dependent.isUserChecked()) {

                list.add(new ListObject(dependent.getId(), dependent.getName()));
            }
        }

        return list;
    }

    /**
     * Simple picks come first in the result, followed by martial picks.
     */
    public List<ListObject> getNewProfs() {

        List<ListObject> newSimpleProfs = getNewProfs(simpleProfs);
        List<ListObject> newMartialProfs = getNewProfs(martialProfs);

        List<ListObject> combinedList = new ArrayList<ListObject>();

        combinedList = combineProfs(combinedList, newSimpleProfs);
        combinedList = combineProfs(combinedList, newMartialProfs);

        return combinedList;
    }

    private List<ListObject> getNewProfs(List<ProfWithDependents> list) {

        List<ListObject> newItems = new ArrayList<ListObject>();

        for (int i = 0; i < list.size(); i++) {

            ProfWithDependents dependent = list.get(i);

            if (dependent.isUserChecked()) {

                newItems.add(new ListObject(dependent.getId(), dependent.getName()));
            }
        }

        return newItems;
    }

    /**
     * Appends into curProfs itself and returns that same list, so the caller's list grows in
     * place.
     */
    private List<ListObject> combineProfs(List<ListObject> curProfs, List<ListObject> newProfs) {

        int size = newProfs.size();

        for (int i = 0; i < size; i++) {

            curProfs.add(newProfs.get(i));
        }

        return curProfs;
    }

    /**
     * The box starts checked when the race has the type itself or inherits it from its parent. For
     * example, inherited true and own false still show the box as checked. Whether the box stays
     * enabled is left to the prof.
     */
    private void setCheckBoxState(CheckBox checkbox, int id) {

        boolean hasDependent = race.isParentWeaponTypeProficient(id);
        boolean isChecked = race.isWeaponTypeProficient(id);

        ProfWithDependents prof = new ProfWithDependents(id, checkbox.getText().toString(),
                checkbox, isChecked, false, hasDependent);

        weaponTypeProfs.add(prof);

        checkbox.setChecked(hasDependent || isChecked);

        checkbox.setEnabled(prof.isEnabled());
    }

    /**
     * Changes only the model flags; the row checkboxes are not touched here.
     */
    private void updateChildren(List<ProfWithDependents> weaponProfs, boolean isChecked) {

        for (int i = 0; i < weaponProfs.size(); i++) {

            weaponProfs.get(i).setParentChecked(isChecked);
        }
    }

    /**
     * Inflates one row into the given layout and records its prof in the checkboxes list, so the
     * row's position in the list matches its position on screen.
     */
    private void addRow(ListObject weapon, LinearLayout layout, List<ProfWithDependents> checkboxes) {

        View currentRow = inflater.inflate(R.layout.single_edit_prof_row, layout, false);
        final CheckBox checkbox = (CheckBox) currentRow.findViewById(R.id.cbProf);
        checkbox.setText(weapon.getName());
        layout.addView(currentRow);

        boolean hasDependent = race.isParentWeaponProficient(weapon.getId());
        boolean isChecked = race.isWeaponProficient(weapon.getId());


        final ProfWithDependents prof = new ProfWithDependents(weapon.getId(), weapon.getName(),
                checkbox, isChecked, false, hasDependent);

        checkboxes.add(prof);

        // The listener is attached before setChecked, so the initial setChecked already updates
        // the user-checked flag if it changes the box.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prof.setUserChecked(isChecked);
            }
        });

        checkbox.setChecked(hasDependent || isChecked);

        checkbox.setEnabled(prof.isEnabled());
    }

    /**
     * Re-reads the inherited-proficiency flags from the race for every row and both type profs.
     * The view state is not refreshed here.
     */
    public void updateParentRace() {

        ProfWithDependents curProf;

        for (int i = 0; i < simpleProfs.size(); i++) {

            curProf = simpleProfs.get(i);
            curProf.setDependentProf(race.isParentWeaponProficient(curProf.getId()));
        }

        for (int i = 0; i < martialProfs.size(); i++) {

            curProf = martialProfs.get(i);
            curProf.setDependentProf(race.isParentWeaponProficient(curProf.getId()));
        }

        for (int i = 0; i < weaponTypeProfs.size(); i++) {

            curProf = weaponTypeProfs.get(i);
            curProf.setDependentProf(race.isParentWeaponTypeProficient(curProf.getId()));
        }

    }

    @Override
    public void onResume() {

        // Fetches the database again on resume, so the field follows the connection the activity
        // currently holds.
        db = AddRaceActivity.getContext().getDB();
        super.onResume();
    }

}
