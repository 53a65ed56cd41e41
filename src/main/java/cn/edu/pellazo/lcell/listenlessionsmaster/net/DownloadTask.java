/*
 * Starts file downloads by handing the URL, target directory and file name to the shared
 * OkHttpUtil. The plain overload passes only a DefaultDownloadListener and the silent one passes
 * only the caller's listener. The other two pass a DefaultDownloadListener, built with or without
 * a description, followed by the caller's listener. One eagerly created instance serves every
 * call.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import java.io.File;

/**
 * 处理下载的一些逻辑，支持下载进度查询
 */
public class DownloadTask {
    private static DownloadTask task = new DownloadTask();

    private DownloadTask(){}

    public static DownloadTask getInstance(){
        return task;
    }

    public void startDownloadTask(String url, String fileDir, String fileName) {
        OkHttpUtil.getInstance().downFile(url, fileDir, fileName, new DefaultDownloadListener());
    }

    public void startDownloadTaskSilence(String url, String fileDir, String fileName, DownloadListener listener) {
        OkHttpUtil.getInstance().downFile(url, fileDir, fileName, listener);
    }

    public void startDownloadTask(String url, String fileDir, String fileName, DownloadListener listener) {
        OkHttpUtil.getInstance().downFile(url, fileDir, fileName, new DefaultDownloadListener(), listener);
    }

    public void startDownloadTask(String url, String fileDir, String fileName, String describe, DownloadListener listener) {
        OkHttpUtil.getInstance().downFile(url, fileDir, fileName, new DefaultDownloadListener(describe), listener);
    }

    /**
     * Callers receive progress through the inherited update method and the outcome through
     * onSuccess or onFail.
     */
    public interface DownloadListener extends ProgressResponseBody.ProgressListener {
        void onSuccess(String url, File file);

        void onFail(String url, Exception e);
    }
}
