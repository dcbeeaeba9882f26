/*
 * Robolectric tests that drive MediaActivity through its lifecycle and check its 114-row sura
 * list, its player controls, and its downloads and deletion. Each test starts from Host.setUp and
 * the folder 001 in external storage, where the activity looks up sura files by name and where
 * downloads are written. A row's position is the sura's order minus one: 0 is Al-Fatiha, 107 is
 * Al-Kawtar and 111 is Al-Ikhlas. The first test plays a file written by hand and works every
 * button against the player from MyMediaPlayer.getInstance(). The second test holds AsyncTasks in
 * a list so the waiting state can be seen, then runs them and waits for both rows to become
 * playable.
 */
package com.alrorex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.Host;
import com.alrorex.banglacalendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    /**
     * Both tests share this folder: the activity finds sura files here by name, such as
     * Al-Ikhlas.mp3, and the second test reads the lengths of its downloads back from here.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        folder = new File(Environment.getExternalStorageDirectory(), "001");
        // mkdirs returns false when the folder already exists, and that result is ignored; the
        // folder must exist before the first test writes its file into it.
        folder.mkdirs();
    }

    /**
     * Asks the adapter for a new row on each call by passing a null convertView, so the row shows
     * the current state rather than a view built earlier; the adapter wires clicks on each row it
     * makes, so performClick on it acts like a tap.
     */
    private static View row(MediaActivity a, int position) {
        ListView list = a.findViewById(R.id.playList);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Gives the resource id that the status icon's drawable was loaded from, read through
     * Robolectric's shadow, so it can be compared with R.drawable.play or R.drawable.download2.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.statusIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aDownloadedSuraPlaysAndPauses() throws Exception {
        // Al-Ikhlas, complete
        FileOutputStream out = new FileOutputStream(new File(folder, "Al-Ikhlas.mp3"));
        // Only Al-Ikhlas gets a file, so row 111 shows play while row 0 still shows download2.
        out.write(new byte[152041]);
        out.close();
        // visible() attaches the window so the list lays out; the controller is kept so the screen
        // can be torn down at the end.
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class).create().start().resume().visible();
        MediaActivity a = controller.get();
        assertEquals(114, ((ListView) a.findViewById(R.id.playList)).getAdapter().getCount());
        assertEquals(R.drawable.play, icon(row(a, 111)));
        assertEquals(R.drawable.download2, icon(row(a, 0)));

        row(a, 111).performClick();
        // The title and the 01:00 end time are read right after the click, so they are set as soon
        // as playback starts.
        assertEquals("Al-Ikhlas", ((TextView) a.findViewById(R.id.playTitle)).getText().toString());
        assertEquals("01:00", ((TextView) a.findViewById(R.id.endTime)).getText().toString());
        assertTrue(MyMediaPlayer.getInstance().isPlaying());

        a.findViewById(R.id.buttonForward).performClick();
        assertEquals("You have Jumped forward 5 seconds", ShadowToast.getTextOfLatestToast());
        Host.settle(50);
        // Playback starts near 0, so one 5-second jump puts the position at 5000 ms or more.
        assertTrue(MyMediaPlayer.getInstance().getMediaPlayer().getCurrentPosition() >= 5000);
        a.findViewById(R.id.buttonForward).performClick();
        // Forward then rewind: the latest toast is the rewind's, and the two jumps cancel out.
        a.findViewById(R.id.buttonRewind).performClick();
        assertEquals("You have Jumped backward 5 seconds", ShadowToast.getTextOfLatestToast());

        android.widget.SeekBar seek = a.findViewById(R.id.seekBar);
        // 60000 ms matches the 01:00 end time.
        assertEquals(60000, seek.getMax());
        seek.setProgress(30000);
        // Setting the progress from code does not call onStopTrackingTouch, so the test calls the
        // listener itself, as a finished drag would; the activity seeks there.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        Host.settle(50);
        assertTrue(MyMediaPlayer.getInstance().getMediaPlayer().getCurrentPosition() >= 30000);
        a.findViewById(R.id.buttonBack).performClick();
        // buttonBack moves the position below the 30000 ms just reached, and playback goes on.
        assertTrue(MyMediaPlayer.getInstance().getMediaPlayer().getCurrentPosition() < 30000);
        assertTrue(MyMediaPlayer.getInstance().isPlaying());

        ImageView pause = a.findViewById(R.id.buttonPause);
        pause.performClick();
        assertFalse(MyMediaPlayer.getInstance().isPlaying());
        // While paused the button shows the start icon; a second click resumes playback.
        assertEquals(R.drawable.start, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertTrue(MyMediaPlayer.getInstance().isPlaying());

        // a sura the server does not have leaves the playing one alone
        row(a, 1).performClick();
        // Waits for the server's answer before checking that nothing changed: Al-Ikhlas keeps
        // playing and row 1 stays on download2.
        Host.settle(1000);
        assertTrue(MyMediaPlayer.getInstance().isPlaying());
        assertEquals("Al-Ikhlas", ((TextView) a.findViewById(R.id.playTitle)).getText().toString());
        assertEquals(R.drawable.download2, icon(row(a, 1)));

        // the track plays on after the screen is left, but the closed screen is no longer updated
        a.findViewById(R.id.btnReturn).performClick();
        // Tears the activity down after btnReturn, while the test keeps the old view to read its
        // startTime text.
        controller.pause().stop().destroy();
        String shown = ((TextView) a.findViewById(R.id.startTime)).getText().toString();
        // Three seconds of main-looper time would run any posted position update; the unchanged
        // text shows that none reaches the destroyed screen, while the player keeps going.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(MyMediaPlayer.getInstance().isPlaying());
        assertEquals(shown, ((TextView) a.findViewById(R.id.startTime)).getText().toString());
    }

    @Test
    public void aMissingSuraIsDownloadedThenPlaysAndIsDeletedAfterAsking() throws Exception {
        MediaActivity a = Robolectric.buildActivity(MediaActivity.class).create().start().resume().visible().get();
        List<Runnable> queued = new ArrayList<>();
        // AsyncTasks that the activity executes from now on go into this list instead of running,
        // so each download stays queued until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        View fatiha = row(a, 0);
        fatiha.performClick();
        // fatiha is the very row view that was tapped; its progress bar shows as soon as the
        // download is queued, before any byte arrives.
        View progress = fatiha.findViewById(R.id.progressBarInfo);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // a second sura tapped while the first download waits its turn
        row(a, 107).performClick();
        // Runs the held tasks in queue order, Al-Fatiha first, on another thread so that the main
        // looper stays free for the UI updates the next check waits for.
        new Thread(() -> queued.forEach(Runnable::run)).start();
        File file = new File(folder, "Al-Fatiha.mp3");
        // This passes only once both rows show play, meaning both queued downloads have finished.
        assertTrue(Host.waitFor(() -> icon(row(a, 0)) == R.drawable.play && icon(row(a, 107)) == R.drawable.play, 10000));
        assertEquals("Download is complteded", ShadowToast.getTextOfLatestToast());
        // The checks use >= rather than ==: a server that pads to whole 417-byte frames, as
        // StandInServer.suraFile does, sends 375 frames, or 156375 bytes, for a listed size of
        // 156221.
        assertTrue(file.length() >= 658817);
        assertTrue(new File(folder, "Al-Kawtar.mp3").length() >= 156221);
        // The row view from the first tap, not a fresh one, reads 100%, so progress is written to
        // that same view.
        assertEquals("100%", ((TextView) fatiha.findViewById(R.id.txtProgress)).getText().toString());
        assertEquals(R.drawable.play, icon(row(a, 0)));

        row(a, 0).performClick();
        assertTrue(MyMediaPlayer.getInstance().isPlaying());
        // The player's current path is the downloaded file itself.
        assertEquals(file.getPath(), MyMediaPlayer.getInstance().getCurrentPlayPath());

        row(a, 0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete Sura Al-Fatiha?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ((ViewGroup) ask.findViewById(R.id.buttons)).getChildAt(0).performClick();
        assertFalse(file.exists());
        // With the file gone, the row falls back to download2.
        assertEquals(R.drawable.download2, icon(row(a, 0)));
    }
}
