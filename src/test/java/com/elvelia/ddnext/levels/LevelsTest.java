/*
 * Seeds a character straight into the database, opens it in the playing screen and checks levels
 * and nearby pages by tapping views and reading texts and rows. The tests cover levelling up from
 * experience, adding a class, the experience boundary and its error, notes, the caster types page
 * and the proficiency popups. Every UI action goes through tap, type, pick or save, and each of
 * these runs the main looper with settle, so the next popup, fragment or row exists before it is
 * looked up. The newest dialog is read with latestDialog, and queries assume the one character
 * each test makes.
 */
package com.elvelia.ddnext.levels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.auto_level_up.ImproveAbilityFragment;
import com.elvelia.ddnext.controllers.playing_mode.character_info.PlayingCharacterInfoFragment;
import com.elvelia.ddnext.controllers.playing_mode.notes.PlayingNotesFragment;
import com.elvelia.ddnext.controllers.playing_mode.profs.PlayingProfsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.LevelsTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.classes.SubclassesTable;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.db.tables.races.RacesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.CharacterClass.ChosenClassSubclass;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Levels and the pages around them, from the app's start: level up through the level popup and
 * the automatic level up, the notes page, the caster types page and the proficiencies page.
 */
public class LevelsTest extends AppTest
{
    /**
     * Appended to a SELECT, it reads the character with its class row; stringForQuery returns the
     * first row only, so these checks expect a single class.
     */
    private static final String JOINED = " FROM characters c JOIN characterClasses cc ON cc.characterId = c.id";

    @Test
    public void levelUpFromExperienceRaisesClassLevelAndHitPoints() throws Exception
    {
        start();
        play(hero("Fighter", 3));
        // Level, current/max health and STR. A level-3 Fighter has 30: 10 + 2 at level 1, then the
        // gains 6 + 2 and 8 + 2, with CON 14 giving 2 each time.
        assertEquals("3 30/30 10", texts(info(), R.id.tvLevel, R.id.tvHealth, R.id.tvStrAbility));

        Dialog level = tap(info().findViewById(R.id.llLevel));
        // 2700 experience is level 4, the first value past 2699.
        type(level, R.id.etExp, "2700");
        // The third gain field is level 4's, as level4 holding 7 shows below.
        type(byId(level.findViewById(R.id.llClasses), R.id.etGainResult).get(2), "7");
        ((CheckBox) level.findViewById(R.id.cbResetToMax)).setChecked(true);
        // With the reset box checked, saving refills current health to the new maximum, 39/39
        // below.
        save((AlertDialog) level);

        // level 4 of the Fighter offers its ability score increase
        Dialog prompt = latestDialog();
        assertEquals("Level Up", String.valueOf(shadowOf(prompt).getTitle()));
        // Ticks the level-up item with this exact label.
        check(prompt, R.id.cbLevelUpItem, "Ability Scores for Fighter");
        tap(prompt.findViewById(R.id.btnContinue));
        View abilities = ImproveAbilityFragment.getCtx().getView();
        abilities.findViewById(R.id.btnStrPlus).performClick();
        abilities.findViewById(R.id.btnStrPlus).performClick();
        // Two presses raise STR from 10 to 12 and spend both of the 2 points.
        assertEquals("12 2 / 2", texts(abilities, R.id.tvStrValue, R.id.tvPointsSpent));
        // With all points spent, the next button reads Finish.
        assertEquals("Finish", text(latestDialog().findViewById(R.id.btnNext)));
        tap(latestDialog().findViewById(R.id.btnNext));

        // 30 + a gain of 7 and CON 2
        assertEquals("4 39/39 12", texts(info(), R.id.tvLevel, R.id.tvHealth, R.id.tvStrAbility));
        // The increase is stored on the roll: strRoll 9 becomes 11, next to exp 2700, class level
        // 4 and level 4's gain of 7.
        assertEquals("2700 4 7 11", query("SELECT exp || ' ' || classLevel || ' ' || level4 || ' ' || strRoll" + JOINED));
    }

