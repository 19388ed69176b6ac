/*
 * Shows one checkbox per language from the database and a count of extra languages for the
 * Background being built in AddBackgroundActivity. Each row is paired with a ProfWithDependents
 * that records the user's tick and whether the parent background already grants that language.
 * Results are read through getNewProfs and getNumLanguages. The basic-info page calls
 * updateParentBackground when the parent changes. Both uses need onCreateView to have run, since
 * they work on the rows and views built there.
 */
package com.elvelia.ddnext.controllers.add_background;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundLanguageProfsFragment extends Fragment {

    /**
     * Latest instance created, handed out by getCtx.
     */
    private static AddBackgroundLanguageProfsFragment context;
    private Background background;
    private SQLiteDatabase db;
    private List<ProfWithDependents> profs;
    private List<ListObject> languages;
    private LinearLayout languagesLayout;
    private LayoutInflater inflater;
    private EditText numLanguages;
    private TextView numLanguagesLabel;

    public static AddBackgroundLanguageProfsFragment getCtx() {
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
        this.inflater = inflater;

        background = AddBackgroundActivity.getContext().getBackground();

        View layout = inflater.inflate(
                R.layout.add_class_race_profs_fragment, container, false);
        this.inflater = inflater;

        TextView tvProfHeader = layout.findViewById(R.id.tvProfHeader);
        tvProfHeader.setText("Language Proficiencies");

        // The layout is shared with the other proficiency pages; only this page reveals the
        // language-count row.
        LinearLayout llNumLanguages = layout.findViewById(R.id.llNumLanguages);
        llNumLanguages.setVisibility(View.VISIBLE);

        numLanguages = layout.findViewById(R.id.etNumLanguages);
        numLanguagesLabel = layout.findViewById(R.id.tvNumLanguagesLabel);
        // The count starts from the value already stored on the Background.
        Util.setValue(numLanguages, background.getNumLanguages());

        languagesLayout = layout.findViewById(R.id.llProfs);

        // Reset each time the view is built, so it matches the freshly inflated rows one for one.
        profs = new ArrayList<>();
        languages = LanguagesTable.getLanguages(db);
        for (int i = 0; i < languages.size(); i++) {
            addRow(languages.get(i));
        }

        return layout;
    }

    /**
     * Returns only rows whose user flag is set, in database order, as new id and name pairs. A row
     * granted by the parent is included only if its user flag is set too.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> profs = new ArrayList<>();
        for (int i = 0; i < this.profs.size(); i++) {
            ProfWithDependents profWithDependents = this.profs.get(i);
            if (profWithDependents.isUserChecked()) {
                profs.add(new ListObject(profWithDependents.getId(), profWithDependents.getName()));
            }
        }
        return profs;
    }

    private void addRow(final ListObject prof) {
        View rowView = inflater.inflate(
                R.layout.single_edit_prof_row, languagesLayout, false);

        final CheckBox checkBox = rowView.findViewById(R.id.cbProf);
        checkBox.setText(prof.getName());

        languagesLayout.addView(rowView);

        // Both flags come from the Background: one for what the parent grants, one for what this
        // background already has.
        boolean isParentProficient = background.isParentLanguageProficient(prof.getId());
        boolean isBackgroundProficient = background.isLanguageProficient(prof.getId());

        final ProfWithDependents profWithDependents = new ProfWithDependents(
                prof.getId(), prof.getName(), checkBox, isBackgroundProficient, false, isParentProficient);

        profs.add(profWithDependents);

        // Attached before the setChecked below, so the initial tick also goes through
        // setUserChecked. A CheckBox reports only real changes, so a row that starts unticked
        // records nothing.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                profWithDependents.setUserChecked(checked);
            }
        });

        checkBox.setChecked(isParentProficient || isBackgroundProficient);
        // ProfWithDependents decides whether the user may toggle the row, from the flags it was
        // built with.
        checkBox.setEnabled(profWithDependents.isEnabled());
    }

    /**
     * The label shows the parent's total after a plus sign. For example, a parent total of 2 gives
     * " + 2 additional languages.", while no parent or a total of 0 leaves only " additional
     * languages.". Each row then takes the parent's grant for its language.
     */
    public void updateParentBackground() {
        int totalNumLanguages = 0;
        if (background.getParentBackground() != null) {
            totalNumLanguages = background.getParentBackground().getTotalNumLanguages();
        }

        if (totalNumLanguages == 0) {
            numLanguagesLabel.setText(" additional languages.");
        }
        else {
            numLanguagesLabel.setText(" + " + totalNumLanguages + " additional languages.");
        }

        for (int i = 0; i < profs.size(); i++) {
            ProfWithDependents prof = profs.get(i);
            prof.setDependentProf(background.isParentLanguageProficient(prof.getId()));
        }
    }

    @Override
    public void onResume() {
        // Takes the database from the activity again on every resume instead of keeping the one
        // from onCreate.
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }

    /**
     * Only the number typed for this background, separate from the parent total shown in the
     * label.
     */
    public int getNumLanguages() {
        return Util.getValue(numLanguages);
    }
}
