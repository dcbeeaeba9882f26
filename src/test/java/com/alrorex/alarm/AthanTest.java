/*
 * Drives the prayer alarm from scheduling to sound: the device clock is set from today's times,
 * Util schedules the next alarm, and WakefulAlarmReceiver is called directly. The intent the
 * receiver starts is fed to CalendarActivity, whose player is then checked through Host.lastPlayer
 * and Host.lastSource. Each test opens at most one screen through open, and tearDown closes it. In
 * the last test the calendar screen is made the top task, so the receiver starts
 * WakefulAlarmService instead of an activity, and that service is run by hand so it can reach the
 * open screen.
 */
package com.alrorex.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrorex.Host;
import com.alrorex.banglacalendar.CalendarActivity;
import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/** The app's classes are instrumented so that their clock reads follow the device clock set here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alrorex")
public class AthanTest {
    private Application app;
    /**
     * Today's times as strings, indexed by the tests as 0 for Fajr, 3 for Asr and 5 for Maghrib.
     */
    private ArrayList<String> today;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        today = Host.dhakaToday(app);
    }

    private ActivityController<CalendarActivity> controller;

    /** Opens the calendar screen; it is closed after the test, so its clock thread ends then. */
    private CalendarActivity open(Intent intent) {
        controller = Robolectric.buildActivity(CalendarActivity.class, intent).create().start().resume();
        return controller.get();
    }

    @After
    public void tearDown() {
        // The null check covers a test that fails before any screen is opened.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The alarm set for the next prayer fires; returns what the receiver started. */
    private ShadowAlarmManager.ScheduledAlarm scheduleNext() {
        // Scheduling reads the device clock, so each caller sets the clock first. The shadow alarm
        // manager only records the alarm, and the test inspects that record instead of waiting for
        // it to fire.
        Util.getInstance().setAlarmForPrayer(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull(alarm);
        return alarm;
    }

    private Intent fireReceiver() throws Exception {
        // Returns null when the receiver starts no activity, as it does when the app is already on
        // top.
        new WakefulAlarmReceiver().onReceive(app, new Intent(app, WakefulAlarmReceiver.class));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theNextPrayerIsScheduledAndItsAthanPlaysUntilStopped() throws Exception {
        Host.setClockTo(today.get(3), 30);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduleNext();
        // With the clock set from entry 3, the alarm is expected at entry 5, not entry 4. Only the
        // hour and minute are compared, because timeToCalendar is applied to a fresh Calendar.
        Calendar maghrib = Util.getInstance().timeToCalendar(Calendar.getInstance(), today.get(5));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(maghrib.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(maghrib.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        assertEquals(WakefulAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        Intent start = fireReceiver();
        assertEquals(CalendarActivity.class.getName(), start.getComponent().getClassName());
        // The athantype extra names the prayer by its index in today's list, matching the entry
        // the clock was set from.
        assertEquals("3", start.getStringExtra("athantype"));

        CalendarActivity a = open(start);
        // Must report true here. In the switched-off test it reports false after a shorter wait,
        // and no player is ever created.
        assertTrue(Host.deliverPrepared(3000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.athanNotificationContainer).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, Host.lastPlayer.getState());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.athan), Host.lastSource);

        // Stopping both hides the notification and releases the player, so its state goes to END
        // rather than STOPPED.
        a.findViewById(R.id.stopButton).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.athanNotificationContainer).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, Host.lastPlayer.getState());
    }

    @Test
    public void fajrPlaysTheFajrSound() throws Exception {
        Host.setClockTo(today.get(0), 30);
        Intent start = fireReceiver();
        assertEquals("0", start.getStringExtra("athantype"));
        open(start);
        assertTrue(Host.deliverPrepared(3000));
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.fajr), Host.lastSource);
    }

    @Test
    public void aPrayerWithItsAthanSwitchedOffStaysSilent() throws Exception {
        Host.setClockTo(today.get(3), 30);
        // Asr is the third of the five customised prayers
        Util.getInstance().setKeyValue(app, 0, "PRAYERTIMES_CUSTOMIZED_INFO_2", "0;1;+ 00 mins;0;" + today.get(3));
        Intent start = fireReceiver();
        CalendarActivity a = open(start);
        assertFalse(Host.deliverPrepared(500));
        assertNull(Host.lastPlayer);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.athanNotificationContainer).getVisibility());
    }

    @Test
    public void withTheAppOnTopTheServiceHandsTheAthanToTheOpenScreen() throws Exception {
        Host.setClockTo(today.get(3), 30);
        CalendarActivity a = open(new Intent(app, CalendarActivity.class));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, CalendarActivity.class);
        // A single task whose top activity is the calendar screen makes the app look foregrounded
        // to the receiver.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Cleared so that the null asserted next comes from this firing alone.
        shadowOf(app).clearNextStartedActivities();
        assertNull(fireReceiver());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WakefulAlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and given its start
        // command by hand. The athan must then reach the screen opened above, not a new one.
        Robolectric.buildService(WakefulAlarmService.class, service).create().startCommand(0, 1);

        assertTrue(Host.deliverPrepared(3000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.athanNotificationContainer).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, Host.lastPlayer.getState());
    }
}
