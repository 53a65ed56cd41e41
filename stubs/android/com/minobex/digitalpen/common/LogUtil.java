// Stand-in for the pen vendor's SDK (a device that can't be had): its debug log.
package com.minobex.digitalpen.common;

import android.util.Log;

public class LogUtil {
    public static void d(String message) {
        Log.d("DigitalPen", message);
    }
}
