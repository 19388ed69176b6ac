/*
 * Resolves one imported equipment item against the local database while a character is being
 * imported. The item can reuse a perfect match, reuse a match the user selected, overwrite the
 * selected match, or be saved as a new record. getLabel is the only place that builds
 * equipmentObject from importInfo, so it must run before getInfo, updateCharacter or importItem,
 * which all read that field. importItem and updateCharacter dispatch on the equipment type to
 * per-type helpers. For items being written, the set…Dependencies helpers find or insert the
 * related category, type, slot and ammo records before the item or its category is saved.
 */
package com.elvelia.ddnext.controllers.importing;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.importing.importing_character.ImportCharacterPage;
import com.elvelia.ddnext.controllers.player_mode.infos.ItemInfo;
import com.elvelia.ddnext.db.tables.EquipSlotTypesTable;
import com.elvelia.ddnext.db.tables.ammos.AmmoCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorCategoriesTable;
import com.elvelia.ddnext.db.tables.armors.ArmorTypesTable;
import com.elvelia.ddnext.db.tables.mounts.MountCategoriesTable;
import com.elvelia.ddnext.db.tables.tools.ToolCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponCategoriesTable;
import com.elvelia.ddnext.db.tables.weapons.WeaponTypesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.ArmorType;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlotType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Tool.ToolCategoryType;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Items.Weapon.WeaponType;
import com.elvelia.ddnext.model.ListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every per-type import and update helper uses the same decision order. A perfectMatch wins first.
 * Next, useMatch checked with a selectedMatch reuses that record unchanged. Otherwise the imported
 * object is written, taking the selected match's id when replaceMatch is checked and 0 when it is
 * not.
 */
public class ItemImportingMatch extends ImportingMatch {
	// -------- Constructor --------
	public ItemImportingMatch(LinearLayout layout, LayoutInflater inflater, DDNextDriveImport importInfo, List<DDNextDriveImport> possibleMatchList, DDNextDriveImport perfectMatch, ImportCharacterPage importCharacterPage) {
		super(layout, inflater, importInfo, possibleMatchList, perfectMatch);
		// May be null; importItem checks it before sending its callback.
		this.importCharacterPage = importCharacterPage;
	}



	// -------- ImportingMatch Implementation --------
	@Override
	public View getInfo() {
		// Shows the object built by getLabel; before getLabel has run, equipmentObject is still
		// null.
		return ItemInfo.getInfo(layout, inflater, equipmentObject);
	}

	@Override
	public List<ListObject> getPossibleMatchesSource() {
		// Maps each candidate to a ListObject holding only its id and name; an empty candidate
		// list gives an empty result.
		List<ListObject> possibleMatchesSource = new ArrayList<>();
		for (int i=0; i<possibleMatchesList.size(); i++)
			possibleMatchesSource.add(new ListObject(((EquipmentObject)possibleMatchesList.get(i)).getId(), ((EquipmentObject) possibleMatchesList.get(i)).getName()));
		return possibleMatchesSource;
	}

	@Override
	public View getPossibleMatchInfo(DDNextDriveImport ddndi) {
		// Renders a candidate with the same ItemInfo view as the imported item, so the two can be
		// compared side by side.
		return ItemInfo.getInfo(layout, inflater, (EquipmentObject) ddndi);
	}

	@Override
	public String getLabel() {
		// Rebuilds equipmentObject from importInfo on every call, which discards any object that
		// updateCharacter assigned earlier.
		equipmentObject = Util.convertImportItemToEquipmentObject(importInfo);
		return equipmentObject.getName();
	}

	/**
	 * Returns the record the character should point to: the existing match, or the freshly saved
	 * import. This differs from importItem, which returns only an id. Unknown types give null.
	 */
	@Override
	public DDNextDriveImport updateCharacter(SQLiteDatabase db) {
		// Each branch also reassigns equipmentObject to the resolved object, so calls made
		// afterwards see that object instead of the converted import.
		switch (equipmentObject.getEquipmentType()) {
			case BASIC_WEAPON:												return updateCharacterBasicWeapon(db);
			case WEAPON:													return updateCharacterWeapon(db);
			case BASIC_ARMOR:												return updateCharacterBasicArmor(db);
			case ARMOR:														return updateCharacterArmor(db);
			case GEAR:														return updateCharacterGear(db);
			case TOOL:														return updateCharacterTool(db);
			case BASIC_AMMO:												return updateCharacterBasicAmmo(db);
			case AMMO:														return updateCharacterAmmo(db);
			case BASIC_MOUNT:												return updateCharacterBasicMount(db);
			case MOUNT:														return updateCharacterMount(db);
			default: break;
		}
		return null;
	}



