/*
 * Supplies the weapon-specific hooks for a shared class-proficiency screen. The two top-level
 * categories are fixed in code as Simple (id 1) and Martial (id 2). Those ids are passed as typeId
 * to load the weapon categories beneath them, and are checked against the class's primary and
 * secondary weapon-type proficiencies.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.os.Bundle;

import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AddClassWeaponProfsFragment extends AddClassProf
{
    /**
     * Set in onCreate before the parent's setup runs, so getCtx returns the instance created most
     * recently.
     */
    private static AddClassWeaponProfsFragment context;

    public static AddClassWeaponProfsFragment getCtx()
    {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<ListObject> getCategories()
    {
        // The ids must match the type ids used by the weapon categories table, since
        // getSubcategories filters on them.
        List<ListObject> types = new ArrayList<>();
        types.add(new ListObject(1, "Simple"));
        types.add(new ListObject(2, "Martial"));
        return types;
    }

    @Override
    protected List<ListObject> getSubcategories(int typeId)
    {
        return WeaponCategoriesTable.getWeaponCategoriesByTypeId(db, typeId);
    }

    @Override
    protected boolean isPrimaryCategoryProficient(int categoryId)
    {
        return characterClass.isWeaponTypeProficient(categoryId);
    }

    @Override
    protected boolean isPrimarySubCategoryProficient(int stateId)
    {
        return characterClass.isWeaponProficient(stateId);
    }

    @Override
    protected boolean isSecondaryCategoryProficient(int categoryId)
    {
        return characterClass.isWeaponTypeSecondaryProficient(categoryId);
    }

    @Override
    protected boolean isSecondarySubCategoryProficient(int stateId)
    {
        return characterClass.isWeaponSecondaryProficient(stateId);
    }

    @Override
    protected String getHeader()
    {
        return "Weapon Proficiencies";
    }
}
