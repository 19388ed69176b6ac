/*
 * Shows a full-screen dialog for one of the character's features. The body is a FeatureInfo view,
 * and the custom title carries the feature name and an edit button. Each action (attack, edit, or
 * confirmed removal) opens its follow-up screen or writes to the database, then closes this dialog
 * through dismiss(). Removal deletes the character-feature link and has the activity rebuild the
 * feature list.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.attack.Attack;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterFeaturesTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.YesNoDialog;

public class FeaturePopup {
    private PlayerCharacter playerCharacter;
    /**
     * Assigned and shown at the end of the constructor; button clicks can only arrive after that,
     * so dismiss() always finds it set.
     */
    private AlertDialog dialog;

    public FeaturePopup(final LinearLayout layout, LayoutInflater inflater, final PlayerCharacter playerCharacter, final Feature feature) {
        View popupView = inflater.inflate(R.layout.feature_popup, layout, false);
        this.playerCharacter = playerCharacter;
        LinearLayout llFeatureInfo = (LinearLayout) popupView.findViewById(R.id.llFeatureInfo);

        // No equipment source is passed, so the area-of-effect popup opened from this info view
        // receives null.
        FeatureInfo featureInfo = new FeatureInfo(llFeatureInfo, inflater, feature, null);
        llFeatureInfo.addView(featureInfo.getView());

        Button btnAttack = (Button) popupView.findViewById(R.id.btnAttack);
        btnAttack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Attack screen is opened before this dialog closes, so it reuses the original
                // layout and inflater rather than this dialog's views.
                new Attack(layout, inflater, playerCharacter, feature);
                dismiss();
            }
        });

        Button btnRemove = (Button) popupView.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is removed until the user confirms in the yes/no dialog; declining
                // leaves this popup open.
                new YesNoDialog(PlayingActivity.getContext(), "Remove Feature", "This will remove the feature from the character. Are you sure you want to remove the feature?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The database row is deleted first so that updateFeatureList reads the
                        // list without the feature; the dialog closes last.
                        CharacterFeaturesTable.removeFeatureFromCharacter(PlayingActivity.getContext().getDB(), playerCharacter.getId(), feature.getId());
                        PlayingActivity.getContext().updateFeatureList();
                        dismiss();
                    }
                }).show();
            }
        });

        // Inflated with a null root because the title becomes the AlertDialog's custom title
        // rather than a child of any layout.
        View title = inflater.inflate(R.layout.title_with_edit, null);
        TextView tvTitle = (TextView) title.findViewById(R.id.tvPopupTitle);
        tvTitle.setText(feature.getName());
        ((Button) title.findViewById(R.id.btnEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit popup with null as its last argument, then closes this one.
                new EditFeaturePopup(layout, inflater, playerCharacter, feature, null);
                dismiss();
            }
        });

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setCustomTitle(title)
                .setView(popupView)
                .create();
        dialog.show();
        // Applied after show(), since the dialog's window is only fully set up once it is shown.
        Util.setPopupFullScreen(dialog);

    }

    public void dismiss() {
        dialog.dismiss();
    }
}
