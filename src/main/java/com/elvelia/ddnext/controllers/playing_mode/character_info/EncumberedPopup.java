/*
 * Shows a read-only dialog explaining encumbrance, choosing the normal or heavy text and title
 * from the heavy flag. It reuses the weapon property info layout for the text, and its OK button
 * only closes it.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;

public class EncumberedPopup{

    public EncumberedPopup(LinearLayout fullScreenLayout, LayoutInflater inflater, boolean heavy){
        View layoutToInflate = inflater.inflate(R.layout.equipment_weapon_property_info, fullScreenLayout, false);
        TextView descriptionTv = (TextView) layoutToInflate.findViewById(R.id.tvPropertyInfo);

        if(heavy){
            descriptionTv.setText("If you carry more than 10 times your Strength, your are heavily encumbered, which means your speed drops by 20 feet and you have disadvantage on ability checks, attack rolls, and saving throws that use Strength, Dexterity, or Constitution.");
        }
        else{
            descriptionTv.setText("If you carry more than 5 times your Strength, you are encumbered, which means your speed drops by 10 feet.");
        }

        // The title gets a prefix only in the heavy case, giving "Heavily Encumbered" or
        // "Encumbered".
        String title = "";
        title += heavy?"Heavily ":"";
        title += "Encumbered";

        new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle(title)
                .setView(layoutToInflate)
                .setNegativeButton("OK", null)
                .create()
                .show();
    }

}
