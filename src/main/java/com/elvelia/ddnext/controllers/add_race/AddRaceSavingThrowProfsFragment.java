/*
 * Builds the race editor's page for ability score modifiers, the number of abilities to raise, and
 * saving throw proficiencies, using the Race and database held by AddRaceActivity. onCreateView
 * wires six modifier fields and shows the parent race's totals when there is one. It then adds one
 * checkbox row per ability abbreviation from AbilitiesTable, and each row is tracked by a
 * ProfWithDependents in profs. The activity reads the edits back through getNewScoreModifiers,
 * getNewProfs and getNumAbilities, and calls updateParentRace when the parent changes; all of
 * these use views and lists that exist only after onCreateView has run.
 */
package com.elvelia.ddnext.controllers.add_race;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;
import com.elvelia.ddnext.model.Race;

import java.util.ArrayList;
import java.util.List;

public class AddRaceSavingThrowProfsFragment extends Fragment {
    /**
     * Holds the last instance whose onCreate ran, so other code can reach it through getCtx(); it
     * is null until an instance has been created.
     */
    private static AddRaceSavingThrowProfsFragment context;

    private Race race;
    private SQLiteDatabase db;
    private List<ListObject> abilities;
    /**
     * One entry per saving throw row, in the same order as abilities; filled by addRow and read by
     * getNewProfs and updateSavingThrows.
     */
    private List<ProfWithDependents> profs;
    private EditText strMod, dexMod, conMod, intMod, wisMod, chaMod, numAbilities;
    private LinearLayout abilitiesLayout, parentValuesLayout;
    private LayoutInflater inflater;
    private TextView numAbilitiesLabel;
    private TextView parentStr, parentDex, parentCon, parentInt, parentWis, parentCha;

