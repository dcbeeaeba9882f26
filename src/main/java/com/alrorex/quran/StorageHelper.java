package com.alrorex.quran;

import android.os.Environment;

/**
 * Tells whether the shared external storage, where suras are kept, can be read and written.
 */
public class StorageHelper {

    public static boolean isExternalStorageReadableAndWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
