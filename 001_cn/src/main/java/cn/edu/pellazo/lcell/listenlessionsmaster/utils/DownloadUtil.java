package cn.edu.pellazo.lcell.listenlessionsmaster.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file (a media's url) into a folder, telling the listener on the main thread.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    private final OkHttpClient client = new OkHttpClient();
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
        final File folder = new File(dir);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    folder.mkdirs();
                    final File file = new File(folder, name);
                    long total = response.body().contentLength();
                    long done = 0;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                final int progress = (int) (done * 100 / total);
                                main.post(() -> listener.onDownloading(progress));
                            }
                        }
                    } finally {
                        out.close();
                        response.close();
                    }
                    main.post(() -> listener.onDownloadSuccess(file));
                } catch (final IOException e) {
                    main.post(() -> listener.onDownloadFailed(e));
                }
            }
        });
    }
}
