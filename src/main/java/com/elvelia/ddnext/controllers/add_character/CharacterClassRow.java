/*
 * Builds and drives one row of the character editor's class list, where the user picks a class, a
 * level and a subclass for one slot of the character's chosen classes. The constructor inflates
 * the row, fills the class and level spinners from the database and preselects the values already
 * held in the ChosenClassSubclass. Each spinner listener then writes the pick back into that
 * shared object and into the player character. Picking a class reloads the subclass spinner and,
 * unless the row is still restoring saved state, tells the proficiency and health fragments to
 * refresh.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class CharacterClassRow {

    private PlayerCharacter playerCharacter;
    private Spinner characterClass;
    private Spinner level;
    private Spinner subclass;
    private LinearLayout levelLayout;
    private TextView subclassDetails;
    /**
     * Holds the class spinner's rows in the same order as the spinner, so a spinner position maps
     * directly to an entry here; an entry with a null id stands for creating a new class (see
     * chooseClass).
     */
    private List<ListObject> classesSource;
    private List<ListObject> levelsSource;
    private List<ListObject> subclassesSource;
    private ChosenClassSubclass chosenClassSubclass;
    /**
     * Set by the constructor and selectClass right before they select a class in code, and cleared
     * by chooseClass on its next call, so that call restores the saved subclass instead of
     * refreshing other pages.
     */
    private boolean initializingClass;
    /**
     * Position of this row's entry in the player character's chosen-class list; chooseClass writes
     * to that slot, and the value is also passed to the health fragment and to removeClass. Row 0
     * has no remove button, and its class details popup is told it is the first class.
     */
    private int index;

    public CharacterClassRow(final LinearLayout layout, final LayoutInflater inflater,
                             ChosenClassSubclass chosenClassSubclass,
                             PlayerCharacter playerCharacter,
                             int index, boolean levelEnabled) {
        this.playerCharacter = playerCharacter;
        this.chosenClassSubclass = chosenClassSubclass;
        this.index = index;
        // inflate layout
        View characterClassRow = inflater.inflate(R.layout.choose_class_subclass_level, layout, false);
        // add handles to class, level, and subclass spinners
        characterClass = characterClassRow.findViewById(R.id.spClass);
        level = characterClassRow.findViewById(R.id.spLevel);
        subclass = characterClassRow.findViewById(R.id.spSubclass);
        levelLayout = characterClassRow.findViewById(R.id.llClassLevel);
        Button removeClassButton = characterClassRow.findViewById(R.id.btnRemoveClass);
        // subclass
        subclassesSource = new ArrayList<>();
        // when true, the next class selection only restores the saved subclass
        initializingClass = false;
        // add details info click listener
        characterClassRow.findViewById(R.id.tvClassDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the class under the current spinner position at click time, so the popup
                // matches the visible choice.
                SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
                CharacterClass c = ClassesTable.getItem(classesSource.get(characterClass.getSelectedItemPosition()).getId(), db);
                new ClassDetailsPopup(layout, inflater, c, index == 0, AddEditCharacterActivity.getContext());
            }
        });

        // subclass details
        subclassDetails = characterClassRow.findViewById(R.id.tvSubclassDetails);
        subclassDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
                // Uses the subclass list loaded by the latest chooseClass call, looked up by the
                // subclass spinner's current position.
                Subclass s = SubclassesTable.getItem(subclassesSource.get(subclass.getSelectedItemPosition()).getId(), db);
                new SubclassDetailsPopup(layout, inflater, s, AddEditCharacterActivity.getContext());
            }
        });

        // add class options
        SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
        classesSource = ClassesTable.getClasses(db, true);
        // update the spinner (add adapter)
        Util.setAdapter(classesSource, characterClass, AddEditCharacterActivity.getContext());

        levelsSource = LevelsTable.getLevels(db);
        Util.setAdapter(levelsSource, level, AddEditCharacterActivity.getContext());

        // With the level spinner disabled, the whole level area is hidden, and the constructor
        // below falls back to the character's overall level.
        level.setEnabled(levelEnabled);
        levelLayout.setVisibility(levelEnabled ?  View.VISIBLE : View.GONE);

        characterClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                chooseClass(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

        level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chooseLevel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        subclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chooseSubclass(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        removeClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeClass();
            }
        });

        // hide the remove class button if it is the first one
        removeClassButton.setVisibility(index == 0 ? View.GONE : View.VISIBLE);

        // add the view to the world
        layout.addView(characterClassRow);
        // select the correct character class
        int classId = chosenClassSubclass.getCharacterClass().getId();
        // Entries with a null id are skipped because they are not stored classes; the flag is
        // raised only when a match is found, so if the saved class is absent no selection is made
        // and the flag stays false.
        for (int i = 0; i < classesSource.size(); i++) {
            Integer id = classesSource.get(i).getId();
            if (id != null && id == classId) {
                initializingClass = true;
                characterClass.setSelection(i);
                break;
            }
        }
        // select the correct level
        int classLevel = chosenClassSubclass.getClassLevel();
        // When levels are not edited per row, the row shows the character's total level instead of
        // its stored class level.
        if (!levelEnabled) {
            classLevel = playerCharacter.getLevel().getLevel();
        }
        for (int j = 0; j < levelsSource.size(); j++) {
            // A stored level of 3 selects whichever position holds the entry with id 3; with no
            // match the spinner keeps its default position.
            if (levelsSource.get(j).getId() == classLevel) {
                level.setSelection(j);
                break;
            }
        }
    }

    /**
     * Stores the id of the picked level entry as the class level, then asks the health fragment to
     * recompute for this row's slot.
     */
    private void chooseLevel(int position) {
        // set the class level
        Integer id = levelsSource.get(position).getId();
        chosenClassSubclass.setClassLevel(id);
        AddEditCharactersHealthFragment.getCtx().updateClassLevel(index);
    }

    private void chooseClass(int position) {
        Integer id = classesSource.get(position).getId();
        // The entry with a null id opens the class editor with this row's index as an extra and
        // leaves chosenClassSubclass unchanged; cancelNewClass later moves the spinner back to the
        // stored class.
        if (id == null) {
            // new class
            Intent i = new Intent("com.elvelia.ddnext.ADDEDITCLASS");
            i.putExtra("from_edit_character", true);
            i.putExtra("index", index);
            AddEditCharacterBasicInfoFragment.getCtx().startActivity(i);
        } else {
            SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
            // get the subclasses from the DB
            subclassesSource = SubclassesTable.getSubclassesSource(id, db, true);
            // update the spinner (add adapter)
            Util.setAdapter(subclassesSource, subclass, AddEditCharacterActivity.getContext());

            CharacterClass c = ClassesTable.getItem(id, db);
            chosenClassSubclass.setCharacterClass(c);
            // Writes the updated object back into this row's slot; index must be a valid position
            // in that list or List.set throws.
            playerCharacter.getChosenClassSubclasses().set(index, chosenClassSubclass);
            // if we are selecting the class for the first time
            if (initializingClass) {
                initializingClass = false;
                // select the correct character subclass
                int subclassId = chosenClassSubclass.getSubclass().getId();
                for (int i = 0; i < subclassesSource.size(); i++) {
                    if (subclassesSource.get(i).getId() == subclassId) {
                        subclass.setSelection(i);
                        break;
                    }
                }
            } else {
                // else update the various pages inhabited by the class data
                updatePagesAffectedByClass(index);
            }
        }
    }

    /**
     * Delegates removal to the basic-info fragment, passing this row's current index.
     */
    private void removeClass() {
        AddEditCharacterBasicInfoFragment.getCtx().removeClass(index);
    }

    /**
     * Loads the full subclass for the picked entry and stores it; a null result hides the details
     * link the same way an empty description does.
     */
    private void chooseSubclass(int position) {
        SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
        Subclass s = SubclassesTable.getItem(subclassesSource.get(position).getId(), db);
        // set the subclass and show the details link only if it has a description
        chosenClassSubclass.setSubclass(s);
        subclassDetails.setVisibility(s == null
                                              || s.getDescription().equals("")
                                      ? View.GONE
                                      : View.VISIBLE);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Selects the spinner entry whose id equals the given level, which in turn runs chooseLevel
     * through the spinner listener; with no match the selection is left unchanged.
     */
    public void setLevel(int level) {
        for (int j = 0; j < levelsSource.size(); j++) {
            if (levelsSource.get(j).getId() == level) {
                this.level.setSelection(j);
                break;
            }
        }
    }

    /**
     * Enables the spinner and shows or hides the whole level area together, in the same way the
     * constructor does.
     */
    public void setLevelEnabled(boolean isEnabled) {
        this.level.setEnabled(isEnabled);
        levelLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps in a new class list and reselects: selectedRow, when given, is the id to select;
     * otherwise the row's current class id is used. Unlike selectClass, initializingClass is not
     * raised, so the resulting chooseClass call refreshes the dependent pages.
     */
    public void updateClassesAdapter(List<ListObject> rows, Integer selectedRow) {
        classesSource = rows;
        // update the spinner (add adapter)
        Util.setAdapter(classesSource, characterClass, AddEditCharacterActivity.getContext());
        if (selectedRow != null) {
            characterClass.setSelection(Util.getSelectionIndex(classesSource, selectedRow));
        } else {
            characterClass.setSelection(Util.getSelectionIndex(classesSource,
                                                               chosenClassSubclass.getCharacterClass().getId()));
        }
    }

    /**
     * Uses the same lookup as the constructor: it reselects the stored class with
     * initializingClass raised, so chooseClass restores the subclass without refreshing other
     * pages.
     */
    private void selectClass() {
        int classId = chosenClassSubclass.getCharacterClass().getId();
        for (int i = 0; i < classesSource.size(); i++) {
            Integer id = classesSource.get(i).getId();
            if (id != null && id == classId) {
                initializingClass = true;
                characterClass.setSelection(i);
                break;
            }
        }
    }

    /**
     * Puts the class spinner back on the class stored in chosenClassSubclass, moving it off the
     * new-class entry.
     */
    public void cancelNewClass() {
        selectClass();
    }

    /**
     * Refreshes the race, class and background proficiencies on the six proficiency pages, then
     * the health page for this slot; each fragment is reached through its static getCtx().
     */
    private void updatePagesAffectedByClass(int index) {
        // update the class-modified profs on all pages
        AddEditCharacterAbilityScoresFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterArmorProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterWeaponProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterSkillProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterLanguageProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterToolProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharactersHealthFragment.getCtx().updateClass(index);
    }
}
