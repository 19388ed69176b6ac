/*
 * Callback through which a class entry asks its page to remove it.
 */
package com.elvelia.ddnext.controllers.playing_mode.class_levels;

public interface ClassLevelPage {
	public void removeClass(int index);
}
