/*
 * Drives the app under Robolectric to check exporting objects to files and importing them back,
 * through the character popup, the manage pages and the drawer's Import entry. Each test starts
 * MainActivity through AppTest's start and prepares files, either with the app's own
 * DDNextDriveFile writer or as raw text. It then opens them with pick, which goes through the
 * drawer and the file picker dialog. Results are checked through the titles of shown dialogs, the
 * rows and radio buttons of the Importing dialog, and SQL counts on DS.getDB. The tests read and
 * write files in the rule's folder directly, so they expect the app to take its file location from
 * the system property set before each test.
 */
package com.elvelia.ddnext.infra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportCharacterFeaturesFragment;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportCharacterSpellsFragment;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportingCharacterPopup;
import com.elvelia.ddnext.controllers.player_mode.HomeFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundTraitsTable;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.spells.SpellsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponsTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Background.BackgroundDetailType;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Feature.FeatureCategory;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Language;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.Spell.AreaOfEffect;
import com.elvelia.ddnext.model.Spell.Spell;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export to and import from the Drive stand-in's folder, from the app's start.
 */
public class DriveTest extends AppTest
{
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so fixed file names such
     * as "valid" never clash between tests.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @Before
    public void useDriveFolder()
    {
        // Rules wrap @Before methods, so the folder already exists here.
        System.setProperty("ddnext.drive.dir", drive.getRoot().getPath());
    }

    @After
    public void clearDriveFolder()
    {
        // Cleared so the property never points at a folder the rule has already deleted.
        System.clearProperty("ddnext.drive.dir");
    }

    @Test
    public void characterExportedFromPopupIsImportedAgain() throws Exception
    {
        MainActivity main = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        // The character is saved straight to the database, and updateCharacterList makes the home
        // list show it without any navigation.
        PlayerCharacter character = new PlayerCharacter(db);
        character.setName("Aria");
        character.save(db);
        HomeFragment.getCtx().updateCharacterList();
        LinearLayout list = main.findViewById(R.id.llCharacterList);

        // Tapping the row's border opens the character popup, and its export button opens a file
        // name dialog prefilled with the character's name.
        list.getChildAt(0).findViewById(R.id.llBorderLayout).performClick();
        latestDialog().findViewById(R.id.btnExport).performClick();
        assertEquals("Aria", ((EditText) latestDialog().findViewById(R.id.etFilename)).getText().toString());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success dialog does not appear within the click, so waitFor polls for it.
        waitFor(() -> shown("Export Successful"));
        assertTrue(new File(drive.getRoot(), "Aria").isFile());

        // A character file opens the character wizard rather than the Importing dialog.
        pick(main, "Aria");
        finishWizard();
        assertTrue(shown("Import Successful"));
        // One row is the original and one is the imported copy.
        assertEquals(2, list.getChildCount());
        ObjectMapper json = new ObjectMapper();
        // The original (id 1) and the import (id 2) must serialize to the same JSON, so the round
        // trip keeps every field Jackson writes.
        assertEquals(json.writeValueAsString(CharactersTable.getItem(1, db)), json.writeValueAsString(CharactersTable.getItem(2, db)));
    }

    @Test
    public void characterImportedOnAnotherPageAfterPauseIsListed() throws Exception
    {
        MainActivity main = (MainActivity) start();
        PlayerCharacter character = new PlayerCharacter(DS.getDB());
        character.setName("Bryn");
        // Only written to a file, never saved, so after the import the home list must hold exactly
        // one row.
        write(main, "Bryn", character);
        // Position 8 opens the page that lists languages, as the next test shows; the import then
        // starts away from the home page.
        drawer(main, 8);
        // Pausing and resuming the activity between leaving home and importing is the situation
        // under test.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        pick(main, "Bryn");
        finishWizard();
        drawer(main, 0);
        LinearLayout list = main.findViewById(R.id.llCharacterList);
        assertEquals(1, list.getChildCount());
        assertEquals("Bryn", ((TextView) list.getChildAt(0).findViewById(R.id.tvCharacterName)).getText().toString());
        // Expects the race and class the new PlayerCharacter carried into the file.
        assertEquals("Dragonborn\nLvl 1 Barbarian", ((TextView) list.getChildAt(0).findViewById(R.id.tvCharacterDescription)).getText().toString());
    }

