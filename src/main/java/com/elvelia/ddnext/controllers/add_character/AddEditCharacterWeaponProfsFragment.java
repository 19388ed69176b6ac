/*
 * Builds the weapon proficiency step of the character editor: one checkbox per weapon type (simple
 * and martial) and one row per weapon category under each. Every box is backed by a
 * ProfWithDependents that keeps the user's own choice apart from proficiency granted by race,
 * classes or background. onCreateView loads the categories from the database, builds the rows,
 * then sets up the two type boxes, whose listeners push their state down to the rows of that type.
 * getNewTypeProfs and getNewProfs later read back only what carries the user flag, and
 * updateRaceClassBackgroundProfs recomputes the granted part from the character's current race,
 * classes and background.
 */
package com.elvelia.ddnext.controllers.add_character;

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
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterWeaponProfsFragment extends Fragment {
    /**
     * Set in onCreateView, so getCtx returns null until a view has been created, and afterwards
     * the most recently created instance.
     */
    private static AddEditCharacterWeaponProfsFragment context;

    private LayoutInflater inflater;

    private SQLiteDatabase db;

    private CheckBox simple, martial;
    private LinearLayout simpleLayout, martialLayout;
    private List<ListObject> simpleWeapons, martialWeapons;

    /**
     * One entry per category row, in the order the categories were loaded, so entry i belongs to
     * the i-th row view of the matching layout.
     */
    private List<ProfWithDependents> simpleProfs, martialProfs;

    /**
     * Index 0 is the simple type and index 1 the martial type, because setCheckBoxState appends
     * them in that order; the type listeners depend on these positions.
     */
    private List<ProfWithDependents> weaponTypeProfs;

    private PlayerCharacter playerCharacter;

    public static AddEditCharacterWeaponProfsFragment getCtx() { return context; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        this.inflater = inflater;

        // Get data from add character activity
        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();
        // The return value is not used; the database handle is read from DS on the next line.
        AddEditCharacterActivity.getContext().getDs();
        db = DS.getDB();

        // Set layout view
        View rootView = inflater.inflate(R.layout.add_character_weapon_profs, container, false);

        // Get objects
        simple = (CheckBox)rootView.findViewById(R.id.cbSimpleWeapons);
        simpleLayout = (LinearLayout)rootView.findViewById(R.id.llSimpleWeapons);
        martial = (CheckBox)rootView.findViewById(R.id.cbMartialWeapons);
        martialLayout = (LinearLayout)rootView.findViewById(R.id.llMartialWeapons);

        // Set proficiencies
        simpleProfs = new ArrayList<>();
        martialProfs = new ArrayList<>();

        weaponTypeProfs = new ArrayList<>();

        // Load weapon categories for the simple (1) and martial (2) weapon types
        simpleWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 1);
        martialWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 2);

        // Add simple and martial weapon rows
        for(int i = 0; i < simpleWeapons.size(); i++) addRow(simpleWeapons.get(i), simpleLayout, simpleProfs);
        // Rows are built before the type boxes are set, so the row lists are already full when a
        // type listener calls updateChildren during the first setChecked.
        for(int i = 0; i < martialWeapons.size(); i++) addRow(martialWeapons.get(i), martialLayout, martialProfs);

        simple.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs only when the state changes; the entry at index 0 exists by then because
                // setCheckBoxState adds it before it calls setChecked.
                weaponTypeProfs.get(0).setUserChecked(isChecked);
                updateChildren(simpleProfs, isChecked);
            }
        });
        martial.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                weaponTypeProfs.get(1).setUserChecked(isChecked);
                updateChildren(martialProfs, isChecked);
            }
        });

        // Set weapon type proficiencies
        setCheckBoxState(simple, 1);
        // Simple must be set before martial so their entries land at indexes 0 and 1; the
        // listeners are already attached, so a box that becomes checked here also updates its
        // entry and its child rows.
        setCheckBoxState(martial, 2);

        return rootView;
    }

    /**
     * Returns the type entries whose user flag is set, as id and name pairs, without looking at
     * whether race, class or background grants them.
     */
    public List<ListObject> getNewTypeProfs() {
        List<ListObject> newProfs = new ArrayList<>();
        for(int i = 0; i < weaponTypeProfs.size(); i++) {
            ProfWithDependents prof = weaponTypeProfs.get(i);
            if(prof.isUserChecked()) newProfs.add(new ListObject(prof.getId(), prof.getName()));
        }
        return newProfs;
    }

    /**
     * The result holds the simple categories first and the martial ones after, each in load order;
     * an empty list means no row carries the user flag.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> simple = getNewProfs(simpleProfs);
        List<ListObject> martial = getNewProfs(martialProfs);
        List<ListObject> all = new ArrayList<>();
        all = combineProfs(all, simple);
        all = combineProfs(all, martial);
        return all;
    }

    private List<ListObject> getNewProfs(List<ProfWithDependents> profs) {
        List<ListObject> newProfs = new ArrayList<>();
        for(int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            if(prof.isUserChecked()) newProfs.add(new ListObject(prof.getId(), prof.getName()));
        }
        return newProfs;
    }

    /**
     * Appends in place and returns the same list it was given, so the reassignments in getNewProfs
     * keep working on one list.
     */
    private List<ListObject> combineProfs(List<ListObject> all, List<ListObject> list) {
        for(int i = 0; i < list.size(); i++) all.add(list.get(i));
        return all;
    }

    /**
     * True if any source grants the type: the race, any of the classes, or the chosen background,
     * which counts as false while no background is chosen.
     */
    private boolean getDependentTypeProf(int weapon_type_id) {
        boolean race = playerCharacter.getRace().isWeaponTypeProficient(weapon_type_id);
        boolean classProfs = playerCharacter.isClassesWeaponTypeProficient(weapon_type_id);
        boolean bckgrnd = false;
        if(playerCharacter.getChosenBackground() != null) bckgrnd = playerCharacter.getChosenBackground().isTotalWeaponTypeProficient(weapon_type_id);
        return race || classProfs || bckgrnd;
    }

    /**
     * Same check as getDependentTypeProf, but for a single weapon category id.
     */
    private boolean getDependentProf(int weapon_id) {
        boolean race = playerCharacter.getRace().isWeaponProficient(weapon_id);
        boolean classProfs = playerCharacter.isClassesWeaponProficient(weapon_id);
        boolean bckgrnd = false;
        if(playerCharacter.getChosenBackground() != null) bckgrnd = playerCharacter.getChosenBackground().isTotalWeaponProficient(weapon_id);
        return race || classProfs || bckgrnd;
    }

    /**
     * Builds the entry from the box label, the character's own choice and the granted flag, and
     * leaves it to ProfWithDependents to decide whether the box stays enabled.
     */
    private void setCheckBoxState(CheckBox box, int weapon_type_id) {
        boolean dependentProf = getDependentTypeProf(weapon_type_id);
        boolean userProf = playerCharacter.isWeaponTypeProficient(weapon_type_id);
        ProfWithDependents prof = new ProfWithDependents(weapon_type_id, box.getText().toString(), box, userProf, false, dependentProf);
        weaponTypeProfs.add(prof);
        // Example: granted by a class but not chosen by the user gives true, so the box appears
        // checked.
        boolean prof2 = dependentProf || userProf;
        box.setChecked(prof2);
        box.setEnabled(prof.isEnabled());
    }

    /**
     * Sets only the parent flag on each row entry; the row checkboxes themselves are not changed
     * here.
     */
    private void updateChildren(List<ProfWithDependents> profs, boolean parentState) {
        for(int i = 0; i < profs.size(); i++) profs.get(i).setParentChecked(parentState);
    }

    /**
     * Inflates one category row into the given layout and records its entry in the given list,
     * keeping views and entries in the same order.
     */
    private void addRow(ListObject weapon, LinearLayout layout, List<ProfWithDependents> list) {
        View weaponView = inflater.inflate(R.layout.single_edit_prof_row, layout, false);

        CheckBox name = (CheckBox) weaponView.findViewById(R.id.cbProf);
        name.setText(weapon.getName());

        layout.addView(weaponView);

        boolean dependent = getDependentProf(weapon.getId());
        boolean chosen = playerCharacter.isWeaponProficient(weapon.getId());
        final ProfWithDependents prof = new ProfWithDependents(weapon.getId(), weapon.getName(), name, chosen, false, dependent);
        list.add(prof);
        // Attached before setChecked below, so a row that starts checked also runs this listener
        // once with true.
        name.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setUserChecked(isChecked);
            }
        });
        boolean state = dependent || chosen;
        name.setChecked(state);
        name.setEnabled(prof.isEnabled());
    }

    /**
     * Refreshes only the granted flag of every row and type entry; the checked and enabled state
     * of the boxes is not touched here.
     */
    public void updateRaceClassBackgroundProfs() {
        for(int i = 0; i < simpleProfs.size(); i++) {
            ProfWithDependents prof = simpleProfs.get(i);
            prof.setDependentProf(getDependentProf(prof.getId()));
        }
        for(int i = 0; i < martialProfs.size(); i++) {
            ProfWithDependents prof = martialProfs.get(i);
            prof.setDependentProf(getDependentProf(prof.getId()));
        }
        for(int i = 0; i < weaponTypeProfs.size(); i++) {
            ProfWithDependents prof = weaponTypeProfs.get(i);
            prof.setDependentProf(getDependentTypeProf(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // Reads the database handle again on every resume, with the same getDs then DS.getDB
        // sequence as onCreateView.
        AddEditCharacterActivity.getContext().getDs();
        db = DS.getDB();
        super.onResume();
    }
}
