/*
 * Shows a full-screen dialog where the player picks a background for a character, or types a
 * free-form one, and saves it. The background spinner drives everything: each selection either
 * reveals the free-text fields or loads the chosen background and rebuilds the variation,
 * personality, ideal, bond and flaw spinners. Only on the first real background selection are the
 * character's stored choices restored into those spinners. The two personality spinners share
 * state through their adapters' hiding indexes, so each hides the entry picked in the other. Save
 * runs validation, copies the selections onto the character, persists them and asks the activity
 * to refresh.
 */
package com.elvelia.ddnext.controllers.playing_mode.traits;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.BackgroundDetailAdapter;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.RaceObject;

import java.util.ArrayList;
import java.util.List;

public class EditBackgroundPopup {
    /**
     * Kept as a field so the save click listener can dismiss the dialog once validation passes.
     */
    private AlertDialog dialog;
    /**
     * Kept for validate(), which passes it to the error popup.
     */
    private LayoutInflater inflater;

    private LinearLayout backgroundTraitsLayout,
            variationsLayout,
            otherBackgroundLayout;
    private Spinner variations;
    private Spinner personalities;
    private Spinner personalitiesTwo;
    private Spinner ideals;
    private Spinner bonds;
    private Spinner flaws;
    private Spinner background;
    private EditText otherBackground;
    private EditText otherPersonality;
    private EditText otherIdeals;
    private EditText otherBond;
    private EditText otherFlaws;
    private EditText bio;
    private Button saveBtn;

    private PlayerCharacter playerCharacter;

    /**
     * Lists backing the spinners, indexed by spinner position; the detail lists are replaced each
     * time a background with an id is selected.
     */
    private List<RaceObject> backgroundSource;
    private List<BackgroundDetail> variationsSource;
    private List<BackgroundDetail> personalitiesSource;
    private List<BackgroundDetail> personalitiesTwoSource;
    private List<BackgroundDetail> idealsSource;
    private List<BackgroundDetail> bondsSource;
    private List<BackgroundDetail> flawsSource;

    /**
     * Kept as fields because each personality listener updates the other spinner's adapter, and
     * the selected items are read back through them.
     */
    private BackgroundDetailAdapter personalityAdapter;
    private BackgroundDetailAdapter personalityTwoAdapter;

    /**
     * Set in the constructor and cleared on the first background selection that has an id, so
     * stored choices are restored only once.
     */
    private boolean initializing;
    /**
     * Each of these flags makes its personality listener skip one callback, the one caused by the
     * initial selection, so that callback does not overwrite the hiding indexes set during
     * restore.
     */
    private boolean initializingPersonality;
    private boolean initializingPersonality2;

