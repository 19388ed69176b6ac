/*
 * Builds the first page of the race editor, where the user enters the race's name, parent race,
 * size and six movement-speed modifiers. onCreate caches this instance statically and fetches the
 * database from AddRaceActivity. onCreateView binds the widgets, fills the two spinners from
 * RacesTable and Util, shows the edited Race's values, and attaches listeners that write each
 * change back into that shared Race. Picking a parent race reloads it from the database, shows its
 * speeds beside the modifier fields, locks the size to the parent's size, and tells the six
 * proficiency fragments to refresh their inherited entries.
 */
package com.elvelia.ddnext.controllers.add_race;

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
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.adapter.RaceAdapter;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Race;
import com.elvelia.ddnext.model.RaceObject;

import java.util.List;

public class AddRaceBasicInfoFragment extends Fragment {

    /**
     * Holds the most recently created instance, set in onCreate and returned by getCtx; it stays
     * null until a first instance is created.
     */
    private static AddRaceBasicInfoFragment context;

    private SQLiteDatabase db;
    private Race race;
    private List<RaceObject> parentRaceSource;
    private List<ListObject> sizeSource;
    private EditText name, walkMod, crawlingMod, climbingMod, swimmingMod, flyingMod, burrowMod;
    private Spinner parentRace;
    private Spinner size;
    private TextView parentWalk, parentCrawling, parentClimbing, parentSwimming, parentFlying, parentBurrow;

    public static AddRaceBasicInfoFragment getCtx() {
        return context;
    }

    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        db = AddRaceActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Race belongs to AddRaceActivity, so every page of the editor reads and writes the
        // same object.
        race = AddRaceActivity.getContext().getRace();

        View v = inflater.inflate(R.layout.add_race_basic_info_fragment, container, false);

        name = (EditText) v.findViewById(R.id.etRaceName);
        parentRace = (Spinner) v.findViewById(R.id.spParentRace);
        size = (Spinner) v.findViewById(R.id.spSize);
        parentWalk = (TextView) v.findViewById(R.id.tvParentWalk);
        parentCrawling = (TextView) v.findViewById(R.id.tvParentCrawling);
        parentClimbing = (TextView) v.findViewById(R.id.tvParentClimbing);
        parentSwimming = (TextView) v.findViewById(R.id.tvParentSwimming);
        parentFlying = (TextView) v.findViewById(R.id.tvParentFlying);
        parentBurrow = (TextView) v.findViewById(R.id.tvParentBurrow);
        walkMod = (EditText) v.findViewById(R.id.etWalkMod);
        crawlingMod = (EditText) v.findViewById(R.id.etCrawlingMod);
        climbingMod = (EditText) v.findViewById(R.id.etClimbingMod);
        swimmingMod = (EditText) v.findViewById(R.id.etSwimmingMod);
        flyingMod = (EditText) v.findViewById(R.id.etFlyingMod);
        burrowMod = (EditText) v.findViewById(R.id.etBurrowMod);

