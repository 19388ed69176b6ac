/*
 * Drives the app under Robolectric the way a user would: tests tap views, fill in fields and
 * confirm dialogs, then check both the screens and the rows read back through the table classes.
 * The helper warden builds a level-one spell and a half-caster class with one subclass, which most
 * tests start from, and mira builds a character in that class. The click and type helpers idle the
 * main looper so that posted work finishes before the next assertion, and loaded waits until
 * progress dialogs from background loading have closed. Export and import use a temporary folder
 * named through a system property, which is cleared after each test.
 */
package com.elvelia.ddnext.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_class.AddClassBasicInfoFragment;
import com.elvelia.ddnext.controllers.add_class.AddClassSpellCastingFragment;
import com.elvelia.ddnext.controllers.add_class.AddClassSpellsFragment;
import com.elvelia.ddnext.controllers.playing_mode.spells.PlayingSpellsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellSlotsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.CharacterClass;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.CasterType;
import com.elvelia.ddnext.model.Spell.Spell;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The class editor's spell casting, spells and subclass choices, their use in play, and class export/import. */
public class ClassJobsTest extends AppTest
{
    /**
     * CLASSES_PAGE and SPELLS_PAGE are positions in the navigation drawer list. HALF_CASTER is a
     * position in the caster-type spinner, which the tests expect to hold "1/2". WISDOM serves
     * both as a position in the ability spinner and as the ability id that is saved.
     */
    static final int CLASSES_PAGE = 5, SPELLS_PAGE = 10, HALF_CASTER = 2, WISDOM = 5;

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so exported files
     * never leak from one test to another.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    /**
     * Runs even when a test fails, so a drive folder set by the export test cannot point later
     * tests at a deleted folder.
     */
    @After
    public void clearDriveFolder()
    {
        System.clearProperty("ddnext.drive.dir");
    }

    @Test
    public void casterClassIsSavedShownAgainAndFiltersSpells() throws Exception
    {
        MainActivity main = (MainActivity) start();
        warden(main);
        // Reads the class back from the database instead of from the screen, so this proves the
        // editor stored the choices.
        CharacterClass saved = ClassesTable.getItem(classId("Warden"), DS.getDB());
        assertEquals("1/2", saved.getCasterType().getName());
        assertEquals(WISDOM, saved.getSpellCastingAbilityId());
        assertEquals("Thorn Circle", saved.getSubclasses().get(0).getName());

        // editing shows the choices again
        Activity editor = editWarden(main);
        View casting = AddClassSpellCastingFragment.getCtx().getView();
        assertEquals("1/2", ((ListObject) ((Spinner) casting.findViewById(R.id.spCasterType)).getSelectedItem()).getName());
        assertEquals("Wisdom", ((ListObject) ((Spinner) casting.findViewById(R.id.spAbility)).getSelectedItem()).getName());
        assertTrue(spellBox().isChecked());
        LinearLayout subclasses = AddClassBasicInfoFragment.getCtx().getView().findViewById(R.id.llSubclasses);
        assertEquals(1, subclasses.getChildCount());
        assertEquals("Thorn Circle", text(subclasses.getChildAt(0), R.id.tvNote));
        editor.finish();

        // the Spells page filtered by the class finds only its spell
        Spell other = new Spell();
        other.setName("Mage Hand");
        other.save(DS.getDB());
        drawer(main, SPELLS_PAGE);
        LinearLayout results = main.findViewById(R.id.llResults);
        // Two rows are expected: Frost Ray from warden and Mage Hand from just above.
        waitFor(() -> results.getChildCount() == 2);
        click(main.findViewById(R.id.llFilterBy));
        Spinner byClass = latestDialog().findViewById(R.id.spClass);
        byClass.setSelection(position(byClass, "Warden"));
        idle();
        // The negative button is the one that applies the class filter in this dialog.
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        // filtering hides the other rows
        String shown = "";
        for (int i = 0; i < results.getChildCount(); i++)
        {
            if (results.getChildAt(i).getVisibility() == View.VISIBLE) shown += text(results.getChildAt(i), R.id.tvFeatureName);
        }
        assertEquals("Frost Ray", shown);
    }

