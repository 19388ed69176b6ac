/*
 * Shows one spell from the choose-from-existing list, with its summary in the body and a custom
 * title that holds an edit button. Add/Remove flips the row's selection through the
 * ChooseFromExistingSpellsPopup created most recently, reached by its static getContext(), and
 * then closes. Back only closes. Edit opens EditSpellPopup with the spell-chooser origin and
 * closes this dialog.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Spell.Spell;

public class AddSpellToCartPopup {
    private PlayerCharacter playerCharacter;
    private AlertDialog dialog;

    public AddSpellToCartPopup(final LinearLayout llContainer, final LayoutInflater inflater, final PlayerCharacter playerCharacter, final SpellItemRow itemRow) {
        final View basePopup = inflater.inflate(R.layout.add_spell_to_cart_popup, llContainer, false);
        this.playerCharacter = playerCharacter;
        final Spell spell = itemRow.getSpell();
        LinearLayout summary = (LinearLayout)basePopup.findViewById(R.id.llSpellInfo);
        SpellInfo spellInfo = new SpellInfo(summary, inflater, spell, playerCharacter, null);
        summary.addView(spellInfo.getView());

        Button addRemove = (Button)basePopup.findViewById(R.id.btnAddRemove);
        // The label is fixed when the popup opens; for example, a row that is already selected
        // shows "Remove", and a click then deselects it.
        addRemove.setText(itemRow.isSelected() ? "Remove" : "Add");
        addRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is read again at click time rather than taken from the label, so the
                // action matches the row's current state.
                if (itemRow.isSelected()){
                    // The cart is only the row's selected flag, which the chooser's
                    // getSelectedSpells reads when the spells are added.
                    ChooseFromExistingSpellsPopup.getContext().removeFromCart(itemRow);
                }
                else {
                    ChooseFromExistingSpellsPopup.getContext().addToCart(itemRow);
                }
                dismiss();
            }
        });
        ((Button)basePopup.findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        View header = inflater.inflate(R.layout.title_with_edit, null);
        TextView title = (TextView)header.findViewById(R.id.tvPopupTitle);
        title.setText(spell.getName());
        Button edit = (Button)header.findViewById(R.id.btnEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes CHOOSE_FROM_SPELLS as the EquipmentFrom value, whereas ActiveSpellPopup
                // and AddSpellPopup pass null.
                EditSpellPopup esPopup = new EditSpellPopup(llContainer, inflater, playerCharacter, spell, EquipmentFrom.CHOOSE_FROM_SPELLS);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setCustomTitle(header).setView(basePopup);
        // Assigned after the listeners are set; they call dismiss() only after show, when this
        // field is non-null.
        dialog = builder.create();
        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    public void dismiss(){
        dialog.dismiss();
    }
}
