/*
 * Shows a new toast per call with the platform's short or long duration; the success variant looks
 * the same as a short toast.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int is a string resource id that Toast.makeText resolves, not text to show.
     */
    public static void showShortToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSuccessToast(Context context, String message) {
        showShortToast(context, message);
    }
}
