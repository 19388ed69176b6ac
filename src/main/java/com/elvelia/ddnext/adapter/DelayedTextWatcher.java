package com.elvelia.ddnext.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs textChangeRunnable on the activity's UI thread once no edit has come for delayMills; each
 * edit restarts the wait.
 */
public class DelayedTextWatcher implements TextWatcher
{
	private long delayMills;
	private Runnable textChangeRunnable;
	private Handler handler;

	public DelayedTextWatcher(long delayMills, Runnable textChangeRunnable, Activity context)
	{
		this.delayMills = delayMills;
		this.textChangeRunnable = textChangeRunnable;
		this.handler = new Handler(context.getMainLooper());
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		handler.removeCallbacks(textChangeRunnable);
		handler.postDelayed(textChangeRunnable, delayMills);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
