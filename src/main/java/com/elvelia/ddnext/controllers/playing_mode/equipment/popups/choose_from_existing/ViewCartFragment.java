/*
 * Shows the shopping cart: one row per selected item with an editable quantity, the coins on hand,
 * the computed total and five editable coin fields holding the price to pay. The item list itself
 * lives in ChooseFromExistingFragment, reached through its static getCtx; this fragment keeps only
 * cartItems, pairing each row object with its view, and recomputes the total from that shared list
 * when a row is added or removed or a quantity edit settles.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;

import java.util.ArrayList;
import java.util.List;

public class ViewCartFragment extends Fragment {

    /**
     * Set in onCreateView, so getCtx returns null until a view is first created and afterwards the
     * instance that created a view most recently.
     */
    private static ViewCartFragment context;
    private View view;
    private LayoutInflater inflater;
    private LinearLayout selectedItemsLayout;
    private LinearLayout emptyCartLayout;
    private List<CartItem> cartItems;

    // wealth
    private TextView ppAvailable, gpAvailable, epAvailable, spAvailable, cpAvailable;
    private TextView ppValue, gpValue, epValue, spValue, cpValue;
    private EditText pp, gp, ep, sp, cp;

    // value
    private Button matchValue;

    // internal data
    private PlayerCharacter playerCharacter;
    /**
     * Copied once when the view is created; chooses which way updateValue totals the cart.
     */
    private boolean autoConvert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewCartFragment.context = this;
        this.inflater = inflater;
        view = inflater.inflate(R.layout.equipment_choose_from_existing_cart, container, false);

        cartItems = new ArrayList<>();

        selectedItemsLayout = (LinearLayout) view.findViewById(R.id.llSelectedItems);
        emptyCartLayout = (LinearLayout) view.findViewById(R.id.llEmptyCart);

        // wealth
        ppValue = (TextView) view.findViewById(R.id.tvPP);
        gpValue = (TextView) view.findViewById(R.id.tvGP);
        epValue = (TextView) view.findViewById(R.id.tvEP);
        spValue = (TextView) view.findViewById(R.id.tvSP);
        cpValue = (TextView) view.findViewById(R.id.tvCP);

        ppAvailable = (TextView) view.findViewById(R.id.tvPPAvailable);
        gpAvailable = (TextView) view.findViewById(R.id.tvGPAvailable);
        epAvailable = (TextView) view.findViewById(R.id.tvEPAvailable);
        spAvailable = (TextView) view.findViewById(R.id.tvSPAvailable);
        cpAvailable = (TextView) view.findViewById(R.id.tvCPAvailable);

        playerCharacter = PlayingActivity.getContext().getPlayerCharacter();
        autoConvert = playerCharacter.isAutoConvertCurrency();

        // Coins on hand are shown once here and are not refreshed by later cart changes.
        Wealth wealth = playerCharacter.getWealth();
        cpAvailable.setText(wealth.getCp() + "");
        spAvailable.setText(wealth.getSp() + "");
        epAvailable.setText(wealth.getEp() + "");
        gpAvailable.setText(wealth.getGp() + "");
        ppAvailable.setText(wealth.getPp() + "");

        pp = (EditText) view.findViewById(R.id.etPP);
        gp = (EditText) view.findViewById(R.id.etGP);
        ep = (EditText) view.findViewById(R.id.etEP);
        sp = (EditText) view.findViewById(R.id.etSP);
        cp = (EditText) view.findViewById(R.id.etCP);

        matchValue = (Button) view.findViewById(R.id.btnMatchValue);
        // Copies the computed total, coin by coin, into the editable price fields; the user may
        // still type any other price.
        matchValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // set the EditText to the value in the text views
                pp.setText(ppValue.getText());
                gp.setText(gpValue.getText());
                ep.setText(epValue.getText());
                sp.setText(spValue.getText());
                cp.setText(cpValue.getText());
            }
        });

        return view;
    }

    public static ViewCartFragment getCtx() {
        return ViewCartFragment.context;
    }

    /**
     * Reads the price from the five editable fields, not from the computed total, so it reflects
     * whatever the user typed or copied with matchValue.
     */
    public Wealth getPurchasePrice() {
        int pps = Util.getValue(pp);
        int gps = Util.getValue(gp);
        int eps = Util.getValue(ep);
        int sps = Util.getValue(sp);
        int cps = Util.getValue(cp);

        return new Wealth(pps, gps, eps, sps, cps);
    }

    private void addRow(EquipmentItemRow equipmentItemRow) {
        final View row = inflater.inflate(R.layout.equipment_choose_from_existing_cart_single_item, null);

        final TextView itemName = (TextView) row.findViewById(R.id.tvItemName);
        final EditText quantity = (EditText) row.findViewById(R.id.etItemQuantity);

        Button removeButton = (Button) row.findViewById(R.id.btnRemoveItem);

        final EquipmentItemRow itemRow = equipmentItemRow;

        final EquipmentObject object = itemRow.getEquipmentObject();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseFromExistingFragment.getCtx().removeFromCart(itemRow);
            }
        });

        itemName.setText(object.getName());

        // Waits 250 ms after the last edit, then writes the parsed quantity into the selected item
        // with the same id and recomputes the total; if no selected item has that id, only the
        // total is recomputed.
        TextWatcher costValueWatcher = new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                int quantityValue = Util.getValue(quantity);

                int itemIndex = getItemIndex(object);
                if (itemIndex != -1) {
                    EquipmentObject selectedObject = ChooseFromExistingFragment.getCtx().getSelectedItems().get(itemIndex);
                    selectedObject.setQuantity(quantityValue);
                }

                updateValue();
            }
        }, (Activity) quantity.getContext());

        quantity.addTextChangedListener(costValueWatcher);

        int quantityValue = object.getQuantity();
        // The watcher is attached first, so filling in the starting quantity also triggers it.
        quantity.setText(quantityValue + "");

        // Recorded before the view is attached, so the entry stays in cartItems even when addView
        // below throws.
        cartItems.add(new CartItem(itemRow, row));

        try {
            selectedItemsLayout.addView(row);
        } catch (IllegalStateException e) {
            // the row is skipped if it cannot be added
        }
    }

    /**
     * Rebuilds the cart on the UI thread: old rows and entries are dropped, the empty-cart notice
     * is shown, and each addToCart call hides it again, so it stays visible only for an empty
     * list.
     */
    public void loadCart(final List<EquipmentItemRow> selectedItems) {
        PlayingActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedItemsLayout.removeAllViews();
                emptyCartLayout.setVisibility(View.VISIBLE);

                cartItems = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    addToCart(selectedItems.get(i));
                }
            }
        });
    }

    /**
     * Removes the view and the entry at the same index, so index must come from getCartItemIndex
     * and be valid.
     */
    private void removeRow(int index) {
        final View row = cartItems.get(index).getView();

        selectedItemsLayout.removeView(row);
        cartItems.remove(index);
    }

    /**
     * Matches by id against the shared selected list and returns the first hit, or -1; the
     * position is in that list, not in cartItems.
     */
    private int getItemIndex(EquipmentObject object) {
        int id = object.getId();
        List<EquipmentObject> selectedItems = ChooseFromExistingFragment.getCtx().getSelectedItems();

        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * updateValue totals the shared selected list rather than the rows, so the item counts toward
     * the total only once that list holds it.
     */
    public void addToCart(EquipmentItemRow equipmentItemRow) {
        addRow(equipmentItemRow);
        updateValue();
        emptyCartLayout.setVisibility(View.GONE);
    }

    /**
     * Compares row objects by reference, not by item id, so only the exact object passed to
     * addToCart is found.
     */
    private int getCartItemIndex(EquipmentItemRow equipmentItemRow) {
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getItemRow() == equipmentItemRow) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Does nothing when the row is not in the cart. The empty-cart notice is shown based on the
     * shared selected list's size, not on cartItems.
     */
    public void removeFromCart(EquipmentItemRow equipmentItemRow) {
        int index = getCartItemIndex(equipmentItemRow);

        if (index > -1) {
            removeRow(index);
            updateValue();

            if (ChooseFromExistingFragment.getCtx().getSelectedItems().size() == 0) {
                emptyCartLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the cart total into the five value fields; the lists from Util.getValue are read as
     * indices 0 to 4 for CP, SP, EP, GP and PP.
     */
    private void updateValue() {
        List<EquipmentObject> selectedItems = ChooseFromExistingFragment.getCtx().getSelectedItems();

        // With auto-convert on, each item's cost is turned into copper, multiplied by its quantity
        // and summed in a long, and the list Util.getValue returns for that sum fills the five
        // fields.
        if (autoConvert) {
            long cp = 0;
            for (int i = 0; i < selectedItems.size(); i++) {
                EquipmentObject object = selectedItems.get(i);
                long itemValue = Util.getCpValue(object.getCost(), object.getCostUnits());
                cp += itemValue * object.getQuantity();
            }

            // set the currency values
            List<Long> value = Util.getValue(cp, "CP");
            cpValue.setText(value.get(0) + "");
            spValue.setText(value.get(1) + "");
            epValue.setText(value.get(2) + "");
            gpValue.setText(value.get(3) + "");
            ppValue.setText(value.get(4) + "");
        } else {
            // Without auto-convert, each item's cost times quantity is added to its own coin slot,
            // starting from the list Util.getValue gives for 0 CP; an item costing 3 GP with
            // quantity 2 and one costing 5 SP with quantity 1 add 6 to slot 3 and 5 to slot 1, and
            // any unit outside the five is skipped.
            List<Long> value = Util.getValue(0, "CP");

            for (int i = 0; i < selectedItems.size(); i++) {
                EquipmentObject object = selectedItems.get(i);
                // The cast comes before the multiply, so the product is computed in long.
                long itemValue = (long) object.getCost() * object.getQuantity();

                String costUnits = object.getCostUnits();
                switch (costUnits) {
                    case "CP":
                        value.set(0, value.get(0) + itemValue);
                        break;
                    case "SP":
                        value.set(1, value.get(1) + itemValue);
                        break;
                    case "EP":
                        value.set(2, value.get(2) + itemValue);
                        break;
                    case "GP":
                        value.set(3, value.get(3) + itemValue);
                        break;
                    case "PP":
                        value.set(4, value.get(4) + itemValue);
                        break;
                }
            }

            // set the currency values
            cpValue.setText(value.get(0) + "");
            spValue.setText(value.get(1) + "");
            epValue.setText(value.get(2) + "");
            gpValue.setText(value.get(3) + "");
            ppValue.setText(value.get(4) + "");
        }
    }

    public LinearLayout getSelectedItemsLayout() {
        return selectedItemsLayout;
    }

    /**
     * Pairs a row object with the view inflated for it, so removeRow can detach exactly that view.
     */
    private class CartItem {
        private EquipmentItemRow itemRow;
        private View view;

        public CartItem(EquipmentItemRow itemRow, View view) {
            this.itemRow = itemRow;
            this.view = view;
        }

        public EquipmentItemRow getItemRow() {
            return itemRow;
        }

        public View getView() {
            return view;
        }
    }
}
