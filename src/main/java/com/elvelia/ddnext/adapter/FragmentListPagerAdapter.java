package com.elvelia.ddnext.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a list of fragments that was built beforehand, in list order.
 */
public class FragmentListPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> fragments;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<T> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
