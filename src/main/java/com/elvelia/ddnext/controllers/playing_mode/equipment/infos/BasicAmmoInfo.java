/*
 * Fills the shared ammo_info layout for a BasicAmmo. Category, attack and damage rows are always
 * hidden, leaving quantity, cost, weight and notes. The constructor does all the work, and getView
 * returns the inflated view for the caller to attach.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Items.Ammo.BasicAmmo;
import com.elvelia.ddnext.model.Items.EquipmentFrom;

public class BasicAmmoInfo implements EquipmentInfo
{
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
    private TextView attack;
    private TextView damage;
    private TextView cost;
    private TextView weight;
    private TextView notes;

    public BasicAmmoInfo(LinearLayout rootview, LayoutInflater inflater,
                    BasicAmmo ammo, EquipmentFrom from)
    {
        // Uses the same layout as AmmoInfo, so the ids looked up below must match that layout;
        // attachToRoot false leaves adding the view to the caller.
        view = inflater.inflate(R.layout.ammo_info, rootview, false);

        quantityLayout = view.findViewById(R.id.llAmmoQuantity);
        categoryLayout = view.findViewById(R.id.llAmmoCategory);
        attackLayout = view.findViewById(R.id.llAmmoAttack);
        damageLayout = view.findViewById(R.id.llAmmoDamage);
        costLayout = view.findViewById(R.id.llAmmoCost);
        weightLayout = view.findViewById(R.id.llAmmoWeight);
        notesLayout = view.findViewById(R.id.llAmmoNotes);

        // The category row is hidden at once, and its text views are never looked up, since this
        // panel takes no category from BasicAmmo.
        categoryLayout.setVisibility(View.GONE);

        quantityLabel = view.findViewById(R.id.tvQuantityLabel);
        quantity = view.findViewById(R.id.tvQuantity);
        attack = view.findViewById(R.id.tvAttack);
        damage = view.findViewById(R.id.tvDamage);
        cost = view.findViewById(R.id.tvCost);
        weight = view.findViewById(R.id.tvWeight);
        notes = view.findViewById(R.id.tvNotes);

        quantity.setText(ammo.getQuantity() + "");

        // DROPPED relabels the row, CARRIED and EXPENDED_AMMO keep the default label, and any
        // other source hides the quantity.
        if(from == EquipmentFrom.DROPPED)
            quantityLabel.setText("Quantity Dropped:");
        else if(from != EquipmentFrom.CARRIED && from != EquipmentFrom.EXPENDED_AMMO)
            quantityLayout.setVisibility(View.GONE);

        // Attack and damage rows are hidden unconditionally, unlike AmmoInfo, which shows nonzero
        // modifiers.
        attackLayout.setVisibility(View.GONE);
        damageLayout.setVisibility(View.GONE);
        cost.setText(ammo.getCost() + " " + ammo.getCostUnits());
        weight.setText(ammo.getWeight() + " lbs");

        // An empty notes string hides the notes row; otherwise the text is shown as is.
        if(ammo.getNotes().equals(""))
            notesLayout.setVisibility(View.GONE);
        else
            notes.setText(ammo.getNotes());

    }

    @Override
    public View getView() {
        // Returns the view filled once in the constructor.
        return view;
    }
}
