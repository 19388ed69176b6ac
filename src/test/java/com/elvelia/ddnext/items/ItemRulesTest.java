/*
 * Checks item rules against the app's seeded database through its tables and models: weapon
 * properties, ranges and damage dice, the slots an item's slot type opens, coin conversion and
 * purse arithmetic, and carrying weight with containers and coins. openApp starts the app before
 * every test and keeps its database in db. The private helpers look seeded items up by exact name,
 * so the tests rest on seeded names and on a few seeded ids.
 */
package com.elvelia.ddnext.items;

import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.AppTest;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.EquipSlotsTable;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertyTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.HitDice.DiceSize;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The item rules the equipment jobs rest on, run through the app's tables and models. */
public class ItemRulesTest extends AppTest
{
    /**
     * The app's own database, shared by every helper, so tests read the seed data and write
     * through it.
     */
    private SQLiteDatabase db;

    @Before
    public void openApp() throws Exception
    {
        // The app is started first; db is then whatever DS hands out once it is up.
        start();
        db = DS.getDB();
    }

    @Test
    public void seededWeaponsHaveTheirPropertiesAndKnownDiceSizes()
    {
        // Eleven properties, expected in this alphabetical order; a new or renamed seeded property
        // fails here.
        assertEquals(Arrays.asList("Ammunition", "Finesse", "Heavy", "Light", "Loading", "Range", "Reach", "Special",
                "Thrown", "Two-Handed", "Versatile"), names(WeaponPropertyTypesTable.getWeaponProperties(db)));
        // Ties the test to the seeded id 2 being Finesse.
        assertEquals("Finesse", WeaponPropertyTypesTable.getWeaponPropertyType(2, db).getName());

        BasicWeapon dagger = weapon("Dagger");
        assertTrue(Util.isFinesse(dagger) && Util.isThrown(dagger) && !Util.isTwoHanded(dagger));
        // Range is read as normal then long: 20 and 60 for the dagger.
        assertEquals("20/60", dagger.getRangeNormal() + "/" + dagger.getRangeLong());
        BasicWeapon greatsword = weapon("Greatsword");
        assertTrue(Util.isTwoHanded(greatsword) && Util.isHeavy(greatsword) && !Util.isFinesse(greatsword));
        BasicWeapon longsword = weapon("Longsword");
        assertTrue(Util.isVersatile(longsword));
        // A versatile weapon keeps a second die size, here 8 and 10, printed as 1d8 1d10.
        assertEquals("1d8 1d10", "1d" + longsword.getDamageDiceSize() + " 1d" + longsword.getVersatileDamageDiceSize());
        assertTrue(Util.isReach(weapon("Glaive")));

        // Attacks turn each die size into a DiceSize; every seeded size has one, and a net has none.
        for (EquipmentObject item : ItemsTable.getAllItems(db))
        {
            if (item.getEquipmentType() != EquipmentType.BASIC_WEAPON) continue;
            BasicWeapon weapon = (BasicWeapon) item;
            // Each basic weapon's size must map to a DiceSize of the same value, with the weapon's
            // name as the failure message; a size with no DiceSize gives null, and getValue then
            // throws.
            assertEquals(weapon.getName(), weapon.getDamageDiceSize(), DiceSize.getHitDiceSize(weapon.getDamageDiceSize()).getValue());
            assertEquals(weapon.getName(), weapon.getVersatileDamageDiceSize(), DiceSize.getHitDiceSize(weapon.getVersatileDamageDiceSize()).getValue());
        }
        // The net's damage size still maps to a DiceSize, ZERO, and not to null.
        assertEquals(DiceSize.ZERO, DiceSize.getHitDiceSize(weapon("Net").getDamageDiceSize()));
        // Each unarmed choice carries its size as both id and name text; parsing the name must
        // land on a DiceSize whose value is the id.
        for (ListObject size : Util.getDiceSizeUnarmedSource())
            assertEquals(size.getId().intValue(), DiceSize.getHitDiceSize(Integer.parseInt(size.getName())).getValue());
        // A size that is no die, such as 5, maps to null.
        assertNull(DiceSize.getHitDiceSize(5));
    }

    @Test
    public void itemsGoOnlyToTheSlotsOfTheirSlotType()
    {
        // Slots come back in the order the table returns them; a dagger and a shield both open the
        // two hand slots.
        assertEquals(Arrays.asList("Main Hand", "Off Hand"), slotNames("Dagger"));
        assertEquals(Arrays.asList("Main Hand", "Off Hand"), slotNames("Shield"));
        assertEquals(Arrays.asList("Body"), slotNames("Chain Mail"));
        assertEquals(Arrays.asList("Neck"), slotNames("Amulet - Holy Symbol"));
        // An item that is not worn still has a slot type, whose one slot is named None.
        assertEquals(Arrays.asList("None"), slotNames("Bedroll"));
    }

