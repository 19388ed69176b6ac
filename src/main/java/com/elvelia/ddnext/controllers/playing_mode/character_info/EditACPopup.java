/*
 * Builds an armor class breakdown from the character's equipped armor and shows each part. The
 * parts are a base 10 or body armor AC, a capped dexterity modifier, a shield bonus, bonuses from
 * other items, and a manual modifier. Only the modifier can be edited. A text watcher recomputes
 * the total as the user types, and Save writes the modifier to CharactersTable and the character.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.NegativeTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.CharactersTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Armor.Armor;
import com.elvelia.ddnext.model.Items.Armor.ArmorObject;
import com.elvelia.ddnext.model.Items.Armor.BasicArmor;
import com.elvelia.ddnext.model.Items.EquipmentType;
import com.elvelia.ddnext.model.PlayerCharacter;

import java.util.List;

public class EditACPopup{
    private EditText acMod;
    private TextView total;

    /**
     * True when no standard armor is equipped; the fixed base of 10 then replaces the armor's body
     * AC.
     */
    private boolean useBase;
    private int base;
    private int dexModBonus;
    private int bodyBonus;
    private int modifier;
    private int shieldBonus;
    private int otherBonuses;

    private int totalBonuses;

    public EditACPopup(LinearLayout layout, final LayoutInflater inflater, final PlayerCharacter playerCharacter){
        View popup = inflater.inflate(R.layout.edit_ac_popup, layout, false);

        List<ArmorObject> standardArmorList = playerCharacter.getEquippedStandardArmorItems();
        List<ArmorObject> nonShieldList = playerCharacter.getEquippedNonShields();
        useBase = standardArmorList.size() == 0;
        base = 10;
        // ability index 2 is dexterity
        dexModBonus = playerCharacter.getAbilityModifier(2);
        bodyBonus = 0;


        // A max dex mod of 0 removes dexterity entirely, including a negative modifier; otherwise
        // only values above the cap are lowered. Example: dex +3 with cap 2 gives 2, while dex -1
        // with cap 2 stays -1.
        if (!useBase){
            // Only the first equipped standard armor counts toward body AC.
            ArmorObject armor = standardArmorList.get(0);
            int dexCap = armor.getMaxDexMod();

            if (dexCap == 0)
                dexModBonus = 0;
            else if (dexModBonus > dexCap)
                dexModBonus = dexCap;

            // Armor of any other equipment type leaves bodyBonus at 0.
            if (armor.getEquipmentType() == EquipmentType.BASIC_ARMOR) {
                bodyBonus = ((BasicArmor) armor).getAc();
            }
            else if (armor.getEquipmentType() == EquipmentType.ARMOR) {
                bodyBonus = ((Armor) armor).getAc();
            }
        }

        modifier = playerCharacter.getAcMod();

        shieldBonus = playerCharacter.getShieldBonus();
        otherBonuses = 0 ;

        // Non-standard items in the non-shield list add their AC, computed from the already-capped
        // dex modifier.
        for (int i=0; i<nonShieldList.size(); i++){
            ArmorObject armor = nonShieldList.get(i);
            if (!armor.isStandard())
                otherBonuses += armor.getAc(dexModBonus);
        }

        TextView baseBodyTv = popup.findViewById(R.id.tvBaseBody);
        TextView baseBodyLabel = popup.findViewById(R.id.tvBaseBodyLabel);
        TextView dexModTv = popup.findViewById(R.id.tvDexMod);
        acMod = popup.findViewById(R.id.etAcMod);
        // A modifier of 0 is shown as an empty field rather than "0".
        Util.initializeMaxLength(acMod, modifier, 5);
        acMod.setText(""+(modifier == 0 ? "" : modifier));
        LinearLayout shieldLayout = popup.findViewById(R.id.llShield);
        TextView shieldTv = popup.findViewById(R.id.tvShield);
        LinearLayout othersLayout = popup.findViewById(R.id.llOthers);
        TextView othersTv = popup.findViewById(R.id.tvOthers);
        total = popup.findViewById(R.id.tvTotal);

        if (useBase){
            baseBodyTv.setText("" + base);
            baseBodyLabel.setText("Base");
        }
        else{
            baseBodyTv.setText("" + bodyBonus);
            baseBodyLabel.setText("Body");
        }
        dexModTv.setText(""+dexModBonus);
        // The shield and others rows are hidden when their bonus is 0, but their text is still
        // set.
        shieldLayout.setVisibility(shieldBonus == 0 ? View.GONE : View.VISIBLE);
        shieldTv.setText(""+shieldBonus);
        othersLayout.setVisibility(otherBonuses == 0 ? View.GONE : View.VISIBLE);
        othersTv.setText("" + otherBonuses);

        setTotal();

        // The runnable re-reads the typed modifier and recomputes the total. The cast requires the
        // inflater's context to be an Activity.
        acMod.addTextChangedListener(new NegativeTextWatcher(
                250L,
                new Runnable(){

                    @Override
                    public void run() {
                        modifier = Util.getValue(acMod);
                        setTotal();
                    }
                },
                (Activity) acMod.getContext(), acMod, 5));

        DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                // The field is read again here rather than trusting the cached modifier, so the
                // saved value matches what is typed.
                modifier = Util.getValue(acMod);
                CharactersTable.updateAcMod(db, playerCharacter.getId(), modifier);
                playerCharacter.setAcMod(modifier);
                PlayingActivity.getContext().updateAC();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("AC Calculation")
                .setView(popup)
                .setNegativeButton("Save", saveListener)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);

    }

    /**
     * Example with no armor, dex +2, modifier 1, shield 2 and others 0: 10 + 2 + 1 + 2 + 0 = 15. A
     * sum below 0 is shown as 0.
     */
    private void setTotal(){
        if (useBase)
            totalBonuses = base + dexModBonus + modifier + shieldBonus + otherBonuses;
        else
            totalBonuses = bodyBonus + dexModBonus + modifier + shieldBonus + otherBonuses;
        if (totalBonuses < 0)
            totalBonuses = 0;
        total.setText(""+totalBonuses);
    }
}
