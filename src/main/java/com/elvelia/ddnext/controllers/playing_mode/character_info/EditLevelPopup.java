/*
 * Runs a dialog for editing a character's experience, level and class split. The experience field
 * and the level spinner drive each other: typing experience moves the spinner to the matching
 * level, and picking a level sets experience to that level's minimum. The initializingLevel and
 * selectingLevel flags keep one of these updates from undoing the other. Each class gets a
 * ClassLevels row in classesLayout, tracked by index in classLevels, and rows report their removal
 * through removeClass. Save validates the rows, then writes experience, level and classes through
 * the character and the tables. It then either restarts the playing screen, when the set of
 * classes changed, or refreshes it and offers an automatic level-up.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.auto_level_up.AutoLevelUpPrompt;
import com.elvelia.ddnext.controllers.playing_mode.class_levels.ClassLevelPage;
import com.elvelia.ddnext.controllers.playing_mode.class_levels.ClassLevels;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.classes.OldClassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.PlayingPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ClassLevelPage so that each ClassLevels row can call removeClass on this popup when
 * the row is deleted.
 */
public class EditLevelPopup implements ClassLevelPage{

    /**
     * Same object as this; it is handed to every ClassLevels row as that row's ClassLevelPage
     * callback.
     */
    private EditLevelPopup context;
    /**
     * Holds one entry per class row, in the same order as the child views of classesLayout;
     * removeClass relies on this match to remove both by the same index.
     */
    private List<ClassLevels> classLevels;
    private LayoutInflater inflater;
    private LinearLayout classesLayout;
    private Button addClass;
    /**
     * Holds the id of a LevelsTable row, as returned by getId, not a level number; the spinner is
     * matched against it by id.
     */
    private int currentLevel;
    /**
     * Experience being edited; it is written to the character only when Save passes validation.
     */
    private int currentExp;
    private PlayerCharacter playerCharacter;
    /**
     * True while a spinner selection comes from code rather than from the user, so that
     * onItemSelected leaves the experience field alone.
     */
    private boolean initializingLevel;
    private CheckBox resetToMax;
    /**
     * Level number the character had when the dialog opened; Save compares against it to decide
     * whether the reset-to-max option applies.
     */
    private int originalLevel;
    /**
     * Set when the user picks a level, so that the text change this causes is not handled as typed
     * experience.
     */
    private boolean selectingLevel;
    private AlertDialog dialog;

