package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the SD card (the app's folder TingkeDashi) and opening them with other apps.
 */
public class FileUtil {

    /** The app's folder on the SD card, made if missing. */
    public static File getSaveDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "TingkeDashi");
        dir.mkdirs();
        return dir;
    }

    /** Writes the stream to a file of that name in the app's folder, replacing any old one. */
    public static File saveToSDCard(String fileName, InputStream in) throws IOException {
        File file = new File(getSaveDir(), fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        return file;
    }

    /** An intent that opens the file with an app for its type (by extension), through the file provider. */
    public static Intent openFile(String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if ("docx".equalsIgnoreCase(extension)) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Util.getFileUri(ApplicationUtil.getAppContext(), file), type == null ? "*/*" : type);
        return intent;
    }

    /** Saves the bitmap as a JPEG in the app's folder, named by the time; null if it fails. */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(getSaveDir(), System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Puts the picture into the gallery; its URI as text, null if it fails. */
    public static String insertImage(Context context, File file) {
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves the bitmap and adds it to the gallery: 2 on success (what its caller checks), -1 if it could not be saved. */
    public static int saveImageToGallery(Context context, Bitmap bitmap) {
        File file = saveBitmap(context, bitmap);
        if (file == null) {
            return -1;
        }
        insertImage(context, file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return 2;
    }
}