    @Test
    public void addedClassRestartsPlayingAndOffersItsLevelUp() throws Exception
    {
        MainActivity main = (MainActivity) start();
        int wizard = (int) DatabaseUtils.longForQuery(DS.getDB(), "SELECT id FROM classes WHERE name = 'Wizard'", null);
        // Gives the Wizard class a feature named Arcane Recovery, which the level-up pages list
        // later.
        FeaturesTable.insert(DS.getDB(), "Arcane Recovery", false, false, null, true, wizard, 1, false, null, "", 1, false, "", false, 1);
        PlayingActivity playing = play(hero("Fighter", 3));
        Dialog level = tap(info().findViewById(R.id.llLevel));
        type(level, R.id.etExp, "2700");
        // Adds a second class row to the popup.
        tap(level.findViewById(R.id.btnAddClass));
        // the Fighter back to 3 (its level 4 row hides), the new class a Wizard at 1
        View rows = level.findViewById(R.id.llClasses);
        // Rows are found in tree order: spinner 0 is the Fighter's level, and spinner 1 is the new
        // class.
        pick((Spinner) byId(rows, R.id.spLevel).get(0), "3");
        pick((Spinner) byId(rows, R.id.spClass).get(1), "Wizard");
        // The fourth gain field takes the Wizard's first-level gain of 4.
        type(byId(rows, R.id.etGainResult).get(3), "4");
        save((AlertDialog) level);

        // Saving with a new class finishes the playing screen.
        assertTrue(playing.isFinishing());
        // Robolectric only records the relaunch intent, so the test starts it.
        startActivity(shadowOf(main).getNextStartedActivity());
        settle();
        // The restarted screen opens with the Level Up prompt for the new class.
        assertEquals("Level Up", String.valueOf(shadowOf(latestDialog()).getTitle()));
        check(latestDialog(), R.id.cbLevelUpItem, "Wizard");
        tap(latestDialog().findViewById(R.id.btnContinue));
        View pages = latestDialog().getWindow().getDecorView();
        assertEquals("[Arcane Recovery]", texts(pages, R.id.tvFeatureName).toString());
        // Selects all on every page shown, then presses Next until its label changes, and once
        // more to finish.
        for (View all : byId(pages, R.id.btnSelectAll)) tap(all);
        while (text(pages.findViewById(R.id.btnNext)).equals("Next")) tap(pages.findViewById(R.id.btnNext));
        tap(pages.findViewById(R.id.btnNext));
        // Only the one Wizard feature was saved for the character.
        assertEquals("Arcane Recovery", query("SELECT group_concat(f.name) FROM characterFeatures c JOIN features f ON f.id = c.featureId"));
        // Fighter 30, Wizard level 1 gains 4 and CON 2
        assertEquals("4 30/36", texts(info(), R.id.tvLevel, R.id.tvHealth));
        // Each class keeps its own level, and the Fighter stays at 3.
        assertEquals("Fighter 3,Wizard 1", query("SELECT group_concat(l.name || ' ' || c.classLevel) FROM characterClasses c JOIN classes l ON l.id = c.classId"));
    }

    @Test
    public void experienceMovesLevelAtBoundaryAndNewLevelNeedsAGain() throws Exception
    {
        start();
        play(hero("Fighter", 3));
        AlertDialog level = (AlertDialog) tap(info().findViewById(R.id.llLevel));
        // 2699 is still level 3, 2700 starts level 4 and asks for its gain; losing more than all goes to 0
        type(level, R.id.etExp, "2699");
        // levelAndGains counts visible gain rows: at 2699 the level stays 3, with nothing new to
        // enter.
        assertEquals("3 0", levelAndGains(level));
        // Gaining 1 moves 2699 to 2700, level 4, with one gain row to fill.
        modifyExp(level, R.id.rbGain, "1");
        assertEquals("2700 4 1", text(level.findViewById(R.id.etExp)) + " " + levelAndGains(level));
        // Saving with level 4's gain empty shows the error list and keeps the popup open.
        save(level);
        assertEquals("Please fix the following items:", text(latestDialog().findViewById(R.id.tvErrorTitle)));
        assertEquals("\u2022 enter a value for the health gain results between 1 and 10 for level 4 for Fighter",
                texts(latestDialog().findViewById(R.id.llErrorItems), R.id.tvErrorItem).get(0));
        assertTrue(level.isShowing());
        // Nothing was written: the character still has the 900 experience and level 3 it was
        // seeded with.
        assertEquals("900 3", query("SELECT exp || ' ' || classLevel" + JOINED));

        // Losing 5000 from 2700 stops at 0 experience, level 1, with no gain rows.
        modifyExp(level, R.id.rbLose, "5000");
        assertEquals("0 1 0", text(level.findViewById(R.id.etExp)) + " " + levelAndGains(level));
        save(level);
        // A level-1 Fighter has 10 + CON 2 = 12 health.
        assertEquals("1 12/12", texts(info(), R.id.tvLevel, R.id.tvHealth));
        assertEquals("0 1", query("SELECT exp || ' ' || classLevel" + JOINED));
    }