    public EditLevelPopup(final LinearLayout fullScreenLayout, final LayoutInflater inflater){
        context = this;
        this.inflater = inflater;
        final DS ds = PlayingActivity.getContext().getDs();
        final SQLiteDatabase db = ds.getDB();
        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        // Starts true so that the spinner's first selection callback, caused by selectLevel below,
        // does not overwrite the stored experience with the level minimum.
        initializingLevel = true;

        View layout = inflater.inflate(R.layout.edit_level, fullScreenLayout, false);

        final Spinner levelSp = (Spinner) layout.findViewById(R.id.spLevel);
        final EditText expEt = (EditText) layout.findViewById(R.id.etExp);
        final RadioGroup expChangeRg = (RadioGroup) layout.findViewById(R.id.rgModifyExp);
        final EditText modifyExp = (EditText) layout.findViewById(R.id.etModifyExp);
        Button addExp = (Button) layout.findViewById(R.id.btnModifyExp);
        resetToMax = (CheckBox) layout.findViewById(R.id.cbResetToMax);

        classesLayout = (LinearLayout) layout.findViewById(R.id.llClasses);
        addClass = (Button) layout.findViewById(R.id.btnAddClass);

        currentExp = playerCharacter.getExp();
        expEt.setText(""+currentExp);

        final List<ListObject> levelsSource = LevelsTable.getLevels(db);
        SpinnerAdapter levelSpinnerAdapter = new SpinnerAdapter(PlayingActivity.getContext(), android.R.layout.simple_spinner_item, levelsSource);
        levelSpinnerAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        levelSp.setAdapter(levelSpinnerAdapter);
        // The level is derived from the stored experience rather than read from the stored level,
        // so the spinner opens on the row whose range holds that experience.
        currentLevel = LevelsTable.getLevelByExp(playerCharacter.getExp(), db).getId();
        originalLevel = playerCharacter.getLevel().getLevel();

        levelSp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On a user choice, experience jumps to the minimum of the chosen level and the
                // hidden class controls are shown; selectingLevel marks the expChanged run this
                // text change triggers as coming from here.
                if(!initializingLevel) {
                    selectingLevel = true;
                    currentLevel = levelsSource.get(position).getId();
                    CharacterLevel selectedLevel = LevelsTable.getLevel(currentLevel, db);
                    currentExp = selectedLevel.getMinExp();
                    expEt.setText("" + currentExp);
                    classesLayout.setVisibility(View.VISIBLE);
                    addClass.setVisibility(View.VISIBLE);
                    resetToMax.setVisibility(View.VISIBLE);
                }

                // With a single class, that class's level follows the spinner; this runs for both
                // user and code selections.
                if(classLevels.size() == 1){
                    classLevels.get(0).setLevel(currentLevel);
                }

                // Clearing the flag here means only one code-driven selection is skipped; any
                // later one needs the flag set again first, as expChanged does.
                initializingLevel = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs once the experience text settles and moves the spinner when the value maps to a
        // different level. For example, typing an amount that falls in the next level's range
        // changes currentLevel and selects that row.
        final Runnable expChanged = new Runnable() {
            @Override
            public void run() {
                currentExp = Util.getValue(expEt);
                CharacterLevel characterLevel = LevelsTable.getLevelByExp(currentExp, db);
                int level = characterLevel.getId();
                if(level != currentLevel){
                    currentLevel = level;
                    // For a typed change, initializingLevel becomes true so that the setSelection
                    // callback below keeps the typed experience instead of replacing it with the
                    // level minimum.
                    initializingLevel = !selectingLevel;
                    for(int i = 0; i < levelsSource.size(); i++){
                        ListObject levelItem = levelsSource.get(i);
                        if(levelItem.getId() == level){
                            levelSp.setSelection(i);
                            break;
                        }
                    }
                    classesLayout.setVisibility(View.VISIBLE);
                    addClass.setVisibility(View.VISIBLE);

                }
                // Always cleared, so only the one text change caused by a spinner pick is treated
                // as coming from the spinner.
                selectingLevel = false;
            }
        };

        // DelayedTextWatcher is given 250L and the owning activity, and it is what calls
        // expChanged.
        expEt.addTextChangedListener(new DelayedTextWatcher(250L, expChanged, (Activity)expEt.getContext()));

        addExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gain adds the entered amount and Lose subtracts it, with the result clamped to
                // 0..99999999; for example, 500 minus 800 gives 0. With neither option checked,
                // the value is unchanged but still written back. Setting the text goes through
                // expChanged, so the level follows.
                int value = Util.getValue(modifyExp);
                int checked = expChangeRg.getCheckedRadioButtonId();
                if (checked == R.id.rbGain) {
                    currentExp += value;
                    if (currentExp > 99999999) {
                        currentExp = 99999999;
                    }
                } else if (checked == R.id.rbLose) {
                    currentExp -= value;
                    if (currentExp < 0) {
                        currentExp = 0;
                    }
                }
                expEt.setText("" + currentExp);
            }
        });

        addClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends an empty class row at the end; once a second row exists, the first row
                // is no longer the only class.
                ChosenClassSubclass newClass = new ChosenClassSubclass();

                addClassLevel(newClass, classLevels.size(), false);
                classLevels.get(0).setIsOnlyClass(false);
            }
        });

        // Puts the spinner on currentLevel; the selection callback this causes is the one that
        // initializingLevel suppresses.
        selectLevel(levelSp, levelsSource);

        // Builds one row per existing class; when there is exactly one class, its row is flagged
        // as the only class.
        loadClasses(playerCharacter.getChosenClassSubclasses());

        AlertDialog.Builder editLevelBuilder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog);

        // Save is the negative button and has no listener here; its real handler is attached after
        // show below.
        dialog = editLevelBuilder
                .setTitle("Manage Experience")
                .setView(layout)
                .setNegativeButton("Save", null)
                .create();

        dialog.show();

        // set after show so the dialog stays open when validation fails
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expChanged.run();
                // Read before updateRaceClass is called, so classesChanged and
                // OldClassesTable.insert see the classes from before this save.
                List<ChosenClassSubclass> oldClasses = playerCharacter.getChosenClassSubclasses();
                List<ChosenClassSubclass> chosenClasses = getNewClasses();
                // When this returns false, validate has already shown its own error popup.
                if(validate(chosenClasses)) {
                    boolean classesChanged = haveClassesChanged(oldClasses, chosenClasses);
                    DS ds = PlayingActivity.getContext().getDs();
                    SQLiteDatabase db = ds.getDB();
                    playerCharacter.setExp(currentExp);
                    CharacterLevel characterLevel = LevelsTable.getLevelByExp(currentExp, db);
                    playerCharacter.setLevel(characterLevel);
                    CharactersTable.updateLevelExp(db, playerCharacter.getId(), currentExp);
                    // A single class always takes the full character level, whatever value its row
                    // held.
                    if(chosenClasses.size() == 1){
                        chosenClasses.get(0).setClassLevel(characterLevel.getLevel());
                    }
                    // The first row's getHpAtFirstMod value is the only one passed to
                    // updateRaceClass.
                    int hpAtFirstMod = classLevels.get(0).getHpAtFirstMod();
                    playerCharacter.updateRaceClass(db, chosenClasses, playerCharacter.getRace().getId(), hpAtFirstMod);
                    // Only a level increase with the reset box checked counts as newly added
                    // levels. For example, going from 3 to 5 with the box checked gives true, and
                    // going from 5 to 3 gives false.
                    boolean newAddedLevels = resetToMax.isChecked() && playerCharacter.getLevel().getLevel() > originalLevel;
                    playerCharacter.validateCurrentHealth(db, newAddedLevels);
                    playerCharacter.validateSpellSlots(db, newAddedLevels);
                    // Stores the classes the character had before this save.
                    OldClassesTable.insert(db, oldClasses);
                    // A different set of classes restarts the playing screen on the character info
                    // page with the auto level-up flag set. Otherwise the screen updates in place
                    // and the level-up prompt opens directly.
                    if(classesChanged){
                        Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
                        intent.putExtra("id", playerCharacter.getId());
                        intent.putExtra("page", PlayingPage.CHARACTER_INFO.getPageId());
                        intent.putExtra("showAutoLevelUp", true);
                        // The current playing activity is ended before a new one is started for
                        // the same character id.
                        PlayingActivity.getContext().killActivity();
                        MainActivity.getContext().startActivity(intent);
                    }
                    else {
                        PlayingActivity.getContext().updateLevel();
                        new AutoLevelUpPrompt(fullScreenLayout, inflater, playerCharacter);
                    }
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Reports a change only when the number of classes differs or a class id at some position
     * differs; changes to subclass or level alone return false. The comparison is by position, so
     * Fighter then Wizard against Wizard then Fighter returns true.
     */
    private boolean haveClassesChanged(List<ChosenClassSubclass> oldClasses, List<ChosenClassSubclass> chosenClasses) {
        if(chosenClasses.size() != oldClasses.size()){
            return true;
        }
        for(int i = 0; i < chosenClasses.size(); i++){
            ChosenClassSubclass oldClass = oldClasses.get(i);
            ChosenClassSubclass newClass = chosenClasses.get(i);
            if(newClass.getCharacterClass().getId() != oldClass.getCharacterClass().getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the row, adds it to classLevels and appends its view, keeping both lists in the same
     * order; index should be the row's position.
     */
    private void addClassLevel(ChosenClassSubclass chosenClassSubclass, int index, boolean isOnlyClass){
        ClassLevels classlevel = new ClassLevels(classesLayout, inflater, playerCharacter, chosenClassSubclass, index, context, isOnlyClass);
        classLevels.add(classlevel);
        classesLayout.addView(classlevel.getView());
    }

    /**
     * Clears any earlier rows and views first, so a second call rebuilds the list instead of
     * adding to it.
     */
    private void loadClasses(List<ChosenClassSubclass> chosenClasses) {
        classesLayout.removeAllViews();
        classLevels = new ArrayList<>();

        for(int i = 0; i < chosenClasses.size(); i++){
            ChosenClassSubclass chosenClassSubclass = chosenClasses.get(i);
            addClassLevel(chosenClassSubclass, i, chosenClasses.size() == 1);
        }
    }

    /**
     * Collects every problem and shows them together in one ErrorMessagePopup, returning false if
     * there is any. The duplicate check stops at the first class found twice, so only one such
     * message appears however many repeats exist.
     */
    private boolean validate(List<ChosenClassSubclass> chosenClassSubclasses) {
        boolean valid = true;
        List<String> errorItems = new ArrayList<>();
        boolean classTwiceErrorFound = false;
        for(int i = 0; i < chosenClassSubclasses.size(); i++){
            ChosenClassSubclass chosenClassSubclass = chosenClassSubclasses.get(i);
            for(int j = 0; j < chosenClassSubclasses.size(); j++){
                if(i!= j) {
                    ChosenClassSubclass otherChosen = chosenClassSubclasses.get(j);
                    if (chosenClassSubclass.getCharacterClass().getId() == otherChosen.getCharacterClass().getId()) {
                        errorItems.add("you can not choose the same class twice");
                        valid = false;
                        classTwiceErrorFound = true;
                        break;
                    }
                }
            }
            if(classTwiceErrorFound){
                break;
            }
        }

        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        // The sum of class levels must match the level implied by currentExp, not the spinner. For
        // example, classes at 3 and 2 pass only when the experience maps to level 5.
        int totalLevel = LevelsTable.getLevelByExp(currentExp, db).getLevel();
        int totalClassLevels = getTotalClassLevels();
        if(totalClassLevels != totalLevel){
            errorItems.add("all class levels together must equal the character level");
            valid = false;
        }

        List<String> healthErrorItems = getHealthErrorItems();

        // Equivalent to failing whenever any row reported a health problem, in addition to the
        // earlier checks.
        if (!valid || !(healthErrorItems.size() == 0)) {
            valid = false;
        }

        for(int i = 0; i < healthErrorItems.size(); i++){
            errorItems.add(healthErrorItems.get(i));
        }

        if(!valid){
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errorItems, PlayingActivity.getContext());
        }

        return valid;
    }

    /**
     * Sums the level each row currently holds; an empty list gives 0.
     */
    private int getTotalClassLevels() {
        int total=0;
        for(int i = 0; i < classLevels.size(); i++){
            total += classLevels.get(i).getClassLevel();
        }
        return total;
    }

    /**
     * Gathers the messages from each row's validateClass, in row order.
     */
    private List<String> getHealthErrorItems() {
        List<String> errorItems = new ArrayList<>();
        for(int i = 0; i < classLevels.size(); i++){
            ClassLevels classLevel = classLevels.get(i);
            List<String> classHealthErrorItems = classLevel.validateClass();
            for(int j = 0; j < classHealthErrorItems.size(); j++){
                errorItems.add(classHealthErrorItems.get(j));
            }
        }

        return errorItems;
    }

    /**
     * Builds ChosenClassSubclass values from the rows in their current order, which is the order
     * haveClassesChanged compares.
     */
    private List<ChosenClassSubclass> getNewClasses() {
        List<ChosenClassSubclass> chosenClasses = new ArrayList<>();

        for(int i = 0; i < classLevels.size(); i++){
            ChosenClassSubclass chosenClassSubclass = classLevels.get(i).saveChosenClassSubclass();
            chosenClasses.add(chosenClassSubclass);
        }

        return chosenClasses;
    }

    /**
     * Selects the spinner row whose id equals currentLevel; if no row matches, the selection stays
     * as it was.
     */
    private void selectLevel(Spinner levelSp, List<ListObject> levels) {
        for(int i = 0; i < levels.size(); i++){
            ListObject levelItem = levels.get(i);
            if(levelItem.getId() == currentLevel){
                levelSp.setSelection(i);
                break;
            }
        }
    }

    /**
     * Called by a row when it is removed. At least one row must remain, since the first row is
     * read afterwards. The remaining rows are renumbered so each index again equals its position,
     * which later calls here depend on. For example, removing index 0 of three rows shifts the
     * other two to 0 and 1.
     */
    @Override
    public void removeClass(int index) {
        classLevels.remove(index);
        classesLayout.removeViewAt(index);
        boolean onlyClass = classLevels.size() == 1;
        classLevels.get(0).setIsOnlyClass(onlyClass);
        if(onlyClass){
            classLevels.get(0).setLevel(currentLevel);
        }
        for(int i = 0; i < classLevels.size(); i++){
            classLevels.get(i).setIndex(i);
        }
    }
}