    @Test
    public void currencyConvertsAtTheCoinRates()
    {
        // getValue splits an amount into coin counts listed copper first: 1234 CP is 1 PP (1000),
        // 2 GP (200), 0 EP, 3 SP (30) and 4 CP, so the list reads 4, 3, 0, 2, 1.
        assertEquals(Arrays.asList(4L, 3L, 0L, 2L, 1L), Util.getValue(1234, "CP"));
        // 3 EP at 50 CP each is 150 CP.
        assertEquals(150, Util.getCpValue(3, "EP"));
        assertEquals(Arrays.asList(0L, 0L, 0L, 7L, 0L), Util.getValue(7, "GP"));

        // The constructor takes PP, GP, EP, SP, CP, the order coins() prints; this purse holds 15
        // SP.
        Wealth purse = new Wealth(0, 0, 0, 15, 0);
        // 15 SP plus 1 GP is 250 CP, which comes back regrouped as 2 GP and 1 EP.
        purse.adjust(0, 1, 0, 0, 0, true, false);
        assertEquals("0 2 1 0 0", coins(purse));
        // With the last argument false, 5 SP is refused because the purse holds no silver; with
        // true, the 250 CP total covers the 50 CP asked.
        assertFalse(purse.sufficientFundsForPurchase(new Wealth(0, 0, 0, 5, 0), false));
        assertTrue(purse.sufficientFundsForPurchase(new Wealth(0, 0, 0, 5, 0), true));
        // 3 GP is 300 CP, more than the 250 CP held, even when the total counts.
        assertFalse(purse.sufficientFundsForPurchase(new Wealth(0, 3, 0, 0, 0), true));
        // Taking 5 SP from 250 CP leaves 200 CP, regrouped as 2 GP.
        purse.adjust(0, 0, 0, 5, 0, true, true);
        assertEquals("0 2 0 0 0", coins(purse));
        // With both flags false, 3 SP are added and kept as silver, not regrouped.
        purse.adjust(0, 0, 0, 3, 0, false, false);
        assertEquals("0 2 0 3 0", coins(purse));
    }

    @Test
    public void carryingWeightCountsContentsUnlessTheContainerIgnoresThemAndCoinsWhenAsked()
    {
        // Saving gives the id that the purchases below are made for.
        PlayerCharacter pc = new PlayerCharacter(db);
        pc.setName("Mira");
        int id = pc.save(db);
        // A container whose contents count for nothing, saved as a new item so it can be bought by
        // id.
        GearCategory holding = new GearCategory();
        holding.setName("Bag of Holding");
        holding.setContainer(true);
        holding.setIgnoreWeightOfContents(true);
        holding.setEquipmentSlotType(EquipSlotsTable.getEquipmentSlotType(db, 1));
        holding.setCostUnits("GP");
        holding.setWeight(15);
        holding.setNotes("");
        int holdingId = holding.save(db);
        // Parent 0 puts the backpack and the bag straight on the character.
        CharacterItemsTable.purchaseItems(id, db, items(itemId("Backpack"), holdingId), 0);
        // Reloaded so the carried items come back with their character item ids, which the next
        // purchases use as parent.
        pc = CharactersTable.getItem(id, db);
        // Each carried item, here the backpack and the bag, gets two daggers inside it.
        for (EquipmentObject container : pc.getCarriedItems())
            CharacterItemsTable.purchaseItems(id, db, items(itemId("Dagger"), itemId("Dagger")), container.getCharacterItemId());
        // One more dagger goes loose on the character.
        CharacterItemsTable.purchaseItems(id, db, items(itemId("Dagger")), 0);

        pc = CharactersTable.getItem(id, db);
        // Backpack 5, its two daggers 2, the bag 15 with its daggers left out, and the loose
        // dagger 1 make 23.
        assertEquals(5 + 2 + 15 + 1, pc.getCarryingWeight(), 0.001);
        // Adding 100 GP raises the weight by 2, as the next check reads.
        pc.updateWealth(new Wealth(0, 100, 0, 0, 0), false, true, db);
        assertEquals(23 + 2, CharactersTable.getItem(id, db).getCarryingWeight(), 0.001);
        // As the character page shows it.
        assertEquals("10.05 2.5 3", Util.getWeight(10.05, 2) + " " + Util.getWeight(2.5, 2) + " " + Util.getWeight(3, 2));
    }

    /**
     * Loads each id afresh with quantity 1, so an id listed twice buys two separate items.
     */
    private List<EquipmentObject> items(int... ids)
    {
        List<EquipmentObject> list = new ArrayList<>();
        for (int id : ids)
        {
            EquipmentObject item = ItemsTable.getItem(db, id);
            item.setQuantity(1);
            list.add(item);
        }
        return list;
    }

    /**
     * Coins in the order PP, GP, EP, SP, CP, space separated, so a purse is compared in one
     * assertion.
     */
    private static String coins(Wealth w)
    {
        return w.getPp() + " " + w.getGp() + " " + w.getEp() + " " + w.getSp() + " " + w.getCp();
    }

    /**
     * Names of the slots that the item's slot type allows, in table order.
     */
    private List<String> slotNames(String item)
    {
        List<String> names = new ArrayList<>();
        EquipmentObject object = ItemsTable.getItem(db, itemId(item));
        for (EquipmentSlot slot : EquipSlotsTable.getAvailableSlotsByType(db, object.getEquipmentSlotType().getId()))
            names.add(slot.getName());
        return names;
    }

    private BasicWeapon weapon(String name)
    {
        // The cast fails for an item that is not a basic weapon.
        return (BasicWeapon) ItemsTable.getItem(db, itemId(name));
    }

    /**
     * Returns the first item whose name matches exactly; a missing name throws AssertionError, so
     * the test fails naming it.
     */
    private int itemId(String name)
    {
        for (ListObject item : ItemsTable.getItems(db))
            if (item.getName().equals(name)) return item.getId();
        throw new AssertionError("no item " + name);
    }

    private static List<String> names(List<WeaponProperty> list)
    {
        List<String> names = new ArrayList<>();
        for (WeaponProperty property : list) names.add(property.getName());
        return names;
    }
}
