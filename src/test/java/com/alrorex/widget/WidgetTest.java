/*
 * Robolectric tests of ArabicCalendarWidget. Each test registers one widget through the shadow
 * AppWidgetManager, sets the clock to one of today's Dhaka prayer times from Host, makes the app
 * redraw, and reads the texts of the view drawn for that widget. One test redraws through the
 * update broadcast; the other goes through MyCalendarService, whose refresh repeats about every
 * five minutes until the APP_WIDGET setting no longer reads ENABLED.
 */
package com.alrorex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.alrorex.Host;
import com.alrorex.banglacalendar.CalendarUtility;
import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;

/** The app's classes are instrumented so that their clock reads follow the device clock set here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alrorex", shadows = com.alrorex.HostAppWidgetManager.class)
public class WidgetTest {
    private Application app;
    /**
     * Today's prayer times as the widget shows them; the assertions treat index 3 as the Asr time
     * and index 5 as the Magrib time.
     */
    private ArrayList<String> today;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        today = Host.dhakaToday(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(ArabicCalendarWidget.class, R.layout.arabic_calendar_widget);
    }

    /**
     * Reads from the view last drawn for widgetId, so it sees whatever the latest update put
     * there.
     */
    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void anUpdateDrawsTodaysBanglaDateAndTheCurrentAndNextPrayer() throws Exception {
        Host.setClockTo(today.get(3), 30);
        // setPackage delivers the update to this app's own receivers; the idle call that follows
        // runs that delivery on the main looper.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Builds the expected date independently: the month name at currentAMonth, then the day, a
        // comma, and the year, with both numbers passed through getFormattedNumber.
        CalendarUtility cu = new CalendarUtility(app, true);
        String[] bmonths = {"বৈশাখ", "জ্যৈষ্ঠ", "আষা\u09dd", "শ্রাবণ", "ভাদ্র", "আশ্বিন", "কার্তিক", "অগ্রাহা\u09dfণ", "পৌষ", "মাঘ", "ফাল্গুন", "চৈত্র"};
        assertEquals(bmonths[cu.currentAMonth] + " " + cu.getFormattedNumber(cu.currentADay) + ", "
                + cu.getFormattedNumber(cu.currentAYear), text(R.id.widgetDate));
        assertEquals("Asr", text(R.id.widgetPrayerLabel1));
        // At the Asr time, the first pair shows the current prayer and the second pair shows the
        // next one, Magrib.
        assertEquals(today.get(3), text(R.id.widgetPrayerTime1));
        assertEquals("Magrib", text(R.id.widgetPrayerLabel2));
        assertEquals(today.get(5), text(R.id.widgetPrayerTime2));
        // A drawn update also stores ENABLED under APP_WIDGET.
        assertEquals("ENABLED", Util.getInstance().getValueByKey(app, "APP_WIDGET"));
    }

    @Test
    public void theServiceRefreshesTheWidgetEveryFiveMinutesWhileEnabled() throws Exception {
        // This is set first because the service keeps refreshing only while the setting reads
        // ENABLED, as the last step shows.
        Util.getInstance().setKeyValue(app, 0, "APP_WIDGET", "ENABLED");
        Host.setClockTo(today.get(3), 30);
        Robolectric.buildService(MyCalendarService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asr", text(R.id.widgetPrayerLabel1));

        // the next run is due five minutes after this one
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // A delay between 4 min 55 s and 5 min allows for the time that passed after the run was
        // posted.
        assertTrue(next > Duration.ofMinutes(5).minusSeconds(5).toMillis() && next <= Duration.ofMinutes(5).toMillis());

        Host.setClockTo(today.get(5), 30);
        shadowOf(Looper.getMainLooper()).idle();
        // After the clock moves to Magrib, idling runs the due refresh, and the current prayer
        // follows the clock.
        assertEquals("Magrib", text(R.id.widgetPrayerLabel1));

        Util.getInstance().setKeyValue(app, 0, "APP_WIDGET", "DISABLED");
        Host.setClockTo(today.get(6), 30);
        shadowOf(Looper.getMainLooper()).idle();
        // With DISABLED stored, no refresh redraws the widget, so Magrib stays although the clock
        // moved on; the widget still keeps its click handler.
        assertEquals("Magrib", text(R.id.widgetPrayerLabel1));
        assertTrue(widgets.getViewFor(widgetId).findViewById(R.id.widgetClickable).hasOnClickListeners());
    }
}
