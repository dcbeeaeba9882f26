/*
 * Home-screen widget provider that shows a converted date and the next two prayer labels and
 * times. Broadcasts arrive in onReceive, which stores the widget's enabled state under the
 * APP_WIDGET key and, for update-type actions, calls update to rebuild the views. update takes
 * prayer text from Util.setAlarmForPrayer and the date from getCurrentOtherDate, which reads
 * today's cell from BanglaCalendar.getCalendar and renders its month, day and year with
 * getFormattedNumber. Each broadcast also sets the shared Config.DEFAULT_FONT.
 */
package com.alrorex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import com.alrorex.banglacalendar.BanglaCalendar;
import com.alrorex.banglacalendar.CalendarActivity;
import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.alrorex.prayer.PrayerTimeInfo;

import java.util.Calendar;

public class ArabicCalendarWidget extends AppWidgetProvider {
    private String TAG = "@ArabicCalendarWidget";
    /**
     * Reassigned on every broadcast in onReceive; update builds and pushes its own separate
     * RemoteViews.
     */
    private RemoteViews remoteViews;

    /**
     * Overrides AppWidgetProvider.onReceive without calling super, so the framework's
     * onUpdate/onEnabled/onDisabled dispatch does not run and actions are matched here by
     * substring. A null action throws at equals and is swallowed by the catch, as is any failure
     * in update.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String intentAction = intent.getAction();
            Util.getInstance().printLog(TAG, "onReceive(): " + intentAction);
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.arabic_calendar_widget);
            Config.DEFAULT_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/SolaimanLipiNormal.ttf");
            // Custom action broadcast by MyCalendarService every five minutes; it refreshes the
            // views without changing the stored state.
            if (intentAction.equals("update_calendar_widget")) {
                update(context);
            } else if (intentAction.contains("APPWIDGET_ENABLED") ||  intentAction.contains("APPWIDGET_UPDATE")) {
                // MyCalendarService sends refresh broadcasts only while this stored value is
                // ENABLED.
                Util.getInstance().setKeyValue(context, 0, "APP_WIDGET", "ENABLED");
                update(context);
            }else if (intentAction.contains("APPWIDGET_DISABLED")) {
                Util.getInstance().setKeyValue(context, 0, "APP_WIDGET", "DISABLED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label is expected as two "label time" pairs joined by ';', each split at its first
     * space: "A 5:00;B 12:10" gives label A, time 5:00 and label B, time 12:10. With timeIndex -1
     * the text is empty, parsing throws and the catch shows '-' times and blank labels.
     */
    private void update(Context context){
        PrayerTimeInfo pti = Util.getInstance().setAlarmForPrayer(context);
        String time = pti.timeIndex > -1 ? pti.widgetLabel: "";
        String currentDate = getCurrentOtherDate(context);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.arabic_calendar_widget);
        views.setTextViewText(R.id.widgetDate, currentDate);
        try {
            String[] times = time.split(";");
            String nextPrayerLabel = times[0].substring(0, times[0].indexOf(" "));
            String nextPrayerTime = times[0].substring(times[0].indexOf(" ") + 1);
            String nextPrayerLabel2 = times[1].substring(0, times[1].indexOf(" "));
            String nextPrayerTime2 = times[1].substring(times[1].indexOf(" ") + 1);

            views.setTextViewText(R.id.widgetPrayerTime1, nextPrayerTime);
            views.setTextViewText(R.id.widgetPrayerTime2, nextPrayerTime2);
            views.setTextViewText(R.id.widgetPrayerLabel1, nextPrayerLabel);
            views.setTextViewText(R.id.widgetPrayerLabel2, nextPrayerLabel2);
        }catch (Exception e){
            e.printStackTrace();
            views.setTextViewText(R.id.widgetPrayerTime1, "-");
            views.setTextViewText(R.id.widgetPrayerTime2, "-");
            views.setTextViewText(R.id.widgetPrayerLabel1, "");
            views.setTextViewText(R.id.widgetPrayerLabel2, "");
        }

        Intent clickIntent = new Intent(context, CalendarActivity.class);
        PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, 0);
        views.setOnClickPendingIntent(R.id.widgetClickable, clickPI);
        // Addressing the provider's ComponentName replaces the views of every placed instance of
        // this widget.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(
                context, ArabicCalendarWidget.class), views);
    }

    /**
     * The year table is read at [Gregorian month][day - 1], and the cell splits on '-' into year,
     * 1-based month and day. The month picks from the twelve-entry table, and the numbers go
     * through getFormattedNumber. Any exception returns the last value assigned, "-" if the lookup
     * itself failed.
     */
    private String getCurrentOtherDate(Context context){
        String otherDate = "-";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            BanglaCalendar banglaCalendar = new BanglaCalendar(context);
            String[][] calendar = banglaCalendar.getCalendar(cal.get(Calendar.YEAR), false);
            String[] parsedDate = calendar[cal.get(Calendar.MONTH)][cal.get(Calendar.DATE) - 1].split("-");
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

            otherDate = otherDate.substring(0, otherDate.indexOf(";"));
        }catch (Exception e){}

        return otherDate;
    }

    /**
     * Takes digits from least to most significant and prepends the matching entry of numbers, so
     * 1425 yields the glyphs for 1, 4, 2, 5 in that order. Zero and negative input skip the loop
     * and return an empty string.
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
