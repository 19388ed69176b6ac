package com.elvelia.ddnext.controllers.playing_mode.attack;

import com.elvelia.ddnext.model.Attack.AttackDamage;

/**
 * Callbacks for adding damage at a position, marked as new-attack or not, and for deleting a
 * damage row.
 */
public interface AttackConfiguration {
    void addDamage(AttackDamage damage, int position, boolean isNewAttack);
    void deleteDamageRow(DamageRow row);
}
