/*
 * Builds and shows a full-screen dialog where the player edits the extra spell attack modifier and
 * the advantage/disadvantage flags, with a running total. The constructor copies the proficiency
 * bonus, spellcasting ability modifier and stored modifier from the PlayerCharacter into fields.
 * setTotal sums those fields on open and again whenever the modifier text changes. Only the button
 * labelled Save writes anything: it stores the modifier and a new Advantage on the character and
 * in the characters table, then asks the activity to refresh its ability, save and attack display.
 */
package com.elvelia.ddnext.controllers.playing_mode.spells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Advantage;
import com.elvelia.ddnext.model.PlayerCharacter;

public class EditSpellAttackPopup
{
    private TextView            prof;
    private TextView            ability;
    private EditText            modifier;
    private TextView            total;
    private CheckBox            advantage;
    private CheckBox            disadvantage;
    private LinearLayout        abilityLayout;

    /**
     * The extra modifier the user types; it is read back from the text field on each change and is
     * the value Save persists.
     */
    private int                 modifierValue;
    private int                 profBonus, spellCastingAbilityValue;
    /**
     * Id of the character's spellcasting ability; 0 hides the ability row and leaves the ability
     * modifier out of the total.
     */
    private int                 abilityId;


    public EditSpellAttackPopup(LinearLayout parentView,
                                LayoutInflater inflater,
                                final PlayerCharacter playerCharacter)
    {
        final View content = inflater.inflate(R.layout.edit_spell_attack_popup, parentView, false);

        prof = (TextView) content.findViewById(R.id.tvProfBonus);
        ability = (TextView) content.findViewById(R.id.tvAbility);
        modifier = (EditText) content.findViewById(R.id.etModifier);
        total = (TextView) content.findViewById(R.id.tvTotal);
        advantage = (CheckBox) content.findViewById(R.id.cbAdvantage);
        disadvantage = (CheckBox) content.findViewById(R.id.cbDisadvantage);
        abilityLayout = (LinearLayout) content.findViewById(R.id.llAbility);

        profBonus = playerCharacter.getProfBonusScore();
        abilityId = playerCharacter.getSpellCastingAbility().getId();
        spellCastingAbilityValue = playerCharacter.getAbilityModifier(abilityId);

        modifierValue = playerCharacter.getSpellAttackModifier();

        // Must run after the three values above are loaded, since setTotal reads only these
        // fields. For example, proficiency 2, ability modifier 3 and modifier 1 give 6, or 3 when
        // abilityId is 0.
        setTotal();

        Advantage spellAttackAdvantage = playerCharacter.getSpellAttackAdvantage();
        // The stored flags are applied before the listeners below are attached, so loading them
        // does not trigger the mutual unchecking.
        advantage.setChecked(spellAttackAdvantage.hasAdvantage());
        disadvantage.setChecked(spellAttackAdvantage.hasDisadvantage());


        prof.setText(profBonus + "");
        ability.setText(spellCastingAbilityValue + "");
        Util.initializeMaxLength(modifier, modifierValue, 8);
        // A zero modifier is shown as an empty field rather than "0".
        modifier.setText(modifierValue != 0 ? modifierValue + "" : "");

        abilityLayout.setVisibility(abilityId == 0 ? View.GONE : View.VISIBLE);

        advantage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only checking clears the other box; unchecking leaves both unchecked, so
                // "neither" stays possible.
                if (isChecked)
                    disadvantage.setChecked(false);
            }
        });

        disadvantage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    advantage.setChecked(false);
            }
        });

        modifier.addTextChangedListener(new NegativeTextWatcher(250, new Runnable() {
            @Override
            public void run()
            {
                // Re-reads the field into modifierValue and refreshes the total, keeping the
                // displayed sum and the value Save writes in step.
                modifierValue = Util.getValue(modifier);
                setTotal();
            }
        }, (Activity) modifier.getContext(), modifier, 8));

        DialogInterface.OnClickListener saveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DS ds = PlayingActivity.getContext().getDs();
                SQLiteDatabase db = ds.getDB();

                playerCharacter.setSpellAttackModifier(modifierValue);
                // The outer-class qualifier is needed because the local variable named advantage
                // hides the checkbox field.
                Advantage advantage = new Advantage(EditSpellAttackPopup.this.advantage.isChecked(), EditSpellAttackPopup.this.disadvantage.isChecked());
                playerCharacter.setSpellAttackAdvantage(advantage);
                // The model and the table receive the same values, so the in-memory character
                // matches the database after saving.
                CharactersTable.updateSpellAttackModifier(db, playerCharacter.getId(), modifierValue);
                CharactersTable.updateSpellAttackAdvantage(db, playerCharacter.getId(), advantage);

                // Runs after both writes so the refreshed display reflects the new values.
                PlayingActivity.getContext().updateAbilitySaveAttack();
            }
        };

        AlertDialog popup = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Spell Attack Calculation")
                .setView(content)
                .setNegativeButton("Save", saveClick)
                .create();
        popup.show();
        // Called after show so it acts on the window of the dialog being displayed.
        Util.setPopupFullScreen(popup);
    }

    /**
     * Recomputes the total from the cached fields only, without reading the views, and includes
     * the ability modifier only when an ability id is set.
     */
    private void setTotal()
    {
        int totalValue = profBonus + modifierValue;
        if (abilityId != 0)
            totalValue += spellCastingAbilityValue;

        total.setText(totalValue + "");
    }
}
