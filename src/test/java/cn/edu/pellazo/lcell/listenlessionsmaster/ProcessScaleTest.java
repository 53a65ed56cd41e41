/*
 * Drives the process-scale screens under Robolectric against one stub server shared by the class.
 * The tests create and edit scales, search them with paging, pick the single-choice tool for a
 * lesson record, and submit, list, change and preview its answers. Each screen is built from the
 * intent the previous screen started, and every controller built that way is recorded so the
 * @After step can tear it down. The server's process-scale array is snapshotted before each test
 * and restored afterwards, while AllLinkActivity's static course record carries answers from
 * screen to screen within a test.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScale;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.ProcessScaleQuestion;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ProcessInfoFragment;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Process scales: making, finding and picking one; answering it during the lesson. */
@RunWith(RobolectricTestRunner.class)
public class ProcessScaleTest {
    /**
     * Started once for the whole class; its state holds the scales that serverScale searches and
     * that the snapshot restores.
     */
    private static StubServer server;
    /**
     * Every controller made by build, in the order built, so closeScreens can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * A deep copy taken before each test; a plain reference would follow the live array as tests
     * add to it, and would then restore nothing.
     */
    private ArrayNode scalesBefore;
    /**
     * Set by openTools; later steps of a test return to this same record screen to reopen the
     * tool, its history or the preview.
     */
    private AllLinkActivity record;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Each test starts logged out, so the helpers that log in as teacher1 begin from the same
        // point.
        Backend.logOut();
        scalesBefore = server.state().processScales().deepCopy();
    }

    /** The screens stop listening on the bus; the server's process scales are as they were. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The live array is emptied and refilled in place rather than replaced, so anything that
        // already holds server.state() sees the restored scales.
        server.state().processScales().removeAll().addAll(scalesBefore);
    }

    /** Builds the screen an intent starts, its extras copied as Android copies them. */
    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        // Fails at once if the click started a different screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end; without rewinding, createFromParcel
        // would read nothing.
        parcel.setDataPosition(0);
        // setup() takes the screen through create, start and resume, so it is visible and its
        // click listeners are in place before the caller uses it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Clicks view on from, then builds whatever screen that click started, checked by build to be
     * screen.
     */
    private <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return build(screen, Backend.nextStarted(from));
    }

    /** From the app's start: 我的量表, +, 新建过程性量表 (an entry the first commit keeps hidden). */
    private CreaterProcessScaleActivity openNewProcessScale() {
        // Menu entry 2 from teacher1's home leads to the scale list.
        ScaleListActivity list = Screens.menu(Screens.home("teacher1", "secret1"), 2, ScaleListActivity.class);
        list.findViewById(R.id.add_score).performClick();
        // The add_score button opens a popup, and its isclass_btn1 entry starts the creation
        // screen.
        Screens.latestPopup().getContentView().findViewById(R.id.isclass_btn1).performClick();
        return build(CreaterProcessScaleActivity.class, Backend.nextStarted(list));
    }

    /** The record screen of a new listening, as the starting screens open it, after logging in. */
    private AllLinkActivity openRecord() {
        MainActivity home = Screens.home("teacher1", "secret1");
        // The intent is made by hand with these three extras rather than by clicking through the
        // home screen.
        Intent intent = new Intent(home, AllLinkActivity.class);
        intent.putExtra("crMode", 1);
        intent.putExtra("choiceMode", 1);
        intent.putExtra("user", new User());
        return build(AllLinkActivity.class, intent);
    }

    /** The record's observation tools, before any is picked. */
    private ProcessScaleListActivity openTools() {
        record = openRecord();
        return open(record, R.id.tv_process, ProcessScaleListActivity.class);
    }

    /**
     * Children of ll_lroot are the question rows in the order added; index 0 is the first
     * question.
     */
    private static View question(CreaterProcessScaleActivity create, int index) {
        return ((LinearLayout) create.findViewById(R.id.ll_lroot)).getChildAt(index);
    }

    /**
     * Options are the children of ll_child_root inside the given question row.
     */
    private static View option(CreaterProcessScaleActivity create, int question, int index) {
        return ((LinearLayout) question(create, question).findViewById(R.id.ll_child_root)).getChildAt(index);
    }

    /**
     * Question rows and option rows both carry an et_name field, so one helper names either.
     */
    private static void name(View row, String text) {
        ((EditText) row.findViewById(R.id.et_name)).setText(text);
    }

    /**
     * Linear scan that returns the first scale with that name, or null when none has it, which the
     * refusal test uses to show that nothing was saved.
     */
    private static JsonNode serverScale(String name) {
        for (JsonNode scale : server.state().processScales()) {
            if (name.equals(scale.path("name").asText())) {
                return scale;
            }
        }
        return null;
    }

    /** Taps an option of a question on a single-choice screen, as its check box would be tapped. */
    private static void choose(Activity screen, int question, int option) {
        ExpandableListView list = screen.findViewById(R.id.listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Passing null as the view to reuse makes the adapter build a row bound to its own data,
        // so clicking that row's check box runs the same listener a tap would.
        adapter.getChildView(question, option, false, null, list).findViewById(R.id.ck).performClick();
    }

    private static boolean shown(Activity screen, int question, int option) {
        ExpandableListView list = screen.findViewById(R.id.listview);
        // Reads the check box of a newly built row, so the answer comes from the adapter's data
        // rather than from a view already on screen.
        View row = list.getExpandableListAdapter().getChildView(question, option, false, null, list);
        return ((CheckBox) row.findViewById(R.id.ck)).isChecked();
    }

    /**
     * Index of the first checked option, or -1 when none is checked; options checked as false,
     * false, true, false give 2.
     */
    private static int chosen(ProcessScaleQuestion question) {
        for (int i = 0; i < question.getOptions().size(); i++) {
            if (question.getOptions().get(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aProcessScaleIsMadeFoundByNameAndTheSingleChoiceOnePickedForTheLesson() {
        CreaterProcessScaleActivity create = openNewProcessScale();
        Screens.type(create, R.id.et_scale_name, "课堂追问观察");
        // A new question starts with three options; deleting index 2 leaves the two that the
        // server later reports.
        create.findViewById(R.id.tv_add).performClick();
        name(question(create, 0), "追问的层次");
        option(create, 0, 2).findViewById(R.id.iv_delete).performClick();
        name(option(create, 0, 0), "一层");
        name(option(create, 0, 1), "多层");
        ((Spinner) create.findViewById(R.id.spinner)).setSelection(2);
        ((SwitchButton) create.findViewById(R.id.swb_download)).setChecked(true);

        // The preview lists the question, then each option on its own line indented by four
        // spaces, each line ending in a newline.
        PreviewProcessActivity preview = open(create, R.id.tv_preview, PreviewProcessActivity.class);
        assertEquals("追问的层次\n    一层\n    多层\n", Screens.text(preview, R.id.tv_content));
        create.findViewById(R.id.btn_save).performClick();
        Screens.waitForToast("创建成功");
        JsonNode saved = serverScale("课堂追问观察");
        // The creator is the logged-in teacher1, whose id is 10001.
        assertEquals("10001", saved.path("creatorId").asText());
        // Spinner position 2 and the switched-on download switch show up on the server as
        // subjectId 4002 and open true.
        assertEquals("4002", saved.path("subjectId").asText());
        assertTrue(saved.path("open").asBoolean());
        JsonNode question = saved.path("question").get(0);
        assertEquals("追问的层次", question.path("name").asText());
        assertEquals("多层", question.path("options").get(1).path("name").asText());
        assertEquals(2, question.path("options").size());
        // A successful save closes the creation screen.
        assertTrue(create.isFinishing());

        // openTools opens a fresh record screen and its list of observation tools.
        ProcessScaleListActivity tools = openTools();
        SearchProcessScaleActivity search = open(tools, R.id.et_search, SearchProcessScaleActivity.class);
        Screens.type(search, R.id.search_kuang_normal, "观察");
        search.findViewById(R.id.search_btn).performClick();
        ListView found = search.findViewById(R.id.lv_search);
        // Results arrive asynchronously, so the test waits for at least one row.
        Backend.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            ProcessScale scale = (ProcessScale) found.getAdapter().getItem(i);
            names.add(scale.getName() + "/" + scale.getCreator().getId());
        }
        // The new scale and a scale by creator 10002 both match "观察", which shows the search
        // covers other teachers' scales too.
        assertTrue(names.toString(), names.contains("课堂追问观察/10001") && names.contains("板书观察/10002"));
        // scrolled to the end, the next page is asked for and added below: the rows stay, not doubled
        ListAdapter rows = found.getAdapter();
        AbsListView.OnScrollListener scroll = shadowOf(found).getOnScrollListener();
        // The test calls the list's own scroll listener: a first visible row of 0 and a visible
        // count equal to the total mark the last row as visible, and going idle then asks for the
        // next page.
        scroll.onScroll(found, 0, rows.getCount(), rows.getCount());
        scroll.onScrollStateChanged(found, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The loading footer is removed once the page request has finished.
        Backend.waitUntil(() -> found.getFooterViewsCount() == 0);
        assertTrue(found.getAdapter() instanceof HeaderViewListAdapter);
        // Adding the footer wrapped the adapter, but the wrapped adapter is still the same object
        // and its count is unchanged, so nothing was added twice.
        assertTrue(((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter() == rows);
        assertEquals(names.size(), rows.getCount());

        RadioScaleActivity radio = open(tools, R.id.btn_radio, RadioScaleActivity.class);
        // The built-in scale is the first entry of ApplicationUtil.mProcessScaleList, and picking
        // the single-choice tool stores its id on the course record.
        String builtIn = ApplicationUtil.mProcessScaleList.get(0).getId();
        assertEquals(builtIn, AllLinkActivity.saveCourseRecord.getProcessScaleId());
        // The built-in single-choice scale has four questions, one group each.
        assertEquals(4, ((ExpandableListView) radio.findViewById(R.id.listview)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aScaleWithoutANameOrAQuestionOrWithEmptyOrRepeatedOptionsIsRefused() {
        CreaterProcessScaleActivity create = openNewProcessScale();
        View save = create.findViewById(R.id.btn_save);
        // Each click of save reports the first rule still broken, in this order: name, at least
        // one question, non-blank question name, non-blank options, at least two options, no
        // repeated options.
        save.performClick();
        assertEquals("请填写量表名称", ShadowToast.getTextOfLatestToast());
        Screens.type(create, R.id.et_scale_name, "空题量表");
        save.performClick();
        assertEquals("请至少填写一道题", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.tv_add).performClick();
        // Deleting the only question is refused and its row stays, so question(create, 0) still
        // finds it below.
        question(create, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals("请至少添加一道题", ShadowToast.getTextOfLatestToast());
        save.performClick();
        assertEquals("题目不许为空", ShadowToast.getTextOfLatestToast());
        // A name of spaces counts as empty, so question names are trimmed before the check.
        name(question(create, 0), "  ");
        save.performClick();
        assertEquals("题目不许为空", ShadowToast.getTextOfLatestToast());
        name(question(create, 0), "回答方式");
        save.performClick();
        assertEquals("选项不许为空", ShadowToast.getTextOfLatestToast());
        option(create, 0, 2).findViewById(R.id.iv_delete).performClick();
        // The second delete would leave one option, so it is refused and two rows remain to be
        // named.
        option(create, 0, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals("至少添加两个选项", ShadowToast.getTextOfLatestToast());
        name(option(create, 0, 0), "齐答");
        // "齐答 " with a trailing space clashes with "齐答", so options are compared after trimming.
        name(option(create, 0, 1), "齐答 ");
        save.performClick();
        assertEquals("量表选项不能重复", ShadowToast.getTextOfLatestToast());
        // None of the refusals reached the server, and the screen stays open for more edits.
        assertNull(serverScale("空题量表"));
        assertFalse(create.isFinishing());
    }

    @Test
    public void anOwnScaleOpenedFromMyProcessScalesIsSavedUnderItsId() {
        ScaleListActivity list = Screens.menu(Screens.home("teacher1", "secret1"), 2, ScaleListActivity.class);
        // tv_process swaps the list's frame to ProcessInfoFragment, which happens asynchronously,
        // hence the wait.
        list.findViewById(R.id.tv_process).performClick();
        Backend.waitUntil(() -> list.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ProcessInfoFragment);
        Fragment process = list.getSupportFragmentManager().findFragmentById(R.id.frame);
        ListView mine = process.getView().findViewById(R.id.scale_listview);
        Backend.waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0);
        int row = 0;
        // Finds the row of the existing scale process-9-1 in the teacher's own list.
        while (!"process-9-1".equals(((ProcessScale) mine.getAdapter().getItem(row)).getId())) {
            row++;
        }
        mine.performItemClick(mine.getAdapter().getView(row, null, mine), row, row);
        // Clicking one's own scale opens the creation screen filled with that scale, for editing.
        CreaterProcessScaleActivity edit = build(CreaterProcessScaleActivity.class, Backend.nextStarted(list));
        assertEquals("课堂提问观察", Screens.text(edit, R.id.et_scale_name));
        assertEquals("理解", ((EditText) option(edit, 0, 1).findViewById(R.id.et_name)).getText().toString());

        Screens.type(edit, R.id.et_scale_name, "课堂提问观察（修订）");
        name(option(edit, 0, 1), "分析");
        edit.findViewById(R.id.btn_save).performClick();
        Screens.waitForToast("修改成功");
        JsonNode saved = serverScale("课堂提问观察（修订）");
        // The id, and the id process-9-1-o2 of the renamed second option, are kept, so an edit
        // updates the stored scale in place rather than adding a new one.
        assertEquals("process-9-1", saved.path("id").asText());
        assertEquals("process-9-1-o2", saved.path("question").get(0).path("options").get(1).path("id").asText());
        assertEquals("分析", saved.path("question").get(0).path("options").get(1).path("name").asText());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aSearchWithoutANameIsRefusedAndOneThatFindsNothingShowsSo() {
        ProcessScaleListActivity tools = openTools();
        SearchProcessScaleActivity search = open(tools, R.id.et_search, SearchProcessScaleActivity.class);
        // An empty search is refused on the screen with a toast, before any request is made.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入量表名称", ShadowToast.getTextOfLatestToast());
        ListView found = search.findViewById(R.id.lv_search);
        Screens.type(search, R.id.search_kuang_normal, "板书");
        search.findViewById(R.id.search_btn).performClick();
        Backend.waitUntil(() -> found.getAdapter().getCount() == 1);
        // rl_empty stays hidden while there are results; a search with no match shows it and
        // leaves the list with no rows.
        assertEquals(View.GONE, search.findViewById(R.id.rl_empty).getVisibility());
        Screens.type(search, R.id.search_kuang_normal, "没有这个量表");
        search.findViewById(R.id.search_btn).performClick();
        Backend.waitUntil(() -> search.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void answersAreTimedListedChangedAndShownInTheRecordsPreview() throws Exception {
        ProcessScaleListActivity tools = openTools();
        RadioScaleActivity radio = open(tools, R.id.btn_radio, RadioScaleActivity.class);
        // One option is picked in each of the four questions, since a commit with any question
        // unanswered is refused.
        choose(radio, 0, 1);
        choose(radio, 1, 0);
        choose(radio, 2, 3);
        choose(radio, 3, 4);
        ExpandableListView questions = radio.findViewById(R.id.listview);
        // The note field sits in the group view of question 0, and its text becomes that
        // question's label ("lable").
        EditText note = questions.getExpandableListAdapter().getGroupView(0, true, null, questions).findViewById(R.id.editText);
        // The "%20" in the note checks the preview further down: after the test percent-decodes
        // the page's URL the label must still read "60%20人", not a space.
        note.setText("为什么用方程 60%20人");
        radio.findViewById(R.id.btn_commit).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A commit closes both the single-choice screen and the tools list behind it.
        assertTrue(tools.isFinishing() && radio.isFinishing());

        // the record now holds the built-in scale again, so the tool opens it to answer once more
        RadioScaleActivity again = open(record, R.id.tv_process, RadioScaleActivity.class);
        // With the built-in scale on the record again, the tool reopens straight on a blank form:
        // the earlier choice is not carried over.
        assertFalse(shown(again, 0, 1));
        choose(again, 0, 2);
        choose(again, 1, 1);
        choose(again, 2, 0);
        choose(again, 3, 0);
        again.findViewById(R.id.btn_commit).performClick();
        // Each commit appends one answered scale to the static course record, in commit order.
        List<ProcessScale> answers = AllLinkActivity.saveCourseRecord.getListProcessScale();
        assertEquals(2, answers.size());
        assertEquals(1, chosen(answers.get(0).getQuestion().get(0)));
        assertEquals("为什么用方程 60%20人", answers.get(0).getQuestion().get(0).getLable());
        assertEquals(2, chosen(answers.get(1).getQuestion().get(0)));
        long seconds = (System.currentTimeMillis() - AllLinkActivity.saveCourseRecord.getStartTime()) / 1000;
        // The saved offset is in seconds since the record's start time, so it lies between 0 and
        // the seconds elapsed up to now.
        assertTrue(answers.get(1).getSecounds() >= 0 && answers.get(1).getSecounds() <= seconds);

        RadioScaleActivity menu = open(record, R.id.tv_process, RadioScaleActivity.class);
        menu.findViewById(R.id.iv_tag).performClick();
        // Once answers exist, iv_tag opens a popup whose taolunqu entry starts the history of this
        // lesson's commits.
        Screens.latestPopup().getContentView().findViewById(R.id.taolunqu).performClick();
        HistoryScaleActivity history = build(HistoryScaleActivity.class, Backend.nextStarted(menu));
        assertEquals("本课共提交2次", Screens.text(history, R.id.tv_size));
        ListView rows = history.findViewById(R.id.listview);
        // Row 1 is the second commit, labelled 第二次提交.
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("第二次提交", ((TextView) second.findViewById(R.id.tv_position)).getText().toString());
        rows.performItemClick(second, 1, 1);
        UpdateProcessScaleActivity update = build(UpdateProcessScaleActivity.class, Backend.nextStarted(history));
        assertTrue(Screens.text(update, R.id.tv_tag).endsWith("第二次"));
        assertTrue(shown(update, 0, 2));
        // tv_update switches the form into editing, which reveals btn_update.
        update.findViewById(R.id.tv_update).performClick();
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_update).getVisibility());
        choose(update, 0, 3);
        update.findViewById(R.id.btn_update).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The update closes the history and the tool screen; only the second commit's choice moves
        // from 2 to 3, and the first stays at 1, so the change is made to that commit's own
        // object.
        assertTrue(history.isFinishing() && menu.isFinishing());
        assertEquals(3, chosen(answers.get(1).getQuestion().get(0)));
        assertEquals(1, chosen(answers.get(0).getQuestion().get(0)));

        PreviewActivity preview = open(record, R.id.tv_preview, PreviewActivity.class);
        String rendered = shadowOf((WebView) preview.findViewById(R.id.web_view)).getLastLoadedUrl();
        // the page gets the javascript: URL percent-decoded, as a WebView runs it
        rendered = Uri.decode(rendered);
        // The loaded URL reads javascript:render(json,…); the text between the prefix and the last
        // comma is the record as JSON, and using the last comma keeps commas inside the JSON.
        JsonNode shown = new ObjectMapper().readTree(rendered.substring("javascript:render(".length(), rendered.lastIndexOf(',')));
        // Entry 1 is the second commit, whose first question now has option 3 checked and option 2
        // cleared.
        JsonNode first = shown.path("listProcessScale").get(1).path("question").get(0);
        assertTrue(first.path("options").get(3).path("checked").asBoolean());
        assertFalse(first.path("options").get(2).path("checked").asBoolean());
        assertEquals("为什么用方程 60%20人", shown.path("listProcessScale").get(0).path("question").get(0).path("lable").asText());
    }

    @Test
    public void backToTheListPicksAgainOneChoiceAQuestionAllAnsweredBeforeSubmittingAndSavingDoesNotSubmit() {
        ProcessScaleListActivity tools = openTools();
        RadioScaleActivity first = open(tools, R.id.btn_radio, RadioScaleActivity.class);
        // Going back from the tool to the list and picking the single-choice tool again opens a
        // working form.
        RadioScaleActivity radio = open(open(first, R.id.iv_back, ProcessScaleListActivity.class), R.id.btn_radio, RadioScaleActivity.class);
        radio.findViewById(R.id.iv_tag).performClick();
        // Before any commit, iv_tag only shows a toast instead of the history popup.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        choose(radio, 0, 0);
        // Choices are single per question: picking option 2 clears option 0, and picking option 2
        // again clears it too.
        choose(radio, 0, 2);
        assertFalse(shown(radio, 0, 0));
        assertTrue(shown(radio, 0, 2));
        choose(radio, 0, 2);
        assertFalse(shown(radio, 0, 2));
        choose(radio, 0, 3);
        choose(radio, 1, 1);
        choose(radio, 2, 1);
        radio.findViewById(R.id.btn_commit).performClick();
        // Question 3 has no answer, so the commit is refused, the screen stays open and nothing is
        // added to the record.
        assertEquals("必填项不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(radio.isFinishing());
        assertTrue(AllLinkActivity.saveCourseRecord.getListProcessScale().isEmpty());

        choose(radio, 3, 2);
        // Saving stores the answers as the record's current scale without adding to its commit
        // list, and it closes the tools list.
        radio.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(tools.isFinishing());
        ProcessScale kept = AllLinkActivity.saveCourseRecord.getProcessScale();
        assertNotNull(kept);
        assertEquals(3, chosen(kept.getQuestion().get(0)));
        assertEquals(2, chosen(kept.getQuestion().get(3)));
        assertTrue(AllLinkActivity.saveCourseRecord.getListProcessScale().isEmpty());
        RadioScaleActivity reopened = open(record, R.id.tv_process, RadioScaleActivity.class);
        // Reopening the tool from the record shows the saved choice, option 3 of the first
        // question.
        assertTrue(shown(reopened, 0, 3));
    }
}
