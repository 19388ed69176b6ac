/*
 * Builds the info panel for a character background: its description, then a proficiency list. The
 * database handle from the main activity is passed to ProfsListInfo along with the background's
 * seven proficiency collections, in a fixed order: armor types, armor, weapon types, weapons,
 * skills, languages and tools. The view ProfsListInfo returns is appended into the llProfs
 * container. The panel itself is returned unattached for the caller to add.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.MainActivity;
import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.add_character.ProfsListInfo;
import com.elvelia.ddnext.model.Background.Background;

public final class BackgroundInfo {

    private BackgroundInfo() {

    }

    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, Background bg) {
        SQLiteDatabase db = MainActivity.getContext().getDB();
        View view = inflater.inflate(R.layout.background_info, parentLayout, false);

        TextView tvBackgroundDescription = view.findViewById(R.id.tvBackgroundDescription);
        tvBackgroundDescription.setText(bg.getDescription());

        LinearLayout llProfs = view.findViewById(R.id.llProfs);

        // The argument order must match the parameters of ProfsListInfo.getInfo; ClassInfo and
        // RaceInfo pass the same seven kinds of list in the same order.
        llProfs.addView(ProfsListInfo.getInfo(llProfs, inflater, db, bg.getArmorTypeProfs(),
                                                                     bg.getArmorProfs(),
                                                                     bg.getWeaponTypeProfs(),
                                                                     bg.getWeaponProfs(),
                                                                     bg.getSkillProfs(),
                                                                     bg.getLanguageProfs(),
                                                                     bg.getToolProfs()));

        return view;
    }
}
