/*
 * Shows one die size's row in the long rest dialog and tracks how many dice of that size the
 * player has regained. remaining starts at the stored count and moves between original, its value
 * when the row was built, and max. Each step up or down is reported to the LongRestPopup, which
 * may then call setAllRegained to lock or unlock the regain button on every row.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;

public class LongRestRegainHitDice 
{
	/**
	 * original is the count when the dialog opened and is the floor for undo.
	 */
	private int size, remaining, original, max;
	/**
	 * Set by the popup once its quota is met; while it is true, the regain button stays off.
	 */
	private boolean allRegained;
	private View view;
	private TextView numHitDice;
	private Button regain;
	private Button undo;
	private LongRestPopup longRestPopup;
	
	public LongRestRegainHitDice(LinearLayout container, LayoutInflater inflater, int size, int remaining, int max, boolean allRegained, LongRestPopup longRestPopup) 
	{
		this.size = size;
		this.remaining = remaining;
		original = remaining;
		this.max = max;
		this.allRegained = allRegained;
		this.longRestPopup = longRestPopup;
		this.view = inflater.inflate(R.layout.long_rest_hit_dice_regain_row, container,false);
		TextView tvHitDiceSize = (TextView)view.findViewById(R.id.tvHitDiceSize);
		numHitDice = (TextView)view.findViewById(R.id.tvNumHitDice);
		regain = (Button)view.findViewById(R.id.btnRegain);
		undo = (Button)view.findViewById(R.id.btnUndo);
		tvHitDiceSize.setText("d" + size);
		numHitDice.setText(remaining + "/" + max);
		// Regain is offered only below max and while the popup's quota is open; undo starts off
		// because nothing has been gained yet.
		regain.setEnabled((remaining < max && allRegained == false)?true:false);
		undo.setEnabled(false);
		
		regain.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				regain();
			}
		});
		
		undo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				undo();
			}
		});
	}
	
	public View getView()
	{
		return view;
	}
	
	/**
	 * Recomputes only the regain button; undo keeps its state so gained dice can still be given
	 * back.
	 */
	public void setAllRegained(boolean condition)
	{
		allRegained = condition;
		regain.setEnabled((remaining < max && allRegained == false)?true:false);
	}
	
	public void regain()
	{
		// Does nothing when the row is full, so the popup's count only rises for dice actually
		// gained.
		if (remaining < max)
		{
			remaining++;
			numHitDice.setText(remaining + "/" + max);
			regain.setEnabled((remaining < max && allRegained == false)?true:false);
			undo.setEnabled((remaining > original)?true:false);
			// Reported last, since the popup may call setAllRegained on this row and override the
			// regain button state set just above.
			longRestPopup.regain();
		}
	}
	
	public void undo()
	{
		// Undo never takes the count below its starting value, so dice held before the rest cannot
		// be removed.
		if (remaining > 0 && remaining > original)
		{
			remaining--;
			numHitDice.setText(remaining + "/" + max);
			regain.setEnabled((remaining < max && allRegained == false)?true:false);
			undo.setEnabled((remaining < max && remaining > original)?true:false);
			longRestPopup.undoRegain();
		}
	}
	
	/**
	 * Lets the popup accept a rest that falls short of its quota.
	 */
	public boolean isAtMax()
	{
		return remaining == max;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public int getRemaining()
	{
		return remaining;
	}
}
