package com.alrorex.prayer;

public class PrayerTimeInfo {
    /**
     * Stays -1 until a time index is assigned.
     */
    public int timeIndex = -1;
    public String currentAlarmString = "", widgetLabel = "-";
}
