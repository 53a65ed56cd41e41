package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * Pictures of views, for sharing a record or a code.
 */
public class ImageUtils {

    /** The whole content of the scroll view, also the part scrolled out of sight, on white. */
    public static Bitmap shotScrollView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        return draw(scrollView, scrollView.getWidth(), height);
    }

    /** The whole page of the web view as it is drawn now. */
    public static Bitmap captureWebViewLollipop(WebView webView) {
        int height = (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
        return draw(webView, webView.getWidth(), Math.max(height, webView.getHeight()));
    }

    /** The view as it is drawn now. */
    public static Bitmap loadBitmapFromView(View view) {
        return draw(view, view.getWidth(), view.getHeight());
    }

    private static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
