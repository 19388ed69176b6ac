/*
 * Stores each weapon as an item row, created through ItemsTable, plus a weapons row keyed by the
 * same itemId. weaponsView joins the item name and the category's columns from
 * weaponCategoriesView with the per-weapon values. insert creates the item first to obtain the id,
 * and delete removes property links, then the weapon row, then the item. Reads run SELECT * on the
 * view and map fixed column positions into Weapon, pulling properties, category and ammo through
 * the other table classes. findPerfectMatch searches for a stored weapon equal to a given one
 * field by field.
 */
package com.elvelia.ddnext.db.tables.weapons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.items.ItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

public class WeaponsTable
{
	/**
	 * ammoId, rangeNormal, rangeLong and the two versatile columns hold per-weapon values; 0 means
	 * the category's value applies, as the NULLIF(..., 0) tests in findPerfectMatch assume.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " +
			 							     "weapons (" +
			 							     "itemId integer primary key not null, " +
			 							     "categoryId integer not null, " +
			 							     "attackModifier integer not null, " +
			 							     "damageModifier integer not null, " +
			 							     "cost integer not null, " +
			 							     "costUnits text not null, " +
			 							     "weight numeric not null, " +
			 							     "notes text not null, " +
			 							     "ammoId integer not null, " +
			 							     "rangeNormal integer not null, " +
			 							     "rangeLong integer not null, " +
			 							     "versatileDamageDice integer not null, " + 
											 "versatileDamageDiceSize integer not null, " +
			 							     Util.foreignKey("itemId", "items", "id", true) +
			 							     Util.foreignKey("categoryId", "weaponCategoriesView", "id", false) +
			 							     ");";
	
	/**
	 * Column positions 0 to 26 must stay in step with the *_INDEX constants and the literal
	 * indexes in both createWeapon methods. Category values sit at 12 to 16, and the weapon's own
	 * overrides are aliased modified* at 22 to 26, so inserting or reordering a column shifts
	 * every reader.
	 */
	public static final String CREATE_VIEW = "CREATE VIEW weaponsView AS " + 
			 							    "SELECT weapons.itemId AS id, " + 
			 							    "items.name, " + 
			 							    "weapons.categoryId, " + 
			 							    "weaponCategoriesView.category, " +
			 							    "weaponCategoriesView.weaponTypeId, " +
			 							    "weaponCategoriesView.equipSlotId, " + 
			 							    "weaponCategoriesView.melee, " + 
			 							    "weapons.attackModifier, " + 
			 							    "weaponCategoriesView.damageDice, " + 
			 							    "weaponCategoriesView.damageDiceSize, " + 
			 							    "weapons.damageModifier, " + 
			 							    "weaponCategoriesView.damageType, " + 
			 							    "weaponCategoriesView.ammoId, " + 
			 							    "weaponCategoriesView.rangeNormal, " + 
			 							    "weaponCategoriesView.rangeLong, " + 
			 							    "weaponCategoriesView.versatileDamageDice, " + 
			 							    "weaponCategoriesView.versatileDamageDiceSize, " + 
			 							    "weapons.cost, " + 
			 							    "weapons.costUnits, " + 
			 							    "weapons.weight, " + 
			 							    "weaponCategoriesView.notes AS categoryNotes, " + 
			 							    "weapons.notes, " + 
			 							    "weapons.ammoId AS modifiedAmmoId, " + 
			 							    "weapons.rangeNormal AS modifiedRangeNormal, " + 
			 							    "weapons.rangeLong AS modifiedRangeLong, " +
			 							    "weapons.versatileDamageDice AS modifiedVersatileDamageDice, " + 
			 							    "weapons.versatileDamageDiceSize AS modifiedVersatileDamageDiceSize FROM " + 
			 							    Util.join("items", "id", "weapons", "itemId") +
			 							    Util.continueJoin("weapons", "categoryId", "weaponCategoriesView", "id") +
			 								";";
	
	private static WeaponsTable context = null;
	
	/**
	 * Same lazy static instance as WeaponTypesTable: the constructor stores itself in context.
	 */
	public static WeaponsTable getContext()
	{
		if (context == null)
		{
			new WeaponsTable();
		}
		return context;
	}
	
	public WeaponsTable()
	{
		context = this;
	}
	
