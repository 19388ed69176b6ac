/*
 * Builds the background step of the character editor. The player picks a background from the
 * database, then a variation, two personality traits, an ideal, a bond and a flaw from spinners;
 * picking the entry whose id is null switches to free-text fields instead. onCreateView wires
 * every view to the PlayerCharacter held by AddEditCharacterActivity and selects the saved
 * background. That selection's listener rebuilds the detail spinners, restores the saved choices
 * once, and refreshes the proficiency pages. validate and setCharacterBackground later read the
 * spinners back, and the two personality spinners hide each other's pick so the same trait can't
 * be chosen twice.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.BackgroundDetailAdapter;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

public class AddEditCharacterTraitsFragment extends Fragment{
    /**
     * Set to the newest instance in onCreateView so other pages can reach this one through getCtx;
     * it stays null until the first view is created.
     */
    private static AddEditCharacterTraitsFragment context;

    public static AddEditCharacterTraitsFragment getCtx() {
        return context;
    }

    /**
     * True from view creation until the first background selection is handled, so the saved trait
     * choices are restored once and later background changes start from the first entries.
     */
    private boolean initializing;

    private EditText otherBackground, otherPersonality, otherIdeals, otherBond, otherFlaws, bio;
    private LinearLayout llOtherBackground, backgroundTraitsLayout, variationsLayout;
    private Spinner background, personalities, personalitiesTwo, variations, ideals, bonds, flaws;

    /**
     * Kept as fields because the personality listeners, validate and setCharacterBackground read
     * items through these adapters, which account for the hidden entry, rather than through the
     * raw source lists.
     */
    private BackgroundDetailAdapter personalityAdapter, personalityTwoAdapter;

    private List<RaceObject> backgroundSource;
    private List<BackgroundDetail> variationsSource, personalitiesSource, personalitiesTwoSource, idealsSource, bondsSource, flawsSource;

    PlayerCharacter playerCharacter;

    /**
     * Each flag skips one pass of the matching personality listener: the callback fired by the
     * restore's setSelection, so the hiding indexes set during the restore aren't recomputed.
     */
    private boolean initializingPersonality;
    private boolean initializingPersonality2;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;

        initializing = true;

        SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();

        playerCharacter = AddEditCharacterActivity.getContext().getPlayerCharacter();

        View v = inflater.inflate(R.layout.add_character_traits, container, false);

        backgroundTraitsLayout = (LinearLayout)v.findViewById(R.id.llBackgroundTraits);
        variationsLayout = (LinearLayout)v.findViewById(R.id.llVariation);

        variations = (Spinner)v.findViewById(R.id.spVariation);

        personalities = (Spinner)v.findViewById(R.id.spPersonality);
        personalitiesTwo = (Spinner)v.findViewById(R.id.spPersonalityTwo);

        ideals = (Spinner)v.findViewById(R.id.spIdeal);
        bonds = (Spinner)v.findViewById(R.id.spBond);
        flaws = (Spinner)v.findViewById(R.id.spFlaw);

        final TextView backgroundDetails = (TextView) v.findViewById(R.id.tvBackgroundDetails);
        backgroundDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new BackgroundDetailsPopup(backgroundTraitsLayout, inflater, playerCharacter.getChosenBackground());
            }
        });

        background = (Spinner)v.findViewById(R.id.spBackground);
        // Every entry here becomes one spinner row; a row whose id is null stands for a background
        // without database details and is handled apart throughout the fragment.
        backgroundSource = BackgroundsTable.getParentBackgroundsSource(db, false, false, true);
        RaceAdapter backgroundAdapter = new RaceAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, backgroundSource);
        backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        background.setAdapter(backgroundAdapter);

        llOtherBackground = (LinearLayout)v.findViewById(R.id.llOtherBackground);
        otherBackground = (EditText)v.findViewById(R.id.etBackground);
        otherPersonality = (EditText)v.findViewById(R.id.etPersonality);
        otherIdeals = (EditText)v.findViewById(R.id.etIdeals);
        otherBond = (EditText)v.findViewById(R.id.etBonds);
        otherFlaws = (EditText)v.findViewById(R.id.etFlaws);

        bio = (EditText)v.findViewById(R.id.etBio);

        background.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The background adapter is built on backgroundSource with no hiding, so the
                // spinner position indexes this list directly.
                RaceObject selectedItem = backgroundSource.get(position);

                // A database background shows the trait spinners and the details link; the null-id
                // entry shows only the free-text block.
                backgroundTraitsLayout.setVisibility(selectedItem.getId() != null ? View.VISIBLE : View.GONE);
                llOtherBackground.setVisibility(selectedItem.getId() == null ? View.VISIBLE : View.GONE);
                backgroundDetails.setVisibility(selectedItem.getId() == null ? View.GONE : View.VISIBLE);

                if (selectedItem.getId() != null) {
                    // The background is loaded again on every selection so the spinners always
                    // match the current database row.
                    SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
                    Background selectedBackground = BackgroundsTable.getBackground(selectedItem.getId(), db);

                    variationsSource = selectedBackground.getAllVariations();
                    personalitiesSource = selectedBackground.getAllPersonalities();
                    personalitiesTwoSource = selectedBackground.getAllPersonalities();
                    idealsSource = selectedBackground.getAllIdeals();
                    bondsSource = selectedBackground.getAllBonds();
                    flawsSource = selectedBackground.getAllFlaws();

                    // When the background has no variations the row is hidden;
                    // setCharacterBackground then stores variation 0 instead of reading the
                    // spinner.
                    variationsLayout.setVisibility(variationsSource.size() != 0 ? View.VISIBLE : View.GONE);

                    BackgroundDetailAdapter variationAdapter = new BackgroundDetailAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, variationsSource);
                    variationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variations.setAdapter(variationAdapter);

                    // New adapters replace the old ones each time the background changes, which
                    // resets every detail spinner to its first entry unless the restore below sets
                    // a selection.
                    personalityAdapter = new BackgroundDetailAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, personalitiesSource);
                    personalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    personalities.setAdapter(personalityAdapter);

                    personalityTwoAdapter = new BackgroundDetailAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, personalitiesTwoSource);
                    personalityTwoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    personalitiesTwo.setAdapter(personalityTwoAdapter);

                    BackgroundDetailAdapter idealsAdapter = new BackgroundDetailAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, idealsSource);
                    idealsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ideals.setAdapter(idealsAdapter);

                    BackgroundDetailAdapter bondsAdapter = new BackgroundDetailAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, bondsSource);
                    bondsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bonds.setAdapter(bondsAdapter);

                    BackgroundDetailAdapter flawsAdapter = new BackgroundDetailAdapter(AddEditCharacterActivity.getContext(), android.R.layout.simple_spinner_item, flawsSource);
                    flawsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    flaws.setAdapter(flawsAdapter);

                    // Only the first selection after view creation copies the character's saved
                    // ids into the spinners, turning each id into a position in its source list.
                    if (initializing) {
                        initializing = false;
                        initializingPersonality = true;
                        initializingPersonality2 = true;

                        variations.setSelection(Util.getSelectedBackgroundTraitIndex(variationsSource, playerCharacter.getChosenVariation()));

                        int personalityIndex = Util.getSelectedBackgroundTraitIndex(personalitiesSource, playerCharacter.getChosenPersonality());
                        int personalityTwoIndex = Util.getSelectedBackgroundTraitIndex(personalitiesTwoSource, playerCharacter.getChosenPersonalityTwo());
                        // With both indexes 0, each spinner would hide entry 0, and both would
                        // then show entry 1 at position 0, the same trait; hiding entry 1 in the
                        // first spinner instead leaves it on entry 0 while the second shows entry
                        // 1.
                        boolean overLap = personalityIndex == 0 && personalityTwoIndex == 0;

                        // each spinner hides the entry picked in the other one, so positions after the hidden entry shift down by one
                        personalityAdapter.setHidingIndex(overLap ? 1 : personalityTwoIndex);
                        personalityTwoAdapter.setHidingIndex(personalityIndex);

                        // Example: saved indexes 3 and 1. The first spinner hides entry 1, so
                        // entry 3 sits at position 2 and personalityIndex becomes 2; the second
                        // hides entry 3, which comes after entry 1, so 1 stays. Equal indexes need
                        // no shift.
                        if (personalityIndex < personalityTwoIndex)
                            personalityTwoIndex -= 1;
                        else if (personalityTwoIndex < personalityIndex)
                            personalityIndex -= 1;

                        personalities.setSelection(personalityIndex);
                        personalitiesTwo.setSelection(personalityTwoIndex);

                        ideals.setSelection(Util.getSelectedBackgroundTraitIndex(idealsSource, playerCharacter.getChosenIdeal()));
                        bonds.setSelection(Util.getSelectedBackgroundTraitIndex(bondsSource, playerCharacter.getChosenBond()));
                        flaws.setSelection(Util.getSelectedBackgroundTraitIndex(flawsSource, playerCharacter.getChosenFlaw()));
                    }

                    // Stored here too, not just in setCharacterBackground, so the proficiency
                    // pages refreshed next see the new background straight away.
                    playerCharacter.setChosenBackground(selectedBackground);
                } else {
                    playerCharacter.setChosenBackground(null);
                }

                // Runs for both branches, so switching to the null-id entry also clears background
                // proficiencies on the other pages.
                updatePagesAffectedByBackground();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        personalities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, not the source list, because the position
                // counts past the entry hidden in this spinner.
                int selectedId = personalityAdapter.getItem(position).getId();

                if(!initializingPersonality){
                    // Hides this pick in the second spinner so the player can't choose the same
                    // trait in both.
                    setPersonalityAdapter(personalityTwoAdapter, selectedId, personalitiesTwoSource);
                }

                // Cleared after any callback, so only the first selection after a restore is
                // skipped.
                initializingPersonality = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        personalitiesTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId = personalityTwoAdapter.getItem(position).getId();

                if(!initializingPersonality2){
                    // Mirror of the first spinner: this pick becomes the entry hidden in the first
                    // spinner.
                    setPersonalityAdapter(personalityAdapter, selectedId, personalitiesSource);
                }

                initializingPersonality2 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Each free-text field hands the character setter to DelayedTextWatcher with 250L and the
        // hosting Activity; the watchers are attached before the fields are filled below.
        otherBackground.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.setBackground(otherBackground.getText().toString());
            }
        }, (Activity) otherBackground.getContext()));

        otherPersonality.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.setPersonality(otherPersonality.getText().toString());
            }
        }, (Activity) otherPersonality.getContext()));

        otherIdeals.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.setIdeals(otherIdeals.getText().toString());
            }
        }, (Activity) otherIdeals.getContext()));

        otherBond.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.setBonds(otherBond.getText().toString());
            }
        }, (Activity) otherBond.getContext()));

        otherFlaws.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.setFlaws(otherFlaws.getText().toString());
            }
        }, (Activity) otherFlaws.getContext()));

        bio.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                playerCharacter.setBio(bio.getText().toString());
            }
        }, (Activity) bio.getContext()));

        // Filling the fields after the watchers are attached makes each watcher fire and write the
        // same saved text back to the character.
        otherBackground.setText(playerCharacter.getBackground());
        otherPersonality.setText(playerCharacter.getPersonality());
        otherIdeals.setText(playerCharacter.getIdeals());
        otherBond.setText(playerCharacter.getBonds());
        otherFlaws.setText(playerCharacter.getFlaws());
        bio.setText(playerCharacter.getBio());

        Background chosenBackground = playerCharacter.getChosenBackground();

        // A new character, whose id is 0, starts on the first background; a saved one starts from
        // -1 and is searched for its chosen background by id.
        int currentBackground = 0;

        if(playerCharacter.getId() != 0) {
            currentBackground = -1;

            if (chosenBackground != null) {
                for (int l = 0; l < backgroundSource.size(); l++) {
                    RaceObject race = backgroundSource.get(l);

                    // Null entries and the null-id row are skipped, because intValue on a null id
                    // would throw.
                    if (race != null && race.getId() != null && race.getId().intValue() == chosenBackground.getId()) {
                        currentBackground = l;

                        break;
                    }
                }
            }
        }

        // A saved character whose background is null or isn't in the list falls back to the last
        // entry.
        if(currentBackground == -1){
            int index = backgroundSource.size() - 1;

            background.setSelection(index);
        } else {
            // This selection fires the background listener above, which performs the one-time
            // restore.
            background.setSelection(currentBackground);
        }

        return v;
    }

    /**
     * The index parameter holds a trait id: the loop finds that id's position in source and makes
     * it the adapter's hidden entry. An id not in the list leaves the adapter unchanged.
     */
    private void setPersonalityAdapter(BackgroundDetailAdapter adapter, int index, List<BackgroundDetail> source){
        for (int i = 0; i < source.size(); i++) {
            int personalityId = source.get(i).getId();

            if(personalityId == index){
                adapter.setHidingIndex(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Relies on getCtx of each of the six proficiency fragments returning an instance, since a
     * method is called on each result.
     */
    private void updatePagesAffectedByBackground(){
        AddEditCharacterAbilityScoresFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterArmorProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterWeaponProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterSkillProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterLanguageProfsFragment.getCtx().updateRaceClassBackgroundProfs();
        AddEditCharacterToolProfsFragment.getCtx().updateRaceClassBackgroundProfs();
    }

    /**
     * Returns an empty list when the choices are acceptable. The only check is that both
     * personality spinners hold different traits, and it runs only when a database background is
     * selected.
     */
    public List<String> validate(){
        List<String> validationErrors = new ArrayList<>();

        RaceObject selectedBackground = backgroundSource.get(background.getSelectedItemPosition());

        if (selectedBackground.getId() != null) {
            // Read through the adapters so positions shifted by the hidden entry still map to the
            // right traits.
            BackgroundDetail selectedPersonality = personalityAdapter.getItem(personalities.getSelectedItemPosition());
            BackgroundDetail selectedPersonality2 = personalityTwoAdapter.getItem(personalitiesTwo.getSelectedItemPosition());

            if (selectedPersonality.getId() == selectedPersonality2.getId())
                validationErrors.add("choose two different personalities");
        }

        return validationErrors;
    }

    /**
     * Copies the current spinner choices into the character as ids. The null-id entry clears the
     * background and sets every trait id to 0, the same value used for a missing variation.
     */
    public void setCharacterBackground() {
        RaceObject selectedItem = backgroundSource.get(background.getSelectedItemPosition());

        if (selectedItem.getId() != null) {
            // Variations, ideals, bonds and flaws hide no entries, so their spinner positions
            // index the source lists directly; only the personalities go through their adapters.
            BackgroundDetail selectedBackgroundVariation = variationsSource.size() == 0 ? null : variationsSource.get(variations.getSelectedItemPosition());
            BackgroundDetail selectedPersonality = personalityAdapter.getItem(personalities.getSelectedItemPosition());
            BackgroundDetail selectedPersonality2 = personalityTwoAdapter.getItem(personalitiesTwo.getSelectedItemPosition());
            BackgroundDetail selectedIdeal = idealsSource.get(ideals.getSelectedItemPosition());
            BackgroundDetail selectedBond = bondsSource.get(bonds.getSelectedItemPosition());
            BackgroundDetail selectedFlaw = flawsSource.get(flaws.getSelectedItemPosition());

            SQLiteDatabase db = AddEditCharacterActivity.getContext().getDB();
            // Loaded again from the database rather than reusing the object set by the selection
            // listener, so the stored background matches the spinner at the moment of the call.
            Background chosenBackground = BackgroundsTable.getBackground(selectedItem.getId(), db);
            playerCharacter.setChosenBackground(chosenBackground);

            if (selectedBackgroundVariation == null) {
                playerCharacter.setChosenVariation(0);
            } else {
                playerCharacter.setChosenVariation(selectedBackgroundVariation.getId());
            }

            playerCharacter.setChosenPersonality(selectedPersonality.getId());
            playerCharacter.setChosenPersonalityTwo(selectedPersonality2.getId());
            playerCharacter.setChosenIdeal(selectedIdeal.getId());
            playerCharacter.setChosenBond(selectedBond.getId());
            playerCharacter.setChosenFlaw(selectedFlaw.getId());
        } else {
            playerCharacter.setChosenBackground(null);
            playerCharacter.setChosenVariation(0);
            playerCharacter.setChosenPersonality(0);
            playerCharacter.setChosenPersonalityTwo(0);
            playerCharacter.setChosenIdeal(0);
            playerCharacter.setChosenBond(0);
            playerCharacter.setChosenFlaw(0);
        }
    }
}
