/*
 * Robolectric tests that drive the app's main activity the way a user would and check both the
 * screen and the database. Each test runs with a system property pointing at its own temporary
 * folder, and starts the app with `start()`. The tests then reach pages by tapping drawer rows by
 * position, or menu items by id. Dialogs are read through `latestDialog()`, and each page's
 * progress dialog is awaited with `loaded()` before rows are inspected. Rows are found by their
 * exact name text. Stored state is checked with raw `COUNT(*)` queries on the shared database, so
 * expectations are relative to a count taken before each change.
 */
package com.elvelia.ddnext.infra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_class.AddClassActivity;
import com.elvelia.ddnext.controllers.add_race.AddRaceActivity;
import com.elvelia.ddnext.controllers.player_mode.HomeFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageArmorTypesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageBackgroundsFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageCasterTypesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageClassesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageFeaturesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageItemsFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageLanguagesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageRacesFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.model.PlayerCharacter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the app's start: drawer pages, startup notices, options menu and the manage
 * pages of armor types, languages, classes and races.
 */
public class MainScreenTest extends AppTest
{
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so no test sees files
     * another one left behind.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @Before
    public void useDriveFolder()
    {
        // JUnit rules wrap `@Before` methods, so the folder already exists when its path is
        // published here.
        System.setProperty("ddnext.drive.dir", drive.getRoot().getPath());
    }

    @After
    public void clearDriveFolder()
    {
        // Clearing the property keeps a later test from being handed the path of a folder that has
        // already been deleted.
        System.clearProperty("ddnext.drive.dir");
    }

    @Test
    public void drawerShowsEachPageAndImportOpensPicker() throws Exception
    {
        MainActivity main = (MainActivity) start();
        String[] titles = main.getResources().getStringArray(R.array.player_mode_menu_items);
        // Entries are indexed by drawer position. Position 1 is null because that row opens a file
        // picker instead of replacing the page.
        Class<?>[] pages = {HomeFragment.class, null, ManageArmorTypesFragment.class, ManageBackgroundsFragment.class,
                ManageCasterTypesFragment.class, ManageClassesFragment.class, ManageFeaturesFragment.class,
                ManageItemsFragment.class, ManageLanguagesFragment.class, ManageRacesFragment.class, ManageSpellsFragment.class};
        // Position 0 is visited last so the home page is checked after it has been left, not just
        // as the page shown at start. For example, i = 5 expects the title `titles[5]` and a
        // `ManageClassesFragment` in the frame.
        for (int i : new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 0})
        {
            drawer(main, i);
            loaded();
            assertEquals(titles[i], main.getTitle().toString());
            assertEquals(pages[i], page(main).getClass());
        }

