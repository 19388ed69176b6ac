package com.elvelia.ddnext.controllers.importing.importing_character;

import android.support.v4.app.FragmentManager;

import com.elvelia.ddnext.adapter.FragmentListPagerAdapter;

/**
 * Pages of the character import popup.
 */
public class ImportCharacterPagerAdapter extends FragmentListPagerAdapter<ImportCharacterPage> {

    public ImportCharacterPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
