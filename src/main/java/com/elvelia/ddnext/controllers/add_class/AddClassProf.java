/*
 * Abstract fragment that shows a proficiency grid: a column of titles beside a column of primary
 * checkboxes and a column of secondary checkboxes. The grid has one row per category, followed by
 * a row per subcategory. Subclasses supply the data through the abstract hooks. onCreateView asks
 * for the categories and builds each with addCategory, which builds its subcategories with
 * addSubcategory. Every checkbox is mirrored by a PrimarySecondaryProf, and category checkboxes
 * pass their state on to their subcategories' objects. The getNew methods read the result from
 * those objects rather than from the checkboxes.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.PrimarySecondaryProf;

import java.util.ArrayList;
import java.util.List;

public abstract class AddClassProf extends Fragment {
    protected SQLiteDatabase db;
    protected LayoutInflater inflater;
    protected CharacterClass characterClass;
    protected LinearLayout itemProfs;
    protected LinearLayout primaryProfs;
    protected LinearLayout secondaryProfs;
    protected LinearLayout extraInfoLayout;

    /**
     * Count of pending checkbox changes made by the code itself; while it is above zero, a
     * listener uses one count up instead of writing to the model. It is shared by every primary
     * checkbox in the view, as initializingSecondary is by every secondary one.
     */
    protected int initializingPrimary;
    protected int initializingSecondary;

    /**
     * One entry per category in display order; subcategoryProfs holds that category's list of
     * subcategory objects at the same index.
     */
    protected List<PrimarySecondaryProf> categoryProfs;
    protected List<List<PrimarySecondaryProf>> subcategoryProfs;

    protected TextView header;

    protected abstract List<ListObject> getCategories();
    protected abstract List<ListObject> getSubcategories(int categoryId);
    protected abstract boolean isPrimaryCategoryProficient(int id);
    protected abstract boolean isSecondaryCategoryProficient(int id);
    protected abstract boolean isPrimarySubCategoryProficient(int id);
    protected abstract boolean isSecondarySubCategoryProficient(int id);
    protected abstract String getHeader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = AddClassActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        characterClass = AddClassActivity.getContext().getCharacterClass();

        View view = inflater.inflate(R.layout.add_class_profs, container, false);

        this.inflater = inflater;

        // Reset on each view build, together with the two lists below, so a rebuilt view keeps no
        // counts or objects from the previous one.
        initializingPrimary = 0;
        initializingSecondary = 0;

        categoryProfs = new ArrayList<>();
        subcategoryProfs = new ArrayList<>();

        header = (TextView) view.findViewById(R.id.tvHeader);
        header.setText(getHeader());
        itemProfs = (LinearLayout) view.findViewById(R.id.llClassProfs);
        primaryProfs = (LinearLayout) view.findViewById(R.id.llPrimaryProfs);
        secondaryProfs = (LinearLayout) view.findViewById(R.id.llSecondaryProfs);
        extraInfoLayout = (LinearLayout) view.findViewById(R.id.llExtraInfo);

        // Subclasses may return an extra row from getExtraInfo; the default null adds nothing.
        View extraInfoRow = getExtraInfo();
        if (extraInfoRow != null) {
            extraInfoLayout.addView(extraInfoRow);
        }

        List<ListObject> categories = getCategories();
        for (int j = 0; j < categories.size(); j++) {
            ListObject category = categories.get(j);
            List<ListObject> subcategories = getSubcategories(category.getId());
            // The loop index j is passed on and becomes this category's position in
            // subcategoryProfs.
            addCategory(category, subcategories, j);
        }

        return view;
    }

    protected void addCategory(final ListObject category,
                               final List<ListObject> subcategories,
                               final int index) {
        // The title goes into itemProfs while its two checkboxes go into separate columns. The
        // rows line up only because titles and checkboxes are appended in the same order:
        // category, then its subcategories.
        View categoryRow = inflater.inflate(R.layout.add_class_profs_category, itemProfs, false);

        TextView categoryTitle = (TextView) categoryRow.findViewById(R.id.tvCategoryTitle);
        categoryTitle.setText(category.getName());

        LinearLayout subcategoryProfsLayout = (LinearLayout) categoryRow.findViewById(R.id.llCategoryProfs);

        itemProfs.addView(categoryRow);

        View primaryProfRow = inflater.inflate(R.layout.add_class_profs_primary_secondary, primaryProfs, false);
        final CheckBox primary = (CheckBox) primaryProfRow.findViewById(R.id.cbPrimarySecondary);
        // Every checkbox row shares the id cbPrimarySecondary, so Android's automatic view state
        // saving would restore them all under that one id. Turning it off leaves the model as the
        // only source of their state.
        primary.setSaveEnabled(false);
        primaryProfs.addView(primaryProfRow);

        View secondaryProfRow = inflater.inflate(R.layout.add_class_profs_primary_secondary, secondaryProfs, false);
        final CheckBox secondary = (CheckBox) secondaryProfRow.findViewById(R.id.cbPrimarySecondary);
        secondary.setSaveEnabled(false);
        secondaryProfs.addView(secondaryProfRow);

        if (!showPrimarySecondaryCategoryCheckboxes()) {
            // INVISIBLE rather than GONE keeps the space, so later checkboxes stay level with
            // their titles.
            primary.setVisibility(View.INVISIBLE);
            secondary.setVisibility(View.INVISIBLE);
        }

        // A checked starting state adds one pending count, because the setChecked(true) at the end
        // of this method fires the listener. An unchecked start adds none, because
        // setChecked(false) on an unchecked box changes nothing and fires nothing.
        boolean primaryChecked = isPrimaryCategoryProficient(category.getId());
        if (primaryChecked) {
            initializingPrimary++;
        }

        boolean secondaryChecked = isSecondaryCategoryProficient(category.getId());
        if (secondaryChecked) {
            initializingSecondary++;
        }

        // Secondary starts enabled only when primary starts checked.
        secondary.setEnabled(primaryChecked);
        final PrimarySecondaryProf categoryProf = new PrimarySecondaryProf(category.getId(), category.getName(),
                primaryChecked, true, secondaryChecked, false, primary, secondary, false, false);
        categoryProfs.add(categoryProf);

        primary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, a category that starts primary-checked raises the count to 1. Its
                // setChecked(true) then brings it back to 0 without calling setPrimaryChecked, so
                // only later changes reach the model.
                if (initializingPrimary == 0) {
                    categoryProf.setPrimaryChecked(isChecked);
                } else {
                    initializingPrimary--;
                }
                // Runs for both code-made and user changes, so the subcategory objects follow the
                // category's primary state either way.
                updatePrimaryChildren(subcategoryProfs.get(index), isChecked);
            }
        });

        secondary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (initializingSecondary == 0) {
                    categoryProf.setSecondaryChecked(isChecked);
                } else {
                    initializingSecondary--;
                }
                // Passes the category's current primary state along with the new secondary one.
                updateSecondaryChildren(subcategoryProfs.get(index), isChecked, primary.isChecked());
            }
        });

        List<PrimarySecondaryProf> subCategorySelections = new ArrayList<>();
        for (int k = 0; k < subcategories.size(); k++) {
            ListObject subCategory = subcategories.get(k);

            addSubcategory(subCategory, subcategoryProfsLayout, subCategorySelections);
        }
        // Added before the setChecked calls below, because their listeners read
        // subcategoryProfs.get(index) and would fail if this category's list were not there yet.
        subcategoryProfs.add(subCategorySelections);

        primary.setChecked(categoryProf.isPrimaryChecked());
        secondary.setChecked(categoryProf.isSecondaryChecked());
    }

    protected void updatePrimaryChildren(List<PrimarySecondaryProf> children, boolean primaryChecked) {
        for (int k = 0; k < children.size(); k++) {
            PrimarySecondaryProf child = children.get(k);
            // Adds one pending count for each child not yet primary-checked, before
            // setParentPrimaryChecked is called on it. A listener call that follows then uses up
            // the count instead of writing to that child's object.
            if (!child.isPrimaryChecked()) {
                initializingPrimary++;
            }
            child.setParentPrimaryChecked(primaryChecked);
        }
    }

    protected void updateSecondaryChildren(List<PrimarySecondaryProf> children, boolean secondaryChecked, boolean primaryChecked) {
        for (int k = 0; k < children.size(); k++) {
            PrimarySecondaryProf child = children.get(k);
            // Same counting as updatePrimaryChildren, applied to the secondary counter and state.
            if (!child.isSecondaryChecked()) {
                initializingSecondary++;
            }
            child.setParentSecondaryChecked(secondaryChecked, primaryChecked);
        }
    }

    protected void addSubcategory(final ListObject subCategory, LinearLayout subcategoryProfsLayout, List<PrimarySecondaryProf> subCategorySelections) {
        // Inflated against itemProfs for layout parameters but added to the category's own nested
        // layout.
        View subcategoryRow = inflater.inflate(R.layout.add_class_profs_category, itemProfs, false);

        TextView subcategoryTitle = (TextView) subcategoryRow.findViewById(R.id.tvCategoryTitle);
        subcategoryTitle.setText(subCategory.getName());

        subcategoryProfsLayout.addView(subcategoryRow);

        View primaryProfRow = inflater.inflate(R.layout.add_class_profs_primary_secondary, primaryProfs, false);
        final CheckBox primary = (CheckBox) primaryProfRow.findViewById(R.id.cbPrimarySecondary);
        primary.setSaveEnabled(false);
        // primary never disabled
        primaryProfs.addView(primaryProfRow);

        View secondaryProfRow = inflater.inflate(R.layout.add_class_profs_primary_secondary, secondaryProfs, false);
        final CheckBox secondary = (CheckBox) secondaryProfRow.findViewById(R.id.cbPrimarySecondary);
        secondary.setSaveEnabled(false);
        secondaryProfs.addView(secondaryProfRow);

        // Counted the same way as in addCategory, since setChecked(true) below fires the listener
        // for a checked start.
        boolean primaryChecked = isPrimarySubCategoryProficient(subCategory.getId());
        if (primaryChecked) {
            initializingPrimary++;
        }

        boolean secondaryChecked = isSecondarySubCategoryProficient(subCategory.getId());
        if (secondaryChecked) {
            initializingSecondary++;
        }

        final PrimarySecondaryProf subcategoryProf = new PrimarySecondaryProf(subCategory.getId(), subCategory.getName(),
                primaryChecked, true, secondaryChecked, false, primary, secondary, false, false);
        subCategorySelections.add(subcategoryProf);

        primary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (initializingPrimary == 0) {
                    subcategoryProf.setPrimaryChecked(isChecked);
                } else {
                    initializingPrimary--;
                }
            }
        });

        secondary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (initializingSecondary == 0) {
                    subcategoryProf.setSecondaryChecked(isChecked);
                } else {
                    initializingSecondary--;
                }
            }
        });

        primary.setChecked(subcategoryProf.isPrimaryChecked());
        secondary.setChecked(subcategoryProf.isSecondaryChecked());
        // Applied after the setChecked calls; as for categories, secondary is enabled only when
        // primary started checked.
        secondary.setEnabled(primaryChecked);
    }

    /**
     * Hook for an extra row placed in llExtraInfo; the default adds none.
     */
    protected View getExtraInfo() {
        return null;
    }

    /**
     * Subclasses return false to hide the category-level checkboxes while keeping their rows'
     * space.
     */
    protected boolean showPrimarySecondaryCategoryCheckboxes() {
        return true;
    }

    /**
     * Collects, in category order, the categories whose object reports primary proficiency; it
     * reads isPrimaryProficient, not the checkbox.
     */
    public List<ListObject> getNewTypePrimaryProfs() {
        List<ListObject> primaryProfs = new ArrayList<ListObject>();

        for (int i = 0; i < categoryProfs.size(); i++) {
            PrimarySecondaryProf categoryProf = categoryProfs.get(i);

            if (categoryProf.isPrimaryProficient()) {
                primaryProfs.add(categoryProf.getListObject());
            }
        }

        return primaryProfs;
    }

    public List<ListObject> getNewTypeSecondaryProfs() {
        List<ListObject> secondaryProfs = new ArrayList<ListObject>();

        for (int i = 0; i < categoryProfs.size(); i++) {
            PrimarySecondaryProf categoryProf = categoryProfs.get(i);

            if (categoryProf.isSecondaryProficient()) {
                secondaryProfs.add(categoryProf.getListObject());
            }
        }

        return secondaryProfs;
    }

    /**
     * Flattens every category's subcategory objects into one list of those with primary
     * proficiency, in category then subcategory order. The list is empty when no category has
     * subcategories.
     */
    public List<ListObject> getNewPrimaryProfs() {
        List<ListObject> primaryProfs = new ArrayList<>();

        for (int i = 0; i < subcategoryProfs.size(); i++) {
            List<PrimarySecondaryProf> subcategoryList = subcategoryProfs.get(i);

            for (int j = 0; j < subcategoryList.size(); j++) {
                PrimarySecondaryProf subcategoryProf = subcategoryList.get(j);

                if (subcategoryProf.isPrimaryProficient()) {
                    primaryProfs.add(subcategoryProf.getListObject());
                }
            }
        }

        return primaryProfs;
    }

    /**
     * Same walk as getNewPrimaryProfs, keeping subcategories with secondary proficiency.
     */
    public List<ListObject> getNewSecondaryProfs() {
        List<ListObject> secondaryProfs = new ArrayList<>();

        for (int i = 0; i < subcategoryProfs.size(); i++) {
            List<PrimarySecondaryProf> subcategoryList = subcategoryProfs.get(i);

            for (int j = 0; j < subcategoryList.size(); j++) {
                PrimarySecondaryProf subcategoryProf = subcategoryList.get(j);

                if (subcategoryProf.isSecondaryProficient()) {
                    secondaryProfs.add(subcategoryProf.getListObject());
                }
            }
        }

        return secondaryProfs;
    }

    @Override
    public void onResume() {
        // Refreshes db from the activity before each resume.
        db = AddClassActivity.getContext().getDB();
        super.onResume();
    }
}
