package com.alrorex.prayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Computes the day's prayer times from the sun's position (declination and equation of time) for
 * a date and place. The times come back in the order of getTimeNames.
 */
public class PrayTime {

    /** Times as "hh:mm AM" / "hh:mm PM". */
    public static final int TIME12 = 1;
    /** At high latitudes Fajr and Isha stay within angle/60 of the night next to sunrise and sunset. */
    public static final int ANGLE_BASED = 3;
    /** Asr juristic methods; the shadow factor is the value plus one. */
    public static final int SHAFII = 0;
    public static final int HANAFI = 1;

    /** Calculation method names, indexed by method id. */
    public static final String[] CALCULATION_METHODS = {
            "Ithna Ashari (Jafari)",
            "University of Islamic Sciences, Karachi",
            "Islamic Society of North America",
            "Muslim World League",
            "Umm al-Qura, Makkah",
            "Egyptian General Authority of Survey",
            "Institute of Geophysics, Tehran"};

    /**
     * Per method id: Fajr angle, Maghrib angle (0: at sunset), Isha angle, Isha minutes after
     * Maghrib (0: by angle).
     */
    private static final double[][] METHOD_PARAMS = {
            {16, 4, 14, 0},
            {18, 0, 18, 0},
            {15, 0, 15, 0},
            {18, 0, 17, 0},
            {18.5, 0, 0, 90},
            {19.5, 0, 17.5, 0},
            {17.7, 4.5, 14, 0}};

    private static final String[] TIME_NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha", "Midnight"};

    /** Sun's altitude at sunrise and sunset: refraction plus the sun's radius. */
    private static final double RISE_SET_ANGLE = 0.833;

    private int timeFormat = TIME12;
    private int calcMethod = 3;
    private int asrJuristic = SHAFII;
    private int adjustHighLats = ANGLE_BASED;
    private int[] offsets = new int[7];

    private double latitude;
    private double julianDate;

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /** Minute offsets for Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha. */
    public void tune(int[] offsets) {
        this.offsets = Arrays.copyOf(offsets, 7);
    }

    public ArrayList<String> getTimeNames() {
        return new ArrayList<String>(Arrays.asList(TIME_NAMES));
    }

    /** month is 1-12; timezoneHours is the offset from UTC, e.g. 6 or 5.5. */
    public ArrayList<String> getDatePrayerTimes(int year, int month, int day, double latitude, double longitude,
                                                double timezoneHours) {
        this.latitude = latitude;
        // days from the epoch to local midnight of the date, seen from this longitude
        this.julianDate = julianDay(year, month, day) - longitude / (15 * 24.0);

        double[] params = METHOD_PARAMS[calcMethod];
        // local solar hours; each pass recomputes the sun at the previous estimate
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            double[] n = new double[7];
            n[0] = sunAngleTime(params[0], t[0], true);
            n[1] = sunAngleTime(RISE_SET_ANGLE, t[1], true);
            n[2] = midDay(t[2]);
            n[3] = asrTime(asrJuristic + 1, t[3]);
            n[4] = sunAngleTime(RISE_SET_ANGLE, t[4], false);
            n[5] = params[1] > 0 ? sunAngleTime(params[1], t[5], false) : n[4];
            n[6] = params[3] > 0 ? n[5] + params[3] / 60 : sunAngleTime(params[2], t[6], false);
            for (int i = 0; i < 7; i++) {
                if (pass == 1 || !Double.isNaN(n[i])) t[i] = n[i];
            }
        }

        double[] times = new double[8];
        for (int i = 0; i < 7; i++) {
            times[i] = t[i] + timezoneHours - longitude / 15;
        }

        double night = fixHour(times[1] - times[4]);
        if (adjustHighLats == ANGLE_BASED) {
            double portion = params[0] / 60 * night;
            if (Double.isNaN(times[0]) || times[1] - times[0] > portion) times[0] = times[1] - portion;
            if (params[1] > 0) {
                portion = params[1] / 60 * night;
                if (Double.isNaN(times[5]) || times[5] - times[4] > portion) times[5] = times[4] + portion;
            }
            if (params[3] == 0) {
                portion = params[2] / 60 * night;
                if (Double.isNaN(times[6]) || times[6] - times[4] > portion) times[6] = times[4] + portion;
            }
        }
        times[7] = times[4] + night / 2;

        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            result.add(formatTime(i < 7 ? times[i] + offsets[i] / 60.0 : times[i]));
        }
        return result;
    }

    /** Julian day number at 0h UT of a Gregorian date. */
    private double julianDay(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** {declination in degrees, equation of time in hours} at julian day jd. */
    private double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;

        double ra = Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15;
        double eqt = q / 15 - fixHour(ra);
        eqt -= 24 * Math.round(eqt / 24);
        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        return new double[]{decl, eqt};
    }

    /** Solar noon in local solar hours. */
    private double midDay(double hours) {
        return fixHour(12 - sunPosition(julianDate + hours / 24)[1]);
    }

    /** When the sun stands angle degrees below the horizon, before (ccw) or after noon. */
    private double sunAngleTime(double angle, double hours, boolean ccw) {
        double decl = sunPosition(julianDate + hours / 24)[0];
        double noon = midDay(hours);
        double cos = (-dsin(angle) - dsin(decl) * dsin(latitude)) / (dcos(decl) * dcos(latitude));
        double h = Math.toDegrees(Math.acos(cos)) / 15;
        return noon + (ccw ? -h : h);
    }

    /** When an object's shadow is factor times its length plus its noon shadow. */
    private double asrTime(int factor, double hours) {
        double decl = sunPosition(julianDate + hours / 24)[0];
        double altitude = Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(latitude - decl))))));
        return sunAngleTime(-altitude, hours, false);
    }

    private String formatTime(double time) {
        if (Double.isNaN(time)) return "-----";
        time = fixHour(time + 0.5 / 60);
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60);
        if (timeFormat != TIME12) return String.format(Locale.US, "%02d:%02d", hours, minutes);
        return String.format(Locale.US, "%02d:%02d %s", (hours + 11) % 12 + 1, minutes, hours < 12 ? "AM" : "PM");
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double fixAngle(double a) {
        a = a - 360 * Math.floor(a / 360);
        return a < 0 ? a + 360 : a;
    }

    private static double fixHour(double h) {
        h = h - 24 * Math.floor(h / 24);
        return h < 0 ? h + 24 : h;
    }
}
