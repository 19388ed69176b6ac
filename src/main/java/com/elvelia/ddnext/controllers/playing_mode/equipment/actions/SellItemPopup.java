/*
 * Builds and shows a full-screen dialog for selling one inventory item, or a container together
 * with everything inside it. The constructor inflates the layout, works out how many units may be
 * sold, shows the item's worth split into five coin fields, and wires the quantity watcher and the
 * three buttons before the dialog is created. The sale price the user types (or copies in with the
 * match button) is passed to continueSell, which writes the sale through the character's database.
 * It then refreshes equipment and wealth and closes this dialog and the EquipmentPopup it came
 * from.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.EquipmentPopup;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.EquipmentFrom;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.Items.EquipmentSlot;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class SellItemPopup {
    private AlertDialog dialog;
    private EquipmentPopup equipmentPopup;
    private PlayingActivity playingActivityContext;
    private View view;
    private LayoutInflater inflater;
    private EquipmentObject equipmentObject;
    private EquipmentSlot equipmentSlot;
    private EquipmentFrom equipmentFrom;
    /**
     * Only one unit is sellable when the item is equipped or is a container; otherwise it is the
     * stack's full quantity. quantityToSell starts at 0 and is forced to 1 when the quantity
     * fields are hidden.
     */
    private int singleItemValue, quantityAvailable, quantityToSell;
    private String valueUnits;
    /**
     * Per-denomination totals for a container sale, in the order cp, sp, ep, gp, pp, as they are
     * written to the labels. It stays null for a single-item sale, whose worth is recomputed from
     * singleItemValue and valueUnits instead.
     */
    private List<Long> values;
    private boolean sellingContainer;
    /**
     * For a container, the container sits at index 0 and its contents follow; the list is empty
     * otherwise.
     */
    private List<EquipmentObject> itemsBeingSold;

    private LinearLayout quantityAvailableLayout, quantityToSellLayout, sellingContainerLayout, itemsBeingSoldLayout;
    private TextView quantityLabel, quantityView, quantityToSellLabel;
    private EditText quantityToSellView, pp, gp, ep, sp, cp;
    private TextView ppValue, gpValue, epValue, spValue, cpValue;
    private Button matchValue, moveAll, sell;
    private PlayerCharacter playerCharacter;

    public SellItemPopup(LinearLayout layout, LayoutInflater inflater, EquipmentObject equipmentObject, EquipmentPopup equipmentPopup, EquipmentSlot equipmentSlot, EquipmentFrom equipmentFrom) {
        view = inflater.inflate(R.layout.equipment_sell, layout, false);
        playingActivityContext = PlayingActivity.getContext();
        playerCharacter = playingActivityContext.getPlayerCharacter();
        this.inflater = inflater;
        sell = view.findViewById(R.id.btnSell);

        this.equipmentSlot = equipmentSlot;
        this.equipmentObject = equipmentObject;
        this.equipmentPopup = equipmentPopup;
        this.equipmentFrom = equipmentFrom;
        quantityAvailableLayout = view.findViewById(R.id.llQuantity);
        quantityToSellLayout = view.findViewById(R.id.llQuantityToSell);

        sellingContainerLayout = view.findViewById(R.id.llSellingContainer);
        itemsBeingSoldLayout = view.findViewById(R.id.llItemsBeingSold);

        quantityLabel = view.findViewById(R.id.tvQuantityLabel);
        quantityView = view.findViewById(R.id.tvQuantity);

        quantityToSellLabel = view.findViewById(R.id.tvQuantityToSellLabel);
        quantityToSellView = view.findViewById(R.id.etQuantityToSell);

        sellingContainer = equipmentObject.isContainer();
        itemsBeingSold = new ArrayList<>();

        if(sellingContainer) {
            sellingContainerLayout.setVisibility(View.VISIBLE);
            itemsBeingSold = playerCharacter.getAllItemsInContainer(equipmentObject.getCharacterItemId());
            // Putting the container first lists it at the top of the sold items, and continueSell
            // relies on it being first so that it is sold last.
            itemsBeingSold.add(0, equipmentObject);

            for(int i = 0; i < itemsBeingSold.size(); i++) {
                addItemBeingSold(itemsBeingSold.get(i));
            }
        }

        quantityLabel.setText("Amount Available to Sell:");
        if (equipmentFrom == EquipmentFrom.EQUIPPED || sellingContainer) {
            quantityAvailable = 1;
        } else {
            quantityAvailable = equipmentObject.getQuantity();
        }

        pp = view.findViewById(R.id.etPP);
        gp = view.findViewById(R.id.etGP);
        ep = view.findViewById(R.id.etEP);
        sp = view.findViewById(R.id.etSP);
        cp = view.findViewById(R.id.etCP);

        quantityToSell = 0;
        quantityToSellView.requestFocus();

        // A slot means the item is being sold from an equipped position, so exactly one unit is
        // sold and the amount fields are hidden. Focus moves straight to the price entry.
        if (quantityAvailable == 1 || equipmentSlot != null) {
            quantityToSell = 1;
            quantityAvailableLayout.setVisibility(View.GONE);
            quantityToSellLayout.setVisibility(View.GONE);
            pp.requestFocus();
        }


        quantityView.setText("" + quantityAvailable);
        quantityToSellLabel.setText("Amount to Sell:");
        // The runnable caps the typed amount and refreshes the worth labels. For example, with 5
        // available, typing 8 gives quantityToSell 5 and updateValue(5).
        quantityToSellView.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                quantityToSell = Util.getValue(quantityToSellView);
                if (quantityToSell > quantityAvailable) {
                    quantityToSell = quantityAvailable;
                }

                updateValue(quantityToSell);
            }
        }, (Activity) quantityToSellView.getContext()));

        moveAll = view.findViewById(R.id.btnAll);
        moveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityToSellView.setText("" + quantityAvailable);
                quantityToSell = quantityAvailable;
                updateValue(quantityToSell);
            }
        });

        ppValue = view.findViewById(R.id.tvPP);
        gpValue = view.findViewById(R.id.tvGP);
        epValue = view.findViewById(R.id.tvEP);
        spValue = view.findViewById(R.id.tvSP);
        cpValue = view.findViewById(R.id.tvCP);

        values = null;

        // Each item's cost times its quantity is converted, and the five slots are added index by
        // index. Because the container itself is always in the list, values is non-null once the
        // loop ends.
        if(sellingContainer) {
            List<Long> thisOne;

            for(int i = 0; i < itemsBeingSold.size(); i++) {
                EquipmentObject item = itemsBeingSold.get(i);
                thisOne = Util.getValue((item.getCost() * item.getQuantity()), item.getCostUnits());

                if(values == null) {
                    values = thisOne;
                } else {
                    values.set(0, values.get(0) + thisOne.get(0));
                    values.set(1, values.get(1) + thisOne.get(1));
                    values.set(2, values.get(2) + thisOne.get(2));
                    values.set(3, values.get(3) + thisOne.get(3));
                    values.set(4, values.get(4) + thisOne.get(4));
                }
            }

            if(values != null) {
                cpValue.setText("" + values.get(0));
                spValue.setText("" + values.get(1));
                epValue.setText("" + values.get(2));
                gpValue.setText("" + values.get(3));
                ppValue.setText("" + values.get(4));
            }
        } else {
            // For a single item with more than one unit, quantityToSell is still 0 here, so the
            // labels first show the worth of zero units until an amount is entered.
            singleItemValue = equipmentObject.getCost();
            valueUnits = equipmentObject.getCostUnits();
            updateValue(quantityToSell);
        }

        // The price fields start empty, so the sale price is whatever the user enters, not the
        // item's listed worth.
        pp.setText("");
        gp.setText("");
        ep.setText("");
        sp.setText("");
        cp.setText("");

        matchValue = view.findViewById(R.id.btnMatchValue);
        matchValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Long> values;

                if(sellingContainer) {
                    // For a container, the precomputed total is copied into the price fields.
                    // Otherwise the value is recomputed from the quantity text, capped at
                    // quantityAvailable.
                    values = SellItemPopup.this.values;
                } else {
                    // For example, with a cost of 3, 4 typed and 10 available, this asks
                    // Util.getValue for 12 in the item's cost units.
                    values = getValue(Math.min(Util.getValue(quantityToSellView), quantityAvailable));
                }

                cp.setText("" + values.get(0));
                sp.setText("" + values.get(1));
                ep.setText("" + values.get(2));
                gp.setText("" + values.get(3));
                pp.setText("" + values.get(4));
            }
        });

        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single unit available, the typed amount is ignored. Otherwise the field
                // value is used here, capped as in the text watcher.
                if (quantityAvailable == 1) {
                    quantityToSell = 1;
                } else {
                    quantityToSell = Math.min(Util.getValue(quantityToSellView), quantityAvailable);
                }

                // A zero amount shows a centred toast and leaves the dialog open. An all-zero
                // price is allowed, but only after a confirmation, whose callback reuses the five
                // amounts read here.
                if (quantityToSell > 0) {
                    final int ppValue = Util.getValue(pp);
                    final int gpValue = Util.getValue(gp);
                    final int epValue = Util.getValue(ep);
                    final int spValue = Util.getValue(sp);
                    final int cpValue = Util.getValue(cp);

                    if(ppValue == 0 && gpValue == 0 && epValue == 0 && spValue == 0 && cpValue == 0) {
                        new YesNoDialog(PlayingActivity.getContext(), "Sell for Free?", "Are you sure you want to sell the for free?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                continueSell(ppValue, gpValue, epValue, spValue, cpValue);
                            }
                        }).show();
                    } else {
                        continueSell(ppValue, gpValue, epValue, spValue, cpValue);
                    }
                } else {
                    Toast t = Toast.makeText(PlayingActivity.getContext(), "Please enter an amount to sell.", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
        });

        // The dialog is created after every listener is attached. The listeners dismiss it through
        // this field, which is set before any click can reach them.
        this.dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Sell " + equipmentObject.getName())
                .setView(view)
                .create();
        this.dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    private void addItemBeingSold(EquipmentObject item) {
        View v = inflater.inflate(R.layout.single_item_being_sold, itemsBeingSoldLayout, false);
        ((TextView) v.findViewById(R.id.tvItemName)).setText(item.getName());

        itemsBeingSoldLayout.addView(v);
    }

    /**
     * A container sale sells each entry at its full quantity with no price. It goes from the end
     * of the list back to index 0, so the container is sold after its contents. The entered price
     * is added to the character's wealth once, as a single total. A single item is sold for
     * quantityToSell units with the price passed along to sell.
     */
    private void continueSell(int pp, int gp, int ep, int sp, int cp) {
        SQLiteDatabase db = playingActivityContext.getDs().getDB();
        Wealth value = new Wealth(pp, gp, ep, sp, cp);

        if(sellingContainer) {
            for (int i = itemsBeingSold.size() - 1; i >= 0; i--) {
                EquipmentObject item = itemsBeingSold.get(i);
                item.sell(item.getQuantity(), null, playerCharacter, db);
            }

            playerCharacter.gainWealth(value, db);
        } else {
            equipmentObject.sell(quantityToSell, value, playerCharacter, db);
        }

        PlayingActivity.getContext().updateEquipment();
        PlayingActivity.getContext().updateWealth();
        dialog.dismiss();
        equipmentPopup.dismiss();
    }

    /**
     * Forces a quantity of 1 whenever only one unit exists, whatever was passed in. It then
     * converts cost times quantity in the item's units into the five-slot list.
     */
    private List<Long> getValue(int quantityToSell) {
        if (quantityAvailable == 1) {
            quantityToSell = 1;
        }

        return Util.getValue(singleItemValue * quantityToSell, valueUnits);
    }

    /**
     * Writes getValue's slots to the worth labels in the order cp, sp, ep, gp, pp. The matchValue
     * button uses the same order when it copies them into the price fields.
     */
    private void updateValue(int quantityToMove) {
        List<Long> value;

        value = getValue(quantityToMove);

        cpValue.setText("" + value.get(0));
        spValue.setText("" + value.get(1));
        epValue.setText("" + value.get(2));
        gpValue.setText("" + value.get(3));
        ppValue.setText("" + value.get(4));
    }
}
