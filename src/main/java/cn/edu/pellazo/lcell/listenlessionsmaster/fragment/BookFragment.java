/*
 * Shows a course record in a WebView that loads a bundled HTML page, and lets that page call back
 * into Android. The record is read from the static PenCheckActivity.courseRecord, copied with
 * durations divided by 1000, serialized to JSON and passed to the page's render function. This
 * happens when the page finishes loading and again on every resume. The page calls the
 * AndroidWebView bridge to open edit screens, play audio or open photos and video. Remote media
 * are first downloaded into /sdcard/TingkeDashi. One MediaPlayer field holds the current playback
 * and is released on destroy.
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

public class BookFragment extends Fragment implements View.OnClickListener{
    private WebView webView;
    private ImageView back;
    private View realtiveView;
    /**
     * Holds at most one player: playMedia releases the previous one before creating the next, and
     * onDestroy releases the last.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Read from the argument bundle under "recordId"; initView throws if the fragment was created
     * without arguments.
     */
    private String recordId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData because initData uses the webView found there.
        realtiveView = inflater.inflate(R.layout.book_fragment, container, false);
        initView();
        initListener();
        initData();
        return realtiveView;
    }

    private void initView(){
        webView = (WebView) realtiveView.findViewById(R.id.web_view);
        recordId = getArguments().getString("recordId");
    }

    private void initListener(){

    }

    private void initData(){
        // JavaScript is required both for the javascript:render call and for the bridge;
        // LOAD_NO_CACHE makes the page load fresh each time.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Methods of JsInterface marked @JavascriptInterface become callable from page scripts as
        // AndroidWebView.name(...).
        webView.addJavascriptInterface(new JsInterface(getActivity()), "AndroidWebView");
        UUID.randomUUID();
        webView.loadUrl("file:///android_asset/index.html");
        // The client's onPageFinished pushes the record once the page has loaded, and its URL
        // handling keeps asset pages inside this WebView.
        webView.setWebViewClient(new MWebViewClient());
    }

    @Override
    public void onClick(View v) {

    }



    @Override
    public void onResume() {
        // Re-sends the shared record on each resume, so the page reflects changes made while
        // another screen was in front; onPageFinished covers the first load.
        sendInfoToJs();
        super.onResume();
    }

    private class MWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Asset URLs stay in this WebView and any other URL goes to an external app through
            // ACTION_VIEW. Returning true means the WebView never navigates to other URLs on its
            // own. If no app can handle the URL, the exception is only logged.
            if (url != null && url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
            } else if (url != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e("TAG", "" + e.getMessage(), e);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            sendInfoToJs();
            Log.d("fin", "true");
        }
    }

    /**
     *  向js发送要显示内容的信息
     */
    public void sendInfoToJs(){
        ObjectMapper mapper = new ObjectMapper();
        Gson gson = new Gson();
        // The Gson round trip builds a new object graph, so dividing durations below does not
        // alter the shared record. PenCheckActivity.courseRecord must be set: a null record
        // serializes to "null", parses back to null, and getSections() would then throw.
        String json = gson.toJson(PenCheckActivity.courseRecord);
        CourseRecord courseRecordTag = gson.fromJson(json,CourseRecord.class);
        if(courseRecordTag.getSections()!=null){
            for(CourseRecordSection section:courseRecordTag.getSections()){
                if(section.getRecords()!=null){
                    for(Record record:section.getRecords()){
                        // Each duration is divided by 1000 before display, so 65000 becomes 65.
                        record.setDuration(record.getDuration()/1000);
                    }
                }
            }
        }

        String msg = null;
        try {
           // Serialization uses Jackson here, not Gson; on failure the error is logged and msg
           // stays null.
           msg = mapper.writeValueAsString(courseRecordTag);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage(), e);
        }
        Log.d("msg",msg);
        if (msg != null) {
            // '%' only occurs inside JSON strings; escape it so the javascript: URL is not percent-decoded
            msg = msg.replace("%", "\\u0025");
        }
        // The JSON is inlined as a JavaScript object literal passed to the page's render function.
        webView.loadUrl("javascript:render("+msg+")");
    }



    // 写文件
    public static void writeFile(String content, String fileName) {
        // Deletes and recreates any existing file of that name at the external storage root, then
        // writes the content as UTF-8. Any error is printed and swallowed, so callers get no
        // failure signal.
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
    /**
     * Bridge object registered as AndroidWebView; page scripts call these methods with string
     * arguments only.
     */
    private class JsInterface {
        private Context mContext;
        public JsInterface(Context context) {
            mContext = context;
        }


        @JavascriptInterface
        public void edit(String secitonId, String recordId){
            //跳转到编辑界面
            Intent intent = new Intent(getActivity(), PenClassActivity.class);
            Bundle bundle = new Bundle();
            try {
                // A numeric section id becomes the "tag" extra: "3" gives 3, and a non-numeric or
                // null id falls back to 0.
                int tag = Integer.parseInt(secitonId);
                intent.putExtra("tag",tag);
            }catch (Exception e){
                intent.putExtra("tag",0);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
        @JavascriptInterface
        public void media(String sectionId, String recordId, String mediaIndex, String type,String mediaId){
            // Searches every section, record and media list of the shared record for the first
            // media whose id equals mediaId. Only mediaId is matched, and each nested loop breaks
            // once a match is found. If nothing matches, media stays null and the call does
            // nothing.
            Media media = null;
            if(PenCheckActivity.courseRecord!=null&&PenCheckActivity.courseRecord.getSections()!=null){
                for(int i = 0; i< PenCheckActivity.courseRecord.getSections().size();i++){
                    if( PenCheckActivity.courseRecord.getSections().get(i).getRecords()!=null){
                        for(int j = 0;j<PenCheckActivity.courseRecord.getSections().get(i).getRecords().size();j++){
                            if( PenCheckActivity.courseRecord.getSections().get(i).getRecords().get(j).getMedia()!=null){
                                for (Media m:PenCheckActivity.courseRecord.getSections().get(i).getRecords().get(j).getMedia()){
                                    if(m.getId()!=null&&m.getId().equals(mediaId)){
                                        media = m;
                                        break;
                                    }
                                }
                                if(media!=null){
                                    break;
                                }
                            }
                        }
                        if(media!=null){
                            break;
                        }
                    }
                }
            }
            if(media!=null){
                if(type.equals("audio")){
                    // A local value of 1 means the file is already on the device
                    // (media.getFile()). Otherwise a file named exactly the media id is looked for
                    // in /sdcard/TingkeDashi and played if found.
                    if(media.getLocal()!=1){
                            File dir = new File("/sdcard/TingkeDashi");
                            File[] files = dir.listFiles();
                            if( files!=null) {
                                int len = files.length;
                                for (int i = 0; i < len; i++) {
                                    if (files[i].getName().equals(media.getId())) {
                                        playLuyin(files[i].getPath());
                                        return;
                                    }
                                }
                            }


                        // Downloads the audio into the same directory under the media id, so the
                        // scan above finds it on the next tap. The progress dialog is dismissed on
                        // both success and failure, and failure also shows a toast.
                        if(clickUri==null){
                            DialogUtils.show(getActivity());
                            TemplateManager.getRestOperations().executeAsync("/tingke/media/" + media.getId(), HttpMethod.GET,
                                    null, new RemoteFileExtractor("/sdcard/TingkeDashi", media.getId()), new CallbackAdapter<File>() {
                                        @Override
                                        public void onResponse(File response) {
                                            playLuyin(response.getPath());
                                            DialogUtils.dismiss();
                                        }

                                        @Override
                                        public void onFailure(ServiceException e) {
                                            super.onFailure(e);
                                            Log.e("TAG", "" + e.getMessage(), e);
                                            DialogUtils.dismiss();
                                            Toast.makeText(getActivity(), "录音文件已损坏", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                    else{
                        playLuyin(media.getFile().getPath());
                    }
                }else{
                    Intent intent = new Intent(getActivity(), ShowCheckPhotoActivity.class);
                    if(media.getLocal()!=1){
                        String id = media.getId();
                        String name = "";
                        String type1 = media.getType();
                        // Videos are saved with a .3gp name and everything else with .jpg. Unlike
                        // audio, no local scan happens first, so each tap downloads the file
                        // again.
                        if (type1.equals("video")) {
                            name = id + ".3gp";
                        } else {
                            name = id + ".jpg";
                        }
                        DialogUtils.show(getActivity());
                        TemplateManager.getRestOperations().executeAsync("/tingke/media/" + id, HttpMethod.GET,
                                null, new RemoteFileExtractor("/sdcard/TingkeDashi", name), new CallbackAdapter<File>() {
                                    @Override
                                    public void onResponse(File response) {
                                        Log.d("path",response.getAbsolutePath());
                                        Intent intent = FileUtil.openFile(response.getAbsolutePath());
                                        startActivity(intent);
                                        DialogUtils.dismiss();
                                    }

                                    @Override
                                    public void onFailure(ServiceException e) {
                                        super.onFailure(e);
                                        Log.e("TAG_erro", "" + e.getMessage(), e);
                                        DialogUtils.dismiss();
                                    }
                                });
                    }else{
                        // A local video opens ShowCheckPhotoActivity with the Media object and its
                        // type as extras, using a slide animation. Other local types open through
                        // the intent FileUtil.openFile builds from the path.
                        if ("video".equals(media.getType())) {
                            Uri.fromFile(media.getFile());
                            intent.putExtra("media", media);
                            intent.putExtra("type", media.getType());
                            intent.putExtras(intent);
            //跳转全屏播放
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_up_in,
                                    R.anim.slide_down_out);
                        } else {
                            String path = media.getFile().getAbsolutePath();
                            Log.d("path",path);
                            Intent intent1 = FileUtil.openFile(path);
                            startActivity(intent1);

                        }
                    }



                }
            }

        }

        @JavascriptInterface
        public void editEvaluation(String id){
            Intent intent = new Intent(getActivity(), EditEvaluationActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void otherEvaluation(){
            Intent intent = new Intent(getActivity(), OverClassInfoActivity.class);
            // Requires PenCheckActivity.courseRecord to be set; its lesson id is passed on as
            // "id".
            intent.putExtra("id",PenCheckActivity.courseRecord.getLessonId());
            startActivity(intent);
        }

    }

    /**
     * The audio download runs only while this is null.
     */
    Uri clickUri = null;

    /**
     * 播放录音
     */
    private void playLuyin(final String path) {
        playMedia(path);

    }

    /**
     * playLuyin delegates here. Any earlier player is released first, so only one plays at a time.
     * prepare() is synchronous and blocks until the source is ready. Errors are logged and
     * playback is silently skipped.
     */
    private void playMedia(String url) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage(), e);
        }
    }
    @Override
    public void onDestroy() {
        // Releases the player, then detaches the WebView from its parent before destroying it, so
        // no view hierarchy still holds a destroyed WebView.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
