/*
 * Tests a lesson's social features: thumbs and replies on evaluation parts, reading, commenting on
 * and rewriting the reflection, and writing a first reflection. It also covers the discussion with
 * visibility, votes, deletion and member notes, the discussion area's group texts, and what a
 * listener of another teacher's sample lesson may not do. Screens are reached through LessonsTest
 * helpers and started intents. Each check polls UI or server state with Backend.waitUntil, and
 * comment() reads the server's comments under its lock. After each test a short wait lets pending
 * reloads finish before the opened screens are closed.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lesson's evaluation replies and thumbs, its reflection, and its discussion. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    /**
     * Shared server for the class; tests read its thumbs, comments, reflections, group texts and
     * applications.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test of the class.
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        // Each test starts logged out; LessonsTest.lessonInfo logs in again on the way to a
        // lesson.
        Backend.logOut();
    }

    /** Screens of this test still reload on the bus's Comment events: let them finish while logged in. */
    @After
    public void letReloadsFinish() {
        // Fixed 1.5-second window: the wait polls the clock until it passes, giving pending
        // reloads time to end.
        long end = System.currentTimeMillis() + 1500;
        Backend.waitUntil(() -> System.currentTimeMillis() > end);
        // Closes the screens recorded by LessonsTest, including ones a test adds to OPENED by
        // hand.
        new LessonsTest().closeScreens();
    }

    /** Writes the text on the open post screen and sends it. */
    static void post(Activity post, String text) {
        // Types into the post screen's edit field, then taps tv_post; used for both comment and
        // reflection screens.
        Screens.type(post, R.id.edit, text);
        post.findViewById(R.id.tv_post).performClick();
    }

    /** The comment on oid with this text, read under the server's lock, as the server adds them. */
    static JsonNode comment(String oid, String content) {
        // Locks the state object because the server adds comments from its own thread while this
        // loop iterates.
        synchronized (server.state()) {
            for (JsonNode comment : server.state().comments(oid)) {
                if (comment.path("content").asText().equals(content)) {
                    return comment;
                }
            }
        }
        // Null when no comment matches, which is what the delete check waits for.
        return null;
    }

    private static String thumbsShown(ExpandableListView list) {
        // Builds a fresh view of group 0 so the count reflects the adapter's current data.
        View row = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        return ((android.widget.TextView) row.findViewById(R.id.tv_good_number)).getText().toString();
    }

    @Test
    public void aPartOfAnEvaluationIsThumbedUpAndBackAndItsReplyAnswered() {
        OverClassInfoActivity info = LessonsTest.lessonInfo();
        ExpandableListView advantages = info.findViewById(R.id.youdian_listview);
        Backend.waitUntil(() -> advantages.getExpandableListAdapter() != null);
        // The same thumb icon both gives and takes back a thumb.
        View good = advantages.getExpandableListAdapter().getGroupView(0, true, null, advantages).findViewById(R.id.iv_good);
        good.performClick();
        Backend.waitUntil(() -> "1".equals(thumbsShown(advantages)));
        // The server records the thumb under the record and part, keyed by the logged-in user's
        // id.
        assertTrue(server.state().thumbs("cr-1101", "advantage").contains("10001"));
        good.performClick();
        Backend.waitUntil(() -> "0".equals(thumbsShown(advantages)));
        // A second tap removes the thumb, leaving the server's set empty.
        assertTrue(server.state().thumbs("cr-1101", "advantage").isEmpty());

        // the reply under 王芳's advantage part, by 周红
        advantages.performItemClick(null, 1, 0);
        // The row click opens the reply screen for that comment, and the reply is posted from it.
        post(LessonsTest.next(info, PostActivity.class), "谢谢周老师");
        // Waits until the existing comment gains exactly one reply.
        Backend.waitUntil(() -> comment("ev-1101@advantage", "板书确实清晰").path("replies").size() == 1);
        JsonNode reply = comment("ev-1101@advantage", "板书确实清晰").path("replies").get(0);
        // The reply is credited to the logged-in user and addressed to the comment's author.
        assertEquals("10001", reply.path("creatorId").asText());
        assertEquals("10011", reply.path("toId").asText());
    }

    @Test
    public void theReflectionIsReadCommentedAndRewritten() {
        OverClassInfoActivity info = LessonsTest.lessonInfo();
        // The ellipsis popup's fansi entry opens the reflection screen.
        info.findViewById(R.id.ellipsis).performClick();
        Screens.latestPopup().getContentView().findViewById(R.id.fansi).performClick();
        ReflectActivity reflect = LessonsTest.next(info, ReflectActivity.class);
        assertEquals("本课练习环节时间不够，下次压缩导入。", Screens.text(reflect, R.id.tv_content));
        ExpandableListView comments = reflect.findViewById(R.id.expandable_listview);
        // The reflection starts with one comment, which is waited on before posting.
        Backend.waitUntil(() -> comments.getExpandableListAdapter() != null && comments.getExpandableListAdapter().getGroupCount() == 1);

        reflect.findViewById(R.id.post_comment).performClick();
        Activity post = LessonsTest.next(reflect, PostActivity.class);
        // Empty text is refused with a toast and the post screen stays open for the next try.
        post(post, "");
        Screens.waitForToast("回复内容不能为空");
        post(post, "下次试试小组竞赛");
        // The new comment appears as a second group and is stored under the lesson's reflection
        // key.
        Backend.waitUntil(() -> comments.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("10001", comment("lesson-11-1@reflection", "下次试试小组竞赛").path("creatorId").asText());

        reflect.findViewById(R.id.edit_fansi).performClick();
        PostFansiActivity write = LessonsTest.next(reflect, PostFansiActivity.class);
        // The rewrite screen opens prefilled with the current reflection.
        assertEquals("本课练习环节时间不够，下次压缩导入。", Screens.text(write, R.id.edit));
        post(write, "练习时间要留足十分钟。");
        // The reflection screen shows the rewritten text once it reloads.
        Backend.waitUntil(() -> "练习时间要留足十分钟。".equals(Screens.text(reflect, R.id.tv_content)));
        assertEquals("练习时间要留足十分钟。", server.state().reflection("lesson-11-1").path("content").asText());
    }

    @Test
    public void theCoachWritesTheFirstReflection() {
        // Adds a lesson given by the logged-in user with no reflection yet.
        ObjectNode lesson = server.state().lessons().addObject();
        lesson.put("id", "lesson-11-9").put("teacherId", "10001").put("teachingTime", 1764000000000L);
        lesson.putObject("catalog").put("id", "cat-1109").put("name", "第9课 新授课");
        OverClassInfoActivity info = LessonsTest.lessonInfo("第9课 新授课");
        // With no reflection, rl_rethink opens the writing screen directly.
        info.findViewById(R.id.rl_rethink).performClick();
        post(LessonsTest.next(info, PostFansiActivity.class), "第一次反思");
        Backend.waitUntil(() -> server.state().reflection("lesson-11-9") != null);
        assertEquals("第一次反思", server.state().reflection("lesson-11-9").path("content").asText());
    }

    @Test
    public void theDiscussionShowsWhatIMaySeeTakesPostsVotesDeletesAndMembers() {
        OverClassInfoActivity info = LessonsTest.lessonInfo();
        info.findViewById(R.id.rl_discuss).performClick();
        CommentActivity discussion = LessonsTest.next(info, CommentActivity.class);
        ExpandableListView list = discussion.findViewById(R.id.expandable_listview);
        GridView members = discussion.findViewById(R.id.gv_discuss);
        // The members grid gets its adapter last, so it signals that the discussion has loaded.
        Backend.waitUntil(() -> members.getAdapter() != null);
        // the public one and the one for the coach, not 周红's private one
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // The first comment holds one reply.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, members.getAdapter().getCount());

        ExpandableListAdapter comments = list.getExpandableListAdapter();
        // The up icon votes; the server stores votes per user id with value 1.
        comments.getGroupView(0, true, null, list).findViewById(R.id.iv_up).performClick();
        Backend.waitUntil(() -> comment("lesson-11-1", "这节课的例题很有代表性").path("votes").has("10001"));
        assertEquals(1, comment("lesson-11-1", "这节课的例题很有代表性").path("votes").path("10001").asInt());

        discussion.findViewById(R.id.post_message).performClick();
        PostActivity post = LessonsTest.next(discussion, PostActivity.class);
        // rl_root opens the visibility chooser; rb3 picks private.
        post.findViewById(R.id.rl_root).performClick();
        LookActivity look = LessonsTest.next(post, LookActivity.class);
        look.findViewById(R.id.rb3).performClick();
        // The chooser's result is handed back by hand, as Robolectric does not deliver it itself.
        shadowOf(post).receiveResult(new Intent(post, LookActivity.class), Activity.RESULT_OK, shadowOf(look).getResultIntent());
        assertEquals("私密", Screens.text(post, R.id.tv_quanxian));
        post(post, "我的私密笔记");
        // The author sees their own private post, so the list grows to three.
        Backend.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("Private", comment("lesson-11-1", "我的私密笔记").path("access").asText());

        // Group 2 is the new post; deletion needs confirming in a dialog.
        list.getExpandableListAdapter().getGroupView(2, true, null, list).findViewById(R.id.tv_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> comment("lesson-11-1", "我的私密笔记") == null);

        // 周红's notes are private: ask for them
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        // Another member's notes are private, so tapping asks in a dialog whether to apply for
        // them.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The application is recorded under that member's record with the applicant's id.
        Backend.waitUntil(() -> server.state().applications("cr-1102").contains("10001"));
        // 王芳's are public: they open
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        // Public notes open straight into a preview of type userCr.
        Intent preview = Backend.nextStarted(discussion);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("userCr", preview.getStringExtra("type"));
    }

    @Test
    public void theDiscussionAreaEditsTheGroupsTexts() {
        OverClassInfoActivity info = LessonsTest.lessonInfo();
        info.findViewById(R.id.rl_discuss).performClick();
        CommentActivity discussion = LessonsTest.next(info, CommentActivity.class);
        discussion.findViewById(R.id.post_comment).performClick();
        DiscussAreaActivity area = LessonsTest.next(discussion, DiscussAreaActivity.class);
        // Waits until the area has loaded the group's texts from the server.
        Backend.waitUntil(() -> "例题选择得当".equals(Screens.text(area, R.id.tv_discuss_advantage_content)));

        area.findViewById(R.id.ll_discuss_point).performClick();
        DiscussEditActivity edit = LessonsTest.next(area, DiscussEditActivity.class);
        // An empty field is refused with a toast.
        edit.findViewById(R.id.tv_discuss_save).performClick();
        Screens.waitForToast("内容不能为空");
        Screens.type(edit, R.id.et_discuss, "   ");
        // Resets the toast record so the whitespace check sees a new toast, not the earlier one.
        ShadowToast.reset();
        edit.findViewById(R.id.tv_discuss_save).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        Screens.type(edit, R.id.et_discuss, "如何留足练习时间");
        edit.findViewById(R.id.tv_discuss_save).performClick();
        // Saving sets only the discussing text; the advantage text is kept as it was.
        Backend.waitUntil(() -> "如何留足练习时间".equals(server.state().group("lesson-11-1").path("discussing").asText()));
        assertEquals("例题选择得当", server.state().group("lesson-11-1").path("advantage").asText());

        area.findViewById(R.id.tv_discuss_more).performClick();
        Intent more = Backend.nextStarted(area);
        assertEquals(DiscussMemberActivity.class.getName(), more.getComponent().getClassName());
        // The member list is passed on as a serializable list of two.
        assertEquals(2, ((java.util.List<?>) more.getSerializableExtra("list")).size());

        // the comments it opens have no group to load: they show all the same
        area.findViewById(R.id.tv_discuss_send).performClick();
        // This comment screen has no group to load yet still lists the lesson's two visible
        // comments.
        ExpandableListView list = LessonsTest.next(area, CommentActivity.class).findViewById(R.id.expandable_listview);
        Backend.waitUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aListenerOfAnotherTeachersSampleLessonNeitherWritesItsReflectionNorPosts() {
        MainActivity home = Backend.openHome();
        // as the listening record's evaluation page opens a lesson's details
        Intent intent = new Intent(home, OverClassInfoActivity.class).putExtra("cid", "cr-1103")
                .putExtra("id", "lesson-11-3").putExtra("mode", 1).putExtra("isSample", true);
        OverClassInfoActivity info = org.robolectric.Robolectric.buildActivity(OverClassInfoActivity.class, intent).setup().get();
        // Registered by hand since it was not opened through LessonsTest, so the after-test
        // cleanup closes it.
        LessonsTest.OPENED.add(info);
        // The resources row is hidden for this listener.
        assertEquals(View.GONE, info.findViewById(R.id.rl_res).getVisibility());
        info.findViewById(R.id.rl_rethink).performClick();
        // Without a reflection the listener gets a toast instead of a writing screen.
        Screens.waitForToast("该执教老师还没有写反思");

        info.findViewById(R.id.rl_discuss).performClick();
        CommentActivity discussion = LessonsTest.next(info, CommentActivity.class);
        GridView members = discussion.findViewById(R.id.gv_discuss);
        Backend.waitUntil(() -> members.getAdapter() != null);
        // The discussion lists one member.
        assertEquals(1, members.getAdapter().getCount());
        discussion.findViewById(R.id.post_message).performClick();
        // Posting is refused with a toast, and nothing is started.
        Screens.waitForToast(discussion.getString(R.string.course_not_edit));
        assertEquals(null, shadowOf(discussion).getNextStartedActivity());
    }
}
