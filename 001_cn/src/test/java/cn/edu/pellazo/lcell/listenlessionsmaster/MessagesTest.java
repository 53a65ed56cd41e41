package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** From the app's start: logs in as teacher1 and opens "my messages" from the home menu. */
    static MyMessageActivity openMessages() {
        return Screens.menu(Backend.openHome(), 3, MyMessageActivity.class);
    }

    /** The list of a tab (0 verification, 1 notice) once it shows at least this many rows. */
    static ListView tab(MyMessageActivity messages, int tab, int rows) {
        List<Fragment> tabs = new ArrayList<>();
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
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
        return list;
    }

    private static String shown(ListView list, int row, int view) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(view)).getText().toString();
    }

    @Test
    public void noticesPageInWithTheirSendersAndOpeningOneMarksItReadAndOpensItsThread() {
        MyMessageActivity messages = openMessages();
        ListView notices = tab(messages, 1, 10);
        // the second page comes in as the end of the first one shows
        notices.setSelection(9);
        Backend.waitUntil(() -> notices.getAdapter().getCount() == 11);
        assertEquals("王芳", shown(notices, 0, R.id.tv_name));
        assertEquals("反思：第11条", shown(notices, 0, R.id.tv_title));
        assertEquals("第1条评论", shown(notices, 10, R.id.tv_title));
        ListView verifications = tab(messages, 0, 1);
        assertEquals(1, verifications.getAdapter().getCount());

        View row = notices.getAdapter().getView(0, null, notices);
        notices.performItemClick(row, 0, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageCommentActivity.class.getName(), open.getComponent().getClassName());
        NoticeExtras extras = (NoticeExtras) open.getSerializableExtra("extras");
        assertEquals("reflection", extras.getType());
        assertEquals("cm-12-11", extras.getPostId());
        assertEquals("lesson-12-1", extras.getLessonId());
        assertEquals(2, open.getIntExtra("mode", 0));
        ObjectNode notice = server.state().notices("10001").get(10);
        Backend.waitUntil(() -> notice.path("read").asBoolean());
        MessageCommentActivity thread = Robolectric.buildActivity(MessageCommentActivity.class, open).setup().get();
        assertFalse(thread.isFinishing());
        notice.put("read", false);
    }

    @Test
    public void aCommentNoticeShowsItsThreadWhereIReplyAndDeleteMyOwnComment() throws Exception {
        ObjectMapper json = new ObjectMapper();
        ArrayNode comments = server.state().comments("lesson-11-1");
        comments.add(json.readTree("{\"id\": \"comment-m1\", \"module\": \"shangke\", \"content\": \"我的评论\", \"creatorId\": \"10001\","
                + " \"created\": 1765050000000, \"votes\": {}, \"replies\": [{\"id\": \"comment-m1-r1\", \"module\": \"shangke\","
                + " \"content\": \"说得好\", \"creatorId\": \"10002\", \"toId\": \"10001\", \"created\": 1765051000000}]}"));
        ObjectNode notice = server.state().addNotice("10001", "10002", "comment", (ObjectNode) json.readTree(
                "{\"type\": \"lesson\", \"postId\": \"comment-m1\", \"lessonId\": \"lesson-11-1\", \"objectContent\": \"我的评论\", \"time\": 1765051000000}"));
        MyMessageActivity messages = openMessages();
        ListView notices = tab(messages, 1, 1);
        assertEquals("我的评论", shown(notices, 0, R.id.tv_title));
        notices.performItemClick(notices.getAdapter().getView(0, null, notices), 0, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        Backend.waitUntil(() -> notice.path("read").asBoolean());

        // M3: my comment with the reply to it, whose users come embedded in the thread
        MessageCommentActivity thread = Robolectric.buildActivity(MessageCommentActivity.class, open).setup().get();
        ExpandableListView list = thread.findViewById(R.id.expandable_listview);
        Backend.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("我的评论", ((TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.tv_content)).getText().toString());
        String reply = ((TextView) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.tv_content)).getText().toString();
        assertTrue(reply, reply.contains("王芳") && reply.contains("李明") && reply.contains("说得好"));

        // answering the reply through PostActivity (M5) stores it and tells its author
        list.performItemClick(null, 1, 0);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.edit)).setText("谢谢");
        post.findViewById(R.id.tv_post).performClick();
        Backend.waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        JsonNode stored = comments.get(comments.size() - 1).path("replies").get(1);
        assertEquals("谢谢", stored.path("content").asText());
        assertEquals("10001", stored.path("creatorId").asText());
        assertEquals("10002", stored.path("toId").asText());
        List<ObjectNode> told = server.state().notices("10002");
        assertEquals("comment-m1", told.get(told.size() - 1).path("extras").path("postId").asText());

        // M4: my own comment offers deleting, which removes it on the server
        View delete = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Backend.waitUntil(() -> !"comment-m1".equals(comments.get(comments.size() - 1).path("id").asText()));
    }

    /** teacher1's unread notices on the server, newest first. */
    private static List<ObjectNode> unread() {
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
        String newest = shown(notices, 0, R.id.tv_title);
        // read on another device meanwhile
        ObjectNode read = unread().get(0);
        read.put("read", true);
        ((SmartRefreshLayout) notices.getParent()).refresh();
        Backend.waitUntil(() -> notices.getAdapter().getCount() > 0 && !newest.equals(shown(notices, 0, R.id.tv_title)));
        assertEquals(Math.min(10, unread().size()), notices.getAdapter().getCount());
        assertEquals(unread().get(0).path("extras").path("objectContent").asText(), shown(notices, 0, R.id.tv_title));
        read.put("read", false);
    }
}
