/*
 * Keeps the list of game conditions in SQLite, each row holding a name and a multi-line
 * description. initializeTable creates the table and seeds fifteen rows whose ids follow insertion
 * order. The upgrade methods later rewrite some of those rows by fixed id, so they depend on that
 * seeding order staying the same. Reads return either one full Condition for an id or id/name
 * pairs for a list. The description text is stored exactly as written, including its bullet
 * characters and newline separators.
 */
package com.elvelia.ddnext.db.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Condition;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class ConditionsTable {
	/**
	 * Shared instance. The constructor stores itself here, and getContext builds one when the
	 * field is still empty.
	 */
	private static ConditionsTable context;
	
	public static ConditionsTable getContext() {
		if (context == null)
			new ConditionsTable();
		return context;
	}
	
	public ConditionsTable() {
		context = this;
	}

	public final static String CREATE_TABLE = "CREATE TABLE conditions (" +
		      "id integer primary key autoincrement, " +
		      "name text not null, " +
			  "description text not null" +
		      ");";
	
	/**
	 * Both strings pass through Util.getSafeString before being quoted into the statement. The
	 * returned id comes from Util.getNewId for the conditions table.
	 */
	public static int insert(SQLiteDatabase db, String name, String description) {
		db.execSQL("INSERT INTO conditions (name, description) " +
				"VALUES ('" + Util.getSafeString(name) + "', " +
							 "'" + Util.getSafeString(description) + "');");
		return Util.getNewId(db, "conditions");
	}
	
	/**
	 * Overwrites both name and description together, so a caller that only changes the text must
	 * still pass the current name.
	 */
	public static void update(SQLiteDatabase db, int id, String name, String description) {
		db.execSQL("UPDATE conditions SET " +
				"name='" + Util.getSafeString(name) + "', " +
				"description='" + Util.getSafeString(description) + "' " + 
				"WHERE id=" + id + ";");
	}
	
	/**
	 * The order matters. On a fresh table autoincrement assigns ids 1 to 15 in this sequence,
	 * giving Grappled 5, Petrified 9 and Restrained 12. The upgrade methods below address rows by
	 * exactly those ids.
	 */
	public static void initializeData(SQLiteDatabase db) {
		// Each description is a list of rules. Every rule starts with the bullet character and is
		// separated from the next by a newline.
		insert(db, "Blinded", "\u2022 A blinded creature can't see and automatically fails any ability check that requires sight.\n\u2022 Attack rolls against the creature have advantage, and the creature's attack rolls have disadvantage.");		
		insert(db, "Charmed", "\u2022 A charmed creature can't attack the charmer or target the charmer with harmful abilities or magical effects.\n\u2022 The charmer has advantage on any ability check to interact socially with the creature.");
		insert(db, "Deafened", "\u2022 A deafened creature can't hear and automatically fails any ability check that requires hearing.");
		// Long descriptions are split across concatenated literals only for source layout. The
		// stored value is one string.
		insert(db, "Frightened", "\u2022 A frightened creature has disadvantage on ability checks and attack rolls while the source of its fear is within line of sight.\n" +
				"\u2022 The creature can't willing move closer to the source of its fear.");
		insert(db, "Grappled", "\u2022 A grappled creature's speed becomes 0, and it can't benefit from any bonus to its speed.\n" +
				"\u2022 The condition ends if the grappler is incapacitated.\n" +
				"\u2022 The condition also ends if an effect removes the grappled creature from the reach of the grappler or grappling effect, such as when a creature is hurled away by " +
				"the thuderwave spell.");
		insert(db, "Incapacitated", "\u2022 An incapacitated creature can't take actions or reactions.");
		insert(db, "Invisible", "\u2022 An invisible creature is impossible to see without the aid of magic or a special sense. For the purpose of " +
				"hiding, the creature is heavily obscured. The creature's location can be detected by any noise it makes or any tracks it leaves.\n" +
				"\u2022 Attack rolls against the creature have disadvantage, and the creature's attack rolls have advantage.");
		insert(db, "Paralyzed", "\u2022 A paralyzed creature is incapacitated and can't move or speak.\n\u2022 The creature automatically fails Strength and Dexterity saving throws.\n" +
		"\u2022 Attack rolls against the creature have advantage.\n\u2022 Any attack that hits the creature is a critical hit if the attacker is within 5 feet of the creature.");
		insert(db, "Petrified", "\u2022 A petrified creature is transformed, along with any nonmagical object it is wearing or carrying, into solid inanimate substance (usually stone). " +
				"Its weight increases by a factor of ten, and it ceases aging.\n" +
				"\u2022 The creature is incapacitated, can't move or speak, and is unaware of its surroundings.\n" +
				"\u2022 Attack rolls agains the creature have advantage.\n" +
				"\u2022The creature automatically fails Strength and Dexterity saving throws.\n" +
				"\u2022 The creature has resistance to all damage.\n" +
				"\u2022 The creature is immune to poison and disease, although a poison or disease already in its system is suspended, not neutralized.");
		insert(db, "Poisoned", "\u2022 A poisoned creature has disadvantage on attack rolls and ability checks.");
		insert(db, "Prone", "\u2022 A prone creature's only movement option is to crawl, unless it stands up and thereby ends the condition.\n" +
				"\u2022 The creature has disadvantage on attack rolls.\n" +
				"\u2022 An attack roll against the creature has advantage if the attacker is within 5 feet of the creature. Otherwise, the attack roll has disadvantage.");
		insert(db, "Restrained", "\u2022 A restrained creature's speed becomes 0, and it can't benefit from any bonus to its speed.\n" +
				"\u2022 Attack rolls against the creature have advantage.\n" +
				"\u2022 The creature has disadvantage on Dexterity saving throws.");
		insert(db, "Stunned", "\u2022 A stunned creature is incapacitated, can't move, and can speak only falteringly.\n" +
				"\u2022 The creature automatically fails Strength and Dexterity saving throws.\n" +
				"\u2022 Attack rolls against the creature have advantage.");
		insert(db, "Unconscious", "\u2022 An unconscious creature is incapacitated, can't move or speak, and is unaware of its surroundings.\n" +
				"\u2022 The creature drops whatever it's holding and falls prone.\n" +
				"\u2022The creature automatically fails Strength and Dexterity saving throws.\n" +
				"\u2022 Attack rolls against the creature have advantage.\n" +
				"\u2022 Any attack that hits the creature is a critical hit if the attacker is within 5 feet of the creature.");
		// Unlike the other rows, Exhaustion is plain prose without bullets. Its two paragraphs are
		// separated by a blank line, made by the double newline.
		insert(db, "Exhaustion", "Some special abilities and environmental hazards, such as starvation and the long-term effects of freezing or scorching temperatures, can lead to " +
				"a special condition called exhaustion. Exhaustion is measured in six levels. " +
				"An effect can give a creature one or more levels of exhaustion, " +
				"as specified in the effect's description. " +
				"If an already exhausted creature suffers another effect that causes exhaustion, its current level of exhaustion increases by the amount " +
				"specified in the effect's description. " +
				"A creature suffers the effect of its current level of exhaustion as well as all lower levels.\n\n" +

				"An effect that removes exhaustion reduces its level as specified in the effect's description, with all exhaustion effects ending if a creature's exhaustion level is reduced below 1. " +
				"Finishing a long rest reduces a creature's exhaustion level by 1, provided that the creature has also ingested some food and drink.");
	}
	
	public static void initializeTable(SQLiteDatabase db) {
		// Creates before seeding, because the inserts need the table to exist. Calling this on a
		// database that already has the table fails at the CREATE statement.
		db.execSQL(CREATE_TABLE);
		initializeData(db);
	}
	
	/**
	 * Replaces the text of rows 5 and 9 in place. On a database seeded by initializeData these are
	 * Grappled and Petrified. Each name is written back with its current value, so in effect only
	 * the description changes.
	 */
	public static void upgradeDBVersion17(SQLiteDatabase db) {
		// Update the grappled description
		update(db, 5, "Grappled", "\u2022 A grappled creature's speed becomes 0, and it can't benefit from any bonus to its speed.\n" +
				"\u2022 The condition ends if the grappler is incapacitated.\n" +
				"\u2022 The condition also ends if an effect removes the grappled creature from the reach of the grappler or grappling effect, such as when a creature is hurled away by the " +
				"thunderwave spell.");
		
		// Update the petrified description
		update(db, 9, "Petrified", "\u2022 A petrified creature is transformed, along with any nonmagical object it is wearing or carrying, into a solid inanimate substance (usually stone). " +
		"Its weight increases by a factor of ten, and it ceases aging.\n" +
		"\u2022 The creature is incapacitated, can't move or speak, and is unaware of its surroundings.\n" +
		"\u2022 Attack rolls against the creature have advantage.\n" +
		"\u2022The creature automatically fails Strength and Dexterity saving throws.\n" +
		"\u2022 The creature has resistance to all damage.\n" +
		"\u2022 The creature is immune to poison and disease, although a poison or disease already in its system is suspended, not neutralized.");
	}
	
	/**
	 * Replaces the description of row 12, which is Restrained on a seeded database. It keeps three
	 * bullet lines, and the second one now covers attack rolls both against and by the creature.
	 */
	public static void upgradeDBVersion19(SQLiteDatabase db) {
		// Update the restrained description
		update(db, 12, "Restrained", "\u2022 A restrained creature's speed becomes 0, and it can't benefit from any bonus to its speed.\n" +
				"\u2022 Attack rolls against the creature have advantage, and the creature's attack rolls have disadvantage.\n" +
				"\u2022 The creature has disadvantage on Dexterity saving throws.");
	}
	
	/**
	 * IF EXISTS lets this run whether or not the table was ever created.
	 */
	public static void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS conditions");
	}
	
	/**
	 * Reads id, name and description by position, matching the column order declared in
	 * CREATE_TABLE, which is also the order SELECT * returns.
	 */
	private static Condition createCondition(Cursor c, SQLiteDatabase db) {
		int currCol = 0;
		return new Condition(c.getInt(currCol++),
				c.getString(currCol++),
				c.getString(currCol++));
	}
	
	/**
	 * Looks up a single row by id, moves the cursor to it, builds the Condition, and closes the
	 * cursor before returning.
	 */
	public static Condition getItem(int id, SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT * FROM conditions " +
				"WHERE id=" + id + ";", null);
		c.moveToFirst();
		Condition retval = createCondition(c, db);
		c.close();
		return retval;
	}
	
	/**
	 * Returns only id/name pairs for listing. A full description is fetched one condition at a
	 * time through getItem.
	 */
	public static List<ListObject> getConditions(SQLiteDatabase db) {
		List<ListObject> retval = new ArrayList<ListObject>();
		Cursor c = db.rawQuery("SELECT id, name FROM conditions;", null);
		c.moveToFirst();
		while(!c.isAfterLast()) {
			retval.add(new ListObject(c.getInt(0), c.getString(1)));
			c.moveToNext();
		}
		c.close();
		return retval;
	}
	
	public static boolean inUse(int id, SQLiteDatabase db) {
		return false;
	}
	
	
}
