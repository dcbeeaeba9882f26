/*
 * Relays a wakeful alarm intent to whichever activity is on top, as a broadcast carrying the same
 * athantype and alarmTime extras.
 */
package com.alrorex.alarm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class WakefulAlarmService extends IntentService {

	public WakefulAlarmService() {
		super("WakefulAlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ComponentName componentInfo = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningTasks(1).get(0).topActivity;
			// Broadcast to the top activity, using its class name as the action
			Intent i = new Intent(componentInfo.getClassName());
			i.putExtra("athantype", intent.getStringExtra("athantype"));
			i.putExtra("alarmTime", intent.getLongExtra("alarmTime", System.currentTimeMillis()));
			sendBroadcast(i);
		} catch (Exception e) {
		}

		// Outside the try so the receiver's wake lock is released even when the top-task lookup
		// fails.
		WakefulAlarmReceiver.completeWakefulIntent(intent);
	}
}
