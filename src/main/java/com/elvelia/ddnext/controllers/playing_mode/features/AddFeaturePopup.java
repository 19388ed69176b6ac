/*
 * Starts adding a feature to a character and picks the route from the number of missing features
 * that CharacterFeaturesTable reports for the character's id. When the count is zero, it goes
 * straight to EditFeaturePopup with a blank Feature. Otherwise it shows a small dialog offering
 * either to pick an existing feature or to create a new one, and each choice opens its popup and
 * closes the chooser.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.PlayerCharacter;

public class AddFeaturePopup {

    public AddFeaturePopup(final LinearLayout layout, final LayoutInflater inflater, final PlayerCharacter playerCharacter) {
        View addFeatureView = inflater.inflate(R.layout.add_feature, layout, false);
        PlayingActivity.getContext().getDs();
        SQLiteDatabase db = DS.getDB();
        // A count of zero means there is nothing to pick from, so the chooser is skipped; in that
        // case the inflated addFeatureView is never shown.
        if (CharacterFeaturesTable.getMissingFeaturesCount(playerCharacter.getId(), db) == 0) {
            new EditFeaturePopup(layout, inflater, playerCharacter, new Feature(), null);
        } else {
            // The buttons are looked up in addFeatureView before it becomes the dialog's content,
            // so they are the ones the user sees.
            Button chooseExisting = (Button) addFeatureView.findViewById(R.id.btnChooseFromExisting);
            Button createNewFeature = (Button) addFeatureView.findViewById(R.id.btnCreateNewFeature);
            final AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                    .setTitle("Add Feature")
                    .setView(addFeatureView)
                    .create();
            dialog.show();

            // The listeners are set after show and capture the final dialog, so each button opens
            // the next popup first and then dismisses the chooser.
            chooseExisting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The two null arguments leave the existing-features chooser without the extra
                    // context that callers elsewhere may supply.
                    new ChooseFromExistingFeaturesPopup(layout, inflater, playerCharacter, null, null);
                    dialog.dismiss();
                }
            });

            createNewFeature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EditFeaturePopup(layout, inflater, playerCharacter, new Feature(), null);
                    dialog.dismiss();
                }
            });
        }
    }
}
