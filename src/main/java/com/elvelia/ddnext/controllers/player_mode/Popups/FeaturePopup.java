/*
 * Adds feature-specific behaviour to the shared ManagePopup shell: the title comes from the
 * feature name, the body from a FeatureInfo view in manage mode, and edit and delete actions. Play
 * and export are left as no-ops. Deleting asks for confirmation, removes the feature by id,
 * reloads the manage-features list, and then closes this popup.
 */
package com.elvelia.ddnext.controllers.player_mode.Popups;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.controllers.player_mode.ManageFeaturesFragment;
import com.elvelia.ddnext.controllers.playing_mode.features.EditFeaturePopup;
import com.elvelia.ddnext.controllers.playing_mode.features.FeatureInfo;
import com.elvelia.ddnext.db.tables.features.FeaturesTable;
import com.elvelia.ddnext.model.Feature.Feature;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.YesNoDialog;

public class FeaturePopup extends ManagePopup {
    private Feature feature;

    /**
     * The feature field must be set before showPopup(), because showPopup calls back into
     * getPopupTitle and getInfo, which read it.
     */
    public FeaturePopup(LinearLayout ll, LayoutInflater inflater, Feature feature) {
        super(ll, inflater);
        this.feature = feature;
        showPopup();
    }

    @Override
    protected String getPopupTitle() {
        return feature.getName();
    }

    @Override
    protected View getInfo() {
        FeatureInfo info = new FeatureInfo(layout, inflater, feature, EquipmentFrom.MANAGE_MODE);
        return info.getView();
    }

    @Override
    protected void playClick() {
        //do nothing
    }

    @Override
    protected void editClick() {
        // The edit popup is opened first and this one is dismissed after it, so the user moves
        // straight from viewing to editing.
        EditFeaturePopup editPopup = new EditFeaturePopup(layout, inflater, null, feature, EquipmentFrom.MANAGE_MODE);
        dismissPopup();
    }

    @Override
    protected void exportClick() {
        //do nothing
    }

    @Override
    protected void deleteClick() {
        YesNoDialog dialog = new YesNoDialog(MainActivity.getContext(), "Delete Feature?", "This will delete the feature and remove it from all characters that are currently using it. " +
                "Are you sure you want to continue?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The order matters: the row is deleted before loadItems(), so the reloaded list
                // no longer contains the feature.
                FeaturesTable.deleteFeature(MainActivity.getContext().getDB(), feature.getId());
                ManageFeaturesFragment.getCtx().loadItems();
                dismissPopup();
            }
        });

        dialog.show();
    }
}
