/*
 * Shows one feature's details from a feature-choosing list and lets the user add it to or remove
 * it from that page's cart. The FeatureItemRow supplies both the feature and its selected state,
 * and the ChooseFeaturePage carries out the cart change. Every action button closes the dialog
 * through dismiss. An edit button in the title, shown only when canEdit is true, opens
 * EditFeaturePopup for the same feature.
 */
package com.elvelia.ddnext.controllers.playing_mode.features;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.auto_level_up.ChooseFeaturePage;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.PlayerCharacter;

public class AddFeatureToCartPopup {
    private AlertDialog dialog;
    /**
     * Taken from the row in the constructor and captured by the edit listener.
     */
    private Feature feature;

    public AddFeatureToCartPopup(final LinearLayout layout, final LayoutInflater inflater,
                                 final PlayerCharacter playerCharacter, final FeatureItemRow itemRow,
                                 final ChooseFeaturePage chooseFeaturePage, boolean canEdit) {
        View view = inflater.inflate(R.layout.add_feature_to_cart_popup, layout, false);

        LinearLayout featureInfoLayout = (LinearLayout) view.findViewById(R.id.llFeatureInfo);
        feature = itemRow.getFeature();
        FeatureInfo featureInfo = new FeatureInfo(featureInfoLayout, inflater, feature, EquipmentFrom.CHOOSE_FROM_FEATURES);
        featureInfoLayout.addView(featureInfo.getView());

        Button addRemove = (Button) view.findViewById(R.id.btnAddRemove);
        // The label is fixed from the row's selected state at construction; it never needs
        // updating, because pressing the button always closes the dialog.
        addRemove.setText(itemRow.isSelected() ? "Remove" : "Add");
        addRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemRow.isSelected()) {
                    chooseFeaturePage.removeFromCart(itemRow);
                } else {
                    chooseFeaturePage.addToCart(itemRow);
                }
                dismiss();
            }
        });

        Button backToList = (Button) view.findViewById(R.id.btnBack);
        backToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View myDialogTitle = inflater.inflate(R.layout.title_with_edit, null);
        TextView title = (TextView) myDialogTitle.findViewById(R.id.tvPopupTitle);
        title.setText(feature.getName());

        Button editFeature = (Button) myDialogTitle.findViewById(R.id.btnEdit);
        editFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditFeaturePopup(layout, inflater, playerCharacter, feature, EquipmentFrom.CHOOSE_FROM_FEATURES);
                dismiss();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the title layout when editing is
        // not allowed.
        editFeature.setVisibility(canEdit ? View.VISIBLE : View.INVISIBLE);

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setCustomTitle(myDialogTitle)
                .setView(view)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Closes the dialog; the add/remove, back and edit buttons each call it after their action.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
