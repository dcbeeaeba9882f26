/*
 * Exercises the currency converter screen end to end under Robolectric, with rates and saved pairs
 * kept in Util's key-value store. Each test starts the activity through its full lifecycle, drives
 * the two currency spinners, the amount field and the saved list, then checks both the displayed
 * text and the stored keys. Rates are stored under CONVERSION_RATE:FROM/TO as the rate and a
 * millisecond timestamp, and saved pairs under SAVED_CONVERSION:FROM/TO as rate, timestamp and
 * amount, all separated by semicolons. Results that arrive in the background are awaited with
 * Host.waitFor for up to 5000 ms rather than asserted at once.
 */
package com.alrorex.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorex.Host;
import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConversionActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The 100 ms settle gives the spinners and the initial text time to fill before a test reads
     * them.
     */
    private CurrencyConversionActivity start() throws Exception {
        CurrencyConversionActivity a = Robolectric.buildActivity(CurrencyConversionActivity.class).create().start().resume().visible().get();
        Host.settle(100);
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches each offered Currency by its code, selects it and settles 100 ms so the selection's
     * effect shows. A code that is not offered fails the test, with the code as the message.
     */
    private static void pick(CurrencyConversionActivity a, int spinner, String code) throws Exception {
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (((Currency) s.getItemAtPosition(i)).CURRENCY_CODE.equals(code)) {
                s.setSelection(i);
                Host.settle(100);
                return;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void twoCurrenciesAndAnAmountAreConvertedAtTheFetchedRate() throws Exception {
        CurrencyConversionActivity a = start();
        assertEquals(16, ((Spinner) a.findViewById(R.id.simpleSpinner1)).getCount());
        // The default pair is USD to BDT; its rate reaches the label only after the background
        // request, hence the wait.
        assertTrue(Host.waitFor(() -> text(a, R.id.rateAt).equals("1 USD = 117 BDT"), 5000));
        // The fetch also caches the rate, as 117.0 followed by a semicolon and the fetch time.
        assertTrue(Util.getInstance().getValueByKey(app, "CONVERSION_RATE:USD/BDT").startsWith("117.0;"));

        pick(a, R.id.simpleSpinner1, "EUR");
        pick(a, R.id.simpleSpinner2, "GBP");
        assertTrue(Host.waitFor(() -> text(a, R.id.rateAt).equals("1 EUR = 0.859 GBP"), 5000));
        ((EditText) a.findViewById(R.id.editCurrency1)).setText("1234567.5");
        assertEquals("1,234,567.5", text(a, R.id.editCurrency1));
        // The converted value is amount times rate: 1,060,117.745 / 1,234,567.5 ≈ 0.858696, which
        // the label above rounds to 0.859.
        assertEquals("1,060,117.745", text(a, R.id.editCurrency2));
        assertTrue(text(a, R.id.rateTime).startsWith("Today @ "));
    }

    @Test
    public void aCachedRateIsUsedWithoutAFetchAndTheSameCurrencyIsOneToOne() throws Exception {
        // A rate stamped with the current time counts as fresh, so the screen shows the cached 100
        // and not the 117 that a fetch returns.
        Util.getInstance().setKeyValue(app, 0, "CONVERSION_RATE:USD/BDT", "100.0;" + System.currentTimeMillis());
        CurrencyConversionActivity a = start();
        Host.settle(500);
        assertEquals("1 USD = 100 BDT", text(a, R.id.rateAt));
        // 100 is the rate times the starting amount of 1.
        assertEquals("100", text(a, R.id.editCurrency2));

        // back to the cached pair before the rate of the pair passed by arrives
        List<Runnable> queued = new ArrayList<>();
        // Background tasks now go into this list instead of running, so the INR fetch started by
        // the next pick is held until the pair is back on USD/BDT.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        pick(a, R.id.simpleSpinner2, "INR");
        pick(a, R.id.simpleSpinner2, "BDT");
        // The held tasks run on another thread only after BDT is picked again, so the INR rate
        // arrives late.
        new Thread(() -> queued.forEach(Runnable::run)).start();
        assertTrue(Host.waitFor(() -> Util.getInstance().getValueByKey(app, "CONVERSION_RATE:USD/INR") != null, 5000));
        // A late answer for a pair that is no longer chosen is cached but must leave the label on
        // the current pair's rate.
        assertEquals("1 USD = 100 BDT", text(a, R.id.rateAt));

        // With the same currency on both sides the rate is one to one, and 42 is copied across
        // unchanged.
        pick(a, R.id.simpleSpinner2, "USD");
        ((EditText) a.findViewById(R.id.editCurrency1)).setText("42");
        assertEquals("1 USD = 1USD", text(a, R.id.rateAt));
        assertEquals("42", text(a, R.id.editCurrency2));
    }

    @Test
    public void aSavedPairKeepsItsOwnAmountIsRefreshedAndRemovedAfterAsking() throws Exception {
        // an old saved pair and its reverse, both to be refreshed
        Util.getInstance().setKeyValue(app, 0, "SAVED_CONVERSION:EUR/GBP", "0.5;1000;3");
        // Both seeded timestamps are 1000 ms after the epoch, far older than any real fetch.
        Util.getInstance().setKeyValue(app, 0, "SAVED_CONVERSION:GBP/EUR", "2.0;1000;4");
        CurrencyConversionActivity a = start();
        assertTrue(Host.waitFor(() -> text(a, R.id.rateAt).equals("1 USD = 117 BDT"), 5000));
        ((EditText) a.findViewById(R.id.editCurrency1)).setText("2");
        // Save stores the current pair with its rate, the save time and the entered amount 2.
        a.findViewById(R.id.btnSave).performClick();
        assertTrue(Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:USD/BDT").matches("117\\.0;\\d+;2"));

        ListView list = a.findViewById(R.id.list);
        // The three rows are the two seeded pairs and USD/BDT.
        assertEquals(3, list.getAdapter().getCount());
        // a fifth key, saved last: the odd one out, requested alone
        Util.getInstance().setKeyValue(app, 0, "SAVED_CONVERSION:SAR/INR", "1.0;1000;5");
        // Refresh must give the late SAR/INR key a fresh 13-digit millisecond timestamp while
        // keeping its amount 5.
        a.findViewById(R.id.btnRefresh).performClick();
        assertTrue(Host.waitFor(() -> Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:SAR/INR").matches("22\\.18\\d*;\\d{13};5"), 5000));
        // EUR/GBP gets the fetched rate and keeps amount 3; GBP/EUR gets about the inverse,
        // 1.16455, and keeps amount 4.
        assertTrue(Host.waitFor(() -> Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:EUR/GBP").startsWith("0.858"), 5000));
        assertTrue(Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:EUR/GBP").endsWith(";3"));
        assertTrue(Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:GBP/EUR").matches("1\\.16455\\d*;\\d+;4"));

        list = a.findViewById(R.id.list);
        // The row is located by its KEY rather than assumed to sit at a fixed position.
        int usdBdt = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ConversionItem) list.getAdapter().getItem(i)).KEY.equals("USD/BDT")) usdBdt = i;
        }
        // A new row view is built for that position; it shows amount 2 and 2 × 117 = 234.
        View row = list.getAdapter().getView(usdBdt, null, list);
        assertEquals("2", text(row, R.id.currencyValue1));
        assertEquals("234", text(row, R.id.currencyValue2));
        ((EditText) row.findViewById(R.id.currencyValue1)).setText("10");
        // Editing the row's amount to 10 recomputes 10 × 117 = 1,170 and stores 10 as the pair's
        // amount.
        assertEquals("1,170", text(row, R.id.currencyValue2));
        assertTrue(Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:USD/BDT").endsWith(";10"));

        // the remove button carries the row position as id, as the row itself does
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(2).performClick();
        // The remove click opens a confirmation dialog that names both currencies.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to remove USD to BDT conversion ?", text(ask.getWindow().getDecorView(), R.id.message));
        ((ViewGroup) ask.findViewById(R.id.buttons)).getChildAt(1).performClick();
        // The dialog's second button confirms, and the key is gone from the store.
        assertNull(Util.getInstance().getValueByKey(app, "SAVED_CONVERSION:USD/BDT"));
        // The four saved keys, less USD/BDT, leave three rows.
        assertEquals(3, list.getAdapter().getCount());
    }
}
