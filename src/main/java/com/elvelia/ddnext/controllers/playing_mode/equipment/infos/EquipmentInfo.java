/*
 * Common contract for info panels: each one supplies its built view.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.infos;

import android.view.View;

public interface EquipmentInfo
{
	public View getView();
}
