/*
 * Stores gear items in SQLite and turns them back into Gear objects. Each gear shares its id with
 * a row in the items table: that row is written or updated through ItemsTable first, then the
 * gears row. Reads go through gearsView, which joins the item's name onto the gears columns.
 * initializeTable builds the table and the original nine-column view, then seeds the catalogue;
 * upgradeDBVersion17 later adds container and ignore-weight columns, swaps in the eleven-column
 * view and marks chosen ids as containers while adding capacity text to their notes. All SQL is
 * built by concatenation, with text run through Util.getSafeString and quoted, and booleans
 * written as 1 or 0.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every data method is static and takes the SQLiteDatabase as a parameter, so the instance held
 * for getContext carries no state of its own.
 */
public class GearsTable
{
	/**
	 * Holds the most recently constructed instance, since the constructor assigns it.
	 */
	private static GearsTable context;
	
	/**
	 * On the first call, constructing a GearsTable stores it through the constructor's assignment,
	 * so the returned field is non-null; later calls return that same instance unless another
	 * constructor call has replaced it.
	 */
	public static GearsTable getContext()
	{
		if(context == null)
		{
			new GearsTable();
		}
		return context;
	}
	
	/**
	 * Each construction overwrites the shared static field, so the latest instance is what
	 * getContext returns.
	 */
	public GearsTable()
	{
		context = this;
	}
	
	/**
	 * Positions of columns in a SELECT * row from the version-17 gearsView: id, name, useable,
	 * equippable, equipSlotTypeId, cost, costUnits, weight, notes, isContainer, ignoreWeight.
	 * Reordering that view's select list would shift every positional read in createGear and
	 * getGearOld.
	 */
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int USEABLE_INDEX = 2;
	private static final int EQUIPPABLE_INDEX = 3;
	private static final int EQUIP_SLOT_ID_INDEX = 4;
	private static final int COST_INDEX = 5;
	private static final int COST_UNITS_INDEX = 6;
	private static final int WEIGHT_INDEX = 7;
	private static final int NOTES_INDEX = 8;
	private static final int IS_CONTAINER_INDEX = 9;
	private static final int IGNORE_WEIGHT_INDEX = 10;
	
	/**
	 * itemId is both primary key and foreign key to items.id, so each gear row is one-to-one with
	 * an item and must be inserted after that item exists. isContainer and ignoreWeight are absent
	 * here; they only appear once upgradeDBVersion17 alters the table.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE gears ( "
			+ "itemId integer primary key not null, "
			+ "useable integer not null, "
			+ "equippable integer not null, "
			+ "equipSlotTypeId integer not null, "
			+ "cost integer not null, "
			+ "costUnits text not null, "
			+ "weight numeric not null, "
			+ "notes text not null, "
			+ Util.foreignKey("itemId", "items", "id", true)
			+ Util.foreignKey("equipSlotTypeId", "equipSlotTypes", "id", false) + ");";
	
	/**
	 * Same join as CREATE_VIEW plus the two container columns, giving the eleven positions that
	 * IS_CONTAINER_INDEX (9) and IGNORE_WEIGHT_INDEX (10) read. upgradeDBVersion17 must drop the
	 * old view before running this, because both statements create a view named gearsView.
	 */
	public static final String CREATE_VIEW_VERSION_17 = "CREATE VIEW gearsView AS "
			+ "SELECT gears.itemId AS id, items.name AS name, "
			+ "gears.useable, gears.equippable, gears.equipSlotTypeId, "
			+ "gears.cost, gears.costUnits, gears.weight, gears.notes, "
			+ "gears.isContainer, gears.ignoreWeight FROM "
			+ Util.join("items", "id", "gears", "itemId") + ";"; 
	
	/**
	 * Nine-column view used by initializeTable; it exposes positions 0 to 8 only, so reads at
	 * indexes 9 and 10 need the version-17 view instead.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW gearsView AS "
			+ "SELECT gears.itemId AS id, items.name AS name, "
			+ "gears.useable, gears.equippable, gears.equipSlotTypeId, "
			+ "gears.cost, gears.costUnits, gears.weight, gears.notes FROM "
			+ Util.join("items", "id", "gears", "itemId") + ";";
	
	/**
	 * Seeding variant that writes only the original columns, so initializeData can run before
	 * isContainer and ignoreWeight exist. Weight is concatenated through Java's double formatting,
	 * e.g. 2 becomes 2.0 and 0.25 stays 0.25.
	 */
	private static int insert(SQLiteDatabase db, String name, boolean isUseable, boolean isEquippable, int slotType, int cost, String costUnits, double weight, String notes)
	{
		// The items row is created first and its returned id becomes gears.itemId, satisfying the
		// foreign key and keeping both tables on the same key.
		int id = ItemsTable.insert(db, 5, name);
		db.execSQL("INSERT INTO gears (itemId, useable, equippable, equipSlotTypeId, cost, costUnits, weight, notes) VALUES (" +
				Integer.toString(id) + ", " +
				(isUseable ? "1" : "0") + ", " +
				(isEquippable ? "1" : "0") + ", " +
				slotType + ", " +
				cost + ", " +
				"'" + Util.getSafeString(costUnits) + "', " +
				(weight) + ", " +
				"'" + Util.getSafeString(notes) + "');");
		return id;
	}
	