    @Test
    public void notesAreAddedEditedDeletedAndKept() throws Exception
    {
        start();
        int id = hero("Fighter", 1);
        PlayingActivity playing = play(id);
        View notes = page(playing, PlayingNotesFragment.class);
        // Each note goes through the add popup and its save.
        for (String note : new String[]{"Owes the innkeeper", "Map in the boot"})
        {
            AlertDialog add = (AlertDialog) tap(notes.findViewById(R.id.btnAddNote));
            type(add, R.id.etNote, note);
            save(add);
        }
        assertEquals("[Owes the innkeeper, Map in the boot]", notes(notes).toString());

        // Tapping a note opens it for editing with its text filled in.
        AlertDialog edit = (AlertDialog) tap(note(notes, 0));
        assertEquals("Owes the innkeeper", text(edit.findViewById(R.id.etNote)));
        type(edit, R.id.etNote, "Paid the innkeeper");
        save(edit);
        // The second note's popup, its positive button, then save on the popup then on top, remove
        // that note, as the reload shows.
        tap(note(notes, 1));
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        save((AlertDialog) latestDialog());

        // reopened, the character keeps the edited note only
        playing.finish();
        playing = play(id);
        assertEquals("[Paid the innkeeper]", notes(page(playing, PlayingNotesFragment.class)).toString());
    }

    @Test
    public void casterTypeIsAddedEditedAndBuiltInsAreLocked() throws Exception
    {
        MainActivity main = (MainActivity) start();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Drawer position 4 opens the caster types page.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        // Waits for the page's progress dialog to close.
        loaded();
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        AlertDialog add = (AlertDialog) tap(page.findViewById(R.id.btnAddItem));
        assertEquals("Add Caster Type", String.valueOf(shadowOf(add).getTitle()));
        type(add, R.id.etName, "Runecaster");
        List<View> levels = byId(add.findViewById(R.id.llSpellSlots), R.id.etSlot1);
        // There is one row of slot fields per level, 20 in all.
        assertEquals(20, levels.size());
        type(levels.get(0), "2");
        // Index 2 is level 3's second slot field.
        type(byId(add.findViewById(R.id.llSpellSlots), R.id.etSlot2).get(2), "1");
        save(add);
        loaded();
        // The id is kept to link a class to this type later.
        int id = (int) DatabaseUtils.longForQuery(DS.getDB(), "SELECT id FROM casterTypes WHERE name = 'Runecaster'", null);

        // its popup lists the grid per level, then opens it for editing
        List<String> grid = texts(tap(row(page, "Runecaster")).getWindow().getDecorView(), R.id.tvSlotsAvailable);
        // The popup lists one line per level: level 1 reads 2, level 3 reads 0, 1, and levels with
        // no slots read None.
        assertEquals("2|None|0, 1|None 20", String.join("|", grid.subList(0, 4)) + " " + grid.size());
        AlertDialog edit = (AlertDialog) tap(latestDialog().findViewById(R.id.btnEdit));
        assertEquals("Edit Caster Type", String.valueOf(shadowOf(edit).getTitle()));
        // The edit form reopens with the stored counts.
        assertEquals("2 1", text(byId(edit.findViewById(R.id.llSpellSlots), R.id.etSlot1).get(0)) + " "
                + text(byId(edit.findViewById(R.id.llSpellSlots), R.id.etSlot2).get(2)));
        type(edit, R.id.etName, "Rune Caster");
        save(edit);
        loaded();
        // The rename replaced the row.
        assertNull(row(page, "Runecaster"));
        assertNotNull(row(page, "Rune Caster"));

        // a class using it keeps it
        DS.getDB().execSQL("UPDATE classes SET casterTypeId = ? WHERE name = 'Fighter'", new Object[]{id});
        tap(row(page, "Rune Caster"));
        tap(latestDialog().findViewById(R.id.btnDelete));
        assertEquals("Cannot delete the caster type because the following classes are dependant upon it:",
                text(latestDialog().findViewById(R.id.tvErrorTitle)));
        // The refused delete left the row in place.
        assertEquals(1, DatabaseUtils.longForQuery(DS.getDB(), "SELECT COUNT(*) FROM casterTypes WHERE id = " + id, null));

        // These four seeded types open with Edit and Delete disabled.
        for (int builtIn : new int[]{1, 2, 3, 5})
        {
            String name = DatabaseUtils.stringForQuery(DS.getDB(), "SELECT name FROM casterTypes WHERE id = " + builtIn, null);
            tap(row(page, name));
            assertFalse(latestDialog().findViewById(R.id.btnEdit).isEnabled());
            assertFalse(latestDialog().findViewById(R.id.btnDelete).isEnabled());
        }
    }