        // Each speed field gets a NegativeTextWatcher whose Runnable copies the field's number
        // into the matching Race speed; the watcher also receives the field itself and the 8 also
        // passed to Util.initializeMaxLength. These watchers are attached before the setText calls
        // below, so filling the fields also goes through them.
        walkMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setSpeed(Util.getValue(walkMod));
            }
        }, ((Activity) walkMod.getContext()), walkMod, 8));
        crawlingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setCrawlingSpeed(Util.getValue(crawlingMod));
            }
        }, ((Activity) crawlingMod.getContext()), crawlingMod, 8));
        climbingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setClimbingSpeed(Util.getValue(climbingMod));
            }
        }, ((Activity) climbingMod.getContext()), climbingMod, 8));
        swimmingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setSwimmingSpeed(Util.getValue(swimmingMod));
            }
        }, ((Activity) swimmingMod.getContext()), swimmingMod, 8));
        flyingMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setFlyingSpeed(Util.getValue(flyingMod));
            }
        }, ((Activity) flyingMod.getContext()), flyingMod, 8));
        burrowMod.addTextChangedListener(new NegativeTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setBurrowSpeed(Util.getValue(burrowMod));
            }
        }, ((Activity) burrowMod.getContext()), burrowMod, 8));

        // The spinner positions map directly onto these lists, so the listeners and
        // getSelectionIndex index them with the spinner position.
        parentRaceSource = RacesTable.getParentRacesSource(db);
        sizeSource = Util.getSizeSource();

        RaceAdapter parentRaceAdapter = new RaceAdapter(AddRaceActivity.getContext(), android.R.layout.simple_spinner_item, parentRaceSource);
        parentRaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parentRace.setAdapter(parentRaceAdapter);

        SpinnerAdapter sizeAdapter = new SpinnerAdapter(AddRaceActivity.getContext(), android.R.layout.simple_spinner_item, sizeSource);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        size.setAdapter(sizeAdapter);

        name.setText(race.getName());

        // With no parent, position 0 is selected; otherwise the parent's id is looked up in the
        // source list.
        if (race.getParentRace() == null) {
            parentRace.setSelection(0);
        } else {
            parentRace.setSelection(getSelectionIndex(parentRaceSource, race.getParentRace().getId()));
        }

        setParentSpeed();

        Util.initializeMaxLength(walkMod, race.getSpeed(), 8);
        Util.initializeMaxLength(crawlingMod, race.getCrawlingSpeed(), 8);
        Util.initializeMaxLength(climbingMod, race.getClimbingSpeed(), 8);
        Util.initializeMaxLength(swimmingMod, race.getSwimmingSpeed(), 8);
        Util.initializeMaxLength(flyingMod, race.getFlyingSpeed(), 8);
        Util.initializeMaxLength(burrowMod, race.getBurrowSpeed(), 8);

        // A new race (id 0) shows every modifier empty, and an existing race shows a 0 modifier
        // empty too; for example, an existing race with speed 30 shows "30", while one with speed
        // 0 shows "".
        walkMod.setText(race.getId() == 0 || race.getSpeed() == 0 ? "" : race.getSpeed() + "");
        crawlingMod.setText(race.getId() == 0 || race.getCrawlingSpeed() == 0 ? "" : race.getCrawlingSpeed() + "");
        climbingMod.setText(race.getId() == 0 || race.getClimbingSpeed() == 0 ? "" : race.getClimbingSpeed() + "");
        swimmingMod.setText(race.getId() == 0 || race.getSwimmingSpeed() == 0 ? "" : race.getSwimmingSpeed() + "");
        flyingMod.setText(race.getId() == 0 || race.getFlyingSpeed() == 0 ? "" : race.getFlyingSpeed() + "");
        burrowMod.setText(race.getId() == 0 || race.getBurrowSpeed() == 0 ? "" : race.getBurrowSpeed() + "");

        size.setSelection(Util.getSelectionIndex(sizeSource, race.getSize()));

        // Attached after the name has been filled, so the initial setText does not go through this
        // watcher.
        name.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                race.setName(name.getText().toString());
            }
        }, ((Activity) name.getContext())));

        parentRace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // An entry with a null id stands for "no parent"; any other entry is loaded in
                // full from the database so its totals and size are available.
                RaceObject ro = parentRaceSource.get(position);
                if (ro.getId() == null) {
                    race.setParentRace(null);
                } else {
                    Race parent = RacesTable.getItem(ro.getId(), db);
                    race.setParentRace(parent);
                }

                // Refreshes the parent speed labels, then the size lock, then the six proficiency
                // pages, so each one sees the new parent.
                setParentSpeed();
                updateSize();
                updatePagesAffectedByParentRace();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });

        size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Stores the size by its display name, the same value Util.getSelectionIndex
                // matches when the spinner is restored.
                String selectedSize = sizeSource.get(position).getName();
                race.setSize(selectedSize);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}

        });

        // a new race starts with the third size entry selected
        if (race.getId() == 0) {
            size.setSelection(2);
        }

        name.requestFocus();

        return v;
    }

    /**
     * Hides all six parent-speed labels when there is no parent. Otherwise each label shows the
     * parent's total for that speed followed by " + ", beside the race's own modifier; a parent
     * walking total of 30 shows "30 + ".
     */
    private void setParentSpeed() {
        if (race.getParentRace() == null) {
            parentWalk.setVisibility(View.GONE);
            parentCrawling.setVisibility(View.GONE);
            parentClimbing.setVisibility(View.GONE);
            parentSwimming.setVisibility(View.GONE);
            parentFlying.setVisibility(View.GONE);
            parentBurrow.setVisibility(View.GONE);
        } else {
            parentWalk.setVisibility(View.VISIBLE);
            parentCrawling.setVisibility(View.VISIBLE);
            parentClimbing.setVisibility(View.VISIBLE);
            parentSwimming.setVisibility(View.VISIBLE);
            parentFlying.setVisibility(View.VISIBLE);
            parentBurrow.setVisibility(View.VISIBLE);

            parentWalk.setText(race.getParentRace().getTotalSpeed() + " + ");
            parentCrawling.setText(race.getParentRace().getTotalCrawlingSpeed() + " + ");
            parentClimbing.setText(race.getParentRace().getTotalClimbingSpeed() + " + ");
            parentSwimming.setText(race.getParentRace().getTotalSwimmingSpeed() + " + ");
            parentFlying.setText(race.getParentRace().getTotalFlyingSpeed() + " + ");
            parentBurrow.setText(race.getParentRace().getTotalBurrowSpeed() + " + ");
        }
    }

    /**
     * A race with a parent cannot choose its own size: the spinner is disabled and moved to the
     * parent's size, and the size listener then stores that size in the race.
     */
    private void updateSize() {
        if (race.getParentRace() == null) {
            size.setEnabled(true);
        } else {
            size.setEnabled(false);
            size.setSelection(Util.getSelectionIndex(sizeSource, race.getParentRace().getSize()));
        }
    }

    /**
     * Linear search for the entry whose id matches parentRace, returning 0 when none does. For the
     * list [no parent, id 3, id 7], id 7 gives 2 and id 5 gives 0.
     */
    private int getSelectionIndex(List<RaceObject> raceObjects, int parentRace) {
        for (int i = 0; i < raceObjects.size(); i++) {
            // The null check comes first because the "no parent" entry has a null id, and
            // comparing it with an int would unbox null.
            if (raceObjects.get(i).getId() != null && raceObjects.get(i).getId() == parentRace) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reaches each proficiency page through its static getCtx, so the inherited proficiencies
     * shown on those pages follow the newly chosen parent.
     */
    private void updatePagesAffectedByParentRace() {
        AddRaceArmorProfsFragment.getCtx().updateParentRace();
        AddRaceLanguageProfsFragment.getCtx().updateParentRace();
        AddRaceSavingThrowProfsFragment.getCtx().updateParentRace();
        AddRaceSkillProfsFragment.getCtx().updateParentRace();
        AddRaceToolProfsFragment.getCtx().updateParentRace();
        AddRaceWeaponProfsFragment.getCtx().updateParentRace();
    }

    @Override
    public void onResume() {
        // Fetches the database again on resume, so this page uses whatever database the activity
        // holds at that point.
        db = AddRaceActivity.getContext().getDB();
        super.onResume();
    }
}
