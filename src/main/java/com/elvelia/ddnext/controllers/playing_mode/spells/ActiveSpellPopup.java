/*
 * Shows a spell from the character's active list in a full-screen dialog, with the spell summary
 * in the body and a custom title that holds an edit button. Dismiss clears the spell's active and
 * concentrating state in the database, reloads the character's spells, refreshes the playing
 * screen's list and closes. Done only closes. Edit opens EditSpellPopup and closes this dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

public class ActiveSpellPopup {
    /**
     * Kept as a field so the click listeners, created before the dialog exists, can close it
     * through dismiss().
     */
    private AlertDialog dialog;

    public ActiveSpellPopup(final LinearLayout llContainer, final LayoutInflater inflater, final PlayerCharacter playerCharacter,
                            final Spell spell) {
        final View basePopup = inflater.inflate(R.layout.active_spell_popup, llContainer, false);
        LinearLayout summary = (LinearLayout)basePopup.findViewById(R.id.llSpellInfo);
        // SpellInfo builds the summary view, which is then appended to the llSpellInfo
        // placeholder.
        SpellInfo spellInfo = new SpellInfo(summary, inflater, spell, playerCharacter, null);
        summary.addView(spellInfo.getView());

        ((Button)basePopup.findViewById(R.id.btnDismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove from active spell list
                SQLiteDatabase db = PlayingActivity.getContext().getDB();
                spell.updateActiveConcentrating(db, false, false, playerCharacter.getId());
                playerCharacter.updateSpells(db);
                PlayingActivity.getContext().updateSpellList();
                dismiss();
            }
        });

        ((Button)basePopup.findViewById(R.id.btnDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Inflated without a parent because it becomes the dialog's custom title rather than part
        // of the body.
        View header = inflater.inflate(R.layout.title_with_edit, null);
        TextView title = (TextView)header.findViewById(R.id.tvPopupTitle);
        title.setText(spell.getName());
        Button edit = (Button)header.findViewById(R.id.btnEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditSpellPopup esPopup = new EditSpellPopup(llContainer, inflater, playerCharacter, spell, null);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setCustomTitle(header).setView(basePopup);
        // Assigned here, after the listeners above; clicks can only arrive once the dialog is
        // shown, so dismiss() finds it set.
        dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
