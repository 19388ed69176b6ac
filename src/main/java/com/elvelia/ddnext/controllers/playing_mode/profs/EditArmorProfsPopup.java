/*
 * Shows a full-screen dialog for editing a character's armor proficiencies, both for the four
 * armor types and for each armor category under them, and saves the choices. The constructor loads
 * each type's categories and adds one checkbox row per category through addRow into that type's
 * layout and list. It then attaches the type checkbox listeners and calls setCheckBoxState for
 * each type, which fills armorTypeProfs. Each box starts checked from the character's stored
 * proficiency or from race, classes or background, through getDependentProf and
 * getDependentTypeProf. Checking a type box records the choice and passes the state to that type's
 * category entries through updateChildren. Save writes the checked types and categories to their
 * tables, then refreshes the character and the activity.
 */
package com.elvelia.ddnext.controllers.playing_mode.profs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterArmorProfsTable;
import com.elvelia.ddnext.db.tables.character.profs.CharacterArmorTypeProfsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Prof.ProfWithDependents;

import java.util.ArrayList;
import java.util.List;

public class EditArmorProfsPopup
{
    private LayoutInflater inflater;
    private LinearLayout lightLayout;
    private LinearLayout mediumLayout;
    private LinearLayout heavyLayout;
    private LinearLayout shieldLayout;

    private CheckBox light;
    private CheckBox medium;
    private CheckBox heavy;
    private CheckBox shield;

    /**
     * Category lists loaded per armor type id; each entry becomes one checkbox row.
     */
    private List<ListObject> lightArmors;
    private List<ListObject> mediumArmors;
    private List<ListObject> heavyArmors;
    private List<ListObject> shieldArmors;
    /**
     * Entries for each type's category rows, in load order; getNewProfs reads them, and
     * updateChildren changes them when the matching type box changes.
     */
    private List<ProfWithDependents> lightProfs;
    private List<ProfWithDependents> mediumProfs;
    private List<ProfWithDependents> heavyProfs;
    private List<ProfWithDependents> shieldProfs;
    /**
     * Entries for the type checkboxes, which getNewTypeProfs turns into the saved type list.
     */
    private List<ProfWithDependents> armorTypeProfs;

    private PlayerCharacter playerCharacter;

