/*
 * Shows a full-screen dialog for editing weapon proficiencies at two levels: a parent checkbox for
 * the whole simple or martial weapon type, and a child checkbox for each weapon category loaded
 * for that type. Every checkbox is paired with a ProfWithDependents; child rows go into
 * simpleProfs or martialProfs, and the two parents go into weaponTypeProfs. Toggling a parent sets
 * its own user-checked flag and passes the parent state to all of its children through
 * setParentChecked, while toggling a child sets only that child's flag. On Save the checked type
 * proficiencies and the checked weapon proficiencies are written to their tables, the character
 * reloads both, and the activity redraws its weapon list.
 */
package com.elvelia.ddnext.controllers.playing_mode.profs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.profs.CharacterWeaponProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterWeaponTypeProfsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a popup where user can choose additional weapon proficiencies
 */
public class EditWeaponProfsPopup {
    private PlayerCharacter playerCharacter;
    //Simple Melee/Ranged
    private LinearLayout simpleLayout;
    /**
     * Parent checkbox for weapon type 1; its tracking object is entry 0 of weaponTypeProfs.
     */
    private CheckBox simple;
    /**
     * Weapon categories with type id 1, one child row each under simpleLayout.
     */
    private List<ListObject> simpleWeapons;
    //Martial Melee/Ranged
    private LinearLayout martialLayout;
    /**
     * Parent checkbox for weapon type 2; its tracking object is entry 1 of weaponTypeProfs.
     */
    private CheckBox martial;
    private List<ListObject> martialWeapons;

    private LayoutInflater inflater;

