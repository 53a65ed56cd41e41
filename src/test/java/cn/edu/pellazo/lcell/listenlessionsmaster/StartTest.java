/*
 * Checks start-up: the application's static state once its set-up has finished, and the welcome
 * screen's two paths. On a first run the welcome screen shows a three-page guide whose last page
 * leads to login. On a later run it goes to login by itself after a delay.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.edu.pellazo.lcell.listenlessionsmaster.adapter.ImageViewPagerAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;
import cn.edu.pellazo.lcell.listenlessionsmaster.utils.SPUtil;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the stub backend once for the class; this class does not keep the returned server.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void applicationStartsWhole() {
        // isCode turns true in the background, so waiting for it means the application's set-up
        // has finished before the other fields are checked.
        Backend.waitUntil(() -> ApplicationUtil.isCode);
        assertNotNull(ApplicationUtil.mListPostCourseRecord);
        assertEquals(-1, ApplicationUtil.startTag);
        assertNotNull(Realm.getDefaultInstance());
        assertNotNull(ApplicationUtil.getInstance().getWxApi());
    }

    @Test
    public void firstRunShowsThreeGuidePagesAndTheLastLeadsToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_welcome);
        ImageViewPagerAdapter adapter = (ImageViewPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());

        // Clicking the view of page 2, the last of three pages, leaves the guide.
        adapter.getPositionView(2).performClick();

        assertEquals(LoginActivity.class.getName(), Backend.nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunWithoutRememberedLoginOpensLogin() {
        // Marks the first run as over in the app's preferences, so the welcome screen skips the
        // guide.
        SPUtil.put(RuntimeEnvironment.getApplication(), "first_login", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Nothing has been started yet: the move to login is posted with a delay.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        // Advances the main looper by 2500 ms, which runs the delayed task that starts login.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
