/*
 * Supplies the armor page of the class editor to the shared AddClassProf base. The categories are
 * four fixed armor types, and each type's subcategories are the armor categories stored for it.
 * Every proficiency check is delegated to the class being edited. onCreate publishes the instance
 * for AddClassActivity.save and then takes the activity's database for the subcategory lookups.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.os.Bundle;

import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AddClassArmorProfsFragment extends AddClassProf {
    /**
     * Null until onCreate runs; afterwards it refers to the latest instance.
     */
    private static AddClassArmorProfsFragment context;

    public static AddClassArmorProfsFragment getCtx() {
        return context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; getSubcategories queries through this db, so it relies on the
        // activity's connection being open.
        db = AddClassActivity.getContext().getDB();
    }

    @Override
    protected List<ListObject> getCategories() {
        List<ListObject> categories = new ArrayList<ListObject>();
        // getSubcategories receives one of these type ids as savedOption and fetches the stored
        // armor categories for it.
        categories.add(new ListObject(1, "Light"));
        categories.add(new ListObject(2, "Medium"));
        categories.add(new ListObject(3, "Heavy"));
        categories.add(new ListObject(4, "Shield"));

        return categories;
    }

    @Override
    protected List<ListObject> getSubcategories(int savedOption) {
        return ArmorCategoriesTable.getArmorCategoriesByTypeId(db, savedOption);
    }

    @Override
    protected boolean isPrimaryCategoryProficient(int option) {
        return characterClass.isArmorTypeProficient(option);
    }
    @Override
    protected boolean isSecondaryCategoryProficient(int option) {
        return characterClass.isArmorTypeSecondaryProficient(option);
    }

    @Override
    protected boolean isPrimarySubCategoryProficient(int option) {
        return characterClass.isArmorProficient(option);
    }
    @Override
    protected boolean isSecondarySubCategoryProficient(int option) {
        return characterClass.isArmorSecondaryProficient(option);
    }

    @Override
    protected String getHeader() {
        return "Armor Proficiencies";
    }
}
