/*
 * Drives the basic-info page of the character editor. It binds name, race, racial ability
 * increases, level, experience, classes and descriptive fields to the PlayerCharacter held by
 * AddEditCharacterActivity, and reads its lookup lists from the SQLite database. onCreateView
 * attaches every widget's listener first and only then fills the widgets from the model, so the
 * initializing flags mark the spinner callbacks that this fill causes, and those callbacks skip
 * updating other pages. Race and ability-spinner changes recompute the six race-modified flags and
 * notify the ability, proficiency and health fragments through their static getCtx instances.
 * Other screens call back in through getCtx() to report new races or classes and to remove class
 * rows.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.CharacterLevel;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterBasicInfoFragment extends Fragment
{
    /**
     * Static handle to the most recently created instance, set in onCreate. Class rows and other
     * editor pages reach this fragment through it.
     */
    private static AddEditCharacterBasicInfoFragment context;

    /**
     * Database handle used by every lookup in the listeners. onResume reloads it from the
     * activity.
     */
    private SQLiteDatabase db;
    private PlayerCharacter playerCharacter;

    private LayoutInflater inflater;

    /**
     * Text fields whose watchers copy their contents into playerCharacter. exp also drives the
     * level spinner.
     */
    private EditText name, age, height, weight, eyeColor, hairColor, skinColor, deity, exp;
    private TextView prompt;

    /**
     * score1 to score6 let the user pick the abilities that the race raises by 1. Only the first
     * getTotalNumAbilities() of them are shown and read.
     */
    private Spinner race, score1, score2, score3, score4, score5, score6, gender, alignment, level;

    /**
     * Race spinner entries. An entry with a null id is not a race: selecting it opens the race
     * editor.
     */
    private List<RaceObject> racesSource;
    /**
     * Each score spinner gets its own list, but all six come from the same
     * AbilitiesTable.getAbilityAbbr call. The race listener relies on this when it uses an index
     * taken from score1Source to select items in the other spinners.
     */
    private List<ListObject> levelsSource, classesSource, abilitiesSource, gendersSource, alignmentsSource,
            score1Source, score2Source, score3Source, score4Source, score5Source, score6Source;

    private SpinnerAdapter scores1AdapterHumanVariant, scores1AdapterHalfElf,
            scores2AdapterHumanVariant, scores2AdapterHalfElf;

    /**
     * Each initializing flag is true until its spinner's first selection callback. That callback
     * then only records the selection and does not push changes to other pages. selectingLevel
     * tells the exp watcher that the last exp change came from the level spinner.
     */
    private boolean initializingRace, initializingSource1, initializingSource2, initializingSource3, initializingSource4,
            initializingSource5, initializingSource6, initializingLevel, selectingLevel;
    /**
     * Id of the level that the level spinner currently shows. The exp watcher compares against it
     * so the spinner is only moved when the level actually changes.
     */
    private int currentLevelId;

    private Button addClass;

    private LinearLayout classesLayout;

    /**
     * One row per entry in playerCharacter.getChosenClassSubclasses(), kept in the same order.
     * removeClass and the level listener index both lists with the same position.
     */
    private List<CharacterClassRow> characterClassRows;

    /**
     * Returns the static instance set in onCreate. It is null until the fragment has been created.
     */
    public static AddEditCharacterBasicInfoFragment getCtx()
    {
        return context;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The instance is published before anything else so that other classes can call back
        // through getCtx().
        context = this;
        super.onCreate(savedInstanceState);
        AddEditCharacterActivity.getContext().getDs();
        // Initial handle taken from DS. It is replaced by the activity's handle in onResume.
        db = DS.getDB();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;

        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();
        final View view = inflater.inflate(R.layout.add_character_basic_info, container, false);

        // Set to true before any listener is attached, so that the first callback from each score
        // spinner and from the level spinner counts as setup. initializingRace is set separately,
        // and only when the saved race is found in racesSource.
        initializingSource1 = true;
        initializingSource2 = true;
        initializingSource3 = true;
        initializingSource4 = true;
        initializingSource5 = true;
        initializingSource6 = true;
        initializingLevel = true;
        selectingLevel = false;

        name = (EditText)view.findViewById(R.id.etCharacterName);
        race = (Spinner)view.findViewById(R.id.spCharacterRace);
        TextView raceDetails = (TextView)view.findViewById(R.id.tvRaceDetails);
        raceDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows details for the race stored on the character, not necessarily the item the
                // spinner is still showing. The popup gets classesLayout as its view argument.
                new RaceDetailsPopup(classesLayout, inflater, playerCharacter.getRace(),
                        AddEditCharacterActivity.getContext());
            }
        });

        prompt = (TextView)view.findViewById(R.id.tvAbilityPrompt);

        score1 = (Spinner)view.findViewById(R.id.spScore1);
        score2 = (Spinner)view.findViewById(R.id.spScore2);
        score3 = (Spinner)view.findViewById(R.id.spScore3);
        score4 = (Spinner)view.findViewById(R.id.spScore4);
        score5 = (Spinner)view.findViewById(R.id.spScore5);
        score6 = (Spinner)view.findViewById(R.id.spScore6);

        level = (Spinner)view.findViewById(R.id.spCharacterLevel);
        exp = (EditText)view.findViewById(R.id.etCharacterExp);

        classesLayout = (LinearLayout)view.findViewById(R.id.llClasses);

        addClass = (Button)view.findViewById(R.id.btnAddClass);

        // The lookup lists must be loaded before the adapters are built and before any listener
        // that indexes into them can fire.
        racesSource = RacesTable.getRacesSource(db, true);
        classesSource = ClassesTable.getClasses(db, true);
        abilitiesSource = AbilitiesTable.getAbilityAbbr(db);
        score1Source = AbilitiesTable.getAbilityAbbr(db);
        score2Source = AbilitiesTable.getAbilityAbbr(db);
        score3Source = AbilitiesTable.getAbilityAbbr(db);
        score4Source = AbilitiesTable.getAbilityAbbr(db);
        score5Source = AbilitiesTable.getAbilityAbbr(db);
        score6Source = AbilitiesTable.getAbilityAbbr(db);
        levelsSource = LevelsTable.getLevels(db);

        // The prompt and all six score spinners start hidden. The race listener shows as many as
        // the selected race needs.
        prompt.setVisibility(View.GONE);
        score1.setVisibility(View.GONE);
        score2.setVisibility(View.GONE);
        score3.setVisibility(View.GONE);
        score4.setVisibility(View.GONE);
        score5.setVisibility(View.GONE);
        score6.setVisibility(View.GONE);

        RaceAdapter raceAdapter = new RaceAdapter(AddEditCharacterActivity.getContext(),
                android.R.layout.simple_spinner_item, racesSource);
        raceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        race.setAdapter(raceAdapter);

        Util.setAdapter(score1Source, score1, AddEditCharacterActivity.getContext());
        Util.setAdapter(score2Source, score2, AddEditCharacterActivity.getContext());
        Util.setAdapter(score3Source, score3, AddEditCharacterActivity.getContext());
        Util.setAdapter(score4Source, score4, AddEditCharacterActivity.getContext());
        Util.setAdapter(score5Source, score5, AddEditCharacterActivity.getContext());
        Util.setAdapter(score6Source, score6, AddEditCharacterActivity.getContext());

        SpinnerAdapter levelAdapter = new SpinnerAdapter(AddEditCharacterActivity.getContext(),
                android.R.layout.simple_spinner_item, levelsSource);
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        level.setAdapter(levelAdapter);

        name.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                playerCharacter.setName(name.getText().toString());
            }
        }, (Activity)name.getContext()));

        race.setOnItemSelectedListener(
                new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The position is mapped back through racesSource, so the adapter and
                        // racesSource must stay the same list. selectNewlyCreatedRace replaces
                        // both together.
                        Integer raceId = racesSource.get(position).getId();
                        if(raceId == null)
                        {
                            // The null-id entry launches the race editor instead of changing the
                            // race. The model keeps its old race until selectNewlyCreatedRace or
                            // cancelNewRace is called.
                            Intent i = new Intent("com.elvelia.ddnext.ADDEDITRACE");
                            i.putExtra("from_edit_character", true);
                            startActivity(i);
                        }
                        else
                        {
                            Race race = RacesTable.getItem(raceId, db);
                            // Number of abilities this race lets the player raise. For example,
                            // with 2 the prompt, score1 and score2 are shown and score3 to score6
                            // are hidden.
                            int abilitiesToAdjust = race.getTotalNumAbilities();
                            prompt.setVisibility(abilitiesToAdjust > 0 ? View.VISIBLE : View.GONE);
                            score1.setVisibility(abilitiesToAdjust > 0 ? View.VISIBLE : View.GONE);
                            score2.setVisibility(abilitiesToAdjust > 1 ? View.VISIBLE : View.GONE);
                            score3.setVisibility(abilitiesToAdjust > 2 ? View.VISIBLE : View.GONE);
                            score4.setVisibility(abilitiesToAdjust > 3 ? View.VISIBLE : View.GONE);
                            score5.setVisibility(abilitiesToAdjust > 4 ? View.VISIBLE : View.GONE);
                            score6.setVisibility(abilitiesToAdjust > 5 ? View.VISIBLE : View.GONE);
                            if(abilitiesToAdjust > 0)
                            {
                                prompt.setText("Choose " + abilitiesToAdjust + " Abilities to Increase by 1");
                                // Restores earlier choices from the model's flags. The flagged
                                // abilities fill the visible spinners in the fixed order STR, DEX,
                                // CON, INT, WIS, CHA. For example, with DEX and WIS flagged,
                                // score1 is set to ability id 2 and score2 to id 5. Ability ids 1
                                // to 6 map to those six abilities here and in setAbilityModifiers.
                                int offset = 0;

                                if(playerCharacter.isStrRaceModified())
                                {
                                    // setSelection updates the spinner's selected position at
                                    // once. setAbilityModifiers below reads these positions in the
                                    // same pass, before any score listener runs.
                                    getScoreSpinner(offset).setSelection(
                                        Util.getSelectionIndex(score1Source, 1));
                                    offset++;
                                }
                                if(playerCharacter.isDexRaceModified())
                                {
                                    getScoreSpinner(offset).setSelection(
                                            Util.getSelectionIndex(score1Source, 2));
                                    offset++;
                                }
                                if(playerCharacter.isConRaceModified())
                                {
                                    getScoreSpinner(offset).setSelection(
                                            Util.getSelectionIndex(score1Source, 3));
                                    offset++;
                                }
                                if(playerCharacter.isIntRaceModified())
                                {
                                    getScoreSpinner(offset).setSelection(
                                            Util.getSelectionIndex(score1Source, 4));
                                    offset++;
                                }
                                if(playerCharacter.isWisRaceModified())
                                {
                                    getScoreSpinner(offset).setSelection(
                                            Util.getSelectionIndex(score1Source, 5));
                                    offset++;
                                }
                                if(playerCharacter.isChaRaceModified())
                                {
                                    getScoreSpinner(offset).setSelection(
                                            Util.getSelectionIndex(score1Source, 6));
                                }
                            }
                            // setRace must come before setAbilityModifiers, which reads the new
                            // race's ability count. If more abilities were flagged than the new
                            // race allows, the extra choices land in hidden spinners, are not
                            // read, and their flags are cleared.
                            playerCharacter.setRace(race);
                            setAbilityModifiers();
                            // The selection made while filling the form only updates the model.
                            // Later user selections also refresh the ability score, proficiency
                            // and health pages.
                            if(!initializingRace)
                            {
                                updatePagesAffectedByRace();
                            }
                            initializingRace = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

        score1.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Hidden spinners still get selection callbacks, for example from the race
                // listener's restore pass. They are ignored here so they cannot change the
                // modifiers.
                if(score1.getVisibility() == View.VISIBLE)
                {
                    setAbilityModifiers();
                    // The first callback is treated as setup. Later ones refresh the ability score
                    // and health pages.
                    if(!initializingSource1)
                    {
                        updatePagesAffectedByAbilityAdjustments();
                    }
                }
                // Cleared whether or not the spinner is visible, so only the first callback is
                // skipped.
                initializingSource1 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        score2.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same handling as score1: act only while visible, and skip the page refresh on
                // the first callback.
                if(score2.getVisibility() == View.VISIBLE)
                {
                    setAbilityModifiers();
                    if(!initializingSource2)
                    {
                        updatePagesAffectedByAbilityAdjustments();
                    }
                }
                initializingSource2 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        score3.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same handling as score1: act only while visible, and skip the page refresh on
                // the first callback.
                if(score3.getVisibility() == View.VISIBLE)
                {
                    setAbilityModifiers();
                    if(!initializingSource3)
                    {
                        updatePagesAffectedByAbilityAdjustments();
                    }
                }
                initializingSource3 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        score4.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same handling as score1: act only while visible, and skip the page refresh on
                // the first callback.
                if(score4.getVisibility() == View.VISIBLE)
                {
                    setAbilityModifiers();
                    if(!initializingSource4)
                    {
                        updatePagesAffectedByAbilityAdjustments();
                    }
                }
                initializingSource4 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        score5.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same handling as score1: act only while visible, and skip the page refresh on
                // the first callback.
                if(score5.getVisibility() == View.VISIBLE)
                {
                    setAbilityModifiers();
                    if(!initializingSource5)
                    {
                        updatePagesAffectedByAbilityAdjustments();
                    }
                }
                initializingSource5 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        score6.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same handling as score1: act only while visible, and skip the page refresh on
                // the first callback.
                if(score6.getVisibility() == View.VISIBLE)
                {
                    setAbilityModifiers();
                    if(!initializingSource6)
                    {
                        updatePagesAffectedByAbilityAdjustments();
                    }
                }
                initializingSource6 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        level.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The level row is loaded on every callback, including the skipped ones, because
                // the single-class sync below always needs it.
                int newLevelId = levelsSource.get(position).getId();
                CharacterLevel characterLevel = LevelsTable.getLevel(newLevelId, db);
                // A real user choice of level sets exp to that level's minimum. selectingLevel
                // tells the exp watcher that the text change came from here. When
                // initializingLevel is true (first fill, or the exp watcher moving the spinner
                // after typed input), the typed exp is kept.
                if(!initializingLevel)
                {
                    selectingLevel = true;
                    playerCharacter.setLevel(characterLevel);
                    exp.setText(characterLevel.getMinExp() + "");
                    playerCharacter.setExp(characterLevel.getMinExp());
                }
                initializingLevel = false;
                // With exactly one class, that class's level always mirrors the character level,
                // and the health page recomputes for class 0. With several classes, each row sets
                // its own level.
                if(playerCharacter.getChosenClassSubclasses().size() == 1)
                {
                    characterClassRows.get(0).setLevel(newLevelId);
                    playerCharacter.getChosenClassSubclasses().get(0).setClassLevel(characterLevel.getLevel());
                    AddEditCharactersHealthFragment.getCtx().updateClassLevel(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        exp.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                // Runs when the watcher fires its runnable for exp text changes. It stores exp,
                // looks up the level whose range contains it, and moves the spinner only if that
                // level differs from currentLevelId.
                int exp = Util.getValue(AddEditCharacterBasicInfoFragment.this.exp);
                playerCharacter.setExp(exp);
                CharacterLevel cl = LevelsTable.getLevelByExp(exp, db);
                int newLevelId = cl.getId();
                if(newLevelId != currentLevelId)
                {
                    currentLevelId = newLevelId;
                    // keep the level listener from resetting exp unless the change came from it
                    initializingLevel = !selectingLevel;
                    for(int i = 0; i < levelsSource.size(); i++)
                    {
                        if(levelsSource.get(i).getId() == currentLevelId)
                        {
                            level.setSelection(i);
                            break;
                        }
                    }
                }
                // Reset after every run so that the next exp change is treated as typed input
                // unless the level listener sets it again.
                selectingLevel = false;
                // The model's level always follows exp, even when the spinner was not moved.
                playerCharacter.setLevel(cl);
            }
        }, (Activity)exp.getContext()));

        addClass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adds an empty class to the model and a matching row at the last index. The model
                // and row lists grow together so their indices stay aligned.
                ChosenClassSubclass chosenClassSubclass = new ChosenClassSubclass();
                playerCharacter.getChosenClassSubclasses().add(chosenClassSubclass);
                // Once there is more than one class, the first row's level can be set on its own
                // instead of following the character level.
                characterClassRows.get(0).setLevelEnabled(true);
                addClassRow(chosenClassSubclass, playerCharacter.getChosenClassSubclasses().size() - 1, true);
            }
        });

        name.setText(playerCharacter.getName());

        // Selects the saved race. initializingRace is set first so the resulting callback updates
        // only the model. If no entry matches, nothing is selected here and the flag stays
        // unchanged.
        for(int i = 0; i < racesSource.size(); i++)
        {
            if(racesSource.get(i).getId() == playerCharacter.getRace().getId())
            {
                initializingRace = true;
                race.setSelection(i);
                break;
            }
        }
        // Class rows must exist before the level spinner's first callback, which writes to
        // characterClassRows.get(0) when there is exactly one class.
        loadClasses();
        // Selects the level for the saved exp and sets currentLevelId first. The exp watcher
        // triggered by the next line then finds no level change and does not move the spinner.
        setLevelByExp(playerCharacter.getExp());
        exp.setText(playerCharacter.getExp() + "");

        height = (EditText)view.findViewById(R.id.etCharacterHeight);
        weight = (EditText)view.findViewById(R.id.etCharacterWeight);
        age = (EditText)view.findViewById(R.id.etCharacterAge);
        eyeColor = (EditText)view.findViewById(R.id.etCharacterEyeColor);
        hairColor = (EditText)view.findViewById(R.id.etCharacterHairColor);
        skinColor = (EditText)view.findViewById(R.id.etCharacterSkinColor);
        gender = (Spinner)view.findViewById(R.id.spCharacterGender);
        alignment = (Spinner)view.findViewById(R.id.spCharacterAlignment);
        deity = (EditText)view.findViewById(R.id.etCharacterDeity);

        gendersSource = Util.getGenderSource();
        alignmentsSource = Util.getAlignmentsSource();

        final SpinnerAdapter gendersAdapter = new SpinnerAdapter(AddEditCharacterActivity.getContext(),
                android.R.layout.simple_spinner_item, gendersSource);
        gendersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(gendersAdapter);

        final SpinnerAdapter alignmentsAdapter = new SpinnerAdapter(AddEditCharacterActivity.getContext(),
                android.R.layout.simple_spinner_item, alignmentsSource);
        alignmentsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alignment.setAdapter(alignmentsAdapter);

        height.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                playerCharacter.setHeight(height.getText().toString());
            }
        }, (Activity)height.getContext()));

        weight.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                int weight = !AddEditCharacterBasicInfoFragment.this.weight.getText().toString().equals("") ?
                        Integer.parseInt(AddEditCharacterBasicInfoFragment.this.weight.getText().toString()) : 0;
                playerCharacter.setWeight(weight);
            }
        }, (Activity)weight.getContext()));

        age.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                int age = Util.getValue(AddEditCharacterBasicInfoFragment.this.age);
                playerCharacter.setAge(age);
            }
        }, (Activity)age.getContext()));

        eyeColor.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                playerCharacter.setEyes(eyeColor.getText().toString());
            }
        }, (Activity)eyeColor.getContext()));

        hairColor.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                playerCharacter.setHair(hairColor.getText().toString());
            }
        }, (Activity)hairColor.getContext()));

        skinColor.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                playerCharacter.setSkin(skinColor.getText().toString());
            }
        }, (Activity)skinColor.getContext()));

        deity.addTextChangedListener(new DelayedTextWatcher(250, new Runnable()
        {
            public void run()
            {
                playerCharacter.setDeity(deity.getText().toString());
            }
        }, (Activity)deity.getContext()));

        gender.setOnItemSelectedListener(
                new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The model stores the display name of the chosen entry, not an id.
                        String genderString = gendersAdapter.getItem(position).getName();
                        playerCharacter.setGender(genderString);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

        alignment.setOnItemSelectedListener(
                new OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        String alignmentString = alignmentsAdapter.getItem(position).getName();
                        playerCharacter.setAlignment(alignmentString);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

        // These setText calls come after the watchers were added, so each one goes through its
        // field's watcher and writes the same value back to the model.
        height.setText(playerCharacter.getHeight());
        weight.setText(playerCharacter.getWeight() == 0 ? "" : playerCharacter.getWeight() + "");
        age.setText(playerCharacter.getAge() == 0 ? "" : playerCharacter.getAge() + "");
        eyeColor.setText(playerCharacter.getEyes());
        hairColor.setText(playerCharacter.getHair());
        skinColor.setText(playerCharacter.getSkin());
        deity.setText(playerCharacter.getDeity());

        // The saved gender is matched by name. With no match, setSelection is not called and the
        // spinner stays on its first entry, whose name the gender listener then stores.
        for(int i = 0; i < gendersSource.size(); i++)
        {
            if(gendersSource.get(i).getName().equals(playerCharacter.getGender()))
            {
                gender.setSelection(i);
                break;
            }
        }

        // Same name matching for alignment. With no match, the spinner keeps its first entry.
        for(int i = 0; i < alignmentsSource.size(); i++)
        {
            if(alignmentsSource.get(i).getName().equals(playerCharacter.getAlignment()))
            {
                alignment.setSelection(i);
                break;
            }
        }

        return view;
    }

    /**
     * Maps a 0-based slot to score1 to score6. Any other value falls back to score1.
     */
    private Spinner getScoreSpinner(int offset)
    {
        switch(offset)
        {
            case 0:
                return score1;
            case 1:
                return score2;
            case 2:
                return score3;
            case 3:
                return score4;
            case 4:
                return score5;
            case 5:
                return score6;
            default:
                return score1;
        }
    }

    /**
     * Rebuilds every class row from the model. The delete button appears only when the character
     * has more than one class.
     */
    private void loadClasses()
    {
        classesLayout.removeAllViews();
        characterClassRows = new ArrayList<>();
        List<ChosenClassSubclass> chosenClassSubclasses = playerCharacter.getChosenClassSubclasses();
        for(int i = 0; i < chosenClassSubclasses.size(); i++)
        {
            ChosenClassSubclass chosenClassSubclass = chosenClassSubclasses.get(i);
            addClassRow(chosenClassSubclass, i, chosenClassSubclasses.size() > 1);
        }
    }

    /**
     * Creates the row view inside classesLayout and appends it to characterClassRows. The index
     * passed in must equal the row's position in both lists.
     */
    private void addClassRow(ChosenClassSubclass chosenClassSubclass, int index, boolean showDeleteClassButton)
    {
        CharacterClassRow characterClassRow = new CharacterClassRow(classesLayout, inflater,
                chosenClassSubclass, playerCharacter, index, showDeleteClassButton);
        characterClassRows.add(characterClassRow);
    }

    /**
     * Puts the spinner back on the character's current race and marks the callback as setup so
     * other pages are not refreshed.
     */
    private void selectRace()
    {
        for(int i = 0; i < racesSource.size(); i++)
        {
            if(racesSource.get(i).getId() == playerCharacter.getRace().getId())
            {
                initializingRace = true;
                race.setSelection(i);
                break;
            }
        }
    }

    /**
     * Reloads the race list so that a race just created in the race editor appears. The adapter is
     * rebuilt from the new list because the race listener indexes racesSource by position.
     * Selecting the new race's index runs the race listener, which stores it on the character.
     */
    public void selectNewlyCreatedRace(int raceId)
    {
        racesSource = RacesTable.getRacesSource(AddEditCharacterActivity.getContext().getDB(), true);

        RaceAdapter raceAdapter = new RaceAdapter(AddEditCharacterActivity.getContext(),
                android.R.layout.simple_spinner_item, racesSource);
        raceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        race.setAdapter(raceAdapter);
        race.setSelection(Util.getSelectedRaceIndex(racesSource, raceId));
    }

    /**
     * Used when the race editor is closed without creating a race. The spinner is still on the
     * null-id entry, so it is moved back to the stored race.
     */
    public void cancelNewRace()
    {
        selectRace();
    }

    /**
     * Removes index from the row list, the layout, the model and the health page, keeping all four
     * aligned. When one class remains, its level is reset to the character level and locked again.
     * Remaining rows are renumbered, so after removing index 0 of three rows, the old rows 1 and 2
     * become 0 and 1.
     */
    public void removeClass(int index)
    {
        characterClassRows.remove(index);
        classesLayout.removeViewAt(index);
        playerCharacter.getChosenClassSubclasses().remove(index);
        AddEditCharactersHealthFragment.getCtx().removeClass(index);
        CharacterLevel level = playerCharacter.getLevel();
        if(playerCharacter.getChosenClassSubclasses().size() == 1)
        {
            characterClassRows.get(0).setLevel(level.getId());
            characterClassRows.get(0).setLevelEnabled(false);
            playerCharacter.getChosenClassSubclasses().get(0).setClassLevel(level.getLevel());
            AddEditCharactersHealthFragment.getCtx().updateClassLevel(0);
        }
        for(int i = 0; i < characterClassRows.size(); i++)
        {
            characterClassRows.get(i).setIndex(i);
        }
        // Proficiencies depend on the classes, so the proficiency pages are refreshed.
        updatePagesAffectedByClass();
    }

    public void selectNewlyCreatedClass(int classId, int row)
    {
        // Reloads the class list so a newly created class is available. Every row gets the new
        // list, but only the row that started the creation gets classId. The others get null.
        classesSource = ClassesTable.getClasses(AddEditCharacterActivity.getContext().getDB(), true);
        for(int i = 0; i < characterClassRows.size(); i++)
        {
            if(i == row)
            {
                characterClassRows.get(i).updateClassesAdapter(classesSource, classId);
            }
            else
            {
                characterClassRows.get(i).updateClassesAdapter(classesSource, null);
            }
        }
    }

    /**
     * Called when class creation is abandoned from the given row. The row restores its own
     * selection.
     */
    public void cancelNewClass(int row)
    {
        characterClassRows.get(row).cancelNewClass();
    }

    /**
     * Looks up the level for the given exp, records its id in currentLevelId and selects the
     * matching spinner item. The selection callback is left to the level listener.
     */
    private CharacterLevel setLevelByExp(int exp)
    {
        CharacterLevel cl = LevelsTable.getLevelByExp(exp, db);
        currentLevelId = cl.getId();
        for(int i = 0; i < levelsSource.size(); i++)
        {
            if(levelsSource.get(i).getId() == currentLevelId)
            {
                level.setSelection(i);
                break;
            }
        }
        return cl;
    }

    /**
     * Reads the abilities chosen in the first N score spinners, where N is the race's ability
     * count, and uses 0 for unused slots. Each ability id 1 to 6 is flagged if any slot holds it.
     * For example, with N = 2 and both spinners on id 1, the ids are 1,1,0,0,0,0, so only STR is
     * flagged and validateScoreIncreases later reports a missing choice.
     */
    private void setAbilityModifiers()
    {
        int numAbilitiesToChoose = playerCharacter.getRace().getTotalNumAbilities();
        int score1Id = numAbilitiesToChoose > 0 ? score1Source.get(score1.getSelectedItemPosition()).getId() : 0;
        int score2Id = numAbilitiesToChoose > 1 ? score2Source.get(score2.getSelectedItemPosition()).getId() : 0;
        int score3Id = numAbilitiesToChoose > 2 ? score3Source.get(score3.getSelectedItemPosition()).getId() : 0;
        int score4Id = numAbilitiesToChoose > 3 ? score4Source.get(score4.getSelectedItemPosition()).getId() : 0;
        int score5Id = numAbilitiesToChoose > 4 ? score5Source.get(score5.getSelectedItemPosition()).getId() : 0;
        int score6Id = numAbilitiesToChoose > 5 ? score6Source.get(score6.getSelectedItemPosition()).getId() : 0;

        playerCharacter.setStrRaceModified(isAbilityChosen(1, score1Id, score2Id, score3Id,
                score4Id, score5Id, score6Id));
        playerCharacter.setDexRaceModified(isAbilityChosen(2, score1Id, score2Id, score3Id,
                score4Id, score5Id, score6Id));
        playerCharacter.setConRaceModified(isAbilityChosen(3, score1Id, score2Id, score3Id,
                score4Id, score5Id, score6Id));
        playerCharacter.setIntRaceModified(isAbilityChosen(4, score1Id, score2Id, score3Id,
                score4Id, score5Id, score6Id));
        playerCharacter.setWisRaceModified(isAbilityChosen(5, score1Id, score2Id, score3Id,
                score4Id, score5Id, score6Id));
        playerCharacter.setChaRaceModified(isAbilityChosen(6, score1Id, score2Id, score3Id,
                score4Id, score5Id, score6Id));

        // Called after all six flags are set so the modifiers are recomputed from the complete
        // set.
        playerCharacter.updateAbilityRaceModifiers();
    }

    /**
     * Depends on each of these fragments having already set its static instance. A race change
     * affects ability scores, every proficiency list and the health page.
     */
    private void updatePagesAffectedByRace()
    {
        AddEditCharacterAbilityScoresFragment.getCtx().updateRace();
        AddEditCharacterAbilityScoresFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterArmorProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterWeaponProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterSkillProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterLanguageProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterToolProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharactersHealthFragment.getCtx().updateAbilityModifiers();
    }

    /**
     * A class change affects only the proficiency lists, so the ability scores and health are not
     * refreshed here.
     */
    private void updatePagesAffectedByClass()
    {
        AddEditCharacterAbilityScoresFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterArmorProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterWeaponProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterSkillProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterLanguageProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterToolProfsFragment.getCtx().updateRaceClassBackgroundProfs();
    }

    /**
     * Choosing which abilities the race raises changes only ability scores and the health values
     * derived from them.
     */
    private void updatePagesAffectedByAbilityAdjustments()
    {
        AddEditCharacterAbilityScoresFragment.getCtx().updateRace();
        AddEditCharactersHealthFragment.getCtx().updateAbilityModifiers();
    }

    @Override
    public void onResume()
    {
        // Each time the fragment resumes, the listeners switch to the database handle held by the
        // activity.
        db = AddEditCharacterActivity.getContext().getDB();
        super.onResume();
    }

    /**
     * Counts the flagged abilities. A repeated choice sets only one flag, so two spinners on the
     * same ability count as one. Returns an empty list when at least as many abilities are flagged
     * as the race requires, and one message otherwise.
     */
    public List<String> validateScoreIncreases()
    {
        List<String> errors = new ArrayList<>();
        int numAbilitiesToChoose = playerCharacter.getRace().getTotalNumAbilities();
        int numChosen = 0;
        numChosen += playerCharacter.isStrRaceModified() ? 1 : 0;
        numChosen += playerCharacter.isDexRaceModified() ? 1 : 0;
        numChosen += playerCharacter.isConRaceModified() ? 1 : 0;
        numChosen += playerCharacter.isIntRaceModified() ? 1 : 0;
        numChosen += playerCharacter.isWisRaceModified() ? 1 : 0;
        numChosen += playerCharacter.isChaRaceModified() ? 1 : 0;
        if(numChosen < numAbilitiesToChoose)
        {
            errors.add("choose " + numAbilitiesToChoose + " different abilities to increase by 1");
        }
        return errors;
    }

    /**
     * True when any of the six slot ids equals abilityId. Unused slots hold 0, which never matches
     * an ability id of 1 to 6.
     */
    private boolean isAbilityChosen(int abilityId, int score1Id, int score2Id, int score3Id,
                                    int score4Id, int score5Id, int score6Id)
    {
        return score1Id == abilityId || score2Id == abilityId ||
                score3Id == abilityId || score4Id == abilityId ||
                score5Id == abilityId || score6Id == abilityId;
    }
}
