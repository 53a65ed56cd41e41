// Stand-in for the small-video-record library's log helper (not served): logs through android.util.Log.
package mabeijianxi.camera.util;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
