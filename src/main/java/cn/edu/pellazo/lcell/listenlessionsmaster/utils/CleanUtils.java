package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.content.Context;

/**
 * Clears the app's caches.
 */
public class CleanUtils {

    /** Deletes everything inside the app's internal cache directory (the directory stays). */
    public static boolean cleanInternalCache(Context context) {
        return FileUtils.deleteFilesInDir(context.getCacheDir());
    }
}
