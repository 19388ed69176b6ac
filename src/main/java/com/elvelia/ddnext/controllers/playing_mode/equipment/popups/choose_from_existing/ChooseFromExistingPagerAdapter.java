/*
 * Supplies the two pages of the purchase dialog: position 0 is the item chooser and position 1 is
 * the cart.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.choose_from_existing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ChooseFromExistingPagerAdapter extends FragmentPagerAdapter {

    public ChooseFromExistingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns null; getCount of 2 keeps the pager within those
        // two.
        switch(position) {
            case 0:
                ChooseFromExistingFragment f = new ChooseFromExistingFragment();
                return f;
            case 1:
                return new ViewCartFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
