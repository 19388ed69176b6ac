package com.elvelia.ddnext.controllers.playing_mode.attack;

import com.elvelia.ddnext.model.Attack.AttackWith;

/**
 * Lets attack sections report a hit or miss and read the selected source.
 */
public interface AttackWindow {
    void finishAttack(boolean didHit);
    AttackWith getAttackWith();
}
