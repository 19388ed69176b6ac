/*
 * Callback for a hit-die use; ShortRestPopup treats the int as HP gained.
 */
package com.elvelia.ddnext.controllers.playing_mode.character_info.health;

public interface HitDicePage {
	public void useHitDie(int index); 
}
