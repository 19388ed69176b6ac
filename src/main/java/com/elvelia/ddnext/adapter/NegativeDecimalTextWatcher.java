/*
 * Watches a decimal field that may carry a leading minus sign and resets its input filters after
 * each edit. The delayed behaviour comes from DelayedTextWatcher, which gets a delay of 250 and
 * the runnable.
 */
package com.elvelia.ddnext.adapter;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.elvelia.ddnext.helpers.Util;

public class NegativeDecimalTextWatcher extends DelayedTextWatcher
{
	private EditText editText;
	
	public NegativeDecimalTextWatcher(EditText editText, Runnable textChangeRunnable, Activity context)
	{
        super(250, textChangeRunnable, context);
        
        this.editText = editText;
    }

	@Override
	public void afterTextChanged(Editable s) { 
		
		// Calls the superclass first, then adjusts the filters.
		super.afterTextChanged(s);
		
		String weight = s.toString();
		// A leading '-' raises the first limit passed to Util.setWeightFilters from 8 to 9; the
		// second argument stays 3.
		if (weight.length() > 0 && weight.substring(0, 1).equals("-"))
		{
			Util.setWeightFilters(editText, 9, 3);
		}
		else
		{
			Util.setWeightFilters(editText, 8, 3);
		}
	}
	
	/**
	 * No work is needed before or during a change, only after it.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		
	}
}
