/*
 * Page of the background editor for armor proficiencies. It shows four armor types (light, medium,
 * heavy, shield) as checkboxes, each with a list of armor categories as rows. Every checkbox is
 * backed by a ProfWithDependents that records whether the user picked it and whether the
 * background's parent already grants it. The activity reads the results through getNewTypeProfs
 * and getNewProfs when saving. The edited Background and the database come from the activity, so
 * this page must be created inside AddBackgroundActivity.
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
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class AddBackgroundArmorProfsFragment extends Fragment {

    /**
     * Static instance returned by getCtx() for the activity's save; it stays null until onCreate
     * first runs.
     */
    private static AddBackgroundArmorProfsFragment context;
    private SQLiteDatabase db;
    private LayoutInflater inflater;
    private Background background;

    private LinearLayout lightLayout;
    private LinearLayout mediumLayout;
    private LinearLayout heavyLayout;
    private LinearLayout shieldLayout;

    private CheckBox light;
    private CheckBox medium;
    private CheckBox heavy;
    private CheckBox shield;

    private List<ProfWithDependents> lightProfs, armorTypeProfs;
    private List<ProfWithDependents> mediumProfs;
    private List<ProfWithDependents> heavyProfs;
    private List<ProfWithDependents> shieldProfs;

    private List<ListObject> lightArmors;
    private List<ListObject> mediumArmors;
    private List<ListObject> heavyArmors;
    private List<ListObject> shieldArmors;

    public static AddBackgroundArmorProfsFragment getCtx() { return context; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so db is set before the category queries below.
        db = AddBackgroundActivity.getContext().getDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same Background object the activity holds, so proficiency lookups see the parent
        // currently set on it.
        background = AddBackgroundActivity.getContext().getBackground();

        View view = inflater.inflate(R.layout.add_character_armor_profs, container, false);

        this.inflater = inflater;

        lightLayout = (LinearLayout) view.findViewById(R.id.llLightArmorProfs);
        mediumLayout = (LinearLayout) view.findViewById(R.id.llMediumArmorProfs);
        heavyLayout = (LinearLayout) view.findViewById(R.id.llHeavyArmorProfs);
        shieldLayout = (LinearLayout) view.findViewById(R.id.llShieldArmorProfs);

        light = (CheckBox) view.findViewById(R.id.cbLightArmorProf);
        medium = (CheckBox) view.findViewById(R.id.cbMediumArmorProf);
        heavy = (CheckBox) view.findViewById(R.id.cbHeavyArmorProf);
        shield = (CheckBox) view.findViewById(R.id.cbShieldArmorProf);

        // Armor type ids: 1 light, 2 medium, 3 heavy, 4 shield
        lightArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 1);
        mediumArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 2);
        heavyArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 3);
        shieldArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 4);

        // Rebuilt on every view creation, so the lists match the rows just inflated into the new
        // layouts.
        lightProfs = new ArrayList<>();
        mediumProfs = new ArrayList<>();
        heavyProfs = new ArrayList<>();
        shieldProfs = new ArrayList<>();

        // Filled by the four setCheckBoxState calls in light, medium, heavy, shield order, which
        // is what makes indexes 0 to 3 in the listeners below match.
        armorTypeProfs = new ArrayList<>();

        for(int i = 0; i < lightArmors.size(); i++)
            addRow(lightArmors.get(i), lightLayout, lightProfs);

        for(int i = 0; i < mediumArmors.size(); i++)
            addRow(mediumArmors.get(i), mediumLayout, mediumProfs);

        for(int i = 0; i < heavyArmors.size(); i++)
            addRow(heavyArmors.get(i), heavyLayout, heavyProfs);

        for(int i = 0; i < shieldArmors.size(); i++)
            addRow(shieldArmors.get(i), shieldLayout, shieldProfs);

        // Ticking a type records the choice at its index and marks every category row of that type
        // as parent-checked.
        light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                armorTypeProfs.get(0).setUserChecked(checked);
                updateChildren(lightProfs, checked);
            }
        });

        medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                armorTypeProfs.get(1).setUserChecked(checked);
                updateChildren(mediumProfs, checked);
            }
        });

        heavy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                armorTypeProfs.get(2).setUserChecked(checked);
                updateChildren(heavyProfs, checked);
            }
        });

        shield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                armorTypeProfs.get(3).setUserChecked(checked);
                updateChildren(shieldProfs, checked);
            }
        });

        // These calls must stay in this order, because each one appends to armorTypeProfs and the
        // listeners look types up by index.
        setCheckBoxState(light, 1);
        setCheckBoxState(medium, 2);
        setCheckBoxState(heavy, 3);
        setCheckBoxState(shield, 4);

        return view;
    }

    /**
     * Only user-picked types are returned, each with its id 1 to 4 and the checkbox label as its
     * name.
     */
    public List<ListObject> getNewTypeProfs() {
        List<ListObject> newTypeProfs = new ArrayList<>();
        for(int i = 0; i < armorTypeProfs.size(); i++) {
            ProfWithDependents prof = armorTypeProfs.get(i);
            if(prof.isUserChecked())
                newTypeProfs.add(new ListObject(prof.getId(), prof.getName()));
        }

        return newTypeProfs;
    }

    /**
     * Joins the picked categories of all four types, in light, medium, heavy, shield order.
     */
    public List<ListObject> getNewProfs() {
        List<ListObject> newLightProfs = getNewProfs(lightProfs);
        List<ListObject> newMediumProfs = getNewProfs(mediumProfs);
        List<ListObject> newHeavyProfs = getNewProfs(heavyProfs);
        List<ListObject> newShieldProfs = getNewProfs(shieldProfs);

        List<ListObject> allProfs = new ArrayList<>();
        allProfs = combineProfs(allProfs, newLightProfs);
        allProfs = combineProfs(allProfs, newMediumProfs);
        allProfs = combineProfs(allProfs, newHeavyProfs);
        allProfs = combineProfs(allProfs, newShieldProfs);

        return allProfs;
    }

    /**
     * Keeps only entries whose user-checked flag is set.
     */
    private List<ListObject> getNewProfs(List<ProfWithDependents> profs) {
        List<ListObject> newProfs = new ArrayList<>();
        for(int i = 0; i < profs.size(); i++) {
            ProfWithDependents p = profs.get(i);
            if(p.isUserChecked())
                newProfs.add(new ListObject(p.getId(), p.getName()));
        }

        return newProfs;
    }

    /**
     * Appends to and returns the same list it is given, so the caller's list grows in place.
     */
    private List<ListObject> combineProfs(List<ListObject> existing, List<ListObject> toCombine) {
        for(int i = 0; i < toCombine.size(); i++)
            existing.add(toCombine.get(i));

        return existing;
    }

    /**
     * Sets only each row's parent-checked flag; no checkbox is changed here.
     */
    private void updateChildren(List<ProfWithDependents> profs, boolean checked) {
        for(int i = 0; i < profs.size(); i++)
            profs.get(i).setParentChecked(checked);
    }

    /**
     * The checkbox is ticked when either the background or its parent grants this type. Its
     * enabled state comes from the ProfWithDependents built here.
     */
    private void setCheckBoxState(CheckBox cb, int profId) {
        boolean dependentProf = background.isParentArmorTypeProficient(profId);
        boolean checked = background.isArmorTypeProficient(profId);

        ProfWithDependents prof = new ProfWithDependents(profId, cb.getText().toString(), cb,
                checked, false, dependentProf);

        // Added before setChecked so that, if the listener fires, armorTypeProfs already holds an
        // entry at this type's index.
        armorTypeProfs.add(prof);

        cb.setChecked(dependentProf || checked);
        cb.setEnabled(prof.isEnabled());
    }

    private void addRow(final ListObject obj, LinearLayout layout,
                                 final List<ProfWithDependents> profs) {
        // Inflated without attaching, then added explicitly to the type's layout.
        View v = inflater.inflate(R.layout.single_edit_prof_row, layout, false);
        final CheckBox cb = (CheckBox) v.findViewById(R.id.cbProf);
        cb.setText(obj.getName());
        layout.addView(v);

        // Same ticking rule as for types: ticked when the background or its parent grants this
        // category, with the enabled state taken from the ProfWithDependents.
        boolean dependentProf = background.isParentArmorProficient(obj.getId());
        boolean checked = background.isArmorProficient(obj.getId());
        final ProfWithDependents prof = new ProfWithDependents((int) obj.getId(),
                obj.getName(), cb, checked, false, dependentProf);
        profs.add(prof);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prof.setUserChecked(checked);
            }
        });

        cb.setChecked(dependentProf || checked);
        cb.setEnabled(prof.isEnabled());
    }

    /**
     * Recomputes the inherited flag of every category and type row from the Background's current
     * parent. The checked state the user chose is left alone.
     */
    public void updateParentBackground() {
        for(int i = 0; i < lightProfs.size(); i++) {
            ProfWithDependents p = lightProfs.get(i);
            p.setDependentProf(background.isParentArmorProficient(p.getId()));
        }

        for(int i = 0; i < mediumProfs.size(); i++) {
            ProfWithDependents p = mediumProfs.get(i);
            p.setDependentProf(background.isParentArmorProficient(p.getId()));
        }

        for(int i = 0; i < heavyProfs.size(); i++) {
            ProfWithDependents p = heavyProfs.get(i);
            p.setDependentProf(background.isParentArmorProficient(p.getId()));
        }

        for(int i = 0; i < shieldProfs.size(); i++) {
            ProfWithDependents p = shieldProfs.get(i);
            p.setDependentProf(background.isParentArmorProficient(p.getId()));
        }

        for(int i = 0; i < armorTypeProfs.size(); i++) {
            ProfWithDependents p = armorTypeProfs.get(i);
            p.setDependentProf(background.isParentArmorTypeProficient(p.getId()));
        }
    }

    @Override
    public void onResume() {
        // The activity reopens its database on resume, so the handle is fetched again here.
        db = AddBackgroundActivity.getContext().getDB();
        super.onResume();
    }
}
