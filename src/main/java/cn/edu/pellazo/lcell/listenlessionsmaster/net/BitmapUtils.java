package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before they are uploaded.
 */
public class BitmapUtils {
    private static final int MAX_BYTES = 300 * 1024;

    /**
     * Writes the picture at src to dst as a JPEG of at most 300 KB, lowering the quality and then
     * halving the size until it fits. A file that is no picture is copied as it is.
     */
    public static void compressImage(String src, String dst) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            AppFileUtils.copyfile(new File(src), new File(dst), true);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && bitmap.getWidth() > 1) {
            out.reset();
            if (quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, Math.max(1, bitmap.getHeight() / 2), true);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (FileOutputStream file = new FileOutputStream(dst)) {
            out.writeTo(file);
        }
    }
}
