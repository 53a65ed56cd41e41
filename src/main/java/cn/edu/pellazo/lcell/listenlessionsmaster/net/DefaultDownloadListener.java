/*
 * Implements every download callback (progress, success and failure) as an empty method, so both
 * constructors yield a listener that ignores all events.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import java.io.File;

public class DefaultDownloadListener implements DownloadTask.DownloadListener {
    public DefaultDownloadListener() {
    }

    public DefaultDownloadListener(String describe) {
    }

    @Override
    public void update(long bytesRead, long contentLength) {

    }

    @Override
    public void onSuccess(String url, File file) {
    }

    @Override
    public void onFail(String url, Exception e) {

    }
}
