/*
 * Builds the weapon-proficiency page of the add-background flow. It has two master checkboxes,
 * simple and martial, each over the weapon categories of that type read from the database. Every
 * checkbox is backed by a ProfWithDependents that holds the background's own flag and its parent's
 * flag. Toggling a master box marks its own type proficiency and passes the parent-checked state
 * to every row under it. Callers read the results through getNewTypeProfs and getNewProfs, and
 * call updateParentBackground after the parent background changes.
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
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundWeaponProfsFragment extends Fragment
{
    /**
     * Holds the instance that last ran onCreate; getCtx returns null until the first onCreate.
     */
    private static AddBackgroundWeaponProfsFragment context;
    private SQLiteDatabase db;
    private LayoutInflater inflater;
    private Background background;

    private CheckBox simple;
    private CheckBox martial;
    private LinearLayout simpleLayout;
    private LinearLayout martialLayout;

    private List<ListObject> simpleWeapons;
    private List<ListObject> martialWeapons;
    /**
     * The simple and martial lists hold one entry per category row; weaponTypeProfs holds the
     * simple type at index 0 and the martial type at index 1, in the order setCheckBoxState is
     * called.
     */
    private List<ProfWithDependents> simpleProfs;
    private List<ProfWithDependents> martialProfs;
    private List<ProfWithDependents> weaponTypeProfs;

    public static AddBackgroundWeaponProfsFragment getCtx()
    {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = this;
        super.onCreate(savedInstanceState);
        // Fetched again in onResume, so queries in onCreateView use the connection the activity
        // held at onCreate.
        db = AddBackgroundActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        background = AddBackgroundActivity.getContext().getBackground();

        View view = inflater.inflate(R.layout.add_character_weapon_profs, container, false);
        this.inflater = inflater;

        // All three lists are recreated per view, so entries from an earlier view are not kept.
        simpleProfs = new ArrayList<>();
        martialProfs = new ArrayList<>();
        weaponTypeProfs = new ArrayList<>();

        // weapon type ids: 1 = simple, 2 = martial
        simpleWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 1);
        martialWeapons = WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, 2);

        simple = (CheckBox) view.findViewById(R.id.cbSimpleWeapons);
        simpleLayout = (LinearLayout) view.findViewById(R.id.llSimpleWeapons);
        martial = (CheckBox) view.findViewById(R.id.cbMartialWeapons);
        martialLayout = (LinearLayout) view.findViewById(R.id.llMartialWeapons);

        for (int i = 0; i < simpleWeapons.size(); i++)
        {
            addRow(simpleWeapons.get(i), simpleLayout, simpleProfs);
        }

        for (int i = 0; i < martialWeapons.size(); i++)
        {
            addRow(martialWeapons.get(i), martialLayout, martialProfs);
        }

        // The master listeners index weaponTypeProfs directly. That works only because
        // setCheckBoxState adds each type entry before calling setChecked, which can fire these
        // listeners.
        simple.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                weaponTypeProfs.get(0).setUserChecked(isChecked);
                updateChildren(simpleProfs, isChecked);
            }
        });

        martial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                weaponTypeProfs.get(1).setUserChecked(isChecked);
                updateChildren(martialProfs, isChecked);
            }
        });

        // Simple must be set up before martial. On a first display with both boxes checked, the
        // simple listener reads index 0 while the list has 1 entry, and the martial listener reads
        // index 1 while the list has 2.
        setCheckBoxState(simple, 1);
        setCheckBoxState(martial, 2);

        return view;
    }

    /**
     * Returns the weapon types marked user-checked, simple before martial.
     */
    public List<ListObject> getNewTypeProfs()
    {
        List<ListObject> rv = new ArrayList<>();

        for (int i = 0; i < weaponTypeProfs.size(); i++)
        {
            ProfWithDependents p = weaponTypeProfs.get(i);
            if (p.isUserChecked())
                rv.add(new ListObject(p.getId(), p.getName()));
        }
        return rv;
    }

    /**
     * Joins the checked simple categories and then the checked martial categories into a single
     * list, keeping each group's row order.
     */
    public List<ListObject> getNewProfs()
    {
        List<ListObject> simple = getNewProfs(simpleProfs);
        List<ListObject> martial = getNewProfs(martialProfs);

        List<ListObject> rv = new ArrayList<>();
        rv = combineProfs(rv, simple);
        rv = combineProfs(rv, martial);

        return rv;
    }

    private List<ListObject> getNewProfs(List<ProfWithDependents> profs)
    {
        List<ListObject> rv = new ArrayList<>();
        for (int i = 0; i < profs.size(); i++)
        {
            ProfWithDependents p = profs.get(i);
            if (p.isUserChecked())
                rv.add(new ListObject(p.getId(), p.getName()));
        }
        return rv;
    }

    /**
     * Appends into the first list and returns that same list, not a new one.
     */
    private List<ListObject> combineProfs(List<ListObject> profs, List<ListObject> newProfs)
    {
        for (int i = 0; i < newProfs.size(); i++)
        {
            profs.add(newProfs.get(i));
        }
        return profs;
    }

    /**
     * The type's label text becomes its name. The entry is added to weaponTypeProfs before
     * setChecked, because setChecked can fire the master listener that reads it by index.
     */
    private void setCheckBoxState(CheckBox checkBox, int id)
    {
        boolean isParentProficient = background.isParentWeaponTypeProficient(id);
        boolean isProficient = background.isWeaponTypeProficient(id);
        ProfWithDependents prof = new ProfWithDependents(id, checkBox.getText().toString(), checkBox, isProficient, false, isParentProficient);

        weaponTypeProfs.add(prof);
        checkBox.setChecked(isParentProficient || isProficient);
        checkBox.setEnabled(prof.isEnabled());
    }

    /**
     * Only the parent-checked state of the children is changed; their user-checked state is left
     * to their own listeners.
     */
    private void updateChildren(List<ProfWithDependents> profs, boolean isChecked)
    {
        for (int i = 0; i < profs.size(); i++)
        {
            profs.get(i).setParentChecked(isChecked);
        }
    }

    /**
     * The listener is attached before setChecked, so a row checked on first display, from the
     * background's own flag or the parent's, also records setUserChecked(true).
     */
    private void addRow(final ListObject weapon, LinearLayout categoryLayout, List<ProfWithDependents> profList)
    {
        View singleProfRow = inflater.inflate(R.layout.single_edit_prof_row, categoryLayout, false);
        CheckBox checkBox = (CheckBox) singleProfRow.findViewById(R.id.cbProf);
        checkBox.setText(weapon.getName());
        categoryLayout.addView(singleProfRow);

        boolean isParentProficient = background.isParentWeaponProficient(weapon.getId());
        boolean isProficient = background.isWeaponProficient(weapon.getId());
        final ProfWithDependents prof = new ProfWithDependents(weapon.getId(), weapon.getName(), checkBox, isProficient, false, isParentProficient);

        profList.add(prof);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                prof.setUserChecked(isChecked);
            }
        });
        checkBox.setChecked(isParentProficient || isProficient);
        checkBox.setEnabled(prof.isEnabled());
    }

    /**
     * Category rows are refreshed with the weapon flag and the two type rows with the weapon-type
     * flag, matching how each was first built.
     */
    public void updateParentBackground()
    {
        for (int i = 0; i < simpleProfs.size(); i++)
        {
            ProfWithDependents prof = simpleProfs.get(i);
            prof.setDependentProf(background.isParentWeaponProficient(prof.getId()));
        }

        for (int i = 0; i < martialProfs.size(); i++)
        {
            ProfWithDependents prof = martialProfs.get(i);
            prof.setDependentProf(background.isParentWeaponProficient(prof.getId()));
        }

        for (int i = 0; i < weaponTypeProfs.size(); i++)
        {
            ProfWithDependents prof = weaponTypeProfs.get(i);
            prof.setDependentProf(background.isParentWeaponTypeProficient(prof.getId()));
        }
    }

    @Override
    public void onResume()
    {
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }
}
