/*
 * Drives the Items page of the main screen from the app's start. A gear item is added, listed,
 * renamed and deleted; then a weapon built on the Dagger category makes Dagger undeletable. Each
 * step clicks a view or dialog button and then runs the main looper. waitLoaded polls until the
 * reloaded list shows a given row with no progress dialog up, and find locates rows and messages
 * by exact text.
 */
package com.elvelia.ddnext.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.model.ListObject;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Items page of the main screen: create, edit and delete items. */
public class ItemsPageTest extends AppTest
{
    @Test
    public void newItemIsListedEditedAndDeletedAndADependedUponItemIsKept() throws Exception
    {
        Activity main = openItemsPage();
        LinearLayout list = main.findViewById(R.id.llResults);

        // The name field is looked up inside the gear form, the one the chosen type shows.
        Dialog add = openAddForm(main, "Gear");
        ((EditText) add.findViewById(R.id.llGearItem).findViewById(R.id.etName)).setText("Lucky Coin");
        add.findViewById(R.id.btnSave).performClick();
        waitLoaded(main, "Lucky Coin");
        // Saving closes the add form.
        assertFalse(add.isShowing());

        // A row opens a detail popup whose Edit button opens the edit form as the newest dialog.
        click(find(list, "Lucky Coin"));
        latestDialog().findViewById(R.id.btnEdit).performClick();
        idle();
        Dialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etName)).setText("Lucky Charm");
        edit.findViewById(R.id.btnSaveItem).performClick();
        waitLoaded(main, "Lucky Charm");
        // The rename replaced the row instead of adding a second one.
        assertNull(find(list, "Lucky Coin"));

        click(find(list, "Lucky Charm"));
        latestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        // Delete first asks for confirmation, and here the confirm is the negative button.
        AlertDialog sure = (AlertDialog) latestDialog();
        assertNotNull(find(sure.getWindow().getDecorView(), "Are you sure?"));
        sure.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The deleted name can't be waited for, so the wait is on Dagger, a row the reloaded list
        // still has.
        waitLoaded(main, "Dagger");
        assertNull(find(list, "Lucky Charm"));

        add = openAddForm(main, "Weapon");
        View form = add.findViewById(R.id.llWeaponItem);
        Spinner category = form.findViewById(R.id.spWeaponCategory);
        // Every matching position is selected in turn, so the last match wins.
        for (int i = 0; i < category.getCount(); i++)
            if (((ListObject) category.getItemAtPosition(i)).getName().equals("Dagger")) category.setSelection(i);
        idle();
        ((EditText) form.findViewById(R.id.etWeaponName)).setText("Silver Dagger");
        add.findViewById(R.id.btnSave).performClick();
        waitLoaded(main, "Silver Dagger");

        // find matches whole text, so this is the Dagger row and not Silver Dagger.
        click(find(list, "Dagger"));
        latestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        View refusal = latestDialog().getWindow().getDecorView();
        // The refusal names each dependant item with a bullet, and Dagger stays in the database.
        assertNotNull(find(refusal, "Cannot delete the item because the following items are dependant upon it:"));
        assertNotNull(find(refusal, "• Silver Dagger"));
        assertTrue(ItemsTable.getItems(DS.getDB()).stream().anyMatch(item -> item.getName().equals("Dagger")));
    }

    private static Activity openItemsPage() throws Exception
    {
        Activity main = start();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The drawer item is clicked with a view built from its adapter; position 7 opens the
        // Items page.
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        idle();
        // Dagger is a seeded item, so its row shows that the list has loaded.
        waitLoaded(main, "Dagger");
        return main;
    }

    private static Dialog openAddForm(Activity main, String type)
    {
        main.findViewById(R.id.btnAddItem).performClick();
        idle();
        Dialog add = latestDialog();
        Spinner types = add.findViewById(R.id.spItemType);
        // Selects by name, with the last match winning; idle lets the form for that type appear
        // before it is used.
        for (int i = 0; i < types.getCount(); i++)
            if (((ListObject) types.getItemAtPosition(i)).getName().equals(type)) types.setSelection(i);
        idle();
        return add;
    }

    /** Waits until the list has been (re)loaded, its rows being built on a worker thread, and shows the named row. */
    private static void waitLoaded(Activity main, String name) throws Exception
    {
        // Allows up to a minute of real time; each round runs 300 ms of main looper time and then
        // sleeps 200 ms so the worker thread can progress.
        long end = System.currentTimeMillis() + 60000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            LinearLayout list = main.findViewById(R.id.llResults);
            TextView row = list == null ? null : find(list, name);
            // Done only when the row is on screen and no progress dialog is still showing.
            if (row != null && row.isShown() && !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing())) return;
            if (System.currentTimeMillis() > end) fail("no row " + name);
            Thread.sleep(200);
        }
    }

    /**
     * The text view itself may have no listener, so the click goes to the nearest ancestor that
     * has one.
     */
    private static void click(View view)
    {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static TextView find(View root, String text)
    {
        // Depth first, children in order; the first view whose whole text equals the given text
        // wins, and null comes back if none does.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
