/*
 * Each test drives real screens through Robolectric and checks the results twice: in the views, by
 * reading row texts, and in the database, through BackgroundsTable and a direct count of
 * backgroundTraits rows. The helpers click, type and pick spinner entries, then run the main
 * looper, because saves and list refreshes are posted rather than done at once. Activities started
 * by the app are only recorded, so each test takes the recorded intent and starts it itself.
 * Static fragment contexts (getCtx) and DS are shared state, cleared between tests by AppTest.
 */
package com.elvelia.ddnext.backgrounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_background.AddBackgroundActivity;
import com.elvelia.ddnext.controllers.add_background.AddBackgroundTraitsFragment;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterAbilityScoresFragment;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterBasicInfoFragment;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterTraitsFragment;
import com.elvelia.ddnext.controllers.player_mode.ManageBackgroundsFragment;
import com.elvelia.ddnext.controllers.playing_mode.traits.PlayingTraitsFragment;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.backgrounds.BackgroundsTable;
import com.elvelia.ddnext.model.Background.Background;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Background.BackgroundDetailType;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.RaceObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backgrounds: made, listed, edited and deleted in the background editor (from the drawer's
 * Backgrounds page), and chosen with their traits in the character editor.
 */
public class BackgroundsTest extends AppTest
{
    /**
     * Position of the Backgrounds entry in the drawer list; backgroundsPage clicks this item, so
     * it must follow the drawer's order.
     */
    private static final int BACKGROUNDS_INDEX = 3;

