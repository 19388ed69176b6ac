/*
 * Builds the per-item import view and holds the user's choice to reuse a match, replace it, or
 * insert a new record. The constructor inflates the layout, asks the subclass for spinner entries,
 * label and info view, and wires the spinner and the three option buttons. Subclasses then read
 * selectedMatch, perfectMatch and the buttons in updateCharacter or importItem.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.ListObject;

import java.util.List;

public abstract class ImportingMatch {
    protected LayoutInflater inflater;
    protected LinearLayout layout;
    /**
     * Spinner choice. The constructor ends by setting it to perfectMatch; after that, spinner
     * selections overwrite it.
     */
    protected DDNextDriveImport selectedMatch = null;
    DDNextDriveImport importInfo;
    protected List<DDNextDriveImport> possibleMatchesList;
    /**
     * Exact local match supplied by the caller. When set, subclasses reuse it whatever the buttons
     * say.
     */
    protected DDNextDriveImport perfectMatch;
    private List<ListObject> possibleMatchesSource;
    private View view;
    private TextView label;
    private LinearLayout importContainerLayout;
    private LinearLayout importInfoLayout;
    private TextView possibleMatch;
    private TextView noMatches;
    private LinearLayout possibleMatchContainerLayout;
    private LinearLayout possibleMatchInfoLayout;
    private Spinner possibleMatches;
    protected RadioButton useMatch;
    protected RadioButton replaceMatch;
    protected RadioButton insertNew;

    public abstract View getInfo();

    public abstract String getLabel();

    public abstract View getPossibleMatchInfo(DDNextDriveImport importInfo);

    /**
     * Must list entries in the same order as possibleMatchesList, because the spinner position
     * indexes that list.
     */
    public abstract List<ListObject> getPossibleMatchesSource();

    /**
     * updateCharacter returns the resolved record; importItem returns only its local id.
     */
    public abstract DDNextDriveImport updateCharacter(SQLiteDatabase db);

    public abstract int importItem(SQLiteDatabase db);

    public ImportingMatch(LinearLayout ll, LayoutInflater inflater, DDNextDriveImport importInfo, List<DDNextDriveImport> possibleMatchesList, DDNextDriveImport perfectMatch) {
        this.layout = ll;
        this.inflater = inflater;
        this.importInfo = importInfo;
        this.possibleMatchesList = possibleMatchesList;
        this.perfectMatch = perfectMatch;

        view = inflater.inflate(R.layout.importing_match, ll, false);

        label = (TextView) view.findViewById(R.id.tvImportLabel);

        importContainerLayout = (LinearLayout) view.findViewById(R.id.llImportItemContainer);
        importInfoLayout = (LinearLayout) view.findViewById(R.id.llImportItem);

        possibleMatch = (TextView) view.findViewById(R.id.tvPossibleMatch);
        possibleMatchContainerLayout = (LinearLayout) view.findViewById(R.id.llPossibleMatchContainer);
        possibleMatchInfoLayout = (LinearLayout) view.findViewById(R.id.llPossibleMatch);

        noMatches = (TextView) view.findViewById(R.id.tvNoMatchesFound);

        useMatch = (RadioButton) view.findViewById(R.id.rbUseMatch);
        replaceMatch = (RadioButton) view.findViewById(R.id.rbReplaceMatch);
        insertNew = (RadioButton) view.findViewById(R.id.rbInsertNew);
        possibleMatches = (Spinner) view.findViewById(R.id.spPossibleMatches);

        // These abstract calls run before the subclass constructor body, so implementations may
        // only use fields set here.
        possibleMatchesSource = getPossibleMatchesSource();

        Util.setAdapter(possibleMatchesSource, possibleMatches, MainActivity.getContext());

        possibleMatches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The info panel is rebuilt for each newly chosen match.
                selectedMatch = possibleMatchesList.get(i);
                possibleMatchInfoLayout.removeAllViews();
                possibleMatchInfoLayout.addView(getPossibleMatchInfo(possibleMatchesList.get(i)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each of the three listeners unchecks the other two when its own button becomes checked,
        // so at most one option is active.
        useMatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    replaceMatch.setChecked(false);
                    insertNew.setChecked(false);
                }
            }
        });

        replaceMatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    useMatch.setChecked(false);
                    insertNew.setChecked(false);
                }
            }
        });

        insertNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    useMatch.setChecked(false);
                    replaceMatch.setChecked(false);
                }
            }
        });

        // getLabel must run before getInfo, because subclasses capture the imported record in
        // getLabel and render it in getInfo.
        label.setText(getLabel());
        setPossibleMatches();

        importInfoLayout.addView(getInfo());

        selectedMatch = perfectMatch;
    }

    public void setPossibleMatches() {
        // Example states: with no matches and no perfect match, "No Matches Found" shows and only
        // insert-new is enabled and checked. With a perfect match, the spinner is hidden, "Perfect
        // Match Found" shows, and use-match is checked while the other two are disabled. With
        // matches but no perfect match, the spinner shows, use-match is checked, and all three are
        // enabled.
        possibleMatch.setVisibility(possibleMatchesList.size() == 0 || perfectMatch != null ? View.GONE : View.VISIBLE);
        possibleMatchContainerLayout.setVisibility(possibleMatchesList.size() == 0 && perfectMatch == null ? View.GONE : View.VISIBLE);
        possibleMatches.setVisibility(possibleMatchesList.size() == 0 || perfectMatch != null ? View.GONE : View.VISIBLE);
        noMatches.setText(perfectMatch == null ? "No Matches Found" : "Perfect Match Found");
        noMatches.setVisibility(possibleMatchesList.size() == 0 || perfectMatch != null ? View.VISIBLE : View.GONE);
        useMatch.setChecked(possibleMatchesList.size() > 0 || perfectMatch != null);
        useMatch.setEnabled(possibleMatchesList.size() > 0 || perfectMatch != null);
        replaceMatch.setEnabled(possibleMatchesList.size() > 0 && perfectMatch == null);
        insertNew.setChecked(possibleMatchesList.size() == 0 && perfectMatch == null);
        insertNew.setEnabled(perfectMatch == null);
    }

    public View getView() {
        return view;
    }

    /**
     * Only has an effect when replace is enabled, meaning there are possible matches and no
     * perfect match.
     */
    public void markAsReplace() {
        if (replaceMatch.isEnabled()) {
            replaceMatch.setChecked(true);
        }
    }
}
