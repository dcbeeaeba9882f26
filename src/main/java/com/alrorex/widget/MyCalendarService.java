/*
 * Background service that, every five minutes on a Handler created in onCreate, re-runs
 * Util.setAlarmForPrayer. While the stored APP_WIDGET value is ENABLED, it broadcasts the
 * update_calendar_widget action to ArabicCalendarWidget. The loop starts in onCreate and stops in
 * onDestroy; onStartCommand asks to be recreated if killed, and onTaskRemoved schedules a restart
 * alarm. getCurrentOtherDate caches today's combined date text under TODAY-A-DATE and rebuilds it
 * only when the stored timestamp falls on another day.
 */
package com.alrorex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.alrorex.banglacalendar.BanglaCalendar;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.alrorex.prayer.PrayerTimeInfo;

import java.util.Calendar;

public class MyCalendarService extends Service {
    /**
     * 5 × 60 × 1000 = 300000 ms, the delay between passes of the runnable.
     */
    private final int runTime = 5 * 60 * 1000;
    private Runnable runnable;
    private Handler handler;
    private PendingIntent pending;
    private Intent updateWidget;
    private PrayerTimeInfo pti;
    private static String TAG = "@MyCalendarService";

    public MyCalendarService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                try {
                    pti = Util.getInstance().setAlarmForPrayer(MyCalendarService.this);
                    String appWidgetStatus = Util.getInstance().getValueByKey(MyCalendarService.this, "APP_WIDGET");
                    if(appWidgetStatus != null && appWidgetStatus.equals("ENABLED")) {
                        updateWidget = new Intent(getApplicationContext(), ArabicCalendarWidget.class);
                        updateWidget.setAction("update_calendar_widget");
                        // With the prayer panel hidden, the label becomes the date pair with "; "
                        // collapsed to ';', so "<a>; <b>" turns into "<a>;<b>". The widget's
                        // update() recomputes its own text from the action alone.
                        if (!Config.SHOW_PRAYER_TIME_PANEL) {
                            pti.widgetLabel = getCurrentOtherDate().replace("; ", ";");
                            updateWidget.putExtra("widgetDate", "");
                            updateWidget.putExtra("widgetPrayerTime", pti.widgetLabel);

                        } else {
                            if (pti.timeIndex > -1) {
                                updateWidget.putExtra("widgetDate", getCurrentOtherDate());
                            }
                        }
                        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier
                        // PendingIntent matching this intent so the new extras are carried; send()
                        // delivers the broadcast at once.
                        pending = PendingIntent.getBroadcast(getApplicationContext(), 0, updateWidget, PendingIntent.FLAG_CANCEL_CURRENT);
                        pending.send();
                    }
                } catch (Exception e) {
                }
                // Reposted outside the try, so a pass that throws still schedules the next one
                // 300000 ms later.
                handler.postDelayed(runnable, runTime);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removing the posted runnable ends the loop; otherwise the Handler would keep running
            // it after the service is gone.
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * START_STICKY makes the system recreate the service after killing it. This override does not
     * call super, so the onStart above is not reached from here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * When the app's task is removed, a one-shot alarm 100 ms later on the elapsed-realtime clock
     * starts this service again. Request code 1 keeps this PendingIntent apart from the code-0
     * broadcast one. ELAPSED_REALTIME does not wake a sleeping device.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        final AlarmManager restartServiceIntent = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent service = new Intent(getApplicationContext(), getClass());
        service.setPackage(getPackageName());
        restartServiceIntent.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, PendingIntent.getService(getApplicationContext(), 1, service, PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Reuses the cache only when its trailing millis fall on today's year, month and day; a
     * missing value, an unparsable suffix or another day regenerates it. The result drops the
     * final ";<millis>", so "<a>; <b>;<millis>" returns "<a>; <b>". An exception leaves otherDate
     * at its last value, which is null when nothing was cached.
     */
    private String getCurrentOtherDate(){
        String otherDate = "-";
        try {
            boolean generatedAgain = true;
            // cached as "<bangla date>; <english date>;<millis>"
            otherDate = Util.getInstance().getValueByKey(MyCalendarService.this, "TODAY-A-DATE");

            Calendar calNow = Calendar.getInstance();
            calNow.setTimeInMillis(System.currentTimeMillis());

            if(otherDate != null){
                try {
                    Calendar calSaved = Calendar.getInstance();
                    calSaved.setTimeInMillis(Long.parseLong(otherDate.substring(otherDate.lastIndexOf(";") + 1)));
                    // The saved day is compared with today by year, month and day.
                    generatedAgain = !(calSaved.get(Calendar.DATE) == calNow.get(Calendar.DATE)
                            && calSaved.get(Calendar.MONTH) == calNow.get(Calendar.MONTH)
                            && calSaved.get(Calendar.YEAR) == calNow.get(Calendar.YEAR));
                } catch (Exception e) {
                    generatedAgain = true;
                }
            }

            if(generatedAgain) {
                BanglaCalendar banglaCalendar = new BanglaCalendar(this);
                String[][] calendar = banglaCalendar.getCalendar(calNow.get(Calendar.YEAR), false);
                // The cell splits on '-' into year, 1-based month and day, hence the -1 when
                // indexing the twelve-entry table below.
                String[] parsedDate = calendar[calNow.get(Calendar.MONTH)][calNow.get(Calendar.DATE) - 1].split("-");
                otherDate = new String[]{"\u09ac\u09c8\u09b6\u09be\u0996",
                        "\u099c\u09cd\u09af\u09c8\u09b7\u09cd\u09a0",
                        "\u0986\u09b7\u09be\u09dd",
                        "\u09b6\u09cd\u09b0\u09be\u09ac\u09a3",
                        "\u09ad\u09be\u09a6\u09cd\u09b0",
                        "\u0986\u09b6\u09cd\u09ac\u09bf\u09a8",
                        "\u0995\u09be\u09b0\u09cd\u09a4\u09bf\u0995",
                        "\u0985\u0997\u09cd\u09b0\u09be\u09b9\u09be\u09df\u09a3",
                        "\u09aa\u09cc\u09b7",
                        "\u09ae\u09be\u0998",
                        "\u09ab\u09be\u09b2\u09cd\u0997\u09c1\u09a8",
                        "\u099a\u09c8\u09a4\u09cd\u09b0"}[Integer.parseInt(parsedDate[1]) - 1]
                        + " " + getFormattedNumber(Integer.parseInt(parsedDate[2])) + ", " + getFormattedNumber(Integer.parseInt(parsedDate[0]));

                // Calendar.MONTH is 0-based, so it indexes the English names directly, appending
                // "; <Month> <day>, <year>".
                otherDate += "; " + new String[]{"January",
                        "February",
                        "March",
                        "April",
                        "May",
                        "June",
                        "July",
                        "August",
                        "September",
                        "October",
                        "November",
                        "December"}[calNow.get(Calendar.MONTH)] +
                        " " + calNow.get(Calendar.DATE) + ", " + calNow.get(Calendar.YEAR);
                // The next call parses this suffix to decide whether the cached text is still
                // today's.
                otherDate += ";" + calNow.getTimeInMillis();
                Util.getInstance().setKeyValue(MyCalendarService.this, 0, "TODAY-A-DATE", otherDate);
            }
            otherDate = otherDate.substring(0, otherDate.lastIndexOf(";"));
        }catch (Exception e){}
        return otherDate;
    }

    /**
     * Builds the digit string right to left from number % 10, so 27 gives the glyphs for 2 then 7.
     * Zero or negative input returns an empty string.
     */
    public String getFormattedNumber(int number){
        String[] numbers = {"০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯"};
        String[] eng = {"\u0660" + "\u200e", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"};

        int index = 0;
        String formattedNumber = "";
        while(number > 0){
            index = number % 10;
            formattedNumber = numbers[index] + "" +formattedNumber;
            number = number/10;
        }
        return formattedNumber;

    }

}
