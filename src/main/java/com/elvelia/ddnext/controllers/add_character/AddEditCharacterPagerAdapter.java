/*
 * Supplies the nine pages of the add or edit character flow to a ViewPager, creating each page's
 * fragment by its position. The order runs from basic info, traits, ability scores and health to
 * armor, weapon, skill, language and tool proficiencies.
 */
package com.elvelia.ddnext.controllers.add_character;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AddEditCharacterPagerAdapter extends FragmentPagerAdapter {

    public AddEditCharacterPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    /**
     * Builds a new fragment for positions 0 to 8 and returns null for any other position.
     * FragmentPagerAdapter calls this only when the fragment manager does not already hold that
     * page.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position){
            case 0: {
                fragment = new AddEditCharacterBasicInfoFragment();

                break;
            }
            case 1: {
                fragment = new AddEditCharacterTraitsFragment();

                break;
            }
            case 2: {
                fragment = new AddEditCharacterAbilityScoresFragment();

                break;
            }
            case 3: {
                fragment = new AddEditCharactersHealthFragment();

                break;
            }
            case 4: {
                fragment = new AddEditCharacterArmorProfsFragment();

                break;
            }
            case 5: {
                fragment = new AddEditCharacterWeaponProfsFragment();

                break;
            }
            case 6: {
                fragment = new AddEditCharacterSkillProfsFragment();

                break;
            }
            case 7: {
                fragment = new AddEditCharacterLanguageProfsFragment();

                break;
            }
            case 8: {
                fragment = new AddEditCharacterToolProfsFragment();

                break;
            }
        }

        return fragment;
    }

    /**
     * Must match the number of cases in getItem, so every position the pager asks for has a
     * fragment.
     */
    @Override
    public int getCount() {
        return 9;
    }
}
