package com.elvelia.ddnext.model;

import com.elvelia.ddnext.helpers.Util;

/*
 * Speed modifiers detailed to allow for choices as to whether to halve (or use some other calculation) the base
 * walking speed of a character + additional speed for a specific movement type.
 */
public class SpeedModifiers
{
    private int speedModifier;
    private int flyingSpeedModifier;
    private int climbingSpeedModifier;
    private int crawlingSpeedModifier;
    private int swimmingSpeedModifier;
    private int burrowSpeedModifier;

    /**
     * The UseHalf and RoundUp pairs are passed to Util.getBaseSpeed only when the race has no
     * speed of that kind. Otherwise they have no effect.
     */
    private boolean climbingUseHalf;
    private boolean climbingRoundUp;
    private boolean swimmingUseHalf;
    private boolean swimmingRoundUp;
    private boolean crawlingUseHalf;
    private boolean crawlingRoundUp;

    public SpeedModifiers()
    {
        speedModifier = 0;
        flyingSpeedModifier = 0;
        climbingSpeedModifier = 0;
        crawlingSpeedModifier = 0;
        swimmingSpeedModifier = 0;
        burrowSpeedModifier = 0;
        // By default climbing, swimming and crawling use half the walking speed and do not round
        // up.
        climbingUseHalf = true;
        climbingRoundUp = false;
        swimmingUseHalf = true;
        swimmingRoundUp = false;
        crawlingUseHalf = true;
        crawlingRoundUp = false;
    }

    public SpeedModifiers(int speedModifier, int flyingSpeedModifier, int climbingSpeedModifier, int crawlingSpeedModifier, int swimmingSpeedModifier, int burrowSpeedModifier, boolean climbingUseHalf, boolean climbingRoundUp, boolean swimmingUseHalf, boolean swimmingRoundUp, boolean crawlingUseHalf, boolean crawlingRoundUp)
    {
        this.speedModifier = speedModifier;
        this.flyingSpeedModifier = flyingSpeedModifier;
        this.climbingSpeedModifier = climbingSpeedModifier;
        this.crawlingSpeedModifier = crawlingSpeedModifier;
        this.swimmingSpeedModifier = swimmingSpeedModifier;
        this.burrowSpeedModifier = burrowSpeedModifier;
        this.climbingUseHalf = climbingUseHalf;
        this.climbingRoundUp = climbingRoundUp;
        this.swimmingUseHalf = swimmingUseHalf;
        this.swimmingRoundUp = swimmingRoundUp;
        this.crawlingUseHalf = crawlingUseHalf;
        this.crawlingRoundUp = crawlingRoundUp;
    }

    /*
     * Walking speed is simply the race's total plus the modifier.
     */
    public int getTotalSpeed(Race race)
    {
        // Every derived speed below starts from this value, so speedModifier also raises the
        // derived climbing, crawling and swimming speeds.
        return race.getTotalSpeed() + speedModifier;
    }

    /*
     * Flying speed is simply the race's total plus the modifier.
     */
    public int getTotalFlyingSpeed(Race race)
    {
        return race.getTotalFlyingSpeed() + flyingSpeedModifier;
    }

    /*
     * Climbing can have additional rules regarding half/round up so check for that.
     * If the race has no climb speed, derive it from the total walking speed.
     */
    public int getTotalClimbingSpeed(Race race)
    {
        // A race value of 0 means "no native climb speed". Only then is the speed derived from
        // total walking speed. Any non-zero race value, even a small one, bypasses derivation.
        if(race.getTotalClimbingSpeed() == 0)
        {
            // climbingSpeedModifier is added after derivation, so it is not halved along with the
            // walking speed.
            return Util.getBaseSpeed(getTotalSpeed(race), climbingUseHalf, climbingRoundUp) + climbingSpeedModifier;
        }
        else
        {
            return race.getTotalClimbingSpeed() + climbingSpeedModifier;
        }
    }