    @Test
    public void proficiencyPopupsShowOnThePage() throws Exception
    {
        start();
        PlayingActivity playing = play(hero("Wizard", 1));
        View profs = page(playing, PlayingProfsFragment.class);
        // A Wizard starts without Elvish.
        assertFalse(texts(profs.findViewById(R.id.llLanguages), R.id.tvProfName).contains("Elvish"));

        AlertDialog languages = (AlertDialog) tap(profs.findViewById(R.id.llLanguageProfs));
        check(languages, R.id.cbProf, "Elvish");
        save(languages);
        assertTrue(texts(profs.findViewById(R.id.llLanguages), R.id.tvProfName).contains("Elvish"));

        AlertDialog tools = (AlertDialog) tap(profs.findViewById(R.id.llToolProfs));
        // Uses the label of the first tool checkbox, whatever it is, so no tool name is assumed.
        String tool = text(byId(tools.findViewById(R.id.llToolCategories), R.id.cbProf).get(0));
        check(tools, R.id.cbProf, tool);
        save(tools);
        assertTrue(texts(profs.findViewById(R.id.llTools), R.id.tvProfName).contains(tool));

        AlertDialog weapons = (AlertDialog) tap(profs.findViewById(R.id.llWeaponProfs));
        // With no martial proficiency, the list shows a single None row.
        assertEquals("[None]", texts(profs.findViewById(R.id.llWeaponMartial), R.id.tvProfName).toString());
        ((CheckBox) weapons.findViewById(R.id.cbMartial)).setChecked(true);
        save(weapons);
        // Checking the martial box lists martial weapons, Longsword among them.
        assertTrue(texts(profs.findViewById(R.id.llWeaponMartial), R.id.tvProfName).contains("Longsword"));

        AlertDialog armor = (AlertDialog) tap(profs.findViewById(R.id.llArmorProfs));
        assertEquals("[None]", texts(profs.findViewById(R.id.llArmorShield), R.id.tvProfName).toString());
        ((CheckBox) armor.findViewById(R.id.cbShield)).setChecked(true);
        save(armor);
        assertEquals("[Shield]", texts(profs.findViewById(R.id.llArmorShield), R.id.tvProfName).toString());
    }

    // ---- the app's paths ----

    /** A Human of this class and level (STR 10, CON 14, gains 6 and 8), saved as the editor saves one. */
    private static int hero(String className, int level)
    {
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Brom");
        // The Human race is found by name.
        pc.setRace(RacesTable.getItem((int) DatabaseUtils.longForQuery(db, "SELECT id FROM races WHERE name = 'Human'", null), db));
        // Race modifiers are applied after the race is set; they take rolls 9 and 13 to STR 10 and
        // CON 14.
        pc.updateAbilityRaceModifiers();
        int classId = (int) DatabaseUtils.longForQuery(db, "SELECT id FROM classes WHERE name = ?", new String[]{className});
        // The default gain list is indexed from level 1, so index 1 is level 2's gain and index 2
        // is level 3's.
        List<Integer> gains = Util.getDefaultHeathGainResults();
        gains.set(1, 6);
        gains.set(2, 8);
        List<ChosenClassSubclass> classes = new ArrayList<>();
        classes.add(new ChosenClassSubclass(ClassesTable.getItem(classId, db), level, SubclassesTable.getItem(1, db), gains, 0));
        pc.setChosenClassSubclasses(classes);
        // Experience is the level's minimum, 900 for level 3, as the boundary test reads.
        pc.setLevel(LevelsTable.getLevel(level, db));
        pc.setExp(pc.getLevel().getMinExp());
        // Ability 1 rolls 9, ability 3 rolls 13, and the rest roll 10.
        for (int i = 1; i <= 6; i++) pc.getAbility(i).setRoll(i == 1 ? 9 : i == 3 ? 13 : 10);
        return pc.save(db);
    }

    /** The intent the Play button sends. */
    private static PlayingActivity play(int id) throws Exception
    {
        // settle lets the playing screen build its pages before the test reads them.
        PlayingActivity playing = (PlayingActivity) startActivity(new Intent("com.elvelia.ddnext.PLAYING").putExtra("id", id));
        settle();
        return playing;
    }