    @Test
    public void characterOfCasterClassGetsSlotsAndSaveDc() throws Exception
    {
        MainActivity main = (MainActivity) start();
        warden(main);
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = mira(5);
        // Sets the character level to 5 and its experience to that level's minimum, so the two
        // agree.
        pc.setLevel(LevelsTable.getLevel(5, db));
        pc.setExp(pc.getLevel().getMinExp());
        // INT and CHA at 16 (+3 each) would give a DC of 14. A result of 12 therefore shows that
        // the Wisdom ability chosen for the class is the one used.
        pc.getIntelligence().setRoll(16);
        pc.getWis().setRoll(12);
        pc.getCha().setRoll(16);
        // Opens the playing screen directly for the saved character id.
        Intent play = new Intent("com.elvelia.ddnext.PLAYING");
        play.putExtra("id", pc.save(db));
        startActivity(play);

        View page = PlayingSpellsFragment.getCtx().getView();
        // a half caster of level 5 has 4 first and 2 second level slots
        assertEquals("4", text(page, R.id.tvSlot1));
        assertEquals("2", text(page, R.id.tvSlot2));
        assertEquals("0", text(page, R.id.tvSlot3));
        // 8 + 3 proficiency + 1 from WIS 12
        assertEquals("12", text(page, R.id.tvSpellSaveDC));
    }

