/*
 * Builds a read-only detail panel for an Ammo item. It inflates the ammo_info layout, fills the
 * text rows from the item and its AmmoCategory, and hides rows that have nothing to show. All the
 * work happens once in the constructor, and getView then hands back the finished view, which the
 * caller must attach itself. The EquipmentFrom value only decides how the quantity row is
 * labelled, or whether it appears at all.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Items.Ammo.Ammo;
import com.elvelia.ddnext.model.Items.Ammo.AmmoCategory;
import com.elvelia.ddnext.model.Items.EquipmentFrom;

public class AmmoInfo implements EquipmentInfo
{
    /**
     * Inflated root of the panel and the only field read after construction, through getView.
     */
    private View view;
    private LinearLayout quantityLayout;
    private LinearLayout categoryLayout;
    private LinearLayout attackLayout;
    private LinearLayout damageLayout;
    private LinearLayout costLayout;
    private LinearLayout weightLayout;
    private LinearLayout notesLayout;

    private TextView quantityLabel;
    private TextView quantity;
    private TextView category;
    private TextView categoryDescription;
    private TextView attack;
    private TextView damage;
    private TextView cost;
    private TextView weight;
    private TextView notes;

    public AmmoInfo(LinearLayout rootview, LayoutInflater inflater,
                    Ammo ammo, EquipmentFrom from)
    {
        // Inflating with attachToRoot false lets rootview supply layout parameters without adding
        // the view to it, so whoever calls getView must insert it.
        view = inflater.inflate(R.layout.ammo_info, rootview, false);

        quantityLayout = view.findViewById(R.id.llAmmoQuantity);
        categoryLayout = view.findViewById(R.id.llAmmoCategory);
        attackLayout = view.findViewById(R.id.llAmmoAttack);
        damageLayout = view.findViewById(R.id.llAmmoDamage);
        costLayout = view.findViewById(R.id.llAmmoCost);
        weightLayout = view.findViewById(R.id.llAmmoWeight);
        notesLayout = view.findViewById(R.id.llAmmoNotes);

        quantityLabel = view.findViewById(R.id.tvQuantityLabel);
        quantity = view.findViewById(R.id.tvQuantity);
        category = view.findViewById(R.id.tvAmmoCategory);
        categoryDescription = view.findViewById(R.id.tvAmmoCategoryDescription);
        attack = view.findViewById(R.id.tvAttack);
        damage = view.findViewById(R.id.tvDamage);
        cost = view.findViewById(R.id.tvCost);
        weight = view.findViewById(R.id.tvWeight);
        notes = view.findViewById(R.id.tvNotes);

        quantity.setText(ammo.getQuantity() + "");

        // DROPPED keeps the row but relabels it, CARRIED and EXPENDED_AMMO keep the layout's
        // default label, and every other source hides the quantity row.
        if(from == EquipmentFrom.DROPPED)
            quantityLabel.setText("Quantity Dropped:");
        else if(from != EquipmentFrom.CARRIED && from != EquipmentFrom.EXPENDED_AMMO)
            quantityLayout.setVisibility(View.GONE);

        // A zero modifier hides its row, and any other value is shown after a leading plus: an
        // attack modifier of 2 reads "+2", and a damage modifier of 1 reads "+1" followed by a
        // space and the damage type.
        if(ammo.getAttackMod() == 0)
            attackLayout.setVisibility(View.GONE);
        else
            attack.setText("+" + ammo.getAttackMod());

        if(ammo.getDamageMod() == 0)
            damageLayout.setVisibility(View.GONE);
        else
            damage.setText("+" + ammo.getDamageMod() + " " + ammo.getDamageType());

        cost.setText(ammo.getCost() + " " + ammo.getCostUnits());
        weight.setText(ammo.getWeight() + " lbs");

        if(ammo.getNotes().equals(""))
            notesLayout.setVisibility(View.GONE);
        else
            notes.setText(ammo.getNotes());

        //Ammo Category
        AmmoCategory ammoCategory = ammo.getCategory();
        category.setText(ammoCategory.getName());
        categoryDescription.setText(ammoCategory.getNotes());
        // Visibility is set in both directions, so an empty category note collapses the
        // description line under the category name.
        categoryDescription.setVisibility((ammoCategory.getNotes().equals(""))
                                            ? View.GONE : View.VISIBLE);

    }

    @Override
    public View getView() {
        // Returns the view filled in the constructor; nothing refreshes it, so later changes to
        // the Ammo are not shown.
        return view;
    }
}
