/*
 * Lets the quick attack popup get each info panel's root view.
 */
package com.elvelia.ddnext.controllers.playing_mode.quick_attack.quick_attack_info;

import android.view.View;

public interface QuickAttackInfo {
    View getView();
}
