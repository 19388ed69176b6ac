package com.elvelia.ddnext.controllers.add_race;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies the seven pages of the race editor: basic info, then saving throws, armor, weapons,
 * skills, languages and tools proficiencies.
 */
public class AddRacePagerAdapter extends FragmentPagerAdapter {

    public AddRacePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment stays null for any position outside 0 to 6.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new AddRaceBasicInfoFragment();
                break;
            case 1:
                fragment = new AddRaceSavingThrowProfsFragment();
                break;
            case 2:
                fragment = new AddRaceArmorProfsFragment();
                break;
            case 3:
                fragment = new AddRaceWeaponProfsFragment();
                break;
            case 4:
                fragment = new AddRaceSkillProfsFragment();
                break;
            case 5:
                fragment = new AddRaceLanguageProfsFragment();
                break;
            case 6:
                fragment = new AddRaceToolProfsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem, or the pager would ask for a position that
        // returns null.
        return 7;
    }

}