    public EditBackgroundPopup(LinearLayout parent, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        this.playerCharacter = playerCharacter;
        this.inflater = inflater;
        initializing = true;

        View layout = inflater.inflate(R.layout.edit_background_popup, parent, false);
        SQLiteDatabase db = PlayingActivity.getContext().getDB();

        backgroundTraitsLayout = (LinearLayout)layout.findViewById(R.id.llBackgroundTraits);
        variationsLayout = (LinearLayout)layout.findViewById(R.id.llVariation);
        variations = (Spinner)layout.findViewById(R.id.spVariation);
        personalities = (Spinner)layout.findViewById(R.id.spPersonality);
        personalitiesTwo = (Spinner)layout.findViewById(R.id.spPersonalityTwo);
        ideals = (Spinner)layout.findViewById(R.id.spIdeal);
        bonds = (Spinner)layout.findViewById(R.id.spBond);
        flaws = (Spinner)layout.findViewById(R.id.spFlaw);
        saveBtn = (Button)layout.findViewById(R.id.btnSave);
        background = (Spinner) layout.findViewById(R.id.spBackground);
        // Entries with a null id stand for the free-text background; the listener and
        // setCharacterBackground branch on that.
        backgroundSource = BackgroundsTable.getParentBackgroundsSource(db, false, false, true);

        RaceAdapter backgroundAdapter = new RaceAdapter(PlayingActivity.getContext(), android.R.layout.simple_spinner_item, backgroundSource);
        backgroundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        background.setAdapter(backgroundAdapter);

        // other
        otherBackgroundLayout = (LinearLayout)layout.findViewById(R.id.llOtherBackground);
        otherBackground = (EditText)layout.findViewById(R.id.etBackground);
        otherPersonality = (EditText)layout.findViewById(R.id.etPersonality);
        otherIdeals = (EditText)layout.findViewById(R.id.etIdeals);
        otherBond = (EditText)layout.findViewById(R.id.etBonds);
        otherFlaws = (EditText)layout.findViewById(R.id.etFlaws);
        // end other

        bio = (EditText)layout.findViewById(R.id.etBio);

        // Spinners call this for their initial position as well as for user choices, so the
        // setSelection near the end of the constructor also passes through here.
        background.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RaceObject traitBackground = backgroundSource.get(position);
                // A null id shows the free-text fields and hides the trait spinners; any other id
                // does the reverse.
                backgroundTraitsLayout.setVisibility(traitBackground.getId() != null ? View.VISIBLE : View.GONE);
                otherBackgroundLayout.setVisibility(traitBackground.getId() == null ? View.VISIBLE : View.GONE);
                if (traitBackground.getId() != null) {
                    SQLiteDatabase db = PlayingActivity.getContext().getDB();
                    Background background = BackgroundsTable.getBackground(traitBackground.getId(), db);

                    variationsSource = background.getAllVariations();
                    personalitiesSource = background.getAllPersonalities();
                    // Fetched a second time so each personality spinner gets its own list;
                    // setPersonalityAdapter searches these lists by id to find hiding indexes.
                    personalitiesTwoSource = background.getAllPersonalities();
                    idealsSource = background.getAllIdeals();
                    bondsSource = background.getAllBonds();
                    flawsSource = background.getAllFlaws();

                    // When the background has no variations the row stays hidden and
                    // setCharacterBackground stores variation 0.
                    variationsLayout.setVisibility(variationsSource.size() != 0 ? View.VISIBLE : View.GONE);

                    BackgroundDetailAdapter variationsAdapter = new BackgroundDetailAdapter(PlayingActivity.getContext(),
                            android.R.layout.simple_spinner_item,
                            variationsSource);
                    variationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    variations.setAdapter(variationsAdapter);

                    personalityAdapter = new BackgroundDetailAdapter(PlayingActivity.getContext(),
                            android.R.layout.simple_spinner_item,
                            personalitiesSource);
                    personalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    personalities.setAdapter(personalityAdapter);

                    personalityTwoAdapter = new BackgroundDetailAdapter(PlayingActivity.getContext(),
                            android.R.layout.simple_spinner_item,
                            personalitiesTwoSource);
                    personalityTwoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    personalitiesTwo.setAdapter(personalityTwoAdapter);

                    BackgroundDetailAdapter idealAdapter = new BackgroundDetailAdapter(PlayingActivity.getContext(),
                            android.R.layout.simple_spinner_item,
                            idealsSource);
                    idealAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    ideals.setAdapter(idealAdapter);

                    BackgroundDetailAdapter bondAdapter = new BackgroundDetailAdapter(PlayingActivity.getContext(),
                            android.R.layout.simple_spinner_item,
                            bondsSource);
                    bondAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bonds.setAdapter(bondAdapter);

                    BackgroundDetailAdapter flawAdapter = new BackgroundDetailAdapter(PlayingActivity.getContext(),
                            android.R.layout.simple_spinner_item,
                            flawsSource);
                    flawAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    flaws.setAdapter(flawAdapter);

                    // Runs at most once. If the first selection is the free-text entry, the flag
                    // stays set until a real background is picked; later changes of background
                    // leave the new spinners at their default positions.
                    if (initializing) {
                        initializing = false;
                        initializingPersonality = true;
                        initializingPersonality2 = true;
                        variations.setSelection(Util.getSelectedBackgroundTraitIndex(variationsSource, playerCharacter.getChosenVariation()));
                        int personalityPosition = Util.getSelectedBackgroundTraitIndex(personalitiesSource, playerCharacter.getChosenPersonality());
                        int personalityPosition2 = Util.getSelectedBackgroundTraitIndex(personalitiesTwoSource, playerCharacter.getChosenPersonalityTwo());

                        boolean bothAreFirstItem = personalityPosition == 0 && personalityPosition2 == 0;
                        // Each personality adapter hides the entry chosen in the other spinner.
                        // When both stored choices resolve to index 0, the first spinner hides
                        // index 1 instead, so both spinners can still select position 0 and show
                        // different items.
                        personalityAdapter.setHidingIndex(bothAreFirstItem ? 1 : personalityPosition2);
                        personalityTwoAdapter.setHidingIndex(personalityPosition);

                        // The adjustment treats the hidden entry as removed from the spinner's
                        // positions, so an index past the other spinner's choice moves down by
                        // one. Example: stored positions 2 and 5 give first selection 2 (hiding 5)
                        // and second selection 4 (hiding 2).
                        if (personalityPosition < personalityPosition2) {
                            personalityPosition2 -= 1;
                        } else if (personalityPosition2 < personalityPosition) {
                            personalityPosition -= 1;
                        }

                        personalities.setSelection(personalityPosition);
                        personalitiesTwo.setSelection(personalityPosition2);
                        ideals.setSelection(Util.getSelectedBackgroundTraitIndex(idealsSource, playerCharacter.getChosenIdeal()));
                        bonds.setSelection(Util.getSelectedBackgroundTraitIndex(bondsSource, playerCharacter.getChosenBond()));
                        flaws.setSelection(Util.getSelectedBackgroundTraitIndex(flawsSource, playerCharacter.getChosenFlaw()));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // After the first callback, a user choice here finds the chosen detail's index in the
        // second spinner's full list and hides it there.
        personalities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read through the adapter rather than the source list because the adapter's
                // positions account for its hidden entry.
                BackgroundDetail selection = personalityAdapter.getItem(position);
                if (!initializingPersonality) {
                    setPersonalityAdapter(personalityTwoAdapter, selection.getId(), personalitiesTwoSource);
                }
                initializingPersonality = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Mirror of the listener above: a choice here hides the same detail in the first
        // personality spinner.
        personalitiesTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BackgroundDetail selection = personalityTwoAdapter.getItem(position);
                if (!initializingPersonality2) {
                    setPersonalityAdapter(personalityAdapter, selection.getId(), personalitiesSource);
                }
                initializingPersonality2 = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The dialog is only dismissed when validate() succeeds, so a failed save leaves the
        // user's input in place.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    save();
                    dialog.dismiss();
                }
            }
        });

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Edit Background")
                .setView(layout)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);

        // initialize the fields
        otherBackground.setText(playerCharacter.getBackground());
        // All free-text fields are filled even when a background with an id is selected, because
        // their values are only overwritten on save in free-text mode.
        otherPersonality.setText(playerCharacter.getPersonality());
        otherIdeals.setText(playerCharacter.getIdeals());
        otherBond.setText(playerCharacter.getBonds());
        otherFlaws.setText(playerCharacter.getFlaws());
        bio.setText(playerCharacter.getBio());

        Background playerBackground = playerCharacter.getChosenBackground();
        // a new character starts on the first entry, an existing one without a match on the last
        int selection = 0;
        // Character id 0 is treated as a new character. For an existing one, -1 marks "no match",
        // which also covers a character with no chosen background.
        if (playerCharacter.getId() != 0) {
            selection = -1;
            if (playerBackground != null) {
                for (int i = 0; i < backgroundSource.size(); i++) {
                    RaceObject backgroundObject = backgroundSource.get(i);
                    // Entries with a null id are skipped before intValue() is called, which would
                    // throw on them.
                    if (backgroundObject.getId() != null &&
                            backgroundObject.getId().intValue() == playerBackground.getId()) {
                        selection = i;
                        break;
                    }
                }
            }
        }

        // This selection fires the background listener, which builds the trait spinners and
        // restores stored choices, so it must come after all listeners are attached.
        if (selection == -1) {
            background.setSelection(backgroundSource.size() - 1);
        } else {
            background.setSelection(selection);
        }

        // set focus on the first field
        otherBackground.requestFocus();
    }

    /**
     * Scans the full list for the detail with the given id and makes its index the hidden one in
     * the adapter; if no detail matches, the adapter is left unchanged.
     */
    private void setPersonalityAdapter(BackgroundDetailAdapter adapter, int id, List<BackgroundDetail> personalities) {
        for (int i = 0; i < personalities.size(); i++) {
            BackgroundDetail detail = personalities.get(i);
            if (detail.getId() == id) {
                adapter.setHidingIndex(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only one rule is checked: with a real background, the two personality spinners must resolve
     * to different detail ids. The free-text mode always passes.
     */
    private boolean validate() {
        boolean validated = true;
        List<String> errorMessages = new ArrayList<String>();

        RaceObject traitBackground = backgroundSource.get(background.getSelectedItemPosition());
        if (traitBackground.getId() != null &&
                personalityAdapter.getItem(personalities.getSelectedItemPosition()).getId() ==
                        personalityTwoAdapter.getItem(personalitiesTwo.getSelectedItemPosition()).getId()) {
            validated = false;
            errorMessages.add("choose two different personalities");
        }

        if (!validated) {
            // On failure, the messages are shown in a separate popup and false keeps the edit
            // dialog open.
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errorMessages, PlayingActivity.getContext());
        }

        return validated;
    }

    /**
     * The character is updated in memory first, then written to the database, then the activity
     * redraws the background section; the write would store stale values if the order were
     * reversed.
     */
    private void save() {
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        setCharacterBackground();
        playerCharacter.updateBackgroundInfo(db);
        PlayingActivity.getContext().updateBackground();
    }

    public void setCharacterBackground() {
        // Selected positions are mapped back through the same lists or adapters that feed each
        // spinner.
        RaceObject selectedBackgroundObject = backgroundSource.get(background.getSelectedItemPosition());

        if (selectedBackgroundObject.getId() != null) {
            BackgroundDetail variation = null;
            if (variationsSource.size() != 0) {
                variation = variationsSource.get(variations.getSelectedItemPosition());
            }

            BackgroundDetail selectedPersonality = personalityAdapter.getItem(personalities.getSelectedItemPosition());
            BackgroundDetail selectedPersonalityTwo = personalityTwoAdapter.getItem(personalitiesTwo.getSelectedItemPosition());
            BackgroundDetail selectedIdeal = idealsSource.get(ideals.getSelectedItemPosition());
            BackgroundDetail selectedBond = bondsSource.get(bonds.getSelectedItemPosition());
            BackgroundDetail selectedFlaw = flawsSource.get(flaws.getSelectedItemPosition());
            SQLiteDatabase db = PlayingActivity.getContext().getDB();
            // The full background is read again from the database by id instead of being reused
            // from the listener.
            playerCharacter.setChosenBackground(BackgroundsTable.getBackground(selectedBackgroundObject.getId(), db));

            if (variation == null) {
                playerCharacter.setChosenVariation(0);
            } else {
                playerCharacter.setChosenVariation(variation.getId());
            }

            // Personality items come from the adapters because their positions skip a hidden
            // entry; the other spinners show their lists unchanged, so the source lists are
            // indexed directly.
            playerCharacter.setChosenPersonality(selectedPersonality.getId());
            playerCharacter.setChosenPersonalityTwo(selectedPersonalityTwo.getId());
            playerCharacter.setChosenIdeal(selectedIdeal.getId());
            playerCharacter.setChosenBond(selectedBond.getId());
            playerCharacter.setChosenFlaw(selectedFlaw.getId());
        }
        else {
            // In free-text mode every chosen id is reset to 0 and the typed text is stored
            // instead. In the other branch the free-text values are left as they were.
            playerCharacter.setChosenBackground(null);
            playerCharacter.setChosenVariation(0);
            playerCharacter.setChosenPersonality(0);
            playerCharacter.setChosenPersonalityTwo(0);
            playerCharacter.setChosenIdeal(0);
            playerCharacter.setChosenBond(0);
            playerCharacter.setChosenFlaw(0);

            // other background
            playerCharacter.setBackground(otherBackground.getText().toString());
            playerCharacter.setPersonality(otherPersonality.getText().toString());
            playerCharacter.setIdeals(otherIdeals.getText().toString());
            playerCharacter.setBonds(otherBond.getText().toString());
            playerCharacter.setFlaws(otherFlaws.getText().toString());
        }

        // The bio is stored in both modes.
        playerCharacter.setBio(bio.getText().toString());
    }
}
