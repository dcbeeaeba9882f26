/*
 * Exercises the calendar screen end to end: start builds and shows CalendarActivity from a
 * launcher intent, and each test then clicks, long-clicks or swipes views. It reads back titles,
 * grid cells, backgrounds, dialogs, started intents and values stored through Util. Grid cells are
 * reached both by position through cell and by id, since each cell's id is its day number. Stored
 * keys such as is_arabic, prayer_time_settings and PURCHASE_STATUS carry state across a destroy
 * and a second start, which several tests use to check that a choice is remembered. Background
 * work is awaited with Host.settle or Host.waitFor before the screen is read.
 */
package com.alrorex.banglacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.Host;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;
import com.alrorex.prayer.PrayTime;
import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.widget.MyCalendarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    /**
     * Upper-case month names in Calendar.MONTH order (zero-based), matching the Gregorian form of
     * monthTitle1; shownMonth and gregorianTitle both index this array.
     */
    private static final String[] G_MONTHS = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
            "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private ActivityController<CalendarActivity> controller;

    private CalendarActivity start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // visible() attaches the screen to a window, so clicks and dispatched touch events reach
        // its views.
        controller = Robolectric.buildActivity(CalendarActivity.class, intent).create().start().resume().visible();
        Host.settle(300);
        return controller.get();
    }

    private static String text(CalendarActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Cell r*7+c of the grid, by position (the screen gives cells their day as id). */
    private static LinearLayout cell(CalendarActivity a, int index) {
        int[] rows = {R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
        // Six rows of seven. For example, index 20 is row 20/7 = 2 (R.id.row2), child 20%7 = 6.
        return (LinearLayout) ((ViewGroup) a.findViewById(rows[index / 7])).getChildAt(index % 7);
    }

    private static String bottom(CalendarActivity a, int index) {
        return ((TextView) cell(a, index).findViewById(R.id.cell_bl)).getText().toString();
    }

    private static int background(View v) {
        // The resource id the drawable was inflated from, compared against R.drawable constants to
        // tell today, selected and national-day cells apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String gregorianTitle(Calendar cal) {
        return G_MONTHS[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
    }

    /** The first day of the Gregorian month that the screen shows. */
    private static Calendar shownMonth(CalendarActivity a) {
        // Parses a title such as "MAY 2026" into year 2026 and month index 4, on day 1. This only
        // works while the title is Gregorian, so callers first store is_arabic as "0".
        String[] title = text(a, R.id.monthTitle1).split(" ");
        Calendar shown = Calendar.getInstance();
        shown.set(Integer.parseInt(title[1]), java.util.Arrays.asList(G_MONTHS).indexOf(title[0]), 1);
        return shown;
    }

    @Test
    public void opensOnTheCurrentBanglaMonthWithGregorianDatesBelow() throws Exception {
        CalendarActivity a = start();
        Calendar today = Calendar.getInstance();
        String[] gMonths = {"January", "February", "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"};
        assertTrue(text(a, R.id.monthTitle2).contains(gMonths[today.get(Calendar.MONTH)]));
        int todayCells = 0;
        // 42 covers every cell of the six-by-seven grid, including days spilling over from
        // neighbouring months, and each must show a Gregorian date.
        for (int i = 0; i < 42; i++) {
            if (background(cell(a, i)) == R.drawable.rounded_rectangle_current_date_bg) {
                todayCells++;
                assertEquals("" + today.get(Calendar.DAY_OF_MONTH), bottom(a, i));
                assertEquals(a.getResources().getColor(R.color.text_current_date),
                        ((TextView) cell(a, i).findViewById(R.id.cell_top)).getCurrentTextColor());
            }
            assertFalse(bottom(a, i).isEmpty());
        }
        // Exactly one cell carries today's background.
        assertEquals(1, todayCells);
        // Bangla digits on top
        assertTrue(((TextView) cell(a, 20).findViewById(R.id.cell_top)).getText().toString().matches("[০-৯]+"));
    }

    @Test
    public void titleTapSwitchesToGregorianAndIsRemembered() throws Exception {
        CalendarActivity a = start();
        a.findViewById(R.id.calendar_title).performClick();
        Calendar today = Calendar.getInstance();
        assertEquals(gregorianTitle(today), text(a, R.id.monthTitle1));
        // The title tap stores the choice as is_arabic "0", and the restart below must read it
        // back and open in Gregorian again.
        assertEquals("0", Util.getInstance().getValueByKey(context, "is_arabic"));

        controller.pause().stop().destroy();
        CalendarActivity again = start();
        assertEquals(gregorianTitle(today), text(again, R.id.monthTitle1));
    }

    @Test
    public void arrowsMoveByMonthAndSwipesByMonthOrYear() throws Exception {
        // Stored before start so the first title is already Gregorian and shownMonth can parse it.
        Util.getInstance().setKeyValue(context, 0, "is_arabic", "0");
        CalendarActivity a = start();
        Calendar shown = shownMonth(a);

        a.findViewById(R.id.rightArrow).performClick();
        shown.add(Calendar.MONTH, 1);
        assertEquals(gregorianTitle(shown), text(a, R.id.monthTitle1));

        a.findViewById(R.id.leftArrow).performClick();
        a.findViewById(R.id.leftArrow).performClick();
        shown.add(Calendar.MONTH, -2);
        assertEquals(gregorianTitle(shown), text(a, R.id.monthTitle1));

        // An upward vertical swipe is expected to move a whole year, while a leftward horizontal
        // swipe moves a single month.
        swipe(a, 0, -400);
        shown.add(Calendar.YEAR, 1);
        assertEquals(gregorianTitle(shown), text(a, R.id.monthTitle1));

        swipe(a, -400, 0);
        shown.add(Calendar.MONTH, 1);
        assertEquals(gregorianTitle(shown), text(a, R.id.monthTitle1));
    }

    private static void swipe(CalendarActivity a, float dx, float dy) {
        View main = a.findViewById(R.id.main);
        // Touch down at (500, 800), then five moves 10 ms apart, each covering another fifth of
        // the distance, then up at 50 ms. With dy = -400 the moves reach y = 720, 640, 560, 480,
        // 400.
        long t = SystemClock.uptimeMillis();
        float x = 500, y = 800;
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void yearJumpRefusesAnEmptyFieldAndJumps() throws Exception {
        Util.getInstance().setKeyValue(context, 0, "is_arabic", "0");
        CalendarActivity a = start();
        // Kept because a year jump changes only the year and leaves the shown month as it was.
        String month = text(a, R.id.monthTitle1).split(" ")[0];
        a.findViewById(R.id.calendar_title).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YearJumpDialog);

        // Tapping OK on an empty field shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("Field can not be empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextYear)).setText("2030");
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(month + " 2030", text(a, R.id.monthTitle1));
    }

    @Test
    public void tappingADayShowsItsPrayerTimes() throws Exception {
        Host.storeDhakaSettings(context, 2);
        Util.getInstance().setKeyValue(context, 0, "is_arabic", "0");
        CalendarActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.prayerTimeLayout).getVisibility());
        Calendar shown = shownMonth(a);
        // The cell's id is its day number. Day 1 is skipped when it is today, because today's cell
        // keeps its current-date background instead of taking the selected one.
        int day = background(a.findViewById(1)) == R.drawable.rounded_rectangle_current_date_bg ? 2 : 1;

        View dayCell = a.findViewById(day);
        dayCell.performClick();
        Host.settle(100);
        assertEquals(R.drawable.rounded_rectangle_selected_date_bg, background(dayCell));

        // The expected times are recomputed with these PrayTime settings and the coordinates
        // below. The test takes these to be what storeDhakaSettings stored, so any change there
        // must be mirrored here.
        PrayTime pt = new PrayTime();
        pt.setTimeFormat(PrayTime.TIME12);
        pt.setCalcMethod(3);
        pt.setAsrJuristic(PrayTime.HANAFI);
        pt.setAdjustHighLats(PrayTime.ANGLE_BASED);
        pt.tune(new int[]{-1, 0, 0, 0, 0, 1, 0});
        // Calendar.MONTH is zero-based, so 1 is added for getDatePrayerTimes.
        ArrayList<String> expected = pt.getDatePrayerTimes(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1, day,
                23.8103, 90.4125, 6);
        assertEquals(expected.get(0), text(a, R.id.fajr));
        assertEquals(expected.get(3), text(a, R.id.asr));
        assertEquals(expected.get(6), text(a, R.id.isha));
        // With settings stored as storeDhakaSettings(context, 2) the fasting bar stays hidden,
        // whereas the tests that pass 0 see it.
        assertEquals(View.GONE, a.findViewById(R.id.ramadanDurationContainer).getVisibility());
    }

    @Test
    public void todaysCurrentPrayerIsDrawnInBlackAndTheFastingBarShows() throws Exception {
        Host.storeDhakaSettings(context, 0);
        CalendarActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ramadanDurationContainer).getVisibility());
        assertTrue(text(a, R.id.textRamadanDuration).startsWith("Today's Fasting: "));
        int[] times = {R.id.fajr, R.id.sunrize, R.id.dhuhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha, R.id.midnight};
        int black = 0;
        for (int id : times) {
            if (((TextView) a.findViewById(id)).getCurrentTextColor() == android.graphics.Color.BLACK) black++;
        }
        // none between the night's midpoint and midnight, when no prayer is current
        assertEquals(Util.getInstance().setAlarmForPrayer(context).timeIndex > -1 ? 1 : 0, black);
    }

    private static float weight(CalendarActivity a, int id) {
        // The passed and remaining parts of the fasting bar are sized by layout weight, so their
        // weights show how much of the fast is over.
        return ((LinearLayout.LayoutParams) a.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void fastingBarOfAnotherGregorianMonthIsNotTodays() throws Exception {
        Host.storeDhakaSettings(context, 0);
        Util.getInstance().setKeyValue(context, 0, "is_arabic", "0");
        CalendarActivity a = start();
        // a past month's fast has passed in full, whatever its day of the month
        a.findViewById(R.id.leftArrow).performClick();
        // Day 28 exists in every Gregorian month, so this click always lands on a real day of the
        // previous month.
        a.findViewById(28).performClick();
        assertTrue(weight(a, R.id.ramadanTimePassed) > 0);
        assertEquals(0f, weight(a, R.id.ramadanTimeRemains), 0f);

        a.findViewById(R.id.rightArrow).performClick();
        a.findViewById(R.id.rightArrow).performClick();
        // Two right arrows go from the previous month to the next one; a future day's fast has not
        // begun, so none of it has passed.
        a.findViewById(1).performClick();
        assertEquals(0f, weight(a, R.id.ramadanTimePassed), 0f);
        assertTrue(weight(a, R.id.ramadanTimeRemains) > 0);
    }

    @Test
    public void nationalDaysAreFetchedStoredHighlightedAndListed() throws Exception {
        Host.storeDhakaSettings(context, 2);
        Util.getInstance().setKeyValue(context, 0, "is_arabic", "0");
        CalendarActivity a = start();
        // Polls up to 5000 ms for the stored key, which takes the form CE:country:yyyy-MM-dd.
        // January 26 is checked to stay absent, so only the fetched days are stored.
        assertTrue(Host.waitFor(() -> Util.getInstance().getValueByKey(context, "CE:Bangladesh:2026-12-16") != null, 5000));
        assertTrue(Util.getInstance().getValueByKey(context, "CE:Bangladesh:2026-12-16").contains("Victory Day"));
        assertNull(Util.getInstance().getValueByKey(context, "CE:Bangladesh:2026-01-26"));

        // to December 2026
        Calendar shown = shownMonth(a);
        // Signed month distance to December 2026. For example, from May 2026 it is 0*12 + (11-4) =
        // 7 right clicks, and from March 2027 it is -12 + 9 = -3, giving 3 left clicks.
        int months = (2026 - shown.get(Calendar.YEAR)) * 12 + (11 - shown.get(Calendar.MONTH));
        for (int i = 0; i < Math.abs(months); i++) {
            a.findViewById(months > 0 ? R.id.rightArrow : R.id.leftArrow).performClick();
        }
        assertEquals("DECEMBER 2026", text(a, R.id.monthTitle1));
        View victoryDay = a.findViewById(16);
        assertEquals(R.drawable.important_national_date_bg, background(victoryDay));
        // Day 10 is a control: a day without a stored event keeps its ordinary background.
        assertTrue(background(a.findViewById(10)) != R.drawable.important_national_date_bg);

        victoryDay.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.alrorex.helper.CalendarEventsDialog);
        // Tapping a highlighted day opens the events dialog, titled with the Gregorian month and
        // day.
        assertEquals("On December 16", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("Victory Day"));
    }

    @Test
    public void timetableListsTheMonthAndOpensPrayerSettings() throws Exception {
        Host.storeDhakaSettings(context, 2);
        CalendarActivity a = start();
        a.findViewById(R.id.btnPrayerTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RamadanTimeDialog);
        ListView list = dialog.findViewById(R.id.ramadanTimingList);
        assertTrue(list.getAdapter().getCount() >= 29);
        assertEquals("Dhaka, Bangladesh", ((TextView) dialog.findViewById(R.id.locationInfo)).getText().toString());

        // Tapping the location line closes the timetable and opens the prayer settings screen.
        dialog.findViewById(R.id.locationInfo).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PrayerTimeSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The device's geocoding service, answering with the addresses the test gives. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so the test fills it before the location fix arrives. getFromLocation ignores
         * its coordinates and returns this list as it is.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = HostGeocoder.class)
    public void aLocationFixIsGeocodedSavedAndRedrawn() throws Exception {
        // The permission and an enabled GPS provider let the screen register for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        address.setCountryName("Bangladesh");
        address.setLocality("Chittagong");
        address.setLatitude(22.3569);
        address.setLongitude(91.7832);
        HostGeocoder.addresses = java.util.Collections.singletonList(address);
        Host.storeDhakaSettings(context, 2);
        CalendarActivity a = start();
        // Dhaka's Fajr is kept so the test can check that the new coordinates changed the shown
        // times.
        String dhakaFajr = text(a, R.id.fajr);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.3569);
        fix.setLongitude(91.7832);
        shadowOf(lm).simulateLocation(fix);
        Host.settle(200);

        String saved = Util.getInstance().getValueByKey(context, "prayer_time_settings");
        assertNotNull(saved);
        // The saved settings are comma-separated, with the country at field 2, the city at 3 and
        // the latitude at 4. Config's static fields are updated to match.
        String[] fields = saved.split(",");
        assertEquals("Bangladesh", fields[2]);
        assertEquals("Chittagong", fields[3]);
        assertEquals(22.3569, Double.parseDouble(fields[4]), 1e-9);
        assertEquals(91.7832, Config.LONGITUDE, 1e-9);
        assertEquals("Chittagong", Config.CITY_NAME);
        assertFalse(dhakaFajr.equals(text(a, R.id.fajr)));

        controller.pause().stop().destroy();
        // Destroying the screen must unregister every location listener it added.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shareHelpWebsiteAndExit() throws Exception {
        CalendarActivity a = start();
        a.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.alrorex.banglacalendar"));

        a.findViewById(R.id.btnFacebook).performClick();
        // The Facebook button opens a sharer link carrying the app's link.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));

        a.findViewById(R.id.iconMuthoSoft).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        a.findViewById(R.id.btnHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof com.alrorex.helper.HelpDialog);
        help.findViewById(R.id.btnReturn).performClick();
        assertFalse(help.isShowing());

        // Going back finishes the screen and starts MyCalendarService.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyCalendarService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theSecondHandTurnsEverySecond() throws Exception {
        CalendarActivity a = start();
        View hand = a.findViewById(R.id.imgsecond);
        assertTrue(Host.waitFor(() -> hand.getAnimation() != null, 3000));
        android.view.animation.Animation first = hand.getAnimation();
        // A new Animation object within 3000 ms shows the hand is re-animated on each tick, not
        // given one long animation.
        assertTrue(Host.waitFor(() -> hand.getAnimation() != first, 3000));

        // closed by its exit button, the screen's hand stops
        a.findViewById(R.id.btnExit).performClick();
        controller.pause().stop().destroy();
        // The 100 ms settle lets any tick already under way land before the last animation is
        // recorded.
        Host.settle(100);
        android.view.animation.Animation last = hand.getAnimation();
        Host.settle(1500);
        assertTrue(hand.getAnimation() == last);
    }

    @Test
    public void tabledBanglaYearsEndTheDayBeforeTheNextBegins() {
        BanglaCalendar bc = new BanglaCalendar(context);
        // For each tabled year, the last Chaitra entry (month 11) is a "year-month-day" string.
        // The next Gregorian day is built in the same unpadded form and must equal the first day
        // of the following Bangla year. Calendar months are zero-based, hence the -1 and +1.
        for (int year = 1360; year <= 1394; year++) {
            String[][] thisYear = bc.getCalendar(year, true);
            String[] chaitra = thisYear[11];
            String[] last = chaitra[chaitra.length - 1].split("-");
            Calendar next = Calendar.getInstance();
            next.set(Integer.parseInt(last[0]), Integer.parseInt(last[1]) - 1, Integer.parseInt(last[2]));
            next.add(Calendar.DATE, 1);
            String nextDay = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-" + next.get(Calendar.DATE);
            assertEquals("after " + year, bc.getCalendar(year + 1, true)[0][0], nextDay);
        }
    }

    @Test
    public void anOfferedUpdateOpensTheGivenLink() throws Exception {
        CalendarActivity a = start();
        // The update offer arrives in the background, so the test waits up to 5000 ms for a
        // MessageDialog. "Later" is the first button and the second opens the store link.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.alrorex.helper.MessageDialog, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update App", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.buttons);
        assertEquals("Later", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.alrorex.banglacalendar", store.getDataString());

        // setup is not done, so the national days that follow are not stored
        Host.settle(1000);
        assertNull(Util.getInstance().getValueByKey(context, "CE:Bangladesh:2026-12-16"));
    }

    private static boolean bannerShown(CalendarActivity a) {
        ViewGroup ads = a.findViewById(R.id.adViewContainer);
        // A banner counts as shown only when the container is visible and holds exactly one child,
        // which is an AdView.
        return ads.getVisibility() == View.VISIBLE && ads.getChildCount() == 1
                && ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView;
    }

    @Test
    public void theAdFreePurchaseStaysUnpaidSoAdsStayAfterARestart() throws Exception {
        CalendarActivity a = start();
        assertTrue(Host.waitFor(() -> bannerShown(a), 2000));
        // the banner's load is counted by the app's server
        assertTrue(Host.waitFor(() -> standin.StandInServer.AD_EVENTS.containsKey("banner/loaded"), 5000));
        a.findViewById(R.id.btnAdfree).performClick();
        Host.settle(100);
        // PURCHASE_STATUS stays "0" after the ad-free button is tapped, since no paid purchase is
        // reported.
        assertEquals("0", Util.getInstance().getValueByKey(context, "PURCHASE_STATUS"));

        controller.pause().stop().destroy();
        // AdManager is reached through a shared instance, so it is reset before the second start.
        // The restarted screen must then load its own banner and still offer the ad-free button.
        com.alrorex.helper.AdManager.getInstance().reset();
        CalendarActivity again = start();
        assertTrue(Config.SHOW_AD);
        assertTrue(Host.waitFor(() -> bannerShown(again), 2000));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnAdfree).getVisibility());
    }

    @Test
    public void anInterstitialIsShownAgainAfterTheFirst() throws Exception {
        CalendarActivity a = start();
        // A baseline is read so that only interstitial loads during this test are counted.
        int before = standin.StandInServer.AD_EVENTS.getOrDefault("intersti/loaded", 0);
        // Eight month moves with 50 ms settles; at least two loads are expected, one for the first
        // interstitial and one to replace it once shown.
        for (int i = 0; i < 8; i++) {
            a.findViewById(R.id.rightArrow).performClick();
            Host.settle(50);
        }
        // each shown ad is used up, and a new one is loaded for the next
        assertTrue(Host.waitFor(() -> standin.StandInServer.AD_EVENTS.getOrDefault("intersti/loaded", 0) >= before + 2, 5000));
    }

    @Test
    public void aPaidPurchaseHidesTheAdsAndTheButton() throws Exception {
        CalendarActivity a = start();
        // test code only: the store reports the app's ad-free purchase
        new com.alrorex.billing.HandleBilling(a).onPurchasesUpdated(com.android.billingclient.api.BillingClient.BillingResponse.OK,
                java.util.Collections.singletonList(new com.android.billingclient.api.Purchase("banglacalendar20190622", "signature")));
        // A purchase reported as OK hides both the ad container and the ad-free button at once.
        assertEquals(View.GONE, a.findViewById(R.id.btnAdfree).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.adViewContainer).getVisibility());

        controller.pause().stop().destroy();
        CalendarActivity again = start();
        // After a restart, Config.SHOW_AD is false and no ad is shown, so the purchase is
        // remembered beyond the screen that received it.
        assertFalse(Config.SHOW_AD);
        assertEquals(View.GONE, again.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btnAdfree).getVisibility());
    }
}
