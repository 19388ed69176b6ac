/*
 * Keeps an EditText's maximum length in step with an optional leading minus sign, on top of the
 * delayed change handling of DelayedTextWatcher.
 */
package com.elvelia.ddnext.adapter;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;

import com.elvelia.ddnext.helpers.Util;

public class NegativeTextWatcher extends DelayedTextWatcher
{
	private EditText editText;
	/**
	 * Limit used when the text has no leading minus.
	 */
	private int baseLength;
	
	public NegativeTextWatcher(long delayMills, Runnable textChangeRunnable, Activity context, EditText editText, int baseMaxLength)
	{
        super(delayMills, textChangeRunnable, context);
        
        this.editText = editText;
        this.baseLength = baseMaxLength;
    }

	@Override
	public void afterTextChanged(Editable s) { 
		
		super.afterTextChanged(s);
		
		String weight = s.toString();
		// With baseLength 3, "12" gives 3 and "-12" gives 4, so the sign gets its own extra
		// character.
		int maxLength = baseLength;
		if (weight.length() > 0 && weight.substring(0, 1).equals("-"))
		{
			maxLength++;
		}
	
		// Reapplied after every edit, so removing the minus drops the limit back to baseLength.
		Util.setMaxLength(maxLength, editText);
	}
}
