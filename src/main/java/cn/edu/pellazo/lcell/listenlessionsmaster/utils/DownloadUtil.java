/*
 * Wraps OkHttpUtil's file download in a shared singleton that moves every listener call onto the
 * main thread. Progress arrives as byte counts and is turned into a percentage before it is
 * posted; success and failure are forwarded as they arrive, so screens can update their views
 * directly.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.os.Handler;
import android.os.Looper;

import cn.edu.pellazo.lcell.listenlessionsmaster.net.DownloadTask;
import cn.edu.pellazo.lcell.listenlessionsmaster.net.OkHttpUtil;

import java.io.File;

/**
 * Downloads a file (a media's url) into a folder through OkHttpUtil, telling the listener on the
 * main thread, its progress in percent.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public static DownloadUtil get() {
        return INSTANCE;
    }

    public void download(String url, String dir, final String name, final OnDownloadListener listener) {
        OkHttpUtil.getInstance().downFile(url, dir, name, new DownloadTask.DownloadListener() {
            @Override
            public void update(long bytesRead, long contentLength) {
                if (contentLength > 0) {
                    // Skipped when the length is unknown (zero or negative). Otherwise, for
                    // example, 512 of 2048 bytes posts 25; the multiplication is done in long, so
                    // large files do not overflow it.
                    final int progress = (int) (bytesRead * 100 / contentLength);
                    main.post(() -> listener.onDownloading(progress));
                }
            }

            @Override
            public void onSuccess(String url, final File file) {
                main.post(() -> listener.onDownloadSuccess(file));
            }

            @Override
            public void onFail(String url, final Exception e) {
                main.post(() -> listener.onDownloadFailed(e));
            }
        });
    }
}
