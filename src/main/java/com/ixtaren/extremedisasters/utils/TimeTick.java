/*
 * Names tick durations, and the private constructor limits instances to these constants.
 */
package com.ixtaren.extremedisasters.utils;

/**
 * Represents a moment or duration in time measured in ticks (TPS = 20).
 * */
public final class TimeTick {
    /**
     * An hour is one 24th of the 24,000-tick day.
     */
    public static final TimeTick MINECRAFT_HOUR = new TimeTick(1000);
    public static final TimeTick MINECRAFT_DAY = new TimeTick(24000);
    public static final TimeTick MINECRAFT_WEEK = new TimeTick(7*24000);
    public static final TimeTick MINECRAFT_MONTH = new TimeTick(30*24000);
    /**
     * A year is 12 months of 30.4375 days, which is 365.25 days or 8,766,000 ticks.
     */
    public static final TimeTick MINECRAFT_YEAR = new TimeTick((int)(12*30.4375*24000));

    public static final TimeTick REALTIME_SECOND = new TimeTick(20);
    public static final TimeTick REALTIME_MINUTE = new TimeTick(20*60);
    public static final TimeTick REALTIME_HOUR = new TimeTick(20*60*60);

    public final int ticks;

    private TimeTick(int ticks){
        this.ticks = ticks;
    }
}
