/*
 * Drives the record-scoring screens in Robolectric against a stub backend and checks what each one
 * leaves in AllLinkActivity.saveCourseRecord, in the server's stored scales, or in a screen's
 * result intent. Before each test, setup calls Backend.logOut, resets the built-in scales with
 * ApplicationUtil.initScales, makes a new in-app record and sets its subject to 语文. Most tests
 * open ScoreNewActivity from that record's evaluation tab, then score it by ticking boxes on a
 * pinned list or stepping star bars on a plain list. Every screen built here goes into the opened
 * list, and closeScreens tears each one down after the test.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Evaluation;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Scale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ScaleItem;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Score;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.FileJsonUtil;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scoring a record: the scale the record's evaluation tab opens the scoring screen with, choosing
 * another scale, editing a copy, and the class-score screen. ScoreNewActivity
 * opens from the 评分 button of a record made in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    /**
     * One stub server for the whole class; the scale-editing test reads saved scales back from its
     * state.
     */
    private static StubServer server;
    /**
     * Controllers in build order; the record comes first, and any screen built through open is
     * added after it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The record screen built in setup; tests open scoring from it and restart it to see the
     * scored result.
     */
    private ActivityController<AllLinkActivity> record;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void loggedInWithAChineseRecord() {
        Backend.logOut();
        // the built-in scales as the app's start has them, unscored
        ApplicationUtil.initScales();
        // a record made in the app (new listening), its subject then chosen on its info page: the
        // subject's built-in scale becomes the evaluation's scale
        record = NewListeningTest.lesson(false);
        // Registered first, so the record is torn down with the other screens even when a test
        // fails.
        opened.add(record);
        Screens.pick(record.get(), R.id.kemu_relative, "语文");
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Runs each activity through pause, stop and destroy, so no screen from one test is
            // still resumed when the next test starts.
            controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the caller reads them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The record's evaluation page and its 评分 button, which opens the scoring screen. */
    private ScoreNewActivity openScoring() {
        // The evaluation tab is clicked first so that the 评分 button on that page is the one
        // tapped.
        record.get().findViewById(R.id.tv_tab_evaluate).performClick();
        record.get().findViewById(R.id.pingfen_bt).performClick();
        // The intent comes from the record screen's next started activity, so this must follow the
        // 评分 click directly.
        return open(ScoreNewActivity.class, Backend.nextStarted(record.get()));
    }

    /** Ticks the box of this score (1 to 5) on every item of the pinned list that has a parent. */
    private static void scoreChildren(ListView pinned, int score) {
        ListAdapter adapter = pinned.getAdapter();
        // Indexed by score - 1, so score must be 1 to 5; score 3 selects boxes[2], that is ck_3.
        int[] boxes = {R.id.ck_1, R.id.ck_2, R.id.ck_3, R.id.ck_4, R.id.ck_5};
        for (int i = 0; i < adapter.getCount(); i++) {
            ScaleItem item = (ScaleItem) adapter.getItem(i);
            // Items whose parent id is null or empty get no box clicked; only child items are
            // scored.
            if (item.getParentId() != null && !item.getParentId().isEmpty()) {
                // getView with a null convertView builds a fresh row bound to item i, so the click
                // reaches that item's box.
                adapter.getView(i, null, pinned).findViewById(boxes[score - 1]).performClick();
            }
        }
    }

    /** Gives the row's stars as a person would, one step at a time. */
    private static void stars(ListView list, int row, int stars) {
        RatingBar bar = list.getAdapter().getView(row, null, list).findViewById(R.id.rb_score);
        // Each DPAD_RIGHT press raises the bar by one step, so stars 4 means four presses; the
        // test relies on the totals this gives, such as 4 + 5 + 3 = 12.
        for (int i = 0; i < stars; i++) {
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }

    private static View popupItem(int id) {
        return Screens.latestPopup().getContentView().findViewById(id);
    }

    @Test
    public void aChosenScaleScoresTheRecord() throws Exception {
        ScoreNewActivity scoring = openScoring();
        ListView pinned = scoring.findViewById(R.id.score_new_pinnedsectionlistview);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        // Ticking box 4 on row 1 is the only score given, so the total reads 4.
        pinned.getAdapter().getView(1, null, pinned).findViewById(R.id.ck_4).performClick();
        assertEquals("总分：4分", Screens.text(scoring, R.id.total_score));

        scoring.findViewById(R.id.tv_top).performClick();
        // The taolunqu entry of the tv_top popup starts the scale chooser; the intent is read
        // straight from the scoring screen's shadow.
        popupItem(R.id.taolunqu).performClick();
        CourseRecordScaleActivity choose = open(CourseRecordScaleActivity.class, shadowOf(scoring).getNextStartedActivity());
        ListView scales = choose.findViewById(R.id.scale_listview);
        // The chooser fills its list asynchronously, so nothing is read until an adapter is set.
        Backend.waitUntil(() -> scales.getAdapter() != null);
        // the subject's built-in scale first, then the user's own scales of the subject
        assertEquals("sys-scale-chinese-1", ((Scale) scales.getAdapter().getItem(0)).getId());
        List<String> names = ScaleTest.names(scales);
        // Scales named for other subjects must not be offered for a 语文 record.
        assertFalse(names.contains("数学思维量表") || names.contains("英语口语量表"));
        int row = names.indexOf("语文朗读观察表");
        scales.performItemClick(scales.getAdapter().getView(row, null, scales), row, row);
        // Picking a scale finishes the chooser, and the scoring screen switches to the star list
        // for that scale.
        assertTrue(choose.isFinishing());

        ListView custom = scoring.findViewById(R.id.score_new_listview);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(3, custom.getAdapter().getCount());
        stars(custom, 0, 4);
        stars(custom, 1, 5);
        stars(custom, 2, 3);
        // Rows scored 4, 5 and 3 stars sum to 12.
        assertEquals("总分：12分", Screens.text(scoring, R.id.total_score));
        shadowOf(Looper.getMainLooper()).idle();  // laid out again: the total takes its room
        assertTrue(scoring.findViewById(R.id.total_score).getWidth() > 0);
        scoring.findViewById(R.id.btn_ok).performClick();

        assertTrue(scoring.isFinishing());
        Evaluation kept = AllLinkActivity.saveCourseRecord.getEvaluation();
        assertEquals("语文朗读观察表", kept.getScaleName());
        assertEquals("scale-9-1", kept.getScaleId());
        assertEquals(12, kept.getTotalScore());
        // Index 1 is the second row, which was given 5 stars.
        assertEquals(5, kept.getScores().get(1).getScore());
        // The scale chosen from the user's own list marks the record as using a custom scale; the
        // built-in case below asserts false.
        assertTrue(AllLinkActivity.saveCourseRecord.isScaleCustom());

        // back on the record: 评分 shows the total and opens the scored scale again
        record.pause().stop().restart().resume();
        // Three items at up to five stars each give the 30 after the slash.
        assertEquals("12/30", Screens.text(record.get(), R.id.pingfen_bt));
        ListView again = openScoring().findViewById(R.id.score_new_listview);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(3, again.getAdapter().getCount());
        record.get().findViewById(R.id.tv_save).performClick();
        // tv_save writes the record to the file named by saveCourseRecord.getFileName(); reading
        // it back shows the total reached storage and not just memory.
        CourseRecord saved = new FileJsonUtil(record.get(), AllLinkActivity.saveCourseRecord.getFileName()).loadCourseRecords().get(0);
        assertEquals(12, saved.getEvaluation().getTotalScore());
    }

    @Test
    public void unscoredItemsAreAskedAboutBeforeTheScoresAreKept() {
        ScoreNewActivity scoring = openScoring();
        // The list held before scoring, kept so the test can check that declining leaves it in
        // place.
        List<Score> unscored = AllLinkActivity.saveCourseRecord.getEvaluation().getScores();
        ListView pinned = scoring.findViewById(R.id.score_new_pinnedsectionlistview);
        // Only one item is scored, so Ok asks about the unscored ones instead of finishing.
        pinned.getAdapter().getView(1, null, pinned).findViewById(R.id.ck_5).performClick();
        scoring.findViewById(R.id.btn_ok).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the main looper run the work the dialog click posted before the screen's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scoring.isFinishing());
        // Declining must not replace the evaluation's scores list: the same object is still there.
        assertSame(unscored, AllLinkActivity.saveCourseRecord.getEvaluation().getScores());

        scoring.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scoring.isFinishing());
        Evaluation kept = AllLinkActivity.saveCourseRecord.getEvaluation();
        assertEquals("sys-scale-chinese-1", kept.getScaleId());
        // Confirming keeps the partial scoring: one box at 5 gives a total of 5.
        assertEquals(5, kept.getTotalScore());
        assertFalse(AllLinkActivity.saveCourseRecord.isScaleCustom());
    }

    @Test
    public void anEditedCopyOfTheBuiltInScaleIsSavedAndScoredWith() {
        ScoreNewActivity scoring = openScoring();
        scoring.findViewById(R.id.tv_top).performClick();
        // The fansi entry starts CreateScaleActivity on a copy of the current built-in scale
        // rather than returning a score.
        popupItem(R.id.fansi).performClick();
        Intent edit = shadowOf(scoring).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("intTag", 0));
        CreateScaleActivity create = open(CreateScaleActivity.class, edit);
        ListView items = create.findViewById(R.id.score_new_listview);
        // Item count before the edit, used to check that one item was removed.
        int children = items.getAdapter().getCount();
        // Swipes row 0 to show its button at index 2 and confirms, removing one item from the
        // copy.
        ScaleTest.swipeButton(items, 0, 2);
        ScaleTest.tap(DialogInterface.BUTTON_POSITIVE);

        create.findViewById(R.id.tv_ok).performClick();
        // Saving asks for a name prefilled with the built-in scale's name plus the -副本 suffix.
        assertEquals("语文教学课堂观察量表-副本",
                ((TextView) ScaleTest.dialog().findViewById(R.id.view_create_scale_edittext)).getText().toString());
        ScaleTest.tap(DialogInterface.BUTTON_POSITIVE);
        Screens.waitForToast("修改成功");

        JsonNode saved = ScaleTest.serverScale(server, "语文教学课堂观察量表-副本");
        // The server copy is marked custom, keeps the subject id 4001 and has one item fewer than
        // the original.
        assertTrue(saved.path("custom").asBoolean());
        assertEquals(4001, saved.path("subjectId").asLong());
        assertEquals(children - 1, saved.path("scaleItems").size());
        ListView custom = scoring.findViewById(R.id.score_new_listview);
        assertEquals(View.VISIBLE, custom.getVisibility());
        // The scoring screen now scores with the edited copy, shown as a star list with the
        // reduced item count.
        assertEquals(children - 1, custom.getAdapter().getCount());
    }

    @Test
    public void theClassScoreScreenReturnsTheScoredEvaluation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassScoreActivity.class);
        // The screen gets its scale as the "scale" extra; index 1 of appListScale holds the scale
        // whose id is asserted below.
        intent.putExtra("scale", ApplicationUtil.appListScale.get(1));
        ClassScoreActivity screen = open(ClassScoreActivity.class, intent);
        ListView pinned = screen.findViewById(R.id.score_new_pinnedsectionlistview);
        // The pinned list fills asynchronously, so scoring waits for its adapter.
        Backend.waitUntil(() -> pinned.getAdapter() != null);
        scoreChildren(pinned, 3);
        screen.findViewById(R.id.btn_ok).performClick();

        assertTrue(screen.isFinishing());
        // The scored evaluation comes back in the result intent under the same "scale" key.
        Evaluation result = (Evaluation) shadowOf(screen).getResultIntent().getSerializableExtra("scale");
        int children = 0;
        for (ScaleItem item : ApplicationUtil.appListScale.get(1).getScaleItems()) {
            // Children are counted with the same parent-id rule as scoreChildren, so with four
            // children at score 3 the expected total is 12.
            children += item.getParentId() != null && !item.getParentId().isEmpty() ? 1 : 0;
        }
        assertEquals(3 * children, result.getTotalScore());
        assertEquals("sys-scale-math-1", result.getScaleId());
    }

    @Test
    public void thePenCheckScreenShowsTheRecordsScores() {
        // The static record is filled before the screen is built, because building it runs its
        // first lifecycle steps.
        PenCheckActivity.courseRecord = new CourseRecord();
        PenCheckActivity.courseRecord.setEvaluation(new Evaluation());
        PenCheckActivity.courseRecord.getEvaluation().setScores(new ArrayList<Score>());
        for (int i = 4; i <= 5; i++) {
            Score score = new Score();
            score.setItemName("第" + i + "项");
            score.setScore(i);
            PenCheckActivity.courseRecord.getEvaluation().getScores().add(score);
        }
        PenCheckActivity check = open(PenCheckActivity.class, new Intent(RuntimeEnvironment.getApplication(), PenCheckActivity.class));
        check.findViewById(R.id.tv_tab_evaluate).performClick();
        ListView scores = check.findViewById(R.id.score_new_listview);
        Backend.waitUntil(() -> scores.getAdapter() != null);
        assertEquals("[第4项, 第5项]", ScaleTest.names(scores).toString());
        // The two scores of 4 and 5 give a total of 9, and the label may fill after the list does,
        // so the test waits for it.
        Backend.waitUntil(() -> "总分：9".equals(Screens.text(check, R.id.total_score)));
    }

    @Test
    public void thePenDrawingScreenScoresWithTheSubjectsSharedScaleOrAChosenOne() {
        // With no saved record, the screen lists the items of the subject's scale, the three names
        // asserted next.
        PenDrawActivity.saveCourseRecord = null;
        PenDrawActivity draw = open(PenDrawActivity.class, new Intent(RuntimeEnvironment.getApplication(), PenDrawActivity.class));
        ListView list = draw.findViewById(R.id.score_new_listview);
        assertEquals("[朗读流利, 情感表达, 全员参与]", ScaleTest.names(list).toString());

        draw.findViewById(R.id.tv_top).performClick();
        Intent choose = shadowOf(draw).getNextStartedActivity();
        // The chooser is started with mode 66.
        assertEquals(66, choose.getIntExtra("mode", 0));
        ListView scales = open(CourseRecordScaleActivity.class, choose).findViewById(R.id.scale_listview);
        Backend.waitUntil(() -> scales.getAdapter() != null);
        scales.performItemClick(scales.getAdapter().getView(0, null, scales), 0, 0);
        // After row 0 is picked, the list has as many rows as the first scale in appListScale has
        // items.
        assertEquals(ApplicationUtil.appListScale.get(0).getScaleItems().size(), list.getAdapter().getCount());
    }
}
