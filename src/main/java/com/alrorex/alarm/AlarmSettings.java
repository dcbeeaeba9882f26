/*
 * Plays the prayer-call sound inside an activity and shows a stop banner while it plays.
 * initPrayerTimeAlarm must run first, because it binds the banner and stop button that playback
 * later shows and hides. checkAndPlayAthan reads the intent extras, decides whether to play, and
 * builds the shared MediaPlayer on a new thread. Its listeners keep the banner and isAthanPlaying
 * in step with playback.
 */
package com.alrorex.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.AdManager;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;

import java.util.Calendar;
import java.util.TimerTask;

public class AlarmSettings {
	private MediaPlayer mediaPlayer;
	private Context context;
	private long selectedAlarmTime;
	private int selectedAthanType;
	private ImageButton stopButton;

	private String TAG = "@AlarmSettings";
	/**
	 * Set true when the player starts and cleared on completion or on stop.
	 */
	private boolean isAthanPlaying = false;

	private LinearLayout athanNotificationContainer;

	public AlarmSettings(Context context) {
		this.context = context;
	}

	public void initPrayerTimeAlarm(Activity parentActivity) {
		athanNotificationContainer = (LinearLayout) parentActivity.findViewById(R.id.athanNotificationContainer);
		// The banner stays hidden until a player reports it is prepared.
		athanNotificationContainer.setVisibility(View.INVISIBLE);
		stopButton = (ImageButton) parentActivity.findViewById(R.id.stopButton);
		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						// a stopped player never completes, so the flag is cleared here
						isAthanPlaying = false;
					}
				} catch (Exception e) {

				}
				// Hidden even when nothing was playing or stopping threw.
				athanNotificationContainer.setVisibility(View.INVISIBLE);
			}
		});
	}

	public boolean checkAndPlayAthan(Intent intent) {
		boolean isAthanActivePrayer = false;
		try {
			String selectedAthanTypeStr = intent.getStringExtra("athantype");
			// Remaps the incoming index before the lookup key is built, e.g. "5" becomes 3, giving
			// key suffix _3; other values pass through unchanged. A null or non-numeric extra
			// throws here, and the outer catch returns false.
			selectedAthanType = Integer.parseInt(selectedAthanTypeStr);

			if (selectedAthanType == 2)
				selectedAthanType = 1;
			else if (selectedAthanType == 3)
				selectedAthanType = 2;
			else if (selectedAthanType == 5)
				selectedAthanType = 3;
			else if (selectedAthanType == 6)
				selectedAthanType = 4;

			try {
				// The stored value is ';'-separated; a second field of 1 suppresses playback. A
				// missing key or malformed value throws, is ignored, and playback goes ahead.
				String isActive = Util.getInstance().getValueByKey(context, "PRAYERTIMES_CUSTOMIZED_INFO_" + selectedAthanType).split(";")[1];
				if (Integer.parseInt(isActive) == 1) {
					Util.getInstance().printLog(TAG, "Don't play athan.");
					return isAthanActivePrayer;
				}
			} catch (Exception e) {

			}

			try {
				// Before the first playback the player is null, so the exception is swallowed and
				// the method continues.
				if (mediaPlayer.isPlaying()) {
					return true;
				}
			} catch (Exception e) {

			}

			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTimeInMillis(System.currentTimeMillis());

			// A missing alarmTime defaults to now and so always passes the age check; e.g. an
			// alarm 180000 ms old exceeds 120000 and returns false.
			selectedAlarmTime = intent.getLongExtra("alarmTime", System.currentTimeMillis());

			// Ignore alarms that are more than two minutes old
			if (nowCalendar.getTimeInMillis() - selectedAlarmTime > 120000L) {
				return isAthanActivePrayer;
			}

			if (selectedAthanTypeStr != null) {
				new Thread(new TimerTask() {
					@Override
					public void run() {
						try {
							// Index 0 uses the fajr sound; every other index uses the athan sound.
							if (selectedAthanType == 0) {
								mediaPlayer = MediaPlayer.create(context, R.raw.fajr);
							} else {
								mediaPlayer = MediaPlayer.create(context, R.raw.athan);
							}

							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer player) {
									athanNotificationContainer.setVisibility(View.VISIBLE);
									player.start();
									isAthanPlaying = true;
								}
							});
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									mediaPlayer.release();
									try {
										athanNotificationContainer.setVisibility(View.INVISIBLE);
										isAthanPlaying = false;

										if (Config.SHOW_AD) {
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														AdManager.getInstance().showInterstitialAd(context, null, -1);
													} catch (Exception e) {
													}
												}
											}, 5000);
										}
									} catch (Exception e) {
									}
								}
							});
						} catch (Exception e) {

						}
					}
				}).start();
				// True means the playback thread was started, not that sound has begun.
				isAthanActivePrayer = true;
			}
		} catch (Exception e) {
		}
		return isAthanActivePrayer;
	}

	/**
	 * Stops and releases only a player that is still playing.
	 */
	public void exit() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
		}
	}
	
	public boolean isAthanPlaying() {
		return isAthanPlaying;
	}
}
