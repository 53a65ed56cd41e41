/*
 * Robolectric tests of observation tools reached from the record screen's process button: S-T
 * sampling, Flanders coding, and questioning-skill charts drawn from radio-scale submissions. Each
 * test logs in from the app's start, builds a record screen for a new listening or for a record on
 * the stub server, then opens tools from it. Every screen built is tracked and torn down after the
 * test. Results are checked on the static AllLinkActivity.saveCourseRecord, which the tools write
 * into, and on the screens' texts, their hint dialogs and chart data read by reflection. Timed
 * steps wait on the screen's own state instead of advancing a clock.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.SimpleHintDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record's observation tools: S-T analysis, Flanders analysis and the questioning-skill statistics. */
@RunWith(RobolectricTestRunner.class)
public class ObservationToolsTest {
    /**
     * One stub server for the class; a test that adds to its state removes the addition in a
     * finally block.
     */
    private static StubServer server;
    /** Every screen built here, destroyed after the test so that no timer or bus listener stays. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void loggedOut() {
        Backend.logOut();
    }

    @After
    public void closeScreens() {
        // Each controller is paused, stopped and destroyed in the order it was built; screens that
        // already finished are still taken through these steps.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup drives the screen to resumed before it is registered for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Taps the view and builds the screen it starts, which must be the one expected. */
    private <T extends Activity> T open(Activity from, int view, Class<T> type) {
        from.findViewById(view).performClick();
        // The intent the tapped view started; the next line fails if it names another screen.
        Intent intent = Backend.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** Logged in from the app's start, the record screen as a new listening (or a server record) opens it. */
    private AllLinkActivity record(String recordId) {
        // Logs in as the first teacher account from the app's start.
        MainActivity home = Screens.home("teacher1", "secret1");
        Intent intent = new Intent(home, AllLinkActivity.class);
        // choiceMode is 1 in both cases.
        intent.putExtra("choiceMode", 1);
        // With no id, the screen opens with crMode 1 and an empty User, as a new listening. With
        // an id, it opens with crMode 3, the id and a CourseRecord holding only that id.
        if (recordId == null) {
            intent.putExtra("crMode", 1);
            intent.putExtra("user", new User());
        } else {
            CourseRecord listed = new CourseRecord();
            listed.setId(recordId);
            intent.putExtra("crMode", 3);
            intent.putExtra("recordId", recordId);
            intent.putExtra("courseRecord", listed);
        }
        AllLinkActivity record = build(AllLinkActivity.class, intent);
        // saveCourseRecord is static and can outlive a screen, so for a server record the wait
        // also requires the requested id; an older record then cannot satisfy it.
        Backend.waitUntil(() -> AllLinkActivity.saveCourseRecord != null
                && (recordId == null || recordId.equals(AllLinkActivity.saveCourseRecord.getId())));
        return record;
    }

    /** The record's tools: the list of them, then the one on this button. */
    private <T extends Activity> T tool(AllLinkActivity record, int button, Class<T> type) {
        // Two hops, each asserted: the process button opens the tool list, then the given button
        // opens the tool.
        return open(open(record, R.id.tv_process, ProcessScaleListActivity.class), button, type);
    }

    private static void tap(Activity screen, int view) {
        screen.findViewById(view).performClick();
        // Idling runs the work the click posted, so the assertions read the screen after it has
        // handled the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the SimpleHintDialog showing now. */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already been dismissed.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_simple_title)).getText().toString();
    }

    /** Answers the latest SimpleHintDialog with its confirming or its cancelling button. */
    private static void answer(boolean confirm) {
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.dialog_simple_pos : R.id.dialog_simple_nega).performClick();
    }

    private static boolean shown(Activity screen, int view) {
        // isShown is false if the view or any ancestor is not visible.
        return screen.findViewById(view).isShown();
    }

    // S-T analysis

