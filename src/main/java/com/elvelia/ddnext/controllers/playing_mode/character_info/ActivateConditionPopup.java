/*
 * Shows one condition's description in a full-screen dialog, with a button that adds or removes
 * that condition and a back button. The toggle never touches the character directly. It calls
 * activateCondition or unactivateCondition on the ConditionsPopup held in that class's static
 * field, which writes the table and refreshes both screens, and then closes this dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Condition;
import com.elvelia.ddnext.model.PlayerCharacter;

public class ActivateConditionPopup {
    private AlertDialog dialog;

    public ActivateConditionPopup(LinearLayout layout, LayoutInflater inflater, final Condition condition, final PlayerCharacter playerCharacter) {
        View popup = inflater.inflate(R.layout.activate_condition_popup, layout, false);
        Button activate = popup.findViewById(R.id.btnActivate);
        TextView description = popup.findViewById(R.id.tvConditionDescription);
        Button back = popup.findViewById(R.id.btnBack);

        // Read once when the dialog opens, so the button label and the branch taken on click both
        // reflect the state at that moment.
        final boolean isActivated = playerCharacter.isConditionActive(condition.getId());

        description.setText(condition.getDescription());

        activate.setText(isActivated ? "Remove" : "Activate");
        // When the character reports the condition as not enabled, the button is disabled, so it
        // can be neither added nor removed from here.
        activate.setEnabled(playerCharacter.isConditionEnabled(condition.getId()));

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivated)
                    ConditionsPopup.getContext().unactivateCondition(condition);
                else
                    ConditionsPopup.getContext().activateCondition(condition);
                // The listeners read the dialog field at click time; it is assigned before show,
                // so it is set by the time any click arrives.
                dialog.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(condition.getName())
                .setView(popup)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

}