	// -------- Member Functions --------
	//	*** Public ***
	@Override
	public int importItem(SQLiteDatabase db) {
		// Captured before dispatch, because the helpers below call setId on equipmentObject before
		// saving.
		int characterItemId = equipmentObject.getCharacterItemId();

		int ret;
		switch (equipmentObject.getEquipmentType()) {
			case BASIC_WEAPON:												ret = importBasicWeapon(); break;
			case WEAPON:													ret = importWeapon(); break;
			case BASIC_ARMOR:												ret = importBasicArmor(); break;
			case ARMOR:														ret = importArmor(); break;
			case GEAR:														ret = importGear(); break;
			case TOOL:														ret = importTool(); break;
			case BASIC_AMMO:												ret = importBasicAmmo(); break;
			case AMMO:														ret = importAmmo(); break;
			case BASIC_MOUNT:												ret = importBasicMount(); break;
			case MOUNT:														ret = importMount(); break;
			// -1 is the failure value; the Weapon, Armor, Ammo and Mount helpers also return it
			// when the imported item has no category to fall back on.
			default:														ret = -1; break;
		}

		// The page is notified on every branch, a perfect match included.
		if (importCharacterPage != null)
			importCharacterPage.importCallback(ret, characterItemId);

		return ret;
	}

	//	*** Private ***
	private int importBasicWeapon() {
		// Writes through the application database held by MainActivity, not through the db passed
		// to importItem.
		SQLiteDatabase db = MainActivity.getContext().getDB();

		// Both reuse branches return an existing id without writing anything.
		if (perfectMatch != null)
			return ((BasicWeapon)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((BasicWeapon)selectedMatch).getId();
		// When replacing, the selected record's id is kept; otherwise the id is 0, the same value
		// importAsNew passes.
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicWeapon)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		WeaponCategory weaponCategory = ((BasicWeapon)equipmentObject).getCategory();
		setWeaponCategoryDependencies(weaponCategory, db);

		// For a basic weapon the row written is its WeaponCategory, and that save's return value
		// becomes the imported id.
		return weaponCategory.save(db);
	}
	private DDNextDriveImport updateCharacterBasicWeapon(SQLiteDatabase db) {
		// Mirrors importBasicWeapon, except that the new-record branch keeps the saved object
		// rather than an id. The AsNew helper writes the save result back into the category.
		if (perfectMatch != null)
			equipmentObject = (BasicWeapon) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (BasicWeapon) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicWeapon)selectedMatch).getId() : 0;
			equipmentObject = importBasicWeaponAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static void setWeaponCategoryDependencies(WeaponCategory weaponCategory, SQLiteDatabase db) {
		// An unmatched weapon type falls back to the record fetched with id 1. It is never
		// inserted from the import.
		WeaponType weapontType = WeaponTypesTable.findPerfectMatch(db, weaponCategory.getWeaponType());
		if (weapontType == null)
			weaponCategory.setWeaponType(WeaponTypesTable.getWeaponType(1, db));
		else
			weaponCategory.setWeaponType(weapontType);

		// An unmatched slot type falls back to slot type id 2.
		EquipmentSlotType equipmentSlotType = EquipSlotTypesTable.findPerfectMatch(db, weaponCategory.getEquipmentSlotType());
		if (equipmentSlotType == null)
			weaponCategory.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(2, db));
		else
			weaponCategory.setEquipmentSlotType(equipmentSlotType);

		// Ammo is resolved only when the category's ammo already has a positive id. Example: ammo
		// id 0 skips the lookup and leaves the category's ammo untouched.
		if (weaponCategory.getAmmo().getId() > 0) {
			AmmoCategory ammoCategory = AmmoCategoriesTable.findPerfectMatch(db, weaponCategory.getAmmo());
			// When no stored ammo category matches, the imported one is inserted. Its id is reset
			// to 0 first, then replaced by the id that save returns, so later saves reference the
			// stored row.
			if (ammoCategory == null) {
				ammoCategory = weaponCategory.getAmmo();
				if (ammoCategory != null) {
					ammoCategory.setId(0);
					ammoCategory.setId(ammoCategory.save(db));
				}
			}
			weaponCategory.setAmmo(ammoCategory);
		}
	}

	private int importWeapon() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((Weapon)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((Weapon)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Weapon)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		Weapon weapon = (Weapon)equipmentObject;
		// A weapon whose category can be neither matched nor taken from the import is not saved.
		if (!setWeaponDependencies(weapon, db)) return -1;
		return weapon.save(db);
	}
	/**
	 * Same decision order as importWeapon. Here importWeaponAsNew can return null, and this method
	 * then returns that null.
	 */
	private DDNextDriveImport updateCharacterWeapon(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (Weapon) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (Weapon) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Weapon)selectedMatch).getId() : 0;
			equipmentObject = importWeaponAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static boolean setWeaponDependencies(Weapon weapon, SQLiteDatabase db) {
		// Prefers an existing stored category. If there is none, the imported category is inserted
		// with id 0 after its own type, slot and ammo have been resolved, so the weapon then
		// refers to a saved category id.
		WeaponCategory weaponCategory = WeaponCategoriesTable.findPerfectMatch(db, weapon.getCategory());
		if (weaponCategory == null) {
			weaponCategory = weapon.getCategory();
			if (weaponCategory == null)
				return false;
			weaponCategory.setId(0);
			setWeaponCategoryDependencies(weaponCategory, db);
			weaponCategory.setId(weaponCategory.save(db));
		}
		weapon.setCategory(weaponCategory);

		// Values equal to the category's are stored as 0, so only values that differ stay on the
		// weapon. Example: category normal range 80 and weapon 80 gives 0; a weapon with 100 keeps
		// 100.
		if (weapon.getRangeLong() == weaponCategory.getRangeLong()) weapon.setRangeLong(0);
		if (weapon.getRangeNormal() == weaponCategory.getRangeNormal()) weapon.setRangeNormal(0);
		if (weapon.getVersatileDamageDice() == weaponCategory.getVersatileDamageDice()) weapon.setVersatileDamageDice(0);
		if (weapon.getVersatileDamageDiceSize() == weaponCategory.getVersatileDamageDiceSize()) weapon.setVersatileDamageDiceSize(0);

		// When compareTo returns true against the category's ammo, the weapon gets a new empty
		// AmmoCategory. Otherwise the weapon's own ammo is looked up and inserted if no stored
		// match exists.
		if (weapon.getAmmo().compareTo(weaponCategory.getAmmo()))
			weapon.setAmmo(new AmmoCategory());
		else {
			AmmoCategory ammoCategory = AmmoCategoriesTable.findPerfectMatch(db, weapon.getAmmo());
			if (ammoCategory == null) {
				ammoCategory = weapon.getAmmo();
				if (ammoCategory != null) {
					ammoCategory.setId(0);
					ammoCategory.setId(ammoCategory.save(db));
				}
			}
			weapon.setAmmo(ammoCategory);
		}
		return true;
	}

	private int importBasicArmor() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((BasicArmor)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((BasicArmor)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicArmor)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		// As with basic weapons, only the category row is written, and its save result is the
		// returned id.
		ArmorCategory armorCategory = ((BasicArmor)equipmentObject).getCategory();
		setArmorCategoryDependencies(armorCategory, db);

		return armorCategory.save(db);
	}
	/**
	 * The new-record branch saves through importBasicArmorAsNew, which stores the category's new
	 * id on the category.
	 */
	private DDNextDriveImport updateCharacterBasicArmor(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (BasicArmor) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (BasicArmor) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicArmor)selectedMatch).getId() : 0;
			equipmentObject = importBasicArmorAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static void setArmorCategoryDependencies(ArmorCategory armorCategory, SQLiteDatabase db) {
		// Slot type: a stored match, otherwise the record with id 3.
		EquipmentSlotType equipmentSlotType = EquipSlotTypesTable.findPerfectMatch(db, armorCategory.getEquipmentSlotType());
		if (equipmentSlotType == null)
			armorCategory.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(3, db));
		else
			armorCategory.setEquipmentSlotType(equipmentSlotType);

		// Armor type resolution has three steps: a stored match, else the imported type inserted
		// as new, else the type with id 1 when the import carries none.
		ArmorType armorType = ArmorTypesTable.findPerfectMatch(db, armorCategory.getArmorType());
		if (armorType == null) {
			armorType = armorCategory.getArmorType();
			if (armorType != null) {
				armorType.setId(0);
				armorType.setId(armorType.save(db));
			}
			else
				armorType = ArmorTypesTable.getArmorType(1, db);
		}
		armorCategory.setArmorType(armorType);
	}

	private int importArmor() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((Armor)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((Armor)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Armor)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		Armor armor = (Armor)equipmentObject;
		if (!setArmorDependencies(armor, db)) return -1;
		return armor.save(db);
	}
	private DDNextDriveImport updateCharacterArmor(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (Armor) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (Armor) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Armor)selectedMatch).getId() : 0;
			equipmentObject = importArmorAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static boolean setArmorDependencies(Armor armor, SQLiteDatabase db) {
		// Same pattern as setWeaponDependencies, minus the per-item value trimming: reuse a stored
		// category, or insert the imported one with its type and slot resolved. It returns false
		// only when there is no category at all.
		ArmorCategory armorCategory = ArmorCategoriesTable.findPerfectMatch(db, armor.getCategory());
		if (armorCategory == null) {
			armorCategory = armor.getCategory();
			if (armorCategory == null)
				return false;
			armorCategory.setId(0);
			setArmorCategoryDependencies(armorCategory, db);
			armorCategory.setId(armorCategory.save(db));
		}
		armor.setCategory(armorCategory);

		return true;
	}

	private int importGear() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((Gear)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((Gear)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Gear)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		// Gear, like the other basic kinds, is written as its GearCategory row.
		GearCategory gearCategory = ((Gear)equipmentObject).getCategory();
		setGearDependencies(gearCategory, db);

		return gearCategory.save(db);
	}
	private DDNextDriveImport updateCharacterGear(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (Gear) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (Gear) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Gear)selectedMatch).getId() : 0;
			equipmentObject = importGearAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	/**
	 * Gear and tools have no type table of their own for slots. An unmatched slot marks the
	 * category not equippable and falls back to slot type id 1.
	 */
	private static void setGearDependencies(GearCategory gearCategory, SQLiteDatabase db) {
		EquipmentSlotType equipmentSlotType = EquipSlotTypesTable.findPerfectMatch(db, gearCategory.getEquipmentSlotType());
		if (equipmentSlotType == null) {
			gearCategory.setEquippable(false);
			gearCategory.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(1, db));
		}
		else
			gearCategory.setEquipmentSlotType(equipmentSlotType);
	}

	private int importTool() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((Tool)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((Tool)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Tool)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		ToolCategory toolCategory = ((Tool)equipmentObject).getCategory();
		// Slot and category type are resolved before the category is saved, so the stored row
		// refers to existing ids.
		setToolDependencies(toolCategory, db);

		return toolCategory.save(db);
	}
	private DDNextDriveImport updateCharacterTool(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (Tool) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (Tool) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Tool)selectedMatch).getId() : 0;
			equipmentObject = importToolAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static void setToolDependencies(ToolCategory toolCategory, SQLiteDatabase db) {
		EquipmentSlotType equipmentSlotType = EquipSlotTypesTable.findPerfectMatch(db, toolCategory.getEquipmentSlotType());
		if (equipmentSlotType == null) {
			toolCategory.setEquippable(false);
			toolCategory.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(1, db));
		}
		else
			toolCategory.setEquipmentSlotType(equipmentSlotType);

		// An unmatched tool category type falls back to the record with id 1 and is never inserted
		// from the import.
		ToolCategoryType toolCategoryType = ToolCategoriesTable.findPerfectMatch(db, toolCategory.getCategoryType());
		if (toolCategoryType == null)
			toolCategory.setCategoryType(ToolCategoriesTable.getToolCategory(1, db));
		else
			toolCategory.setCategoryType(toolCategoryType);
	}

	private int importBasicAmmo() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((BasicAmmo)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((BasicAmmo)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicAmmo)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		// Basic ammo has no dependencies to resolve, so its category is saved directly.
		return ((BasicAmmo)equipmentObject).getCategory().save(db);
	}
	private DDNextDriveImport updateCharacterBasicAmmo(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (BasicAmmo) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (BasicAmmo) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicAmmo)selectedMatch).getId() : 0;
			equipmentObject = importBasicAmmoAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}

	private int importAmmo() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((Ammo)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((Ammo)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Ammo)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		Ammo ammo = (Ammo)equipmentObject;
		// Fails with -1 only when the ammo has no category at all.
		if (!setAmmoDependencies(ammo, db)) return -1;
		return ammo.save(db);
	}
	private DDNextDriveImport updateCharacterAmmo(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (Ammo) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (Ammo) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Ammo)selectedMatch).getId() : 0;
			equipmentObject = importAmmoAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static boolean setAmmoDependencies(Ammo ammo, SQLiteDatabase db) {
		// Reuses a stored ammo category, or inserts the imported one by clearing its id and
		// storing the id returned by save.
		AmmoCategory ammoCategory = AmmoCategoriesTable.findPerfectMatch(db, ammo.getCategory());
		if (ammoCategory == null) {
			ammoCategory = ammo.getCategory();
			if (ammoCategory == null)
				return false;
			ammoCategory.setId(0);
			ammoCategory.setId(ammoCategory.save(db));
		}
		ammo.setCategory(ammoCategory);

		return true;
	}

	private int importBasicMount() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((BasicMount)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((BasicMount)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicMount)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		// The category's slot is forced by setMountCategoryDependencies before saving.
		MountCategory mountCategory = ((BasicMount)equipmentObject).getCategory();
		setMountCategoryDependencies(mountCategory, db);

		return mountCategory.save(db);
	}
	private DDNextDriveImport updateCharacterBasicMount(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (BasicMount) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (BasicMount) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((BasicMount)selectedMatch).getId() : 0;
			equipmentObject = importBasicMountAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static void setMountCategoryDependencies(MountCategory mountCategory, SQLiteDatabase db) {
		// Mount categories always receive slot type id 13, whatever slot the import carried.
		mountCategory.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(13, db));
	}

	private int importMount() {
		SQLiteDatabase db = MainActivity.getContext().getDB();

		if (perfectMatch != null)
			return ((Mount)perfectMatch).getId();
		else if (useMatch.isChecked() && selectedMatch != null)
			return ((Mount)selectedMatch).getId();
		int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Mount)selectedMatch).getId() : 0;
		equipmentObject.setId(id);

		Mount mount = (Mount)equipmentObject;
		if (!setMountDependencies(mount, db)) return -1;
		return mount.save(db);
	}
	private DDNextDriveImport updateCharacterMount(SQLiteDatabase db) {
		if (perfectMatch != null)
			equipmentObject = (Mount) perfectMatch;
		else if (useMatch.isChecked() && selectedMatch != null)
			equipmentObject = (Mount) selectedMatch;
		else {
			int id = (replaceMatch.isChecked() && selectedMatch != null) ? ((Mount)selectedMatch).getId() : 0;
			equipmentObject = importMountAsNew(equipmentObject, db, id);
		}

		return equipmentObject;
	}
	private static boolean setMountDependencies(Mount mount, SQLiteDatabase db) {
		// An existing stored category is kept as is. A new one gets the fixed slot type 13, the
		// same one setMountCategoryDependencies sets, before it is inserted.
		MountCategory mountCategory = MountCategoriesTable.findPerfectMatch(db, mount.getCategory());
		if (mountCategory == null) {
			mountCategory = mount.getCategory();
			if (mountCategory == null)
				return false;
			mountCategory.setId(0);
			mountCategory.setEquipmentSlotType(EquipSlotTypesTable.getSlotType(13, db));
			mountCategory.setId(mountCategory.save(db));
		}
		mount.setCategory(mountCategory);

		return true;
	}

	/**
	 * Saves an item as a brand-new record with id 0, with no match handling, no instance and no
	 * page callback. It returns null for an unknown type, and also when a Weapon, Armor, Ammo or
	 * Mount has no category.
	 */
	public static EquipmentObject importAsNew(SQLiteDatabase db, EquipmentObject equipmentObject) {
		switch (equipmentObject.getEquipmentType()) {
			case BASIC_WEAPON:												return importBasicWeaponAsNew(equipmentObject, db, 0);
			case WEAPON:													return importWeaponAsNew(equipmentObject, db, 0);
			case BASIC_ARMOR:												return importBasicArmorAsNew(equipmentObject, db, 0);
			case ARMOR:														return importArmorAsNew(equipmentObject, db, 0);
			case GEAR:														return importGearAsNew(equipmentObject, db, 0);
			case TOOL:														return importToolAsNew(equipmentObject, db, 0);
			case BASIC_AMMO:												return importBasicAmmoAsNew(equipmentObject, db, 0);
			case AMMO:														return importAmmoAsNew(equipmentObject, db, 0);
			case BASIC_MOUNT:												return importBasicMountAsNew(equipmentObject, db, 0);
			case MOUNT:														return importMountAsNew(equipmentObject, db, 0);
			default: break;
		}
		return null;
	}
	private static EquipmentObject importBasicWeaponAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		// The id is set before the dependencies are resolved; callers pass 0 for a new record or a
		// selected record's id when replacing.
		equipmentObject.setId(id);

		BasicWeapon basicWeapon = (BasicWeapon) equipmentObject;
		WeaponCategory weaponCategory = basicWeapon.getCategory();
		setWeaponCategoryDependencies(weaponCategory, db);
		// The save result is written back so the returned object carries the category's database
		// id.
		weaponCategory.setId(weaponCategory.save(db));

		return basicWeapon;
	}
	private static EquipmentObject importWeaponAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		Weapon weapon = (Weapon)equipmentObject;
		// Returns null without saving when no category can be resolved; callers pass that null
		// through unchanged.
		if (!setWeaponDependencies(weapon, db)) return null;
		// Unlike the basic kinds, the item row itself is saved, after its category already has an
		// id.
		weapon.setId(weapon.save(db));

		return weapon;
	}
	private static EquipmentObject importBasicArmorAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		BasicArmor basicArmor = (BasicArmor) equipmentObject;
		ArmorCategory armorCategory = basicArmor.getCategory();
		setArmorCategoryDependencies(armorCategory, db);
		// Stores the saved category id on the category that the returned basic armor holds.
		armorCategory.setId(armorCategory.save(db));

		return basicArmor;
	}
	private static EquipmentObject importArmorAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		Armor armor = (Armor)equipmentObject;
		if (!setArmorDependencies(armor, db)) return null;
		armor.setId(armor.save(db));

		return armor;
	}
	private static EquipmentObject importGearAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		Gear gear = (Gear) equipmentObject;
		GearCategory gearCategory = gear.getCategory();
		setGearDependencies(gearCategory, db);
		// The category is saved after its slot and equippable flag are settled, so those values go
		// into the stored row.
		gearCategory.setId(gearCategory.save(db));

		return gear;
	}
	private static EquipmentObject importToolAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		Tool tool = (Tool) equipmentObject;
		ToolCategory toolCategory = tool.getCategory();
		setToolDependencies(toolCategory, db);
		// Tool categories are saved only after both slot type and category type have been replaced
		// by stored records.
		toolCategory.setId(toolCategory.save(db));

		return tool;
	}
	private static EquipmentObject importBasicAmmoAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		BasicAmmo basicAmmo = (BasicAmmo) equipmentObject;
		AmmoCategory ammoCategory = basicAmmo.getCategory();
		// No lookup happens before this save, so an ammo category matching an existing row is
		// still written with its own id.
		ammoCategory.setId(ammoCategory.save(db));

		return basicAmmo;
	}
	private static EquipmentObject importAmmoAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		Ammo ammo = (Ammo)equipmentObject;
		// Ammo fails here only when it has no category; otherwise the category is matched or
		// inserted first.
		if (!setAmmoDependencies(ammo, db)) return null;
		ammo.setId(ammo.save(db));

		return ammo;
	}
	private static EquipmentObject importBasicMountAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		BasicMount basicMount = (BasicMount) equipmentObject;
		MountCategory mountCategory = basicMount.getCategory();
		setMountCategoryDependencies(mountCategory, db);
		// Slot type 13 is applied before this save, overriding any slot from the import.
		mountCategory.setId(mountCategory.save(db));

		return basicMount;
	}
	private static EquipmentObject importMountAsNew(EquipmentObject equipmentObject, SQLiteDatabase db, int id) {
		equipmentObject.setId(id);

		Mount mount = (Mount)equipmentObject;
		if (!setMountDependencies(mount, db)) return null;
		// The returned mount carries the id from save, with a category that is already stored.
		mount.setId(mount.save(db));

		return mount;
	}

	// *** Member Variables ***
	private ImportCharacterPage importCharacterPage;
	/**
	 * Built from the import by getLabel, replaced by the resolved or saved object in
	 * updateCharacter, and given new ids by the import helpers.
	 */
	private EquipmentObject equipmentObject;
}
