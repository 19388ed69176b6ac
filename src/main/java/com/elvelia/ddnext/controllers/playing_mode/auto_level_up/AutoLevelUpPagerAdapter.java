package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.support.v4.app.FragmentManager;

import com.elvelia.ddnext.adapter.FragmentListPagerAdapter;

/**
 * Pages of the level-up popup.
 */
public class AutoLevelUpPagerAdapter extends FragmentListPagerAdapter<LevelUpPage> {

    public AutoLevelUpPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
