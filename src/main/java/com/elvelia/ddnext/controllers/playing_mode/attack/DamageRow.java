package com.elvelia.ddnext.controllers.playing_mode.attack;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.model.Ability;
import com.elvelia.ddnext.model.Attack.AttackDamage;
import com.elvelia.ddnext.model.PlayerCharacter;

/**
 * Holds the views of one damage line and keeps its text in step with the AttackDamage it shows.
 */
public class DamageRow
{
	private TextView plus = null;
	private TextView value = null;
	private LinearLayout layout = null;
	private View row = null;
	private AttackDamage attackDamage = null;
	private boolean first = true;
	private int attackType;
	private PlayerCharacter playerCharacter;
	private boolean damageTypeVisible;
	private boolean isExtra;
	
	public DamageRow(TextView plus, TextView value, View row, LinearLayout layout, AttackDamage attackDamage, boolean first, int attackType, PlayerCharacter playerCharacter, boolean damageTypeVisible, boolean isExtra)
	{
		super();
		
		this.plus = plus;
		this.value = value;
		this.layout = layout;
		this.row = row;
		this.playerCharacter = playerCharacter;
		this.attackType = attackType;
		this.damageTypeVisible = damageTypeVisible;
		this.isExtra = isExtra;

		// setAttackDamage reads playerCharacter and damageTypeVisible, so those fields have to be
		// assigned before this call.
		setAttackDamage(attackDamage);
		setFirst(first);
	}

	public void setAttackDamage(AttackDamage attackDamage)
	{
		this.attackDamage = attackDamage;
		
		int numDice = attackDamage.getNumDice();
		int dieSize = attackDamage.getDiceSize().getValue();
		int damageMod = attackDamage.getDamageMod();
		int abilityId = attackDamage.getDamageAbility().getId();
		// The shown modifier is the fixed damage modifier plus the character's modifier for the
		// chosen ability. For example 2 dice of size 6, mod 1 and ability modifier 3 show "2d6 +
		// 4".
		String damageInfo = numDice + "d" + dieSize + " + " + (damageMod + playerCharacter.getAbilityModifier(abilityId));
		// The type is appended only when it is non-empty and visibility is on; a null damage type
		// would throw here.
		if(! attackDamage.getDamageType().equals("") && damageTypeVisible)
		{
			damageInfo += " " + attackDamage.getDamageType();
		}
		this.value.setText(damageInfo);
	}
	
	public void setDamageAbility(Ability ability)
	{
		attackDamage.setDamageAbility(ability);
		// The AttackDamage is changed in place and then re-rendered so the total modifier reflects
		// the new ability.
		setAttackDamage(attackDamage);
	}

	/**
	 * @param first the value of first to set
	 */
	public void setFirst(boolean first)
	{
		this.first = first;
		// The leading "+" is hidden on the first row so the list reads "1d8 + 2 + 1d6 + 0".
		this.plus.setVisibility(first ? View.GONE : View.VISIBLE);
	}
	
	public void deleteRow(AttackConfiguration attackConfiguration)
	{
		// Removed from the configuration first and then from the screen, so the model and the
		// views stay in step.
		attackConfiguration.deleteDamageRow(this);
		layout.removeView(row);
	}


	/**
	 * @return the plus
	 */
	public TextView getPlus()
	{
		return plus;
	}

	/**
	 * @param plus the plus to set
	 */
	public void setPlus(TextView plus)
	{
		this.plus = plus;
	}

	/**
	 * @return the value
	 */
	public TextView getValue()
	{
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(TextView value)
	{
		this.value = value;
	}

	/**
	 * @return the layout
	 */
	public LinearLayout getLayout()
	{
		return layout;
	}

	/**
	 * @param layout the layout to set
	 */
	public void setLayout(LinearLayout layout)
	{
		this.layout = layout;
	}

	/**
	 * @return the row
	 */
	public View getRow()
	{
		return row;
	}

	/**
	 * @param row the row to set
	 */
	public void setRow(View row)
	{
		this.row = row;
	}

	/**
	 * @return the attackDamage
	 */
	public AttackDamage getAttackDamage()
	{
		return attackDamage;
	}

	/**
	 * @return the first
	 */
	public boolean isFirst()
	{
		return first;
	}

	/**
	 * @return the attackType
	 */
	public int getAttackType()
	{
		return attackType;
	}

	/**
	 * @param attackType the attackType to set
	 */
	public void setAttackType(int attackType)
	{
		this.attackType = attackType;
	}

	/**
	 * @return the playerCharacter
	 */
	public PlayerCharacter getPlayerCharacter()
	{
		return playerCharacter;
	}

	/**
	 * @param playerCharacter the playerCharacter to set
	 */
	public void setPlayerCharacter(PlayerCharacter playerCharacter)
	{
		this.playerCharacter = playerCharacter;
	}

	/**
	 * @return the damageTypeVisible
	 */
	public boolean isDamageTypeVisible()
	{
		return damageTypeVisible;
	}

	/**
	 * @param damageTypeVisible the damageTypeVisible to set
	 */
	public void setDamageTypeVisible(boolean damageTypeVisible)
	{
		this.damageTypeVisible = damageTypeVisible;
		
		//this causes a refresh of the damage type text shown
		setAttackDamage(attackDamage);
	}

	/**
	 * @return the isExtra
	 */
	public boolean isExtra()
	{
		return isExtra;
	}

	/**
	 * @param isExtra the isExtra to set
	 */
	public void setExtra(boolean isExtra)
	{
		this.isExtra = isExtra;
	}
}
