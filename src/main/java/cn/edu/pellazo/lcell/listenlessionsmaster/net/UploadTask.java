/*
 * Prepares a local file for upload on a background thread, then sends it to OSS with a resumable
 * upload. doInBackground copies the file under a plain cache name when its name needs URL
 * encoding. It compresses large non-video files when a type is given, then asks
 * NetWorkTask.post_file for the upload target. onPostExecute uses that target's bucket and key to
 * start the transfer. Set the listener before execute to receive onPreUpload; every listener
 * callback runs on the main thread and receives the original path.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.io.File;
import java.net.URLEncoder;

public class UploadTask extends AsyncTask<Void,String,UploadUtils> {
    public static final String USAGE_UPLOAD = "upload";
    public static final String USAGE_CERT_IMG = "certimg";
    public static final String USAGE_LESSON_VIDEO = "lessonvideo";
    public static final String USAGE_LESSON_FILE = "lessonfile";
    public static final String USAGE_CONTENT_IMG = "contentimg";
    public static final String USAGE_CLASS_COVER = "classcover";
    public static final String USAGE_DRAWING_IMG = "drawingimg";
    public static final String USAGE_DRAWING_FILE = "drawingfile";

    private String path;
    private String usage, type;
    private UploadListener listener;
    /**
     * Main-thread handler; OSS completion callbacks post to it so that listener calls reach the UI
     * thread.
     */
    private Handler handler;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
     * upload sends the prepared file.
     */
    private String savePath;

    public UploadTask(String filepath){
        this.path = filepath;
        handler = new Handler(Looper.getMainLooper());
    }

    public UploadTask(String filepath,String usage, String type){
        this.path = filepath;
        this.usage = usage;
        this.type = type;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(listener != null){
            listener.onPreUpload(path);
        }
    }

    @Override
    protected UploadUtils doInBackground(Void... params) {
        UploadUtils uploadUtils = null;
        try{
            // A local copy, so a renamed file can be used without changing the field that listener
            // callbacks report.
            String path = this.path;
            // Encoding changes any character other than letters, digits, '.', '-', '*' and '_'.
            // For example "a b.jpg" becomes "a+b.jpg", which differs, so a copy is made.
            String encodedName = URLEncoder.encode(path.substring(path.lastIndexOf("/") + 1), "UTF-8");
            // 文件名含需编码的字符时，先复制为新名字的缓存文件
            if(!TextUtils.equals(path.substring(path.lastIndexOf("/") + 1), encodedName)){
                long mTime = System.currentTimeMillis();

                // The copy is named rename_<current millis>.<original extension> in the cache
                // directory.
                String renamedPath = AppFileUtils.CACHE + "rename_"+mTime+"."+ AppFileUtils.getFileExt(path);
                boolean copied = AppFileUtils.copyfile(new File(path), new File(renamedPath), true);
                // If copying fails, the original path is kept and the upload still proceeds.
                if(copied){
                    path = renamedPath;
                }
            }
            // Without a type the file is uploaded as it is.
            // Non-video files over 300 * 1024 = 307,200 bytes are compressed into upload_compress/
            // under the same file name.
            if(type != null && !type.equals("video") && new File(path).length() > 300 * 1024){
                // The compressed file keeps the name with an upload_ prefix, so files with the
                // same name share one target path.
                savePath = AppFileUtils.getMyDefaultCacheabsolute_dir("upload_compress/") + "upload_" + path.substring(path.lastIndexOf("/") + 1, path.length());
                BitmapUtils.compressImage(path, savePath);
            }else{
                savePath = path;
            }

            if(usage != null && !TextUtils.isEmpty(usage)){
                // post_file blocks on the network here, off the main thread; any exception,
                // including no network, is caught below and leaves the result null.
                uploadUtils = NetWorkTask.getInstance().post_file(savePath, null, null, null);
            }else{
                uploadUtils = NetWorkTask.getInstance().post_file(savePath, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadUtils;
    }

    @Override
    protected void onPostExecute(final UploadUtils result) {
        super.onPostExecute(result);
        // A null result means preparation or the target request failed; the listener is called
        // directly, since this already runs on the main thread.
        if(result == null){
            if(listener != null){
                listener.onUploadFail(path);
            }
            return;
        }
        OSS oss = OssUtils.initOSS(ApplicationUtil.context);
        // Bucket and key come from the server's reply; the bytes come from savePath, which may be
        // the renamed or compressed copy.
        ResumableUploadRequest request = new ResumableUploadRequest(result.getBucket(), result.getKey(), savePath);
        // 异步断点上传
        oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult ResumableUploadResult) {
                if(listener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadSuccess(result ,path);
                        }
                    });
                }
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    serviceException.printStackTrace();
                }
                if(listener != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadFail(path);
                        }
                    });
                }
            }
        });
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener{
        void onUploadSuccess(UploadUtils utils, String path);
        void onUploadFail(String path);
        void onPreUpload(String path);
    }
}
