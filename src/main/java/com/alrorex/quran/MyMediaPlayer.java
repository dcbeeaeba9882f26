/*
 * Process-wide singleton that holds one MediaPlayer and the title and path of the current track,
 * so playback continues after the activity that started it is gone. createMediaPlayer builds a
 * player only when none exists; when a track finishes, the completion listener releases that
 * player and creates a new one. startNewPlayer stops and resets the current player, then prepares
 * and starts the new source. resetPlayer discards the player and builds a replacement. Errors are
 * swallowed throughout, so callers find the outcome through isPlaying and getMediaPlayer, which
 * can return null.
 */
package com.alrorex.quran;

import android.media.MediaPlayer;

public class MyMediaPlayer {
    private String TAG = "@MyMediaPlayer";
    private MediaPlayer mediaPlayer;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MyMediaPlayer instance = new MyMediaPlayer();
    private String playTitle = "Nothing to play";
    private String filePath = null;

    public static MyMediaPlayer getInstance() {
        return instance;
    }

    public void createMediaPlayer(){
        if (mediaPlayer == null) {
            playTitle = "Nothing to play";
            mediaPlayer =  new MediaPlayer();
            // After completion the title reads "Nothing to play" again, but filePath still holds
            // the finished track's path.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mPlayer) {
                    try {
                        mediaPlayer.release();
                        // a released player cannot be reset, so the next track gets a new one
                        mediaPlayer = null;
                        createMediaPlayer();
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /**
     * Returns 0 while paused or stopped, not only when no player exists.
     */
    public int getMediaPlayerProgress(){
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    /**
     * Stop, reset and release are attempted in turn; whatever fails, the field is cleared and a
     * fresh player is created.
     */
    public void resetPlayer() {
        try {
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        } catch (Exception ex) {}
        mediaPlayer = null;
        createMediaPlayer();
    }

    /**
     * The title and path are stored before the attempt, so they change even when the source fails
     * to load; prepare blocks until the file is ready.
     */
    public void startNewPlayer(String title, String path){
        playTitle = title;
        filePath = path;
        try {
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            // A used player must be reset before it accepts a new data source.
            mediaPlayer.reset();
        } catch (Exception ex) {

        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception ex) {
        }
    }

    public boolean isPlaying() {
        try {
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                return true;
            }
        } catch (Exception ex) { }
        return false;
    }

    public String getCurrentPlayTitle(){
        return playTitle;
    }

    public String getCurrentPlayPath(){
        return filePath;
    }
}
