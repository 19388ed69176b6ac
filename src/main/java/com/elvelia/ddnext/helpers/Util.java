/*
 * Gathers static helpers used across the app: SQL fragment builders and small cursor queries over
 * a SQLiteDatabase, coin conversions between copper and five denominations, lenient parsing of
 * numbers typed into EditText and TextView fields, fixed ListObject option lists for spinners with
 * matching index lookups, weapon property and equipment slot checks, dice rolls, weight formatting
 * and input-length filters. The query helpers build SQL by string concatenation and close their
 * cursor before returning normally. The coin helpers share one rate chain (1 pp = 10 gp, 1 gp = 2
 * ep, 1 ep = 5 sp, 1 sp = 10 cp), so getWealth, getCpValue, getSellValue and getWealthValue agree
 * with one another. Index lookups fall back to position 0, the last position or -1 when nothing
 * matches, depending on the helper.
 */
package com.elvelia.ddnext.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.adapter.ContainerAdapter;
import com.elvelia.ddnext.adapter.SpinnerAdapter;
import com.elvelia.ddnext.controllers.DDNextActivityWithPager;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.player_mode.Popups.SRDDialog;
import com.elvelia.ddnext.controllers.player_mode.Popups.SquireProDialog;
import com.elvelia.ddnext.controllers.player_mode.Popups.UpdatesPopup;
import com.elvelia.ddnext.db.tables.AbilitiesTable;
import com.elvelia.ddnext.db.tables.classes.ClassesTable;
import com.elvelia.ddnext.db.tables.spells.SpellAreaOfEffectsTable;
import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.Background.BackgroundDetail;
import com.elvelia.ddnext.model.Background.BackgroundDetailType;
import com.elvelia.ddnext.model.Drive.DDNextDriveImport;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorCategory;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.Items.Gear.Gear;
import com.elvelia.ddnext.model.Items.Gear.GearCategory;
import com.elvelia.ddnext.model.Items.Mount.BasicMount;
import com.elvelia.ddnext.model.Items.Mount.Mount;
import com.elvelia.ddnext.model.Items.Mount.MountCategory;
import com.elvelia.ddnext.model.Items.Tool.Tool;
import com.elvelia.ddnext.model.Items.Tool.ToolCategory;
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.PlayingPage;
import com.elvelia.ddnext.model.PlayingPageOrder;
import com.elvelia.ddnext.model.RaceObject;
import com.elvelia.ddnext.model.Skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the helpers; the private constructor below blocks instantiation from outside the class.
 */
public final class Util {
	private Util() {}

	/**
	 * Shows at most one of the first two notices: the Squire Pro message is tried first, the SRD
	 * message only when that call returns false, and the upgrade messages only when both calls
	 * returned false, each given the same container and inflater.
	 */
	public static void displayNotifications(LinearLayout llNotifications, LayoutInflater inflater) {
		boolean sp = SquireProDialog.displaySquireProMessage(llNotifications, inflater);
		if (!sp) {
			boolean srd = SRDDialog.displaySRD5Message(llNotifications, inflater);
			if (!srd) {
				UpdatesPopup.displayUpgradeMessages(llNotifications, inflater);
			}
		}
	}

	/**
	 * Opens the context's database only when getDB() reports it closed, so repeat calls leave an
	 * open connection alone.
	 */
	public void openDatabase(DDNextContext ddnContext) {
		if(ddnContext.getDB().isOpen() == false) {
			ddnContext.openDB();
		}
	}

	/**
	 * Builds a table-constraint clause for a CREATE TABLE statement; includeComma appends ", " so
	 * another column or constraint can follow. Example: foreignKey("a_id", "t", "id", true) gives
	 * "FOREIGN KEY (a_id) REFERENCES t (id), ".
	 */
	public static String foreignKey(String columnName, String subTable, String id, boolean includeComma){
		if(includeComma){
			return "FOREIGN KEY (" + columnName + ") REFERENCES " + subTable + " (" + id + "), ";
		} else {
			return "FOREIGN KEY (" + columnName + ") REFERENCES " + subTable + " (" + id + ")";
		}
	}

	/**
	 * Produces "table1 JOIN table2 ON table1.id1=table2.id2" to start a FROM clause. The continue
	 * variants leave out the leading table1 so they can be appended to a clause already begun, yet
	 * still name table1 in the ON condition. Example: join("a","x","b","y") +
	 * continueJoin("b","z","c","w") yields "a JOIN b ON a.x=b.y JOIN c ON b.z=c.w".
	 */
	public static String join(String table1, String id1, String table2, String id2){
		String s = table1 + " JOIN " + table2
				+ " ON " + table1 + "." + id1 + "=" + table2 + "." + id2;
		return s;
	}

	public static String continueJoin(String table1, String id1, String table2, String id2){
		String s =  " JOIN " + table2
				+ " ON " + table1 + "." + id1 + "=" + table2 + "." + id2;
		return s;
	}

	/**
	 * Same shape as join with INNER JOIN as the keyword; continueInnerJoin below is its appendable
	 * form.
	 */
	public static String innerJoin(String table1, String id1, String table2, String id2){
		String s = table1 + " INNER JOIN " + table2
				+ " ON " + table1 + "." + id1 + "=" + table2 + "." + id2;
		return s;
	}

	public static String continueInnerJoin(String table1, String id1, String table2, String id2){
		String s =  " INNER JOIN " + table2
				+ " ON " + table1 + "." + id1 + "=" + table2 + "." + id2;
		return s;
	}

	/**
	 * Same shape as join with OUTER JOIN as the keyword; continueOuterJoin below is its appendable
	 * form.
	 */
	public static String outerJoin(String table1, String id1, String table2, String id2){
		String s = table1 + " OUTER JOIN " + table2
				+ " ON " + table1 + "." + id1 + "=" + table2 + "." + id2;
		return s;
	}

	public static String continueOuterJoin(String table1, String id1, String table2, String id2){
		String s =  " OUTER JOIN " + table2
				+ " ON " + table1 + "." + id1 + "=" + table2 + "." + id2;
		return s;
	}

