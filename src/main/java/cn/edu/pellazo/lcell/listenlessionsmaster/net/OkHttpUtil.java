/*
 * Sends HTTP requests through one shared OkHttpClient and delivers their results. Requests by id
 * take their address from UrlStrings through ServerSetting.redirect. executePost and executeGet
 * build a form or a query from the map and hand the request to execute, which enqueues it and
 * posts onSuccess or onFail to the main thread through one Handler. retryPost wraps the listener
 * so that a first failure sends the same post again. downFile streams a response body through
 * ProgressResponseBody into a file and reports progress and the result to one or two listeners on
 * OkHttp's callback thread.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import android.os.Handler;
import android.os.Looper;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp calls behind NetWorkTask and DownloadTask: requests by id (UrlStrings gives each id
 * its address) answered to an HttpListener on the main thread, and file downloads.
 */
public class OkHttpUtil {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object and
     * every caller shares its client and handler.
     */
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so runnables posted from OkHttp's callback threads run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    /** Posts the map as a form to the id's address. */
    public void executePost(int requestId, Map<String, String> map, HttpListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        // Each map entry becomes one form field; an empty map posts an empty form.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        execute(requestId, new Request.Builder().url(url(requestId)).post(form.build()).build(), listener);
    }

    /** Posts as executePost does, once more if the first try fails. */
    public void retryPost(final int requestId, final Map<String, String> map, final HttpListener listener) {
        // Only the first failure is retried: the second executePost gets the caller's own
        // listener, so its failure goes straight to onFail. A success from either try reaches the
        // caller once.
        executePost(requestId, map, new HttpListener() {
            @Override
            public void onSuccess(int id, String jsonStr) {
                listener.onSuccess(id, jsonStr);
            }

            @Override
            public void onFail(int id, Exception e) {
                executePost(requestId, map, listener);
            }
        });
    }

    /** Gets the id's address with the map as its query. */
    public void executeGet(int requestId, Map<String, String> map, HttpListener listener) {
        HttpUrl.Builder url = HttpUrl.parse(url(requestId)).newBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        execute(requestId, new Request.Builder().url(url.build()).build(), listener);
    }

    /** Sends the request; the body of a successful answer goes to onSuccess as text. */
    public void execute(final int requestId, Request request, final HttpListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(requestId, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, so no network reading happens on
                // the main thread; string() also closes the body.
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess(requestId, body);
                        } else {
                            // A non-2xx answer, for example 404, becomes onFail with an
                            // IOException whose message is HTTP 404, and its body is dropped.
                            listener.onFail(requestId, new IOException("HTTP " + code));
                        }
                    }
                });
            }
        });
    }

    public void downFile(String url, String fileDir, String fileName, DownloadTask.DownloadListener listener) {
        downFile(url, fileDir, fileName, listener, null);
    }

    /**
     * Saves the file at url as fileDir/fileName, telling both listeners (the second may be null)
     * its progress and then the file or the failure.
     */
    public void downFile(final String url, final String fileDir, final String fileName,
                         final DownloadTask.DownloadListener listener, final DownloadTask.DownloadListener other) {
        // Unlike execute, nothing here is posted through the handler: progress, success and
        // failure callbacks run on OkHttp's thread, so listeners that touch views must switch
        // threads themselves.
        client.newCall(new Request.Builder().url(ServerSetting.redirect(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Closing the unused response releases its connection before the failure is
                    // reported.
                    response.close();
                    failed(new IOException("HTTP " + response.code()));
                    return;
                }
                File file = new File(fileDir, fileName);
                // Creates fileDir and any missing parents so the FileOutputStream below can open
                // the file.
                file.getParentFile().mkdirs();
                ProgressResponseBody body = new ProgressResponseBody(response.body(), new ProgressResponseBody.ProgressListener() {
                    @Override
                    public void update(long bytesRead, long contentLength) {
                        listener.update(bytesRead, contentLength);
                        if (other != null) {
                            other.update(bytesRead, contentLength);
                        }
                    }
                });
                // try-with-resources closes both streams even when a read or write throws, and
                // reading through byteStream is what drives the progress updates.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    failed(e);
                    return;
                }
                // Success is reported only after both streams are closed, so the file is complete
                // when the listeners see it.
                listener.onSuccess(url, file);
                if (other != null) {
                    other.onSuccess(url, file);
                }
            }

            // Reports to the main listener first, then to the optional second one.
            private void failed(Exception e) {
                listener.onFail(url, e);
                if (other != null) {
                    other.onFail(url, e);
                }
            }
        });
    }

    /**
     * Maps a request id to its address and passes it through ServerSetting.redirect, as downloads
     * do with theirs.
     */
    private static String url(int requestId) {
        return ServerSetting.redirect(UrlStrings.getUrl(requestId));
    }
}
