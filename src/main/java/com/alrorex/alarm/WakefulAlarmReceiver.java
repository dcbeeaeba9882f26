/*
 * Handles the prayer alarm broadcast. It wakes the screen, gets the current prayer from the
 * helper, and dispatches it only when the alarm time is under two minutes old. If the app is not
 * on top, it launches CalendarActivity with the prayer index and alarm time. Otherwise it hands
 * the same extras to WakefulAlarmService.
 */
package com.alrorex.alarm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.alrorex.banglacalendar.CalendarActivity;
import com.alrorex.helper.Util;
import com.alrorex.prayer.PrayerTimeInfo;

import java.util.Calendar;

public class WakefulAlarmReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock only spans this method.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Muslim:Athan");
		wl.acquire();

		PrayerTimeInfo prayerTimeInfo = Util.getInstance().setAlarmForPrayer(context);
		// A timeIndex of -1 or below means there is nothing to dispatch.
		if (prayerTimeInfo.timeIndex > -1) {
			try {

				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.setTimeInMillis(System.currentTimeMillis());

				Calendar currentCalendar = Calendar.getInstance();
				currentCalendar.setTimeInMillis(System.currentTimeMillis());

				Calendar alarmCalendar = Util.getInstance().timeToCalendar(currentCalendar, prayerTimeInfo.currentAlarmString);

				// Only react to alarms that are less than two minutes old
				if (nowCalendar.getTimeInMillis() - alarmCalendar.getTimeInMillis() < 120000L) {
					if (!isForeground(context.getPackageName(), context)) {
						Intent i = new Intent(context, CalendarActivity.class);
						// Sent as a string because AlarmSettings parses athantype with parseInt.
						i.putExtra("athantype", "" + prayerTimeInfo.timeIndex);
						i.putExtra("alarmTime", alarmCalendar.getTimeInMillis());
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						Intent service = new Intent(context, WakefulAlarmService.class);
						service.putExtra("athantype", prayerTimeInfo.timeIndex + "");
						service.putExtra("alarmTime", alarmCalendar.getTimeInMillis());
						// startWakefulService holds a wake lock until the service calls
						// completeWakefulIntent.
						startWakefulService(context, service);
					}
				}
			} catch (Exception e) {
			}
		}
		wl.release();
	}

	public boolean isForeground(String myPackage, Context context) {
		boolean isForeground = false;
		try {
			ComponentName componentInfo = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
			String packageName = componentInfo.getPackageName();
			// Substring match on the top task's package name; any failure reports false, which
			// makes the receiver launch the activity.
			if (packageName.contains(myPackage)) {
				isForeground = true;
			}
		} catch (Exception e) {
			isForeground = false;
		}
		return isForeground;
	}
}
