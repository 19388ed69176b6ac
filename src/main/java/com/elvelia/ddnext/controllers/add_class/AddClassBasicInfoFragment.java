/*
 * Edits the basic fields of the CharacterClass held by AddClassActivity: name, hit dice, hit
 * points at first level, hit points gained per level with their modifiers, and the list of
 * subclasses. onCreateView finds the widgets and attaches listeners that write each edit straight
 * into that shared model. It then fills the widgets from the model. Subclass rows and the add
 * button open AddEditSubclassPopup. deleteSubclass takes a subclass out of the model and remembers
 * stored ones, which getDeletedSubclasses exposes. The instance from the latest onCreate is
 * reachable statically through getCtx.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AddClassBasicInfoFragment extends Fragment {

    /**
     * Latest instance whose onCreate has run; getCtx returns null before any has. Being static, it
     * keeps referring to this fragment after its view is gone, until another instance replaces it.
     */
    private static AddClassBasicInfoFragment context;
    private EditText name;
    private EditText numHitDice;
    private Spinner hitDiceSize;
    private EditText hpAtFirst;
    private Spinner firstModifier;
    private EditText gainNumDice;
    private Spinner gainDiceSize;
    private Spinner gainModifier;
    private TextView noSubclasses;
    private LinearLayout subclassesLayout;
    private Button addSubclassBtn;
    /**
     * Each spinner has its own source list, and its listener looks up the selected position in
     * that same list, so an adapter and its listener must be built from one list.
     */
    private List<ListObject> hitDiceSizeSource;
    private List<ListObject> firstModifierSource;
    private List<ListObject> gainDiceSizeSource;
    private List<ListObject> gainModifierSource;
    private CharacterClass characterClass;
    private SQLiteDatabase db;
    private LayoutInflater inflater;
    /**
     * Stored subclasses the user removed; created once per fragment in onCreateView and handed out
     * live by getDeletedSubclasses.
     */
    private List<Subclass> deletedSubclasses;

    public static AddClassBasicInfoFragment getCtx() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getCtx returns this fragment from the start of its
        // creation.
        context = this;
        super.onCreate(savedInstanceState);
        this.db = AddClassActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once per fragment, so deletions recorded before the view is rebuilt are kept.
        if (deletedSubclasses == null) {
            deletedSubclasses = new ArrayList<>();
        }
        this.inflater = inflater;
        // Read on every view build, so the listeners below write into whichever CharacterClass the
        // activity holds at that moment.
        characterClass = AddClassActivity.getContext().getCharacterClass();

        View view = inflater.inflate(R.layout.add_class_basic_info_fragment, container, false);

        name = (EditText) view.findViewById(R.id.etClassName);
        numHitDice = (EditText) view.findViewById(R.id.etNumHitDice);
        hitDiceSize = (Spinner) view.findViewById(R.id.spHitDiceSize);
        hpAtFirst = (EditText) view.findViewById(R.id.etFirstNumDice);
        firstModifier = (Spinner) view.findViewById(R.id.spFirstModifier);
        gainNumDice = (EditText) view.findViewById(R.id.etGainNumDice);
        gainDiceSize = (Spinner) view.findViewById(R.id.spGainDiceSize);
        gainModifier = (Spinner) view.findViewById(R.id.spGainModifier);
        noSubclasses = (TextView) view.findViewById(R.id.tvNoSubclasses);
        subclassesLayout = (LinearLayout) view.findViewById(R.id.llSubclasses);
        addSubclassBtn = (Button) view.findViewById(R.id.btnAddSubclass);

        hitDiceSizeSource = Util.getDiceSizeSource();
        firstModifierSource = AbilitiesTable.getAbilitiesSourceAbbr(db);
        gainDiceSizeSource = Util.getDiceSizeSource();
        gainModifierSource = AbilitiesTable.getAbilitiesSourceAbbr(db);

        Util.setAdapter(hitDiceSizeSource, hitDiceSize, AddClassActivity.getContext());
        Util.setAdapter(firstModifierSource, firstModifier, AddClassActivity.getContext());
        Util.setAdapter(gainDiceSizeSource, gainDiceSize, AddClassActivity.getContext());
        Util.setAdapter(gainModifierSource, gainModifier, AddClassActivity.getContext());

        // Each text field writes its whole text to the model through a DelayedTextWatcher given a
        // delay of 250. The cast requires the field's context to be an Activity; any other context
        // throws ClassCastException here.
        name.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                characterClass.setName(name.getText().toString());
            }
        }, (Activity) name.getContext()));

        numHitDice.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                // Util.getValue turns the field's text into the number stored; the two hit point
                // fields below use the same call.
                characterClass.setHitDice(Util.getValue(numHitDice));
            }
        }, (Activity) numHitDice.getContext()));

        hpAtFirst.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                characterClass.setHpAtFirst(Util.getValue(hpAtFirst));
            }
        }, (Activity) hpAtFirst.getContext()));

        gainNumDice.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                characterClass.setHpGainDice(Util.getValue(gainNumDice));
            }
        }, (Activity) gainNumDice.getContext()));

        // The selected position indexes hitDiceSizeSource, and the model stores that entry's id,
        // not the position; the other three spinners follow the same pattern with their own
        // sources.
        hitDiceSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject listObject = hitDiceSizeSource.get(position);
                characterClass.setHitDiceSize(listObject.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        firstModifier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject listObject = firstModifierSource.get(position);
                characterClass.setHpAtFirstModifierId(listObject.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gainDiceSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject listObject = gainDiceSizeSource.get(position);
                characterClass.setHpGainDiceSize(listObject.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gainModifier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ListObject listObject = gainModifierSource.get(position);
                characterClass.setHpGainModifierId(listObject.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addSubclassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh, empty Subclass is handed to the popup together with the row layout and
                // the model.
                new AddEditSubclassPopup(subclassesLayout, inflater, characterClass, new Subclass());
            }
        });

        // Populate the initial values of the fields
        name.setText(characterClass.getName());
        // An id of 0 marks a class not yet stored, so its numeric fields show empty text instead
        // of the model's values. These setText calls run after the watchers are attached, so the
        // watchers also fire and write the shown text back through Util.getValue.
        numHitDice.setText((characterClass.getId() == 0) ? "" : "" + characterClass.getHitDice());
        hpAtFirst.setText((characterClass.getId() == 0) ? "" : "" + characterClass.getHpAtFirst());
        gainNumDice.setText((characterClass.getId() == 0) ? "" : "" + characterClass.getHpGainDice());

        // Util.getSelectionIndex maps each stored id back to a position in the same source list
        // its listener reads, so selecting and storing round-trip.
        hitDiceSize.setSelection(Util.getSelectionIndex(hitDiceSizeSource, characterClass.getHitDiceSize()));
        firstModifier.setSelection(Util.getSelectionIndex(firstModifierSource, characterClass.getHpAtFirstModifierId()));
        gainDiceSize.setSelection(Util.getSelectionIndex(gainDiceSizeSource, characterClass.getHpGainDiceSize()));
        gainModifier.setSelection(Util.getSelectionIndex(gainModifierSource, characterClass.getHpGainModifierId()));

        // Must come after the selections above, because for an unsaved class it overrides both
        // modifier spinners with position 3.
        if (characterClass.getId() == 0) {
            //a new class starts with a default modifier selection
            firstModifier.setSelection(3);
            gainModifier.setSelection(3);
        }

        loadSubclasses();

        name.requestFocus();
        return view;
    }

    /**
     * Rebuilds the subclass rows from the model. Clearing the layout first means each call shows
     * every subclass exactly once. With no subclasses, the placeholder label is shown and no rows
     * are added.
     */
    public void loadSubclasses() {
        subclassesLayout.removeAllViews();

        List<Subclass> subclasses = characterClass.getSubclasses();
        noSubclasses.setVisibility((subclasses.size() == 0) ? View.VISIBLE : View.GONE);

        for (int i = 0; i < subclasses.size(); i++) {
            addSubclassRow(subclasses.get(i));
        }
    }

    private void addSubclassRow(final Subclass subclass) {
        // Reuses the single_note_row layout, whose tvNote text shows the subclass name and takes
        // the tap. Each row captures its own subclass object, so tapping edits that exact object
        // in the popup.
        View subclassRow = inflater.inflate(R.layout.single_note_row, subclassesLayout, false);

        TextView tvSubclassName = (TextView) subclassRow.findViewById(R.id.tvNote);
        tvSubclassName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddEditSubclassPopup(subclassesLayout, inflater, characterClass, subclass);
            }
        });

        tvSubclassName.setText(subclass.getName());
        subclassesLayout.addView(subclassRow);
    }

    /**
     * Removes this subclass from the model. An id of -1 marks one that was
     * never stored, so only stored ones are kept for later deletion.
     */
    public void deleteSubclass(Subclass subclass) {
        // Rows are not redrawn here; loadSubclasses has to run afterwards for the screen to match
        // the model.
        List<Subclass> subclasses = characterClass.getSubclasses();
        for (int i = 0; i < subclasses.size(); i++) {
            // Matches by reference, since every unsaved subclass has the same id -1.
            if (subclasses.get(i) == subclass) {
                subclasses.remove(i);
                break;
            }
        }
        if (subclass.getId() != -1) {
            deletedSubclasses.add(subclass);
        }
    }

    /**
     * Returns the live list, so deletions made later also appear in a list already handed out.
     */
    public List<Subclass> getDeletedSubclasses() {
        return deletedSubclasses;
    }

    @Override
    public void onResume() {
        // Refreshes db from the activity before each resume.
        db = AddClassActivity.getContext().getDB();
        super.onResume();
    }
}