	public static int insert(SQLiteDatabase dbase, String name, int categoryId, int attackModifier, int damageModifier, int cost, 
			                 String costUnits, double weight, String notes, int ammoId, int rangeNormal, int rangeLong, 
			                 int versatileDamageDice, int versatileDamageDiceSize)
	{
		// The item row is created first because its generated id becomes the weapons row's primary
		// key, and that same id is returned.
		int itemId = ItemsTable.insert(dbase, 2, name);
		
		dbase.execSQL("INSERT INTO weapons " +
				 	  "(itemId, categoryId, attackModifier, damageModifier, cost, costUnits, weight, notes, ammoId, rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize) " +
				 	  "VALUES (" + itemId +
				 	  ", " + categoryId +
				 	  ", " + attackModifier +
				 	  ", " + damageModifier +
				 	  ", " + cost + 
				 	  ", '" + Util.getSafeString(costUnits) + "'" +
				 	  ", " + weight +  
				 	  ", '" + Util.getSafeString(notes) + "'" +
				 	  ", " + ammoId +
				 	  ", " + rangeNormal +
				 	  ", " + rangeLong +
				 	  ", " + versatileDamageDice +
				 	  ", " + versatileDamageDiceSize + ");");
		
		return itemId;
	}
	
	public static void update(SQLiteDatabase dbase, int itemId, String name, int categoryId, int attackModifier, 
			                  int damageModifier, int cost, String costUnits, double weight, String notes, int ammoId, 
			                  int rangeNormal, int rangeLong, int versatileDamageDice, int versatileDamageDiceSize)
	{
		// The item row is renamed and then the weapon row is rewritten; itemId itself never
		// changes.
		ItemsTable.update(dbase, itemId, 2, name);
		
		dbase.execSQL("UPDATE weapons" + 
				 	  " SET categoryId=" + categoryId + 
				 	  ", attackModifier=" + attackModifier + 
				 	  ", damageModifier=" + damageModifier + 
				 	  ", cost=" + cost +
				 	  ", costUnits='" + Util.getSafeString(costUnits) + "'" +
				 	  ", weight=" + weight + 
				 	  ", notes='" + Util.getSafeString(notes) + "'" +
				 	  ", ammoId=" + ammoId + 
				 	  ", rangeNormal=" + rangeNormal + 
				 	  ", rangeLong=" + rangeLong + 
				 	  ", versatileDamageDice=" + versatileDamageDice + 
				 	  ", versatileDamageDiceSize=" + versatileDamageDiceSize + 
				 	  " WHERE itemId=" + itemId + ";");
	}
	
	public static void updateFromBasicWeapon(SQLiteDatabase dbase, int itemId, String name, int categoryId, int attackModifier, 
			                                 int damageModifier, int cost, String costUnits, double weight, String notes, 
			                                 int ammoId, int rangeNormal, int rangeLong, int versatileDamageDice, 
			                                 int versatileDamageDiceSize)
	{
		// Removes the weaponCategories row keyed by this item, renames the item, and inserts a new
		// weapons row under the same id; since itemId is the weapons primary key, no weapons row
		// may exist for it yet.
		dbase.execSQL("DELETE FROM weaponCategories " +
					  "WHERE itemId=" + itemId + ";");
		
		ItemsTable.update(dbase, itemId, 2, name);
		
		dbase.execSQL("INSERT INTO weapons " +
				 	  "(itemId, categoryId, attackModifier, damageModifier, cost, costUnits, weight, notes, ammoId, rangeNormal, rangeLong, versatileDamageDice, versatileDamageDiceSize) " +
				 	  "VALUES (" + itemId +
				 	  ", " + categoryId +
				 	  ", " + attackModifier +
				 	  ", " + damageModifier +
				 	  ", " + cost + 
				 	  ", '" + Util.getSafeString(costUnits) + "'" +
				 	  ", " + weight +  
				 	  ", '" + Util.getSafeString(notes) + "'" +
				 	  ", " + ammoId +
				 	  ", " + rangeNormal +
				 	  ", " + rangeLong +
				 	  ", " + versatileDamageDice +
				 	  ", " + versatileDamageDiceSize + ");");
	}
	
	public static void initializeTable(SQLiteDatabase dbase)
	{
		// The view is created after the table because it selects from weapons; unlike the other
		// tables here, no seed rows are added.
		dbase.execSQL(CREATE_TABLE);
		dbase.execSQL(CREATE_VIEW);
	}
	
