/*
 * Inflates the language info layout and fills its one text field with the language's script. The
 * view is returned unattached for the caller to add.
 */
package com.elvelia.ddnext.controllers.player_mode.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Language;

public class LanguageInfo {
    /**
     * Only the static getInfo is meant to be called; the private constructor stops instances from
     * being created.
     */
    private LanguageInfo() {

    }

    public static View getInfo(LinearLayout parentLayout, LayoutInflater inflater, Language l) {
        View view = inflater.inflate(R.layout.language_info, parentLayout, false);

        TextView tvScript = view.findViewById(R.id.tvScript);
        tvScript.setText(l.getScript());

        return view;
    }
}
