/*
 * Drives the calendar's launcher activity through Robolectric as the system would start it from
 * the home screen, then dumps what it shows to standard output. After host setup it builds
 * CalendarActivity with a MAIN/LAUNCHER intent, runs create, start, resume and visible, and gives
 * posted start-up work 2000 ms. It prints the two month titles, each of the six week rows cell by
 * cell, and the prayer times when that panel is shown. It then renders the decor view into a PNG
 * under target. Nothing is asserted, so the test fails only when a lookup, cast or the file write
 * throws.
 */
package com.alrorex.banglacalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrorex.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part, opens the launcher screen the way Android does, prints what it
 * shows and writes target/launch.png. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Host.setUp();
        // A MAIN action with the LAUNCHER category, limited to this package, is the same intent
        // shape a home screen launch carries.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.alrorex.banglacalendar");
        // visible() attaches the window so the views are measured and laid out, which the bitmap
        // size at the end depends on; a zero-sized decor view would make createBitmap throw.
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class, intent)
                .create().start().resume().visible();
        CalendarActivity activity = controller.get();
        Host.settle(2000);

        System.out.println("Title: " + text(activity, R.id.monthTitle1) + " | " + text(activity, R.id.monthTitle2));
        // Six rows of seven cells is the most a month grid needs: a 31-day month that starts on
        // the last weekday spans 1 + 28 + 2 days, six weeks.
        int[] rows = {R.id.row0, R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5};
        for (int row : rows) {
            StringBuilder line = new StringBuilder();
            // the screen gives each cell its day as id, so cells are taken by position
            for (int cell = 0; cell < 7; cell++) {
                View c = ((ViewGroup) activity.findViewById(row)).getChildAt(cell);
                // %-12s left-justifies each top/bottom-left pair and pads it with spaces to 12
                // characters so the columns line up; a longer pair pushes the rest of the line
                // right.
                line.append(String.format("%-12s", ((TextView) c.findViewById(R.id.cell_top)).getText() + "/"
                        + ((TextView) c.findViewById(R.id.cell_bl)).getText()));
            }
            System.out.println(line);
        }
        // The eight time views and their label views are paired by index, so both arrays must keep
        // the same order.
        if (activity.findViewById(R.id.prayerTimeLayout).getVisibility() == View.VISIBLE) {
            int[] times = {R.id.fajr, R.id.sunrize, R.id.dhuhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha, R.id.midnight};
            int[] labels = {R.id.fajr0, R.id.sunrize0, R.id.dhuhr0, R.id.asr0, R.id.sunset0, R.id.magrib0, R.id.isha0, R.id.midnight0};
            for (int i = 0; i < times.length; i++) {
                System.out.println(text(activity, labels[i]) + ": " + text(activity, times[i]));
            }
        }

        View root = activity.getWindow().getDecorView();
        // The qualifier gives a 400 by 800 dp screen at xhdpi, twice the base density, so the
        // bitmap is about 800 by 1600 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which under Maven is the
        // module root; if target does not exist the stream constructor throws.
        File png = new File("target/launch.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * A non-TextView id fails the cast, and an id missing from the layout gives a
     * NullPointerException.
     */
    private static String text(CalendarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