	/**
	 * Full insert for databases already upgraded to version 17, since it names isContainer and
	 * ignoreWeight. Returns the id that ItemsTable.insert assigned, which callers can pass to
	 * getGear.
	 */
	public static int insert(SQLiteDatabase db, String name, boolean isUseable, boolean isEquippable, int slotType, int cost, String costUnits, double weight, String notes, boolean isContainer, boolean ignoreContainerWeight)
	{
		int id = ItemsTable.insert(db, 5, name);
		db.execSQL("INSERT INTO gears (itemId, useable, equippable, equipSlotTypeId, cost, costUnits, weight, notes, isContainer, ignoreWeight) VALUES (" +
				Integer.toString(id) + ", " +
				(isUseable ? "1" : "0") + ", " +
				(isEquippable ? "1" : "0") + ", " +
				slotType + ", " +
				cost + ", " +
				"'" + Util.getSafeString(costUnits) + "', " +
				(weight) + ", " +
				"'" + Util.getSafeString(notes) + "', " +
				(isContainer ? "1" : "0") + ", " +
				(ignoreContainerWeight ? "1" : "0")+ ");");
		return id;
	}
	
	/**
	 * The name lives in items, so it is updated there under the same id and the same 5 passed on
	 * insert; the remaining columns are rewritten in gears. A nonexistent id matches no gears row
	 * and changes nothing there.
	 */
	public static void update(SQLiteDatabase db, int id, String name, boolean isUseable, boolean isEquippable, int slotType, int cost, String costUnits, double weight, String notes, boolean isContainer, boolean ignoreContainerWeight)
	{
		ItemsTable.update(db, id, 5, name);
		db.execSQL("UPDATE gears SET " +
				"useable=" + (isUseable ? "1" : "0") + ", " +
				"equippable=" + (isEquippable ? "1" : "0") + ", " +
				"equipSlotTypeId=" + slotType + ", " +
				"cost=" + cost + ", " +
				"costUnits='" + Util.getSafeString(costUnits) + "', " +
				"weight=" + weight + ", " +
				"notes='" + Util.getSafeString(notes) + "', " + 
				"isContainer=" + (isContainer ? "1" : "0") + ", " +
				"ignoreWeight=" + (ignoreContainerWeight ? "1" : "0") + " " +
				"WHERE itemId=" + id  + ";");
	}
	
