/*
 * Runs a two-page purchase dialog: page 0 lets the user pick existing items and page 1 shows the
 * cart, with one button that either moves to the cart or checks out. On checkout it reads the
 * selected items and the price from the two page fragments through their static getCtx accessors,
 * checks the character's wealth, and then buys at once, asks to confirm a free purchase, offers a
 * currency conversion or reports insufficient funds. Every purchase goes through makePurchase,
 * which either asks where to put the items or hands them straight to moveItems. currentPosition,
 * kept in step with the pager by setIndicators, decides what the button does, and finishConversion
 * is the way back in after a conversion.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.controllers.playing_mode.PlayingActivity;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.wealth.ConvertCurrencyForPurchasePopup;
import com.elvelia.ddnext.controllers.playing_mode.equipment.popups.wealth.ConvertCurrencyPage;
import com.elvelia.ddnext.db.DS;
import com.elvelia.ddnext.db.tables.character.inventory.CharacterItemsTable;
import com.elvelia.ddnext.helpers.Util;
import com.elvelia.ddnext.model.Items.Container.ContainerObject;
import com.elvelia.ddnext.model.Items.EquipmentObject;
import com.elvelia.ddnext.model.OkDialog;
import com.elvelia.ddnext.model.PlayerCharacter;
import com.elvelia.ddnext.model.Wealth;
import com.elvelia.ddnext.model.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConvertCurrencyPage so the conversion popup can call finishConversion on this dialog
 * once the wealth has been converted.
 */
public class ChooseFromExistingItemsPopup extends DialogFragment implements ConvertCurrencyPage {

    private ViewPager viewPager;

    /**
     * Static handle to the dialog whose view was created most recently; getCtx returns null before
     * any onCreateView. It is also passed as the callback to the conversion and move popups.
     */
    private static ChooseFromExistingItemsPopup context;

    private List<LinearLayout> indicators;
    /**
     * Index of the visible page, 0 for the chooser and 1 for the cart; set only through
     * setIndicators and read by the checkout button.
     */
    private int currentPosition;

    private LinearLayout tabIndicators;

    /**
     * Set by purchaseNewItems and returned by getNewObjectsToPurchase; nothing else in this class
     * reads it.
     */
    private List<EquipmentObject> newObjectsToPurchase;

    private View view;

    /**
     * Kept from onCreateView so the popups opened later during checkout can inflate their own
     * views.
     */
    private LayoutInflater inflater;

    public static ChooseFromExistingItemsPopup getCtx() { return context; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why it is done in onCreate
        // and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ddnext_custom_dialog);
    }

