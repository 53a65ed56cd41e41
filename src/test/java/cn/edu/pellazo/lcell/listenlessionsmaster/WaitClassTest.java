/*
 * Robolectric tests of the waiting-lessons list against a stub backend shared by the class. open
 * walks from the app's start through the home menu and waits until rows arrive. find and position
 * map an invitation id to its list index, counting the header. row builds a fresh row view for
 * that index, and delete drives a row's swipe button and its confirmation. The tests cover row
 * contents, the current and expired tabs, refresh, load-more, the deletion rules and opening a
 * lesson, often by reading or editing the server state.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Invite;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting lessons: the invitations for teacher1, current and expired, refreshed, deleted and opened. */
@RunWith(RobolectricTestRunner.class)
public class WaitClassTest {
    /**
     * Shared by all tests here; some tests edit its invitation list, so changes must be undone in
     * the same test.
     */
    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @Before
    public void loggedOut() {
        Backend.logOut();
    }

    /** From the app's start: the home menu's first row opens the waiting lessons, once loaded. */
    static WaitClassActivity open() {
        MainActivity home = Backend.openHome();
        ListView menu = home.findViewById(R.id.lv_menu);
        // The menu icon is tapped first so the menu is showing before its first row is clicked.
        home.findViewById(R.id.iv_menu).performClick();
        // Clicks position 0 with a freshly built row view; the activity this starts is captured
        // and built by the test rather than launched.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        WaitClassActivity waiting = Robolectric.buildActivity(WaitClassActivity.class, intent).setup().get();
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        // The count includes the header and footer views, so more than two items means at least
        // one invitation has loaded.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return waiting;
    }

    /** The list position (header counted) of the invitation, or -1. */
    static int find(WaitClassActivity waiting, String id) {
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        // Scans only the data rows: the loop starts after the header views and stops before the
        // footer views, both of which the adapter count includes.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (id.equals(((Invite) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        // -1 lets tests assert that an invitation is hidden, for example an expired one on the
        // current tab.
        return -1;
    }

    /**
     * Fails with the missing id rather than passing -1 on to the adapter.
     */
    static int position(WaitClassActivity waiting, String id) {
        int position = find(waiting, id);
        if (position < 0) {
            throw new AssertionError("no invitation " + id);
        }
        return position;
    }

    private static View row(WaitClassActivity waiting, String id) {
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        // A new view with nothing recycled, so its texts reflect the adapter's current data for
        // that invitation.
        return list.getAdapter().getView(position(waiting, id), null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Slides the row open and taps its delete button, then confirms. */
    private static void delete(WaitClassActivity waiting, String id) {
        // The row's first child holds the swipe buttons; the second button is expected to be
        // delete, which the assert checks before the click.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) row(waiting, id)).getChildAt(0);
        TextView button = (TextView) buttons.getChildAt(1);
        assertEquals("删除", button.getText().toString());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsCurrentAndExpiredInvitationsRefreshesAndLoadsMore() {
        WaitClassActivity waiting = open();
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        // teacher1's open invitations, not the expired ones
        assertTrue(find(waiting, "invite-6-1") > 0 && find(waiting, "invite-6-3") > 0);
        assertEquals(-1, find(waiting, "invite-6-5"));
        View row = row(waiting, "invite-6-2");
        assertEquals("第5课 春", text(row, R.id.tv_cr_name));
        assertEquals("周敏", text(row, R.id.tv_name));  // no lesson teacher: the inviter
        assertEquals("海淀实验小学", text(row, R.id.tv_school));
        // The time is shown in the device's default time zone, so the expected text is formatted
        // from the same epoch milliseconds rather than written out literally.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1767232800000L)), text(row, R.id.tv_time));
        // The invalid badge is hidden for an invitation that has not expired.
        assertEquals(View.GONE, row.findViewById(R.id.iv_invalid).getVisibility());
        assertEquals("teacher2", text(row(waiting, "invite-6-1"), R.id.tv_name));

        // a new invitation shows after pulling to refresh
        server.state().invites().add(server.state().invite("invite-6-7").deepCopy().put("id", "invite-6-8"));
        // Clicking the header at position 0 runs the refresh.
        list.getAdapter().getView(0, null, list).performClick();
        Backend.waitUntil(() -> find(waiting, "invite-6-8") > 0);
        // The added invitation is the last element, and removing it returns the shared server list
        // to its earlier state.
        server.state().invites().remove(server.state().invites().size() - 1);
        // there is nothing more to load
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Read right after the footer click with no wait, so the end-of-list toast must already be
        // showing.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        // The second tab lists expired invitations, which replace the current ones.
        waiting.findViewById(R.id.rb2).performClick();
        Backend.waitUntil(() -> find(waiting, "invite-6-5") > 0);
        assertEquals(-1, find(waiting, "invite-6-1"));
        assertEquals(View.VISIBLE, row(waiting, "invite-6-5").findViewById(R.id.iv_invalid).getVisibility());
        assertEquals(View.VISIBLE, row(waiting, "invite-6-6").findViewById(R.id.iv_invalid).getVisibility());
        // an expired invitation does not open
        list.performItemClick(row(waiting, "invite-6-5"), position(waiting, "invite-6-5"), 0);
        assertEquals("此课已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInvitationListTakesTheScreenBelowItsTabs() {
        WaitClassActivity waiting = open();
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        View tabs = waiting.findViewById(R.id.rg);
        int screen = waiting.getWindow().getDecorView().getHeight();
        // These sizes are only non-zero because setup() has laid out the window; the list must
        // start at or below the tabs and fill more than half the screen.
        assertTrue(tabs.getHeight() > 0 && list.getTop() >= tabs.getBottom());
        assertTrue(list.getHeight() > screen / 2);
        // the rows are laid out on it, the header first
        assertTrue(list.getChildCount() > 2);
    }

    @Test
    public void deletesAnInvitationNoOneHasListenedTo() {
        WaitClassActivity waiting = open();
        delete(waiting, "invite-6-4");
        Screens.waitForToast("删除成功");
        // The server has dropped invite-6-4; the list check also requires invite-6-1, so an empty
        // or still-loading list cannot pass it.
        assertNull(server.state().invite("invite-6-4"));
        Backend.waitUntil(() -> find(waiting, "invite-6-4") == -1 && find(waiting, "invite-6-1") > 0);
    }

    @Test
    public void refusesToDeleteAnInvitationATeacherHasListenedTo() {
        WaitClassActivity waiting = open();
        delete(waiting, "invite-6-2");
        // invite-6-2 has a teacher who has listened, so the server refuses and the invitation
        // stays.
        Screens.waitForToast("已有老师听课，不可删除！");
        assertNotNull(server.state().invite("invite-6-2"));
    }

    @Test
    public void opensAnInvitation() {
        WaitClassActivity waiting = open();
        ListView list = waiting.findViewById(R.id.wait_class_lv);
        int position = position(waiting, "invite-6-1");
        // The clicked row and its position come from the same lookup, so the activity receives the
        // Invite at that index.
        list.performItemClick(row(waiting, "invite-6-1"), position, position);
        Intent about = shadowOf(waiting).getNextStartedActivity();
        assertEquals(CourseAboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("invite-6-1", ((Invite) about.getSerializableExtra("invite")).getId());
        // The "wait" tag tells CourseAboutActivity which list it was opened from.
        assertEquals("wait", about.getStringExtra(CourseAboutActivity.LESSONTAG));
        // Runs the main looper's pending tasks so work posted by the click finishes inside the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