        // The Languages page is opened first so the checks below can show that position 1 leaves
        // both the page and the title as they were.
        drawer(main, 8);
        loaded();
        drawer(main, 1);
        assertEquals("Choose a file", title());
        assertEquals("Languages", main.getTitle().toString());
        assertEquals(ManageLanguagesFragment.class, page(main).getClass());
    }

    @Test
    public void startupNoticesChainOnceAndMenuOpensPopups() throws Exception
    {
        MainActivity main = (MainActivity) start();
        // On a fresh start the first dialog is the upgrade notice. Its title is kept because the
        // Upgrade menu item must open a popup with the same title.
        AlertDialog upgrade = (AlertDialog) latestDialog();
        String upgradeTitle = title();
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog updates = latestDialog();
        // A fresh install lists the notes of versions 52, 67, 70 (two) and 72.
        assertEquals(5, ((LinearLayout) updates.findViewById(R.id.llUpdates)).getChildCount());
        updates.findViewById(R.id.btnOk).performClick();
        idle();
        assertFalse(updates.isShowing());
        // Only the upgrade notice and the update notes have been shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // The next start, as a new process on the same database.
        main.getDs().close();
        clearSingletons();
        main = (MainActivity) start();
        // The count is still 2 after the second start, so neither notice is shown again once it
        // has been dismissed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Menu ids and expected popup titles are paired by index. For example, `R.id.license` must
        // open "License Information".
        int[] items = {R.id.upgrade, R.id.discord, R.id.license, R.id.privacyPolicy, R.id.help};
        String[] popups = {upgradeTitle, "Discord", "License Information", "Privacy Policy", "Help"};
        for (int i = 0; i < items.length; i++)
        {
            shadowOf(main).clickMenuItem(items[i]);
            idle();
            assertEquals(popups[i], title());
            assertTrue(latestDialog().isShowing());
        }
    }

    @Test
    public void armorTypesAndLanguagesAreAddedEditedAndDeleted() throws Exception
    {
        MainActivity main = (MainActivity) start();
        drawer(main, 2);
        loaded();
        View page = page(main).getView();
        // Counts are taken before each change and compared after it, so the test does not depend
        // on how many seeded rows exist.
        int armorTypes = count("armorTypes");
        page.findViewById(R.id.btnAddItem).performClick();
        AlertDialog edit = (AlertDialog) latestDialog();
        type(edit, R.id.etName, "Hide Plates");
        type(edit, R.id.etDon, "2");
        type(edit, R.id.etDoff, "1");
        // The editor's negative button saves, as the count rising by one afterwards shows.
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded();
        assertEquals(armorTypes + 1, count("armorTypes"));

        row(page, "Hide Plates").performClick();
        // Tapping an armor type row opens a details popup that holds the Edit and Delete buttons.
        latestDialog().findViewById(R.id.btnEdit).performClick();
        edit = (AlertDialog) latestDialog();
        assertEquals("Edit Armor Type", title());
        type(edit, R.id.etName, "Bone Plates");
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded();
        // A rename replaces the row rather than adding a new one.
        assertNull(row(page, "Hide Plates"));

        row(page, "Bone Plates").performClick();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        yes();
        loaded();
        assertNull(row(page, "Bone Plates"));
        assertEquals(armorTypes, count("armorTypes"));

        // A type that armor items use can't be deleted.
        ((LinearLayout) page.findViewById(R.id.llResults)).getChildAt(0).performClick();
        // Delete here shows the blocking error straight away, with no yes/no step, and the count
        // stays the same.
        latestDialog().findViewById(R.id.btnDelete).performClick();
        assertTrue(errorText().startsWith("Cannot delete the armor type because the following armor items"));
        assertEquals(armorTypes, count("armorTypes"));

        drawer(main, 8);
        loaded();
        page = page(main).getView();
        page.findViewById(R.id.btnAddItem).performClick();
        edit = (AlertDialog) latestDialog();
        type(edit, R.id.etLanguageName, "Gith");
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded();
        // A language row opens its edit dialog directly; there is no details popup in between.
        row(page, "Gith").performClick();
        edit = (AlertDialog) latestDialog();
        assertEquals("Edit Language", title());
        type(edit, R.id.etLanguageName, "Old Gith");
        edit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        loaded();
        assertNull(row(page, "Gith"));
        // `count` appends the clause to the table name, giving `SELECT COUNT(*) FROM languages
        // WHERE name='Old Gith'`.
        assertEquals(1, count("languages WHERE name='Old Gith'"));

        row(page, "Old Gith").performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        yes();
        loaded();
        assertNull(row(page, "Old Gith"));
        assertEquals(0, count("languages WHERE name='Old Gith'"));
    }

    @Test
    public void classAndRaceEditorsAddToTheirListsAndUsedClassIsKept() throws Exception
    {
        MainActivity main = (MainActivity) start();
        // The character is saved directly through the model. The test treats the first class in
        // the table as the one this character uses, so deleting that class must be refused.
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter character = new PlayerCharacter(db);
        character.setName("Aria");
        character.save(db);
        String usedClass = ClassesTable.getFirstClass(db).getName();

        drawer(main, 5);
        loaded();
        View page = page(main).getView();
        page.findViewById(R.id.btnAddItem).performClick();
        // Add starts a separate editor activity. The intent that `main` queued is started here by
        // hand.
        Activity editor = startActivity(shadowOf(main).getNextStartedActivity());
        assertEquals(AddClassActivity.class, editor.getClass());
        type(editor, R.id.etClassName, "Warden");
        type(editor, R.id.etNumHitDice, "1");
        type(editor, R.id.etFirstNumDice, "1");
        type(editor, R.id.etGainNumDice, "1");
        editor.findViewById(R.id.btnSave).performClick();
        // `isFinishing()` shows the editor closed itself after saving.
        assertTrue(editor.isFinishing());
        loaded();
        assertNotNull(row(page, "Warden"));

        row(page, usedClass).performClick();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        assertTrue(errorText().startsWith("Cannot delete the class because the following characters"));
        // The blocking list shows each character's name prefixed with a bullet and a space.
        assertEquals("\u2022 Aria", ((TextView) ((LinearLayout) latestDialog().findViewById(R.id.llErrorItems)).getChildAt(0).findViewById(R.id.tvErrorItem)).getText().toString());
        row(page, "Warden").performClick();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        yes();
        loaded();
        assertNull(row(page, "Warden"));
        // The refused delete leaves the used class in the list.
        assertNotNull(row(page, usedClass));

        drawer(main, 9);
        loaded();
        page = page(main).getView();
        page.findViewById(R.id.btnAddItem).performClick();
        editor = startActivity(shadowOf(main).getNextStartedActivity());
        assertEquals(AddRaceActivity.class, editor.getClass());
        type(editor, R.id.etRaceName, "Kobold");
        type(editor, R.id.etWalkMod, "30");
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());
        loaded();
        assertNotNull(row(page, "Kobold"));
    }

    private static void drawer(MainActivity main, int position)
    {
        ListView list = main.findViewById(R.id.drawer_list);
        // The row view is built from the adapter and passed to `performItemClick`, which fires the
        // drawer's item listener as a tap would. The id passed is the same as the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Fragment page(MainActivity main)
    {
        // The page currently shown is whichever fragment occupies `frame_container`.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until a page's "Loading..." dialog is gone. */
    private static void loaded() throws Exception
    {
        // The wait ends as soon as the latest dialog is either not a progress dialog or no longer
        // showing. A page that has loaded and then shows an alert therefore passes.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
    }

    private static View row(View page, String name)
    {
        // Each child of `llResults` is expected to contain a `tvName`. Names are compared exactly,
        // and `null` is returned when none matches, which the `assertNull` checks rely on.
        LinearLayout rows = page.findViewById(R.id.llResults);
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            TextView text = rows.getChildAt(i).findViewById(R.id.tvName);
            if (text.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /** Types into a field and lets the app's delayed text watchers run. */
    private static void type(Object window, int id, String text)
    {
        // The window must be a `Dialog` or an `Activity`. The field is looked up from the decor
        // view of whichever it is.
        View root = window instanceof Dialog ? ((Dialog) window).getWindow().getDecorView() : ((Activity) window).getWindow().getDecorView();
        ((EditText) root.findViewById(id)).setText(text);
        // Advancing the main looper clock by 300 ms lets watchers delayed by up to that long run
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The app's yes/no dialog puts "Yes" on the negative button. */
    private static void yes()
    {
        AlertDialog dialog = (AlertDialog) latestDialog();
        // This guards against pressing a button that is not labelled "Yes".
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static String title()
    {
        // `String.valueOf` turns a missing title into the text "null", so the comparison fails
        // instead of throwing.
        return String.valueOf(shadowOf(latestDialog()).getTitle());
    }

    private static String errorText()
    {
        return ((TextView) latestDialog().findViewById(R.id.tvErrorTitle)).getText().toString();
    }

    private static int count(String tableAndWhere)
    {
        // The argument is pasted after `FROM` as it stands, so it may carry a `WHERE` clause.
        Cursor cursor = DS.getDB().rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
        // `COUNT(*)` always returns exactly one row, so reading column 0 of the first row is
        // enough.
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
