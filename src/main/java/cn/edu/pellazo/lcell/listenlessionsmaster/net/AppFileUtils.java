package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for uploads: the app's cache folders, a file's extension and copying a file.
 */
public class AppFileUtils {
    /** The app's cache folder (Android points java.io.tmpdir at it), ending in '/'. */
    public static final String CACHE = System.getProperty("java.io.tmpdir") + "/";

    /** "a/b.jpg" gives "jpg"; a name without a dot gives "". */
    public static String getFileExt(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The folder of this name under the app's cache folder, made if missing, ending in '/'. */
    public static String getMyDefaultCacheabsolute_dir(String dir) {
        File folder = new File(ApplicationUtil.context.getCacheDir(), dir);
        folder.mkdirs();
        return folder.getAbsolutePath() + "/";
    }

    /** Copies from to to, replacing an existing to only when rewrite is set; false on failure. */
    public static boolean copyfile(File from, File to, boolean rewrite) {
        if (!from.isFile() || (to.exists() && !rewrite)) {
            return false;
        }
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
