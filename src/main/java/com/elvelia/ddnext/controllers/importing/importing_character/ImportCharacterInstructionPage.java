/*
 * Shows the import instructions and owns the loading dialog that other pages drive while they fill
 * their lists. A page calls loadMoreItems with the number of rows it is about to add, then sends
 * one empty message for each row; when the count of messages reaches the total, the dialog closes
 * and both counters go back to zero. Nothing is changed on the character, and no items are
 * reported as unfound.
 */
package com.elvelia.ddnext.controllers.importing.importing_character;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelia.ddnext.R;

public class ImportCharacterInstructionPage extends ImportCharacterPage {
    /**
     * Set in onCreateView; the features page reaches this page through getCtx.
     */
    private static ImportCharacterInstructionPage context;
    private LayoutInflater inflater;
    private ProgressDialog progress;
    /**
     * Totals add up across calls until the dialog closes.
     */
    private int numItemsToLoad = 0;
    private int numberLoaded;
    private boolean loading = false;

    public static ImportCharacterInstructionPage getCtx() {
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = this;

        View view = inflater.inflate(R.layout.import_character_instruction_fragment, container, false);

        return view;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Each message stands for one added row. For example, loadMoreItems(3) followed by
     * loadMoreItems(2) closes the dialog on the fifth message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            numberLoaded++;
            if (numberLoaded == numItemsToLoad) {
                dismissLoading();
            }
        }
    };

    public void loadMoreItems(int num) {
        numItemsToLoad += num;
        // A zero count opens no dialog, and a dialog that is already open only has its total
        // raised.
        if (!loading && num > 0) {
            showLoading();
        }
    }

    public void showLoading() {
        // Only the loaded count is reset here; the total already includes the count that opened
        // the dialog.
        numberLoaded = 0;
        progress = new ProgressDialog(getActivity(), R.style.ddnext_dialog);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        progress.show();
        loading = true;
    }

    private void dismissLoading() {
        progress.dismiss();
        numItemsToLoad = 0;
        numberLoaded = 0;
        loading = false;
    }

    @Override
    public void updateCharacter(SQLiteDatabase db) { }

    @Override
    public boolean hasNotFoundItems() {
        return false;
    }

    @Override
    public void importCallback(int newFeatureId, int oldFeatureId) { }
}