	/**
	 * Seeds the catalogue through the nine-column insert, so every seeded row starts with notes as
	 * written here and no container flag; upgradeDBVersion17 later marks selected ids as
	 * containers. Each call creates a new items row, so running this twice duplicates the
	 * catalogue rather than replacing it.
	 */
	public static void initializeData(SQLiteDatabase db)
	{
		insert(db, "Abacus", false, false, 1, 2, "GP", 2, "Calculator");
		insert(db, "Acid", true, false, 1, 25, "GP", 1, "As an action, you can splash the contents of this vial onto a creature within 5 feet of you or throw the vial up to 20 feet, shattering it on impact. In either case, make a ranged attack against a creature or object, treating the acid as an improvised weapon. On a hit, the target takes 2d6 acid damage.");
		insert(db, "Alchemist's fire - flask", true, false, 1, 50, "GP", 1, "This sticky, adhesive fluid ignites when exposed to air. As an action, you can throw this flask up to 20 feet, shattering it on impact. Make a ranged attack against a creature or object, treating the alchemist's fire as an improvised weapon. On a hit, the target takes 1d4 fire damage at the start of each of its turns. A creature can end this damage by using its action to make a DC 10 Dexterity check to extinguish the flames.");
		insert(db, "Antitoxin - vial", true, false, 1, 50, "GP", 0, "A creature that drinks this vial of liquid gains advantage on saving throws against poison for 1 hour. It confers no benefit to undead or constructs.");
		//Arcane Focus
		insert(db, "Crystal - Arcane Focus", false, true, 2, 10, "GP", 1, "");
		insert(db, "Orb - Arcane Focus", false, true, 2, 20, "GP", 3, "");
		insert(db, "Rod - Arcane Focus", false, true, 2, 10, "GP", 2, "");
		insert(db, "Staff - Arcane Focus", false, true, 2, 5, "GP", 4, "");
		insert(db, "Wand - Arcane Focus", false, true, 2, 10, "GP", 1, "");
		insert(db, "Backpack", false, false, 1, 2, "GP", 5, "");
		insert(db, "Ball bearings - bag of 1000", true, false, 1, 1, "GP", 2, "As an action, you can spill these tiny metal balls from their pouch to cover a level area 10 feet square. A creature moving across the covered area must succeed a DC 10 Dexterity saving throw or fall prone. A creature moving through the area at half speed doesn't need to make the saving throw.");
		insert(db, "Barrel", false, false, 1, 2, "GP", 70, "");
		insert(db, "Basket", false, false, 1, 4, "SP", 2, "");
		insert(db, "Bedroll", false, false, 1, 1, "GP", 7, "");
		insert(db, "Bell", false, false, 1, 1, "GP", 0, "");
		insert(db, "Blanket", false, false, 1, 5, "SP", 3, "");
		insert(db, "Block and Tackle", false, false, 1, 1, "GP", 5, "A set of pulleys with a cable threaded through them and a hook to attach to objects, a block and tackle allows you to hoist up to four times the weight you can normally lift.");
		insert(db, "Book", false, false, 1, 25, "GP", 5, "A book might contain poetry, historical accounts, information pertaining to a particular field or lore, diagrams and notes on gnomish contraptions, or just about anything else that can be represented using text or pictures.");
		insert(db, "Glass Bottle", false, false, 1, 2, "GP", 2, "");
		insert(db, "Bucket", false, false, 1, 5, "CP", 2, "");
		insert(db, "Caltrops - bag of 20", true, false, 1, 1, "GP", 2, "As an action, you can spread a single bag of caltrops to cover a 5-foot-square area. Any creature that enters the area must succeed a DC 15 Dexterity saving throw or stop moving and take 1 piercing damage. Until the creature regains at least 1 hit point, its walking speed is reduced by 10 feet. A creature moving through the area at half speed doesn't need to make the saving throw.");
		insert(db, "Candle", true, false, 1, 1, "CP", 0, "For 1 hour, a candle sheds bright light in a 5-foot radius and dim light for ad additional 5 feet.");
		insert(db, "Crossbow Bolt Case", false, false, 1, 1, "GP", 1, "This wooden case can hold up to twenty crossbow bolts.");
		insert(db, "Case - map or scroll", false, false, 1, 1, "GP", 1, "This cylindrical leather case can hold up to ten rolled-up sheets of paper or five rolled-up sheets of parchment.");
		insert(db, "Chain - 10 feet", false, true, 2, 5, "GP", 10, "A chain has 10 hit points. It can be burst with a successful DC 20 Strength check.");
		insert(db, "Chalk - 1 piece", false, false, 1, 1, "CP", 0, "");
		insert(db, "Chest", false, false, 1, 5, "GP", 25, "");
		insert(db, "Climber's Kit", false, false, 1, 25, "GP", 12, "A climber's kit includes special pitons, boot tips, gloves, and a harness. You can use the climber's kit as an action to anchor yourself; when you do, you can't fall more than 25 feet from the point where you anchored yourself, and you can't climb more than 25 feet away from that point without undoing the anchor.");
		insert(db, "Clothes - common", false, true, 3, 5, "SP", 3, "");
		insert(db, "Clothes - costume", false, true, 3, 5, "GP", 4, "");
		insert(db, "Clothes - fine", false, true, 3, 15, "GP", 6, "");
		insert(db, "Clothes - traveler's", false, true, 3, 2, "GP", 4, "");
		insert(db, "Component Pouch", false, false, 1, 25, "GP", 2, "A component pouch is a small watertight leather belt pouch that has compartments to hold all the material components and other special items you need to cast your spells, except for those components that have a specific cost.");
		insert(db, "Crowbar", false, true, 2, 2, "GP", 5, "Using a crowbar grants advantage to Strength checks where the crowbar's leverage can be applied.");
		//Druidic Focus
		insert(db, "Sprig of Mistletoe - Druidic Focus", true, false, 1, 1, "GP", 0, "");
		insert(db, "Totem - Druidic Focus", true, false, 1, 1, "GP", 0, "");
		insert(db, "Wooden Staff - Druidic Focus", false, true, 2, 5, "GP", 4, "");
		insert(db, "Yew Wand - Druidic Focus", false, true, 2, 10, "GP", 1, "");
		insert(db, "Fishing Tackle", false, false, 1, 1, "GP", 4, "This kit includes a wooden rod, silken line, corkwood bobbers, steel hooks, lead sinkers, velvet lures, and narrow netting.");
		insert(db, "Flask / Tankard", false, false, 1, 2, "CP", 1, "");
		insert(db, "Grappling Hook", false, true, 2, 2, "GP", 4, "");
		insert(db, "Hammer", false, true, 2, 1, "GP", 3, "");
		insert(db, "Sledge Hammer", false, true, 2, 2, "GP", 10, "");
		insert(db, "Healer's Kit", true, false, 1, 1, "EP", 0.3, "This kit is a leather pouch containing bandages, salves, and splints. As an action, you can expend/use the kit to stabilize a creature that has 0 hit points, without needing to make a Wisdom (Medicine) check.");
		//Holy Symbol
		insert(db, "Amulet - Holy Symbol", false, true, 5, 5, "GP", 1, "A holy symbol is a representation of a god or pantheon. It might be an amulet depicting a symbol representing a deity, the same symbol carefully engraved or inlaid as an emblem on a shield, or a tiny box holding a fragment of a sacred relic. A cleric or a Paladin can use a holy symbol as a spellcasting focus. To use the symbol in this way, the caster must hold it in hand, wear it visibly, or bear it on a shield.");
		insert(db, "Emblem - Holy Symbol", false, true, 2, 5, "GP", 0, "A holy symbol is a representation of a god or pantheon. It might be an amulet depicting a symbol representing a deity, the same symbol carefully engraved or inlaid as an emblem on a shield, or a tiny box holding a fragment of a sacred relic. A cleric or a Paladin can use a holy symbol as a spellcasting focus. To use the symbol in this way, the caster must hold it in hand, wear it visibly, or bear it on a shield.");
		insert(db, "Reliquary - Holy Symbol", false, false, 1, 5, "GP", 2, "A holy symbol is a representation of a god or pantheon. It might be an amulet depicting a symbol representing a deity, the same symbol carefully engraved or inlaid as an emblem on a shield, or a tiny box holding a fragment of a sacred relic. A cleric or a Paladin can use a holy symbol as a spellcasting focus. To use the symbol in this way, the caster must hold it in hand, wear it visibly, or bear it on a shield.");
		insert(db, "Holy Water - flask", true, false, 1, 25, "GP", 1, "As an action, you can splash the contents of this flask onto a creature within 5 feet of you or throw it up to 20 feet, shattering it on impact. In either case, make a ranged attack against a target creature, treating the holy water as an improvised weapon. If the target is a fiend or undead, it takes 2d6 radiant damage. A cleric or paladin may create holy water by performing a special ritual. The ritual takes 1 hour to perform, uses 25gp worth of powdered silver, and requires the caster to expend a 1st-level spell slot.");
		insert(db, "Hourglass", false, false, 1, 25, "GP", 1, "");
		insert(db, "Hunting Trap", true, false, 1, 5, "GP", 25, "When you use your action to set it, this trap forms a saw-toothed steel ring that snaps shut when a creature steps on a pressure plate in the center. The trap is affixed by a heavy chain to an immobile object, such as a tree or a spike driven into the ground. A creature that steps on the plate must succeed on a DC 13 Dexterity saving throw or take 1d4 piercing damage and stop moving. Thereafter until the creature breaks free of the trap, its movement is limited by the length of the chain (typically 3 feet long). A creature can use its action to make a DC 13 Strength check, freeing itself or another creature within its reach on a success. Each failed check deals 1 piercing damage to the trapped creature.");
		insert(db, "Ink - 1 ounce bottle", true, false, 1, 10, "GP", 0, "");
		insert(db, "Ink pen", false, false, 1, 2, "CP", 0, "");
		insert(db, "Jug / Pitcher", false, false, 1, 2, "CP", 4, "");
		insert(db, "Ladder - 10-foot", false, false, 1, 1, "SP", 25, "");
		insert(db, "Lamp", false, true, 2, 5, "SP", 1, "A lamp casts bright light in a 15-foot radius and dim light for an additional 30 feet. Once lit, it burns for 6 hours on a flask (1 pint) of oil.");
		insert(db, "Lantern - bullseye", false, true, 2, 10, "GP", 2, "A bullseye lantern casts bright light in a 60-foot cone and dim light for an additional 60 feet. Once lit, it burns for 6 hours on a flask (1 pint) of oil.");
		insert(db, "Lantern - hooded", false, true, 2, 5, "GP", 2, "A hooded lantern casts bright light in a 30-foot radius and dim light for an additional 30 feet. Once lit, it burns for 6 hours on a flask (1 pint) of oil. As an action, you can lower the hood, reducing the light to dim light in a 5-foot radius.");
		insert(db, "Lock", false, false, 1, 10, "GP", 1, "A key is provided with the lock. Without the key, a creature proficient with thieves' tools can pick this lock with a successful DC 15 Dexterity check.");
		insert(db, "Magnifying Glass", false, false, 1, 100, "GP", 0, "This lens allows a closer look at small objects. It is also useful as a substitute for flint and steel when starting fires. Lighting a fire with a magnifying glass requires light as bright as sunlight to focus, tinder to ignite, and about 5 minutes for the fire to ignite. A magnifying glass grants advantage on any ability check to appraise or inspect an item that is small or highly detailed.");
		insert(db, "Manacles", false, false, 1, 2, "GP", 6, "These metal restraints can bind a Small or Medium creature. Escaping the manacles requires a successful DC 20 Dexterity check. Breaking them requires a successful DC 20 Strength check. Each set of manacles comes with one key. Without the key, a creature proficient with thieves' tools can pick the manacles' lock with a successful DC 15 Dexterity check. Manacles have 15 hit points.");
		insert(db, "Mess Kit", false, false, 1, 2, "SP", 1, "This tin box contains a cup and simple cutlery. The box clamps together, and one side can be used as a cooking pan and the other as a plate or shallow bowl.");
		insert(db, "Mirror - steel", false, false, 1, 5, "GP", 0.5, "");
		insert(db, "Oil - flask", true, false, 1, 1, "SP", 1, "Oil usually comes in a clay flask that holds 1 pint. As an action, you can splash the oil in this flask onto a creature within 5 feet of you or throw it up to 20 feet, shattering it on impact. Make a ranged attack against a target creature or object, treating the oil as an improvised weapon. On a hit, the target is covered in oil. If the target takes any fire damage before the oil dries (after 1 minute), the target takes an additional 5 fire damage from the burning oil. You can also pour a flask of oil on the ground to cover a 5-foot-square area, provided that the surface is level. If lit, the oil burns for 2 rounds and deals 5 fire damage to any creature that enters the area. A creature can take this damage only once per turn.");
		insert(db, "Paper - 1 sheet", true, false, 1, 2, "SP", 0, "");
		insert(db, "Parchment - 1 sheet", true, false, 1, 1, "SP", 0, "");
		insert(db, "Perfume - vial", true, false, 1, 5, "GP", 0, "");
		insert(db, "Miner's Pick", false, true, 2, 2, "GP", 10, "");
		insert(db, "Piton", false, false, 1, 5, "CP", 0.25, "");
		insert(db, "Poison - basic, vial", true, false, 1, 100, "GP", 0, "You can use the poison in this vial to coat one slashing or piercing weapon or up to three pieces of ammunition. Applying the poison takes an action. A creature hit by the poisoned weapon or ammunition must make a DC 10 Constitution saving throw or take 1d4 poison damage. Once applied, the poison retains potency for 1 minute before drying.");
		insert(db, "Pole - 10-foot", false, true, 2, 5, "CP", 7, "");
		insert(db, "Pot - iron", false, true, 2, 2, "GP", 10, "");
		insert(db, "Potion of Healing", true, false, 1, 50, "GP", 0.5, "A character who drinks the magical red fluid in this vial regains 2d4 + 2 hit points. Drinking or administering a potion takes an action.");
		insert(db, "Pouch", false, false, 1, 5, "SP", 1, "A cloth or leather pouch can hold up to 20 sling bullets or 50 blowgun needles, among other things. A compartmentalized pouch for holding spell components is called a component pouch.");
		insert(db, "Quiver", false, false, 1, 1, "GP", 1, "A quiver can hold up to 20 arrows.");
		insert(db, "Ram - portable", false, false, 1, 4, "GP", 35, "You can use a portable ram to break down doors. When doing so, you gain a +4 bonus on the Strength check. One other character can help you use the ram, giving you advantage on this check.");
		insert(db, "Rations - 1 day", true, false, 1, 5, "SP", 2, "Rations consist of dry foods suitable for extended travel, including jerky, dried fruit, hardtack, and nuts.");
		insert(db, "Robes", false, true, 3, 1, "GP", 4, "");
		insert(db, "Rope - hempen, 50 feet", false, true, 2, 1, "GP", 10, "Rope has 2 hit points and can be burst with a DC 17 Strength check.");
		insert(db, "Rope - silk, 50 feet", false, true, 2, 10, "GP", 5, "Rope has 2 hit points and can be burst with a DC 17 Strength check.");
		insert(db, "Sack", false, false, 1, 1, "CP", 0.5, "");
		insert(db, "Scale", false, false, 1, 5, "GP", 3, "A scale includes a small balance, pans, and a suitable assortment of weights up to 2 pounds. With it, you can measure the exact weight of small objects, such as raw precious metals or trade goods, to help determine their worth.");
		insert(db, "Sealing Wax", true, false, 1, 5, "SP", 0, "");
		insert(db, "Shovel", false, true, 2, 2, "GP", 5, "");
		insert(db, "Signal Whistle", false, false, 1, 5, "CP", 0, "");
		insert(db, "Signet Ring", false, true, 7, 5, "GP", 0, "");
		insert(db, "Soap", true, false, 1, 2, "CP", 0, "");
		insert(db, "Spellbook", false, false, 1, 50, "GP", 3, "Essential for wizards, a spellbook is a leather-bound tome with 100 blank vellum pages suitable for recording spells.");
		insert(db, "Iron Spike", true, false, 1, 1, "SP", 0.5, "");
		insert(db, "Spyglass", false, false, 1, 1000, "GP", 1, "Objects viewed through a spyglass are magnified to twice their size.");
		insert(db, "Tent - 2-person", false, false, 1, 2, "GP", 20, "A simple and portable canvas shelter, a tent sleeps two.");
		insert(db, "Tinderbox", false, false, 1, 5, "SP", 1, "This small container holds flint, fire steel, and tinder (usually dry cloth soaked in light oil) used to kindle a fire. Using it to light a torch - or anything else with abundant, exposed fuel - takes an action. Lighting any other fire takes 1 minute.");
		insert(db, "Torch", true, true, 2, 1, "CP", 1, "A torch burns for 1 hour, providing bright light in a 20-foot radius and dim light for an additional 20 feet. If you make a melee attack with a burning torch and hit, it deals 1 fire damage.");
		insert(db, "Vial", false, false, 1, 1, "GP", 0, "");
		insert(db, "Waterskin", false, false, 1, 2, "SP", 5, "");
		insert(db, "Whetstone", false, false, 1, 1, "CP", 1, "");
	}
	
