package com.alrorex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.alrorex.helper.AdManager;
import com.alrorex.helper.AppUpdater;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.alrorex.quran.MyMediaPlayer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for the start and the tests: the device clock, storage, permissions and media,
 * and the app's three server settings pointed at the stand-in on 127.0.0.1.
 */
public class Host {
    /** The media player the app created last. */
    public static volatile ShadowMediaPlayer lastPlayer;
    /** What the app's media player read last. */
    public static volatile DataSource lastSource;

    /**
     * Android tells a player's OnPreparedListener about the preparation later, on the main
     * looper, even when it was set after a synchronous prepare (MediaPlayer.create); Robolectric
     * only calls the listener that is set at prepare time. This delivers it the Android way, once
     * the app has set the listener.
     */
    public static boolean deliverPrepared(long ms) throws InterruptedException {
        if (!waitFor(() -> lastPlayer != null && lastPlayer.getOnPreparedListener() != null, ms)) return false;
        lastPlayer.invokePreparedListener();
        return true;
    }

    /** The day whose prayer times dhakaToday gave. */
    private static java.util.Calendar today;

    /**
     * Sets the device clock to dhakaToday's day at the given "hh:mm AM" time, plus seconds. The
     * clock only moves forward; tests whose app classes are instrumented read it as
     * System.currentTimeMillis.
     */
    public static void setClockTo(String time, int seconds) {
        java.util.Calendar cal = (java.util.Calendar) today.clone();
        Util.getInstance().timeToCalendar(cal, time);
        cal.set(java.util.Calendar.SECOND, seconds);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        SystemClock.setCurrentTimeMillis(cal.getTimeInMillis());
    }

    /** A fresh process: the app's settings and singletons as on a new start. */
    public static String setUp() throws Exception {
        Config.COUNTRY_NAME = "";
        Config.CITY_NAME = "";
        Config.TIME_ZONE = 6L * 3600L * 1000L;
        Config.ASR_JURISTIC = 1;
        Config.METHOD = 3;
        Config.LATITUDE = 25.0d;
        Config.LONGITUDE = 89.0d;
        Config.SHOW_RAMADAN_TIME = 2;
        Config.IS_SETUPDONE = 0;
        Config.SHOW_PRAYER_TIME_PANEL = false;
        Config.SHOW_AD = true;
        Config.PURCHASE_STATUS = 0;
        for (Class<?> singleton : new Class<?>[]{Util.class, AdManager.class, AppUpdater.class, MyMediaPlayer.class}) {
            Constructor<?> constructor = singleton.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
        String address = StandInServer.start();
        Config.URL = address + "/index.php";
        Config.RATES_URL = address + "/convert?q=_CURRENCY_&compact=ultra&apiKey=YOUR_API_KEY";
        Config.TIMEZONE_URL = address + "/api/locations/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("bd");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            lastSource = source;
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        lastPlayer = null;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = shadow);
        return address;
    }

    /** Stores the prayer settings as the settings screen saves them: Dhaka, setup done, panel shown. */
    public static void storeDhakaSettings(Context context, int showRamadanTime) {
        Util.getInstance().setKeyValue(context, 0, "prayer_time_settings",
                "21600000,3,Bangladesh,Dhaka,23.8103,90.4125,1,-1,1,1," + showRamadanTime);
    }

    /** Dhaka settings stored and loaded, as the calendar screen loads them; today's times there. */
    public static java.util.ArrayList<String> dhakaToday(Context context) {
        storeDhakaSettings(context, 2);
        Util.getInstance().initPrayerTimeSettings(context);
        today = java.util.Calendar.getInstance();
        return Util.getInstance().getDefaultPrayerTimesForDate(context, (java.util.Calendar) today.clone(), new int[7]);
    }

    /** Runs the main looper and lets background tasks finish, for about ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** Runs the main looper until the condition holds; false when it did not within ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1000000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
