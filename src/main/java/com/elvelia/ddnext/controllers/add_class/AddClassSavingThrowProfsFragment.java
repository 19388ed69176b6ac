/*
 * Supplies the saving-throw variant of the AddClassProf editor: ability abbreviations from db are
 * the categories, there are no subcategories, and primary and secondary proficiency per ability
 * come from characterClass. The latest instance is kept statically for getCtx().
 */
package com.elvelia.ddnext.controllers.add_class;

import android.os.Bundle;

import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class AddClassSavingThrowProfsFragment extends AddClassProf
{
	private static AddClassSavingThrowProfsFragment context;

	public static AddClassSavingThrowProfsFragment getCtx()
	{
		return context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so getCtx() already returns this fragment while the base setup
		// runs.
		context = this;

		super.onCreate(savedInstanceState);
	}

	@Override protected List<ListObject> getCategories()
	{
		return AbilitiesTable.getAbilityAbbr(db);
	}

	@Override protected List<ListObject> getSubcategories(int categoryId)
	{
		return new ArrayList<>();
	}

	@Override protected String getHeader()
	{
		return "Saving Throw Proficiencies";
	}

	@Override protected boolean isPrimaryCategoryProficient(int id)
	{
		return characterClass.isSavingThrowProficient(id);
	}

	@Override protected boolean isSecondaryCategoryProficient(int id)
	{
		return characterClass.isSavingThrowSecondaryProficient(id);
	}

	@Override protected boolean isPrimarySubCategoryProficient(int id)
	{
		// With no subcategories, neither subcategory check can ever be true.
		return false;
	}

	@Override protected boolean isSecondarySubCategoryProficient(int id)
	{
		return false;
	}
}