    public EditArmorProfsPopup(LinearLayout parent, LayoutInflater inflater, final PlayerCharacter playerCharacter)
    {
        View modal = inflater.inflate(R.layout.edit_armor_profs_popup, parent, false);

        this.inflater = inflater;
        this.playerCharacter = playerCharacter;
        lightLayout = (LinearLayout) modal.findViewById(R.id.llLight);
        mediumLayout = (LinearLayout) modal.findViewById(R.id.llMedium);
        heavyLayout = (LinearLayout) modal.findViewById(R.id.llHeavy);
        shieldLayout = (LinearLayout) modal.findViewById(R.id.llShield);
        light = (CheckBox) modal.findViewById(R.id.cbLight);
        medium = (CheckBox) modal.findViewById(R.id.cbMedium);
        heavy = (CheckBox) modal.findViewById(R.id.cbHeavy);
        shield = (CheckBox) modal.findViewById(R.id.cbShield);
        SQLiteDatabase db = PlayingActivity.getContext().getDB();
        // armor type ids: 1 light, 2 medium, 3 heavy, 4 shield
        lightArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 1);
        mediumArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 2);
        heavyArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 3);
        shieldArmors = ArmorCategoriesTable.getArmorCategoriesByTypeId(db, 4);

        lightProfs = new ArrayList<>();
        mediumProfs = new ArrayList<>();
        heavyProfs = new ArrayList<>();
        shieldProfs = new ArrayList<>();
        armorTypeProfs = new ArrayList<>();

        // All category rows are built before the type boxes are set, so the lists already hold
        // every entry when setCheckBoxState fires a listener that calls updateChildren.
        for (int i = 0; i < lightArmors.size(); i++)
        {
            addRow(lightArmors.get(i), lightLayout, lightProfs);
        }

        for (int i = 0; i < mediumArmors.size(); i++)
        {
            addRow(mediumArmors.get(i), mediumLayout, mediumProfs);
        }

        for (int i = 0; i < heavyArmors.size(); i++)
        {
            addRow(heavyArmors.get(i), heavyLayout, heavyProfs);
        }

        for (int i = 0; i < shieldArmors.size(); i++)
        {
            addRow(shieldArmors.get(i), shieldLayout, shieldProfs);
        }

        // armorTypeProfs is filled by setCheckBoxState in the order light, medium, heavy, shield
        light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // This listener is attached before setCheckBoxState runs, so the entry it reads
                // has to exist when the first setChecked call fires it; setCheckBoxState adds the
                // entry just before checking the box.
                armorTypeProfs.get(0).setUserChecked(isChecked);
                updateChildren(lightProfs, isChecked);
            }
        });

        medium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                armorTypeProfs.get(1).setUserChecked(isChecked);
                updateChildren(mediumProfs, isChecked);
            }
        });

        heavy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                armorTypeProfs.get(2).setUserChecked(isChecked);
                updateChildren(heavyProfs, isChecked);
            }
        });

        shield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                armorTypeProfs.get(3).setUserChecked(isChecked);
                updateChildren(shieldProfs, isChecked);
            }
        });

        // These calls must keep this order because each appends to armorTypeProfs and the
        // listeners read entries by index 0 to 3. A box set to checked here fires its listener,
        // marking the type user-checked and updating its category entries; a box left unchecked
        // fires nothing.
        setCheckBoxState(light, 1);
        setCheckBoxState(medium, 2);
        setCheckBoxState(heavy, 3);
        setCheckBoxState(shield, 4);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                CharacterArmorTypeProfsTable.update(db, playerCharacter.getId(), getNewTypeProfs());
                CharacterArmorProfsTable.update(db, playerCharacter.getId(), getNewProfs());
                // Both updates take the database and run after both table writes; the activity
                // refresh comes last.
                playerCharacter.updateArmorTypeProfs(db);
                playerCharacter.updateArmorProfs(db);
                PlayingActivity.getContext().updateArmorProfs();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Armor Profs")
                .setView(modal)
                .setNegativeButton("Save", clickListener)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Builds an id and name pair for each type entry marked user-checked, in light, medium, heavy,
     * shield order; the list is empty when none is checked.
     */
    public List<ListObject> getNewTypeProfs()
    {
        List<ListObject> newProfs = new ArrayList<>();
        for (int i = 0; i < armorTypeProfs.size(); i++)
        {
            ProfWithDependents prof = armorTypeProfs.get(i);
            if (prof.isUserChecked())
            {
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
            }
        }
        return newProfs;
    }

    /**
     * Concatenates the checked category entries of the four types in light, medium, heavy, shield
     * order; a type with nothing checked adds nothing.
     */
    public List<ListObject> getNewProfs()
    {
        List<ListObject> newLightProfs = getNewProfs(lightProfs);
        List<ListObject> newMediumProfs = getNewProfs(mediumProfs);
        List<ListObject> newHeavyProfs = getNewProfs(heavyProfs);
        List<ListObject> newShieldProfs = getNewProfs(shieldProfs);

        List<ListObject> newProfs = new ArrayList<>();
        newProfs = combineProfs(newProfs, newLightProfs);
        newProfs = combineProfs(newProfs, newMediumProfs);
        newProfs = combineProfs(newProfs, newHeavyProfs);
        newProfs = combineProfs(newProfs, newShieldProfs);

        return newProfs;
    }

    private List<ListObject> getNewProfs(List<ProfWithDependents> profs)
    {
        List<ListObject> newProfs = new ArrayList<>();
        for (int i = 0; i < profs.size(); i++)
        {
            ProfWithDependents prof = profs.get(i);
            if (prof.isUserChecked())
            {
                newProfs.add(new ListObject(prof.getId(), prof.getName()));
            }
        }
        return newProfs;
    }

    /**
     * Appends into mainProfs and returns that same list, so the reassignments in getNewProfs keep
     * building one list.
     */
    private List<ListObject> combineProfs(List<ListObject> mainProfs, List<ListObject> subProfs)
    {
        for (int i = 0; i < subProfs.size(); i++)
        {
            mainProfs.add(subProfs.get(i));
        }
        return mainProfs;
    }

    /**
     * Called with the new checked state each time a type box changes.
     */
    private void updateChildren(List<ProfWithDependents> profs, boolean isParentChecked)
    {
        for (int i = 0; i < profs.size(); i++)
        {
            profs.get(i).setParentChecked(isParentChecked);
        }
    }

    /**
     * True when the race, the character's classes or the chosen background grants the armor type;
     * with no chosen background, that source counts as false.
     */
    private boolean getDependentTypeProf(int armorTypeId)
    {
        boolean isQualified = false;
        boolean racial = playerCharacter.getRace().isArmorTypeProficient(armorTypeId);
        boolean character = playerCharacter.isClassesArmorTypeProficient(armorTypeId);
        boolean background = playerCharacter.getChosenBackground() != null ?
                playerCharacter.getChosenBackground().isArmorTypeProficient(armorTypeId) :
                false;
        if (racial || character || background)
        {
            isQualified = true;
        }
        return isQualified;
    }

    /**
     * Same check as getDependentTypeProf, but keyed by armor category id instead of type id.
     */
    private boolean getDependentProf(int armorCategoryId)
    {
        boolean isQualified = false;
        boolean racial = playerCharacter.getRace().isArmorProficient(armorCategoryId);
        boolean character = playerCharacter.isClassesArmorProficient(armorCategoryId);
        boolean background = playerCharacter.getChosenBackground() != null ?
                playerCharacter.getChosenBackground().isArmorProficient(armorCategoryId) :
                false;
        if (racial || character || background)
        {
            isQualified = true;
        }
        return isQualified;
    }

    /**
     * Builds the type entry from the box's label text and adds it to armorTypeProfs before
     * touching the box, because setChecked may fire the listener that reads the entry back by
     * index. The box starts checked when the character has the type stored or a source grants it;
     * the enabled state comes from the entry.
     */
    private void setCheckBoxState(CheckBox cb, int armorTypeId)
    {
        boolean isQualified = getDependentTypeProf(armorTypeId);
        boolean isSelected = playerCharacter.isArmorTypeProficient(armorTypeId);
        ProfWithDependents prof = new ProfWithDependents(armorTypeId, cb.getText().toString(), cb, isSelected, false, isQualified);
        armorTypeProfs.add(prof);
        cb.setChecked(isQualified || isSelected);
        cb.setEnabled(prof.isEnabled());
    }

    private void addRow(ListObject armorCategory, LinearLayout parent, List<ProfWithDependents> profs)
    {
        // Rows go into the layout of the type passed in, and their entries go into that type's
        // list, so category rows and their entries stay in the same order.
        View row = inflater.inflate(R.layout.single_edit_prof_row, parent, false);
        final CheckBox prof = (CheckBox) row.findViewById(R.id.cbProf);
        prof.setText(armorCategory.getName());
        parent.addView(row);
        boolean isQualified = getDependentProf(armorCategory.getId());
        boolean isSelected = playerCharacter.isArmorProficient(armorCategory.getId());
        final ProfWithDependents armorProf = new ProfWithDependents(armorCategory.getId(), armorCategory.getName(), prof, isSelected, false, isQualified);
        profs.add(armorProf);

        prof.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                armorProf.setUserChecked(isChecked);
            }
        });

        // The listener is attached before this call, so a row that starts checked, whether from
        // the stored proficiency or a granting source, is marked user-checked and is saved unless
        // the user unchecks it.
        prof.setChecked(isQualified || isSelected);
        prof.setEnabled(armorProf.isEnabled());
    }

}
