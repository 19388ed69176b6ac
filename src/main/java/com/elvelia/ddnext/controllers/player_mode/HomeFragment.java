/*
 * Lists the stored characters as rows and narrows them with a search box. onResume calls
 * updateCharacterList, which reloads the highlights from the database, rebuilds every row and
 * records each as a ManagementRow. When the search text changes, applyFilters asks getFilteredIds
 * for the matching ids and shows or hides each recorded row. Tapping a row loads the full
 * character and opens a popup, and the add button starts the add/edit character activity. A static
 * field holds the most recently constructed instance for getCtx.
 */
package com.elvelia.ddnext.controllers.player_mode;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.player_mode.Popups.CharacterPopup;
import com.elvelia.ddnext.controllers.player_mode.Popups.ManagementRow;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterHighlight;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private List<CharacterHighlight> characters;
    private EditText search;
    private LinearLayout charactersList;
    private TextView noCharacters;
    private List<ManagementRow> highlights;
    private Button addCharacter;
    private static HomeFragment context;
    private SQLiteDatabase db;
    private LayoutInflater inflater;

    public HomeFragment() {
        // Each construction overwrites the static reference, so getCtx hands back the newest
        // instance.
        context = this;
    }

    /**
     * When no instance exists yet, the constructor call stores itself in the static field. An
     * instance made this way has no views until onCreateView runs.
     */
    public static HomeFragment getCtx() {
        if (HomeFragment.context == null) {
            new HomeFragment();
        }

        return context;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because addRow inflates rows later, from updateCharacterList during onResume.
        this.inflater = inflater;

        View v = inflater.inflate(R.layout.player_mode_home, container, false);
        search = (EditText) v.findViewById(R.id.etSearch);
        charactersList = (LinearLayout) v.findViewById(R.id.llCharacterList);
        noCharacters = (TextView) v.findViewById(R.id.tvNoCharacters);
        addCharacter = (Button) v.findViewById(R.id.btnAddCharacter);
        addCharacter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent("com.elvelia.ddnext.ADDEDITCHARACTER");
                startActivity(i);
            }
        });

        // Search changes reach applyFilters through DelayedTextWatcher with a 250 delay. The cast
        // requires the EditText's context to be an Activity.
        search.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                applyFilters();
            }
        }, (Activity) search.getContext()));

        Util.displayNotifications(charactersList, inflater);

        return v;
    }

    /**
     * Depends on the highlights and characters lists that updateCharacterList fills. The empty
     * message follows the number of matching ids, not the number of rows left visible.
     */
    private void applyFilters() {
        List<Integer> filteredIds = getFilteredIds();
        for (int i = 0; i < highlights.size(); i++) {
            boolean show = shouldShow(highlights.get(i), filteredIds);
            highlights.get(i).setVisible(show);
        }
        noCharacters.setVisibility(filteredIds.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty query returns the id of every loaded character without a database call. Any other
     * text is matched by CharactersTable.
     */
    private List<Integer> getFilteredIds() {
        List<Integer> ids;
        String query = search.getText().toString();
        if (query.equals("")) {
            ids = new ArrayList<>();
            for (int i = 0; i < characters.size(); i++) {
                ids.add(characters.get(i).getId());
            }
        } else {
            ids = CharactersTable.getFilteredIds(db, query);
        }

        return ids;
    }

    /**
     * Linear scan that compares Integer values with equals, so costs rows × ids per filter pass.
     * The id comes from the ListObject built in addRow.
     */
    private boolean shouldShow(ManagementRow row, List<Integer> ids) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(row.getDriveImport().getId())) {
                return true;
            }
        }
        return false;
    }

    public void onResume() {
        super.onResume();
        updateCharacterList();
    }

    /**
     * The database handle is fetched here each time, since the activity closes and reopens the
     * database on pause and resume while this page may not be shown.
     */
    public void updateCharacterList() {
        db = MainActivity.getContext().getDB();
        // Both the row list and the container are reset before rows are added, so repeated resumes
        // do not duplicate rows.
        highlights = new ArrayList<>();

        charactersList.removeAllViews();
        characters = CharactersTable.getCharacterHighlights(db);
        // Based on the full character count, ignoring any search text already typed.
        noCharacters.setVisibility(characters.size() == 0 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < characters.size(); i++) {
            ManagementRow highlight = addRow(characters.get(i));
            highlights.add(highlight);
        }
    }

    private ManagementRow addRow(final CharacterHighlight character) {
        // Inflated without attaching, then added to charactersList once its views are filled in.
        View v = inflater.inflate(R.layout.single_character, charactersList, false);

        TextView characterName = (TextView) v.findViewById(R.id.tvCharacterName);
        TextView characterDescription = (TextView) v.findViewById(R.id.tvCharacterDescription);

        characterName.setText(character.getName());
        // Race and class are shown on two separate lines.
        characterDescription.setText(character.getRace() + "\n" + character.getCharacterClass());

        LinearLayout border = (LinearLayout) v.findViewById(R.id.llBorderLayout);
        border.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handle is fetched again at click time instead of using the field, for the
                // reason given on updateCharacterList.
                SQLiteDatabase db = MainActivity.getContext().getDB();
                PlayerCharacter pc = CharactersTable.getItem(character.getId(), db);
                CharacterPopup ap = new CharacterPopup(charactersList, inflater, pc);
            }
        });

        charactersList.addView(v);
        // Home rows carry no export checkbox, hence null. The ListObject supplies the id that
        // shouldShow matches.
        return new ManagementRow(v, null, new ListObject(character.getId(), character.getName()));
    }

    /**
     * Null until onCreateView has run.
     */
    public LinearLayout getLayout() {
        return charactersList;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