    /**
     * Tracking objects for the type-1 child rows, in the order of simpleWeapons; updateChildren
     * and getNewProfs both walk this list.
     */
    private List<ProfWithDependents> simpleProfs;
    private List<ProfWithDependents> martialProfs;
    /**
     * Holds the two parent entries, filled by setCheckBoxState; the listeners reach them by
     * position, so simple must be added first (index 0) and martial second (index 1).
     */
    private List<ProfWithDependents> weaponTypeProfs;
    public EditWeaponProfsPopup(LinearLayout layout, LayoutInflater ltInflater, PlayerCharacter pc) {
        View v = ltInflater.inflate(R.layout.edit_weapon_profs_popup, layout, false);
        playerCharacter = pc;
        inflater = ltInflater;

        //Initialize our arrays of ProfWithDependents. These are used to track the state of the checkboxes on the UI.
        simpleProfs = new ArrayList<>();
        martialProfs = new ArrayList<>();
        weaponTypeProfs = new ArrayList<>();

        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        // Type ids 1 and 2 here must match the ids passed to setCheckBoxState below, since a
        // parent type and its child rows are paired only by these numbers.
        simpleWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 1);
        martialWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 2);
        simple = v.findViewById(R.id.cbSimple);
        simpleLayout = v.findViewById(R.id.llSimple);
        martial = v.findViewById(R.id.cbMartial);
        martialLayout = v.findViewById(R.id.llMartial);

        //Initialize rows
        for(int i = 0; i < simpleWeapons.size(); i++) addRow(simpleWeapons.get(i), simpleLayout, simpleProfs);
        // Child rows are all built before either parent's state is set, so when a parent's first
        // setChecked fires its listener, updateChildren reaches every child row.
        for(int i = 0; i < martialWeapons.size(); i++) addRow(martialWeapons.get(i), martialLayout, martialProfs);

        //Initialize checkboxes
        simple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Reads weaponTypeProfs entry 0, which setCheckBoxState adds before its setChecked
            // call, the earliest point at which this listener can fire.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Update parent prof tracking
                weaponTypeProfs.get(0).setUserChecked(isChecked);
                //Update children tracking
                updateChildren(simpleProfs, isChecked);
            }
        });
        martial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Reads entry 1, which exists only because the simple parent was registered first.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Update parent prof tracking
                weaponTypeProfs.get(1).setUserChecked(isChecked);
                //Update children tracking
                updateChildren(martialProfs, isChecked);
            }
        });
        // Order matters: setting simple first makes its tracking object index 0 and martial index
        // 1, matching get(0) and get(1) in the listeners; swapping these two lines would cross the
        // types.
        setCheckBoxState(simple, 1);
        setCheckBoxState(martial, 2);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Type proficiencies are written before weapon proficiencies, and both before the
                // character reloads them, so the reload and the redraw after it see the saved
                // rows.
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                //Update the user's proficiencies
                CharacterWeaponTypeProfsTable.update(db, playerCharacter.getId(), getNewTypeProfs());
                CharacterWeaponProfsTable.update(db, playerCharacter.getId(), getNewProfs());
                //Update our player character object
                playerCharacter.updateWeaponTypeProfs(db);
                playerCharacter.updateWeaponProfs(db);
                //update the fragment
                PlayingActivity.getContext().updateWeaponProfs();
            }
        };
        // Save is the only button and is set as the negative one; closing the dialog any other way
        // stores nothing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
            .setTitle("Weapon Profs")
            .setView(v)
            .setNegativeButton("Save", listener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Util.setPopupFullScreen(alertDialog);
    }

    /**
     * Fetch all weapon type proficiencies that the user has checked off.
     */
    public List<ListObject> getNewTypeProfs() {
        // Walks only the two parent entries; if neither parent is user-checked the result is
        // empty.
        List<ListObject> newProfs = new ArrayList<>();
        for(int i = 0; i < weaponTypeProfs.size(); i++) {
            ProfWithDependents prof = weaponTypeProfs.get(i);
            if(prof.isUserChecked()) {
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
            }
        }
        return newProfs;
    }
    /**
     * Fetch all weapon proficiencies that the user has checked off.
     */
    public List<ListObject> getNewProfs() {
        //Fetch simple weapon proficiencies and martial weapon proficiencies
        List<ListObject> simpleProfsArr = getNewProfs(simpleProfs);
        List<ListObject> martialProfsArr = getNewProfs(martialProfs);
        //Combine the two arrays
        ArrayList<ListObject> newProfs = new ArrayList<>();
        // The casts hold because combineProfs appends into the list it is given and returns that
        // same ArrayList.
        newProfs = (ArrayList<ListObject>)combineProfs(newProfs, simpleProfsArr);
        newProfs = (ArrayList<ListObject>)combineProfs(newProfs, martialProfsArr);
        return newProfs;
    }
    /**
     * Overload shared by both child lists: copies the id and name of each user-checked entry into
     * a new list and leaves the tracking objects unchanged.
     */
    private List<ListObject> getNewProfs(List<ProfWithDependents> profs) {
        List<ListObject> newProfs = new ArrayList<>();
        for(int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            if(prof.isUserChecked()) {
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
            }
        }
        return newProfs;
    }
    /**
     * Appends in place and returns combinedArr itself rather than a copy; secondArr is left as it
     * was.
     */
    private List<ListObject> combineProfs(List<ListObject> combinedArr, List<ListObject> secondArr) {
        for(int i =0; i < secondArr.size(); i++) {
            combinedArr.add(secondArr.get(i));
        }
        return combinedArr;
    }
    /**
     * True when the race, any class or the chosen background grants the whole weapon type; the
     * race is read without a null check, so the character must have one, while a missing
     * background counts as false.
     */
    private boolean getDependentTypeProf(int proficiencyType) {
        //Dependent proficiencies are those attained through a race, class, or background choice and thus the user should not be
        //able to clear them manually.
        boolean raceDependent = playerCharacter.getRace().isWeaponTypeProficient(proficiencyType);
        boolean classesDependent = playerCharacter.isClassesWeaponTypeProficient(proficiencyType);
        boolean backgroundDependent = playerCharacter.getChosenBackground() != null ? playerCharacter.getChosenBackground().isWeaponTypeProficient(proficiencyType) : false;
        return raceDependent || classesDependent || backgroundDependent;
    }
    /**
     * Same three-source test as getDependentTypeProf, applied to a single weapon category id.
     */
    private boolean getDependentProf(int proficiencyId) {
        //Dependent proficiencies are those attained through a race, class, or background choice and thus the user should not be
        //able to clear them manually.
        boolean raceDependent = playerCharacter.getRace().isWeaponProficient(proficiencyId);
        boolean classesDependent = playerCharacter.isClassesWeaponProficient(proficiencyId);
        boolean backgroundDependent = playerCharacter.getChosenBackground() != null ? playerCharacter.getChosenBackground().isWeaponProficient(proficiencyId) : false;
        return raceDependent || classesDependent || backgroundDependent;
    }
    private void setCheckBoxState(CheckBox cb, int proficiencyType) {
        boolean dependentProf = getDependentTypeProf(proficiencyType);
        // The character's own stored type proficiency; the parent starts checked if either this or
        // a granted source holds.
        boolean userProf = playerCharacter.isWeaponTypeProficient(proficiencyType);
        //Add this parent type to prof tracking
        ProfWithDependents parentType = new ProfWithDependents(proficiencyType, cb.getText().toString(), cb, userProf, false, dependentProf);
        // Must be added before setChecked below, because that call can fire the parent listener,
        // which reads this entry by index.
        weaponTypeProfs.add(parentType);

        // If this changes the state the listener fires: the parent's flag is set and every child
        // receives setParentChecked with the same value.
        cb.setChecked(dependentProf || userProf);
        cb.setEnabled(parentType.isEnabled());
    }
    /**
     * Only tells each child the parent's state; the children's user-checked flags and checkboxes
     * are not touched here.
     */
    private void updateChildren(List<ProfWithDependents> children, boolean isChecked) {
        for(int i = 0; i <children.size(); i++) {
            ProfWithDependents child = children.get(i);
            child.setParentChecked(isChecked);
        }
    }
    private void addRow(ListObject weapon, LinearLayout weaponLayout, List<ProfWithDependents> profTracking) {
        //Add single prof row view
        View v = inflater.inflate(R.layout.single_edit_prof_row, weaponLayout, false);
        CheckBox cb = v.findViewById(R.id.cbProf);
        cb.setText(weapon.getName());
        weaponLayout.addView(v);
        //Track this prof object along with its checkbox and initial state
        boolean dependentProf = getDependentProf(weapon.getId());
        boolean isProf = playerCharacter.isWeaponProficient(weapon.getId());
        ProfWithDependents prof = new ProfWithDependents(weapon.getId(), weapon.getName(), cb, isProf, false, dependentProf);
        profTracking.add(prof);
        //Update prof when the user checks it on/off
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setUserChecked(isChecked);
            }
        });
        // Set after the listener is attached, so a change here flows into the child's user-checked
        // flag just as a tap would.
        cb.setChecked(dependentProf || isProf);
        // The enabled state is read from the tracking object built with the dependent flag.
        cb.setEnabled(prof.isEnabled());
    }
}
