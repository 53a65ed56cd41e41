/*
 * Shows one tab of a lesson's diagnosis report, built from an HTML asset page plus JSON fetched
 * from the server. getInstance stores the asset URL and lesson id. When the tab becomes visible
 * and nothing is loaded yet, getDataByUrl picks a loader by that URL. The loader fetches the
 * lesson's JSON and checks that it has content. It then either loads the page and hands the data
 * to render() in onPageFinished, or shows the empty container. saveImg captures the web view into
 * the gallery.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.DiagnosisEntity;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.report.ReportSkill;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.report.ReportTpack;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.stTRatio;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.TemplateManager;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.ToastUtils;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ProgressWebView;
import cn.edu.pellazo.lcell.service.Callback;
import cn.edu.pellazo.lcell.service.ServiceException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

public class DiagnosisReportWebFragment extends Fragment {

    @Bind(R.id.progress_web)
    ProgressWebView progressWeb;
    @Bind(R.id.img_empty)
    ImageView imgEmpty;
    @Bind(R.id.empty_container)
    RelativeLayout emptyContainer;
    @Bind(R.id.empty_text)
    TextView emptyText;
    /**
     * data stays null until a loader accepts a response, and setUserVisibleHint fetches only while
     * it is null.
     */
    private String url;
    private String data;
    @Bind(R.id.scroll_view)
    ScrollView scroll_view;
    private String lessonId;
    private boolean isVisible;
    @Bind(R.id.iv_webview)
    ImageView ivWebView;

    /**
     * The keys "url" and "id" are read back in setUserVisibleHint.
     */
    public static DiagnosisReportWebFragment getInstance(String url, String lessonId) {
        DiagnosisReportWebFragment df = new DiagnosisReportWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("id", lessonId);
        df.setArguments(bundle);
        return df;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so the arguments are read on every call. The
        // loaders later null-check the bound views.
        url = getArguments().getString("url");
        lessonId = getArguments().getString("id");
        // Fetching only while data is null means swiping back to an already loaded tab does not
        // fetch again.
        if (getUserVisibleHint()) {
            isVisible = true;
            if (data == null) {
                getDataByUrl(url);
            }
        } else {
            isVisible = false;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_diagnosis_reprot_web, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * With storage permission granted, a return value of 2 from saveImageToGallery counts as
     * success. Without it, permission is requested with request code 100, and the save is not
     * retried here.
     */
    public void saveImg() {
        //判断返回-1, 表示没有获取到动态权限

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //已有动态存储权限继续执行下面的操作
            try {
                int isSave = FileUtil.saveImageToGallery(getActivity(), loadBitmapFromView(progressWeb));
                if (isSave == 2) {
                    ToastUtils.showShortToast(getActivity(), "保存成功");
                } else {
                    ToastUtils.showShortToast(getActivity(), "保存失败,请重试一下");
                }
            } catch (Exception e) {
                ToastUtils.showShortToast(getActivity(), "保存失败,请重试一下");
            }

        } else {
            //如果没有动态存储权限进行申请
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }


    /**
     * 加载一个view为bitmap图像。
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }

        Bitmap screenshot;
        // The bitmap covers the view's current width and height. A view that is not laid out
        // (width or height 0) makes createBitmap throw, which saveImg catches.
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(screenshot);
        // Shifting by the scroll offset draws the visible area: scrolled 300px down, the canvas
        // moves up 300px, so that region lands at the bitmap's top.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }

    /**
     * Uses the same 50-character threshold as loadFlanders, so "{}" counts as no content.
     */
    public boolean isContent() {
        return data != null && data.length() > 50;
    }

    private void getDataByUrl(String url) {
        // A switch on a null url throws. An unlisted URL loads nothing and leaves the empty view
        // unchanged.
        switch (url) {
            case "file:///android_asset/allAnalysis.html":
                loadAnalysis();
                break;
            case "file:///android_asset/skill.html":
                loadQuestion();
                break;
            case "file:///android_asset/tpack.html":
                loadTPACK();
                break;
            case "file:///android_asset/st.html":
                loadST();
                break;
            case "file:///android_asset/flds.html":
                loadFlanders();
                break;
        }
    }

    private void loadFlanders() {
        TemplateManager.getAsync("/app/report/lessons/{id}/flds/ratio/linechart", String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {
                data = response;
                // Flanders data has no parsed check and is accepted only when the raw response
                // exceeds 50 characters.
                if (response.length() > 50) {
                    data = response;
                    initWeb();
                } else {
                    data = null;
                    showContentEmpty();
                }
            }

            // Failures in this and the two other parsed loaders leave the screen unchanged. Only
            // loadAnalysis shows the empty view on failure.
            @Override
            public void onFailure(ServiceException e) {
            }
        }, lessonId);
    }

    private void loadTPACK() {
        TemplateManager.getAsync("/app/report/lessons/{id}/tpack/data", String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {
                // The hasData flag of the parsed response decides between rendering and the empty
                // view.
                ReportTpack tpack = new Gson().fromJson(response, ReportTpack.class);
                if (tpack != null && tpack.isHasData()) {
                    data = response;
                    initWeb();

                } else {
                    showContentEmpty();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
            }
        }, lessonId);
    }

    private void loadST() {
        TemplateManager.getAsync("/app/report/lessons/{id}/st/ratio/linechart", String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {

                stTRatio ratio = new Gson().fromJson(response, stTRatio.class);
                // ST data needs a non-empty stTRatio list.
                if (ratio != null && ratio.getStTRatio() != null && ratio.getStTRatio().size() > 0) {
                    data = response;
                    initWeb();
                } else {
                    showContentEmpty();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
            }
        }, lessonId);
    }

    private void loadQuestion() {
        TemplateManager.getAsync("/app/report/lessons/{id}/skill/data", String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {
                ReportSkill skill = new Gson().fromJson(response, ReportSkill.class);
                if (skill != null && skill.isHasData()) {
                    data = response;
                    initWeb();

                } else {
                    showContentEmpty();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
            }
        }, lessonId);
    }

    private void loadAnalysis() {
        TemplateManager.getAsync("/app/report/lessons/{id}", String.class, new Callback<String>() {
            @Override
            public void onResponse(String response) {
                // The full analysis is rendered on any successful response, with no content check.
                data = response;
                initWeb();

            }

            @Override
            public void onFailure(ServiceException e) {
                showContentEmpty();
            }
        }, lessonId);
    }


    /**
     * Hides the empty view, then loads the tab's asset page. Each step is skipped if the view is
     * not bound yet.
     */
    private void initWeb() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
        if (progressWeb != null) {
            progressWeb.setVisibility(View.VISIBLE);
            progressWeb.loadUrl(url);
            progressWeb.getWebView().addJavascriptInterface(new AndroidToJs(getActivity()), "AndroidWebView");
            progressWeb.setCallBack(new ProgressWebView.WebViewCallBack() {
                @Override
                public void callBackProgress(int progress) {

                }

                @Override
                public void callBackWebViewTitle(String title) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView on the report page for every link.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // On each page finish, a DiagnosisEntity is posted on the default EventBus,
                    // then the data goes to the page's render function.
                    EventBus.getDefault().post(new DiagnosisEntity());
                    String argument = toJsArgument(data);
                    if (argument != null) {
                        progressWeb.getWebView().loadUrl("javascript:render(" + argument + ")");
                    }
                }
            });
        }
    }

    /**
     * Returns "null" for null input and null for invalid JSON, which skips the render call. Valid
     * JSON is re-serialized compactly.
     */
    private static String toJsArgument(String json) {
        if (json == null) {
            return "null";
        }
        try {
            return new JsonParser().parse(json).toString().replace("%", "\\u0025");
        } catch (JsonParseException e) {
            return null;
        }
    }

    private void showContentEmpty() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The inner WebView is destroyed and cleared before unbind sets the bound fields to null.
        progressWeb.getWebView().destroy();
        progressWeb.removeAllViews();
        ButterKnife.unbind(this);
    }

    /**
     * Exposed to the page as AndroidWebView; its only method, test(), does nothing.
     */
    public class AndroidToJs {
        Context context;

        public AndroidToJs(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void test() {

        }
    }
}
