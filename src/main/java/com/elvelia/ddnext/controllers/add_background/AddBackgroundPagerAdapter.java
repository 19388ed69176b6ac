/*
 * Supplies the eight pages of the add-background flow in a fixed order: basic info, traits, saving
 * throws, armor, weapons, skills, languages and tools.
 */
package com.elvelia.ddnext.controllers.add_background;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AddBackgroundPagerAdapter extends FragmentPagerAdapter {

    public AddBackgroundPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        // Each position gets a new fragment, and the pager asks only for pages it does not already
        // hold. Positions outside 0 to 7 return null.
        switch (position) {
            case 0:
                frag = new AddBackgroundBasicInfoFragment();
                break;
            case 1:
                frag = new AddBackgroundTraitsFragment();
                break;
            case 2:
                frag = new AddBackgroundSavingThrowProfsFragment();
                break;
            case 3:
                frag = new AddBackgroundArmorProfsFragment();
                break;
            case 4:
                frag = new AddBackgroundWeaponProfsFragment();
                break;
            case 5:
                frag = new AddBackgroundSkillProfsFragment();
                break;
            case 6:
                frag = new AddBackgroundLanguageProfsFragment();
                break;
            case 7:
                frag = new AddBackgroundToolProfsFragment();
                break;
        }
        return frag;

    }

    @Override
    public int getCount() {
        // Must equal the number of cases above, or the pager will request a position that yields
        // null.
        return 8;
    }
}
