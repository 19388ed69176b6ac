/*
 * Runs a paged editor that creates or edits a character class and then saves or deletes it in the
 * database. onCreate reads the optional "id", "from_edit_character" and "index" extras and loads
 * the stored class when id is nonzero. It then wires the save and delete buttons after the base
 * pager setup. Each page fragment publishes itself through a static getCtx(), and save() pulls
 * every page's selections into the shared characterClass before writing it and telling the screen
 * that opened the editor. The static context lets fragments reach this activity's database, which
 * is opened in onCreate and onResume and closed in onPause.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextActivityWithPager;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterBasicInfoFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageClassesFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.spells.CasterTypesTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.Subclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.Skill;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.SpellSlots;
import com.elvelia.ddnext.model.YesNoDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddClassActivity extends DDNextActivityWithPager {
    private YesNoDialog cancelDialog;
    private AddClassPagerAdapter pagerAdapter;
    /**
     * True when launched from the character basic-info screen. Saving then selects the new class
     * there, and discarding tells that screen to cancel its pending choice.
     */
    private boolean fromAddEditCharacter;
    /**
     * Taken from the "index" extra and handed back unchanged to cancelNewClass or
     * selectNewlyCreatedClass, so the character screen knows which class slot the result belongs
     * to.
     */
    private int chosenClassSubclassIndex;
    /**
     * Holds the most recently created instance. Fragments and dialogs call getContext() on it to
     * reach getDB().
     */
    private static AddClassActivity context;
    private boolean editing;
    private String originalName;
    private int pagePosition;
    private int pageToReturnTo;

    public CharacterClass getCharacterClass() {
        return characterClass;
    }

    /**
     * Starts as an empty class with id 0 and is replaced by the stored row when editing. save()
     * fills it from the pages before writing it.
     */
    private CharacterClass characterClass;

    private DS ds;

    //get methods
    public static AddClassActivity getContext() {
        return context;
    }

    @Override
    protected int getMenuIcons() {
        return R.array.edit_icons;
    }
    @Override
    protected boolean showIcons() {
        return false;
    }

    @Override
    protected int getOffScreenPageLimit() {
        return 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getFragmentPagerAdapter and getMenuTitles read these fields, so they are set before
        // super.onCreate further down.
        pagerAdapter = new AddClassPagerAdapter(getSupportFragmentManager());
        context = this;

        final Bundle extras = getIntent().getExtras();
        // Confirming the discard only informs the character screen when it launched this editor.
        // Either way the activity closes without writing anything.
        cancelDialog = new YesNoDialog(context, "Discard Changes?", "Are you sure you want to discard all of your changes? This can not be undone.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (fromAddEditCharacter) {
                    AddEditCharacterBasicInfoFragment addEditCharacterBasicInfoFragment = AddEditCharacterBasicInfoFragment.getCtx();
                    addEditCharacterBasicInfoFragment.cancelNewClass(chosenClassSubclassIndex);
                }
                finish();
            }
        });

        // An SQLException is only printed, so onCreate carries on even if the open failed.
        ds = new DS(this);
        try {
            ds.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        characterClass = new CharacterClass();
        pageToReturnTo = 0;

        fromAddEditCharacter = false;
        if (extras != null) {
            // getInt yields 0 when the key is absent, and 0 is treated as "new class" for the
            // title, the delete button and editing.
            Integer id = extras.getInt("id");
            if (id != 0) {
                characterClass = ClassesTable.getItem(id, ds.getDB());
            }

            // A missing "from_edit_character" key reads as false, so the editor then behaves as
            // opened from the class list.
            Boolean fromEditCharacter = extras.getBoolean("from_edit_character");
            chosenClassSubclassIndex = extras.getInt("index");
            if (fromEditCharacter != null) {
                fromAddEditCharacter = fromEditCharacter;
            }
        }
        setTitle(characterClass.getId() == 0 ? "Add Class" : "Edit Class");

        editing = characterClass.getId() != 0 ? true : false;

        // The first page is shown initially. displayView also re-checks this page's drawer item
        // when asked.
        firstPageToDisplay = 0;
        originalName = characterClass.getName();
        pagePosition = firstPageToDisplay;
        // The base class's saveBtn, deleteBtn and indicators are only touched after this call.
        super.onCreate(savedInstanceState);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Delete is offered only for a class loaded from an id extra; a new class has nothing
        // stored to remove.
        deleteBtn.setVisibility(extras != null && characterClass.getId() != 0 ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        // Marks page 0 as current, matching firstPageToDisplay.
        indicators.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
    }

    // save class
    private void save() {
        // grab all the info, loop through and make sure all info is entered, make an arrayList of needed info and display it to the user in a popup
        if (validateClass()) {
            // Each getCtx() returns a static set in that fragment's onCreate, as
            // AddClassArmorProfsFragment shows. Each page must therefore have been created before
            // save runs. The lists are split into primary and secondary, and type-level versus
            // item-level, matching the class setters below.
            List<ListObject> armorTypeProfs     = AddClassArmorProfsFragment.getCtx().getNewTypePrimaryProfs();
            List<ListObject> armorTypeSecProfs  = AddClassArmorProfsFragment.getCtx().getNewTypeSecondaryProfs();
            List<ListObject> armorProfs         = AddClassArmorProfsFragment.getCtx().getNewPrimaryProfs();
            List<ListObject> armorSecProfs      = AddClassArmorProfsFragment.getCtx().getNewSecondaryProfs();

            List<ListObject> weaponTypeProfs    = AddClassWeaponProfsFragment.getCtx().getNewTypePrimaryProfs();
            List<ListObject> weaponTypeSecProfs = AddClassWeaponProfsFragment.getCtx().getNewTypeSecondaryProfs();
            List<ListObject> weaponProfs        = AddClassWeaponProfsFragment.getCtx().getNewPrimaryProfs();
            List<ListObject> weaponSecProfs     = AddClassWeaponProfsFragment.getCtx().getNewSecondaryProfs();

            List<ListObject> langTypeProfs      = AddClassLanguageProfsFragment.getCtx().getNewTypePrimaryProfs();
            List<ListObject> langTypeSecProfs   = AddClassLanguageProfsFragment.getCtx().getNewTypeSecondaryProfs();

            List<ListObject> saveTypeProfs      = AddClassSavingThrowProfsFragment.getCtx().getNewTypePrimaryProfs();
            List<ListObject> saveTypeSecProfs   = AddClassSavingThrowProfsFragment.getCtx().getNewTypeSecondaryProfs();

            List<ListObject> skillTypeProfs     = AddClassSkillProfsFragment.getCtx().getNewTypePrimaryProfs();
            List<ListObject> skillTypeSecProfs  = AddClassSkillProfsFragment.getCtx().getNewTypeSecondaryProfs();

            List<ListObject> toolProfs          = AddClassToolProfsFragment.getCtx().getNewPrimaryProfs();
            List<ListObject> toolSecProfs       = AddClassToolProfsFragment.getCtx().getNewSecondaryProfs();

            List<Integer> abilityScoreIncreases = AddClassAbilityScoreIncreasesFragment.getCtx().getAbilityScoreIncreases();
            List<Skill> skillProfChoices        = AddClassSkillProfsFragment.getCtx().getClassSkills();

            List<ListObject> toolCatsToChoose   = AddClassToolProfsFragment.getCtx().getToolsToChoose();

            characterClass.setArmorTypeProfs(armorTypeProfs);
            characterClass.setArmorTypeSecondaryProfs(armorTypeSecProfs);
            characterClass.setArmorProfs(armorProfs);
            characterClass.setArmorSecondaryProfs(armorSecProfs);

            characterClass.setWeaponTypeProfs(weaponTypeProfs);
            characterClass.setWeaponTypeSecondaryProfs(weaponTypeSecProfs);
            characterClass.setWeaponProfs(weaponProfs);
            characterClass.setWeaponSecondaryProfs(weaponSecProfs);

            characterClass.setSavingThrowProfs(saveTypeProfs);
            characterClass.setSavingThrowSecondaryProfs(saveTypeSecProfs);

            characterClass.setSkillProfs(skillTypeProfs);
            characterClass.setSkillSecondaryProfs(skillTypeSecProfs);

            characterClass.setLanguageProfs(langTypeProfs);
            characterClass.setLanguageSecondaryProfs(langTypeSecProfs);

            characterClass.setToolProfs(toolProfs);
            characterClass.setToolSecondaryProfs(toolSecProfs);

            characterClass.setAbilityScoreIncreases(abilityScoreIncreases);

            characterClass.setNumSkills(AddClassSkillProfsFragment.getCtx().getNumSkills());
            characterClass.setClassSkills(skillProfChoices);

            characterClass.setNumTools(AddClassToolProfsFragment.getCtx().getNumTools());
            characterClass.setToolCategoriesToChooseFrom(toolCatsToChoose);

            // get caster type
            CasterType casterType = AddClassSpellCastingFragment.getCtx().getCasterType();
            // An id of 0 means the spellcasting page describes a new caster type. It is inserted
            // with its spell slots first, and the returned id is stored back so the class points
            // at the new row.
            if (casterType.getId() == 0) {
                // save caster type
                List<SpellSlots> newSpellSlots = AddClassSpellCastingFragment.getCtx().getNewSpellSlots();
                int casterTypeId = CasterTypesTable.insert(getDB(), casterType.getName(), newSpellSlots, casterType.getMultiClassWeight(), casterType.isRoundUp());
                casterType.setId(casterTypeId);
            }
            characterClass.setCasterType(casterType);

            // get deleted subclasses
            List<Subclass> subclasses = AddClassBasicInfoFragment.getCtx().getDeletedSubclasses();

            // save class
            int charClassId = characterClass.save(getDB(), subclasses);

            // save spells known
            List<Integer> newSpells = AddClassSpellsFragment.getCtx().getNewSpells();
            // The spell links need the class id that save returns, so they are written afterwards.
            // They are replaced as a whole with the spell ids chosen on the spells page.
            SpellClassesTable.updateByClass(getDB(), charClassId, newSpells);

            // The caller is told about the result before finishing. The character screen selects
            // the class at the remembered index; otherwise the class list reloads.
            if (fromAddEditCharacter) {
                AddEditCharacterBasicInfoFragment.getCtx().selectNewlyCreatedClass(charClassId, chosenClassSubclassIndex);
            } else {
                ManageClassesFragment.getCtx().loadItems();
            }
            finish();
        }
    }

    /**
     * Deletion is blocked while anything depends on the class, and characters are checked before
     * features. For example, with 2 dependent characters and 1 dependent feature, the popup lists
     * only the 2 character names. Only when neither exists does a confirmation dialog appear,
     * which deletes the row, reloads the class list and closes.
     */
    private void delete() {
        SQLiteDatabase db = getContext().getDB();
        List<ListObject> characters = CharactersTable.getCharactersDependentOnClass(db, characterClass.getId());
        List<ListObject> features = FeaturesTable.getFeaturesDependentOnClass(db, characterClass.getId());

        if (characters.size() > 0) {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < characters.size(); i++) {
                names.add(characters.get(i).getName());
            }
            new ErrorMessagePopup(null, getLayoutInflater(), "Cannot delete the class because the following characters are dependant upon it:", names, getContext());
        } else if (features.size() > 0) {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < features.size(); i++) {
                names.add(features.get(i).getName());
            }
            new ErrorMessagePopup(null, getLayoutInflater(), "Cannot delete the class because the following features are dependant upon it:", names, getContext());
        } else {
            YesNoDialog deleteDialog = new YesNoDialog(context, "Delete Class?", "Are you sure you want to delete this class? This can not be undone.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {

                    ClassesTable.deleteItem(getContext().getDB(), characterClass.getId());
                    ManageClassesFragment.getCtx().loadItems();
                    finish();
                }
            });
            deleteDialog.show();
        }
    }

    @Override
    protected FragmentPagerAdapter getFragmentPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    protected List<String> getMenuTitles() {
        return Util.getMenuTitles(context, R.array.edit_class_items);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateMenuPosition(position);
    }

    // Private methods
    private void updateMenuPosition(int position) {
        setIndicators(position);
        pagePosition = position;
        drawerList.setItemChecked(position, true);
        drawerList.setSelectionFromTop(position, drawerList.getHeight() / 2);
    }

    /**
     * Exactly the dot at position gets the highlighted drawable and all others the plain one. A
     * position outside the list highlights none.
     */
    private void setIndicators(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            if (position == i) {
                indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
            } else {
                indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
            }
        }
    }

    @Override
    protected void displayView(int position, boolean restoreChecked) {
        // Drawer taps drive the pager here; the page change then comes back through onPageSelected
        // to update the dots.
        viewPager.setCurrentItem(position);

        // close the drawer, then optionally re-check the first page's item
        drawerLayout.closeDrawer(drawerList);
        if (restoreChecked) drawerList.setItemChecked(firstPageToDisplay, true);
    }

    /**
     * Every rule is checked rather than stopping at the first failure, so all problems appear in
     * one popup. For example, an empty name and 0 hit dice produce two reasons. Caster type rules
     * apply only to a new caster type (id null or 0). The weight must exceed 0 only when the page
     * says the class counts toward multiclass spellcasting.
     */
    private boolean validateClass() {
        boolean good = true;
        List<String> reasons = new ArrayList<String>();

        if (characterClass.getName().equals("")) {
            good = false;
            reasons.add("enter a class name");
        }
        if (characterClass.getHitDice() == 0) {
            good = false;
            reasons.add("enter a value greater than 0 for number of Hit Dice per Level");
        }
        if (characterClass.getHpAtFirst() == 0) {
            good = false;
            reasons.add("enter a value greater than 0 for number of dice for HP at First Level");
        }
        if (characterClass.getHpGainDice() == 0) {
            good = false;
            reasons.add("enter a value greater than 0 for number of dice for HP Gain per Level");
        }
        CasterType ct = AddClassSpellCastingFragment.getCtx().getCasterType();
        if (ct.getId() == null || ct.getId() == 0) {
            if (ct.getName().equals("")) {
                good = false;
                reasons.add("enter a caster type name");
            }
            if (ct.getMultiClassWeight() <= 0 && AddClassSpellCastingFragment.getCtx().countsTowardsMultiClassSpellcasting()) {
                good = false;
                reasons.add("enter an amount to divide class level by greater than 0");
            }
        }

        if (!good) {
            new ErrorMessagePopup(null, getLayoutInflater(), "Please fix the following items:", reasons, context);
        }

        return good;
    }

    @Override
    public void onBackPressed () {
        // The first back press closes an open drawer. Otherwise back always asks before
        // discarding.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            cancelDialog.show();
        }
    }

    /**
     * Pairs with onPause, which closes the connection, so getDB is usable again after each resume.
     */
    @Override
    public void openDB() {
        try {
            ds.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        openDB();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ds.close();
        super.onPause();
    }

    @Override
    public SQLiteDatabase getDB() {
        return ds.getDB();
    }
}
