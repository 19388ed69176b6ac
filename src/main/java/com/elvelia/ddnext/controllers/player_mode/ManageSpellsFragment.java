/*
 * Spell management screen built on ManageFragment. It loads the spell list from SpellsTable, turns
 * an eleven-entry filter list plus a search query into matching spell ids, and draws one row per
 * spell along with a summary of the active filters. SpellFilterByPopup reports the user's choices
 * through applySpellFilters, which passes them to the base applyFilters; updateFilters then
 * rebuilds the summary from filterObjects. Tapping a row loads the full spell for viewing, and the
 * add button opens an editor on a blank Spell. Export reloads each selected spell with its class
 * links attached. A static field keeps the most recently constructed instance, and getCtx returns
 * it.
 */
package com.elvelia.ddnext.controllers.player_mode;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.controllers.player_mode.Popups.SpellPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.EditSpellPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.SpellFilterByPopup;
import com.elvelia.ddnext.controllers.playing_mode.spells.SpellManagement;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Spell.Spell;

import java.util.ArrayList;
import java.util.List;

public class ManageSpellsFragment extends ManageFragment implements
        SpellManagement {

    /**
     * Holds whichever instance was constructed last. It is shared by every caller of getCtx.
     */
    private static ManageSpellsFragment context;

    /**
     * The constructor records itself as the shared instance, so a newer fragment replaces an older
     * one in the static field.
     */
    public ManageSpellsFragment() {
        context = this;
    }

    /**
     * Builds an instance on first use. The constructor assigns the field, so the discarded result
     * of new still leaves a non-null value to return.
     */
    public static ManageSpellsFragment getCtx() {
        if (context == null) {
            new ManageSpellsFragment();
        }
        return context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and sets up addItem and filterByLayout, so those
        // fields can only be used after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        addItem.setText("Add Spell");
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 on the fresh Spell, together with MANAGE_MODE, tells the editor to
                // create a new spell here rather than one from another screen.
                new EditSpellPopup(filterByLayout, inflater, null, new Spell(), EquipmentFrom.MANAGE_MODE);
            }
        });
        return view;
    }

    @Override
    protected void showFilterByPopup(LinearLayout layout, LayoutInflater inflater, List<Integer> list) {
        // The popup receives this instance as the object it reports filter choices back to.
        new SpellFilterByPopup(layout, inflater, list,
                MainActivity.getContext(), this);
    }

    @Override
    public void applySpellFilters(List<Integer> list, List<ListObject> filters) {
        applyFilters(list, filters);
    }

    @Override
    protected List<ListObject> getItems() {
        // Returns every spell in the database; the base class keeps the result in items, which
        // getFilteredIds reads when no filter or query is set.
        return SpellsTable.getSpells(MainActivity.getContext()
                .getDB());
    }

    @Override
    protected List<Integer> getFilteredIds(List<ListObject> filters, String query) {
        SQLiteDatabase database = MainActivity.getContext().getDB();

        ArrayList<ListObject> filteredSpellName = new ArrayList<>();
        List<Integer> ids;
        // With no filters and an empty or null query, the ids come straight from the loaded items
        // list, so the database is not queried.
        if (filters == null) {
            if (query == null || query.equals("")) {
                ids = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    ids.add(items.get(i).getId());
                }
            } else {
                // A query with no filters passes null for all eleven criteria, so only the text
                // search narrows the result. For example, query "fire" with filters null gives the
                // ids of the spells whose search matches "fire".
                ids = SpellsTable.getFilteredIds(database, null, null, null,
                        null, null, null, null, null, null, null, null, query,
                        filteredSpellName);
            }
        } else {
            // The filter list is positional and must have at least eleven entries in this order; a
            // shorter list throws IndexOutOfBoundsException. The caster class sits at index 10 but
            // is passed first to getFilteredIds.
            ListObject level = filters.get(0), school = filters.get(1), ritual = filters.get(2), verbal = filters.get(3),
                    somatic = filters.get(4), material = filters.get(5), concentration = filters.get(6), instantaneous = filters.get(7),
                    areaOfEffect = filters.get(8), aoeName = filters.get(9), casterClass = filters.get(10);
            ids = SpellsTable.getFilteredIds(database, casterClass.getId(),
                    level.getId(), school.getId(), ritual.getId(),
                    verbal.getId(), somatic.getId(), material.getId(),
                    concentration.getId(), instantaneous.getId(),
                    areaOfEffect.getId(), aoeName.getId(), query, filteredSpellName);
        }
        return ids;
    }

    @Override
    protected void updateFilters() {
        // The summary is rebuilt from scratch each time, so old rows must be cleared first.
        filterByLayout.removeAllViews();
        if (filterObjects == null) {
            addFilterRow("All", "");
        } else {
            // A criterion counts as chosen only when its ListObject has a non-null id; when none
            // are chosen, a single "All" row is shown, the same as when filterObjects is null.
            boolean selectedSomething = false;
            ListObject level = filterObjects.get(0), school = filterObjects.get(1), ritual = filterObjects.get(2),
                    verbal = filterObjects.get(3), somatic = filterObjects.get(4), material = filterObjects.get(5),
                    concentration = filterObjects.get(6), instantaneous = filterObjects.get(7), areaOfEffect = filterObjects.get(8),
                    aoeName = filterObjects.get(9), casterClass = filterObjects.get(10);

            // Class is listed first even though it is stored last in the filter list.
            if (casterClass.getId() != null) {
                selectedSomething = true;
                addFilterRow("Class:", casterClass.getName());
            }
            if (level.getId() != null) {
                selectedSomething = true;
                addFilterRow("Level:", level.getName());
            }
            if (school.getId() != null) {
                selectedSomething = true;
                addFilterRow("School:", school.getName());
            }
            if (ritual.getId() != null) {
                selectedSomething = true;
                addFilterRow("Ritual:", ritual.getName());
            }
            if (verbal.getId() != null) {
                selectedSomething = true;
                addFilterRow("Verbal:", verbal.getName());
            }
            if (somatic.getId() != null) {
                selectedSomething = true;
                addFilterRow("Somatic:", somatic.getName());
            }
            if (material.getId() != null) {
                selectedSomething = true;
                addFilterRow("Material:", material.getName());
            }
            if (concentration.getId() != null) {
                selectedSomething = true;
                addFilterRow("Concentration:", concentration.getName());
            }
            if (instantaneous.getId() != null) {
                selectedSomething = true;
                addFilterRow("Instantaneous:", instantaneous.getName());
            }
            if (areaOfEffect.getId() != null) {
                selectedSomething = true;
                // An area-of-effect id of 1 shows the specific shape name from aoeName instead of
                // the generic choice's own name. The id is unboxed here, which is safe because of
                // the null check just above.
                if (areaOfEffect.getId() == 1)
                    addFilterRow("Area of Effect:", aoeName.getName());
                else
                    addFilterRow("Area of Effect:", areaOfEffect.getName());
            }

            if (!selectedSomething)
                addFilterRow("All", "");
        }
    }

    @Override
    protected ManagementRow addRow(final ListObject item,
                                   final LinearLayout layout) {
        // The list entry carries only the id, name and description, so the row displays those and
        // leaves the full record for the click handler.
        View view = inflater.inflate(R.layout.single_feature_row, layout, false);
        final CheckBox include = (CheckBox) view.findViewById(R.id.cbExport);

        TextView name = (TextView) view.findViewById(R.id.tvFeatureName);
        name.setText(item.getName());

        TextView description = (TextView) view
                .findViewById(R.id.tvFeatureCategory);
        description.setText(item.getDescription());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase database = MainActivity.getContext().getDB();
                // The full spell is read from the database at tap time, so the popup always
                // reflects what is currently stored.
                Spell spell = SpellsTable.getSpell(item.getId(), database);
                new SpellPopup(layout, inflater, spell);
            }
        });
        // The checkbox is passed to ManagementRow along with the view, marking whether this spell
        // is included in an export.
        return new ManagementRow(view, include, item);
    }

    @Override
    protected List<DDNextDriveImport> getExportItems(List<ListObject> filterItems) {
        List<DDNextDriveImport> toExport = new ArrayList<>();
        SQLiteDatabase database = MainActivity.getContext().getDB();
        // Each selected spell is reloaded by id. Its class list is then set from SpellClassesTable
        // before the spell is queued, so the exported object carries its class links. An empty
        // selection gives an empty list.
        for (int i = 0; i < filterItems.size(); i++) {
            int spellId = filterItems.get(i).getId();
            Spell spell = SpellsTable.getSpell(spellId, database);
            spell.setClasses(SpellClassesTable.getAllClassesBySpell(database, spellId));
            toExport.add(spell);
        }
        return toExport;
    }

    @Override
    protected String getExportFileTitle() {
        // A fixed title for export files, used for every spell export.
        return "SquireSpells";
    }

    @Override
    protected String getLoadingMessage() {
        return "Loading...";
    }
}
