/*
 * Mutable row data: ID, title, size and duration text, progress and downloaded flag.
 */
package com.alrorex.quran;

public class PlayItem {
    String TITLE = "";
    String DESCRIPTION = "";
    String DURATION = "Duration: 00:00";
    String ID = "";
    String SIZE = "";
    int PROGRESS = 0;
    boolean IS_DOWNLOADED = false;
}