	public static void upgradeDBVersion13(SQLiteDatabase dbase)
	{
		Cursor cursor = dbase.rawQuery("SELECT itemId, categoryId " +
					  				   "FROM weapons;", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			final int itemId = cursor.getInt(0);
			final int categoryId = cursor.getInt(1);
			// Removes each weapon whose categoryId is 0 or equals its own itemId, e.g. a row with
			// itemId 205 and categoryId 205 is deleted, while itemId 205 with categoryId 12 is
			// kept.
			if ((itemId == categoryId) || (categoryId == 0))
			{
				// delete also removes the weapon's property links and its item row, not just the
				// weapons row.
				delete(dbase, itemId);
			}
		}
		cursor.close();
	}
	
	public static void deleteTable(SQLiteDatabase dbase)
	{
		dbase.execSQL("DROP TABLE IF EXISTS weapons");
		dbase.execSQL("DROP VIEW IF EXISTS weaponsView");
	}
	
	public static void delete(SQLiteDatabase dbase, int itemId)
	{
		// Property links and the weapon row both point at the item, so they are removed before
		// ItemsTable deletes the item itself.
		dbase.execSQL("DELETE FROM weaponProperties " +
				 	  "WHERE itemId=" + itemId + ";");
		dbase.execSQL("DELETE FROM weapons " +
				 	  "WHERE itemId=" + itemId + ";");
		ItemsTable.deleteItem(dbase, itemId, 2);
	}
	
	public static Weapon createWeapon(Cursor cursor, SQLiteDatabase dbase)
	{
		// Costs one extra query per weapon, reading the view column 0 id from
		// weaponPropertiesView.
		List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(0), dbase);
    	
