/*
 * Robolectric tests of a character's Equipment page in the playing screen. A character is made
 * either through the real editor UI or directly through the model with chosen coins and items. The
 * playing activity is then started by intent with the character id, and its drawer is used to open
 * Equipment. From there the tests tap through popups found by their visible text, using `find` and
 * `click` on the page and on `latestDialog()`. Each outcome is checked twice: on the page's lists
 * and coin labels, and on the character reloaded from the database through
 * `CharactersTable.getItem`. Several helpers reach views through static `getCtx()` accessors of
 * the popup and fragment classes.
 */
package com.elvelia.ddnext.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.AddEditCharacterAbilityScoresFragment;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing.ChooseFromExistingItemsPopup;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

import org.junit.Test;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A character's Equipment page in the playing screen. */
public class EquipmentPageTest extends AppTest
{
    @Test
    public void daggerBoughtFromExistingItemsIsEquippedShowsFinesseAndIsDropped() throws Exception
    {
        // Making the character in the editor covers the path from the editor's save to the playing
        // screen it opens.
        Activity play = openEquipmentPage(createInEditor(start()));

        View shop = daggerInCart(play);
        shop.findViewById(R.id.btnViewCartCheckout).performClick();
        idle();
        AlertDialog free = (AlertDialog) latestDialog();
        // The test gives this character no coins, and checkout offers a free purchase. The
        // negative button accepts it.
        assertNotNull(find(free.getWindow().getDecorView(), "Purchase for Free?"));
        free.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        View backpack = play.findViewById(R.id.llBackpackItems);
        assertNotNull(find(backpack, "Dagger"));

        // `click` climbs from the name text to the row that handles taps, then opens the item
        // popup.
        click(find(backpack, "Dagger"));
        Dialog dagger = latestDialog();
        dagger.findViewById(R.id.btnEquip).performClick();
        idle();
        AlertDialog equipTo = (AlertDialog) latestDialog();
        // The Equip To popup shows "Main Hand" for the dagger, and its negative button confirms.
        assertNotNull(find(equipTo.getWindow().getDecorView(), "Main Hand"));
        equipTo.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Main Hand", slotOf(play, "Dagger"));
        // An equipped item no longer appears in the backpack list.
        assertNull(find(backpack, "Dagger"));

        click(find(play.findViewById(R.id.llEquippedItems), "Dagger"));
        dagger = latestDialog();
        // Property names in the item popup are tappable and open a property info popup.
        click(find(dagger.getWindow().getDecorView(), "Finesse"));
        View property = latestDialog().getWindow().getDecorView();
        assertNotNull(find(property, "Finesse"));
        assertTrue(((TextView) property.findViewById(R.id.tvPropertyInfo)).getText().toString().contains("Dexterity"));

        dagger.findViewById(R.id.btnDrop).performClick();
        idle();
        assertNull(find(play.findViewById(R.id.llEquippedItems), "Dagger"));
        assertEquals(View.VISIBLE, play.findViewById(R.id.tvNoItemsEquipped).getVisibility());
        assertNotNull(find(play.findViewById(R.id.llDroppedItems), "Dagger"));
        // Reloading from the database checks that the drop was saved, not just shown.
        PlayerCharacter stored = CharactersTable.getItem(((PlayingActivity) play).getPlayerCharacter().getId(), DS.getDB());
        assertEquals(0, stored.getEquippedItems().size());
        assertEquals("Dagger", stored.getDroppedItems().get(0).getName());
    }

