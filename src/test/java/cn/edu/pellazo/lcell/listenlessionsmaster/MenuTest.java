/*
 * Checks that each home-menu item and the new-listening button start their screen, and that each
 * screen is still running after setup and two seconds of looper time.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The server handle is not kept, because these tests only look at the screens that are
        // started.
        Backend.start();
    }

    @Before
    public void notLoggedIn() {
        Backend.logOut();
    }

    /** Opens the screen the intent names and lets it load; it must still be running. */
    private static void opens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        // Two seconds let the screen's first loads answer, so a screen that finishes itself on its
        // answer is caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(opened.isFinishing());
    }

    @Test
    public void everyMenuItemAndNewListeningOpenTheirScreens() {
        MainActivity home = Backend.openHome();
        ListView menu = home.findViewById(R.id.lv_menu);
        home.findViewById(R.id.iv_menu).performClick();
        // The menu order: the item at position i must open screens[i], and the item count must
        // match the array.
        Class<?>[] screens = {WaitClassActivity.class, OverClassActivity.class, ScaleListActivity.class,
                MyMessageActivity.class, ConllectionActivity.class, SettingActivity.class, FeedBackActivity.class};
        assertEquals(screens.length, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) screens[i];
            // getNextStartedActivity takes each intent off the queue, so every item is checked
            // against its own intent.
            opens(screen, shadowOf(home).getNextStartedActivity());
        }

        home.findViewById(R.id.tv_add).performClick();
        opens(TeacherChooseActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