    	// The literal indexes follow the view layout: category from 2, attack modifier 7, damage
    	// modifier 10, cost 17 to 19, notes 21, ammo from the override id at 22, and the raw
    	// overrides 23 to 26, so a 0 override stays 0 here. The trailing equipment arguments are
    	// fixed at 0, null and false.
    	return new Weapon(cursor.getInt(0),
	     				  cursor.getString(1),
	     				  WeaponCategoriesTable.getWeaponCategory(cursor.getInt(2), dbase),
	     				  cursor.getInt(7),
	     				  cursor.getInt(10),
	     				  cursor.getInt(17),
	     				  cursor.getString(18),
	     				  cursor.getDouble(19),
	     				  cursor.getString(21),
	     				  properties,
	     				  AmmoCategoriesTable.getAmmo(cursor.getInt(22), dbase),
	     				  cursor.getInt(23),
	     				  cursor.getInt(24),
	     				  cursor.getInt(25),
	     				  cursor.getInt(26),
	     				  0,
	     				  0,
	     				  0,
	     				  0,
	     				  null,
	     				  false,
	     				  false,
	     				  false);
	}
	
	public static Weapon createWeapon(Cursor cursor, SQLiteDatabase dbase, int primaryEquipSlotId, 
			                          int secondaryEquipSlotId, int quantity, EquipmentSlot heldInSlot,
			                          boolean requiresTwoHands, boolean isShield, boolean isWorn, int equipCategoryId)
	{
		List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(0), dbase);

		// Same mapping as the other createWeapon, but the caller supplies the equipment fields;
		// equipCategoryId is the last parameter here yet goes ahead of the slot ids in the Weapon
		// argument order.
		return new Weapon(cursor.getInt(0),
	     				  cursor.getString(1),
	     				  WeaponCategoriesTable.getWeaponCategory(cursor.getInt(2), dbase),
	     				  cursor.getInt(7),
	     				  cursor.getInt(10),
	     				  cursor.getInt(17),
	     				  cursor.getString(18),
	     				  cursor.getDouble(19),
	     				  cursor.getString(21),
	     				  properties,
	     				  AmmoCategoriesTable.getAmmo(cursor.getInt(22), dbase),
	     				  cursor.getInt(23),
	     				  cursor.getInt(24),
	     				  cursor.getInt(25),
	     				  cursor.getInt(26),
	     				  equipCategoryId,
	     				  primaryEquipSlotId,
	     				  secondaryEquipSlotId,
	     				  quantity,
	     				  heldInSlot,
	     				  requiresTwoHands,
	     				  isShield,
	     				  isWorn);
	}
	
	/**
	 * Named positions in weaponsView; findPerfectMatch uses these, while createWeapon uses the
	 * equal literal numbers.
	 */
	private static final int ID_INDEX =                            0;
	private static final int NAME_INDEX =		                   1;	
	private static final int CATEGORY_ID_INDEX =				   2;
	private static final int CATEGORY_INDEX =				       3;
	private static final int WEAPON_TYPE_ID_INDEX =			       4;
	private static final int EQUIP_SLOT_ID_INDEX =			       5;
	private static final int MELEE_INDEX =					       6;
	private static final int ATTACK_MODIFIER_INDEX =		       7;
	private static final int DAMAGE_DICE_INDEX =			       8;
	private static final int DAMAGE_DICE_SIZE_INDEX =	           9;
	private static final int DAMAGE_MODIFIER_INDEX =		       10;
	private static final int DAMAGE_TYPE_INDEX =			       11;
	private static final int AMMO_ID_INDEX =				       12;
	private static final int RANGE_NORMAL_INDEX =			       13;
	private static final int RANGE_LONG_INDEX =				       14;
	private static final int VERSATILE_DAMAGE_DICE_INDEX =	       15;
	private static final int VERSATILE_DAMAGE_DICE_SIZE_INDEX =    16;
	private static final int COST_INDEX =					       17;
	private static final int COST_UNITS_INDEX =			           18;
	private static final int WEIGHT_INDEX =				           19;
	private static final int CATEGORY_NOTES_INDEX =			       20;
	private static final int NOTES_INDEX =					       21;
	private static final int MODIFIED_AMMO_ID_INDEX =			   22;
	private static final int MODIFIED_RANGE_NORMAL_INDEX =		   23;
	private static final int MODIFIED_RANGE_LONG_INDEX =		   24;
	private static final int MODIFIED_VERSATILE_DAMAGE_DICE_INDEX =25;
	private static final int MODIFIED_VERSATILE_DAMAGE_DICE_SIZE_INDEX=26;
	
	public static Weapon getWeapon(int itemId, SQLiteDatabase dbase)
	{
		// An id with no view row returns null instead of failing, because the cursor is checked
		// before reading.
		Cursor cursor = dbase.rawQuery("SELECT * " + 
				 					   "FROM weaponsView " +
				 					   "WHERE id=" + itemId + ";", null);
		cursor.moveToFirst();
		Weapon weapon = null;
		if (!cursor.isAfterLast())
		{
			weapon = createWeapon(cursor, dbase);
		}
		cursor.close();
		
		return weapon;
	}
	
	public static Weapon getWeapon(SQLiteDatabase dbase, int primaryEquipSlotId, int itemId, int secondaryEquipSlotId, 
			                       int weaponQuantity, EquipmentSlot heldInSlot, boolean requiresTwoHands, 
			                       boolean isShield, boolean isWorn, int equipCategoryId)
	{
		// Parameter order differs from the other getWeapon: dbase comes first and
		// primaryEquipSlotId comes before itemId.
		Cursor cursor = dbase.rawQuery("SELECT * " + 
				 					   "FROM weaponsView " +
				 					   "WHERE id=" + itemId + ";", null);
		cursor.moveToFirst();
		Weapon weapon = null;
		if (!cursor.isAfterLast())
		{
			weapon = createWeapon(cursor, dbase, primaryEquipSlotId, secondaryEquipSlotId, weaponQuantity, 
						  		  heldInSlot, requiresTwoHands, isShield, isWorn, equipCategoryId);
		}
		cursor.close();
		
		return weapon;
	}
	
	public static String getWeaponName(int itemId, SQLiteDatabase dbase)
	{
		Cursor cursor = dbase.rawQuery("SELECT name " + 
				 					   "FROM weaponsView " +
				 					   "WHERE id=" + itemId + ";", null);
		// Reads the first row unchecked, so itemId must exist in weaponsView.
		cursor.moveToFirst();
		String name = cursor.getString(0);
		cursor.close();
		
		return name;
	}
	
	public static List<Weapon> getWeapons(SQLiteDatabase dbase)
	{
		List<Weapon> weapons = new ArrayList<Weapon>();
		Cursor cursor = dbase.rawQuery("SELECT * " + 
				   					   "FROM weaponsView;", null);
		// One view query, plus the property, category and ammo queries that createWeapon runs for
		// each row.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			weapons.add(createWeapon(cursor, dbase));
		}
		cursor.close();
		
		return weapons;
	}

	public static List<ListObject> getWeaponsByCategoryId(SQLiteDatabase dbase, int categoryId)
	{
		List<ListObject> objects = new ArrayList<ListObject>();
		// Sorted by name with NOCASE collation, so "axe" and "Axe" sort together regardless of
		// case.
		Cursor cursor = dbase.rawQuery("SELECT id, name " +
				 					   "FROM weaponsView " +
				 					   "WHERE categoryId=" + categoryId + " " + 
				 					   "ORDER BY name COLLATE NOCASE;", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			objects.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
		}
		cursor.close();
		
		return objects;
	}
	
	private static boolean hasProperty(Weapon weapon, int propertyId)
	{
		boolean hasProperty = false;
		// Linear scan; setting i to the size ends the loop after the first hit.
		for (int i = 0; i < weapon.getProperties().size(); i++)
		{
			if (weapon.getProperties().get(i).getId() == propertyId)
			{
				hasProperty = true;
				i = weapon.getProperties().size();
			}
		}
		return hasProperty;
	}
	
	public static Weapon findPerfectMatch(SQLiteDatabase dbase, Weapon weapon)
	{
		if (weapon == null)
		{
			return null;
		}
		
		// property ids: 11 versatile, 1 ammunition, 9 thrown
		boolean hasVersatileProperty = hasProperty(weapon, 11);
		boolean hasAmmoProperty = hasProperty(weapon, 1);
		boolean isRanged = (!weapon.isMelee() || hasProperty(weapon, 9));
		// The SQL narrows candidates by name, modifiers, cost, units, weight and notes; category,
		// ammo and properties are checked in Java below.
		String where = "SELECT * FROM weaponsView" +
				   		" WHERE " + 
				   		"name='" + Util.getSafeString(weapon.getName()) + "'" + 
				   		" AND attackModifier=" + weapon.getAttackModifier() + 
				   		" AND damageModifier=" + weapon.getDamageModifier();
		// Ranges are compared only for ranged or thrown weapons. IFNULL(NULLIF(override, 0),
		// categoryValue) uses the override unless it is 0 or null: with modifiedRangeNormal 0 and
		// rangeNormal 20, the value compared is 20.
		if (isRanged)
		{
			where += " AND IFNULL(NULLIF(modifiedRangeNormal, 0), rangeNormal)=" + weapon.getRangeNormal() + " AND IFNULL(NULLIF(modifiedRangeLong, 0), rangeLong)=" + weapon.getRangeLong(); 
		}
		// Versatile dice are compared the same way, and only when the versatile property is
		// present.
		if (hasVersatileProperty)
		{
			where += " AND IFNULL(NULLIF(modifiedVersatileDamageDice, 0), versatileDamageDice)=" + weapon.getVersatileDamageDice() + " AND IFNULL(NULLIF(modifiedVersatileDamageDiceSize, 0), versatileDamageDiceSize)=" + weapon.getVersatileDamageDiceSize();
		}
		where += " AND cost=" + weapon.getCost() + 
				 " AND costUnits='" + Util.getSafeString(weapon.getCostUnits()) + "'" + 
				 " AND weight=" + weapon.getWeight() + 
				 " AND notes='" + Util.getSafeString(weapon.getNotes()) + "';";
		
	    Cursor cursor = dbase.rawQuery(where, null);
		cursor.moveToFirst();
		
		List<Weapon> weapons = new ArrayList<Weapon>();
		while (!cursor.isAfterLast())
		{
			// Each candidate's stored property list is loaded so Util.isPerfectMatch can compare
			// it with the argument's list.
			List<ListObject> properties = WeaponPropertiesTable.getPropertiesByItemId(cursor.getInt(0), dbase);
			AmmoCategory ammoCategory = null;
			if (hasAmmoProperty)
			{
				// The argument's ammo and category are resolved to stored rows through their own
				// findPerfectMatch; a null result rejects the row.
				ammoCategory = AmmoCategoriesTable.findPerfectMatch(dbase, weapon.getAmmo());
			}
			WeaponCategory category = WeaponCategoriesTable.findPerfectMatch(dbase, weapon.getCategory());
			// An ammo id of 0 on the weapon row means it uses its category's ammo.
			int rowAmmoId = cursor.getInt(MODIFIED_AMMO_ID_INDEX) != 0 ? cursor.getInt(MODIFIED_AMMO_ID_INDEX) : cursor.getInt(AMMO_ID_INDEX);

			// A row matches only if its category resolves to the row's category, its ammo resolves to
			// the row's ammo where the ammunition property is present, and its property set equals
			// the argument's.
			if ((!hasAmmoProperty || ((ammoCategory != null) && (rowAmmoId == ammoCategory.getId()))) && 
				(category != null) && (cursor.getInt(CATEGORY_ID_INDEX) == category.getId()) &&
				Util.isPerfectMatch(properties, weapon.getProperties()))
			{
				weapons.add(createWeapon(cursor, dbase));
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		if (weapons.size() == 0)
		{
			return null;
		}
		// With several matching rows the first is returned; with none, null.
		return weapons.get(0);
	}
}
