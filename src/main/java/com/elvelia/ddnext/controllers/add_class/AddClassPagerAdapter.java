/*
 * Supplies the add-class pager's ten pages, creating a new fragment for the position asked for,
 * from basic info through ability score increases.
 */
package com.elvelia.ddnext.controllers.add_class;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AddClassPagerAdapter extends FragmentPagerAdapter {

    public AddClassPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 9 leave this null; getCount keeps the pager within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new AddClassBasicInfoFragment();
                break;
            case 1:
                fragment = new AddClassSpellCastingFragment();
                break;
            case 2:
                fragment = new AddClassSavingThrowProfsFragment();
                break;
            case 3:
                fragment = new AddClassArmorProfsFragment();
                break;
            case 4:
                fragment = new AddClassWeaponProfsFragment();
                break;
            case 5:
                fragment = new AddClassSkillProfsFragment();
                break;
            case 6:
                fragment = new AddClassLanguageProfsFragment();
                break;
            case 7:
                fragment = new AddClassToolProfsFragment();
                break;
            case 8:
                fragment = new AddClassSpellsFragment();
                break;
            case 9:
                fragment = new AddClassAbilityScoreIncreasesFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; a larger count would make getItem return null
        // for the extra pages.
        return 10;
    }
}