	/**
	 * Order matters: the table must exist before the view that selects from it, and both before
	 * the seed rows are inserted. This leaves the database in its pre-version-17 shape, so
	 * upgradeDBVersion17 must still run before the container-aware methods are used.
	 */
	public static void initializeTable(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_VIEW);
		initializeData(db);
	}
	
	/**
	 * Reads only positions 0 to 8, so it works whether or not the container columns exist, and it
	 * always fills the container and ignore-weight flags with false, zero counts and indexes, and
	 * a null slot. Returns null when no row has the id.
	 */
	private static Gear getGearOld(int id, SQLiteDatabase db)
	{
		Gear gear = null;
		Cursor c = db.rawQuery("SELECT * FROM gearsView WHERE id=" + id + ";", null);
		
		// moveToFirst on an empty result leaves the cursor after the last row, so the isAfterLast
		// test doubles as the empty check.
		c.moveToFirst();
		if(!c.isAfterLast())
		{
			EquipmentSlotType slot = EquipSlotTypesTable.getSlotType(c.getInt(EQUIP_SLOT_ID_INDEX), db);
			gear = new Gear(
					c.getInt(ID_INDEX),
					c.getString(NAME_INDEX),
					c.getInt(COST_INDEX),
					c.getString(COST_UNITS_INDEX),
					c.getDouble(WEIGHT_INDEX),
					(c.getInt(USEABLE_INDEX) == 1),
					(c.getInt(EQUIPPABLE_INDEX) == 1),
					slot, c.getString(NOTES_INDEX), false, false, 0, 0, 0, 0, null, false);
		}
		
		c.close();
		return gear;
	}
	
	/**
	 * Sets only the isContainer flag; ignoreWeight keeps its DEFAULT 0 from the upgrade.
	 */
	private static void updateContainerStatus(SQLiteDatabase db, int id, boolean isContainer)
	{
		db.execSQL("UPDATE gears SET isContainer=" + (isContainer ? "1" : "0") + " WHERE itemId=" + id + ";");
	}
	
	/**
	 * Adds the two columns with DEFAULT 0, so existing rows start as non-containers that do not
	 * ignore content weight. The old view is dropped and rebuilt because its select list cannot
	 * gain columns in place. Only after that do the item updates run, since they write
	 * isContainer.
	 */
	public static void upgradeDBVersion17(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE gears ADD COLUMN isContainer integer DEFAULT 0;");
		db.execSQL("ALTER TABLE gears ADD COLUMN ignoreWeight integer DEFAULT 0;");
		db.execSQL("DROP VIEW IF EXISTS gearsView");
		db.execSQL(CREATE_VIEW_VERSION_17);
		
		// The numeric arguments are item ids whose rows become containers and get capacity text
		// added to their notes; an id with no gear row updates nothing and its note additions are
		// skipped by addToNote.
		upgradeItemVersion17(db, 28, "1 cubic foot/30 pounds of gear", "You can also strap items, such as a bedroll or a coil of rope to the outside of a backpack.");
		upgradeItemVersion17(db, 30, "40 gallons of liquid, 4 cubic feet solid", "");
		upgradeItemVersion17(db, 31, "2 cubic feet/40 pounds of gear", "");
		upgradeItemVersion17(db, 37, "1.5 pints of liquid", "");
		upgradeItemVersion17(db, 38, "3 gallons of liquid, 0.5 cubic feet solid", "");
		upgradeItemVersion17(db, 45, "12 cubic feet/300 pounds of gear", "");
		upgradeItemVersion17(db, 58, "1 pint liquid", "");
		upgradeItemVersion17(db, 71, "1 gallon liquid", "");
		upgradeItemVersion17(db, 89, "1 gallon liquid", "");
		upgradeItemVersion17(db, 91, "0.2 cubic feet/6 pounds of gear", "");
		upgradeItemVersion17(db, 98, "1 cubic foot/30 pounds of gear", "");
		upgradeItemVersion17(db, 111, "4 ounces liquid", "");
		upgradeItemVersion17(db, 112, "4 pints liquid", "");
		
		//NON-TRADITIONAL CONTAINERS
		upgradeItemVersion17(db, 41, "", "");
		upgradeItemVersion17(db, 92, "", "");
		upgradeItemVersion17(db, 42, "", "");
		upgradeItemVersion17(db, 51, "", "");
	}
	
	/**
	 * The clarification is appended before the contents, so the capacity text ends the note. For
	 * example, existing notes "A" with clarification "B" and contents "C" become "A", a blank
	 * line, "B", a blank line, then "C".
	 */
	private static void upgradeItemVersion17(SQLiteDatabase db, int itemId, String contents, String additionalClarification)
	{
		updateContainerStatus(db, itemId, true);
		addToNote(db, itemId, additionalClarification);
		addToNote(db, itemId, contents);
	}
	
	/**
	 * Reads the current notes back through getGearOld rather than appending in SQL, so that a
	 * blank-line separator is inserted only when there is existing text. Empty text or a missing
	 * row leaves the database untouched.
	 */
	private static void addToNote(SQLiteDatabase db, int itemId, String toAdd)
	{
		if(toAdd.equals(""))
		{
			return;
		}
		
		Gear gear = getGearOld(itemId, db);
		if(gear == null)
		{
			return;
		}
		
		String notes = gear.getNotes();
		// Keeps an empty note from starting with blank lines: "" plus "X" gives "X", while "A"
		// plus "X" gives "A", a blank line, then "X".
		if(!notes.equals(""))
		{
			notes += "\n\n";
		}
		notes += toAdd;
		
		db.execSQL("UPDATE gears SET notes='" + Util.getSafeString(notes) + "' WHERE itemId=" + itemId + ";");
	}

	/**
	 * IF EXISTS on both statements lets this run against a database where either object is already
	 * gone.
	 */
	public static void deleteTable(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS gears");
		db.execSQL("DROP VIEW IF EXISTS gearsView");
	}
	
	/**
	 * The gears row, which references items by itemId, is deleted before its items row, using the
	 * same 5 passed to ItemsTable on insert and update.
	 */
	public static void delete(SQLiteDatabase db, int itemId)
	{
		db.execSQL("DELETE FROM gears WHERE itemId=" + itemId + ";");
		ItemsTable.deleteItem(db, itemId, 5);
	}
	
	/**
	 * Needs a cursor from the version-17 view, because it reads positions 9 and 10. Stored flags
	 * count as true only when exactly 1. The trailing constructor arguments are filled with zeros,
	 * null and false.
	 */
	private static Gear createGear(Cursor cursor, SQLiteDatabase db)
	{
		EquipmentSlotType slot = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
		Gear gear = new Gear(
				cursor.getInt(ID_INDEX),
				cursor.getString(NAME_INDEX),
				cursor.getInt(COST_INDEX),
				cursor.getString(COST_UNITS_INDEX),
				cursor.getDouble(WEIGHT_INDEX),
				(cursor.getInt(USEABLE_INDEX) == 1),
				(cursor.getInt(EQUIPPABLE_INDEX) == 1),
				slot, cursor.getString(NOTES_INDEX),
				(cursor.getInt(IS_CONTAINER_INDEX) == 1), (cursor.getInt(IGNORE_WEIGHT_INDEX) == 1),
				0, 0, 0, 0, null, false);
		return gear;
	}
	
	/**
	 * Same column reads as the short variant, but passes the caller's count, the weapon, armor and
	 * shield indexes, the EquipmentSlot and the penalty flag into Gear. pluralCount comes before
	 * weaponIndex in the Gear constructor, unlike in this parameter list.
	 */
	private static Gear createGear(Cursor cursor, SQLiteDatabase db, int weaponIndex, int armorIndex, int shieldIndex, EquipmentSlot slot, boolean hasPriorAttackPenalty, int pluralCount)
	{
		EquipmentSlotType equipSlot = EquipSlotTypesTable.getSlotType(cursor.getInt(EQUIP_SLOT_ID_INDEX), db);
		Gear gear = new Gear(
				cursor.getInt(ID_INDEX),
				cursor.getString(NAME_INDEX),
				cursor.getInt(COST_INDEX),
				cursor.getString(COST_UNITS_INDEX),
				cursor.getDouble(WEIGHT_INDEX),
				(cursor.getInt(USEABLE_INDEX) == 1),
				(cursor.getInt(EQUIPPABLE_INDEX) == 1),
				equipSlot, cursor.getString(NOTES_INDEX),
				(cursor.getInt(IS_CONTAINER_INDEX) == 1),
				(cursor.getInt(IGNORE_WEIGHT_INDEX) == 1),
				pluralCount, weaponIndex, armorIndex, shieldIndex, slot, hasPriorAttackPenalty);
		return gear;
	}
	
	/**
	 * Returns null when no gearsView row has the id; otherwise a Gear whose count, indexes and
	 * slot are left at the defaults set by createGear.
	 */
	public static Gear getGear(int id, SQLiteDatabase db)
	{
		Gear gear = null;
		Cursor c = db.rawQuery("SELECT * FROM gearsView WHERE id=" + id + ";", null);
		c.moveToFirst();
		if(!c.isAfterLast())
		{
			gear = createGear(c, db);
		}
		c.close();
		return gear;
	}
	
	/**
	 * The id is the third parameter here, after weaponIndex, unlike the two-argument getGear. A
	 * missing id gives null, and the extra arguments are used only when a row is found.
	 */
	public static Gear getGear(SQLiteDatabase db, int weaponIndex, int id, int armorIndex, int shieldIndex, EquipmentSlot slot, boolean hasPriorAttackPenalty, int pluralCount)
	{
		Gear item = null;
		Cursor c = db.rawQuery("SELECT * FROM gearsView WHERE id=" + id + ";", null);
		
		c.moveToFirst();
		
		if(!c.isAfterLast())
		{
			item = createGear(c, db, weaponIndex, armorIndex, shieldIndex, slot, hasPriorAttackPenalty, pluralCount);
		}
		
		c.close();
		return item;
	}
	
	/**
	 * Selecting only id and name puts them at positions 0 and 1, which match ID_INDEX and
	 * NAME_INDEX. Rows come back in whatever order the view yields them, and the result is an
	 * empty list when there are no gears.
	 */
	public static List<ListObject> getGears(SQLiteDatabase db)
	{
		List<ListObject> gears = new ArrayList<ListObject>();
		Cursor c = db.rawQuery("SELECT id, name FROM gearsView;", null);
		
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			gears.add(new ListObject(c.getInt(ID_INDEX), c.getString(NAME_INDEX)));
			c.moveToNext();
		}
		
		c.close();
		return gears;
	}
	
	/**
	 * Each non-null argument adds one condition, joined with AND in the order useable, equippable,
	 * isContainer, name. For example, isUseable 1 and name "rope" give " WHERE useable=1 AND name
	 * LIKE '%rope%'". All nulls give no WHERE and every id. The Integer filters are compared
	 * directly against the stored 1 or 0 flags.
	 */
	public static List<Integer> getFilteredIds(SQLiteDatabase db, Integer isUseable, Integer isEquippable, Integer isContainer, String name)
	{
		List<Integer> filtered = new ArrayList<Integer>();
		String where = "";
		
		if(isUseable != null)
		{
			where = " WHERE useable=" + isUseable.toString();
		}
		
		if(isEquippable != null)
		{
			if(where.equals(""))
			{
				where = " WHERE equippable=";
			}
			else
			{
				where += " AND equippable=";
			}
			where += isEquippable.toString();
		}
		
		if(isContainer != null)
		{
			if(where.equals(""))
			{
				where = " WHERE isContainer=";
			}
			else
			{
				where += " AND isContainer=";
			}
			where += isContainer.toString();
		}
		
		// Substring match: the text is wrapped in % on both sides, so an empty name matches every
		// row while still adding a condition.
		if(name != null)
		{
			if(where.equals(""))
			{
				where = " WHERE ";
			}
			else
			{
				where += " AND ";
			}
			where += "name LIKE '%" + Util.getSafeString(name) + "%'";
		}
		
		// Sorting by name with COLLATE NOCASE orders the ids case-insensitively, so callers get a
		// display order rather than id order.
		Cursor c = db.rawQuery("SELECT id FROM gearsView" + where + " ORDER BY name COLLATE NOCASE;", null);
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			filtered.add(c.getInt(0));
			c.moveToNext();
		}
		
		c.close();
		return filtered;
	}
	
	/**
	 * Looks for a stored gear equal to the given one in name, flags, cost, units, weight and
	 * notes, and in the container and ignore-weight settings taken from its category. Returns null
	 * for null input or no match.
	 */
	public static Gear findPerfectMatch(SQLiteDatabase db, Gear gear)
	{
		if(gear == null)
		{
			return null;
		}
		
		// The container and ignore-weight flags are read from the category, not from the Gear
		// itself.
		GearCategory cat = gear.getCategory();
		Cursor c = db.rawQuery(
				"SELECT * FROM gearsView WHERE " +
				"name='" + Util.getSafeString(gear.getName()) + "' AND " +
				"useable=" + (gear.isUseable() ? 1 : 0) + " AND " +
				"equippable=" + (gear.isEquippable() ? 1 : 0) + " AND " +
				"cost=" + gear.getCost() + " AND " +
				"costUnits='" + Util.getSafeString(gear.getCostUnits()) + "' AND " +
				"weight=" + gear.getWeight() + " AND " +
				"notes='" + Util.getSafeString(gear.getNotes()) + "' AND " +
				"isContainer=" + (cat.isContainer() ? 1 : 0) + " AND " +
				"ignoreWeight=" + (cat.isIgnoreWeightOfContents() ? 1 : 0) + ";", null);
		c.moveToFirst();
		
		List<Gear> matches = new ArrayList<Gear>();
		Gear match;
		while(!c.isAfterLast())
		{
			// This check depends only on the passed gear's category slot type, not on the current
			// row. It therefore admits every SQL match when EquipSlotTypesTable finds that slot
			// type, and none when it does not. equipSlotTypeId itself is not part of the WHERE
			// clause.
			if(EquipSlotTypesTable.findPerfectMatch(db, cat.getEquipmentSlotType()) != null)
			{
				match = createGear(c, db);
				matches.add(match);
			}
			c.moveToNext();
		}
		
		c.close();
		
		if(matches.size() == 0)
		{
			return null;
		}
		
		// When several rows are identical in every compared column, the first one in query order
		// is returned.
		return matches.get(0);
	}
}
