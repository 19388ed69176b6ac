/*
 * Tracks a purse of five coin denominations held as longs, and changes or checks it either coin by
 * coin or through one combined value. With conversion on, each denomination is folded into one
 * number through Util.getWealthValue, and adjust and convertCurrency split the total back through
 * Util.getWealth into a list read in cp, sp, ep, gp, pp order. Without conversion, each
 * denomination is added or compared on its own. Coin weight comes from the raw coin count.
 */
package com.elvelia.ddnext.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elvelia.ddnext.helpers.Util;

import java.util.List;

public class Wealth
{
    private long pp;
    private long gp;
    private long ep;
    private long sp;
    private long cp;

    public Wealth()
    {
        this.pp = 0;
        this.gp = 0;
        this.ep = 0;
        this.sp = 0;
        this.cp = 0;
    }

    public Wealth(long pp, long gp, long ep, long sp, long cp)
    {
        this.pp = pp;
        this.gp = gp;
        this.ep = ep;
        this.sp = sp;
        this.cp = cp;
    }

    /**
     * isCost flips the sign of every input, so one path handles both gains and payments; paying 5
     * gp becomes adding -5 gp.
     */
    public void adjust(long pp, long gp, long ep, long sp, long cp, boolean convert, boolean isCost)
    {
        if(isCost)
        {
            pp *= -1;
            gp *= -1;
            ep *= -1;
            sp *= -1;
            cp *= -1;
        }

        if(convert)
        {
            // The change and the current purse are summed as single values before splitting, so a
            // payment can draw on any denomination. The list indices must stay in cp-to-pp order
            // to land in the right fields.
            long adjustmentValue = Util.getWealthValue(pp, gp, ep, sp, cp);

            List<Long> adjustedWealth = Util.getWealth(Util.getWealthValue(this.pp, this.gp, this.ep, this.sp, this.cp) + adjustmentValue);
            this.cp = adjustedWealth.get(0);
            this.sp = adjustedWealth.get(1);
            this.ep = adjustedWealth.get(2);
            this.gp = adjustedWealth.get(3);
            this.pp = adjustedWealth.get(4);
        }
        else
        {
            // Without conversion each field changes on its own, so paying 1 gp from 0 gp and 1 pp
            // leaves gp at -1 rather than breaking the platinum coin.
            this.pp += pp;
            this.gp += gp;
            this.ep += ep;
            this.sp += sp;
            this.cp += cp;
        }
    }

    /**
     * Unpacks the other Wealth so that both overloads share one code path.
     */
    public void adjust(Wealth wealth, boolean convert, boolean isCost)
    {
        adjust(wealth.getPp(), wealth.getGp(), wealth.getEp(), wealth.getSp(), wealth.getCp(), convert, isCost);
    }

    public void convertCurrency()
    {
        // This is the same regrouping as a converting adjust with no change in value, so only the
        // split across denominations moves.
        List<Long> adjustedWealth = Util.getWealth(Util.getWealthValue(pp, gp, ep, sp, cp));
        cp = adjustedWealth.get(0);
        sp = adjustedWealth.get(1);
        ep = adjustedWealth.get(2);
        gp = adjustedWealth.get(3);
        pp = adjustedWealth.get(4);
    }

    @JsonIgnore
    public boolean isZero()
    {
        return pp == 0 && gp == 0 && ep == 0 && sp == 0 && cp == 0;
    }

    @JsonIgnore
    public boolean sufficientFundsForPurchase(Wealth cost, boolean convert)
    {
        return sufficientFundsForPurchase(cost.getPp(), cost.getGp(), cost.getEp(), cost.getSp(), cost.getCp(), convert);
    }

    @JsonIgnore
    public boolean sufficientFundsForPurchase(long pp, long gp, long ep, long sp, long cp, boolean convert)
    {
        if(convert)
        {
            long value = Util.getWealthValue(this.pp, this.gp, this.ep, this.sp, this.cp);
            long costValue = Util.getWealthValue(pp, gp, ep, sp, cp);

            return value >= costValue;
        }
        else
        {
            // Each denomination must cover its own share: holding 1 pp and 0 gp against a cost of
            // 1 gp returns false here, even though the combined value may be enough.
            return this.pp >= pp && this.gp >= gp && this.ep >= ep && this.sp >= sp && this.cp >= cp;
        }
    }

    @JsonIgnore
    private long getNumCoins()
    {
        return pp + gp + ep + sp + cp;
    }

    @JsonIgnore
    public double getCoinWeight()
    {
        // Dividing by 50.0 keeps the fraction, so 75 coins weigh 1.5 where integer division would
        // give 1. Every coin counts the same, whatever its denomination.
        return getNumCoins() / 50.0;
    }

    public long getPp() {
        return pp;
    }

    public void setPp(long pp) {
        this.pp = pp;
    }

    public long getGp() {
        return gp;
    }

    public void setGp(long gp) {
        this.gp = gp;
    }

    public long getEp() {
        return ep;
    }

    public void setEp(long ep) {
        this.ep = ep;
    }

    public long getSp() {
        return sp;
    }

    public void setSp(long sp) {
        this.sp = sp;
    }

    public long getCp() {
        return cp;
    }

    public void setCp(long cp) {
        this.cp = cp;
    }
}
