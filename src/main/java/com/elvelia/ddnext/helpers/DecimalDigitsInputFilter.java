package com.elvelia.ddnext.helpers;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NumericEditText inputFilter to pass in the max number of pre-decimal and decimal points
 * Usage: yourEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2, 2) });
 */
public class DecimalDigitsInputFilter implements InputFilter {

	Pattern mPattern;
	
	public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
	    // The limits are built into the regex once, so each keystroke only runs a match.
	    mPattern = Pattern.compile("-?[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	    // Matching is done against the text as it would stand after this edit.
	    String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
	    Matcher matcher=mPattern.matcher(result);
	    // Returning "" drops the inserted text, while null keeps the source as typed.
	    if(!matcher.matches())
	        return "";
	    return null;
	}
}
