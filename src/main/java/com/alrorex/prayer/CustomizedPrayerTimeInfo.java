package com.alrorex.prayer;

/**
 * Per-prayer override holder; defaults mean zero offset, not fixed, athan on.
 */
public class CustomizedPrayerTimeInfo {
    public String customTime = "00:00";
    public String customOffsetText = "+ 00 mins";
    public int customOffsetVal = 0;
    public boolean isFixed = false;
    public boolean isAthanOff = false;
}
