package com.alrorex.quran;

/**
 * Callback that receives download progress as one int value.
 */
public interface DownloadRatioListener {
    void onUpdateRatio(int i);
}
