/*
 * Builds the detail panel for a basic weapon, showing its type and range, proficiency, attack die,
 * damage, cost, weight, notes and one row per property. The equipment source decides two things:
 * which context supplies the database, and whether the playing character's proficiencies are
 * checked at all. Each property row is inflated into the properties layout, and tapping a row's
 * name looks up the full property in the database and opens a WeaponPropertyPopup. The inflater,
 * weapon and context are kept in fields because those click handlers run after the constructor has
 * returned.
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
import com.elvelia.ddnext.model.Items.Weapon.BasicWeapon;
import com.elvelia.ddnext.model.Items.Weapon.WeaponCategory;
import com.elvelia.ddnext.model.Items.Weapon.WeaponProperty;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class BasicWeaponInfo implements EquipmentInfo
{
	private View info;

	private LayoutInflater inflater;
	private BasicWeapon basicWeapon;
	/**
	 * Used only inside the property click listeners, to reach the database when a name is tapped.
	 */
	private DDNextContext ddNextContext;
	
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
	
	private TextView quantity;
	private TextView quantityLabel;
	private TextView category;
	private TextView type;
	private TextView attack;
	private TextView hit;
	private TextView propertiesHeader;
	private TextView cost;
	private TextView weight;
	private TextView notes;
	
	/**
	 * Stays null in MANAGE_MODE because no character is loaded there.
	 */
	private PlayerCharacter playerCharacter;
	
	public BasicWeaponInfo(LinearLayout infoArea, LayoutInflater inflater, BasicWeapon basicWeapon, 
			EquipmentFrom equipmentFrom)
	{
		info = inflater.inflate(R.layout.equipment_weapon_info, infoArea, false);
		this.inflater = inflater;
		this.basicWeapon = basicWeapon;
		// MANAGE_MODE takes MainActivity's context, and every other source takes
		// PlayingActivity's.
		ddNextContext = equipmentFrom == EquipmentFrom.MANAGE_MODE ? MainActivity.getContext() : PlayingActivity.getContext();
		WeaponCategory category = basicWeapon.getCategory();
		
		boolean weaponProficient = false;
		boolean weaponTypeProficient = false;
		// In MANAGE_MODE both flags stay false, so the proficient row is always hidden. Outside
		// it, PlayingActivity must already hold a player character, or the proficiency calls would
		// fail on null.
		if (equipmentFrom != EquipmentFrom.MANAGE_MODE)
		{
			PlayingActivity context = PlayingActivity.getContext();
			playerCharacter = context.getPlayerCharacter();
			weaponProficient = playerCharacter.isTotalWeaponProficient(basicWeapon.getId());
			weaponTypeProficient = playerCharacter.isTotalWeaponTypeProficient(category.getWeaponType().getId());
		}
		
		quantityLayout = info.findViewById(R.id.llWeaponQuantity);
		categoryLayout = info.findViewById(R.id.llWeaponCategory);
		// The category row is hidden for every weapon, whatever its category.
		categoryLayout.setVisibility(View.GONE);
		typeLayout = info.findViewById(R.id.llWeaponType);
		proficientLayout = info.findViewById(R.id.llWeaponProficient);
		attackLayout = info.findViewById(R.id.llWeaponAttack);
		hitLayout = info.findViewById(R.id.llWeaponHit);
		propertiesLayout = info.findViewById(R.id.llWeaponProperties);
		costLayout = info.findViewById(R.id.llWeaponCost);
		weightLayout = info.findViewById(R.id.llWeaponWeight);
		notesLayout = info.findViewById(R.id.llWeaponNotes);

		quantity = info.findViewById(R.id.tvWeaponQuantity);
		quantityLabel = info.findViewById(R.id.tvWeaponQuantityLabel);
		this.category = info.findViewById(R.id.tvWeaponCategory);
		type = info.findViewById(R.id.tvWeaponType);
		attack = info.findViewById(R.id.tvWeaponAttack);
		hit = info.findViewById(R.id.tvWeaponHit);
		propertiesHeader = info.findViewById(R.id.tvWeaponProperties);
		cost = info.findViewById(R.id.tvWeaponCost);
		weight = info.findViewById(R.id.tvWeaponWeight);
		notes = info.findViewById(R.id.tvWeaponNotes);
		
		quantity.setText(basicWeapon.getQuantity() + "");
		// Only DROPPED relabels the quantity and CARRIED keeps the default label; every other
		// source, MANAGE_MODE included, hides the quantity row.
		if (equipmentFrom == EquipmentFrom.DROPPED)
			quantityLabel.setText("Quantity Dropped:");
		else if (equipmentFrom != EquipmentFrom.CARRIED)
			quantityLayout.setVisibility(View.GONE);
		
		type.setText(getTypeValue(basicWeapon));
		// The row shows if the character is proficient with this weapon or with its whole weapon
		// type.
		proficientLayout.setVisibility(!(weaponProficient || weaponTypeProficient) ? View.GONE : View.VISIBLE);
		attack.setText(getAttackValue());
		hit.setText(getHitValue(basicWeapon));
		cost.setText(basicWeapon.getCost() + " " + basicWeapon.getCostUnits());
		weight.setText(basicWeapon.getWeight() + " lbs");
		if (basicWeapon.getNotes().equals(""))
			notesLayout.setVisibility(View.GONE);
		else
			notes.setText(basicWeapon.getNotes());
		
		// Properties come from the weapon's category, not from the weapon itself. With an empty
		// list the header is hidden and no rows are added.
		List<ListObject> propertyList = category.getProperties();
		propertiesHeader.setVisibility(propertyList.size() == 0 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < propertyList.size(); i++)
			addRow(propertiesLayout, propertyList.get(i));
	}
	
	/**
	 * The weapon type name is followed by the range. For example, a ranged weapon with rangeNormal
	 * 80 and rangeLong 320 gives "<type name> Ranged (80/320)", while a melee weapon gives "<type
	 * name> Melee".
	 */
	private String getTypeValue(BasicWeapon basicWeapon)
	{
		String range = !basicWeapon.isMelee() ? "Ranged (" + basicWeapon.getRangeNormal() + "/" + 
				basicWeapon.getRangeLong() + ")" : "Melee";
		return basicWeapon.getCategory().getWeaponType().getName() + " " + range;
	}
	
	/**
	 * Returns the same "1d20" for every weapon; nothing from the weapon or the character is read.
	 */
	private String getAttackValue()
	{
		String die = "1d20";
		return die;
	}
	
	/**
	 * Inflates one property row and attaches it to the layout immediately, then fills in extra
	 * details by property id. Finally it wires a click on the name to open the property popup. The
	 * parameters are final because the anonymous listener captures them.
	 */
	private void addRow(final LinearLayout layout, final ListObject property)
	{
		View view = inflater.inflate(R.layout.equipment_weapon_property, layout, false);

		TextView name = view.findViewById(R.id.tvName);
		TextView extraInfo = view.findViewById(R.id.tvExtraInfo);

		name.setText(property.getName());
		// Cleared first, so a property id with no case in the switch below shows only its name.
		extraInfo.setText("");
		layout.addView(view);
		
		// Some property ids get extra details next to their name
		int id = property.getId();
		switch(id)
		{
			case 1:		// ammunition name
				extraInfo.setText("(" + basicWeapon.getAmmo().getName() + ")");
				break;
			case 9:		// normal/long range
				extraInfo.setText("(" + basicWeapon.getRangeNormal() + "/" + basicWeapon.getRangeLong() + ")");
				break;
			// For example, 1 versatile die of size 10 displays as "(1d10)".
			case 11:	// versatile damage dice
				extraInfo.setText("(" + basicWeapon.getVersatileDamageDice() + "d" + 
						basicWeapon.getVersatileDamageDiceSize() + ")");
				break;
		}

		// The property is read from the database when the name is tapped, not when the row is
		// built, so each tap runs a fresh query.
		name.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SQLiteDatabase db = ddNextContext.getDB();
				WeaponProperty weaponPropertyType = WeaponPropertyTypesTable.getWeaponPropertyType(
						property.getId(), db);
				new WeaponPropertyPopup(layout, inflater, weaponPropertyType, ddNextContext);
			}
		});
	}

	/**
	 * Joins the dice and the damage type. For example, 1 die of size 8 with type "slashing" gives
	 * "1d8 slashing".
	 */
	private String getHitValue(BasicWeapon basicWeapon)
	{
		String damageDice = basicWeapon.getDamageDice() + "d" + basicWeapon.getDamageDiceSize();
		String damageType = basicWeapon.getDamageType();
		return damageDice + " " + damageType;
	}

	@Override
	public View getView()
	{
		return info;
	}
}
