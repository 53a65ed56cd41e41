/*
 * Fronts the app's HTTP calls. The execute methods pass the request id, parameters or prebuilt
 * Request, and listener straight to OkHttpUtil. post_file instead asks the backend, through the
 * shared Spring RestOperations, where an attachment should be uploaded. getInstance returns a
 * single eagerly created instance. post_file is synchronized on that instance and keeps its latest
 * answer in the uploadUtils field.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import android.annotation.SuppressLint;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.springframework.http.ResponseEntity;

public class NetWorkTask {
    private static NetWorkTask task = new NetWorkTask();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Long> mapTime = new HashMap<>();

    private NetWorkTask(){}

    public static NetWorkTask getInstance(){
        if(task == null){
            synchronized (NetWorkTask.class){
                if(task == null){
                    task = new NetWorkTask();
                }
            }
        }
        return task;
    }

    @SuppressLint("UseSparseArrays")
    public void executePost(final int requestId, final Map<String, String> map, final HttpListener httpListener) {
        OkHttpUtil.getInstance().executePost(requestId, map, httpListener);
    }

    public void executeRetryPost(int requestId, Map<String, String> map, HttpListener httpListener) {
        OkHttpUtil.getInstance().retryPost(requestId, map, httpListener);
    }

    @SuppressLint("UseSparseArrays")
    public void executeGet(final int requestId, Map<String, String> map, final HttpListener httpListener) {
        OkHttpUtil.getInstance().executeGet(requestId, map, httpListener);
    }

    /**
     * 处理上传和另行处理的网络请求
     */
    @SuppressLint("UseSparseArrays")
    public void execute(final int requestId, Request request, final HttpListener httpListener) {
        OkHttpUtil.getInstance().execute(requestId, request, httpListener);
    }

    UploadUtils uploadUtils = null;

    /*向后台发送一个请求上传附件*/
    public synchronized UploadUtils post_file(final String savePath, String username, String loginPasswd, String usage) throws Exception {
        // Throws an Exception when no network is available, before the file or the server is
        // touched.
        if (!Util.isNetworkAvailable(ApplicationUtil.context))
            throw new Exception("网络没有设置，请设置网络");
        Map<String, String> map = new HashMap<String, String>();
        // The name is the text after the last slash, or the whole path when there is none:
        // "/sdcard/a/b.jpg" gives "b.jpg".
        map.put("name", savePath.substring(savePath.lastIndexOf("/") + 1) + "");
        // File.length() returns 0 for a missing file, so such a path is still requested, with size
        // 0.
        map.put("size", new File(savePath).length() + "");
        map.put("module", "tingke");
        ResponseEntity<UploadUtils> response;
        // Spring fills {name}, {size} and {module} from the map by key, and the call blocks until
        // the reply is read.
        response = TemplateManager.getRestOperations().getForEntity("/resources/files/oss/upload?name={name}&size={size}&module={module}", UploadUtils.class, map);
        return uploadUtils = response.getBody();
    }
}
