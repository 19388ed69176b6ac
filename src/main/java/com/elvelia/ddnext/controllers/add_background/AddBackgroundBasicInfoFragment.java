/*
 * Builds the first page of the add-background flow: name, description and a parent-background
 * spinner, all editing the Background held by AddBackgroundActivity. Text edits reach the
 * Background through delayed watchers. A spinner pick loads the chosen parent from the database,
 * stores it on the Background and then has the trait and proficiency pages refresh. The static
 * context lets other classes reach the live instance.
 */
package com.elvelia.ddnext.controllers.add_background;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.RaceObject;

import java.util.List;

public class AddBackgroundBasicInfoFragment extends Fragment {

    /**
     * Set in onCreate to the most recently created instance; getCtx returns null until then.
     */
    private static AddBackgroundBasicInfoFragment context;

    private Background background;
    private SQLiteDatabase db;
    private EditText name;
    private EditText description;
    private Spinner parentBackground;
    private List<RaceObject> parentBackgroundSource;

    public static AddBackgroundBasicInfoFragment getCtx() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        db = AddBackgroundActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The other pages share this same Background object, so edits made here reach them without
        // copying.
        background = AddBackgroundActivity.getContext().getBackground();

        View layout = inflater.inflate(R.layout.add_background_basic_info_fragment, container, false);

        name = layout.findViewById(R.id.etBackgroundName);
        description = layout.findViewById(R.id.etDescription);

        // Parent background
        parentBackground = layout.findViewById(R.id.spParentBackground);
        parentBackgroundSource = BackgroundsTable.getParentBackgroundsSource(db, true, false, false);
        RaceAdapter adapter = new RaceAdapter(AddBackgroundActivity.getContext(),
                android.R.layout.simple_spinner_item, parentBackgroundSource);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parentBackground.setAdapter(adapter);

        // The runnable reads the field when it runs, not when the key was pressed, so the
        // Background always gets the latest text.
        name.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                background.setName(name.getText().toString());
            }
        }, (Activity) name.getContext()));

        description.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                background.setDescription(description.getText().toString());
            }
        }, (Activity) description.getContext()));

        parentBackground.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter was built from. An entry with a
                // null id clears the parent; any other id is looked up, so the Background holds a
                // full parent object rather than just an id.
                RaceObject selectedBack = parentBackgroundSource.get(i);
                if (selectedBack.getId() == null) {
                    background.setParentBackground(null);
                }
                else {
                    Background subBack = BackgroundsTable.getBackground(selectedBack.getId(),
                            db);
                    background.setParentBackground(subBack);
                }
                // Runs on every selection, even when the same parent is picked again.
                updatePagesAffectedByParentBackground();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The listeners are already attached, so restoring saved values also passes through them;
        // setText fires the watchers, which write the same text back.
        name.setText(background.getName());
        description.setText(background.getDescription());
        if (background.getParentBackground() == null) {
            parentBackground.setSelection(0);
        }
        else {
            // Finds the saved parent's position in the source list by id, so the spinner opens on
            // it.
            parentBackground.setSelection(
                    Util.getSelectedRaceIndex(parentBackgroundSource, background.getParentBackground().getId()));
        }

        name.requestFocus();

        return layout;
    }

    /**
     * Each sibling is reached through its static getCtx, so all seven pages must already have been
     * created and have built their rows before a selection arrives.
     */
    private void updatePagesAffectedByParentBackground() {
        AddBackgroundTraitsFragment.getCtx().updateParentBackground();
        AddBackgroundArmorProfsFragment.getCtx().updateParentBackground();
        AddBackgroundLanguageProfsFragment.getCtx().updateParentBackground();
        AddBackgroundSavingThrowProfsFragment.getCtx().updateParentBackground();
        AddBackgroundSkillProfsFragment.getCtx().updateParentBackground();
        AddBackgroundToolProfsFragment.getCtx().updateParentBackground();
        AddBackgroundWeaponProfsFragment.getCtx().updateParentBackground();
    }

    @Override
    public void onResume() {
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }

}
