/*
 * Robolectric tests of the messages screen and the notices it links to, run against the stub
 * server that DiscussionTest's helpers also read. tab waits for both notice fragments and then for
 * enough rows, and shown reads a row's text from a newly built view. messagesOf logs in as another
 * account, so notices can be checked across users. Tests change the server's comments and notice
 * read flags directly and put them back at the end, because the other test classes read the same
 * data.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.NoticeExtras;
import cn.edu.pellazo.lcell.listenlessionsmaster.fragment.NoticeMessageFragment;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Read and changed directly by the tests: notices, read flags and comments.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
        DiscussionTest.startBackend();  // the server its helpers read
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** From the app's start: logs in as teacher1 and opens "my messages" from the home menu. */
    static MyMessageActivity openMessages() {
        // Menu position 3 is the messages screen, matching the order MenuTest checks.
        return Screens.menu(Backend.openHome(), 3, MyMessageActivity.class);
    }

    /** The list of a tab (0 verification, 1 notice) once it shows at least this many rows. */
    static ListView tab(MyMessageActivity messages, int tab, int rows) {
        List<Fragment> tabs = new ArrayList<>();
        // The fragments attach and inflate over later looper turns, so the list is rebuilt on
        // every poll until both tabs have views. Tab 0 and tab 1 follow the fragment manager's
        // order.
        Backend.waitUntil(() -> {
            tabs.clear();
            for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NoticeMessageFragment && fragment.getView() != null) {
                    tabs.add(fragment);
                }
            }
            return tabs.size() == 2;
        });
        ListView list = tabs.get(tab).getView().findViewById(R.id.sml_notice_message);
        // Returns once the chosen tab shows at least rows rows; more may already be there.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list;
    }

    private static String shown(ListView list, int row, int view) {
        // A new row view per call, so the text is the adapter's current data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(view)).getText().toString();
    }

    @Test
    public void noticesPageInWithTheirSendersAndOpeningOneMarksItReadAndOpensItsThread() {
        MyMessageActivity messages = openMessages();
        // The first page holds 10 notices.
        ListView notices = tab(messages, 1, 10);
        // the second page comes in as the end of the first one shows
        notices.setSelection(9);
        // Eleven notices in all, so the second page brings one.
        Backend.waitUntil(() -> notices.getAdapter().getCount() == 11);
        assertEquals("王芳", shown(notices, 0, R.id.tv_name));
        assertEquals("反思：第11条", shown(notices, 0, R.id.tv_title));
        assertEquals("第1条评论", shown(notices, 10, R.id.tv_title));
        ListView verifications = tab(messages, 0, 1);
        // The verification tab shows a single row.
        assertEquals(1, verifications.getAdapter().getCount());

        View row = notices.getAdapter().getView(0, null, notices);
        notices.performItemClick(row, 0, 0);
        // The started intent carries the notice's extras, plus mode 2 for the thread screen.
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageCommentActivity.class.getName(), open.getComponent().getClassName());
        NoticeExtras extras = (NoticeExtras) open.getSerializableExtra("extras");
        assertEquals("reflection", extras.getType());
        assertEquals("cm-12-11", extras.getPostId());
        assertEquals("lesson-12-1", extras.getLessonId());
        assertEquals(2, open.getIntExtra("mode", 0));
        // Index 10 in the server's list is the notice shown at row 0; opening it marks it read on
        // the server asynchronously.
        ObjectNode notice = server.state().notices("10001").get(10);
        Backend.waitUntil(() -> notice.path("read").asBoolean());
        MessageCommentActivity thread = Robolectric.buildActivity(MessageCommentActivity.class, open).setup().get();
        assertFalse(thread.isFinishing());
        // a reflection's thread left before its answer comes: the answer draws nothing on the closed screen
        extras.setLessonId("lesson-11-1");
        extras.setPostId("comment-f1");
        ActivityController<MessageCommentActivity> left = Robolectric.buildActivity(MessageCommentActivity.class,
                new Intent(open).putExtra("extras", extras)).setup();
        left.pause().stop().destroy();
        // The thread screen was destroyed right after setup. Waiting until mListComment is set
        // makes sure its answer arrived afterwards without an error.
        Backend.waitUntil(() -> ReflectionHelpers.getField(left.get(), "mListComment") != null);
        // Puts the notice back to unread for later tests.
        notice.put("read", false);
    }

    @Test
    public void aCommentNoticeShowsItsThreadWhereIReplyAndDeleteMyOwnComment() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ArrayNode comments = server.state().comments("lesson-11-1");
        // Adds a comment by 10001 on lesson-11-1 with one reply from 10002, then a comment notice
        // to 10001 from 10002 that points at it.
        comments.add(json.readTree("{\"id\": \"comment-m1\", \"module\": \"shangke\", \"content\": \"我的评论\", \"creatorId\": \"10001\","
                + " \"created\": 1765050000000, \"votes\": {}, \"replies\": [{\"id\": \"comment-m1-r1\", \"module\": \"shangke\","
                + " \"content\": \"说得好\", \"creatorId\": \"10002\", \"toId\": \"10001\", \"created\": 1765051000000}]}"));
        ObjectNode notice = server.state().addNotice("10001", "10002", "comment", (ObjectNode) json.readTree(
                "{\"type\": \"lesson\", \"postId\": \"comment-m1\", \"lessonId\": \"lesson-11-1\", \"objectContent\": \"我的评论\", \"time\": 1765051000000}"));
        MyMessageActivity messages = openMessages();
        ListView notices = tab(messages, 1, 1);
        // The notice row shows the commented text as its title.
        assertEquals("我的评论", shown(notices, 0, R.id.tv_title));
        notices.performItemClick(notices.getAdapter().getView(0, null, notices), 0, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        // Opening the notice marks it read, as in the paging test.
        Backend.waitUntil(() -> notice.path("read").asBoolean());

        // M3: my comment with the reply to it, whose users come embedded in the thread
        MessageCommentActivity thread = Robolectric.buildActivity(MessageCommentActivity.class, open).setup().get();
        ExpandableListView list = thread.findViewById(R.id.expandable_listview);
        // Waits until the group holds its one reply as a child.
        Backend.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("我的评论", ((TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.tv_content)).getText().toString());
        String reply = ((TextView) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.tv_content)).getText().toString();
        // The reply row names both users and holds the reply text; the failure message shows the
        // whole text.
        assertTrue(reply, reply.contains("王芳") && reply.contains("李明") && reply.contains("说得好"));

        // answering the reply through PostActivity (M5) stores it and tells its author
        list.performItemClick(null, 1, 0);
        // PostActivity is built from the intent the thread started.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.edit)).setText("谢谢");
        post.findViewById(R.id.tv_post).performClick();
        Backend.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        // comment-m1 was appended last, so it sits at the end of comments. Reply 1 is the new
        // answer, from 10001 to 10002.
        JsonNode stored = comments.get(comments.size() - 1).path("replies").get(1);
        assertEquals("谢谢", stored.path("content").asText());
        assertEquals("10001", stored.path("creatorId").asText());
        assertEquals("10002", stored.path("toId").asText());
        List<ObjectNode> told = server.state().notices("10002");
        // The answer sends 10002 a notice that points at comment-m1.
        assertEquals("comment-m1", told.get(told.size() - 1).path("extras").path("postId").asText());

        // M4: my own comment offers deleting, which removes it on the server
        View delete = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Once the comment leaves the server's list, the last entry is no longer comment-m1.
        Backend.waitUntil(() -> !"comment-m1".equals(comments.get(comments.size() - 1).path("id").asText()));
        // the thread then reloads and no longer finds the comment (its answer arrives before the test ends);
        // both toasts may come within one turn of the looper
        Backend.waitUntil(() -> ShadowToast.showedToast("删除成功") && "网络好像有问题哦..".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** teacher1's unread notices on the server, newest first. */
    private static List<ObjectNode> unread() {
        // Keeps only unread notices of type Notice and inserts each at the front, so the result
        // reverses the server's order.
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode notice : server.state().notices("10001")) {
            if ("Notice".equals(notice.path("type").asText()) && !notice.path("read").asBoolean()) {
                found.add(0, notice);
            }
        }
        return found;
    }

    @Test
    public void aRefreshListsTheUnreadNoticesFromTheFirstPageAgain() {
        MyMessageActivity messages = openMessages();
        ListView notices = tab(messages, 1, 1);
        // The title of the newest notice before the refresh.
        String newest = shown(notices, 0, R.id.tv_title);
        // read on another device meanwhile
        ObjectNode read = unread().get(0);
        read.put("read", true);
        ((SmartRefreshLayout) notices.getParent()).refresh();
        // Row 0 must change to the next unread notice.
        Backend.waitUntil(() -> notices.getAdapter().getCount() > 0 && !newest.equals(shown(notices, 0, R.id.tv_title)));
        // The first page holds at most 10 unread notices: for example, 12 unread show 10 and 4
        // unread show 4.
        assertEquals(Math.min(10, unread().size()), notices.getAdapter().getCount());
        assertEquals(unread().get(0).path("extras").path("objectContent").asText(), shown(notices, 0, R.id.tv_title));
        // Marks the notice unread again for later tests.
        read.put("read", false);
    }

    /** From the app's start: logs in as this user and opens "my messages" from the home menu. */
    private static MyMessageActivity messagesOf(String name, String password) {
        new DiscussionTest().letReloadsFinish();  // of the screens opened as the user before
        // Logging out first lets Screens.logIn sign in as the given account.
        Backend.logOut();
        LoginActivity login = Backend.openLogin();
        Screens.logIn(login, name, password);
        Intent main = Backend.nextStarted(login);
        if (!MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = Backend.nextStarted(login);  // the home screen under the form that completes a profile
        }
        // Opens messages from the home screen built from the intent found above.
        return Screens.menu(Robolectric.buildActivity(MainActivity.class, main).setup().get(), 3, MyMessageActivity.class);
    }

    @Test
    public void commentsOnALessonItsReflectionAndAnEvaluationAndAskingForARecordReachTheOwners() {
        try {
            // teacher1 asks 周红 for her private record of his lesson: she finds it among her verifications
            OverClassInfoActivity his = LessonsTest.lessonInfo();
            // rl_discuss opens the lesson's discussion, whose grid lists its members. Member 1 is
            // asked for the record, and the dialog's positive button confirms the request.
            his.findViewById(R.id.rl_discuss).performClick();
            CommentActivity discussion = LessonsTest.next(his, CommentActivity.class);
            GridView members = discussion.findViewById(R.id.gv_discuss);
            Backend.waitUntil(() -> members.getAdapter() != null);
            members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
            Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The user 10011 then finds the request as a verification naming the lesson.
            MyMessageActivity hers = messagesOf("teacher11", "secret11");
            Backend.waitUntil(() -> server.state().notices("10011").size() > 0);
            assertEquals("第3课 平行线的性质", shown(tab(hers, 0, 1), 0, R.id.tv_title));

            // she comments on the lesson, on its reflection and on 王芳's evaluation, as her record's page opens the lesson
            Intent lesson = new Intent(hers, OverClassInfoActivity.class).putExtra("cid", "cr-1102").putExtra("id", "lesson-11-1").putExtra("mode", 1);
            // Added to OPENED so the after-test step unregisters it from the bus, like the screens
            // next() opens.
            OverClassInfoActivity info = Robolectric.buildActivity(OverClassInfoActivity.class, lesson).setup().get();
            LessonsTest.OPENED.add(info);
            info.findViewById(R.id.rl_discuss).performClick();
            CommentActivity comments = LessonsTest.next(info, CommentActivity.class);
            comments.findViewById(R.id.post_message).performClick();
            // Each post is checked on the server through DiscussionTest's lookup by thread and
            // text.
            DiscussionTest.post(LessonsTest.next(comments, PostActivity.class), "周红的评论");
            Backend.waitUntil(() -> DiscussionTest.comment("lesson-11-1", "周红的评论") != null);
            info.findViewById(R.id.rl_rethink).performClick();
            ReflectActivity reflection = LessonsTest.next(info, ReflectActivity.class);
            reflection.findViewById(R.id.post_comment).performClick();
            DiscussionTest.post(LessonsTest.next(reflection, PostActivity.class), "周红的反思评论");
            Backend.waitUntil(() -> DiscussionTest.comment("lesson-11-1@reflection", "周红的反思评论") != null);
            ExpandableListView advantages = info.findViewById(R.id.youdian_listview);
            Backend.waitUntil(() -> advantages.getExpandableListAdapter() != null);
            // The reply button of the first evaluation's group posts under that evaluation's
            // advantage part.
            advantages.getExpandableListAdapter().getGroupView(0, true, null, advantages).findViewById(R.id.iv_huifu).performClick();
            DiscussionTest.post(LessonsTest.next(info, PostActivity.class), "周红的回复");
            Backend.waitUntil(() -> DiscussionTest.comment("ev-1101@advantage", "周红的回复") != null);

            // the lesson's teacher finds the first two among his notices, 王芳 the third among hers
            ListView notices = tab(messagesOf("teacher1", "secret1"), 1, 2);
            assertEquals("周红", shown(notices, 0, R.id.tv_name));
            assertEquals("周红的反思评论", shown(notices, 0, R.id.tv_title));
            assertEquals("周红的评论", shown(notices, 1, R.id.tv_title));
            assertEquals("周红的回复", shown(tab(messagesOf("teacher2", "secret2"), 1, 1), 0, R.id.tv_title));
        } finally {  // the other tests' server
            // Removes every comment created by 10011 from the three threads, whichever step
            // failed; removing through the iterator avoids shifting indices.
            for (String oid : new String[] {"lesson-11-1", "lesson-11-1@reflection", "ev-1101@advantage"}) {
                for (java.util.Iterator<JsonNode> it = server.state().comments(oid).elements(); it.hasNext(); ) {
                    if (it.next().path("creatorId").asText().equals("10011")) {
                        it.remove();
                    }
                }
            }
            for (ObjectNode notice : server.state().notices("10001")) {
                // Notices already read stay read, and those sent by 10011 become read, so they no
                // longer count as unread in other tests.
                notice.put("read", notice.path("read").asBoolean() || notice.path("senderId").asText().equals("10011"));
            }
            // Lets screens that are still reloading get their answers before the next test.
            new DiscussionTest().letReloadsFinish();
        }
    }
}
