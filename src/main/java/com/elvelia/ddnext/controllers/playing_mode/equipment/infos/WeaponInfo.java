/*
 * Inflates the weapon detail layout and fills it from a Weapon, formatting the type, attack and
 * damage lines through small string helpers. The constructor does all the work, including the
 * proficiency check and one clickable row for each weapon property. A click on a property row
 * reads that property from the database of the stored context and opens a WeaponPropertyPopup. The
 * context comes from MainActivity in manage mode and from PlayingActivity otherwise.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.DDNextContext;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.tables.weapons.WeaponPropertyTypesTable;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.Weapon.Weapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class WeaponInfo implements EquipmentInfo {
	private View info;
	/**
	 * Kept after construction so that addRow and the click listeners can inflate property rows and
	 * popups.
	 */
	private LayoutInflater inflater;
	private Weapon weapon;
	/**
	 * The click listeners use it later for the database and as the dialog's context.
	 */
	private DDNextContext ddNextContext;
	/**
	 * Stays null in manage mode, because it is only set when a playing character is available.
	 */
	private PlayerCharacter playerCharacter;
	
	// Layouts
	private LinearLayout quantityLayout;
	private LinearLayout categoryLayout;
	private LinearLayout typeLayout;
	private LinearLayout proficientLayout;
	private LinearLayout attackLayout;
	private LinearLayout hitLayout;
	private LinearLayout propertiesLayout;
	private LinearLayout costLayout;
	private LinearLayout weightLayout;
	private LinearLayout notesLayout;
	
	// Labels
	private TextView quantity;
	private TextView quantityLabel;
	private TextView category;
	private TextView categoryDescription;
	private TextView type;
	private TextView attack;
	private TextView hit;
	private TextView propertiesHeader;
	private TextView cost;
	private TextView weight;
	private TextView notes;
	
	public WeaponInfo(LinearLayout parent, LayoutInflater inflater, Weapon weapon, EquipmentFrom from) {
		info = inflater.inflate(R.layout.equipment_weapon_info, parent, false);
		
		this.inflater = inflater;
		this.weapon = weapon;
		this.ddNextContext = from == EquipmentFrom.MANAGE_MODE ? MainActivity.getContext() : PlayingActivity.getContext();
		
		WeaponCategory category = weapon.getCategory();
		boolean totalWeaponProficent = false;
		boolean totalWeaponTypeProficient = false;
		
		// Outside manage mode both flags come from the current character; in manage mode both stay
		// false.
		if (from !=EquipmentFrom.MANAGE_MODE) {
			this.playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
			totalWeaponProficent = playerCharacter.isTotalWeaponProficient(category.getId());
			totalWeaponTypeProficient = playerCharacter.isTotalWeaponTypeProficient(category.getWeaponType().getId());
		}
		
		// Layouts
		quantityLayout = (LinearLayout) info.findViewById(R.id.llWeaponQuantity);
		categoryLayout = (LinearLayout) info.findViewById(R.id.llWeaponCategory);
		typeLayout = (LinearLayout) info.findViewById(R.id.llWeaponType);
		proficientLayout = (LinearLayout) info.findViewById(R.id.llWeaponProficient);
		attackLayout = (LinearLayout) info.findViewById(R.id.llWeaponAttack);
		hitLayout = (LinearLayout) info.findViewById(R.id.llWeaponHit);
		propertiesLayout = (LinearLayout) info.findViewById(R.id.llWeaponProperties);
		costLayout = (LinearLayout) info.findViewById(R.id.llWeaponCost);
		weightLayout = (LinearLayout) info.findViewById(R.id.llWeaponWeight);
		notesLayout = (LinearLayout) info.findViewById(R.id.llWeaponNotes);
		
		// Labels
		quantity = (TextView) info.findViewById(R.id.tvWeaponQuantity);
		quantityLabel = (TextView) info.findViewById(R.id.tvWeaponQuantityLabel);
		this.category = (TextView) info.findViewById(R.id.tvWeaponCategory);
		categoryDescription = (TextView) info.findViewById(R.id.tvWeaponCategoryDescription);
		type = (TextView) info.findViewById(R.id.tvWeaponType);
		attack = (TextView) info.findViewById(R.id.tvWeaponAttack);
		hit = (TextView) info.findViewById(R.id.tvWeaponHit);
		propertiesHeader = (TextView) info.findViewById(R.id.tvWeaponProperties);
		cost = (TextView) info.findViewById(R.id.tvWeaponCost);
		weight = (TextView) info.findViewById(R.id.tvWeaponWeight);
		notes = (TextView) info.findViewById(R.id.tvWeaponNotes);
		
		quantity.setText(""+weapon.getQuantity());
		
		if (from == EquipmentFrom.DROPPED) {
			quantityLabel.setText("Quantity Dropped:");
		} else if (from != EquipmentFrom.CARRIED) {
			quantityLayout.setVisibility(View.GONE);
		}
		
		this.category.setText(category.getName());
		categoryDescription.setText(category.getNotes());
		categoryDescription.setVisibility(category.getNotes().equals("") ? View.GONE : View.VISIBLE);
		type.setText(getTypeValue(category));
		// The proficient row is shown if the character is proficient with either the weapon's
		// category or its weapon type.
		proficientLayout.setVisibility(!totalWeaponProficent && !totalWeaponTypeProficient ? View.GONE : View.VISIBLE);
		attack.setText(getAttackValue(weapon));
		hit.setText(getHitValue(weapon));
		cost.setText(weapon.getCost() + " " + weapon.getCostUnits());
		weight.setText(weapon.getWeight() + " lbs");
		
		if (weapon.getNotes().equals("")) {
			notesLayout.setVisibility(View.GONE);
		} else {
			notes.setText(weapon.getNotes());
		}
		
		List<ListObject> properties = weapon.getAllProperties();
		
		// With no properties only the header is hidden; the loop then adds no rows, and any rows
		// are appended in list order.
		propertiesHeader.setVisibility(properties.size() == 0 ? View.GONE : View.VISIBLE);
		
		for (int i = 0; i < properties.size(); i++) {
			addRow(propertiesLayout, properties.get(i));
		}
	}
	
	/**
	 * Example: a non-melee category with ranges 80 and 320 gives the type name followed by "Ranged
	 * (80/320)"; a melee category gives the type name followed by "Melee".
	 */
	private String getTypeValue(WeaponCategory category) {
		String range;
		
		if (!category.isMelee()) {
			range = "Ranged (" + weapon.getRangeNormal() + "/" + weapon.getRangeLong() + ")";
		} else {
			range = "Melee";
		}
		
		return category.getWeaponType().getName() + " " + range;
	}
	
	/**
	 * The row is added to the parent before its extra text is set, and the extra text starts
	 * empty, so ids without a case show only the name.
	 */
	private void addRow(LinearLayout parent, ListObject property) {
		View row = inflater.inflate(R.layout.equipment_weapon_property, parent, false);
		final TextView name = (TextView)row.findViewById(R.id.tvName);
		TextView extraInfo = (TextView)row.findViewById(R.id.tvExtraInfo);
		
		name.setText(property.getName());
		extraInfo.setText("");
		
		parent.addView(row);
		
		// Only ids 1, 9 and 11 get extra text: the ammo name, the normal/long range pair, or the
		// versatile damage dice.
		switch(property.getId()) {
		case 1:
			extraInfo.setText("(" + weapon.getAmmo().getName() + ")");
			break;
		case 9:
			extraInfo.setText("(" + weapon.getRangeNormal() + "/" + weapon.getRangeLong() + ")");
			break;
		case 11:
			extraInfo.setText("(" + weapon.getVersatileDamageDice() + "d" +weapon.getVersatileDamageDiceSize() + ")");
			break;
		}
		
		// Only the name text is clickable, and the property is fetched by id each time it is
		// clicked rather than when the row is built.
		name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = ddNextContext.getDB();
				WeaponProperty weaponPropertyType = WeaponPropertyTypesTable.getWeaponPropertyType(property.getId(), db);
				
				new WeaponPropertyPopup(parent, inflater, weaponPropertyType, ddNextContext);
			}
		});
	}

	public View getView() {
		return info;
	}
	
	/**
	 * Example: an attack modifier of 5 gives "1d20 + 5", and 0 gives just "1d20".
	 */
	private String getAttackValue(Weapon weapon) {
		// d20 + getAttackModifier
		return "1d20" + getModValue(weapon.getAttackModifier());
	}
	
	/**
	 * Example: a category with 1 die of size 8 and a damage modifier of -1 gives "1d8 - 1"
	 * followed by the category's damage type.
	 */
	private String getHitValue(Weapon weapon) {
		WeaponCategory category = weapon.getCategory();
		String dice = category.getDamageDice() + "d" + category.getDamageDiceSize();
		
		return dice + getModValue(weapon.getDamageModifier()) + " " + weapon.getCategory().getDamageType();
	}
	
	/**
	 * A zero modifier yields an empty string, so no "+ 0" appears. A negative modifier is flipped
	 * so that the minus sign is not doubled, e.g. -2 becomes " - 2".
	 */
	private String getModValue(int mod) {
		String value = "";
		
		if (mod > 0) {
			value = " + " + mod;
		} else if (mod < 0) {
			mod = mod * -1;
			value = " - " + mod;
		}
		
		return value;
	}
}