    /*
     * Crawling can have additional rules regarding half/round up so check for that.
     * If the race has no crawl speed, derive it from the total walking speed.
     */
    public int getTotalCrawlingSpeed(Race race)
    {
        // Same rule as climbing. A race crawl speed of 0 switches to a value derived from walking
        // speed.
        if(race.getTotalCrawlingSpeed() == 0)
        {
            // The modifier is added after halving or rounding, so it applies at full value.
            return Util.getBaseSpeed(getTotalSpeed(race), crawlingUseHalf, crawlingRoundUp) + crawlingSpeedModifier;
        }
        else
        {
            return race.getTotalCrawlingSpeed() + crawlingSpeedModifier;
        }
    }

    /*
     * Swimming can have additional rules regarding half/round up so check for that.
     * If the race has no swim speed, derive it from the total walking speed.
     */
    public int getTotalSwimmingSpeed(Race race)
    {
        // Same rule as climbing. A race swim speed of 0 switches to a value derived from walking
        // speed.
        if(race.getTotalSwimmingSpeed() == 0)
        {
            // The modifier is added after halving or rounding, so it applies at full value.
            return Util.getBaseSpeed(getTotalSpeed(race), swimmingUseHalf, swimmingRoundUp) + swimmingSpeedModifier;
        }
        else
        {
            return race.getTotalSwimmingSpeed() + swimmingSpeedModifier;
        }
    }

    /*
     * Burrow speed isn't derived like the others, so just return the total.
     */
    public int getTotalBurrowSpeed(Race race)
    {
        return race.getTotalBurrowSpeed() + burrowSpeedModifier;
    }

    public int getSpeedModifier() {
        return speedModifier;
    }

    public void setSpeedModifier(int speedModifier) {
        this.speedModifier = speedModifier;
    }

    public int getFlyingSpeedModifier() {
        return flyingSpeedModifier;
    }

    public void setFlyingSpeedModifier(int flyingSpeedModifier) {
        this.flyingSpeedModifier = flyingSpeedModifier;
    }

    public int getClimbingSpeedModifier() {
        return climbingSpeedModifier;
    }

    public void setClimbingSpeedModifier(int climbingSpeedModifier) {
        this.climbingSpeedModifier = climbingSpeedModifier;
    }

    public int getCrawlingSpeedModifier() {
        return crawlingSpeedModifier;
    }

    public void setCrawlingSpeedModifier(int crawlingSpeedModifier) {
        this.crawlingSpeedModifier = crawlingSpeedModifier;
    }

    public int getSwimmingSpeedModifier() {
        return swimmingSpeedModifier;
    }

    public void setSwimmingSpeedModifier(int swimmingSpeedModifier) {
        this.swimmingSpeedModifier = swimmingSpeedModifier;
    }

    public int getBurrowSpeedModifier() {
        return burrowSpeedModifier;
    }

    public void setBurrowSpeedModifier(int burrowSpeedModifier) {
        this.burrowSpeedModifier = burrowSpeedModifier;
    }

    public boolean isClimbingUseHalf() {
        return climbingUseHalf;
    }

    public void setClimbingUseHalf(boolean climbingUseHalf) {
        this.climbingUseHalf = climbingUseHalf;
    }

    public boolean isClimbingRoundUp() {
        return climbingRoundUp;
    }

    public void setClimbingRoundUp(boolean climbingRoundUp) {
        this.climbingRoundUp = climbingRoundUp;
    }

    public boolean isSwimmingUseHalf() {
        return swimmingUseHalf;
    }

    public void setSwimmingUseHalf(boolean swimmingUseHalf) {
        this.swimmingUseHalf = swimmingUseHalf;
    }

    public boolean isSwimmingRoundUp() {
        return swimmingRoundUp;
    }

    public void setSwimmingRoundUp(boolean swimmingRoundUp) {
        this.swimmingRoundUp = swimmingRoundUp;
    }

    public boolean isCrawlingUseHalf() {
        return crawlingUseHalf;
    }

    public void setCrawlingUseHalf(boolean crawlingUseHalf) {
        this.crawlingUseHalf = crawlingUseHalf;
    }

    public boolean isCrawlingRoundUp() {
        return crawlingRoundUp;
    }

    public void setCrawlingRoundUp(boolean crawlingRoundUp) {
        this.crawlingRoundUp = crawlingRoundUp;
    }
}
