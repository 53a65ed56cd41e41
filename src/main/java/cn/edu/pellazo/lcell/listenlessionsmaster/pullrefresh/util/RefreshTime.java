/*
 * Stores one last-refresh time string under the key time in the private preferences file
 * refresh_time, shared by every caller. It reads back as empty until first set, and apply writes
 * it in the background.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pullrefresh.util;

import android.content.Context;

/**
 * When a list was last refreshed, kept across starts.
 */
public class RefreshTime {
    private static final String PREFS = "refresh_time";

    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("time", "");
    }

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("time", time).apply();
    }
}
