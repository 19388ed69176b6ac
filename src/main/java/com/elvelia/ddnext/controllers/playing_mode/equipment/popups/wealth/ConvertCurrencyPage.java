/*
 * Callback through which a currency conversion hands its resulting Wealth back.
 */
package com.elvelia.ddnext.controllers.playing_mode.equipment.popups.wealth;

import com.elvelia.ddnext.model.Wealth;

public interface ConvertCurrencyPage {
    void finishConversion(final Wealth currentWealth);
}