    @Test
    public void backgroundIsMadeListedEditedAndDeleted() throws Exception
    {
        MainActivity main = backgroundsPage();
        main.findViewById(R.id.btnAddItem).performClick();
        // Under Robolectric the click only records the intent; the test starts the editor from it.
        AddBackgroundActivity editor = (AddBackgroundActivity) startActivity(shadowOf(main).getNextStartedActivity());
        type(editor.findViewById(R.id.etBackgroundName), "Sailor");
        // Popup position 1 puts the trait in the personalities list and 4 in the flaws list, as
        // the checks below show.
        addTrait(1, "I stare at the sea.");
        addTrait(1, "I curse a lot.");
        addTrait(2, "Freedom.");
        addTrait(3, "My ship.");
        addTrait(4, "Drink.");
        editor.findViewById(R.id.btnSave).performClick();
        idle();
        // The editor finishes only when the save passed its checks.
        assertTrue(editor.isFinishing());
        LinearLayout results = main.findViewById(R.id.llResults);
        // The list refreshes after the save, so the test polls the same results layout until the
        // new row appears.
        waitFor(() -> rowNames(results).contains("Sailor"));
        int id = BackgroundsTable.getFilteredIds(DS.getDB(), "Sailor").get(0);
        // 5 = two personalities plus one ideal, one bond and one flaw.
        assertEquals(5, countTraits(id));

        // Editing from the list shows the stored traits and saving keeps them, without copies.
        results.getChildAt(rowNames(results).indexOf("Sailor")).performClick();
        idle();
        latestDialog().findViewById(R.id.btnEdit).performClick();
        editor = (AddBackgroundActivity) startActivity(shadowOf(main).getNextStartedActivity());
        View traits = AddBackgroundTraitsFragment.getCtx().getView();
        assertEquals(Arrays.asList("I stare at the sea.", "I curse a lot."), notes(traits, R.id.llPersonalities));
        assertEquals(Arrays.asList("Drink."), notes(traits, R.id.llFlaws));
        type(editor.findViewById(R.id.etBackgroundName), "Old Sailor");
        editor.findViewById(R.id.btnSave).performClick();
        idle();
        // Still 5, so saving the loaded traits updates them rather than inserting them again.
        assertEquals(5, countTraits(id));
        assertEquals("Old Sailor", BackgroundsTable.getBackground(id, DS.getDB()).getName());

        // Delete is refused, with the character's name, while a character uses the background.
        PlayerCharacter pc = new PlayerCharacter(DS.getDB());
        pc.setName("Ann");
        pc.setChosenBackground(BackgroundsTable.getBackground(id, DS.getDB()));
        // save returns the row id, which is kept on pc for the later save of the same character.
        pc.setId(pc.save(DS.getDB()));
        editor = openEditor(id);
        editor.findViewById(R.id.btnDelete).performClick();
        idle();
        // Each error line is a bullet followed by a character's name.
        assertEquals(Arrays.asList("\u2022 Ann"), errorItems("Cannot delete the background because the following characters are using it:"));
        assertEquals("Old Sailor", BackgroundsTable.getBackground(id, DS.getDB()).getName());

        // Once no character uses it, delete asks and then removes the background and its traits.
        pc.setChosenBackground(null);
        pc.save(DS.getDB());
        editor = openEditor(id);
        editor.findViewById(R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // A missing background comes back as an object with id 0 rather than null.
        assertEquals(0, BackgroundsTable.getBackground(id, DS.getDB()).getId());
        assertEquals(0, countTraits(id));
        waitFor(() -> !rowNames(results).contains("Old Sailor"));
    }

    @Test
    public void chosenTraitsShowOnPlayingTraitsPage() throws Exception
    {
        Activity main = start();
        sailor();
        main.findViewById(R.id.btnAddCharacter).performClick();
        Activity editor = startActivity(shadowOf(main).getNextStartedActivity());
        ((EditText) AddEditCharacterBasicInfoFragment.getCtx().getView().findViewById(R.id.etCharacterName)).setText("Ann");
        View scores = AddEditCharacterAbilityScoresFragment.getCtx().getView();
        // Every ability roll field is set to 10 before the traits are picked.
        for (int roll : new int[]{R.id.etStrRoll, R.id.etDexRoll, R.id.etConRoll, R.id.etIntRoll, R.id.etWisRoll, R.id.etChaRoll})
        {
            ((EditText) scores.findViewById(roll)).setText("10");
        }
        View traits = AddEditCharacterTraitsFragment.getCtx().getView();
        // The background is picked before its traits; select settles before and after each pick so
        // spinners that fill in response are ready.
        select(traits, R.id.spBackground, "Sailor");
        select(traits, R.id.spPersonality, "Rude");
        select(traits, R.id.spPersonalityTwo, "Calm");
        select(traits, R.id.spIdeal, "Greed");
        select(traits, R.id.spFlaw, "Dice");
        editor.findViewById(R.id.btnSave).performClick();
        settle();

        // The editor's save asks for the playing screen; the test starts it from that recorded
        // intent.
        Intent play = shadowOf(editor).getNextStartedActivity();
        assertNotNull(play);
        startActivity(play);
        View page = PlayingTraitsFragment.getCtx().getView();
        assertEquals("Sailor", text(page, R.id.tvBackground));
        // The two chosen personalities are joined by a blank line.
        assertEquals("Rude\n\nCalm", text(page, R.id.tvPersonality));
        assertEquals("Greed", text(page, R.id.tvIdeal));
        // No bond was picked in the editor, yet the page shows Ship, the sailor's only bond.
        assertEquals("Ship", text(page, R.id.tvBond));
        assertEquals("Dice", text(page, R.id.tvFlaw));
    }

    @Test
    public void traitEditsAndSaveChecks() throws Exception
    {
        backgroundsPage();
        Background sailor = sailor();
        PlayerCharacter pc = new PlayerCharacter(DS.getDB());
        pc.setName("Ann");
        pc.setChosenBackground(sailor);
        // Personality 0 of the loaded sailor is Calm, which is why Calm can't be deleted below.
        pc.setChosenPersonality(sailor.getPersonalities().get(0).getId());
        pc.save(DS.getDB());

        AddBackgroundActivity editor = openEditor(sailor.getId());
        View traits = AddBackgroundTraitsFragment.getCtx().getView();
        // A trait a character has chosen can't be deleted; another one can.
        openTrait(traits, R.id.llPersonalities, "Calm").findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals(Arrays.asList("\u2022 Ann"), errorItems("Cannot delete the background trait because the following characters are using it:"));
        openTrait(traits, R.id.llPersonalities, "Loud").findViewById(R.id.btnDelete).performClick();
        idle();
        // Changing a trait's type moves it to that type's list.
        Dialog popup = openTrait(traits, R.id.llPersonalities, "Rude");
        ((Spinner) popup.findViewById(R.id.spBackgroundDetailType)).setSelection(4);
        popup.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(Arrays.asList("Calm"), notes(traits, R.id.llPersonalities));
        assertEquals(Arrays.asList("Drink", "Dice", "Rude"), notes(traits, R.id.llFlaws));

        // Without a name and with one personality, save is refused with every problem listed.
        type(editor.findViewById(R.id.etBackgroundName), "");
        editor.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(Arrays.asList("\u2022 enter a background name", "\u2022 enter at least two personalities"),
                errorItems("Please fix the following items:"));
        assertFalse(editor.isFinishing());
        // 8 = 3 personalities + 2 ideals + 1 bond + 2 flaws: the delete of Loud and the move of
        // Rude are held on screen and not written while save is refused.
        assertEquals(8, countTraits(sailor.getId()));

        type(editor.findViewById(R.id.etBackgroundName), "Sailor");
        // A second personality meets the two-personality minimum, so this save passes.
        addTrait(1, "Kind");
        editor.findViewById(R.id.btnSave).performClick();
        idle();
        assertTrue(editor.isFinishing());
        Background saved = BackgroundsTable.getBackground(sailor.getId(), DS.getDB());
        assertEquals(Arrays.asList("Calm", "Kind"), descriptions(saved.getPersonalities()));
        // The saved lists are sorted first, so stored order doesn't matter.
        assertEquals(Arrays.asList("Dice", "Drink", "Rude"), descriptions(saved.getFlaws()));
    }

    /** A stored background made with the model code, as the editor's save makes it. */
    private static Background sailor()
    {
        Background sailor = new Background();
        sailor.setName("Sailor");
        add(sailor, BackgroundDetailType.PERSONALITY, "Calm", "Loud", "Rude");
        add(sailor, BackgroundDetailType.IDEAL, "Freedom", "Greed");
        add(sailor, BackgroundDetailType.BOND, "Ship");
        add(sailor, BackgroundDetailType.FLAW, "Drink", "Dice");
        // save returns the new id; reloading gives traits that carry their stored ids, which
        // traitEditsAndSaveChecks uses.
        return BackgroundsTable.getBackground(sailor.save(DS.getDB(), null), DS.getDB());
    }

    private static void add(Background background, BackgroundDetailType type, String... descriptions)
    {
        for (String description : descriptions)
        {
            // Id -1 marks a trait not yet stored.
            background.getTraits(type).add(new BackgroundDetail(-1, type, description));
        }
    }

    /** The launcher, then the drawer's Backgrounds page. */
    private static MainActivity backgroundsPage() throws Exception
    {
        MainActivity main = (MainActivity) start();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The row's view comes from the adapter, and the index is passed as both position and id.
        drawer.performItemClick(drawer.getAdapter().getView(BACKGROUNDS_INDEX, null, drawer), BACKGROUNDS_INDEX, BACKGROUNDS_INDEX);
        // The page is ready only once the fragment's view exists.
        waitFor(() -> ManageBackgroundsFragment.getCtx().getView() != null);
        return main;
    }

    private static AddBackgroundActivity openEditor(int id) throws Exception
    {
        // An implicit action; startActivity resolves it through the manifest, and the editor reads
        // the background from the id extra.
        Intent intent = new Intent("com.elvelia.ddnext.ADDEDITBACKGROUND");
        intent.putExtra("id", id);
        return (AddBackgroundActivity) startActivity(intent);
    }

    /** Adds a trait through the traits page's popup; type is the popup spinner's position. */
    private static void addTrait(int type, String description)
    {
        AddBackgroundTraitsFragment.getCtx().getView().findViewById(R.id.btnAddTrait).performClick();
        // The trait popup is the dialog just opened by the add button.
        Dialog popup = latestDialog();
        ((Spinner) popup.findViewById(R.id.spBackgroundDetailType)).setSelection(type);
        ((EditText) popup.findViewById(R.id.etDescription)).setText(description);
        popup.findViewById(R.id.btnSave).performClick();
        idle();
    }

    private static Dialog openTrait(View traits, int list, String description)
    {
        LinearLayout rows = traits.findViewById(list);
        // The row is found by its place in the on-screen text list; tapping its note opens that
        // trait's popup.
        rows.getChildAt(notes(traits, list).indexOf(description)).findViewById(R.id.tvNote).performClick();
        idle();
        return latestDialog();
    }

    /** Picks the entry shown with this text, then lets the spinner report it. */
    private static void select(View root, int id, String shown)
    {
        settle();
        Spinner spinner = root.findViewById(id);
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            // RaceObject entries are labelled by name; every other entry is cast to
            // BackgroundDetail and labelled by description, so any other type throws
            // ClassCastException.
            String label = item instanceof RaceObject ? ((RaceObject) item).getName() : ((BackgroundDetail) item).getDescription();
            if (label.equals(shown))
            {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        // No entry with that text fails the test.
        throw new AssertionError("no " + shown);
    }

    private static void type(EditText field, String text)
    {
        field.setText(text);
        settle();
    }

    private static void settle()
    {
        // Advances the looper clock by 300 ms, so delayed posts run too, which idle alone would
        // not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rowNames(LinearLayout results)
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++)
        {
            names.add(text(results.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    private static List<String> notes(View traits, int list)
    {
        LinearLayout rows = traits.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            texts.add(text(rows.getChildAt(i), R.id.tvNote));
        }
        return texts;
    }

    private static List<String> descriptions(List<BackgroundDetail> details)
    {
        List<String> texts = new ArrayList<>();
        for (BackgroundDetail detail : details)
        {
            texts.add(detail.getDescription());
        }
        // Sorted so the comparison ignores the stored order.
        Collections.sort(texts);
        return texts;
    }

    /** The lines of the latest error popup, after checking its title. */
    private static List<String> errorItems(String title)
    {
        Dialog error = latestDialog();
        // The title is read from the dialog's decor view before the items are collected.
        assertEquals(title, text(error.getWindow().getDecorView(), R.id.tvErrorTitle));
        LinearLayout items = error.findViewById(R.id.llErrorItems);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++)
        {
            texts.add(text(items.getChildAt(i), R.id.tvErrorItem));
        }
        return texts;
    }

    private static int countTraits(int backgroundId)
    {
        // Counts stored rows straight from backgroundTraits, with the id bound as a string
        // argument.
        Cursor c = DS.getDB().rawQuery("SELECT count(*) FROM backgroundTraits WHERE backgroundId=?", new String[]{"" + backgroundId});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }
}
