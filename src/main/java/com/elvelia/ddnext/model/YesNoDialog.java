/*
 * Wraps an Android AlertDialog that asks a yes-or-no question with a title, a message and two
 * click listeners. Each constructor stores its values and then builds the AlertDialog.Builder at
 * once, so every field must be set before createDialog runs. show then creates and displays a
 * dialog from that builder. Listeners that are left out do nothing, and cancelling the dialog is
 * routed to the No action.
 */
package com.elvelia.ddnext.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elvelia.ddnext.R;

public class YesNoDialog
{
    private AlertDialog.Builder dialog;
    private Activity context;
    private String message;
    private String title;
    private String yesText;
    private String noText;

    private DialogInterface.OnClickListener yesClick;
    private DialogInterface.OnClickListener noClick;

    /**
     * Uses fixed English texts and two empty listeners, so tapping either button only closes the
     * dialog.
     */
    public YesNoDialog(Activity context)
    {
        this.context = context;
        this.message = "Are you sure?";
        this.title = "Yes or No";
        this.yesText = "Yes";
        this.noText = "No";
        this.yesClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };

        this.noClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };

        createDialog();
    }

    /**
     * Only the yes action is supplied here; No falls back to an empty listener.
     */
    public YesNoDialog(Activity context, String title, String message, DialogInterface.OnClickListener yesClick)
    {
        this.context = context;
        this.title = title;
        this.message = message;
        this.yesText = "Yes";
        this.noText = "No";
        this.yesClick = yesClick;
        this.noClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };

        createDialog();
    }

    public YesNoDialog(Activity context, String title, String message, DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick)
    {
        this.context = context;
        this.title = title;
        this.message = message;
        this.yesText = "Yes";
        this.noText = "No";
        this.yesClick = yesClick;
        this.noClick = noClick;

        createDialog();
    }

    /**
     * The No text and listener go on the positive button and Yes on the negative one. This decides
     * where each label appears and which listener the cancel handler in show triggers.
     */
    private void createDialog()
    {
        dialog = new AlertDialog.Builder(context, R.style.ddnext_dialog)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(noText, noClick)
            .setNegativeButton(yesText, yesClick);
    }

    public void show()
    {
        final AlertDialog popup = dialog.create();
        popup.show();
        // On cancel, for example by the back button, the handler clicks the positive button, which
        // carries the No listener. Cancelling therefore acts like answering No before the dialog
        // is dismissed.
        popup.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                popup.dismiss();
            }
        });
    }
}