    @Test
    public void languageExportedFromManagePageIsImportedAgain() throws Exception
    {
        MainActivity main = (MainActivity) start();
        drawer(main, 8);
        // The page fills its list behind a progress dialog, and rows are looked up only after it
        // closes.
        loaded();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        page.findViewById(R.id.btnExport).performClick();
        // Continue with nothing checked must stop with a toast and open no file name dialog.
        page.findViewById(R.id.btnContinue).performClick();
        assertEquals("Please add at least one item to export.", ShadowToast.getTextOfLatestToast());

        row(page, "Abyssal").findViewById(R.id.cbExport).performClick();
        page.findViewById(R.id.btnContinue).performClick();
        ((EditText) latestDialog().findViewById(R.id.etFilename)).setText("tongues");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown("Export Successful"));
        // After a successful export the page's button bar is visible again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.llButtons).getVisibility());

        // With the stored row gone, the import finds no match.
        DS.getDB().execSQL("DELETE FROM languages WHERE name='Abyssal'");
        pick(main, "tongues");
        waitFor(() -> "Importing".equals(title()));
        Dialog importing = latestDialog();
        LinearLayout rows = importing.findViewById(R.id.llImportInfo);
        assertEquals(1, rows.getChildCount());
        // A row without a match starts on Insert New.
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.rbInsertNew)).isChecked());
        importing.findViewById(R.id.btnContinue).performClick();
        idle();
        assertTrue(shown("Import Successful"));
        loaded();
        assertNotNull(row(page, "Abyssal"));
        // The exported row carried its stored script, and the import restores it.
        assertEquals(1, count("languages WHERE name='Abyssal' AND script='Infernal'"));
    }

    @Test
    public void exportThatCannotBeWrittenShowsError() throws Exception
    {
        MainActivity main = (MainActivity) start();
        // newFile makes a plain file, and a path beneath a plain file cannot be created, so the
        // export cannot succeed.
        File blocker = drive.newFile("blocker");
        // Set after start, so the test relies on the path being read at export time.
        System.setProperty("ddnext.drive.dir", new File(blocker, "sub").getPath());
        drawer(main, 2);
        loaded();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        page.findViewById(R.id.btnExport).performClick();
        // Select All checks every row, so Continue goes on to the file name dialog.
        page.findViewById(R.id.btnSelectAll).performClick();
        page.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown("Error"));
        assertEquals("Unable to export the item.", String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage()));
        assertFalse(shown("Export Successful"));
    }

    @Test
    public void unreadableTamperedAndPaidFilesAreRefused() throws Exception
    {
        MainActivity main = (MainActivity) start();
        String valid = write(main, "valid", language("Runic", "Runic"));
        // A written file is JSON followed by a "#key=" line; body is the JSON alone.
        String body = valid.substring(0, valid.indexOf("#key=")).trim();
        save("notes", "just some text");
        // The text changes but the old key stays, so the key no longer fits.
        save("tampered", valid.replace("Runic", "Rune"));
        // A well-formed file with the key the paid app computes instead of the free one.
        save("paid", body + "\n#key=" + paidKey(body));
        String[][] cases = {
                {"notes", "The file may be corrupt"},
                {"tampered", "The file may have been tampered with"},
                {"paid", "This file is not supported in the free version."}};
        // Each file must open an "Error Reading File" dialog containing the matching message.
        // Dismissing it ensures that the next case's title() reads a new dialog.
        for (String[] c : cases)
        {
            pick(main, c[0]);
            waitFor(() -> "Error Reading File".equals(title()));
            String message = String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage());
            assertTrue(message, message.contains(c[1]));
            latestDialog().dismiss();
        }
        // None of the refused files added a row.
        assertEquals(0, count("languages WHERE name='Runic'"));
    }

    @Test
    public void checksumRulesOfReadFiles() throws Exception
    {
        MainActivity main = (MainActivity) start();
        String valid = write(main, "valid", language("Runic", "Runic"));
        DDNextDriveFile read = DDNextDriveFile.fromJson(valid);
        // An empty error string marks a good read.
        assertEquals("", read.getError());
        assertEquals("Runic", ((Language) read.getObjects().get(0)).getName());
        // The key ignores white space, so a reformatted file still reads.
        assertEquals("", DDNextDriveFile.fromJson(valid.replace("\n", "").replace(" : ", ":")).getError());
        String body = valid.substring(0, valid.indexOf("#key=")).trim();
        DDNextDriveFile paid = DDNextDriveFile.fromJson(body + "\n#key=" + paidKey(body));
        // The key is recognised as the paid one, and no objects are returned.
        assertTrue(paid.getError().contains("not supported in the free version"));
        assertNull(paid.getObjects());
        assertTrue(DDNextDriveFile.fromJson(valid.replace("Runic", "Rune")).getError().contains("tampered"));
        // Without a key line, fromJson returns null rather than a file with an error.
        assertNull(DDNextDriveFile.fromJson(body));
        // A second key line after the real one also gives null.
        assertNull(DDNextDriveFile.fromJson(valid + "\n#key=0"));
    }

    @Test
    public void importRowsUseMatchReplaceOrInsertNew() throws Exception
    {
        MainActivity main = (MainActivity) start();
        // Baseline for the closing count, which must grow by one, from the one Insert New.
        int languages = count("languages");
        // The first four names exist in stock with other fields, so they match only by name. The
        // Common object equals the stored row, which makes it the perfect match shown in row 4.
        write(main, "mixed", language("Elvish", "Runic"), language("Dwarvish", "Runic"),
                language("Giant", "Runic"), language("Orc", "Runic"), new Language(0, "Common", "Common", 1));
        pick(main, "mixed");
        waitFor(() -> "Importing".equals(title()));
        Dialog importing = latestDialog();
        LinearLayout rows = importing.findViewById(R.id.llImportInfo);
        View perfect = rows.getChildAt(4);
        // A perfect match locks Replace and Insert New, leaving only Use Match.
        assertEquals("Perfect Match Found", ((TextView) perfect.findViewById(R.id.tvNoMatchesFound)).getText().toString());
        assertFalse(perfect.findViewById(R.id.rbReplaceMatch).isEnabled());
        assertFalse(perfect.findViewById(R.id.rbInsertNew).isEnabled());
        for (int i = 0; i < 4; i++)
        {
            assertTrue(((RadioButton) rows.getChildAt(i).findViewById(R.id.rbUseMatch)).isChecked());
        }

        // Replace All asks through an AlertDialog; taking its negative button leaves the
        // non-perfect rows on Replace Match, and the perfect row stays on Use Match.
        importing.findViewById(R.id.btnReplaceAll).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((RadioButton) rows.getChildAt(3).findViewById(R.id.rbReplaceMatch)).isChecked());
        assertTrue(((RadioButton) perfect.findViewById(R.id.rbUseMatch)).isChecked());
        // Row 0 goes back to Use Match, so the stored Elvish keeps its Elvish script.
        rows.getChildAt(0).findViewById(R.id.rbUseMatch).performClick();
        rows.getChildAt(2).findViewById(R.id.rbInsertNew).performClick();
        // The three choices are exclusive, so picking Insert New clears Replace Match.
        assertFalse(((RadioButton) rows.getChildAt(2).findViewById(R.id.rbReplaceMatch)).isChecked());
        importing.findViewById(R.id.btnContinue).performClick();
        idle();

        assertTrue(shown("Import Successful"));
        // Only Giant, set to Insert New, adds a row. Dwarvish and Orc are overwritten in place
        // with script Runic.
        assertEquals(languages + 1, count("languages"));
        assertEquals(1, count("languages WHERE name='Elvish' AND script='Elvish'"));
        assertEquals(1, count("languages WHERE name='Dwarvish' AND script='Runic'"));
        assertEquals(2, count("languages WHERE name='Giant'"));
        assertEquals(1, count("languages WHERE name='Orc' AND script='Runic'"));
        assertEquals(1, count("languages WHERE name='Common'"));
    }

    @Test
    public void replacedBackgroundEndsWithJustTheImportedTraits() throws Exception
    {
        MainActivity main = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        // Sailor and Hermit each have five traits, and neither is stored yet.
        write(main, "backgrounds", background("Sailor"), background("Hermit"));
        Background sailor = background("Sailor");
        // The changed description keeps the stored Sailor from being a perfect match, so row 0 can
        // be replaced.
        sailor.setDescription("Edited");
        int id = sailor.save(db, null);
        // Ids of the five traits saved with the stored Sailor, before the extra flaw is added.
        Set<Integer> traits = traitIds(BackgroundsTable.getBackground(id, db));
        // An extra flaw that the import does not contain and that replacing must remove.
        BackgroundTraitsTable.insert(db, BackgroundDetailType.FLAW.getValue(), id, "Dice");

        pick(main, "backgrounds");
        waitFor(() -> "Importing".equals(title()));
        Dialog importing = latestDialog();
        ((LinearLayout) importing.findViewById(R.id.llImportInfo)).getChildAt(0).findViewById(R.id.rbReplaceMatch).performClick();
        importing.findViewById(R.id.btnContinue).performClick();
        idle();
        // the rows of the imported traits are kept (characters may use them) and the other one is gone
        assertEquals(traits, traitIds(BackgroundsTable.getBackground(id, db)));
        // Hermit had no match, so it was inserted with all five of its traits.
        assertEquals(5, count("backgroundTraits WHERE backgroundId IN (SELECT id FROM backgrounds WHERE name='Hermit')"));
    }

    @Test
    public void spellAndFeatureResolvedInCharacterWizardReplaceTheirOwnRows() throws Exception
    {
        MainActivity main = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        // Frost Ray and Lucky are stored first, so Fire Bolt and Alert have id 2, the position of the second rows
        int frostRay = spell(db, "Frost Ray"), fireBolt = spell(db, "Fire Bolt");
        int lucky = feat(db, "Lucky"), alert = feat(db, "Alert");
        PlayerCharacter character = new PlayerCharacter(db);
        character.setName("Mira");
        // Fire Bolt before Frost Ray and Alert before Lucky is the order the import must keep.
        character.getSpells().addAll(Arrays.asList(SpellsTable.getSpell(fireBolt, db), SpellsTable.getSpell(frostRay, db)));
        character.getFeatures().addAll(Arrays.asList(FeaturesTable.getFeature(alert, db), FeaturesTable.getFeature(lucky, db)));
        write(main, "Mira", character);
        // Deleting Frost Ray and Lucky leaves them without a match, so the wizard shows them as
        // rows to resolve.
        db.execSQL("DELETE FROM spells WHERE name='Frost Ray'");
        db.execSQL("DELETE FROM features WHERE name='Lucky'");

        pick(main, "Mira");
        // Both wizard pages exist once the features fragment has a context.
        waitFor(() -> ImportCharacterFeaturesFragment.getCtx() != null);
        insertNew(ImportCharacterSpellsFragment.getCtx().getView().findViewById(R.id.llSpells));
        insertNew(ImportCharacterFeaturesFragment.getCtx().getView().findViewById(R.id.llFeatures));
        finishWizard();
        // No character was stored before, so the import has id 1.
        PlayerCharacter imported = CharactersTable.getItem(1, db);
        assertEquals("Fire Bolt Frost Ray", imported.getSpells().get(0).getName() + " " + imported.getSpells().get(1).getName());
        assertEquals("Alert Lucky", imported.getFeatures().get(0).getName() + " " + imported.getFeatures().get(1).getName());
    }

    @Test
    public void storedWeaponWithItsOwnRangeIsAPerfectMatchWhenImported() throws Exception
    {
        MainActivity main = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        Weapon bow = weapon(db, "Elven Longbow", "Longbow");
        // Ranges other than the ones the category supplies, so the match must compare them too.
        bow.setRangeNormal(200);
        bow.setRangeLong(800);
        // Written from the row read back by id, so the file holds exactly what is stored.
        write(main, "bow", WeaponsTable.getWeapon(bow.save(db), db));

        pick(main, "bow");
        waitFor(() -> "Importing".equals(title()));
        Dialog importing = latestDialog();
        View row = ((LinearLayout) importing.findViewById(R.id.llImportInfo)).getChildAt(0);
        assertEquals("Perfect Match Found", ((TextView) row.findViewById(R.id.tvNoMatchesFound)).getText().toString());
        importing.findViewById(R.id.btnContinue).performClick();
        idle();
        assertTrue(shown("Import Successful"));
        // Only the perfect match was used, so no second row was added.
        assertEquals(1, count("weaponsView WHERE name='Elven Longbow'"));
    }

    @Test
    public void sameNamedWeaponOfAnotherKindIsImportedBesideTheStoredOne() throws Exception
    {
        MainActivity main = (MainActivity) start();
        SQLiteDatabase db = DS.getDB();
        // The stored Greatsword and the file's Maul share a name but not a category.
        weapon(db, "Dawnbreaker", "Greatsword").save(db);
        write(main, "maul", weapon(db, "Dawnbreaker", "Maul"));

        pick(main, "maul");
        waitFor(() -> "Importing".equals(title()));
        Dialog importing = latestDialog();
        View row = ((LinearLayout) importing.findViewById(R.id.llImportInfo)).getChildAt(0);
        // An enabled Insert New means the row is not a perfect match.
        assertTrue("the stored Greatsword was taken as a perfect match", row.findViewById(R.id.rbInsertNew).isEnabled());
        row.findViewById(R.id.rbInsertNew).performClick();
        importing.findViewById(R.id.btnContinue).performClick();
        idle();
        assertTrue(shown("Import Successful"));
        assertEquals(1, count("weaponsView WHERE name='Dawnbreaker' AND category='Greatsword'"));
        assertEquals(1, count("weaponsView WHERE name='Dawnbreaker' AND category='Maul'"));
    }

    private static Language language(String name, String script)
    {
        // Id 0, as for the other objects these tests build before saving.
        return new Language(0, name, script, 0);
    }

    /** A background with two personalities, an ideal, a bond and a flaw. */
    private static Background background(String name)
    {
        Background background = new Background();
        background.setName(name);
        background.setDescription(name + " life");
        BackgroundDetailType[] types = {BackgroundDetailType.PERSONALITY, BackgroundDetailType.PERSONALITY,
                BackgroundDetailType.IDEAL, BackgroundDetailType.BOND, BackgroundDetailType.FLAW};
        for (BackgroundDetailType type : types)
        {
            // Each text joins the name, the type's name and the number of traits of that type so
            // far. The two personalities get 0 and 1, so every trait text is distinct.
            background.getTraits(type).add(new BackgroundDetail(-1, type, name + " " + type.getName() + " " + background.getTraits(type).size()));
        }
        return background;
    }

    private static Set<Integer> traitIds(Background background)
    {
        // Sorted, so a failed comparison lists the ids in order.
        Set<Integer> ids = new TreeSet<>();
        for (BackgroundDetailType type : BackgroundDetailType.values())
        {
            for (BackgroundDetail trait : background.getTraits(type)) ids.add(trait.getId());
        }
        return ids;
    }

    private static int spell(SQLiteDatabase db, String name)
    {
        Spell spell = new Spell();
        spell.setName(name);
        // save returns the new row's id, which the test uses with SpellsTable.getSpell.
        return spell.save(db);
    }

    private static int feat(SQLiteDatabase db, String name)
    {
        // A feat with empty race, lists and area, and its name repeated in the text field.
        return new Feature(0, name, FeatureCategory.FEAT, new RaceObject(), new ListObject(), new ListObject(),
                new ListObject(), name, 1, false, "", false, new AreaOfEffect()).save(db);
    }

    /** An unsaved weapon of the named stock kind, with that kind's properties. */
    private static Weapon weapon(SQLiteDatabase db, String name, String kind)
    {
        Weapon weapon = new Weapon();
        weapon.setName(name);
        // Finds the stock item with the kind's name and loads its weapon category by that id; if
        // several share the name, the last one wins.
        for (ListObject item : ItemsTable.getItems(db))
        {
            if (item.getName().equals(kind)) weapon.setCategory(WeaponCategoriesTable.getWeaponCategory(item.getId(), db));
        }
        // The category's properties are copied onto the weapon.
        weapon.setProperties(weapon.getCategory().getProperties());
        return weapon;
    }

    /** Taps the second row of a wizard page, which has no match, and imports it as new. */
    private static void insertNew(LinearLayout rows) throws Exception
    {
        // Waits until loading ends, so the page's rows exist before one is tapped.
        settled();
        rows.getChildAt(1).performClick();
        // The tapped row opens a dialog whose Continue takes Insert New.
        latestDialog().findViewById(R.id.btnContinue).performClick();
        settled();
    }

    /** Writes a file through the app's own writer and returns its text. */
    private String write(MainActivity main, String name, DDNextDriveImport... objects) throws Exception
    {
        List<DDNextDriveImport> list = new ArrayList<>();
        for (DDNextDriveImport object : objects) list.add(object);
        // writeFile reports success as a boolean, and a false result fails the test here.
        assertTrue(new DDNextDriveFile(list).writeFile(main.getDdNextDrive(), name));
        // Reads the file back from the test's folder, so this also checks that the writer wrote
        // there.
        return new String(Files.readAllBytes(new File(drive.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    private void save(String name, String text) throws Exception
    {
        // Raw bytes bypass the writer, so no key line is added unless the text already holds one.
        Files.write(new File(drive.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The key the paid app puts on its files. */
    private static String paidKey(String json)
    {
        // White space is stripped before hashing, matching the rule that keys ignore white space.
        // The int hash is widened to long, so the shifts keep the bits above 32 until the cast.
        long key = json.replaceAll("\\s", "").hashCode();
        // Shifts left by two, XORs with a fixed sign-extended mask, shifts right by two keeping
        // the sign, and inverts the bits.
        key = ~(((key << 2) ^ 0xAAAAAAAA) >> 2);
        // Only the low 32 bits are kept, written as unsigned hexadecimal.
        return Integer.toHexString((int) key);
    }

    private static void drawer(MainActivity main, int position)
    {
        ListView list = main.findViewById(R.id.drawer_list);
        // Clicks the item with the view the adapter builds for it, and idle runs what the click
        // posted to the main looper.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Chooses Import in the drawer and picks the named file in the Drive picker. */
    private static void pick(MainActivity main, String file)
    {
        // Position 1 is Import, which opens the picker titled "Choose a file".
        drawer(main, 1);
        AlertDialog picker = (AlertDialog) latestDialog();
        assertEquals("Choose a file", title());
        ListView files = picker.getListView();
        for (int i = 0; i < files.getAdapter().getCount(); i++)
        {
            if (file.equals(files.getAdapter().getItem(i)))
            {
                // Clicking the item through the shadow picks the file, as a tap would.
                shadowOf(picker).clickOnItem(i);
                return;
            }
        }
        // A missing file fails here rather than in a later wait.
        throw new AssertionError("no file " + file);
    }

    /** Waits for the character wizard, goes through it with Next and checks that Finish closed it. */
    private static void finishWizard() throws Exception
    {
        waitFor(() -> ImportingCharacterPopup.getCtx() != null);
        ImportingCharacterPopup wizard = ImportingCharacterPopup.getCtx();
        Button next = wizard.getView().findViewById(R.id.btnNext);
        // At most ten clicks, ending early once the wizard's dialog is gone, so a wizard longer
        // than ten pages fails the closing assertion.
        for (int page = 0; page < 10 && wizard.getDialog() != null; page++)
        {
            next.performClick();
            idle();
        }
        assertNull(wizard.getDialog());
    }

    private static void loaded() throws Exception
    {
        // With no dialog shown yet, latestDialog is null, the instanceof test is false, and the
        // wait ends at once.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing());
    }

    /** Waits until no loading dialog is showing. */
    private static void settled() throws Exception
    {
        // Checks every shown dialog rather than only the latest one, so a progress dialog lying
        // under another dialog still counts.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static View row(View page, String name)
    {
        // Matches a row on its tvName text and gives null when no row has that name.
        LinearLayout rows = page.findViewById(R.id.llResults);
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            TextView text = rows.getChildAt(i).findViewById(R.id.tvName);
            if (text.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    private static String title()
    {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(shadowOf(latestDialog()).getTitle());
    }

    /** Whether a dialog with this title has been shown. */
    private static boolean shown(String title)
    {
        // Dismissed dialogs stay in the shown list, so this stays true once a dialog has appeared
        // during the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (title.equals(String.valueOf(shadowOf(dialog).getTitle()))) return true;
        }
        return false;
    }

    private static int count(String tableAndWhere)
    {
        // The argument is joined into the SQL as it stands, so it may carry a WHERE clause.
        Cursor cursor = DS.getDB().rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
        // COUNT(*) always returns exactly one row, so the result of moveToFirst is not checked.
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
