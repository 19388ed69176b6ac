/*
 * Stores the many-to-many links between spells and classes in the SQLite table spellClasses, and
 * defines a view, spellClassesView, that adds each spell's name and level and each class's name.
 * initializeTable creates the table, then the view, then loads the built-in links through
 * initializeData, which turns spell names into ids with SpellsTable.getSpellIds;
 * upgradeDBVersion28 deletes every link and loads those built-ins again. Writes add one row per
 * spell/class pair, and the update methods replace a spell's or a class's whole set by deleting
 * and then inserting again. Reads go through the view and return ids or ListObject pairs sorted by
 * name without regard to case; the per-level lookups are also combined into ten-level nested or
 * flat lists. Every data method is static and takes the database as a parameter, so the shared
 * instance holds no table state.
 */
package com.elvelia.ddnext.db.tables.spells;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class SpellClassesTable {
	/**
	 * Holds the most recently constructed instance, because the constructor overwrites it each
	 * time one is created.
	 */
	private static SpellClassesTable context;

	/**
	 * Creates an instance only when none exists yet, which works because the constructor stores
	 * itself in context; calling it again returns the same object until someone calls new
	 * SpellClassesTable() directly.
	 */
	public static SpellClassesTable getContext() {
		if (context == null) new SpellClassesTable();
		return context;
	}

	/**
	 * Each construction replaces the shared instance, so a direct call to new changes what
	 * getContext returns from then on.
	 */
	public SpellClassesTable() {
		context = this;
	}

	/**
	 * Each row is one spell/class pair, and both columns are required. This class does not check
	 * for an existing pair before inserting, so inserting the same pair twice leads to duplicate
	 * rows and then to duplicate entries in every query result.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE spellClasses (" +
		"spellId integer not null, " +
		"classId integer not null, " +
		Util.foreignKey("spellId", "spells", "id", true) +
		Util.foreignKey("classId", "classes", "id", false) +
		");";

	/**
	 * The read methods below depend on these column aliases (spellName, spellLevel, className)
	 * together with spellId and classId. Renaming any of them means changing the SQL strings in
	 * getFilteredIds, getAllClassesBySpell and getAllSpellsByClass as well.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW spellClassesView AS " +
		"SELECT spellClasses.spellId, spells.name AS spellName, spells.level AS spellLevel, " +
		"spellClasses.classId, classes.name AS className " +
		"FROM " +
		Util.join("spells", "id", "spellClasses", "spellId") +
		Util.continueJoin("spellClasses", "classId", "classes", "id") +
		";";

	/**
	 * Builds the statement by joining the two int values into the SQL text. Because they are
	 * primitive ints, the text can only contain digits and a minus sign. Each call writes exactly
	 * one row.
	 */
	public static void insert(SQLiteDatabase database, int spellId, int classId) {
		database.execSQL("INSERT INTO spellClasses (spellId, classId) VALUES (" +
			spellId + ", " + classId + ");");
	}

	/**
	 * Links one spell to every class id in the list, in list order, with one INSERT per element.
	 * An empty list writes nothing; a null list throws at size().
	 */
	public static void insertBySpell(SQLiteDatabase database, int spellId, List<Integer> classIds) {
		for (int i = 0; i < classIds.size(); i++) {
			insert(database, spellId, classIds.get(i));
		}
	}

	/**
	 * Mirrors insertBySpell with the roles swapped: the one class id is paired with each spell id
	 * in turn. An empty list writes nothing.
	 */
	public static void insertByClass(SQLiteDatabase database, int classId, List<Integer> spellIds) {
		for (int i = 0; i < spellIds.size(); i++) {
			insert(database, spellIds.get(i), classId);
		}
	}

	/**
	 * Replaces a spell's full set of classes. The delete must run first, because doing it after
	 * the inserts would also remove the new rows. An empty list leaves the spell with no classes.
	 * This method opens no transaction, so the two steps run as separate statements.
	 */
	public static void updateBySpell(SQLiteDatabase database, int spellId, List<Integer> classIds) {
		deleteSpell(spellId, database);
		insertBySpell(database, spellId, classIds);
	}

	/**
	 * Replaces a class's full set of spells by deleting every row for classId and then inserting
	 * one row per spell id. For example, with old links {4, 7} and a new list [7, 9], the class
	 * ends up linked to 7 and 9.
	 */
	public static void updateByClass(SQLiteDatabase database, int classId, List<Integer> spellIds) {
		deleteClass(classId, database);
		insertByClass(database, classId, spellIds);
	}

	// Each call links one built-in class id to a group of spells looked up by name
	private static void initializeData(SQLiteDatabase database) {
		// getSpellIds looks names up in the database at call time, so the spells table must
		// already hold these rows when this runs. The name list is a chain of single-quoted SQL
		// string literals separated by commas.
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Dancing Lights', 'Light', 'Mage Hand', 'Mending', " +
				"'Message', 'Minor Illusion', 'Prestidigitation', " +
				"'True Strike', 'Vicious Mockery'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Animal Friendship', 'Bane', 'Charm Person', " +
				"'Comprehend Languages', 'Cure Wounds', 'Detect Magic', " +
				"'Disguise Self', 'Faerie Fire', 'Feather Fall', " +
				"'Healing Word', 'Heroism', 'Hideous Laughter', 'Identify', " +
				"'Illusory Script', 'Longstrider', 'Silent Image', 'Sleep', " +
				"'Speak with Animals', 'Thunderwave', 'Unseen Servant'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Animal Messenger', 'Blindness/Deafness', 'Calm Emotions', " +
				"'Detect Thoughts', 'Enhance Ability', 'Enthrall', 'Heat Metal', " +
				"'Hold Person', 'Invisibility', 'Knock', 'Lesser Restoration', " +
				"'Locate Animals or Plants', 'Locate Object', 'Magic Mouth', " +
				"'See Invisibility', 'Shatter', 'Silence', 'Suggestion', " +
				"'Zone of Truth'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Bestow Curse', 'Clairvoyance', 'Dispel Magic', 'Fear', " +
				"'Glyph of Warding', 'Hypnotic Pattern', 'Major Image', " +
				"'Nondetection', 'Plant Growth', 'Sending', 'Speak with Dead', " +
				"'Speak with Plants', 'Stinking Cloud', 'Tiny Hut', 'Tongues'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Compulsion', 'Confusion', 'Dimension Door', " +
				"'Freedom of Movement', 'Greater Invisibility', " +
				"'Hallucinatory Terrain', 'Locate Creature', 'Polymorph'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Animate Objects', 'Awaken', 'Dominate Person', 'Dream', " +
				"'Geas', 'Greater Restoration', 'Hold Monster', 'Legend Lore', " +
				"'Mass Cure Wounds', 'Mislead', 'Modify Memory', 'Planar Binding', " +
				"'Raise Dead', 'Scrying', 'Seeming', 'Teleportation Circle'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Eyebite', 'Find the Path', 'Guards and Wards', " +
				"'Irresistible Dance', 'Mass Suggestion', " +
				"'Programmed Illusion', 'True Seeing'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Arcane Sword', 'Etherealness', 'Forcecage', " +
				"'Magnificent Mansion', 'Mirage Arcane', 'Project Image', " +
				"'Regenerate', 'Resurrection', 'Symbol', 'Teleport'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Dominate Monster', 'Feeblemind', 'Glibness', 'Mind Blank', " +
				"'Power Word Stun'")
		);
		insertByClass(
			database, 2,
			SpellsTable.getSpellIds(database,
				"'Foresight', 'Power Word Kill', 'True Polymorph'")
		);
		// Calls for the same class id add to the rows the earlier calls wrote, because
		// insertByClass never deletes. Splitting one class's spells across several calls changes
		// only how the lists are grouped, not what ends up in the table.
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Guidance', 'Light', 'Mending', 'Resistance', 'Sacred Flame', " +
				"'Spare the Dying', 'Thaumaturgy'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Bane', 'Bless', 'Command', 'Create or Destroy Water', " +
				"'Cure Wounds', 'Detect Evil and Good', 'Detect Magic', " +
				"'Detect Poison and Disease', 'Guiding Bolt', 'Healing Word', " +
				"'Inflict Wounds', 'Protection from Evil and Good', " +
				"'Purify Food and Drink', 'Sanctuary', 'Shield of Faith'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Aid', 'Augury', 'Blindness/Deafness', 'Calm Emotions', " +
				"'Continual Flame', 'Enhance Ability', 'Find Traps', " +
				"'Gentle Repose', 'Hold Person', 'Lesser Restoration', " +
				"'Locate Object', 'Prayer of Healing', 'Protection from Poison', " +
				"'Silence', 'Spiritual Weapon', 'Warding Bond', 'Zone of Truth'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Animate Dead', 'Beacon of Hope', 'Bestow Curse', 'Clairvoyance', " +
				"'Create Food and Water', 'Daylight', 'Dispel Magic', " +
				"'Glyph of Warding', 'Magic Circle', 'Mass Healing Word', " +
				"'Meld into Stone', 'Protection from Energy', 'Remove Curse', " +
				"'Revivify', 'Sending', 'Speak with Dead', 'Spirit Guardians', " +
				"'Tongues', 'Water Walk'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Banishment', 'Control Water', 'Death Ward', 'Divination', " +
				"'Freedom of Movement', 'Guardian of Faith', " +
				"'Locate Creature', 'Stone Shape'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Commune', 'Contagion', 'Dispel Evil and Good', 'Flame Strike', " +
				"'Geas', 'Greater Restoration', 'Hallow', 'Insect Plague', " +
				"'Legend Lore', 'Mass Cure Wounds', 'Planar Binding', " +
				"'Raise Dead', 'Scrying'")
		);
		// The doubled quote in 'Heroes'' Feast' is how SQL writes a single apostrophe inside a
		// string literal. A single quote there would end the literal early and break the list.
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Blade Barrier', 'Create Undead', 'Find the Path', " +
				"'Forbiddance', 'Harm', 'Heal', " +
				"'Heroes'' Feast', 'Planar Ally', 'True Seeing', 'Word of Recall'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Conjure Celestial', 'Divine Word', 'Etherealness', 'Fire Storm', " +
				"'Plane Shift', 'Regenerate', 'Resurrection', 'Symbol'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Antimagic Field', 'Control Weather', 'Earthquake', 'Holy Aura'")
		);
		insertByClass(
			database, 3,
			SpellsTable.getSpellIds(database,
				"'Astral Projection', 'Gate', 'Mass Heal', 'True Resurrection'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Druidcraft', 'Guidance', 'Mending', " +
				"'Poison Spray', 'Produce Flame', 'Resistance', 'Shillelagh'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Animal Friendship', 'Charm Person', 'Create or Destroy Water', " +
				"'Cure Wounds', 'Detect Magic', 'Detect Poison and Disease', " +
				"'Entangle', 'Faerie Fire', 'Fog Cloud', 'Goodberry', " +
				"'Healing Word', 'Jump', 'Longstrider', 'Purify Food and Drink', " +
				"'Speak with Animals', 'Thunderwave'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Animal Messenger', 'Barkskin', 'Darkvision', 'Enhance Ability', " +
				"'Find Traps', 'Flame Blade', 'Flaming Sphere', 'Gust of Wind', " +
				"'Heat Metal', 'Hold Person', 'Lesser Restoration', " +
				"'Locate Animals or Plants', 'Locate Object', 'Moonbeam', " +
				"'Pass without Trace', 'Protection from Poison', 'Spike Growth'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Call Lightning', 'Conjure Animals', 'Daylight', 'Dispel Magic', " +
				"'Meld into Stone', 'Plant Growth', 'Protection from Energy', " +
				"'Sleet Storm', 'Speak with Plants', 'Water Breathing', " +
				"'Water Walk', 'Wind Wall'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Blight', 'Confusion', " +
				"'Conjure Minor Elementals', 'Conjure Woodland Beings', " +
				"'Control Water', 'Dominate Beast', 'Freedom of Movement', " +
				"'Giant Insect', 'Hallucinatory Terrain', 'Ice Storm', " +
				"'Locate Creature', 'Polymorph', 'Stone Shape', 'Stoneskin', " +
				"'Wall of Fire'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Antilife Shell', 'Awaken', 'Commune with Nature', " +
				"'Conjure Elemental', 'Contagion', 'Geas', 'Greater Restoration', " +
				"'Insect Plague', 'Mass Cure Wounds', 'Planar Binding', " +
				"'Reincarnate', 'Scrying', 'Tree Stride', 'Wall of Stone'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Conjure Fey', 'Find the Path', 'Heal', " +
				"'Heroes'' Feast', 'Move Earth', 'Sunbeam', " +
				"'Transport via Plants', 'Wall of Thorns', 'Wind Walk'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Fire Storm', 'Mirage Arcane', " +
				"'Plane Shift', 'Regenerate', 'Reverse Gravity'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Animal Shapes', 'Antipathy/Sympathy', 'Control Weather', " +
				"'Earthquake', 'Feeblemind', 'Sunburst'")
		);
		insertByClass(
			database, 4,
			SpellsTable.getSpellIds(database,
				"'Foresight', 'Shapechange', 'Storm of Vengeance', " +
				"'True Resurrection'")
		);
		insertByClass(
			database, 7,
			SpellsTable.getSpellIds(database,
				"'Bless', 'Command', 'Cure Wounds', 'Detect Evil and Good', " +
				"'Detect Magic', 'Detect Poison and Disease', 'Divine Favor', " +
				"'Heroism', 'Protection from Evil and Good', " +
				"'Purify Food and Drink', 'Shield of Faith'")
		);
		insertByClass(
			database, 7,
			SpellsTable.getSpellIds(database,
				"'Aid', 'Branding Smite', 'Find Steed', 'Lesser Restoration', " +
				"'Locate Object', 'Magic Weapon', 'Protection from Poison', " +
				"'Zone of Truth'")
		);
		insertByClass(
			database, 7,
			SpellsTable.getSpellIds(database,
				"'Create Food and Water', 'Daylight', 'Dispel Magic', " +
				"'Magic Circle', 'Remove Curse', 'Revivify'")
		);
		insertByClass(
			database, 7,
			SpellsTable.getSpellIds(database,
				"'Banishment', 'Death Ward', 'Locate Creature'")
		);
		insertByClass(
			database, 7,
			SpellsTable.getSpellIds(database,
				"'Dispel Evil and Good', 'Geas', 'Raise Dead'")
		);
		// 'Hunter''s Mark' uses the same doubled-quote escaping, so the name is matched with one
		// apostrophe.
		insertByClass(
			database, 8,
			SpellsTable.getSpellIds(database,
				"'Alarm', 'Animal Friendship', 'Cure Wounds', 'Detect Magic', " +
				"'Detect Poison and Disease', 'Fog Cloud', 'Goodberry', " +
				"'Hunter''s Mark', 'Jump', 'Longstrider', 'Speak with Animals'")
		);
		insertByClass(
			database, 8,
			SpellsTable.getSpellIds(database,
				"'Animal Messenger', 'Barkskin', 'Darkvision', 'Find Traps', " +
				"'Lesser Restoration', 'Locate Animals or Plants', " +
				"'Locate Object', 'Pass without Trace', 'Protection from Poison', " +
				"'Silence', 'Spike Growth'")
		);
		insertByClass(
			database, 8,
			SpellsTable.getSpellIds(database,
				"'Conjure Animals', 'Daylight', 'Nondetection', 'Plant Growth', " +
				"'Protection from Energy', 'Speak with Plants', " +
				"'Water Breathing', 'Water Walk', 'Wind Wall'")
		);
		insertByClass(
			database, 8,
			SpellsTable.getSpellIds(database,
				"'Conjure Woodland Beings', 'Freedom of Movement', " +
				"'Locate Creature', 'Stoneskin'")
		);
		insertByClass(
			database, 8,
			SpellsTable.getSpellIds(database,
				"'Commune with Nature', 'Tree Stride'")
		);
		// A spell named in the lists of several class ids gets one row for each of those classes.
		// That is how a spell appears under more than one class in the read methods.
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Acid Splash', 'Chill Touch', 'Dancing Lights', " +
				"'Fire Bolt', 'Light', 'Mage Hand', 'Mending', " +
				"'Message', 'Minor Illusion', 'Poison Spray', " +
				"'Prestidigitation', 'Ray of Frost', 'Shocking Grasp', " +
				"'True Strike'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Burning Hands', 'Charm Person', " +
				"'Color Spray', 'Comprehend Languages', 'Detect Magic', " +
				"'Disguise Self', 'Expeditious Retreat', 'False Life', " +
				"'Feather Fall', 'Fog Cloud', 'Jump', 'Mage Armor', " +
				"'Magic Missile', 'Shield', 'Silent Image', 'Sleep', " +
				"'Thunderwave'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Alter Self', 'Blindness/Deafness', 'Blur', " +
				"'Darkness', 'Darkvision', 'Detect Thoughts', 'Enhance Ability', " +
				"'Enlarge/Reduce', 'Gust of Wind', 'Hold Person', 'Invisibility', " +
				"'Knock', 'Levitate', 'Mirror Image', 'Misty Step', " +
				"'Scorching Ray', 'See Invisibility', 'Shatter', 'Spider Climb', " +
				"'Suggestion', 'Web'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Blink', 'Clairvoyance', 'Counterspell', 'Daylight', " +
				"'Dispel Magic', 'Fear', 'Fireball', 'Fly', " +
				"'Gaseous Form', 'Haste', 'Hypnotic Pattern', 'Lightning Bolt', " +
				"'Major Image', 'Protection from Energy', 'Sleet Storm', " +
				"'Slow', 'Stinking Cloud', 'Tongues', 'Water Breathing', " +
				"'Water Walk'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Banishment', 'Blight', " +
				"'Confusion', 'Dimension Door', " +
				"'Dominate Beast', 'Greater Invisibility', 'Ice Storm', " +
				"'Polymorph', 'Stoneskin', " +
				"'Wall of Fire'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Animate Objects', 'Cloudkill', 'Cone of Cold', " +
				"'Creation', 'Dominate Person', 'Hold Monster', " +
				"'Insect Plague', 'Seeming', 'Telekinesis', " +
				"'Teleportation Circle', 'Wall of Stone'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Chain Lightning', 'Circle of Death', " +
				"'Disintegrate', 'Eyebite', 'Globe of Invulnerability', " +
				"'Mass Suggestion', 'Move Earth', 'Sunbeam', " +
				"'True Seeing'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Delayed Blast Fireball', 'Etherealness', " +
				"'Finger of Death', 'Fire Storm', 'Plane Shift', " +
				"'Prismatic Spray', 'Reverse Gravity', 'Teleport'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Dominate Monster', 'Earthquake', 'Incendiary Cloud', " +
				"'Power Word Stun', 'Sunburst'")
		);
		insertByClass(
			database, 10,
			SpellsTable.getSpellIds(database,
				"'Gate', 'Meteor Swarm', 'Power Word Kill', " +
				"'Time Stop', 'Wish'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Chill Touch', 'Eldritch Blast', 'Mage Hand', " +
				"'Minor Illusion', 'Poison Spray', 'Prestidigitation', " +
				"'True Strike'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Charm Person', 'Comprehend Languages', " +
				"'Expeditious Retreat', 'Hellish Rebuke', " +
				"'Illusory Script', 'Protection from Evil and Good', " +
				"'Unseen Servant'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Darkness', 'Enthrall', " +
				"'Hold Person', 'Invisibility', 'Mirror Image', " +
				"'Misty Step', 'Ray of Enfeeblement', " +
				"'Shatter', 'Spider Climb', 'Suggestion'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Counterspell', 'Dispel Magic', " +
				"'Fear', 'Fly', 'Gaseous Form', " +
				"'Hypnotic Pattern', 'Magic Circle', " +
				"'Major Image', 'Remove Curse', " +
				"'Tongues', 'Vampiric Touch'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Banishment', 'Blight', " +
				"'Dimension Door', 'Hallucinatory Terrain'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Contact Other Plane', 'Dream', " +
				"'Hold Monster', 'Scrying'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Circle of Death', 'Conjure Fey', " +
				"'Create Undead', 'Eyebite', 'Flesh to Stone', " +
				"'Mass Suggestion', 'True Seeing'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Etherealness', 'Finger of Death', " +
				"'Forcecage', 'Plane Shift'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Demiplane', 'Dominate Monster', " +
				"'Feeblemind', 'Glibness', 'Power Word Stun'")
		);
		insertByClass(
			database, 11,
			SpellsTable.getSpellIds(database,
				"'Astral Projection', 'Foresight', " +
				"'Imprisonment', 'Power Word Kill', 'True Polymorph'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Acid Splash', 'Chill Touch', 'Dancing Lights', " +
				"'Fire Bolt', 'Light', 'Mage Hand', 'Mending', " +
				"'Message', 'Minor Illusion', 'Poison Spray', " +
				"'Prestidigitation', 'Ray of Frost', 'Shocking Grasp', " +
				"'True Strike'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Alarm', 'Burning Hands', 'Charm Person', " +
				"'Color Spray', 'Comprehend Languages', 'Detect Magic', " +
				"'Disguise Self', 'Expeditious Retreat', 'False Life', " +
				"'Feather Fall', 'Find Familiar', 'Floating Disk', " +
				"'Fog Cloud', 'Grease', 'Hideous Laughter', 'Identify', " +
				"'Illusory Script', 'Jump', 'Longstrider', 'Mage Armor', " +
				"'Magic Missile', 'Protection from Evil and Good', " +
				"'Shield', 'Silent Image', 'Sleep', 'Thunderwave', " +
				"'Unseen Servant'")
		);
		// 'Arcanist''s Magic Aura' relies on the same SQL apostrophe escaping as the other names
		// that contain a quote.
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Acid Arrow', 'Alter Self', " +
				"'Arcane Lock', 'Arcanist''s Magic Aura', " +
				"'Blindness/Deafness', 'Blur', 'Continual Flame', " +
				"'Darkness', 'Darkvision', 'Detect Thoughts', " +
				"'Enlarge/Reduce', 'Flaming Sphere', 'Gentle Repose', " +
				"'Gust of Wind', 'Hold Person', 'Invisibility', " +
				"'Knock', 'Levitate', 'Locate Object', " +
				"'Magic Mouth', 'Magic Weapon', " +
				"'Mirror Image', 'Misty Step', 'Ray of Enfeeblement', " +
				"'Rope Trick', 'Scorching Ray', 'See Invisibility', " +
				"'Shatter', 'Spider Climb', 'Suggestion', 'Web'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Animate Dead', 'Bestow Curse', 'Blink', " +
				"'Clairvoyance', 'Counterspell', " +
				"'Dispel Magic', 'Fear', 'Fireball', " +
				"'Fly', 'Gaseous Form', 'Glyph of Warding', " +
				"'Haste', 'Hypnotic Pattern', 'Lightning Bolt', " +
				"'Magic Circle', 'Major Image', " +
				"'Nondetection', 'Phantom Steed', 'Protection from Energy', " +
				"'Remove Curse', 'Sending', 'Sleet Storm', " +
				"'Slow', 'Stinking Cloud', 'Tiny Hut', 'Tongues', " +
				"'Vampiric Touch', 'Water Breathing'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Arcane Eye', 'Banishment', 'Black Tentacles', " +
				"'Blight', 'Confusion', 'Conjure Minor Elementals', " +
				"'Control Water', 'Dimension Door', 'Fabricate', " +
				"'Faithful Hound', 'Fire Shield', " +
				"'Greater Invisibility', 'Hallucinatory Terrain', 'Ice Storm', " +
				"'Locate Creature', 'Phantasmal Killer', 'Polymorph', " +
				"'Private Sanctum', 'Resilient Sphere', 'Secret Chest', " +
				"'Stone Shape', 'Stoneskin', 'Wall of Fire'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Animate Objects', 'Arcane Hand', 'Cloudkill', " +
				"'Cone of Cold', 'Conjure Elemental', 'Contact Other Plane', " +
				"'Creation', 'Dominate Person', 'Dream', 'Geas', 'Hold Monster', " +
				"'Legend Lore', 'Mislead', 'Modify Memory', 'Passwall', " +
				"'Planar Binding', 'Scrying', 'Seeming', 'Telekinesis', " +
				"'Telepathic Bond', 'Teleportation Circle', 'Wall of Force', " +
				"'Wall of Stone'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Chain Lightning', 'Circle of Death', 'Contingency', " +
				"'Create Undead', 'Disintegrate', 'Eyebite', " +
				"'Flesh to Stone', 'Freezing Sphere', 'Globe of Invulnerability', " +
				"'Guards and Wards', 'Instant Summons', 'Irresistible Dance', " +
				"'Magic Jar', 'Mass Suggestion', " +
				"'Move Earth', 'Programmed Illusion', " +
				"'Sunbeam', 'True Seeing', 'Wall of Ice'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Arcane Sword', 'Delayed Blast Fireball', " +
				"'Etherealness', 'Finger of Death', 'Forcecage', " +
				"'Magnificent Mansion', " +
				"'Mirage Arcane', 'Plane Shift', 'Prismatic Spray', " +
				"'Project Image', 'Reverse Gravity', 'Sequester', " +
				"'Simulacrum', 'Symbol', 'Teleport'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Antimagic Field', 'Antipathy/Sympathy', " +
				"'Clone', 'Control Weather', 'Demiplane', 'Dominate Monster', " +
				"'Feeblemind', 'Incendiary Cloud', " +
				"'Maze', 'Mind Blank', 'Power Word Stun', " +
				"'Sunburst'")
		);
		insertByClass(
			database, 12,
			SpellsTable.getSpellIds(database,
				"'Astral Projection', 'Foresight', " +
				"'Gate', 'Imprisonment', 'Meteor Swarm', " +
				"'Power Word Kill', 'Prismatic Wall', " +
				"'Shapechange', 'Time Stop', 'True Polymorph', " +
				"'Weird', 'Wish'")
		);
	}

	/**
	 * The order is required: the view reads spellClasses, and initializeData writes into it, so
	 * the table has to exist before either step.
	 */
	public static void initializeTable(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);
		database.execSQL(CREATE_VIEW);
		initializeData(database);
	}

	/**
	 * Removes every link, including any added through insert or the update methods, and then
	 * writes only the built-in set again. The table and view definitions are not touched.
	 */
	public static void upgradeDBVersion28(SQLiteDatabase database) {
		database.execSQL("DELETE FROM spellClasses;");
		initializeData(database);
	}

	/**
	 * Only the table is dropped here. IF EXISTS makes the call succeed when the table is already
	 * gone. The view spellClassesView is not dropped by this statement.
	 */
	public static void deleteTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS spellClasses");
	}

	/**
	 * Removes every class link for one spell. The parameter order (id, then database) is the
	 * reverse of the insert methods, and updateBySpell calls it in that order.
	 */
	public static void deleteSpell(int spellId, SQLiteDatabase database) {
		database.execSQL("DELETE FROM spellClasses WHERE spellId=" + spellId + ";");
	}

	/**
	 * Removes every spell link for one class. A class id with no rows deletes nothing and does not
	 * fail.
	 */
	public static void deleteClass(int classId, SQLiteDatabase database) {
		database.execSQL("DELETE FROM spellClasses WHERE classId=" + classId + ";");
	}

	/**
	 * Narrows the given spell ids to the ones linked to classId and sorts them by spell name,
	 * ignoring case. For example, ids [5, 9, 12] with class links to 9 and 12 only returns those
	 * two, ordered by their names. A null classId becomes the text null in the SQL, and
	 * classId=null matches no rows.
	 */
	public static List<Integer> getFilteredIds(SQLiteDatabase database, List<Integer> ids, Integer classId) {
		List<Integer> returnList = new ArrayList<>();

		// Util.whereInIds turns the id list into the parenthesised IN operand. COLLATE NOCASE
		// makes names that differ only in case sort together.
		String sql = "SELECT spellId FROM spellClassesView" +
			" WHERE classId=" + classId +
			" AND spellId IN " + Util.whereInIds(ids) +
			" ORDER BY spellName COLLATE NOCASE;";

		// Each cursor is closed right after it is read. When there are no rows, moveToFirst fails,
		// isAfterLast is already true, and the method returns an empty list.
		Cursor c = database.rawQuery(sql, null);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			returnList.add(c.getInt(0));
		}
		c.close();

		return returnList;
	}

	/**
	 * Returns the classes linked to one spell as pairs of class id and class name, sorted by class
	 * name without regard to case. A spell with no links gives an empty list.
	 */
	public static List<ListObject> getAllClassesBySpell(SQLiteDatabase database, int spellId) {
		List<ListObject> returnList = new ArrayList<>();

		String sql = "SELECT classId, className" +
			" FROM spellClassesView" +
			" WHERE spellId=" + spellId +
			" ORDER BY className COLLATE NOCASE;";

		Cursor c = database.rawQuery(sql, null);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			// Column 0 is classId and column 1 is className, which matches the order of the SELECT
			// above.
			returnList.add(new ListObject(c.getInt(0), c.getString(1)));
		}
		c.close();

		return returnList;
	}

	/**
	 * Returns one class's spells at exactly one level, as pairs of spell id and spell name sorted
	 * by name without regard to case. The level is compared to the spellLevel column taken from
	 * the spells table.
	 */
	public static List<ListObject> getAllSpellsByClass(SQLiteDatabase database, int classId, int lvl) {
		List<ListObject> returnList = new ArrayList<>();

		String sql = "SELECT spellId, spellName" +
			" FROM spellClassesView" +
			" WHERE classId=" + classId +
			" AND spellLevel=" + lvl +
			" ORDER BY spellName COLLATE NOCASE;";

		Cursor c = database.rawQuery(sql, null);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			returnList.add(new ListObject(c.getInt(0), c.getString(1)));
		}
		c.close();

		return returnList;
	}

	/**
	 * Makes ten queries, one per level from 0 through 9, and adds each result in that order. Index
	 * i of the outer list therefore always holds the level-i spells, and it is an empty list when
	 * there are none. The outer list always has ten entries. Spells whose level is outside 0–9 are
	 * not included.
	 */
	public static List<List<ListObject>> getAllSpellsByClass(SQLiteDatabase database, int classId) {
		List<List<ListObject>> returnList = new ArrayList<>();

		returnList.add(getAllSpellsByClass(database, classId, 0));
		returnList.add(getAllSpellsByClass(database, classId, 1));
		returnList.add(getAllSpellsByClass(database, classId, 2));
		returnList.add(getAllSpellsByClass(database, classId, 3));
		returnList.add(getAllSpellsByClass(database, classId, 4));
		returnList.add(getAllSpellsByClass(database, classId, 5));
		returnList.add(getAllSpellsByClass(database, classId, 6));
		returnList.add(getAllSpellsByClass(database, classId, 7));
		returnList.add(getAllSpellsByClass(database, classId, 8));
		returnList.add(getAllSpellsByClass(database, classId, 9));

		return returnList;
	}

	/**
	 * Appends every element of list2 to the end of list1, keeping its order. list1 is changed in
	 * place, and list2 is left as it is.
	 */
	private static void joinList(List<ListObject> list1, List<ListObject> list2) {
		for (int i = 0; i < list2.size(); i++) {
			list1.add(list2.get(i));
		}
	}

	/**
	 * Uses the same ten per-level queries as the nested version but joins them into one list.
	 * Spells are grouped by level from 0 up and sorted by name within each level. For example,
	 * level-0 spells B and a, then level-1 spell C, give [a, B, C].
	 */
	public static List<ListObject> getAllSpellsByClassFlat(SQLiteDatabase database, int classId) {
		List<ListObject> returnList = new ArrayList<>();

		joinList(returnList, getAllSpellsByClass(database, classId, 0));
		joinList(returnList, getAllSpellsByClass(database, classId, 1));
		joinList(returnList, getAllSpellsByClass(database, classId, 2));
		joinList(returnList, getAllSpellsByClass(database, classId, 3));
		joinList(returnList, getAllSpellsByClass(database, classId, 4));
		joinList(returnList, getAllSpellsByClass(database, classId, 5));
		joinList(returnList, getAllSpellsByClass(database, classId, 6));
		joinList(returnList, getAllSpellsByClass(database, classId, 7));
		joinList(returnList, getAllSpellsByClass(database, classId, 8));
		joinList(returnList, getAllSpellsByClass(database, classId, 9));

		return returnList;
	}
}