    @Test
    public void wealthIsGainedAndLostAndALossBeyondTheCoinsIsRefusedOrConverted() throws Exception
    {
        start();
        // The character starts with an empty `Wealth`, and the first gain of 5 gp shows 5, so it
        // starts with no gold.
        int id = newCharacter(new Wealth());
        Activity play = openEquipmentPage(id);

        Dialog wealth = openWealth(play);
        ((RadioButton) wealth.findViewById(R.id.rbGain)).setChecked(true);
        ((EditText) wealth.findViewById(R.id.etGPAdjust)).setText("5");
        ((EditText) wealth.findViewById(R.id.etSPAdjust)).setText("3");
        wealth.findViewById(R.id.btnAdjust).performClick();
        // Adjust updates the dialog's current amounts at once. The page and the database are
        // checked only after the dialog's negative button closes it.
        assertEquals("5", ((TextView) wealth.findViewById(R.id.tvCurrentGP)).getText().toString());
        ((AlertDialog) wealth).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("5", ((TextView) play.findViewById(R.id.tvGPAmount)).getText().toString());
        assertEquals("3", ((TextView) play.findViewById(R.id.tvSPAmount)).getText().toString());
        assertEquals(5, CharactersTable.getItem(id, DS.getDB()).getWealth().getGp());

        wealth = openWealth(play);
        ((RadioButton) wealth.findViewById(R.id.rbLose)).setChecked(true);
        ((EditText) wealth.findViewById(R.id.etGPAdjust)).setText("6");
        wealth.findViewById(R.id.btnAdjust).performClick();
        idle();
        // Losing 6 gp is refused because the whole purse, 5 gp and 3 sp, is worth less than that,
        // and the gold shown stays at 5.
        View refused = latestDialog().getWindow().getDecorView();
        assertNotNull(find(refused, "You don't have sufficient funds to make this adjustment."));
        assertEquals("5", ((TextView) wealth.findViewById(R.id.tvCurrentGP)).getText().toString());

        // 5 sp is more than the 3 sp held, but not more than the whole purse: a conversion is offered.
        ((EditText) wealth.findViewById(R.id.etGPAdjust)).setText("");
        ((EditText) wealth.findViewById(R.id.etSPAdjust)).setText("5");
        wealth.findViewById(R.id.btnAdjust).performClick();
        idle();
        AlertDialog offer = (AlertDialog) latestDialog();
        assertNotNull(find(offer.getWindow().getDecorView(), "Insufficient Funds"));
        // The negative button accepts the conversion offer, then Convert For Me is chosen.
        offer.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        latestDialog().findViewById(R.id.btnConvertForMe).performClick();
        idle();
        // One gold is broken into 1 ep and 5 sp: 5 − 1 = 4 gp, 0 + 1 = 1 ep, 3 + 5 = 8 sp. The 5
        // sp loss has not been applied yet.
        assertEquals("4 1 8", current(wealth, R.id.tvCurrentGP) + " " + current(wealth, R.id.tvCurrentEP) + " " + current(wealth, R.id.tvCurrentSP));
        ((EditText) wealth.findViewById(R.id.etSPAdjust)).setText("5");
        wealth.findViewById(R.id.btnAdjust).performClick();
        ((AlertDialog) wealth).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("3", ((TextView) play.findViewById(R.id.tvSPAmount)).getText().toString());
        Wealth stored = CharactersTable.getItem(id, DS.getDB()).getWealth();
        assertEquals("4 1 3", stored.getGp() + " " + stored.getEp() + " " + stored.getSp());
    }