    @Test
    public void stSamplesOnTheTimerShowsSharesAndPushesIntoTheRecord() {
        AllLinkActivity record = record(null);
        STScaleActivity st = tool(record, R.id.btn_st, STScaleActivity.class);

        // Starting turns the bottom button into the end label.
        tap(st, R.id.activity_st_scale_inside_bottom_button);
        assertEquals("结束", Screens.text(st, R.id.activity_st_scale_inside_bottom_button));
        // every 15 s the observer is asked who acts now
        Backend.waitUntil(() -> shown(st, R.id.activity_st_scale_inside_top_type_choice));
        // Picking student counts one sample and hides the prompt until the next one.
        tap(st, R.id.activity_st_scale_inside_top_type_choice_student);
        assertEquals("1次", Screens.text(st, R.id.activity_st_scale_inside_bottom_type_count_text));
        assertFalse(shown(st, R.id.activity_st_scale_inside_top_type_choice));

        tap(st, R.id.activity_st_scale_inside_bottom_button);
        // Ending asks first, because sampling cannot start again afterwards.
        assertEquals("结束后将不可再次采集", dialogTitle());
        answer(true);
        // One sample, all by the student: 1 of 1 gives 100% for student and 0 of 1 gives 0% for
        // teacher.
        assertEquals("1次", Screens.text(st, R.id.activity_st_scale_inside_top_type_summary_text_count));
        assertEquals("1次", Screens.text(st, R.id.activity_st_scale_inside_top_type_summary_text_student_count));
        assertEquals("占100%", Screens.text(st, R.id.activity_st_scale_inside_top_type_summary_text_student_percent));
        assertEquals("占0%", Screens.text(st, R.id.activity_st_scale_inside_top_type_summary_text_teacher_percent));

        // A tap on the bottom button after ending closes the tool, which leaves its scale in the
        // record.
        tap(st, R.id.activity_st_scale_inside_bottom_button);
        assertTrue(st.isFinishing());
        CourseRecord cr = AllLinkActivity.saveCourseRecord;
        // One scale of type st. Its first result's seconds are at least 15, since the first prompt
        // comes only after 15 s.
        assertEquals(1, cr.getListProcessScale().size());
        assertEquals("st", cr.getProcessScale().getScaleType());
        assertEquals("question5-option-1", cr.getOptionResults().get(0).getOptions().get(0));
        assertTrue(cr.getOptionResults().get(0).getSeconds() >= 15);
    }

    @Test
    public void leavingTheStTimingAsksAndClearsWhatWasSampled() {
        AllLinkActivity record = record(null);
        STScaleActivity notStarted = tool(record, R.id.btn_st, STScaleActivity.class);
        // not yet timing: back returns to the list without asking
        notStarted.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(ProcessScaleListActivity.class.getName(), Backend.nextStarted(notStarted).getComponent().getClassName());
        assertTrue(notStarted.isFinishing());

        STScaleActivity st = tool(record, R.id.btn_st, STScaleActivity.class);
        tap(st, R.id.activity_st_scale_inside_bottom_button);
        // Starting the timer already puts the st scale into the record. Cancelling the back dialog
        // keeps it; confirming removes it.
        assertEquals("st", AllLinkActivity.saveCourseRecord.getProcessScale().getScaleType());
        st.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("已开始计时", dialogTitle());
        answer(false);
        assertFalse(st.isFinishing());
        assertEquals("st", AllLinkActivity.saveCourseRecord.getProcessScale().getScaleType());

        st.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        answer(true);
        assertTrue(st.isFinishing());
        assertNull(AllLinkActivity.saveCourseRecord.getProcessScale());
        // the answered dialog keeps no hold on the closed screen
        assertNull(ReflectionHelpers.getStaticField(SimpleHintDialog.class, "dialog"));
    }

    // Flanders interaction analysis

    private static boolean choosable(Activity screen) {
        // The first code cell's clickability stands for whether a choice is open now.
        return screen.findViewById(R.id.activity_flanders_item_1).isClickable();
    }

