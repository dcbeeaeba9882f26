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

import com.alrorex.helper.Config;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Instant;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for the start and the tests: the device clock, storage, permissions and media,
 * and the app's three server settings pointed at the stand-in on 127.0.0.1.
 */
public class Host {

    public static String setUp() throws Exception {
        String address = StandInServer.start();
        Config.URL = address + "/index.php";
        Config.RATES_URL = address + "/convert?q=_CURRENCY_&compact=ultra&apiKey=YOUR_API_KEY";
        Config.TIMEZONE_URL = address + "/api/locations/";
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("bd");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return address;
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
