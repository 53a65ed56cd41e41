/*
 * Robolectric tests that walk the lesson screens against a stub backend started once for the
 * class. They cover the list of the user's lessons with paging and swipe-deleting, a recent
 * lesson's QR code, a lesson's details with scores and evaluation comments, the records
 * recommended for its defects and the emotion keyword editor. The static helpers build each screen
 * from the intent the previous one started, wait for its first data and record it in OPENED, which
 * closeScreens unregisters from the EventBus after every test; other test classes reuse them.
 * Tests that add lessons or records to the server's state remove them in finally blocks, so the
 * seeded data stays as other tests expect.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecord;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.CourseRecordSection;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Record;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.next.tagview.TagCloudView;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My lessons: the list, deleting, the QR code, and a lesson's details with its evaluations. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    /**
     * Shared by every test here. Tests read and change its state() directly, so any lesson or
     * record a test adds must be taken out again or the next test would see it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, before any test opens a screen.
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Each test begins without a session; the helpers reach the home screen through
        // Backend.openHome.
        Backend.logOut();
    }

    /** The screens opened here stay subscribed to the bus (none unsubscribes): they stop listening when the test ends. */
    @After
    public void closeScreens() {
        // Only screens still registered are unregistered, so a screen that never subscribed is
        // skipped.
        for (Activity screen : OPENED) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        // The list is static, so without clearing it the next test would walk the screens of
        // earlier tests again.
        OPENED.clear();
    }

    /**
     * Filled by myLessons and next, and by other test classes that build screens themselves, so
     * closeScreens reaches every screen a test opened.
     */
    static final List<Activity> OPENED = new ArrayList<>();

    /** From the app's start: logs in as teacher1 and opens 我的课 from the home menu. */
    static OverClassActivity myLessons() {
        MainActivity home = Backend.openHome();
        ListView menu = home.findViewById(R.id.lv_menu);
        // The drawer is opened before the click, as a user would. Position 1 of the menu is the
        // lesson list, the second of the screens MenuTest checks in menu order.
        home.findViewById(R.id.iv_menu).performClick();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // getNextStartedActivity takes the intent off the home screen's queue, so a later call
        // sees only screens started after this one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        OverClassActivity lessons = Robolectric.buildActivity(OverClassActivity.class, intent).setup().get();
        OPENED.add(lessons);
        ListView list = lessons.findViewById(R.id.overclass_listview);
        // Returns only once the first page has arrived with at least one row, so callers can look
        // rows up right away.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return lessons;
    }

    /** The row of the list that shows the lesson's catalog name. */
    static View row(OverClassActivity lessons, String name) {
        ListView list = lessons.findViewById(R.id.overclass_listview);
        // Each position gets a newly inflated view (null convertView), so the text read is the
        // adapter's current data and not a recycled row's.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        // No match fails the test with the name that was sought.
        throw new AssertionError("no row " + name);
    }

    /** From the app's start: the details of 第3课 平行线的性质 (lesson-11-1), loaded. */
    static OverClassInfoActivity lessonInfo() {
        OverClassInfoActivity info = lessonInfo("第3课 平行线的性质");
        // The reflection list gets its adapter once the details have loaded, which makes it the
        // sign that the screen is ready.
        ExpandableListView fansi = info.findViewById(R.id.sikao_listview);
        Backend.waitUntil(() -> fansi.getExpandableListAdapter() != null);
        return info;
    }

    /** From the app's start: the details of the lesson of this name, as it starts loading. */
    static OverClassInfoActivity lessonInfo(String name) {
        return lessonInfo(myLessons(), name);
    }

    /** The details of the lesson of this name (the last row that shows it), as it starts loading. */
    static OverClassInfoActivity lessonInfo(OverClassActivity lessons, String name) {
        ListView list = lessons.findViewById(R.id.overclass_listview);
        int position = -1;
        // position is overwritten on every match, so it ends at the last matching row, or stays -1
        // when none matches; in that case row() below throws before the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            position = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().equals(name) ? i : position;
        }
        // The view passed is the first row showing the name, while the position is the last one;
        // the two agree whenever the name appears once.
        list.performItemClick(row(lessons, name), position, position);
        return next(lessons, OverClassInfoActivity.class);
    }

    /** Opens the screen that the activity started last, which must be the one expected. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The class check fails the test early when a click opened a different screen than
        // expected.
        Intent intent = Backend.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its loading has begun
        // before the caller gets it.
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        OPENED.add(opened);
        return opened;
    }

    /**
     * Relies on the row layout: the row's first child holds the delete control as its second
     * child. The click opens a confirmation dialog whose positive button sends the delete.
     */
    private static void swipeDelete(View row) {
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myLessonsListsWhatITaughtAndDeletesOneWithoutRecords() {
        OverClassActivity lessons = myLessons();
        ListView list = lessons.findViewById(R.id.overclass_listview);
        // what teacher1 taught (not teacher2's), the latest first
        int taught = 0;
        // Counts the lessons whose teacherId is 10001 in the stub's data. For example, three such
        // lessons must give three rows, however many lessons other teachers have.
        for (JsonNode lesson : server.state().lessons()) {
            taught += lesson.path("teacherId").asText().equals("10001") ? 1 : 0;
        }
        assertEquals(taught, list.getAdapter().getCount());
        assertEquals("第4课 相交线", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());

        // lesson-11-1 has evaluations, so the server refuses and the lesson stays. The toast is
        // waited for because the answer arrives asynchronously.
        swipeDelete(row(lessons, "第3课 平行线的性质"));
        Screens.waitForToast("已有老师听课，不可删除！");
        assertNotNull(server.state().lesson("lesson-11-1"));

        swipeDelete(row(lessons, "第4课 相交线"));
        // Copied into an effectively final local so the lambda can read it.
        int left = taught - 1;
        Backend.waitUntil(() -> list.getAdapter().getCount() == left);
        assertNull(server.state().lesson("lesson-11-2"));
    }

    @Test
    public void scrollingToTheEndOfMyLessonsLoadsTheNextPage() {
        ArrayNode taught = server.state().lessons();
        JsonNode model = server.state().lesson("lesson-11-1");
        // Adds 11 copies of lesson-11-1, each with its own id and catalog. Copy i is taught i days
        // (i × 86,400,000 ms) before the model, so each copy is older than the one before and
        // their order is fixed.
        for (int i = 1; i <= 11; i++) {
            ObjectNode lesson = model.deepCopy();
            lesson.put("id", "lesson-19-" + i);
            lesson.put("teachingTime", model.path("teachingTime").asLong() - i * 86_400_000L);
            lesson.put("catalogId", "cat-19-" + i);
            ((ObjectNode) lesson.get("catalog")).put("id", "cat-19-" + i).put("name", "第" + i + "课 旧课");
            // The copies carry none of the model's records.
            lesson.remove("courseRecords");
            taught.add(lesson);
        }
        // mine is the order the list should show: teacher1's lessons, newest teachingTime first.
        List<JsonNode> mine = new ArrayList<>();
        for (JsonNode lesson : taught) {
            if (lesson.path("teacherId").asText().equals("10001")) {
                mine.add(lesson);
            }
        }
        mine.sort((a, b) -> Long.compare(b.path("teachingTime").asLong(), a.path("teachingTime").asLong()));
        try {
            OverClassActivity lessons = myLessons();
            ListView list = lessons.findViewById(R.id.overclass_listview);
            // The first page holds 10 rows even though more lessons exist.
            assertEquals(10, list.getAdapter().getCount());
            // Lets the first page settle on the looper before scrolling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Selecting the last row of the first page (index 9) reaches the list's end, which
            // asks for the next page. The wait ends once every lesson in mine is shown, and row
            // 10, the first of the second page, must match mine.get(10).
            list.setSelection(9);
            Backend.waitUntil(() -> list.getAdapter().getCount() == mine.size());
            // the latest first
            assertEquals(mine.get(10).path("catalog").path("name").asText(), ((TextView) list.getAdapter().getView(10, null, list).findViewById(R.id.tv_name)).getText().toString());

            // a lesson deleted there leaves the list, which starts again from its first page
            swipeDelete(row(lessons, "第11课 旧课"));
            // The deleted copy is the oldest and sat on the second page. After the delete the list
            // reloads from page one, so the count drops back to 10 and row 0 is again the newest
            // lesson.
            Backend.waitUntil(() -> list.getAdapter().getCount() == 10);
            assertNull(server.state().lesson("lesson-19-11"));
            assertEquals(mine.get(0).path("catalog").path("name").asText(), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        } finally {
            // Runs even when an assertion fails. Walking backwards keeps the indices still to
            // visit valid while items are removed.
            for (int i = taught.size() - 1; i >= 0; i--) {
                if (taught.get(i).path("id").asText().startsWith("lesson-19-")) {
                    taught.remove(i);
                }
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the popup decodes the QR code's picture
    public void aLessonJustGivenShowsItsQrCode() throws Exception {
        // teachingTime is set to now only while the list loads and is restored at once, so a
        // failing assertion below cannot leave the changed time behind. The QR icon stays visible
        // afterwards because the row was built during that load.
        long given = server.state().lesson("lesson-11-1").path("teachingTime").asLong();
        server.state().lesson("lesson-11-1").put("teachingTime", System.currentTimeMillis());
        OverClassActivity lessons = myLessons();
        server.state().lesson("lesson-11-1").put("teachingTime", given);
        View qr = row(lessons, "第3课 平行线的性质").findViewById(R.id.iv_overclass_item_qrc);
        assertEquals(View.VISIBLE, qr.getVisibility());
        qr.performClick();
        View popup = Screens.latestPopup().getContentView();
        // Screens.qrCode reads what the popup's QR picture encodes, which must be the lesson's id.
        assertEquals("lesson-11-1", Screens.qrCode(Screens.latestPopup()));
        popup.findViewById(R.id.iv_display_qrcode_close).performClick();
        // The close button must dismiss the popup.
        assertTrue(!Screens.latestPopup().isShowing());
    }

    @Test
    public void aLessonsDetailsShowScoreTagsAndEveryEvaluationWithItsReplies() {
        OverClassInfoActivity info = lessonInfo();
        // These totals come from the stub's evaluations of lesson-11-1: the score, each teaching
        // tag with how many listeners chose it, and each defect with its count.
        assertEquals("本课得分:85", Screens.text(info, R.id.tv_total));
        assertEquals("教学特色:目标明确(2人)互动充分(1人)", Screens.text(info, R.id.tv_characteristic));
        assertEquals("待改进点:时间分配(2)", Screens.text(info, R.id.tv_insufficient));
        ExpandableListView advantages = info.findViewById(R.id.youdian_listview);
        Backend.waitUntil(() -> advantages.getExpandableListAdapter() != null);
        // One group per evaluation of the lesson, two here.
        assertEquals(2, advantages.getExpandableListAdapter().getGroupCount());
        // the replies on 王芳's advantage part
        int replies = 0;
        // Each comment on the first evaluation's advantage part is one child row, and each of its
        // replies is another. For example, two comments with one reply each give four children.
        for (JsonNode comment : server.state().comments("ev-1101@advantage")) {
            replies += 1 + comment.path("replies").size();
        }
        assertEquals(replies, advantages.getExpandableListAdapter().getChildrenCount(0));
        // The second evaluation's advantage part has no comments, so it has no children.
        assertEquals(0, advantages.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void theOtherListenersEvaluationsOpenOneByOne() {
        MainActivity home = Backend.openHome();
        // nothing in the app starts this screen: it is started as its extras say
        Intent intent = new Intent(home, OtherEvaluationActivity.class).putExtra("id", "lesson-11-1");
        OtherEvaluationActivity others = Robolectric.buildActivity(OtherEvaluationActivity.class, intent).setup().get();
        ListView advantages = others.findViewById(R.id.youdian_listview);
        Backend.waitUntil(() -> advantages.getAdapter() != null);
        // One row per evaluation of lesson-11-1, the same two the details screen shows.
        assertEquals(2, advantages.getAdapter().getCount());
        assertEquals("课堂平均分：85", Screens.text(others, R.id.tv_pingfen));

        // Opens the second evaluation; the next screen shows that evaluation's own score and
        // advantage text.
        advantages.performItemClick(advantages.getAdapter().getView(1, null, advantages), 1, 1);
        EveInfoActivity one = next(others, EveInfoActivity.class);
        assertEquals("课堂评分:80", Screens.text(one, R.id.tv_pingfen));
        assertEquals("本课优点：\n学生讨论热烈", Screens.text(one, R.id.tv_youdian));
    }

    @Test
    public void recordsAreRecommendedForTheLessonsDefects() {
        OverClassInfoActivity info = lessonInfo();
        // rl_res opens the records recommended for the lesson's defects.
        info.findViewById(R.id.rl_res).performClick();
        ResourceActivity resources = next(info, ResourceActivity.class);
        ListView list = resources.findViewById(R.id.listview);
        // 周红's public record of another lesson that does well what this one lacks
        Backend.waitUntil(() -> list.getAdapter() != null && rows(list) == 1);
        // The tag cloud lists the defects; its second tag is the defect shown on the details
        // screen.
        TagCloudView tags = resources.findViewById(R.id.tag_cloud_view);
        assertEquals("时间分配", ((TextView) tags.getChildAt(1)).getText().toString());
        // Tapping a tag reloads the list for that defect, and the same single record comes back.
        tags.getChildAt(1).performClick();
        Backend.waitUntil(() -> rows(list) == 1);

        // The position passed counts the list's header views, which rows() leaves out, so the
        // record row comes after them.
        list.performItemClick(null, 1, 0);
        Intent preview = Backend.nextStarted(resources);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview screen receives the whole CourseRecord as the serializable extra cr, here
        // the record cr-1103.
        assertEquals("cr-1103", ((CourseRecord) preview.getSerializableExtra("cr")).getId());
    }

    @Test
    public void tappingLoadMoreShowsTheNextRecommendedRecords() {
        // Ten copies of lesson-11-3's first record, each with its own id, bring the recommended
        // records to eleven, one more than a page.
        ArrayNode records = (ArrayNode) server.state().lesson("lesson-11-3").get("courseRecords");
        for (int i = 1; i <= 10; i++) {
            records.add(((ObjectNode) records.get(0).deepCopy()).put("id", "cr-19-" + i));
        }
        try {
            OverClassInfoActivity info = lessonInfo();
            info.findViewById(R.id.rl_res).performClick();
            ResourceActivity resources = next(info, ResourceActivity.class);
            ListView list = resources.findViewById(R.id.listview);
            // The first page shows 10 of the 11 records.
            Backend.waitUntil(() -> list.getAdapter() != null && rows(list) == 10);
            // The last adapter position is the footer that loads more, and its view is clicked
            // directly.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            // The wait also ends on the no-more toast, so that case reaches the count assertion
            // below and fails there.
            Backend.waitUntil(() -> rows(list) == 11 || resources.getString(R.string.not_more_cr).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(11, rows(list));
        } finally {
            // Runs even when the test fails and leaves only the first record in the list.
            while (records.size() > 1) {
                records.remove(1);
            }
        }
    }

    private static int rows(ListView list) {
        // Only data rows count. For example, 12 adapter items with one header and one footer make
        // 10 records.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void emotionKeywordsAreSuggestedAndAddedToTheRecord() {
        MainActivity home = Backend.openHome();
        // The keyword screen edits AllLinkActivity.saveCourseRecord in place, so the test builds
        // one with a single section holding a single Record and reads the keywords back from it.
        CourseRecord record = new CourseRecord();
        CourseRecordSection section = new CourseRecordSection();
        section.setRecords(new java.util.ArrayList<>(java.util.Collections.singletonList(new Record())));
        record.setSections(new java.util.ArrayList<>(java.util.Collections.singletonList(section)));
        AllLinkActivity.saveCourseRecord = record;
        // the listening screen's record editor starts it so
        SearchLoveActivity.startIntent(home, 0, 0, "导入新课");
        SearchLoveActivity love = next(home, SearchLoveActivity.class);

        // each text typed asks for suggestions; each answer is let in before the next text
        RecyclerView words = love.findViewById(R.id.recycler_view);
        Screens.type(love, R.id.edit_search, "专注");
        // The first text yields one suggestion; after tv_ok the list shows six entries.
        Backend.waitUntil(() -> words.getAdapter() != null && words.getAdapter().getItemCount() == 1);
        love.findViewById(R.id.tv_ok).performClick();
        Backend.waitUntil(() -> words.getAdapter().getItemCount() == 6);
        Screens.type(love, R.id.edit_search, "积极");
        Backend.waitUntil(() -> words.getAdapter().getItemCount() == 2);
        // The RecyclerView creates child views only after it is measured and laid out, so it is
        // given a 480 × 800 size; without this getChildAt(1) would be null.
        words.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        words.layout(0, 0, 480, 800);
        words.getChildAt(1).performClick();
        // Chosen keywords are appended to the record, each followed by a space.
        assertEquals("专注 积极主动 ", section.getRecords().get(0).getEmotionKeyWord());
        love.findViewById(R.id.save).performClick();
        // Saving closes the screen.
        assertTrue(love.isFinishing());
    }
}
