/*
 * Lists suras from one external-storage folder and plays them through the shared MyMediaPlayer,
 * showing the position on a seek bar and in two mm:ss labels. onCreate makes sure a player exists,
 * wires the seek bar and buttons, and fills the list. initPlayerToolBar then either restores the
 * display of a track that is already playing, or waits until startPlayer is called. startPlayer
 * records the title and path, starts the track, sizes the seek bar to the duration and posts
 * updateSongTime, which re-posts itself every second. The startTime and finalTime fields, both in
 * milliseconds, are shared by that ticker, the jump buttons and the restore path.
 */
package com.alrorex.quran;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Util;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MediaActivity extends Activity {

    /**
     * Progress is in milliseconds: its max is set to the track duration and the ticker feeds it
     * the current position.
     */
    private SeekBar seekbar;

    /**
     * Last known playback position in milliseconds, refreshed by the ticker once a second and
     * moved by the jump buttons, so it can lag the real position by up to a second.
     */
    private double startTime = 0;
    /**
     * Duration of the current track in milliseconds; it stays 0 until a track has been started or
     * restored, so the forward button refuses every jump before that.
     */
    private double finalTime = 0;

    /**
     * Created during activity construction, so it posts to the main looper; it runs only the
     * updateSongTime ticker.
     */
    private Handler myHandler = new Handler();
    /**
     * Jump size in milliseconds; the toast texts say "5 seconds" literally and must be changed
     * together with these values.
     */
    private int forwardTime = 5000;
    private int backwardTime = 5000;
    private ImageView buttonStart, buttonForward, buttonRestart, buttonRewind;
    private TextView startTimeText, endTimeText;
    protected TextView playTitle;
    private PlayListAdapter playListAdapter;

    /**
     * Title and path of the last started or restored track; the restart button replays them and
     * does nothing while either is empty.
     */
    private String selectedSura;
    private String selectedPath;

    /**
     * The list is built with fixed ids "001", so this screen always opens on that folder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        buttonForward = (ImageView)findViewById(R.id.buttonForward);
        buttonStart = (ImageView)findViewById(R.id.buttonPause);
        buttonRestart = (ImageView)findViewById(R.id.buttonBack);
        buttonRewind = (ImageView)findViewById(R.id.buttonRewind);

        startTimeText = (TextView)findViewById(R.id.startTime);
        endTimeText = (TextView)findViewById(R.id.endTime);
        playTitle = (TextView)findViewById(R.id.playTitle);

        seekbar = (SeekBar)findViewById(R.id.seekBar);
        /** -- create media player -- **/
        MyMediaPlayer.getInstance().createMediaPlayer();
        /** -- sura seek bar - start and end time -- **/
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the position playing when the listener is made, then follows every
            // onProgressChanged call, including the ticker's programmatic setProgress, not only
            // user drags.
            int progress = MyMediaPlayer.getInstance().getMediaPlayerProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking to the last dragged value; any failure, such as a missing player, is
                // ignored and playback stays where it was.
                try{
                    MyMediaPlayer.getInstance().getMediaPlayer().seekTo(progress);
                }
                catch(Exception ex){

                }
            }
        });

        /** -- return -- **/
        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /** -- list all sura -- **/
        initList("001", "001");
        /** -- init player toolbar -- **/
        initPlayerToolBar();
        // The && short-circuits, so the permission request inside isStoragePermissionGranted is
        // only sent when storage is readable and writable; streaming still works when this toast
        // shows.
        if(!(StorageHelper.isExternalStorageReadableAndWritable() && isStoragePermissionGranted())){
            Toast.makeText(this, "Need access to the external storage to download sura. However, you can listen from streaming.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().hideSystemUI(MediaActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The playback keeps going in MyMediaPlayer; only this screen's updates stop.
        myHandler.removeCallbacks(updateSongTime);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Util.getInstance().printLog("@MediaActivity","Window focus: " + hasFocus);
        if (hasFocus) {
            Util.getInstance().hideSystemUI(MediaActivity.this);
        }
    }

    /**
     * The first argument names the storage folder that PlayItems scans; both ids are also handed
     * to the adapter.
     */
    private void initList(String prayarId, String suraId) {

        ListView listView = (ListView)findViewById(R.id.playList);
        // getList runs here on the calling thread and probes every downloaded file with a
        // MediaPlayer, so list creation takes longer as more files are present.
        playListAdapter = new PlayListAdapter(
                this, (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.row_sura,
                new PlayItems().getList(prayarId),
                prayarId,
                suraId );
        listView.setAdapter(playListAdapter);

    }
    /** -- pause and start toolbar options - init landing -- **/
    private void initPlayerToolBar() {
        // Toggles on the player's real state, not on the icon, and swaps the icon to show the next
        // action; a missing player is ignored.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(MyMediaPlayer.getInstance().getMediaPlayer().isPlaying()) {
                        MyMediaPlayer.getInstance().getMediaPlayer().pause();
                        buttonStart.setImageResource(R.drawable.start);
                    }
                    else {
                        MyMediaPlayer.getInstance().getMediaPlayer().start();
                        buttonStart.setImageResource(R.drawable.pause);
                    }
                }
                catch(Exception ex){

                }
            }
        });
        // Replays the remembered track from the start, because startPlayer resets and re-prepares
        // the player.
        buttonRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(selectedSura) && !TextUtils.isEmpty(selectedPath)) {
                    startPlayer(selectedSura, selectedPath);
                }
            }
        });
        // A jump is allowed only if it stays within the duration: at startTime 118000 and
        // finalTime 120000, 123000 exceeds the end and the jump is refused.
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** -- handling forward forward limit exceed -- **/
                if (((int) startTime + forwardTime) <= finalTime) {
                    startTime = startTime + forwardTime;
                    try{
                        MyMediaPlayer.getInstance().getMediaPlayer().seekTo((int) startTime);
                        Toast.makeText(getApplicationContext(),"You have Jumped forward 5 seconds", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex) {
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(),"Cannot jump forward 5 seconds", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The new position must stay strictly above zero: at 6000 the player seeks to 1000, but at
        // 5000 the jump is refused.
        buttonRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /** -- handling backward limit exceed -- **/
                if (((int) startTime - backwardTime)> 0) {
                    startTime = startTime - backwardTime;
                    try{
                        MyMediaPlayer.getInstance().getMediaPlayer().seekTo((int) startTime);
                        Toast.makeText(getApplicationContext(),"You have Jumped backward 5 seconds", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex) {
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(),"Cannot jump backward 5 seconds", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /** -- checking previously started music refresh -- **/
        try {
            // When the screen is rebuilt while audio continues, this restores the title, times,
            // seek bar, list duration and ticker from the singleton instead of restarting
            // playback.
            if(MyMediaPlayer.getInstance().isPlaying()){
                selectedSura = MyMediaPlayer.getInstance().getCurrentPlayTitle();
                selectedPath = MyMediaPlayer.getInstance().getCurrentPlayPath();
                playTitle.setText(selectedSura);
                startTime = MyMediaPlayer.getInstance().getMediaPlayer().getCurrentPosition();
                finalTime = MyMediaPlayer.getInstance().getMediaPlayer().getDuration();
                seekbar.setMax((int)finalTime);
                // Shows whole minutes and the leftover seconds: 125000 ms gives 2 minutes and 125
                // - 120 = 5 seconds, so "02:05"; 100 minutes or more prints three digits.
                String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime)));
                endTimeText.setText(time);
                startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
                // The adapter is given the formatted duration of the track now selected.
                playListAdapter.selectedItemDuration(time);
                seekbar.setProgress((int)startTime);
                myHandler.postDelayed(updateSongTime,1000);
                buttonStart.setImageResource(R.drawable.pause);
            }
        } catch(Exception ex){
        }
    }

    /**
     * startNewPlayer catches its own errors, so exceptions here come from the calls that follow
     * it, such as reading position or duration on a null or unprepared player.
     */
    protected void startPlayer(String title, String path){
        selectedSura = title;
        selectedPath = path;
        playTitle.setText(title);
        try {
            MyMediaPlayer.getInstance().startNewPlayer(title, path);
            startTime = MyMediaPlayer.getInstance().getMediaPlayer().getCurrentPosition();
            finalTime = MyMediaPlayer.getInstance().getMediaPlayer().getDuration();
            seekbar.setMax((int)finalTime);
            String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes((long) finalTime)));
            endTimeText.setText(time);
            startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
            playListAdapter.selectedItemDuration(time);
            seekbar.setProgress((int)startTime);
            // The first tick comes one second after start; from then on the ticker keeps itself
            // running.
            myHandler.postDelayed(updateSongTime,1000);
            buttonStart.setImageResource(R.drawable.pause);
            // Cleared only after a successful start, so failed attempts count toward the retry
            // limit across calls until one succeeds.
            recursiveCount = 0;
        } catch(Exception ex){
            // retry with a fresh player, at most twice
            try {
                // Each retry discards the player and builds a new one before calling this method
                // again.
                if(recursiveCount < 2){
                    recursiveCount++;
                    MyMediaPlayer.getInstance().resetPlayer();
                    startPlayer(title, path);
                }
            }catch (Exception ex1){

            }
        }
    }

    /**
     * Looks for external storage/reciter/sura.mp3, the same folder/name.mp3 layout that PlayItems
     * scans; returns true after starting playback, or false so the caller can download instead.
     */
    protected boolean checkForPlayOrDownload(String reciter, String sura){
        String fileName = sura + ".mp3";
        String filePath = fileName;
        String folderPath = reciter;
        String path =  Environment.getExternalStorageDirectory() + "/" + folderPath + "/" + filePath;
        File file = new File(path);
        if(file != null && file.exists()) {
            startPlayer(sura, path);
            return true;
        } else {
            return false;
        }
    }

    /**
     * On Android 6.0 (API 23) and later, a missing write permission triggers a request for write
     * and read with request code 1 and returns false at once; the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the write permission since it was listed
        // first; the request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please click to download and play the sura now.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Number of retries already made by startPlayer; it stops retrying once this reaches 2.
     */
    private int recursiveCount = 0;
    /**
     * Refreshes the position label and seek bar once a second; when reading the position throws,
     * the re-post is skipped and the ticker stops until a track is started again.
     */
    private Runnable updateSongTime = new Runnable() {
        public void run() {
            try {
                startTime = MyMediaPlayer.getInstance().getMediaPlayer().getCurrentPosition();
                startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
                seekbar.setProgress((int) startTime);
                myHandler.postDelayed(this, 1000);
            }
            catch (Exception ex){
            }
        }
    };

}
