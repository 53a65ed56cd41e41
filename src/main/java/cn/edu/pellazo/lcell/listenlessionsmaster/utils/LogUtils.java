package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.util.Log;

/**
 * Debug lines of the pen screens, under one tag.
 */
public class LogUtils {
    private static final String TAG = "listenlessions";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
