/*
 * Tests the diagnosis report screen, whose five tabs each host a web fragment. open() taps a tab,
 * waits until that fragment's WebView has loaded its asset page, and fires onPageFinished by hand.
 * It then parses the JSON argument of the javascript:render(...) call that the fragment loads
 * next, so tests check the data each page receives. Cases cover a lesson with full figures plus
 * saving the report as an image, and a lesson without records, where four tabs go empty and saving
 * is hidden. They also cover an unknown lesson and a report recomputed from an uploaded record,
 * with the server and local state restored afterwards.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.OptionResult;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.local.LocalUser;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.DiagnosisReportWebFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ProgressWebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: saving the report decodes the picture for the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnosisReportTest {

    /**
     * Shared server for the class, edited by the last test to add and remove records.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test of the class.
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Each test starts logged out; report() logs in again through openHome.
        Backend.logOut();
    }

    /** Logs in from the app's start and opens the report as the lesson details screen does. */
    private static DiagnosisReportActivity report(String lessonId) {
        MainActivity home = Backend.openHome();
        // Uses the screen's own static starter so the intent's extras match what the lesson
        // details screen sends.
        DiagnosisReportActivity.startActivity(home, lessonId);
        Intent open = Backend.nextStarted(home);
        return Robolectric.buildActivity(DiagnosisReportActivity.class, open).setup().get();
    }

    private static DiagnosisReportWebFragment[] tabs(DiagnosisReportActivity report) {
        // Ordered by tab position, so an index here is the same index as in the tab layout and
        // pager.
        return new DiagnosisReportWebFragment[]{report.analysisFragment, report.STFragment,
                report.questionFragment, report.TPACKFragment, report.FlandersFragment};
    }

    private static WebView web(DiagnosisReportWebFragment tab) {
        // The page's WebView sits inside a ProgressWebView in the fragment's layout.
        return ((ProgressWebView) tab.getView().findViewById(R.id.progress_web)).getWebView();
    }

    private static boolean empty(DiagnosisReportWebFragment tab) {
        // A fragment with no view yet counts as not empty, so waits on this keep polling until the
        // view exists.
        return tab.getView() != null && tab.getView().findViewById(R.id.empty_container).getVisibility() == View.VISIBLE;
    }

    /** Taps the tab's title, waits for its page to load and lets it finish: the JSON handed to render(). */
    private static JsonObject open(DiagnosisReportActivity report, int tab, String page) {
        ((ViewGroup) report.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
        // Tapping a title must also move the pager, or the wrong fragment would be inspected.
        assertEquals(tab, ((ViewPager) report.findViewById(R.id.report_pager)).getCurrentItem());
        DiagnosisReportWebFragment fragment = tabs(report)[tab];
        // Needs both a created view and the asset URL recorded by the shadow, since the fragment
        // loads asynchronously.
        Backend.waitUntil(() -> fragment.getView() != null && ("file:///android_asset/" + page).equals(shadowOf(web(fragment)).getLastLoadedUrl()));
        WebView web = web(fragment);
        // Robolectric does not run the page, so the client's onPageFinished is called here to make
        // the fragment push its data.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/" + page);
        String js = shadowOf(web).getLastLoadedUrl();
        // After that call the last URL is the render call; the message shows the actual URL when
        // it is not.
        assertTrue(js, js.startsWith("javascript:render(") && js.endsWith(")"));
        // Strips the prefix and the closing bracket, turning javascript:render({...}) into {...}
        // for parsing.
        return new JsonParser().parse(js.substring("javascript:render(".length(), js.length() - 1)).getAsJsonObject();
    }

    @Test
    public void eachTabFetchesItsReportAndHandsItToItsPage() throws Exception {
        DiagnosisReportActivity report = report("lesson-13-1");

        JsonObject analysis = open(report, 0, "allAnalysis.html");
        // Figures for lesson-13-1 as the server computes them: three listeners, an average score
        // of 12.5, and 4.5 for the first item.
        assertEquals(3, analysis.get("listeners").getAsInt());
        assertEquals(12.5, analysis.get("averageScore").getAsDouble(), 0);
        assertEquals(4.5, analysis.getAsJsonArray("items").get(0).getAsJsonObject().get("average").getAsDouble(), 0);
        // The save button shows while the analysis tab has data.
        assertEquals(View.VISIBLE, report.findViewById(R.id.save_img).getVisibility());

        JsonObject st = open(report, 1, "st.html");
        // The S-T ratio series holds 18 points; each is a pair, and the last pair's second value
        // arrives as the string "0.64".
        assertEquals(18, st.getAsJsonArray("stTRatio").size());
        assertEquals("0.64", st.getAsJsonArray("stTRatio").get(17).getAsJsonArray().get(1).getAsString());
        assertEquals("混合型", st.get("type").getAsString());
        JsonObject skill = open(report, 2, "skill.html");
        assertEquals(6, skill.get("total").getAsInt());
        assertEquals("为何类问题", skill.getAsJsonArray("types").get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(2, skill.getAsJsonArray("types").get(1).getAsJsonObject().get("value").getAsInt());
        JsonObject tpack = open(report, 3, "tpack.html");
        assertEquals(0.33, tpack.getAsJsonArray("elements").get(2).getAsJsonObject().get("percent").getAsDouble(), 0);
        JsonObject flanders = open(report, 4, "flds.html");
        assertEquals(2, flanders.getAsJsonArray("line").size());
        assertEquals(0.6, flanders.get("teacher").getAsDouble(), 0);

        Application application = RuntimeEnvironment.getApplication();
        // Granting the storage permission lets saving go ahead without a permission request.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.save_img).performClick();
        Screens.waitForToast("保存成功");
        // The image lands in a TingkeDashi folder under external storage; any .jpg counts since
        // its file name is not fixed.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TingkeDashi").listFiles();
        assertTrue(saved != null && Arrays.stream(saved).anyMatch(file -> file.getName().endsWith(".jpg")));
    }

    @Test
    public void aLessonWithoutRecordsShowsEmptyTabsAndAsksBeforeSaving() {
        DiagnosisReportActivity report = report("lesson-6-7");
        // With no records the analysis tab still renders, reporting zero listeners, while the
        // other tabs show the empty view.
        assertEquals(0, open(report, 0, "allAnalysis.html").get("listeners").getAsInt());
        for (int tab = 1; tab < 5; tab++) {
            ((ViewGroup) report.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
            DiagnosisReportWebFragment fragment = tabs(report)[tab];
            Backend.waitUntil(() -> empty(fragment));
            // An empty tab never loads a URL into its WebView.
            assertEquals(null, shadowOf(web(fragment)).getLastLoadedUrl());
        }
        // Save is hidden on an empty tab and shows again on returning to the analysis tab.
        assertEquals(View.GONE, report.findViewById(R.id.save_img).getVisibility());

        ((ViewGroup) report.findViewById(R.id.tab_layout)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.save_img).getVisibility());
        // With the permission denied, tapping save requests it instead of saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.save_img).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anUnknownLessonShowsTheEmptyView() {
        DiagnosisReportActivity report = report("lesson-none");
        // For an unknown lesson even the analysis tab shows the empty view and loads nothing.
        Backend.waitUntil(() -> empty(report.analysisFragment));
        assertEquals(null, shadowOf(web(report.analysisFragment)).getLastLoadedUrl());
    }

    /** The report, opened from the lesson's details in 我的课 as the teacher who gave the lesson does. */
    private static DiagnosisReportActivity reportOfMyLesson(OverClassInfoActivity info) {
        // rl_report on the lesson details screen starts the report for that lesson.
        info.findViewById(R.id.rl_report).performClick();
        return Robolectric.buildActivity(DiagnosisReportActivity.class, Backend.nextStarted(info)).setup().get();
    }

    private static Score score(String item, int value) {
        // The item text is used as both id and name, so per-item averages group on that string.
        Score score = new Score();
        score.setScaleItemId(item);
        score.setItemName(item);
        score.setScore(value);
        return score;
    }

    private static OptionResult coded(String option, int seconds) {
        // Each coded entry holds one option at one time mark in seconds.
        OptionResult result = new OptionResult();
        result.setOptions(Arrays.asList(option));
        result.setSeconds(seconds);
        return result;
    }

    /**
     * From the app's start: a listener uploads a record of an invited lesson, its teacher finds the
     * lesson in 我的课 and the report shows that record's figures, which change with the next record.
     */
    @Test
    public void aLessonsReportIsComputedFromTheRecordsUploadedForIt() throws Exception {
        // teacher1, invited to lesson-6-1, scores it and codes it with the Flanders tool (5, 9, 5)
        CourseRecord cr = UploadTest.record("courseRecord-report", "第3课 二元一次方程组 听课");
        // Ties the record to lesson-6-1, the lesson whose report is checked below.
        cr.setLessonId("lesson-6-1");
        Evaluation evaluation = new Evaluation();
        evaluation.setScores(Arrays.asList(score("教学目标", 5), score("教学过程", 3)));
        // Matches the item scores: 5 + 3 = 8.
        evaluation.setTotalScore(8);
        cr.setEvaluation(evaluation);
        ProcessScale flanders = new ProcessScale();
        flanders.setScaleType("flds");
        cr.setProcessScale(flanders);
        // Entries at 3, 6 and 9 seconds; two share an option, so 2 of 3 codes give the 0.67
        // teacher-talk share checked below.
        cr.setOptionResults(Arrays.asList(coded("question7-option-1", 3), coded("question8-option-2", 6), coded("question7-option-1", 9)));
        try {
            UploadTest.upload(cr);
            // Logs the listener out so the lesson's own teacher can log in next.
            Backend.logOut();
            // teacher2 gives the lesson: it is among the lessons of 我的课
            OverClassActivity lessons = Screens.menu(Screens.home("teacher2", "secret2"), 1, OverClassActivity.class);
            ListView list = lessons.findViewById(R.id.overclass_listview);
            // Waits until the list has rows, since lessonInfo looks one up by title.
            Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            OverClassInfoActivity info = LessonsTest.lessonInfo(lessons, "第3课 二元一次方程组");

            JsonObject analysis = open(reportOfMyLesson(info), 0, "allAnalysis.html");
            // One listener: the average is 8.0, item one is 5.0, and teacher talk is 0.67, two of
            // three codes rounded to two places.
            assertEquals(1, analysis.get("listeners").getAsInt());
            assertEquals(8.0, analysis.get("averageScore").getAsDouble(), 0);
            assertEquals(5.0, analysis.getAsJsonArray("items").get(0).getAsJsonObject().get("average").getAsDouble(), 0);
            assertEquals(0.67, analysis.get("teacherTalk").getAsDouble(), 0);

            // another listener's record of the lesson comes in
            server.state().courses().add(new ObjectMapper().readTree("{\"id\":\"cr-20-2\",\"creatorId\":\"10011\",\"lessonId\":\"lesson-6-1\","
                    + "\"evaluation\":{\"totalScore\":4,\"scores\":[{\"scaleItemId\":\"教学目标\",\"itemName\":\"教学目标\",\"score\":2}]}}"));
            // Reopening the report makes it fetch and recompute from both records.
            analysis = open(reportOfMyLesson(info), 0, "allAnalysis.html");
            assertEquals(2, analysis.get("listeners").getAsInt());
            // Averages over two records: (8 + 4) / 2 = 6.0 overall and (5 + 2) / 2 = 3.5 for the
            // first item.
            assertEquals(6.0, analysis.get("averageScore").getAsDouble(), 0);
            assertEquals(3.5, analysis.getAsJsonArray("items").get(0).getAsJsonObject().get("average").getAsDouble(), 0);
        } finally {
            // Removes every record of lesson-6-1, the uploaded one included, so later tests see
            // the lesson without records.
            for (Iterator<JsonNode> it = server.state().courses().iterator(); it.hasNext(); ) {
                if (it.next().path("lessonId").asText().equals("lesson-6-1")) {
                    it.remove();
                }
            }
            // Empties FileProvider's static cache so it does not carry into later tests.
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
            // Deletes the LocalUser rows left in the default Realm.
            Realm.getDefaultInstance().executeTransaction(realm -> realm.delete(LocalUser.class));
        }
    }
}