    /**
     * The info page of the current playing screen, reached through its fragment's static context.
     */
    private static View info() { return PlayingCharacterInfoFragment.getCtx().getView(); }

    /**
     * Picks gain or lose by its radio button, enters the amount and applies it.
     */
    private static void modifyExp(Dialog level, int change, String amount)
    {
        ((CompoundButton) level.findViewById(change)).setChecked(true);
        type(level, R.id.etModifyExp, amount);
        tap(level.findViewById(R.id.btnModifyExp));
    }

    private static void pick(Spinner spinner, String name)
    {
        // The last matching position wins; settle lets the popup react to the selection.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (((ListObject) spinner.getAdapter().getItem(i)).getName().equals(name)) spinner.setSelection(i);
        settle();
    }

    /** The level the popup's spinner shows and how many gain rows it asks for. */
    private static String levelAndGains(Dialog level)
    {
        int n = 0;
        // Hidden gain rows are skipped; only rows whose parent is visible count.
        for (View gain : byId(level.findViewById(R.id.llClasses), R.id.etGainResult)) if (((View) gain.getParent()).getVisibility() == View.VISIBLE) n++;
        return ((ListObject) ((Spinner) level.findViewById(R.id.spLevel)).getSelectedItem()).getName() + " " + n;
    }

    /** Goes to the playing page of this fragment and returns its view. */
    private static View page(PlayingActivity playing, Class<? extends Fragment> type)
    {
        ViewPager pager = playing.findViewById(R.id.viewpager);
        // Pages may only have views once shown, so each page is made current in turn until a
        // fragment of the type has one.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
        {
            pager.setCurrentItem(i);
            settle();
            for (Fragment f : playing.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** A note's text view; the page gives it the note's id in place of its layout id. */
    private static View note(View notes, int i) { return ((ViewGroup) ((ViewGroup) notes.findViewById(R.id.llCharacterNotes)).getChildAt(i)).getChildAt(0); }

    private static List<String> notes(View notes)
    {
        // Note texts in row order.
        return IntStream.range(0, ((ViewGroup) notes.findViewById(R.id.llCharacterNotes)).getChildCount()).mapToObj(i -> text(note(notes, i))).collect(Collectors.toList());
    }

    private static void check(Dialog dialog, int id, String label)
    {
        // Ticks every checkbox with this id and exact label anywhere in the window.
        for (View box : byId(dialog.getWindow().getDecorView(), id)) if (text(box).equals(label)) ((CheckBox) box).setChecked(true);
    }

    /** Taps a view and returns the popup that is then on top. */
    private static Dialog tap(View view)
    {
        view.performClick();
        settle();
        return latestDialog();
    }

    /** The app's Save sits on the negative button. */
    private static void save(AlertDialog dialog) { tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)); }
    /**
     * Waits until the newest dialog is no longer a showing progress dialog.
     */
    private static void loaded() throws Exception { waitFor(() -> !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing()); }

    private static View row(View page, String name)
    {
        LinearLayout rows = page.findViewById(R.id.llResults);
        // Matches a row by its name field's exact text, or returns null if none matches.
        for (int i = 0; i < rows.getChildCount(); i++) if (text(rows.getChildAt(i).findViewById(R.id.tvName)).equals(name)) return rows.getChildAt(i);
        return null;
    }

    /**
     * Returns the first column of the first row as text.
     */
    private static String query(String sql) { return DatabaseUtils.stringForQuery(DS.getDB(), sql, null); }
    private static String text(View view) { return ((TextView) view).getText().toString(); }

    /**
     * Takes each id's first match and joins the texts with spaces.
     */
    private static String texts(View root, int... ids) { return Arrays.stream(ids).mapToObj(id -> text(root.findViewById(id))).collect(Collectors.joining(" ")); }
    /**
     * Every view with the id, in tree order.
     */
    private static List<String> texts(View root, int id) { return byId(root, id).stream().map(LevelsTest::text).collect(Collectors.toList()); }
    private static void type(Dialog dialog, int id, String value) { type(dialog.findViewById(id), value); }
    private static void type(View field, String value) { ((EditText) field).setText(value); settle(); }
    /**
     * Three rounds of 300 ms looper time, 900 ms in all, so posted work and short delays run.
     */
    private static void settle() { for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    /**
     * Depth first, the root first, then children in order.
     */
    private static List<View> byId(View root, int id)
    {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(byId(((ViewGroup) root).getChildAt(i), id));
        return found;
    }
}
