/*
 * Builds and shows a full-screen dialog for adding coins to or removing coins from a character's
 * wealth in five denominations. The constructor wires every view and listener. Adjust or a
 * conversion changes the working Wealth object in memory, and the current-amount labels are
 * refreshed after each change. Nothing is written to the database until Save. When a loss cannot
 * be covered as entered, the user may be sent to ConvertCurrencyForPurchasePopup, which receives
 * this popup as its ConvertCurrencyPage so the converted Wealth can come back through
 * finishConversion. On Save, the auto-convert and currency-weight checkbox states are stored
 * together with the wealth.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.wealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;
import com.elvelia.ddnext.model.YesNoDialog;

public class AdjustWealthPopup implements ConvertCurrencyPage {
    /**
     * Holds this popup so the anonymous listeners below can pass it as the ConvertCurrencyPage
     * callback; inside those listeners, this refers to the listener object instead.
     */
    private AdjustWealthPopup context = this;

    private View view;
    private AlertDialog dialog;
    private PlayerCharacter playerCharacter;
    /**
     * Working wealth that every adjustment and conversion acts on; finishConversion may replace it
     * with a different object, and Save hands whichever one is current to the character.
     */
    private Wealth currentWealth;

    private TextView title;
    private Button editItem;
    private TextView ppCurrent;
    private TextView gpCurrent;
    private TextView epCurrent;
    private TextView spCurrent;
    private TextView cpCurrent;
    private LinearLayout adjustAmountLayout;
    private EditText ppAdjust;
    private EditText gpAdjust;
    private EditText epAdjust;
    private EditText spAdjust;
    private EditText cpAdjust;
    private Button adjust;
    private CheckBox autoConvertCurrency;
    private Button convertCurrency;
    private CheckBox currencyWeight;
    private RadioButton gain;
    private RadioButton lose;

    public AdjustWealthPopup(final LinearLayout layout, final LayoutInflater inflater, PlayerCharacter playerCharacter) {
        view = inflater.inflate(R.layout.adjust_wealth, layout, false);
        this.playerCharacter = playerCharacter;
        currentWealth = playerCharacter.getWealth();

        // The title layout is inflated without a parent because the builder attaches it as the
        // custom title; its edit button has no use here and is hidden.
        View myDialogTitle = inflater.inflate(R.layout.title_with_edit, null);
        title = (TextView) myDialogTitle.findViewById(R.id.tvPopupTitle);
        title.setText("Adjust Wealth");

        editItem = (Button) myDialogTitle.findViewById(R.id.btnEdit);
        editItem.setVisibility(View.GONE);

        ppCurrent = (TextView) view.findViewById(R.id.tvCurrentPP);
        gpCurrent = (TextView) view.findViewById(R.id.tvCurrentGP);
        epCurrent = (TextView) view.findViewById(R.id.tvCurrentEP);
        spCurrent = (TextView) view.findViewById(R.id.tvCurrentSP);
        cpCurrent = (TextView) view.findViewById(R.id.tvCurrentCP);
        // Fills the labels straight away so they show the starting wealth; this must follow the
        // five lookups above, since updateWealth writes to all of them.
        updateWealth();

        adjustAmountLayout = (LinearLayout) view.findViewById(R.id.llAdjustAmount);


        ppAdjust = (EditText) view.findViewById(R.id.etPPAdjust);
        gpAdjust = (EditText) view.findViewById(R.id.etGPAdjust);
        epAdjust = (EditText) view.findViewById(R.id.etEPAdjust);
        spAdjust = (EditText) view.findViewById(R.id.etSPAdjust);
        cpAdjust = (EditText) view.findViewById(R.id.etCPAdjust);
        resetAdjustBy();

        autoConvertCurrency = (CheckBox) view.findViewById(R.id.cbAutoConvert);
        autoConvertCurrency.setChecked(playerCharacter.isAutoConvertCurrency());
        // The listener is attached after setChecked, so the initial value does not trigger it, and
        // convertCurrency is assigned further down before any click can reach it. Turning
        // auto-convert on hides the manual Convert button and may offer a one-off conversion;
        // turning it off shows the button again.
        autoConvertCurrency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                convertCurrency.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                // Offer to convert when some denomination holds enough to convert into a higher one
                if (isChecked &&
                        (currentWealth.getGp() > 9 || currentWealth.getEp() > 1 || currentWealth.getSp() > 4 || currentWealth.getCp() > 9)) {

                    DialogInterface.OnClickListener convertListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The conversion acts on currentWealth, so the labels are refreshed
                            // straight after.
                            currentWealth.convertCurrency();
                            updateWealth();
                        }
                    };
                    YesNoDialog dialog = new YesNoDialog(PlayingActivity.getContext(), "Convert Currency", "You have currency that can be converted. Would you like to convert that currency now?", convertListener);
                    dialog.show();
                }
            }
        });
        convertCurrency = (Button) view.findViewById(R.id.btnConvertCurrency);
        convertCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the conversion popup with no purchase amount, passing this popup as the
                // callback.
                new ConvertCurrencyForPurchasePopup(layout, inflater, null, currentWealth, context);
            }
        });
        // Initial visibility follows the stored auto-convert setting, the same rule the checkbox
        // listener applies later.
        convertCurrency.setVisibility(playerCharacter.isAutoConvertCurrency() ? View.GONE : View.VISIBLE);

        currencyWeight = (CheckBox) view.findViewById(R.id.cbCurrencyWeight);
        currencyWeight.setChecked(playerCharacter.isCalculateCurrencyWeight());

        gain = (RadioButton) view.findViewById(R.id.rbGain);
        lose = (RadioButton) view.findViewById(R.id.rbLose);

        adjust = (Button) view.findViewById(R.id.btnAdjust);
        adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pp = Util.getValue(ppAdjust);
                final int gp = Util.getValue(gpAdjust);
                final int ep = Util.getValue(epAdjust);
                final int sp = Util.getValue(spAdjust);
                final int cp = Util.getValue(cpAdjust);
                // Only the conversion path below uses this, to tell the conversion popup how much
                // the loss needs.
                final Wealth purchaseWealth = new Wealth(pp, gp, ep, sp, cp);
                // Gains always go straight to makeAdjustment, and a loss is first checked against
                // the funds rule for the current auto-convert setting. With auto-convert off, a
                // loss that fails that check but passes when conversion is allowed leads to the
                // conversion offer. A loss that fails both gets the plain insufficient-funds
                // message and leaves the wealth untouched.
                if (lose.isChecked() && !currentWealth.sufficientFundsForPurchase(pp, gp, ep, sp, cp, autoConvertCurrency.isChecked())) {
                    if (!autoConvertCurrency.isChecked() &&
                            currentWealth.sufficientFundsForPurchase(pp, gp, ep, sp, cp, true)) {

                        DialogInterface.OnClickListener convertListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Here the conversion popup is attached to the adjust-amount
                                // layout and given the purchase amount; this listener does not
                                // apply the loss itself.
                                new ConvertCurrencyForPurchasePopup(adjustAmountLayout, inflater, purchaseWealth, currentWealth, context);
                            }
                        };
                        YesNoDialog dialog = new YesNoDialog(PlayingActivity.getContext(), "Insufficient Funds", "You don't have sufficient funds of the current type, but you do have sufficient funds if you convert some of your currency. Would you like to convert that currency now?", convertListener);
                        dialog.show();
                    } else {
                        new OkDialog(PlayingActivity.getContext(), "Insufficient Funds", "You don't have sufficient funds to make this adjustment.");
                    }
                } else {
                    makeAdjustment(pp, gp, ep, sp, cp);
                }
            }
        });

        // This is the only place the popup writes to the database: the current Wealth and both
        // checkbox states go to the character, then the activity refreshes its own wealth display.
        DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayingActivity.getContext().getDs();
                SQLiteDatabase db = DS.getDB();
                playerCharacter.updateWealth(currentWealth, autoConvertCurrency.isChecked(),
                        currencyWeight.isChecked(), db);
                PlayingActivity.getContext().updateWealth();
            }
        };
        // Save sits in the negative-button slot and is the dialog's only button, so closing the
        // dialog any other way skips the database write.
        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setCustomTitle(myDialogTitle)
                .setNegativeButton("Save", saveListener)
                .setView(view)
                .create();
        dialog.show();
        Util.setPopupFullScreen(dialog);

        // Puts the cursor in the pp input so typing can start at once.
        ppAdjust.requestFocus();
    }

    /**
     * Passes the entered amounts to Wealth.adjust along with the auto-convert state and whether
     * Lose is selected, then refreshes the labels and empties the inputs.
     */
    private void makeAdjustment(int pp, int gp, int ep, int sp, int cp) {
        currentWealth.adjust(pp, gp, ep, sp, cp, autoConvertCurrency.isChecked(), lose.isChecked());
        updateWealth();
        resetAdjustBy();
    }

    private void resetAdjustBy() {
        ppAdjust.setText("");
        gpAdjust.setText("");
        epAdjust.setText("");
        spAdjust.setText("");
        cpAdjust.setText("");
    }

    /**
     * Each count is concatenated with an empty string so setText receives text; a bare int would
     * make TextView treat it as a string resource id.
     */
    private void updateWealth() {
        cpCurrent.setText(currentWealth.getCp() + "");
        spCurrent.setText(currentWealth.getSp() + "");
        epCurrent.setText(currentWealth.getEp() + "");
        gpCurrent.setText(currentWealth.getGp() + "");
        ppCurrent.setText(currentWealth.getPp() + "");
    }

    @Override
    public void finishConversion(final Wealth currentWealth) {
        this.currentWealth = currentWealth;
        updateWealth();
        resetAdjustBy();
    }
}
