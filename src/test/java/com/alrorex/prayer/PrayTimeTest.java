/*
 * Checks PrayTime's computed times against figures worked out independently. The times helper
 * configures a fresh PrayTime with a method number, a juristic rule, angle-based high-latitude
 * handling and per-time minute offsets, and returns eight 12-hour strings for one date and place.
 * minutes turns such a string into minutes past midnight, and assertNear compares it with an
 * expected 24-hour time to within two minutes, measured around the clock. The tests read index 3
 * as Asr, 5 as Maghrib, 6 as Isha and 7 as midnight.
 */
package com.alrorex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/**
 * Expected figures were worked out apart from PrayTime, with the NOAA solar equations: sunrise
 * and sunset at 90.833 degrees, Fajr and Isha at the method's angles, Asr where the sun's
 * altitude meets the shadow factor.
 */
public class PrayTimeTest {

    private static ArrayList<String> times(int method, int juristic, int[] offsets, int y, int m, int d,
                                           double lat, double lon, double tz) {
        PrayTime pt = new PrayTime();
        pt.setTimeFormat(PrayTime.TIME12);
        pt.setCalcMethod(method);
        pt.setAsrJuristic(juristic);
        pt.setAdjustHighLats(PrayTime.ANGLE_BASED);
        pt.tune(offsets);
        return pt.getDatePrayerTimes(y, m, d, lat, lon, tz);
    }

    private static int minutes(String time) {
        String[] parts = time.split(" ");
        String[] hm = parts[0].split(":");
        // Hour 12 becomes 0 through % 12 before PM adds 12, so 12:05 AM is 5 and 12:05 PM is 725.
        int h = Integer.parseInt(hm[0]) % 12 + (parts[1].equals("PM") ? 12 : 0);
        return h * 60 + Integer.parseInt(hm[1]);
    }

    /** Within two minutes, across midnight too. */
    private static void assertNear(String expected24, String actual) {
        String[] hm = expected24.split(":");
        // Minutes past midnight for the expected time; 20:11 gives 1211.
        int expected = Integer.parseInt(hm[0]) % 24 * 60 + Integer.parseInt(hm[1]);
        int diff = Math.abs(expected - minutes(actual));
        // The gap is taken both ways around the 1440-minute day, so 23:59 against 12:01 AM is 1438
        // one way and 2 the other, and passes.
        assertTrue(expected24 + " vs " + actual, Math.min(diff, 1440 - diff) <= 2);
    }

    /**
     * Seven zeros, one for each tuned time, so nothing is shifted.
     */
    private static final int[] NO_OFFSETS = new int[7];

    @Test
    public void dhakaMatchesTheAlmanacAtBothSolstices() {
        // Method 3 with Shafii Asr for Dhaka at 23.8103 N, 90.4125 E, UTC+6.
        ArrayList<String> june = times(3, PrayTime.SHAFII, NO_OFFSETS, 2026, 6, 21, 23.8103, 90.4125, 6);
        String[] expectedJune = {"03:44", "05:12", "12:00", "15:19", "18:48", "18:48", "20:11", "00:00"};
        for (int i = 0; i < 8; i++) assertNear(expectedJune[i], june.get(i));

        ArrayList<String> december = times(3, PrayTime.SHAFII, NO_OFFSETS, 2026, 12, 21, 23.8103, 90.4125, 6);
        // December checks seven times only; midnight is not compared.
        String[] expectedDecember = {"05:15", "06:36", "11:56", "14:56", "17:16", "17:16", "18:33"};
        for (int i = 0; i < 7; i++) assertNear(expectedDecember[i], december.get(i));
    }

    @Test
    public void hanafiAsrUsesTheDoubleShadow() {
        // Hanafi Asr waits for a shadow of twice the object plus its noon shadow, so it comes
        // later than Shafii's 15:19 in June.
        assertNear("16:41", times(3, PrayTime.HANAFI, NO_OFFSETS, 2026, 6, 21, 23.8103, 90.4125, 6).get(3));
        assertNear("15:40", times(3, PrayTime.HANAFI, NO_OFFSETS, 2026, 12, 21, 23.8103, 90.4125, 6).get(3));
    }

    @Test
    public void highLatitudeFajrAndIshaTakeTheirAngleShareOfTheNight() {
        // Oslo at midsummer: the sun never reaches 18 or 17 degrees below the horizon
        ArrayList<String> oslo = times(3, PrayTime.SHAFII, NO_OFFSETS, 2026, 6, 21, 59.9139, 10.7522, 2);
        // Asr is left unchecked through null, and Isha at 00:12 falls past midnight, which the
        // wraparound in assertNear handles.
        String[] expected = {"02:21", "03:54", "13:19", null, "22:44", "22:44", "00:12", "01:19"};
        for (int i = 0; i < 8; i++) if (expected[i] != null) assertNear(expected[i], oslo.get(i));
    }

    @Test
    public void makkahIshaIsNinetyMinutesAfterMaghrib() {
        ArrayList<String> t = times(4, PrayTime.SHAFII, NO_OFFSETS, 2026, 3, 20, 21.3891, 39.8579, 3);
        // Under method 4, Isha is an interval after Maghrib rather than an angle: exactly 90
        // minutes.
        assertEquals(90, minutes(t.get(6)) - minutes(t.get(5)));
    }

    @Test
    public void tuneMovesEachTimeByItsOwnOffset() {
        ArrayList<String> plain = times(3, PrayTime.SHAFII, NO_OFFSETS, 2026, 3, 20, 51.5074, -0.1278, 0);
        // London at the equinox, UTC+0; each of the seven offsets must move only its own time, by
        // exactly that many minutes.
        int[] offsets = {-1, 2, 3, -4, 5, 6, 7};
        ArrayList<String> tuned = times(3, PrayTime.SHAFII, offsets, 2026, 3, 20, 51.5074, -0.1278, 0);
        for (int i = 0; i < 7; i++) assertEquals(offsets[i], minutes(tuned.get(i)) - minutes(plain.get(i)));
        // Midnight, the eighth time, takes no offset.
        assertEquals(plain.get(7), tuned.get(7));
    }

    @Test
    public void timesAreTwelveHourTextWithPaddedHourAndUpperCaseSuffix() {
        ArrayList<String> t = times(3, PrayTime.SHAFII, NO_OFFSETS, 2026, 6, 21, 23.8103, 90.4125, 6);
        // Two-digit hours from 01 to 12, two-digit minutes, then a space and AM or PM.
        for (String time : t) assertTrue(time, time.matches("(0[1-9]|1[0-2]):[0-5]\\d (AM|PM)"));
        assertTrue(t.get(0).endsWith(" AM"));
        assertTrue(t.get(2).startsWith("12:") && t.get(2).endsWith(" PM"));
        // Dhuhr falls in the 12 PM hour and Dhaka's midnight in the 12 AM hour.
        assertTrue(t.get(7).startsWith("12:") && t.get(7).endsWith(" AM"));
        // One name for each of the eight returned times.
        assertEquals(8, new PrayTime().getTimeNames().size());
    }
}
