package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.DiagnosisReportWebFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ProgressWebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: saving the report decodes the picture for the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnosisReportTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** Logs in from the app's start and opens the report as the lesson details screen does. */
    private static DiagnosisReportActivity report(String lessonId) {
        MainActivity home = Backend.openHome();
        DiagnosisReportActivity.startActivity(home, lessonId);
        Intent open = Backend.nextStarted(home);
        return Robolectric.buildActivity(DiagnosisReportActivity.class, open).setup().get();
    }

    private static DiagnosisReportWebFragment[] tabs(DiagnosisReportActivity report) {
        return new DiagnosisReportWebFragment[]{report.analysisFragment, report.STFragment,
                report.questionFragment, report.TPACKFragment, report.FlandersFragment};
    }

    private static WebView web(DiagnosisReportWebFragment tab) {
        return ((ProgressWebView) tab.getView().findViewById(R.id.progress_web)).getWebView();
    }

    private static boolean empty(DiagnosisReportWebFragment tab) {
        return tab.getView() != null && tab.getView().findViewById(R.id.empty_container).getVisibility() == View.VISIBLE;
    }

    /** Taps the tab's title, waits for its page to load and lets it finish: the JSON handed to render(). */
    private static JsonObject open(DiagnosisReportActivity report, int tab, String page) {
        ((ViewGroup) report.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
        assertEquals(tab, ((ViewPager) report.findViewById(R.id.report_pager)).getCurrentItem());
        DiagnosisReportWebFragment fragment = tabs(report)[tab];
        Backend.waitUntil(() -> fragment.getView() != null && ("file:///android_asset/" + page).equals(shadowOf(web(fragment)).getLastLoadedUrl()));
        WebView web = web(fragment);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/" + page);
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:render(") && js.endsWith(")"));
        return new JsonParser().parse(js.substring("javascript:render(".length(), js.length() - 1)).getAsJsonObject();
    }

    @Test
    public void eachTabFetchesItsReportAndHandsItToItsPage() throws Exception {
        DiagnosisReportActivity report = report("lesson-13-1");

        JsonObject analysis = open(report, 0, "allAnalysis.html");
        assertEquals(2, analysis.get("listeners").getAsInt());
        assertEquals(84.0, analysis.get("averageScore").getAsDouble(), 0);
        assertEquals(17.0, analysis.getAsJsonArray("items").get(0).getAsJsonObject().get("average").getAsDouble(), 0);
        assertEquals(View.VISIBLE, report.findViewById(R.id.save_img).getVisibility());

        JsonObject st = open(report, 1, "st.html");
        assertEquals(18, st.getAsJsonArray("stTRatio").size());
        assertEquals("0.64", st.getAsJsonArray("stTRatio").get(17).getAsJsonArray().get(1).getAsString());
        assertEquals("混合型", st.get("type").getAsString());
        JsonObject skill = open(report, 2, "skill.html");
        assertEquals(6, skill.get("total").getAsInt());
        assertEquals("理解型", skill.getAsJsonArray("types").get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(2, skill.getAsJsonArray("types").get(1).getAsJsonObject().get("value").getAsInt());
        JsonObject tpack = open(report, 3, "tpack.html");
        assertEquals(0.33, tpack.getAsJsonArray("elements").get(2).getAsJsonObject().get("percent").getAsDouble(), 0);
        JsonObject flanders = open(report, 4, "flds.html");
        assertEquals(2, flanders.getAsJsonArray("line").size());
        assertEquals(0.6, flanders.get("teacher").getAsDouble(), 0);

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.save_img).performClick();
        Screens.waitForToast("保存成功");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TingkeDashi").listFiles();
        assertTrue(saved != null && Arrays.stream(saved).anyMatch(file -> file.getName().endsWith(".jpg")));
    }

    @Test
    public void aLessonWithoutObservationsShowsEmptyTabsAndAsksBeforeSaving() {
        DiagnosisReportActivity report = report("lesson-13-2");
        assertEquals(0, open(report, 0, "allAnalysis.html").get("listeners").getAsInt());
        for (int tab = 1; tab < 5; tab++) {
            ((ViewGroup) report.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
            DiagnosisReportWebFragment fragment = tabs(report)[tab];
            Backend.waitUntil(() -> empty(fragment));
            assertEquals(null, shadowOf(web(fragment)).getLastLoadedUrl());
        }
        assertEquals(View.GONE, report.findViewById(R.id.save_img).getVisibility());

        ((ViewGroup) report.findViewById(R.id.tab_layout)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.save_img).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.save_img).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anUnknownLessonShowsTheEmptyView() {
        DiagnosisReportActivity report = report("lesson-none");
        Backend.waitUntil(() -> empty(report.analysisFragment));
        assertEquals(null, shadowOf(web(report.analysisFragment)).getLastLoadedUrl());
    }
}
