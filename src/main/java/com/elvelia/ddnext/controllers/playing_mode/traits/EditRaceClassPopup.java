/*
 * Shows a full-screen dialog where the player changes the character's race and the split of levels
 * across classes. The constructor inflates the layout, builds one ClassLevels row per chosen class
 * through loadClasses and addClassLevel, and fills the race spinner from RacesTable with the
 * current race preselected. The classLevels list and the child views of classesLayout are kept
 * aligned by index, and removeClass, the ClassLevelPage callback, renumbers the rows after a
 * removal. On save, each row is read back into a ChosenClassSubclass and checked by validate.
 * After a yes/no confirmation the change is written with updateRaceClass and the playing activity
 * is restarted on the traits page.
 */
package com.elvelia.ddnext.controllers.playing_mode.traits;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.controllers.add_character.RaceDetailsPopup;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.class_levels.ClassLevelPage;
import com.elvelia.ddnext.controllers.playing_mode.class_levels.ClassLevels;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.PlayingPage;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class EditRaceClassPopup implements ClassLevelPage {
    /**
     * Same object as this; it is handed to every ClassLevels row as that row's ClassLevelPage.
     */
    private EditRaceClassPopup context;
    private Spinner races;
    private LinearLayout classesLayout;
    private LayoutInflater inflater;
    /**
     * Rows in display order; entry i must match child view i of classesLayout, because removeClass
     * removes the same index from both.
     */
    private List<ClassLevels> classLevels;
    private Button save;
    private AlertDialog dialog;
    private PlayerCharacter playerCharacter;
    /**
     * Spinner positions index into this list, so the selected position is turned into a race id
     * with racesSource.get(position).getId().
     */
    private List<RaceObject> racesSource;

    // Initialize
    public EditRaceClassPopup(LinearLayout parent, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        this.playerCharacter = playerCharacter;
        this.inflater = inflater;
        context = this;

        View edit_popup = inflater.inflate(R.layout.edit_race_class_popup,parent, false);

        races = ((Spinner) edit_popup.findViewById(R.id.spRace));
        classesLayout = ((LinearLayout) edit_popup.findViewById(R.id.llClasses));

        // A row is marked as the only class only when exactly one class is loaded.
        loadClasses(playerCharacter.getChosenClassSubclasses());

        // Set up races
        racesSource = RacesTable.getRacesSource(PlayingActivity.getContext().getDB(), false);
        RaceAdapter raceAdapter = new RaceAdapter(PlayingActivity.getContext(), android.R.layout.simple_spinner_item, racesSource);
        raceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        races.setAdapter(raceAdapter);
        // Moves the spinner to the position of the character's current race id, found with
        // Util.getSelectedRaceIndex.
        races.setSelection(Util.getSelectedRaceIndex(racesSource, playerCharacter.getRace().getId()));

        ((TextView)edit_popup.findViewById(R.id.tvRaceDetails)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the full race record by the id of whatever race is selected at click time,
                // not the character's saved race.
                new RaceDetailsPopup(classesLayout, inflater, RacesTable.getItem(racesSource.get(races.getSelectedItemPosition()).getId(), PlayingActivity.getContext().getDB()), PlayingActivity.getContext());
            }
        });

        ((Button)edit_popup.findViewById(R.id.btnAddClass)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new empty row gets index classLevels.size(), so with two rows present it
                // becomes index 2 at the end.
                addClassLevel(new ChosenClassSubclass(), classLevels.size(), false);
                // Runs after the add, so at least two rows exist and the first one can no longer
                // be the only class.
                classLevels.get(0).setIsOnlyClass(false);
            }
        });

        save = ((Button) edit_popup.findViewById(R.id.btnSave));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows are read before validation so the same list is both checked and, once the
                // user confirms, saved.
                final List<ChosenClassSubclass> newClasses = getNewClasses();
                if(validate(newClasses)){
                    DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SQLiteDatabase db = PlayingActivity.getContext().getDB();
                            int raceId = racesSource.get(races.getSelectedItemPosition()).getId();
                            // Starting health is taken from the first row only.
                            int initialHealth = classLevels.get(0).getHpAtFirstMod();
                            playerCharacter.updateRaceClass(db, newClasses, raceId, initialHealth);

                            // The activity is reopened with the character id and the traits page
                            // id, so the user returns to this page with freshly loaded stats.
                            Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
                            intent.putExtra("id", playerCharacter.getId());
                            intent.putExtra("page", PlayingPage.TRAITS.getPageId());

                            // The current playing activity is killed first, and the new one is
                            // started from MainActivity's context.
                            PlayingActivity.getContext().killActivity();
                            MainActivity.getContext().startActivity(intent);
                            dismiss();
                        }
                    };

                    // Nothing is written to the database until the user answers yes.
                    new YesNoDialog(PlayingActivity.getContext(), "Save", "Changing your race and class will change a lot of stats. Are you sure you want to continue?", yesListener).show();
                }

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog).setTitle("Race and Class")
                .setView(edit_popup);

        dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
        // Clearing these window flags lets views inside the dialog take focus and bring up the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    // Dismiss
    private void dismiss(){
        dialog.dismiss();
    }

    // Add Class Level
    private void addClassLevel(final ChosenClassSubclass chosenClassSubclass, final int index, boolean isOnlyClass){
        ClassLevels classLevel = new ClassLevels(classesLayout, inflater, playerCharacter, chosenClassSubclass, index, context, isOnlyClass);
        classLevels.add(classLevel);
        classesLayout.addView(classLevel.getView());
    }

    // Load Classes
    private void loadClasses(List<ChosenClassSubclass> chosenClassSubclasses){
        classesLayout.removeAllViews();
        classLevels = new ArrayList<>();

        for(int i = 0; i < chosenClassSubclasses.size(); i++){
            ChosenClassSubclass chosenClassSubclass = chosenClassSubclasses.get(i);
            addClassLevel(chosenClassSubclass, i, chosenClassSubclasses.size() == 1);
        }
    }

    // Validation
    private boolean validate(List<ChosenClassSubclass> newClasses){
        List<String> errorItems = new ArrayList<>();
        boolean valid = true;

        boolean classChosenTwice = false;

        // Compares every ordered pair of rows by class id. Both breaks stop at the first match, so
        // the duplicate message is added only once.
        for(int i = 0; i < newClasses.size(); i++){
            for(int j = 0; j < newClasses.size(); j++){
                if(i == j) continue;

                if(newClasses.get(i).getCharacterClass().getId() == newClasses.get(j).getCharacterClass().getId()){
                    errorItems.add("you can not choose the same class twice");
                    classChosenTwice = true;
                    valid = false;
                    break;
                }
            }
            if(classChosenTwice){
                break;
            }
        }

        int characterLevel = playerCharacter.getLevel().getLevel();
        int classLevel = getTotalClassLevels();

        if(classLevel != characterLevel){
            errorItems.add("all class levels together must equal the character level");
            valid = false;
        }

        List<String> classErrors = getHealthErrorItems();

        // Row errors can only turn valid false and never turn an earlier failure back into true.
        valid = valid && classErrors.size() == 0;

        for(int i = 0; i < classErrors.size(); i++){
            errorItems.add(classErrors.get(i));
        }

        if(!valid){
            new ErrorMessagePopup(null, inflater, "Please fix the following items:", errorItems, PlayingActivity.getContext());
        }

        return valid;
    }

    // Get Total Class Levels
    private int getTotalClassLevels(){
        // Sums the level of each row; rows at 3 and 2 give 5, which must equal the character
        // level.
        int classLevelTotal = 0;

        for(int i = 0; i < classLevels.size(); i++){
            classLevelTotal += classLevels.get(i).getClassLevel();
        }

        return classLevelTotal;
    }

    // Get Health Error Items
    private List<String> getHealthErrorItems(){
        // Flattens each row's validateClass messages into one list, keeping row order.
        List<String> errorItems = new ArrayList<>();

        for(int i = 0; i < classLevels.size(); i++){
            List<String> classLevelErrors = classLevels.get(i).validateClass();

            for(int j = 0; j < classLevelErrors.size(); j++){
                errorItems.add(classLevelErrors.get(j));
            }
        }

        return errorItems;
    }

    // Get New Classes
    private List<ChosenClassSubclass> getNewClasses(){
        List<ChosenClassSubclass> result = new ArrayList<>();

        for(int i = 0; i < classLevels.size(); i++){
            result.add(classLevels.get(i).saveChosenClassSubclass());
        }

        return result;
    }

    // Remove Class Entry
    @Override
    public void removeClass(int index) {
        // The list entry and the view are removed at the same index so the two stay aligned.
        classLevels.remove(index);
        classesLayout.removeViewAt(index);

        // Afterwards the first row is marked as the only class when a single row remains.
        classLevels.get(0).setIsOnlyClass(classLevels.size() == 1);

        // Renumbers the remaining rows so each row's stored index equals its position. Removing
        // index 0 of three rows turns the old 1 and 2 into 0 and 1.
        for(int i = 0; i < classLevels.size(); i++){
            classLevels.get(i).setIndex(i);
        }
    }
}