    @Test
    public void twoHandedWeaponTakesBothHandsAndAShieldDisplacesIt() throws Exception
    {
        start();
        // Shield is listed twice, so two separate shields are bought, one for each hand later.
        Activity play = openEquipmentPage(newCharacter(new Wealth(), "Greatsword", "Shield", "Shield"));
        ((CheckBox) play.findViewById(R.id.cbHideEmptySlots)).setChecked(false);

        // An empty Main Hand offers what the hands can hold; the greatsword then fills both hands.
        click(find(play.findViewById(R.id.llEquippedItems), "Main Hand"));
        Dialog empty = latestDialog();
        View offered = empty.findViewById(R.id.llAvailableItems);
        assertNotNull(find(offered, "Greatsword"));
        assertNotNull(find(offered, "Shield"));
        click(find(offered, "Greatsword"));
        empty.findViewById(R.id.btnEquip).performClick();
        idle();
        assertEquals("Main Hand", slotOf(play, "Greatsword"));
        // The Off Hand row shows "In Use" in place of an item name, and `slotOf` reads that row's
        // slot label.
        assertEquals("Off Hand", slotOf(play, "In Use"));

        // A shield for the off hand warns that the two-handed weapon goes, then puts it away.
        AlertDialog equipTo = equipFromBackpack(play, "Shield", "Off Hand");
        TextView warning = equipTo.findViewById(R.id.tvUnequipWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("The currently equipped item requires two hands. Equipping this item will unequip the currently equipped item.",
                warning.getText().toString());
        // The shield warning stays hidden because no other shield is equipped yet.
        assertEquals(View.GONE, equipTo.findViewById(R.id.tvShieldWarning).getVisibility());
        equipTo.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Off Hand", slotOf(play, "Shield"));
        assertNotNull(find(play.findViewById(R.id.llBackpackItems), "Greatsword"));
        assertNull(find(play.findViewById(R.id.llEquippedItems), "Greatsword"));

        // A second shield in the other hand is allowed, with the shield warning shown.
        equipTo = equipFromBackpack(play, "Shield", "Main Hand");
        // With the first shield in the off hand, the second one shows the shield warning. The
        // popup is checked but not confirmed.
        assertEquals(View.VISIBLE, equipTo.findViewById(R.id.tvShieldWarning).getVisibility());
    }

    @Test
    public void aMountedPonyIsShownInTheMountSlotOnly() throws Exception
    {
        start();
        Activity play = openEquipmentPage(newCharacter(new Wealth(), "Pony"));
        // The pony is listed among the mount items, not in the backpack.
        click(find(play.findViewById(R.id.llMountItems), "Pony"));
        latestDialog().findViewById(R.id.btnEquip).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();

        // The name is read from the row whose slot label is "Mount".
        assertEquals("Pony", ((TextView) ((View) find(play.findViewById(R.id.llEquippedItems), "Mount").getParent())
                .findViewById(R.id.tvItemName)).getText().toString());
        assertEquals(View.GONE, play.findViewById(R.id.llMountItems).getVisibility());
    }

    @Test
    public void sellingPartOfAStackPaysTheMatchedValue() throws Exception
    {
        start();
        // `Wealth` arguments run pp, gp, ep, sp, cp, as the five-coin check in the last test
        // shows, so this character holds 1 gp. The three daggers are bought separately.
        int id = newCharacter(new Wealth(0, 1, 0, 0, 0), "Dagger", "Dagger", "Dagger");
        Activity play = openEquipmentPage(id);
        // The three separately bought daggers are shown as one stack.
        assertEquals("x 3", quantityOf(play, "Dagger"));

        click(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        latestDialog().findViewById(R.id.btnSell).performClick();
        idle();
        Dialog sell = latestDialog();
        ((EditText) sell.findViewById(R.id.etQuantityToSell)).setText("2");
        settle();
        // Two daggers are quoted at 4 gp, 2 gp each, which is the same price the checkout test
        // matches.
        assertEquals("4", ((TextView) sell.findViewById(R.id.tvGP)).getText().toString());
        sell.findViewById(R.id.btnMatchValue).performClick();
        // Match Value copies the quoted value into the gold payment field.
        assertEquals("4", ((EditText) sell.findViewById(R.id.etGP)).getText().toString());
        sell.findViewById(R.id.btnSell).performClick();
        idle();

        // The purse goes from 1 gp to 1 + 4 = 5 gp.
        assertEquals("5", ((TextView) play.findViewById(R.id.tvGPAmount)).getText().toString());
        // With one dagger left, the quantity label is hidden.
        assertEquals(View.GONE, ((View) find(play.findViewById(R.id.llBackpackItems), "Dagger").getParent())
                .findViewById(R.id.tvItemQuantity).getVisibility());
        PlayerCharacter stored = CharactersTable.getItem(id, DS.getDB());
        assertEquals(5, stored.getWealth().getGp());
        assertEquals(1, stored.getCarriedItems().get(0).getQuantity());
    }

    @Test
    public void checkoutRefusesAPriceBeyondThePurseAndConvertsCoinsToPayOne() throws Exception
    {
        start();
        // The purse is 1 gp and 10 sp, worth 2 gp in all, which is exactly the dagger's matched
        // price of 2 gp.
        int id = newCharacter(new Wealth(0, 1, 0, 10, 0));
        Activity play = openEquipmentPage(id);
        View shop = daggerInCart(play);
        shop.findViewById(R.id.btnMatchValue).performClick();
        assertEquals("2", ((EditText) shop.findViewById(R.id.etGP)).getText().toString());

        ((EditText) shop.findViewById(R.id.etGP)).setText("3");
        shop.findViewById(R.id.btnViewCartCheckout).performClick();
        idle();
        // A price of 3 gp is more than the whole purse, so it is refused outright with no
        // conversion offer.
        assertNotNull(find(latestDialog().getWindow().getDecorView(), "You don't have sufficient funds to make this purchase."));

        ((EditText) shop.findViewById(R.id.etGP)).setText("2");
        // Paying 2 gp with 1 gp in hand means the 10 sp must be converted, which leaves no gold
        // and no silver.
        checkoutConvertingCoins(shop);
        assertNotNull(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        Wealth left = CharactersTable.getItem(id, DS.getDB()).getWealth();
        assertEquals("0 0", left.getGp() + " " + left.getSp());
        assertEquals("0", ((TextView) play.findViewById(R.id.tvSPAmount)).getText().toString());
    }

    @Test
    public void movingMoreDaggersThanHeldIntoTheBackpackMovesOnlyThoseHeld() throws Exception
    {
        start();
        // The Backpack is bought first, and the assertions below find it as the only carried item.
        int id = newCharacter(new Wealth(), "Backpack", "Dagger", "Dagger", "Dagger");
        Activity play = openEquipmentPage(id);

        click(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        latestDialog().findViewById(R.id.btnMove).performClick();
        idle();
        Dialog move = latestDialog();
        // The move dialog shows that 3 daggers are held.
        assertEquals("3", ((TextView) move.findViewById(R.id.tvQuantity)).getText().toString());
        ((EditText) move.findViewById(R.id.etQuantityToMove)).setText("5");
        move.findViewById(R.id.btnMove).performClick();
        idle();

        // After the move the backpack list still shows the stack as x 3, and the stored data shows
        // all 3 inside the container.
        assertEquals("x 3", quantityOf(play, "Dagger"));
        PlayerCharacter stored = CharactersTable.getItem(id, DS.getDB());
        assertEquals(1, stored.getCarriedItems().size());
        // Container contents are looked up by the character-item id of the container, not by the
        // item id.
        List<EquipmentObject> inside = stored.getItemsInContainer(stored.getCarriedItems().get(0).getCharacterItemId());
        assertEquals("Dagger", inside.get(0).getName());
        assertEquals(3, inside.get(0).getQuantity());
    }

    @Test
    public void aHeldPotEditedToNoLongerBeEquippableGoesToTheBackpackWithItsContents() throws Exception
    {
        start();
        int id = newCharacter(new Wealth(), "Pot - iron", "Dagger");
        Activity play = openEquipmentPage(id);
        equipFromBackpack(play, "Pot - iron", "Main Hand").getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        click(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        latestDialog().findViewById(R.id.btnMove).performClick();
        idle();
        // Moving with the dialog's defaults puts the dagger inside the held pot, which is why it
        // appears under equipped items.
        latestDialog().findViewById(R.id.btnMove).performClick();
        idle();
        assertNotNull(find(play.findViewById(R.id.llEquippedItems), "Dagger"));

        click(find(play.findViewById(R.id.llEquippedItems), "Pot - iron"));
        latestDialog().findViewById(R.id.btnEdit).performClick();
        idle();
        Dialog edit = latestDialog();
        ((CheckBox) edit.findViewById(R.id.cbEquippable)).setChecked(false);
        // Saving the pot as no longer equippable takes it out of the hand, and the checks below
        // find it in the backpack.
        edit.findViewById(R.id.btnSaveItem).performClick();
        idle();

        assertNull(find(play.findViewById(R.id.llEquippedItems), "Pot - iron"));
        assertNotNull(find(play.findViewById(R.id.llBackpackItems), "Pot - iron"));
        assertNotNull(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        PlayerCharacter stored = CharactersTable.getItem(id, DS.getDB());
        // The pot is now the first carried item, and the dagger is still stored inside it.
        List<EquipmentObject> inside = stored.getItemsInContainer(stored.getCarriedItems().get(0).getCharacterItemId());
        assertEquals("Dagger", inside.get(0).getName());
    }

    @Test
    public void checkoutConvertsSeveralCoinTypesAndLeavesExactlyThePurseLessThePrice() throws Exception
    {
        start();
        int id = newCharacter(new Wealth(1, 7, 0, 2, 0));
        Activity play = openEquipmentPage(id);
        View shop = daggerInCart(play);
        ((EditText) shop.findViewById(R.id.etGP)).setText("1");
        ((EditText) shop.findViewById(R.id.etEP)).setText("3");
        ((EditText) shop.findViewById(R.id.etSP)).setText("1");
        checkoutConvertingCoins(shop);

        // 1 pp 7 gp 2 sp less 1 gp 3 ep 1 sp: two gold are broken for the electrum, nothing more.
        assertNotNull(find(play.findViewById(R.id.llBackpackItems), "Dagger"));
        Wealth left = CharactersTable.getItem(id, DS.getDB()).getWealth();
        // Worked through: 7 gp − 2 gp broken − 1 gp paid = 4 gp; 4 ep from the broken gold − 3 ep
        // = 1 ep; 2 sp − 1 sp = 1 sp. The platinum and copper are untouched.
        assertEquals("1 4 1 1 0", left.getPp() + " " + left.getGp() + " " + left.getEp() + " " + left.getSp() + " " + left.getCp());
        String shown = "";
        // Page amounts are joined in the same pp, gp, ep, sp, cp order as the stored check, then
        // trimmed.
        for (int coin : new int[]{R.id.tvPPAmount, R.id.tvGPAmount, R.id.tvEPAmount, R.id.tvSPAmount, R.id.tvCPAmount})
            shown += ((TextView) play.findViewById(coin)).getText() + " ";
        assertEquals("1 4 1 1 0", shown.trim());
    }

    /** Checkout → accept the offer to convert → Convert For Me. */
    private static void checkoutConvertingCoins(View shop)
    {
        shop.findViewById(R.id.btnViewCartCheckout).performClick();
        idle();
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        latestDialog().findViewById(R.id.btnConvertForMe).performClick();
        idle();
    }

    /** Add Items → Choose from existing → Dagger → Add to Cart → View Cart; returns the shop. */
    private static View daggerInCart(Activity play) throws Exception
    {
        play.findViewById(R.id.btnAddItems).performClick();
        idle();
        latestDialog().findViewById(R.id.btnChooseFromExistingItems).performClick();
        idle();
        // The shop view is reached through the popup's static context. `waitFor` repeats the
        // search until a Dagger row is present before tapping it.
        View shop = ChooseFromExistingItemsPopup.getCtx().getView();
        waitFor(() -> find(shop, "Dagger") != null);
        click(find(shop, "Dagger"));
        latestDialog().findViewById(R.id.btnAddToCart).performClick();
        shop.findViewById(R.id.btnViewCartCheckout).performClick();
        // The extra clock advances let the cart view's delayed updates run before callers read its
        // fields.
        settle();
        return shop;
    }

    /** Backpack row → Equip → the given slot; returns the Equip To popup. */
    private static AlertDialog equipFromBackpack(Activity play, String item, String slot)
    {
        click(find(play.findViewById(R.id.llBackpackItems), item));
        latestDialog().findViewById(R.id.btnEquip).performClick();
        idle();
        AlertDialog equipTo = (AlertDialog) latestDialog();
        // Spinner entries are `EquipmentSlot`s and are matched by exact name. If no entry matches,
        // the selection stays as it was.
        Spinner slots = equipTo.findViewById(R.id.spSlot);
        for (int i = 0; i < slots.getCount(); i++)
            if (((EquipmentSlot) slots.getItemAtPosition(i)).getName().equals(slot)) slots.setSelection(i);
        idle();
        return equipTo;
    }

    private static String quantityOf(Activity play, String item)
    {
        // The name text and the quantity label are siblings in one row, so the row is the name's
        // parent.
        View row = (View) find(play.findViewById(R.id.llBackpackItems), item).getParent();
        return ((TextView) row.findViewById(R.id.tvItemQuantity)).getText().toString();
    }

    private static String current(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog openWealth(Activity play)
    {
        play.findViewById(R.id.llWealth).performClick();
        idle();
        return latestDialog();
    }

    /** A new character saved through the app's model, as the character editor saves one. */
    private static int newCharacter(Wealth wealth, String... items)
    {
        SQLiteDatabase db = DS.getDB();
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Mira");
        // `save` returns the new row id, which is set on the object before its wealth and items
        // are written.
        int id = pc.save(db);
        pc.setId(id);
        pc.updateWealth(wealth, db);
        List<EquipmentObject> bought = new ArrayList<>();
        for (String name : items)
        {
            EquipmentObject item = ItemsTable.getItem(db, itemId(name));
            // Each name is bought once with quantity 1. A repeated name, such as three "Dagger"s,
            // adds separate entries that the page shows as one stack.
            item.setQuantity(1);
            bought.add(item);
        }
        CharacterItemsTable.purchaseItems(id, db, bought, 0);
        return id;
    }

    private static int itemId(String name)
    {
        // The first item whose name matches exactly is used. If none matches, the test fails with
        // the name in the message.
        for (ListObject item : ItemsTable.getItems(DS.getDB()))
            if (item.getName().equals(name)) return item.getId();
        throw new AssertionError("no item " + name);
    }

    /** Characters page → Add Character → name and ability rolls → Save; returns the playing screen it opens. */
    private static Activity createInEditor(Activity main) throws Exception
    {
        main.findViewById(R.id.btnAddCharacter).performClick();
        Activity editor = next(main);
        ((EditText) editor.findViewById(R.id.etCharacterName)).setText("Mira");
        // The ability scores fragment is reached through its static context, and all six rolls are
        // set to 12.
        View scores = AddEditCharacterAbilityScoresFragment.getCtx().getView();
        for (int roll : new int[]{R.id.etStrRoll, R.id.etDexRoll, R.id.etConRoll, R.id.etIntRoll, R.id.etWisRoll, R.id.etChaRoll})
            ((EditText) scores.findViewById(roll)).setText("12");
        // Settling lets the fields' delayed handlers see the typed values before Save is pressed.
        settle();
        editor.findViewById(R.id.btnSave).performClick();
        return next(editor);
    }

    /** Starts the activity the given one asked for, pausing the given one as the system does. */
    private static Activity next(Activity from) throws Exception
    {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The old activity is paused before the new one starts, the same order the system uses
        // when one activity opens another.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        Activity activity = startActivity(intent);
        settle();
        return activity;
    }

    /** Opens the playing screen as the app does and goes to its Equipment page from the drawer. */
    private static Activity openEquipmentPage(int characterId) throws Exception
    {
        Intent intent = new Intent("com.elvelia.ddnext.PLAYING");
        // The playing screen reads the character from the `id` extra.
        intent.putExtra("id", characterId);
        return openEquipmentPage(startActivity(intent));
    }

    private static Activity openEquipmentPage(Activity play)
    {
        ListView drawer = play.findViewById(R.id.drawer_list);
        // Each drawer row is built from the adapter and searched for the text "Equipment". Its
        // position is used both as the position and as the id of the simulated tap.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            View entry = drawer.getAdapter().getView(i, null, drawer);
            if (find(entry, "Equipment") != null)
            {
                drawer.performItemClick(entry, i, i);
                idle();
                return play;
            }
        }
        throw new AssertionError("no Equipment page");
    }

    /** The slot label on the equipped row showing the item. */
    private static String slotOf(Activity play, String item)
    {
        View row = (View) find(play.findViewById(R.id.llEquippedItems), item).getParent();
        // On an equipped row, `tvItemQuantity` holds the slot name rather than a quantity.
        return ((TextView) row.findViewById(R.id.tvItemQuantity)).getText().toString();
    }

    private static void settle()
    {
        // Three 300 ms advances, 900 ms in all, so delayed work posted during an earlier advance
        // also comes due.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Clicks the nearest ancestor-or-self that handles clicks, as a tap on the text would. */
    private static void click(View view)
    {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static TextView find(View root, String text)
    {
        // Invisible or gone subtrees are skipped, so a hidden row counts as absent for the
        // `assertNull` checks.
        if (root.getVisibility() != View.VISIBLE) return null;
        // `contentEquals` compares against the view's `CharSequence` exactly, including case.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                // The search is depth-first in child order, and the first match is returned.
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
