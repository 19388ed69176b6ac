/*
 * Lists the spells a character lacks and lets the user narrow them by name and through a filter
 * popup, mark some, and insert the marked ones into the character's spells. The constructor builds
 * the full-screen dialog and then calls loadItems, which fetches the list and builds one
 * SpellItemRow per spell on a worker thread, posting each row to the UI thread. messageHandler
 * counts the posted rows; once all are attached, it applies the current filters and closes the
 * loading dialog. spells and highlights share indexes, and applySpellFilters and Select All rely
 * on that. The cart is each row's selected flag, set through addToCart and removeFromCart,
 * including from AddSpellToCartPopup via the static getContext().
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterSpellsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class ChooseFromExistingSpellsPopup implements SpellManagement {
    private LayoutInflater inflater;
    /**
     * Overwritten by each constructor call, so getContext() returns the popup created most
     * recently.
     */
    private static ChooseFromExistingSpellsPopup context;
    private ProgressDialog progress;
    private AlertDialog dialog;
    private EditText searchByName;
    private LinearLayout chooseFromLayout, filterBy;
    private PlayerCharacter playerCharacter;
    private TextView noResults;
    /**
     * Both stay null until a filter is applied, and applySpellFilters replaces them only with
     * non-null arguments.
     */
    private List<Integer> currentFilterPositions;
    /**
     * When set, it is read by position: 0 level, 1 school, 2 ritual, 3 verbal, 4 somatic, 5
     * material, 6 concentration, 7 instantaneous, 8 area of effect, 9 area-of-effect value, 10
     * class.
     */
    private List<ListObject> filterObjects;
    /**
     * Counts the rows posted to the UI thread in the current load; loadItems resets it to zero.
     */
    private int numberLoaded;
    private View view;
    private List<Spell> spells;
    /**
     * Holds one row per entry of spells, at the same index, because addRow appends in spells
     * order.
     */
    private List<SpellItemRow> highlights;
    /**
     * Built with no Looper argument, so it runs on the thread that constructs the popup; each
     * message marks one row as attached.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            numberLoaded++;
            // If there are no spells at all, no message is ever sent; loadItems then closes the
            // loading dialog itself.
            if (numberLoaded == spells.size()){
                // Filtering touches views, so it is posted to the UI thread; null arguments keep
                // the current filter and search text.
                PlayingActivity.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applySpellFilters(null, null);
                    }
                });

                dismissLoading();
            }
        }
    };

    public static ChooseFromExistingSpellsPopup getContext(){
        return context;
    }

    public ChooseFromExistingSpellsPopup(final LinearLayout llContainer, LayoutInflater inflater, PlayerCharacter playerCharacter) {
        context = this;
        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        view = inflater.inflate(R.layout.choose_from_existing_features, llContainer, false);
        currentFilterPositions = null;
        filterObjects = null;

        filterBy = (LinearLayout)view.findViewById(R.id.llFilterBy);
        filterBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this popup, through the static field, as the SpellManagement target,
                // together with the filter positions last applied.
                new SpellFilterByPopup(filterBy, inflater, currentFilterPositions, PlayingActivity.getContext(), context);
            }
        });

        searchByName = (EditText)view.findViewById(R.id.etSearch);
        // Re-runs filtering with the stored filters whenever the DelayedTextWatcher runs its
        // runnable; the search field's context is cast to Activity, so that field must have been
        // inflated with an Activity context.
        searchByName.addTextChangedListener(new DelayedTextWatcher(250L, new Runnable() {
            @Override
            public void run() {
                applySpellFilters(currentFilterPositions, filterObjects);
            }
        }, (Activity)searchByName.getContext()));

        noResults = (TextView)view.findViewById(R.id.tvNoResults);
        chooseFromLayout = (LinearLayout)view.findViewById(R.id.llChooseFrom);
        // Draws the single "All" row, since filterObjects is still null here.
        updateFilters();
        Button selectAll = (Button)view.findViewById(R.id.btnSelectAll);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects exactly the rows the current filter shows. The ids are recomputed from
                // the same filters and search text and walked against spells in order, as in
                // applySpellFilters. Rows already selected stay selected, and hidden rows are left
                // untouched.
                String nameQuery = searchByName.getText().toString();
                List<Integer> filteredIds = getFilteredIds(filterObjects, nameQuery);
                int positionInFilter = 0;
                for (int i = 0; i < spells.size(); i++){
                    if (positionInFilter < filteredIds.size()) {
                        if (spells.get(i).getId() == filteredIds.get(positionInFilter)){
                            positionInFilter++;
                            addToCart(highlights.get(i));
                        }
                    }
                }
            }
        });

        Button addFeatures = (Button)view.findViewById(R.id.btnAddSelectedFeatures);
        addFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Spell> selectedSpells = getSelectedSpells();
                // When nothing is marked, a centered toast appears and the dialog stays open.
                if (selectedSpells.size() == 0){
                    Toast toast = Toast.makeText(PlayingActivity.getContext(), "Please choose at least one spell to add.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    SQLiteDatabase db = PlayingActivity.getContext().getDB();
                    int characterId = playerCharacter.getId();
                    // Each marked spell is inserted for the character; the character then reloads
                    // its spells and the playing screen redraws before the dialog closes.
                    for (int i = 0; i < selectedSpells.size(); i++){
                        CharacterSpellsTable.insert(db, characterId, selectedSpells.get(i).getId(), 0, 0, 0);
                    }
                    playerCharacter.updateSpells(db);
                    PlayingActivity.getContext().updateSpellList();
                    dialog.dismiss();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Choose From Existing").setView(view);
        dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);

        // Called last, once every view field used by the worker thread and the handler has been
        // assigned.
        loadItems();
    }

    /**
     * Each call rebuilds the list from the database; spells selected before the call stay selected
     * if they are still in the new list.
     */
    public void loadItems(){
        showLoading();
        chooseFromLayout.removeAllViews();
        numberLoaded = 0;
        // Fetched on the calling thread before the worker starts, so the worker and the handler
        // both see the new list.
        spells = CharacterSpellsTable.getMissingSpellsByCharacterId(PlayingActivity.getContext().getDB(), playerCharacter.getId());

        Thread addRows = new Thread() {
            @Override
            public void run() {
                // Read before highlights is replaced below, so the old rows' selections carry over
                // to new rows with the same spell ids.
                List<Spell> preSelected = getSelectedSpells();
                highlights = new ArrayList<>();
                for (int i = 0; i < spells.size(); i++) {
                    addRow(chooseFromLayout, spells.get(i), isPreSelected(spells.get(i), preSelected));
                }
                // With filterObjects null and no search text, filteredIds is empty here, so this
                // call shows the no-results text.
                if (spells.isEmpty()) {
                    PlayingActivity.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySpellFilters(null, null);
                            dismissLoading();
                        }
                    });
                }
            }
        };
        addRows.start();
    }

    /**
     * Collects, in row order, the spells whose rows are selected; before the first load highlights
     * is null and the result is empty.
     */
    private List<Spell> getSelectedSpells(){
        List<Spell> selected = new ArrayList<>();
        if (highlights != null) {
            for (int i = 0; i < highlights.size(); i++){
               SpellItemRow row = highlights.get(i);
               if (row.isSelected()) {
                   selected.add(row.getSpell());
               }
            }
        }
        return selected;
    }

    /**
     * Compares ids, so a Spell from an earlier load matches the one with the same id in the new
     * list.
     */
    private boolean isPreSelected(Spell spell, List<Spell> previous){
        for (int i = 0; i < previous.size(); i++){
            if (previous.get(i).getId() == spell.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not cancelable, so it stays up until dismissLoading runs at the end of the load; each call
     * replaces the field, and dismissLoading closes only the latest dialog.
     */
    private void showLoading(){
        progress = new ProgressDialog(PlayingActivity.getContext(), R.style.ddnext_dialog);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();
    }

    private void dismissLoading(){
        progress.dismiss();
    }

    @Override
    public void applySpellFilters(List<Integer> filterPositions, List<ListObject> objects){
        // Null arguments keep the stored values, so a refresh can pass nulls and still honor the
        // last filter.
        if (filterPositions != null) {
            this.currentFilterPositions = filterPositions;
        }
        if (objects  != null) {
            this.filterObjects = objects;
        }
        String nameQuery = searchByName.getText().toString();
        List<Integer> filteredIds = getFilteredIds(filterObjects, nameQuery);
        // Walks spells and filteredIds together, so filteredIds must list ids in the same order as
        // spells. For example, spell ids [3,5,8,11] with filteredIds [5,11] give: 3 hidden, 5
        // shown (position 1), 8 hidden, 11 shown (position 2).
        int positionInFilter = 0;
        for (int i = 0; i < spells.size(); i++){
            if (positionInFilter == filteredIds.size()){
                // Hide every spell after the last one in the filter
                highlights.get(i).setVisible(false);
            }
            else if (spells.get(i).getId() == filteredIds.get(positionInFilter)){
                // Show spell and increment position in filter
                positionInFilter++;
                highlights.get(i).setVisible(true);
            }
            else {
                // Hide spell; it's not in the filter
                highlights.get(i).setVisible(false);
            }
        }
        noResults.setVisibility(filteredIds.size() == 0 ? View.VISIBLE : View.GONE);
        updateFilters();
    }

    /**
     * There are three cases. With no filter objects and a null or empty name, it returns every
     * loaded spell id in list order. With no filter objects and a name, it queries SpellsTable by
     * name alone. Otherwise it passes every filter value, class id first. Both queries also
     * receive the character's own spell ids.
     */
    private List<Integer> getFilteredIds(List<ListObject> filterObjects, String nameQuery){
        DS ds =  PlayingActivity.getContext().getDs();
        SQLiteDatabase db = DS.getDB();
        List<Integer> filteredIds = null;
        List<ListObject> characterSpellIds = CharacterSpellsTable.getSpellIds(db, playerCharacter.getId());
        if (filterObjects == null) {
            if (nameQuery == null || nameQuery.equals("")){
                filteredIds = new ArrayList<>();
                for (int i = 0; i < spells.size(); i++){
                    filteredIds.add(spells.get(i).getId());
                }
            } else {
                filteredIds = SpellsTable.getFilteredIds(db, null, null, null, null, null, null,
                        null, null, null, null, null, nameQuery, characterSpellIds);
            }
        }

        else {
            // filterObjects must hold 11 entries in this order; each getId() can be null and is
            // passed through as is.
            ListObject lvl = filterObjects.get(0), sch = filterObjects.get(1), rit = filterObjects.get(2),
                    vrb = filterObjects.get(3), smc = filterObjects.get(4), mtr = filterObjects.get(5),
                    con = filterObjects.get(6), ins = filterObjects.get(7), aoe = filterObjects.get(8),
                    aoeVal = filterObjects.get(9), cls = filterObjects.get(10);

            filteredIds = SpellsTable.getFilteredIds(db, cls.getId(), lvl.getId(), sch.getId(), rit.getId(), vrb.getId(),
                    smc.getId(), mtr.getId(), con.getId(), ins.getId(), aoe.getId(), aoeVal.getId(), nameQuery, characterSpellIds);
        }

        return filteredIds;
    }

    /**
     * Shows one row per filter with a non-null id, class first; a single "All" row appears when
     * there is no filter or none is set.
     */
    private void updateFilters(){
        filterBy.removeAllViews();
        if (filterObjects == null) {
            addFilterRow("All", "");
        } else {
            ListObject lvl = filterObjects.get(0), sch = filterObjects.get(1), rit = filterObjects.get(2),
                    vrb = filterObjects.get(3), smc = filterObjects.get(4), mtr = filterObjects.get(5),
                    con = filterObjects.get(6), ins = filterObjects.get(7), aoe = filterObjects.get(8),
                    aoeRange = filterObjects.get(9), cls = filterObjects.get(10);

            boolean somethingSelected = false;
            if (cls.getId() != null) { addFilterRow("Class:", cls.getName()); somethingSelected = true; }
            if (lvl.getId() != null) { addFilterRow("Level:", lvl.getName()); somethingSelected = true; }
            if (sch.getId() != null) { addFilterRow("School:", sch.getName()); somethingSelected = true; }
            if (rit.getId() != null) { addFilterRow("Ritual:", rit.getName()); somethingSelected = true; }
            if (vrb.getId() != null) { addFilterRow("Verbal:", vrb.getName()); somethingSelected = true; }
            if (smc.getId() != null) { addFilterRow("Somatic:", smc.getName()); somethingSelected = true; }
            if (mtr.getId() != null) { addFilterRow("Material:", mtr.getName()); somethingSelected = true; }
            if (con.getId() != null) { addFilterRow("Concentration:", con.getName()); somethingSelected = true; }
            if (ins.getId() != null) { addFilterRow("Instantaneous:", ins.getName()); somethingSelected = true; }
            if (aoe.getId() != null) {
                // An area-of-effect id of 1 shows the name from index 9 instead of the name at
                // index 8.
                if (aoe.getId() == 1) {addFilterRow("Area of Effect:", aoeRange.getName());}
                else {addFilterRow("Area of Effect:", aoe.getName());}

                somethingSelected = true;
            }

            // If nothing is selected, show one "All"
            if (!somethingSelected) addFilterRow("All", "");
        }
    }

    /**
     * An empty value hides the value view, so "All" rows show only the category.
     */
    private void addFilterRow(String category, String value){
        final View row = inflater.inflate(R.layout.equipment_choose_from_existing_filter_selected, null);
        TextView catView = (TextView)row.findViewById(R.id.tvFilterCategory);
        TextView valView = (TextView)row.findViewById(R.id.tvFilterValue);
        catView.setText(category);
        valView.setText(value);
        if (value.equals("")) {valView.setVisibility(View.GONE);}
        filterBy.addView(row);
    }

    /**
     * Runs on the worker thread from loadItems: the row is inflated and filled there, and only
     * attaching it and sending the count message are posted to the UI thread.
     */
    private void addRow(final LinearLayout layout, final Spell spell, boolean preSelected){
        final View row = inflater.inflate(R.layout.spell_highlight, layout, false);
        final SpellItemRow itemRow = new SpellItemRow(row, preSelected, PlayingActivity.getContext(), true, spell);
        // Appended in call order, which is spells order, so highlights index i stays matched to
        // spells index i.
        highlights.add(itemRow);
        TextView tvName = (TextView)row.findViewById(R.id.tvSpellName);
        TextView tvLevel = (TextView)row.findViewById(R.id.tvLevel);
        TextView tvSchool = (TextView)row.findViewById(R.id.tvSchool);
        TextView tvComponents = (TextView)row.findViewById(R.id.tvComponents);

        String name = spell.getName();
        tvName.setText(spell.isRitual() ? name + " (Ritual)" : name);

        // Level 0 reads "Cantrip"; any other level n reads n, then Util.getSuffix(n), then " -
        // level".
        String level = spell.getLevel() == 0 ? "Cantrip" : spell.getLevel() + Util.getSuffix(spell.getLevel()) + " - level";
        tvLevel.setText(level);
        tvSchool.setText(spell.getSchool().getName());

        String components = spell.getVSM();
        tvComponents.setText(components);
        tvComponents.setVisibility(components.equals("") ? View.GONE : View.VISIBLE);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddSpellToCartPopup popup = new AddSpellToCartPopup(layout, inflater, playerCharacter, itemRow);
            }
        });

        PlayingActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.addView(row);
                // Sent after the row is attached, so when the handler's count reaches
                // spells.size() all rows are in the layout.
                messageHandler.sendEmptyMessage(0);
            }
        });
    }

    public void addToCart(SpellItemRow row){
        row.setSelected(true);
    }

    /**
     * Accepts null because removeFromCart(Spell) passes null when no row has that spell's id.
     */
    public void removeFromCart(SpellItemRow row){
        if (row != null) row.setSelected(false);
    }

    public void removeFromCart(Spell spell){
        SpellItemRow row = getSpellItemRow(spell);
        removeFromCart(row);
    }

    /**
     * Searches highlights linearly by id; returns null when there are no rows yet or no row
     * matches.
     */
    private SpellItemRow getSpellItemRow(Spell spell){
        if (highlights != null){
            for (int i = 0; i < highlights.size(); i++){
                if (highlights.get(i).getSpell().getId() == spell.getId()){
                    return highlights.get(i);
                }
            }
        }
        return null;
    }
}