    @Test
    public void flandersCodesEveryThreeSecondsAndSubmitsIntoTheRecord() {
        AllLinkActivity record = record(null);
        FlandersActivity flanders = tool(record, R.id.btn_flds, FlandersActivity.class);
        // Locked before the timer starts.
        assertFalse(choosable(flanders));
        tap(flanders, R.id.activity_flanders_item_bottom);
        assertEquals("结束", Screens.text(flanders, R.id.activity_flanders_item_bottom));

        Backend.waitUntil(() -> choosable(flanders));
        // Picking one code counts it and locks the cells again until the timer reopens them.
        tap(flanders, R.id.activity_flanders_item_5);
        // one choice for each unlock
        assertFalse(choosable(flanders));
        assertEquals("1次", Screens.text(flanders, R.id.activity_flanders_summery_count));
        Backend.waitUntil(() -> choosable(flanders));
        tap(flanders, R.id.activity_flanders_item_9);
        assertEquals("2次", Screens.text(flanders, R.id.activity_flanders_summery_count));

        // Ending keeps the count at 2 and shows the completion tag. Submitting then closes the
        // screen with a toast.
        tap(flanders, R.id.activity_flanders_item_bottom);
        assertEquals("2次", Screens.text(flanders, R.id.activity_flanders_summery_count));
        assertTrue(Screens.text(flanders, R.id.tv_tag).startsWith("本节课已完成采集"));
        tap(flanders, R.id.activity_flanders_submit_container);

        assertTrue(flanders.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        CourseRecord cr = AllLinkActivity.saveCourseRecord;
        assertEquals(1, cr.getListProcessScale().size());
        ProcessScale scale = cr.getProcessScale();
        assertEquals("flds", scale.getScaleType());
        // The scale's questions at index 1 and 2 each hold one chosen option, checked by id.
        assertEquals("question7-option-1", scale.getQuestion().get(1).getOptions().get(0).getId());
        assertEquals("question8-option-2", scale.getQuestion().get(2).getOptions().get(0).getId());
        assertEquals(2, cr.getOptionResults().size());
        // The scale's seconds equal those of its last option result, here the second of two.
        assertEquals(cr.getOptionResults().get(1).getSeconds(), scale.getSecounds());

        // read back from the preview: the summary only
        FlandersActivity saved = build(FlandersActivity.class, new Intent(record, FlandersActivity.class)
                .putExtra("processScale", scale).putExtra("mode", 2));
        assertEquals("2次", Screens.text(saved, R.id.activity_flanders_summery_count));
        assertFalse(shown(saved, R.id.activity_flanders_submit_container));
    }

    @Test
    public void leavingFlandersOnceTimedAsksAndClears() {
        AllLinkActivity record = record(null);
        FlandersActivity unstarted = tool(record, R.id.btn_flds, FlandersActivity.class);
        unstarted.onBackPressed();
        assertTrue(unstarted.isFinishing());

        FlandersActivity flanders = tool(record, R.id.btn_flds, FlandersActivity.class);
        tap(flanders, R.id.activity_flanders_item_bottom);
        // Waits until the seconds counter reads 2, then ends without submitting, so back asks with
        // the ended title.
        Backend.waitUntil(() -> "2".equals(Screens.text(flanders, R.id.activity_flanders_second)));
        tap(flanders, R.id.activity_flanders_item_bottom);
        // ended, not submitted
        flanders.onBackPressed();
        assertEquals("已结束计时", dialogTitle());
        answer(false);
        assertFalse(flanders.isFinishing());
        // Cancelling keeps the flds scale in the record; confirming below removes it.
        assertEquals("flds", AllLinkActivity.saveCourseRecord.getProcessScale().getScaleType());
        flanders.onBackPressed();
        answer(true);
        assertTrue(flanders.isFinishing());
        assertNull(AllLinkActivity.saveCourseRecord.getProcessScale());
    }

    // questioning-skill statistics

    /** From the record's tools: its radio scale, the menu, the skill questions. */
    private SkillQuestionActivity skillQuestions(AllLinkActivity record) {
        // Expects the process button to start the radio scale directly, while tool expects the
        // list from the same button; open fails the test if the other screen starts.
        RadioScaleActivity radio = open(record, R.id.tv_process, RadioScaleActivity.class);
        tap(radio, R.id.iv_tag);
        Screens.latestPopup().getContentView().findViewById(R.id.fansi).performClick();
        Intent intent = Backend.nextStarted(radio);
        assertEquals(SkillQuestionActivity.class.getName(), intent.getComponent().getClassName());
        return build(SkillQuestionActivity.class, intent);
    }

    private static ListView list(SkillQuestionActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        // The list is returned only once its adapter is set and non-empty.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void skillQuestionsChartTheRadioAnswersAndAreScoredOneToFive() {
        AllLinkActivity record = record(null);
        RadioScaleActivity radio = tool(record, R.id.btn_radio, RadioScaleActivity.class);
        ExpandableListView questions = radio.findViewById(R.id.listview);
        ExpandableListAdapter answers = questions.getExpandableListAdapter();
        // Clicks the first option of every question group, on a freshly built child view of each.
        for (int q = 0; q < answers.getGroupCount(); q++) {
            View option = answers.getChildView(q, 0, false, null, questions);
            option.findViewById(R.id.ck).performClick();
        }
        tap(radio, R.id.btn_commit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        SkillQuestionActivity skill = skillQuestions(record);
        ListView list = list(skill);
        // One row for each skill question in the stub server's state.
        assertEquals(server.state().skillQuestions().size(), list.getAdapter().getCount());
        // one submission, its first option chosen: the whole pie
        PieData pie = ReflectionHelpers.getField(skill.findViewById(R.id.piechart1), "data");
        assertEquals(1, pie.getDataSets().get(0).getEntries().size());
        // One submission with the first option everywhere gives a single entry of value 1.
        assertEquals(1f, pie.getDataSets().get(0).getEntries().get(0).getVal(), 0.001f);

        // The second row, index 1: ck_4 sets its score to 4, and saving writes that score to the
        // record's second result.
        View row = list.getAdapter().getView(1, null, list);
        ((CheckBox) row.findViewById(R.id.ck_4)).performClick();
        tap(skill, R.id.tv_save);
        assertEquals("skill-10b-2", AllLinkActivity.saveCourseRecord.getSkillQuestionResults().get(1).getSkillQuestionId());
        assertEquals(4, AllLinkActivity.saveCourseRecord.getSkillQuestionResults().get(1).getScore());

        // once more: back drops what was changed
        SkillQuestionActivity again = skillQuestions(record);
        ListView scores = list(again);
        ((CheckBox) scores.getAdapter().getView(1, null, scores).findViewById(R.id.ck_2)).performClick();
        tap(again, R.id.iv_back);
        assertEquals(4, AllLinkActivity.saveCourseRecord.getSkillQuestionResults().get(1).getScore());
    }

    @Test
    public void aChangedSubmissionLeavesNoStaleSliceInTheSkillPies() {
        AllLinkActivity record = record(null);
        RadioScaleActivity radio = tool(record, R.id.btn_radio, RadioScaleActivity.class);
        ExpandableListView questions = radio.findViewById(R.id.listview);
        // As in the test above: first option of every question, then commit.
        for (int q = 0; q < questions.getExpandableListAdapter().getGroupCount(); q++) {
            questions.getExpandableListAdapter().getChildView(q, 0, false, null, questions).findViewById(R.id.ck).performClick();
        }
        tap(radio, R.id.btn_commit);
        // the pies drawn once: each question's first option
        skillQuestions(record);

        // the history's first submission: its first answer changed to the second option
        RadioScaleActivity again = open(record, R.id.tv_process, RadioScaleActivity.class);
        tap(again, R.id.iv_tag);
        Screens.latestPopup().getContentView().findViewById(R.id.taolunqu).performClick();
        HistoryScaleActivity history = build(HistoryScaleActivity.class, Backend.nextStarted(again));
        ListView submissions = history.findViewById(R.id.listview);
        submissions.performItemClick(null, 0, 0);
        UpdateProcessScaleActivity change = build(UpdateProcessScaleActivity.class, Backend.nextStarted(history));
        tap(change, R.id.tv_update);
        ExpandableListView options = change.findViewById(R.id.listview);
        options.getExpandableListAdapter().getChildView(0, 1, false, null, options).findViewById(R.id.ck).performClick();
        tap(change, R.id.btn_update);

        // Opening the skill screen again redraws the pies. The first still has one entry, at x
        // index 0 with value 1, so no slice from the first draw is left.
        PieData pie = ReflectionHelpers.getField(skillQuestions(record).findViewById(R.id.piechart1), "data");
        assertEquals(1, pie.getDataSets().get(0).getEntries().size());
        assertEquals(0, pie.getDataSets().get(0).getEntries().get(0).getXIndex());
        assertEquals(1f, pie.getDataSets().get(0).getEntries().get(0).getVal(), 0.001f);
    }

    @Test
    public void aSavedRecordBarsItsListenersAnswersAgainstTheUsersOwn() throws Exception {
        // A second course of the same lesson by another creator, with one option checked, makes
        // the all-listeners totals differ from the user's own.
        ObjectNode other = (ObjectNode) new ObjectMapper().readTree("{\"id\":\"cr-10b-2\",\"creatorId\":\"10002\",\"lessonId\":\"lesson-10b-1\","
                + "\"listProcessScale\":[{\"question\":[{\"options\":[{\"id\":\"q-10b-1-o3\",\"checked\":true}]}]}]}");
        server.state().courses().add(other);
        try {
            // Opens a record taken from the server.
            SkillQuestionActivity skill = skillQuestions(record("cr-10b-1"));
            list(skill);
            // The bar chart is filled after the list, so the wait is on its data field.
            Backend.waitUntil(() -> ReflectionHelpers.getField(skill.findViewById(R.id.bar_chart1), "data") != null);
            assertEquals("提问类型", Screens.text(skill, R.id.bar_map_title1));
            BarData bars = ReflectionHelpers.getField(skill.findViewById(R.id.bar_chart1), "data");
            assertEquals(Arrays.asList("识记", "理解", "应用"), bars.getXVals());
            // all listeners: 1, 1, 1; the user's own: 1, 1, 0
            assertEquals(1f, bars.getDataSets().get(0).getEntries().get(2).getVal(), 0.001f);
            assertEquals(0f, bars.getDataSets().get(1).getEntries().get(2).getVal(), 0.001f);
            assertEquals(1f, bars.getDataSets().get(1).getEntries().get(0).getVal(), 0.001f);
            // a saved record's scores are read only
            assertFalse(shown(skill, R.id.tv_save));

            // Switching to the user's own answers redraws set 0 with the user's counts, so the
            // third category drops to 0.
            tap(skill, R.id.rb_myself);
            BarData mine = ReflectionHelpers.getField(skill.findViewById(R.id.bar_chart1), "data");
            assertEquals(0f, mine.getDataSets().get(0).getEntries().get(2).getVal(), 0.001f);
        } finally {
            // Removes the last course, the one added above, even if an assertion failed.
            server.state().courses().remove(server.state().courses().size() - 1);
        }
    }
}