	/**
	 * Returns true when at least one row of table has column equal to id; the query selects an
	 * "id" column, so the table must have one. On an empty result moveToFirst leaves the cursor
	 * past the end, so isAfterLast alone decides the answer, and the cursor is closed on both
	 * branches.
	 */
	public static boolean inUse(SQLiteDatabase db, String table, String column, int id){
		Cursor cursor = db.rawQuery("SELECT id FROM " + table + " WHERE " + column + "=" + id + ";", null);
		cursor.moveToFirst();
		if(cursor.isAfterLast()){
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}

	/**
	 * Picks the joiner for the next condition of a WHERE clause being built up: an empty where
	 * string means no condition exists yet, so " WHERE " starts it; otherwise " AND " extends it.
	 * The caller appends the returned text and then the condition itself.
	 */
	public static String continueWhere(String where){
		if(where.equals("")){
			return " WHERE ";
		} else {
			return " AND ";
		}
	}

	/**
	 * Reads column as an int from every row where columnCheck equals check; no matching row gives
	 * an empty list.
	 */
	public static List<Integer> getListOfIds(SQLiteDatabase db, String table, String column, String columnCheck, int check) {
		List<Integer> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE " + columnCheck + "=" + check + ";", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * columns must put an integer id first and a name second, because each row becomes
	 * ListObject(getInt(0), getString(1)); any further selected columns are ignored.
	 */
	public static List<ListObject> getListNames(SQLiteDatabase db, String table, String columns,
												String columnCheck, int check) {
		List<ListObject> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT " + columns + " FROM " + table + " WHERE " + columnCheck
				+ "=" + check + ";",
				null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(new ListObject(cursor.getInt(0), cursor.getString(1)));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Selects id, name and quantity in that order so each row maps to ListObject(id, name,
	 * quantity, 0); the fourth argument is always 0 here.
	 */
	public static List<ListObject> getMonsterListInventoryQuantity(SQLiteDatabase db, String table,
																   String columnId, String columnName,
																   String columnQuantity,
																   String columnCheck, int check) {
		List<ListObject> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT " + columnId + ", " + columnName + ", " + columnQuantity
						+ " FROM " + table + " WHERE " + columnCheck
				+ "=" + check + ";",
				null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(new ListObject(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), 0));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns the current largest id, read from the single row that max() yields; no increment is
	 * applied here.
	 */
	public static int getNewId(SQLiteDatabase db, String table){
		Cursor cursor = db.rawQuery("SELECT max(id) FROM " + table + ";", null);
		cursor.moveToFirst();
		int max = cursor.getInt(0);
		cursor.close();
		return max;
	}

	/**
	 * Same as the overload above, but over any named column instead of id.
	 */
	public static int getNewId(SQLiteDatabase db, String table, String column){
		Cursor cursor = db.rawQuery("SELECT max(" + column + ") FROM " + table + ";", null);
		cursor.moveToFirst();
		int max = cursor.getInt(0);
		cursor.close();
		return max;
	}

	/**
	 * Doubles each single quote so the text can sit inside a single-quoted SQL literal: it's
	 * becomes it''s.
	 */
	public static String getSafeString(String s){
		return s.replaceAll("'", "''");
	}

	/**
	 * Builds an IN list from the entries' ids: ids 3, 5 and 8 give "(3,5,8)". An empty list yields
	 * "(0)" so the list always holds a value; it then matches only rows whose id is 0.
	 */
	public static String whereIn(List<ListObject> list){
		if(list.size() == 0){
			return "(0)";
		}
		String str = "(";
		for(int i = 0; i < list.size(); i++){
			str = str + list.get(i).getId();
			if(i < list.size() - 1){
				str = str + ",";
			}
		}
		str = str + ")";
		return str;
	}

	/**
	 * Same output rules as whereIn, taking plain Integer ids instead of ListObject entries.
	 */
	public static String whereInIds(List<Integer> ids){
		if(ids.size() == 0){
			return "(0)";
		}
		String str = "(";
		for(int i = 0; i < ids.size(); i++){
			str = str + ids.get(i);
			if(i < ids.size() - 1){
				str = str + ",";
			}
		}
		str = str + ")";
		return str;
	}

	/**
	 * null gives "" and [4, 7] gives "4,7"; a comma is added only once s is non-empty.
	 */
	public static String convertIdsToString(List<Integer> ids){
		if (ids == null) {
			return "";
		}
		String s = "";
		for(int i = 0; i < ids.size(); i++) {
			if (!s.equals("")) {
				s = s + ",";
			}
			s = s + ids.get(i);
		}
		return s;
	}

	/**
	 * Joins without spaces; because the comma test looks at the text built so far, leading empty
	 * strings add no comma: ["", "a", "b"] gives "a,b".
	 */
	public static String getCommaSeparatedList(List<String> list){
		String s = "";
		for(int i = 0; i < list.size(); i++){
			if(!s.equals("")){
				s = s + ",";
			}
			s = s + list.get(i);
		}
		return s;
	}

	/**
	 * Splits a copper total into coin counts, smallest coin first, using the rates in getCpValue;
	 * each local holds the count of the next coin up before its remainder is taken. Example: 1234
	 * cp gives 123 sp with 4 cp left, then 24 ep with 3 sp left, then 12 gp with 0 ep left, then 1
	 * pp with 2 gp left, so the list is [4, 3, 0, 2, 1] for cp, sp, ep, gp, pp.
	 */
	public static List<Long> getWealth(long cp){
		List<Long> list = new ArrayList<Long>();
		long sp = cp / 10;
		long ones = cp % 10;
		long gp = sp / 5;
		long fives = sp % 5;
		long pp = gp / 2;
		long twos = gp % 2;
		long tens = pp / 10;
		pp = pp % 10;
		list.add(ones);
		list.add(fives);
		list.add(twos);
		list.add(pp);
		list.add(tens);
		return list;
	}

	/**
	 * Converts an amount in the named coin to copper by stepping down the chain one coin at a
	 * time: 3 "GP" becomes 3 × 2 × 5 × 10 = 300 cp. "CP" and any unrecognized label match no case,
	 * so the value comes back unchanged.
	 */
	public static long getCpValue(long value, String valueType){
		long cp = value;
		switch (valueType) {
			case "PP":
				cp = cp * 10; //(gp)
				cp = cp * 2; //(ep)
				cp = cp * 5; //(sp)
				cp = cp * 10; //(cp)
				break;
			case "GP":
				cp = cp * 2; //(ep)
				cp = cp * 5; //(sp)
				cp = cp * 10; //(cp)
				break;
			case "EP":
				cp = cp * 5; //(sp)
				cp = cp * 10; //(cp)
				break;
			case "SP":
				cp = cp * 10; //(cp)
				break;
		}
		return cp;
	}

	/**
	 * Converts to copper first, then splits into coin counts: getValue(7, "EP") is 350 cp, giving
	 * [0, 0, 1, 3, 0], that is 3 gp and 1 ep.
	 */
	public static List<Long> getValue(long value, String valueType) {
		return getWealth(getCpValue(value, valueType));
	}

	/**
	 * Reads the five coin fields and totals them in copper at the same rates, so 1 pp, 2 gp and 3
	 * cp give 1000 + 200 + 3 = 1203. Blank or non-numeric fields count as 0 through
	 * getValue(EditText), and the long literals keep the products in long arithmetic.
	 */
	public static long getSellValue(EditText pp, EditText gp, EditText ep, EditText sp, EditText cp) {
		long cpV = getValue(cp);
		long spV = getValue(sp) * 10L;
		long epV = getValue(ep) * 5L * 10L;
		long gpV = getValue(gp) * 2L * 5L * 10L;
		long ppV = getValue(pp) * 10L * 2L * 5L * 10L;
		return cpV + spV + epV + gpV + ppV;
	}

	/**
	 * Zero is shown as an empty field rather than "0"; getValue reads the empty field back as 0.
	 */
	public static void setValue(EditText et, int value) {
		String prefix = (value != 0) ? value + "" : "";
		et.setText(prefix);
	}

	/**
	 * Lenient parse: "", "-" and "+" become 0, a leading plus is dropped, and anything
	 * Integer.parseInt rejects, including text or values beyond the int range, yields 0 instead of
	 * throwing. Example: "+12" gives 12 and "1.5" gives 0. A null argument is not handled.
	 */
	public static int getValue(String num) {
		if (num.equals("") || num.equals("-") || num.equals("+")) {
			num = "0";
		}

		if (num.indexOf('+') == 0) {
			num = num.substring(1);
		}

		int result;
		try {
			result = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	public static int getValue(EditText et) {
		String num = et.getText().toString();
		return getValue(num);
	}

	public static int getValue(TextView tv) {
		String num = tv.getText().toString();
		return getValue(num);
	}

	/**
	 * A trailing dot, as left while a number is still being typed, gets a "0" appended so "3." is
	 * parsed as "3.0"; everything else follows getDouble(String).
	 */
	public static double getDouble(EditText et) {
		String num = et.getText().toString();
		if (!num.equals("") && num.substring(num.length() - 1).equals(".")) {
			num = num + "0";
		}
		return getDouble(num);
	}

	/**
	 * Same lenient rules as getValue(String) but with Double.parseDouble, so "abc" gives 0.0 and
	 * "+2.5" gives 2.5.
	 */
	public static double getDouble(String num) {
		if (num.equals("") || num.equals("-") || num.equals("+")) {
			num = "0";
		}

		if (num.indexOf('+') == 0) {
			num = num.substring(1);
		}

		double result;
		try {
			result = Double.parseDouble(num);
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Floors the half-difference from 10 so odd scores below 10 round down: 15 gives 2, 9 gives -1
	 * and 8 gives -1, where plain int division would give 0 for 9.
	 */
	public static int getAbilityModifier(int score){
		int modifier = (int) Math.floor(((double) score - 10) / 2);
		return modifier;
	}

	/**
	 * Adds an explicit plus for zero and positives: 0 gives "+0", -3 gives "-3".
	 */
	public static String convertScoreToString(int modifier){
		String s;
		if(modifier >= 0){
			s = "+" + modifier;
		} else {
			s = "" + modifier;
		}
		return s;
	}

	/**
	 * Puts a space after the sign: 4 gives "+ 4" and -3 gives "- 3", the negative being flipped so
	 * its own minus sign is not printed twice.
	 */
	public static String convertScoreToStringWithSpace(int modifier){
		String s;
		if(modifier >= 0){
			s = "+ " + modifier;
		} else {
			s = "- " + (modifier * -1);
		}
		return s;
	}

	/**
	 * A container reports its own weight computed against the character; any other item weighs its
	 * unit weight times its quantity.
	 */
	public static Double getWeight(EquipmentObject item, PlayerCharacter pc) {
		if (item.isContainer()) {
			return item.getContainer().getWeight(pc);
		}
		return (item.getWeight() * item.getQuantity());
	}

	/**
	 * Builds a comma list of slot ids, leaving out slot id 1: slots with ids 1, 2 and 3 give
	 * "2,3".
	 */
	public static String getEquippedSlotsString(List<EquipmentSlot> slots) {
		String equippedSlots = "";
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i).getId() == 1) {
				continue;
			}
			if (!equippedSlots.equals("")) {
				equippedSlots += ",";
			}
			equippedSlots += slots.get(i).getId();
		}
		return equippedSlots;
	}

	/**
	 * Matches on id rather than on object identity, returning -1 when no slot shares the id.
	 */
	public static int getEquipmentSlotIndex(EquipmentSlot slot, List<EquipmentSlot> slots) {
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i).getId() == slot.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Joins the set flags in a fixed order with ", " between them: all three set with "X" give
	 * "Proficient, Expendable, Equippable - X".
	 */
	public static String getProfExpendEquip(boolean weaponProf, boolean weaponExpend,
											boolean weaponEquip, String weaponEquipString) {
		String weaponProfStr = "";
		if (weaponProf) {
			weaponProfStr += "Proficient";
		}
		if (weaponExpend) {
			weaponProfStr += (weaponProfStr.equals("")) ? "" : ", ";
			weaponProfStr += "Expendable";
		}
		if (weaponEquip) {
			weaponProfStr += (weaponProfStr.equals("")) ? "" : ", ";
			weaponProfStr += "Equippable - " + weaponEquipString;
		}
		return weaponProfStr;
	}

	/**
	 * Delegates to getHalf with hasJoat as its second flag, so an odd proficiency of 3 gives 2
	 * when hasJoat is true and 1 otherwise.
	 */
	public static int getHalfProficiency(int prof, boolean hasJoat) {
		return getHalf(prof, hasJoat);
	}

	/**
	 * These entries carry null ids, so only the name-based lookups such as getSelectionIndex(List,
	 * String) can tell them apart.
	 */
	public static List<ListObject> getFeatureFilterBySource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		list.add(new ListObject(null, "Class"));
		list.add(new ListObject(null, "Race"));
		list.add(new ListObject(null, "Background"));
		list.add(new ListObject(null, "Feat"));
		return list;
	}

	public static List<ListObject> getGenderSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(1, "Male"));
		list.add(new ListObject(2, "Female"));
		list.add(new ListObject(3, "Neutral"));
		return list;
	}

	/**
	 * Ids run 1 to 9 in list order, so each entry's position plus one equals its id.
	 */
	public static List<ListObject> getAlignmentsSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(1, "Lawful Good"));
		list.add(new ListObject(2, "Neutral Good"));
		list.add(new ListObject(3, "Chaotic Good"));
		list.add(new ListObject(4, "Lawful Neutral"));
		list.add(new ListObject(5, "Neutral"));
		list.add(new ListObject(6, "Chaotic Neutral"));
		list.add(new ListObject(7, "Lawful Evil"));
		list.add(new ListObject(8, "Neutral Evil"));
		list.add(new ListObject(9, "Chaotic Evil"));
		return list;
	}

	/**
	 * allowAll adds a leading "All", which shifts every other entry's position by one.
	 */
	public static List<ListObject> getEquipmentFilterBySource(boolean allowAll) {
		List<ListObject> list = new ArrayList<>();
		if (allowAll) {
			list.add(new ListObject(null, "All"));
		}
		list.add(new ListObject(null, "Weapon"));
		list.add(new ListObject(null, "Armor"));
		list.add(new ListObject(null, "Gear"));
		list.add(new ListObject(null, "Tool"));
		list.add(new ListObject(null, "Ammo"));
		list.add(new ListObject(null, "Mount"));
		return list;
	}

	/**
	 * "All" has a null id; getSelectionIndex(list, (Integer) null) returns 0, which lands on it.
	 */
	public static List<ListObject> getWeaponDifficultySource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		list.add(new ListObject(1, "Simple"));
		list.add(new ListObject(2, "Martial"));
		return list;
	}

	/**
	 * Melee has id 1 and Ranged id 0, so id order does not follow position; look these entries up
	 * by id.
	 */
	public static List<ListObject> getWeaponTypeSource(boolean addAll) {
		List<ListObject> list = new ArrayList<>();
		if (addAll) {
			list.add(new ListObject(null, "All"));
		}
		list.add(new ListObject(1, "Melee"));
		list.add(new ListObject(0, "Ranged"));
		return list;
	}

	public static List<ListObject> getProficiencySource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		list.add(new ListObject(1, "Proficient"));
		list.add(new ListObject(0, "Not Proficient"));
		return list;
	}

	/**
	 * Same layout as getProficiencySource: "All" with null id, then ids 1 and 0.
	 */
	public static List<ListObject> getYesNoSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		list.add(new ListObject(1, "Yes"));
		list.add(new ListObject(0, "No"));
		return list;
	}

	/**
	 * Thirteen lowercase damage types in alphabetical order, all with null ids; a new list is
	 * built on every call.
	 */
	public static List<ListObject> getDamageTypesSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "acid"));
		list.add(new ListObject(null, "bludgeoning"));
		list.add(new ListObject(null, "cold"));
		list.add(new ListObject(null, "fire"));
		list.add(new ListObject(null, "force"));
		list.add(new ListObject(null, "lightning"));
		list.add(new ListObject(null, "necrotic"));
		list.add(new ListObject(null, "piercing"));
		list.add(new ListObject(null, "poison"));
		list.add(new ListObject(null, "psychic"));
		list.add(new ListObject(null, "radiant"));
		list.add(new ListObject(null, "slashing"));
		list.add(new ListObject(null, "thunder"));
		return list;
	}

	/**
	 * Copies the damage types behind a leading "All" entry.
	 */
	public static List<ListObject> getDamageTypeFilterBySource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		List<ListObject> types = getDamageTypesSource();
		for (int i = 0; i < types.size(); i++) {
			list.add(types.get(i));
		}
		return list;
	}

	/**
	 * Prepends "All" to the abilities read from AbilitiesTable, keeping their order.
	 */
	public static List<ListObject> getAbilitiesFilterBySource(SQLiteDatabase db) {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		List<ListObject> abilities = AbilitiesTable.getAbilities(db);
		for (int i = 0; i < abilities.size(); i++) {
			list.add(abilities.get(i));
		}
		return list;
	}

	public static List<ListObject> getAttackWithWeaponAbilitiesSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(1, "STR"));
		list.add(new ListObject(2, "DEX"));
		list.add(new ListObject(3, "CON"));
		list.add(new ListObject(4, "INT"));
		list.add(new ListObject(5, "WIS"));
		list.add(new ListObject(6, "CHA"));
		return list;
	}

	/**
	 * Prepends "All" and drops every source entry whose id is null, so the added "All" is the only
	 * null-id entry.
	 */
	public static List<ListObject> getAreaOfEffectFilterBySource(SQLiteDatabase db) {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		List<ListObject> areaSource = SpellAreaOfEffectsTable.getAreaOfEffectsSource(db);
		for (int i = 0; i < areaSource.size(); i++) {
			if (areaSource.get(i).getId() != null) {
				list.add(areaSource.get(i));
			}
		}
		return list;
	}

	/**
	 * Inserts at the front of the fresh list getDamageTypesSource builds on each call, so no list
	 * shared with other callers is altered; the blank entry has id 0.
	 */
	public static List<ListObject> getAmmoDamageTypesSource() {
		List<ListObject> list = getDamageTypesSource();
		list.add(0, new ListObject(0, ""));
		return list;
	}

	/**
	 * Labels match the switch cases in getCpValue, so a selected unit can be passed straight to
	 * it; "CP" leads to no multiplication there.
	 */
	public static List<ListObject> getCostUnitsSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "PP"));
		list.add(new ListObject(null, "GP"));
		list.add(new ListObject(null, "EP"));
		list.add(new ListObject(null, "SP"));
		list.add(new ListObject(null, "CP"));
		return list;
	}

	public static List<ListObject> getSizeSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "Tiny"));
		list.add(new ListObject(null, "Small"));
		list.add(new ListObject(null, "Medium"));
		list.add(new ListObject(null, "Large"));
		list.add(new ListObject(null, "Huge"));
		list.add(new ListObject(null, "Gargantuan"));
		return list;
	}

	/**
	 * Ids equal the die sizes, which getDiceSelectionIndex matches on.
	 */
	public static List<ListObject> getDiceSizeSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(4, "4"));
		list.add(new ListObject(6, "6"));
		list.add(new ListObject(8, "8"));
		list.add(new ListObject(10, "10"));
		list.add(new ListObject(12, "12"));
		list.add(new ListObject(20, "20"));
		return list;
	}

	/**
	 * Inserts 2 and 3 at the front, giving 2, 3, 4, 6, 8, 10, 12, 20.
	 */
	public static List<ListObject> getDamageDiceSizeSource() {
		List<ListObject> list = getDiceSizeSource();
		list.add(0, new ListObject(2, "2"));
		list.add(1, new ListObject(3, "3"));
		return list;
	}

	/**
	 * Adds 1 at the front of the damage list: 1, 2, 3, 4, 6, 8, 10, 12, 20.
	 */
	public static List<ListObject> getDiceSizeUnarmedSource() {
		List<ListObject> list = getDamageDiceSizeSource();
		list.add(0, new ListObject(1, "1"));
		return list;
	}

	public static List<ListObject> getDonDoffUnitsSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "standard action(s)"));
		list.add(new ListObject(null, "move action(s)"));
		list.add(new ListObject(null, "free action(s)"));
		list.add(new ListObject(null, "second(s)"));
		list.add(new ListObject(null, "minute(s)"));
		list.add(new ListObject(null, "hour(s)"));
		return list;
	}

	/**
	 * Prepends "All" to the classes read from ClassesTable.getClasses with its flag set to false.
	 */
	public static List<ListObject> getSpellClassesFilterBySource(SQLiteDatabase db) {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		List<ListObject> classes = ClassesTable.getClasses(db, false);
		for (int i = 0; i < classes.size(); i++) {
			list.add(classes.get(i));
		}
		return list;
	}

	/**
	 * "All" has a null id, then Cantrip is 0 and levels 1 to 9 carry their own number as id.
	 */
	public static List<ListObject> getSpellLevelFilterBySource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(null, "All"));
		list.add(new ListObject(0, "Cantrip"));
		list.add(new ListObject(1, "1"));
		list.add(new ListObject(2, "2"));
		list.add(new ListObject(3, "3"));
		list.add(new ListObject(4, "4"));
		list.add(new ListObject(5, "5"));
		list.add(new ListObject(6, "6"));
		list.add(new ListObject(7, "7"));
		list.add(new ListObject(8, "8"));
		list.add(new ListObject(9, "9"));
		return list;
	}

	/**
	 * Each entry also carries an ordinal label such as "3rd"; the cantrip entry's label is "0".
	 */
	public static List<ListObject> getSpellLevelSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(0, "Cantrip", "0"));
		list.add(new ListObject(1, "1", "1st"));
		list.add(new ListObject(2, "2", "2nd"));
		list.add(new ListObject(3, "3", "3rd"));
		list.add(new ListObject(4, "4", "4th"));
		list.add(new ListObject(5, "5", "5th"));
		list.add(new ListObject(6, "6", "6th"));
		list.add(new ListObject(7, "7", "7th"));
		list.add(new ListObject(8, "8", "8th"));
		list.add(new ListObject(9, "9", "9th"));
		return list;
	}

	public static List<ListObject> getSpellAttackSlotSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(0, "Don't Use a Slot"));
		list.add(new ListObject(1, "1"));
		list.add(new ListObject(2, "2"));
		list.add(new ListObject(3, "3"));
		list.add(new ListObject(4, "4"));
		list.add(new ListObject(5, "5"));
		list.add(new ListObject(6, "6"));
		list.add(new ListObject(7, "7"));
		list.add(new ListObject(8, "8"));
		list.add(new ListObject(9, "9"));
		return list;
	}

	/**
	 * Levels 1 to 20, each with an id equal to its level.
	 */
	public static List<ListObject> getMinimumLevelSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(1, "1"));
		list.add(new ListObject(2, "2"));
		list.add(new ListObject(3, "3"));
		list.add(new ListObject(4, "4"));
		list.add(new ListObject(5, "5"));
		list.add(new ListObject(6, "6"));
		list.add(new ListObject(7, "7"));
		list.add(new ListObject(8, "8"));
		list.add(new ListObject(9, "9"));
		list.add(new ListObject(10, "10"));
		list.add(new ListObject(11, "11"));
		list.add(new ListObject(12, "12"));
		list.add(new ListObject(13, "13"));
		list.add(new ListObject(14, "14"));
		list.add(new ListObject(15, "15"));
		list.add(new ListObject(16, "16"));
		list.add(new ListObject(17, "17"));
		list.add(new ListObject(18, "18"));
		list.add(new ListObject(19, "19"));
		list.add(new ListObject(20, "20"));
		return list;
	}

	/**
	 * Ids here are 0, 1 or null and repeat, so these entries can only be told apart by name.
	 */
	public static List<ListObject> getSpellCastingTimeUnitsSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(0, "action"));
		list.add(new ListObject(0, "bonus action"));
		list.add(new ListObject(1, "reaction"));
		list.add(new ListObject(0, "second"));
		list.add(new ListObject(null, "seconds"));
		list.add(new ListObject(0, "minute"));
		list.add(new ListObject(null, "minutes"));
		list.add(new ListObject(0, "hour"));
		list.add(new ListObject(null, "hours"));
		return list;
	}

	/**
	 * Builds entries 1 to size with matching ids; a size of 0 or less gives an empty list.
	 */
	public static List<ListObject> getResultSource(int size) {
		List<ListObject> list = new ArrayList<>();
		for (int i = 1; i <= size; i++) {
			list.add(new ListObject(i, i + ""));
		}
		return list;
	}

	/**
	 * Ids stay fixed at 0 to 3 while Spell and Feature may be left out, so positions shift: with
	 * no spells, Feature sits at position 1 with id 2.
	 */
	public static List<ListObject> getAttackWithSource(int spellCount, int featureCount) {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(0, "Weapon"));
		if (spellCount > 0) {
			list.add(new ListObject(1, "Spell"));
		}
		if (featureCount > 0) {
			list.add(new ListObject(2, "Feature"));
		}
		list.add(new ListObject(3, "Other"));
		return list;
	}

	/**
	 * Ids and names come from the BackgroundDetailType constants, in the order shown.
	 */
	public static List<ListObject> getBackgroundDetailTypeSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(BackgroundDetailType.VARIATION.getValue(), BackgroundDetailType.VARIATION.getName()));
		list.add(new ListObject(BackgroundDetailType.PERSONALITY.getValue(), BackgroundDetailType.PERSONALITY.getName()));
		list.add(new ListObject(BackgroundDetailType.IDEAL.getValue(), BackgroundDetailType.IDEAL.getName()));
		list.add(new ListObject(BackgroundDetailType.BOND.getValue(), BackgroundDetailType.BOND.getName()));
		list.add(new ListObject(BackgroundDetailType.FLAW.getValue(), BackgroundDetailType.FLAW.getName()));
		return list;
	}

	public static List<ListObject> getAttackTypeSource() {
		List<ListObject> list = new ArrayList<>();
		list.add(new ListObject(1, "Melee"));
		list.add(new ListObject(2, "Ranged"));
		list.add(new ListObject(3, "Thrown"));
		return list;
	}

	/**
	 * Scrolls the view fully left after delay milliseconds. The Timer fires on its own background
	 * thread, so the scroll is handed to the activity's UI thread, where Android requires view
	 * changes to happen.
	 */
	public static void setScrollViewLeft(final HorizontalScrollView hsv, final Activity a, int delay) {
		new Timer().schedule(
				new TimerTask() {
					@Override
					public void run() {
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hsv.fullScroll(View.FOCUS_LEFT);
							}
						});
					}
				},
				delay
		);
	}

	/**
	 * Wraps the list in a SpinnerAdapter using the platform's simple spinner layouts for the
	 * closed and dropdown views, replacing whatever adapter the spinner had.
	 */
	public static void setAdapter(List<ListObject> listObjects, Spinner spinner, DDNextContext context) {
		SpinnerAdapter adapter = new SpinnerAdapter(context,
				android.R.layout.simple_spinner_item, listObjects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Same setup with a ContainerAdapter over the given containers.
	 */
	public static void setContainerAdapter(List<ContainerObject> containers, Spinner spinner, DDNextContext context) {
		ContainerAdapter adapter = new ContainerAdapter(context,
				android.R.layout.simple_spinner_item, containers);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Position of the first entry whose name equals name, or 0 when none does, so the spinner
	 * falls back to its first entry.
	 */
	public static int getSelectionIndex(List<ListObject> objects, String name) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Selects the last entry; with a list from getResultSource that is the highest result.
	 */
	public static void setDefaultDieResult(Spinner sDie, List<ListObject> dieResults) {
		sDie.setSelection(dieResults.size() - 1);
	}

	/**
	 * Unlike the name lookups, a miss here returns the last index; each id is unboxed for ==, so
	 * every entry needs a non-null id.
	 */
	public static int getDiceSelectionIndex(List<ListObject> objects, int id) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).getId() == id) {
				return i;
			}
		}
		return objects.size() - 1;
	}

	/**
	 * Name match on races; 0 when no race has that name.
	 */
	public static int getSelectedRaceIndex(List<RaceObject> races, String name) {
		for (int i = 0; i < races.size(); i++) {
			if (races.get(i).getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A null id returns 0 at once, and races with null ids are skipped during the search.
	 */
	public static int getSelectedRaceIndex(List<RaceObject> races, Integer id) {
		if (id == null) {
			return 0;
		}
		for (int i = 0; i < races.size(); i++) {
			Integer race = races.get(i).getId();
			if (race != null && race.equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Matches on the detail's description text, returning 0 when none matches.
	 */
	public static int getSelectedBackgroundTraitIndex(List<BackgroundDetail> details, String name) {
		for (int i = 0; i < details.size(); i++) {
			if ((details.get(i).getDescription()).equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A null id matches nothing, since equals(null) is false, and the search returns 0.
	 */
	public static int getSelectedBackgroundTraitIndex(List<BackgroundDetail> details, Integer id) {
		for (int i = 0; i < details.size(); i++) {
			Integer detail = details.get(i).getId();
			if (detail != null && detail.equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * A null id returns 0 at once; entries with null ids are skipped, so this finds only entries
	 * with real ids.
	 */
	public static int getSelectionIndex(List<ListObject> objects, Integer id) {
		if (id == null) {
			return 0;
		}
		for (int i = 0; i < objects.size(); i++) {
			Integer num = objects.get(i).getId();
			if (num != null && num.equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Merges damages that share a damage type and dice size into one entry, folding each entry's
	 * ability modifier into its flat modifier. The first of a group is cloned and the clone is
	 * what later entries add to; its ability becomes a blank Ability because the modifier is
	 * already counted. Example: 1d8 with mod 1 and ability modifier +3, then 2d8 of the same type
	 * with mod 0 and +2, gives 3d8 with mod 1 + 3 + 0 + 2 = 6.
	 */
	public static List<AttackDamage> combineDamages(List<AttackDamage> ad, PlayerCharacter pc) {
		List<AttackDamage> combinedDamages = new ArrayList<AttackDamage>();
		for (int i = 0; i < ad.size(); i++) {
			AttackDamage adTemp = ad.get(i);
			int index = getCombinedIndex(adTemp, combinedDamages);
			if (index == -1) {
				try {
					AttackDamage clonedDamage = (AttackDamage) adTemp.clone();
					int abilityModifier = pc.getAbilityModifier(clonedDamage.getDamageAbility().getId());
					clonedDamage.setDamageAbility(new Ability());
					clonedDamage.setDamageMod(clonedDamage.getDamageMod() + abilityModifier);
					combinedDamages.add(clonedDamage);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			} else {
				int abilityModifier = pc.getAbilityModifier(adTemp.getDamageAbility().getId());
				combinedDamages.get(index).setNumDice(combinedDamages.get(index).getNumDice() + adTemp.getNumDice());
				combinedDamages.get(index).setDamageMod(combinedDamages.get(index).getDamageMod() + adTemp.getDamageMod() + abilityModifier);
			}
		}
		return combinedDamages;
	}

	/**
	 * Finds a combined entry with the same damage type and dice size value but a different id; -1
	 * when none matches.
	 */
	private static int getCombinedIndex(AttackDamage ad, List<AttackDamage> combinedDamages) {
		for (int i = 0; i < combinedDamages.size(); i++) {
			AttackDamage cd = combinedDamages.get(i);
			if (cd.getId() != ad.getId() && cd.getDamageType().equals(ad.getDamageType())
				&& cd.getDiceSize().getValue() == ad.getDiceSize().getValue()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True only for slot ids 2 and 3; a null slot gives false.
	 */
	public static boolean isHeld(EquipmentSlot slot) {
		return (slot != null && (slot.getId() == 2 || slot.getId() == 3));
	}

	/**
	 * True when any slot in the list has id 2 or 3; an empty list gives false.
	 */
	public static boolean isHeld(List<EquipmentSlot> slots) {
		for (int i = 0; i < slots.size(); i++) {
			EquipmentSlot s = slots.get(i);
			if (s.getId() == 2 || s.getId() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search by property id, unboxing each id for ==.
	 */
	public static boolean weaponHasProperty(List<ListObject> properties, int propertyId) {
		for (int i = 0; i < properties.size(); i++) {
			ListObject property = properties.get(i);
			if (property.getId() == propertyId) {
				return true;
			}
		}
		return false;
	}

	//basic weapon
	public static boolean isVersatile(BasicWeapon weapon) {
		// A BasicWeapon is checked through getAllProperties alone; the Weapon overloads check the
		// weapon's own properties and then its category's.
		return (weaponHasProperty(weapon.getAllProperties(), 11));
	}

	public static boolean isTwoHanded(BasicWeapon weapon) {
		return (weaponHasProperty(weapon.getAllProperties(), 10));
	}

	//weapon
	public static boolean isVersatile(Weapon weapon) {
		// Either the weapon's own list or its category's list holding id 11 is enough.
		return (weaponHasProperty(weapon.getProperties(), 11) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 11));
	}

	public static boolean isTwoHanded(Weapon weapon) {
		return (weaponHasProperty(weapon.getProperties(), 10) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 10));
	}

	public static boolean isReach(BasicWeapon weapon) {
		return (weaponHasProperty(weapon.getAllProperties(), 7));
	}

	public static boolean isReach(Weapon weapon) {
		return (weaponHasProperty(weapon.getProperties(), 7) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 7));
	}

	public static boolean isThrown(BasicWeapon weapon) {
		return (weaponHasProperty(weapon.getAllProperties(), 9));
	}

	public static boolean isThrown(Weapon weapon) {
		return (weaponHasProperty(weapon.getProperties(), 9) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 9));
	}

	public static boolean isHeavy(BasicWeapon weapon) {
		return (weaponHasProperty(weapon.getAllProperties(), 3));
	}

	public static boolean isHeavy(Weapon weapon) {
		return (weaponHasProperty(weapon.getProperties(), 3) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 3));
	}

	public static boolean isFinesse(BasicWeapon weapon) {
		return (weaponHasProperty(weapon.getAllProperties(), 2));
	}

	public static boolean isFinesse(Weapon weapon) {
		return (weaponHasProperty(weapon.getProperties(), 2) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 2));
	}

	public static boolean isAmmunition(BasicWeapon weapon) {
		return (weaponHasProperty(weapon.getAllProperties(), 1));
	}

	public static boolean isAmmunition(Weapon weapon) {
		return (weaponHasProperty(weapon.getProperties(), 1) ||
				weaponHasProperty(weapon.getCategory().getProperties(), 1));
	}

	/**
	 * Null gives false; only the two weapon equipment types count.
	 */
	public static boolean isWeapon(EquipmentObject item) {
		if (item == null) {
			return false;
		}

		return ((item.getEquipmentType() == EquipmentType.BASIC_WEAPON ||
				item.getEquipmentType() == EquipmentType.WEAPON));
	}

	/**
	 * Dispatches on getEquipmentType before casting, so each cast matches its overload; null and
	 * non-weapon types give false. The checks that follow repeat this pattern.
	 */
	public static boolean isAmmunition(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return Util.isAmmunition((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isAmmunition((Weapon) item);
		}
		return false;
	}

	public static boolean isHeavy(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return isHeavy((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isHeavy((Weapon) item);
		}
		return false;
	}

	public static boolean isFinesse(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return isFinesse((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isFinesse((Weapon) item);
		}
		return false;
	}

	public static boolean isReach(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return isReach((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isReach((Weapon) item);
		}
		return false;
	}

	public static boolean isThrown(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return isThrown((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isThrown((Weapon) item);
		}
		return false;
	}

	public static boolean isTwoHanded(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return isTwoHanded((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isTwoHanded((Weapon) item);
		}
		return false;
	}

	public static boolean isVersatile(EquipmentObject item) {
		if (item == null) {
			return false;
		} else if (item.getEquipmentType() == EquipmentType.BASIC_WEAPON) {
			return isVersatile((BasicWeapon) item);
		} else if (item.getEquipmentType() == EquipmentType.WEAPON) {
			return isVersatile((Weapon) item);
		}
		return false;
	}

	/**
	 * Applies only when the character reports armor disadvantage and the check id is 1 or 2.
	 */
	public static boolean hasArmorDisadvantage(PlayerCharacter pc, int checkId) {
		return pc.shouldApplyArmorDisadvantage() &&
				(checkId == 1 || checkId == 2);
	}

	/**
	 * All three must hold: weight penalties enabled, heavily encumbered, and a check id of 1, 2 or
	 * 3.
	 */
	public static boolean hasWeightDisadvantage(PlayerCharacter pc, int checkId) {
		return pc.isApplyWeightPenalties() &&
				pc.isHeavilyEncumbered() &&
				(checkId == 1 || checkId == 2 || checkId == 3);
	}

	/**
	 * Only the skill with id 17 qualifies, and only while shouldApplyArmorStealthDisadvantage is
	 * true.
	 */
	public static boolean hasStealthDisadvantage(PlayerCharacter pc, Skill skill) {
		return skill.getId() == 17 && pc.shouldApplyArmorStealthDisadvantage();
	}

	/**
	 * Uses three fraction digits by default.
	 */
	public static String getWeight(double weight) {
		return getWeight(weight, 3);
	}

	/**
	 * Keeps at most maxLength fraction digits, rounding half up on the next digit and dropping
	 * trailing zeros. The fraction is scaled by 10^maxLength and read back from its decimal text:
	 * 2.5 with 3 digits gives "500.0", so remainder 500 and round digit 0, padded "500", trimmed
	 * "5", result "2.5". A remainder that rounds up to the whole placeholder carries into the
	 * integer part, so 1.9999 returns "2".
	 */
	public static String getWeight(double weight, int maxLength) {
		long whole = (long) weight;
		int placeholder = (int) Math.pow(10, maxLength);
		//test for rounding
		String remainderString = "" + ((weight * placeholder) - (placeholder * whole));
		int decimal = remainderString.indexOf(".");
		int round = Integer.parseInt(remainderString.substring(decimal + 1, decimal + 2));
		int weightRemainder = Integer.parseInt(remainderString.substring(0, decimal));
		if (round > 4) {
			weightRemainder++;
		}
		if (weightRemainder / placeholder > 0) {
			whole++;
			return whole + "";
		} else {
			String remainderTrimmed = removeTrailingZeros(String.format("%0" + maxLength + "d", weightRemainder));
			if (remainderTrimmed.equals("")) {
				return "" + whole;
			} else {
				return whole + "." + remainderTrimmed;
			}
		}
	}

	/**
	 * Strips zeros from the end only: "500" gives "5", "000" gives "", and an empty string returns
	 * at once. In this class it is applied only to the padded fraction digits, where trailing
	 * zeros carry no value.
	 */
	public static String removeTrailingZeros(String number) {
		if (number.length() == 0) {
			return number;
		}
		while (number.length() != 0 && number.substring(number.length() - 1).equals("0")) {
			number = number.substring(0, number.length() - 1);
		}
		return number;
	}

	/**
	 * Defaults to 8 characters in total with 3 after the point.
	 */
	public static void setWeightFilters(EditText et) {
		setWeightFilters(et, 8, 3);
	}

	/**
	 * setFilters replaces the field's whole filter array, so this call drops any earlier filters,
	 * and a later setMaxLength on the same field drops the decimal filter.
	 */
	public static void setWeightFilters(EditText et, int totalLength, int decimalDigits) {
		et.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(totalLength),
				new DecimalDigitsInputFilter(totalLength, decimalDigits)
		});
	}

	/**
	 * Reads the field's current text to decide whether a minus sign needs room.
	 */
	public static void initializeMaxLength(EditText et, int maxDigits) {
		String value = et.getText().toString();
		initializeMaxLength(et, value, maxDigits);
	}

	/**
	 * A leading "-" gets one extra character so the sign does not use up a digit: maxDigits 3 with
	 * "-12" allows 4 characters.
	 */
	public static void initializeMaxLength(EditText et, String value, int maxDigits) {
		int digits = maxDigits;
		if (value.length() > 0) {
			if (value.substring(0,1).equals("-")) {
				digits += 1;
			}
		}
		setMaxLength(digits, et);
	}

	/**
	 * Same allowance, decided from a negative int value.
	 */
	public static void initializeMaxLength(EditText et, int value, int maxDigits) {
		int digits = maxDigits;
		if (value < 0) {
			digits += 1;
		}
		setMaxLength(digits, et);
	}

	public static void initializeMaxLength(EditText et, double value, int maxDigits) {
		int digits = maxDigits;
		if (value < 0) {
			digits += 1;
		}
		setMaxLength(digits, et);
	}

	/**
	 * Installs a single length filter, replacing any filters the field had.
	 */
	public static void setMaxLength(int digits, EditText et) {
		et.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(digits)
		});
	}

	/**
	 * Both bounds inclusive: nextInt(highNum - lowNum + 1) spans 0 to the width minus one and is
	 * shifted up by lowNum, so (1, 20) gives 1 to 20. When highNum is below lowNum the bound is
	 * not positive and nextInt throws IllegalArgumentException.
	 */
	public static int randomRoll(int lowNum, int highNum) {
		return new Random().nextInt(highNum - lowNum +1) + lowNum;
	}

	/**
	 * One Random serves every roll in the batch; a rolls count of 0 or less gives an empty list.
	 */
	public static List<Integer> randomRoll(int lowNum, int highNum, int rolls) {
		List<Integer> results = new ArrayList<>();
		Random r = new Random();
		for (int i = 0; i < rolls; i++) {
			results.add(r.nextInt(highNum - lowNum + 1) + lowNum);
		}
		return results;
	}

	/**
	 * Always rolls twice and lets Advantage choose the result; both rolls appear in the message
	 * only when the Advantage object reports advantage or disadvantage. The critical and fumble
	 * labels test the raw result against 20 and 1 before the modifier is added, whatever HI_NUM
	 * is. Example with neither flag, a first roll of 14 and modifier 3: "Result: 17 (14 + 3)".
	 */
	public static String rollForMe(boolean hasAdvantage, boolean hasDisadvantage, int LOW_NUM,
								   int HI_NUM, int modifier, TextView tvCritical, TextView tvFumble) {
		Advantage advantage = new Advantage(hasAdvantage, hasDisadvantage);
		List<Integer> options = Util.randomRoll(LOW_NUM, HI_NUM, 2);
		int num1 = options.get(0);
		int num2 = options.get(1);
		int result = advantage.getResult(num1, num2);
		String message;
		if (!advantage.hasAdvantage() && !advantage.hasDisadvantage()) {
			message = "Result: " + (num1 + modifier) + " (" + num1 + " + " + modifier + ")";
		} else {
			message = "Roll One: " + (num1 + modifier) + " (" + num1 + " + " + modifier + ")\n" +
					"Roll Two: " + (num2 + modifier) + " (" + num2 + " + " + modifier + ")\n" +
					"Result: " + (result + modifier);
		}
		tvCritical.setVisibility((result == 20) ? View.VISIBLE : View.GONE);
		tvFumble.setVisibility((result == 1) ? View.VISIBLE : View.GONE);

		return message;
	}

	public static float getScreenDensity(FragmentActivity f) {
		DisplayMetrics metrics = new DisplayMetrics();
		f.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float logicalDensity = metrics.density;
		return logicalDensity;
	}
	/**
	 * Rounds up: 11 dp at density 1.5 is 16.5, returned as 17.
	 */
	public static int getPx(int dp, FragmentActivity f){
		return (int) Math.ceil(dp * getScreenDensity(f));
	}

	/**
	 * Divides by the float density, then rounds up: 15 px at 1.5 gives 10.
	 */
	public static int getDp(int px, FragmentActivity f) {
		return (int) Math.ceil(px / getScreenDensity(f));
	}

	/**
	 * Sets the dialog to full width with height fitted to content; the dialog must already have a
	 * window.
	 */
	public static void setPopupFullScreen(Dialog d) {
		d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * -1 when no entry has that name; getPosition turns that into 0.
	 */
	public static int getIndex(List<ListObject> items, String itemName) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(itemName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Calls equals on each entry's Integer id, so every entry needs a non-null id.
	 */
	public static int getIndex(List<ListObject> items, int itemId) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId().equals(itemId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Falls back to 0, so a missing name selects the first entry.
	 */
	public static int getPosition(List<ListObject> items, String itemName) {
		int index = getIndex(items, itemName);
		return (index == -1) ? 0 : index;
	}

	public static int getPosition(List<ListObject> items, int itemId) {
		int index = getIndex(items, itemId);
		return (index == -1) ? 0 : index;
	}

	/**
	 * Sorts in place by name with String.compareTo, which orders by character code, so uppercase
	 * names come before lowercase ones.
	 */
	public static void sortList(List<ListObject> items) {
		Collections.sort(items, new Comparator<ListObject>() {
			@Override
			public int compare(ListObject o1, ListObject o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
	}

	/**
	 * Orders by category name, and within a category by identifier when both have one. If either
	 * identifier is missing, equal categories compare as 0 and the pair keeps its input order,
	 * because Collections.sort is stable.
	 */
	public static void sortContainersList(List<ContainerObject> containers) {
		Collections.sort(containers, new Comparator<ContainerObject>() {
			@Override
			public int compare(ContainerObject o1, ContainerObject o2) {
				String c1 = o1.getCategory().getName();
				String c2 = o2.getCategory().getName();
				if (c2.equals(c1) &&
						o1.getIdentifier() != null && o2.getIdentifier() != null) {
					return o1.getIdentifier().compareTo(o2.getIdentifier());
				}
				return c1.compareTo(c2);
			}
		});
	}

	/**
	 * Same output as convertIdsToString for a non-null list: [3, 5] gives "3,5"; splitIds reverses
	 * it.
	 */
	public static String joinIds(List<Integer> list) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			if (!s.equals("")) {
				s = s + ",";
			}
			s = s + String.valueOf(list.get(i));
		}
		return s;
	}

	/**
	 * Empty pieces are skipped, so "", "3,,5" and "3,5," give [], [3, 5] and [3, 5]. Any other
	 * piece must be a plain integer: " 5" or "x" makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static List<Integer> splitIds(String toSplit) {
		String[] array = toSplit.split(",");
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < array.length; i++) {
			String intString = array[i];
			if (!intString.equals("")) {
				list.add(Integer.parseInt(intString));
			}
		}
		return list;
	}

	/**
	 * Two nulls match and one null does not; otherwise the lists must be the same size with equal
	 * names at each position. Ids are not compared, and the same names in another order do not
	 * match.
	 */
	public static boolean isPerfectMatch(List<ListObject> objects1, List<ListObject> objects2) {
		if ((objects1 == null && objects2 != null) || (objects1 != null && objects2 == null)) {
			return false;
		} else if (objects1 == null && objects2 == null) {
			return true;
		} else if (objects1.size() != objects2.size()) {
			return false;
		}

		for (int i = 0; i < objects1.size(); i++) {
			ListObject obj1 = objects1.get(i);
			ListObject obj2 = objects2.get(i);
			if (!obj1.getName().equals(obj2.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ascending by Integer id; an entry with a null id makes compareTo throw, so lists holding a
	 * null-id "All" entry cannot be sorted here.
	 */
	public static void sortListById(List<ListObject> items) {
		Collections.sort(items , new Comparator<ListObject>(){
			@Override
			public int compare(ListObject o1, ListObject o2)
			{
				return o1.getId().compareTo(o2.getId());
			}
		});
	}

	/**
	 * Buzzes on every touch event the button receives; returning false leaves the event unconsumed
	 * so the button's normal press and click handling still run. It replaces any touch listener
	 * set earlier.
	 */
	public static void enableHapticFeedback(Button button){
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				return false;
			}
		});
	}

	/**
	 * Same behaviour for an ImageButton.
	 */
	public static void enableHapticFeedback(ImageButton button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				return false;
			}
		});
	}

	/**
	 * Joins the reasons with ", " and puts "and " before the last one: ["a", "b", "c"] gives "You
	 * have disadvantage because a, b, and c."
	 */
	public static String getDisadvantageMessage(List<String> reasons) {
		String message = "You have disadvantage because ";
		for (int i = 0; i < reasons.size(); i++) {
			if (i != 0) {
				message += ", ";
			}
			if (i == reasons.size() - 1) {
				message += "and ";
			}
			message += reasons.get(i);
		}
		message += ".";
		return message;
	}

	/**
	 * Same joining rules, under an auto-failure heading followed by a newline.
	 */
	public static String getAutoFailMessage(List<String> reasons) {
		String message = "Auto Failure\nYou automatically fail the save because ";
		for (int i = 0; i < reasons.size(); i++) {
			if (i != 0) {
				message += ", ";
			}
			if (i == reasons.size() - 1) {
				message += "and ";
			}
			message += reasons.get(i);
		}
		message += ".";
		return message;
	}

	/**
	 * The delimiter goes only between names, never after the last one.
	 */
	public static String joinSkillList(List<Skill> skills, String delimiter) {
		String joinedSkills = "";
		for (int i = 0; i < skills.size(); i++) {
			joinedSkills += skills.get(i).getName();
			if (i != skills.size() - 1) {
				joinedSkills += delimiter;
			}
		}
		return joinedSkills;
	}

	/**
	 * A new list of 20 zeros.
	 */
	public static List<Integer> getDefaultHeathGainResults() {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			list.add(0);
		}
		return  list;
	}

	/**
	 * Halves the speed when afflicted, and roundDown adds one for odd speeds: 35 gives 18 with
	 * roundDown and 17 without. An unafflicted speed returns unchanged.
	 */
	public static int getBaseSpeed(int baseSpeed, boolean afflicted, boolean roundDown) {
		if (afflicted) {
			int half = baseSpeed / 2;
			baseSpeed = (roundDown && baseSpeed % 2 == 1) ? half + 1 : half;
		}
		return baseSpeed;
	}

	/**
	 * Integer half with an optional bump: for an odd positive num, roundDown true adds one, so 7
	 * gives 4 and false gives 3. Odd negatives have remainder -1 and are never bumped, so -7 gives
	 * -3.
	 */
	public static int getHalf(int num, boolean roundDown) {
		int x = num / 2;
		boolean tf = num % 2 == 1 ? true : false;
		x = (roundDown && tf) ? x + 1 : x;
		return x;
	}

	/**
	 * Nine pages, each flagged true, with positions 0 through 8 in list order.
	 */
	public static List<PlayingPageOrder> getPlayingPages() {
		List<PlayingPageOrder> tabs = new ArrayList<>();
		tabs.add(new PlayingPageOrder(PlayingPage.CHARACTER_INFO, true, 0));
		tabs.add(new PlayingPageOrder(PlayingPage.QUICK_ATTACK, true,1));
		tabs.add(new PlayingPageOrder(PlayingPage.EQUIPMENT, true,2));
		tabs.add(new PlayingPageOrder(PlayingPage.SPELLS, true, 3));
		tabs.add(new PlayingPageOrder(PlayingPage.FEATURES, true, 4));
		tabs.add(new PlayingPageOrder(PlayingPage.SKILLS, true, 5));
		tabs.add(new PlayingPageOrder(PlayingPage.PROFICIENCIES, true, 6));
		tabs.add(new PlayingPageOrder(PlayingPage.TRAITS, true, 7));
		tabs.add(new PlayingPageOrder(PlayingPage.NOTES, true, 8));
		return tabs;
	}

	/**
	 * Copies the string-array resource id into a new modifiable list in resource order.
	 */
	public static List<String> getMenuTitles(DDNextActivityWithPager activity, int id) {
		String[] arrTitles = activity.getResources().getStringArray(id);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < arrTitles.length; i++) {
			titles.add(arrTitles[i]);
		}
		return titles;
	}

	/**
	 * Matches on the exact runtime class, so subclasses of these types fall through to null.
	 * Category objects are wrapped in a new basic item of their kind with the category set; full
	 * items are returned as they are, and any other class gives null.
	 */
	public static EquipmentObject convertImportItemToEquipmentObject(DDNextDriveImport item) {
		if (item.getClass() == AmmoCategory.class) {
			BasicAmmo a = new BasicAmmo();
			a.setCategory((AmmoCategory) item);
			return a;
		} else if (item.getClass() == BasicAmmo.class) {
			return (BasicAmmo) item;
		} else if (item.getClass() == Ammo.class) {
			return (Ammo) item;
		} else if (item.getClass() == BasicArmor.class) {
			return (BasicArmor) item;
		} else if (item.getClass() == ArmorCategory.class) {
			BasicArmor a = new BasicArmor();
			a.setCategory((ArmorCategory) item);
			return a;
		} else if (item.getClass() == Armor.class) {
			return (Armor) item;
		} else if (item.getClass() == Gear.class) {
			return (Gear) item;
		} else if (item.getClass() == GearCategory.class) {
			Gear g = new Gear();
			g.setCategory((GearCategory) item);
			return g;
		} else if (item.getClass() == MountCategory.class) {
			BasicMount m = new BasicMount();
			m.setCategory((MountCategory) item);
			return m;
		} else if (item.getClass() == BasicMount.class) {
			return (BasicMount) item;
		} else if (item.getClass() == Mount.class) {
			return (Mount) item;
		} else if (item.getClass() == Tool.class) {
			return (Tool) item;
		} else if (item.getClass() == ToolCategory.class) {
			Tool t = new Tool();
			t.setCategory((ToolCategory) item);
			return t;
		} else if (item.getClass() == BasicWeapon.class) {
			return (BasicWeapon) item;
		} else if (item.getClass() == WeaponCategory.class) {
			BasicWeapon w = new BasicWeapon();
			w.setCategory((WeaponCategory) item);
			return w;
		} else if (item.getClass() == Weapon.class) {
			return (Weapon) item;
		}
		return null;
	}

	public static String YesNo(boolean value) {
		return value ? "Yes" : "No";
	}

	/**
	 * Only 1, 2 and 3 get "st", "nd" and "rd"; 0 gives "" and every other number, including 11, 21
	 * and 22, gives "th".
	 */
	public static String getSuffix(int num) {
		switch (num) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			case 0:
				return "";
			default:
				return "th";
		}
	}

	/**
	 * Inverse of getWealth: getWealthValue(1, 2, 0, 3, 4) is 1000 + 200 + 0 + 30 + 4 = 1234.
	 */
	public static long getWealthValue(long pp, long gp, long ep, long sp, long cp) {
		return (pp * 10 * 2 * 5 * 10) + (gp * 2 * 5 * 10) + (ep * 5 * 10) + (sp * 10) + cp;
	}

	/**
	 * Any positive id counts as inside a container; 0 and negatives do not.
	 */
	public static boolean isInContainer(int containerId) {
		return containerId > 0;
	}

	/**
	 * Waits for the thread to finish; does nothing when there is none.
	 */
	public static void join(Thread thread) {
		// An interrupt while waiting ends the wait and sets the current thread's interrupt flag
		// again, since catching InterruptedException clears it, so callers can still see the
		// interrupt.
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
