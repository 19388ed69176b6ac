/*
 * Checks the Page Order popup reached from the playing screen's drawer, driving it only through
 * the app's own views and dialogs. Each test saves a fresh character through the model, opens it
 * in the playing screen by intent, and works the popup's rows by their up and down buttons and
 * visibility boxes. Results are read back from the drawer titles and the view pager. Reopening the
 * character by id afterwards shows whether the order was stored or left alone.
 */
package com.elvelia.ddnext.backgrounds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.model.NavDrawerItem;
import com.elvelia.ddnext.model.PlayerCharacter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: Page Order in the playing screen's drawer hides and moves pages, and the order stays when
 * the character is opened again.
 */
public class PageOrderTest extends AppTest
{
    /**
     * Drawer titles of a new character's pages, in their starting order; the drawer also lists
     * "Edit Character" and "Page Order" after these, so comparisons against it take only its first
     * nine entries.
     */
    private static final List<String> DEFAULT = Arrays.asList("Character Info", "Quick Attack", "Equipment", "Spells",
            "Features", "Skills", "Proficiencies", "Traits", "Notes");

    /**
     * Hides Spells, moves Notes above Traits, and checks that saving closes the playing screen and
     * that both the relaunched screen and a later reopening show the new order.
     */
    @Test
    public void hiddenPageLeavesPlayingScreenAndOrderIsKept() throws Exception
    {
        Activity main = start();
        int id = newCharacter();
        PlayingActivity playing = play(id);
        // Opening Traits first gives the screen a current page whose new position can be checked
        // after the save.
        drawerClick(playing, DEFAULT.indexOf("Traits"));
        Dialog popup = openPageOrder(playing);
        ((CheckBox) row(popup, "Spells").findViewById(R.id.cbVisble)).setChecked(false);
        // Notes starts last, so one step up swaps it with Traits.
        row(popup, "Notes").findViewById(R.id.btnUp).performClick();
        popup.findViewById(R.id.btnSave).performClick();
        idle();
        // A valid save ends the current playing screen instead of updating it in place.
        assertTrue(playing.isFinishing());

        List<String> expected = Arrays.asList("Character Info", "Quick Attack", "Equipment", "Features", "Skills",
                "Proficiencies", "Notes", "Traits", "Edit Character", "Page Order");
        // The started intent recorded after the save is opened as a new playing screen.
        playing = (PlayingActivity) startActivity(shadowOf(main).getNextStartedActivity());
        ViewPager pager = playing.findViewById(R.id.viewpager);
        // Nine pages minus the hidden Spells leaves eight pager pages.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(expected, drawerTitles(playing));
        // The screen comes back on the page it was left on, Traits, now the eighth.
        assertEquals(7, pager.getCurrentItem());

        // A separate launch by id reads the stored order, so the change was written, not just held
        // by the old screen.
        assertEquals(expected, drawerTitles(play(id)));
    }

    /**
     * Checks the button states at the ends of the list, that up and down swap neighbours, and that
     * a save with no visible page is refused and leaves the stored order untouched.
     */
    @Test
    public void movingSwapsPositionsAndOneVisiblePageIsRequired() throws Exception
    {
        start();
        int id = newCharacter();
        PlayingActivity playing = play(id);
        Dialog popup = openPageOrder(playing);
        LinearLayout rows = popup.findViewById(R.id.llPageRows);
        assertFalse(rows.getChildAt(0).findViewById(R.id.btnUp).isEnabled());
        // Nine rows, so index 8 is the last one.
        assertFalse(rows.getChildAt(8).findViewById(R.id.btnDown).isEnabled());

        // Moving the first page down swaps it with the second: the second becomes first, whose up
        // is then off, and the moved page gets both buttons.
        row(popup, "Character Info").findViewById(R.id.btnDown).performClick();
        assertEquals("Quick Attack", name(rows.getChildAt(0)));
        assertEquals("Character Info", name(rows.getChildAt(1)));
        assertFalse(rows.getChildAt(0).findViewById(R.id.btnUp).isEnabled());
        assertTrue(rows.getChildAt(1).findViewById(R.id.btnUp).isEnabled());
        assertTrue(rows.getChildAt(1).findViewById(R.id.btnDown).isEnabled());
        // Moving the last page up twice puts it third from the end with both buttons on, and the
        // page that is now last has down off.
        row(popup, "Notes").findViewById(R.id.btnUp).performClick();
        row(popup, "Notes").findViewById(R.id.btnUp).performClick();
        // Trace: after the first swap Notes is at 8 and Traits at 7; the first up makes Notes 7
        // and Traits 8, and the second makes Notes 6 and Proficiencies 7.
        assertEquals("Notes", name(rows.getChildAt(6)));
        assertTrue(rows.getChildAt(6).findViewById(R.id.btnDown).isEnabled());
        assertEquals("Traits", name(rows.getChildAt(8)));
        assertFalse(rows.getChildAt(8).findViewById(R.id.btnDown).isEnabled());

        // With every page unticked, save is refused with the app's message and nothing is stored.
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            ((CheckBox) rows.getChildAt(i).findViewById(R.id.cbVisble)).setChecked(false);
        }
        popup.findViewById(R.id.btnSave).performClick();
        idle();
        // The refusal shows as a separate error dialog, which is now the latest one.
        assertEquals("\u2022 you must have at least one visible page",
                ((TextView) latestDialog().findViewById(R.id.tvErrorItem)).getText().toString());
        // The popup stays open so the player can fix the choice, and the playing screen is not
        // finished.
        assertTrue(popup.isShowing());
        assertFalse(playing.isFinishing());
        List<String> titles = drawerTitles(play(id));
        // The moves made before the refused save are not stored either.
        assertEquals(DEFAULT, titles.subList(0, 9));
    }

    /** Makes a character with the model code the editor saves through. */
    private static int newCharacter()
    {
        // Created with the shared database from DS, the same one the playing screen reads.
        PlayerCharacter pc = new PlayerCharacter(DS.getDB());
        pc.setName("Ann");
        int id = pc.save(DS.getDB());
        // Called with the new id before returning, as the editor's save path does.
        CharactersTable.updateOrder(DS.getDB(), id);
        return id;
    }

    /**
     * Opens the playing screen the way the app does, by its action and an "id" extra holding the
     * character's row id.
     */
    private static PlayingActivity play(int id) throws Exception
    {
        Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
        intent.putExtra("id", id);
        return (PlayingActivity) startActivity(intent);
    }

    private static void drawerClick(Activity activity, int position)
    {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // The row view comes from the drawer's own adapter, and the position is passed as the item
        // id too, so the app's click listener receives a real row.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    /** "Page Order" is the drawer's last entry. */
    private static Dialog openPageOrder(Activity playing)
    {
        // Looks the position up by title, so it still works when the page count changes.
        drawerClick(playing, drawerTitles(playing).indexOf("Page Order"));
        return latestDialog();
    }

    /**
     * Reads the titles from the adapter items rather than the row views, so entries not laid out
     * on screen are included.
     */
    private static List<String> drawerTitles(Activity activity)
    {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            titles.add(((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Finds a popup row by the page name it shows, so tests keep working as rows move.
     */
    private static View row(Dialog popup, String page)
    {
        LinearLayout rows = popup.findViewById(R.id.llPageRows);
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            if (name(rows.getChildAt(i)).equals(page)) return rows.getChildAt(i);
        }
        // A missing page fails the test with the page's name instead of a null pointer later.
        throw new AssertionError("no row " + page);
    }

    private static String name(View row)
    {
        return ((TextView) row.findViewById(R.id.tvPageName)).getText().toString();
    }
}
