/*
 * Shows a dialog with one row for each spell slot level from 1 to 9, where the user sets an extra
 * slot modifier for each level and spends or regains available slots. The constructor loads the
 * class slot maxima from getMaxSpellSlotsWithWarlock and the stored modifiers and available
 * counts, then calls addRow once per level in order. Each row appends its starting values to
 * newModifiers and newAvailable, so index level - 1 holds that level's working values. Row
 * listeners change only those lists and the row's own views. Save hands both lists to the
 * character, writes them to the slot tables and asks the playing activity to refresh its spell
 * slot display.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharacterSpellSlotModifiersTable;
import com.elvelia.ddnext.db.tables.character.CharacterSpellSlotsAvailableTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.ArrayList;
import java.util.List;

public class EditSpellSlotsPopup {

    private LayoutInflater inflater;
    /**
     * These are the working values edited by the rows, one entry per level at index level - 1.
     * They are what Save stores.
     */
    private List<Integer> newModifiers;
    private List<Integer> newAvailable;
    private LinearLayout spellSlotsLayout;

    public EditSpellSlotsPopup(final LinearLayout layout, final LayoutInflater inflater, final PlayerCharacter playerCharacter) {
        View popupView = inflater.inflate(R.layout.edit_spell_slots_popup, layout, false);
        this.inflater = inflater;

        PlayingActivity.getContext().getDs();
        SQLiteDatabase db = DS.getDB();
        // All three lists are read at indexes 0 to 8 below, so each must hold at least nine
        // entries.
        List<Integer> maxSpellSlots = playerCharacter.getMaxSpellSlotsWithWarlock(db);
        List<Integer> spellSlotModifiers = playerCharacter.getSpellSlotModifiers();
        List<Integer> spellSlotsAvailable = playerCharacter.getSpellSlotsAvailable();
        newModifiers = new ArrayList<>();
        newAvailable = new ArrayList<>();

        spellSlotsLayout = (LinearLayout) popupView.findViewById(R.id.llSpellSlots);
        // Rows must be added in level order starting at 1, because addRow appends to the working
        // lists and every listener later indexes them by level - 1.
        addRow(1, maxSpellSlots.get(0), spellSlotModifiers.get(0), spellSlotsAvailable.get(0));
        addRow(2, maxSpellSlots.get(1), spellSlotModifiers.get(1), spellSlotsAvailable.get(1));
        addRow(3, maxSpellSlots.get(2), spellSlotModifiers.get(2), spellSlotsAvailable.get(2));
        addRow(4, maxSpellSlots.get(3), spellSlotModifiers.get(3), spellSlotsAvailable.get(3));
        addRow(5, maxSpellSlots.get(4), spellSlotModifiers.get(4), spellSlotsAvailable.get(4));
        addRow(6, maxSpellSlots.get(5), spellSlotModifiers.get(5), spellSlotsAvailable.get(5));
        addRow(7, maxSpellSlots.get(6), spellSlotModifiers.get(6), spellSlotsAvailable.get(6));
        addRow(8, maxSpellSlots.get(7), spellSlotModifiers.get(7), spellSlotsAvailable.get(7));
        addRow(9, maxSpellSlots.get(8), spellSlotModifiers.get(8), spellSlotsAvailable.get(8));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                // Nothing reaches the character or the tables until Save is pressed. Edits made in
                // the rows stay in the working lists until then.
                playerCharacter.setSpellSlotsAvailable(newAvailable);
                playerCharacter.setSpellSlotModifiers(newModifiers);
                CharacterSpellSlotsAvailableTable.update(db, playerCharacter.getId(), newAvailable);
                CharacterSpellSlotModifiersTable.update(db, playerCharacter.getId(), newModifiers);
                PlayingActivity.getContext().updateSpellSlots();
            }
        };

        AlertDialog d = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Spell Slots")
                .setView(popupView)
                .setNegativeButton("Save", listener)
                .create();
            d.show();
        Util.setPopupFullScreen(d);
    }

    /**
     * Builds one level's row: the fixed class slot count, an editable modifier, the total, an
     * available/total display, and Use and Gain buttons. classSlots stays fixed for the row, while
     * the modifier and available count live in the working lists.
     */
    private void addRow(final int level, final int classSlots, final int manualSlots, final int available) {
        View row = inflater.inflate(R.layout.edit_spell_slot_single, spellSlotsLayout, false);
        final TextView spellSlotLevelTV = (TextView) row.findViewById(R.id.tvSlotLevel);
        final TextView spellSlotClassTV = (TextView) row.findViewById(R.id.tvSlotClass);
        final EditText spellSlotModifierET = (EditText) row.findViewById(R.id.etSlotModifier);
        final TextView spellSlotTotalTV = (TextView) row.findViewById(R.id.tvSlotTotal);
        final TextView spellSlotAvailableTV = (TextView) row.findViewById(R.id.tvAvailable);
        final Button spellSlotUseButton = (Button) row.findViewById(R.id.btnUse);
        final Button spellSlotGainButton = (Button) row.findViewById(R.id.btnGain);

        // The total is floored at zero, so 4 class slots with a modifier of -6 gives -2, shown as
        // 0.
        int total = classSlots + manualSlots;
        total = (total < 0) ? 0 : total;

        spellSlotLevelTV.setText("Level " + level);
        spellSlotClassTV.setText("" + classSlots);
        Util.initializeMaxLength(spellSlotModifierET, manualSlots, 8);
        spellSlotModifierET.setText(manualSlots == 0 ? "" : "" + manualSlots);
        spellSlotTotalTV.setText("" + (total));
        spellSlotAvailableTV.setText(available + "/" + total);
        // Use needs at least one slot left, and Gain is only allowed below the total. The
        // listeners below reapply both rules after every change.
        spellSlotUseButton.setEnabled(available != 0);
        spellSlotGainButton.setEnabled(available < total);

        spellSlotModifierET.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                // A modifier change recomputes the total and lowers the available count if it now
                // exceeds it. For example, with 3 class slots and 3 available, typing -1 gives a
                // total of 2 and stores 2 as available.
                int manualSlots = Util.getValue(spellSlotModifierET);
                int total = classSlots + manualSlots;
                total = (total < 0) ? 0 : total;
                newModifiers.set(level - 1, manualSlots);
                spellSlotTotalTV.setText("" + (total));
                // This reads the entry appended at the end of addRow. The watcher is attached
                // after the initial setText, so it only fires on later edits, when that entry
                // exists.
                int available = newAvailable.get(level - 1);
                if (available > total) {
                    newAvailable.set(level - 1, total);
                    available = total;
                }
                spellSlotAvailableTV.setText(available + "/" + total);
                spellSlotUseButton.setEnabled(available != 0);
                spellSlotGainButton.setEnabled(available < total);
            }
        }, (Activity) spellSlotModifierET.getContext(), spellSlotModifierET, 8));

        spellSlotUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spending a slot lowers the count by one, floored at zero.
                int available = newAvailable.get(level - 1);
                available -= 1;
                available = (available < 0) ? 0 : available;
                newAvailable.set(level - 1, available);
                // The total is rebuilt from the stored modifier, so it reflects any edit made in
                // the modifier field.
                int total = classSlots + newModifiers.get(level - 1);
                spellSlotAvailableTV.setText(available + "/" + total);
                spellSlotUseButton.setEnabled(available != 0);
                spellSlotGainButton.setEnabled(available < total);
            }
        });

        spellSlotGainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Regaining a slot raises the count by one, capped at the total. For example, 2
                // available of 2 stays at 2.
                int available = newAvailable.get(level - 1);
                int total = classSlots + newModifiers.get(level - 1);
                available += 1;
                if (available > total) {
                    available = total;
                }
                newAvailable.set(level - 1, available);
                spellSlotAvailableTV.setText(available + "/" + total);
                spellSlotUseButton.setEnabled(available != 0);
                spellSlotGainButton.setEnabled(available < total);
            }
        });

        // The starting values are appended last. Given the constructor's call order, they land at
        // index level - 1, where the listeners above read and replace them.
        newModifiers.add(manualSlots);
        newAvailable.add(available);

        spellSlotsLayout.addView(row);
    }

}
