/*
 * Builds and shows a one-button alert as soon as it is constructed, styled with the app's dialog
 * theme, then hands the shown dialog to Util.setPopupFullScreen. The OK button has no listener, so
 * pressing it only dismisses the dialog.
 */
package com.elvelia.ddnext.model;

import android.app.Activity;
import android.app.AlertDialog;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.helpers.Util;

public class OkDialog {
	
	private Activity context;
	private String title;
	private String message;
	private AlertDialog dialog;
	
	public OkDialog(Activity context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.dialog = new AlertDialog.Builder(this.context, R.style.ddnext_dialog)
	    		.setTitle(this.title)
	    		.setMessage(this.message)
	    		.setPositiveButton("OK", null)
	    		.create();
		this.dialog.show();
		Util.setPopupFullScreen(this.dialog);
	}

}