    /**
     * Returns true as soon as one selected item has a nonzero quantity. For quantities [0, 0, 2]
     * it returns true on the third item, and for an empty list it returns false.
     */
    private boolean purchasingItems(List<EquipmentObject> selected) {
        for(int i = 0; i < selected.size(); i++)
            if(selected.get(i).getQuantity() != 0)
                return true;
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Published first so that getCtx works for any code that runs while the view is being
        // built.
        this.context = this;
        this.inflater = inflater;
        view = inflater.inflate(R.layout.popup_with_viewpager, container);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        final Button viewCheckout = (Button) view.findViewById(R.id.btnViewCartCheckout);

        viewCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the chooser page the button only switches to the cart; on the cart page it
                // runs the checkout.
                if(currentPosition == 0)
                    viewCart();
                else {
                    final List<EquipmentObject> selected = ChooseFromExistingFragment.getCtx().getSelectedItems();
                    // Checkout needs a non-empty selection in which at least one item has a
                    // nonzero quantity; otherwise the centered toast is shown.
                    if(selected.size() != 0 && purchasingItems(selected)) {
                        final Wealth purchasePrice = ViewCartFragment.getCtx().getPurchasePrice();
                        final PlayerCharacter character = PlayingActivity.getContext().getPlayerCharacter();
                        // The character's auto-convert setting is passed to the first funds check.
                        // When it is off, a second check with conversion allowed decides whether a
                        // conversion is offered.
                        final boolean autoConvertCurrency = character.isAutoConvertCurrency();
                        // A zero price asks for confirmation first. "Continue" is the negative
                        // button and runs makePurchase; "Cancel" is the positive button and does
                        // nothing.
                        if(purchasePrice.isZero()) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    makePurchase(purchasePrice, character, selected);
                                }
                            };
                            DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            };
                            new AlertDialog.Builder(PlayingActivity.getContext(), R.style.ddnext_dialog).setTitle("Purchase for Free?")
                                    .setMessage("You have not specified a price for the purchase. Continue anyways?")
                                    .setNegativeButton("Continue", listener).setPositiveButton("Cancel", listener2).create().show();
                        } else if(character.getWealth().sufficientFundsForPurchase(purchasePrice, autoConvertCurrency)) {
                            makePurchase(purchasePrice, character, selected);
                        }
                        else if(!autoConvertCurrency && character.getWealth().sufficientFundsForPurchase(purchasePrice, true)) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LinearLayout selectedItemsLayout = ViewCartFragment.getCtx().getSelectedItemsLayout();
                                    new ConvertCurrencyForPurchasePopup(selectedItemsLayout, inflater, purchasePrice, character.getWealth(), context);
                                }
                            };
                            new YesNoDialog(PlayingActivity.getContext(), "Insufficient Funds", "You don't have sufficient funds of the current type, but" +
                                    " you do have sufficient funds if you convert some of your currency. Would you like to convert that" +
                                    " currency now?", listener).show();

                        } else {
                            new OkDialog(PlayingActivity.getContext(), "Insufficient Funds", "You don't have sufficient funds to make this purchase.");
                        }
                    } else {
                        Toast toast = Toast.makeText(PlayingActivity.getContext(), "Please add at least one item to your cart.",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        // The child fragment manager is used because the two pages are fragments nested inside
        // this dialog fragment.
        ChooseFromExistingPagerAdapter adapter = new ChooseFromExistingPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Keeps the indicators, currentPosition, the dialog title and the button label matched to
        // the page on every swipe or setCurrentItem.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndicators(position);
                if(position == 0) {
                    getDialog().setTitle("Choose From Existing");
                    viewCheckout.setText("View Cart");
                } else {
                    getDialog().setTitle("View Cart");
                    viewCheckout.setText("Checkout");
                }
            }
        });

        tabIndicators = (LinearLayout) view.findViewById(R.id.tab_indicators);

        indicators = new ArrayList<>();
        // Adds one indicator per adapter page, so the indicators list lines up with the page
        // indices.
        for (int i = 0; i < adapter.getCount(); i++) {
            addTabIndicator(tabIndicators);
        }

        // Highlights the first indicator and sets currentPosition to 0 before any page change
        // happens.
        setIndicators(0);

        // Full-screen sizing is applied when the dialog is shown, not while the view is being
        // built.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Util.setPopupFullScreen(getDialog());
            }
        });
        getDialog().setTitle("Choose From Existing");

        return view;
    }

    public void purchaseNewItems(List<EquipmentObject> objectsToPurchase) {
        this.newObjectsToPurchase = objectsToPurchase;
    }

    public List<EquipmentObject> getNewObjectsToPurchase() {
        return newObjectsToPurchase;
    }

    /**
     * Switches to the cart page. runOnUiThread runs it at once when called on the UI thread and
     * posts it otherwise.
     */
    public void viewCart() {
        PlayingActivity.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Takes the price from the character's wealth, writes the items under parentId, reloads the
     * character's equipment, refreshes the activity's equipment and wealth views and then closes
     * the dialog. makePurchase passes parentId 0 when no container choice is offered.
     */
    public void moveItems(PlayerCharacter character, Wealth price, List<EquipmentObject> items, int parentId) {
        // The return value of getDs is unused; the database comes from DS.getDB on the next line.
        PlayingActivity.getContext().getDs();
        SQLiteDatabase db = DS.getDB();

        character.loseWealth(price, db);
        CharacterItemsTable.purchaseItems(character.getId(), db, items, parentId);
        character.updateEquipment(db);
        PlayingActivity.getContext().updateEquipment();
        PlayingActivity.getContext().updateWealth();

        getDialog().dismiss();
    }

    /**
     * Returns true if any item is a container. Like the mount and vehicle checks below, this flag
     * narrows which destinations getContainersSource returns.
     */
    private boolean isPurchasingContainer(List<EquipmentObject> itemsToPurchase) {
        for(int i = 0; i < itemsToPurchase.size(); i++) {
            if(itemsToPurchase.get(i).isContainer())
                return true;
        }
        return false;
    }

    private boolean isPurchasingMount(List<EquipmentObject> itemsToPurchase) {
        for(int i = 0; i < itemsToPurchase.size(); i++) {
            if(itemsToPurchase.get(i).isMount())
                return true;
        }
        return false;
    }

    private boolean isPurchasingVehicle(List<EquipmentObject> itemsToPurchase) {
        for(int i = 0; i < itemsToPurchase.size(); i++) {
            if(itemsToPurchase.get(i).isVehicle())
                return true;
        }
        return false;
    }

    /**
     * Works out from the item kinds which containers can hold the purchase. With more than one,
     * the user picks a destination in MovePurchasedItemsToPopup; with one or none, the items are
     * stored right away under parentId 0.
     */
    private void makePurchase(Wealth purchasePrice, PlayerCharacter character, List<EquipmentObject> itemsToPurchase) {
        boolean purchasingContainer = isPurchasingContainer(itemsToPurchase);
        boolean purchasingMount = isPurchasingMount(itemsToPurchase);
        boolean purchasingVehicle = isPurchasingVehicle(itemsToPurchase);

        List<ContainerObject> validContainers = character.getContainersSource(false, null, purchasingContainer, purchasingMount,
                purchasingVehicle);

        if(validContainers.size() > 1) {
            new MovePurchasedItemsToPopup(ViewCartFragment.getCtx().getSelectedItemsLayout(), inflater, context, character,
                    purchasePrice,
                    itemsToPurchase, purchasingContainer, purchasingMount, purchasingVehicle);
        } else {
            moveItems(character, purchasePrice, itemsToPurchase, 0);
        }
    }

    /**
     * Records the page as currentPosition and gives only the indicator at that index the complete
     * background.
     */
    private void setIndicators(int position) {
        currentPosition = position;
        for (int i = 0; i < indicators.size(); i++) {
            if (position == i) {
                indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator_complete));
            } else {
                indicators.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.pager_indicator));
            }
        }
    }

    /**
     * Builds a 20dp square indicator with 2dp side margins and adds it to both the layout and the
     * indicators list, so the list index matches the page index.
     */
    private void addTabIndicator(LinearLayout tabIndicators) {
        Context context = PlayingActivity.getContext();
        LinearLayout indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.VERTICAL);
        // Converts dp to pixels for the screen's density; at density 2.0 that gives a size of 40px
        // and margins of 4px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        params.setMargins(margins, 0, margins, 0);
        indicator.setLayoutParams(params);
        indicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pager_indicator));
        tabIndicators.addView(indicator);
        indicators.add(indicator);
    }

    @Override
    public void finishConversion(Wealth convertedPrice) {
        PlayerCharacter character = PlayingActivity.getContext().getPlayerCharacter();
        character.updateWealth(convertedPrice, PlayingActivity.getContext().getDB());
        makePurchase(ViewCartFragment.getCtx().getPurchasePrice(), character, ChooseFromExistingFragment.getCtx().getSelectedItems());
    }
}
