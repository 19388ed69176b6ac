/*
 * Shows a full-screen dialog that lets the player swap coins between platinum, gold, electrum,
 * silver and copper, either by hand or automatically, to cover a purchase price. The constructor
 * copies the starting wealth into five working counters (pp, gp, ep, sp, cp), and every conversion
 * changes only those counters. The amount box and the two spinners feed updateConvert, which
 * stores the converted amount and remainder. The Apply button then calls setNewValues to move the
 * coins between counters. Convert For Me runs a recursive breakdown of surplus coins before
 * finishing, and Done checks each coin type against the price before finishing. Finishing hands a
 * new Wealth built from the counters to ConvertCurrencyPage.finishConversion.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.wealth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.adapter.DelayedTextWatcher;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.ListObject;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.Wealth;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class ConvertCurrencyForPurchasePopup {
    /**
     * May be null, meaning a plain conversion with no target; setPurchase then hides the price row
     * and the Convert For Me button, and isFundsSufficient always passes.
     */
    private Wealth purchasePrice;
    private Wealth currentWealth;
    private ConvertCurrencyPage convertCurrencyPage;

    private AlertDialog dialog;

    private LinearLayout purchaseLayout;
    private TextView purchasePP;
    private TextView purchaseGP;
    private TextView purchaseEP;
    private TextView purchaseSP;
    private TextView purchaseCP;

    private TextView currentPP;
    private TextView currentGP;
    private TextView currentEP;
    private TextView currentSP;
    private TextView currentCP;
    private TextView currentPPLabel;
    private TextView currentGPLabel;
    private TextView currentEPLabel;
    private TextView currentSPLabel;
    private TextView currentCPLabel;
    private LinearLayout currentPPLayout;
    private LinearLayout currentGPLayout;
    private LinearLayout currentEPLayout;
    private LinearLayout currentSPLayout;
    private LinearLayout currentCPLayout;

    /**
     * Working balance, seeded from currentWealth in initializeCurrent and changed only by
     * setNewValues and convertFundsAutomatically; these are what finishClick returns.
     */
    private long pp;
    private long gp;
    private long ep;
    private long sp;
    private long cp;

    private EditText convertFromAmount;
    private Spinner convertFromType;
    private TextView convertToAmount;
    private Spinner convertToType;
    private List<ListObject> convertFromTypeSource;
    private List<ListObject> convertToTypeSource;
    /**
     * Spinner names that setNewValues and getModifier match against "PP", "GP", "EP", "SP" and
     * "CP".
     */
    private String selectedConvertFromType;
    private String selectedConvertToType;
    /**
     * Shared between updateConvert, which writes them, and setNewValues, which reads them, so
     * updateConvert must run first with the latest amount.
     */
    private int convertAmount = 0;
    private int convertedAmount = 0;
    private int convertedRemainder = 0;

    private Button apply;
    private Button convertForMe;
    private Button done;

    /**
     * Positions of each coin's copper-valued surplus in the list built by getExtras.
     */
    private final int CP_INDEX = 0;
    private final int SP_INDEX = 1;
    private final int EP_INDEX = 2;
    private final int GP_INDEX = 3;
    private final int PP_INDEX = 4;

    /**
     * Building the object inflates the layout, wires every listener, fills the price and balance
     * rows and shows the dialog right away; the caller keeps no other handle to close it.
     */
    public ConvertCurrencyForPurchasePopup(LinearLayout layout, LayoutInflater inflater, Wealth purchasePrice,
                                           Wealth currentWealth, ConvertCurrencyPage convertCurrencyPage) {

        View view = inflater.inflate(R.layout.convert_currency_for_purchase_popup,
                layout, false);

        this.purchasePrice = purchasePrice;
        this.currentWealth = currentWealth;
        this.convertCurrencyPage = convertCurrencyPage;

        purchaseLayout = view.findViewById(R.id.llPurchasePrice);
        purchasePP = view.findViewById(R.id.tvPurchasePP);
        purchaseGP = view.findViewById(R.id.tvPurchaseGP);
        purchaseEP = view.findViewById(R.id.tvPurchaseEP);
        purchaseSP = view.findViewById(R.id.tvPurchaseSP);
        purchaseCP = view.findViewById(R.id.tvPurchaseCP);

        currentPP = view.findViewById(R.id.tvCurrentPP);
        currentGP = view.findViewById(R.id.tvCurrentGP);
        currentEP = view.findViewById(R.id.tvCurrentEP);
        currentSP = view.findViewById(R.id.tvCurrentSP);
        currentCP = view.findViewById(R.id.tvCurrentCP);
        currentPPLabel = view.findViewById(R.id.tvCurrentPPLabel);
        currentGPLabel = view.findViewById(R.id.tvCurrentGPLabel);
        currentEPLabel = view.findViewById(R.id.tvCurrentEPLabel);
        currentSPLabel = view.findViewById(R.id.tvCurrentSPLabel);
        currentCPLabel = view.findViewById(R.id.tvCurrentCPLabel);
        currentPPLayout = view.findViewById(R.id.llCurrentPP);
        currentGPLayout = view.findViewById(R.id.llCurrentGP);
        currentEPLayout = view.findViewById(R.id.llCurrentEP);
        currentSPLayout = view.findViewById(R.id.llCurrentSP);
        currentCPLayout = view.findViewById(R.id.llCurrentCP);

        convertFromAmount = view.findViewById(R.id.etConvertAmount);
        convertFromType = view.findViewById(R.id.spConvertFrom);
        convertToAmount = view.findViewById(R.id.tvConvertToAmount);
        convertToType = view.findViewById(R.id.spConvertTo);

        // Both spinners start at the first entry of the cost-unit list, so the two selected names
        // match until the user picks a different one, which makes the modifier 1.
        convertFromTypeSource = Util.getCostUnitsSource();
        Util.setAdapter(convertFromTypeSource, convertFromType, PlayingActivity.getContext());
        selectedConvertFromType = convertFromTypeSource.get(0).getName();
        convertToTypeSource = Util.getCostUnitsSource();
        Util.setAdapter(convertToTypeSource, convertToType, PlayingActivity.getContext());
        selectedConvertToType = convertToTypeSource.get(0).getName();

        // Recomputes the preview 250 ms after typing rather than on every keystroke.
        convertFromAmount.addTextChangedListener(new DelayedTextWatcher(250, new Runnable() {
            @Override
            public void run() {
                convertAmount = Util.getValue(convertFromAmount);
                updateConvert();
            }
        }, PlayingActivity.getContext()));

        convertFromType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedConvertFromType = convertFromTypeSource.get(position).getName();
                updateConvert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        convertToType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedConvertToType = convertToTypeSource.get(position).getName();
                updateConvert();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        apply = view.findViewById(R.id.btnApply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field again here so the conversion uses the text as it is now, not
                // whatever the delayed watcher last stored in convertAmount.
                convertAmount = Util.getValue(convertFromAmount);
                updateConvert();
                // A false result means the source counter was too small and no counter was
                // changed, so the displayed balance stays as it was.
                boolean updateShop = setNewValues();
                if (!updateShop)
                    new OkDialog(PlayingActivity.getContext(), "Insufficient Funds for Conversion",
                            "You do not have enough of the current currency to convert that much. Please choose a different amount to convert.");
                else {
                    setCurrent();
                    convertFromAmount.setText("");
                }
            }
        });

        convertForMe = view.findViewById(R.id.btnConvertForMe);
        convertForMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills every per-coin shortfall from surplus coins and then finishes without a
                // sufficiency check, so the result is returned even if surplus could not cover
                // everything.
                convertFundsAutomatically();
                finishClick();
            }
        });

        done = view.findViewById(R.id.btnDone);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is per coin type, so a balance with enough total value spread over the
                // wrong coins still counts as short.
                if (isFundsSufficient()) {
                    finishClick();
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Closes the popup without calling finishConversion, so no converted
                            // balance is passed back to the page.
                            ConvertCurrencyForPurchasePopup.this.dialog.dismiss();
                        }
                    };
                    YesNoDialog cancelConvert = new YesNoDialog(PlayingActivity.getContext(), "Cancel Conversion",
                            "You still have not finished converting the necessary funds. Do you want to cancel the conversion?",
                            listener);
                    cancelConvert.show();
                }
            }
        });

        setPurchase();
        initializeCurrent();

        dialog = new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog)
                .setTitle("Convert Currency")
                .setView(view)
                .create();

        dialog.show();
        Util.setPopupFullScreen(dialog);
    }

    /**
     * Compares each denomination on its own against the price and does not convert between them.
     */
    private boolean isFundsSufficient() {
        if (purchasePrice == null)
            return true;

        return pp >= purchasePrice.getPp()
                && gp >= purchasePrice.getGp()
                && ep >= purchasePrice.getEp()
                && sp >= purchasePrice.getSp()
                && cp >= purchasePrice.getCp();
    }

    /**
     * Positive fields are surplus over the price and negative fields are shortfalls, for example 2
     * gp held against a 5 gp price gives gp = -3. Only reached through Convert For Me, which
     * setPurchase hides when purchasePrice is null, so the price is never null here.
     */
    private Wealth getInsufficient() {
        return new Wealth(
                pp - purchasePrice.getPp(),
                gp - purchasePrice.getGp(),
                ep - purchasePrice.getEp(),
                sp - purchasePrice.getSp(),
                cp - purchasePrice.getCp());
    }

    /**
     * Fills shortfalls from the smallest coin to the largest. Each convertX call mutates the
     * shared insufficient object, so later steps see the surplus left over by earlier ones.
     */
    private void convertFundsAutomatically() {
        Wealth insufficient = getInsufficient();

        if (insufficient.getCp() < 0) {
            convertCP(insufficient);
        }
        if (insufficient.getSp() < 0) {
            convertSP(insufficient);
        }
        if (insufficient.getEp() < 0) {
            convertEP(insufficient);
        }
        if (insufficient.getGp() < 0) {
            convertGP(insufficient);
        }
        if (insufficient.getPp() < 0) {
            convertPP(insufficient);
        }

        // getInsufficient is taken again from the unchanged counters, so it equals the original
        // gap; each counter then gains the change the breakdown made. Example: 0 cp and 3 sp
        // against a 15 cp price gives cp -15 → 5 and sp 3 → 1, so cp becomes 20 and sp becomes 1.
        Wealth newInsufficient = getInsufficient();
        cp += (insufficient.getCp() - newInsufficient.getCp());
        sp += (insufficient.getSp() - newInsufficient.getSp());
        ep += (insufficient.getEp() - newInsufficient.getEp());
        gp += (insufficient.getGp() - newInsufficient.getGp());
        pp += (insufficient.getPp() - newInsufficient.getPp());
    }

    /**
     * Clamps shortfalls to zero and values each remaining surplus in copper, so every entry is
     * zero or more.
     */
    private List<Long> getExtras(Wealth insufficient) {
        long extraCp = insufficient.getCp() > 0 ? insufficient.getCp() : 0;
        long extraSp = insufficient.getSp() > 0 ? insufficient.getSp() : 0;
        long extraEp = insufficient.getEp() > 0 ? insufficient.getEp() : 0;
        long extraGp = insufficient.getGp() > 0 ? insufficient.getGp() : 0;
        long extraPp = insufficient.getPp() > 0 ? insufficient.getPp() : 0;

        List<Long> extras = new ArrayList<Long>();
        extras.add(extraCp);
        // Rates used throughout: 1 sp = 10 cp, 1 ep = 5 sp, 1 gp = 2 ep, 1 pp = 10 gp, which makes
        // ep 50 cp, gp 100 cp and pp 1000 cp.
        extras.add(extraSp * 10);
        extras.add(extraEp * 10 * 5);
        extras.add(extraGp * 10 * 5 * 2);
        extras.add(extraPp * 10 * 5 * 2 * 10);
        return extras;
    }

    // Breaks surplus coins down one denomination at a time until the surplus can cover cpNeeded copper.
    private void convertNeededFundsToCp(Wealth insufficient, long cpNeeded) {

        List<Long> extras = getExtras(insufficient);
        long extraCp = extras.get(CP_INDEX);
        long extraSp = extras.get(SP_INDEX);
        long extraEp = extras.get(EP_INDEX);
        long extraGp = extras.get(GP_INDEX);
        long extraPp = extras.get(PP_INDEX);

        // Copper surplus alone already covers the need, so nothing is broken down and recursion
        // stops here.
        if (extraCp > 0 && extraCp >= cpNeeded) {
            return;
        }

        // Because every extra is at least zero, this amounts to asking whether copper plus silver
        // surplus covers the need.
        if (extraSp > 0 && (extraSp >= cpNeeded
                || extraSp + extraCp >= cpNeeded)) {

            // Rounds up to whole coins after using the copper on hand: needing 15 cp with 0 spare
            // copper gives (15 + 9) / 10 = 2 silver.
            long spNeeded = (cpNeeded - extraCp + 9) / 10;
            // Never breaks down more coins than the surplus holds.
            if (spNeeded > insufficient.getSp())
                spNeeded = insufficient.getSp();
            insufficient.setSp(insufficient.getSp() - spNeeded);
            insufficient.setCp(insufficient.getCp() + spNeeded * 10);
            // Recurses so the copper check at the top can confirm coverage; each pass breaks down
            // one denomination one step.
            convertNeededFundsToCp(insufficient, cpNeeded);
            return;
        }

        // Like the silver test, every disjunct is at most the full sum, so this amounts to
        // checking that electrum, silver and copper surplus together reach the need.
        if (extraEp > 0 && (extraEp >= cpNeeded
                || extraEp + extraCp >= cpNeeded
                || extraEp + extraSp >= cpNeeded
                || extraEp + extraSp + extraCp >= cpNeeded)) {

            // Electrum becomes silver here, not copper; the recursive call then breaks the new
            // silver down. Example: needing 120 cp from 3 spare ep gives (120 + 49) / 50 = 3 ep →
            // 15 sp, then 12 sp → 120 cp.
            long epNeeded = (cpNeeded - extraCp - extraSp + 49) / 50;
            if (epNeeded > insufficient.getEp())
                epNeeded = insufficient.getEp();
            insufficient.setEp(insufficient.getEp() - epNeeded);
            insufficient.setSp(insufficient.getSp() + epNeeded * 5);
            convertNeededFundsToCp(insufficient, cpNeeded);
            return;
        }

        // Equivalent to gold, electrum, silver and copper surplus together reaching the need.
        if (extraGp > 0 && (extraGp >= cpNeeded
                || extraGp + extraCp >= cpNeeded
                || extraGp + extraSp >= cpNeeded
                || extraGp + extraSp + extraCp >= cpNeeded
                || extraGp + extraEp >= cpNeeded
                || extraGp + extraEp + extraCp >= cpNeeded
                || extraGp + extraEp + extraSp >= cpNeeded
                || extraGp + extraEp + extraSp + extraCp >= cpNeeded)) {

            long gpNeeded = (cpNeeded - extraCp - extraSp - extraEp + 99) / 100;
            if (gpNeeded > insufficient.getGp())
                gpNeeded = insufficient.getGp();
            insufficient.setGp(insufficient.getGp() - gpNeeded);
            insufficient.setEp(insufficient.getEp() + gpNeeded * 2);
            convertNeededFundsToCp(insufficient, cpNeeded);
            return;
        }

        if (extraPp > 0) {
            // If all surplus together is still below the need, nothing is broken down and the
            // method returns, leaving the caller to charge the full need against copper.
            if (!(extraPp >= cpNeeded
                    || extraPp + extraCp >= cpNeeded
                    || extraPp + extraSp >= cpNeeded
                    || extraPp + extraSp + extraCp >= cpNeeded
                    || extraPp + extraEp >= cpNeeded
                    || extraPp + extraEp + extraCp >= cpNeeded
                    || extraPp + extraEp + extraSp >= cpNeeded
                    || extraPp + extraEp + extraSp + extraCp >= cpNeeded
                    || extraPp + extraGp >= cpNeeded
                    || extraPp + extraGp + extraCp >= cpNeeded
                    || extraPp + extraGp + extraSp >= cpNeeded
                    || extraPp + extraGp + extraSp + extraCp >= cpNeeded
                    || extraPp + extraGp + extraEp >= cpNeeded
                    || extraPp + extraGp + extraEp + extraCp >= cpNeeded
                    || extraPp + extraGp + extraEp + extraSp >= cpNeeded
                    || extraPp + extraGp + extraEp + extraSp + extraCp >= cpNeeded)) {
                return;
            }

            long ppNeeded = (cpNeeded - extraCp - extraSp - extraEp - extraGp + 999) / 1000;
            if (ppNeeded > insufficient.getPp())
                ppNeeded = insufficient.getPp();
            insufficient.setPp(insufficient.getPp() - ppNeeded);
            insufficient.setGp(insufficient.getGp() + ppNeeded * 10);
            convertNeededFundsToCp(insufficient, cpNeeded);
            return;
        }
    }

    /**
     * Treats the shortfall as copper to find and marks it covered, then charges it against the
     * copper surplus the breakdown produced, so a positive field afterwards is leftover change.
     */
    private void convertCP(Wealth insufficient) {
        long cpNeeded = insufficient.getCp() * -1;
        insufficient.setCp(0);
        convertNeededFundsToCp(insufficient, cpNeeded);
        insufficient.setCp(insufficient.getCp() - cpNeeded);
    }

    /**
     * The silver field is set to zero, meaning the balance will equal the price in silver, and the
     * copper value of the missing silver (3 sp short → 30 cp) is taken from copper surplus. The
     * other convert methods below follow the same pattern with their own copper value.
     */
    private void convertSP(Wealth insufficient) {
        long amountSp = insufficient.getSp() * -1;
        long cpNeeded = amountSp * 10;
        insufficient.setSp(0);
        convertNeededFundsToCp(insufficient, cpNeeded);
        insufficient.setCp(insufficient.getCp() - cpNeeded);
    }

    private void convertEP(Wealth insufficient) {
        long amountEp = insufficient.getEp() * -1;
        long cpNeeded = amountEp * 10 * 5;
        insufficient.setEp(0);
        convertNeededFundsToCp(insufficient, cpNeeded);
        insufficient.setCp(insufficient.getCp() - cpNeeded);
    }

    private void convertGP(Wealth insufficient) {
        long amountGp = insufficient.getGp() * -1;
        long cpNeeded = amountGp * 10 * 5 * 2;
        insufficient.setGp(0);
        convertNeededFundsToCp(insufficient, cpNeeded);
        insufficient.setCp(insufficient.getCp() - cpNeeded);
    }

    private void convertPP(Wealth insufficient) {
        long amountPp = insufficient.getPp() * -1;
        long cpNeeded = amountPp * 10 * 5 * 2 * 10;
        insufficient.setPp(0);
        convertNeededFundsToCp(insufficient, cpNeeded);
        insufficient.setCp(insufficient.getCp() - cpNeeded);
    }

    /**
     * Hands back a fresh Wealth built from the working counters; currentWealth is only read, never
     * written, by this class.
     */
    private void finishClick() {
        Wealth result = new Wealth(pp, gp, ep, sp, cp);
        convertCurrencyPage.finishConversion(result);
        dialog.dismiss();
    }


    /**
     * With no price, the price row and the auto-convert button are hidden, which also keeps
     * getInsufficient from being reached with a null price.
     */
    private void setPurchase() {
        if (purchasePrice == null) {
            purchaseLayout.setVisibility(View.GONE);
            convertForMe.setVisibility(View.GONE);
        } else {
            purchasePP.setText(purchasePrice.getPp() + "");
            purchaseGP.setText(purchasePrice.getGp() + "");
            purchaseEP.setText(purchasePrice.getEp() + "");
            purchaseSP.setText(purchasePrice.getSp() + "");
            purchaseCP.setText(purchasePrice.getCp() + "");
        }
    }

    /**
     * Copies the wealth into primitive counters so that changes made in the dialog leave
     * currentWealth as it was until finishClick.
     */
    private void initializeCurrent() {
        pp = currentWealth.getPp();
        gp = currentWealth.getGp();
        ep = currentWealth.getEp();
        sp = currentWealth.getSp();
        cp = currentWealth.getCp();

        setCurrent();
    }

    private void setCurrent() {
        currentPP.setText(pp + "");
        currentGP.setText(gp + "");
        currentEP.setText(ep + "");
        currentSP.setText(sp + "");
        currentCP.setText(cp + "");

        updateHighlights();
    }

    /**
     * Marks each coin row whose balance is below the price for that coin; with no price, no row is
     * marked.
     */
    private void updateHighlights() {
        setHighlight(currentPPLayout, currentPPLabel, currentPP,
                purchasePrice != null && pp < purchasePrice.getPp());

        setHighlight(currentGPLayout, currentGPLabel, currentGP,
                purchasePrice != null && gp < purchasePrice.getGp());

        setHighlight(currentEPLayout, currentEPLabel, currentEP,
                purchasePrice != null && ep < purchasePrice.getEp());

        setHighlight(currentSPLayout, currentSPLabel, currentSP,
                purchasePrice != null && sp < purchasePrice.getSp());

        setHighlight(currentCPLayout, currentCPLabel, currentCP,
                purchasePrice != null && cp < purchasePrice.getCp());
    }

    private void setHighlight(LinearLayout layout, TextView label, TextView content, boolean highlight) {
        if (highlight) {
            layout.setBackgroundDrawable(PlayingActivity.getContext().getResources().getDrawable(R.drawable.skill_with_disadvantage));
            label.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);
            content.setTextAppearance(PlayingActivity.getContext(), R.style.disadvantage_text);
        } else {
            // Resource id 0 clears the background that the highlighted state set.
            layout.setBackgroundResource(0);
            label.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
            content.setTextAppearance(PlayingActivity.getContext(), R.style.layout_text);
        }
    }

    /**
     * A negative modifier means combining smaller coins into a larger one by integer division; a
     * positive one means breaking coins down by multiplication. Example: 25 SP to GP has modifier
     * -10, giving 2 GP with remainder 5.
     */
    private void updateConvert() {
        int modifier = getModifier(selectedConvertFromType, selectedConvertToType);
        boolean reduce = false;
        if (modifier < 0) {
            reduce = true;
            modifier *= -1;
        }
        convertedAmount = 0;
        if (reduce) {
            convertedAmount = convertAmount / modifier;
            convertedRemainder = convertAmount % modifier;
        } else {
            convertedAmount = convertAmount * modifier;
            convertedRemainder = 0;
        }


        convertToAmount.setText(convertedAmount + "");
    }

    private boolean setNewValues() {
        // The remainder stays with the source coin: in the 25 SP to GP example only 20 sp are
        // taken and 2 gp are added.
        int actualAmountConverted = convertAmount - convertedRemainder;

        // Fails before touching any counter, so a rejected conversion leaves the balance
        // unchanged. A name matching no case deducts nothing.
        switch (selectedConvertFromType) {
            case "PP":
                if (pp < actualAmountConverted)
                    return false;
                pp -= actualAmountConverted;
                break;
            case "GP":
                if (gp < actualAmountConverted)
                    return false;
                gp -= actualAmountConverted;
                break;
            case "EP":
                if (ep < actualAmountConverted)
                    return false;
                ep -= actualAmountConverted;
                break;
            case "SP":
                if (sp < actualAmountConverted)
                    return false;
                sp -= actualAmountConverted;
                break;
            case "CP":
                if (cp < actualAmountConverted)
                    return false;
                cp -= actualAmountConverted;
        }

        switch (selectedConvertToType) {
            case "PP":
                pp += convertedAmount;
                break;
            case "GP":
                gp += convertedAmount;
                break;
            case "EP":
                ep += convertedAmount;
                break;
            case "SP":
                sp += convertedAmount;
                break;
            case "CP":
                cp += convertedAmount;
        }

        return true;
    }

    /**
     * The result is the number of target coins per source coin, negated when the target is larger;
     * for example GP to SP is 10 and SP to GP is -10. An unmatched target name falls to the last
     * branch, which is the copper rate.
     */
    private int getModifier(String from, String to) {
        if (from.equals("PP")) {
            if (to.equals("PP"))
                return 1;
            else if (to.equals("GP"))
                return 10;
            else if (to.equals("EP"))
                return 20;
            else if (to.equals("SP"))
                return 100;
            else
                return 1000;
        } else if (from.equals("GP")) {
            if (to.equals("PP"))
                return -10;
            else if (to.equals("GP"))
                return 1;
            else if (to.equals("EP"))
                return 2;
            else if (to.equals("SP"))
                return 10;
            else
                return 100;
        } else if (from.equals("EP")) {
            if (to.equals("PP"))
                return -20;
            else if (to.equals("GP"))
                return -2;
            else if (to.equals("EP"))
                return 1;
            else if (to.equals("SP"))
                return 5;
            else
                return 50;
        } else if (from.equals("SP")) {
            if (to.equals("PP"))
                return -100;
            else if (to.equals("GP"))
                return -10;
            else if (to.equals("EP"))
                return -5;
            else if (to.equals("SP"))
                return 1;
            else
                return 10;
        } else {
            // Any source name other than the four checked above is handled as copper.
            if (to.equals("PP"))
                return -1000;
            else if (to.equals("GP"))
                return -100;
            else if (to.equals("EP"))
                return -50;
            else if (to.equals("SP"))
                return -10;
            else
                return 1;
        }
    }
}