    @Test
    public void exportedClassIsImportedWithItsSpellAfterDelete() throws Exception
    {
        // Sends the export to the temporary folder; the import below reads from the same place.
        System.setProperty("ddnext.drive.dir", drive.getRoot().getPath());
        MainActivity main = (MainActivity) start();
        warden(main);
        View page = page(main);
        page.findViewById(R.id.btnExport).performClick();
        // Ticks only Warden for export before continuing to the filename prompt.
        row(page, "Warden").findViewById(R.id.cbExport).performClick();
        page.findViewById(R.id.btnContinue).performClick();
        ((EditText) latestDialog().findViewById(R.id.etFilename)).setText("wardens");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Looks through every dialog shown so far, so a success dialog that is already hidden
        // behind others still counts.
        waitFor(() -> shown("Export Successful"));

        row(page, "Warden").performClick();
        idle();
        latestDialog().findViewById(R.id.btnDelete).performClick();
        // The negative button confirms the delete here; the null row afterwards shows the class is
        // gone.
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        loaded();
        assertNull(row(page, "Warden"));

        // Drawer position 1 opens the import file picker that is read below.
        drawer(main, 1);
        AlertDialog picker = (AlertDialog) latestDialog();
        ListView files = picker.getListView();
        for (int i = 0; i < files.getAdapter().getCount(); i++)
        {
            // Clicks the entry named after the filename given at export.
            if ("wardens".equals(files.getAdapter().getItem(i))) shadowOf(picker).clickOnItem(i);
        }
        waitFor(() -> "Importing".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        latestDialog().findViewById(R.id.btnContinue).performClick();
        idle();
        assertTrue(shown("Import Successful"));
        loaded();
        assertNotNull(row(page, "Warden"));
        CharacterClass back = ClassesTable.getItem(classId("Warden"), DS.getDB());
        assertEquals("1/2", back.getCasterType().getName());
        assertEquals(WISDOM, back.getSpellCastingAbilityId());
        assertEquals("Thorn Circle", back.getSubclasses().get(0).getName());
        // The per-class spell lookup is indexed by level. Index 1 holds the spell created at
        // spinner position 1 in warden, so this shows the spell link came back with the class.
        assertEquals("Frost Ray", SpellClassesTable.getAllSpellsByClass(DS.getDB(), back.getId()).get(1).get(0).getName());
    }

    @Test
    public void newCasterTypeNeedsNameAndWeightThenIsSavedWithItsSlots() throws Exception
    {
        MainActivity main = (MainActivity) start();
        Activity editor = newClass(main, "Seer");
        View casting = AddClassSpellCastingFragment.getCtx().getView();
        Spinner types = casting.findViewById(R.id.spCasterType);
        // The last caster type entry is the one that requires a new name and weight, as the errors
        // below show.
        types.setSelection(types.getAdapter().getCount() - 1);
        idle();
        ((CheckBox) casting.findViewById(R.id.cbMulticlassSpellcaster)).setChecked(true);
        click(editor.findViewById(R.id.btnSave));
        LinearLayout errors = latestDialog().findViewById(R.id.llErrorItems);
        // Both missing fields are reported together, in this order: the name, then the weight,
        // which must be above 0.
        assertEquals(2, errors.getChildCount());
        assertTrue(text(errors.getChildAt(0), R.id.tvErrorItem).endsWith("enter a caster type name"));
        assertTrue(text(errors.getChildAt(1), R.id.tvErrorItem).endsWith("enter an amount to divide class level by greater than 0"));
        // A save that fails validation must leave the editor open.
        assertFalse(editor.isFinishing());

        type(editor, R.id.etCasterTypeName, "Quarter");
        type(editor, R.id.etMultiClassWeight, "4");
        ((EditText) ((LinearLayout) casting.findViewById(R.id.llSpellSlots)).getChildAt(1).findViewById(R.id.etSlot1)).setText("2");
        click(editor.findViewById(R.id.btnSave));
        assertTrue(editor.isFinishing());
        CasterType saved = ClassesTable.getItem(classId("Seer"), DS.getDB()).getCasterType();
        assertEquals("Quarter", saved.getName());
        assertEquals(4, saved.getMultiClassWeight());
        assertEquals(2, SpellSlotsTable.getSpellSlots(DS.getDB(), saved.getId(), 2).getSlot(1));
    }

    @Test
    public void deletingSecondNewSubclassKeepsTheFirst() throws Exception
    {
        MainActivity main = (MainActivity) start();
        Activity editor = newClass(main, "Skald");
        // Adds two unsaved subclasses so that deleting the second must not disturb the first.
        for (String name : new String[] {"Lore", "Valor"})
        {
            click(editor.findViewById(R.id.btnAddSubclass));
            ((EditText) latestDialog().findViewById(R.id.etName)).setText(name);
            click(latestDialog().findViewById(R.id.btnSave));
        }
        LinearLayout subclasses = AddClassBasicInfoFragment.getCtx().getView().findViewById(R.id.llSubclasses);
        // Tapping a subclass note opens its dialog, which holds the delete button.
        click(subclasses.getChildAt(1).findViewById(R.id.tvNote));
        click(latestDialog().findViewById(R.id.btnDelete));
        assertEquals(1, subclasses.getChildCount());
        assertEquals("Lore", text(subclasses.getChildAt(0), R.id.tvNote));

        click(editor.findViewById(R.id.btnSave));
        assertTrue(editor.isFinishing());
        CharacterClass saved = ClassesTable.getItem(classId("Skald"), DS.getDB());
        assertEquals(1, saved.getSubclasses().size());
        assertEquals("Lore", saved.getSubclasses().get(0).getName());
    }

    @Test
    public void subclassUsedByACharacterIsNotDeleted() throws Exception
    {
        MainActivity main = (MainActivity) start();
        warden(main);
        // Saving Mira links the character to Thorn Circle, and that link is what blocks the
        // delete.
        mira(1).save(DS.getDB());

        editWarden(main);
        LinearLayout subclasses = AddClassBasicInfoFragment.getCtx().getView().findViewById(R.id.llSubclasses);
        click(subclasses.getChildAt(0).findViewById(R.id.tvNote));
        click(latestDialog().findViewById(R.id.btnDelete));
        LinearLayout errors = latestDialog().findViewById(R.id.llErrorItems);
        // The refusal names the character that uses the subclass, and the subclass row stays in
        // the editor.
        assertTrue(text(errors.getChildAt(0), R.id.tvErrorItem).endsWith("Mira"));
        assertEquals(1, subclasses.getChildCount());
    }

    /** Makes the spell Frost Ray on the Spells page, then the class Warden with it in the class editor. */
    private static void warden(MainActivity main) throws Exception
    {
        drawer(main, SPELLS_PAGE);
        click(main.findViewById(R.id.btnAddItem));
        Dialog spell = latestDialog();
        ((EditText) spell.findViewById(R.id.etSpellName)).setText("Frost Ray");
        ((EditText) spell.findViewById(R.id.etSpellRange)).setText("60 feet");
        ((EditText) spell.findViewById(R.id.etDuration)).setText("1 minute");
        ((EditText) spell.findViewById(R.id.etDescription)).setText("A ray of cold.");
        ((Spinner) spell.findViewById(R.id.spSpellLevel)).setSelection(1);
        click(((AlertDialog) spell).getButton(AlertDialog.BUTTON_NEGATIVE));
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.llResults)).getChildCount() == 1);

        Activity editor = newClass(main, "Warden");
        click(editor.findViewById(R.id.btnAddSubclass));
        ((EditText) latestDialog().findViewById(R.id.etName)).setText("Thorn Circle");
        click(latestDialog().findViewById(R.id.btnSave));

        View casting = AddClassSpellCastingFragment.getCtx().getView();
        ((Spinner) casting.findViewById(R.id.spCasterType)).setSelection(HALF_CASTER);
        ((Spinner) casting.findViewById(R.id.spAbility)).setSelection(WISDOM);
        idle();
        spellBox().setChecked(true);
        click(editor.findViewById(R.id.btnSave));
        assertTrue(editor.isFinishing());
        loaded();
    }

    /** Opens the class editor on Warden from its row on the Classes page. */
    private static Activity editWarden(MainActivity main) throws Exception
    {
        row(page(main), "Warden").performClick();
        idle();
        latestDialog().findViewById(R.id.btnEdit).performClick();
        // Edit starts a new activity, and Robolectric only records it, so the test launches the
        // recorded intent itself.
        return startActivity(shadowOf(main).getNextStartedActivity());
    }

    /** An unsaved character Mira of the given level in Warden, with its subclass Thorn Circle. */
    private static PlayerCharacter mira(int classLevel)
    {
        CharacterClass warden = ClassesTable.getItem(classId("Warden"), DS.getDB());
        PlayerCharacter pc = new PlayerCharacter(DS.getDB());
        pc.setName("Mira");
        // Clears the character's default class choices so that Warden at the given level is its
        // only class.
        pc.getChosenClassSubclasses().clear();
        pc.getChosenClassSubclasses().add(new ChosenClassSubclass(warden, classLevel, warden.getSubclasses().get(0), Util.getDefaultHeathGainResults(), 0));
        return pc;
    }

    /** Opens the class editor from the Classes page with the class's name and dice filled in. */
    private static Activity newClass(MainActivity main, String name) throws Exception
    {
        drawer(main, CLASSES_PAGE);
        loaded();
        page(main).findViewById(R.id.btnAddItem).performClick();
        // Launches the editor intent recorded by Robolectric, in the same way as editWarden.
        Activity editor = startActivity(shadowOf(main).getNextStartedActivity());
        type(editor, R.id.etClassName, name);
        type(editor, R.id.etNumHitDice, "1");
        type(editor, R.id.etFirstNumDice, "1");
        type(editor, R.id.etGainNumDice, "1");
        return editor;
    }

    /**
     * Returns the first box in the level-one spell list and fails right away if it is not Frost
     * Ray, so a change in list order cannot make the tests tick the wrong spell.
     */
    private static CheckBox spellBox()
    {
        LinearLayout level1 = AddClassSpellsFragment.getCtx().getView().findViewById(R.id.llLevel1);
        CheckBox box = level1.getChildAt(0).findViewById(R.id.cbProf);
        assertEquals("Frost Ray", box.getText().toString());
        return box;
    }

    private static int classId(String name)
    {
        // Uses the first id matching the name; the tests create each class name only once.
        return ClassesTable.getFilteredClasses(DS.getDB(), name).get(0);
    }

    private static int position(Spinner spinner, String name)
    {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
        {
            if (name.equals(((ListObject) spinner.getAdapter().getItem(i)).getName())) return i;
        }
        // Fails with the missing entry's name instead of returning a position that would select
        // the wrong item.
        throw new AssertionError("no " + name);
    }

    private static void drawer(MainActivity main, int position)
    {
        ListView list = main.findViewById(R.id.drawer_list);
        // Builds the row view through the adapter and passes the position as the item id as well,
        // the same as a tap on that drawer entry.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static View page(MainActivity main)
    {
        // The page currently shown is whichever fragment sits in the main frame container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    private static void loaded() throws Exception
    {
        // Passes once the latest dialog is not a progress dialog or is no longer showing. A
        // different dialog opened on top of a progress dialog also ends the wait.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
    }

    private static View row(View page, String name)
    {
        LinearLayout rows = page.findViewById(R.id.llResults);
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            if (text(rows.getChildAt(i), R.id.tvName).equals(name)) return rows.getChildAt(i);
        }
        // Null when no row has that name, which the delete test checks for.
        return null;
    }

    private static boolean shown(String title)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // String.valueOf turns a missing title into the text "null", so a dialog without a
            // title never matches.
            if (title.equals(String.valueOf(shadowOf(dialog).getTitle()))) return true;
        }
        return false;
    }

    private static void type(Activity activity, int id, String value)
    {
        ((EditText) activity.findViewById(id)).setText(value);
        // Advances the main looper by 300 ms of simulated time, so work that the text change posts
        // with a delay runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void click(View view)
    {
        view.performClick();
        // Idles after the click so that any dialog or page change it posts exists before the
        // caller looks for it.
        idle();
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
