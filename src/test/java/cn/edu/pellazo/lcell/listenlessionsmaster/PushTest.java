/*
 * Tests how the app handles pushes under Robolectric, with the backend started once per class and
 * a logout before each test. Each test opens the home screen; push() then has the push library
 * deliver a message, or the opening of its notification, to alias 10001 and idles the main looper
 * so the receiver's work runs. Lesson comments are stored in Realm and counted as unread, while
 * invites post a WaitCr event on EventBus. The tests check which screen each notification or
 * opening starts, which depends on the message type and on whether anyone is logged in.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Message;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.WaitCr;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.MyRealmManager;
import cn.jpush.android.api.JPushInterface;

import io.realm.Realm;

import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The push service sends to teacher1's alias once the login has set it; the receiver runs. */
    private static void push(String action, String text, String extras) {
        // deliver reports false while no device holds that alias, so the push is retried until the
        // home screen's login has set it.
        Backend.waitUntil(() -> JPushInterface.deliver(app(), "10001", action, text, extras));
        // Runs the main-thread work the receiver posted, such as storing the message and showing
        // the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String lesson(long time) {
        // The time fills postId, objectTime and time, so each push is distinct and its stored
        // Message can be found by time.
        return "{\"type\":\"lesson\",\"postId\":\"cm-push-" + time + "\",\"lessonId\":\"lesson-12-1\","
                + "\"objectContent\":\"讲得好\",\"objectCreator\":\"王芳\",\"objectTime\":" + time + ",\"time\":" + time + "}";
    }

    private static Intent lastNotificationOpens() {
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The saved intent is what the latest notification's content intent would start when
        // tapped.
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aCommentPushIsStoredUnreadAndItsNotificationOpensTheCommentThread() {
        Backend.openHome();
        // Counts are compared to this baseline because messages from earlier tests may still be
        // unread.
        int unread = MyRealmManager.getManager().getMessageUnreadCount();
        long time = System.currentTimeMillis();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "王芳评论了你", lesson(time));
        Message stored = Realm.getDefaultInstance().where(Message.class).equalTo("time", time).findFirst();
        assertEquals("10001", stored.getUserId());
        assertEquals("王芳评论了你", stored.getContent());
        assertEquals(unread + 1, MyRealmManager.getManager().getMessageUnreadCount());
        assertEquals(MyMessageActivity.class.getName(), lastNotificationOpens().getComponent().getClassName());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "王芳评论了你", lesson(time));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageCommentActivity.class.getName(), open.getComponent().getClassName());
        // The comment URL is built from lessonId and postId in the extras, always for page 1 with
        // size 999.
        assertEquals("/common/shangke/lesson-12-1/comments/cm-push-" + time + "?page=1&size=999", open.getStringExtra("url"));
        // Opening the notification marks the message as read, bringing the unread count back to
        // the baseline.
        assertEquals(unread, MyRealmManager.getManager().getMessageUnreadCount());
    }

    /** Hears the event that asks the waiting list to reload. */
    public static class WaitingList {
        /**
         * Number of WaitCr events heard while registered.
         */
        int reloads;

        @Subscribe
        public void reload(WaitCr event) {
            reloads++;
        }
    }

    @Test
    public void anInvitationRefreshesTheWaitingListAndItsNotificationOpensIt() {
        Backend.openHome();
        WaitingList waiting = new WaitingList();
        EventBus.getDefault().register(waiting);
        int unread = MyRealmManager.getManager().getMessageUnreadCount();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "邀请你听课", "{\"type\":\"invite\",\"time\":1}");
        // Unregistered right after the push, so events from later tests are not counted.
        EventBus.getDefault().unregister(waiting);
        assertEquals(1, waiting.reloads);
        // An invite refreshes the waiting list but is not stored as an unread message.
        assertEquals(unread, MyRealmManager.getManager().getMessageUnreadCount());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "邀请你听课", "{\"type\":\"invite\",\"time\":1}");
        assertEquals(WaitClassActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheAliasTheAppSetGetsPushesAndWithNobodyLoggedInTheNotificationOpensLogin() {
        Backend.openHome();
        // Only the alias the app set receives pushes; the push to 10002 is not delivered, and no
        // message with time 2 is stored.
        assertFalse(JPushInterface.deliver(app(), "10002", JPushInterface.ACTION_MESSAGE_RECEIVED, "x", lesson(2)));
        long time = System.currentTimeMillis() + 1;
        Backend.logOut();
        // the user has left the app
        ReflectionHelpers.setStaticField(ApplicationUtil.class, "isForeground", false);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "王芳评论了你", lesson(time));
        Message stored = Realm.getDefaultInstance().where(Message.class).equalTo("time", time).findFirst();
        // Stored while logged out, the message has no user id.
        assertNull(stored.getUserId());
        assertEquals(LoginActivity.class.getName(), lastNotificationOpens().getComponent().getClassName());
        assertTrue(Realm.getDefaultInstance().where(Message.class).equalTo("time", 2L).findAll().isEmpty());
    }

    @Test
    public void aDeletedCommentsNotificationSaysSoAndLoadsNothing() {
        Backend.openHome();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "评论已删除", "{\"type\":\"delete\",\"time\":3}");
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageCommentActivity.class.getName(), open.getComponent().getClassName());
        // Building the comment screen from a delete-type opening and running its work for two
        // seconds shows the deleted-comment toast instead of loading the thread.
        Robolectric.buildActivity(MessageCommentActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app().getString(R.string.mabe_delete_comment), ShadowToast.getTextOfLatestToast());
    }
}
