/*
 * Lets the user create or edit a background across pager pages, each page being a fragment. The
 * background is loaded from the "id" extra or started fresh, and is shared with the pages through
 * the static getContext() and getBackground(). Saving first validates, then copies each page's
 * selections onto that Background through the pages' static getCtx() instances, saves it with any
 * deleted traits, reloads the manage-backgrounds list and closes. The database handle is opened in
 * onResume and closed in onPause, so DB calls belong between those two. firstPageToDisplay is set
 * before super.onCreate, and the inherited saveBtn, deleteBtn and indicators are only touched
 * after it.
 */
package com.elvelia.ddnext.controllers.add_background;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextActivityWithPager;
import com.elvelia.ddnext.controllers.player_mode.ManageBackgroundsFragment;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.ErrorMessagePopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.YesNoDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddBackgroundActivity extends DDNextActivityWithPager {

    /**
     * Static handle that the page fragments use to reach this activity; set at the start of
     * onCreate.
     */
    private static AddBackgroundActivity context;
    private DS ds;
    private boolean editing;
    private AddBackgroundPagerAdapter pagerAdapter;
    private Background background;
    private YesNoDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pagerAdapter = new AddBackgroundPagerAdapter(getSupportFragmentManager());
        context = this;
        Bundle extras = getIntent().getExtras();

        // Built once here and shown from onBackPressed; confirming finishes the activity without
        // saving.
        cancelDialog = new YesNoDialog(context, "Discard Changes?",
                "Are you sure you want to discard all of your changes? This " +
                        "can not be undone.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        ds = new DS(this);
        // An open failure is only printed, and creation carries on.
        try { ds.open(); } catch (SQLException e) { e.printStackTrace(); }

        background = new Background();
        if(extras != null) {
            // Bundle.getInt returns 0 when the key is missing, so 0 here means there is nothing to
            // load and the fresh Background is kept.
            Integer id = extras.getInt("id");
            if(id != 0)
                background = BackgroundsTable.getBackground(id, getDB());
        }

        // Editing is decided by the loaded id: an "id" extra of 7 loads background 7 and gives
        // "Edit Background"; with no extras the fresh Background's id decides.
        editing = background.getId() != 0;
        setTitle((editing) ? "Edit Background" : "Add Background");

        firstPageToDisplay = 0;
        super.onCreate(savedInstanceState);

        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Delete is offered only when the activity was opened with extras and holds a background
        // with a nonzero id.
        deleteBtn.setVisibility((extras != null && background.getId() != 0) ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        // Page 0 opens first, so its indicator starts in the selected style.
        indicators.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
    }

    @Override
    public void openDB() {
        try { ds.open(); } catch (SQLException e) { e.printStackTrace(); }
    }

    private void save() {
        if(validateBackground()) {
            // Each page fragment must already have been created so that its getCtx() returns a
            // live instance; the armor page, for example, sets that instance in its own onCreate.
            List<ListObject> newArmorTypeProfs = AddBackgroundArmorProfsFragment.getCtx().getNewTypeProfs();
            List<ListObject> newArmorProfs = AddBackgroundArmorProfsFragment.getCtx().getNewProfs();

            List<ListObject> newWeaponTypeProfs = AddBackgroundWeaponProfsFragment.getCtx().getNewTypeProfs();
            List<ListObject> newWeaponProfs = AddBackgroundWeaponProfsFragment.getCtx().getNewProfs();

            List<ListObject> newLanguageProfs = AddBackgroundLanguageProfsFragment.getCtx().getNewProfs();

            List<ListObject> newSavingThrowProfs = AddBackgroundSavingThrowProfsFragment.getCtx().getNewProfs();

            List<ListObject> newSkillProfs = AddBackgroundSkillProfsFragment.getCtx().getNewProfs();

            List<ListObject> newToolProfs = AddBackgroundToolProfsFragment.getCtx().getNewProfs();
            List<ListObject> toolsToChoose = AddBackgroundToolProfsFragment.getCtx().getToolsToChoose();

            List<BackgroundDetail> deletedTraits = AddBackgroundTraitsFragment.getCtx().getDeletedTraits();

            background.setArmorTypeProfs(newArmorTypeProfs);
            background.setArmorProfs(newArmorProfs);

            background.setWeaponTypeProfs(newWeaponTypeProfs);
            background.setWeaponProfs(newWeaponProfs);

            background.setSavingThrowProfs(newSavingThrowProfs);
            background.setSkillProfs(newSkillProfs);
            background.setLanguageProfs(newLanguageProfs);
            background.setToolProfs(newToolProfs);
            background.setNumLanguages(AddBackgroundLanguageProfsFragment.getCtx().getNumLanguages());
            background.setNumTools(AddBackgroundToolProfsFragment.getCtx().getNumTools());
            background.setToolCategoriesToChooseFrom(toolsToChoose);

            // The deleted traits are passed in alongside the background so save can act on them.
            background.save(getDB(), deletedTraits);
            // The manage list is refreshed before finish() so it shows the change when it
            // reappears.
            ManageBackgroundsFragment.getCtx().loadItems();
            finish();
        }
    }

    /**
     * Deletion is refused while anything depends on this background. Dependent characters are
     * checked first, so when both kinds exist only the character names are listed. With no
     * dependents, a confirmation dialog does the delete.
     */
    private void delete() {
        SQLiteDatabase db = getDB();
        List<ListObject> depChars = CharactersTable.getCharactersDependentOnBackground(db, background.getId());
        List<ListObject> dependentBackgrounds = BackgroundsTable.getDependentBackgrounds(db, background.getId());

        if(depChars.size() > 0) {
            List<String> charNames = new ArrayList<>();
            for(int i = 0; i < depChars.size(); i++)
                charNames.add(depChars.get(i).getName());

            ErrorMessagePopup popup = new ErrorMessagePopup(null, getLayoutInflater(),
                    "Cannot delete the background because the following characters are using it:",
                    charNames, context);
        } else if(dependentBackgrounds.size() > 0) {
            List<String> bgNames = new ArrayList<>();
            for(int i = 0; i < dependentBackgrounds.size(); i++)
                bgNames.add(dependentBackgrounds.get(i).getName());

            ErrorMessagePopup popup = new ErrorMessagePopup(null, getLayoutInflater(),
                    "Cannot delete the background because the following backgrounds are dependent upon it:",
                    bgNames, context);
        } else {
            YesNoDialog delDialog = new YesNoDialog(context, "Delete Background?", "Are you " +
                    "sure you want to continue?", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // The handle is fetched again at click time rather than captured when the
                    // dialog was built.
                    SQLiteDatabase db = getDB();
                    background.delete(db);
                    ManageBackgroundsFragment.getCtx().loadItems();
                    finish();
                }

            });

            delDialog.show();
        }
    }

    public static AddBackgroundActivity getContext() { return context; }
    public Background getBackground() { return background; }

    @Override
    protected FragmentPagerAdapter getFragmentPagerAdapter() { return pagerAdapter; }

    @Override
    protected List<String> getMenuTitles() { return Util.getMenuTitles(context, R.array.edit_background_items); }

    @Override
    protected int getMenuIcons() { return R.array.edit_icons; }

    /**
     * Pages this many positions away from the current one are kept alive, which keeps the page
     * fragments reachable when saving.
     */
    @Override
    protected int getOffScreenPageLimit() { return 8; }

    @Override
    protected boolean showIcons() { return false; }

    @Override
    public void onPageSelected(int selectedMenuItem) {
        super.onPageSelected(selectedMenuItem);
        updateMenuPosition(selectedMenuItem);
    }

    /**
     * Keeps the indicators and the drawer in step with the pager. setSelectionFromTop scrolls the
     * drawer so the selected row sits about half the list's height from the top.
     */
    private void updateMenuPosition(int position) {
        setIndicators(position);

        drawerList.setItemChecked(position, true);
        drawerList.setSelectionFromTop(position, drawerList.getHeight()/2);
    }

    /**
     * Exactly one indicator gets the complete drawable. With 5 indicators and position 2, index 2
     * is complete and 0, 1, 3 and 4 are plain.
     */
    private void setIndicators(int selectedMenuItem) {
        for(int i = 0; i < indicators.size(); i++) {
            if(selectedMenuItem == i) {
                indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
                continue;
            }
            indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
        }
    }

    @Override
    protected void displayView(int selectedMenuItem, boolean isOnCreate) {
        viewPager.setCurrentItem(selectedMenuItem);
        drawerLayout.closeDrawer(drawerList);
        if(isOnCreate)
            drawerList.setItemChecked(firstPageToDisplay, true);
    }

    /**
     * Collects every problem before reporting, so a single popup lists them all. An empty name is
     * always an error. With a parent set, the only other check is that the parent is not the
     * background itself. Without a parent, at least two personalities and at least one ideal, bond
     * and flaw are needed. Example: empty name, no parent and one personality gives two errors,
     * with more if ideals, bonds or flaws are empty.
     */
    private boolean validateBackground() {
        boolean valid = true;
        List<String> errors = new ArrayList<>();

        if(background.getName().equals("")) {
            valid = false;
            errors.add("enter a background name");
        }

        if(background.getParentBackground() != null) {
            if(background.getParentBackground().getId() == background.getId()) {
                errors.add("a background can't have itself as its parent");
                valid = false;
            }
        } else {
            if(background.getPersonalities().size() < 2) {
                errors.add("enter at least two personalities");
                valid = false;
            }

            if(background.getIdeals().size() == 0) {
                errors.add("enter at least one ideal");
                valid = false;
            }

            if(background.getBonds().size() == 0) {
                errors.add("enter at least one bond");
                valid = false;
            }

            if(background.getFlaws().size() == 0) {
                errors.add("enter at least one flaw");
                valid = false;
            }
        }

        if(!valid) {
            ErrorMessagePopup popup = new ErrorMessagePopup(null, getLayoutInflater(),
                    "Please fix the following items:", errors, context);
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press asks whether to discard changes.
        if(drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            cancelDialog.show();
        }
    }

    @Override
    public void onResume() {
        // The database is opened before super.onResume so it is open when the page fragments,
        // whose onResume re-reads getDB, resume.
        openDB();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Closes what onResume opened; this pairing is why pages re-read the handle on resume.
        ds.close();
        super.onPause();
    }

    @Override
    public SQLiteDatabase getDB() {
        // Returns DS's static handle rather than going through the ds instance.
        return DS.getDB();
    }
}
