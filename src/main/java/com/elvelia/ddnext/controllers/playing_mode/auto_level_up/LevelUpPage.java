/*
 * Base fragment for level-up pages, each listing its warnings as text and writing its choices in
 * save.
 */
package com.elvelia.ddnext.controllers.playing_mode.auto_level_up;

import android.support.v4.app.Fragment;

import java.util.List;

public abstract class LevelUpPage extends Fragment {

    public abstract List<String> getWarningItems();
    public abstract void save();
}
