// Stand-in for the pen vendor SDK's log helper (the SDK is not served): it writes to the Android log.
package com.minobex.digitalpen.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "digitalpen";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
