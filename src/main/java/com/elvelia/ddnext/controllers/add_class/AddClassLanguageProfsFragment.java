/*
 * Fills the shared proficiency editor with languages. Each row from LanguagesTable.getLanguages is
 * a category with no subcategories, and its primary and secondary checks come from the
 * CharacterClass language checks. The instance from the latest onCreate is reachable through
 * getCtx.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.os.Bundle;

import com.elvelia.ddnext.db.tables.LanguagesTable;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AddClassLanguageProfsFragment extends AddClassProf {
    private static AddClassLanguageProfsFragment context;

    public static AddClassLanguageProfsFragment getCtx() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<ListObject> getCategories() {
        return LanguagesTable.getLanguages(db);
    }

    @Override
    protected List<ListObject> getSubcategories(int categoryId) {
        // With no subcategories, each language row has no children. Only getNewTypePrimaryProfs
        // and getNewTypeSecondaryProfs can return languages; the subcategory collectors always
        // come back empty.
        return new ArrayList<>();
    }

    @Override
    protected boolean isPrimaryCategoryProficient(int id) {
        return characterClass.isLanguageProficient(id);
    }

    @Override
    protected boolean isSecondaryCategoryProficient(int id) {
        return characterClass.isLanguageSecondaryProficient(id);
    }

    @Override
    protected boolean isPrimarySubCategoryProficient(int id) {
        // Always false, since languages have no subcategories to check.
        return false;
    }

    @Override
    protected boolean isSecondarySubCategoryProficient(int id) {
        return false;
    }

    @Override
    protected String getHeader() {
        return "Language Proficiencies";
    }
}
