/*
 * Edits a character's six ability scores and saving throws, writing each change into the
 * PlayerCharacter held by AddEditCharacterActivity. Each score row adds an editable roll, a
 * read-only race modifier and an editable misc modifier into a displayed total, which a checkbox
 * can cap at 20. Watchers on the roll and misc fields store the value, refresh the total and, once
 * initCount has run out of skips, tell the health fragment to update its ability modifiers.
 * Saving-throw checkboxes are tracked as ProfWithDependents entries that combine the user's choice
 * with proficiencies granted by race, class or background. Other code reaches the fragment through
 * the static getCtx and calls updateRace, updatePoints, updateRaceClassBackgroundProfs and
 * getNewProfs.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterAbilityScoresFragment extends Fragment {

    /**
     * Fragment whose view was created most recently, set in onCreateView. getCtx returns null
     * until a view has been created, and each later onCreateView replaces it.
     */
    private static AddEditCharacterAbilityScoresFragment instance;

    /**
     * Each ability has four views. Roll and misc are user-editable, race shows the race modifier
     * as text, and total shows the string built by getTotal from all three.
     */
    private EditText strRoll;
    private TextView strRace;
    private EditText strMisc;
    private TextView strTotal;
    private EditText dexRoll;
    private TextView dexRace;
    private EditText dexMisc;
    private TextView dexTotal;
    private EditText conRoll;
    private TextView conRace;
    private EditText conMisc;
    private TextView conTotal;
    private EditText intRoll;
    private TextView intRace;
    private EditText intMisc;
    private TextView intTotal;
    private EditText wisRoll;
    private TextView wisRace;
    private EditText wisMisc;
    private TextView wisTotal;
    private EditText chaRoll;
    private TextView chaRace;
    private EditText chaMisc;
    private TextView chaTotal;
    /**
     * Mirrors PlayerCharacter.isRestrictToTwenty. getTotal reads its checked state every time a
     * total is recalculated.
     */
    private CheckBox restrictToTwenty;

    private Button usePoints;
    /**
     * Both popups are built on the first click of their button and reused on later clicks.
     */
    private UsePointsPopup usePointsPopup;
    private Button rollScores;
    private RollScoresPopup rollScoresPopup;
    /**
     * Number of upcoming score callbacks that must skip updatePagesAffectedByScore. Each skipped
     * callback decrements it, and a callback notifies the health fragment only when it is zero.
     * One counter is shared by all twelve roll and misc fields and the restrict checkbox, not kept
     * per field.
     */
    private int initCount;

    private PlayerCharacter playerCharacter;

    private CheckBox strProf;
    private EditText strSaveMisc;
    private CheckBox dexProf;
    private EditText dexSaveMisc;
    private CheckBox conProf;
    private EditText conSaveMisc;
    private CheckBox intProf;
    private EditText intSaveMisc;
    private CheckBox wisProf;
    private EditText wisSaveMisc;
    private CheckBox chaProf;
    private EditText chaSaveMisc;
    /**
     * One entry per saving throw, added in Strength-to-Charisma order by initializeSavingThrow,
     * with ids 1 to 6 in that same order.
     */
    private List<ProfWithDependents> profs;

    public static AddEditCharacterAbilityScoresFragment getCtx() {
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first, so getCtx returns this fragment for the rest of setup and afterwards.
        instance = this;
        this.profs = new ArrayList<>();
        // All edits on this page go into this object through its setters; it is fetched again each
        // time the view is created.
        this.playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();
        this.initCount = 0;
        View view = inflater.inflate(R.layout.add_character_ability_scores, container, false);
        strRoll = (EditText) view.findViewById(R.id.etStrRoll);
        strRace = (TextView) view.findViewById(R.id.tvStrRace);
        strMisc = (EditText) view.findViewById(R.id.etStrMisc);
        strTotal = (TextView) view.findViewById(R.id.tvStrTotal);
        dexRoll = (EditText) view.findViewById(R.id.etDexRoll);
        dexRace = (TextView) view.findViewById(R.id.tvDexRace);
        dexMisc = (EditText) view.findViewById(R.id.etDexMisc);
        dexTotal = (TextView) view.findViewById(R.id.tvDexTotal);
        conRoll = (EditText) view.findViewById(R.id.etConRoll);
        conRace = (TextView) view.findViewById(R.id.tvConRace);
        conMisc = (EditText) view.findViewById(R.id.etConMisc);
        conTotal = (TextView) view.findViewById(R.id.tvConTotal);
        intRoll = (EditText) view.findViewById(R.id.etIntRoll);
        intRace = (TextView) view.findViewById(R.id.tvIntRace);
        intMisc = (EditText) view.findViewById(R.id.etIntMisc);
        intTotal = (TextView) view.findViewById(R.id.tvIntTotal);
        wisRoll = (EditText) view.findViewById(R.id.etWisRoll);
        wisRace = (TextView) view.findViewById(R.id.tvWisRace);
        wisMisc = (EditText) view.findViewById(R.id.etWisMisc);
        wisTotal = (TextView) view.findViewById(R.id.tvWisTotal);
        chaRoll = (EditText) view.findViewById(R.id.etChaRoll);
        chaRace = (TextView) view.findViewById(R.id.tvChaRace);
        chaMisc = (EditText) view.findViewById(R.id.etChaMisc);
        chaTotal = (TextView) view.findViewById(R.id.tvChaTotal);
        this.restrictToTwenty = (CheckBox) view.findViewById(R.id.cbRestrictTwenty);
        usePoints = (Button) view.findViewById(R.id.btnUsePoints);
        rollScores = (Button) view.findViewById(R.id.btnRoll);

        // Passed to both popups as their parent view.
        final LinearLayout abilityScores = (LinearLayout) view.findViewById(R.id.llAbilityScores);

        // The roll is written into the character on every callback, including skipped ones during
        // setup; initCount suppresses only the health-fragment notification.
        strRoll.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getStr().setRoll(Util.getValue(strRoll));
                strTotal.setText(getTotal(strRoll, strRace, strMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) strRoll.getContext()));
        // Misc fields use NegativeTextWatcher, which also receives the field and 2, the same 2
        // that Util.initializeMaxLength gets for this field below.
        strMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getStr().setMiscModifier(Util.getValue(strMisc));
                strTotal.setText(getTotal(strRoll, strRace, strMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) strMisc.getContext(), strMisc, 2));
        // The roll and misc watchers for Dex, Con, Int, Wis and Cha repeat the Str pattern, each
        // using its own getter and its own three views.
        dexRoll.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getDex().setRoll(Util.getValue(dexRoll));
                dexTotal.setText(getTotal(dexRoll, dexRace, dexMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) dexRoll.getContext()));
        dexMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getDex().setMiscModifier(Util.getValue(dexMisc));
                dexTotal.setText(getTotal(dexRoll, dexRace, dexMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) dexMisc.getContext(), dexMisc, 2));
        conRoll.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getCon().setRoll(Util.getValue(conRoll));
                conTotal.setText(getTotal(conRoll, conRace, conMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) conRoll.getContext()));
        conMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getCon().setMiscModifier(Util.getValue(conMisc));
                conTotal.setText(getTotal(conRoll, conRace, conMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) conMisc.getContext(), conMisc, 2));
        intRoll.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getIntelligence().setRoll(Util.getValue(intRoll));
                intTotal.setText(getTotal(intRoll, intRace, intMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) intRoll.getContext()));
        intMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getIntelligence().setMiscModifier(Util.getValue(intMisc));
                intTotal.setText(getTotal(intRoll, intRace, intMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) intMisc.getContext(), intMisc, 2));
        wisRoll.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getWis().setRoll(Util.getValue(wisRoll));
                wisTotal.setText(getTotal(wisRoll, wisRace, wisMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) wisRoll.getContext()));
        wisMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getWis().setMiscModifier(Util.getValue(wisMisc));
                wisTotal.setText(getTotal(wisRoll, wisRace, wisMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) wisMisc.getContext(), wisMisc, 2));
        chaRoll.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getCha().setRoll(Util.getValue(chaRoll));
                chaTotal.setText(getTotal(chaRoll, chaRace, chaMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) chaRoll.getContext()));
        chaMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                playerCharacter.getCha().setMiscModifier(Util.getValue(chaMisc));
                chaTotal.setText(getTotal(chaRoll, chaRace, chaMisc));
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        }, (Activity) chaMisc.getContext(), chaMisc, 2));
        // A change to the cap can alter all six totals, so every total is recomputed, not just
        // one. The initCount branch consumes the skip that setRestrict adds for its own setChecked
        // call.
        restrictToTwenty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerCharacter.setRestrictToTwenty(isChecked);
                updateTotals();
                if (initCount == 0)
                    updatePagesAffectedByScore();
                else
                    initCount--;
            }
        });
        // The first click builds the popup with the current restrict state. Later clicks pass the
        // state again to show, so a toggle made in between is picked up.
        usePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usePointsPopup == null)
                    usePointsPopup = new UsePointsPopup(abilityScores, inflater, restrictToTwenty.isChecked());
                else
                    usePointsPopup.show(restrictToTwenty.isChecked());
            }
        });
        rollScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rollScoresPopup == null)
                    rollScoresPopup = new RollScoresPopup(abilityScores, inflater, restrictToTwenty.isChecked());
                else
                    rollScoresPopup.show(restrictToTwenty.isChecked());
            }
        });
        // Must run before the totals below are computed, because getTotal reads the checkbox
        // state.
        setRestrict();
        // Skip the score-change callbacks fired while the fields are filled in below
        initCount = 12;
        // The twelve skips set above cover these six roll and six misc setText calls. A stored 0
        // is shown as an empty field rather than "0", while race modifiers are always shown, 0
        // included.
        strRoll.setText(playerCharacter.getStr().getRoll() == 0 ? "" : "" + playerCharacter.getStr().getRoll());
        strRace.setText("" + playerCharacter.getStr().getRaceModifier());
        // Runs before the misc text is set, and receives the stored modifier together with 2.
        Util.initializeMaxLength(strMisc, playerCharacter.getStr().getMiscModifier(), 2);
        strMisc.setText(playerCharacter.getStr().getMiscModifier() == 0 ? "" : "" + playerCharacter.getStr().getMiscModifier());
        // The total is computed right here from the views just filled, so it shows without
        // depending on any watcher callback.
        strTotal.setText(getTotal(strRoll, strRace, strMisc));
        dexRoll.setText(playerCharacter.getDex().getRoll() == 0 ? "" : "" + playerCharacter.getDex().getRoll());
        dexRace.setText("" + playerCharacter.getDex().getRaceModifier());
        Util.initializeMaxLength(dexMisc, playerCharacter.getDex().getMiscModifier(), 2);
        dexMisc.setText(playerCharacter.getDex().getMiscModifier() == 0 ? "" : "" + playerCharacter.getDex().getMiscModifier());
        dexTotal.setText(getTotal(dexRoll, dexRace, dexMisc));
        conRoll.setText(playerCharacter.getCon().getRoll() == 0 ? "" : "" + playerCharacter.getCon().getRoll());
        conRace.setText("" + playerCharacter.getCon().getRaceModifier());
        Util.initializeMaxLength(conMisc, playerCharacter.getCon().getMiscModifier(), 2);
        conMisc.setText(playerCharacter.getCon().getMiscModifier() == 0 ? "" : "" + playerCharacter.getCon().getMiscModifier());
        conTotal.setText(getTotal(conRoll, conRace, conMisc));
        intRoll.setText(playerCharacter.getIntelligence().getRoll() == 0 ? "" : "" + playerCharacter.getIntelligence().getRoll());
        intRace.setText("" + playerCharacter.getIntelligence().getRaceModifier());
        Util.initializeMaxLength(intMisc, playerCharacter.getIntelligence().getMiscModifier(), 2);
        intMisc.setText(playerCharacter.getIntelligence().getMiscModifier() == 0 ? "" : "" + playerCharacter.getIntelligence().getMiscModifier());
        intTotal.setText(getTotal(intRoll, intRace, intMisc));
        wisRoll.setText(playerCharacter.getWis().getRoll() == 0 ? "" : "" + playerCharacter.getWis().getRoll());
        wisRace.setText("" + playerCharacter.getWis().getRaceModifier());
        Util.initializeMaxLength(wisMisc, playerCharacter.getWis().getMiscModifier(), 2);
        wisMisc.setText(playerCharacter.getWis().getMiscModifier() == 0 ? "" : "" + playerCharacter.getWis().getMiscModifier());
        wisTotal.setText(getTotal(wisRoll, wisRace, wisMisc));
        chaRoll.setText(playerCharacter.getCha().getRoll() == 0 ? "" : "" + playerCharacter.getCha().getRoll());
        chaRace.setText("" + playerCharacter.getCha().getRaceModifier());
        Util.initializeMaxLength(chaMisc, playerCharacter.getCha().getMiscModifier(), 2);
        chaMisc.setText(playerCharacter.getCha().getMiscModifier() == 0 ? "" : "" + playerCharacter.getCha().getMiscModifier());
        chaTotal.setText(getTotal(chaRoll, chaRace, chaMisc));

        strProf = (CheckBox) view.findViewById(R.id.cbStrSaveProf);
        strSaveMisc = (EditText) view.findViewById(R.id.etStrSaveMisc);
        dexProf = (CheckBox) view.findViewById(R.id.cbDexSaveProf);
        dexSaveMisc = (EditText) view.findViewById(R.id.etDexSaveMisc);
        conProf = (CheckBox) view.findViewById(R.id.cbConSaveProf);
        conSaveMisc = (EditText) view.findViewById(R.id.etConSaveMisc);
        intProf = (CheckBox) view.findViewById(R.id.cbIntSaveProf);
        intSaveMisc = (EditText) view.findViewById(R.id.etIntSaveMisc);
        wisProf = (CheckBox) view.findViewById(R.id.cbWisSaveProf);
        wisSaveMisc = (EditText) view.findViewById(R.id.etWisSaveMisc);
        chaProf = (CheckBox) view.findViewById(R.id.cbChaSaveProf);
        chaSaveMisc = (EditText) view.findViewById(R.id.etChaSaveMisc);

        // Save-misc watchers only store the value in the character. They neither use initCount nor
        // notify the health fragment, so their setText calls below need no skips.
        strSaveMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int value = Util.getValue(strSaveMisc);
                playerCharacter.setStrSaveMod(value);
            }
        }, (Activity) strSaveMisc.getContext(), strSaveMisc, 2));
        dexSaveMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int value = Util.getValue(dexSaveMisc);
                playerCharacter.setDexSaveMod(value);
            }
        }, (Activity) dexSaveMisc.getContext(), dexSaveMisc, 2));
        conSaveMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int value = Util.getValue(conSaveMisc);
                playerCharacter.setConSaveMod(value);
            }
        }, (Activity) conSaveMisc.getContext(), conSaveMisc, 2));
        intSaveMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int value = Util.getValue(intSaveMisc);
                playerCharacter.setIntSaveMod(value);
            }
        }, (Activity) intSaveMisc.getContext(), intSaveMisc, 2));
        wisSaveMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int value = Util.getValue(wisSaveMisc);
                playerCharacter.setWisSaveMod(value);
            }
        }, (Activity) wisSaveMisc.getContext(), wisSaveMisc, 2));
        chaSaveMisc.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int value = Util.getValue(chaSaveMisc);
                playerCharacter.setChaSaveMod(value);
            }
        }, (Activity) chaSaveMisc.getContext(), chaSaveMisc, 2));

        // Max lengths are set from the stored save modifiers before any text is placed in these
        // fields.
        Util.initializeMaxLength(strSaveMisc, playerCharacter.getStrSaveMod(), 2);
        Util.initializeMaxLength(dexSaveMisc, playerCharacter.getDexSaveMod(), 2);
        Util.initializeMaxLength(conSaveMisc, playerCharacter.getConSaveMod(), 2);
        Util.initializeMaxLength(intSaveMisc, playerCharacter.getIntSaveMod(), 2);
        Util.initializeMaxLength(wisSaveMisc, playerCharacter.getWisSaveMod(), 2);
        Util.initializeMaxLength(chaSaveMisc, playerCharacter.getChaSaveMod(), 2);

        // As with the scores, a save modifier of 0 is shown as an empty field.
        strSaveMisc.setText(playerCharacter.getStrSaveMod() == 0 ? "" : "" + playerCharacter.getStrSaveMod());
        dexSaveMisc.setText(playerCharacter.getDexSaveMod() == 0 ? "" : "" + playerCharacter.getDexSaveMod());
        conSaveMisc.setText(playerCharacter.getConSaveMod() == 0 ? "" : "" + playerCharacter.getConSaveMod());
        intSaveMisc.setText(playerCharacter.getIntSaveMod() == 0 ? "" : "" + playerCharacter.getIntSaveMod());
        wisSaveMisc.setText(playerCharacter.getWisSaveMod() == 0 ? "" : "" + playerCharacter.getWisSaveMod());
        chaSaveMisc.setText(playerCharacter.getChaSaveMod() == 0 ? "" : "" + playerCharacter.getChaSaveMod());

        // The ids 1 to 6 are checked against race, class and background grants and returned by
        // getNewProfs. This call order also sets the order of profs.
        initializeSavingThrow(1, "Strength", strProf);
        initializeSavingThrow(2, "Dexterity", dexProf);
        initializeSavingThrow(3, "Constitution", conProf);
        initializeSavingThrow(4, "Intelligence", intProf);
        initializeSavingThrow(5, "Wisdom", wisProf);
        initializeSavingThrow(6, "Charisma", chaProf);

        return view;
    }

    /**
     * Replaces all six rolls at once. Unlike onCreateView it adds no skips, so each roll watcher
     * stores its value and, while initCount is 0, notifies the health fragment. A 0 here is
     * written as "0", not left blank.
     */
    public void updatePoints(int newStr, int newDex, int newCon, int newInt, int newWis, int newCha) {
        strRoll.setText("" + newStr);
        dexRoll.setText("" + newDex);
        conRoll.setText("" + newCon);
        intRoll.setText("" + newInt);
        wisRoll.setText("" + newWis);
        chaRoll.setText("" + newCha);
    }

    /**
     * Builds the tracking entry for one saving throw from the granted flag and the user's stored
     * choice, then wires its checkbox to that entry. For example, a class granting Constitution
     * makes dependentProf true, so the box starts checked whatever userProf holds.
     */
    private void initializeSavingThrow(final int id, final String name, final CheckBox cbProf) {
        final boolean dependentProf = getDependentProf(id);
        final boolean userProf = playerCharacter.isSavingThrowProficient(id);
        final ProfWithDependents prof = new ProfWithDependents(id, name, cbProf, userProf, false, dependentProf);
        profs.add(prof);

        // Attached before the setChecked call below, so that call also reaches setUserChecked
        // whenever it changes the box's state.
        cbProf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prof.setUserChecked(isChecked);
            }
        });

        cbProf.setChecked(dependentProf || userProf);
        // Whether the box can be toggled is decided by the ProfWithDependents entry, not computed
        // here.
        cbProf.setEnabled(prof.isEnabled());
    }

    /**
     * Returns id and name pairs only for saving throws flagged as user-checked, in
     * Strength-to-Charisma order. The list is empty when none are flagged. profs is created and
     * filled in onCreateView.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> newProfs = new ArrayList<>();
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents profWithDependents = profs.get(i);
            if (profWithDependents.isUserChecked()) {
                newProfs.add(new ListObject(profWithDependents.getId(), profWithDependents.getName()));
            }
        }
        return newProfs;
    }

    /**
     * True when race, class or background grants the save. A missing background counts as no grant
     * and is never dereferenced.
     */
    private boolean getDependentProf(int id) {
        boolean raceProf = playerCharacter.getRace().isSavingThrowProficient(id);
        boolean classProf = playerCharacter.isClassesSavingThrowProficient(id);
        boolean backgroundProf = playerCharacter.getChosenBackground() != null && playerCharacter.getChosenBackground().isTotalSavingThrowProficient(id);
        return raceProf || classProf || backgroundProf;
    }

    /**
     * CompoundButton.setChecked calls the listener only when the state actually changes. initCount
     * is raised by one in exactly that case, and the listener consumes that skip, so initCount is
     * unchanged afterwards and no health update runs.
     */
    private void setRestrict() {
        if (restrictToTwenty.isChecked() != playerCharacter.isRestrictToTwenty())
            initCount++;
        restrictToTwenty.setChecked(playerCharacter.isRestrictToTwenty());
    }

    /**
     * Adds roll, race and misc as read back from the views' text, caps the sum at 20 when the
     * restrict box is checked, then floors it at 0. For example, 18 + 2 + 1 = 21 gives "= 20" when
     * restricted and "= 21" otherwise, and 3 - 2 - 3 = -2 gives "= 0".
     */
    private String getTotal(EditText roll, TextView race, EditText misc) {
        int value = Util.getValue(roll) + Util.getValue(race) + Util.getValue(misc);
        if (restrictToTwenty.isChecked() && value > 20)
            value = 20;
        return "= " + (value < 0 ? 0 : value);
    }

    /**
     * Copies the character's current race modifiers into the race views and refreshes the totals.
     * The race views have no watchers, so this neither writes to the character nor notifies the
     * health fragment.
     */
    public void updateRace() {
        updateStrRace(playerCharacter.getStr().getRaceModifier());
        updateDexRace(playerCharacter.getDex().getRaceModifier());
        updateConRace(playerCharacter.getCon().getRaceModifier());
        updateIntRace(playerCharacter.getIntelligence().getRaceModifier());
        updateWisRace(playerCharacter.getWis().getRaceModifier());
        updateChaRace(playerCharacter.getCha().getRaceModifier());
    }

    /**
     * Shows the new race modifier and recomputes this one total from the updated view text. The
     * same applies to the five methods below.
     */
    public void updateStrRace(int newValue) {
        strRace.setText("" + newValue);
        strTotal.setText(getTotal(strRoll, strRace, strMisc));
    }

    public void updateDexRace(int newValue) {
        dexRace.setText("" + newValue);
        dexTotal.setText(getTotal(dexRoll, dexRace, dexMisc));
    }

    public void updateConRace(int newValue) {
        conRace.setText("" + newValue);
        conTotal.setText(getTotal(conRoll, conRace, conMisc));
    }

    public void updateIntRace(int newValue) {
        intRace.setText("" + newValue);
        intTotal.setText(getTotal(intRoll, intRace, intMisc));
    }

    public void updateWisRace(int newValue) {
        wisRace.setText("" + newValue);
        wisTotal.setText(getTotal(wisRoll, wisRace, wisMisc));
    }

    public void updateChaRace(int newValue) {
        chaRace.setText("" +newValue);
        chaTotal.setText(getTotal(chaRoll, chaRace, chaMisc));
    }

    /**
     * Recomputes all six totals without writing to the character.
     */
    private void updateTotals() {
        strTotal.setText(getTotal(strRoll, strRace, strMisc));
        dexTotal.setText(getTotal(dexRoll, dexRace, dexMisc));
        conTotal.setText(getTotal(conRoll, conRace, conMisc));
        intTotal.setText(getTotal(intRoll, intRace, intMisc));
        wisTotal.setText(getTotal(wisRoll, wisRace, wisMisc));
        chaTotal.setText(getTotal(chaRoll, chaRace, chaMisc));
    }

    /**
     * Called only from the score callbacks when initCount is 0. It depends on the health
     * fragment's static getCtx returning an instance.
     */
    private void updatePagesAffectedByScore() {
        AddEditCharactersHealthFragment.getCtx().updateAbilityModifiers();
    }

    /**
     * Recomputes the granted flag of every saving throw after a race, class or background change.
     * The user's flag is left unchanged, and no checkbox method is called directly here.
     */
    public void updateRaceClassBackgroundProfs() {
        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            boolean dependentProf = getDependentProf(prof.getId());
            prof.setDependentProf(dependentProf);
        }
    }
}
