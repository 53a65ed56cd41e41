/*
 * Hosts a WebView that loads a bundled HTML page, renders the shared course record in it, and lets
 * that page call back into the app. sendInfoToJs copies PenCheckActivity.courseRecord, scales each
 * record duration, serialises the copy to JSON and passes it to the page's render function. It
 * runs on every resume and again each time a page finishes loading. The page calls the JsInterface
 * methods registered as AndroidWebView to open editors, evaluation screens or media; remote media
 * are fetched into a download folder before use. One MediaPlayer serves all audio, and it is
 * released together with the WebView in onDestroy.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.EditEvaluationActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.OverClassInfoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.PenCheckActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.PenClassActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.ShowCheckPhotoActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Media;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.DialogUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.RemoteFileExtractor;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.service.CallbackAdapter;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpMethod;

public class MainBGFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView looks up the WebView inside it.
     */
    private View realtiveView;

    private WebView webView;

    private ImageView back;

    /**
     * Read from the fragment arguments, so the fragment must be created with a Bundle; without
     * one, getArguments() returns null and initView throws.
     */
    private String recordId;

    /**
     * Holds at most one player, because playMedia releases the previous one before creating
     * another.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Only read in media(): while it is null, an uncached remote audio file is downloaded.
     */
    Uri clickUri = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        realtiveView = inflater.inflate(R.layout.book_fragment, container, false);
        // Order matters here: initView must find the WebView before initData configures it.
        initView();
        initListener();
        initData();
        return realtiveView;
    }

    private void initView() {
        webView = (WebView) realtiveView.findViewById(R.id.web_view);
        recordId = getArguments().getString("recordId");
    }

    private void initListener() {
    }

    private void initData() {
        // JavaScript must be enabled for the javascript:render(...) calls to run, and
        // LOAD_NO_CACHE bypasses the WebView cache when loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes JsInterface to page scripts as the global AndroidWebView object, so the page can
        // call AndroidWebView.media(...) and the other methods.
        webView.addJavascriptInterface(new JsInterface(getActivity()), "AndroidWebView");
        UUID uuid = UUID.randomUUID();
        webView.loadUrl("file:///android_asset/index.html");
        // MWebViewClient keeps navigation inside this WebView and re-sends the record whenever a
        // page finishes loading.
        webView.setWebViewClient(new MWebViewClient());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        // onResume may run before index.html has loaded. onPageFinished repeats the call for that
        // case, and this call refreshes the page when the user returns from another screen.
        sendInfoToJs();
        super.onResume();
    }

    //调用Js中的render 方法，加载HTML5 页面内容。
    public void sendInfoToJs() {

        ObjectMapper mapper = new ObjectMapper();
        Gson gson = new Gson();
        // Round-tripping through Gson yields an independent copy, so dividing durations below
        // leaves the shared PenCheckActivity.courseRecord, which media() and otherEvaluation also
        // read, unchanged.
        String json1 = gson.toJson(PenCheckActivity.courseRecord); //先转化成Json
        CourseRecord courseRecordTag = gson.fromJson(json1, CourseRecord.class); //再转化成类对象
        if (courseRecordTag.getSections() != null) {
            for (CourseRecordSection section : courseRecordTag.getSections()) {
                if (section.getRecords() != null) {
                    for (Record record : section.getRecords()) {
                        // Each duration is divided by 1000 in the copy only; for example, 90000
                        // becomes 90.
                        record.setDuration(record.getDuration() / 1000);
                    }
                }
            }
        }

        String msg = null;

        try {
            // If serialisation fails, the error is logged and msg stays null.
            msg = mapper.writeValueAsString(courseRecordTag);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage(), e);
        }

        Log.d("msg", msg);
        if (msg != null) {
            // '%' only occurs inside JSON strings; escape it so the javascript: URL is not percent-decoded
            msg = msg.replace("%", "\\u0025");
        }
        // The JSON is spliced in as an object literal, so render receives a parsed object rather
        // than a string; if serialisation failed, this evaluates render(null).
        webView.loadUrl("javascript:render(" + msg + ")");

    }

    /**
     * Writes content as UTF-8 to fileName in the external storage root and replaces any existing
     * file. Any failure is printed and swallowed, so callers get no signal.
     */
    public static void writeFile(String content, String fileName) {
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//" + fileName);
            if (!f.exists()) {
                f.createNewFile();
            } else {
                f.delete();
                f.createNewFile();
            }

            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
            BufferedWriter writer = new BufferedWriter(write);
            writer.write(content);
            writer.close();

        } catch (Exception e) {
            System.out.println("写文件内容操作出错");
            e.printStackTrace();
        }
    }


    //定义一个WebViewClient 加载html5 页面.
    private class MWebViewClient extends WebViewClient {
        /**
         * Loading every link in this same WebView and returning true keeps navigation inside the
         * fragment instead of passing the URL to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page load, including the first load of index.html, so the page
            // receives the record even if onResume fired earlier.
            super.onPageFinished(view, url);
            sendInfoToJs();
            Log.d("fin", "true");
        }

    }

    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void edit(String secitonId, String recordId) {
            // The section id reaches PenClassActivity as the int extra "tag". For example, "3"
            // gives 3, while a non-numeric or null id makes parseInt throw and falls back to 0.
            Intent intent = new Intent(getActivity(), PenClassActivity.class);
            Bundle bundle = new Bundle();
            try {
                intent.putExtra("tag", Integer.parseInt(secitonId));
            } catch (Exception e) {
                intent.putExtra("tag", 0);
            }
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @JavascriptInterface
        public void media(String sectionId, String recordId, String mediaIndex, String type, String mediaId) {
            // The lookup uses only mediaId: it scans sections, then records, then media, and stops
            // at the first match. If nothing matches or the shared record is null, the call does
            // nothing.
            Media tag = null;
            if (PenCheckActivity.courseRecord != null && PenCheckActivity.courseRecord.getSections() != null) {
                // 找到第一个id匹配的媒体后结束全部查找
                outer:
                for (int i = 0; i < PenCheckActivity.courseRecord.getSections().size(); i++) {
                    if (PenCheckActivity.courseRecord.getSections().get(i).getRecords() != null) {
                        for (int j = 0; j < PenCheckActivity.courseRecord.getSections().get(i).getRecords().size(); j++) {
                            if (PenCheckActivity.courseRecord.getSections().get(i).getRecords().get(j).getMedia() != null) {
                                for (Media media : PenCheckActivity.courseRecord.getSections().get(i).getRecords().get(j).getMedia()) {
                                    if (media.getId() != null && media.getId().equals(mediaId)) {
                                        tag = media;
                                        break outer;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            final Media media = tag;
            if (media != null) {

                // Any type other than "audio" is handled below as an image or video.
                if (type.equals("audio")) {//音频播放
                    // When getLocal() is 1, the file comes from media.getFile(). Any other value
                    // sends the code to the /sdcard/TingkeDashi folder, either to find a cached
                    // copy or to download one.
                    if (media.getLocal() != 1) {
                        final String path = "/sdcard/TingkeDashi";
                        File file1 = new File(path);
                        File[] files = file1.listFiles();
                        if (files != null) {

                            // A cached recording is matched by a file name equal to the media id
                            // with no extension, the same name the download below is given, so a
                            // repeat tap plays the saved copy.
                            for (File file : files) {
                                if (file.getName().equals(media.getId())) {
                                    playLuyin(file.getPath());
                                    return;
                                }
                            }
                        }

                        if (clickUri == null) {
                            // The progress dialog stays up until the download callback dismisses
                            // it, on success or on failure.
                            DialogUtils.show(getActivity());

                            // Requests /tingke/media/<id> with GET through the shared REST
                            // operations, giving RemoteFileExtractor the folder and the media id
                            // as name; onResponse plays the resulting File.
                            TemplateManager.getRestOperations().executeAsync("/tingke/media/" + media.getId(), HttpMethod.GET, null, new RemoteFileExtractor(path, media.getId()), new CallbackAdapter<File>() {
                                // 下载音频后播放
                                @Override
                                public void onResponse(File response) {
                                    playLuyin(response.getPath());
                                    DialogUtils.dismiss();
                                }

                                @Override
                                public void onFailure(ServiceException exception) {
                                    super.onFailure(exception);
                                    Log.e("TAG", "" + exception.getMessage(), exception);
                                    DialogUtils.dismiss();
                                    // Any download failure ends with a short toast besides the log
                                    // entry.
                                    Toast.makeText(getActivity(), "录音文件已损坏", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        playLuyin(media.getFile().getPath());
                    }
                } else {//打开图片或视频

                    // Only the local-video branch below uses this intent.
                    Intent intent = new Intent(getActivity(), ShowCheckPhotoActivity.class);
                    if (media.getLocal() != 1) {
                        final String path = "/sdcard/TingkeDashi";
                        final String fileId = media.getId();
                        final String mediaType = media.getType();
                        final String fileName;
                        // The extension follows the media type: id "abc" becomes "abc.3gp" for
                        // video and "abc.jpg" for anything else. Unlike audio, no cached copy is
                        // checked first, so each tap downloads again.
                        if (mediaType.equals("video")) {
                            fileName = fileId + ".3gp";
                        } else {
                            fileName = fileId + ".jpg";
                        }

                        DialogUtils.show(getActivity());
                        TemplateManager.getRestOperations().executeAsync("/tingke/media/" + fileId, HttpMethod.GET, null, new RemoteFileExtractor(path, fileName), new CallbackAdapter<File>() {

                            @Override
                            public void onResponse(File response) {
//                打开新页面
                                Log.d("path", response.getAbsolutePath());
                                // The downloaded file opens through the intent that
                                // FileUtil.openFile builds for its path.
                                startActivity(FileUtil.openFile(response.getAbsolutePath()));
                                DialogUtils.dismiss();
                            }

                            @Override
                            public void onFailure(ServiceException exception) {
                                super.onFailure(exception);
                                // Failures here are only logged; the dialog is dismissed without
                                // any message to the user.
                                Log.e("TAG_erro", "" + exception.getMessage(), exception);

                                DialogUtils.dismiss();
                            }
                        });
                    } else {
                        if ("video".equals(media.getType())) {

                            Uri videoUri = Uri.fromFile(media.getFile());
                            // The in-app viewer receives the whole Media object and its type, and
                            // the slide animation is applied right after the activity starts.
                            intent.putExtra("media", media);
                            intent.putExtra("type", media.getType());
                            intent.putExtras(intent);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
                        } else {
                            // Local images and other non-video files open through
                            // FileUtil.openFile instead of the in-app viewer.
                            String path = media.getFile().getAbsolutePath();
                            Log.d("path", path);
//                打开新页面
                            startActivity(FileUtil.openFile(path));

                        }
                    }
                }
            }

        }


        @JavascriptInterface
        public void editEvaluation(String id) {

            // The id from the page is passed through unchanged as the "id" extra.
            Intent intent = new Intent(getActivity(), EditEvaluationActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void otherEvaluation() {
            Intent intent = new Intent(getActivity(), OverClassInfoActivity.class);
            // Reads the lesson id from the shared record, so PenCheckActivity.courseRecord must be
            // set when the page calls this.
            intent.putExtra("id", PenCheckActivity.courseRecord.getLessonId());
            startActivity(intent);
        }

    }

    /**
     * Entry point for audio; it only delegates to playMedia.
     */
    private void playLuyin(String path) {
        playMedia(path);
    }

    private void playMedia(String path) {
        try {
            // Releasing the previous player first stops whatever is playing, so tapping another
            // recording replaces the current one.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready; any error here, such as a missing file,
            // is logged and nothing plays.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (webView != null) {
            // WebView.destroy() is meant to be called after the view is removed from the view
            // hierarchy, which is why removeView runs first.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            // 此处清空webView的内存资源
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
