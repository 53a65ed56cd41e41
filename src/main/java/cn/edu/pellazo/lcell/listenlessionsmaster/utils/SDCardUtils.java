package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.os.Environment;

/**
 * External storage helpers.
 */
public class SDCardUtils {

    /** Whether the external storage is mounted for reading and writing. */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
