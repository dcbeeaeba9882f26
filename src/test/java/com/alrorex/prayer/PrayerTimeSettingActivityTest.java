/*
 * Drives the prayer time settings screen: country and city, the timezone wheels, calculation
 * method, juristic rule, and per-prayer offsets or fixed times. Setup prepares the stored state
 * through Host.dhakaToday, and each test starts the activity and lets 200 ms of posted work run.
 * Saving, by the Save button or by back, sets Config.TIME_ZONE and writes a comma-separated
 * prayer_time_settings record whose first field is the offset in milliseconds. The first test also
 * checks the per-prayer PRAYERTIMES_CUSTOMIZED_INFO_n records, the widget broadcast and a
 * scheduled alarm.
 */
package com.alrorex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorex.Host;
import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.galtevo.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeSettingActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // the calendar screen has loaded the stored settings before this screen opens
        Host.dhakaToday(app);
    }

    private PrayerTimeSettingActivity start() throws Exception {
        PrayerTimeSettingActivity a = Robolectric.buildActivity(PrayerTimeSettingActivity.class).create().start().resume().visible().get();
        Host.settle(200);
        return a;
    }

    /** Positions in a prayer row; the screen gives these buttons ids of its own. */
    private static final int FIXED = 2, DECREASE = 3, INCREASE = 5, ATHAN = 6;

    /**
     * The label reads like Timezone: + 06:00, that is a sign, then hours and minutes.
     */
    private static String label(PrayerTimeSettingActivity a) {
        return ((TextView) a.findViewById(R.id.timeZone)).getText().toString();
    }

    private static void select(Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                Host.settle(100);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    @Test
    public void aChosenCityGetsItsTimezoneAndSaveStoresEverything() throws Exception {
        // Record 3 belongs to the Maghrib row; a first field of 1 makes it a fixed time of 12:59
        // PM.
        Util.getInstance().setKeyValue(app, 0, "PRAYERTIMES_CUSTOMIZED_INFO_3", "1;0;+ 00 mins;0;12:59 PM");
        PrayerTimeSettingActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.prayerTimesSetupContainer).getVisibility());
        // Dhaka is UTC+6.
        assertTrue(Host.waitFor(() -> label(a).equals("Timezone: + 06:00"), 5000));

        select((Spinner) a.findViewById(R.id.country), "India");
        Spinner cities = a.findViewById(R.id.cityName);
        // the saved city is Dhaka, so India's own last city stays
        assertEquals("Kolkata", cities.getItemAtPosition(cities.getCount() - 1));
        select(cities, "Mumbai");
        // Mumbai is UTC+5:30.
        assertTrue(Host.waitFor(() -> label(a).equals("Timezone: + 05:30"), 5000));

        ((Spinner) a.findViewById(R.id.method)).setSelection(1);
        a.findViewById(R.id.radioShafii).performClick();
        a.findViewById(R.id.radioShowRamadanAlways).performClick();
        LinearLayout fajr = a.findViewById(R.id.rowFajr);
        fajr.getChildAt(INCREASE).performClick();
        fajr.getChildAt(INCREASE).performClick();
        // Two increases give + 02 mins; one decrease on Isha below gives - 01 mins.
        assertEquals("+ 02 mins", ((TextView) fajr.findViewById(R.id.textCustomPrayerTime)).getText().toString());
        LinearLayout isha = a.findViewById(R.id.rowIsha);
        isha.getChildAt(DECREASE).performClick();
        assertEquals("- 01 mins", ((TextView) isha.findViewById(R.id.textCustomPrayerTime)).getText().toString());
        LinearLayout dhuhr = a.findViewById(R.id.rowDhuhr);
        dhuhr.getChildAt(FIXED).performClick();
        String fixed = ((TextView) dhuhr.findViewById(R.id.textCustomPrayerTime)).getText().toString();
        dhuhr.getChildAt(INCREASE).performClick();
        String later = ((TextView) dhuhr.findViewById(R.id.textCustomPrayerTime)).getText().toString();
        // Characters from index 5 on hold the AM or PM part, which a one-minute step keeps the
        // same here, while the parsed times differ by 60,000 ms.
        assertEquals(fixed.substring(5), later.substring(5));
        java.util.Calendar day = java.util.Calendar.getInstance();
        assertEquals(Util.getInstance().timeToCalendar((java.util.Calendar) day.clone(), fixed).getTimeInMillis() + 60000,
                Util.getInstance().timeToCalendar((java.util.Calendar) day.clone(), later).getTimeInMillis());
        ((LinearLayout) a.findViewById(R.id.rowAsr)).getChildAt(ATHAN).performClick();
        // a fixed time keeps its hour within 1 to 12
        LinearLayout magrib = a.findViewById(R.id.rowMagrib);
        magrib.getChildAt(INCREASE).performClick();
        // 12:59 PM plus one minute is 01:00 PM, and two minutes back from there is 12:58 PM.
        assertEquals("01:00 PM", ((TextView) magrib.findViewById(R.id.textCustomPrayerTime)).getText().toString());
        magrib.getChildAt(DECREASE).performClick();
        magrib.getChildAt(DECREASE).performClick();
        assertEquals("12:58 PM", ((TextView) magrib.findViewById(R.id.textCustomPrayerTime)).getText().toString());

        // With APP_WIDGET set to ENABLED, saving must also send the update_calendar_widget
        // broadcast checked below.
        Util.getInstance().setKeyValue(app, 0, "APP_WIDGET", "ENABLED");
        a.findViewById(R.id.btnSave).performClick();
        assertTrue(a.isFinishing());
        Host.settle(50);
        boolean widgetRefreshed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            widgetRefreshed |= "update_calendar_widget".equals(sent.getAction());
        }
        assertTrue(widgetRefreshed);
        // 5 × 3,600,000 + 30 × 60,000 = 19,800,000 ms, which is also the first saved field.
        assertEquals(5 * 3600000L + 30 * 60000L, Config.TIME_ZONE);
        String[] saved = Util.getInstance().getValueByKey(app, "prayer_time_settings").split(",");
        assertEquals(Arrays.asList("19800000", "1", "India", "Mumbai", "19.076", "72.8777", "0", "-1", "1", "1", "0"),
                Arrays.asList(saved));
        // Fajr at index 0 stores + 02 mins and 2; Isha at index 4 stores - 01 mins and -1.
        assertTrue(Util.getInstance().getValueByKey(app, "PRAYERTIMES_CUSTOMIZED_INFO_0").startsWith("0;0;+ 02 mins;2;"));
        assertTrue(Util.getInstance().getValueByKey(app, "PRAYERTIMES_CUSTOMIZED_INFO_4").startsWith("0;0;- 01 mins;-1;"));
        // Dhuhr at index 1 starts with 1 for a fixed time and ends with the moved time.
        assertEquals("1;0;+ 00 mins;0;" + later, Util.getInstance().getValueByKey(app, "PRAYERTIMES_CUSTOMIZED_INFO_1"));
        // Asr at index 2 has 1 in its second field after the ATHAN button.
        assertTrue(Util.getInstance().getValueByKey(app, "PRAYERTIMES_CUSTOMIZED_INFO_2").startsWith("0;1;"));
        // Saving leaves an alarm scheduled.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void westernZonesAndMinusZeroKeepTheirSignWhenSavedByBack() throws Exception {
        PrayerTimeSettingActivity a = start();
        select((Spinner) a.findViewById(R.id.country), "Canada");
        select((Spinner) a.findViewById(R.id.cityName), "Montreal");
        // Montreal lies west of UTC, so the label starts with a minus sign.
        assertTrue(Host.waitFor(() -> label(a).startsWith("Timezone: - 0"), 5000));

        // drag the hour wheel to "- 00" and the minute wheel to "30"
        WheelView hours = a.findViewById(R.id.p1);
        WheelView minutes = a.findViewById(R.id.p2);
        // Item 24 reads - 00; steps is how many items the wheel must move up from its current one
        // to reach it.
        int steps = 24 - hours.getCurrentItem();
        String before = label(a);
        long t = SystemClock.uptimeMillis();
        // The wheel is taken to show five items, so an item is a fifth of its height, or 48 px
        // while it has no size.
        float itemHeight = hours.getHeight() > 0 ? hours.getHeight() / 5f : 48;
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        // Moving up by steps items plus one pixel carries the wheel that many items forward.
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000 - steps * itemHeight - 1, 0));
        // the label waits for the drag to end
        assertEquals(24, hours.getCurrentItem());
        assertEquals(before, label(a));
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1000 - steps * itemHeight - 1, 0));
        // Releasing the wheel updates the label, and minus zero hours keeps its sign.
        assertEquals("Timezone: - 00:00", label(a));
        // One item up on the minute wheel moves 00 to 30.
        drag(minutes, 1);
        assertEquals("Timezone: - 00:30", label(a));

        a.findViewById(R.id.showPrayerTimes).performClick();
        // Showing the prayer times hides the setup panel.
        assertEquals(View.GONE, a.findViewById(R.id.prayerTimesSetupContainer).getVisibility());

        a.onBackPressed();
        // Back saves as well: - 00:30 is -1,800,000 ms, kept negative although the hour is zero.
        assertEquals(-30 * 60000L, Config.TIME_ZONE);
        String[] saved = Util.getInstance().getValueByKey(app, "prayer_time_settings").split(",");
        assertEquals("-1800000", saved[0]);
        assertEquals("0", saved[9]);
    }

    /** Drags a wheel up by the height of the given number of items. */
    private static void drag(WheelView wheel, int items) {
        // Uses the same item-height rule as the timezone drag above.
        float itemHeight = wheel.getHeight() > 0 ? wheel.getHeight() / 5f : 48;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000 - items * itemHeight - 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1000 - items * itemHeight - 1, 0));
    }

    @Test
    public void reviewOpensTheStore() throws Exception {
        PrayerTimeSettingActivity a = start();
        a.findViewById(R.id.btnReview).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        // The button starts an activity whose data is a store link for this package.
        assertEquals("market://details?id=com.alrorex.banglacalendar&reviewId=0", store.getDataString());
    }
}