    public static AddRaceSavingThrowProfsFragment getCtx() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first, so getCtx() returns this instance from the start of creation on.
        context = this;
        super.onCreate(savedInstanceState);
        // The database comes from the hosting activity; onResume fetches it again.
        db = AddRaceActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The race is read on every view creation, so a recreated view shows the activity's
        // current race.
        race = AddRaceActivity.getContext().getRace();
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.add_race_class_saving_throw_profs_fragment, container, false);
        parentValuesLayout = view.findViewById(R.id.llParentRace);
        parentStr = view.findViewById(R.id.tvStr);
        parentDex = view.findViewById(R.id.tvDex);
        parentCon = view.findViewById(R.id.tvCon);
        parentInt = view.findViewById(R.id.tvInt);
        parentWis = view.findViewById(R.id.tvWis);
        parentCha = view.findViewById(R.id.tvCha);
        strMod = view.findViewById(R.id.etStr);
        dexMod = view.findViewById(R.id.etDex);
        conMod = view.findViewById(R.id.etCon);
        intMod = view.findViewById(R.id.etInt);
        wisMod = view.findViewById(R.id.etWis);
        chaMod = view.findViewById(R.id.etCha);
        numAbilities = view.findViewById(R.id.etNumAbilities);
        numAbilitiesLabel = view.findViewById(R.id.tvNumAbilitiesLabel);

        // Each modifier field gets its own NegativeTextWatcher with the same 250 and 2 arguments
        // and an empty Runnable; the 2 matches the length passed to Util.initializeMaxLength
        // below.
        strMod.addTextChangedListener(new NegativeTextWatcher(
                250,
                new Runnable() {
                    @Override
                    public void run() { }
                },
                (Activity) strMod.getContext(),
                strMod,
                2));
        dexMod.addTextChangedListener(new NegativeTextWatcher(
                250,
                new Runnable() {
                    @Override
                    public void run() { }
                },
                (Activity) dexMod.getContext(),
                dexMod,
                2));
        conMod.addTextChangedListener(new NegativeTextWatcher(
                250,
                new Runnable() {
                    @Override
                    public void run() { }
                },
                (Activity) conMod.getContext(),
                conMod,
                2));
        intMod.addTextChangedListener(new NegativeTextWatcher(
                250,
                new Runnable() {
                    @Override
                    public void run() { }
                },
                (Activity) intMod.getContext(),
                intMod,
                2));
        wisMod.addTextChangedListener(new NegativeTextWatcher(
                250,
                new Runnable() {
                    @Override
                    public void run() { }
                },
                (Activity) wisMod.getContext(),
                wisMod,
                2));
        chaMod.addTextChangedListener(new NegativeTextWatcher(
                250,
                new Runnable() {
                    @Override
                    public void run() { }
                },
                (Activity) chaMod.getContext(),
                chaMod,
                2));

        // Must run after the parent value views and numAbilitiesLabel are looked up above, since
        // it writes to them.
        updateParentAbilities();

        // A race id of 0 leaves all six fields empty; any other id fills them from the race's
        // stored modifiers.
        if (race.getId() == 0) {
            strMod.setText("");
            dexMod.setText("");
            conMod.setText("");
            intMod.setText("");
            wisMod.setText("");
            chaMod.setText("");
        }
        else {
            Util.initializeMaxLength(strMod, race.getStrMod(), 2);
            Util.initializeMaxLength(dexMod, race.getDexMod(), 2);
            Util.initializeMaxLength(conMod, race.getConMod(), 2);
            Util.initializeMaxLength(intMod, race.getIntMod(), 2);
            Util.initializeMaxLength(wisMod, race.getWisMod(), 2);
            Util.initializeMaxLength(chaMod, race.getChaMod(), 2);
            // A modifier of 0 shows as an empty field, so only nonzero values appear: 0 gives an
            // empty field, -1 gives "-1".
            strMod.setText(race.getStrMod() == 0 ? "" : race.getStrMod() + "");
            dexMod.setText(race.getDexMod() == 0 ? "" : race.getDexMod() + "");
            conMod.setText(race.getConMod() == 0 ? "" : race.getConMod() + "");
            intMod.setText(race.getIntMod() == 0 ? "" : race.getIntMod() + "");
            wisMod.setText(race.getWisMod() == 0 ? "" : race.getWisMod() + "");
            chaMod.setText(race.getChaMod() == 0 ? "" : race.getChaMod() + "");
            Util.setValue(numAbilities, race.getNumAbilities());
        }

        // profs is reset here, so each new view starts with an empty list before addRow fills it.
        abilitiesLayout = view.findViewById(R.id.llSavingThrows);
        profs = new ArrayList<>();
        abilities = AbilitiesTable.getAbilityAbbr(db);

        for (int i = 0; i < abilities.size(); i++) {
            addRow(abilities.get(i));
        }

        return view;
    }

    /**
     * Returns six values in the fixed order strength, dexterity, constitution, intelligence,
     * wisdom, charisma; callers read them by position. Each value comes from Util.getValue on that
     * field.
     */
    public List<Integer> getNewScoreModifiers() {
        List<Integer> newModifiers = new ArrayList<>();

        newModifiers.add(Util.getValue(strMod));
        newModifiers.add(Util.getValue(dexMod));
        newModifiers.add(Util.getValue(conMod));
        newModifiers.add(Util.getValue(intMod));
        newModifiers.add(Util.getValue(wisMod));
        newModifiers.add(Util.getValue(chaMod));

        return newModifiers;
    }

    /**
     * Collects the id and name of every row whose user flag is set, in ability order; the list is
     * empty when none is set.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> newProfs = new ArrayList<>();

        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            if (prof.isUserChecked())
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
        }

        return newProfs;
    }

    public int getNumAbilities() {
        return Util.getValue(numAbilities);
    }

    /**
     * Adds one checkbox row for an ability and records it in profs; the row is attached to the
     * layout before its state is set.
     */
    private void addRow(ListObject data) {
        View view = inflater.inflate(R.layout.single_edit_prof_row, abilitiesLayout, false);
        CheckBox cbProf = view.findViewById(R.id.cbProf);

        cbProf.setText(data.getName());
        abilitiesLayout.addView(view);

        // prof is the parent race's proficiency and userProf the race's own; both go into the
        // ProfWithDependents along with the checkbox.
        boolean prof = race.isParentSavingThrowProficient(data.getId());
        boolean userProf = race.isSavingThrowProficient(data.getId());
        final ProfWithDependents newProf = new ProfWithDependents(data.getId(), data.getName(), cbProf, userProf, false, prof);

        profs.add(newProf);
        // Keeps the entry's user flag in step with the box. The listener is set before setChecked
        // below, so the initial check also passes through setUserChecked when it changes the box.
        cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newProf.setUserChecked(isChecked);
            }
        });

        // The box starts checked if either the parent or the race itself has the proficiency; the
        // entry's isEnabled decides whether it can be toggled.
        cbProf.setChecked(prof || userProf);
        cbProf.setEnabled(newProf.isEnabled());
    }

    /**
     * Refreshes the parent totals and each row's parent flag after the race's parent changes;
     * onCreateView must have run first, since profs and the views are set there.
     */
    public void updateParentRace() {
        updateParentAbilities();
        updateSavingThrows();
    }

    private void updateParentAbilities() {
        // With no parent race the totals panel is hidden and the label carries no added count.
        if (race.getParentRace() == null) {
            parentValuesLayout.setVisibility(View.GONE);
            numAbilitiesLabel.setText(" abilities by 1.");
            return;
        }

        Race parentRace = race.getParentRace();

        parentValuesLayout.setVisibility(View.VISIBLE);
        parentStr.setText(parentRace.getTotalStr() + "");
        parentDex.setText(parentRace.getTotalDex() + "");
        parentCon.setText(parentRace.getTotalCon() + "");
        parentInt.setText(parentRace.getTotalInt() + "");
        parentWis.setText(parentRace.getTotalWis() + "");
        parentCha.setText(parentRace.getTotalCha() + "");
        // The parent's total count of abilities to raise is shown as an addition: 2 gives " + 2
        // abilities by 1.", while 0 or less gives the plain label.
        int increase = parentRace.getTotalNumAbilities();

        if (increase > 0)
            numAbilitiesLabel.setText(" + " + increase + " abilities by 1.");
        else
            numAbilitiesLabel.setText(" abilities by 1.");
    }

    /**
     * Only each entry's parent flag is refreshed from the current race; user flags are left as
     * they are.
     */
    private void updateSavingThrows() {
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(race.isParentSavingThrowProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // The database is fetched again from the activity on every resume, replacing the one set
        // in onCreate.
        db = AddRaceActivity.getContext().getDB();
        super.onResume();
    }
}
