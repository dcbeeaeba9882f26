/*
 * Gathers the app's shared helpers behind one eagerly created singleton: date and time formatting,
 * a key-value store reached through KeyValueDB, background HTTP calls, dialogs, and the
 * prayer-time alarm. initPrayerTimeSettings copies stored settings into static Config fields.
 * getDefaultPrayerTimesForDate reads those fields, so settings must be loaded first;
 * setAlarmForPrayer does this itself before computing times and scheduling the next broadcast to
 * WakefulAlarmReceiver. The AsyncTask methods run their request off the main thread and report
 * through RequestCallBackListener with code 1, passing null on failure. Every caller shares the
 * instance fields: the open dialog, the log counter and the navigation-bar flag.
 */
package com.alrorex.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alrorex.alarm.WakefulAlarmReceiver;
import com.alrorex.prayer.CustomizedPrayerTimeInfo;
import com.alrorex.prayer.PrayTime;
import com.alrorex.prayer.PrayerTimeInfo;
import com.alrorex.sqlitehandler.KeyValueDB;
import com.alrorex.widget.ArabicCalendarWidget;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Util {

	/**
	 * Created once when the class loads; with the private constructor, getInstance is the only way
	 * to reach it, so all fields below are shared by every caller.
	 */
	private static Util instance = new Util();
	/**
	 * Only one dialog is tracked: the show methods dismiss it if it is still visible before
	 * replacing it.
	 */
	private MessageDialog messageDialog;

	private String TAG = "@Util";
	/**
	 * Numbers log lines across the whole process; it only advances when printLog actually writes.
	 */
	private int logCounter =0;
	/**
	 * Starts true; hideSystemUI clears it and showSystemUI flips it back, so the next showSystemUI
	 * call knows which way to toggle.
	 */
	private boolean IS_NAV_VISIABLE = true;
	
	private Util(){}
	
	public static Util getInstance(){
		return instance;
	}
	
	/**
	 * Pads the magnitude, then restores the sign: 7 gives "07", -5 gives "-05", 123 stays "123".
	 */
	public String prependWithZero(int num){
		String result= num+"";
		boolean isNegative = false;
		if (num<0) {
			isNegative= true;
			num= Math.abs(num);
		}
		
		try {
			result = (num < 10) ? "0" + num : "" + num;
			result = (isNegative) ? "-" + result : result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result; 
	}
	
	/**
	 * Builds a zero-padded "year-MM-dd HH:mm:00" string with 24-hour time; seconds are always
	 * written as 00 whatever the calendar holds. MONTH is zero-based, so March (2) becomes "03".
	 */
	public String cal2DateTime(Calendar calSelected){
		String date = calSelected.get(Calendar.YEAR)+"";
		int month = calSelected.get(Calendar.MONTH) + 1;
		date += "-"+((month < 10) ? "0"+ month : month+"");
		date += "-"+ ((calSelected.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + calSelected.get(Calendar.DAY_OF_MONTH): calSelected.get(Calendar.DAY_OF_MONTH)+ "");
		date+= " "+ ((calSelected.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + calSelected.get(Calendar.HOUR_OF_DAY): calSelected.get(Calendar.HOUR_OF_DAY)+ "");
		date+= ((calSelected.get(Calendar.MINUTE) < 10) ? ":0" + calSelected.get(Calendar.MINUTE): ":" + calSelected.get(Calendar.MINUTE))+":00";
		return date;
	}
		
	/**
	 * Picks a day label, then appends " @ " and the 24-hour time. A target 1 calendar day ahead
	 * gives "Tomorrow @ 09:05". A past day other than today counts as 0 days, so it falls through
	 * to the "dd-Mon-yyyy" form.
	 */
	public String date2DateTime(Calendar sCalendar){
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(System.currentTimeMillis());
		
		int day = currentDate.get(Calendar.DAY_OF_MONTH);
		int month = currentDate.get(Calendar.MONTH);
		int year = currentDate.get(Calendar.YEAR);
		long daysBetween = daysBetween(currentDate, sCalendar);
		String time;
		
		if (year == sCalendar.get(Calendar.YEAR) && month == sCalendar.get(Calendar.MONTH) && day == sCalendar.get(Calendar.DAY_OF_MONTH))
			time= "Today";
		else if (daysBetween == 1)
			time= "Tomorrow";
		else			
			time= date2String(sCalendar);

		time += " @ "+ time2String(sCalendar);
		return time;
	}

	/**
	 * Calendar.MONTH is 0 to 11, so it indexes the array directly; day 7 of month 2 gives
	 * "07-Mar-" followed by the year.
	 */
	public String date2String(Calendar cal) {
		String[] monthList= {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		String date= (cal.get(Calendar.DAY_OF_MONTH) < 10) ? "0"+cal.get(Calendar.DAY_OF_MONTH): cal.get(Calendar.DAY_OF_MONTH)+"";
		date += "-"+ monthList[cal.get(Calendar.MONTH)];
		date += "-"+ cal.get(Calendar.YEAR);
		return date;
	}

	/**
	 * Counts calendar-day boundaries, not 24-hour spans. Both dates are cloned and cut back to
	 * midnight, then one day is added until the start is no longer before the end. 23:50 to 00:10
	 * the next day gives 1, and an end on or before the start gives 0. The loop runs once per day,
	 * so the cost grows with the gap.
	 */
	public long daysBetween(Calendar startDate, Calendar endDate) {
		Calendar date = (Calendar) startDate.clone();
		Calendar endDt= (Calendar) endDate.clone();
		date.set(Calendar.MILLISECOND, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.HOUR_OF_DAY, 0);
		endDt.set(Calendar.MILLISECOND, 0);
		endDt.set(Calendar.SECOND, 0);
		endDt.set(Calendar.MINUTE, 0);
		endDt.set(Calendar.HOUR_OF_DAY, 0);
		
		long daysBetween = 0;
		while (date.before(endDt)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	/**
	 * Appends geonameid and a fixed query to Config.TIMEZONE_URL and POSTs it with no parameters.
	 * The value after the first "total_offset_min": is returned as text on the main thread via
	 * callback code 1. A missing key or failed request yields null.
	 */
	public void getTimezoneOffset(final RequestCallBackListener rcl, final String geonameid) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String timezoneUrl = Config.TIMEZONE_URL
									+ geonameid
									+ "/?embed=location:nearest-cities/location:nearest-city/city:timezone/tz:offsets-now%20|%20jq%20%27._embedded.%22location:nearest-cities%22[0]._embedded.%22location:nearest-city%22._embedded.%22city:timezone%22%27";
				// debug
				printLog(TAG + "-getTimezoneOffset()", timezoneUrl);

				try {
					JSONParser jsonParser = new JSONParser();
					JSONObject jsonObj = jsonParser.makeHttpRequest(TAG
							+ "/getTimezoneOffset()", timezoneUrl, "POST", null);
					// Cuts the offset out of the response text instead of walking the JSON tree;
					// if the key is absent, index [1] throws, and the catch turns that into null.
					return jsonObj.toString().split(
							"\"total_offset_min\":")[1].split(",")[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
	
			@Override
			protected void onPostExecute(String result) {
				if (rcl!=null)
					rcl.onRequestCallBack(1, result);
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Commas are stripped before parsing, so "1,234,567.89" formats with the default pattern as
	 * "1,234,567.9" (grouped, at most one decimal). Unparsable input, or null, is returned
	 * unchanged.
	 */
	public String getFormattedCurrency(String input, String pattern) {
		String output = input;
		try {
			double cur = Double.parseDouble(input.replaceAll(",", "").trim());
			DecimalFormat decimalFormat = new DecimalFormat("#,###,###.#");
			decimalFormat = (pattern != null) ? new DecimalFormat(pattern): decimalFormat;
			output = decimalFormat.format(cur).trim();
		} catch (Exception e) {
		}
		return output;
	}

	public String getFormattedDate(Calendar calSelected, String pattern) {
		// Uses the device's default locale; an invalid pattern throws IllegalArgumentException to
		// the caller.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(calSelected.getTime());
	}
	
	/**
	 * Returns the market: scheme when some installed activity can open it, otherwise the web store
	 * URL for the same package.
	 */
	public String getGooglePlayStoreUrl(Context context){
		String appPackageName = context.getApplicationInfo().packageName;
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		Uri uri = Uri.parse("market://details?id="+appPackageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
		
		if (marketIntent.resolveActivity(packageManager)!=null){
			return "market://details?id="+appPackageName;
		}else{
			return "https://play.google.com/store/apps/details?id="+appPackageName;
		}
	}
	
	/**
	 * The argument is a zero-based index: 0 gives "First", 11 gives "Twelfth", and anything
	 * outside 0 to 11 throws ArrayIndexOutOfBoundsException.
	 */
	public String getNumberString(int number){
		String[] nums = {"First","Second","Third","Fourth","Fifth","Sixth","Seventh","Eighth","Ninth","Tenth","Eleventh","Twelfth"};
		return nums[number];
	}
	
	/**
	 * Returns HTML with a superscript suffix. 11 to 13 always take "th"; otherwise the last digit
	 * decides, so 22 gives "22<sup>nd</sup>" and 13 gives "13<sup>th</sup>".
	 */
	public String getNumberSuffix(int num){
		if (num >= 11 && num <= 13)
			return num+"<sup>th</sup>";
		switch (num % 10) {
		case 1: return num+"<sup>st</sup>";
		case 2: return num+"<sup>nd</sup>";
		case 3: return num+"<sup>rd</sup>";
		default: return num+"<sup>th</sup>";
		}
	}
	
	/**
	 * Builds a zero-padded 12-hour string with AM/PM: hour 9, minute 7 gives "09:07 AM". AM or PM
	 * is chosen from the 24-hour value before it is converted.
	 */
	public String getTimeString(Calendar calendar) {
		String result = "" + ((calendar.get(Calendar.MINUTE) < 10) ? "0"+ calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		result = (hour > 11) ? result + " PM" : result + " AM";
		// 12 stays 12 with PM, so hour 13, minute 5 gives "01:05 PM"; hour 0 is 12 AM.
		hour = (hour > 12) ? hour - 12 : (hour == 0 ? 12 : hour);
		result = hour + ":" + result;
		result = (hour < 10) ? "0" + result : result;
		return result;
	}

	/**
	 * Tries the SIM's two-letter country code first, then the network's code unless the phone is
	 * CDMA. It returns the country's display name in the default locale, such as "us" becoming
	 * "United States" in English.
	 */
	public String getUserCountry(Context context) {
		String country = null;
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// The length test also rejects an empty code, leaving the network lookup to try.
			if (simCountry != null && simCountry.length() == 2) { // SIM
				country = simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device
				final String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) {
					country = networkCountry.toLowerCase(Locale.US);
				}
			}
			// When neither lookup found a code, country is still null, the Locale constructor
			// throws NullPointerException, and the method returns null.
			Locale loc = new Locale("", country);
			country = loc.getDisplayCountry();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return country;
	}

	/**
	 * Opens a fresh KeyValueDB for each lookup and closes it before returning.
	 */
	public String getValueByKey(Context context, String key) {
		KeyValueDB kValueDB = new KeyValueDB(context);
		String value = kValueDB.getValueByKey(key);
		kValueDB.close();
		return value;
	}

	/**
	 * Pairs keys[i] with values[i] and POSTs them to Config.URL. It returns the "info" string only
	 * when "success" is 1. If values is shorter than keys, the request fails, or the reply lacks a
	 * field, the result is null. Exceptions thrown inside the callback are swallowed.
	 */
	public void httpRequest(final String calledFrom, final String[] keys, final String[] values,
			final RequestCallBackListener rcl, final String urltag) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				try {
					JSONParser jsonParser = new JSONParser();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (int i = 0; i < keys.length; i++) {
						nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
					}

					JSONObject jsonObj = jsonParser.makeHttpRequest(TAG + "/"+ calledFrom, Config.URL, "POST", nameValuePairs);
					int success = jsonObj.getInt("success");
					return (success == 1) ? jsonObj.getString("info") : null;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (rcl!=null)
					try {
						rcl.onRequestCallBack(1, result);
					} catch (Exception e) {}
			}

		}.execute(null, null, null);
	}

	/**
	 * The stored value is one comma-separated list: [0] time zone in ms, [1] method, [2] country,
	 * [3] city, [4] latitude, [5] longitude, [6] Asr juristic, [8] setup flag, [9] panel flag,
	 * [10] Ramadan flag. Position 7 is skipped. Each field has its own try, so a bad or missing
	 * entry keeps Config's earlier value without stopping the others. If the lookup yields null,
	 * split throws and nothing changes.
	 */
	public void initPrayerTimeSettings(Context context){
		try {
			String[] temp = getValueByKey(context, "prayer_time_settings").split(",");
			try {
				Config.TIME_ZONE = Long.parseLong(temp[0]);
			} catch (Exception e) {}
			try {
				Config.METHOD = Integer.parseInt(temp[1]);
			} catch (Exception e) {}
			try {
				Config.COUNTRY_NAME = temp[2];
			} catch (Exception e) {}
			try {
				Config.CITY_NAME = (temp[3] != null) ? temp[3] : "";
			} catch (Exception e) {}
			try {
				Config.LATITUDE = Double.parseDouble(temp[4]);
			} catch (Exception e) {}
			try {
				Config.LONGITUDE = Double.parseDouble(temp[5]);
			} catch (Exception e) {}
			try {
				Config.ASR_JURISTIC = Integer.parseInt(temp[6]);
			} catch (Exception e) {}
			try {
				// An offset of 0 is taken as unset and replaced by the device's raw offset in ms,
				// which excludes daylight saving. This must run after [0] is parsed.
				Config.TIME_ZONE = (Config.TIME_ZONE == 0) ? Calendar.getInstance().getTimeZone().getRawOffset(): Config.TIME_ZONE;
			} catch (Exception e) {}
			try {
				Config.IS_SETUPDONE = (temp.length>8) ? Integer.parseInt(temp[8]) : Config.IS_SETUPDONE;
			} catch (Exception e) {}
            try {
                // Any non-zero number turns the panel on; "0" turns it off, and a missing or bad
                // value keeps the previous setting.
                Config.SHOW_PRAYER_TIME_PANEL = (Integer.parseInt(temp[9]) != 0) ? true : false;
            } catch (Exception e) {}
			// This field has no inner try; being last, a missing entry only skips it via the outer
			// catch.
			Config.SHOW_RAMADAN_TIME = Integer.parseInt(temp[10]);
		} catch (Exception e) {}
	}
	
	/**
	 * Loads prayer settings, then fills device-level Config fields. Because the country lookup
	 * runs afterwards, its result, possibly null, replaces the country read from storage. The
	 * return value is the stored "is_arabic" flag, true only for 1.
	 */
	public boolean initSettings(Context context) {
        initPrayerTimeSettings(context);
		try {
			Config.DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {}
		
		try {
			Config.COUNTRY_NAME = getUserCountry(context);
		} catch (Exception e) {}
		
		try {
			Config.VERSION_CODE = 24;
		} catch (Exception e) {
		}

		Config.APP  =  context.getPackageName();
		
		// stays true when the stored value is missing or unreadable
		boolean isArabic= true;
		try {
			isArabic= Integer.parseInt(Util.getInstance().getValueByKey(context, "is_arabic")) == 1 ? true : false;
		} catch (Exception e) {}
		
		return isArabic;
	}

	/**
	 * Reports true as soon as any network reports CONNECTED; that does not prove the internet is
	 * reachable.
	 */
	public boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
	    // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it returns false here.
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Matches by fully qualified class name across the running-service list; from Android 8 the
	 * system returns only the caller's own services.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName()))
	            return true;
	    }
	    return false;
	}
	
	/**
	 * args is appended as is after the package name, so it must carry its own "&" separator. The
	 * market: intent is tried first and the web URL on ActivityNotFoundException; any other
	 * failure, including the fallback failing, shows a toast.
	 */
	public void openPlayStore(Context context, String packageName, String args){
	     try 
	        {
	     		try {
	     			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName+args)));
	     		} catch (ActivityNotFoundException anfe) {
	     			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName+args)));
	     		}
	        } catch ( Exception e) 
	        { 
	           Toast.makeText(context, "Failed to open in google play store", Toast.LENGTH_SHORT).show();
	        }  
	}

	/**
	 * The TAG parameter shadows the field, so the caller's tag is the one logged.
	 */
	public void printLog(String TAG, String strLog){
		if (Config.IS_PRINT_LOG == true) {
			logCounter++;
			Log.i(TAG, "log#"+logCounter+ ". "+ strLog);
		}
	}
	
	/**
	 * Reads an asset line by line, re-joins the lines with "\n" and trims the result, so leading
	 * and trailing blank lines and spaces are lost. On a read error it returns whatever was read
	 * so far, possibly an empty string.
	 */
	public String readFromfile(String fileName, Context context) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = context.getResources().getAssets()
					.open(fileName, AssetManager.ACCESS_STREAMING);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line + "\n");
			}
		} catch (Exception e) {
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
			}
		}
		return returnString.toString().trim();
	}
	
	/**
	 * Sets seconds and milliseconds to zero on the caller's calendar, so the argument itself is
	 * changed. All location and method inputs come from Config, so initPrayerTimeSettings must
	 * have run. setAlarmForPrayer passes seven-entry tuning arrays.
	 */
	public ArrayList<String> getDefaultPrayerTimesForDate(
			Context context, Calendar calSelected, int[] ajustedTime) {
		
		calSelected.set(Calendar.SECOND, 0);
		calSelected.set(Calendar.MILLISECOND, 0);

		PrayTime prayers = new PrayTime();
		prayers.setTimeFormat(PrayTime.TIME12);
		prayers.setCalcMethod(Config.METHOD);
		prayers.setAsrJuristic(Config.ASR_JURISTIC);
		prayers.setAdjustHighLats(PrayTime.ANGLE_BASED);

		prayers.tune(ajustedTime);
		
		int currentYear = calSelected.get(Calendar.YEAR);
		int currentMonth = calSelected.get(Calendar.MONTH) + 1;
		int currentDay = calSelected.get(Calendar.DAY_OF_MONTH);
		double lat = Config.LATITUDE;
		double lon = Config.LONGITUDE;
		// Converts the ms offset to fractional hours: 19800000 / 3600000 = 5.5.
		double timezone = Config.TIME_ZONE / (double) 3600000;
		
		return prayers.getDatePrayerTimes(currentYear,currentMonth, currentDay, lat, lon, timezone);
	}
	
	/**
	 * Takes list entries 0, 2, 3, 5 and 6 as default times, then overlays slot i from key
	 * "PRAYERTIMES_CUSTOMIZED_INFO_i". That value is stored as
	 * "fixed;athanOff;offsetText;offsetVal;time". If parsing stops partway, fields already set are
	 * kept, and the default time stays unless entry [4] was reached. The list must have at least
	 * seven entries.
	 */
	public CustomizedPrayerTimeInfo[] getCustomized5PrayerTimeInfo(Context context,
			ArrayList<String> prayerTimes){
		
		String[] defaultPrayerTime = new String[] {
				prayerTimes.get(0), prayerTimes.get(2),
				prayerTimes.get(3), prayerTimes.get(5),
				prayerTimes.get(6) };
		
		CustomizedPrayerTimeInfo[] customized5PrayerTime = new CustomizedPrayerTimeInfo[5];
		for (int i = 0; i < customized5PrayerTime.length; i++) {
			
			customized5PrayerTime[i] = new CustomizedPrayerTimeInfo();
			customized5PrayerTime[i].customTime = defaultPrayerTime[i];
			
			try {
				String customString = getInstance().getValueByKey(context, "PRAYERTIMES_CUSTOMIZED_INFO_"+i);
				String[] temp = customString.split(";");
				
				customized5PrayerTime[i].isFixed = Integer.parseInt(temp[0])==1;
				customized5PrayerTime[i].isAthanOff = Integer.parseInt(temp[1])==1;
				customized5PrayerTime[i].customOffsetText = temp[2];
				customized5PrayerTime[i].customOffsetVal = Integer.parseInt(temp[3]);
				customized5PrayerTime[i].customTime= temp[4];
			} catch (Exception e) { }
		}
		
		return customized5PrayerTime;
	}
	
	/**
	 * Reloads settings and works out today's and tomorrow's adjusted times. It finds the first
	 * entry still ahead of now and schedules one exact wake-up broadcast. It returns labels
	 * describing the current and next prayer. Any exception leaves the returned info partly filled
	 * and the alarm possibly unscheduled.
	 */
	public PrayerTimeInfo setAlarmForPrayer(Context context){
		PrayerTimeInfo prayerTimeInfo= new PrayerTimeInfo();
		try {
			Calendar calTomorrow = Calendar.getInstance();
			calTomorrow.setTimeInMillis(System.currentTimeMillis());
			calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
			
			//call this method 
			//to get current settings
			//of prayer time
			//from database
			getInstance().initPrayerTimeSettings(context);
			
			//to get custom time
			//for 5 fixed times
			//for today
			CustomizedPrayerTimeInfo[] customInfo= getCustomized5PrayerTimeInfo(context,
					getDefaultPrayerTimesForDate(context, Calendar.getInstance(),
					new int[] { 0, 0, 0, 0, 0, 0, 0 }));
			
			//getting offset time
			//to adjust time
			int[] offset= new int[7];
			// Each stored offset lands at the list position its slot came from, matching listIndex
			// below; positions 1 and 4 stay 0.
			offset[0]= customInfo[0].customOffsetVal;
			offset[2]= customInfo[1].customOffsetVal;
			offset[3]= customInfo[2].customOffsetVal;
			offset[5]= customInfo[3].customOffsetVal;
			offset[6]= customInfo[4].customOffsetVal;
			
			//getting adjusted time
			//for today & tomorrow
			ArrayList<String> prayerTimes= getDefaultPrayerTimesForDate(context, Calendar.getInstance(), offset);
			ArrayList<String> prayerTimesTomorrow= getDefaultPrayerTimesForDate(context, calTomorrow, offset);

			//if fixed then
			//use the custom time
			//for today & tomorrow
			final int[] listIndex = new int[] { 0, 2, 3, 5, 6 };
			for (int i = 0; i < customInfo.length; i++) {
				if (customInfo[i].isFixed){
					prayerTimes.set(listIndex[i], customInfo[i].customTime);
					prayerTimesTomorrow.set(listIndex[i], customInfo[i].customTime);
				}
			}

			// get the current time
			Calendar calCurrent = Calendar.getInstance();
			calCurrent.setTimeInMillis(System.currentTimeMillis());
			calCurrent.set(Calendar.SECOND, 0);
			calCurrent.set(Calendar.MILLISECOND, 0);

			//init the alarm calendar
			Calendar calAlarm = Calendar.getInstance();
			calAlarm.setTimeInMillis(System.currentTimeMillis());
			calAlarm.set(Calendar.SECOND, 0);
			calAlarm.set(Calendar.MILLISECOND, 0);

			//get the selected prayer time index
			int index = -1;
			// The final entry is never tested. calAlarm keeps today's date, and only its hour and
			// minute move, so index becomes the first entry later than the current minute.
			for (int i = 0; i < prayerTimes.size()-1; i++) {
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(i));
				if (calAlarm.after(calCurrent)) {
					index = i;
					break;
				}
			}
			
			//no time left for today:
			//move the alarm halfway
			//towards tomorrow's second time
			//to execute midnight task
			if (index==-1){
				calAlarm = timeToCalendar(calAlarm, prayerTimes.get(4));
				// timeToCalendar changes calTomorrow in place, so calFajr and calTomorrow are the
				// same object.
				Calendar calFajr = timeToCalendar(calTomorrow, prayerTimesTomorrow.get(1));
				// Dividing the ms gap by 120000 gives half the gap in minutes. Entry 4 at 10:00 pm
				// and tomorrow's entry 1 at 6:00 am give 28800000 / 120000 = 240, an alarm at 2:00
				// am. If that moment has passed, index stays -1, no case below matches, and
				// calAlarm keeps the midpoint.
				calAlarm.add(Calendar.MINUTE, (int) ((calFajr.getTimeInMillis() - calAlarm.getTimeInMillis()) / 120000));
				if (calAlarm.after(calCurrent))
					index=7;
			}
			
			//set the alarm according to selected index
			//show current alarm as last prayer time 
			//and next prayer time
			switch (index) {
			case 0:
				calAlarm.setTimeInMillis(System.currentTimeMillis());
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(0));
				prayerTimeInfo.timeIndex = 0;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(0);
				prayerTimeInfo.widgetLabel= "Fajr "+ prayerTimes.get(0) + ";Sunrize " + prayerTimes.get(1);
				break;
				
			// Between entries 0 and 1 the alarm skips ahead to entry 2, while the labels still
			// describe the first pair.
			case 1:
				calAlarm.setTimeInMillis(System.currentTimeMillis());
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(2));
				prayerTimeInfo.timeIndex = 0;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(0);
				prayerTimeInfo.widgetLabel= "Fajr "+ prayerTimes.get(0) + ";Sunrize " + prayerTimes.get(1);
				break;

			case 2:
				calAlarm.setTimeInMillis(System.currentTimeMillis());
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(2));
				prayerTimeInfo.timeIndex = 2;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(0);
				prayerTimeInfo.widgetLabel= "Dhur "+ prayerTimes.get(2) + ";Asr " + prayerTimes.get(3);
				break;

			case 3:
				calAlarm.setTimeInMillis(System.currentTimeMillis());
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(3));
				prayerTimeInfo.timeIndex = 3;
				// More than two hours before entry 3 still counts as period 2: entry 3 at 4:30 pm
				// with now at 2:00 pm is 2.5 h, so timeIndex becomes 2.
				if(calAlarm.getTimeInMillis() - calCurrent.getTimeInMillis() > 2 * 3600 * 1000)
					prayerTimeInfo.timeIndex = 2;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(2);
				prayerTimeInfo.widgetLabel= "Dhur "+ prayerTimes.get(2) + ";Asr " + prayerTimes.get(3);
				break;

			case 4:
				calAlarm.setTimeInMillis(System.currentTimeMillis());
				// Before entry 4 the alarm goes to entry 5; with more than 45 minutes left the
				// shown period stays at 3.
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(5));
				prayerTimeInfo.timeIndex = 5;
				if(calAlarm.getTimeInMillis() - calCurrent.getTimeInMillis() > 45 * 60 * 1000)
					prayerTimeInfo.timeIndex = 3;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(3);
				prayerTimeInfo.widgetLabel= "Asr "+ prayerTimes.get(3) + ";Magrib " + prayerTimes.get(5);
				break;

			case 5:
			case 6:
				calAlarm.setTimeInMillis(System.currentTimeMillis());
				calAlarm= timeToCalendar(calAlarm, prayerTimes.get(6));
				prayerTimeInfo.timeIndex = 6;
				if(calAlarm.getTimeInMillis() - calCurrent.getTimeInMillis() > 45 * 60 * 1000)
					prayerTimeInfo.timeIndex = 5;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(5);
				prayerTimeInfo.widgetLabel= "Magrib "+ prayerTimes.get(5) + ";Isha " + prayerTimes.get(6);
				break;
				
			case 7: //setalarm for midnight case
				// Starts from tomorrow's date and moves to tomorrow's entry 0, so the midnight
				// alarm leads straight into the next day's first time.
				calAlarm.setTimeInMillis(calTomorrow.getTimeInMillis());
				calAlarm = timeToCalendar(calAlarm, prayerTimesTomorrow.get(0));
				prayerTimeInfo.timeIndex = 6;
				prayerTimeInfo.currentAlarmString = prayerTimes.get(6);
				prayerTimeInfo.widgetLabel= "Isha "+ prayerTimes.get(6) + ";Midnight " + prayerTimes.get(7);
				break;
				
			default:
				break;
			}
			
			//Actual setting alarm work starts here
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with the same intent gives an equal PendingIntent each time, so
			// AlarmManager replaces the previous alarm instead of adding another.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WakefulAlarmReceiver.class), 0);
            // API 23+ fires exactly even in Doze; API 19 to 22 need setExact because set became
            // inexact there; older versions' set is already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), alarmIntent);
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), alarmIntent);
			else
				am.set(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), alarmIntent);
		} catch (Exception e) {}
		
		return prayerTimeInfo;
	}
	
	/**
	 * mode 0 updates, mode 1 deletes, and any other mode only opens and closes the store; errors
	 * are swallowed.
	 */
	public void setKeyValue(Context context, int mode, String key, String value){
		try {
			KeyValueDB db = new KeyValueDB(context);
			switch (mode) {
			case 0:
				db.updateValueByKey(key, value);
				break;

			case 1:
				db.deleteDataByKey(key);
				break;
				
			default:
				break;
			}
			db.close();
		} catch (Exception e) {}
	}
	
	public void shareApp(Context context, boolean isFB, String msg){
		
		try {
			String url= "https://play.google.com/store/apps/details?id="+context.getPackageName();
			
			// In this branch msg is not used: the store URL goes to the first activity whose
			// package starts with the prefix in the loop. If none is found, the URL opens in the
			// web sharer page instead.
			if (isFB){
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        shareIntent.putExtra(Intent.EXTRA_TEXT, url);

		        PackageManager pm = context.getPackageManager();
		        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		        boolean isInstalled = false;
		        for(final ResolveInfo app : activityList){
		            if((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")){
		                shareIntent.setPackage(app.activityInfo.packageName);
		                isInstalled = true; // set an item to check if app is installed
		                break;
		            }
		        }
		        
		        if (!isInstalled) {
		            String link_url = "https://www.facebook.com/sharer/sharer.php?u=" + url;
		            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
		        }

		        context.startActivity(shareIntent);
		        
			}else{
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
				shareIntent.putExtra(Intent.EXTRA_TEXT, url);
				context.startActivity(Intent.createChooser(shareIntent, "Share via"));
			}
		} catch (Exception e) {}
	}
	
	public void showConsentDialog(Context context, String title, String message, String[] btnLabel, CustomListener customListener){
		// A dialog that exists but is no longer showing is simply replaced without dismiss.
		if (messageDialog !=null && messageDialog.isShowing()){
			messageDialog.dismiss();
			messageDialog = null;
		}
	
		messageDialog= new MessageDialog(context, title, customListener, btnLabel, message, null);
		messageDialog.show();
	}
	
	public void showMessageDialog(Context context, String title, String message, String btnLabel, CustomListener customListener){
		if (messageDialog !=null && messageDialog.isShowing()){
			messageDialog.dismiss();
			messageDialog = null;
		}
	
		// Wraps the single label in an array so both show methods share one MessageDialog
		// constructor.
		messageDialog= new MessageDialog(context, title, customListener, new String[]{btnLabel}, message, null);
		messageDialog.show();
	}
	
	/**
	 * Zero-padded 24-hour "HH:mm"; hour 9, minute 5 gives "09:05".
	 */
	public String time2String(Calendar calDate) {
		String time = ((calDate.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + calDate.get(Calendar.HOUR_OF_DAY) : calDate.get(Calendar.HOUR_OF_DAY) + "")
					+ ((calDate.get(Calendar.MINUTE) < 10) ? ":0" + calDate.get(Calendar.MINUTE) : ":" + calDate.get(Calendar.MINUTE));
		return time;
	}
	
	public Calendar timeToCalendar(Calendar calCurrent, String prayerTime) {
		// Expects "hour:minute" and an am/pm word separated by one space. A pm hour below 12 gets
		// 12 added, so 12 pm stays 12, and 12 am is hour 0. Only hour and minute change; the date
		// and seconds are kept.
		String[] s = prayerTime.toString().split(" ");
		// Text without a space or colon throws ArrayIndexOutOfBoundsException, and non-numeric
		// parts throw NumberFormatException.
		String[] hourMinute = s[0].split(":");
		if (s[1].equalsIgnoreCase("am")) {
			calCurrent.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]) % 12);
		} else {
			int temp = Integer.parseInt(hourMinute[0]);
			temp = (temp < 12) ? temp + 12 : temp;
			calCurrent.set(Calendar.HOUR_OF_DAY, temp);
		}
		calCurrent.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));

		// Returns the same object that was passed in, so the argument and the result are one
		// calendar.
		return calCurrent;
	}
	
	public void updateWidget(Context context){
		try {
			String appWidgetStatus = getValueByKey(context, "APP_WIDGET");
			// Sends the refresh only when the stored flag is exactly "ENABLED";
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent first.
			if (appWidgetStatus != null && appWidgetStatus.equals("ENABLED")) {
				Intent intent = new Intent(context.getApplicationContext(),
						ArabicCalendarWidget.class);
				intent.setAction("update_calendar_widget");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				pendingIntent.send();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideSystemUI(Activity activity) {
		// SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, so older versions only hide the
		// navigation bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View view = activity.getWindow().getDecorView();
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			// API 11 and below take neither branch, so the flag keeps its value.
			IS_NAV_VISIABLE = false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
			IS_NAV_VISIABLE = false;
		}
	}

	/**
	 * Acts as a toggle. If the bar is marked visible, it hides it. Otherwise it sets only layout
	 * flags, so the bar returns while content still lays out behind it, and marks it visible.
	 */
	public void showSystemUI(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		if (IS_NAV_VISIABLE) {
			hideSystemUI(activity);
		} else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			IS_NAV_VISIABLE = true;
		}
	}
	
}
